/*
 * Configures comparison between a DB2 source and a DM7 destination. It reports the plugin id,
 * wizard class and database types, supplies one dialect and one database service per side, and
 * builds the dialect adapter and the data-comparison task. It also sets the default strategies for
 * comparing sequences and mviews. Before sequence filling is handed to the base comparator, a null
 * strategy list is replaced with a real one.
 */
package com.norrolix.dts.plugin.db2.dm7.compare;

import com.norrolix.common.persistence.session.Session;
import com.norrolix.dts.core.dialect.Dialect;
import com.norrolix.dts.core.dialect.DialectAdapter;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.DataSourceType;
import com.norrolix.dts.core.model.DbFillStrategy;
import com.norrolix.dts.core.model.PluginId;
import com.norrolix.dts.core.model.Strategy;
import com.norrolix.dts.core.model.TransformObject;
import com.norrolix.dts.core.service.IDbService;
import com.norrolix.dts.core.service.db.DB2DbService;
import com.norrolix.dts.core.service.db.Dm7DbService;
import com.norrolix.dts.core.transformer.compare.BaseComparator;
import com.norrolix.dts.plugin.db2.dm7.dialect.DB2DmDialectAdapter;
import com.norrolix.dts.plugin.db2.dm7.task.compare.CompareDataTask;
import com.norrolix.dts.plugin.support.dialect.DB2Dialect;
import com.norrolix.dts.plugin.support.dialect.Dm7Dialect;
import com.norrolix.dts.plugin.support.task.compare.BaseCompareDataTask;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class Comparator extends BaseComparator {
    private static final String WIZARD_CLASS = "com.norrolix.dts.plugin.db2.dm7.gui.wizard.compare.CompareWizard";
    /**
     * Dialects and services are created once per comparator, and every getter call returns the
     * same objects.
     */
    private Dialect sourceDialect = new DB2Dialect(), destDialect = new Dm7Dialect();
    private IDbService sourceService = new DB2DbService(), destService = new Dm7DbService();

    @Override
    public int getId() {
        return PluginId.DB2_DM7;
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
        return DataSourceType.DB2;
    }

    @Override
    public int getDestType() {
        return DataSourceType.DM7;
    }

    @Override
    protected DialectAdapter createDialectAdapter() {
        return new DB2DmDialectAdapter(this);
    }

    @Override
    public Set<Strategy> getSequenceDefaultCompareStrategies() {
        // LinkedHashSet keeps insertion order, so callers see the case-insensitive name check
        // first, then start, increment, min, max, cycle, cache and order checks.
        Set<Strategy> strategies = new LinkedHashSet<Strategy>();
        strategies.add(Strategy.IGNORE_CASE_WHEN_COMPARE_NAME);
        strategies.add(Strategy.COMPARE_SEQ_START);
        strategies.add(Strategy.COMPARE_SEQ_INCREMENT);
        strategies.add(Strategy.COMPARE_SEQ_MIN);
        strategies.add(Strategy.COMPARE_SEQ_MAX);
        strategies.add(Strategy.COMPARE_SEQ_CYCLE);
        strategies.add(Strategy.COMPARE_SEQ_CACHE);
        strategies.add(Strategy.COMPARE_SEQ_ORDER);
        return strategies;
    }

    @Override
    public Set<Strategy> getMviewDefaultCompareStrategies() {
        Set<Strategy> strategys = new LinkedHashSet<Strategy>();
        // Mviews are compared by name, ignoring case, and by their DDL only.
        strategys.add(Strategy.IGNORE_CASE_WHEN_COMPARE_NAME);
        strategys.add(Strategy.COMPARE_DDL);
        return strategys;
    }

    @Override
    protected void doFillSequenceInfo(IDbService dbService, Session session, List<TransformObject> mergeSequences, List<Set<DbFillStrategy>> strategies) {
        // A null list becomes a fixed-size one-element list holding an empty set, so the parent
        // always receives a list. A non-null list passes through unchanged.
        if (strategies == null) {
            Set<DbFillStrategy> dbStrategies = new HashSet<DbFillStrategy>();
            strategies = Arrays.asList(dbStrategies);
        }
        super.doFillSequenceInfo(dbService, session, mergeSequences, strategies);
    }

    @Override
    public BaseCompareDataTask createCompareDataTask(BaseItem item) {
        // Each call builds a new DB2-to-DM7 data comparison task for the given item.
        return new CompareDataTask(this, item);
    }
}
