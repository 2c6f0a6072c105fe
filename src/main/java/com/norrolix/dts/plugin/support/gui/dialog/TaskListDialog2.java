/*
 * Shows tasks in a dialog as a filterable list of checkable rows, and keeps selectedTasks in step
 * with the checkboxes while the dialog is open. A table listener and the select-all toggle both
 * call rowChecked, which adds or removes a task as its box changes. When the filter changes the
 * row list, setElementChecked re-applies those selections to the new rows. afterCreate loads every
 * task, fires the toggle, then rebuilds the selection once from the table. okPressed does not
 * rebuild it, so the result keeps checked tasks even if the filter later hid them.
 */
package com.norrolix.dts.plugin.support.gui.dialog;

import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.gui.BaseDtsDialog;
import com.norrolix.dts.core.model.DtsShowableTask;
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
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class TaskListDialog2 extends BaseDtsDialog {
    /**
     * Caller's list, held by reference. Each filter pass rebuilds the rows from it, and a null
     * value disables filtering.
     */
    private List<DtsShowableTask> tasks;
    protected CommonTableViewer taskTv;
    /**
     * The live selection: rowChecked adds and removes entries as boxes change, without duplicates.
     * Because it is not tied to the rows on screen, it survives filtering.
     */
    private List<DtsShowableTask> selectedTasks = new ArrayList<DtsShowableTask>();
    protected Button selectAllBtn;
    private String title;
    private Label totalLabel;
    protected PluginType pluginType;

    public TaskListDialog2(Shell parent, PluginType pluginType, List<DtsShowableTask> tasks, String title) {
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
     * COMPARE and ESTIMATE have their own help ids. Every other value, null included, gets the
     * translation id.
     */
    protected String getHelpId() {
        if (this.pluginType == PluginType.COMPARE)
            return "com.norrolix.dts.CompTaskListDialog";
        if (this.pluginType == PluginType.ESTIMATE) {
            return "com.norrolix.dts.EstimateTaskListDialog";
        }
        return "com.norrolix.dts.TransTaskListDialog";
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite comp = (Composite) super.createDialogArea(parent);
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
                if (tasks == null)
                    return;
                String filter = filterText.getText();
                if (StringUtil.isEmpty(filter)) {
                    taskTv.setElements(tasks.toArray());
                    // Rebuilding the rows loses their check marks, so they are re-applied from
                    // selectedTasks before the count is updated.
                    setElementChecked();
                    setTotalText(tasks.size());
                    return;
                }
                List<DtsShowableTask> newTasks = new ArrayList<DtsShowableTask>();
                for (DtsShowableTask task : tasks) {
                    // Case-insensitive substring test on the task name. "sync" matches
                    // "Nightly_SYNC".
                    if (task.getTaskName().toLowerCase().contains(filter.toLowerCase()))
                        newTasks.add(task);
                }
                taskTv.setElements(newTasks.toArray());
                setElementChecked();
                setTotalText(newTasks.size());
            }
        });
        totalLabel = new Label(optionsComposite, SWT.NONE);
        gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        gridData.minimumWidth = 100;
        totalLabel.setLayoutData(gridData);

        // SWT.CHECK adds a checkbox per row. Column 0 is a blank 50-pixel check column and column
        // 1 the 350-pixel task name. No cell is editable.
        taskTv = new CommonTableViewer(comp, SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.CHECK) {

            @Override
            protected Object getColumnText(Object element, int columnIndex) {
                if (columnIndex == 0)
                    return "";
                return ((DtsShowableTask) element).getTaskName();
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
        // The table fires Selection both for clicking a row and for toggling its box, so this
        // listener filters for the box.
        taskTv.getTable().addListener(SWT.Selection, new Listener() {

            @Override
            public void handleEvent(Event e) {
                // Guards events that carry no item.
                Item tableItem = (Item) e.item;
                if (tableItem == null)
                    return;
                boolean checked = taskTv.isChecked(tableItem);
                // 仅在勾选框变化时同步已选任务
                if (e.detail == SWT.CHECK) {
                    // Maps the item back to its row index and then to the task object, so that
                    // rowChecked gets the model element rather than the widget.
                    int rowIndex = taskTv.indexOf(tableItem);
                    rowChecked(checked, (DtsShowableTask) taskTv.getElement(rowIndex));
                }
            }
        });
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
        taskTv.getTable().setLayoutData(gd);
        new Label(comp, SWT.NONE).setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
        selectAllBtn = new Button(comp, SWT.PUSH);
        selectAllBtn.setText(Messages.getMessage("dts.dialog.tablecolumnchoose_dialog.btn_selectall"));
        selectAllBtn.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // If any shown row is unchecked, every shown row is checked; if all are checked,
                // all are cleared. Each row is also passed to rowChecked so the live selection
                // follows. With 4 rows and 1 unchecked, all 4 are checked and added.
                boolean selectAll = false;
                Object[] objects = taskTv.getElements();
                for (Object object : objects) {
                    if (!taskTv.isChecked(taskTv.indexOf(object)))
                        selectAll = true;
                }
                for (Object object : objects) {
                    taskTv.setChecked(object, selectAll);
                    rowChecked(selectAll, (DtsShowableTask) object);
                }

            }
        });

        return comp;
    }

    /**
     * Row i is assumed to hold elements[i], so check marks are set by index. When nothing is
     * selected it returns at once, leaving the rows as setElements left them.
     */
    protected void setElementChecked() {
        Object[] elements = taskTv.getElements();
        if (elements == null || elements.length == 0)
            return;
        // Skips the loop when nothing is selected; the rows keep whatever marks setElements gave
        // them.
        if (selectedTasks.size() == 0)
            return;
        for (int i = 0; i < elements.length; i++) {
            taskTv.setChecked(i, selectedTasks.contains(elements[i]));
        }
    }

    /**
     * The contains check keeps each task in the list at most once. Removing a task that was never
     * added is harmless, since List.remove just returns false.
     */
    protected void rowChecked(boolean checked, DtsShowableTask task) {
        if (checked) {
            if (!selectedTasks.contains(task))
                selectedTasks.add(task);
        } else {
            selectedTasks.remove(task);
        }
    }

    private void setTotalText(int totalNumber) {
        totalLabel.setText("(" + Messages.getMessage("page.label.total") + totalNumber + ")  ");
    }

    @Override
    protected void afterCreate() {
        super.afterCreate();
        // The captions match the blank check column and the task-name column, and are set before
        // any rows are added.
        taskTv.setElements(new String[] { "", Messages.getMessage("dts.dialog.tabletaskchoose_dialog.task_name") }, null);
        if (!(tasks == null || tasks.size() == 0)) {
            taskTv.setElements(tasks.toArray(new DtsShowableTask[0]));
            setTotalText(tasks.size());
        }
        // The toggle runs before checkField, so the selection built from the checked rows covers
        // every loaded task whenever any row started unchecked.
        selectAllBtn.notifyListeners(SWT.Selection, null);
        checkField();
    }

    @Override
    protected void okPressed() {
        // No rebuild from the table here: the result is the live selection, including checked
        // tasks that the current filter hides.
        super.okPressed();
    }

    /**
     * Rebuilds selectedTasks from the checked rows now shown. It is called only from afterCreate,
     * when no filter is active yet.
     */
    private boolean checkField() {
        Object[] elements = taskTv.getElements();
        selectedTasks.clear();
        if (elements == null || elements.length == 0)
            return true;
        for (Object element : elements) {
            if (taskTv.isChecked(taskTv.indexOf(element)))
                selectedTasks.add((DtsShowableTask) element);
        }
        return true;
    }

    public List<DtsShowableTask> getSelectedTasks() {
        return selectedTasks;
    }
}
