/*
 * Shows the progress and results of a task run as a table, with one row per task, and lets the
 * user filter, inspect, cancel and redo tasks. Rows come from the inherited taskList.
 * updateContentComposite walks that list, and refreshTableViewer adds, refreshes or removes each
 * row by calling isFilteredTask. When either filter widget changes, the table is rebuilt from the
 * whole list. Clicking the message column opens an error view or a compare-result dialog, and the
 * context menu's two actions delegate to the inherited executor and redo logic. createFilterComp
 * must run before any refresh, because isFilteredTask reads filterText and filterTypeCombo
 * directly.
 */
package com.norrolix.dts.plugin.support.gui.wizard;

import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.table.TableCell;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.task.ITask;
import com.norrolix.common.task.TaskStatus;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.Constant;
import com.norrolix.dts.core.log.Paths;
import com.norrolix.dts.core.log.task.FailTaskReader;
import com.norrolix.dts.core.data.reader.MultiTaskReader;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.StorageTask;
import com.norrolix.dts.core.model.TaskDirectory;
import com.norrolix.dts.core.model.TaskFilter;
import com.norrolix.dts.plugin.support.gui.GUIUtil;
import com.norrolix.dts.plugin.support.gui.dialog.compare.CompareResultDialog;
import com.norrolix.dts.plugin.support.task.BaseTask;
import com.norrolix.dts.plugin.support.task.TaskType;
import com.norrolix.dts.plugin.support.task.compare.BaseCompareTask;
import com.norrolix.tool.resource.image.Images;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Text;

/**
 * 迁移数据等为表时实现的基类
 */
public class BaseExecuteTablePage extends BaseExecutePage {

    /** 任务表格组件 */
    protected TaskTableViewer         taskTableViewer;

    /** 任务过滤类型下拉框 */
    private Combo                     filterTypeCombo;

    /** 过滤文本框，根据任务名进行过滤 */
    private Text                      filterText;

    /** 任务结果项查看错误原因时使用的手型光标 */
    private Cursor                    handCursor;

    /**
     * Context-menu action that cancels one task; its enabled state is recomputed each time the
     * menu is about to show.
     */
    private IAction                   cancelTaskAction;

    /**
     * Context-menu action that redoes one failed or canceled task; it is enabled only after the
     * executor has finished.
     */
    private IAction                   redoTaskAction;

    /**
     * Passes "Execute" as the page name to the superclass.
     */
    public BaseExecuteTablePage() {
        super("Execute");
    }

    /**
     * @return help提示名称， 所在点击Help访问联机帮助文档提供依据
     */
    @Override
    protected String getHelpContextId() {
        return "com.norrolix.dts.TransformExecute";
    }

    /**
     * 初始化结果的组件，该组件主要显示执行结果统计情况
     */
    @Override
    protected void createContentComposite(Composite rootComposite) {
        // Status line above the table; the inherited updateStatusLabel writes the run summary into
        // it.
        statusLabel = new Label(rootComposite, SWT.NULL);
        statusLabel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

        taskTableViewer = new TaskTableViewer(rootComposite);
        taskTableViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // Sets the seven column headers by index: 0 is a blank icon column, 1 task, 2 status, 3
        // message, 4 lob, 5 linenum and 6 time. Code below hard-codes 3 as the message column and
        // 6 as the sortable time column, so reordering these headers breaks those checks.
        taskTableViewer.setElements(new String[] { "", Messages.getMessage("resulttable.column.task"),
                Messages.getMessage("resulttable.column.status"), Messages.getMessage("resulttable.column.message"),
                Messages.getMessage("resulttable.column.lob"), Messages.getMessage("resulttable.column.linenum"),
                Messages.getMessage("resulttable.column.time") }, null);
        taskTableViewer.addSelectionListener(new TableSelectionListener());
        // 判断是否为发生错误的结果项对应的鼠标的位置
        handCursor = new Cursor(taskTableViewer.getTable().getDisplay(), SWT.CURSOR_HAND);
        taskTableViewer.getTable().addMouseTrackListener(new MouseTrackListener() {
            @Override
            public void mouseHover(MouseEvent e) {
                // Finds the cell under the pointer. The hand cursor shows only over the message
                // column of a task that is ERROR or CANCELED or carries "w" data, which are the
                // rows whose message can be clicked for details.
                ViewerCell cell = taskTableViewer.getProxy().getCell(new Point(e.x, e.y));
                if (cell != null && cell.getColumnIndex() == 3) {
                    ITask task = (ITask) cell.getElement();
                    if (task.getTaskStatus() == TaskStatus.ERROR || task.getTaskStatus() == TaskStatus.CANCELED
                            || task.getData("w") != null) {
                        taskTableViewer.getTable().setCursor(handCursor);
                        return;
                    }
                }
                // Every other position, including empty table area, restores the default cursor.
                taskTableViewer.getTable().setCursor(null);
            }

            @Override
            public void mouseExit(MouseEvent e) {
                taskTableViewer.getTable().setCursor(null);
            }

            @Override
            public void mouseEnter(MouseEvent e) {
            }
        });

        // 双击事件
        taskTableViewer.addDoubleClickListener(new IDoubleClickListener() {

            @Override
            public void doubleClick(DoubleClickEvent event) {
                // Opens the detail dialog for the first selected row only, even when several rows
                // are selected.
                openTaskDetailDialog((ITask) ((StructuredSelection) event.getSelection()).getFirstElement());
            }
        });

        // 右键菜单列表
        MenuManager menuManager = new MenuManager();
        cancelTaskAction = new CancelTaskAction();
        redoTaskAction = new RedoTaskAction();
        menuManager.add(cancelTaskAction);
        menuManager.add(redoTaskAction);
        // The menu is built once and attached to the table; only the enabled state of its actions
        // changes afterwards.
        Menu menu = menuManager.createContextMenu(taskTableViewer.getTable());
        taskTableViewer.getTable().setMenu(menu);
        menuManager.addMenuListener(new IMenuListener() {

            @Override
            public void menuAboutToShow(IMenuManager manager) {
                // A right-click on empty table space leaves no focus cell, so both actions are
                // disabled and nothing is read from the table.
                TableCell focusCell = taskTableViewer.getFocusCell();
                if (focusCell == null) {
                    cancelTaskAction.setEnabled(false);
                    redoTaskAction.setEnabled(false);
                    return;
                }
                // Cancel needs a RUNNING or WAITING task, while redo needs the whole run finished
                // and the task in ERROR or CANCELED. The two actions are therefore never enabled
                // at the same time.
                ITask task = (ITask) taskTableViewer.getElement(focusCell.getRow());
                // 任务取消按钮可用状态
                cancelTaskAction
                        .setEnabled(task.getTaskStatus() == TaskStatus.RUNNING || task.getTaskStatus() == TaskStatus.WAITING);
                // 重做按钮可用状态
                redoTaskAction.setEnabled(executor.isFinished()
                        && (task.getTaskStatus() == TaskStatus.ERROR || task.getTaskStatus() == TaskStatus.CANCELED));

            }
        });
    }

    /**
     * 清理结果列表
     */
    @Override
    protected void clearContentComposite() {
        // Removes every row; taskList itself is not touched.
        taskTableViewer.remove(taskTableViewer.getElements());
    }

    /**
     * 初始化结果列表
     */
    @Override
    protected void initContentComposite() {
        // Starts with an empty table. timerExec runs ContentCompositeUpdater on the display thread
        // once updatePeriod milliseconds have passed.
        taskTableViewer.setElements(new ITask[] {});
        // 初始化时启动后台ContentCompositeUpdater的线程。
        getShell().getDisplay().timerExec(updatePeriod, new ContentCompositeUpdater());
    }

    /**
     * 更新结果列表
     */
    @Override
    protected void updateContentComposite() throws Throwable {
        // 更新执行状态
        updateStatusLabel(executor != null && executor.isFinished() && !retring);
        // 更新结果列表
        for (ITask task : taskList) {
            // Adds, refreshes or removes this task's row according to the current filters.
            refreshTableViewer(task);
            // 标记已完成的非比较任务
            if (task.getTaskType() != TaskType.ANALYZE_TABLE && task.getTaskStatus() != TaskStatus.RUNNING) {
                // Marks each finished task that is not ANALYZE_TABLE with "rf" = 1. The null check
                // writes the mark only once per task.
                if (task.getTaskStatus() == TaskStatus.FINISHED && task.getData("rf") == null) {
                    task.setData("rf", 1);
                }
            }
            // 如果任务运行时，选择结果项的但却不是运行中的任务
            Object[] infos = taskTableViewer.getSelectionElements();
            if (infos != null && infos.length > 0) {
                ITask t = (ITask) infos[0];
                if (t.getTaskStatus() != TaskStatus.RUNNING && task.getTaskStatus() == TaskStatus.RUNNING) {
                    taskTableViewer.selectElement(task);
                }
            }
        }
    }

    /**
     * Inherits the behaviour unchanged; kept as an override point.
     */
    @Override
    protected void beforeRedo() {
        super.beforeRedo();
    }

    /**
     * Inherits the behaviour unchanged; kept as an override point.
     */
    @Override
    protected void redo() {
        super.redo();
    }

    /**
     * 读取失败或取消任务
     * 
     * @param selectedList
     * @param taskReader
     * @param taskUpdateMap 
     * @return 任务对象
     */
    @Override
    protected List<ITask> getRedoTasks(List<Integer> selectedList, FailTaskReader taskReader,
            Map<Integer, String> taskUpdateMap) {
        // Walks the stored tasks for the selected ids and maps each failed or canceled one back to
        // its live ITask in taskList. The callback returns true for every stored task, including
        // skipped ones.
        List<ITask> selectedTasks = new ArrayList<ITask>();
        taskReader.traverseTask(selectedList, (TaskDirectory td, StorageTask task) -> {
            // ANALYZE_TABLE tasks are never redone from this page.
            if (task.getTaskType() == TaskType.ANALYZE_TABLE) {
                return true;
            }
            // StorageTask keeps status as an int, so it is compared with the enum ordinals.
            if (task.getTaskStatus() == TaskStatus.CANCELED.ordinal()
                    || task.getTaskStatus() == TaskStatus.ERROR.ordinal()) {
                try {
                    BaseItem item = (BaseItem) task.getItem();
                    // A user-edited definition keyed by the task directory id replaces the
                    // destination definition, and auto-generation is switched off so that the
                    // edited text is kept.
                    if (taskUpdateMap != null && taskUpdateMap.size() > 0
                            && taskUpdateMap.containsKey(td.getId())) {
                        item.getDestObject().setDefinitionAutoGenerated(false);
                        item.getDestObject().setDefinition(taskUpdateMap.get(td.getId()));
                    }
                    // 恢复重做时，限制重做的任条件
                    for (ITask t : taskList) {
                        // Matches by task name among live tasks still in ERROR or CANCELED. The
                        // stored source and destination objects and the directory are copied onto
                        // the live task, and break takes only the first name match.
                        if ((t.getTaskStatus() == TaskStatus.ERROR || t.getTaskStatus() == TaskStatus.CANCELED)
                                && t.getTaskName().equals(task.getTaskName())) {
                            ((BaseTask) t).getItem().setSourceObject(item.getSourceObject());
                            ((BaseTask) t).getItem().setDestObject(item.getDestObject());
                            ((BaseTask) t).setTaskDirectory(td);
                            selectedTasks.add(t);
                            break;
                        }
                    }
                } catch (Exception e) {
                    // A failure on one task prints the trace and leaves that task out of the
                    // returned list.
                    e.printStackTrace();
                }
            }
            return true;
        });
        return selectedTasks;
    }

    /**
     * 根据选择项重做
     * 
     * @param fillTasks
     * @param onlyRedoErrorData
     * @param updateTableColumn
     */
    @Override
    protected void redo(List<ITask> fillTasks, boolean onlyRedoErrorData, boolean updateTableColumn) {
        // Always passes false for updateTableColumn, whatever the caller asked for.
        super.redo(fillTasks, onlyRedoErrorData, false);
    }

    /**
     * 创建过滤组件
     */
    @Override
    protected void createFilterComp(Composite btnComposite) {
        // Assumes the button row uses a GridLayout and widens it by three columns, one each for
        // the label, combo and text field.
        GridLayout layout = (GridLayout) btnComposite.getLayout();
        layout.numColumns = layout.numColumns + 3;
        // 过滤：
        Label filterLabel = new Label(btnComposite, SWT.NONE);
        filterLabel.setText(Messages.getMessage("dts.page.executePage.label.filterLabel.text"));

        createFilterTypeCombo(btnComposite);
        createFilterText(btnComposite);
    }

    /** 创建过滤组件 */
    protected void createFilterTypeCombo(Composite btnComposite) {
        // 1.过滤类型
        filterTypeCombo = new Combo(btnComposite, (SWT.BORDER | SWT.READ_ONLY));
        // The item order is the index read by the switch in isFilteredTask: 0 all, 1 executed, 2
        // not executed, 3 success, 4 failed, 5 canceled, 6 executing, 7 waiting. Reordering these
        // items changes which statuses each choice keeps.
        filterTypeCombo.setItems(new String[] { Messages.getMessage("dts.page.executePage.filter.type.all"),
                Messages.getMessage("dts.page.executePage.filter.type.excuted"),
                Messages.getMessage("dts.page.executePage.filter.type.noexcuted"),
                Messages.getMessage("dts.page.executePage.filter.type.success"),
                Messages.getMessage("dts.page.executePage.filter.type.failed"),
                Messages.getMessage("dts.page.executePage.filter.type.canceled"),
                Messages.getMessage("dts.page.executePage.filter.type.executing"),
                Messages.getMessage("dts.page.executePage.filter.type.waiting")});
        // Selecting before the listener is added means creation does not trigger a rebuild.
        filterTypeCombo.select(0);
        filterTypeCombo.addModifyListener(new ModifyListener() {

            @Override
            public void modifyText(ModifyEvent e) {
                // Clears the table and refills it with every task in taskList that passes both
                // filters.
                taskTableViewer.remove(taskTableViewer.getElements());
                List<ITask> filterTasks = filter(taskList);
                taskTableViewer.setElements(filterTasks.toArray(new ITask[] {}));
            }
        });
    }

    /** 创建过滤组件 */
    protected void createFilterText(Composite btnComposite) {
        filterText = new Text(btnComposite, SWT.BORDER);
        filterText.setToolTipText(Messages.getMessage("dts.page.executePage.filter.text.tip"));
        filterText.setMessage(Messages.getMessage("dts.page.executePage.filter.text.tip"));
        GridData gd = new GridData(SWT.FILL, SWT.FILL, false, false);
        // Fixed 100-pixel hint; the field does not grow with the row.
        gd.widthHint = 100;
        filterText.setLayoutData(gd);
        filterText.addModifyListener(new ModifyListener() {

            @Override
            public void modifyText(ModifyEvent e) {
                // Every keystroke triggers a full rebuild from taskList.
                taskTableViewer.remove(taskTableViewer.getElements());
                List<ITask> filterTasks = filter(taskList);
                taskTableViewer.setElements(filterTasks.toArray(new ITask[] {}));
            }
        });
    }

    /** 根据过滤条件判断任务是否需要过滤掉 */
    protected boolean isFilteredTask(ITask task) {
        // The name check comes first and is a case-insensitive substring match. For example, the
        // text "ord" keeps a task named "ORDERS" and hides "ITEMS" before its status is looked at.
        String filtertext = filterText.getText();
        if (StringUtil.isNotEmpty(filtertext)) {
            if (!task.getTaskName().toLowerCase().contains(filtertext.toLowerCase())) {
                return true;
            }
        }
        // A return of true hides the task. Case 1 keeps CANCELED, FINISHED and ERROR tasks, while
        // case 2 keeps only RUNNING and WAITING ones.
        switch (filterTypeCombo.getSelectionIndex()) {
            case 0:
                return false;
            case 1:
                if (task.getTaskStatus() == TaskStatus.CANCELED || task.getTaskStatus() == TaskStatus.FINISHED
                        || task.getTaskStatus() == TaskStatus.ERROR) {
                    return false;
                }
                return true;
            case 2:
                if (task.getTaskStatus() != TaskStatus.RUNNING && task.getTaskStatus() != TaskStatus.WAITING) {
                    return true;
                }
                return false;
            case 3:
                if (task.getTaskStatus() == TaskStatus.FINISHED) {
                    return false;
                }
                return true;
            case 4:
                if (task.getTaskStatus() == TaskStatus.ERROR) {
                    return false;
                }
                return true;
            case 5:
                if (task.getTaskStatus() == TaskStatus.CANCELED) {
                    return false;
                }
                return true;
            case 6:
                if (task.getTaskStatus() == TaskStatus.RUNNING) {
                    return false;
                }
                return true;
            case 7:
                if (task.getTaskStatus() == TaskStatus.WAITING) {
                    return false;
                }
                return true;
        }
        // Reached when no combo item is selected (index -1), so nothing is hidden by status.
        return false;
    }

    /**
     * 释放占用的资源
     */
    @Override
    public void dispose() {
        // The cursor is released here because it was created by this page.
        if (handCursor != null) {
            handCursor.dispose();
        }
        super.dispose();
    }

    /**
     * 初始化表格
     * 
     * @param tasks
     */
    @Override
    protected void refreshBeforeTasksStarted(List<ITask> tasks) {
        // The flag makes only the first call build the table; later calls return before reaching
        // the superclass.
        if (hasRefreshBeforeTasksStarted) {
            return;
        }
        setTasksToTaskCmp(tasks);
        super.refreshBeforeTasksStarted(tasks);
    }

    protected void setTasksToTaskCmp(List<ITask> tasks) {
        // Firing the combo's Modify listener rebuilds the table from taskList through the current
        // filters.
        filterTypeCombo.notifyListeners(SWT.Modify, null);
    }

    protected void addTasksToTaskCmp(List<ITask> tasks) {
        // Appends the tasks that pass the filters without clearing the existing rows.
        List<ITask> filterTasks = filter(tasks);
        taskTableViewer.add(filterTasks.toArray(new ITask[] {}));
    }

    /**
     * Keeps the input order and returns a new list, leaving the input unchanged.
     */
    protected List<ITask> filter(List<ITask> tasks) {
        List<ITask> filterTasks = new ArrayList<ITask>();
        for (ITask task : tasks) {
            if (!isFilteredTask(task)) {
                filterTasks.add(task);
            }
        }
        return filterTasks;
    }

    /**
     * 任务正常/异常结束后执行
     * 
     * @param allGood
     *            正常完成 true，异常完成 false
     */
    @Override
    protected void refreshAfterTasksFinished(boolean allGood) {
        // Shows the final status whether the run ended normally or not.
        updateStatusLabel(true);
    }

    /**
     * 更新表格显示
     */
    private void refreshTableViewer(ITask info) {
        // There are three cases. A shown row that no longer passes is removed, a shown row that
        // passes is refreshed, and a missing task that passes is appended. For example, under the
        // "failed" filter a running task that turns ERROR gets its row on the next update.
        int r = taskTableViewer.indexOf(info);
        if (r != -1) {
            if (isFilteredTask(info)) {
                taskTableViewer.remove(new Object[] { info }, false);
            } else {
                taskTableViewer.refresh(info);
            }
        } else if (!isFilteredTask(info)) {
            taskTableViewer.add(info);
        }
    }

    /**
     * Left empty; rows change only through the periodic updateContentComposite pass.
     */
    @Override
    protected void refreshTask(ITask task, boolean start, Throwable t, String cause) {
    }

    /** 表格单元格选择监听，点击消息列时查看任务详情 */
    class TableSelectionListener implements SelectionListener {

        @Override
        public void widgetSelected(SelectionEvent e) {
            // Each point is a cell, with x as the column and y as the row.
            Point[] points = taskTableViewer.getSelectedCells();
            if (points == null || points.length == 0) {
                return;
            }
            int col = points[0].x;
            int row = points[0].y;
            ITask task = (ITask) taskTableViewer.getElement(row);
            switch (col) {
                case 3:
                    // A finished compare task with differing rows opens the compare dialog. Every
                    // other task with a clickable message opens the error view.
                    if (task instanceof BaseCompareTask) {
                        // 比较任务完成且存在差异时，打开比较结果对话框
                        if (task.getTaskStatus() == TaskStatus.FINISHED && ((BaseCompareTask)task).getDiffRowCount() > 0 ) {
                            Paths paths = getMetaData().getPaths();
                            // Reads the stored copy of the task from the finish and fail logs,
                            // narrowed to this item type, task name and task type.
                            MultiTaskReader read = new MultiTaskReader(paths.getFinishTaskDirectoryFilePath(),
                                    paths.getFinishTaskPath(), paths.getFailTaskDirectoryPath(), paths.getFailTaskPath());
                            BaseItem item = ((BaseCompareTask) task).getItem();
                            TaskFilter filter = new TaskFilter();
                            filter.setItemTypeList(Arrays.asList(new Integer[] { item.getItemType() }));
                            filter.setTaskName(task.getTaskName());
                            filter.setTaskType(task.getTaskType());
                            List<StorageTask> storageTasks = read.readPageDatas(-1L, -1L, filter);
                            // With no stored copy, the method returns without opening a dialog and
                            // keeps the current selection.
                            if (storageTasks == null || storageTasks.size() == 0) {
                                return;
                            }
                            item = (BaseItem) storageTasks.get(0).getItem();
                            // 按转换策略重新填充item
                            if (Constant.CLEAR_ITEM) {
                                try {
                                    getPluginer().fillItem(item, item.getTransformStrategies());
                                } catch (Exception e2) {
                                }
                            }
                            String dataPath = paths.getCompareDataPath();
                            // 是否分目录存放数据
                            if (new File(dataPath).isDirectory()) {
                                dataPath = paths.getCompareDataPath(String.valueOf((Object) task.getData("i")));
                            }
                            CompareResultDialog.openCompareResultDialog(getShell(), getPluginer(), item,
                                    (BaseCompareTask) task, dataPath,
                                    ((Integer) task.getData("i")).intValue());
                            return;
                        } else {
                            // The error view receives the status ordinal together with the task's
                            // "e" and "w" data.
                            GUIUtil.viewTaskError(getShell(), getPluginer(), task.getTaskType(), ((BaseTask) task).getItem(), task.getTaskStatus().ordinal(),
                                    task.getData("e"), task.getData("w"));
                        }
                    } else {
                        GUIUtil.viewTaskError(getShell(), getPluginer(), task.getTaskType(), ((BaseTask) task).getItem(), task.getTaskStatus().ordinal(),
                                task.getData("e"), task.getData("w"));
                    }
                    // Clears the selection after showing the error view.
                    taskTableViewer.setSelection(-1);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void widgetDefaultSelected(SelectionEvent e) {
            // Default selection, such as Enter, is handled exactly like a click.
            widgetSelected(e);
        }
    }

    /**
     * 表格
     */
    public class TaskTableViewer extends CommonTableViewer {

        public TaskTableViewer(Composite parent) {
            super(parent, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.MULTI | SWT.READ_ONLY);
        }

        /**
         * Only the time column, index 6, sorts.
         */
        protected boolean canSort(int column) {
            if (column == 6) {
                return true;
            }
            return false;
        }

        /**
         * 用于计算执行时间排序
         */
        @Override
        protected int compare(int column, Object element1, Object element2) {
            ITask info1 = (ITask) element1;
            ITask info2 = (ITask) element2;
            long pro1 = -1L;
            long pro2 = -1L;
            if (info1.getTaskStatus() == TaskStatus.FINISHED) {
                pro1 = info1.getEndTime() - info1.getStartTime();
            } else if (info1.getTaskStatus() == TaskStatus.RUNNING) {
                pro1 = System.currentTimeMillis() - info1.getStartTime();
            }
            if (info2.getTaskStatus() == TaskStatus.FINISHED) {
                pro2 = info2.getEndTime() - info2.getStartTime();
            } else if (info2.getTaskStatus() == TaskStatus.RUNNING) {
                pro2 = System.currentTimeMillis() - info2.getStartTime();
            }
            if (pro1 == -1 && pro2 != -1) {
                return 1;
            }
            if (pro1 != -1 && pro2 == -1) {
                return -1;
            }
            return (int) (pro1 - pro2);
        }

        @Override
        protected int getColumnWidth(int column) {
            return doGetColumnWidth(column);
        }

        @Override
        protected Color getColumnForeground(Object element, int column) {
            return doGetColumnForeground(element, column);
        }

        @Override
        protected int getColumnStyle(int column) {
            // Columns 0, 2 and 3 are centred and column 1 is left-aligned; the rest use the
            // parent's style.
            switch (column) {
                case 0:
                    return SWT.CENTER;
                case 1:
                    return SWT.LEFT;
                case 2:
                    return SWT.CENTER;
                case 3:
                    return SWT.CENTER;
                default:
                    return super.getColumnStyle(column);
            }
        }

        @Override
        protected Object getColumnText(Object t, int column) {
            return getTaskColumnText((ITask) t, column);
        }

        @Override
        protected Image getColumnImage(Object t, int column) {
            ITask task = (ITask) t;
            // The row icon depends on the task status and its "w" data.
            return getTaskColumnImage(task.getTaskStatus(), task.getData("w"), column);
        }
    }

    /**
     * Pixel widths by column index, matching the seven headers; any other index gets 100.
     */
    protected int doGetColumnWidth(int column) {
        switch (column) {
            case 0:
                return 21;
            case 1:
                return 350;
            case 2:
                return 70;
            case 3:
                return 450;
            case 4:
                return 48;
            case 5:
                return 100;
            case 6:
                return 140;
            default:
                return 100;
        }
    }

    /**
     * Returning null keeps the table's default text color.
     */
    protected Color doGetColumnForeground(Object element, int column) {
        return null;
    }

    class CancelTaskAction extends Action {

        public CancelTaskAction() {
            // The label is formatted with the page's execute type.
            String actionText = Messages.getMessage("common.button.canceldts21", new Object[] { getExecuteType() });
            setText(actionText);
            setToolTipText(actionText);
            setImageDescriptor(ImageFactory.getImageDescriptor(Images.CANCEL));
            setDisabledImageDescriptor(ImageFactory.getImageDescriptor(Images.CANCEL));
        }

        @Override
        public void run() {
            // Acts on the first selected cell, not on the focus cell used when enabling the menu.
            // The status is re-checked because it may have changed since the menu opened.
            Point[] points = taskTableViewer.getSelectedCells();
            if (points.length == 0) {
                return;
            }
            ITask task = (ITask) taskTableViewer.getElement(points[0].y);
            // 如果任务正在执行或等待执行中，单独结束任务
            if (task.getTaskStatus() == TaskStatus.RUNNING || task.getTaskStatus() == TaskStatus.WAITING) {
                // Cancels only this one task, giving the user-cancel message as the reason.
                executor.cancel(Arrays.asList(task), Messages.getMessage("resulttable.tableitem.usercancele"));
            }
        }
    }

    class RedoTaskAction extends Action {

        public RedoTaskAction() {
            String actionText = Messages.getMessage("dts.page.ExecutePage.action.redo");
            setText(actionText);
            setToolTipText(actionText);
            setImageDescriptor(ImageFactory.getImageDescriptor(Images.REVERT));
            setDisabledImageDescriptor(ImageFactory.getImageDescriptor(Images.REVERT));
        }

        @Override
        public void run() {
            // Acts on the first selected cell; the status check below repeats the menu's rule.
            Point[] points = taskTableViewer.getSelectedCells();
            if (points.length == 0) {
                return;
            }
            ITask task = (ITask) taskTableViewer.getElement(points[0].y);
            // 如果任务执行失败或取消
            if (task.getTaskStatus() == TaskStatus.ERROR || task.getTaskStatus() == TaskStatus.CANCELED) {
                // Runs the pre-redo step first, then redoes this single task without restricting
                // it to error data.
                beforeRedo();
                redo(Arrays.asList(task),false,false);
            }
        }
    }
}
