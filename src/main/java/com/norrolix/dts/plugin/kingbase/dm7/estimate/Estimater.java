/*
 * Plugs a Kingbase source and a DM7 destination into the shared estimate machinery of
 * BaseEstimater. It fixes the plugin id, wizard class, category and data source types, and holds
 * one dialect and one database service for each side. The base class reaches these through the
 * getters; createDialectAdapter hands this object to the adapter, so the adapter works with these
 * same dialects and services.
 */
package com.norrolix.dts.plugin.kingbase.dm7.estimate;

import com.norrolix.common.task.ITask;
import com.norrolix.dts.core.dialect.Dialect;
import com.norrolix.dts.core.dialect.DialectAdapter;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.Category;
import com.norrolix.dts.core.model.DataSourceType;
import com.norrolix.dts.core.model.PluginId;
import com.norrolix.dts.core.service.IDbService;
import com.norrolix.dts.core.service.db.Dm7DbService;
import com.norrolix.dts.core.service.db.KingbaseDbService;
import com.norrolix.dts.core.transformer.estimate.BaseEstimater;
import com.norrolix.dts.plugin.kingbase.dm7.dialect.KingbaseDmDialectAdapter;
import com.norrolix.dts.plugin.support.dialect.Dm7Dialect;
import com.norrolix.dts.plugin.support.dialect.KingbaseDialect;

public class Estimater extends BaseEstimater {
	/**
	 * Fully qualified class name that getWizard returns; it is kept as a string, not a class
	 * reference.
	 */
	private static final String WIZARD_CLASS = "com.norrolix.dts.plugin.kingbase.dm7.gui.wizard.estimate.EstimateWizard";
	
	/**
	 * Created once per estimater and never reassigned, so every getter call returns the same
	 * instance.
	 */
	private Dialect sourceDialect = new KingbaseDialect();
	private Dialect destDialect = new Dm7Dialect();
	
	private IDbService sourceService = new KingbaseDbService();
	private IDbService destService = new Dm7DbService();

	@Override
	public int getId() {
		return PluginId.KINGBASE_DM7;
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
		return DataSourceType.KINGBASE;
	}

	@Override
	public int getDestType() {
		return DataSourceType.DM7;
	}

	@Override
	protected DialectAdapter createDialectAdapter() {
		return new KingbaseDmDialectAdapter(this);
	}
	
	@Override
	public ITask createTask(BaseItem item, int taskType) throws Exception {
		// Only delegates to the base class, so tasks are built exactly as BaseEstimater builds
		// them.
		return super.createTask(item, taskType);
	}
}
