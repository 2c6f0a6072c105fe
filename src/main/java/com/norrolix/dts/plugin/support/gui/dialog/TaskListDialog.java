/*
 * Shows tasks in a dialog as a filterable list of checkable rows and, when OK is pressed, collects
 * the tasks whose rows are checked. The constructor only stores the tasks, title and plugin type.
 * configureShell sets the window title, size and help id. createDialogArea builds three things: a
 * filter row with a running count, a two-column check table, and a select-all toggle. afterCreate
 * loads the rows and fires the toggle once. Check states are not tracked while the dialog is open;
 * okPressed rebuilds selectedTasks from whatever rows are shown at that moment.
 */
package com.norrolix.dts.plugin.support.gui.dialog;

import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.task.ITask;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.gui.BaseDtsDialog;
import com.norrolix.dts.core.model.PluginType;
import com.norrolix.tool.WorkbenchManager;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class TaskListDialog extends BaseDtsDialog {
    /**
     * The full list from the caller, held by reference. Every filter pass starts from it, and it
     * may be null, which the modify listener and afterCreate both check.
     */
    private List<ITask> tasks;
    protected CommonTableViewer taskTv;
    /**
     * Written only by checkField. It is cleared at the start of each call, so it holds the checked
     * rows from the last OK press.
     */
    private List<ITask> selectedTasks = new ArrayList<ITask>();
    protected Button selectAllBtn;
    private String title;
    private Label totalLabel;
    protected PluginType pluginType;

    public TaskListDialog(Shell parent, PluginType pluginType, List<ITask> tasks, String title) {
        super(parent);
        this.tasks = tasks;
        this.title = title;
        this.pluginType = pluginType;
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(this.title);
        newShell.setSize(600, 500);
        SWTUtility.centerShell(newShell);
        WorkbenchManager.setHelp(newShell, getHelpId());
    }

    /**
     * COMPARE and ESTIMATE each get their own help id. Any other value, including a null
     * pluginType, falls through to the translation id. Being protected, subclasses can remap it.
     */
    protected String getHelpId() {
        if (this.pluginType == PluginType.COMPARE)
            return "com.norrolix.dts.CompTaskListDialog";
        if(this.pluginType == PluginType.ESTIMATE){
        	return "com.norrolix.dts.EstimateTaskListDialog";
        }
        return "com.norrolix.dts.TransTaskListDialog";
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite comp = (Composite) super.createDialogArea(parent);
        // Two columns: the options row and the table each span both. Below them a spacer label and
        // the select-all button share the last row.
        GridLayout gl = new GridLayout(2, false);
        comp.setLayout(gl);
        // 表头
        Composite optionsComposite = new Composite(comp, SWT.NONE);
        GridLayout gridLayout = new GridLayout(7, false);
        gridLayout.horizontalSpacing = 6;
        gridLayout.verticalSpacing = 4;
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        optionsComposite.setLayout(gridLayout);
        optionsComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
        Label filterLabel = new Label(optionsComposite, SWT.NONE);
        filterLabel.setText(Messages.getMessage("page.label.filter"));
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, false, false);
        filterLabel.setLayoutData(gridData);
        final Text filterText = new Text(optionsComposite, SWT.BORDER);
        gridData = new GridData();
        gridData.widthHint = 100;
        filterText.setLayoutData(gridData);
        filterText.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                // With no task list, typing in the filter leaves the table as it is.
                if (tasks == null)
                    return;
                String filter = filterText.getText();
                // An empty filter restores the full list and its count rather than matching every
                // name.
                if (StringUtil.isEmpty(filter)) {
                    taskTv.setElements(tasks.toArray());
                    setTotalText(tasks.size());
                    return;
                }
                List<ITask> newTasks = new ArrayList<ITask>();
                for (ITask task : tasks) {
                    // Case-insensitive substring match on the task name. For example, filter
                    // "Load" keeps "daily_load_job" and drops "export".
                    if (task.getTaskName().toLowerCase().contains(filter.toLowerCase()))
                        newTasks.add(task);
                }
                taskTv.setElements(newTasks.toArray());
                setTotalText(newTasks.size());
            }
        });
        totalLabel = new Label(optionsComposite, SWT.NONE);
        gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        gridData.minimumWidth = 100;
        totalLabel.setLayoutData(gridData);

        // SWT.CHECK gives every row a checkbox. Column 0 is a blank 50-pixel column beside the
        // check, and column 1 shows the task name at 350. canModify returning false keeps all
        // cells read-only.
        taskTv = new CommonTableViewer(comp, SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.CHECK) {

            @Override
            protected Object getColumnText(Object element, int columnIndex) {
                if (columnIndex == 0)
                    return "";
                return ((ITask) element).getTaskName();
            }

            @Override
            protected int getColumnWidth(int columnIndex) {
                if (columnIndex == 0)
                    return 50;
                return 350;
            }

            @Override
            protected int getColumnStyle(int columnIndex) {
                if (columnIndex == 0)
                    return SWT.CENTER;
                return SWT.LEFT;
            }

            public boolean isRowHeaderVisible() {
                return false;
            }

            @Override
            protected boolean canModify(Object element, int columnIndex) {
                return false;
            }
        };
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
        taskTv.getTable().setLayoutData(gd);
        // The empty label grabs the spare width of column one, so the button is pushed into the
        // right-hand column.
        new Label(comp, SWT.NONE).setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
        selectAllBtn = new Button(comp, SWT.PUSH);
        selectAllBtn.setText(Messages.getMessage("dts.dialog.tablecolumnchoose_dialog.btn_selectall"));
        selectAllBtn.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // Acts as a toggle over the rows now shown. If any row is unchecked, all are
                // checked; only when every row is already checked are all unchecked. With 3 rows
                // and 2 checked, all 3 become checked; pressing again clears all 3.
                boolean selectAll = false;
                Object[] objects = taskTv.getElements();
                for (Object object : objects) {
                    if (!taskTv.isChecked(taskTv.indexOf(object)))
                        selectAll = true;
                }
                for (Object object : objects) {
                    taskTv.setChecked(object, selectAll);
                }
            }
        });

        return comp;
    }

    private void setTotalText(int totalNumber) {
        // With 12 rows the label reads "(" + total caption + "12)" followed by two spaces.
        totalLabel.setText("(" + Messages.getMessage("page.label.total") + totalNumber + ")  ");
    }

    @Override
    protected void afterCreate() {
        super.afterCreate();
        // The two captions line up with the two columns drawn by getColumnText: a blank one for
        // the check column and the task-name caption.
        taskTv.setElements(new String[] { "", Messages.getMessage("dts.dialog.tabletaskchoose_dialog.task_name") }, null);
        // A null or empty list leaves the table without rows and the count label without text.
        if (!(tasks == null || tasks.size() == 0)) {
            taskTv.setElements(tasks.toArray(new ITask[0]));
            setTotalText(tasks.size());
        }
        // Firing the toggle in code means the dialog opens with every row checked whenever at
        // least one row starts out unchecked.
        selectAllBtn.notifyListeners(SWT.Selection, null);
    }

    @Override
    protected void okPressed() {
        // checkField always returns true, so OK always proceeds once the checked tasks have been
        // gathered.
        if (checkField())
            super.okPressed();
    }

    /**
     * Reads the check state of each row currently in the table. Tasks hidden by the filter at OK
     * time are not included, even if they were checked earlier.
     */
    private boolean checkField() {
        Object[] elements = taskTv.getElements();
        selectedTasks.clear();
        if (elements == null || elements.length == 0)
            return true;
        for (Object element : elements) {
            if (taskTv.isChecked(taskTv.indexOf(element)))
                selectedTasks.add((ITask) element);
        }
        return true;
    }

    public List<ITask> getSelectedTasks() {
        return selectedTasks;
    }

}
