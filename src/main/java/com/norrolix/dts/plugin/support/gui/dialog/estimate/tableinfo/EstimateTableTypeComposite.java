/*
 * Shows table-type estimates with TABLE_TYPE categories; it is the only view here that passes a
 * database type on, so its category list can depend on dbType.
 */
package com.norrolix.dts.plugin.support.gui.dialog.estimate.tableinfo;

import com.norrolix.dts.core.model.PluginParam;
import com.norrolix.dts.core.model.Strategy;
import com.norrolix.dts.core.model.estimate.EstimateTableInfoType;

import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * 表类型
 *
 */
public class EstimateTableTypeComposite extends BaseEstimateTableInfoComposite {

	public EstimateTableTypeComposite(Composite parent, PluginParam pluginParam, int dbType, Set<Strategy> transformStrategies) {
		// dbType reaches EstimateTableInfoType.getCategoryList and ReportGenerator through the
		// base field.
		super(parent, SWT.NONE, pluginParam, dbType, transformStrategies );
	}

	@Override
	protected int getTableInfoType(){
	    return EstimateTableInfoType.TABLE_TYPE;
    }
}
