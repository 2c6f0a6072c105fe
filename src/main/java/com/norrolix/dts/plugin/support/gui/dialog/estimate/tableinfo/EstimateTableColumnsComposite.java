/*
 * Shows the table-column estimate with the base chart and table, using TABLE_COLUMNS as the
 * category source and giving one column a wider width.
 */
package com.norrolix.dts.plugin.support.gui.dialog.estimate.tableinfo;

import com.norrolix.dts.core.model.PluginParam;
import com.norrolix.dts.core.model.Strategy;
import com.norrolix.dts.core.model.estimate.EstimateTableInfoType;

import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * 列数
 *
 */
public class EstimateTableColumnsComposite extends BaseEstimateTableInfoComposite {

	public EstimateTableColumnsComposite(Composite parent, PluginParam pluginParam, Set<Strategy> transformStrategies) {
		super(parent, SWT.NONE, pluginParam, transformStrategies );
	}

	@Override
	protected int getTableInfoType(){
	    return EstimateTableInfoType.TABLE_COLUMNS;
    }

    @Override
    protected int doGetColumnWidth(int columnIndex) {
        // Column 7 is the seventh category column, since column 0 holds the schema name; it gets
        // 150 and every other column gets the base width.
        if (columnIndex == 7) {
            return 150;
        }
        return super.doGetColumnWidth(columnIndex);
    }
}
