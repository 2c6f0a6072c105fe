/*
 * Describes the plugin that moves data from an Access database into DM7. It reports its category,
 * id, and source and destination types, supplies the dialect and database service for each side,
 * and creates the metadata, dialect adapter and tasks. Only the copy-data task is replaced here;
 * all other tasks come from the DM7 parent. The default table strategies depend on whether the
 * destination table already exists.
 */
package com.norrolix.dts.plugin.access.dm7.transformer;

import com.norrolix.common.task.ITask;
import com.norrolix.dts.core.dialect.Dialect;
import com.norrolix.dts.core.dialect.DialectAdapter;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.Category;
import com.norrolix.dts.core.model.DataSourceType;
import com.norrolix.dts.core.model.ObjectStrategyConfigs;
import com.norrolix.dts.core.model.PluginId;
import com.norrolix.dts.core.model.Strategy;
import com.norrolix.dts.core.model.StrategyConfig;
import com.norrolix.dts.core.service.IDbService;
import com.norrolix.dts.core.service.db.AccessDbService;
import com.norrolix.dts.core.service.db.Dm7DbService;
import com.norrolix.dts.core.transformer.TransformerMetaData;
import com.norrolix.dts.plugin.access.dm7.dialect.AccessDmDialectAdapter;
import com.norrolix.dts.plugin.access.dm7.task.CopyDataTask;
import com.norrolix.dts.plugin.support.dialect.AccessDialect;
import com.norrolix.dts.plugin.support.dialect.Dm7Dialect;
import com.norrolix.dts.plugin.support.task.TaskType;
import com.norrolix.dts.plugin.support.transformer.DmTransformerMetaData;
import com.norrolix.dts.plugin.support.transformer.ToDmTransformer;

import java.util.ArrayList;
import java.util.List;

public class Transformer extends ToDmTransformer {

    /**
     * One dialect per side is created with the transformer and returned by the getters on every
     * call, so all users of this instance share the same objects.
     */
    private Dialect sourceDialect = new AccessDialect(), destDialect = new Dm7Dialect();
    /**
     * The database services follow the same rule: one instance per side for the lifetime of this
     * transformer.
     */
    private IDbService sourceService = new AccessDbService(), destService = new Dm7DbService();

    /**
     * The wizard is identified by its fully qualified class name, returned as text by getWizard
     * rather than as a class reference.
     */
    private static final String WIZARD_CLASS = "com.norrolix.dts.plugin.access.dm7.gui.wizard.TransformWizard";

    @Override
    public Category getCategory() {
        return DB_TO_DM;
    }

    @Override
    public int getId() {
        return PluginId.ACCESS_DM7;
    }

    @Override
    public String getWizard() {
        return WIZARD_CLASS;
    }

    @Override
    protected TransformerMetaData createMetaData() {
        // The metadata and the dialect adapter are both built around this transformer, which is
        // passed to their constructors.
        return new DmTransformerMetaData(this);
    }

    @Override
    protected DialectAdapter createDialectAdapter() {
        return new AccessDmDialectAdapter(this);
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
    public ITask createTask(BaseItem item, int taskType) throws Exception {
        // task type 16 copies table data
        if(taskType == TaskType.COPY_DATA){
            // Uses the Access-specific task that bracket-quotes column names; all other task types
            // go to the parent.
            return new CopyDataTask(this,item);
        }
        return super.createTask(item,taskType);
    }

    @Override
    public int getSourceType() {
        return DataSourceType.ACCESS;
    }

    @Override
    public int getDestType() {
        return DataSourceType.DM7;
    }

    @Override
    public List<StrategyConfig> getTableDefaultTransformStrategies(boolean destTableExist) {
        // A new list is built on each call and keeps insertion order. An existing destination
        // table only gets rows inserted, with identity insert turned on.
        List<StrategyConfig> configs = new ArrayList<StrategyConfig>();
        if (destTableExist) {
            configs.add(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.copyDataOption, Strategy.INSERT_ROW));
            configs.add(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.identityInsert, true));
        } else {
            // A new table is created first, with its primary key. It is then filled by row inserts
            // with identity insert on, and indexed last.
            configs.add(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.create, true));
            configs.add(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.pk, true));
            configs.add(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.copyDataOption, Strategy.INSERT_ROW));
            configs.add(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.identityInsert, true));
            configs.add(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.index, true));
        }
        return configs;
    }
}
