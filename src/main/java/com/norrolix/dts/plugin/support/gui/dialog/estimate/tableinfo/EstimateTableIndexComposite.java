/*
 * Shows index estimates with TABLE_INDEX categories and an index-count y-axis label;
 * double-clicking a row opens no dialog.
 */
package com.norrolix.dts.plugin.support.gui.dialog.estimate.tableinfo;

import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.core.model.PluginParam;
import com.norrolix.dts.core.model.Strategy;
import com.norrolix.dts.core.model.estimate.EstimateTableInfoType;

import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * 索引
 *
 */
public class EstimateTableIndexComposite extends BaseEstimateTableInfoComposite {

	public EstimateTableIndexComposite(Composite parent, PluginParam pluginParam, Set<Strategy> transformStrategies) {
		super(parent, SWT.NONE, pluginParam, transformStrategies );
	}

	@Override
	protected int getTableInfoType(){
	    return EstimateTableInfoType.TABLE_INDEX;
    }

    @Override
    protected int doGetColumnWidth(int columnIndex) {
        return super.doGetColumnWidth(columnIndex);
    }

    @Override
    protected String getYLabel() {
        return Messages.getMessage("dte.report.dialog.page.indexCount");
    }

    @Override
    public void addDoubleClickListener() {

    }
}
