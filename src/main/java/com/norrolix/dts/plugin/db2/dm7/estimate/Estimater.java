/*
 * Builds the DB2-to-DM7 migration estimator by supplying its plugin id, its wizard class name, its
 * category and the source and destination type codes to BaseEstimater. It also supplies a DB2 and
 * a DM7 dialect and database service, and the DB2DmDialectAdapter. The estimating logic itself
 * comes from the base class, and task creation is passed straight through to it.
 */
package com.norrolix.dts.plugin.db2.dm7.estimate;

import com.norrolix.common.task.ITask;
import com.norrolix.dts.core.dialect.Dialect;
import com.norrolix.dts.core.dialect.DialectAdapter;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.Category;
import com.norrolix.dts.core.model.DataSourceType;
import com.norrolix.dts.core.model.PluginId;
import com.norrolix.dts.core.service.IDbService;
import com.norrolix.dts.core.service.db.DB2DbService;
import com.norrolix.dts.core.service.db.Dm7DbService;
import com.norrolix.dts.core.transformer.estimate.BaseEstimater;
import com.norrolix.dts.plugin.db2.dm7.dialect.DB2DmDialectAdapter;
import com.norrolix.dts.plugin.support.dialect.DB2Dialect;
import com.norrolix.dts.plugin.support.dialect.Dm7Dialect;

/**
 * @description 从DB2迁移到Dm评估器
 */
public class Estimater extends BaseEstimater {
    /**
     * Fully qualified name of the estimate wizard, returned as a string by getWizard.
     */
    private static final String WIZARD_CLASS = "com.norrolix.dts.plugin.db2.dm7.gui.wizard.estimate.EstimateWizard";

    /**
     * Each estimator instance creates its own dialects and services. The getters hand back these
     * same objects on every call.
     */
    private Dialect sourceDialect = new DB2Dialect();
    private Dialect destDialect = new Dm7Dialect();
    private IDbService sourceService = new DB2DbService();
    private IDbService destService = new Dm7DbService();

    @Override
    public int getId() {
        return PluginId.DB2_DM7;
    }

    @Override
    public String getWizard() {
        return WIZARD_CLASS;
    }

    @Override
    public Category getCategory() {
        // DB_TO_DM is inherited, and the estimator reports it as its category.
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
        return sourceDialect;
    }

    @Override
    public Dialect getDestDialect() {
        return destDialect;
    }

    @Override
    public int getSourceType() {
        return DataSourceType.DB2;
    }

    @Override
    public int getDestType() {
        return DataSourceType.DM7;
    }

    @Override
    protected DialectAdapter createDialectAdapter() {
        // The adapter receives this estimator as its transformer, which supplies the metadata,
        // destination dialect and dialect adapter that the adapter's definition methods read.
        return new DB2DmDialectAdapter(this);
    }

    @Override
    public ITask createTask(BaseItem item, int taskType) throws Exception {
        // No DB2-specific task handling is added here; creation and any exception come from
        // BaseEstimater.
        return super.createTask(item, taskType);
    }
}
