/*
 * Shows constraint-count estimates with TABLE_CONSTRAINT_COUNT categories, and its detail dialog
 * receives no button names.
 */
package com.norrolix.dts.plugin.support.gui.dialog.estimate.tableinfo;

import com.norrolix.dts.core.model.PluginParam;
import com.norrolix.dts.core.model.Strategy;
import com.norrolix.dts.core.model.estimate.EstimateTableInfoType;

import java.util.List;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * 约束
 *
 */
public class EstimateTableConstraintCountComposite extends BaseEstimateTableInfoComposite {

	public EstimateTableConstraintCountComposite(Composite parent, PluginParam pluginParam, Set<Strategy> transformStrategies) {
		super(parent, SWT.NONE, pluginParam, transformStrategies );
	}

	@Override
	protected int getTableInfoType(){
	    return EstimateTableInfoType.TABLE_CONSTRAINT_COUNT;
    }

    @Override
    protected List<String> getButtonNameList() {
        return null;
    }
}
