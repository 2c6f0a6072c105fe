/*
 * Lists estimate tasks in the execute table, hiding columns 4 and 5 and coloring column 3 by each
 * task's estimate result code. A seven-entry result combo in the filter bar drives isFilteredTask.
 * Every selection change clears the viewer and reloads it from filter(taskList). refreshTask hands
 * a single task to the viewer's refresh instead of reloading the whole list.
 */
package com.norrolix.dts.plugin.support.gui.wizard.estimate;

import com.norrolix.common.gui.util.ColorFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.task.ITask;
import com.norrolix.dts.plugin.support.gui.wizard.BaseExecuteTablePage;
import com.norrolix.dts.plugin.support.task.estimate.BaseEstimateTask;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class BaseEstimateExecuteTablePage extends BaseExecuteTablePage {

	public BaseEstimateExecuteTablePage() {
		setTitle(Messages.getMessage("estimate.page.execute.title"));
	}

	 protected int doGetColumnWidth(int columnIndex) {
		switch (columnIndex) {
		case 3:
			// Column 3 gets a fixed width of 620; other columns keep the superclass width.
			return 620;

		default:
			return super.doGetColumnWidth(columnIndex);
		}
	}

	 protected Color doGetColumnForeground(Object element, int columnIndex) {
		if (columnIndex == 3){
			if (element instanceof BaseEstimateTask) {
				ITask task = (ITask) element;

				// Result codes 0 to 3 map to black, blue, dark green and red. Any other code, and
				// any non-estimate element, falls back to the superclass color.
				switch (((BaseEstimateTask)task).getEstimateResult()) {
				case 0:
					return ColorFactory.getSystemColor(SWT.COLOR_BLACK);
				case 1:
					return ColorFactory.getSystemColor(SWT.COLOR_BLUE);
				case 2:
					return ColorFactory.getSystemColor(SWT.COLOR_DARK_GREEN);
				case 3:
					return ColorFactory.getSystemColor(SWT.COLOR_RED);
				default:
					break;
				}
			}

		}
		return super.doGetColumnForeground(element,  columnIndex);
	}

	 public void refreshTask(ITask task) {
		// Passes true to the viewer's refresh along with this one task.
		taskTableViewer.refresh(task, true);
	}
	
	public void afterCurrentPageShow() {
		// Both columns are hidden before delegating to the superclass, so the page is shown
		// without them.
		taskTableViewer.setColumnVisible(4, false);
		taskTableViewer.setColumnVisible(5, false);
		super.afterCurrentPageShow();
	}

	private Combo filterResultCombo;

	protected void createFilterComp(Composite btnComposite) {
		GridLayout gridLayout = (GridLayout) btnComposite.getLayout();
		// Grows the button bar's grid by three columns before the filter controls are added.
		gridLayout.numColumns += 3;

		final Label filterLabel = new Label(btnComposite, SWT.NONE);
		filterLabel.setText(Messages.getMessage("dts.page.executePage.label.filterLabel.text"));
		
		createFilterTypeCombo(btnComposite);

		filterResultCombo = new Combo(btnComposite, SWT.BORDER | SWT.READ_ONLY);
		// Item order fixes the indexes isFilteredTask switches on. Index 0 keeps all, indexes 1 to
		// 3 match result codes 1 to 3, and index 4 matches result code 0. Indexes 5 and 6 have no
		// case there, so they hide nothing.
		filterResultCombo.setItems(new String[] {
				Messages.getMessage("dts.estimate.result.all"), 
				Messages.getMessage("estimate.task.result.totalcompatible"), 
				Messages.getMessage("estimate.task.result.transformcompatible"), 
				Messages.getMessage("estimate.task.result.incompatible"),
				Messages.getMessage("estimate.task.result.unknow"),
				Messages.getMessage("estimate.task.result.sqls"),
				Messages.getMessage("estimate.task.result.code")
				});
		// Starts on index 0, so no estimate task is hidden by result until the user picks another
		// entry.
		filterResultCombo.select(0);
		filterResultCombo.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Rebuilds the table from the full taskList, so tasks hidden by an earlier choice
				// come back when the selection widens.
				taskTableViewer.remove(taskTableViewer.getElements());
				List<ITask> filterTasks = filter(taskList);
				taskTableViewer.setElements(filterTasks.toArray(new ITask[0]));
			}
		});
		
		createFilterText(btnComposite);
	}
	
	/**
	 * Returns true to hide a task. The superclass filter runs first and wins, and non-estimate
	 * tasks are never hidden here. For example, a task with result 2 is kept under indexes 0, 2, 5
	 * and 6 and hidden under 1, 3 and 4.
	 */
	protected boolean isFilteredTask(ITask task) {
		boolean filtered = super.isFilteredTask(task);
		if (filtered) {
			return filtered;
		}
		if (!(task instanceof BaseEstimateTask)) return false;
		switch (filterResultCombo.getSelectionIndex()) {
			case 0:
				return false;
			case 1:
				if (1 == ((BaseEstimateTask)task).getEstimateResult()) return false;
				return true;
			case 2:
				if (2 == ((BaseEstimateTask)task).getEstimateResult()) return false;
				return true;
			case 3:
				if (3 == ((BaseEstimateTask)task).getEstimateResult()) return false;
				return true;
			case 4:
				if (((BaseEstimateTask)task).getEstimateResult() == 0) return false;
				return true;
			default:
				return false;
		}
	}
}
