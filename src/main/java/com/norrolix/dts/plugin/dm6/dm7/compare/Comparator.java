/*
 * Pairs BaseComparator's comparison logic with one fixed source and destination. The source side
 * is DmDialect with Dm6DbService, and the destination side is Dm7Dialect with Dm7DbService,
 * reported as DataSourceType.DM6 and DM7 under PluginId.DM6_DM7. Dialect adaptation goes to a
 * Dm6Dm7DialectAdapter that is given this comparator. Each item to compare becomes a
 * CompareDataTask built from this comparator and that item, and synonym comparison has its own
 * default strategy set.
 */
package com.norrolix.dts.plugin.dm6.dm7.compare;

import com.norrolix.dts.core.dialect.Dialect;
import com.norrolix.dts.core.dialect.DialectAdapter;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.Category;
import com.norrolix.dts.core.model.DataSourceType;
import com.norrolix.dts.core.model.PluginId;
import com.norrolix.dts.core.model.Strategy;
import com.norrolix.dts.core.service.IDbService;
import com.norrolix.dts.core.service.db.Dm6DbService;
import com.norrolix.dts.core.service.db.Dm7DbService;
import com.norrolix.dts.core.transformer.compare.BaseComparator;
import com.norrolix.dts.plugin.dm6.dm7.dialect.Dm6Dm7DialectAdapter;
import com.norrolix.dts.plugin.dm6.dm7.task.compare.CompareDataTask;
import com.norrolix.dts.plugin.support.dialect.Dm7Dialect;
import com.norrolix.dts.plugin.support.dialect.DmDialect;
import com.norrolix.dts.plugin.support.task.compare.BaseCompareDataTask;

import java.util.LinkedHashSet;
import java.util.Set;

public class Comparator extends BaseComparator {

	/**
	 * The wizard is held as a fully qualified class name string, so this class has no compile-time
	 * reference to it; getWizard returns the string as is.
	 */
	private static final String WIZARD_CLASS = "com.norrolix.dts.plugin.dm6.dm7.gui.wizard.compare.CompareWizard";
	/**
	 * Each comparator creates its own dialects and services once, and the getters below hand back
	 * these same instances on every call.
	 */
	private Dialect sourceDialect = new DmDialect();
	private Dialect destDialect = new Dm7Dialect();
	private IDbService sourceService = new Dm6DbService();
	private IDbService destService = new Dm7DbService();

	@Override
	public int getId() {
		return PluginId.DM6_DM7;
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
		return DataSourceType.DM6;
	}

	@Override
	public int getDestType() {
		return DataSourceType.DM7;
	}


	@Override
	protected DialectAdapter createDialectAdapter() {

    	return new Dm6Dm7DialectAdapter(this);
    }

	@Override
	public BaseCompareDataTask createCompareDataTask(BaseItem item) {
		return new CompareDataTask(this, item);
	}

	@Override
	public Set<Strategy> getSynonymDefaultStrategies() {
		// A fresh LinkedHashSet is built per call, so callers may change it freely, and iteration
		// follows the order in which the four strategies are added.
		Set<Strategy> strategies = new LinkedHashSet<>();
		strategies.add(Strategy.IGNORE_CASE_WHEN_COMPARE_NAME);
		strategies.add(Strategy.COMPARE_SYNONYM_OBJECT_CATALOG);
		strategies.add(Strategy.COMPARE_SYNONYM_OBJECT_SCHEMA);
		strategies.add(Strategy.COMPARE_SYNONYM_OBJECT);
		return strategies;
	}
}
