/*
 * Describes the Oracle-to-DM7 migration plugin to the core: its id, its wizard class, the DB_TO_DM
 * category, and the Oracle and DM7 types, services and dialects. It also builds the dialect
 * adapter and the tasks. The base class calls these getters and factories. Only the code-estimate
 * task is built here; all other task types are left to BaseEstimater.
 */
package com.norrolix.dts.plugin.oracle.dm7.estimate;

import com.norrolix.common.task.ITask;
import com.norrolix.dts.core.dialect.Dialect;
import com.norrolix.dts.core.dialect.DialectAdapter;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.Category;
import com.norrolix.dts.core.model.DataSourceType;
import com.norrolix.dts.core.model.PluginId;
import com.norrolix.dts.core.service.IDbService;
import com.norrolix.dts.core.service.db.Dm7DbService;
import com.norrolix.dts.core.service.db.OracleDbService;
import com.norrolix.dts.core.transformer.estimate.BaseEstimater;
import com.norrolix.dts.plugin.oracle.dm7.dialect.OracleDmDialectAdapter;
import com.norrolix.dts.plugin.oracle.dm7.task.estimate.EstimateCodeTask;
import com.norrolix.dts.plugin.support.dialect.Dm7Dialect;
import com.norrolix.dts.plugin.support.dialect.OracleDialect;
import com.norrolix.dts.plugin.support.task.TaskType;

public class Estimater extends BaseEstimater {
    /**
     * The wizard is named by a fully qualified class-name string, so the compiler does not check
     * it against the wizard class.
     */
    private static final String WIZARD_CLASS = "com.norrolix.dts.plugin.oracle.dm7.gui.wizard.estimate.EstimateWizard";

    /**
     * Dialects and services are created once per estimater, so each getter returns the same object
     * on every call.
     */
    private Dialect sourceDialect = new OracleDialect();
    private Dialect destDialect = new Dm7Dialect();

    private IDbService sourceService = new OracleDbService();
    private IDbService destService = new Dm7DbService();

    @Override
    public int getId() {
        return PluginId.ORACLE_DM7;
    }

    @Override
    public String getWizard() {
        return WIZARD_CLASS;
    }

    @Override
    public Category getCategory() {
        return DB_TO_DM;
    }

    @Override
    public IDbService getSourceService() {
        return this.sourceService;
    }

    @Override
    public IDbService getDestService() {
        return this.destService;
    }

    @Override
    public Dialect getSourceDialect() {
        return this.sourceDialect;
    }

    @Override
    public Dialect getDestDialect() {
        return this.destDialect;
    }

    @Override
    public int getSourceType() {
        return DataSourceType.ORACLE;
    }

    @Override
    public int getDestType() {
        return DataSourceType.DM7;
    }

    @Override
    protected DialectAdapter createDialectAdapter() {
        // Each call builds a new adapter and hands it this estimater, which carries the Oracle and
        // DM7 dialects, services and types.
        return new OracleDmDialectAdapter(this);
    }

    @Override
    public ITask createTask(BaseItem item, int taskType) throws Exception {
        // 代码评估任务
        if (taskType == TaskType.ESTIMATE_CODE) {
            // Only ESTIMATE_CODE is handled here. Every other task type, including unknown ones,
            // goes to the base class, and its result or exception is passed on unchanged.
            return new EstimateCodeTask(this, item);
        }

        return super.createTask(item, taskType);
    }
}
