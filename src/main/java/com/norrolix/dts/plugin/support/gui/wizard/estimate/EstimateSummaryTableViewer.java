/*
 * Estimate summary table with one row per object type. Column names and cell text come from
 * ReportGenerator for the estimate plugin type, widths scale with the viewer's width, and three
 * columns are colored from the row's incompatible, unknown and progress values. Double-clicking a
 * row opens a BaseSummaryDetailDialog preselected to that row's type, listing the types of every
 * row, and scoped to the current agent when one is chosen.
 */
package com.norrolix.dts.plugin.support.gui.wizard.estimate;

import com.norrolix.dts.agent.model.DtsAgentInfo;
import com.norrolix.dts.core.model.PluginParam;
import com.norrolix.dts.core.model.PluginType;
import com.norrolix.dts.core.model.TaskFilter;
import com.norrolix.dts.core.model.estimate.EstimateSummary;
import com.norrolix.dts.core.report.ReportGenerator;
import com.norrolix.dts.plugin.support.gui.dialog.simplepage.BaseSummaryDetailDialog;
import com.norrolix.dts.plugin.support.gui.wizard.BaseSummaryTableViewer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

/**
 * 评估报告
 */
public class EstimateSummaryTableViewer extends BaseSummaryTableViewer {

	public EstimateSummaryTableViewer(Composite parent, PluginParam plugpram, boolean isShowProgressColumn) {
		super(parent, plugpram, isShowProgressColumn);
	}

	@Override
	protected String[] getColumnNames(boolean remoteExecute) {
		return ReportGenerator.getSummaryColumns(PluginType.ESTIMATE, remoteExecute); 
	}

	@Override
	protected void onDoubleClick(DoubleClickEvent event) {
		// Only the first selected element is used, and it must be an EstimateSummary.
		StructuredSelection selection = (StructuredSelection) event.getSelection();

		EstimateSummary totalResult = (EstimateSummary) selection.getFirstElement();
		TaskFilter filter = new TaskFilter();
		filter.setItemTypeList(Arrays.asList(totalResult.getObjectType()));
		List<Integer> taskTypes = new ArrayList<Integer>();
		for (Object element : getElements()) {
			taskTypes.add(((EstimateSummary) element).getObjectType());
		}
		// With no current agent the full plugin parameters are passed; otherwise parameters
		// limited to that single agent.
		BaseSummaryDetailDialog dlg = new BaseSummaryDetailDialog(
				this.getTable().getShell(), this.getCurAgentInfo() == null ? pluginParam : PluginParam.getAgentsParam(pluginParam,new DtsAgentInfo[]{this.getCurAgentInfo()}), taskTypes, totalResult.getObjectType());
		dlg.open();
	}

	@Override
	protected int getColumnStyle(int columnIndex) {
		// Column 0 is left-aligned, columns 1 to 6 right-aligned, and column 7 or higher centered.
		if (columnIndex == 0) {
			return SWT.LEFT;
		} else {
			if (columnIndex > 0 && columnIndex < 7)
				return SWT.RIGHT;
			else
				return SWT.CENTER;
		}
	}

	@Override
	protected int getColumnWidth(int columnIndex) {
		// Here width still names the field, since the local is declared on the next line; up to 10
		// percent, capped at 75, is taken off before scaling. Example: field width 1000 gives
		// delta 75 and 925 left, so column 0 is max(90, 166) = 166; with 500, delta 50 leaves 450
		// and column 0 gets its floor of 90. A zero or negative remainder uses the fixed widths.
		int delta = Math.min(75, (int) (width * 0.1));
		int width = this.width - delta;
		switch (columnIndex) {
		case 0:
			if (width > 0)
				return Math.max(90, (int) (width * 0.18));
			else
				return 150;
		case 2:
			if (width > 0)
				return Math.max(40, (int) (width * 0.1));
			else
				return 100;
		case 3:
			if (width > 0)
				return Math.max(60, (int) (width * 0.11));
			else
				return 100;
		case 4:
			if (width > 0)
				return Math.max(75, (int) (width * 0.14));
			else
				return 100;
		case 6:
			if (width > 0)
				return Math.max(85, (int) (width * 0.16));
			else
				return 100;
		case 7:
			if (width > 0)
				return Math.max(60, (int) (width * 0.11));
			else
				return 150;
		default:
			if (width > 0)
				return Math.max(48, (int) (width * 0.10));
			else
				return 100;
		}
	}

	@Override
	protected Object getColumnText(Object element, int columnIndex) {
		return ReportGenerator.getSummaryColumnText(PluginType.ESTIMATE, element, columnIndex);
	}

	@Override
	protected Image getColumnImage(Object element, int columnIndex) {
		return super.getColumnImage(element, columnIndex);
	}

	@Override
	protected Color getColumnForeground(Object element, int columnIndex) {
		EstimateSummary taskGroupStatus = (EstimateSummary) element;
		if (columnIndex == 5) {
			return getColor(taskGroupStatus.getInCompatible(), false);
		} else if (columnIndex == 6) {
			return getColor(taskGroupStatus.getUnknown(), true);
		} else if (columnIndex == 7) {
			return getProcessColor(taskGroupStatus.getProcess());
		}
		// Columns other than 5, 6 and 7 return null and get no color of their own.
		return null;
	}

}
