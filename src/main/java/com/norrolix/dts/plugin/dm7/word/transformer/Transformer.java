/*
 * Drives a DM7-to-Word transfer: it pairs a DM7 source database service with DM7 dialects on both
 * sides and has no destination database service, since the target is a file. The framework asks it
 * for the wizard class, configuration, dialect adapter and analysis task. It turns each item into
 * tasks through createTasks. A file-level item can yield a create task and a save task. Each
 * query, table or view yields one data copy task.
 */
package com.norrolix.dts.plugin.dm7.word.transformer;

import com.norrolix.common.task.ITask;
import com.norrolix.dts.core.config.IConfiguration;
import com.norrolix.dts.core.dialect.Dialect;
import com.norrolix.dts.core.dialect.DialectAdapter;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.Category;
import com.norrolix.dts.core.model.DataSourceType;
import com.norrolix.dts.core.model.ItemType;
import com.norrolix.dts.core.model.ObjectStrategyConfigs;
import com.norrolix.dts.core.model.PluginId;
import com.norrolix.dts.core.model.StrategyConfig;
import com.norrolix.dts.core.model.TransformItem;
import com.norrolix.dts.core.service.IDbService;
import com.norrolix.dts.core.service.db.Dm7DbService;
import com.norrolix.dts.core.transformer.BaseExecutor;
import com.norrolix.dts.plugin.dm7.word.config.TransformerConfiguration;
import com.norrolix.dts.plugin.dm7.word.task.AnalyzeTransformTask;
import com.norrolix.dts.plugin.dm7.word.task.CopyDataTask;
import com.norrolix.dts.plugin.dm7.word.task.CreateWordTask;
import com.norrolix.dts.plugin.dm7.word.task.SaveWordTask;
import com.norrolix.dts.plugin.support.dialect.Dm7Dialect;
import com.norrolix.dts.plugin.support.task.BaseAnalyzeTransformTask;
import com.norrolix.dts.plugin.support.transformer.BaseTransformer;

import java.util.ArrayList;
import java.util.List;

public class Transformer extends BaseTransformer {
    /**
     * Fully qualified class name handed to the framework through getWizard; it is returned as a
     * string, not loaded here.
     */
    private static final String WIZARD_CLASS = "com.norrolix.dts.plugin.dm7.word.gui.wizard.TransformWizard";

    private Dialect sourceDialect;// 源方言

    private Dialect destDialect;// 目标方言

    private IDbService sourceDbService;// 源对象服务

    public Transformer() {
        super();
        sourceDialect = new Dm7Dialect();
        destDialect = new Dm7Dialect();
        sourceDbService = new Dm7DbService();
        // Set in the constructor so every instance starts with the multi-thread option off in its
        // own metadata config, whatever the base class default is.
        getMetaData().getConfig().setMultiThread(false);
    }

    @Override
    public int getId() {
        return PluginId.DM7_WORD;
    }

    @Override
    public String getWizard() {
        return WIZARD_CLASS;
    }

    @Override
    protected IConfiguration createConfiguration() {
        return new TransformerConfiguration();
    }

	@Override
	public Category getCategory() {
		return DM_TO_FILE;
	}
	
    @Override
    protected DialectAdapter createDialectAdapter() {
        return new DialectAdapter(this);
    }

    @Override
    public IDbService getSourceService() {
        return sourceDbService;
    }

    @Override
    public IDbService getDestService() {
        // The destination is a Word file, so there is no destination database service and callers
        // receive null.
        return null;
    }

    @Override
    public Dialect getSourceDialect() {
        return sourceDialect;
    }

    @Override
    public Dialect getDestDialect() {
        return destDialect;
    }
    
    @Override
    public java.util.List<ITask> createTasks(BaseItem item) throws Throwable {
        List<ITask> tasks = new ArrayList<ITask>();
        
        CopyDataTask copyDataTask;
        // Any item type not listed yields an empty task list, so such items produce no work.
        switch (item.getItemType()) {
        case ItemType.NONE:
            // Both checks are independent. An item holding both strategies gets the create task
            // first and the save task second, and list order is the run order the caller sees.
            if(item.contain(ObjectStrategyConfigs.createFile)){
                tasks.add(new CreateWordTask(this));
            }
            if(item.contain(ObjectStrategyConfigs.saveFile)){
                tasks.add(new SaveWordTask(this));
            }
            break;
        case ItemType.QUERY:
        case ItemType.TABLE:
        case ItemType.VIEW:
            copyDataTask = new CopyDataTask(this, item);
            // Items of these three types are cast to TransformItem; an item of another class would
            // throw ClassCastException here.
            setCopyDataTaskProperty(copyDataTask, (TransformItem) item, item.getStrategys());
            // The flag comes from the item's own strategies, so each table, view or query can
            // choose separately whether LOB values go to separate files.
            copyDataTask.setSaveLobInSeperateFile(item.contain(ObjectStrategyConfigs.lobInSeperateFile));
            tasks.add(copyDataTask);
            break;
        default:
            break;
        }
        
        return tasks;
    }
    
    @Override
    protected BaseAnalyzeTransformTask createAnalyTask(BaseItem item, BaseExecutor executor) {
        return new AnalyzeTransformTask(this, executor);
    }
    
    @Override
    public int getSourceType() {
        return DataSourceType.DM7;
    }

    @Override
    public int getDestType() {
        return DataSourceType.WORD;
    }
    
	@Override
	public List<StrategyConfig> getTableDefaultTransformStrategies(boolean destTableExist) {
		// A new empty list on every call: this target offers no default table strategies, whether
		// or not the destination table exists.
		return new ArrayList<>();
	}
}
