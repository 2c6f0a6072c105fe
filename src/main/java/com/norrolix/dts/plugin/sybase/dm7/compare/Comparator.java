/*
 * Provides the schema-comparison plugin from Sybase to DM7. It fixes the plugin id, the wizard
 * class name, the Sybase and DM7 dialects and database services, and the Sybase-to-DM dialect
 * adapter. It also creates a compare-data task for each item. Each instance builds its own dialect
 * and service objects once, and the getters always return those same objects.
 */
package com.norrolix.dts.plugin.sybase.dm7.compare;

import com.norrolix.dts.core.dialect.Dialect;
import com.norrolix.dts.core.dialect.DialectAdapter;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.DataSourceType;
import com.norrolix.dts.core.model.PluginId;
import com.norrolix.dts.core.service.IDbService;
import com.norrolix.dts.core.service.db.Dm7DbService;
import com.norrolix.dts.core.service.db.SybaseDbService;
import com.norrolix.dts.core.transformer.compare.BaseComparator;
import com.norrolix.dts.plugin.support.dialect.Dm7Dialect;
import com.norrolix.dts.plugin.support.dialect.SybaseDialect;
import com.norrolix.dts.plugin.support.task.compare.BaseCompareDataTask;
import com.norrolix.dts.plugin.sybase.dm7.dialect.SybaseDmDialectAdapter;
import com.norrolix.dts.plugin.sybase.dm7.task.compare.CompareDataTask;

/**
 * 模式比较。。。
 * 
 */
public class Comparator extends BaseComparator {

	/**
	 * The wizard is referred to only by class name, so renaming that class needs this string
	 * updated, with no compile-time check.
	 */
	private static final String WIZARD_CLASS = "com.norrolix.dts.plugin.sybase.dm7.gui.wizard.compare.CompareWizard";

	/**
	 * These fields are created when the instance is created, so repeated getter calls share one
	 * dialect or service object per role.
	 */
	private Dialect sourceDialect = new SybaseDialect();
	private Dialect destDialect = new Dm7Dialect();
	private IDbService sourceService = new SybaseDbService();
	private IDbService destService = new Dm7DbService();

	@Override
	public int getId() {
		return PluginId.SYBASE_DM7;
	}

	@Override
	protected DialectAdapter createDialectAdapter() {
		// The adapter receives this comparator as its IPluginer.
		return new SybaseDmDialectAdapter(this);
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
		return DataSourceType.SYBASE;
	}

	@Override
	public int getDestType() {
		return DataSourceType.DM7;
	}

	@Override
	public BaseCompareDataTask createCompareDataTask(BaseItem item) {
		// Each call creates a new task bound to this comparator and the given item.
		return new CompareDataTask(this, item);
	}

}
