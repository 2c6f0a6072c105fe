/*
 * Describes the MySQL-to-DM7 estimate plugin to BaseEstimater. It reports the plugin id, category,
 * source and destination data source types and wizard class name, and hands out one dialect and
 * one database service for each side. createTask builds the two estimate task kinds itself,
 * passing this estimater and the item, and leaves every other task type to the base class.
 */
package com.norrolix.dts.plugin.mysql.dm7.estimate;

import com.norrolix.common.task.ITask;
import com.norrolix.dts.core.dialect.Dialect;
import com.norrolix.dts.core.dialect.DialectAdapter;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.Category;
import com.norrolix.dts.core.model.DataSourceType;
import com.norrolix.dts.core.model.PluginId;
import com.norrolix.dts.core.service.IDbService;
import com.norrolix.dts.core.service.db.Dm7DbService;
import com.norrolix.dts.core.service.db.MysqlDbService;
import com.norrolix.dts.core.transformer.estimate.BaseEstimater;
import com.norrolix.dts.plugin.mysql.dm7.dialect.MysqlDmDialectAdapter;
import com.norrolix.dts.plugin.mysql.dm7.task.estimate.EstimateCodeTask;
import com.norrolix.dts.plugin.mysql.dm7.task.estimate.EstimateSqlTask;
import com.norrolix.dts.plugin.support.dialect.Dm7Dialect;
import com.norrolix.dts.plugin.support.dialect.MysqlDialect;
import com.norrolix.dts.plugin.support.task.TaskType;

public class Estimater extends BaseEstimater {

    /**
     * The wizard class is a fully qualified name string, which getWizard returns unchanged.
     */
    private static final String WIZARD_CLASS =
            "com.norrolix.dts.plugin.mysql.dm7.gui.wizard.estimate.EstimateWizard";

    /**
     * Field initializers give each instance its own MySQL source dialect and DM7 destination
     * dialect, and every getter call returns the same object.
     */
    private Dialect sourceDialect = new MysqlDialect();
    private Dialect destDialect = new Dm7Dialect();

    /**
     * These are the database services matching the two dialects, created per instance and shared
     * by every caller of the getters.
     */
    private IDbService sourceService = new MysqlDbService();
    private IDbService destService = new Dm7DbService();

    @Override
    public int getId() {
        return PluginId.MYSQL_DM7;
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
        return DataSourceType.MYSQL;
    }

    @Override
    public int getDestType() {
        return DataSourceType.DM7;
    }

    @Override
    protected DialectAdapter createDialectAdapter() {
        return new MysqlDmDialectAdapter(this);
    }

    @Override
    public ITask createTask(BaseItem item, int taskType) throws Exception {
        if (taskType == TaskType.ESTIMATE_CODE) {
            return new EstimateCodeTask(this, item);
        } else if (taskType == TaskType.ESTIMATE_SQL) {
            return new EstimateSqlTask(this, item);
        } else {
            return super.createTask(item, taskType);
        }
    }
}
