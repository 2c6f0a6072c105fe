/*
 * Supplies BaseEstimater with the fixed pieces for estimating an Access-to-DM7 migration: plugin
 * id, wizard class name, category, the source and destination dialects and services, data source
 * type codes and a dialect adapter. It uses the same AccessDmDialectAdapter as Comparator, so name
 * case and type mapping in estimates follow the same rules as in comparisons. Task creation is
 * left to the base class.
 */
package com.norrolix.dts.plugin.access.dm7.estimate;

import com.norrolix.common.task.ITask;
import com.norrolix.dts.core.dialect.Dialect;
import com.norrolix.dts.core.dialect.DialectAdapter;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.Category;
import com.norrolix.dts.core.model.DataSourceType;
import com.norrolix.dts.core.model.PluginId;
import com.norrolix.dts.core.service.IDbService;
import com.norrolix.dts.core.service.db.AccessDbService;
import com.norrolix.dts.core.service.db.Dm7DbService;
import com.norrolix.dts.core.transformer.estimate.BaseEstimater;
import com.norrolix.dts.plugin.access.dm7.dialect.AccessDmDialectAdapter;
import com.norrolix.dts.plugin.support.dialect.AccessDialect;
import com.norrolix.dts.plugin.support.dialect.Dm7Dialect;

/**
 * Access预估对象
 */
public class Estimater extends BaseEstimater {

    /**
     * Class name of EstimateWizard kept as a string and returned by getWizard, so it must match
     * that class's package and name.
     */
    private static final String WIZARD_CLASS = "com.norrolix.dts.plugin.access.dm7.gui.wizard.estimate.EstimateWizard";

    /**
     * There is one dialect and one service per side, created with the instance and returned by the
     * getters below on every call.
     */
    private Dialect sourceDialect = new AccessDialect();
    private Dialect destDialect = new Dm7Dialect();
    private IDbService sourceService = new AccessDbService();
    private IDbService destService = new Dm7DbService();

    @Override
    public int getId() {
        return PluginId.ACCESS_DM7;
    }

    @Override
    public String getWizard() {
        return WIZARD_CLASS;
    }

    @Override
    public Category getCategory() {
        // DB_TO_DM is not declared in this class; it places this estimater in the database-to-DM
        // category.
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
        return DataSourceType.ACCESS;
    }

    @Override
    public int getDestType() {
        return DataSourceType.DM7;
    }

    @Override
    protected DialectAdapter createDialectAdapter() {
        return new AccessDmDialectAdapter(this);
    }

    @Override
    public ITask createTask(BaseItem transformItem, int taskType) throws Exception {
        return super.createTask(transformItem, taskType);
    }

}
