/*
 * Supplies the framework with this plugin's identity, its Oracle and DM7 database services and
 * dialects, its metadata and dialect adapter, and the tasks it runs. The services and dialects are
 * fields built with the transformer, so each getter hands every caller the same instance.
 * createTask picks a task class by type, and the default table strategies build on the parent's
 * list.
 */
package com.norrolix.dts.plugin.oracle.dm7.transformer;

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
import com.norrolix.dts.core.service.db.OracleDbService;
import com.norrolix.dts.core.transformer.TransformerMetaData;
import com.norrolix.dts.plugin.oracle.dm7.dialect.OracleDmDialectAdapter;
import com.norrolix.dts.plugin.oracle.dm7.task.CopyDataTask;
import com.norrolix.dts.plugin.oracle.dm7.task.CreateJobTask;
import com.norrolix.dts.plugin.support.dialect.Dm7Dialect;
import com.norrolix.dts.plugin.support.dialect.OracleDialect;
import com.norrolix.dts.plugin.support.task.BaseCreateProgramTask;
import com.norrolix.dts.plugin.support.task.BaseCreateScheduleTask;
import com.norrolix.dts.plugin.support.task.TaskType;
import com.norrolix.dts.plugin.support.transformer.DmTransformerMetaData;
import com.norrolix.dts.plugin.support.transformer.ToDmTransformer;

import java.util.List;

/**
 * Transformer with Oracle as the source and DM7 as the destination. Besides the usual objects it
 * moves scheduler jobs, programs and schedules, which DM also has.
 */
public class Transformer extends ToDmTransformer {
    /**
     * Held as a plain class name, so a rename or move of the wizard class is not caught by the
     * compiler.
     */
    private static final String WIZARD_CLASS = "com.norrolix.dts.plugin.oracle.dm7.gui.wizard.TransformWizard";

    /**
     * Built once per transformer; the getters below return these instances rather than new ones.
     */
    private Dialect sourceDialect = new OracleDialect();
    private Dialect destDialect = new Dm7Dialect();
    private IDbService sourceService = new OracleDbService();
    private IDbService destService = new Dm7DbService();

    @Override
    public Category getCategory() {
        return DB_TO_DM;
    }

    @Override
    public int getId() {
        return PluginId.ORACLE_DM7;
    }

    @Override
    public String getWizard() {
        return WIZARD_CLASS;
    }

    /**
     * Hands this transformer to the DM metadata class.
     */
    @Override
    protected TransformerMetaData createMetaData() {
        return new DmTransformerMetaData(this);
    }

    /**
     * The adapter also receives this transformer, just as the metadata class does.
     */
    @Override
    protected DialectAdapter createDialectAdapter() {
        return new OracleDmDialectAdapter(this);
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

    /**
     * Task type 16 copies data with this plugin's CopyDataTask. Jobs (37), programs (39) and
     * schedules (41), which the base transformer does not build, are created here; every other
     * type is left to the parent.
     */
    @Override
    public ITask createTask(BaseItem transformItem, int taskType) throws Exception {
        switch (taskType) {
        case TaskType.COPY_DATA:
            // This type goes to the plugin's own copy task instead of whatever the parent would
            // build for it.
            return new CopyDataTask(this, transformItem);
        case TaskType.CREATE_JOB:
            return new CreateJobTask(this, transformItem);
        case TaskType.CREATE_PROGRAM:
            // Programs and schedules use the shared support tasks; among these four cases only the
            // job and copy tasks come from this plugin's package.
            return new BaseCreateProgramTask(this, transformItem);
        case TaskType.CREATE_SCHEDULE:
            return new BaseCreateScheduleTask(this, transformItem);
        default:
            // Every other type is passed to ToDmTransformer.createTask.
            return super.createTask(transformItem, taskType);
        }
    }

    /**
     * These type codes pair with the Oracle and DM7 services and dialects above.
     */
    @Override
    public int getSourceType() {
        return DataSourceType.ORACLE;
    }

    @Override
    public int getDestType() {
        return DataSourceType.DM7;
    }

    @Override
    public List<StrategyConfig> getTableDefaultTransformStrategies(boolean destTableExist) {
        // The parent's list is added to in place, so this relies on that list accepting add.
        List<StrategyConfig> strategies = super.getTableDefaultTransformStrategies(destTableExist);
        // When the destination table already exists, the parent's defaults come back unchanged;
        // only a table still to be created gets the comment strategy, switched on.
        if (!destTableExist) {
            strategies.add(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.comment, true));
        }
        return strategies;
    }
}
