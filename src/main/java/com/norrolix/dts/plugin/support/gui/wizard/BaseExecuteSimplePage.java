/*
 * Builds and drives a wizard page that shows an execution's progress. A summary table of task
 * groups sits on top. Below it is a tab folder with running, failed, warning, log and
 * agent-summary tabs, each created only when its flag or the remote-execute setting asks for it.
 * createContentComposite builds the widgets once. initContentComposite empties the tables for a
 * new execution and sets tableUpdate. refreshData loads the executor result, the group summaries
 * and the running tasks from dtsService into fields, and updateContentComposite copies those
 * fields into the viewers, while refreshAfterTasksFinished clears tableUpdate and brings the
 * failed or log tab forward. Context-menu actions are enabled per row from executorResult and the
 * task status, and a redo of a failed row ends in redoTask, which turns the row into an
 * MbbDataPosition for redo.
 */
package com.norrolix.dts.plugin.support.gui.wizard;

import com.norrolix.common.cutil.CStringUtil;
import com.norrolix.common.gui.custom.SplitComposite;
import com.norrolix.common.gui.tab.CommonTabFolder;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.table.TableCell;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.task.TaskExecutorResult;
import com.norrolix.common.task.TaskStatus;
import com.norrolix.dts.Globals;
import com.norrolix.dts.core.Constant;
import com.norrolix.dts.core.gui.DtsLogTabItem;
import com.norrolix.dts.core.gui.DtsSummaryTabItem;
import com.norrolix.dts.core.gui.DtsTableViewer;
import com.norrolix.dts.core.gui.StorageTaskTableViewer;
import com.norrolix.dts.core.model.BaseConfigMode;
import com.norrolix.dts.core.model.BaseFilter;
import com.norrolix.dts.core.model.BaseSummary;
import com.norrolix.dts.core.model.BaseTaskFilter;
import com.norrolix.dts.core.model.DtsShowableTask;
import com.norrolix.dts.core.model.MbbDataPosition;
import com.norrolix.dts.core.model.PageDatas;
import com.norrolix.dts.core.model.PluginParam;
import com.norrolix.dts.core.model.StorageTask;
import com.norrolix.dts.core.model.TaskFilter;
import com.norrolix.dts.core.model.TaskGroupStatus;
import com.norrolix.dts.core.model.estimate.EstimateItem;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.dts.plugin.support.gui.GUIUtil;
import com.norrolix.dts.plugin.support.task.TaskType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Text;

public class BaseExecuteSimplePage extends BaseExecutePage {
    /**
     * Headers for the running-task table, with an empty header at index 0, which doGetColumnWidth
     * sizes at 21. In remote mode createRunningTaskPart copies these seven and appends a source
     * header, giving an eighth column at index 7, which doGetColumnWidth sizes in its case 7.
     */
    public static final String[] TASK_COLUMN_NAMES = new String[]{"",
            Messages.getMessage("resulttable.column.task"),
            Messages.getMessage("resulttable.column.status"),
            Messages.getMessage("resulttable.column.message"),
            Messages.getMessage("resulttable.column.lob"),
            Messages.getMessage("resulttable.column.linenum"),
            Messages.getMessage("resulttable.column.time")};

    /**
     * Four headers for the failed-task table. In remote mode a source header is appended at index
     * 4, the column where doGetFailTaskColumnText returns the task's source or the local label.
     * The warning table uses these four headers in both modes.
     */
    public static final String[] FAIL_TASK_COLUMN_NAMES = new String[]{"",
            Messages.getMessage("resulttable.column.task"),
            Messages.getMessage("resulttable.column.status"),
            Messages.getMessage("resulttable.column.message")};
    protected boolean remoteExecute;

    /**
     * Falls back to a fixed page name when none is given.
     */
    public BaseExecuteSimplePage() {
        this("Execute_Summary");
    }


    public BaseExecuteSimplePage(String pageName) {
        super(pageName);
    }

    @Override
    protected String getHelpContextId() {
        return "com.norrolix.dts.TransformExecute";
    }

    protected CommonTableViewer summaryTaskTableViewer;
    /**
     * The running, failed and warning viewers, the tab folder and the tab items are created only
     * under their show flags (the tab folder when any of the four is set) and stay null otherwise.
     * Code that touches them after creation checks the same flag first.
     */
    protected RunningTaskTableViewer runningTaskTableViewer;
    protected FailTaskTableViewer failTaskTableViewer;
    protected WarnTaskTableViewer warnTaskTableViewer;
    protected SummaryTabFolder taskTabFolder;
    /**
     * True from initContentComposite until refreshAfterTasksFinished; while it is true, the failed
     * table's redo menu item stays disabled.
     */
    protected boolean tableUpdate = false;
    private CTabItem runningTableItem;
    protected CTabItem failTableItem;
    protected CTabItem warnTableItem;
    protected DtsLogTabItem logTableItem;
    protected DtsSummaryTabItem summaryTaItem;

    private IAction cancelRunningTaskAction;
    private IAction modifyRunningParamAction;
    private IAction redoFailTaskAction;
    private IAction redoTasksAction;

    /**
     * These flags are read when the tab folder is built and again by the clear, init, update and
     * tab-switching methods, so they must keep the same values once the controls exist. A flag
     * turned on later would send those methods to a viewer that was never created.
     */
    protected boolean showRunningTask = Constant.SHOW_RUNNING_TASK;
    protected boolean showFailTask = Constant.SHOW_FAIL_TASK;
    protected boolean showLog = Constant.SHOW_LOG;
    /**
     * Passed with pluginParam to the log tab's init in initContentComposite.
     */
    protected int logMax = Constant.SHOW_LOG_COUNT;
    protected boolean showWarnTask = Constant.SHOW_WARN_TASK;

    @Override
    protected void createContentComposite(Composite rootComposite) {
        // A status line across the top, then a vertical split that fills the rest of the page.
        statusLabel = new Label(rootComposite, SWT.NONE);
        statusLabel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

        SplitComposite splitComposite = new SplitComposite(rootComposite, SWT.VERTICAL);
        FormLayout layout = (FormLayout) splitComposite.getLayout();
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        splitComposite.setLayoutData(gridData);

        // The summary table is the first pane; the tab folder, if one is built, is the second.
        splitComposite.setFirstControl(createTaskExecutePart(splitComposite));
        Control secondControl = createTaskTabFolder(splitComposite);
        // 1.0 gives the whole height to the summary table, which is what remains when
        // createTaskTabFolder returns null. With a second control, the divider moves to the
        // middle.
        splitComposite.setDivideLocation(1.0d);
        if (secondControl != null) {
            splitComposite.setSecondControl(secondControl);
            splitComposite.setDivideLocation(0.5d);
        }
    }

    /**
     * 创建各种任务的统计表
     *
     * @param rootComposite
     * @return
     */
    protected Control createTaskExecutePart(Composite rootComposite) {
        // Builds the summary table and returns its table control for the caller to place in the
        // split; the popup menu is attached afterwards because it needs that table.
        summaryTaskTableViewer = createSummaryTableViewer(rootComposite);

        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        summaryTaskTableViewer.getTable().setLayoutData(gridData);

        createSummaryPopupMenu();

        return summaryTaskTableViewer.getTable();
    }

    /**
     * Subclasses may return another viewer, but initContentComposite casts this field to
     * BaseSummaryTableViewer, so the result must be of that type.
     */
    protected CommonTableViewer createSummaryTableViewer(Composite parent) {
        return new BaseSummaryTableViewer(parent, getPluginer().getPluginParam(executeId), true);
    }

    protected void createSummaryPopupMenu() {
        // The summary table gets a single redo action, whose enablement is rechecked each time the
        // menu opens.
        MenuManager popupMenuManager = new MenuManager();
        redoTasksAction = new RedoTaskAction(summaryTaskTableViewer);
        popupMenuManager.add(redoTasksAction);
        Menu menu = popupMenuManager.createContextMenu(summaryTaskTableViewer.getTable());
        summaryTaskTableViewer.getTable().setMenu(menu);
        popupMenuManager.addMenuListener(new IMenuListener() {
            @Override
            public void menuAboutToShow(IMenuManager manager) {
                TableCell focusCell = summaryTaskTableViewer.getFocusCell();
                if (focusCell == null) {
                    redoTasksAction.setEnabled(false);
                } else {
                    TaskGroupStatus taskGroupStatus = (TaskGroupStatus) summaryTaskTableViewer.getElement(focusCell.getRow());
                    // Redo is offered for a group only when the whole execution has finished, the
                    // group is not running, it is not an ANALYZE_TABLE group, and it has at least
                    // one canceled or failed task. For example, a finished group with 2 canceled
                    // and 0 failed tasks qualifies, but one with 0 and 0 does not.
                    redoTasksAction.setEnabled(executorResult != null && executorResult.isFinished() && !taskGroupStatus.isRunning()
                            && taskGroupStatus.getTaskType() != TaskType.ANALYZE_TABLE && (taskGroupStatus.getCancel() + taskGroupStatus.getFail()) > 0);
                }
            }
        });
    }

    /**
     * 创建 运行中，失败任务，警告任务，日志 等任务页签
     *
     * @param rootComposite
     */
    protected Control createTaskTabFolder(Composite rootComposite) {
        // With all four tab flags off, no tab folder is built even in remote mode, so the agent
        // summary tab is absent too, and the caller leaves the summary table at full height.
        if (!showRunningTask && !showFailTask && !showLog && !showWarnTask) {
            return null;
        }
        taskTabFolder = new SummaryTabFolder(rootComposite);
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1);
        taskTabFolder.setLayoutData(gridData);
        taskTabFolder.setLayout(new GridLayout());

        // Tabs are added in a fixed order: running, failed, warning, log, then agent summary.
        // setSelection(0) below selects whichever of them was created first.
        if (showRunningTask) {
            createRunningTaskPart();
        }
        if (showFailTask) {
            createFailTaskPart();
        }

        if (showWarnTask) {
            createWarnTaskPart();
        }
        if (showLog) {
            createLogPart();
        }
        BaseConfigMode config = this.getMetaData().getConfig();
        // The agent summary tab follows the remote-execute setting in the metadata config rather
        // than a show flag.
        if (config.remoteExecute.getValue()) {
            createAgentSummmarPart();
        }
        taskTabFolder.setSelection(0);
        return taskTabFolder;
    }

    private void createAgentSummmarPart() {
        summaryTaItem = new DtsSummaryTabItem(taskTabFolder, getPluginer().getPluginParam(executeId));
    }

    private void createRunningTaskPart() {
        Composite runningTaskComposite = new Composite(taskTabFolder, SWT.NONE);
        GridLayout gridLayout = new GridLayout();
        runningTaskComposite.setLayout(gridLayout);
        runningTaskTableViewer = new RunningTaskTableViewer(runningTaskComposite);
        runningTaskTableViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        if (this.getMetaData().getConfig().remoteExecute.getValue()) {
            // Remote mode copies the seven shared headers into a new list and appends a source
            // header, so the shared static array itself stays unchanged.
            List<String> columnList = new ArrayList<String>();
            for (String column : TASK_COLUMN_NAMES) {
                columnList.add(column);
            }
            columnList.add(Messages.getMessage("dts.page.executeSimplePage.remote.column.source"));
            runningTaskTableViewer.setElements(columnList.toArray(new String[0]), null);
        } else {
            runningTaskTableViewer.setElements(TASK_COLUMN_NAMES, null);
        }

        runningTableItem = new CTabItem(taskTabFolder, SWT.NONE);
        runningTableItem.setText(Messages.getMessage("runningtask.table.title"));
        runningTableItem.setControl(runningTaskComposite);

        MenuManager runningMenuManager = new MenuManager();
        // Cancel and modify-parameter actions for the running table; each is enabled or disabled
        // for the focused row when the menu opens.
        cancelRunningTaskAction = new CancelTaskAction(runningTaskTableViewer);
        runningMenuManager.add(cancelRunningTaskAction);
        modifyRunningParamAction = new ModifyParamAction(runningTaskTableViewer);
        runningMenuManager.add(modifyRunningParamAction);
        Menu runningMenu = runningMenuManager.createContextMenu(runningTaskTableViewer.getTable());
        runningTaskTableViewer.getTable().setMenu(runningMenu);
        runningMenuManager.addMenuListener(new IMenuListener() {
            @Override
            public void menuAboutToShow(IMenuManager manager) {
                TableCell focusCell = runningTaskTableViewer.getFocusCell();
                if (focusCell == null) {
                    cancelRunningTaskAction.setEnabled(false);
                    modifyRunningParamAction.setEnabled(false);
                } else {
                    DtsShowableTask task = (DtsShowableTask) runningTaskTableViewer.getElement(focusCell.getRow());
                    // DtsShowableTask reports its status as a TaskStatus value, so it is compared
                    // directly. Cancel is offered only for RUNNING or WAITING tasks, and parameter
                    // change only for ANALYZE_TABLE tasks.
                    cancelRunningTaskAction.setEnabled((task.getTaskStatus() == TaskStatus.RUNNING || task.getTaskStatus() == TaskStatus.WAITING));
                    modifyRunningParamAction.setEnabled(task.getTaskType() == TaskType.ANALYZE_TABLE);
                }
            }
        });
        runningTaskTableViewer.addDoubleClickListener(new IDoubleClickListener() {
            @Override
            public void doubleClick(DoubleClickEvent event) {
                // Opens the detail dialog for the first element of the double-click selection.
                openTaskDetailDialog((DtsShowableTask) ((StructuredSelection) event.getSelection()).getFirstElement());
            }
        });
    }


    private void createFailTaskPart() {
        Composite failTaskComposite = new Composite(taskTabFolder, SWT.NONE);
        GridLayout gridLayout = new GridLayout();
        failTaskComposite.setLayout(gridLayout);
        failTaskTableViewer = new FailTaskTableViewer(failTaskComposite, getPluginer(), getMetaData().getId());

        failTaskTableViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // Same header rule as the running table: in remote mode the four fail headers get a source
        // header at index 4.
        if (this.getMetaData().getConfig().remoteExecute.getValue()) {
            List<String> columnList = new ArrayList<String>();
            for (String column : FAIL_TASK_COLUMN_NAMES) {
                columnList.add(column);
            }
            columnList.add(Messages.getMessage("dts.page.executeSimplePage.remote.column.source"));
            failTaskTableViewer.setElements(columnList.toArray(new String[0]), null);
        } else {
            failTaskTableViewer.setElements(FAIL_TASK_COLUMN_NAMES, null);
        }
        // Selecting a cell in column 3 opens the stored task's view; see TableSelectionListener.
        failTaskTableViewer.addSelectionListener(new TableSelectionListener(failTaskTableViewer));
        // Must run before the table is refreshed, because it creates the TaskFilter that
        // buildFilter returns and the total label that doRefreshDatas writes.
        failTaskTableViewer.createTableBottomButton(failTaskComposite);

        failTableItem = new CTabItem(taskTabFolder, SWT.NONE);
        failTableItem.setText(Messages.getMessage("failtask.table.title"));
        failTableItem.setControl(failTaskComposite);

        MenuManager failMenuManager = new MenuManager();
        redoFailTaskAction = new RedoTaskAction(failTaskTableViewer);
        failMenuManager.add(redoFailTaskAction);
        Menu failMenu = failMenuManager.createContextMenu(failTaskTableViewer.getTable());
        failTaskTableViewer.getTable().setMenu(failMenu);
        failMenuManager.addMenuListener(new IMenuListener() {
            @Override
            public void menuAboutToShow(IMenuManager manager) {
                TableCell focusCell = failTaskTableViewer.getFocusCell();
                // While a new execution is being shown (tableUpdate) or no row has focus, redo
                // stays disabled.
                if (focusCell == null || tableUpdate) {
                    redoFailTaskAction.setEnabled(false);
                } else {
                    StorageTask task = (StorageTask) failTaskTableViewer.getElement(focusCell.getRow());
                    // StorageTask keeps its status as an int, so it is compared with the enum
                    // ordinals. The row must be ERROR or CANCELED, the execution must have
                    // finished, and the task must not be ANALYZE_TABLE; redoTask repeats the same
                    // status test.
                    redoFailTaskAction.setEnabled(executorResult != null && executorResult.isFinished() && (task.getTaskStatus() == TaskStatus.ERROR.ordinal()
                            || task.getTaskStatus() == TaskStatus.CANCELED.ordinal()) && task.getTaskType() != TaskType.ANALYZE_TABLE);
                }

            }
        });
        failTaskTableViewer.addDoubleClickListener(new IDoubleClickListener() {
            @Override
            public void doubleClick(DoubleClickEvent event) {
                // Uses the viewer's own selection and ignores the double click when nothing is
                // selected.
                Object[] elements = failTaskTableViewer.getSelectionElements();
                if (elements == null || elements.length == 0) {
                    return;
                }
                // pluginParam here is the page's inherited field.
                GUIUtil.openDetailDialog(getShell(), pluginParam, elements[0]);
            }
        });

    }


    //警告任务表
    private void createWarnTaskPart() {
        // The warning tab copies the failed tab's layout, filter row, cell-click and double-click
        // handling, but it gets no context menu, so no redo is offered from it.
        Composite warnTaskComposite = new Composite(taskTabFolder, SWT.NONE);
        GridLayout gridLayout = new GridLayout();
        warnTaskComposite.setLayout(gridLayout);
        warnTaskTableViewer = new WarnTaskTableViewer(warnTaskComposite, this.getPluginer(), this.getMetaData().getId());
        warnTaskTableViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // Only the four fail headers, with no source column, in both local and remote mode.
        warnTaskTableViewer.setElements(FAIL_TASK_COLUMN_NAMES, null);
        warnTaskTableViewer.addSelectionListener(new TableSelectionListener(warnTaskTableViewer));
        warnTaskTableViewer.createTableBottomButton(warnTaskComposite);
        warnTableItem = new CTabItem(taskTabFolder, SWT.NONE);
        warnTableItem.setText("警告任务");
        warnTableItem.setControl(warnTaskComposite);
        warnTaskTableViewer.addDoubleClickListener(new IDoubleClickListener() {
            @Override
            public void doubleClick(DoubleClickEvent event) {
                Object[] elements = warnTaskTableViewer.getSelectionElements();
                if (elements == null || elements.length == 0) {
                    return;
                }
                GUIUtil.openDetailDialog(getShell(), pluginParam, elements[0]);
            }
        });
    }

    private void createLogPart() {
        // The log tab item builds its own content; it receives pluginParam and logMax later, in
        // initContentComposite.
        logTableItem = new DtsLogTabItem(taskTabFolder);
    }

    @Override
    protected void clearContentComposite() {
        // The summary table is always emptied; the other viewers are emptied only under the flag
        // that created them.
        summaryTaskTableViewer.remove(summaryTaskTableViewer.getElements());
        if (showRunningTask) {
            runningTaskTableViewer.remove(runningTaskTableViewer.getElements());
        }
        if (showFailTask) {
            failTaskTableViewer.remove(failTaskTableViewer.getElements());
        }
        if (showWarnTask) {
            warnTaskTableViewer.remove(warnTaskTableViewer.getElements());
        }
        if (showLog) {
            logTableItem.clear();
        }
    }

    @Override
    public void afterCurrentPageShow() {
        // Brings the running tab to the front before the inherited page-show handling runs.
        if (showRunningTask) {
            taskTabFolder.setSelection(runningTableItem);
        }
        super.afterCurrentPageShow();
    }

    @Override
    protected void reset(Boolean canFinish) {
        super.reset(canFinish);
    }

    @Override
    protected void initContentComposite() {
        // Prepares the widgets for a new execution: empties the running table and hands the log
        // tab pluginParam and logMax.
        if (showRunningTask) {
            runningTaskTableViewer.setElements(new Object[]{});
        }

        if (showLog) {
            logTableItem.init(pluginParam, logMax);
        }
        if (showFailTask) {
            // The failed and warning viewers receive the execute id and the agent infos from
            // pluginParam before they are emptied.
            failTaskTableViewer.setExecuteInfo(executeId, pluginParam.getAgentInfos());
            failTaskTableViewer.setElements(new Object[]{});
        }
        if (showWarnTask) {
            warnTaskTableViewer.setExecuteInfo(executeId, pluginParam.getAgentInfos());
            warnTaskTableViewer.setElements(new Object[]{});
        }
        if (summaryTaItem != null) {
            summaryTaItem.refresh(executeId, pluginParam.getAgentInfos());
        }
        ((BaseSummaryTableViewer) summaryTaskTableViewer).refresh(executeId, pluginParam.getAgentInfos());
        summaryTaskTableViewer.setElements(new Object[]{});
        // Marks the tables as updating; refreshAfterTasksFinished clears this, and until then the
        // failed table's redo item is disabled.
        tableUpdate = true;
    }

    /**
     * Filled by refreshData and read by updateContentComposite.
     */
    private BaseSummary[] summarys;
    protected List<DtsShowableTask> runningTasks;

    @Override
    protected void refreshData() throws Throwable {

        // The service returns a list whose element 0 is the TaskExecutorResult and element 1 the
        // BaseSummary array. The code copes with a null result here and treats a null summary
        // array as empty when updating.
        List<Object> resultAndSummays = dtsService.getExecuteResultAndSummaryList(pluginParam);
        executorResult = (TaskExecutorResult) resultAndSummays.get(0);
        summarys = (BaseSummary[]) resultAndSummays.get(1);

        //运行中的任务
        if (executorResult != null && !executorResult.isFinished()) {
            runningTasks = dtsService.getRunningTasks(pluginParam);
        } else {
            runningTasks = new ArrayList<DtsShowableTask>();
        }
    }

    @Override
    protected void updateContentComposite() throws Throwable {
        super.updateContentComposite();

        if (summaryTaItem != null) {
            summaryTaItem.refreshSummary();
        }
        // A null summary array becomes an empty table instead of leaving the previous rows.
        summaryTaskTableViewer.setElements(summarys == null ? new Object[]{} : summarys);
        if (showRunningTask) {
            runningTaskTableViewer.setElements(runningTasks == null ? new Object[]{} : runningTasks.toArray());
        }
        if (showFailTask) {
            // Passes true only when the execution has finished and no retry is under way
            // (retring); while running or retrying it passes false. The warning table gets the
            // same value.
            failTaskTableViewer.refreshTable(executorResult != null && executorResult.isFinished() && !retring);
        }
        if (showWarnTask) {
            warnTaskTableViewer.refreshTable(executorResult != null && executorResult.isFinished() && !retring);
        }
        if (showLog) {
            logTableItem.refreshLog();
        }
    }


    @Override
    protected void refreshAfterTasksFinished(boolean successful) {
        try {
            // Cleared first, so the failed table's redo item becomes available again even if the
            // tab switch below throws, because any exception there is ignored.
            tableUpdate = false;
            // A failed run shows the failed tab and a successful one the log tab; when the
            // matching flag is off, the selection is left as it is.
            if (!successful && showFailTask) {
                taskTabFolder.setSelection(failTableItem);
            } else if (successful && showLog) {
                taskTabFolder.setSelection(logTableItem);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Running-task table whose column widths come from doGetColumnWidth using the width cached at
     * init, recomputed on every resize.
     */
    public class RunningTaskTableViewer extends DtsTableViewer {

        public RunningTaskTableViewer(Composite parent) {
            super(parent, SWT.MULTI | SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
        }

        @Override
        protected void init() {
            // The width is read once here, and doGetColumnWidth is always given this cached value.
            width = getWidth();
            getTable().addListener(SWT.Resize, new Listener() {
                @Override
                public void handleEvent(Event event) {
                    refreshColumnWidth();
                }
            });
        }

        @Override
        protected boolean isColumnWidthPercent() {
            return true;
        }

        @Override
        protected int getColumnWidth(int columnIndex) {
            return doGetColumnWidth(columnIndex, width);
        }

        @Override
        protected Object getColumnText(Object element, int columnIndex) {
            return getShowableTaskColumnText(element, columnIndex);
        }

        @Override
        protected Image getColumnImage(Object element, int columnIndex) {
            DtsShowableTask task = (DtsShowableTask) element;
            // The image comes from the task status and the executor message, whereas the failed
            // table passes the stored warn value.
            return getTaskColumnImage(task.getTaskStatus(), task.getExecutorMsg(), columnIndex);
        }

        @Override
        protected int getColumnStyle(int columnIndex) {
            // The task name column (index 1) is left aligned; the other columns keep the inherited
            // style.
            if (columnIndex == 1) {
                return SWT.LEFT;
            }
            return super.getColumnStyle(columnIndex);
        }
    }

    /**
     * Failed-task viewer reused for warnings: the page query differs, setting the warn flag on the
     * filter before it runs.
     */
    public class WarnTaskTableViewer extends FailTaskTableViewer {

        public WarnTaskTableViewer(Composite parent, IPluginer pluginer, long id) {
            super(parent, pluginer, id);
        }

        @Override
        protected int getColumnWidth(int columnIndex) {
            return doGetColumnWidth(columnIndex, width);
        }

        @Override
        protected Object getColumnText(Object element, int columnIndex) {
            return doGetFailTaskColumnText(element, columnIndex);
        }

        @Override
        protected Image getColumnImage(Object element, int columnIndex) {
            return doGetFailTaskColumnImage(element, columnIndex);
        }

        @Override
        /**
         * 重写查询方法  告警和失败公用类
         */
        protected PageDatas<StorageTask> doGetPageDatas(PluginParam pluginParam, long curPageNumber, long pageSize, BaseTaskFilter filter) {
            ((TaskFilter) filter).setHasWarn(true);
            // The filter here is the TaskFilter created by createTableBottomButton, so the cast
            // holds once that method has run. setHasWarn(true) stays set on that same filter for
            // every later page.
            return dtsService.getStorageTasks(pluginParam, curPageNumber, pageSize, filter);
        }
    }

    /**
     * Paged viewer of stored tasks, with a name filter box, a search button and a total label
     * under the table; the failed and warning tabs both use it.
     */
    public class FailTaskTableViewer extends StorageTaskTableViewer {
        protected Label totalLabel;

        public FailTaskTableViewer(Composite parent, IPluginer pluginer, long id) {
            // The viewer's plugin param is looked up with -1L; the execute id and agent infos
            // arrive later through setExecuteInfo in initContentComposite.
            super(parent, SWT.MULTI | SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER, pluginer.getPluginParam(-1L));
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

        @Override
        protected boolean isColumnWidthPercent() {
            return true;
        }

        @Override
        protected int getColumnWidth(int columnIndex) {
            return doGetColumnWidth(columnIndex, width);
        }

        @Override
        protected Object getColumnText(Object element, int columnIndex) {
            return doGetFailTaskColumnText(element, columnIndex);
        }

        @Override
        protected Image getColumnImage(Object element, int columnIndex) {
            return doGetFailTaskColumnImage(element, columnIndex);
        }

        @Override
        protected int getPageSize() {
            // 100 rows per page.
            return 100;
        }

        @Override
        protected int getColumnStyle(int columnIndex) {
            if (columnIndex == 1) {
                return SWT.LEFT;
            }
            return super.getColumnStyle(columnIndex);
        }


        /**
         * Null until createTableBottomButton runs; afterwards it holds the name typed in the
         * filter box and, for the warning viewer, the warn flag.
         */
        private TaskFilter taskFilter;

        @Override
        protected BaseFilter buildFilter() {
            // Hands the live filter object to the query, so the text typed in the box applies to
            // the next refresh.
            return taskFilter;
        }

        @Override
        public long doRefreshDatas(boolean onlyUI) {
            // Refreshes the page, then writes the returned total into the label under the table.
            long total = super.doRefreshDatas(onlyUI);
            refreshTotalLabel(total);
            return total;
        }

        public void createTableBottomButton(Composite parent) {
            // Created before the button row is built, so buildFilter returns a real filter from
            // this call on.
            taskFilter = new TaskFilter();
            this.createButtons(parent, false, true, false, true, false, btnComposite -> {
                GridLayout layout = (GridLayout) btnComposite.getLayout();
                // Three extra grid columns make room for the filter text, the search button and
                // the total label added below.
                layout.numColumns += 3;

                Text filterText = new Text(btnComposite, SWT.BORDER);
                GridData gridData = new GridData();
                gridData.widthHint = 100;
                filterText.setLayoutData(gridData);
                filterText.addModifyListener(new ModifyListener() {
                    @Override
                    public void modifyText(ModifyEvent e) {
                        // Each keystroke updates the filter's task name, but no query runs until
                        // the search button is pressed.
                        taskFilter.setTaskName(filterText.getText());
                    }
                });

                Button searchButton = new Button(btnComposite, SWT.PUSH);
                searchButton.setText(Messages.getMessage("dts.button.search"));
                gridData = new GridData();
                gridData.widthHint = 80;
                searchButton.setLayoutData(gridData);
                searchButton.addSelectionListener(new SelectionAdapter() {
                    @Override
                    public void widgetSelected(SelectionEvent e) {
                        refreshDatas();
                    }
                });


                totalLabel = new Label(btnComposite, SWT.NONE);
                gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
                gridData.widthHint = 200;
                totalLabel.setLayoutData(gridData);
                // Placeholder text until the first refresh writes the total.
                totalLabel.setText("()");
                return true;
            });
        }

        private void refreshTotalLabel(long totalNumber) {
            // For a total of 42, this produces "(" followed by the localized total label, then
            // "42)  ".
            totalLabel.setText("(" + Messages.getMessage("page.label.total") + totalNumber + ")  ");
        }
    }

    /**
     * Failed and warning rows store their status as an int index, which TaskStatus.newByIndex
     * turns back into an enum before the image is chosen; the warn value is passed as the message
     * argument.
     */
    protected Image doGetFailTaskColumnImage(Object element, int columnIndex) {
        StorageTask task = (StorageTask) element;
        return getTaskColumnImage(TaskStatus.newByIndex(task.getTaskStatus()), task.getWarn(), columnIndex);
    }

    @Override
    protected void beforeRedo() {
        // After the inherited redo preparation, the running tab is brought forward.
        super.beforeRedo();
        if (showRunningTask) {
            taskTabFolder.setSelection(runningTableItem);
        }
    }

    /**
     * Text for failed and warning rows. Column 1 is the task name, with the source SQL appended
     * for ESTIMATE_SQL tasks or the file name for ESTIMATE_CODE tasks, cut to 1024 characters.
     * Column 2 is the localized status, and column 4 is the source or the local label. Every other
     * column, message column 3 included, is empty.
     */
    protected Object doGetFailTaskColumnText(Object element, int columnIndex) {
        StorageTask task = (StorageTask) element;
        if (columnIndex == 1) {
            String taskName = ((StorageTask) element).getTaskName();
            if (((StorageTask) element).getTaskType() == TaskType.ESTIMATE_SQL) {
                // Both estimate task types rely on the task item being an EstimateItem.
                taskName += ((EstimateItem) ((StorageTask) element).getItem()).getEstimateStatistic().getSourceSql();
            } else if (((StorageTask) element).getTaskType() == TaskType.ESTIMATE_CODE) {
                taskName += ((EstimateItem) ((StorageTask) element).getItem()).getEstimateStatistic().getFileName();
            }
            // For example, a name of 1500 characters after appending keeps only its first 1024.
            if (taskName.length() > 1024) {
                taskName = taskName.substring(0, 1024);
            }
            return taskName;
        } else if (columnIndex == 2) {
            return Globals.getTaskStatusStr(TaskStatus.newByIndex(task.getTaskStatus()));
        } else if (columnIndex == 4) {
            // An empty source is shown with the local-source label.
            if (CStringUtil.isNotEmpty(task.getSource())) {
                return task.getSource();
            }
            return Messages.getMessage("dts.page.executeSimplePage.remote.source.local");
        }
        return "";
    }

    /**
     * Subtracts 21 for column 0 and a tenth of the width, capped at 100, then shares out what is
     * left: columns 1, 3 and 7 get a fifth (at least 100), and columns 2, 4, 5 and 6 get a tenth
     * (at least 50). For width 1000: 1000-21-100 = 879, so column 1 gets 175 and column 2 gets 87.
     * For width 200: 200-21-20 = 159, so column 1 is raised to 100. When the remainder is not
     * positive (width 0 gives -21), fixed widths are used instead.
     */
    protected int doGetColumnWidth(int columnIndex, int width) {
        width = width - 21 - Math.min(100, (int) (0.1 * width));
        switch (columnIndex) {
            case 0:
                return 21;
            case 1:
                if (width > 0) {
                    return Math.max(100, (int) (0.2 * width));
                }
                return 350;
            case 2:
                if (width > 0) {
                    return Math.max(50, (int) (0.1 * width));
                }
                return 70;
            case 3:
                if (width > 0) {
                    return Math.max(100, (int) (0.2 * width));
                }
                return 450;
            case 4:
                if (width > 0) {
                    return Math.max(50, (int) (0.1 * width));
                }
                return 60;
            case 5:
                if (width > 0) {
                    return Math.max(50, (int) (0.1 * width));
                }
                return 100;
            case 6:
                if (width > 0) {
                    return Math.max(50, (int) (0.1 * width));
                }
                return 140;
            case 7:
                if (width > 0) {
                    return Math.max(100, (int) (0.2 * width));
                }
                return 100;
            default:
                return 100;
        }
    }

    /**
     * Opens the stored task's view when the first selected cell is in column 3; selections in
     * other columns are ignored.
     */
    class TableSelectionListener implements SelectionListener {
        CommonTableViewer tableViewer;

        public TableSelectionListener(CommonTableViewer tableViewer) {
            this.tableViewer = tableViewer;
        }

        @Override
        public void widgetSelected(SelectionEvent e) {
            Point[] selectedCells = tableViewer.getSelectedCells();
            if (selectedCells == null || selectedCells.length == 0) {
                return;
            }
            // Point.x holds the column and Point.y the row of the selected cell.
            int colIndex = selectedCells[0].x;
            int rowIndex = selectedCells[0].y;
            StorageTask storageTask = (StorageTask) tableViewer.getElement(rowIndex);
            if (colIndex != 3) {
                return;
            }
            GUIUtil.viewStorageTaskView(getShell(), pluginParam, storageTask);
            // Resets the table's selection with -1 after the view has been opened.
            tableViewer.setSelection(-1);
        }

        @Override
        public void widgetDefaultSelected(SelectionEvent e) {
            // Default selection is handled the same way as a plain selection.
            widgetSelected(e);
        }
    }

    /**
     * Tab folder for the lower pane, with the maximize button hidden after the inherited init.
     */
    class SummaryTabFolder extends CommonTabFolder {

        public SummaryTabFolder(Composite parent) {
            super(parent, 8652928);
        }

        @Override
        protected void init() {
            super.init();
            setMaximizeVisible(false);
        }
    }

    // 自身重作
    @Override
    protected void redoTask(CommonTableViewer table, int row, String sql) {
        // Redoes one row of a storage-task table. The visible row goes through getRealRow, the
        // viewer's task id for that index is parsed into an MbbDataPosition, and the position is
        // passed to redo. A non-empty sql becomes a one-entry map for that position; otherwise the
        // map stays null.
        Object element = table.getElement(row);
        if (element == null) {
            return;
        }
        // The cast requires the table passed in to be a StorageTaskTableViewer.
        StorageTaskTableViewer storageTaskTableViewer = (StorageTaskTableViewer) table;
        List<MbbDataPosition> selectTaskIds = new ArrayList<MbbDataPosition>();
        Map<MbbDataPosition, String> sqlMap = null;
        if (element instanceof StorageTask) {
            StorageTask storageTask = (StorageTask) element;
            // Only ERROR and CANCELED rows are redone, the same test the failed table's menu uses.
            if (storageTask.getTaskStatus() != TaskStatus.ERROR.ordinal() && storageTask.getTaskStatus() != TaskStatus.CANCELED.ordinal()) {
                return;
            }
            long i = storageTaskTableViewer.getRealRow(row);
            MbbDataPosition position = MbbDataPosition.keyToObject(storageTaskTableViewer.getTaskId(i));
            // A task id that does not yield a position skips the redo.
            if (position == null) {
                return;
            }
            if (CStringUtil.isNotEmpty(sql)) {
                sqlMap = new HashMap<MbbDataPosition, String>();
                sqlMap.put(position, sql);
            }
            selectTaskIds.add(position);
        }
        // Elements that are not StorageTask leave the list empty, and nothing is redone.
        if (selectTaskIds.size() == 0) {
            return;
        }
        redo(selectTaskIds, sqlMap, false);
    }
}
