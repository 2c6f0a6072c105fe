/*
 * Wires the Informix-to-DM7 plugin into the data comparison framework. The base comparator asks it
 * for the source and destination dialects, the database services, the data source types and the
 * plugin id, and also for a dialect adapter and the compare task for each item. Each instance
 * builds its own dialect and service objects when it is constructed, and returns those same
 * objects on every call. The adapter and each compare task receive this object, so they share its
 * services and dialects.
 */
package com.norrolix.dts.plugin.informix.dm7.compare;

import com.norrolix.dts.core.dialect.Dialect;
import com.norrolix.dts.core.dialect.DialectAdapter;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.DataSourceType;
import com.norrolix.dts.core.model.PluginId;
import com.norrolix.dts.core.service.IDbService;
import com.norrolix.dts.core.service.db.Dm7DbService;
import com.norrolix.dts.core.service.db.InformixDbService;
import com.norrolix.dts.core.transformer.compare.BaseComparator;
import com.norrolix.dts.plugin.informix.dm7.dialect.InformixDmDialectAdapter;
import com.norrolix.dts.plugin.informix.dm7.task.compare.CompareDataTask;
import com.norrolix.dts.plugin.support.dialect.Dm7Dialect;
import com.norrolix.dts.plugin.support.dialect.InformixDialect;
import com.norrolix.dts.plugin.support.task.compare.BaseCompareDataTask;

public class Comparator extends BaseComparator {

    /**
     * Fully qualified name of the compare wizard, handed out as a string by getWizard rather than
     * as a class reference.
     */
    private final static String WIZARD_CLASS = "com.norrolix.dts.plugin.informix.dm7.gui.wizard.compare.CompareWizard";

    private Dialect sourceDialect = new InformixDialect();

    private Dialect destDialect = new Dm7Dialect();

    private IDbService sourceService = new InformixDbService();

    private IDbService destService = new Dm7DbService();

    @Override
    public int getId() {
        return PluginId.INFORMIX_DM7;
    }

    @Override
    public String getWizard() {
        return WIZARD_CLASS;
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
        return DataSourceType.INFORMIX;
    }

    @Override
    public int getDestType() {
        return DataSourceType.DM7;
    }

    /**
     * Passes this comparator to the Informix-to-DM7 adapter, which is the same adapter class the
     * estimater creates, so comparing and estimating convert types alike.
     */
    @Override
    protected DialectAdapter createDialectAdapter() {
        return new InformixDmDialectAdapter(this);
    }

    @Override
    public BaseCompareDataTask createCompareDataTask(BaseItem baseItem) {
        return new CompareDataTask(this, baseItem);
    }
}
