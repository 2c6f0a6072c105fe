/*
 * Supplies the compare framework in BaseComparator with the fixed pieces for an Access-to-DM7
 * comparison: the plugin id, the wizard class name, the source and destination dialects and
 * database services, the data source type codes and a dialect adapter. Each dialect and service is
 * created once per Comparator instance, and its getter returns that same object on every call.
 */
package com.norrolix.dts.plugin.access.dm7.compare;

import com.norrolix.dts.core.dialect.Dialect;
import com.norrolix.dts.core.dialect.DialectAdapter;
import com.norrolix.dts.core.model.DataSourceType;
import com.norrolix.dts.core.model.PluginId;
import com.norrolix.dts.core.service.IDbService;
import com.norrolix.dts.core.service.db.AccessDbService;
import com.norrolix.dts.core.service.db.Dm7DbService;
import com.norrolix.dts.core.transformer.compare.BaseComparator;
import com.norrolix.dts.plugin.access.dm7.dialect.AccessDmDialectAdapter;
import com.norrolix.dts.plugin.support.dialect.AccessDialect;
import com.norrolix.dts.plugin.support.dialect.Dm7Dialect;

/**
 * Access对比器
 */
public class Comparator extends BaseComparator {
	
	/**
	 * Kept as a fully qualified class name string and returned by getWizard, so it must match the
	 * package and name of CompareWizard.
	 */
	private static final String WIZARD_CLASS = "com.norrolix.dts.plugin.access.dm7.gui.wizard.compare.CompareWizard";
	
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

}
