/*
 * Writes task log entries as UTF-8 text, appending each flushed batch to a file on the BaseWriter
 * thread. Entries are filtered against a configurable level and, except for DATA entries, passed
 * to registered listeners on the caller's thread before being queued. A batch is written early
 * when an entry is flagged force-write. The loop ends once TaskLogMsgFormater recognises a message
 * as an end message.
 */
package com.norrolix.dts.core.data.writer;

import com.norrolix.common.util.MiscUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.Constant;
import com.norrolix.dts.core.log.DtsLog;
import com.norrolix.dts.core.log.ILogListener;
import com.norrolix.dts.core.log.TaskLogMsgFormater;
import com.norrolix.dts.core.model.BaseLogData;
import com.norrolix.dts.core.model.DtsLogType;

import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

public class DtsLogWriter extends BaseWriter {

    protected OutputStreamWriter logWriter;

    private DtsLogType logLevel = DtsLogType.INFO;

    private List<ILogListener> logListeners = new ArrayList<>();

    public DtsLogWriter(String path) {
        super(path, "LOG");
        // Matching ignores case; an empty or unrecognised value leaves the level at INFO.
        String level = Constant.LOG_LEVEL;
        if (StringUtil.isNotEmpty(level)) {
            switch (level.toLowerCase()) {
                case "all":
                    setLogLevel(DtsLogType.ALL);
                    break;
                case "info":
                    setLogLevel(DtsLogType.INFO);
                    break;
                case "warn":
                    setLogLevel(DtsLogType.WARN);
                    break;
                case "error":
                    setLogLevel(DtsLogType.ERROR);
                    break;
                case "debug":
                    setLogLevel(DtsLogType.DEBUG);
                    break;
                case "off":
                    setLogLevel(DtsLogType.OFF);
                    break;
            }
        }
    }

    public void setLogLevel(DtsLogType logLevel) {
        this.logLevel = logLevel;
    }

    @Override
    protected boolean isEnd(Object log) {
        // Every queued object is cast to DtsLog here, so only DtsLog instances may be queued on
        // this writer.
        if (log != null && ((DtsLog) log).getMsg() != null && TaskLogMsgFormater.isEnd(((DtsLog) log).getMsg())) {
            return true;
        }
        return false;
    }

    @Override
    protected boolean needFlush(Object log, boolean end) {
        if (super.needFlush(log, end) || (log != null && ((BaseLogData) log).isForceWrite())) {
            return true;
        }
        return false;
    }

    @Override
    protected void clearQueue() {
        super.clearQueue();
        MiscUtil.close(logWriter);
        logWriter = null;
    }

    @Override
    protected void flush(Queue<Object> buffer) {
        // The file is opened once, in append mode, so a restarted writer adds to an existing log;
        // needCreateNewFile returns false here, so rollover happens only if a subclass overrides
        // it.
        if (logWriter == null || needCreateNewFile()) {
            if (logWriter != null) {
                MiscUtil.close(logWriter);
            }
            createNewFile(path);
            try {
                logWriter = new OutputStreamWriter(new FileOutputStream(curFile, true), "utf-8");
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        try {
            Object log = null;
            // The whole batch is built into one string so each flush costs a single write and
            // flush on the stream.
            StringBuffer content = new StringBuffer();
            while ((log = buffer.poll()) != null) {
                doFlushLog(content, (DtsLog) log);
            }
            logWriter.write(content.toString());
            logWriter.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Extension point for how one entry is rendered; the default appends its toString.
     */
    protected void doFlushLog(StringBuffer content, DtsLog log) throws Exception {
        content.append(log.toString());
        log = null;
    }

    /**
     * 把日志放入队列，并通知监听器
     *
     * @param logEntity 日志
     */
    public synchronized void addQueue(DtsLog logEntity) {
        // Only this overload filters and notifies; calls whose argument has static type Object,
        // such as the inherited logData(Object), go straight to the base addQueue and skip both.
        DtsLogType logType = logEntity.getType();
        if (!logType.needRecord(logLevel)) {
            return;
        }
        //通知监听器，做相应处理
        if (logType != DtsLogType.DATA) {
            for (ILogListener logListener : logListeners) {
                logListener.logInfo(logEntity);
            }
        }
        super.addQueue(logEntity);
    }

    public synchronized void logInfo(String msg) {
        addQueue(new DtsLog(DtsLogType.INFO, msg, null, null, null));
    }

    public synchronized void logInfoImmediate(String msg) {
        DtsLog log = new DtsLog(DtsLogType.INFO, msg, null, null, null);
        // Force-write makes needFlush write the batch as soon as the writer thread takes this
        // entry.
        log.setForceWrite(true);
        addQueue(log);
    }

    public synchronized void logSql(String sql) {
        addQueue(new DtsLog(DtsLogType.SQL, sql, null, null, null));
    }

    public synchronized void logWarn(String msg, String warn, Throwable t) {
        addQueue(new DtsLog(DtsLogType.WARN, msg, t, warn, null));
    }

    public synchronized void logDebug(String msg, String warn, Throwable t) {
        addQueue(new DtsLog(DtsLogType.DEBUG, msg, t, warn, null));
    }

    public synchronized void logError(String msg, Throwable t, String errorSql) {
        addQueue(new DtsLog(DtsLogType.ERROR, msg, t, null, errorSql));
    }

    public synchronized void logData(String data) {
        addQueue(new DtsLog(DtsLogType.DATA, data, null, null, null));
    }

    //是否需要重新生成新的文件
    protected boolean needCreateNewFile() {
        return false;
    }

    public synchronized void addLogListener(ILogListener logListener) {
        logListeners.add(logListener);
    }

    /**
     * Listeners are cleared under the same lock addQueue holds, so no notification runs while the
     * list is being cleared; the thread then stops through the base flag.
     */
    @Override
    public void close() {
        synchronized (this) {
            logListeners.clear();
        }
        super.close();
    }
}
