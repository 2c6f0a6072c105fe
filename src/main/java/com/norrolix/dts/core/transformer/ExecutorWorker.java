/*
 * Runs one execution of a plugin configuration and reports its progress. A worker is built either
 * from a plugin parameter plus an XML file, or from a pluginer that is already loaded, and it
 * registers itself in a static map keyed by plugin type name plus id. When it runs, it parses the
 * XML if one was given, creates the plugin's executor, attaches a task listener and an execute
 * listener, and then starts the run or redoes it. Task events and execution events become showable
 * tasks and results, which are posted over HTTP to the send URL either at once or by a sender
 * thread that resends the latest state every second. After a successful remote run, a refresh
 * thread polls the service until the run is reported finished.
 */
package com.norrolix.dts.core.transformer;

import com.norrolix.common.cutil.CStringUtil;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.task.ITask;
import com.norrolix.common.task.ITaskExecutorListener;
import com.norrolix.common.task.ITaskListener;
import com.norrolix.common.task.TaskEvent;
import com.norrolix.common.task.TaskExecutorResult;
import com.norrolix.common.task.TaskStatus;
import com.norrolix.common.util.HttpUtil;
import com.norrolix.common.util.MiscUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.Globals;
import com.norrolix.dts.agent.model.DtsAgentInfo;
import com.norrolix.dts.agent.model.SendTask;
import com.norrolix.dts.api.DtsApiService;
import com.norrolix.dts.core.Constant;
import com.norrolix.dts.core.config.ConfigurationHandler;
import com.norrolix.dts.core.data.writer.DtsLogWriter;
import com.norrolix.dts.core.log.DtsLog;
import com.norrolix.dts.core.log.ILogListener;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.DtsLogType;
import com.norrolix.dts.core.model.DtsShowableTask;
import com.norrolix.dts.core.model.DtsTaskExecutorResult;
import com.norrolix.dts.core.model.GlobalStrategyConfigs;
import com.norrolix.dts.core.model.MbbDataPosition;
import com.norrolix.dts.core.model.PluginParam;
import com.norrolix.dts.core.model.PluginType;
import com.norrolix.dts.core.model.PrintLog;
import com.norrolix.dts.core.model.StrategyConfig;
import com.norrolix.dts.core.model.StrategyConfigs;
import com.norrolix.dts.core.report.ReportGenerator;
import com.norrolix.dts.plugin.support.task.BaseAnalyzeTask;
import com.norrolix.dts.plugin.support.task.BaseParseXmlTask;
import com.norrolix.dts.plugin.support.task.BaseTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.stream.Collectors;

/**
 * Setters that shape the run, such as setSendUrl, setRedo, setRedo2, setPluAgentInfo,
 * setTimeInterval and setAsync, are read while doRun and start build the executor, so they must be
 * called before run().
 */
public class ExecutorWorker implements Runnable {
    /**
     * Pause between two send rounds of SendMessageThread, in milliseconds; 1 * 1000 gives one
     * second.
     */
    private static final int SEND_INTERVAL = 1 * 1000;
    /**
     * With id, forms the registry key type.name() + id; for example, a constant named X with id 7
     * is stored under "X7". After an XML file is parsed, the parsed plugin's type replaces it.
     */
    private PluginType type;
    private long id;

    private String xmlFile;
    /**
     * Given to the executor as its execute time, and copied as a string into results built before
     * an executor exists.
     */
    private long executeId;
    private boolean onlyRedoErrorData;
    /**
     * Untyped because setRedo stores Long ids here, while setRedo2 stores whatever
     * MbbDataPosition.getSelectedPositions returns; it is read only in start, when redo is set.
     */
    private List retryTasks;

    private Map sqlMap;

    private int maxSaveHistory;
    private Paths paths;
    /**
     * Volatile because start assigns it on the worker thread while the public methods read it from
     * other threads. It is null until start runs and again after shutDown.
     */
    private volatile BaseExecutor executor;

    private DtsLogWriter logWriter;
    private ILogListener logListener = null;
    private PrintLogListener printLogListener = null;
    private long startTime;
    private String name;
    private boolean descrypt = true;

    /**
     * When false, the run is synchronous: the executor runs with run(pluginer, false, false),
     * removeExecutorWorker really deregisters, and executeFinished waits for the refresh thread.
     */
    private boolean async = true;
    private IPluginer pluginer;
    /**
     * Holds every task reported by executeStarted. A task leaves the list on its first event that
     * is not a start. Copy-on-write lets cancel and getUnworkTasks iterate while listener threads
     * change the list.
     */
    private List<ITask> taskList = new CopyOnWriteArrayList<>();
    /**
     * Holds tasks that have started and have had no later event. The lock taken in
     * updateTaskMessage makes its contains-then-add check atomic.
     */
    private List<ITask> runningTasks = new CopyOnWriteArrayList<>();

    private SendMessageThread sendMessageThread;
    private String sendUrl;
    /**
     * setSendUrl sets this from whether the URL is non-empty. Without a URL, nothing is sent and
     * no sender thread starts.
     */
    private boolean needSendMsg;
    /**
     * Milliseconds RefreshThread sleeps between polls. Zero or less means no refresh thread starts
     * after a successful remote run.
     */
    private long refreshInteval;

    /**
     * When set, clear() runs after the run ends: on a finish reported by the executor, when the
     * refresh loop ends, or when the start call returns false.
     */
    private boolean clear;
    private DtsAgentInfo pluAgentInfo;
    private PrivateConfig privateConfig;
    private long timeInterval = 0;

    private PluginParam param;

    private boolean needChangePath;
    private boolean redo = false;
    /**
     * Set only by setRedo2; it sends the redo through DtsApiService instead of the local executor.
     */
    private boolean isCenter = false;
    /**
     * Set only when run() catches an exception. Together with a null executor, it makes isFinished
     * report true.
     */
    private boolean finished = false;

    /**
     * XML variant: the pluginer is created by parsing the file in doRun, so until then only the
     * parameter's type, id and limits are known. The worker registers at once and can be looked up
     * before run().
     */
    public ExecutorWorker(PluginParam param, String xmlFile, Paths paths) {
        this.param = param;
        this.type = param.getPluginType();
        this.id = param.getId();
        this.executeId = param.getExecuteId();
        this.xmlFile = xmlFile;
        this.maxSaveHistory = param.getMaxSaveHistory();
        this.paths = paths;
        registerExecutorWorker(this);
    }

    /**
     * Variant for a loaded pluginer: xmlFile stays null, so doRun skips parsing and start receives
     * a null parse task.
     */
    public ExecutorWorker(IPluginer pluginer, long executeId) {
        this.pluginer = pluginer;
        this.param = pluginer.getPluginParam(executeId);
        this.type = pluginer.getPluginType();
        this.id = pluginer.getMetaData().getId();
        this.executeId = executeId;
        this.paths = pluginer.getMetaData().getPaths();
        this.maxSaveHistory = pluginer.getMetaData().getMaxSaveHistoryCount();
        registerExecutorWorker(this);
    }

    /**
     * A null or empty selection cancels the whole run by passing null as the task list. Otherwise
     * each selected entry is matched to a started task through its task index, and entries with no
     * match are dropped.
     */
    public void cancel(List<DtsShowableTask> cancelTasks) {
        if (cancelTasks == null || cancelTasks.size() == 0) {
            executor.cancel(null, Messages.getMessage("resulttable.tableitem.usercancele"));
            return;
        }

        List<ITask> cancelTaskList = new ArrayList<>();
        // Keys are the Integer stored as task data "i". Collectors.toMap throws
        // IllegalStateException if two tasks carry the same index.
        Map<Integer, ITask> map = taskList.stream().collect(Collectors.toMap(k -> (Integer) k.getData("i"), v -> v));
        for (DtsShowableTask cancelTask : cancelTasks) {
            ITask task = map.get(cancelTask.getTaskIndex());
            if (task != null)
                cancelTaskList.add(task);
        }
        executor.cancel(cancelTaskList, Messages.getMessage("resulttable.tableitem.usercancele"));
        map.clear();
    }

    /**
     * Applies a strategy change to the live run and is ignored before start. Fill thread count and
     * item batch size go to the analyze task, if the executor has one, and thread count goes to
     * the executor. Values are cast to Integer, and any other config has no effect.
     */
    public void modifyExecuteConfig(StrategyConfig config) {
        if (executor == null)
            return;
        if (StrategyConfigs.equal(config, GlobalStrategyConfigs.fillThreadCount)) {
            BaseAnalyzeTask analyzeTask = executor.getAnalyzeTask();
            if (analyzeTask != null)
                analyzeTask.setFillItemThreadCount((Integer) config.getValue());
        }
        if (StrategyConfigs.equal(config, GlobalStrategyConfigs.itemBatchSize)) {
            BaseAnalyzeTask analyzeTask = executor.getAnalyzeTask();
            if (analyzeTask != null)
                analyzeTask.setFillItemBatch((Integer) config.getValue());
        }
        if (StrategyConfigs.equal(config, GlobalStrategyConfigs.threadCount)) {
            executor.setMaxThread((Integer) config.getValue());
        }
    }

    /**
     * True when the executor's finished count equals its task count. For example, 10 of 10 gives
     * true and 9 of 10 gives false; a run with zero tasks counts as successful.
     */
    public boolean isSuccessful() {
        if (executor.getFinishedCount() == executor.getTaskCount()) {
            return true;
        }
        return false;
    }

    /**
     * A worker whose run threw counts as finished only while no executor exists; otherwise the
     * executor decides. After shutDown drops the executor of a run that did not throw, this
     * returns false.
     */
    public boolean isFinished() {
        if (finished && executor == null)
            return true;
        if (executor != null && executor.isFinished()) {
            return true;
        }
        return false;
    }

    /**
     * Marks the next run() as a redo of the given ids, handled by the local executor in start
     * instead of a normal run.
     */
    public void setRedo(List<Long> selectedList, Map<Long, String> sqlMap, boolean onlyRedoData) {
        this.redo = true;
        this.retryTasks = selectedList;
        this.onlyRedoErrorData = onlyRedoData;
        this.sqlMap = sqlMap;
    }

    /**
     * Like setRedo, but the string positions and SQL map are converted through MbbDataPosition,
     * and start sends the redo to the central service.
     */
    public void setRedo2(List<String> selectedList, Map<String, String> sqlMap, boolean onlyRedoData) {
        this.redo = true;
        this.isCenter = true;
        this.retryTasks = MbbDataPosition.getSelectedPositions(selectedList);
        this.sqlMap = MbbDataPosition.getSqlMap(sqlMap);
        this.onlyRedoErrorData = onlyRedoData;
    }

    /**
     * Redoes tasks on an executor that still exists, without going through run(). The executor
     * chooses the tasks from the ids, SQL map and flag, and the final true is passed through
     * unchanged.
     */
    public void redo(List<Long> selectedList, Map<Long, String> sqlMap, boolean onlyRedoData) {
        // The sender thread ends with the finished run; a redo of that run sends again.
        if (sendMessageThread != null && !sendMessageThread.isAlive()) {
            sendMessageThread = new SendMessageThread();
            sendMessageThread.start();
        }
        this.executor.redo(executor.getRedoTasks(selectedList, sqlMap, onlyRedoData), onlyRedoData, true);
    }

    public void setMaxThread(int maxThread) {
        this.executor.setMaxThread(maxThread);
    }

    public void setPrivateConfig(PrivateConfig privateConfig) {
        this.privateConfig = privateConfig;
    }

    public int getMaxThread() {
        return this.executor.getMaxThread();
    }

    /**
     * Null before start and after shutDown.
     */
    public DtsTaskExecutorResult getExecutorResult() {
        if (executor == null)
            return null;
        return this.executor.getExecutorResult();
    }

    public void setTimeInterval(long timeInterval) {
        this.timeInterval = timeInterval;
    }

    public long getTimeInterval() {
        return timeInterval;
    }

    /**
     * Falls back to the id when no name was set; for example, id 42 gives "42".
     */
    private String getName() {
        if (StringUtil.isNotEmpty(name)) {
            return name;
        }
        return String.valueOf(id);
    }

    /**
     * Exceptions from doRun are logged and reported as an unsuccessful finish. The worker is then
     * marked finished and deregistered.
     */
    public void run() {
        try {
            doRun();
        } catch (Exception e) {
            // Lets isFinished report true when the failure happened before any executor was
            // created.
            finished = true;
            logError("execute fail!", e);
            // The failure is sent immediately as finished, unsuccessful and prepared.
            updateExecuteMessage(false, true, false, true, true);
            removeExecutorWorker();
        }

    }

    /**
     * Async workers return at once and stay registered. A sync worker waits two seconds, then
     * hands its registry removal to MiscUtil.execute and deregisters its pluginer.
     */
    private void removeExecutorWorker() {
        if (async)
            return;
        MiscUtil.sleep(2000);
        removeExecutorWorker(this);
        if (pluginer != null)
            IPluginer.removePluginer(pluginer);
    }

    /**
     * The sender thread starts before parsing, so failure results produced while parsing reach it
     * too. A parse exception, a null pluginer or an unexpected plugin type each log an error, send
     * an unsuccessful finished result, deregister a sync worker and return without creating an
     * executor.
     */
    private void doRun() throws Exception {
        if (needSendMsg) {
            sendMessageThread = new SendMessageThread();
            sendMessageThread.start();
        }

        BaseParseXmlTask task = null;
        if (StringUtil.isNotEmpty(xmlFile)) {
            logInfo(Messages.getMessage("schedule.transform.message.head", "", getName()));
            try {
                pluginer = ConfigurationHandler.parse(new File(xmlFile));
            } catch (Exception e) {
                logError(Messages.getMessage("dts.executorWorer.error.parseXml", xmlFile), e);
                updateExecuteMessage(false, true, false, true, true);
                removeExecutorWorker();
                return;
            }

            if (pluginer == null) {
                logError(Messages.getMessage("dts.executorWorer.error.parseXml", xmlFile), null);
                updateExecuteMessage(false, true, false, true, true);
                removeExecutorWorker();
                return;
            }

            // A null expected type accepts any parsed plugin; the worker then adopts the parsed
            // type.
            if (type != null && type != pluginer.getPluginType()) {
                logError(Messages.getMessage("dts.executorWorer.error.xmlIsInvalid",
                        Globals.getPluginTypeName(type)), null);
                updateExecuteMessage(false, true, false, true, true);
                removeExecutorWorker();
                return;
            }

            this.type = pluginer.getPluginType();

            // The parsed pluginer takes over this worker's log writer, id, paths, history limit,
            // path-change flag and interval before it is registered, so its tasks see these
            // values.
            pluginer.setLogWriter(getLogWriter());
            pluginer.getMetaData().setId(id);
            pluginer.getMetaData().setPaths(paths);
            pluginer.getMetaData().getPaths().setXmlPath(xmlFile);
            pluginer.getMetaData().setMaxSaveHistoryCount(maxSaveHistory);
            pluginer.getMetaData().getConfig().getFilePathParams().setPathChange(isNeedChangePath());
            pluginer.setTimeInterval(timeInterval);
            IPluginer.registerPluginer(pluginer);
            // For a remote run with no agents chosen, the configured agents, passed through
            // DtsAgentInfo.addLocal, become the parameter's agents.
            if (param.getAgentInfos() == null && pluginer.getMetaData().getConfig().remoteExecute.getValue()) {
                param.setAgentInfos(DtsAgentInfo.addLocal(pluginer.getMetaData().getConfig().dtsAgentInfos.getValue()));
            }
            task = new BaseParseXmlTask(pluginer, type, this.id, this.name, xmlFile, this.paths, this.descrypt);
        }

        // Without an XML file, the pluginer comes from the constructor; the log listener is
        // attached here in both cases.
        if (logListener != null)
            pluginer.addLogListener(logListener);
        start(task);
    }

    private void start(BaseParseXmlTask task) throws Exception {
        // The executor holds its plugin before pollers see it, so a poll before run is answered.
        BaseExecutor executor = pluginer.createExecutor();
        executor.pluginer = pluginer;
        this.executor = executor;
        // For a non-local agent, the pluginer takes the private config, remote execution is
        // switched off, and the executor is bound to that agent's process agent. An analyze agent
        // relates to every configured agent, using the process agent for analyze ones, while any
        // other agent relates only to the main agent's process agent.
        if (pluAgentInfo != null && !pluAgentInfo.isLocal()) {
            pluginer.getMetaData().setPrivateConfig(privateConfig);
            pluginer.getMetaData().getConfig().remoteExecute.setValue(false);
            executor.setPluginerAgent(pluAgentInfo.getProcessAgent());
            if (pluAgentInfo.isAnalyze()) {
                DtsAgentInfo[] agents = pluginer.getMetaData().getConfig().dtsAgentInfos.getValue();
                if (agents != null) {
                    List<DtsAgentInfo> relAgentInfos = new ArrayList<>();
                    for (DtsAgentInfo dtsAgentInfo : agents) {
                        if (dtsAgentInfo.isAnalyze())
                            relAgentInfos.add(dtsAgentInfo.getProcessAgent());
                        else
                            relAgentInfos.add(dtsAgentInfo);
                    }
                    executor.setRelateAgents(relAgentInfos);
                }
            } else {
                DtsAgentInfo mainAgentInfo = pluginer.getMetaData().getConfig().getMainAgent();
                executor.setRelateAgents(Arrays.asList(mainAgentInfo.getProcessAgent()));
            }
        }
        // The execute id doubles as the execute time. startTime stays 0 unless setStartTime was
        // called.
        executor.setExecuteTime(executeId);
        executor.setStartTime(startTime);
        executor.addTaskListener(new TaskListener());
        executor.setParseXmlTask(task);
        executor.addExecuteListener(new ITaskExecutorListener() {
            @Override
            public void executeStarted(List<ITask> tasks) {
                // Fills the list that cancel searches by task index and that getUnworkTasks
                // filters.
                taskList.addAll(tasks);
            }

            @Override
            public void executeFinished(boolean successful) {
                boolean finish = true;
                RefreshThread refreshThread = null;
                // A successful remote run is not reported as finished here. The result stays open
                // and, with a positive refresh interval, RefreshThread polls until the service
                // reports the run done, then clears the worker.
                if (successful && ExecutorWorker.this.pluginer.getMetaData().getConfig().remoteExecute.getValue()) {
                    getLogWriter();
                    if (logListener != null)
                        logInfo("中心运行结束!");
                    finish = false;
                    if (refreshInteval > 0) {
                        refreshThread = new RefreshThread(param);
                        refreshThread.start();
                    }
                }
                // Sent at once and marked prepared; finish is false only for the successful remote
                // case above.
                updateExecuteMessage(false, finish, successful, true, false);
                removeExecutorWorker();
                if (finish && clear)
                    clear();

                // A sync worker does not return from the listener until the refresh thread has
                // stopped polling.
                if (refreshThread != null && !async) {
                    try {
                        refreshThread.join();
                    } catch (Exception e) {
                    }
                }
            }
        });
        // A redo replaces the normal run. The local redo reports each traversal through the
        // callback, which sends a successful result marked prepared according to the traversal
        // flag and returns true unless sending threw.
        if (redo) {
            if (isCenter) {
                DtsApiService dtsApiService = new DtsApiService();
                dtsApiService.redo(param, retryTasks, sqlMap, onlyRedoErrorData);
            } else {
                this.executor.redo(pluginer, retryTasks, onlyRedoErrorData, sqlMap, async, traverseSuccess -> {
                    try {
                        updateExecuteMessage(false, false, true, traverseSuccess, true);
                        return true;
                    } catch (Exception e) {
                    }
                    return false;
                });
            }
        } else if (!(async ? executor.run(pluginer) : executor.run(pluginer, false, false)) && clear)
            // A run that failed to start (or a sync run that ended unsuccessfully, cleared already
            // when it finished) ends its threads as a finished one does.
            clear();
    }

    /**
     * Replaces any earlier print listener with a fresh buffer of Constant.SHOW_LOG_COUNT entries
     * on the pluginer; it does nothing before a pluginer exists.
     */
    public void addPrintLogListener() {
        if (pluginer != null) {
            printLogListener = new PrintLogListener(Constant.SHOW_LOG_COUNT);
            pluginer.addLogListener(printLogListener);
        }
    }

    /**
     * Created lazily on the first log, under the log path of paths, so paths must be set. The
     * print listener and log listener known at that moment are attached once.
     */
    private DtsLogWriter getLogWriter() {
        if (logWriter == null) {
            logWriter = new DtsLogWriter(paths.getLogPath());
            initLogWriter();
        }
        return logWriter;
    }

    private void initLogWriter() {
        // After this, a print listener always exists, so getPrintLog returns the buffer fed by the
        // writer.
        if (printLogListener == null)
            printLogListener = new PrintLogListener(Constant.SHOW_LOG_COUNT);
        if (printLogListener != null)
            logWriter.addLogListener(printLogListener);
        if (logListener != null)
            logWriter.addLogListener(logListener);
    }

    /**
     * Debug logs pass the throwable as the third argument and errors pass it as the second; all
     * three helpers create the writer on demand.
     */
    private void logDebug(String msg, Throwable t) {
        getLogWriter().logDebug(msg, null, t);
    }

    private void logInfo(String msg) {
        getLogWriter().logInfo(msg);
    }

    private void logError(String msg, Throwable t) {
        getLogWriter().logError(msg, t, null);
    }

    /**
     * Called once the run has ended. Ends the executor's threads first (the dispatch pool and the
     * task runner) but keeps the executor, whose result still tells pollers that the run finished,
     * then drops the pluginer, only after destroy() succeeds. A failure is logged at debug level and
     * the reference is kept.
     */
    public void clear() {
        if (executor != null)
            executor.shutdown();
        MiscUtil.close(logWriter);
        // Afterwards getRunningTasks and getUnworkTasks return empty lists.
        taskList.clear();
        runningTasks.clear();
        if (pluginer == null)
            return;
        try {
            pluginer.destroy();
            pluginer = null;
        } catch (Exception e) {
            logDebug("clear fail!", e);
        }
    }

    /**
     * A start adds the task unless it is already running, and a repeated start sends nothing. Any
     * other event removes the task from both lists. The remaining running tasks are then passed on
     * as a snapshot; for example, with A and B running and B ending, [A] is passed.
     */
    private void updateTaskMessage(TaskEvent event, boolean start, boolean immediate) {
        ITask task = event.getTask();
        if (!start) {
            taskList.remove(event.getTask());
        }
        synchronized (runningTasks) {
            if (start) {
                if (runningTasks.contains(task))
                    return;
                runningTasks.add(task);
            } else {
                runningTasks.remove(task);
            }
        }

        updateTaskMessage(runningTasks.toArray(new ITask[0]), immediate);
    }

    /**
     * Accepts ITask entries from local events or DtsShowableTask entries from RefreshThread,
     * decided by the first element. An immediate update sends at once only if some task runs; the
     * array is also stored for the sender thread's next round, where null or empty clears it.
     */
    private void updateTaskMessage(Object[] runningTasks, boolean immediate) {
        if (!needSendMsg)
            return;
        if (immediate) {
            if (runningTasks == null || runningTasks.length == 0)
                return;
            else {

                if (runningTasks[0] instanceof ITask)
                    doSendTaskMessage(getShowableTasks((ITask[]) runningTasks).toArray(new DtsShowableTask[0]));
                else
                    doSendTaskMessage((DtsShowableTask[]) runningTasks);

            }
        }

        if (sendMessageThread == null)
            return;
        sendMessageThread.updateRuningTask(runningTasks);
    }

    /**
     * Sends the result at once when asked, then stores it as the sender thread's latest result.
     * That thread stops after a finished result has been sent.
     */
    private void updateExecuteMessage(DtsTaskExecutorResult result, boolean immediate) {
        if (!needSendMsg)
            return;

        if (immediate) {
            doSendExecuteMessage(result);
        }
        if (sendMessageThread == null)
            return;
        sendMessageThread.updateExecuteResult(result);
    }

    /**
     * Starts from the executor's current result or, before an executor exists, a new result
     * holding only the id and execute id, then sets the four flags. For example, a parse failure
     * gives finished true, successful false, start false and prepared true.
     */
    private void updateExecuteMessage(boolean isStart, boolean isFinished, boolean successful, boolean prepared,
                                      boolean immediate) {
        DtsTaskExecutorResult result = null;
        if (executor != null) {
            result = executor.getExecutorResult();
        } else {
            result = new DtsTaskExecutorResult();
            result.setId(String.valueOf(id));
            result.setExecuteId(String.valueOf(executeId));
        }
        result.setFinished(isFinished);
        result.setSuccessful(successful);
        result.setStart(isStart);
        result.setPrePared(prepared);
        updateExecuteMessage(result, immediate);

    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescrypt(boolean descrypt) {
        this.descrypt = descrypt;
    }

    public void setAsync(boolean async) {
        this.async = async;
    }

    public void setLogListener(ILogListener logListener) {
        this.logListener = logListener;
    }

    public void setClear(boolean clear) {
        this.clear = clear;
    }

    public void setSendUrl(String sendUrl) {
        this.sendUrl = sendUrl;
        this.needSendMsg = StringUtil.isNotEmpty(sendUrl);
    }

    /**
     * Snapshot of the running list; each task must be a BaseTask for the conversion.
     */
    public List<DtsShowableTask> getRunningTasks() {
        return getShowableTasks(runningTasks.toArray(new ITask[0]));
    }

    public List<DtsShowableTask> getShowableTasks(ITask[] runningTasks) {
        List<DtsShowableTask> tasks = new ArrayList<>();
        for (ITask task : runningTasks) {
            tasks.add(getShowableTask(task, null));
        }
        return tasks;
    }

    /**
     * Lists started tasks that have had no later event and whose status is RUNNING or WAITING.
     */
    public List<DtsShowableTask> getUnworkTasks() {
        List<DtsShowableTask> unworkedTasks = new ArrayList<>();
        for (ITask task : taskList) {
            if (task.getTaskStatus() == TaskStatus.RUNNING || task.getTaskStatus() == TaskStatus.WAITING)
                unworkedTasks.add(getShowableTask(task, null));
        }
        return unworkedTasks;
    }

    /**
     * Stamps the showable task with this worker's id and execute id.
     */
    private DtsShowableTask getShowableTask(ITask task, TaskEvent event) {
        return ((BaseTask) task).getShowableTask(this.id, this.executeId, event);
    }

    /**
     * Tasks of type 501 are sent immediately, both the task list and the result; a 501 start also
     * marks the result as started. For any other type, the state is only stored for the sender
     * thread's next round.
     */
    class TaskListener implements ITaskListener {
        public void taskStarted(TaskEvent event) {
            ITask task = event.getTask();
            if (task.getTaskType() == 501) {
                updateExecuteMessage(true, false, true, true, true);
                updateTaskMessage(event, true, true);
            } else {
                updateTaskMessage(event, true, false);
                updateExecuteMessage(false, false, true, true, false);
            }
        }

        @Override
        public void taskFailed(TaskEvent event) {
            updateTaskMessage(event, false, event.getTask().getTaskType() == 501);
            updateExecuteMessage(false, false, true, true, event.getTask().getTaskType() == 501);
        }

        @Override
        public void taskEnded(TaskEvent event) {
            // A non-empty event message is stored on the task as data "w" before the task is
            // reported.
            if (StringUtil.isNotEmpty(event.getMessage()))
                event.getTask().setData("w", event.getMessage());
            // Parsing fills the configuration again; a run on an agent stays local.
            if (event.getTask().getTaskType() == 501 && pluAgentInfo != null && !pluAgentInfo.isLocal())
                pluginer.getMetaData().getConfig().remoteExecute.setValue(false);
            updateTaskMessage(event, false, event.getTask().getTaskType() == 501);
            updateExecuteMessage(false, false, true, true, event.getTask().getTaskType() == 501);
        }

        @Override
        public void taskCanceled(TaskEvent event) {
            updateTaskMessage(event, false, event.getTask().getTaskType() == 501);
            updateExecuteMessage(false, false, true, true, event.getTask().getTaskType() == 501);
        }

        @Override
        public void taskUpdated(TaskEvent event) {
            updateTaskMessage(event, false, event.getTask().getTaskType() == 501);
            updateExecuteMessage(false, false, true, true, event.getTask().getTaskType() == 501);
        }

    }

    /**
     * A run still in progress is cancelled with no task list or message; a finished one has its
     * threads ended. Either way the executor reference is then dropped. If cancel or shutdown
     * throws, the exception is ignored and the executor stays set.
     */
    public void shutDown() {
        if (executor == null) {
            return;
        }
        try {
            if (!executor.isFinished())
                executor.cancel(null, null);
            else
                executor.shutdown();
            executor = null;
        } catch (Exception e) {
        }
    }

    /**
     * Send failures are only logged at debug level, so a receiver that cannot be reached does not
     * stop the run.
     */
    private void doSendTaskMessage(DtsShowableTask[] showableTasks) {

        if (showableTasks == null || showableTasks.length == 0) {
            return;
        }
        try {
            logDebug("send task update... ", null);
            sendData(type, sendUrl, showableTasks);
            logDebug("send task update finished", null);
        } catch (Exception e) {
            logDebug("send task update error:", e);
        }
    }

    private void doSendExecuteMessage(TaskExecutorResult result) {
        try {
            logDebug("send execute message... ", null);
            sendData(type, sendUrl, result);
            logDebug("send execute message finished", null);
        } catch (Exception e) {
            logDebug("send execute message error:", e);
        }
    }

    /**
     * Wraps the data in a request of type 113 for an execution result and 111 for anything else,
     * tagged with the plugin type's ordinal, and posts it through HttpUtil. Returns true without
     * sending when the URL is empty; otherwise true only for a non-null reply whose succ is set.
     */
    protected boolean sendData(PluginType type, String url, Object data) throws Exception {
        if (StringUtil.isNotEmpty(url)) {
            int msgType = data instanceof TaskExecutorResult ? 113 : 111;
            DtsReqMsg reqMsg = new DtsReqMsg(msgType, data);
            reqMsg.setPluginType(type.ordinal());
            DtsRespMsg respMsg = HttpUtil.request(url, reqMsg, DtsRespMsg.class);
            if (respMsg != null && respMsg.succ)
                return true;
            return false;
        } else {
            return true;
        }
    }

    /**
     * Writes the summary straight to logListener, bypassing the log writer, so callers check
     * logListener first. An empty summary is skipped.
     */
    private void printExecutorResultLog(PluginType type, TaskExecutorResult result) {
        String status = ReportGenerator.getExecuteResultStr(result);
        if (CStringUtil.isEmpty(status)) {
            return;
        }
        logListener.logInfo(new DtsLog(DtsLogType.INFO, status, null, null, null));

    }

    /**
     * Builds one message: a heading line, then each task string, each followed by a line separator
     * except the last. The index is compared with the task count, so each task yields one string.
     */
    private void printRunningTasksLog(PluginType type, DtsShowableTask[] tasks) {
        if (tasks.length == 0) {
            return;
        }
        StringBuilder str = new StringBuilder();
        int i = 0;
        str.append(Messages.getMessage("dts.execute.task.info.runging.tip")).append(StringUtil.LINE_SEPARATOR);
        String[] taskStrs = ReportGenerator.getRunningTasksStr(tasks);
        for (String task : taskStrs) {
            // Pads the start of each task line through StringUtil.append with a space and the
            // count 20.
            StringUtil.append(str, " ", 20);
            str.append(task);
            if (i != tasks.length - 1) {
                str.append(StringUtil.LINE_SEPARATOR);
            }
            i++;
        }
        logListener.logInfo(new DtsLog(DtsLogType.INFO, str.toString(), null, null, null));
    }

    /**
     * A daemon thread that resends the latest execution result and running tasks every
     * SEND_INTERVAL (1000 ms). Its loop ends once a finished result has been sent, and it does not
     * keep the JVM alive.
     */
    class SendMessageThread extends Thread {
        /**
         * Written by event threads and read by this thread, under resultLock.
         */
        private TaskExecutorResult result;
        private List<Object> runningTasks = new ArrayList<>();
        private Lock resultLock = new ReentrantLock();
        private Lock runningTaskLock = new ReentrantLock();
        /**
         * Registered in the constructor so that a JVM exit sends the latest tasks and result once
         * more; removed when the loop ends.
         */
        private Thread shutdownHook;

        SendMessageThread() {
            this.setName("DMDTS-SEND-MESSAGE-THREAD");
            this.setDaemon(true);
            shutdownHook = new Thread() {
                @Override
                public void run() {
                    sendRunningTasks();
                    sendExecuteResult();
                }
            };
            Runtime.getRuntime().addShutdownHook(shutdownHook);
        }

        /**
         * A plain TaskExecutorResult never counts as finished; only a DtsTaskExecutorResult with
         * its finished flag set ends the loop.
         */
        private boolean isResultFinished() {
            resultLock.lock();
            try {
                return result instanceof DtsTaskExecutorResult && ((DtsTaskExecutorResult) result).isFinished();
            } finally {
                resultLock.unlock();
            }
        }

        public void updateExecuteResult(TaskExecutorResult result) {
            try {
                resultLock.lock();
                this.result = result;
            } finally {
                resultLock.unlock();
            }
        }

        /**
         * Replaces the stored list. A null array leaves it empty, so the next round sends no
         * tasks.
         */
        public void updateRuningTask(Object[] tasks) {
            try {
                runningTaskLock.lock();
                runningTasks.clear();
                if (tasks == null) {
                    return;
                }
                runningTasks.addAll(Arrays.asList(tasks));
            } finally {
                runningTaskLock.unlock();
            }
        }

        /**
         * The send happens while the lock is held, so a result update waits until the HTTP request
         * returns.
         */
        private void sendExecuteResult() {
            try {
                resultLock.lock();
                if (result == null) {
                    return;
                }
                doSendExecuteMessage(result);
            } catch (Exception e) {
                logDebug("send execute message error:", e);
            } finally {
                resultLock.unlock();
            }
        }

        /**
         * Copies under the lock and sends outside it, so event threads do not wait for the
         * request. Entries are converted the same way as in updateTaskMessage.
         */
        private void sendRunningTasks() {
            List<Object> copyTasks = new ArrayList<>();
            try {
                try {
                    runningTaskLock.lock();
                    if (runningTasks.size() == 0) {
                        return;
                    }
                    copyTasks.addAll(runningTasks);
                } finally {
                    runningTaskLock.unlock();
                }

                if (copyTasks.get(0) instanceof ITask) {
                    doSendTaskMessage(getShowableTasks(copyTasks.toArray(new ITask[0])).toArray(new DtsShowableTask[0]));
                } else {
                    doSendTaskMessage(copyTasks.toArray(new DtsShowableTask[0]));
                }
            } catch (Exception e) {
                logDebug("send task update error:", e);
            } finally {
                copyTasks.clear();
            }
        }

        /**
         * The finished flag is read before sending, so the round that sends a finished result is
         * the last one. If the result becomes finished during a round, that round sends it, the
         * loop sleeps, and the next round sends it again and stops.
         */
        public void run() {
            while (true) {
                boolean resultFinished = isResultFinished();
                sendExecuteResult();
                sendRunningTasks();
                if (resultFinished)
                    break;
                MiscUtil.sleep(ExecutorWorker.SEND_INTERVAL);
            }
            // removeShutdownHook throws IllegalStateException if the JVM is already shutting down;
            // that case is ignored.
            try {
                Runtime.getRuntime().removeShutdownHook(shutdownHook);
            } catch (Exception e) {
            }
        }
    }

    public void setPluAgentInfo(DtsAgentInfo pluAgentInfo) {
        this.pluAgentInfo = pluAgentInfo;
    }

    /**
     * Passes agent progress straight to the executor, so the run must have started.
     */
    public void updateExecutor(DtsAgentInfo dtsAgentInfo, Map<Integer, List<String>> remoteProcessedTaskMap,
                               Map<Integer, TaskStatus> taskStatusMap, boolean filled) {
        executor.updateExecutor(dtsAgentInfo, remoteProcessedTaskMap, taskStatusMap, filled);
    }

    /**
     * Hands tasks sent by an agent to the executor. Returns false when no executor exists or the
     * call throws; stopLocal passes an empty list.
     */
    public boolean executeTasks(List<SendTask> sendTasks) {
        if (executor == null)
            return false;
        try {
            executor.executeSendTasks(sendTasks);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Keeps recent logs in a PrintLog bounded by the given count, each stored as its type and
     * text.
     */
    class PrintLogListener implements ILogListener {
        private PrintLog printLog;

        public PrintLogListener(int logMax) {
            printLog = new PrintLog(logMax);
        }

        public void logInfo(DtsLog log) {
            printLog.add(log.getType(), log.toString());
        }

        public PrintLog getPrintLog() {
            return printLog;
        }
    }

    /**
     * Null until a log writer or addPrintLogListener has created the listener.
     */
    public PrintLog getPrintLog() {
        if (printLogListener != null)
            return printLogListener.getPrintLog();
        return null;
    }

    public PluginType getType() {
        return type;
    }

    public long getId() {
        return id;
    }

    /**
     * HashMap guarded by synchronizing on itself. A second worker with the same type name and id
     * replaces the first one in the map.
     */
    private static Map<String, ExecutorWorker> worksMap = new HashMap<>();

    public static void registerExecutorWorker(ExecutorWorker work) {
        synchronized (worksMap) {
            worksMap.put(work.getType().name() + work.getId(), work);
        }
    }

    /**
     * The removal is handed to MiscUtil.execute rather than done on the caller's thread.
     */
    public static void removeExecutorWorker(ExecutorWorker work) {
        MiscUtil.execute(() -> {
            synchronized (worksMap) {
                worksMap.remove(work.getType().name() + work.getId());
            }
        });
    }

    public static ExecutorWorker getExecutorWorker(PluginType type, long id) {
        synchronized (worksMap) {
            return worksMap.get(type.name() + id);
        }
    }

    /**
     * Returns a copy, so callers can iterate without holding the lock.
     */
    public static Collection<ExecutorWorker> getExecutorWorkers() {
        synchronized (worksMap) {
            return new ArrayList<>(worksMap.values());
        }
    }

    public long getExecuteId() {
        return executeId;
    }

    public void setRefreshInteval(long refreshInteval) {
        this.refreshInteval = refreshInteval;
    }

    /**
     * True when set explicitly or when a non-local agent runs the work; for example, no flag and a
     * null agent give false.
     */
    public boolean isNeedChangePath() {
        if (!needChangePath && (pluAgentInfo == null || pluAgentInfo.isLocal()))
            return false;
        return true;
    }

    public void setNeedChangePath(boolean needChangePath) {
        this.needChangePath = needChangePath;
    }

    /**
     * Polls the service for a remote run. Each round fetches the result and the running tasks and
     * forwards both, sending immediately once the result is finished. It stops on a finished
     * result or when a round throws, and always ends with clear() if clearing is enabled.
     */
    class RefreshThread extends Thread {

        PluginParam pluginParam;

        RefreshThread(PluginParam pluginParam) {
            this.setName("DMDTS-REFRESH-EXECUTE-THREAD");
            this.pluginParam = pluginParam;
        }

        public void run() {

            DtsApiService service = new DtsApiService();
            try {
                int failedCount = 0;
                while (true) {
                    try {
                        // 获取执行结果和汇总列表
                        List<Object> resultAndSummays = service.getExecuteResultAndSummaryList(pluginParam);

                        // The first element of the reply is the result; a null result keeps
                        // polling.
                        DtsTaskExecutorResult result = (DtsTaskExecutorResult) resultAndSummays.get(0);

                        if (result != null) {
                            result.setPrePared(true);
                            updateExecuteMessage(result, result.isFinished());
                            if (logListener != null)
                                printExecutorResultLog(type, result);
                        }

                        List<DtsShowableTask> runningTasks = null;
                        try {
                            // 获取正在运行任务列表
                            runningTasks = service.getRunningTasks(pluginParam);
                        } catch (Exception e) {
                            // failedCount is never reset, so it counts failures in total, not in a
                            // row. The first four failed lookups are absorbed with a one-second
                            // pause, and the fifth is rethrown and ends polling.
                            if (failedCount > 3)
                                throw e;
                            failedCount++;
                            MiscUtil.sleep(1000);
                        }
                        if (runningTasks != null && runningTasks.size() > 0) {
                            // Tasks are sent at once only when the result is already finished;
                            // otherwise the sender thread picks them up.
                            updateTaskMessage(runningTasks.toArray(new DtsShowableTask[0]),
                                    result != null && result.isFinished());
                            if (logListener != null)
                                printRunningTasksLog(type, runningTasks.toArray(new DtsShowableTask[0]));
                        }

                        if (result != null && result.isFinished()) {
                            if (logListener != null)
                                logInfo("所有执行结束");
                            break;
                        }
                    } catch (Exception e) {
                        logError("refresh fail!", e);
                        break;
                    }
                    // The thread starts only when refreshInteval is positive, so this pause is
                    // always greater than zero.
                    MiscUtil.sleep(refreshInteval);
                }
            } finally {
                if (clear)
                    clear();
            }
        }
    }

    /**
     * Returns false if there is no executor or analyze task, or if adding throws.
     */
    public boolean executeItems(List<BaseItem> items) {
        try {
            executor.getAnalyzeTask().addItem(items);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * For tasks, an empty task list goes to the executor. Otherwise endCreateItems is called on
     * the analyze task, and false is returned if that fails.
     */
    public boolean stopLocal(boolean isTask) {
        if (isTask)
            return executeTasks(new ArrayList<>());
        else {
            try {
                executor.getAnalyzeTask().endCreateItems();
                return true;
            } catch (Exception e) {
                return false;
            }
        }
    }
}
