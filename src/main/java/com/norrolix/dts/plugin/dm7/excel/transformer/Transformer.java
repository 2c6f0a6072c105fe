/*
 * Plugs a DM7-to-Excel transfer into the ToFileTransformer framework by supplying its id, wizard
 * class name, configuration, dialects, source database service and the tasks for each item.
 * createTasks is the entry per item: items of type NONE produce only workbook create and save
 * tasks, and every other item is handed to the inherited task building. createAnalyTask and
 * createCopyDataTask return the Excel-specific analyze and copy tasks, and createFile stamps each
 * per-table file with the destination file's default suffix. One source service and two dialect
 * objects are held for the transformer's lifetime and returned as-is by their getters.
 */
package com.norrolix.dts.plugin.dm7.excel.transformer;

import com.norrolix.common.task.ITask;
import com.norrolix.dts.core.config.IConfiguration;
import com.norrolix.dts.core.dialect.Dialect;
import com.norrolix.dts.core.dialect.DialectAdapter;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.Category;
import com.norrolix.dts.core.model.DataSourceType;
import com.norrolix.dts.core.model.ExcelTransformFile;
import com.norrolix.dts.core.model.ItemType;
import com.norrolix.dts.core.model.ObjectStrategyConfigs;
import com.norrolix.dts.core.model.PluginId;
import com.norrolix.dts.core.model.StrategyConfig;
import com.norrolix.dts.core.model.TransformFile;
import com.norrolix.dts.core.model.TransformItem;
import com.norrolix.dts.core.service.IDbService;
import com.norrolix.dts.core.service.db.Dm7DbService;
import com.norrolix.dts.core.transformer.BaseExecutor;
import com.norrolix.dts.core.transformer.TransformerMetaData;
import com.norrolix.dts.plugin.dm7.excel.config.TransformerConfiguration;
import com.norrolix.dts.plugin.dm7.excel.task.AnalyzeTransformTask;
import com.norrolix.dts.plugin.dm7.excel.task.CopyDataTask;
import com.norrolix.dts.plugin.dm7.excel.task.CreateExcelWorkbookTask;
import com.norrolix.dts.plugin.dm7.excel.task.SaveExcelWorkbookTask;
import com.norrolix.dts.plugin.support.dialect.Dm7Dialect;
import com.norrolix.dts.plugin.support.task.BaseAnalyzeTransformTask;
import com.norrolix.dts.plugin.support.task.BaseCopyDataTask;
import com.norrolix.dts.plugin.support.transformer.ToFileTransformer;

import java.util.ArrayList;
import java.util.List;

public class Transformer extends ToFileTransformer
{
    /**
     * Fully qualified class name returned by getWizard; it is kept as a string, so the wizard
     * class is not referenced at compile time here.
     */
    private static final String WIZARD_CLASS = "com.norrolix.dts.plugin.dm7.excel.gui.wizard.TransformWizard";

    /**
     * Both source and destination use a Dm7Dialect even though the destination is an Excel file;
     * getSourceDialect and getDestDialect return these same instances on every call.
     */
    private Dialect sourceDialect = new Dm7Dialect();

    private Dialect destDialect = new Dm7Dialect();

    /**
     * One DM7 database service, returned to every caller of getSourceService.
     */
    private IDbService sourceService = new Dm7DbService();

    public Transformer()
    {
        // Turns off multi-threaded execution on the metadata's configuration as soon as the
        // transformer is constructed, so the setting is in place before any task is built.
        getMetaData().getConfig().setMultiThread(false);
    }

    @Override
    public int getId()
    {
        return PluginId.DM7_EXCEL;
    }

    @Override
    public String getWizard()
    {
        return WIZARD_CLASS;
    }

    @Override
    protected IConfiguration createConfiguration()
    {
        return new TransformerConfiguration();
    }

    @Override
    public Category getCategory()
    {
        return DM_TO_FILE;
    }

    @Override
    protected DialectAdapter createDialectAdapter()
    {
        return new DialectAdapter(this);
    }

    @Override
    public IDbService getSourceService()
    {
        return sourceService;
    }

    @Override
    public IDbService getDestService()
    {
        // There is no destination database service, since the destination type is Excel, so
        // callers get null here.
        return null;
    }

    @Override
    public Dialect getSourceDialect()
    {
        return sourceDialect;
    }

    @Override
    public Dialect getDestDialect()
    {
        return destDialect;
    }

    @Override
    public List<ITask> createTasks(BaseItem item1) throws Throwable
    {
        List<ITask> tasks = new ArrayList<ITask>();

        // 类型为-1的项只负责创建和保存Excel文件
        if (item1.getItemType() == ItemType.NONE)
        {
            // The two checks are independent: an item holding both createFile and saveFile gets
            // the create task first and then the save task, and an item holding neither gets an
            // empty list.
            if (item1.contain(ObjectStrategyConfigs.createFile))
            {
                tasks.add(new CreateExcelWorkbookTask(this));
            }
            if (item1.contain(ObjectStrategyConfigs.saveFile))
            {
                tasks.add(new SaveExcelWorkbookTask(this));
            }
            return tasks;
        }

        // Every other item type gets the inherited task list.
        return super.createTasks(item1);
    }

    /**
     * A table's own file takes the suffix (.xls or .xlsx) chosen for the destination file.
     */
    @Override
    protected TransformFile createFile()
    {
        // The cast relies on the inherited createFile producing an ExcelTransformFile; the suffix
        // comes from the destination file held by the TransformerMetaData.
        ExcelTransformFile file = (ExcelTransformFile) super.createFile();
        file.setSuffix(((TransformerMetaData) getMetaData()).getDestFile().getDefaultFileSuffix());
        return file;
    }

    @Override
    public int getSourceType()
    {
        return DataSourceType.DM7;
    }

    @Override
    public int getDestType()
    {
        return DataSourceType.EXCEL;
    }

    @Override
    protected BaseAnalyzeTransformTask createAnalyTask(BaseItem item, BaseExecutor executor)
    {
        // The item argument is not used; each call builds one analyze task from this transformer
        // and the given executor.
        return new AnalyzeTransformTask(this, executor);
    }

    /**
     * 取表默认转换策略
     */
    @Override
    public List<StrategyConfig> getTableDefaultTransformStrategies(boolean destTableExist)
    {
        // Returns a new empty list whether or not the destination table exists, so no default
        // strategies are offered.
        return new ArrayList<StrategyConfig>();
    }

    @Override
    protected BaseCopyDataTask createCopyDataTask(TransformItem transformItem)
    {
        return new CopyDataTask(this, transformItem);
    }

}
