/*
 * Lists one compare summary row per object type, taking column headers and text from the report
 * generator and scaling column widths to the viewer width. Double-clicking a row opens a detail
 * dialog for that row's object type, passing along every type in the table. When an agent is
 * current, the plugin parameters are narrowed to that agent. Columns 4 to 8 are colored by
 * getColor from the diff, only-source, only-dest and unknown values, and column 9 by
 * getProcessColor.
 */
package com.norrolix.dts.plugin.support.gui.wizard.compare;

import com.norrolix.dts.agent.model.DtsAgentInfo;
import com.norrolix.dts.core.model.PluginParam;
import com.norrolix.dts.core.model.PluginType;
import com.norrolix.dts.core.model.TaskFilter;
import com.norrolix.dts.core.model.compare.CompareSummary;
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

public class CompareSummaryTableViewer extends BaseSummaryTableViewer{
	
	public CompareSummaryTableViewer(Composite parent, PluginParam pluginParam,boolean showProgress) {
		super(parent, pluginParam, showProgress);
	}

	@Override
	protected String[] getColumnNames(boolean showProgress) {
		return ReportGenerator.getSummaryColumns(PluginType.COMPARE,showProgress);
	}

	@Override
	protected void onDoubleClick(DoubleClickEvent event) {
		StructuredSelection ss = (StructuredSelection) event.getSelection();
		CompareSummary summary = (CompareSummary) ss.getFirstElement();
		TaskFilter filter = new TaskFilter();
		filter.setItemTypeList(Arrays.asList(summary.getObjectType()));
		Object[] elements = this.getElements();
		// Collects every row's object type so it can be passed to the dialog together with the
		// clicked row's type.
		List<Integer> list = new ArrayList<Integer>();
		for(Object obj:elements){
			list.add(((CompareSummary)obj).getObjectType());
		}
		// Without a current agent, the original plugin parameters are used; otherwise
		// getAgentsParam narrows them to that single agent.
		BaseSummaryDetailDialog dlg = new BaseSummaryDetailDialog(getTable().getShell(), this.getCurAgentInfo()==null?this.pluginParam:PluginParam.getAgentsParam(this.pluginParam,new DtsAgentInfo[]{this.getCurAgentInfo()}),
				list,summary.getObjectType());

		dlg.open();
	}

	@Override
	protected int getColumnStyle(int columnIndex) {
		// Column 0 is left-aligned, columns 1 through 8 are right-aligned, and column 9 onward are
		// centered.
		if(columnIndex==0){
			return SWT.LEFT;
		}else if(columnIndex >0&&columnIndex < 9){
			return SWT.RIGHT;
		}else{
			return SWT.CENTER;
		}
	}
	
	@Override
	protected int getColumnWidth(int columnIndex){
	    // Reserves up to 75 pixels, or 10% of the width when that is smaller, then gives each
	    // column a share of the rest with a minimum. For example, width 1000 leaves 925, so column
	    // 0 gets max(90, 111) = 111. While the width is not yet positive, fixed fallbacks of 110
	    // or 150 are used.
	    int width = this.width-Math.min(75, (int)(this.width*0.1));
		switch(columnIndex){
		case 0:return width>0?Math.max(90, (int)(width*0.12)):150;
		case 1:
		case 3:
		case 4:
		case 7:return width>0?Math.max(60, (int)(width*0.08)):110;
		case 2:
		case 8:return width>0?Math.max(72, (int)(width*0.09)):110;
		case 5:return width>0?Math.max(88, (int)(width*0.12)):110;
		case 6:return width>0?Math.max(102, (int)(width*0.14)):110;
		case 9:return width>0?Math.max(75, (int)(width*0.12)):150;
		default:return width>0?Math.max(50, (int)(width*0.09)):110;
		}
	}
	
	@Override
	protected Object getColumnText(Object element, int columnIndex) {
		return ReportGenerator.getSummaryColumnText(PluginType.COMPARE,element, columnIndex);
	}

	@Override
	protected Image getColumnImage(Object element, int columnIndex){
		return super.getColumnImage(element, columnIndex);
	}

	@Override
	protected Color getColumnForeground(Object element, int columnIndex) {
		CompareSummary taskGroupStatus = (CompareSummary) element;
		// The unknown columns 7 and 8 pass true as the second getColor argument, unlike columns 4
		// to 6. Columns 0 to 3 return null and keep the default color.
		if(columnIndex==4){
			return getColor(taskGroupStatus.getDiff(),false);
		}else if(columnIndex==5){
			return getColor(taskGroupStatus.getOnlySource(),false);
		}else if(columnIndex==6){
			return getColor(taskGroupStatus.getOnlyDest(),false);
		}else if(columnIndex==7){
			return getColor(taskGroupStatus.getSourceUnknown(), true);
		}else if(columnIndex==8){
			return getColor(taskGroupStatus.getDestUnknown(), true);
		}else if(columnIndex==9){
			return getProcessColor(taskGroupStatus.getProcess());
		}
		return null;
	}

}
