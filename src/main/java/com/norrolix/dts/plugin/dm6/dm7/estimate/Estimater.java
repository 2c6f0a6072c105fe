/*
 * Supplies BaseEstimater with the same fixed pair the comparator uses: DmDialect and Dm6DbService
 * as source, and Dm7Dialect and Dm7DbService as destination. These are typed DM6 and DM7 under
 * PluginId.DM6_DM7. Its dialect adapter is a Dm6Dm7DialectAdapter given this estimater, and its
 * wizard is named by a class-name string.
 */
package com.norrolix.dts.plugin.dm6.dm7.estimate;

import com.norrolix.common.task.ITask;
import com.norrolix.dts.core.dialect.Dialect;
import com.norrolix.dts.core.dialect.DialectAdapter;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.Category;
import com.norrolix.dts.core.model.DataSourceType;
import com.norrolix.dts.core.model.PluginId;
import com.norrolix.dts.core.service.IDbService;
import com.norrolix.dts.core.service.db.Dm6DbService;
import com.norrolix.dts.core.service.db.Dm7DbService;
import com.norrolix.dts.core.transformer.estimate.BaseEstimater;
import com.norrolix.dts.plugin.dm6.dm7.dialect.Dm6Dm7DialectAdapter;
import com.norrolix.dts.plugin.support.dialect.Dm7Dialect;
import com.norrolix.dts.plugin.support.dialect.DmDialect;

public class Estimater extends BaseEstimater {

	/**
	 * A fully qualified class name string returned by getWizard, with no compile-time reference to
	 * the wizard class.
	 */
	private static final String WIZARD_CLASS = "com.norrolix.dts.plugin.dm6.dm7.gui.wizard.estimate.EstimateWizard";

	/**
	 * Created once per estimater; each getter returns the same instance every time.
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
	public ITask createTask(BaseItem item, int taskType) throws Exception {
		// Task creation, including any exception thrown, is left entirely to BaseEstimater for the
		// given item and task type.
		return super.createTask(item, taskType);

	}

}
