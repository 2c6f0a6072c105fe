/*
 * Shows a dialog where the user picks tasks of one execution to run again, and can optionally
 * limit a transform redo to error data. The task name typed in the filter box feeds a shared
 * TaskFilter, and Search applies it. In storage mode a paged StorageTaskTableViewer fetches rows
 * through that filter. In the other mode a plain table shows the in-memory task list.
 * Double-clicking an eligible checked transform task opens FailTaskSqlDialog, and the SQL saved
 * there goes into sqlMap under the task id. On OK the dialog gathers the checked items, closes,
 * and passes them with the SQL map and the error-data flag to the overridable afterok hooks.
 */
package com.norrolix.dts.plugin.support.gui.dialog.simplepage;

import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.task.ITask;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.agent.model.DtsAgentInfo;
import com.norrolix.dts.core.gui.BaseDtsDialog;
import com.norrolix.dts.core.gui.DtsTableViewer;
import com.norrolix.dts.core.gui.StorageTaskTableViewer;
import com.norrolix.dts.core.model.BaseFilter;
import com.norrolix.dts.core.model.MbbDataPosition;
import com.norrolix.dts.core.model.PluginType;
import com.norrolix.dts.core.model.StorageTask;
import com.norrolix.dts.core.model.TaskFilter;
import com.norrolix.dts.core.model.estimate.EstimateItem;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.dts.plugin.support.task.BaseTask;
import com.norrolix.dts.plugin.support.task.TaskType;
import com.norrolix.tool.WorkbenchManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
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

public class RedoTaskListDialog extends BaseDtsDialog {

    /**
     * Chooses the help id and decides whether the only-error-data checkbox is added to the button
     * bar.
     */
    private PluginType pluginType;
    protected IPluginer pluginer;
    /**
     * Shared by the viewer's getPageSize and by the page-and-row to absolute-index arithmetic, so
     * both always use the same page length.
     */
    private static int pageSize = 100;
    /**
     * Keys are task ids from getTaskId and values are SQL texts entered in FailTaskSqlDialog; on
     * OK it is converted to a map keyed by MbbDataPosition.
     */
    private Map<String, String> sqlMap = new HashMap<String, String>();
    /**
     * A single instance whose task name is updated on every keystroke; the storage viewer reads it
     * through buildFilter, so a new name takes effect only on the next refresh.
     */
    private TaskFilter filter = new TaskFilter();
    /**
     * Stays false unless the checkbox is toggled, and that checkbox exists only for TRANSFORM
     * plugins.
     */
    private boolean onlyRedoErrorData = false;
    private List<ITask> tasks;
    protected DtsTableViewer taskTv;
    private boolean isStorageTask = false;
    private Label totalLabel;
    /**
     * Data key under which the string "1" marks a task as checked in the non-storage table.
     */
    private final static String TASK_CHECK = "checked";
    private long executeId;
    private DtsAgentInfo[] dtsAgentInfos;

    /**
     * The plugin type is read from pluginer right away, so pluginer must be non-null;
     * isStorageTask is set true here, which makes createDialogArea build the paged storage viewer.
     */
    public RedoTaskListDialog(Shell parent, IPluginer pluginer, long executeId, DtsAgentInfo[] dtsAgentInfoList) {
        super(parent);
        this.executeId = executeId;
        this.pluginer = pluginer;
        this.pluginType = pluginer.getPluginType();
        isStorageTask = true;
        this.dtsAgentInfos = dtsAgentInfoList;
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(Messages.getMessage("dts.dialog.RedoTaskListDialog.title"));
        newShell.setSize(700, 500);
        SWTUtility.centerShell(newShell);
        WorkbenchManager.setHelp(newShell, getHelpId());
    }

    /**
     * COMPARE and ESTIMATE get their own help ids, and every other type, TRANSFORM included, falls
     * through to the transform help id.
     */
    protected String getHelpId() {
        if (pluginType == PluginType.COMPARE) {
            return "com.norrolix.dts.CompRedoTaskListDialog";
        }
        if (pluginType == PluginType.ESTIMATE) {
            return "com.norrolix.dts.EstimateRedoTaskListDialog";
        }
        return "com.norrolix.dts.TransRedoTaskListDialog";
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite comp = (Composite) super.createDialogArea(parent);
        // Three columns: filter text, Search button and total label on the first row, with the
        // table below spanning all three.
        GridLayout gl = new GridLayout(3, false);

        comp.setLayout(gl);
        final Text filterText = new Text(comp, SWT.BORDER);
        GridData gridData = new GridData();
        gridData.widthHint = 100;
        filterText.setLayoutData(gridData);
        filterText.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                // Only the filter object changes here; the table is not refreshed until Search is
                // pressed.
                filter.setTaskName(filterText.getText());
            }
        });

        Button searchButton = new Button(comp, SWT.PUSH);
        searchButton.setText(Messages.getMessage("dts.button.search"));
        gridData = new GridData();
        gridData.widthHint = 70;
        searchButton.setLayoutData(gridData);

        searchButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {

                // In-memory mode filters locally with a case-insensitive substring match, so "ord"
                // matches "ORDERS_LOAD". Storage mode instead re-queries the viewer, which picks
                // up the updated filter through buildFilter.
                if (!isStorageTask) {
                    String filter = filterText.getText();
                    // An empty filter restores the full list and total rather than matching every
                    // name.
                    if (StringUtil.isEmpty(filter)) {
                        taskTv.setElements(tasks.toArray());
                        setTotalText(tasks.size());
                        return;
                    }
                    List<ITask> newTasks = new ArrayList<ITask>();
                    for (ITask task : tasks) {
                        if (task.getTaskName().toLowerCase().contains(filter.toLowerCase())) {
                            newTasks.add(task);
                        }
                    }
                    taskTv.setElements(newTasks.toArray());
                    setTotalText(newTasks.size());
                } else {
                    taskTv.refreshDatas();
                }

            }
        });

        totalLabel = new Label(comp, SWT.NONE);
        gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        gridData.minimumWidth = 100;
        totalLabel.setLayoutData(gridData);

        if (isStorageTask) {
            taskTv = new StorageTaskTableViewer(comp, pluginer.getPluginParam(executeId)) {
                @Override
                protected Object getColumnText(Object element, int columnIndex) {
                    // Column 0 holds only the checkbox, so its text is blank.
                    if (columnIndex == 0) {
                        return "";
                    } else if (columnIndex == 1) {
                        String taskName = ((StorageTask) element).getTaskName();
                        // estimate tasks show their source SQL or data file after the name
                        if (((StorageTask) element).getTaskType() == TaskType.ESTIMATE_SQL) {
                            // For estimate tasks the name is followed directly by the source SQL
                            // (ESTIMATE_SQL) or the file name (ESTIMATE_CODE), with no separator
                            // between them.
                            taskName += ((EstimateItem) ((StorageTask) element).getItem()).getEstimateStatistic()
                                    .getSourceSql();
                        } else if (((StorageTask) element).getTaskType() == TaskType.ESTIMATE_CODE) {
                            taskName += ((EstimateItem) ((StorageTask) element).getItem()).getEstimateStatistic()
                                    .getFileName();
                        }
                        // Caps the cell text; a 3000-character SQL shows only its first 1024
                        // characters.
                        if (taskName.length() > 1024) {
                            taskName = taskName.substring(0, 1024);
                        }
                        return taskName;
                    } else {
                        return super.getColumnText(element, columnIndex);
                    }
                }

                @Override
                protected int getColumnWidth(int columnIndex) {
                    if (columnIndex == 0) {
                        return 50;
                    }
                    return 350;
                }

                @Override
                protected int getColumnStyle(int columnIndex) {
                    if (columnIndex == 0) {
                        return SWT.CENTER;
                    }
                    return SWT.LEFT;
                }

                @Override
                protected int getPageSize() {
                    return pageSize;
                }

                @Override
                protected void rowChecked(boolean checked, Object item, int rowIndex, boolean onlyUI) {
                    super.rowChecked(checked, item, rowIndex, onlyUI);
                    // A row index of -1 stops after the base handling, so neither the task's
                    // checked flag nor sqlMap is touched.
                    if (rowIndex == -1) {
                        return;
                    }
                    ((StorageTask) item).setChecked(checked);
                    if (!checked) {
                        // Converts the visible row to an absolute index: page 3, row 5 gives 100 *
                        // (3 - 1) + 5 = 205, with 1L keeping the arithmetic in long. Unchecking
                        // drops any edited SQL for that task.
                        long id = pageSize * (((StorageTaskTableViewer) taskTv).getCurPageNumber() - 1L) + rowIndex;
                        sqlMap.remove(((StorageTaskTableViewer) taskTv).getTaskId(id));
                    }
                }

                @Override
                protected BaseFilter buildFilter() {
                    return filter;
                }

                @Override
                protected long doRefreshDatas(boolean onlyUI, Object[] allElements) {
                    // Keeps the total label in step with every refresh, whether it comes from
                    // paging or from Search.
                    long total = super.doRefreshDatas(onlyUI, allElements);
                    setTotalText(total);
                    return total;
                }
            };

            ((StorageTaskTableViewer) taskTv).setExecuteInfo(executeId, dtsAgentInfos);
            taskTv.addDoubleClickListener(new IDoubleClickListener() {
                @Override
                public void doubleClick(DoubleClickEvent event) {
                    Object[] elements = taskTv.getSelectionElements();
                    // With nothing selected there is nothing to edit.
                    if (elements == null || elements.length == 0) {
                        return;
                    }
                    final StorageTask task = (StorageTask) elements[0];
                    // SQL can only be edited for tasks that are already checked for redo.
                    if (!task.isChecked()) {
                        return;
                    }
                    // Analysis and data-copy tasks have no editable SQL, so double-clicking them
                    // does nothing.
                    if (task.getTaskType() == TaskType.ANALYZE_TABLE
                            || task.getTaskType() == TaskType.ANALYZE_DEPEND
                            || task.getTaskType() == TaskType.COPY_DATA) {
                        return;
                    }
                    if (task.getPluginType() != PluginType.TRANSFORM.ordinal()) {
                        return;
                    }
                    int[] selectedCells = taskTv.getSelectionIndices();
                    // Uses the same page-offset formula as rowChecked with the first selected row,
                    // so the key matches the one removed on uncheck.
                    long id = pageSize * (((StorageTaskTableViewer) taskTv).getCurPageNumber() - 1L) + selectedCells[0];
                    final String key = ((StorageTaskTableViewer) taskTv).getTaskId(id);
                    // A previously edited SQL is written back into the destination object with
                    // auto-generation turned off, so the dialog opens with the user's edit instead
                    // of a regenerated definition.
                    if (sqlMap.containsKey(key)) {
                        task.getItem().getDestObject().setDefinitionAutoGenerated(false);
                        task.getItem().getDestObject().setDefinition(sqlMap.get(key));
                    }
                    FailTaskSqlDialog dlg = new FailTaskSqlDialog(getParentShell(), task, pluginer) {
                        @Override
                        protected void afterok(String sql) {
                            // Stores the accepted SQL under this task's id; a later double-click
                            // reloads it through the branch above.
                            sqlMap.put(key, sql);
                        }
                    };
                    dlg.open();
                }
            });

        } else {
            taskTv = new DtsTableViewer(comp,
                    SWT.CHECK | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER) {
                @Override
                protected Object getColumnText(Object element, int columnIndex) {
                    if (columnIndex == 0) {
                        return "";
                    }
                    return ((ITask) element).getTaskName();
                }

                @Override
                protected int getColumnWidth(int columnIndex) {
                    if (columnIndex == 0) {
                        return 50;
                    }
                    return 350;
                }

                @Override
                protected int getColumnStyle(int columnIndex) {
                    if (columnIndex == 0) {
                        return SWT.CENTER;
                    }
                    return SWT.LEFT;
                }

                @Override
                public boolean isRowHeaderVisible() {
                    return false;
                }

                @Override
                protected boolean canModify(Object element, int columnIndex) {
                    return false;
                }

                @SuppressWarnings({"rawtypes", "unchecked"})
                @Override
                protected List getTotalElements() {
                    return tasks;
                }

                @Override
                protected boolean isElementChecked(Object element) {
                    BaseTask task = (BaseTask) element;
                    // Only the exact string "1" counts as checked; null or any other value counts
                    // as unchecked.
                    if (task.getData(TASK_CHECK) != null && "1".equals(task.getData(TASK_CHECK))) {
                        return true;
                    }
                    return false;
                }

                @Override
                protected void rowChecked(boolean checked, Object item, int rowIndex, boolean onlyUI) {
                    super.rowChecked(checked, item, rowIndex, onlyUI);
                    BaseTask task = (BaseTask) item;
                    if (checked) {
                        // Clearing the value to null on uncheck matches the test that okPressed
                        // uses when it collects tasks.
                        task.setData(TASK_CHECK, "1");
                    } else {
                        task.setData(TASK_CHECK, null);
                    }
                }
            };
        }
        // The table spans all three grid columns and takes the extra space in both directions.
        taskTv.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
        taskTv.createButtons(comp, true, true, false, true, false, null);
        return comp;
    }

    private void setTotalText(long totalNumber) {
        // For a total of 42 this shows "(", the localized total label, "42)" and two trailing
        // spaces.
        totalLabel.setText("(" + Messages.getMessage("page.label.total") + totalNumber + ")  ");
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // Adding a column before super.createButtonsForButtonBar lets the checkbox sit in its own
        // cell, to the left of the standard buttons that are added afterwards.
        if (pluginType == PluginType.TRANSFORM) {
            ((GridLayout) parent.getLayout()).makeColumnsEqualWidth = false;
            ((GridLayout) parent.getLayout()).numColumns++;
            final Button button = new Button(parent, SWT.CHECK);
            button.setText(Messages.getMessage("dts.dialog.RedoTaskListDialog.button.onlyErrData"));
            button.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    onlyRedoErrorData = button.getSelection();
                }
            });
        }
        super.createButtonsForButtonBar(parent);
    }

    @Override
    protected void afterCreate() {
        super.afterCreate();
        // Sets a blank checkbox header and a task-name header over an empty array, then
        // refreshDatas loads the actual rows.
        taskTv.setElements(
                new String[] {"", Messages.getMessage("dts.dialog.tabletaskchoose_dialog.task_name")}, new StorageTask[0]);
        taskTv.refreshDatas();
        // Storage mode already updates the total in doRefreshDatas, so only the in-memory mode
        // sets it here.
        if (!isStorageTask) {
            this.setTotalText(tasks.size());
        }
    }

    @Override
    protected void okPressed() {
        // checkField currently returns true, so OK always proceeds.
        if (checkField()) {
            if (!isStorageTask) {
                // The checked tasks are gathered before super.okPressed closes the dialog, so the
                // table state is read while it still exists.
                List<ITask> selectedTask = new ArrayList<ITask>();
                for (ITask task : tasks) {
                    if (task.getData(TASK_CHECK) == null || !"1".equals(task.getData(TASK_CHECK))) {
                        continue;
                    }
                    selectedTask.add(task);
                }
                super.okPressed();
                afterok(selectedTask, onlyRedoErrorData);
            } else {
                List<MbbDataPosition> selectedList = ((StorageTaskTableViewer) taskTv).getSelectedPosition();
                super.okPressed();
                // The string-keyed sqlMap is converted through MbbDataPosition.getSqlMap before it
                // is handed to the hook together with the selected positions.
                afterok(selectedList, MbbDataPosition.getSqlMap(getSqlMap()), onlyRedoErrorData);
            }
        }
    }

    private boolean checkField() {
        return true;
    }

    /**
     * An empty hook that runs after the dialog closes in storage mode; subclasses override it to
     * start the redo.
     */
    protected void afterok(List<MbbDataPosition> selectedList, Map<MbbDataPosition, String> sqlMap, boolean onlyRedoData) {

    }

    /**
     * The in-memory counterpart; it receives only the tasks whose TASK_CHECK value is "1".
     */
    protected void afterok(List<ITask> tasks, boolean onlyRedoData) {

    }

    /**
     * Returns the dialog's own map, so changes made by the caller show up in later lookups.
     */
    public Map<String, String> getSqlMap() {
        return sqlMap;
    }
}
