/*
 * Runs a plugin's tasks (transform, compare or estimate) on top of the shared task executor, and
 * re-runs tasks that failed or were canceled. A run can first parse an XML task, then start an
 * analyze task and a dependency dispatcher on a small thread pool. Those producers, upload tasks
 * and tasks sent from other agents put batches into the bounded queue taskBuf, and dispatchTasks
 * drains it batch by batch. dispatchTasks runs each task either synchronously or asynchronously
 * and limits concurrency through pendingAsynTaskCount. The task callbacks log each outcome, store
 * the task, record statuses for remote task ids and free async slots. An empty batch ends the
 * dispatch loop, and afterTasksFinished then waits for the producers, closes the writers and
 * notifies listeners.
 */
package com.norrolix.dts.core.transformer;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.log.Log;
import com.norrolix.common.log.LogFactory;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.task.ITask;
import com.norrolix.common.task.ITaskExecutorListener;
import com.norrolix.common.task.Task;
import com.norrolix.common.task.TaskEvent;
import com.norrolix.common.task.TaskExecutor;
import com.norrolix.common.task.TaskExecutorResult;
import com.norrolix.common.task.TaskStatus;
import com.norrolix.common.util.MiscUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.Globals;
import com.norrolix.dts.agent.DtsAgentClient;
import com.norrolix.dts.agent.model.DtsAgentInfo;
import com.norrolix.dts.agent.model.SendTask;
import com.norrolix.dts.core.data.reader.FailTaskReader;
import com.norrolix.dts.core.log.TaskLogMsgFormater;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.BaseLogData;
import com.norrolix.dts.core.model.BaseSummary;
import com.norrolix.dts.core.model.DtsTaskExecutorResult;
import com.norrolix.dts.core.model.GlobalStrategyConfigs;
import com.norrolix.dts.core.model.ItemStorageTask;
import com.norrolix.dts.core.model.MbbDataDirectory;
import com.norrolix.dts.core.model.PluginParam;
import com.norrolix.dts.core.model.PluginType;
import com.norrolix.dts.core.model.StorageTask;
import com.norrolix.dts.core.model.TransformItem;
import com.norrolix.dts.core.report.ReportGenerator;
import com.norrolix.dts.core.service.TransformServiceException;
import com.norrolix.dts.core.session.DTSSession;
import com.norrolix.dts.plugin.support.task.BaseAnalyzeTask;
import com.norrolix.dts.plugin.support.task.BaseAnalyzeTransformTask;
import com.norrolix.dts.plugin.support.task.BaseCopyDataTask;
import com.norrolix.dts.plugin.support.task.BaseDispatcher;
import com.norrolix.dts.plugin.support.task.BaseParseXmlTask;
import com.norrolix.dts.plugin.support.task.BaseTask;
import com.norrolix.dts.plugin.support.task.BaseUploadXmlFileTask;
import com.norrolix.dts.plugin.support.task.compare.BaseAnalyzeCompareTask;
import com.norrolix.dts.plugin.support.task.compare.BaseCompareTask;
import com.norrolix.dts.plugin.support.task.estimate.BaseAnalyzeEstimateTask;
import com.norrolix.dts.plugin.support.task.estimate.BaseEstimateTask;
import com.norrolix.dts.plugin.support.transformer.BaseTransformer;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Function;

public class BaseExecutor extends TaskExecutor {
    protected static final Log log = LogFactory.getLog(BaseExecutor.class);
    //元数据信息
    protected IPluginer pluginer;

    /**
     * Set true by retryExecute and both redo paths, and false by run. It decides how prepareTask,
     * writeTask, resetCount, getDispatchTaskCount and doExecute behave.
     */
    protected boolean retry = false;//是否为重试

    //任务缓冲区
    protected volatile BlockingQueue<List<ITask>> taskBuf;
    //任务缓冲区大小
    protected int bufSize;

    /**
     * Guards the lazy creation in createTaskBuffer, so concurrent callers end up sharing one
     * queue.
     */
    protected Lock createTaskBufferLock = new ReentrantLock();
    //添加任务需要有并发机制
    protected Lock addTaskBufferLock = new ReentrantLock();
    //分析任务执行结果
    protected volatile long taskHaveAnalyed;
    //分析任务
    protected BaseAnalyzeTask analyzeTask;
    //分析任务Future
    private Future<?> analyzeTaskFuture;
    //远程解析任务
    protected BaseDispatcher analyzeDependTask;
    //异步任务锁
    protected Lock pendingAsynTaskCountLock = new ReentrantLock();
    //表示pendingSynTasks执行完的信号量
    protected Condition startNextCondition = pendingAsynTaskCountLock.newCondition();
    //正在执行的异步任务数
    public volatile int pendingAsynTaskCount;
    //最大线程数
    private int maxThread = -1;
    //远程解析任务Future
    private Future<?> analyzeDependTaskFuture;
    //操作元数据的时间
    private long executeTime;
    //是否结束同步
    private volatile boolean finished = false;
    //解析xml任务
    private BaseParseXmlTask parseXmlTask;
    //反向任务是否清除Item
    protected boolean clearItem = false;
    /**
     * Guards taskStatusMap and processedTaskMap. Task callbacks write them through
     * recordFinishTasks, while the dispatch loop and the SendTaskStatus thread send and clear them
     * through updateFinishTasks.
     */
    private ReentrantLock processTaskLock = new ReentrantLock();
    //记录远程任务状态
    Map<Integer, List<String>> processedTaskMap = new HashMap<Integer, List<String>>();
    //记录远程任务状态
    Map<Integer, TaskStatus> taskStatusMap = new HashMap<Integer, TaskStatus>();
    //执行解析任务的agent信息
    private DtsAgentInfo pluginerAgent;
    //同步agent信息-以及解析agent信息
    private List<DtsAgentInfo> relateAgents;

    /**
     * Empties the batch queue and resets the metadata task before the parent shuts down.
     */
    @Override
    public void shutdown() {
        clearTaskBuffer();
        ITask task = pluginer.getMetaData().getTask();
        if (task != null) {
            task.reset();
        }
        super.shutdown();
    }

    @Override
    public void cancel(List<ITask> tasks, String message) {
        // A null list means cancel everything. Both producers are then canceled and the dispatcher
        // pool is shut down. Setting canceled makes the dispatch loop cancel any batch it still
        // takes instead of running it.
        if (tasks == null || ((analyzeTask != null && tasks.contains(analyzeTask))
                || (analyzeDependTask != null && tasks.contains(analyzeDependTask)))) {
            if (analyzeTask != null)
                analyzeTask.cancel(message);
            if (analyzeDependTask != null)
                analyzeDependTask.cancel(message);
            if (taskDispatcher != null) {
                canceled = true;
                taskDispatcher.shutdown();
            }
        }
        super.cancel(tasks, message);
    }

    /**
     * Runs asynchronously with huntDatas false.
     */
    public boolean run(IPluginer pluginer) {
        return run(pluginer, true, false);
    }

    public boolean run(IPluginer pluginer, boolean async, boolean huntDatas) {
        this.pluginer = pluginer;
        retry = false;
        // Read on every run so that prepareTask and redo use the current private config.
        clearItem = pluginer.getMetaData().getPrivateConfig().clearItem;
        // With remote execution, the only initial task is an upload to the main agent; otherwise
        // execute starts with no initial tasks.
        try {
            //正常执行
            if (pluginer.getMetaData().getConfig().remoteExecute.getValue())
                execute(createRemoteTasks(), async);
            else
                execute(null, async);
        } catch (Throwable e) {
            // Any failure to start is logged and reported as false, not thrown. It ends the run,
            // unsuccessful, so that whoever polls the result sees the end, and its log with the
            // end line, on which the log writer writes the error at once.
            logError(e.getMessage(), e);
            successful = false;
            logEnd();
            finished = true;
            return false;
        }
        // An async run returns true as soon as it has started; a sync run reports the executor's
        // final success.
        return async ? true : isSuccessful();
    }

    /**
     * Builds one upload task for each related agent that is not the analyze agent, and queues them
     * together as a single batch. taskBuf must already exist; doExecute calls createTaskBuffer
     * first.
     */
    private void createUploadTask(IPluginer pluginer) {
        // With no related agents there is nothing to upload.
        if (relateAgents == null || relateAgents.size() == 0)
            return;
        List<ITask> uploadTaskList = new ArrayList<>();
        for (DtsAgentInfo dtsAgentInfo : relateAgents) {
            if (dtsAgentInfo.isAnalyze())
                continue;
            BaseUploadXmlFileTask xmlFileTask = new BaseUploadXmlFileTask(pluginer, getExecuteTime(), dtsAgentInfo);
            uploadTaskList.add(xmlFileTask);
        }

        // The empty case is skipped on purpose, because the dispatch loop treats an empty batch as
        // its end marker and would stop at once.
        if (uploadTaskList.size() > 0) {
            try {
                addTask(uploadTaskList);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * Subtracts the given counts first, because the re-run tasks are counted again when they end.
     * With byReportPage, each task also gets a listener that routes its events back to this
     * executor.
     */
    public void retryExecute(List<ITask> fails, int failedCount, int canceledCount, boolean byReportPage) throws Throwable {
        this.failedCount -= failedCount;
        this.canceledCount -= canceledCount;

        if (byReportPage) {
            for (ITask task : fails)
                task.addTaskListener(new TaskListener(this));
        }

        super.retryExecute(fails);
    }

    @Override
    public void retryExecute(final List<ITask> fails, boolean async) throws Exception {
        // Set before the parent runs, so that doExecute and prepareTask see a retry.
        retry = true;
        super.retryExecute(fails, async);
    }

    @Override
    protected void resetCount(boolean retry) {
        // On a retry the counts from the earlier run are kept (redo loads them from the stored
        // summary) instead of being zeroed.
        if (retry)
            return;
        super.resetCount(retry);
    }

    /**
     * On a retry only the retried tasks are dispatched. Otherwise the parse task that doExecute
     * counted is left out, so a taskCount of 5 with a parse task gives 4.
     */
    protected int getDispatchTaskCount(List<ITask> failTasks) {
        if (retry)
            return failTasks.size();
        else {
            if (parseXmlTask != null)
                return taskCount - 1;
        }
        return taskCount;
    }

    private List<ITask> createRemoteTasks() {
        // Returns a one-element list holding an upload task aimed at the configured main agent.
        BaseUploadXmlFileTask task = new BaseUploadXmlFileTask(pluginer, executeTime,
                pluginer.getMetaData().getConfig().getMainAgent());
        List<ITask> tasks = new ArrayList<>();
        tasks.add(task);
        return tasks;
    }

    @Override
    protected void doExecute(List<ITask> failTasks, boolean async) throws Exception {
        // The parse task runs synchronously on the calling thread before anything else is created.
        // If it does not finish, the run ends as unsuccessful and no further tasks start.
        if (parseXmlTask != null) {
            prepareTask(parseXmlTask);
            taskCount++;
            parseXmlTask.run();
            if (parseXmlTask.getTaskStatus() == TaskStatus.FINISHED) {
                // A re-run gets new sessions from the file and logs no summary that would connect them.
                if (retry && pluginer.getMetaData().getSourceSession() != null)
                    pluginer.getMetaData().getSourceSession().connect();
                if (retry && pluginer.getMetaData().getDestSession() != null)
                    pluginer.getMetaData().getDestSession().connect();
                // The log header is written here instead of in before, because it needs the
                // summaries that the parse step produced.
                logBeforeExecute(retry);
            } else {
                afterTasksFinished(false);
                return;
            }
        }
        // Retried tasks go straight to the parent, with no analyze or dispatcher task.
        if (failTasks != null && failTasks.size() > 0) {
            super.doExecute(failTasks, async);
            return;
        }

        // On the analyze agent of a multi-agent run, the queue is created early, with its
        // configured capacity, so that the workers' upload batch can be queued before analysis
        // starts.
        if (!retry && isMultiRun() && pluginerAgent.isAnalyze()) {
            bufSize = pluginer.getMetaData().getConfig().getStrategyConfig(GlobalStrategyConfigs.taskBufSize).intValue();
            createTaskBuffer();
            createUploadTask(pluginer);
        }

        //非反向处理才创建分析任务
        if (!retry) {
            // A clearItem redo sets analyzeTask itself before retryExecute, so a retry keeps that
            // task instead of building a new one.
            analyzeTask = createAnalyTask();
        }
        //非反向处理且需要依赖分发时创建分发任务
        if (needAnalyTaskDepend() && !retry) {
            analyzeDependTask = createAnalyzeDependTask();
        }
        //需要异步分发时创建缓冲区
        if (needAysncDispatch())
            createTaskBuffer();

        // The analyze task is given the dispatcher, counted, announced to listeners and submitted
        // to the pool. Its future is kept so that afterTasksFinished can wait for it.
        if (analyzeTask != null) {
            analyzeTask.setDispatcher(analyzeDependTask);
            // In this class dispatchAsTask always returns true, so the agent is set only where a
            // subclass returns false.
            if (!dispatchAsTask() && isMultiRun())
                analyzeTask.setAgent(pluginerAgent);
            //分析任务计入任务数
            prepareTask(analyzeTask);
            taskCount++;
            for (ITaskExecutorListener l : executorListeners)
                l.executeStarted(Arrays.asList(analyzeTask));
            analyzeTaskFuture = taskDispatcher.submit(analyzeTask);
        }

        //启动依赖分发任务
        if (analyzeDependTask != null) {
            // The dispatcher is counted and announced like the analyze task, and its future is
            // kept for the same wait.
            prepareTask(analyzeDependTask);
            taskCount++;
            for (ITaskExecutorListener l : executorListeners)
                l.executeStarted(Arrays.asList(analyzeDependTask));
            analyzeDependTaskFuture = taskDispatcher.submit(analyzeDependTask);
        }
        super.doExecute(failTasks, async);
    }

    /**
     * 创建依赖分发任务
     */
    protected BaseDispatcher createAnalyzeDependTask() {
        // Creates the dispatcher through the pluginer and hands it the related agents. Any
        // exception gives null, so the run proceeds without a dispatcher task.
        BaseItem item = new BaseItem();
        try {
            item.setData(this);
            BaseDispatcher dispatcher = (BaseDispatcher) pluginer.createTaskDispatcher(pluginer, this, dispatchAsTask());
            dispatcher.setRelateAgents(relateAgents);
            return dispatcher;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // 无论是否抛出异常 清除用于对象传递的item中的数据
            item.setData(null);
        }
    }

    protected BaseAnalyzeTask createAnalyTask() {
        // A worker agent in a multi-agent run has no local analyze task. Its batches reach the
        // queue through addTask callers such as executeSendTasks.
        if (dispatchAsTask() && isMultiRun() && !pluginerAgent.isAnalyze())
            return null;
        BaseItem item = new BaseItem();
        try {
            item.setData(this);
            // Type 1 is the type that getRedoTasks skips as an analyze task. The item carries this
            // executor only during the call, and the finally block clears it so the item keeps no
            // reference afterwards.
            return (BaseAnalyzeTask) pluginer.createTask(item, 1);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // 无论是否抛出异常 清除用于对象传递的item中的数据
            item.setData(null);
        }
    }

    @Override
    protected void before(boolean retry) {
        // Both sessions get the plugin type and metadata before any task uses them.
        if (pluginer.getMetaData().getSourceSession() != null)
            ((DTSSession) pluginer.getMetaData().getSourceSession()).setConfig(pluginer.getPluginType(), pluginer.getMetaData());
        if (pluginer.getMetaData().getDestSession() != null)
            ((DTSSession) pluginer.getMetaData().getDestSession()).setConfig(pluginer.getPluginType(), pluginer.getMetaData());

        bufSize = pluginer.getMetaData().getConfig().getStrategyConfig(GlobalStrategyConfigs.taskBufSize).intValue();
        // Fixes the execute time here, so the paths, results and upload tasks all share one
        // timestamp.
        pluginer.getMetaData().getPaths().setExecuteTime(getExecuteTime());
        pluginer.initWriters(retry);
        // When a parse task exists, the header is deferred to doExecute.
        if (parseXmlTask == null)
            logBeforeExecute(retry);
        super.before(retry);
    }

    public long getExecuteTime() {
        // Zero means not yet set. The first call stamps the current time and later calls return
        // that same value.
        if (executeTime == 0) {
            executeTime = System.currentTimeMillis();
        }
        return executeTime;
    }

    public void setExecuteTime(long executeTime) {
        this.executeTime = executeTime;
    }

    protected void createTaskRunner() {
        // Uses the pluginer's runner. Because it keeps awaiting while canceling, running tasks
        // still report their end after a cancel.
        taskRunner = pluginer.getTaskRunner();
        taskRunner.setMultiThread(pluginer.getMetaData().getConfig().isMultiThread());
        taskRunner.setContinueAwaitWhenCanceling(true);
    }

    protected void createTaskDispatcher() {
        // Three threads; this class submits the analyze task and the dependency dispatcher to this
        // pool.
        taskDispatcher = Executors.newFixedThreadPool(3);
    }

    /**
     * 创建日志头
     */
    protected void logBeforeExecute(boolean retry) {
        // A retry logs only a restart line; a first run logs both summaries and the start line.
        if (retry)
            logInfo(TaskLogMsgFormater.buildRetryStart());
        else {
            BaseMetaData metaData = pluginer.getMetaData();
            logInfo(TaskLogMsgFormater.buildSourceSumary(metaData.getSourceSumary()));
            logInfo(TaskLogMsgFormater.buildDestSumary(metaData.getDestSumary()));
            logInfo(TaskLogMsgFormater.buildStart(pluginer.getPluginType().getName(), pluginer.getId()));
        }
    }

    protected void prepareTasks(List<ITask> tasks) {
        // An empty or null batch skips beforeTasksStarted as well. Otherwise every task is counted
        // before it is prepared.
        if (tasks == null || tasks.size() == 0)
            return;
        for (ITask task : tasks) {
            taskCount++;
            prepareTask(task);
        }
        beforeTasksStarted(tasks);
    }

    @Override
    protected void prepareTask(ITask task) {
        // In a clearItem retry, a task that ended as ERROR or CANCELED is first taken out of the
        // counts and the summary, then set to WAITING so it is counted again when it ends. For
        // example, failedCount 3 and taskCount 10 become 2 and 9, and the increment in
        // prepareTasks brings taskCount back to 10.
        if (retry && clearItem) {
            if (task.getTaskStatus() == TaskStatus.ERROR) {
                failedCount--;
                taskCount--;
                dealRedoTask(task);
            } else if (task.getTaskStatus() == TaskStatus.CANCELED) {
                canceledCount--;
                taskCount--;
                dealRedoTask(task);
            }

            ((BaseTask) task).setTaskStatus(TaskStatus.WAITING);
        }
        super.prepareTask(task);
    }

    private void dealRedoTask(ITask task) {
        // Transform summaries are keyed by task type and status ordinal. The others are keyed by
        // item type and the compare or estimate result, and tasks without an item are left out.
        if (pluginer.getPluginType() == PluginType.TRANSFORM)
            pluginer.updateSummaryCount(task.getTaskType(), task.getTaskStatus().ordinal(), -1);
        else {
            BaseItem item = ((BaseTask) task).getItem();
            if (item != null) {
                if (task instanceof BaseCompareTask) {
                    pluginer.updateSummaryCount(item.getItemType(), ((BaseCompareTask) task).getResult(), -1);
                }
                if (task instanceof BaseEstimateTask) {
                    pluginer.updateSummaryCount(item.getItemType(), ((BaseEstimateTask) task).getEstimateResult(), -1);
                }
            }
        }
    }

    @Override
    protected void beforeTasksStarted(List<ITask> tasks) {
        super.beforeTasksStarted(tasks);
        // Marks the run as unfinished again and publishes the result, so that observers see the
        // new tasks.
        finished = false;
        pluginer.updateSummaryExecuteResult(getExecutorResult());
    }

    public int getTaskBufSize() {
        // Counts queued batches, not tasks.
        return taskBuf.size();
    }

    protected void afterTasksFinished(boolean successful) {
        // 确保分析任务和依赖分发任务已经结束
        try {
            // Waits for both producers so that nothing is still adding tasks when the writers
            // close. Failures of the wait are ignored, and the fields are nulled only when the
            // wait returns normally.
            if (analyzeTaskFuture != null)
                analyzeTaskFuture.get();
            analyzeTask = null;
        } catch (Exception e) {
        }
        try {
            if (analyzeDependTaskFuture != null)
                analyzeDependTaskFuture.get();
            analyzeDependTask = null;
        } catch (Exception e) {
        }
        // The end line is logged before the writers are ended and closed, so it reaches the log.
        logEnd();
        finished = true;
        pluginer.endWriters(getExecutorResult());
        pluginer.closeWriters();
        // Both sessions' idle connections are closed before listeners are told the run finished.
        closeIdleSesssions(pluginer.getMetaData().getSourceSession());
        closeIdleSesssions(pluginer.getMetaData().getDestSession());

        for (ITaskExecutorListener listener : executorListeners)
            listener.executeFinished(successful);
    }

    /**
     * Ends the run's clock and logs its end line with the task counts and the time taken.
     */
    private void logEnd() {
        // totalTime runs from startTime. The message's arguments are the total, finished, failed
        // and canceled counts, followed by the formatted time.
        endTime = System.currentTimeMillis();
        totalTime = endTime - startTime;
        logInfo(TaskLogMsgFormater.buildEnd(Messages.getMessage("message.transformer.finished")
                + " "
                + MessageFormat.format(Messages.getMessage("page.label.status"),
                taskCount,
                finishedCount,
                failedCount,
                canceledCount,
                getTimeStr(totalTime))));
    }

    private void closeIdleSesssions(Session session) {
        // A null session is skipped. Any error is only printed, so the other session is still
        // closed and listeners are still notified.
        if (session == null)
            return;
        try {
            ((DTSSession) session).closeIdleSessions();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void after() {
        super.after();
    }


    protected String getCancelMsg(ITask dependentTask) {
        // Without a dependent task the user-cancel text is used; otherwise the message names the
        // task that caused the cancel.
        if (dependentTask == null)
            return Messages.getMessage("resulttable.tableitem.usercancele");
        return Messages.getMessage("resulttable.tableitem.cancelDesc", dependentTask.getTaskName());
    }

    public static String getTimeStr(long timeUsed) {
        // Splits milliseconds into units; 3,723,456 gives 1 hour, 2 minutes, 3 seconds and 456 ms.
        // Zero hours, minutes or seconds are left out, but the millisecond part is always added
        // for non-negative input, so 0 gives just "0" ms.
        long hours = timeUsed / 3600000;
        long minutes = (timeUsed % 3600000) / 60000;
        long seconds = (timeUsed % 60000) / 1000;
        long millisenconds = (timeUsed % 1000);
        StringBuilder str = new StringBuilder();
        if (hours > 0) {
            str.append(Messages.getMessage("dts.time.hour", hours));
        }
        if (minutes > 0) {
            str.append(Messages.getMessage("dts.time.minute", minutes));
        }
        if (seconds > 0) {
            str.append(Messages.getMessage("dts.time.second", seconds));
        }
        if (millisenconds >= 0) {
            str.append(Messages.getMessage("dts.time.millisecond", millisenconds));
        }
        return str.toString();
    }

    @Override
    protected void taskStarted(TaskEvent event) {
        // Logs the start before the parent handles the event.
        logInfo(TaskLogMsgFormater.buildTaskStarted(event.getTask()));
        super.taskStarted(event);
    }

    @Override
    protected synchronized void taskEnded(TaskEvent event) {
        // Callbacks are synchronized with each other. Tasks spawned by the ended task are indexed
        // under "i", and any task already indexed is skipped so it is not counted twice. Each new
        // task gets a single listener that points back here and is added to taskCount.
        ITask task = event.getTask();
        try {
            if (task.getNewTasks() != null) {
                for (ITask nTask : task.getNewTasks()) {
                    if (nTask.getData("i") != null)
                        continue;
                    nTask.setData("i", taskIndex++);
                    nTask.removeAllTaskListeners();
                    nTask.addTaskListener(new TaskListener(this));
                    taskCount++;
                }
            }
            super.taskEnded(event);
            // Records the status for remote tasks, which updateFinishTasks later sends on.
            recordFinishTasks(taskStatusMap, processedTaskMap, Arrays.asList(task));
            String warningMessage = event.getMessage();
            if (StringUtil.isNotEmpty(warningMessage)) {
                // A non-empty message is stored on the task and logged as a warning; the task is
                // still written as a success.
                task.setData("e", warningMessage);
                logWarning(TaskLogMsgFormater.buildTaskEnded(task), warningMessage);
            } else
                logInfo(TaskLogMsgFormater.buildTaskEnded(task));
            writeTask(task, true);
        } finally {
            // Frees the async slot even when a step above throws. Otherwise pendingAsynTaskCount
            // would never drop, and tryGetNextTask could wait forever.
            releaseAsynTask(task);
        }

    }

    @Override
    protected synchronized void taskCanceled(TaskEvent event) {
        ITask task = event.getTask();
        try {
            super.taskCanceled(event);
            recordFinishTasks(taskStatusMap, processedTaskMap, Arrays.asList(event.getTask()));
            String cause = event.getMessage();
            // The cancel cause is stored under "e", and the task is written as unsuccessful.
            task.setData("e", cause);
            logWarning(TaskLogMsgFormater.buildTaskCanceled(task), cause);
            writeTask(task, false);
        } finally {
            releaseAsynTask(task);
        }

    }

    @Override
    protected synchronized void taskFailed(TaskEvent event) {
        ITask task = event.getTask();
        try {
            super.taskFailed(event);
            recordFinishTasks(taskStatusMap, processedTaskMap, Arrays.asList(event.getTask()));
            // When errors must not be tolerated, one failure stops the run: new work stops, the
            // dispatcher pool is shut down and the analyze task is told to stop producing.
            if (!pluginer.getMetaData().getConfig().getStrategyConfig(GlobalStrategyConfigs.continueWhenError).booleanValue()) {
                shouldContinue = false;
                taskDispatcher.shutdown();
                if (analyzeTask != null) {
                    analyzeTask.setShouldContinue(false);
                }
            }

            Throwable t = event.getException();
            // The exception itself is stored under "e" for the written record.
            task.setData("e", t);
            logError(TaskLogMsgFormater.buildTaskFailed(task), t);
            writeTask(task, false);
        } finally {
            releaseAsynTask(task);
        }
    }

    /**
     * 对于任务进行落地
     */
    protected void writeTask(ITask task, boolean success) {
        // A success is always written as finished, and a retry also updates its redo record. A
        // failure on a retry updates only the redo record, and otherwise it is written as failed.
        // Errors are logged rather than thrown, so the callback still frees its async slot.
        try {
            StorageTask storageTask = ((BaseTask) task).getStorageTask();
            if (success) {
                pluginer.getTaskWriter().writeFinishTask(storageTask);
                if (retry)
                    pluginer.getTaskWriter().redoTaskWrite(((BaseTask) task).getTaskDirectory(), storageTask, true);
            } else {
                if (retry)
                    pluginer.getTaskWriter().redoTaskWrite(((BaseTask) task).getTaskDirectory(), storageTask, success);
                else
                    pluginer.getTaskWriter().writeFailTask(storageTask);
            }
        } catch (Throwable e) {
            logError("writeTask fail!", e);
        }
    }

    /**
     * 打印信息日志
     */
    protected void logInfo(String message) {
        // Messages are dropped while the pluginer has no log writer.
        if (pluginer.getLogWriter() == null)
            return;
        pluginer.getLogWriter().logInfo(message);
    }

    /**
     * 打印警告日志
     */
    protected void logWarning(String message, String warn) {
        if (pluginer.getLogWriter() == null)
            return;
        pluginer.getLogWriter().logWarn(message, warn, null);
    }

    /**
     * 打印错误日志
     */
    protected void logError(String message, Throwable t) {
        if (pluginer.getLogWriter() == null)
            return;
        // The SQL is passed on only for TransformServiceException; other errors log an empty SQL
        // string.
        String sql = "";
        if (t instanceof TransformServiceException) {
            sql = ((TransformServiceException) t).getSql();
        }
        pluginer.getLogWriter().logError(message, t, sql);
    }

    protected void createTaskBuffer() {
        // Creates the queue only if none exists. Its capacity counts batches, and
        // ArrayBlockingQueue rejects a capacity below 1.
        createTaskBufferLock.lock();
        try {
            if (taskBuf == null)
                taskBuf = new ArrayBlockingQueue<>(bufSize);
        } finally {
            createTaskBufferLock.unlock();
        }
    }

    /**
     * 清空任务缓冲区
     */
    protected void clearTaskBuffer() {
        // The next createTaskBuffer call then builds a new queue.
        if (taskBuf != null)
            taskBuf.clear();
        taskBuf = null;
    }

    /**
     * 分析完成时往缓冲队列添加任务
     *
     * @throws InterruptedException
     */
    public void addTask(List<ITask> tasks) throws InterruptedException {
        // put blocks while the queue is full, so producers wait for the dispatch loop. The lock
        // makes producers queue one at a time, and taskBuf must already exist.
        addTaskBufferLock.lock();
        try {
            taskBuf.put(tasks);
        } finally {
            addTaskBufferLock.unlock();
        }
    }

    protected boolean needAnalyTaskDepend() {
        // For transform, a dispatcher is needed unless the agent info names a worker agent. For
        // the other types, it is needed only on the analyze agent when more than one agent is
        // related.
        if (pluginer.getPluginType() == PluginType.TRANSFORM) {
            if (pluginerAgent == null || pluginerAgent.isAnalyze())
                return true;
        } else if (pluginerAgent != null && pluginerAgent.isAnalyze()
                && relateAgents != null && relateAgents.size() > 1)
            return true;
        return false;
    }

    /**
     * Empty hook for recording processed tasks; recordFinishTasks calls it while holding
     * processTaskLock.
     */
    protected void recordProcessTask(Map<Integer, List<String>> processedTaskMap, List<ITask> finishTasks) {

    }

    /**
     * Hook that returns an empty list in this class.
     */
    protected List<ITask> analyzeTasks(List<ITask> analyedTasks, Map<Integer, List<String>> processTask, boolean finished) {
        return new ArrayList<>();
    }

    protected boolean needAysncDispatch() {
        // Tasks arrive through the queue on a multi-agent worker, or whenever a local analyze task
        // exists.
        if (isMultiRun() && !pluginerAgent.isAnalyze())
            return true;
        if (analyzeTask != null)
            return true;
        return false;
    }

    protected boolean isMultiRun() {
        // A run counts as multi-agent when both agent fields are set, unless a single related
        // agent is paired with the analyze agent. So one related agent with a worker agent still
        // gives true.
        if (pluginerAgent == null || relateAgents == null || (relateAgents.size() <= 1 && pluginerAgent.isAnalyze()))
            return false;
        return true;
    }

    @Override
    protected void dispatchTasks(List<ITask> failTasks) {
        // Retried tasks are dispatched by the parent; the queue is not used for them.
        if (failTasks != null && failTasks.size() > 0) {
            super.dispatchTasks(failTasks);
            return;
        }
        SendTaskStatus sendThread = null;
        try {
            List<ITask> asynTasks = new ArrayList<>();
            // An empty queue at start still sends an initial status update, with the current,
            // possibly empty maps.
            if (taskBuf.size() == 0 && dispatchAsTask())
                updateExecuteStatus(processedTaskMap, taskStatusMap, false, false);
            // A worker agent also starts a thread that pushes recorded statuses once a second.
            if (isSubAgent() && dispatchAsTask()) {
                sendThread = new SendTaskStatus();
                sendThread.start();
            }
            while (true) {
                // Blocks until a producer puts a batch.
                List<ITask> tasks = taskBuf.take();
                //从缓冲区中取到空队列说明没有新的任务
                if (tasks.size() == 0)
                    break;
                // Each batch is counted and prepared before any of its tasks runs.
                prepareTasks(tasks);
                for (ITask task : tasks) {
                    if (canceled) {
                        //异步任务先计入待执行数，取消回调中会再释放
                        if (((Task) task).isAsync())
                            addAsynTask(task);
                        if (StringUtil.isNotEmpty(((BaseTask) task).getCancelMsg()))
                            task.cancel(((BaseTask) task).getCancelMsg());
                        else
                            task.cancel(Messages.getMessage("resulttable.tableitem.usercancele"));
                    } else {
                        // A task that already carries a cancel message is canceled instead of run.
                        if (StringUtil.isNotEmpty(((BaseTask) task).getCancelMsg())) {
                            //异步任务先计入待执行数，取消回调中会再释放
                            if (((Task) task).isAsync())
                                addAsynTask(task);
                            task.cancel(((BaseTask) task).getCancelMsg());
                        } else if (((Task) task).isAsync()) {
                            taskRunner.asyncRun(task);
                            addAsynTask(task);
                            asynTasks.add(task);
                        } else {
                            taskRunner.syncRun(task);
                        }
                    }
                }
                waitTaskFinish();
                //等待正在执行的异步任务数低于最大线程数
                tryGetNextTask(taskRunner.getMaxThreads());
                // Only async tasks in a final state are awaited and dropped, so asynTasks keeps
                // tracking the ones still running across batches.
                List<ITask> finishTasks = new ArrayList<>();
                for (ITask task : asynTasks)
                    if (task.getTaskStatus() == TaskStatus.FINISHED || task.getTaskStatus() == TaskStatus.CANCELED || task.getTaskStatus() == TaskStatus.ERROR)
                        finishTasks.add(task);
                //上批次的任务完成
                taskRunner.awaitTasksTermination(finishTasks);
                asynTasks.removeAll(finishTasks);
                // After each batch, the recorded statuses are sent and then cleared.
                if (dispatchAsTask()) {
                    updateFinishTasks(taskStatusMap, processedTaskMap, false);
                }
            }
            // After the end marker, every remaining async task is awaited before the runner shuts
            // down.
            taskRunner.awaitTasksTermination(asynTasks);
            asynTasks.clear();
            taskRunner.shutdown();
        } catch (Throwable t) {
            t.printStackTrace();
            logError("TaskDispatcher Error", t);
            cancel(null, "TaskDispatcher Error");
        } finally {
            // The run always ends here, even after an error. The status maps are cleared and the
            // sender thread is told to stop.
            afterTasksFinished(successful);
            if (processedTaskMap != null)
                processedTaskMap.clear();
            if (taskStatusMap != null)
                taskStatusMap.clear();
            if (sendThread != null)
                sendThread.setStop(true);
        }
    }

    protected void recordFinishTasks(Map<Integer, TaskStatus> taskStatusMap, Map<Integer, List<String>> processTaskMap, List<ITask> finishTasks) {
        processTaskLock.lock();
        try {
            for (ITask task : finishTasks) {
                // Only tasks carrying a remoteTaskId (set in convertSendTask) are recorded, keyed
                // by that id.
                if (task.getData("remoteTaskId") == null)
                    continue;
                taskStatusMap.put((Integer) task.getData("remoteTaskId"), task.getTaskStatus());
            }
            recordProcessTask(processTaskMap, finishTasks);
        } finally {
            processTaskLock.unlock();
        }
    }

    private void updateFinishTasks(Map<Integer, TaskStatus> taskStatusMap, Map<Integer, List<String>> processedTaskMap, boolean onlyMessage) throws Exception {
        // Sending and clearing happen under one lock, so a status recorded between the send and
        // the clear cannot be lost.
        processTaskLock.lock();
        try {
            updateExecuteStatus(processedTaskMap, taskStatusMap, false, onlyMessage);
            taskStatusMap.clear();
            processedTaskMap.clear();
        } finally {
            processTaskLock.unlock();
        }
    }

    /**
     * 远程更新任务状态
     */
    public void updateExecuteStatus(Map<Integer, List<String>> remoteProcessedTaskMap, Map<Integer, TaskStatus> taskStatusMap, boolean isFilled, boolean onlyMessage) throws Exception {
        // A worker agent sends to the first related analyze agent through the agent client.
        // Otherwise the update goes to the local dispatcher. With onlyMessage, the sending agent
        // is passed as null.
        if (pluginerAgent != null && !pluginerAgent.isAnalyze()) {
            for (DtsAgentInfo mainAgent : relateAgents) {
                if (mainAgent.isAnalyze()) {
                    DtsAgentClient.updateExecutor(mainAgent, PluginParam.createAgentPluginParam(pluginer.getPluginType(), pluginer.getMetaData().getId(), executeTime),
                            onlyMessage ? null : pluginerAgent, remoteProcessedTaskMap, taskStatusMap, isFilled);
                    break;
                }
            }
        } else
            updateExecutor(onlyMessage ? null : pluginerAgent, remoteProcessedTaskMap, taskStatusMap, isFilled);
    }

    protected void tryGetNextTask(int maxThread) {
        // Waits while the async count is at or above the limit, unless the run is canceled. For
        // example, with a limit of 4 and a count of 4, it waits until a release signals. An
        // interrupt ends the wait early.
        pendingAsynTaskCountLock.lock();
        try {
            while (pendingAsynTaskCount >= maxThread && !canceled) {
                startNextCondition.await();
            }
        } catch (InterruptedException ie) {
            ie.printStackTrace();
        } finally {
            pendingAsynTaskCountLock.unlock();
        }
    }

    /**
     * 增加正在异步执行的任务数
     */
    protected void addAsynTask(ITask task) {
        // A task of type 16 takes two slots and every other task takes one, so two type-16 tasks
        // fill a limit of 4.
        pendingAsynTaskCountLock.lock();
        try {
            if (task.getTaskType() == 16) {
                pendingAsynTaskCount += 2;
            } else {
                pendingAsynTaskCount += 1;
            }
        } finally {
            pendingAsynTaskCountLock.unlock();
        }
    }

    /**
     * 异步任务执行完毕后调用
     */
    public void releaseAsynTask(ITask task) {
        // Sync tasks were never counted and are ignored here. The amounts subtracted mirror
        // addAsynTask, and signalAll wakes the dispatch loop.
        if (!((Task) task).isAsync())
            return;
        pendingAsynTaskCountLock.lock();
        try {
            if (task.getTaskType() == 16) {
                pendingAsynTaskCount -= 2;
            } else
                pendingAsynTaskCount--;
            startNextCondition.signalAll();
        } finally {
            pendingAsynTaskCountLock.unlock();
        }
    }

    private void addItemStorageTask(List<ItemStorageTask> itemStorageTasks, StorageTask storageTask, MbbDataDirectory taskDirectory) {
        // Groups stored tasks by item type, source schema and source object name, with null
        // treated as empty. For each task name, the group records its directory, status and
        // result.
        BaseItem item = storageTask.getItem();
        BaseItem existItem = null;
        for (ItemStorageTask itemStorageTask : itemStorageTasks) {
            existItem = itemStorageTask.getItem();
            if (item.getItemType() == existItem.getItemType()
                    && looseCompare(item.getSourceSchema(), existItem.getSourceSchema())
                    && looseCompare(item.getSourceObjectName(), existItem.getSourceObjectName())) {
                itemStorageTask.putTaskDirctory(storageTask.getTaskName(), taskDirectory);
                itemStorageTask.putTaskStatus(storageTask.getTaskName(), storageTask.getTaskStatus());
                itemStorageTask.putTaskResult(storageTask.getTaskName(), storageTask.getResult());
                return;
            }
        }

        ItemStorageTask newItemStorageTask = new ItemStorageTask();
        newItemStorageTask.setItem(item);
        newItemStorageTask.putTaskDirctory(storageTask.getTaskName(), taskDirectory);
        newItemStorageTask.putTaskStatus(storageTask.getTaskName(), storageTask.getTaskStatus());
        newItemStorageTask.putTaskResult(storageTask.getTaskName(), storageTask.getResult());
        itemStorageTasks.add(newItemStorageTask);

    }

    private void createRedoTask(List<ItemStorageTask> itemStorageTasks, List<ITask> redoTasks, Map<Long, String> sqlMap) throws Throwable {
        // Recreates each group's tasks through the pluginer and keeps only the ones that were
        // stored.
        for (ItemStorageTask itemStorageTask : itemStorageTasks) {
            BaseItem item = itemStorageTask.getItem();
            List<ITask> tasks = pluginer.createTasks(itemStorageTask.getItem());

            //构建任务引用关系
            for (ITask task : tasks) {
                if (!itemStorageTask.isContainTask(task.getTaskName()))
                    continue;
                //根据映射关系修复创表反向sql
                if (sqlMap != null && sqlMap.size() > 0 && sqlMap.containsKey(itemStorageTask.getTaskDirectory(task.getTaskName()).getId())) {
                    // The SQL map is keyed by task directory id and replaces the destination
                    // definition of the item.
                    item.getDestObject().setDefinitionAutoGenerated(false);
                    item.getDestObject().setDefinition(sqlMap.get(itemStorageTask.getTaskDirectory(task.getTaskName()).getId()));
                }
                BaseTask baseTask = (BaseTask) task;
                //去除不在重做范围内的依赖任务
                ITask exeDependTask = baseTask.getExeDependTask();
                if (exeDependTask != null && !itemStorageTask.isContainTask(exeDependTask.getTaskName()))
                    baseTask.setExeDependTask(null);
                List<ITask> dependTasks = baseTask.getDependentTasks();
                List<ITask> removeDependTasks = new ArrayList<>();
                for (ITask dependTask : dependTasks) {
                    if (dependTask != null && !itemStorageTask.isContainTask(dependTask.getTaskName())) {
                        removeDependTasks.add(dependTask);
                    }
                }
                dependTasks.removeAll(removeDependTasks);
                // The stored status ordinal is restored, so that prepareTask and redo see ERROR or
                // CANCELED.
                baseTask.setTaskStatus(TaskStatus.newByIndex(itemStorageTask.getTaskStatus(baseTask.getTaskName())));

                baseTask.setTaskDirectory(itemStorageTask.getTaskDirectory(baseTask.getTaskName()));
                if (baseTask instanceof BaseCompareTask) {
                    ((BaseCompareTask) task).setResult(itemStorageTask.getTaskResult(baseTask.getTaskName()));
                }
                if (baseTask instanceof BaseEstimateTask) {
                    ((BaseEstimateTask) task).setEstimateResult(itemStorageTask.getTaskResult(baseTask.getTaskName()));
                }
                redoTasks.add(baseTask);
            }
        }
    }

    protected final boolean looseCompare(String str1, String str2) {
        // Null and empty compare as equal, so null against "" gives true.
        if (str1 == null) {
            str1 = "";
        }
        if (str2 == null) {
            str2 = "";
        }
        return str1.equals(str2);
    }

    public void redo(IPluginer pluginer, List<Long> finishTaskIds, boolean retryFailTables, Map<Long, String> sqlMap, boolean retryByWorker, Function<Boolean, Boolean> progressFuc) {
        // Rebuilds a finished run from its stored summaries and re-runs its failed and canceled
        // tasks. progressFuc gets false at the start and true once the runner exists.
        retry = true;
        if (progressFuc != null)
            progressFuc.apply(false);
        this.pluginer = pluginer;
        List<BaseLogData> summarys = ReportGenerator.getSummarys(pluginer.getPluginType(), pluginer.getMetaData().getPaths());
        Map<Integer, BaseSummary> summaryMap = new HashMap<>();
        for (BaseLogData data : summarys) {
            BaseSummary summary = (BaseSummary) data;
            summaryMap.put(summary.getKey(), summary);
        }
        // Counts and total come from the stored total summary.
        BaseSummary item = summaryMap.get(BaseSummary.KEY_TOTAL);
        // The stored total still marks the last run's end, which would stop the re-run's summary
        // writer at its first write.
        item.setEnd(false);
        canceledCount = (int) item.getCount(TaskStatus.CANCELED.ordinal());
        failedCount = (int) item.getCount(TaskStatus.ERROR.ordinal());
        finishedCount = (int) item.getCount(TaskStatus.FINISHED.ordinal());
        taskCount = (int) item.getTotal();

        startTime = System.currentTimeMillis();
        pluginer.setSummaryMap(summaryMap);
        clearItem = pluginer.getMetaData().getPrivateConfig().clearItem;
        List<ITask> retryTasks = getRedoTasks(finishTaskIds, sqlMap, retryFailTables);
        // With nothing to redo it returns before the runner is created, and progressFuc never gets
        // true.
        if (retryTasks == null || retryTasks.size() == 0)
            return;
        createTaskRunner();//确保新的taskRunner创建完成再尝试更新进度
        if (progressFuc != null)
            progressFuc.apply(true);
        // clearItem re-runs through a single analyze task; otherwise the rebuilt tasks are retried
        // directly.
        if (clearItem)
            redo(retryTasks, retryByWorker);
        else
            redo(retryTasks, retryFailTables, true);
    }

    public List<ITask> getRedoTasks(List<Long> finishTaskIds, Map<Long, String> sqlMap,
                                    boolean retryFailTables) {
        // With clearItem, one analyze task of the plugin's type is returned, and null for any
        // other type.
        FailTaskReader taskReader = new FailTaskReader(pluginer.getMetaData().getPaths());

        //单数据反向直接构建分析任务
        if (pluginer.getMetaData().getPrivateConfig().clearItem) {
            ITask analyzeTask = null;
            if (pluginer.getPluginType() == PluginType.TRANSFORM) {
                analyzeTask = new BaseAnalyzeTransformTask(pluginer, this, finishTaskIds, taskReader, sqlMap, retryFailTables);
            } else if (pluginer.getPluginType() == PluginType.COMPARE) {
                analyzeTask = new BaseAnalyzeCompareTask(pluginer, this, finishTaskIds, taskReader, sqlMap, false);
            } else if (pluginer.getPluginType() == PluginType.ESTIMATE) {
                analyzeTask = new BaseAnalyzeEstimateTask(pluginer, this, finishTaskIds, taskReader, sqlMap, false);
            }
            if (analyzeTask == null)
                return null;
            return Arrays.asList(analyzeTask);
        }

        // Sorts the caller's list in place, so it must be modifiable.
        Collections.sort(finishTaskIds);
        List<ITask> tasks = new ArrayList<>();
        List<ItemStorageTask> itemStorageTasks = new ArrayList<>();
        taskReader.traverseDatas(finishTaskIds, (MbbDataDirectory taskDirectory, StorageTask storageTask) -> {
            //分析任务无需执行
            if (storageTask.getTaskType() == 1)
                return true;
            // Only canceled and failed tasks are collected, grouped by item; every stored record
            // is visited, since the callback always returns true.
            if (storageTask.getTaskStatus() == TaskStatus.CANCELED.ordinal() ||
                    storageTask.getTaskStatus() == TaskStatus.ERROR.ordinal()) {
                try {
                    addItemStorageTask(itemStorageTasks, storageTask, taskDirectory);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            return true;
        });
        try {
            // Any error while rebuilding is printed, and the tasks built so far are returned.
            createRedoTask(itemStorageTasks, tasks, sqlMap);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return tasks;
    }

    private void redo(List<ITask> redoTasks, boolean byWorker) {
        retry = true;
        // Acts only when the first task is an analyze task. It adds that task, and a parse task if
        // present, to the transform total, then retries with no fail tasks so that doExecute keeps
        // this analyze task.
        if (redoTasks.get(0) instanceof BaseAnalyzeTask) {
            analyzeTask = (BaseAnalyzeTask) redoTasks.get(0);
            if (pluginer.getPluginType() == PluginType.TRANSFORM) {
                pluginer.updateSummaryCount(analyzeTask.getTaskType(), BaseSummary.STATUS_TOTAL, 1);
                if (parseXmlTask != null)
                    pluginer.updateSummaryCount(parseXmlTask.getTaskType(), BaseSummary.STATUS_TOTAL, 1);
            }
            try {
                retryExecute(null, byWorker);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
    }

    public void redo(List<ITask> failTasks, boolean retryFailTables, boolean byReportPage) {
        if (failTasks == null || failTasks.size() == 0)
            return;
        // With clearItem, the list goes through the analyze-task path instead of being filtered
        // here.
        if (clearItem) {
            redo(failTasks, true);
            return;
        }
        int retryFailed = 0;
        int retryCanceled = 0;
        List<ITask> redoTasks = new ArrayList<>();
        for (ITask task : failTasks) {
            // Type-1 tasks and tasks not in ERROR or CANCELED are left out. Each one kept is
            // counted, removed from its summary entry and set to WAITING.
            if (task.getTaskType() != 1 && (task.getTaskStatus() == TaskStatus.CANCELED || task.getTaskStatus() == TaskStatus.ERROR)) {
                if (task.getTaskStatus() == TaskStatus.CANCELED) {
                    retryCanceled++;
                }
                if (task.getTaskStatus() == TaskStatus.ERROR) {
                    retryFailed++;
                }
                if (pluginer.getPluginType() == PluginType.TRANSFORM) {
                    pluginer.updateSummaryCount(task.getTaskType(), task.getTaskStatus().ordinal(), -1);
                } else {
                    BaseItem item = ((BaseTask) task).getItem();
                    if (item != null) {
                        if (task instanceof BaseCompareTask) {
                            pluginer.updateSummaryCount(item.getItemType(), ((BaseCompareTask) task).getResult(), -1);
                        }
                        if (task instanceof BaseEstimateTask) {
                            pluginer.updateSummaryCount(item.getItemType(), ((BaseEstimateTask) task).getEstimateResult(), -1);
                        }
                    }
                }

                ((BaseTask) task).setTaskStatus(TaskStatus.WAITING);
                // Copy-data tasks are marked as retries, optionally limited to their failed data.
                if (task instanceof BaseCopyDataTask) {
                    ((BaseCopyDataTask) task).setRetryFailed(true);
                    ((BaseCopyDataTask) task).setOnlyRetryFailedData(retryFailTables);
                }
                task.setData("rf", null);
                redoTasks.add(task);
            }
        }

        // Listeners hear about the redo batch before it starts. The counts are passed on so they
        // can be subtracted.
        for (ITaskExecutorListener l : executorListeners)
            l.executeStarted(redoTasks);
        try {
            retryExecute(redoTasks, retryFailed, retryCanceled, byReportPage);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取执行结果
     */
    public DtsTaskExecutorResult getExecutorResult() {
        // Keys the result by metadata id and execute time, and marks it finished only after
        // afterTasksFinished or a failed start.
        return (DtsTaskExecutorResult) getExecutorResult(String.valueOf(pluginer.getMetaData().getId()), String.valueOf(getExecuteTime()), finished);
    }

    @Override
    public TaskExecutorResult getExecutorResult(String mid, String executeTime, boolean finished) {
        // The cast holds because createTaskExecutorResult makes DtsTaskExecutorResult. The agent
        // list is added only for remote runs.
        DtsTaskExecutorResult dtsExecutorResult = (DtsTaskExecutorResult) super.getExecutorResult(mid, executeTime, finished);
        if (pluginer != null) {
            dtsExecutorResult.setType(pluginer.getPluginType());
            dtsExecutorResult.setPluginId(pluginer.getId());
            dtsExecutorResult.setPluginName(pluginer.getMetaData().getName());
            if (pluginer.getMetaData().getConfig().remoteExecute.getValue()) {
                dtsExecutorResult.setDtsAgentInfos(pluginer.getMetaData().getConfig().dtsAgentInfos.getValue());
            }
        }
        dtsExecutorResult.setStartTimeMillis(getStartTime());
        dtsExecutorResult.setEndTimeMillis(getEndTime());
        return dtsExecutorResult;
    }

    @Override
    public long getStartTime() {
        // Start and end are both shifted by the pluginer's time interval, so their difference is
        // unchanged.
        return super.getStartTime() + pluginer.getTimeInterval();
    }

    @Override
    public long getEndTime() {
        return super.getEndTime() + pluginer.getTimeInterval();
    }

    protected TaskExecutorResult createTaskExecutorResult() {
        return new DtsTaskExecutorResult();
    }

    public int getMaxThread() {
        // -1 means not set, so the configured thread count applies.
        if (maxThread == -1)
            return pluginer.getMetaData().getConfig().getStrategyConfig(GlobalStrategyConfigs.threadCount).intValue();
        return maxThread;
    }

    public void setMaxThread(int maxThread) {
        // The new value is stored even if applying it to the runner fails.
        if (maxThread == getMaxThread())
            return;
        this.maxThread = maxThread;
        try {
            taskRunner.setMaxThreads(maxThread);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public BaseParseXmlTask getParseXmlTask() {
        return parseXmlTask;
    }

    public void setParseXmlTask(BaseParseXmlTask parseXmlTask) {
        this.parseXmlTask = parseXmlTask;
    }

    public void updateExecutor(DtsAgentInfo slaveAgent, Map<Integer, List<String>> execTasks, Map<Integer, TaskStatus> taskStatusMap, boolean isFilled) {
        // Without a dispatcher, updates are ignored.
        if (analyzeDependTask == null)
            return;
        analyzeDependTask.updateExecutor(slaveAgent, execTasks, taskStatusMap, isFilled);
    }

    public boolean isSubAgent() {
        if (pluginerAgent != null && !pluginerAgent.isAnalyze()) {
            return true;
        }
        return false;
    }

    /**
     * Polls once a second while the run continues and pushes recorded statuses as message-only
     * updates. It stops when setStop is called or the run is canceled or halted.
     */
    private class SendTaskStatus extends Thread {
        private volatile boolean stop = false;

        public SendTaskStatus() {
            setName("UPDATE-TASK-STATUS");
        }

        public void setStop(boolean stop) {
            this.stop = stop;
        }

        @Override
        public void run() {
            while (shouldContinue && !canceled && !stop) {
                // Sends only when something has been recorded since the last clear.
                if (taskStatusMap.size() > 0 || processedTaskMap.size() > 0) {
                    try {
                        updateFinishTasks(taskStatusMap, processedTaskMap, true);
                    } catch (Exception e) {
                        logError("Agent Error", e);
                    }
                }
                MiscUtil.sleep(1000);
            }
        }
    }

    public void setPluginerAgent(DtsAgentInfo pluginerAgent) {
        this.pluginerAgent = pluginerAgent;
    }

    public DtsAgentInfo getPluginerAgent() {
        return pluginerAgent;
    }

    public void setRelateAgents(List<DtsAgentInfo> relateAgents) {
        this.relateAgents = relateAgents;
    }

    public List<DtsAgentInfo> getRelateAgents() {
        return relateAgents;
    }

    public void executeSendTasks(List<SendTask> tasks) throws Exception {
        // Queues the converted tasks as one batch. An empty or null list, or one in which every
        // conversion fails, becomes an empty batch, which ends the dispatch loop.
        addTask(convertSendTask(tasks));
    }

    private List<ITask> convertSendTask(List<SendTask> sendTasks) {
        // The first pass creates the tasks and indexes them by name. The second pass links
        // dependencies by name, and any name not found in this batch is skipped. A task that fails
        // to convert is logged and left out.
        if (sendTasks == null || sendTasks.size() == 0)
            return new ArrayList<>();
        List<ITask> tasks = new ArrayList<>();
        //主要是构建任务日志引用关系
        Map<String, ITask> taskMap = new HashMap<>();
        Map<ITask, List<String>> dependMap = new HashMap<>();
        Map<ITask, String> exeDependMap = new HashMap<>();
        for (SendTask sendTask : sendTasks) {
            ITask task = null;
            try {
                sendTask.getItem().setData(sendTask.getData());
                // Sets the end count to one less than the item's task count, so 3 gives 2.
                sendTask.getItem().setEndTaskCount(sendTask.getItem().getTaskCount() - 1);
                task = pluginer.createTask(sendTask.getItem(), sendTask.getTaskType());
                // Kept so that recordFinishTasks can report the status under the sender's id.
                task.setData("remoteTaskId", sendTask.getTaskId());
                if (task instanceof BaseCopyDataTask)
                    ((BaseTransformer) pluginer).setCopyDataTaskProperty((BaseCopyDataTask) task, (TransformItem) sendTask.getItem(),
                            sendTask.getItem().getStrategys());
            } catch (Exception e) {
                logWarning(Globals.getTaskTypeName(sendTask.getTaskType()) + " convert failed", e.getMessage());
                continue;
            }
            tasks.add(task);
            taskMap.put(task.getTaskName(), task);
            dependMap.put(task, sendTask.getDependTasks());
            exeDependMap.put(task, sendTask.getExeDependTask());
        }
        for (ITask task : tasks) {
            List<String> dependTasks = dependMap.get(task);
            if (dependTasks != null && dependTasks.size() > 0) {
                for (String dependTask : dependTasks) {
                    if (taskMap.get(dependTask) != null)
                        task.addDependentTask(taskMap.get(dependTask));
                }
            }
            if (StringUtil.isNotEmpty(exeDependMap.get(task))) {
                ITask exeDependTask = taskMap.get(exeDependMap.get(task));
                if (exeDependTask != null)
                    ((BaseTask) task).setExeDependTask(exeDependTask);
            }
        }
        return tasks;
    }

    public BaseAnalyzeTask getAnalyzeTask() {
        return analyzeTask;
    }

    protected boolean dispatchAsTask() {
        // Hook that always returns true in this class.
        return true;
    }
}
