/*
 * Lets the user tick tasks in a checkbox table and hands back the ticked ones. afterCreate loads
 * the tasks given to the constructor, and a button ticks or unticks them all. Pressing OK copies
 * the ticked tasks into cancelTasks, which the caller reads through getCancelTasks once the dialog
 * has closed.
 */
package com.norrolix.dts.plugin.support.gui.dialog;

import com.norrolix.common.gui.dialog.AbstractDialog;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.i18n.Messages;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.common.task.ITask;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class ExecuteTaskChooseDialog extends AbstractDialog {

	private CommonTableViewer taskTv;
	/**
	 * Replaced by the constructor argument, which may be null or empty; afterCreate then leaves
	 * the table without rows.
	 */
	private List<ITask> unworkedTask = new ArrayList<ITask>();
	private List<ITask> cancelTasks = new ArrayList<ITask>();

	public ExecuteTaskChooseDialog(Shell parent, List<ITask> unworkedTask) {
		super(parent);
		this.unworkedTask = unworkedTask;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.getMessage("dts.dialog.executeTaskChoose_dialog.title"));
		newShell.setSize(450, 300);
		SWTUtility.centerShell(newShell);
		WorkbenchManager.setHelp(newShell, "com.norrolix.dts.ExecuteTaskChooseDialog");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite comp = (Composite) super.createDialogArea(parent);
		GridLayout gl = new GridLayout(2, false);
		comp.setLayout(gl);
		Label colLable = new Label(comp, SWT.NONE);
		colLable.setText(Messages.getMessage("dts.dialog.tablecolumnchoose_dialog.label_col"));
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.grabExcessVerticalSpace = false;
		gd.horizontalSpan = 2;
		colLable.setLayoutData(gd);
		taskTv = new CommonTableViewer(comp, SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER | SWT.CHECK | SWT.FULL_SELECTION) {

			@Override
			protected Object getColumnText(Object element, int columnIndex) {
				// Column 0 carries only the row checkbox; column 1 shows the task name.
				if (columnIndex == 0)
					return "";
				else
					return ((ITask) element).getTaskName();
			}

			@Override
			protected int getColumnWidth(int columnIndex) {
				if (columnIndex == 0)
					return 50;
				else
					return 300;
			}

			@Override
			protected int getColumnStyle(int columnIndex) {
				if (columnIndex == 0)
					return SWT.CENTER;
				else
					return SWT.LEFT;
			}

			public boolean isRowHeaderVisible() {
				return false;
			}

			protected boolean canModify(Object element, int columnIndex) {
				return false;
			}

		};
		gd = new GridData(GridData.FILL_BOTH);
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalSpan = 2;
		taskTv.getTable().setLayoutData(gd);

		Label fillLabel = new Label(comp, SWT.NONE);
		fillLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));

		Button selectAllBtn = new Button(comp, SWT.PUSH);
		selectAllBtn.setText(Messages.getMessage("dts.dialog.tablecolumnchoose_dialog.btn_selectall"));
		selectAllBtn.addSelectionListener(new SelectionListener() {

			// 存在未勾选项时全选，否则全部取消
			public void widgetSelected(SelectionEvent e) {
				// Example: with three rows of which two are ticked, selectAll becomes true and all
				// three end up ticked; a second press with all ticked unticks all three. With no
				// rows nothing changes.
				boolean selectAll = false;
				Object[] objects = taskTv.getElements();
				for (Object object : objects) {
					if (!taskTv.isChecked(taskTv.indexOf(object))) {
						selectAll = true;
					}
				}
				for (Object object : objects) {
					taskTv.setChecked(object, selectAll);
				}
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}

		});
		return comp;
	}

	@Override
	protected void afterCreate() {
		super.afterCreate();
		// The first call sets the two column headers with no rows; rows are added by the second
		// call only when tasks were supplied.
		taskTv.setElements(new String[] { "", Messages.getMessage("dts.dialog.tabletaskchoose_dialog.task_name") }, null);
		if (unworkedTask == null || unworkedTask.size() == 0) {
			return;
		}
		taskTv.setElements(unworkedTask.toArray(new ITask[0]));
	}

	@Override
	protected void okPressed() {
		if (checkField()) {
			super.okPressed();
		}
	}

	/**
	 * Rebuilds cancelTasks from the ticked rows each time OK is pressed, so a repeated press adds
	 * no duplicates; every path returns true, so OK always closes the dialog.
	 */
	private boolean checkField() {
		Object[] elements = taskTv.getElements();
		cancelTasks.clear();
		if (elements == null || elements.length == 0) {
			return true;
		}
		for (Object element : elements) {
			int index = taskTv.indexOf(element);
			if (taskTv.isChecked(index)) {
				cancelTasks.add((ITask) element);
			}
		}
		return true;
	}

	/**
	 * Returns the live list, filled only on OK; it stays empty if the dialog was cancelled or
	 * nothing was ticked.
	 */
	public List<ITask> getCancelTasks() {
		return cancelTasks;
	}

}
