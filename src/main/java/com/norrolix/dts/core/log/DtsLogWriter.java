/*
 * Writes DtsLog entries as UTF-8 text to a file, using BaseWriter's background thread. Callers use
 * the typed log methods, which wrap a message in a DtsLog and pass it through addQueue. There,
 * entries not recorded at the current level are dropped, and entries other than DATA are first
 * shown to registered listeners. The flush thread opens the file on the first flush through
 * createNewFile and appends the toString text of each batch. An end message or a force-write entry
 * is flushed at once, and clearQueue closes the stream after the final drain.
 */
package com.norrolix.dts.core.log;

import com.norrolix.common.util.MiscUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.model.BaseLogData;
import com.norrolix.dts.core.model.DtsLogType;

import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

/**
 * 日志记录器
 *
 */
public class DtsLogWriter extends BaseWriter {
	/**
	 * 日志输出流
	 */
	protected OutputStreamWriter logWriter;

	/**
	 * 控制输出日志的级别
	 */
	private DtsLogType logLevel = DtsLogType.INFO;
	
	/**
	 * Guarded by this object's lock, which addLogListener, addQueue and close all take.
	 */
	private List<ILogListener> logListeners = new ArrayList<ILogListener>();
	public DtsLogWriter(String path) {
		super(path);
		// Read after the superclass has already started the thread. An unset or unrecognized value
		// keeps the INFO default.
		String level = System.getProperty("norrolix.dts.log_level");
		if (StringUtil.isNotEmpty(level)) {
			switch (level.toLowerCase()) {
			case "all":
				this.setLogLevel(DtsLogType.ALL);
				break;
			case "info":
				this.setLogLevel(DtsLogType.INFO);
				break;
			case "debug":
				this.setLogLevel(DtsLogType.DEBUG);
				break;
			case "error":
				this.setLogLevel(DtsLogType.ERROR);
				break;
			case "warn":
				this.setLogLevel(DtsLogType.WARN);
				break;
			case "off":
				this.setLogLevel(DtsLogType.OFF);
				break;
			default:
				break;
			}
		}
	}

	public void setLogLevel(DtsLogType logLevel) {
		this.logLevel = logLevel;
	}

	protected boolean isEnd(Object log) {
		
		if (log != null) {
			// A message that TaskLogMsgFormater recognizes as an end marker flushes the buffer and
			// stops BaseWriter's loop.
			if ((((DtsLog) log).getMsg() != null) && TaskLogMsgFormater.isEnd(((DtsLog) log).getMsg())) {
				return true;
			}
		}
		
		return false;
	}

	protected boolean needFlush(Object log, boolean end) {
		
		// Adds one reason to flush: an entry flagged for forced writing, as set by
		// logInfoImmediate.
		if (super.needFlush(log, end) || (log != null && ((BaseLogData) log).isForceWrite())) {
			return true;
		}
		return false;
	}

	protected void clearQueue() {
		super.clearQueue();
		// The stream is closed only after super has written the last batch. Clearing it means a
		// later flush would open a new, numbered file through createNewFile.
		MiscUtil.close(logWriter);
		logWriter = null;
	}
	/**
	 * <p>
	 * Title: flushLog
	 * </p>
	 * <p>
	 * Description:将日志写入文件
	 * </p>
	 * 
	 * @param buffer
	 *            缓冲区
	 */
	@Override
	protected void flushLog(Queue<Object> buffer) {		
		// Because needCreateNewFile returns false here, a file is opened only on the first flush
		// or after clearQueue has cleared the stream. The stream appends to curFile.
		if ((logWriter == null) || needCreateNewFile()) {
			if (logWriter != null) {
				MiscUtil.close(logWriter);		
			}
			this.createNewFile(logFile);

			try {
				logWriter = new OutputStreamWriter(new FileOutputStream(curFile, true), "utf-8");
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}

		try {
			Object log = null;
			StringBuffer str = new StringBuffer();
			
			// Empties the buffer completely, as BaseWriter expects, and writes the whole batch in
			// one call.
			while((log = buffer.poll()) != null) {
				doFlushLog(str, (DtsLog) log);
			}
			logWriter.write(str.toString());
			logWriter.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Override point for per-entry formatting; by default each entry's toString is appended as is.
	 */
	protected void doFlushLog(StringBuffer str, DtsLog log) throws Exception {
		str.append(log.toString());
		log = null;
	}
	
	public synchronized void addQueue(DtsLog log) {
		// needRecord compares the entry's type with logLevel; entries it rejects are neither
		// queued nor shown to listeners.
		if (!log.getType().needRecord(logLevel)) {
			return;
		}
		if(log.getType() != DtsLogType.DATA){
			// Listeners run on the caller's thread while this lock is held, before the entry is
			// queued.
			for(ILogListener logListener : logListeners){
				logListener.logInfo(log);
			}
		}
		super.addQueue(log);
	}
	
	/**
	 * <p>
	 * Title: logInfo
	 * </p>
	 * <p>
	 * Description:记录信息日志
	 * </p>
	 * 
	 * @param msg
	 *            信息
	 */
	synchronized public void logInfo(String msg) {
		this.addQueue(new DtsLog(DtsLogType.INFO, msg, null, null, null));
	}
	
	synchronized public void logInfoImmediate(String msg){
		DtsLog log = new DtsLog(DtsLogType.INFO, msg, null, null, null);
		// The flag makes the flush thread write this entry, with anything buffered before it, as
		// soon as it takes it.
		log.setForceWrite(true);
		this.addQueue(log);
	}

	/**
	 * <p>
	 * Title: logSql
	 * </p>
	 * <p>
	 * Description:记录SQL语句
	 * </p>
	 * 
	 * @param sql
	 *            sql语句
	 */
	synchronized public void logSql(String sql) {
		this.addQueue(new DtsLog(DtsLogType.SQL, sql, null, null, null));
	}

	/**
	 * <p>
	 * Title: logWarn
	 * </p>
	 * <p>
	 * Description:记录警告日志
	 * </p>
	 * 
	 * @param msg
	 *            警告信息
	 * @param warn
	 *            警告
	 * @param t
	 *            异常
	 */
	synchronized public void logWarn(String msg, String warn, Throwable t) {
		this.addQueue(new DtsLog(DtsLogType.WARN, msg, t, warn, null));
	}

	/**
	 * <p>
	 * Title: logDebug
	 * </p>
	 * <p>
	 * Description:记录调试日志
	 * </p>
	 * 
	 * @param msg
	 *            调试信息
	 * @param warn
	 *            警告
	 * @param t
	 *            异常
	 */
	synchronized public void logDebug(String msg, String warn, Throwable t) {
		this.addQueue(new DtsLog(DtsLogType.DEBUG, msg, t, warn, null));
	}

	/**
	 * <p>
	 * Title: logError
	 * </p>
	 * <p>
	 * Description:记录错误日志
	 * </p>
	 * 
	 * @param msg
	 *            错误信息
	 * @param t
	 *            异常
	 */
	synchronized public void logError(String msg, Throwable t, String errorSql) {
		this.addQueue(new DtsLog(DtsLogType.ERROR, msg, t, null, errorSql));
	}
	
	/**
	 * <p>Title: logData</p>
	 * <p>Description:记录数据</p>
	 * @param data 数据
	 */
	synchronized public void logData(String data) {
		this.addQueue(new DtsLog(DtsLogType.DATA, data, null,null, null));
	}
	

	/**
	 * <p>
	 * Title: needCreateNewFile
	 * </p>
	 * <p>
	 * Description: 是否需要创建新的文件
	 * </p>
	 */
	protected boolean needCreateNewFile() {
		return false;
	}

	public synchronized void addLogListener(ILogListener logListener) {
		this.logListeners.add(logListener);
	}
	
	public void close(){
		synchronized (this) {
			// Clearing under the same lock as addQueue stops listeners from being notified
			// part-way through. super.close then only sets the stop flag.
			logListeners.clear();
		}
		super.close();
	}
}
