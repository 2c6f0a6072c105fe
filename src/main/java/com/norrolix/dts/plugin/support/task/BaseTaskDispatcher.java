/*
 * Dispatches batches of tasks, produced elsewhere and queued through addObject, either to the
 * local executor or to remote agents taken from a bounded agent pool. An empty batch marks the end
 * of input, and taskCanceled also queues one to stop the loop. For TRANSFORM plugins with
 * dependency analysis enabled, each batch is first scanned for key-constraint links between drop,
 * delete, copy and add-key tasks; tasks whose prerequisites are not yet processed are held back
 * and merged into the next batch. Agents report through updateExecutor, which returns the agent to
 * the pool, merges processed names into processedTaskMap and sets the status of sent tasks by
 * their remote id. updateExecutorLock guards processedTaskMap and sendedTaskMap, which the
 * dispatch thread and these report callbacks share.
 */
package com.norrolix.dts.plugin.support.task;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.task.ITask;
import com.norrolix.common.task.TaskStatus;
import com.norrolix.common.util.MiscUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.agent.DtsAgentClient;
import com.norrolix.dts.agent.model.DtsAgentInfo;
import com.norrolix.dts.agent.model.SendTask;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.ForeignKey;
import com.norrolix.dts.core.model.ForeignKeyRefedTable;
import com.norrolix.dts.core.model.GlobalStrategyConfigs;
import com.norrolix.dts.core.model.ObjectStrategyConfigs;
import com.norrolix.dts.core.model.PluginType;
import com.norrolix.dts.core.model.PrimaryKey;
import com.norrolix.dts.core.model.Strategy;
import com.norrolix.dts.core.model.Table;
import com.norrolix.dts.core.model.UniqueKey;
import com.norrolix.dts.core.transformer.BaseExecutor;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.dts.plugin.dm7.excel.task.SaveExcelWorkbookTask;
import com.norrolix.dts.plugin.dm7.word.task.SaveWordTask;
import com.norrolix.dts.plugin.dm7.xml.task.SaveXMLTask;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * @describe 任务调度类
 */
public class BaseTaskDispatcher extends BaseDispatcher {
    /**
     * Bounded queue of task batches, sized by the taskBufSize strategy. It is set to null once the
     * end marker is taken, so addObject then drops new batches; volatile so producer threads see
     * that.
     */
    private volatile BlockingQueue<List<ITask>> taskBuf;
    /**
     * Names reported as processed by agents, grouped under an integer key; analyzeTasks reads keys
     * 3, 15, 16, 17 and 19. Guarded by updateExecutorLock, and set to null by stopLocal.
     */
    private Map<Integer, List<String>> processedTaskMap = new HashMap<Integer, List<String>>();
    /**
     * Remote task id to task, for tasks sent to an agent and still awaiting a status report;
     * entries leave when a status arrives or the send fails.
     */
    private Map<Integer, ITask> sendedTaskMap = new HashMap<Integer, ITask>();
    /**
     * Tasks handed to the executor or an agent, shown by getProgress.
     */
    private long dispatchTaskCount = 0;
    /**
     * Number of deferred tasks after the latest analysis, shown by getProgress; reset to 0 before
     * the final drain.
     */
    private long lastTaskCount = 0;
    /**
     * Next remote task id; prepareSendTasks hands out 0, 1, 2 and so on, one per task.
     */
    protected int taskId = 0;

    public BaseTaskDispatcher(IPluginer iPluginer, BaseExecutor baseExecutor) {
        super(iPluginer, baseExecutor);
        // ArrayBlockingQueue rejects a capacity below 1 with IllegalArgumentException, so
        // taskBufSize must be positive.
        taskBuf = new ArrayBlockingQueue<List<ITask>>(iPluginer.getMetaData().getConfig().getStrategyConfig(GlobalStrategyConfigs.taskBufSize).intValue());
    }

    @Override
    public String getTaskName() {
        return Messages.getMessage("tasktype.name.analyze_depend");
    }

    @Override
    protected void createAgentBuf() {
        // The spare slot leaves room for the extra agent taskCanceled inserts with add, which
        // would throw IllegalStateException on a full queue.
        if (relateAgents != null)
            agentBuf = new ArrayBlockingQueue<DtsAgentInfo>(relateAgents.size() + 1);//容量比关联代理数多1
    }

    @Override
    public void addObject(Object object) {
        try {
            // Reads the volatile field once so the null check and the put use the same queue.
            BlockingQueue<List<ITask>> buf = taskBuf;
            if (buf == null || canceled)
                return;
            // The list is queued as is and later modified by the dispatch loop; an empty list ends
            // that loop.
            List<ITask> o = (List<ITask>) object;
            // Blocks while the queue is full; total grows only after the batch is queued.
            buf.put(o);
            total += o.size();
        } catch (InterruptedException e) {
            // The interrupt flag is restored and the batch is not queued.
            Thread.currentThread().interrupt();
            e.printStackTrace();
        }
    }

    @Override
    protected void doDispathcer() throws Throwable {
        List<ITask> batchTasks;
        // Dependency analysis runs only for TRANSFORM plugins whose private config enables
        // analyDepend.
        boolean needAnalyTaskDepend = transformer.getPluginType() == PluginType.TRANSFORM && transformer.getMetaData().getPrivateConfig().analyDepend;
        // Tasks held back in earlier rounds, carried into the next batch until they can run.
        List<ITask> lastTasks = new ArrayList<ITask>();
        while (true) {
            batchTasks = null;
            //取分析后的任务
            batchTasks = taskBuf.take();
            // An empty batch is the end marker; nulling taskBuf makes addObject discard anything
            // that arrives later.
            if (batchTasks.size() == 0) {
                taskBuf = null;
                break;
            }

            // After cancellation, batches are taken and dropped until the end marker arrives.
            if (canceled)
                continue;

            // Deferred tasks rejoin the new batch, e.g. batch [A, B] plus deferred [C] becomes [A,
            // B, C] before analysis.
            batchTasks.addAll(lastTasks);
            lastTasks.clear();

            //分析依赖关系
            if (needAnalyTaskDepend) {
                List<ITask> waitTasks;
                updateExecutorLock.lock();
                try {
                    // The lock is held because updateExecutor merges agent reports into
                    // processedTaskMap on another thread.
                    waitTasks = analyzeTasks(batchTasks, processedTaskMap, false);
                } finally {
                    updateExecutorLock.unlock();
                }
                // Tasks that must wait leave this batch and are kept for the next round.
                if (waitTasks.size() > 0) {
                    lastTasks.addAll(waitTasks);
                    batchTasks.removeAll(waitTasks);
                }
                lastTaskCount = lastTasks.size();
            }

            //分发任务
            List<ITask> processedTasks = new ArrayList<ITask>();
            // Sorts batchTasks in place and fills processedTasks with every task that was run or
            // settled.
            doDispatchTasks(batchTasks, processedTasks);
            //如果任务没有处理完毕则添加到等待任务列表
            batchTasks.removeAll(processedTasks);
            if (batchTasks.size() > 0)
                lastTasks.addAll(batchTasks);
            processedTasks.clear();
        }

        // Final pass with emptyBuf true only links dependencies among the leftovers; its returned
        // wait list is ignored because no later batch will come.
        if (needAnalyTaskDepend && lastTasks.size() > 0) {
            updateExecutorLock.lock();
            try {
                analyzeTasks(lastTasks, processedTaskMap, true);
            } finally {
                updateExecutorLock.unlock();
            }
        }

        lastTaskCount = 0;

        // Leftover tasks are dispatched until each one has run or been settled.
        processLastTasks(lastTasks);
    }

    /**
     * Repeats dispatch passes until every leftover is marked processed; on cancellation
     * doDispatchTasks marks all tasks processed, which ends the loop.
     */
    private void processLastTasks(List<ITask> lastTasks) throws Exception {
        List<ITask> processedTasks = new ArrayList<ITask>();
        while (true) {
            if (lastTasks.size() <= 0)
                break;
            doDispatchTasks(lastTasks, processedTasks);
            lastTasks.removeAll(processedTasks);
            processedTasks.clear();
        }
    }

    /**
     * @Description 分发任务
     */
    protected void doDispatchTasks(List<ITask> taskContainers, List<ITask> processedTasks) throws Exception {
        //只对TRANSFORM类型的任务排序
        if (transformer.getPluginType() == PluginType.TRANSFORM)
            sortTasks(taskContainers);

        // Entries are expanded two levels: a TaskContainer yields its tasks, and each TaskGroup
        // among those yields its own tasks.
        for (ITask container : taskContainers) {
            List<ITask> runTasks = new ArrayList<ITask>();
            if (container instanceof TaskContainer) {//外键创建的任务组
                TaskContainer taskContainer = (TaskContainer) container;
                runTasks.addAll(taskContainer.getTasks());
            } else
                runTasks.add(container);
            for (ITask t : runTasks) {
                List<ITask> tasks = new ArrayList<ITask>();
                if (t instanceof TaskGroup)//任务组
                    tasks.addAll(((TaskGroup) t).getTasks());
                else
                    tasks.add(t);
                for (ITask task : tasks) {
                    //如果处理线程被停止，则直接加入到处理队列
                    if (canceled) {
                        // On cancellation, tasks are marked processed without running so the
                        // calling loops finish.
                        processedTasks.add(task);
                        continue;
                    }
                    boolean canBeRun = true;
                    // A task already settled earlier in this pass is not run again.
                    if (processedTasks.contains(task)) {
                        continue;
                    }
                    // A dependency still pending blocks the task; one that ended CANCELED or ERROR
                    // does not block it but gives it a cancel message naming that dependency,
                    // except for the save-document tasks.
                    for (ITask dependentTask : task.getDependentTasks()) {
                        if (dependentTask.getTaskStatus() != TaskStatus.FINISHED) {
                            if (dependentTask.getTaskStatus() == TaskStatus.CANCELED || dependentTask.getTaskStatus() == TaskStatus.ERROR) {
                                if (task instanceof SaveWordTask || task instanceof SaveExcelWorkbookTask || task instanceof SaveXMLTask) {//主任务不设置取消原因
                                    // Skips only this dependency, so a save task gets no cancel
                                    // message.
                                    continue;
                                }
                                ((BaseTask) task).setCancelMsg(MessageFormat.format(Messages.getMessage("resulttable.tableitem.cancelDesc"), dependentTask.getTaskName()));
                            } else {
                                canBeRun = false;
                            }
                        }
                    }
                    // The execution dependency must reach FINISHED, CANCELED or ERROR; unlike the
                    // dependencies above, its failure sets no cancel message.
                    if (canBeRun && ((BaseTask) task).getExeDependTask() != null) {
                        TaskStatus taskStatus = ((BaseTask) task).getExeDependTask().getTaskStatus();
                        if (taskStatus != TaskStatus.FINISHED && taskStatus != TaskStatus.CANCELED && taskStatus != TaskStatus.ERROR)
                            canBeRun = false;
                    }
                    // A blocked task is not added to processedTasks, so the caller keeps it for a
                    // later pass.
                    if (!canBeRun)
                        continue;
                    // A task being cancelled gets the user-cancel message and counts as processed
                    // without being sent.
                    if (task.getTaskStatus() == TaskStatus.CANCELING) {
                        ((BaseTask) task).setCancelMsg(Messages.getMessage("resulttable.tableitem.usercancele"));
                    } else if (!canceled) {
                        // The remote id must be assigned first because convertITask and
                        // sendedTaskMap both read it.
                        prepareSendTasks(Arrays.asList(task));
                        sendTasks(Arrays.asList(task));
                        // A synchronous task is polled until it leaves WAITING or RUNNING; remote
                        // status changes arrive through updateExecutor.
                        if (!((BaseTask) task).isAsync()) {//如果是同步任务，等待至任务完成或主线程被取消
                            while (!canceled && (task.getTaskStatus() == TaskStatus.WAITING || task.getTaskStatus() == TaskStatus.RUNNING)) {
                                MiscUtil.sleep(1);
                            }
                        }
                    }
                    // Marked processed once sent; when canceled, sendTasks returns without
                    // sending, so the task is still counted as processed here.
                    processedTasks.add(task);
                }
            }
        }
    }

    /**
     * @Description 为任务分配远程执行的任务id
     */
    protected void prepareSendTasks(List<ITask> taskList) {
        for (ITask task : taskList) {
            // Postfix increment, so the first task gets id 0 and ids rise by one per task.
            task.setData("remoteTaskId", taskId++);
        }
    }

    /**
     * 根据优先级排序任务
     */
    private void sortTasks(List<ITask> taskContainers) {
        // List.sort is stable, so tasks of equal rank keep their relative order, e.g. deferred
        // tasks stay after new tasks of the same type. Containers are ranked by their own task
        // type.
        taskContainers.sort(new Comparator<ITask>() {
            @Override
            public int compare(ITask o1, ITask o2) {
                // Ranks lie between 0 and 99, so the subtraction cannot overflow.
                return getSortNum(o1.getTaskType()) - getSortNum(o2.getTaskType());
            }
        });
    }

    /**
     * Lower ranks dispatch first; e.g. CREATE_SCHEMA (0) precedes CREATE_TABLE (12), COPY_DATA
     * (14), ADD_PRIMARY_KEY (15) and ADD_FOREIGN_KEY (16). Paired drop and create types share one
     * rank.
     */
    private int getSortNum(int type) {
        switch (type) {
            case TaskType.CREATE_SCHEMA:
                return 0;
            case TaskType.DROP_TABLE:
                return 11;
            case TaskType.CREATE_TABLE:
                return 12;
            case TaskType.DROP_VIEW:
            case TaskType.CREATE_VIEW:
                return 23;
            case TaskType.DROP_SEQUENCE:
            case TaskType.CREATE_SEQUENCE:
                return 8;
            case TaskType.CREATE_INDEX:
                return 17;
            case TaskType.CREATE_COMMENT:
                return 21;
            case TaskType.DELETE_ROW:
                return 13;
            case TaskType.COPY_DATA:
                return 14;
            case TaskType.ADD_PRIMARY_KEY:
                return 15;
            case TaskType.ADD_FOREIGN_KEY:
                return 16;
            case TaskType.ADD_UNIQUE:
                return 20;
            case TaskType.ADD_CHECK:
                return 19;
            case TaskType.GRARNT_PRIVILEGE:
                return 22;
            case TaskType.DROP_CLASS:
            case TaskType.CREATE_CLASS:
                return 10;
            case TaskType.DROP_MVIEW:
            case TaskType.CREATE_MVIEW:
                return 24;
            case TaskType.DROP_DIRECTORY:
            case TaskType.CREATE_DIRECTORY:
                return 9;
            case TaskType.ADD_AUTO_INCREMENT:
                return 18;
            case TaskType.DROP_TABLESPACE:
            case TaskType.CREATE_TABLESPACE:
                return 4;
            case TaskType.DROP_USER:
            case TaskType.CREATE_USER:
                return 5;
            case TaskType.DROP_ROLE:
            case TaskType.CREATE_ROLE:
                return 1;
            case TaskType.DROP_PROFILE:
            case TaskType.CREATE_PROFILE:
                return 3;
            case TaskType.GRANT_ROLE_PRIVILEGE:
                return 2;
            case TaskType.GRANT_SYSTEM_PRIVILEGE:
                return 6;
            case TaskType.ALTER_USER_PROFILE:
                return 7;
            case TaskType.CREATE_MVIEW_INDEX:
                return 25;
            case TaskType.GRANT_OBJECT_PRIVILEGE:
                return 26;
        }
        // Types not listed sort after all listed ones.
        return 99;
    }

    protected void sendTasks(List<ITask> sendTasks) throws Exception {
        // After cancellation nothing is sent or counted.
        if (canceled)
            return;
        // Without an agent pool, tasks go straight to the local executor.
        if (agentBuf == null) {
            doSendTasks(null, sendTasks);
            dispatchTaskCount += sendTasks.size();
            return;
        }
        DtsAgentInfo takenAgent = null;
        try {
            // This blocks until updateExecutor or taskCanceled puts an agent back. A taken agent
            // is returned here only when the send throws.
            DtsAgentInfo agent = agentBuf.take();
            takenAgent = agent;
            boolean success = doSendTasks(agent, sendTasks);
            takenAgent = null;
            // For analysis agents the item data is kept; after a remote send it is cleared.
            if (success) {
                if (!agent.isAnalyze()) {
                    for (ITask task : sendTasks) {
                        ((BaseTask) task).clearItem(((BaseTask) task).getItem());//清空已经发送的item
                    }
                }
                dispatchTaskCount += sendTasks.size();
            } else {
                // A failed send is retried with the next agent taken from the pool. The failed
                // agent is not put back here, and each consecutive failure adds one level of
                // recursion.
                sendTasks(sendTasks);
            }
        } catch (Exception e) {
            // Only an exception between take and the return of doSendTasks gives the agent back
            // here.
            if (takenAgent != null)
                agentBuf.offer(takenAgent);
            throw e;
        }
    }

    private boolean doSendTasks(DtsAgentInfo agent, List<ITask> tasks) throws Exception {
        // A null agent or an analysis agent means local execution, which always counts as success.
        if (agent == null || agent.isAnalyze()) {
            executor.addTask(tasks);
            return true;
        }
        // Tasks are registered before sending so that an early status report finds them.
        addSendedTasks(tasks);
        // The finally block unregisters the tasks when the send returns false or throws, so no
        // status report can match them afterward.
        boolean success = false;
        try {
            success = DtsAgentClient.sendTasks(agent, transformer.getPluginType(), transformer.getMetaData().getId(), convertITask(tasks));
        } finally {
            if (!success)
                removeSendedTasks(tasks);
        }
        // A failed send after cancellation counts as success so sendTasks stops retrying.
        if (!success && canceled) {
            return true;
        }
        return success;
    }

    /**
     * Builds the wire form of each task: item, type, names of dependent tasks, name of the
     * execution dependency, item data and remote id. Null or empty input yields an empty list.
     */
    private List<SendTask> convertITask(List<ITask> tasks) {
        List<SendTask> sendTasks = new ArrayList<SendTask>();
        if (tasks == null || tasks.size() == 0) {
            return sendTasks;
        }
        SendTask sendTask;
        for (ITask task : tasks) {
            sendTask = new SendTask();
            sendTask.setItem(((BaseTask) task).getItem());
            sendTask.setTaskType(task.getTaskType());
            if (task.getDependentTasks() != null && task.getDependentTasks().size() > 0) {
                List<String> depTasks = new ArrayList<>();
                for (ITask dependTask : task.getDependentTasks()) {
                    depTasks.add(dependTask.getTaskName());
                }
                sendTask.setDependTasks(depTasks);
            }
            if (((BaseTask) task).getExeDependTask() != null) {
                sendTask.setExeDependTask(((BaseTask) task).getExeDependTask().getTaskName());
            }
            sendTask.setData(((BaseTask) task).getItemData());
            // The remote id comes from prepareSendTasks; it is null if that call was skipped.
            sendTask.setTaskId((Integer) task.getData("remoteTaskId"));
            sendTasks.add(sendTask);
        }
        return sendTasks;
    }

    /**
     * @Description 分析任务之前的依赖关系, 将依赖未处理的任务不发送到远程执行
     */
    protected List<ITask> analyzeTasks(List<ITask> tasks, Map<Integer, List<String>> processedTaskMap, boolean emptyBuf) {
        // Tasks to hold back this round; the caller defers them to the next batch.
        List<ITask> waitTasks = new ArrayList<ITask>();

        // Each map links a drop, delete-row or copy-data task to its destination table when that
        // table has the named key kind.
        Map<ITask, Table> dropPkTableMap = new HashMap<ITask, Table>();
        Map<ITask, Table> dropFkTableMap = new HashMap<ITask, Table>();
        Map<ITask, Table> dropUkTableMap = new HashMap<ITask, Table>();
        Map<ITask, Table> deleteRowPkTableMap = new HashMap<ITask, Table>();
        Map<ITask, Table> deleteRowFkTableMap = new HashMap<ITask, Table>();
        Map<ITask, Table> deleteRowUkTableMap = new HashMap<ITask, Table>();
        Map<ITask, Table> copyDataPkTableMap = new HashMap<ITask, Table>();
        Map<ITask, Table> copyDataFkTableMap = new HashMap<ITask, Table>();
        Map<ITask, Table> copyDataUkTableMap = new HashMap<ITask, Table>();

        // Add-key tasks of this batch, in batch order, used to link foreign keys to their
        // referenced keys.
        List<ITask> pkTasks = new ArrayList<ITask>();
        List<ITask> fkTasks = new ArrayList<ITask>();
        List<ITask> ukTasks = new ArrayList<ITask>();
        List<ITask> grantPrivilegeTasks = new ArrayList<ITask>();

        for (ITask task : tasks) {
            //保存授权的任务，因为这个任务要放到最后执行
            if (task.getTaskType() == TaskType.GRANT_OBJECT_PRIVILEGE) {
                // Object grants are always deferred while more batches may follow.
                grantPrivilegeTasks.add(task);
            }
            //按顺序保存主键、唯一键和外键
            else if (task.getTaskType() == TaskType.ADD_PRIMARY_KEY)
                pkTasks.add(task);
            else if (task.getTaskType() == TaskType.ADD_FOREIGN_KEY)
                fkTasks.add(task);
            else if (task.getTaskType() == TaskType.ADD_UNIQUE)
                ukTasks.add(task);

            //分类保存
            if (task.getTaskType() != TaskType.DROP_TABLE && task.getTaskType() != TaskType.DELETE_ROW && task.getTaskType() != TaskType.COPY_DATA)
                continue;
            // Only DROP_TABLE, DELETE_ROW and COPY_DATA tasks get this far.
            Table destTable = ((BaseTask) task).getItem().getDestTable();
            if (destTable == null)
                continue;
            PrimaryKey primaryKey = destTable.getPrimaryKey();
            ForeignKey[] foreignKeys = destTable.getForeignKeys();
            UniqueKey[] uniqueKeys = destTable.getUniqueKey();
            // A table counts as having foreign or unique keys only if the array is non-empty.
            boolean hasPk = primaryKey != null;
            boolean hasFk = (foreignKeys != null && foreignKeys.length > 0);
            boolean hasUk = (uniqueKeys != null && uniqueKeys.length > 0);
            if (task.getTaskType() == TaskType.DELETE_ROW) {
                if (hasPk)
                    deleteRowPkTableMap.put(task, destTable);
                if (hasFk)
                    deleteRowFkTableMap.put(task, destTable);
                if (hasUk)
                    deleteRowUkTableMap.put(task, destTable);
            } else if (task.getTaskType() == TaskType.DROP_TABLE) {
                if (hasPk)
                    dropPkTableMap.put(task, destTable);
                if (hasFk)
                    dropFkTableMap.put(task, destTable);
                if (hasUk)
                    dropUkTableMap.put(task, destTable);
            } else if (task.getTaskType() == TaskType.COPY_DATA) {
                if (hasPk)
                    copyDataPkTableMap.put(task, destTable);
                if (hasFk) {
                    // The continue below moves to the next task, so such a task is also left out
                    // of copyDataUkTableMap.
                    BaseItem transformItem = ((BaseTask) task).getItem();
                    if (transformItem.needCreate()//需要在目标创建表不需要处理外键，在后续的建表任务创建完外键
                            || transformItem.isStrategy(ObjectStrategyConfigs.destIfExist, Strategy.DROP_AND_CREATE)//如果目标表存在策略是"删除并创建"则不需要处理外键
                            || transformItem.contain(ObjectStrategyConfigs.fk))//只映射索引或约束时不需要处理外键
                        continue;
                    copyDataFkTableMap.put(task, destTable);
                }
                if (hasUk)
                    copyDataUkTableMap.put(task, destTable);
            }
        }

        // Grants wait first; the six calls that follow then link drop and delete tasks so
        // referencing tables go before referenced ones, and copy-data tasks so referenced tables
        // are copied first. Each call may add tasks to waitTasks.
        waitTasks.addAll(grantPrivilegeTasks);

        //分析drop table任务机删除表数据任务对主键的依赖
        findDropTableAndDeleteRowTaskDependence(dropFkTableMap, dropPkTableMap, waitTasks, processedTaskMap.get(3), emptyBuf, true);
        //分析drop table任务机删除表数据任务对唯一键的依赖
        findDropTableAndDeleteRowTaskDependence(dropFkTableMap, dropUkTableMap, waitTasks, processedTaskMap.get(3), emptyBuf, false);
        //分析delete table row任务机删除表数据任务对主键的依赖
        findDropTableAndDeleteRowTaskDependence(deleteRowFkTableMap, deleteRowPkTableMap, waitTasks, processedTaskMap.get(15), emptyBuf, true);
        //分析delete table row任务机删除表数据任务对唯一键的依赖
        findDropTableAndDeleteRowTaskDependence(deleteRowFkTableMap, deleteRowUkTableMap, waitTasks, processedTaskMap.get(15), emptyBuf, false);
        //分析复制表数据对主键的依赖任务
        findCopyDataTaskDependence(copyDataFkTableMap, copyDataPkTableMap, waitTasks, processedTaskMap.get(16), emptyBuf);
        //分析复制表数据对唯一键的依赖任务
        findCopyDataTaskDependence(copyDataFkTableMap, copyDataUkTableMap, waitTasks, processedTaskMap.get(16), emptyBuf);

        /**
         * 获取所有的主键唯一键任务，获取当前添加外键任务中被引用的表，该表存在主键或唯一键对应的任务就认为当前外键任务依赖该主键唯一键任务
         */
        boolean analyed = false;
        // Each add-FK task is linked to the first add-PK task and the first add-UK task of its
        // referenced table, if any. If neither is in the batch, the task waits unless keys 17 or
        // 19 list its referenced key, e.g. schema S, table T, columns [a, B] gives "S_T-b-a".
        for (ITask fkTask : fkTasks) {
            analyed = false;
            // Every ADD_FOREIGN_KEY task must be a BaseAddForeignKeyTask, and every
            // ADD_PRIMARY_KEY or ADD_UNIQUE task the matching class, or this cast throws.
            ForeignKey foreignKey = ((BaseAddForeignKeyTask) fkTask).getForeignKey();
            for (ITask pkTask : pkTasks) {
                Table pkTable = ((BaseAddPrimaryKeyTask) pkTask).getItem().getDestTable();
                if (StringUtil.equals(foreignKey.getPkSchemaName(), pkTable.getSchemaName()) && StringUtil.equals(foreignKey.getPkTableName(), pkTable.getName())) {
                    // No link is added when it would close a cycle, i.e. when the key task already
                    // depends on this FK task directly or through a pending chain.
                    if (!fkTask.equals(pkTask) && !isDependent(pkTask, fkTask) && !pkTask.getDependentTasks().contains(fkTask)) {
                        fkTask.addDependentTask(pkTask);
                    }
                    analyed = true;
                    break;
                }
            }
            // The unique-key scan runs even when a primary key matched.
            for (ITask ukTask : ukTasks) {
                Table ukTable = ((BaseAddUniqueTask) ukTask).getItem().getDestTable();
                if (StringUtil.equals(foreignKey.getPkSchemaName(), ukTable.getSchemaName()) && StringUtil.equals(foreignKey.getPkTableName(), ukTable.getName())) {
                    if (!fkTask.equals(ukTask) && !isDependent(ukTask, fkTask) && !ukTask.getDependentTasks().contains(fkTask)) {
                        fkTask.addDependentTask(ukTask);
                    }
                    analyed = true;
                    break;
                }
            }
            //如果该任务已经处理过主键或唯一键就不需要，
            if (!analyed && !emptyBuf) {
                List<String> processedPkTasks = new ArrayList<String>();
                if (processedTaskMap.get(17) != null)
                    processedPkTasks.addAll(processedTaskMap.get(17));
                if (processedTaskMap.get(19) != null) {
                    processedPkTasks.addAll(processedTaskMap.get(19));
                }
                // processedPkTasks is never null here; the check only looks for the referenced key
                // name.
                if (processedPkTasks == null || !processedPkTasks.contains(getFullTableColumnName(getTableFullName(foreignKey.getPkSchemaName(), foreignKey.getPkTableName()), foreignKey.getPkColumnNames())))
                    waitTasks.add(fkTask);
            }
        }

        return waitTasks;
    }

    /**
     * True when task2 is a direct dependency of task1, or is reached through dependencies of
     * task1's own type that are still pending. E.g. A depends on B (same type, RUNNING) and B on C
     * gives true for (A, C); once B is FINISHED, that path is ignored.
     */
    private boolean isDependent(ITask task1, ITask task2) {
        List<ITask> dependentTasks = task1.getDependentTasks();
        if (dependentTasks.contains(task2)) {
            return true;
        }
        for (ITask t : dependentTasks) {
            if (t.getTaskType() == task1.getTaskType() && t.getTaskStatus() != TaskStatus.FINISHED && t.getTaskStatus() != TaskStatus.CANCELED && t.getTaskStatus() != TaskStatus.ERROR && isDependent(t, task2)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @Description 分析drop table与delete table row依赖
     */
    protected void findDropTableAndDeleteRowTaskDependence(Map<ITask, Table> fkTableMap, Map<ITask, Table> pkTableMap, List<ITask> waitTasks, List<String> processedDeleteRowTasks, boolean emptyBuf, boolean isPk) {
        // Null maps are treated as empty, so the loop below is skipped when pkTableMap is null.
        Set<ITask> fkTasks, pkTasks;
        if (fkTableMap == null)
            fkTasks = Collections.emptySet();
        else
            fkTasks = fkTableMap.keySet();
        if (pkTableMap == null)
            pkTasks = Collections.emptySet();
        else
            pkTasks = pkTableMap.keySet();
        ITask pkTask, fkTask;
        Table pkTable, fkTable;
        List<ForeignKeyRefedTable> foreignKeyRefedTables, analyedForeignKeyRefedTables;
        // For each task whose table holds the referenced key, it collects the tables whose foreign
        // keys reference that primary key (isPk) or any of its unique keys.
        for (Iterator<ITask> pkIter = pkTasks.iterator(); pkIter.hasNext(); ) {
            pkTask = pkIter.next();
            pkTable = pkTableMap.get(pkTask);
            foreignKeyRefedTables = new ArrayList<ForeignKeyRefedTable>();
            if (isPk) {
                if (pkTable.getPrimaryKey().getForeignKeyRefedTables() != null)
                    foreignKeyRefedTables.addAll(pkTable.getPrimaryKey().getForeignKeyRefedTables());
            } else if (pkTable.getUniqueKey() != null && pkTable.getUniqueKey().length > 0) {
                for (UniqueKey key : pkTable.getUniqueKey()) {
                    if (key.getForeignKeyRefedTables() != null) {
                        foreignKeyRefedTables.addAll(key.getForeignKeyRefedTables());
                    }
                }

            }
            analyedForeignKeyRefedTables = new ArrayList<ForeignKeyRefedTable>();
            // The list is never null; with no referencing tables the task has nothing to wait for.
            if (foreignKeyRefedTables == null || foreignKeyRefedTables.size() == 0)
                continue;

            // For each referencing table, the first task on that table in fkTableMap is found by
            // schema and name; the key-holding task then depends on it, so the referencing table
            // is handled first.
            for (ForeignKeyRefedTable foreignKeyRefedTable : foreignKeyRefedTables) {
                for (Iterator<ITask> fkIter = fkTasks.iterator(); fkIter.hasNext(); ) {
                    fkTask = fkIter.next();
                    fkTable = fkTableMap.get(fkTask);
                    if (!StringUtil.equals(foreignKeyRefedTable.getSchemaName(), fkTable.getSchemaName()) || !StringUtil.equals(foreignKeyRefedTable.getName(), fkTable.getName()))
                        continue;

                    // When the link would form a cycle or already exists in reverse, the table
                    // still counts as handled.
                    if (!fkTask.equals(pkTask) && !isDependent(fkTask, pkTask) && !pkTask.getDependentTasks().contains(fkTask)) {
                        pkTask.addDependentTask(fkTask);
                        analyedForeignKeyRefedTables.add(foreignKeyRefedTable);
                    } else {
                        analyedForeignKeyRefedTables.add(foreignKeyRefedTable);
                    }
                    break;
                }
            }
            // What remains are referencing tables with no task in this batch.
            foreignKeyRefedTables.removeAll(analyedForeignKeyRefedTables);
            // On the final pass nothing is deferred; only links are made.
            if (!emptyBuf) {
                if (processedDeleteRowTasks != null && processedDeleteRowTasks.size() > 0) {
                    //判断外键引用表的删除任务是否执行
                    analyedForeignKeyRefedTables.clear();
                    for (ForeignKeyRefedTable foreignKeyRefedTable : foreignKeyRefedTables) {
                        // Matched names are removed from the processed list only once every
                        // referencing table is found, so each reported name satisfies one lookup.
                        if (processedDeleteRowTasks.contains(getTableFullName(foreignKeyRefedTable.getSchemaName(), foreignKeyRefedTable.getName()))) {
                            analyedForeignKeyRefedTables.add(foreignKeyRefedTable);
                            continue;
                        }
                        // The first referencing table not reported as processed makes the task
                        // wait.
                        waitTasks.add(pkTask);
                        break;
                    }
                    // Names are consumed only when every remaining referencing table was found,
                    // e.g. referencing tables S_A and S_B both reported: both names are removed;
                    // if only S_A is reported, neither is.
                    foreignKeyRefedTables.removeAll(analyedForeignKeyRefedTables);
                    if (foreignKeyRefedTables.isEmpty()) {
                        for (ForeignKeyRefedTable foreignKeyRefedTable : analyedForeignKeyRefedTables)
                            processedDeleteRowTasks.remove(getTableFullName(foreignKeyRefedTable.getSchemaName(), foreignKeyRefedTable.getName()));
                    }
                }
                // With no processed list, any remaining referencing table means waiting.
                if (foreignKeyRefedTables.size() > 0) {
                    waitTasks.add(pkTask);
                }
            }
        }
    }

    /**
     * @Description 分析复制表数据与主键的依赖关系
     */
    protected void findCopyDataTaskDependence(Map<ITask, Table> fkTableMap, Map<ITask, Table> pkTableMap, List<ITask> waitTasks, List<String> processedCopyDataTasks, boolean emptyBuf) {
        // Unlike findDropTableAndDeleteRowTaskDependence, there is no null handling; analyzeTasks
        // always passes non-null maps.
        Set<ITask> fkTasks = fkTableMap.keySet();
        Set<ITask> pkTasks = pkTableMap.keySet();
        ITask fkTask, pkTask;
        Table fkTable, pkTable;
        // Each copy task with foreign keys is linked to the copy task of each referenced table
        // found in pkTableMap. The analyzed flag lives on the ForeignKey itself, so it lasts
        // across rounds and across the primary- and unique-key calls, and a key matched once is
        // skipped later.
        for (Iterator<ITask> fkIter = fkTasks.iterator(); fkIter.hasNext(); ) {
            fkTask = fkIter.next();
            fkTable = fkTableMap.get(fkTask);
            ForeignKey[] foreignKeys = fkTable.getForeignKeys();
            for (ForeignKey fk : foreignKeys) {
                if (fk.isAnalyed())
                    continue;
                String schemaName = fk.getPkSchemaName();
                String tableName = fk.getPkTableName();
                for (Iterator<ITask> pkIter = pkTasks.iterator(); pkIter.hasNext(); ) {
                    pkTask = pkIter.next();
                    pkTable = pkTableMap.get(pkTask);
                    // The table name is compared with equals, so the referenced table name must
                    // not be null.
                    if (StringUtil.equals(schemaName, pkTable.getSchemaName()) && tableName.equals(pkTable.getName())) {
                        if (fkTask.equals(pkTask) || isDependent(pkTask, fkTask) || fkTask.getDependentTasks().contains(pkTask)) {
                            fk.setAnalyed(true);
                        } else {
                            fkTask.addDependentTask(pkTask);
                            fk.setAnalyed(true);
                        }
                        break;
                    }
                }
            }
            // The final pass only links tasks; it defers nothing.
            if (emptyBuf)
                continue;
            // Only the first unanalyzed key is checked: if its referenced table was reported
            // copied, that name is consumed and the key is marked analyzed; otherwise the task
            // waits.
            if (processedCopyDataTasks != null && processedCopyDataTasks.size() > 0) {
                //假定外键引用表没有处理过
                boolean existDependent = true;
                for (ForeignKey fk : foreignKeys) {
                    if (fk.isAnalyed())
                        continue;
                    if (processedCopyDataTasks.remove(getTableFullName(fk.getPkSchemaName(), fk.getPkTableName()))) {
                        fk.setAnalyed(true);
                        existDependent = false;
                        break;
                    }
                    if (existDependent) {
                        waitTasks.add(fkTask);
                        break;
                    }
                }
            }
            // Any foreign key still unresolved keeps the task waiting, e.g. keys f1 and f2
            // unresolved and f1 just resolved from the processed list: f2 still causes a wait.
            for (ForeignKey fk : foreignKeys) {
                if (!fk.isAnalyed()) {
                    waitTasks.add(fkTask);
                    break;
                }
            }
        }
    }

    /**
     * Joins schema and table with an underscore, e.g. ("S", "T") gives "S_T"; a null part becomes
     * "null".
     */
    private String getTableFullName(String sch, String name) {
        StringBuilder sb = new StringBuilder();
        sb.append(sch).append("_").append(name);
        return sb.toString();
    }

    /**
     * Columns are sorted before lowercasing, so ordering follows the original case: table "S_T"
     * with [a, B] sorts to [B, a] and gives "S_T-b-a". Cloning leaves the caller's array
     * unchanged.
     */
    private String getFullTableColumnName(String tableName, String[] columns) {
        if ((columns == null) || (columns.length == 0)) {
            return tableName;
        }
        String[] sortedColumns = columns.clone();
        Arrays.sort(sortedColumns);
        StringBuilder sb = new StringBuilder();
        sb.append(tableName).append("-");
        for (String columnName : sortedColumns) {
            sb.append(columnName.toLowerCase()).append("-");
        }
        // Removes the trailing separator.
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    @Override
    public void stopLocal() throws Throwable {
        // Passes an empty list to the local executor.
        doSendTasks(null, new ArrayList<ITask>());
        // With the map null, updateExecutor only returns agents and no longer merges reports.
        if (processedTaskMap != null) {
            processedTaskMap.clear();
            processedTaskMap = null;
        }
    }

    /**
     * Registration uses the same lock as updateExecutor, which looks up and removes these entries.
     */
    private void addSendedTasks(List<ITask> tasks) {
        if (tasks == null || tasks.size() == 0)
            return;
        updateExecutorLock.lock();
        try{
            for (ITask task : tasks) {
                sendedTaskMap.put((Integer) task.getData("remoteTaskId"), task);
            }
        }finally {
            updateExecutorLock.unlock();
        }
    }

    private void removeSendedTasks(List<ITask> tasks) {
        updateExecutorLock.lock();
        try {
            for (ITask task : tasks) {
                // Removal works by Integer value, since ids were stored as Integer.
                sendedTaskMap.remove(task.getData("remoteTaskId"));
            }
        } finally {
            updateExecutorLock.unlock();
        }
    }

    @Override
    public void updateExecutor(DtsAgentInfo dtsAgentInfo, Map<Integer, List<String>> remoteProcessedTaskMap, Map<Integer, TaskStatus> taskStatusMap, boolean filled) {
        updateExecutorLock.lock();
        try {
            // Returning the agent wakes a sendTasks blocked in take; put blocks while the pool is
            // full, with the lock held.
            if (agentBuf != null && dtsAgentInfo != null) {
                agentBuf.put(dtsAgentInfo);
            }

            // After stopLocal, reports only return the agent.
            if (processedTaskMap == null)
                return;
            for (Integer key : remoteProcessedTaskMap.keySet()) {
                if (processedTaskMap.containsKey(key)) {
                    processedTaskMap.get(key).addAll(remoteProcessedTaskMap.get(key));
                } else {
                    // The reported list itself is stored, so later reports append to that same
                    // list.
                    processedTaskMap.put(key, remoteProcessedTaskMap.get(key));
                }
            }

            // Status is applied only to ids this dispatcher registered; each is applied once and
            // then removed, and unknown ids are ignored.
            for (Integer taskId : taskStatusMap.keySet()) {
                if (sendedTaskMap.containsKey(taskId)){
                    ((BaseTask) sendedTaskMap.get(taskId)).setTaskStatus(taskStatusMap.get(taskId));
                    sendedTaskMap.remove(taskId);
                }
            }
        } catch (InterruptedException e) {
            // An interrupt during put skips the rest of this report.
            e.printStackTrace();
        } finally {
            updateExecutorLock.unlock();
        }
    }

    @Override
    public void taskFailed(Throwable t) {
        // The flag is set before the superclass handles the failure, so the dispatch loop stops
        // sending.
        canceled = true;
        super.taskFailed(t);
    }

    @Override
    public void taskCanceled(String cause) {
        canceled = true;
        // Once the dispatch loop has consumed the end marker, taskBuf is null and there is nothing
        // to unblock.
        if (taskBuf != null) {
            taskBuf.clear();
            // Producers blocked in put may refill the queue right after the clear, so the marker
            // is offered until it fits. It ends the dispatch loop, and the extra agent wakes a
            // sendTasks blocked in take.
            while (!taskBuf.offer(new ArrayList<ITask>())) {
                taskBuf.clear();
            }
            if (relateAgents != null && relateAgents.size() > 0) {
                agentBuf.add(relateAgents.get(0));
            }
        }
        super.taskCanceled(cause);
    }

    @Override
    public String getProgress() {
        // Arguments: tasks queued, tasks dispatched, tasks neither dispatched nor deferred, and
        // tasks deferred.
        return Messages.getMessage("dts.task.BaseTaskDispatcher.progress", new Object[]{total,
                (dispatchTaskCount), (total - dispatchTaskCount - lastTaskCount), lastTaskCount});
    }
}
