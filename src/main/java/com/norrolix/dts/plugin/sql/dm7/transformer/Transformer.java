/*
 * Plugin transformer that imports SQL script files into DM7. It supplies the plugin id, wizard
 * class, configuration, metadata, the SQL source and DM7 destination types, and a DM7 dialect for
 * both sides. There is no source database service. createTasks returns one CopyDataTask per item
 * after giving the item a parallel import strategy taken from the global SQL import thread
 * setting.
 */
package com.norrolix.dts.plugin.sql.dm7.transformer;

import com.norrolix.common.task.ITask;
import com.norrolix.dts.core.config.IConfiguration;
import com.norrolix.dts.core.dialect.Dialect;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.Category;
import com.norrolix.dts.core.model.DataSourceType;
import com.norrolix.dts.core.model.GlobalStrategyConfigs;
import com.norrolix.dts.core.model.ObjectStrategyConfigs;
import com.norrolix.dts.core.model.PluginId;
import com.norrolix.dts.core.model.TransformItem;
import com.norrolix.dts.core.service.IDbService;
import com.norrolix.dts.core.service.db.Dm7DbService;
import com.norrolix.dts.core.transformer.TransformerMetaData;
import com.norrolix.dts.plugin.sql.dm7.config.TransformerConfiguration;
import com.norrolix.dts.plugin.sql.dm7.task.CopyDataTask;
import com.norrolix.dts.plugin.support.dialect.Dm7Dialect;
import com.norrolix.dts.plugin.support.transformer.DmTransformerMetaData;
import com.norrolix.dts.plugin.support.transformer.ToDmTransformer;

import java.util.ArrayList;
import java.util.List;

public class Transformer extends ToDmTransformer {
    private static final String WIZARD_CLASS = "com.norrolix.dts.plugin.sql.dm7.gui.wizard.TransformWizard";
    /**
     * One DM7 service instance per transformer, returned by getDestService.
     */
    private IDbService destService = new Dm7DbService();
    private Dialect sourceDialect = new Dm7Dialect();
    private Dialect destDialect = new Dm7Dialect();

    @Override
    public int getId() {
        return PluginId.SQL_DM7;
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
        return FILE_TO_DM;
    }

    @Override
    protected TransformerMetaData createMetaData() {
        return new DmTransformerMetaData(this);
    }

    public IDbService getSourceService() {
        // Returns null because the source is a script file rather than a database.
        return null;
    }

    public IDbService getDestService() {
        return destService;
    }

    public Dialect getSourceDialect() {
        return sourceDialect;
    }

    public Dialect getDestDialect() {
        return destDialect;
    }

    public int getSourceType() {
        return DataSourceType.SQL;
    }

    public int getDestType() {
        return DataSourceType.DM7;
    }

    @Override
    public List<ITask> createTasks(BaseItem item) throws Throwable {
        // Must run before setCopyDataTaskProperty, which reads the item's strategies, so the
        // thread count from sqlImpThreadNum reaches the task.
        item.addStrategy(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.parallelImp, getMetaData().getConfig().getStrategyConfig(GlobalStrategyConfigs.sqlImpThreadNum)));

        List<ITask> tasks = new ArrayList<ITask>();
        CopyDataTask task = new CopyDataTask(this, item);
        // Applies the item's strategies to the task, such as the parallel import count added
        // above.
        this.setCopyDataTaskProperty(task, (TransformItem) item, item.getStrategys());
        tasks.add(task);

        return tasks;
    }
}
