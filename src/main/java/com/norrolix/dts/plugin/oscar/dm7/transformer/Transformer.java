/*
 * Defines a transformer plugin by fixing its identity and collaborators: category, plugin id,
 * source and destination data source types, and wizard class name. It also supplies one dialect
 * and one database service for each side. Field initialisers create these once per instance, and
 * the getters return the same objects on every call. Metadata and the dialect adapter come from
 * factory methods the base class can call, and task creation and default table strategies adjust
 * the inherited behaviour.
 */
package com.norrolix.dts.plugin.oscar.dm7.transformer;

import com.norrolix.common.task.ITask;
import com.norrolix.dts.core.dialect.Dialect;
import com.norrolix.dts.core.dialect.DialectAdapter;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.Category;
import com.norrolix.dts.core.model.DataSourceType;
import com.norrolix.dts.core.model.ObjectStrategyConfigs;
import com.norrolix.dts.core.model.PluginId;
import com.norrolix.dts.core.model.StrategyConfig;
import com.norrolix.dts.core.service.IDbService;
import com.norrolix.dts.core.service.db.Dm7DbService;
import com.norrolix.dts.core.service.db.OscarDbService;
import com.norrolix.dts.core.transformer.TransformerMetaData;
import com.norrolix.dts.plugin.oscar.dm7.dialect.OscarDmDialectAdapter;
import com.norrolix.dts.plugin.oscar.dm7.task.CopyDataTask;
import com.norrolix.dts.plugin.support.dialect.Dm7Dialect;
import com.norrolix.dts.plugin.support.dialect.OscarDialect;
import com.norrolix.dts.plugin.support.task.TaskType;
import com.norrolix.dts.plugin.support.transformer.DmTransformerMetaData;
import com.norrolix.dts.plugin.support.transformer.ToDmTransformer;

import java.util.List;

public class Transformer extends ToDmTransformer {
    /**
     * The wizard is given as a class name string, not a class reference, so the compiler does not
     * check it if that class is moved or renamed.
     */
    private static final String WIZARD_CLASS = "com.norrolix.dts.plugin.oscar.dm7.gui.wizard.TransformWizard";
    private Dialect sourceDialect = new OscarDialect();
    private Dialect destDialect = new Dm7Dialect();
    private IDbService sourceService = new OscarDbService();
    private IDbService destService = new Dm7DbService();

    public Transformer() {
        super();
    }

    @Override
    public Category getCategory() {
        return DB_TO_DM;
    }

    @Override
    public int getId() {
        return PluginId.OSCAR_DM7;
    }

    @Override
    public String getWizard() {
        return WIZARD_CLASS;
    }

    @Override
    protected TransformerMetaData createMetaData() {
        return new DmTransformerMetaData(this);
    }

    @Override
    protected DialectAdapter createDialectAdapter() {
        return new OscarDmDialectAdapter(this);
    }

    @Override
    public IDbService getSourceService() {
        return sourceService;
    }

    @Override
    public IDbService getDestService() {
        return destService;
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
    public ITask createTask(BaseItem transformItem, int taskType) throws Exception {
        // 16: copy data task
        if (taskType == TaskType.COPY_DATA) {
            // Copy-data requests get this plugin's CopyDataTask, with its own handling of
            // large-object, bit and binary columns. Every other task type is created by the base
            // transformer.
            return new CopyDataTask(this, transformItem);
        }
        return super.createTask(transformItem, taskType);
    }

    @Override
    public int getSourceType() {
        return DataSourceType.OSCAR;
    }

    @Override
    public int getDestType() {
        return DataSourceType.DM7;
    }

    @Override
    public List<StrategyConfig> getTableDefaultTransformStrategies(boolean destTableExist) {
        // The list from the base class is extended in place and returned, so it must be mutable. A
        // missing destination table adds an enabled comment strategy after the inherited defaults;
        // an existing table keeps only those defaults.
        List<StrategyConfig> strategies = super.getTableDefaultTransformStrategies(destTableExist);
        if (!destTableExist) {
            strategies.add(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.comment, true));
        }
        return strategies;
    }

}
