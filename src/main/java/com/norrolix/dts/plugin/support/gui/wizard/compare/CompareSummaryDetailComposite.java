/*
 * Shows the per-task detail rows of a compare summary in a paged table, filtered by object type,
 * task name and comparison result. init fills the type combo with each type's display name and
 * stores the numeric type as that item's data. doBuildFilter later reads those values back, along
 * with the trimmed name text and the status selection, to build the TaskFilter the table uses on
 * each page fetch. getStatusStrs and getStatus must stay index-aligned, because a status combo
 * index is looked up in the array getStatus returns. The table also gets a view-detail button that
 * opens the dialog for the first selected row.
 */
package com.norrolix.dts.plugin.support.gui.wizard.compare;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.Globals;
import com.norrolix.dts.core.gui.StorageTaskTableViewer;
import com.norrolix.dts.core.model.BaseFilter;
import com.norrolix.dts.core.model.BaseTaskFilter;
import com.norrolix.dts.core.model.PageDatas;
import com.norrolix.dts.core.model.PluginParam;
import com.norrolix.dts.core.model.PluginType;
import com.norrolix.dts.core.model.StorageTask;
import com.norrolix.dts.core.model.TaskFilter;
import com.norrolix.dts.core.report.ReportGenerator;
import com.norrolix.dts.plugin.support.gui.GUIUtil;
import com.norrolix.dts.plugin.support.gui.wizard.BaseSummaryDetailComposite;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class CompareSummaryDetailComposite extends BaseSummaryDetailComposite{



	public CompareSummaryDetailComposite(Composite parent, PluginParam pluginParam) {
		super(parent, pluginParam);
	}

	@Override
	protected String[] getColumnNames(boolean remote){
		return ReportGenerator.getSummaryDetailColumns(PluginType.COMPARE,remote);
	}

	@Override
	public void init(List<Integer> summaryKeys, int summaryKey){
		// The display name is both the item text and the data key, which is how doBuildFilter maps
		// the selected text back to its type number; summaryKey picks the entry selected at start.
		for(int objectType:summaryKeys){
			filterCombo.add(Globals.getItemTypeName(objectType, false));
			filterCombo.setData(Globals.getItemTypeName(objectType, false), objectType);
		}
		filterCombo.setText(Globals.getItemTypeName(summaryKey, false));
	}
	
	/**
	 * Excluding the combo from the layout keeps it from taking space. The entry whose code equals
	 * status is still selected, so doBuildFilter keeps filtering by it; a status not found in
	 * getStatus leaves the selection unchanged.
	 */
	public void hideStatusCombo(int status) {
		statusCombo.setVisible(false);
		GridData gd = new GridData();
		gd.exclude = true;
		statusCombo.setLayoutData(gd);
		int[] status2 = getStatus();
		for(int i=0;i<status2.length;i++) {
			if(status2[i]==status) {
				statusCombo.select(i);
				break;
			}
		}
	}

	@Override
	protected void openDetailDialog(Object element) {
		GUIUtil.openDetailDialog(getShell(),pluginParam,element);
	}

	@Override
	protected String[] getStatusStrs() {
		// The labels must follow the same order as getStatus, element by element, because the
		// combo index chosen from these labels indexes that array.
		return new String[] {Messages.getMessage("dts.compare.result.all"),
				Globals.getDiffTypeStr(3),
				Globals.getDiffTypeStr(1),
				Globals.getDiffTypeStr(0),
				Globals.getDiffTypeStr(2),
				Globals.getDiffTypeStr(4)};
	}

	@Override
	protected int[] getStatus() {
		// -1 sits at index 0 to pair with the "all" label; doBuildFilter never reads it, because
		// index 0 clears the result filter instead.
		return new int[]{-1,3,1,
				0,
				2,4};
	}

	public StorageTaskTableViewer getTableViewer() {
		return this.table;
	}

	@Override
	protected StorageTaskTableViewer createTable(Composite rootComposite) {
		// The anonymous viewer hands filter building and page loading back to this composite, so
		// each fetch uses whatever the combos and text field hold at that moment.
		StorageTaskTableViewer table = new StorageTaskTableViewer(rootComposite, 68362,this.pluginParam) {
			@Override
			protected Object getColumnText(Object element, int columnIndex) {
				// Column 2 shows only the diff image for the task result, so its text is blanked;
				// every other column takes its text from the report generator.
				if(columnIndex==2){
					return "";
				}
				return ReportGenerator.getSummaryDetailColumnText(PluginType.COMPARE,element,columnIndex);
			}

			@Override
			protected int getColumnWidth(int columnIndex) {
				switch(columnIndex) {
				case 0:return 70;
				case 1:return 210;
				case 2:return 45;
				case 3:return 210;
				case 5:return 150;
				default:return super.getColumnWidth(columnIndex);
				}
			}
			//设置左右对齐
			@Override
			protected int getColumnStyle(int columnIndex) {
				if(columnIndex==0||columnIndex==1||columnIndex==3){
					return SWT.LEFT;
				}else{
					return super.getColumnStyle(columnIndex);
				}
			}
			@Override
			protected Image getColumnImage(Object element, int columnIndex) {
				if(columnIndex==2){
					StorageTask task = (StorageTask) element;
					return GUIUtil.getDiffImage(task.getResult());
				}
				return super.getColumnImage(element, columnIndex);
			}

			@Override
			protected int getPageSize() {
				return 100;
			}

			@Override
			protected BaseFilter buildFilter() {
				return CompareSummaryDetailComposite.this.doBuildFilter();
			}

			@Override
			protected PageDatas<StorageTask> doGetPageDatas(PluginParam pluginParam,
			        long curPageNumber, long pageSize, BaseTaskFilter filter) {
				return CompareSummaryDetailComposite.this.getStorageTasks(pluginParam, curPageNumber, pageSize, filter);
			}
			
			@Override
			protected Color getColumnForeground(final Object element, final int columnIndex) {
				if(columnIndex==2){
					StorageTask task = (StorageTask) element;
					GUIUtil.getDiffColor(task.getResult());
				}
				return super.getColumnForeground(element,columnIndex);
			}
		};
		// Adds one extra push button to the button row. numColumns is raised first so the
		// GridLayout gives the new button its own cell instead of wrapping it to a new row.
		table.createButtons(rootComposite,false,false,false,true,false,(Composite comp)->{
			GridLayout layout = (GridLayout)comp.getLayout();
			layout.numColumns++;
			GridData gd = new GridData(SWT.END,SWT.FILL,true,false);
			Button button = new Button(comp,SWT.PUSH);
			button.setText(Messages.getMessage("dts.dialog.CompareTaskDetailDialog.button.viewDetailButton")+"(&Z)");
			button.setLayoutData(gd);
			button.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Only the first selected row is opened. With nothing selected, an error
					// dialog is shown and no detail dialog opens.
					Object[] selection = table.getSelectionElements();
					if(selection==null||selection.length==0){
						SimpleMessageDialog.openError(CompareSummaryDetailComposite.this.getShell(),
							Messages.getMessage("dts.error.no.selectedObject"));
						return;
					}
					CompareSummaryDetailComposite.this.openDetailDialog(selection[0]);
				}
			});
			return true;
		},true);
		return table;
	}
	
	/**
	 * Rebuilt from the current widget state every time the table asks for a filter.
	 */
	protected BaseFilter doBuildFilter(){
		TaskFilter filter = new TaskFilter();
		filter.setTaskName(StringUtil.trim(this.filterText.getText()));
		// Reads back the type number that init stored under the selected text. -2 selects every
		// type in the combo, so all item data are collected; otherwise the list holds only the
		// chosen type.
		int filterType = (int) this.filterCombo.getData(filterCombo.getText());
		if(filterType==-2){
			String[] array = this.filterCombo.getItems();
			List<Integer> list = new ArrayList<Integer>();
			for(String item:array){
				list.add((Integer) this.filterCombo.getData(item));
			}
			filter.setItemTypeList(list);
		}else{
			filter.setItemTypeList(Arrays.asList(filterType));
		}
		int[] status = this.getStatus();
		int	selectionIndex = this.statusCombo.getSelectionIndex();
		// Index 0 is the "all" entry, so no result list is set. Any other index maps through
		// getStatus; for example, index 2 gives result code 1.
		if(selectionIndex==0) {
			filter.setResultList(null);
		}else {
			filter.setResultList(Arrays.asList(status[this.statusCombo.getSelectionIndex()]));
		}
		return filter;
	}
}
