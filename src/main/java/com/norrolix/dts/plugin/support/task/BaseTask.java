/*
 * Abstract base for plugin transfer tasks: it links each task to its item, counting how many tasks
 * share that item so the item's data is cleared only when the last one ends. Connection failures
 * go through retry helpers that read the global retry strategy settings, sleep, then reconnect or
 * re-borrow a session and run the work again while the shared retryCount stays under the
 * configured limit. When a task ends, getStorageTask copies its status, timing and fixed-width
 * error and warning text into a StorageTask. getShowableTask builds, caches and refreshes a
 * display object for the task.
 */
package com.norrolix.dts.plugin.support.task;

import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.task.BaseShowableTask;
import com.norrolix.common.task.ITask;
import com.norrolix.common.task.Task;
import com.norrolix.common.task.TaskEvent;
import com.norrolix.common.task.TaskStatus;
import com.norrolix.common.util.MiscUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.Globals;
import com.norrolix.dts.core.dialect.Dialect;
import com.norrolix.dts.core.function.ExFunction;
import com.norrolix.dts.core.log.TaskLogMsgFormater;
import com.norrolix.dts.core.model.BaseConfigMode;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.DataSourceType;
import com.norrolix.dts.core.model.DtsShowableTask;
import com.norrolix.dts.core.model.GlobalStrategyConfigs;
import com.norrolix.dts.core.model.ItemType;
import com.norrolix.dts.core.model.MbbDataDirectory;
import com.norrolix.dts.core.model.PluginType;
import com.norrolix.dts.core.model.StorageTask;
import com.norrolix.dts.core.model.Table;
import com.norrolix.dts.core.service.TransformServiceException;
import com.norrolix.dts.core.session.DTSSession;
import com.norrolix.dts.core.transformer.IPluginer;

import java.io.Reader;
import java.lang.reflect.Field;
import java.sql.SQLException;
import java.text.MessageFormat;

public abstract class BaseTask extends Task {

	protected static final String messageFormat = "%256s";
	protected IPluginer transformer;
	protected BaseItem item;

	private ITask exeDependTask = null;
	protected MbbDataDirectory taskDirectory;

	public static final String TASK_ERROR = "e";
	public static final String TASK_WARNING = "w";
	public static final String REFRESH_FINISHED = "rf";

	private static final String ITEM_DATA = "itemData";

	public static final String REMOTE_TASK_ID = "remoteTaskId";
	public static final String CANCEL_MSG = "cancelMsg";

	/**
	 * Counts reconnect attempts across every retry helper of this task and is only ever
	 * incremented here, so the configured limit covers the task's whole life, not each failure.
	 */
	protected int retryCount = 0;

	/**
	 * Built on the first getShowableTask call and reused by every later call.
	 */
	protected DtsShowableTask showableTask;

	public BaseTask(IPluginer pluginer) {
		this(pluginer, null);
	}

	public BaseTask(IPluginer pluginer, BaseItem item) {
		this.transformer = pluginer;
		this.item = item;
		if (item != null) {
			// Each task built with an item raises the item's task count; clearItem compares this
			// count with the item's end count to find the last task to finish.
			item.setTaskCount(item.getTaskCount() + 1);
			setData(ITEM_DATA, item.getData());
		}
	}

	/**
	 * 使用参数格式化任务名称, 格式化失败时返回原名称
	 */
	protected String createTaskName(String name, Object... param) {
		// With no parameters the name is returned untouched, so quotes and braces in it are never
		// parsed; with parameters, "Copy {0}" and "T1" give "Copy T1", and a bad pattern is logged
		// and the raw name kept.
		if (param != null && param.length != 0) {
			try {
				name = MessageFormat.format(name, param);
			} catch (Exception e) {
				logWarn(e.getMessage(), null, e);
			}
		}

		return name;
	}

	@Override
	public void taskEnded(String message) {
		super.taskEnded(message);
	}

	@Override
	public void taskCanceled(String message) {
		// A task that is already canceled or failed ignores later cancels, so its final status and
		// message are not overwritten.
		if (this.taskStatus == TaskStatus.CANCELED || this.taskStatus == TaskStatus.ERROR) {
			return;
		} else {
			super.taskCanceled(message);
		}
	}

	@Override
	public void taskFailed(Throwable e) {
		super.taskFailed(e);
	}

	@Override
	public void taskStarted() {
		super.taskStarted();
	}

	public IPluginer getPluginer() {
		return transformer;
	}

	public BaseItem getItem() {
		return item;
	}

	protected void logWarn(String msg, String taskName, Throwable e) {
		getPluginer().getLogWriter().logWarn(TaskLogMsgFormater.buildTaskMsg(this, msg), taskName, e);
	}

	protected void logInfo(String msg) {
		getPluginer().getLogWriter().logInfo(TaskLogMsgFormater.buildTaskMsg(this, msg));
	}

	protected void logDebug(String msg) {
		getPluginer().getLogWriter().logDebug(TaskLogMsgFormater.buildTaskMsg(this, msg), null, null);
	}

	public String getTaskTypeStr() {
		// Scans TaskType's fields by reflection for one whose static int value equals this task's
		// type; a field that cannot be read as an int ends the scan at once with the plain number.
		Field[] fields = TaskType.class.getDeclaredFields();
		for (Field field : fields) {
			try {
				if (getTaskType() != field.getInt(field))
					continue;
				return field.getName();
			} catch (Exception e) {
				return String.valueOf(getTaskType());
			}
		}
		return String.valueOf(getTaskType());
	}

	public int getTaskTypeByStr(String name) {
		// Returns -1 when no field has this name or a read fails; a null name also ends in -1,
		// because the resulting exception is caught.
		Field[] fields = TaskType.class.getDeclaredFields();
		for (Field field : fields) {
			try {
				if (!name.equals(field.getName()))
					continue;
				return field.getInt(field);
			} catch (Exception e) {
				return -1;
			}
		}
		return -1;
	}

	protected boolean needRetryConnect() {
		BaseConfigMode config = transformer.getMetaData().getConfig();
		// Retry is allowed only when retryConnect is set, both the count and the interval are
		// positive, and retryCount is below the count; with a count of 3 it allows retries at
		// retryCount 0, 1 and 2 and refuses the fourth.
		if (config.contain(GlobalStrategyConfigs.retryConnect)
				&& config.getStrategyConfig(GlobalStrategyConfigs.retryConnectCount) > 0
				&& retryCount < config.getStrategyConfig(GlobalStrategyConfigs.retryConnectCount)
				&& config.getStrategyConfig(GlobalStrategyConfigs.retryConnectInterval) > 0
						) {
			return true;
		}
		return false;
	}

	protected boolean isConnectError(Throwable e, boolean isSource) {
		if (e == null)
			return false;
		if (isSource && transformer.getSourceDialect().isConnectionError(e)) {
			return true;
		}
		if (!isSource && transformer.getDestDialect().isConnectionError(e)) {
			logInfo("dest connect  error!");
			return true;
		}
		return false;
	}

	protected void retryLogAndSleep(Throwable e) {
		BaseConfigMode config = transformer.getMetaData().getConfig();
		logWarn(taskName, null, e);
		logInfo(taskName + " retry sleep  " + config.getStrategyConfig(GlobalStrategyConfigs.retryConnectInterval));
		try {
			// The interval is in seconds and is turned into milliseconds, so 5 sleeps 5000 ms; an
			// interrupt only ends the sleep early and the retry still goes on.
			Thread.sleep(config.getStrategyConfig(GlobalStrategyConfigs.retryConnectInterval) * 1000);
		} catch (InterruptedException e1) {

		}
		logInfo(taskName + " retry  " + (retryCount + 1) + "...");
	}

	/**
	 * The checks run in order: a canceled task, no retries left, then an error that is not a
	 * connection error each return false. If reconnecting fails, the method calls itself with the
	 * original error while retries remain. Every pass sleeps and raises retryCount, so the number
	 * of passes is bounded by retryConnectCount.
	 */
	protected boolean connectErrAndReconnect(Throwable e, DTSSession session, boolean isSource) {

		if (getTaskStatus() == TaskStatus.CANCELED)
			return false;

		if (!needRetryConnect())
			return false;

		if (!isConnectError(e, isSource))
			return false;

		logInfo((isSource ? "source" : "dest") + " connect  error!");

		retryLogAndSleep(e);
		logInfo((isSource ? "source" : "dest") + " retry  connect!");
		retryCount++;
		try {
			session.reConnect();
			logInfo((isSource ? "source" : "dest") + " retry  connect sucess!");
		} catch (Exception e11) {
			logInfo((isSource ? "source" : "dest") + " retry  connect fail!");
			if (needRetryConnect())
				return connectErrAndReconnect(e, session, isSource);
			return false;
		}
		return true;

	}

	/**
	 * Returns true only when session.test throws an error that the chosen side's dialect treats as
	 * a connection error; success and any other failure both return false.
	 */
	protected boolean checkConnectErr(DTSSession session, boolean isSource) {
		try {
			session.test(session);
		} catch (Throwable e) {
			if (isSource && transformer.getSourceDialect().isConnectionError(e)) {
				return true;
			} else if (!isSource && transformer.getDestDialect().isConnectionError(e)) {
				return true;
			}
		}
		return false;
	}

	protected Session borrowSession(boolean isSource) throws Exception {
		Session session = null;
		DTSSession pool = isSource ? (DTSSession) transformer.getMetaData().getSourceSession()
				: (DTSSession) transformer.getMetaData().getDestSession();
		try {
			session = pool.borrowSession();
		} catch (Exception e) {
			if (isConnectError(e, isSource)) {
				// A canceled task gets null instead of an exception, so callers must check the
				// borrowed session for null.
				if (getTaskStatus() == TaskStatus.CANCELED)
					return session;

				if (needRetryConnect()) {
					if (session != null) {
						pool.closeSession(session);
					}
					logInfo((isSource ? "source" : "dest") + " connect  error!");
					retryLogAndSleep(e);
					logInfo((isSource ? "source" : "dest") + " retry  connect!");
					retryCount++;
					// Borrows again recursively after sleeping; each pass uses one retry, and once
					// retries run out the connection error is rethrown below.
					return borrowSession(isSource);
				}
			}
			throw e;
		}
		return session;
	}

	/**
	 * Runs the function again from its start on the same session after each successful reconnect,
	 * so the function must be safe to repeat. Errors that are not connection errors, or that come
	 * once retries run out, are rethrown unchanged.
	 */
	protected void executeWithReconn(boolean isSource, DTSSession session, ExFunction<DTSSession, Void> execute)
			throws Exception {
		try {
			execute.apply(session);
		} catch (Exception e) {
			if (!connectErrAndReconnect(e, session, isSource))
				throw e;
			executeWithReconn(isSource, session, execute);
		}
	}

	public void setExeDependTask(ITask exeDependTask) {
		this.exeDependTask = exeDependTask;
	}

	public ITask getExeDependTask() {
		return exeDependTask;
	}

	public MbbDataDirectory getTaskDirectory() {
		return taskDirectory;
	}

	public void setTaskDirectory(MbbDataDirectory taskDirectory) {
		this.taskDirectory = taskDirectory;
	}

	/**
	 * The StorageTask gets a copy of the item, which may be cleared, while the live item has its
	 * end count raised through clearItem. Call this once per finished task, because every call
	 * counts as one more ended task.
	 */
	public StorageTask getStorageTask() {
		StorageTask task = new StorageTask();
		buildStorageTask(task);
		BaseItem clone = item == null ? null : (BaseItem) item.copyTo();
		if (clone != null && needClearItem(task, item)) {
			clone.clear();
		}
		task.setItem(clone);
		clearItem(item);
		return task;
	}

	protected void buildStorageTask(StorageTask task) {
		task.setTaskName(getTaskName());
		task.setTaskStatus(taskStatus.ordinal());
		task.setTaskType(getTaskType());
		// The index is read from data key "i" and cast to Integer, so that value must be an
		// Integer or null.
		task.setTaskIndex((Integer) getData("i"));
		Object e = getData(TASK_ERROR);
		task.setError(getErrorMessage(e));
		// Total time is set only when both start and end times are positive.
		if (endTime > 0 && startTime > 0) {
			task.setTotalTime(endTime - startTime);
		}
		task.setPluginType(transformer.getPluginType().ordinal());

		if (e != null && e instanceof Throwable) {
			SQLException sqlE = SQLUtil.getSqlException((Throwable) e);
			if (sqlE != null) {
				task.setErrorCode(sqlE.getErrorCode());
			}
			if (transformer.getMetaData().getPrivateConfig().storeErrSql
					&& e instanceof TransformServiceException) {
				task.setErrorSql(((TransformServiceException) e).getSql());
			}
		}

		// 如果是取消则清空错误代码
		if (taskStatus == TaskStatus.CANCELED)
			task.setErrorCode(0);

		// Warning text is padded or cut to the same 512-byte width as the error text.
		task.setWarn(getErrorMessage(getData(TASK_WARNING)));
	}

	protected BaseConfigMode getConfig() {
		if (transformer == null)
			return null;
		return transformer.getMetaData().getConfig();
	}

	/**
	 * Clearing needs the private clearItem flag. A compare task whose result is 1 keeps its item
	 * unless clearDiffItem is set. Sequence items keep their data when the source is Oracle or
	 * DB2.
	 */
	private boolean needClearItem(StorageTask task, BaseItem item) {

		if (transformer == null || !transformer.getMetaData().getPrivateConfig().clearItem) {
			return false;
		}

		if (task.getPluginType() == PluginType.COMPARE.ordinal()) {
			if ((transformer == null || !transformer.getMetaData().getPrivateConfig().clearDiffItem)
					&& task.getResult() == 1) {
				return false;
			}

		}
		if (item.getItemType() == ItemType.SEQUENCE
				&& (transformer.getSourceType() == DataSourceType.ORACLE
						|| transformer.getSourceType() == DataSourceType.DB2)) {
			return false;
		}
		return true;
	}

	protected void clearItem(BaseItem item) {

		if (item == null)
			return;
		// With a task count of 3, the first two ended tasks raise the end count to 1 and 2 and
		// return early; the third raises it to 3 and clears the item.
		item.setEndTaskCount(item.getEndTaskCount() + 1);
		if (item.getEndTaskCount() != item.getTaskCount()) {
			return;
		}
		item.clear();
	}

	/**
	 * Null and values of other types both give 512 spaces, so the stored error always has the same
	 * width.
	 */
	private String getErrorMessage(Object e) {
		if (e == null) {
			return getLengthString("");
		}
		if (e instanceof String)
			return getLengthString((String) e);
		if (e instanceof Throwable)
			return getLengthString(getThrowableMessage((Throwable) e));
		return getLengthString("");
	}

	protected String getThrowableMessage(Throwable e) {
		// Walks down the cause chain while the next cause has a message, stopping before any cause
		// whose message is null; the result can still be null if the outer exception has no
		// message.
		while (e.getCause() != null && e.getCause().getMessage() != null) {
			e = e.getCause();
		}
		return e.getMessage();
	}

	/**
	 * Left-pads with spaces to exactly 512 UTF-8 bytes. For example, "abc" gets 509 spaces in
	 * front. Longer text is cut one character at a time; if 511 ASCII bytes are followed by a
	 * 3-byte character, that character is dropped and one space is added. A null string throws
	 * inside the try and becomes 512 spaces.
	 */
	private static String getLengthString(String string) {

		int totalLength = 512;

		try {
			int nullSpace = totalLength - string.getBytes("UTF-8").length;
			if (nullSpace == 0)
				return string;
			if (nullSpace < 0) {
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < string.length(); i++) {
					sb.append(string.charAt(i));
					if (sb.toString().getBytes("UTF-8").length == totalLength) {
						return sb.toString();
					} else if (sb.toString().getBytes("UTF-8").length > totalLength) {
						string = sb.substring(0, sb.length() - 1);
						nullSpace = totalLength - string.getBytes("UTF-8").length;
						break;
					}
				}
			}
			return String.format("%" + nullSpace + "s", "") + string;

		} catch (Exception e) {
			return String.format("%" + totalLength + "s", "");
		}

	}

	/**
	 * Parallel paged export needs LIMIT/OFFSET support, and where the dialect must sort to page,
	 * it also needs a non-empty order clause.
	 */
	protected boolean canParallelExport(Dialect dialect, String pageOrder) {
		if (!dialect.supportsLimitOffset()) {
			return false;
		}
		if (!dialect.needSortWhenPage()) {
			return true;
		}
		return StringUtil.isNotEmpty(pageOrder);
	}

	/**
	 * Joins the primary key columns, quoted by the dialect, with commas in key order; returns null
	 * when there is no key, the key has no columns, or anything throws.
	 */
	protected String getSortColumn(Table table, Dialect dialect) {
		try {
			if (table.getPrimaryKey() != null) {
				String[] columns = table.getPrimaryKey().getColumnNames();
				if (columns != null && columns.length > 0) {
					StringBuilder pageOrder = new StringBuilder();
					for (String column : columns) {
						pageOrder.append(dialect.getQuotedName(column)).append(",");
					}
					return pageOrder.deleteCharAt(pageOrder.length() - 1).toString();
				}
			}
			return null;
		} catch (Exception e) {
			return null;
		}

	}

	protected String postgresTimeZoneStr(String str) {
		if (StringUtil.isNotEmpty(str)) {
			// 处理时区格式
			int i = str.lastIndexOf(":");
			// Adds minutes when the text after the last colon is longer than two characters:
			// "10:00:00+08" becomes "10:00:00+08:00".
			if (str.length() - i > 3) {
				str = str + ":00";
			}
			int index = str.lastIndexOf("+");

			// Puts a space before the offset sign, so "10:00:00+08:00" becomes "10:00:00 +08:00".
			// A minus sign is split only when at most six characters follow it, so
			// "10:00:00-05:00" becomes "10:00:00 -05:00".
			if (index > 0) {
				String prefix = str.substring(0, index);
				String suffix = str.substring(index);
				str = prefix + " " + suffix;
			} else {
				index = str.lastIndexOf("-");
				if (str.length() - index <= 6) {
					String prefix = str.substring(0, index);
					String suffix = str.substring(index);
					str = prefix + " " + suffix;
				}
			}
		}

		return str;

	}

	/**
	 * id and pid are used only when the cached object is first built; later calls ignore them and
	 * only refresh it with the event.
	 */
	public DtsShowableTask getShowableTask(long id, long pid, TaskEvent event) {
		if (showableTask == null) {
			showableTask = (DtsShowableTask) toShowableTask(String.valueOf(id), String.valueOf(pid),
					String.valueOf((Object) getData("i")), null, DtsShowableTask.class);
			showableTask.setTaskType(getTaskType());
			showableTask.setTaskIndex((Integer) getData("i"));
			showableTask.setTaskTypeName(Globals.getTaskTypeName(getTaskType()));
		}
		refreshShowableTask(showableTask, event);
		return showableTask;
	}

	@Override
	public void refreshShowableTask(BaseShowableTask showableTask, TaskEvent event) {
		super.refreshShowableTask(showableTask, event);
		((DtsShowableTask) showableTask).setItem(getItem());

		if (event == null)
			return;
		Throwable e = event.getException();
		if (e == null)
			return;
		Throwable currentE = e;
		while (currentE.getCause() != null) {
			currentE = currentE.getCause();
		}
		// Only a TransformServiceException replaces the shown exception with its deepest cause and
		// adds its SQL; other exceptions stay as the superclass set them.
		if (e instanceof TransformServiceException) {
			showableTask.setException(currentE);
			String sql = ((TransformServiceException) e).getSql();
			// SQL longer than 65535 characters is cut to that length and a truncation marker is
			// added after it.
			if (sql != null && sql.length() > 65535) {
				sql = sql.substring(0, 65535) + "(被截断)";
			}
			((DtsShowableTask) showableTask).setErrSql(sql);

		}
	}

	public Object getItemData() {
		return getData(ITEM_DATA);
	}

	public void setCancelMsg(String cancelMsg) {
		setData(CANCEL_MSG, cancelMsg);
	}

	public String getCancelMsg() {
		Object data = getData(CANCEL_MSG);
		// A cancel message stored as anything other than a String is reported as null.
		if (data != null && data instanceof String) {
			return (String) data;
		}
		return null;
	}


	/**
	 * A null reader gives null. Otherwise it reads in 4096-character chunks until read returns -1,
	 * and the reader is closed in every case, even when reading throws.
	 */
	protected String readFromReader(Reader reader) throws Exception {
		try {
			if (reader == null)
				return null;
			StringBuffer sb = new StringBuffer();
			char[] charbuf = new char[4096];
			int i = 0;
			while ((i = reader.read(charbuf)) > 0) {
				sb.append(charbuf, 0, i);
			}
			return sb.toString();
		} finally {
			MiscUtil.close(reader);
		}
	}

}
