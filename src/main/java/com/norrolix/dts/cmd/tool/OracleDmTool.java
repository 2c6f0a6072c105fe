/*
 * Runs a command-line migration from an Oracle schema to a DM database as a three-stage pipeline
 * of threads joined by two bounded queues. One creator thread queries the source catalog for each
 * object kind in turn. It wraps each row in a transform item whose default strategies depend on
 * what already exists at the destination, and puts batches on transformItemBuf. READ_THREAD filler
 * threads load table, view and materialized-view details and pass regrouped batches to
 * fillTransformItemBuf, where TASK_THREAD executor threads turn items into dependent tasks and run
 * them. Empty lists act as end markers along both queues, and run waits on a latch that every
 * executor counts down before it logs the shared totals.
 */
package com.norrolix.dts.cmd.tool;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.task.ITask;
import com.norrolix.common.task.ITaskListener;
import com.norrolix.common.task.TaskEvent;
import com.norrolix.common.task.TaskStatus;
import com.norrolix.common.util.FileUtil;
import com.norrolix.common.util.MiscUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.Constant;
import com.norrolix.dts.core.dialect.Dialect;
import com.norrolix.dts.core.log.TaskLogMsgFormater;
import com.norrolix.dts.core.model.CheckConstraint;
import com.norrolix.dts.core.model.Comment;
import com.norrolix.dts.core.model.DMPackage;
import com.norrolix.dts.core.model.DMType;
import com.norrolix.dts.core.model.ForeignKey;
import com.norrolix.dts.core.model.Index;
import com.norrolix.dts.core.model.MView;
import com.norrolix.dts.core.model.PluginType;
import com.norrolix.dts.core.model.PrimaryKey;
import com.norrolix.dts.core.model.Procedure;
import com.norrolix.dts.core.model.Sequence;
import com.norrolix.dts.core.model.Synonym;
import com.norrolix.dts.core.model.Table;
import com.norrolix.dts.core.model.TransformItem;
import com.norrolix.dts.core.model.TransformObject;
import com.norrolix.dts.core.model.TransformStrategy;
import com.norrolix.dts.core.model.Trigger;
import com.norrolix.dts.core.model.UniqueKey;
import com.norrolix.dts.core.service.TransformServiceException;
import com.norrolix.dts.core.session.DTSSession;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.dts.core.transformer.TransformerMetaData;
import com.norrolix.dts.driver.DriverLoader;
import com.norrolix.dts.plugin.dm7.sql.task.DeleteRowTask;
import com.norrolix.dts.plugin.oracle.dm7.transformer.Transformer;
import com.norrolix.dts.plugin.support.dialect.OracleDialect;
import com.norrolix.dts.plugin.support.task.BaseAddForeignKeyTask;
import com.norrolix.dts.plugin.support.task.BaseCopyDataTask;
import com.norrolix.dts.plugin.support.task.BaseDm7CopyDataTask;
import com.norrolix.dts.plugin.support.task.TaskComputation;
import com.norrolix.tool.Globals;

import java.io.File;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 
 *	OracleToDM命令行工具
 */
public class OracleDmTool extends Tool {
	
	/**
	 * Source login defaults. parseParams replaces them from SOURCE_USERID, and the same values are
	 * reused by every filler connection and every executor session.
	 */
	private String s_user = "SYSTEM";
	private String s_password = "1";
	/**
	 * Set only when SOURCE_USERID has an "@" part. They are read only by createSession, so they
	 * stay null when the default url is kept.
	 */
	private String s_host;
	private String s_port;
	private String s_url =  "jdbc:oracle:thin:@localhost:1521:orcl";
    /**
     * Destination login and url defaults, kept when DEST_USERID is absent; d_host and d_port then
     * stay null.
     */
    private String d_user = "SYSDBA";
    private String d_password = "SYSDBA";
    private String d_host;
    private String d_port;
    private String d_url =  "jdbc:dm://localhost:5236";
	/**
	 * d_schema falls back to s_schema when DEST_SCHEMA is not given.
	 */
	private String s_schema;
	private String d_schema;

	/**
	 * Driver class names handed to DriverLoader for every connection the tool opens, including
	 * those behind executor sessions.
	 */
	private static final String oracleDriverName = "oracle.jdbc.driver.OracleDriver";
	private static final String dmDriverName = "dm.jdbc.driver.DmDriver";
    /**
     * Number of transform items the creator gathers before it puts one batch on transformItemBuf;
     * OBJECT_BATCH_SIZE overrides it.
     */
    protected int ObjectSizePerBatch = Constant.ITEM_BATCH_SIZE;
    /**
     * Creator-to-filler queue. run sizes it to readThread+1 batches, so the creator blocks on put
     * whenever the fillers fall that far behind. An empty list is an end marker.
     */
    protected volatile BlockingQueue<List<TransformItem>> transformItemBuf;
    /**
     * Filler-to-executor queue, sized taskThread+1. Each empty list placed here by
     * finishTransformItemFill tells one executor to finish.
     */
    protected volatile BlockingQueue<List<TransformItem>> fillTransformItemBuf;
	/**
	 * Number of filler threads, of end markers the creator sends, and of fillers
	 * finishTransformItemFill waits for.
	 */
	int readThread = 4;
	/**
	 * Number of executor threads, of end markers sent to them, and the latch count run waits on.
	 */
	int taskThread = 4;
	/**
	 * Only affects copy tasks that are BaseDm7CopyDataTask; for those, fldrThread replaces the
	 * import thread count.
	 */
	private boolean useFldr = true;
	private int fldrThread = 2;
	/**
	 * Values above 1 switch each copy task to parallel export or import, and the value itself is
	 * stored on the item as the thread count.
	 */
	private int parallelExportThread = 1;
	private int parallelImpThread = 1;
	/**
	 * fetchSize, dataBatchSize and dataBufSize are handed unchanged to each data copy task.
	 */
	private int fetchSize = 1024;
	private int dataBatchSize = 1024;
	private int dataBufSize = 2;
	/**
	 * When non-empty, only the TRANSFORM_TABLES strategy runs and only listed names pass;
	 * List.contains compares names exactly, so case matters.
	 */
	private List<String> sourceTableNames;
	/**
	 * Batches put on transformItemBuf and not yet finished by a filler. The creator increments it
	 * on each put, a filler decrements it in a finally, and the creator waits for zero before it
	 * starts the next object kind.
	 */
	private AtomicInteger taskCreateBatchCount = new AtomicInteger();
	/**
	 * Counts fillers that have ended; reaching readThread triggers the executor end markers.
	 */
	private AtomicInteger transformItemFinishCount = new AtomicInteger();
	/**
	 * Counts executors that have ended, including any that stopped on an error.
	 */
	private AtomicInteger transformExecutorFinishCount = new AtomicInteger();
	/**
	 * When true, new tables still get CREATE and the constraint strategies but no INSERT_ROW, so
	 * no data copy task is made for them.
	 */
	private boolean onlyTableDdl = false;
	/**
	 * Executors filter on this after testLob. LOB keeps only items with LOB columns, NOT_LOB keeps
	 * only items without them, and NORMAL keeps all. If both ONLY_LOB and ONLY_NOT_LOB are true,
	 * NOT_LOB wins because it is parsed later.
	 */
	public static final int TABLE_TYPE_NORMAL = 1;
	public static final int TABLE_TYPE_LOB = 2;
	public static final int TABLE_TYPE_NOT_LOB = 3;
	public int tableType = TABLE_TYPE_NORMAL;
	/**
	 * Gates only the periodic progress lines printed from taskUpdated; start, end, failure and
	 * cancel logging is unaffected.
	 */
	private boolean logTaskInfo = true;
	/**
	 * When false, new tables do not get TRANSFORM_INDEXES, so no index tasks are created for them.
	 */
	private boolean needTransfromIndex = true;
	/**
	 * Names skipped by the TRANSFORM_TABLES strategy only; other object kinds are never filtered
	 * by it.
	 */
	private List<String> excludeTableNames;
	/**
	 * Shared totals for the final status line. taskCount grows by the number of tasks created per
	 * batch; the other three grow from task listener callbacks.
	 */
	protected AtomicInteger taskCount = new AtomicInteger();
	protected AtomicInteger failedCount = new AtomicInteger();
	protected AtomicInteger canceledCount = new AtomicInteger();
	protected AtomicInteger finishedCount = new AtomicInteger();
	/**
	 * Set at the start of run and used to report elapsed time at the end.
	 */
	private long startTime;
	/**
	 * Copies the command-line map into fields. SOURCE_USERID and SOURCE_SCHEMA are required, and
	 * every other key keeps its field default when absent. Numeric values go through
	 * Integer.parseInt, so a non-numeric value throws NumberFormatException. Boolean values use
	 * Boolean.parseBoolean, so anything but "true" in any case reads as false.
	 */
	@Override
	protected void parseParams() throws Exception {
		String param = this.paramsMap.get("SOURCE_USERID");
		if (param == null) {
			throw new Exception("SOURCE_USERID is empty!");
		}

		// Parses "user/password@host:port:sid". Example: "SYSTEM/pw@localhost:1521:ORCL" gives
		// user SYSTEM, password pw, url jdbc:oracle:thin:@localhost:1521:ORCL, host localhost and
		// port 1521. Without "/" the default user is kept. Without "@" the default url is kept,
		// and s_host and s_port stay null.
		String[] tmp = new String[]{"", param};
		if (tmp[1].contains("/")) {
			tmp = tmp[1].split("/");
			this.s_user = tmp[0];
			this.s_password = tmp[1];
		}
		if (tmp[1].contains("@")) {
			tmp = tmp[1].split("@");
			this.s_password = tmp[0];
			this.s_url = "jdbc:oracle:thin:@"+tmp[1];
			String[] strs = tmp[1].split(":");
			// Host and port are the first two ":"-separated fields after "@"; fewer than two
			// fields is rejected.
			if(strs.length<2){
				throw new Exception("userid is not valid!");
			}
			this.s_host = strs[0];
			this.s_port = strs[1];
			
			
		}

		
		
		param = this.paramsMap.get("DEST_USERID");
		if (param != null) {
			tmp = new String[]{"", param};
			if (tmp[1].contains("/")) {
				tmp = tmp[1].split("/");
				this.d_user = tmp[0];
				this.d_password = tmp[1];
			}
			if (tmp[1].contains("@")) {
				tmp = tmp[1].split("@");
				this.d_password = tmp[0];
				this.d_url = "jdbc:dm://"+ tmp[1];
				String[] strs = tmp[1].split(":");
				if(strs.length<2){
					throw new Exception("userid is not valid!");
				}
				this.d_host =strs[0];
				this.d_port =strs[1];
				
			}
		}

		param = this.paramsMap.get("SOURCE_SCHEMA");
		if (param == null) {
			throw new Exception("SOURCE_SCHEMA is empty!");
		}
		this.s_schema = param;

		param = this.paramsMap.get("DEST_SCHEMA");
		if (param == null) {
			this.d_schema = this.s_schema;
		} else {
			this.d_schema = param;
		}

		// Either a comma-separated list with each name trimmed, or "@" followed by a file path
		// whose UTF-8 lines are the names. Example: "EMP, DEPT" gives [EMP, DEPT]. Any read
		// failure is reported as one Exception naming the path.
		param = this.paramsMap.get("SOURCE_TABLE");
		if (param != null) {
			if (!param.startsWith("@")) {
				sourceTableNames = new ArrayList<String>();
				String[] strs = param.split(",");
				for (String str : strs) {
					sourceTableNames.add(str.trim());
				}
			} else {
				try {
					sourceTableNames = FileUtil.readLines(new File(param.substring(1)), "UTF-8");
				} catch (Exception e) {
					throw new Exception("Failed to read file(" + param.substring(1) + ")!");
				}
			}
		}
		
		// Same two formats as SOURCE_TABLE.
		param = this.paramsMap.get("EXCLUDE_TABLE");
		if (param != null) {
			if (!param.startsWith("@")) {
				excludeTableNames = new ArrayList<String>();
				String[] strs = param.split(",");
				for (String str : strs) {
					excludeTableNames.add(str.trim());
				}
			} else {
				try {
					excludeTableNames = FileUtil.readLines(new File(param.substring(1)), "UTF-8");
				} catch (Exception e) {
					throw new Exception("Failed to read file(" + param.substring(1) + ")!");
				}
			}
		}
		
		param = this.paramsMap.get("READ_THREAD");
		if (param != null) {
			this.readThread = Integer.parseInt(param);
		}

		param = this.paramsMap.get("TASK_THREAD");
		if (param != null) {
			this.taskThread = Integer.parseInt(param);
		}
		
		param = this.paramsMap.get("USE_FLDR");
		if (param != null) {
			this.useFldr = Boolean.parseBoolean(param);
		}
		
		param = this.paramsMap.get("FLDR_THREAD");
		if (param != null) {
			this.fldrThread = Integer.parseInt(param);
		}
		
		param = this.paramsMap.get("PARALLEL_EXP_THREAD");
		if (param != null) {
			this.parallelExportThread = Integer.parseInt(param);
		}
		
		param = this.paramsMap.get("PARALLEL_IMP_THREAD");
		if (param != null) {
			this.parallelImpThread = Integer.parseInt(param);
		}
		
		param = this.paramsMap.get("FETCH_SIZE");
		if (param != null) {
			this.fetchSize = Integer.parseInt(param);
		}
		
		param = this.paramsMap.get("BATCH_SIZE");
		if (param != null) {
			this.dataBatchSize = Integer.parseInt(param);
		}
		
		param = this.paramsMap.get("DATA_BUF_SIZE");
		if (param != null) {
			this.dataBufSize = Integer.parseInt(param);
		}

		param = this.paramsMap.get("OBJECT_BATCH_SIZE");
		if (param != null) {
			this.ObjectSizePerBatch = Integer.parseInt(param);
		}
		
		param = this.paramsMap.get("ONLY_TABLE_DDL");
		if (param != null) {
			this.onlyTableDdl = Boolean.parseBoolean(param);
		}
		
		param = this.paramsMap.get("ONLY_LOB");
		if (param != null) {
			if(Boolean.parseBoolean(param)){
				this.tableType = TABLE_TYPE_LOB;
			}
		}
		
		param = this.paramsMap.get("ONLY_NOT_LOB");
		if (param != null) {
			if(Boolean.parseBoolean(param)){
				this.tableType = TABLE_TYPE_NOT_LOB;
			}
		}
		
		param = this.paramsMap.get("LOG_TASK_INFO");
		if (param != null) {
			this.logTaskInfo = Boolean.parseBoolean(param);
		}
		
		param = this.paramsMap.get("NEED_INDEX");
		if (param != null) {
			this.needTransfromIndex = Boolean.parseBoolean(param);
		}
	}

	/**
	 * Opens one source and one destination connection for the creator, builds both queues, and
	 * starts one creator, readThread fillers and taskThread executors. It then blocks until every
	 * executor counts down the latch. If the destination connection fails, the source one is
	 * closed before rethrowing; if the wait is interrupted, both are closed.
	 */
	@Override
	public boolean run() throws Exception {
		pluginer = newPluginer();
		running = true;
		TransformerMetaData metaData = ((TransformerMetaData) this.pluginer.getMetaData());
		metaData.setId(getId("oracle_dm"));
		this.paths = metaData.getPaths();
		// Sets a static shared limit on Constant before any plugin work starts, so every reader of
		// that field in this JVM sees 2.
		Constant.MAX_THREADS = 2;
		// These two connections serve only the creator thread; fillers and executors open their
		// own.
		Connection sourceConn = doGetConnection(oracleDriverName, this.s_url,null, s_user, s_password);
		Connection destConn = null;
		try {
			destConn = doGetConnection(dmDriverName, this.d_url,"dm", d_user, d_password);
		} catch (Exception e) {
			MiscUtil.close(sourceConn);
			throw e;
		}
		transformItemBuf = new ArrayBlockingQueue<List<TransformItem>>(readThread+1);
		fillTransformItemBuf = new ArrayBlockingQueue<List<TransformItem>>(taskThread + 1);

		startTime = System.currentTimeMillis();
		logInfo(TaskLogMsgFormater.buildSourceSumary(s_url));
	    logInfo(TaskLogMsgFormater.buildDestSumary(d_url));
		logInfo(TaskLogMsgFormater.buildStart(PluginType.TRANSFORM.getName(), 11));
	    //开启线程创建项目
		TransformItemCreater creater = new TransformItemCreater(readThread, sourceConn, destConn, s_schema, d_schema, pluginer.getSourceDialect());
		creater.start();
		//开启线程组装项目
		for (int i = 0; i < readThread; i++) {
			new TransformItemFiller(this.pluginer.getSourceDialect(), i).start();
		}
		//开启线程执行项目
		CountDownLatch latch = new CountDownLatch(taskThread);
		for (int i = 0; i < taskThread; i++) {
			new TransformExecutor(i, latch).start();
		}
		try {
			latch.await();
		} catch (InterruptedException e) {
			MiscUtil.close(sourceConn);
			MiscUtil.close(destConn);
			throw e;
		}
		// The status line reads the four shared counters after all executors have ended, and the
		// time since startTime.
		logInfo(TaskLogMsgFormater.buildEnd(Messages.getMessage("message.transformer.finished") + " " + MessageFormat.format(Messages.getMessage("page.label.status"),
				new Object[] { taskCount, finishedCount, failedCount, canceledCount, getTimeStr(System.currentTimeMillis() - startTime) })));

		sourceConn.close();
		destConn.close();
		return false;
	}

	protected void logInfo(String message) {
		this.pluginer.getLogWriter().logInfo(message);
	}

	protected void logWarning(String message, String warn) {
		this.pluginer.getLogWriter().logWarn(message,warn, null);
	}

	/**
	 * Attaches the failing SQL when the error is a TransformServiceException, otherwise an empty
	 * string.
	 */
	protected void logError(String message, Throwable t) {
		String sql = "";
		if (t instanceof TransformServiceException) {
			sql = ((TransformServiceException) t).getSql();
		}
		this.pluginer.getLogWriter().logError(message, t, sql);
	}
	
	private void printMsg(String msg) {
		printMsg(msg, null);
	}
	
	/**
	 * Writes directly to standard output and the stack trace to the error stream, bypassing the
	 * plugin log writer.
	 */
	private void printMsg(String msg, Throwable e) {
		if (msg != null) {
			System.out.println(msg);
		}
		if (e != null) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Called once from each filler's finally. The readThread-th call puts taskThread empty lists
	 * on fillTransformItemBuf, one end marker per executor. Executors therefore stop only after
	 * every filler has put its last batch. The method is synchronized, so the increment, the
	 * equality check and the puts run as one step and the markers go out once.
	 */
	private synchronized void finishTransformItemFill() {
		transformItemFinishCount.incrementAndGet();
		if (transformItemFinishCount.get() == readThread) {
            for (int i = 0; i < taskThread; i++) {
                try {
                    fillTransformItemBuf.put(new ArrayList<TransformItem>());
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
	}
	
	/**
	 * Only counts ended executors; nothing in this class waits on the value.
	 */
	private synchronized void finishTransformExecutor() {
		transformExecutorFinishCount.incrementAndGet();
	}
	/**
	 * Splits milliseconds into hours, minutes, seconds and milliseconds and joins localized
	 * pieces, skipping zero hours, minutes or seconds. Example: 3723456 gives 1 hour; 3723456 %
	 * 3600000 = 123456, so 2 minutes; 3723456 % 60000 = 3456, so 3 seconds and 456 milliseconds.
	 * Milliseconds are always appended for a non-negative input, even 0.
	 */
	public static String getTimeStr(long timeUsed) {
		long hours = timeUsed / (1000 * 3600);
		long minutes = (timeUsed % (1000 * 3600)) / (1000 * 60);
		long seconds = (timeUsed % (1000 * 60)) / 1000;
		long millisenconds = (timeUsed % 1000);

		StringBuilder str = new StringBuilder();
		if (hours > 0) {
			str.append(Messages.getMessage("dts.time.hour", new Object[] { Long.valueOf(hours) }));
		}
		if (minutes > 0) {
			str.append(Messages.getMessage("dts.time.minute", new Object[] { Long.valueOf(minutes) }));
		}
		if (seconds > 0) {
			str.append(Messages.getMessage("dts.time.second", new Object[] { Long.valueOf(seconds) }));
		}
		if (millisenconds >= 0) {
			str.append(Messages.getMessage("dts.time.millisecond", new Object[] { Long.valueOf(millisenconds) }));
		}
		return str.toString();
	}
	
	/**
	 * 创建相应库的Session
	 * @param driverName
	 * @param dmType
	 * @param url
	 * @param user
	 * @param password
	 * @return
	 */
	private DTSSession createSession(final String driverName,final String dmType, final String url,String host,String port, final String user, final String password,Dialect dialect) {
		// The session's newConnection opens a fresh JDBC connection through doGetConnection with
		// the captured driver and login. A failed attempt there is printed and yields null instead
		// of throwing. The session is connected before it is returned.
		DTSSession session = new DTSSession(){
			@Override
			protected Connection newConnection(){
				try {
					return doGetConnection(driverName, url,dmType, user, password);
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}
		};
		session.setHost(host);
		session.setPort(port);
		session.setUserName(user);
		session.setPassword(password);
		session.setDialect(dialect);
		session.connect();
		return session;
	}
	
	/**
	 * Counter helpers used from listener callbacks and executor threads; each add is atomic
	 * because the counters are AtomicIntegers.
	 */
	private void taskCount(int count) {
		synchronized (taskCount) {
			taskCount.addAndGet(count);
		}
	}

	private void taskFailedCount(int count) {
		synchronized (failedCount) {
			failedCount.addAndGet(count);
		}
	}

	private void taskCanceledCount(int count) {
		synchronized (canceledCount) {
			canceledCount.addAndGet(count);
		}
	}

	private void taskFinishedCount(int count) {
		synchronized (finishedCount) {
			finishedCount.addAndGet(count);
		}
	}
	
	
	/**
	 * 执行task
	 * @param transformer
	 * @param task
	 */
	private void runTask(IPluginer transformer, final ITask task, final List<ITask> failedTasks,final List<ITask> cancelTasks) {
		// A deferred task runs again: its listener of the earlier run is replaced, not doubled.
		task.removeAllTaskListeners();
		// Attaches a listener that logs and counts each outcome, then runs the task only if every
		// dependent task has FINISHED. A failure is either put in failedTasks for a later rerun or
		// logged and counted. Passing null lists, as the executor does on its final pass, forces
		// the log-and-count path.
		task.addTaskListener(new ITaskListener() {
			public void taskUpdated(TaskEvent event) {
				if(!logTaskInfo){
					return;
				}
				// LAST_TIME holds when progress was last printed, starting from the task's start
				// time. Example: a task started at 0 ms gets an update at 10000 ms, which prints
				// nothing; one at 16000 ms prints and moves LAST_TIME to 16000.
				if (event.getTask().getData("LAST_TIME") == null) {
					event.getTask().setData("LAST_TIME", event.getTask().getStartTime());
				}
				long curtime = System.currentTimeMillis();
				if(curtime - (long) event.getTask().getData("LAST_TIME")>15000){
					printMsg(event.getTask().getTaskName()+" "+ event.getMessage());
					event.getTask().setData("LAST_TIME", curtime);
				}
				
			}

			public void taskStarted(TaskEvent event) {
				logInfo(TaskLogMsgFormater.buildTaskStarted(event.getTask()));
			}

			public void taskFailed(TaskEvent event) {
				if (failedTasks != null) {
					// With the system property dts.dependTask.reStrart set to true, failures of
					// these two task kinds are deferred rather than counted. The contains check
					// keeps a task from being queued twice.
					if (Boolean.parseBoolean(System.getProperty("dts.dependTask.reStrart", "false"))
								&& ((task instanceof DeleteRowTask) || (task instanceof BaseAddForeignKeyTask))) {
						if (!failedTasks.contains(task)) {
                            failedTasks.add(task);
                        }
					}
					else if (event.getMessage() != null && event.getMessage().contains("无效的模式名")){
						if (!failedTasks.contains(task)) {
                            failedTasks.add(task);
                        }
					}
					else {
						logError(TaskLogMsgFormater.buildTaskFailed(task), event.getException());
                        taskFailedCount(1);
					}
				}
				else {
					logError(TaskLogMsgFormater.buildTaskFailed(task), event.getException());
                    taskFailedCount(1);
				}
			}

			public void taskEnded(TaskEvent event) {
				String warningMessage = event.getMessage();
				if (StringUtil.isNotEmpty(warningMessage)) {
					logWarning(TaskLogMsgFormater.buildTaskEnded(task), warningMessage);
				}
				else {
					logInfo(TaskLogMsgFormater.buildTaskEnded(task));
				}
                taskFinishedCount(1);
			}

			public void taskCanceled(TaskEvent event) {
				String cause = event.getMessage();
				logWarning(TaskLogMsgFormater.buildTaskCanceled(task), cause);
                taskCanceledCount(1);
			}
		});
		// A task with any unfinished dependency is not run now. A dependency that is CANCELED or
		// ERROR cancels this task with a message naming it. A dependency still pending leaves this
		// task without any outcome.
		boolean canBeRun = true;
		for (ITask dependentTask : task.getDependentTasks()) {
			if (dependentTask.getTaskStatus() == TaskStatus.FINISHED) {
                continue;
            }
			canBeRun = false;

			if (dependentTask.getTaskStatus() == TaskStatus.CANCELED || dependentTask.getTaskStatus() == TaskStatus.ERROR) {
				task.cancel(MessageFormat.format(Messages.getMessage("resulttable.tableitem.cancelDesc"), new Object[] { dependentTask.getTaskName() }));
				break;
			}
		}
		if (!canBeRun) {
            return;
        }
		// The dependency check above reads the status left by earlier runs, so a dependency must
		// come before its dependent in the list passed to runTask. doCreateTasks adds tasks in
		// that order.
		transformer.getTaskRunner().syncRun(task);

		transformer.getTaskRunner().getTaskFutureMap().clear();
	}
	
	/**
	 * 根据转换项创建Task
	 * @param transformItem
	 * @param transformer
	 * @return
	 * @throws Throwable
	 */
	private List<ITask> doCreateTasks(TransformItem transformItem, IPluginer transformer) throws Throwable {

		// Turns one item into an ordered task list from its strategy set and item type. The
		// numbers passed to createTask select the task kind inside the pluginer. Type 1 gets
		// table, data, key, constraint, index, comment and trigger tasks. Type 3 gets one task
		// when CREATE is set, and type 4 gets an optional drop plus a create. Every other type
		// takes its drop and create codes from taskType.
		List<ITask> tasks = null;

		Set<TransformStrategy> transformStrategies = null;

		transformStrategies = transformItem.getTransformStrategies();

		tasks = new ArrayList<ITask>();

		switch (transformItem.getItemType()) {
			case 1:
				Table sourceTable = transformItem.getSourceTable();
				Table destTable = transformItem.getDestTable();
				boolean tableExist = transformItem.getDestTable().isExist();
				

				if (transformItem.getItemType() == 1) {
					// convertTable must run before any task is created, so every task below sees
					// the converted destination definition.
					transformer.getDialectAdapter().convertTable(transformItem, sourceTable, destTable);
					transformItem.initColumnMap(transformItem.getColumnsMap(), false);
				}
				else {
					transformer.getDialectAdapter().convertTable(transformItem, sourceTable, destTable);
				}


				ITask dropTableTask = null;
				ITask createTableTask = null;
				ITask deleteRowTask = null;

				//创建表
				if (transformStrategies.contains(TransformStrategy.CREATE)) {
					if (transformStrategies.contains(TransformStrategy.DROP_AND_CREATE)) {
						dropTableTask = transformer.createTask(transformItem, 3);
						dropTableTask.setData(transformItem);
						tasks.add(dropTableTask);
					}
					createTableTask = transformer.createTask(transformItem, 4);
					createTableTask.setData(transformItem);
					tasks.add(createTableTask);
				}

				//创建数据
				if (transformStrategies.contains(TransformStrategy.INSERT_ROW) || transformStrategies.contains(TransformStrategy.DELETE_AND_INSERT_ROW)) {
					// Data is copied when INSERT_ROW or DELETE_AND_INSERT_ROW is set, unless
					// DONT_TRANSFORM_DATA_IF_EXIST is set and the destination table already
					// exists.
					if (!transformStrategies.contains(TransformStrategy.DONT_TRANSFORM_DATA_IF_EXIST) || !tableExist) {

						if (transformStrategies.contains(TransformStrategy.DELETE_AND_INSERT_ROW)) {
							deleteRowTask = transformer.createTask(transformItem, 15);
							deleteRowTask.setData(transformItem);
							tasks.add(deleteRowTask);
						}

						// The copy task is configured from the command-line settings; testLob has
						// to run before hasLob is read.
						BaseCopyDataTask copyDataTask = (BaseCopyDataTask) transformer.createTask(transformItem, 16);
						copyDataTask.setIdentityInsert(transformStrategies.contains(TransformStrategy.IDENTITY_INSERT));
						copyDataTask.setData(transformItem);
						copyDataTask.setShowNum(transformStrategies.contains(TransformStrategy.DISPLAY_ROWNUM));
						TaskComputation.testLob(transformItem);
						copyDataTask.setHasLob(transformItem.hasLob());
						copyDataTask.setBatchSize(this.dataBatchSize);
						copyDataTask.setFetchSize(this.fetchSize);
						copyDataTask.setBufSize(this.dataBufSize);
						copyDataTask.setParallelExport(this.parallelExportThread>1);
						copyDataTask.setParallelImp(this.parallelImpThread>1);
						transformItem.setParallelExpNum(this.parallelExportThread);
						transformItem.setParallelImpNum(this.parallelImpThread);
						// For DM7 copy tasks with fldr enabled, the import thread count set just
						// above on the task's item is replaced by fldrThread. Example:
						// PARALLEL_IMP_THREAD=1 and FLDR_THREAD=2 leave parallel import off on the
						// task but 2 import threads on the item.
						if(copyDataTask instanceof BaseDm7CopyDataTask&&useFldr){
							((TransformItem)((BaseDm7CopyDataTask)copyDataTask).getItem()).setParallelImpNum(this.fldrThread);
							((BaseDm7CopyDataTask)copyDataTask).setUseFldr(this.useFldr);
						}

						// The copy waits for the row delete when there is one, otherwise for table
						// creation. For an existing table with plain INSERT_ROW it has no
						// dependency.
						if (deleteRowTask != null) {
                            copyDataTask.addDependentTask(deleteRowTask);
                        }
						else if (createTableTask != null) {
                            copyDataTask.addDependentTask(createTableTask);
                        }

						tasks.add(copyDataTask);
					}
				}

				//创建表相关对象
				if (transformItem.getItemType() == 1 && destTable.isDefinitionAutoGenerated()) {

					Object oldObject = transformItem.getData();

					PrimaryKey primaryKey = transformItem.getDestTable().getPrimaryKey();
					ForeignKey[] foreignKeys = transformItem.getDestTable().getForeignKeys();

					boolean hasPk = primaryKey != null;
					boolean hasFk = foreignKeys != null && foreignKeys.length > 0;

					//主键
					if ((transformStrategies.contains(TransformStrategy.FORCE_CLUSTERD_PRIMARYKEY) || transformStrategies.contains(TransformStrategy.FORCE_NOCLUSTERD_PRIMARYKEY) || transformStrategies.contains(TransformStrategy.TRANSFORM_PRIMARY_KEY)) && hasPk) {
						// No separate primary key task for partitioned tables, table db type 3, or
						// temp types 1 and 2.
						if (StringUtil.isEmpty(destTable.getPartition()) && destTable.getTableDbType() != 3 && destTable.getTempType() != 2
								&& destTable.getTempType() != 1) {
							PrimaryKey pk = destTable.getPrimaryKey();
							// Forced clustering is dropped again when the table has LOB columns. A
							// key left clustered gets no add task here.
							if (transformStrategies.contains(TransformStrategy.FORCE_CLUSTERD_PRIMARYKEY)) {
								pk.setClustered(true);
								TaskComputation.testLob(transformItem);
								if (transformItem.hasLob()) {
                                    pk.setClustered(false);
                                }
							}
							else if (transformStrategies.contains(TransformStrategy.FORCE_NOCLUSTERD_PRIMARYKEY)) {
                                pk.setClustered(false);
                            }

							if (pk.isClustered() == false) {//聚簇已经在创建时创建
								ITask addPrimaryKeyTask = transformer.createTask(transformItem, 17);
								addPrimaryKeyTask.setData(transformItem);
								addPrimaryKeyTask.addDependentTask(createTableTask);
								tasks.add(addPrimaryKeyTask);
							}
						}
					}

					//外键
					if (transformStrategies.contains(TransformStrategy.TRANSFORM_FOREIGN_KEY) && hasFk) {
						// Foreign key tasks get no dependency, so runTask runs each one as soon as
						// its turn comes in the list.
						if (StringUtil.isEmpty(destTable.getPartition()) && destTable.getTableDbType() != 3) {
							for (ForeignKey fk : foreignKeys) {
								transformItem.setData(fk);
								ITask addForeignKeyTask = transformer.createTask(transformItem, 18);
								tasks.add(addForeignKeyTask);
							}
						}
					}

					//唯一约束
					if (transformStrategies.contains(TransformStrategy.TRANSFORM_UNIQUE_CONSTRAINTS)) {
						if (StringUtil.isEmpty(destTable.getPartition()) && destTable.getTableDbType() != 3) {
							UniqueKey[] uniqueKeys = destTable.getUniqueKey();
							if (uniqueKeys != null && uniqueKeys.length > 0) {
								for (UniqueKey uniqueKey : uniqueKeys) {
									transformItem.setData(uniqueKey);
									ITask addUniqueTask = transformer.createTask(transformItem, 19);
									// createTask's result is null-checked for unique keys and both
									// index kinds, and null results are simply skipped.
									if (addUniqueTask != null) {
                                        tasks.add(addUniqueTask);
                                    }
								}
							}
						}
					}

					//Check约束
					if (transformStrategies.contains(TransformStrategy.TRANSFORM_CHECK_CONSTRAINTS)) {
						if (StringUtil.isEmpty(destTable.getPartition()) && destTable.getTableDbType() != 3) {
							CheckConstraint[] checkConstraints = destTable.getCheckConstraints();
							if (checkConstraints != null && checkConstraints.length > 0) {
								for (CheckConstraint check : checkConstraints) {
									transformItem.setData(check);
									ITask addCheckTask = transformer.createTask(transformItem, 20);
									tasks.add(addCheckTask);
								}
							}
						}
					}
					//非唯一索引
					if (transformStrategies.contains(TransformStrategy.TRANSFORM_INDEXES)) {

						// Non-unique index tasks carry no dependency; unique index tasks below
						// depend on the create task when there is one.
						Index[] nonUniqueIndicies = destTable.getNonUniqueIndicies();
						if (nonUniqueIndicies != null && nonUniqueIndicies.length > 0) {
							for (Index index : nonUniqueIndicies) {
								transformItem.setData(index);
								ITask addIndexTask = transformer.createTask(transformItem, 13);
								if (addIndexTask != null) {
									tasks.add(addIndexTask);
								}
							}
						}
						
						//唯一索引
					
						Index[] uniqueIndicies = destTable.getUniqueIndicies();
						if (uniqueIndicies != null && uniqueIndicies.length > 0) {
							for (Index index : uniqueIndicies) {
								transformItem.setData(index);
								ITask addIndexTask = transformer.createTask(transformItem, 13);
								if (addIndexTask != null) {
									if (createTableTask != null) {
										addIndexTask.addDependentTask(createTableTask);
									}
									tasks.add(addIndexTask);
								}
							}
						}
					
					}

					//表注释
					if (transformStrategies.contains(TransformStrategy.TRANSFORM_COMMENTS)) {

						Comment[] destComments = destTable.getComments();
						if (destComments != null && destComments.length > 0) {
							for (Comment comment : destComments) {
								transformItem.setData(comment);
								ITask addCommentTask = transformer.createTask(transformItem, 14);
								tasks.add(addCommentTask);
							}
						}
					}

					//触发器
					if (transformStrategies.contains(TransformStrategy.TRANSFORM_TABLE_TRIGGERS)) {

						// Triggers are paired by position, destTriggers[j] with sourceTriggers[j],
						// so the source array must be at least as long as the destination one.
						Trigger[] sourceTriggers = sourceTable.getTriggers();
						Trigger[] destTriggers = destTable.getTriggers();

						if (destTriggers != null && destTriggers.length > 0) {
								for (int j = 0; j < destTriggers.length; j++) {
									transformItem.setData(new Trigger[] { sourceTriggers[j], destTriggers[j] });
									ITask createTriggerTask = transformer.createTask(transformItem, 21);
									tasks.add(createTriggerTask);
								}
						}
					}

					transformItem.setData(oldObject);
				}
				break;

			case 3:
				if (transformStrategies.contains(TransformStrategy.CREATE)) {
					//创建schema
					ITask createSchemaTask = transformer.createTask(transformItem, 2);
					createSchemaTask.setData(transformItem);
					tasks.add(createSchemaTask);
				}
				
				break;
			// Sequences always get a create task; setDefaultTransformStrategies gives them
			// DROP_AND_CREATE when the sequence already exists.
			case 4://序列
				ITask dropSequenceTask = null;
				ITask createSeqenceTask = null;
				//删除序列
				if (transformStrategies.contains(TransformStrategy.DROP_AND_CREATE)) {
					dropSequenceTask = transformer.createTask(transformItem, 7);
					tasks.add(dropSequenceTask);
				}
				//创建序列
				createSeqenceTask = transformer.createTask(transformItem, 8);
				tasks.add(createSeqenceTask);
				
				break;
			// All other types get their codes from taskType; a type it does not list gets -1 for
			// both drop and create.
			default:
				ITask dropTask = null;
				ITask createTask = null;
				//删除对象
				if (transformStrategies.contains(TransformStrategy.DROP_AND_CREATE)) {
					dropTask = transformer.createTask(transformItem, taskType(transformItem.getItemType(), true));
					tasks.add(dropTask);
				}
				//创建对象
				createTask = transformer.createTask(transformItem, taskType(transformItem.getItemType(), false));
				tasks.add(createTask);
				
				// Views take their destination comments and triggers from the dialect adapter and
				// reset the item's data to null after each task.
				if (transformItem.getItemType() == 2) {
					Table sourceView = transformItem.getSourceTable();
					Table destView = transformItem.getDestTable();
					//视图
					
					//注释
					if (transformStrategies.contains(TransformStrategy.TRANSFORM_COMMENTS)) {
						Comment[] sourceComments = sourceView.getComments();
						if (sourceComments != null && sourceComments.length > 0) {
							Comment[] destComments = transformer.getDialectAdapter().getDestComments(transformItem,sourceComments, destView);
							if (destComments != null) {
								for (Comment destComment : destComments) {
									transformItem.setData(destComment);
									ITask commentTask = transformer.createTask(transformItem, 14);
									tasks.add(commentTask);
									transformItem.setData(null);
								}
							}
						}
					}
					
					//触发器
					if (transformStrategies.contains(TransformStrategy.TRANSFORM_TABLE_TRIGGERS)) {
						Trigger[] sourceTriggers = sourceView.getTriggers();
						if (sourceTriggers != null && sourceTriggers.length > 0) {
							Trigger[] destTriggers = transformer.getDialectAdapter().getDestTriggers(sourceTriggers, destView);
							if (destTriggers != null) {
								for (int j = 0; j < destTriggers.length; j++) {
									transformItem.setData(new Trigger[] { sourceTriggers[j], destTriggers[j] });
									ITask createTriggerTask = transformer.createTask(transformItem, 21);
									tasks.add(createTriggerTask);
									transformItem.setData(null);
								}
							}
						}
					}
					
					
				}
				else if (transformItem.getItemType() == 14) {
					// One comment task is made when the source materialized view has a comment,
					// after copying it onto destMView; the item's data is not changed here.
					MView sourceMView = transformItem.getSourceMView(); 
					MView destMView = transformItem.getDestMView();
					//mview
					
					//注释
					if (transformStrategies.contains(TransformStrategy.TRANSFORM_COMMENTS)) {
						String sourceComment = sourceMView.getComment();
						if (StringUtil.isNotEmpty(sourceComment)) {
							destMView.setComment(sourceComment);
							ITask commentTask = transformer.createTask(transformItem, 14);
							tasks.add(commentTask);
						}
					}
				}
		}

		return tasks;
	}

	
	/**
	 * 根据itemType获取对应的任务类型
	 * @param transformItemType
	 * @param drop
	 * @return
	 */
	private int taskType(int transformItemType, boolean drop) {
		// Maps an item type to a pair of task codes, the drop code first and the create code
		// second. Types 5 and 6 share 9/10, and types 8 and 11 share 24/23. Type 12 creates with
		// 21, the same code doCreateTasks uses for trigger tasks. Every other type, including 1, 3
		// and 4 which doCreateTasks handles itself, gets -1.
		switch (transformItemType) {
			case 2:
				return drop ? 5 : 6;
			case 5:
			case 6:
				return drop ? 9 : 10;
			case 7:
				return drop ? 11 : 12;
			case 8:
			case 11:
				return drop ? 24 : 23;
			case 9:
				return drop ? 25 : 26;
			case 12:
				return drop ? 27 : 21;
			case 14:
				return drop ? 28 : 29;
			case 15:
				return drop ? 30 : 31;
			case 17:
				return drop ? 32 : 33;
			case 19:
				return drop ? 34 : 35;
			case 20:
				return drop ? 36 : 37;
			case 21:
				return drop ? 38 : 39;
			case 22:
				return drop ? 40 : 41;
		}
		return -1;
	}

	
	/**
	 * 执行查询
	 * @param connection
	 * @param sql
	 * @param params
	 * @return
	 * @throws Exception
	 */
	private List<Object> executeQuery(Connection connection, String sql, Object[] params) throws Exception {
		// Binds params to 1-based positions and returns column 1 of every row, or an empty list
		// when no row matches; callers only test emptiness. Errors while closing are swallowed, so
		// they never replace the query's own result or exception.
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try{
			stmt = connection.prepareStatement(sql);
			if (params != null && params.length > 0) {
				int i = 1;
				for (Object param : params) {
					stmt.setObject(i++, param);
				}
			}
			rs = stmt.executeQuery();
			List<Object> rets = new ArrayList<Object>();
			if(rs!=null){
				while (rs.next()) {
					rets.add(rs.getObject(1));
				}
			}
			return rets;
		}finally{
			try{
				if(rs!=null){
					rs.close();
				}
				stmt.close();
			}catch(Exception e){}
		}
	}
	
	@Override
	public void printHelp() {
		// Each line pads the key to 20 characters with formatParamName and adds getSepStr's
		// tab-colon-tab separator.
		StringBuffer str = new StringBuffer();
		str.append(formatParamName("SOURCE_USERID")).append(getSepStr()).append("源数据库连接信息,格式: 用户名/口令@主机名:端口号:服务名\n");
		str.append(formatParamName("DEST_USERID")).append(getSepStr()).append("目的数据库连接信息,格式: 用户名/口令@主机名:端口号:服务名\n");
		str.append(formatParamName("SOURCE_SCHEMA")).append(getSepStr()).append("源模式,要迁移的模式\n");
		str.append(formatParamName("DEST_SCHEMA")).append(getSepStr()).append("目的模式,不指定,则与源模式同名\n");
		str.append(formatParamName("SOURCE_TABLE")).append(getSepStr()).append("源表,指定则只迁移该表,不指定,则迁移source_schema模式下的所有对象;可以指定多个表,多个表以逗号(,)分隔,也可以从文件中读取要迁移的表,格式为SOURCE_TABLE=@<FILE>,其中<FILE>为存储表名的文件路径,文件内容中一个表名占一行\n");
		str.append(formatParamName("READ_THREAD")).append(getSepStr()).append("读线程个数,默认4\n");
		str.append(formatParamName("TASK_THREAD")).append(getSepStr()).append("任务执行线程个数,默认4\n");
		str.append(formatParamName("USE_FLDR")).append(getSepStr()).append("是否使用fldr,默认true\n");
		str.append(formatParamName("FLDR_THREAD")).append(getSepStr()).append("fldr线程个数,默认24\n");
		str.append(formatParamName("PARALLEL_EXP_THREAD")).append(getSepStr()).append("是否并行导出,并行导出线程数,默认1\n");
		str.append(formatParamName("PARALLEL_IMP_THREAD")).append(getSepStr()).append("是否并行导入,并行导入线程数,默认1\n");
		str.append(formatParamName("FETCH_SIZE")).append(getSepStr()).append("fetchsize,默认1024\n");
		str.append(formatParamName("BATCH_SIZE")).append(getSepStr()).append("一次提交数据行数,默认1024\n");
		str.append(formatParamName("DATA_BUF_SIZE")).append(getSepStr()).append("每张表数据缓存批数,默认1024\n");
		str.append(formatParamName("OBJECT_BATCH_SIZE")).append(getSepStr()).append("一次获取对象个数,默认50\n");
		str.append(formatParamName("ONLY_TABLE_DDL")).append(getSepStr()).append("是否仅迁移表定义,默认false\n");
		str.append(formatParamName("ONLY_LOB")).append(getSepStr()).append("是否仅迁移包含大字段的表,与ONLY_NOT_LOB不能同时使用,默认false\n");
		str.append(formatParamName("ONLY_NOT_LOB")).append(getSepStr()).append("是否仅迁移不包含大字段的表,与ONLY_LOB不能同时使用,默认false\n");
		str.append(formatParamName("NEED_INDEX")).append(getSepStr()).append("是否需要迁移索引,默认true\n");
		System.out.println(str.toString());
	}
	
	@Override
	public String getExample() {
		return "SOURCE_USERID=SYSTEM/SYSDBA@localhost:1521:ORCL "
				+ "DEST_USERID=SYSDBA/SYSDBA@localhost:5236";
	}
	
	private static String formatParamName(String name) {
		return String.format("%-20s", name);
	}
	
	private static String getSepStr() {
		StringBuffer str = new StringBuffer();
		str.append("\t:\t");
		return str.toString();
	}

	@Override
	protected IPluginer newPluginer() {
		// Each call makes a new Transformer, so run, every executor and
		// createTransformItemsByStrategy each work with separate instances.
		return new Transformer();
	}
	
	/**
	 * 加载驱动并获取数据库连接
	 * @param driverName
	 * @param url
	 * @param dmType
	 * @param userName
	 * @param password
	 * @return
	 * @throws Exception
	 */
	private Connection doGetConnection(final String driverName, final String url,final String dmType, final String userName, final String password) throws Exception {
		// Loads the driver, connects with user and password properties, and unloads the driver in
		// finally once the attempt ends, whether or not it succeeded. An SQLException is rethrown
		// wrapped in a RuntimeException. Under the JDBC Driver contract, connect returns null for
		// a url the driver does not accept, and that null is returned as it is. dmType is null for
		// Oracle and "dm" for the destination.
		Driver driver = DriverLoader.loadDefaultDriver(driverName, dmType);
		try {
			Properties props = new Properties();
			props.setProperty("user", userName);
			props.setProperty("password", password);
			Connection conn = null;
			try {
				conn = driver.connect(url, props);
			} catch (SQLException ex) {
				throw new RuntimeException(ex);
			}
			return conn;
		} finally {
			DriverLoader.unloadDefaultDriver(driverName);
		}
	}

	
	/**
	 * 加载源端库对象
	 * @param strategy
	 * @param connection
	 * @param sourceSchema
	 * @throws Exception
	 */
	protected void createTransformItemsByStrategy(TransformStrategy strategy, Connection connection, Connection destConnection, String sourceSchema, String destSchema, boolean isCreateSchema,Dialect dialect,List<String> sourceObjectNames,List<String> excludObjectNames) throws Exception {
		// Runs the catalog query that OracleService builds for one strategy, binding its collected
		// parameters in order, and turns each row into an item. Rows whose object cannot be built
		// are skipped. Items go out in batches of ObjectSizePerBatch, each counted in
		// taskCreateBatchCount, plus a final partial batch. Example: 120 tables with a batch size
		// of 50 are sent as 50, 50 and 20.
		TransformItem transformItem = null;
		List<TransformItem> dispatchItems = new ArrayList<TransformItem>();
		List<String> params = new ArrayList<String>();
		OracleService oracleService = new OracleService();
		String sql = oracleService.buildObjectsSql(strategy,params,sourceSchema);
		PreparedStatement ps = connection.prepareStatement(sql.toString());
		int i = 1;
		for(String param : params){
			ps.setString(i++, param);
		}
		ResultSet rs = null;
		try {
			rs = ps.executeQuery();
		} catch (Exception e){
			printMsg(sql.toString(),e);
			ps.close();
			throw e;
		}
		long count=0;
		while (rs.next()) {
			transformItem = new TransformItem();
			transformItem.setSourceSchema(sourceSchema);
			transformItem.setDestSchema(destSchema);
			transformItem.setCreateSchema(isCreateSchema);
			TransformObject to = oracleService.getTransformObject(strategy,rs,sourceSchema,connection,dialect);
			if(to==null){
				continue;
			}
			switch (strategy) {
				case TRANSFORM_TABLES:
					// The include list applies only when non-empty, and exclusion is checked after
					// it. Example: SOURCE_TABLE=A,B with EXCLUDE_TABLE=B keeps only A.
					if(sourceObjectNames!=null&&sourceObjectNames.size()>0&&!sourceObjectNames.contains(to.getName())){
						continue;
					}
					if(excludObjectNames!=null&&excludObjectNames.size()>0&&excludObjectNames.contains(to.getName())){
						continue;
					}
					transformItem.setSourceTable((Table) to);
					break;
				case TRANSFORM_VIEWS:
					transformItem.setSourceTable((Table) to);
					break;
				case TRANSFORM_MVIEWS:
					transformItem.setSourceMView((MView) to);
					break;
				case TRANSFORM_SEQUENCES:
					transformItem.setSourceSequence((Sequence) to);
					break;
				case TRANSFORM_PROCEDURE_FUNCTIONS:
					transformItem.setSourceProc((Procedure) to);
					break;
				case TRANSFORM_DATABASE_AND_SCHEMA_TRIGGERS:
					transformItem.setSourceTrigger((Trigger) to);
					break;
				case TRANSFORM_PACKAGES:
					transformItem.setSourcePackage((DMPackage) to);
					break;
				case TRANSFORM_SYNONYM:
					transformItem.setSourceSynonym((Synonym) to);
					break;
				case TRANSFORM_TYPES:
					transformItem.setSourceType((DMType) to);
					break;
				default:
					break;
			}
			
			// The destination object has to exist before strategies are set, because
			// setDefaultTransformStrategies looks up its destination name.
			transformItem.createDestObject(this.newPluginer().getMetaData().getDestCatalog(), this.newPluginer().getMetaData().isDestObjectNameToUpperCase());

			// count covers only kept items; it is printed after each full batch and at the end.
			count++;
			dispatchItems.add(transformItem);
			
			setDefaultTransformStrategies(transformItem, destConnection);
			
			if (dispatchItems.size() >= ObjectSizePerBatch) {
				printMsg("need "+strategy.name()+":"+count);
				// put blocks while transformItemBuf is full, so the catalog scan runs at the
				// fillers' pace.
				transformItemBuf.put(dispatchItems);
				taskCreateBatchCount.incrementAndGet();
				dispatchItems = new ArrayList<TransformItem>();
			}
		}
		rs.close();
		ps.close();
		if (dispatchItems.size() > 0) {
			transformItemBuf.put(dispatchItems);
			taskCreateBatchCount.incrementAndGet();
			dispatchItems = new ArrayList<TransformItem>();
		}
		printMsg("need "+strategy.name()+":"+count);
	}
	
	
	/**
	 * Chooses strategies from whether the destination object already exists, found by name in
	 * SYSOBJECTS under the destination schema. For an item flagged createSchema the lookup is
	 * skipped and the object counts as absent. A failing lookup is printed and also counts as
	 * absent.
	 */
	protected void setDefaultTransformStrategies(TransformItem transformItem,Connection destConnect) {
		int transformItemType = transformItem.getItemType();

		boolean destExist = false ;
		transformItem.setTransformStrategies( new HashSet<TransformStrategy>());
		if(!transformItem.isCreateSchema()){
			try {
				List<Object> rets = executeQuery(destConnect,"select 1 from SYSOBJECTS where name=? and schid =(select id from SYSOBJECTS where type$= 'SCH' and name = ?)", new Object[]{transformItem.getDestObjectName(),transformItem.getDestSchema()});
				destExist = rets!=null&&rets.size()>0;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		if(transformItemType ==1||transformItemType ==0){
			// Existence is recorded on destTable so doCreateTasks can honour
			// DONT_TRANSFORM_DATA_IF_EXIST.
			transformItem.getDestTable().setExist(destExist);
			if(transformItem.getItemType() == 1){
				// An existing table only gets rows inserted; a new one gets creation, keys and
				// constraints, plus data unless onlyTableDdl is set and indexes unless
				// needTransfromIndex is false.
				if(destExist){
					transformItem.getTransformStrategies().add(TransformStrategy.INSERT_ROW);
					transformItem.getTransformStrategies().add(TransformStrategy.IDENTITY_INSERT);
				}else{
					transformItem.getTransformStrategies().add(TransformStrategy.CREATE);
					transformItem.getTransformStrategies().add(TransformStrategy.TRANSFORM_PRIMARY_KEY);
					transformItem.getTransformStrategies().add(TransformStrategy.TRANSFORM_COMPRESS);
					if(!this.onlyTableDdl){
						transformItem.getTransformStrategies().add(TransformStrategy.INSERT_ROW);
						transformItem.getTransformStrategies().add(TransformStrategy.IDENTITY_INSERT);
					}
					transformItem.getTransformStrategies().add(TransformStrategy.TRANSFORM_FOREIGN_KEY);
					transformItem.getTransformStrategies().add(TransformStrategy.TRANSFORM_CHECK_CONSTRAINTS);
					transformItem.getTransformStrategies().add(TransformStrategy.TRANSFORM_UNIQUE_CONSTRAINTS);
					if(this.needTransfromIndex){
						transformItem.getTransformStrategies().add(TransformStrategy.TRANSFORM_INDEXES);
					}
				}
			}else if(transformItem.getItemType() == 0){
				if(destExist){
					transformItem.getTransformStrategies().add(TransformStrategy.INSERT_ROW);
					transformItem.getTransformStrategies().add(TransformStrategy.IDENTITY_INSERT);
				}else{
					transformItem.getTransformStrategies().add(TransformStrategy.CREATE);
					transformItem.getTransformStrategies().add(TransformStrategy.INSERT_ROW);
					transformItem.getTransformStrategies().add(TransformStrategy.IDENTITY_INSERT);
				}
			}
		}else{
			// Sequences and every other kind are dropped and recreated when present, otherwise
			// created.
			if(transformItemType ==4){
				if(destExist){
					transformItem.getTransformStrategies().add(TransformStrategy.DROP_AND_CREATE);
				}else{
					transformItem.getTransformStrategies().add(TransformStrategy.CREATE);
				}
				// Every sequence also gets SEQUENCE_START_WITH_NEXT, whether or not it existed.
				transformItem.getTransformStrategies().add(TransformStrategy.SEQUENCE_START_WITH_NEXT);
			}else{
				if(destExist){
					transformItem.getTransformStrategies().add(TransformStrategy.DROP_AND_CREATE);
				}else{
					transformItem.getTransformStrategies().add(TransformStrategy.CREATE);
				}
			}
		}
		
		
	}
	
	/**
	 * 创建转换项并放到Buffer中
	 */
	class TransformItemCreater extends Thread {
		
		/**
		 * Number of end markers to send, one per filler.
		 */
		private int thread;
		/**
		 * Connections shared from run; only this thread uses them.
		 */
		private Connection sourceConnection;
		private Connection destConnection;
		private String sourceSchema;
		private String destSchema;
		private Dialect dialect;

		TransformItemCreater(int thread,Connection sourceConnection, Connection destConnection, String sourceSchema, String destSchema,Dialect dialect) {
			this.thread = thread;
			this.sourceConnection = sourceConnection;
			this.destConnection = destConnection;
			this.sourceSchema = sourceSchema;
			this.destSchema = destSchema;
			this.dialect = dialect;
		}

		@Override
		public void run() {
			// Decides whether the destination schema must be created, then walks the object kinds
			// one strategy at a time. Its finally always sends the end markers, so fillers end
			// even after an error.
			Thread.currentThread().setName("DMDTS-TransformItemCreater-THREAD");
			try {
				boolean destSchemaExist = false;
				// destSchemaExist ends up true only when the schema exists and already holds
				// objects. An existing but empty schema is treated like a new one, so per-object
				// existence lookups are skipped for it.
				List<Object> rets = executeQuery(destConnection,"select 1 from sysobjects where name=? AND TYPE$='SCH'",new Object[]{destSchema});
				destSchemaExist = rets!=null&&rets.size()>0;
				if (destSchemaExist) {//目的库有该schema 则查看该schema下是否已有对象
					rets = executeQuery(destConnection,"select 1 from SYSOBJECTS WHERE SCHID=(SELECT ID FROM SYSOBJECTS WHERE TYPE$='SCH' AND NAME=?)",new Object[]{destSchema});
					destSchemaExist = rets!=null&&rets.size()>0;
				}
				else {
					// A missing schema gets its own one-item batch carrying CREATE, queued ahead
					// of every object batch.
					TransformItem transformItem = new TransformItem();
					transformItem.setSourceSchema(sourceSchema);
					transformItem.setDestSchema(destSchema);
					transformItem.setTransformStrategies(new HashSet<TransformStrategy>());
					transformItem.getTransformStrategies().add(TransformStrategy.CREATE);
					transformItemBuf.put(Arrays.asList(transformItem));
					taskCreateBatchCount.incrementAndGet();
					printMsg("need create destSchema.");
				}


				TransformStrategy[] strategies = null;
				// With a table list only tables are migrated. Otherwise sequences come first, then
				// tables, views, synonyms, materialized views, procedures and functions, triggers,
				// packages and types.
				if(sourceTableNames!=null&&sourceTableNames.size()>0){
					strategies = new TransformStrategy[]{TransformStrategy.TRANSFORM_TABLES};
				}else{
					strategies = new TransformStrategy[] { TransformStrategy.TRANSFORM_SEQUENCES, TransformStrategy.TRANSFORM_TABLES, TransformStrategy.TRANSFORM_VIEWS, TransformStrategy.TRANSFORM_SYNONYM,
							TransformStrategy.TRANSFORM_MVIEWS, TransformStrategy.TRANSFORM_PROCEDURE_FUNCTIONS, TransformStrategy.TRANSFORM_DATABASE_AND_SCHEMA_TRIGGERS, TransformStrategy.TRANSFORM_PACKAGES,
							TransformStrategy.TRANSFORM_TYPES };
				}
				
				
			
				int strategyIndex = 0;
				for (TransformStrategy strategy : strategies) {
					createTransformItemsByStrategy(strategy, sourceConnection, destConnection, sourceSchema, destSchema, !destSchemaExist,dialect,sourceTableNames,excludeTableNames);
					//串行创建资源
					if (strategyIndex == strategies.length - 1) {
						break;
					}
					strategyIndex++;
					while (taskCreateBatchCount.get() != 0) {
						Thread.sleep(1000);
					}
				}
				

			} catch (Throwable t) {
				printMsg("TransformItemDispatcher error!", t);
			} finally {
				// End markers are put without incrementing taskCreateBatchCount, and put waits for
				// room if the queue is full.
				for (int idx = 0; idx < thread; idx++) {
					try {
						transformItemBuf.put(new ArrayList<TransformItem>());
					} catch (Throwable t) {}
			
				}
			}
		}
	}
	
	/**
	 * 填充转换项的源端对象信息
	 */
	class TransformItemFiller extends Thread {
		/**
		 * Each filler keeps its own OracleService and opens its own source connection.
		 */
		private OracleService oracleService = new OracleService();
		private Dialect dialect;
		int no;
		TransformItemFiller(Dialect dialect,int no) {
			this.dialect = dialect;
			this.no =no;
		}

		@Override
		public void run() {
			// Takes batches until an empty list arrives, fills in source details and forwards
			// regrouped batches to fillTransformItemBuf. The finally around each batch decrements
			// taskCreateBatchCount even when filling throws, so the creator's wait still ends. The
			// outer finally reports this filler as done and closes its connection.
			Thread.currentThread().setName("DMDTS-TransformItemFiller-THREAD");
			Connection connection = null;
			try {
				connection = doGetConnection(oracleDriverName, s_url,null, s_user, s_password);
				int count = 0;
				while (true) {
					List<TransformItem> transformItems = null;
					// take blocks until the creator supplies a batch or an end marker.
					transformItems = transformItemBuf.take();
					try{
						if (transformItems.size() == 0) {
							break;
						}
						count += transformItems.size();
						printMsg(Thread.currentThread().getName()+"_"+no+" fill:"+count);
						// Group size comes from the DTS_TABLE_BATCH system property, or 50 when it
						// is unset; a non-numeric value throws and ends this filler.
						int tableBatch = Integer.parseInt(System.getProperty("DTS_TABLE_BATCH","50"));
						List<TransformItem> batTransformItems = new ArrayList<TransformItem>();
						// A batch from the creator holds one object kind, so its first item
						// chooses the path. Tables are filled in groups, with one fillTableInfos
						// call per group.
						if (transformItems.get(0).getItemType() == 1) {
							List<Table> tables = new ArrayList<Table>();
							Set<TransformStrategy> tStrategies =null;
							for (TransformItem item : transformItems) {
								tables.add(item.getSourceTable());
								batTransformItems.add(item);
								// tStrategies is the union of the strategy sets of the tables in
								// the current group, so fillTableInfos loads whatever any table in
								// the group needs. Example: 120 tables with a group size of 50
								// mean fillTableInfos calls for 50, 50 and 20 tables.
								if(tStrategies!=null){
									for(TransformStrategy ts: item.getTransformStrategies()){
										if(!tStrategies.contains(ts)){
											tStrategies.add(ts);
										}
									}
								}else{
									tStrategies = new HashSet<TransformStrategy>(item.getTransformStrategies());
								}
								if (tables.size() >= tableBatch) {
									oracleService.fillTableInfos(connection, tables,tStrategies,(OracleDialect) dialect); 
									fillTransformItemBuf.put(batTransformItems);
									batTransformItems = new ArrayList<TransformItem>();
									tStrategies = null;
									tables.clear();
								}
							}
							transformItems.clear();
							if (tables.size() > 0) {
								oracleService.fillTableInfos(connection, tables,tStrategies,(OracleDialect) dialect); 
								fillTransformItemBuf.put(batTransformItems);
								batTransformItems = new ArrayList<TransformItem>();
								tStrategies = null;
								tables.clear();
							}
						}else{
							for (TransformItem transformItem : transformItems) {
								// Views and materialized views are filled one at a time; other
								// kinds pass through unchanged and are only regrouped.
								if (transformItem.getItemType() == 2) {
									oracleService.fillViewInfos(connection, transformItem.getSourceTable());
								}else if (transformItem.getItemType() == 14) {
									oracleService.fillMViewInfos(connection, transformItem.getSourceMView());
								}
								batTransformItems.add(transformItem);
								if (batTransformItems.size() >= tableBatch) {
									fillTransformItemBuf.put(batTransformItems);
									batTransformItems = new ArrayList<TransformItem>();
								}
							}
							if (batTransformItems.size() > 0) {
								fillTransformItemBuf.put(batTransformItems);
								batTransformItems = new ArrayList<TransformItem>();
							}
						}
					}finally{
						taskCreateBatchCount.decrementAndGet();
					}
				}
			} catch (Throwable t) {
				printMsg("transformItem Fill fail!", t);
			} finally {
				finishTransformItemFill();
				MiscUtil.close(connection);
			}

		}

	}
	
	/**
	 * TASK执行线程
	 *
	 */
	class TransformExecutor extends Thread {
		int no;
		/**
		 * Own pluginer per executor, sharing the main log writer, project name and id so its
		 * output joins the same log.
		 */
		IPluginer exeTransform;
		private CountDownLatch latch;
		
		TransformExecutor(int no,CountDownLatch latch) {
			this.no = no;
			this.latch = latch;
			exeTransform = newPluginer();
			exeTransform.setLogWriter(pluginer.getLogWriter());
			TransformerMetaData metaData = (TransformerMetaData) exeTransform.getMetaData();
			metaData.setProjectName(pluginer.getMetaData().getProjectName());
			metaData.setId(pluginer.getMetaData().getId());
		}

		@Override
		public void run() {
			// Opens its own destination and source sessions, then loops. It takes a batch, creates
			// tasks for the items that pass the LOB filter, and runs them followed by the tasks
			// deferred from the previous batch. On the end marker it reruns all deferred tasks
			// once more with null lists, so any failure then is logged and counted, and exits.
			Thread.currentThread().setName("DMDTS-TransformExecutor-THREAD");
			DTSSession destSession = null;
			DTSSession sourceSession = null;
			try {
		
				destSession = createSession(dmDriverName, "dm", d_url, d_host, d_port, d_user, d_password,exeTransform.getDestDialect());
			
				// DbCharSet starts as the JVM's file.encoding and is replaced only when the
				// destination reports a code from 0 to 2, used as an index into
				// CHARSET_NAME_ARR_JAVA. A non-numeric reply throws and ends this executor.
				destSession.set("DbCharSet", System.getProperty("file.encoding"));
				String dbChartSetStr = exeTransform.getDestService().getDbCharset(destSession,null);
				exeTransform.getDestDialect().setMaxCharLength(32767);
				int dbChartSet = Integer.parseInt(dbChartSetStr);
				if (dbChartSet >= 0 && dbChartSet <= 2) {
					destSession.set("DbCharSet", Globals.CHARSET_NAME_ARR_JAVA[dbChartSet]);
				}
				exeTransform.getMetaData().setDestSession(destSession);
				
				
				sourceSession = createSession(oracleDriverName, null, s_url, s_host, s_port, s_user, s_password,exeTransform.getSourceDialect());
				exeTransform.getMetaData().setSourceSession(sourceSession);
				
				int count = 0;
			
				List<ITask> failedTasks = new ArrayList<ITask>();
				List<ITask> cancelTasks = new ArrayList<ITask>();

				while (true) {
					// take blocks until a filler supplies a batch or finishTransformItemFill
					// supplies an end marker.
					List<TransformItem> transformItems = fillTransformItemBuf.take();
					//结束标志
					if (transformItems.size() == 0) {
						List<ITask> tasks = new ArrayList<ITask>();
						tasks.addAll(failedTasks);
						tasks.addAll(cancelTasks);
						for (ITask task : tasks) {
							runTask(exeTransform,task,null,null);       
						}
						break;
					}
					
					List<ITask> tasks = new ArrayList<ITask>();
					for(TransformItem transformItem : transformItems){
						// testLob has to run before the tableType filter reads hasLob.
						// Filtered-out items produce no tasks and are not counted.
						TaskComputation.testLob(transformItem);
						if(tableType==TABLE_TYPE_LOB){
							if(!transformItem.hasLob()){
								continue;
							}
						}
						if(tableType==TABLE_TYPE_NOT_LOB){
							if(transformItem.hasLob()){
								continue;
							}
						}
						count++;
						tasks.addAll(doCreateTasks(transformItem, exeTransform));
					}
					// Only newly created tasks are added to taskCount; deferred reruns are not
					// counted again.
					taskCount(tasks.size());
					printMsg(no+" transform:"+count);
					transformItems.clear();
					// Deferred tasks go after the new ones, and both lists are cleared before
					// running, so this pass collects a fresh set of deferrals for the next batch.
					tasks.addAll(failedTasks);
					failedTasks.clear();
					tasks.addAll(cancelTasks);
					cancelTasks.clear();
					for (ITask task : tasks) {
						runTask(exeTransform,task, failedTasks, cancelTasks);       
					}
					tasks.clear();
					// Prints the backlog size whenever more than 1000 tasks are deferred.
					if (failedTasks.size() > 1000) {
						printMsg("failedTasks:"+failedTasks.size());
					}

				}
				
			
			} catch (Throwable t) {
				printMsg("transform executor fail!", t);
			} finally {
				//关闭session
				MiscUtil.close(destSession);
				MiscUtil.close(sourceSession);
				try{
					//释放线程池
					exeTransform.getTaskRunner().shutdown();
				}catch(Exception e){
					e.printStackTrace();
				}
				finishTransformExecutor();
				latch.countDown();
			}

		}

	}
}
