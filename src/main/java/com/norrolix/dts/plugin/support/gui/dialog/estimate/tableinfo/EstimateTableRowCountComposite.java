/*
 * Shows per-table row-count estimates with TABLE_ROW_COUNT categories and a narrower schema
 * column.
 */
package com.norrolix.dts.plugin.support.gui.dialog.estimate.tableinfo;

import com.norrolix.dts.core.model.PluginParam;
import com.norrolix.dts.core.model.Strategy;
import com.norrolix.dts.core.model.estimate.EstimateTableInfoType;

import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * 单表行数
 *
 */
public class EstimateTableRowCountComposite extends BaseEstimateTableInfoComposite {

	public EstimateTableRowCountComposite(Composite parent, PluginParam pluginParam, Set<Strategy> transformStrategies) {
		super(parent, SWT.NONE, pluginParam, transformStrategies );
	}

	@Override
    protected int doGetColumnWidth(int columnIndex) {
        switch (columnIndex) {
            case 0:
                return 150;
            default:
                return 100;
        }
    }

	@Override
	protected int getTableInfoType(){
        return EstimateTableInfoType.TABLE_ROW_COUNT;
    }
}
