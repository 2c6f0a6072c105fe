/*
 * Shows TaskGroupStatus rows whose column names and cell text come from ReportGenerator for the
 * transform plugin type. Column widths are fractions of the table width and are recomputed
 * whenever the table is resized, and some count columns and the progress column turn dark red when
 * they hold values worth noticing. Double-clicking a row opens a detail dialog for that row's task
 * type, given the sorted task types of all rows and a plugin parameter narrowed to one agent when
 * getCurAgentInfo returns one. refresh replaces the parameter used by later double-clicks.
 */
package com.norrolix.dts.plugin.support.gui.wizard;

import com.norrolix.common.gui.util.ColorFactory;
import com.norrolix.dts.agent.model.DtsAgentInfo;
import com.norrolix.dts.core.gui.DtsTableViewer;
import com.norrolix.dts.core.model.PluginParam;
import com.norrolix.dts.core.model.PluginType;
import com.norrolix.dts.core.model.TaskFilter;
import com.norrolix.dts.core.model.TaskGroupStatus;
import com.norrolix.dts.core.report.ReportGenerator;
import com.norrolix.dts.plugin.support.gui.dialog.simplepage.BaseSummaryDetailDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class BaseSummaryTableViewer extends DtsTableViewer {
	protected PluginParam pluginParam;

	public BaseSummaryTableViewer(Composite parent, PluginParam pluginParam, boolean showProgress) {
		super(parent, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.READ_ONLY | SWT.MULTI);
		this.addDoubleClickListener(new IDoubleClickListener() {

			@Override
			public void doubleClick(DoubleClickEvent event) {
				onDoubleClick(event);
			}
		});
		this.pluginParam = pluginParam;
		// The first argument sets the column names, and showProgress picks which set
		// ReportGenerator returns.
		setElements(getColumnNames(showProgress), null);// 初始化表字段
	}

	public void refresh(long executeId, DtsAgentInfo[] dtsAgentInfos) {
		// Only rebuilds the plugin parameter from the current one, the execute id and the agents;
		// the rows are left as they are.
		this.pluginParam = PluginParam.getPluginParam(pluginParam, executeId, dtsAgentInfos);
	}

	@Override
	protected void init() {
		width = getWidth();
		getTable().addListener(SWT.Resize, new Listener() {

			@Override
			public void handleEvent(Event event) {
				refreshColumnWidth();
			}
		});
	}

	protected String[] getColumnNames(boolean showProgress) {
		return ReportGenerator.getSummaryColumns(PluginType.TRANSFORM, showProgress);
	}

	protected void onDoubleClick(DoubleClickEvent event) {
		// Takes the first selected row, so with several rows selected only the first one's task
		// type opens; every row must be a TaskGroupStatus.
		TaskGroupStatus firstElement = (TaskGroupStatus) ((StructuredSelection) event.getSelection()).getFirstElement();
		TaskFilter filter = new TaskFilter();
		filter.setTaskType(firstElement.getTaskType());		
		List<Integer> taskTypes = new ArrayList<Integer>();
		for (Object element : getElements()) {
			taskTypes.add(((TaskGroupStatus) element).getTaskType());
		}
		// The task types of all rows are passed in ascending order, together with the
		// double-clicked row's type.
		Collections.sort(taskTypes);

		BaseSummaryDetailDialog dlg = new BaseSummaryDetailDialog(getTable().getShell(),
				getCurAgentInfo() == null ? pluginParam
						: PluginParam.getAgentsParam(pluginParam, new DtsAgentInfo[] { this.getCurAgentInfo() }),

				taskTypes, firstElement.getTaskType());
		dlg.open();
	}

	/**
	 * Hook for subclasses; returning null here passes the whole plugin parameter, while returning
	 * an agent narrows it to that agent only.
	 */
	protected DtsAgentInfo getCurAgentInfo() {
		return null;
	}

	protected int getColumnStyle(int columnIndex) {
		// Column 0 is left-aligned and columns 1 to 6 are right-aligned, as they hold numbers.
		if (columnIndex == 0)
			return SWT.LEFT;
		else if (columnIndex >= 1 && columnIndex <= 6)
			return SWT.RIGHT;
		return super.getColumnStyle(columnIndex);
	}

	protected boolean isColumnWidthPercent() {
		return true;
	}

	protected int getColumnWidth(int columnIndex) {
		// 75 pixels are taken off the table width before the shares are applied, with per-column
		// minimums: at width 1075, columns 0 and 7 get max(100, 150) = 150 and columns 1 to 6 and
		// 8 get 100. At width 75 or less the fixed fallbacks of 150, 100, 100 and 75 apply, and
		// any other column gets 100.
		int width = this.width - 75;
		switch (columnIndex) {
		case 0:
		case 7:
			if (width > 0)
				return Math.max(100, (int) (0.15 * width));
			else
				return 150;
		case 1:
		case 2:
		case 3: {
			if (width > 0)
				return Math.max(75, (int) (0.1 * width));
			else
				return 100;
		}

		case 4:
		case 5:
		case 6: {
			if (width > 0)
				return Math.max(55, (int) (0.1 * width));
			else
				return 100;
		}

		case 8:
			if (width > 0)
				return Math.max(75, (int) (0.1 * width));
			else
				return 75;
		}
		return 100;
	}

	@Override
	protected Object getColumnText(Object element, int columnIndex) {
		return ReportGenerator.getSummaryColumnText(PluginType.TRANSFORM, element, columnIndex);
	}

	@Override
	protected Image getColumnImage(Object element, int columnIndex) {

		return super.getColumnImage(element, columnIndex);
	}

	@Override
	protected Color getColumnForeground(Object element, int columnIndex) {
		TaskGroupStatus taskGroupStatus = (TaskGroupStatus) element;
		// Pending, fail and cancel counts (columns 3, 5, 6) and the progress value in column 8 get
		// colours; every other column uses the inherited foreground.
		if (columnIndex == 3) {
			return getColor(taskGroupStatus.getPending(), false);
		} else if (columnIndex == 5) {
			return getColor(taskGroupStatus.getFail(), false);
		} else if (columnIndex == 6) {
			return getColor(taskGroupStatus.getCancel(), false);
		} else if (columnIndex == 8) {
			return getProcessColor(taskGroupStatus.getProcess());
		}

		return super.getColumnForeground(element, columnIndex);
	}

	/**
	 * Zero or negative counts return null and get no highlight; positive ones are dark red, or
	 * dark yellow when warn is true, which no caller in this class passes.
	 */
	protected Color getColor(long num, boolean warn) {
		if (num <= 0)
			return null;

		if (warn)
			return ColorFactory.getSystemColor(SWT.COLOR_DARK_YELLOW);
		else
			return ColorFactory.getSystemColor(SWT.COLOR_DARK_RED);
	}

	protected Color getProcessColor(double process) {
		// Progress below 100 is dark red; 100 or more returns null.
		if (process < 100)
			return ColorFactory.getSystemColor(SWT.COLOR_DARK_RED);
		return null;
	}
}
