/*
 * Sets up the estimate plugin that moves data from SQL Server to DM7: a fixed plugin id, category
 * and source and destination types, plus the dialects and database services the base estimater
 * works with. The constructor builds one dialect and one service for each side. The getters return
 * those same instances on every call, so all callers share them. createDialectAdapter builds an
 * adapter tied to this estimater, and getWizard names the wizard class only by its fully qualified
 * name.
 */
package com.norrolix.dts.plugin.sqlserver.dm7.estimate;

import com.norrolix.common.task.ITask;
import com.norrolix.dts.core.dialect.Dialect;
import com.norrolix.dts.core.dialect.DialectAdapter;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.Category;
import com.norrolix.dts.core.model.DataSourceType;
import com.norrolix.dts.core.model.PluginId;
import com.norrolix.dts.core.service.IDbService;
import com.norrolix.dts.core.service.db.Dm7DbService;
import com.norrolix.dts.core.service.db.SQLServerDbService;
import com.norrolix.dts.core.transformer.estimate.BaseEstimater;
import com.norrolix.dts.plugin.sqlserver.dm7.dialect.SQLServerDmDialectAdapter;
import com.norrolix.dts.plugin.support.dialect.Dm7Dialect;
import com.norrolix.dts.plugin.support.dialect.SQLServerDialect;

public class Estimater extends BaseEstimater {

    /**
     * A plain string with no compile-time link to EstimateWizard, so renaming or moving that class
     * means editing this value by hand.
     */
    private static final String WIZARD_CLASS = "com.norrolix.dts.plugin.sqlserver.dm7.gui.wizard.estimate.EstimateWizard";
    private Dialect sourceDialect;
    private Dialect destDialect;
    private IDbService sourceService;
    private IDbService destService;

    /**
     * SQL Server is always the source side and DM7 the destination side, matching getSourceType
     * and getDestType.
     */
    public Estimater() {
        sourceDialect = new SQLServerDialect();
        destDialect = new Dm7Dialect();
        sourceService = new SQLServerDbService();
        destService = new Dm7DbService();
    }

    @Override
    public int getId() {
        return PluginId.SQLSERVER_DM7;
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
    public int getSourceType() {
        return DataSourceType.SQLSERVER;
    }

    @Override
    public int getDestType() {
        return DataSourceType.DM7;
    }

    @Override
    protected DialectAdapter createDialectAdapter() {
        // Each call builds a new adapter and passes it this estimater instance.
        return new SQLServerDmDialectAdapter(this);
    }

    /**
     * This only delegates to the base class, so task creation works exactly as inherited for every
     * item and task type.
     */
    @Override
    public ITask createTask(BaseItem item, int taskType) throws Exception {
        return super.createTask(item, taskType);
    }
}
