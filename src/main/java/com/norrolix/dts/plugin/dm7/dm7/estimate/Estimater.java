/*
 * Wires the DM7-to-DM7 estimate plugin to its collaborators. It returns the plugin id, the
 * DM-to-DM category, DM7 source and destination types, and the estimate wizard class name. Each
 * getter hands back one DM7 dialect or DM7 database service instance, created once per estimater,
 * and the dialect adapter it builds is given this estimater to read metadata from.
 */
package com.norrolix.dts.plugin.dm7.dm7.estimate;

import com.norrolix.dts.core.dialect.Dialect;
import com.norrolix.dts.core.dialect.DialectAdapter;
import com.norrolix.dts.core.model.Category;
import com.norrolix.dts.core.model.DataSourceType;
import com.norrolix.dts.core.model.PluginId;
import com.norrolix.dts.core.service.IDbService;
import com.norrolix.dts.core.service.db.Dm7DbService;
import com.norrolix.dts.core.transformer.estimate.BaseEstimater;
import com.norrolix.dts.plugin.dm7.dm7.dialect.Dm7Dm7DialectAdapter;
import com.norrolix.dts.plugin.support.dialect.Dm7Dialect;

/**
 * DM7数据库到DM7数据库估算器
 *
 */
public class Estimater extends BaseEstimater {

    /**
     * The fully qualified class name of the wizard, returned as text by getWizard rather than as a
     * class reference.
     */
    private static final String WIZARD_CLASS = "com.norrolix.dts.plugin.dm7.dm7.gui.wizard.estimate.EstimateWizard";

    /**
     * Source and destination each get their own dialect and service object, even though both sides
     * are DM7, and the getters return the same instances on every call.
     */
    private Dialect sourceDialect = new Dm7Dialect();
    private Dialect destDialect = new Dm7Dialect();
    private IDbService sourceService = new Dm7DbService();
    private IDbService destService = new Dm7DbService();

    @Override
    public int getId() {
        return PluginId.DM7_DM7;
    }

    @Override
    public String getWizard() {
        return WIZARD_CLASS;
    }

    @Override
    public Category getCategory() {
        return DM_TO_DM;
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
        return DataSourceType.DM7;
    }

    @Override
    public int getDestType() {
        return DataSourceType.DM7;
    }

    @Override
    protected DialectAdapter createDialectAdapter() {
        // Passes this estimater as the adapter's plugin, so the adapter reads the geo2 setting
        // from this estimater's metadata.
        return new Dm7Dm7DialectAdapter(this);
    }

}
