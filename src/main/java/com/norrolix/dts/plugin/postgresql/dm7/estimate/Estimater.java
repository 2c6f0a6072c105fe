/*
 * Ties the shared estimate logic of BaseEstimater to a PostgreSQL source and a DM7 destination.
 * Each instance creates its own PostgreSQL and DM7 dialect and database-service objects once, in
 * field initializers. The getters return those same objects on every call. The plugin id, source
 * and destination type codes, category and wizard class name are fixed constants. Task creation is
 * left wholly to the base class.
 */
package com.norrolix.dts.plugin.postgresql.dm7.estimate;

import com.norrolix.common.task.ITask;
import com.norrolix.dts.core.dialect.Dialect;
import com.norrolix.dts.core.dialect.DialectAdapter;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.Category;
import com.norrolix.dts.core.model.DataSourceType;
import com.norrolix.dts.core.model.PluginId;
import com.norrolix.dts.core.service.IDbService;
import com.norrolix.dts.core.service.db.Dm7DbService;
import com.norrolix.dts.core.service.db.PostgresqlDbService;
import com.norrolix.dts.core.transformer.estimate.BaseEstimater;
import com.norrolix.dts.plugin.postgresql.dm7.dialect.PostgresqlDmDialectAdapter;
import com.norrolix.dts.plugin.support.dialect.Dm7Dialect;
import com.norrolix.dts.plugin.support.dialect.PostgresqlDialect;

public class Estimater extends BaseEstimater{
	/**
	 * The wizard is named by a fully qualified class name held as a string, not a class reference,
	 * so renaming that class is not caught at compile time.
	 */
	private static final String WIZARD_CLASS = "com.norrolix.dts.plugin.postgresql.dm7.gui.wizard.estimate.EstimateWizard";

	private Dialect sourceDialect = new PostgresqlDialect();

	private Dialect destDialect = new Dm7Dialect();

	private IDbService sourceService = new PostgresqlDbService();

	private IDbService destService = new Dm7DbService();

	public int getId() {
		return PluginId.POSTGRESQL_DM7;
	}

	public String getWizard() {
		return WIZARD_CLASS;
	}

	public Category getCategory() {
		return DB_TO_DM;
	}

	public IDbService getSourceService() {
		return sourceService;
	}

	public IDbService getDestService() {
		return destService;
	}

	public Dialect getSourceDialect() {
		return sourceDialect;
	}

	public Dialect getDestDialect() {
		return destDialect;
	}
	@Override
	public int getSourceType() {
		return DataSourceType.POSTGRESQL;
	}

	@Override
	public int getDestType() {
		return DataSourceType.DM7;
	}

	@Override
	protected DialectAdapter createDialectAdapter() {
		// Hands this estimater to the adapter it builds.
		return new PostgresqlDmDialectAdapter(this);
	}
	@Override
	public ITask createTask(BaseItem item, int taskType) throws Exception {
		// Forwards both arguments unchanged and adds no behavior of its own.
		return super.createTask(item,taskType);
	}

}
