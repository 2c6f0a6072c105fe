/*
 * Describes the DM7-to-DM7 structure comparison plugin. Both sides use a Dm7Dialect and a
 * Dm7DbService, but each side holds its own instance, and the getters return the same objects on
 * every call. It reports plugin id DM7_DM7 and category DM_TO_DM, names its compare wizard by
 * class string, and creates a Dm7Dm7DialectAdapter bound to this comparator.
 */
package com.norrolix.dts.plugin.dm7.dm7.compare;

import com.norrolix.dts.core.dialect.Dialect;
import com.norrolix.dts.core.dialect.DialectAdapter;
import com.norrolix.dts.core.model.Category;
import com.norrolix.dts.core.model.DataSourceType;
import com.norrolix.dts.core.model.PluginId;
import com.norrolix.dts.core.service.IDbService;
import com.norrolix.dts.core.service.db.Dm7DbService;
import com.norrolix.dts.core.transformer.compare.BaseComparator;
import com.norrolix.dts.plugin.dm7.dm7.dialect.Dm7Dm7DialectAdapter;
import com.norrolix.dts.plugin.support.dialect.Dm7Dialect;

/**
 * dm 7 dm 7 结构比较器.
 */
public class Comparator extends BaseComparator {
    /**
     * The wizard is referenced by class name string, so moving that class requires updating this
     * value.
     */
    private static final String WIZARD_CLASS = "com.norrolix.dts.plugin.dm7.dm7.gui.wizard.compare.CompareWizard";

    /**
     * Separate instances per side mean the source getters never return the same object as the
     * destination getters, although the types match.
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
    public String getWizard() {
        return WIZARD_CLASS;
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
        return new Dm7Dm7DialectAdapter(this);
    }
}
