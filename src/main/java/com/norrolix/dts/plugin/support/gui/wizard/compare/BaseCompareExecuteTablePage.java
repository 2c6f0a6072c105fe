/*
 * Lists compare tasks in the execute table, hiding columns 4 and 5, widening column 3 and painting
 * it red for tasks that have differing rows. A result combo added to the filter bar narrows which
 * tasks are listed. Each change of selection clears the viewer and refills it from
 * filter(taskList). isFilteredTask reads that combo's selection, so it relies on createFilterComp
 * having created the combo first.
 */
package com.norrolix.dts.plugin.support.gui.wizard.compare;

import com.norrolix.common.gui.util.ColorFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.task.ITask;
import com.norrolix.dts.plugin.support.gui.wizard.BaseExecuteTablePage;
import com.norrolix.dts.plugin.support.task.compare.BaseCompareTask;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * 比较执行列表页
 */
public class BaseCompareExecuteTablePage extends BaseExecuteTablePage {

	public BaseCompareExecuteTablePage() {
		setTitle(Messages.getMessage("dts.page.baseCompareExecutePage.title"));
	}

	@Override
	protected String getHelpContextId() {
		return "com.norrolix.dts.CompExecute";
	}

	@Override
	public void afterCurrentPageShow() {
		// Both columns are hidden before delegating to the superclass, so the page is shown
		// without them.
		taskTableViewer.setColumnVisible(4, false);
		taskTableViewer.setColumnVisible(5, false);
		super.afterCurrentPageShow();
	}

	protected int doGetColumnWidth(int columnIndex) {
		switch (columnIndex) {
		// Column 3 gets a fixed width of 620; every other column keeps the width the superclass
		// gives it.
		case 3:
			return 620;

		default:
			return super.doGetColumnWidth(columnIndex);
		}
	}
	
	protected Color doGetColumnForeground(Object element, int columnIndex) {
		if (columnIndex == 3){
			ITask task = (ITask) element;
			// A compare task with at least one differing row is drawn in red; other task types, or
			// zero differences, fall through to the superclass color.
			if (task instanceof BaseCompareTask && ((BaseCompareTask)task).getDiffRowCount() > 0) {
				return ColorFactory.getSystemColor(SWT.COLOR_RED);
			}
		}
		return super.doGetColumnForeground(element,  columnIndex);
	}
	
	private Combo filterResultCombo;

	protected void createFilterComp(Composite btnComposite) {
		GridLayout gridLayout = (GridLayout) btnComposite.getLayout();
		// Grows the button bar's grid by three columns before the filter controls are added to it.
		gridLayout.numColumns += 3;

		final Label filterLabel = new Label(btnComposite, SWT.NONE);
		filterLabel.setText(Messages.getMessage("dts.page.executePage.label.filterLabel.text"));

		createFilterTypeCombo(btnComposite);

		filterResultCombo = new Combo(btnComposite, SWT.BORDER | SWT.READ_ONLY);
		filterResultCombo.setItems(new String[] {
				Messages.getMessage("dts.compare.result.all"), 
				Messages.getMessage("dts.compare.result.diff"), 
				Messages.getMessage("dts.compare.result.same")});
		// Index 0 is selected first, so isFilteredTask keeps every compare task until the user
		// picks another entry.
		filterResultCombo.select(0);
		filterResultCombo.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Rebuilds the table from the full taskList rather than the visible rows, so
				// switching back to index 0 restores tasks hidden earlier.
				taskTableViewer.remove(taskTableViewer.getElements());
				List<ITask> filterTasks = filter(taskList);
				taskTableViewer.setElements(filterTasks.toArray(new ITask[0]));
			}
		});
		
		createFilterText(btnComposite);
	}
	
	/**
	 * Returns true to hide a task. The superclass filter runs first and wins, and non-compare
	 * tasks are never hidden here. Index 1 keeps only tasks with diffRowCount above 0, and index 2
	 * keeps only those with 0. For example, a task with 5 differing rows stays under index 1 and
	 * is hidden under index 2.
	 */
	protected boolean isFilteredTask(ITask task) {
		boolean filtered = super.isFilteredTask(task);
		if (filtered) {
			return filtered;
		}
		if (!(task instanceof BaseCompareTask)) return false;
		switch (filterResultCombo.getSelectionIndex()) {
			case 0:
				return false;
			case 1:
				if (((BaseCompareTask)task).getDiffRowCount() > 0) return false;
				return true;
			case 2:
				if (((BaseCompareTask)task).getDiffRowCount() == 0) return false;
				return true;
			default:
				return false;
		}
	}
}
