/*
 * Provides the assessment plugin from Sybase to DM7. It supplies the plugin id, the wizard class
 * name, the DB_TO_DM category, the Sybase and DM7 dialects and database services, and the
 * Sybase-to-DM dialect adapter, using the same setup as the compare plugin. Task creation passes
 * straight to the base estimater.
 */
package com.norrolix.dts.plugin.sybase.dm7.estimate;

import com.norrolix.common.task.ITask;
import com.norrolix.dts.core.dialect.Dialect;
import com.norrolix.dts.core.dialect.DialectAdapter;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.Category;
import com.norrolix.dts.core.model.DataSourceType;
import com.norrolix.dts.core.model.PluginId;
import com.norrolix.dts.core.service.IDbService;
import com.norrolix.dts.core.service.db.Dm7DbService;
import com.norrolix.dts.core.service.db.SybaseDbService;
import com.norrolix.dts.core.transformer.estimate.BaseEstimater;
import com.norrolix.dts.plugin.support.dialect.Dm7Dialect;
import com.norrolix.dts.plugin.support.dialect.SybaseDialect;
import com.norrolix.dts.plugin.sybase.dm7.dialect.SybaseDmDialectAdapter;

public class Estimater extends BaseEstimater {

	/**
	 * The wizard is named only as a string, so a renamed wizard class must be changed here by
	 * hand.
	 */
	private static final String WIZARD_CLASS = "com.norrolix.dts.plugin.sybase.dm7.gui.wizard.estimate.EstimateWizard";

	/**
	 * These fields are built once per instance, and the getters always hand back these same
	 * objects.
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
		// The adapter receives this estimater as its IPluginer, as the comparator does.
		return new SybaseDmDialectAdapter(this);
	}

	@Override
	public String getWizard() {
		return WIZARD_CLASS;
	}

	@Override
	public Category getCategory() {
		// DB_TO_DM is inherited from the base estimater.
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
		return DataSourceType.SYBASE;
	}

	@Override
	public int getDestType() {
		return DataSourceType.DM7;
	}

	@Override
	public ITask createTask(BaseItem item, int taskType) throws Exception {
		// The override only delegates, so the base class chooses the task for each taskType.
		return super.createTask(item, taskType);
	}

}
