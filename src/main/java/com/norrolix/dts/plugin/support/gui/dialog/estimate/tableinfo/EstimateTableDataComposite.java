/*
 * Shows table-data estimates by setting the base composite's type to TABLE_DATA; all layout, chart
 * and dialog behavior comes from the base.
 */
package com.norrolix.dts.plugin.support.gui.dialog.estimate.tableinfo;

import com.norrolix.dts.core.model.PluginParam;
import com.norrolix.dts.core.model.Strategy;
import com.norrolix.dts.core.model.estimate.EstimateTableInfoType;

import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * 表数据量
 *
 */
public class EstimateTableDataComposite extends BaseEstimateTableInfoComposite {

	public EstimateTableDataComposite(Composite parent, PluginParam pluginParam, Set<Strategy> transformStrategies) {
		super(parent, SWT.NONE, pluginParam, transformStrategies );
	}

	@Override
	protected int getTableInfoType(){
	    return EstimateTableInfoType.TABLE_DATA;		
	}

}
