/*
 * Buffers log records and writes each flushed batch as one BaseLogData array to a Java object
 * stream, optionally gzip-compressed. Producers enqueue through logData or logEndData under the
 * object's lock. The overrides here (queue sizes, needFlush, isEnd, clearQueue, flushLog) plug
 * into BaseWriter's queue handling. flushLog starts a new output file when no stream is open or
 * the current file has outgrown maxFileSize.
 */
package com.norrolix.dts.core.log.data;

import com.norrolix.common.util.MiscUtil;
import com.norrolix.dts.core.log.BaseWriter;
import com.norrolix.dts.core.model.BaseLogData;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.zip.GZIPOutputStream;

public class DataWriter extends BaseWriter {

    /**
     * Rollover limit in bytes, compared with curFile.length(); zero or negative disables rollover.
     */
    public int maxFileSize = -1;
    protected ObjectOutputStream logWriter;
    private boolean compress;

    public DataWriter(String path, int maxFileSize, String threadName, boolean compress) {
        super(path, threadName);
        this.maxFileSize = maxFileSize;
        this.compress = compress;
    }

    @Override
    protected int getQueueCapacity() {
        return 2048;
    }

    @Override
    protected int getFlushSize() {
        return 100;
    }

    @Override
    protected boolean needFlush(Object log, boolean end) {
        // Flushes when the base rule says so or when the record is marked forceWrite; a null log
        // falls back to the base rule alone.
        if (!super.needFlush(log, end) && (log == null || !((BaseLogData) log).isForceWrite())) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    protected boolean isEnd(Object log) {
        if (log != null && ((BaseLogData) log).isEnd()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void clearQueue() {
        super.clearQueue();
        // Nulling the stream after closing makes the next flushLog open a fresh file rather than
        // write to a closed stream.
        MiscUtil.close(logWriter);
        logWriter = null;
    }

    @Override
    protected void flushLog(Queue<Object> buffer) {
        // The old stream is closed before a new file is created, so its buffered data and any gzip
        // trailer are written out.
        if (logWriter == null || needCreateNewFile()) {
            if (logWriter != null) {
                MiscUtil.close(logWriter);
            }

            createNewFile(logFile);
            try {
                if (compress)
                    this.logWriter = new ObjectOutputStream(new GZIPOutputStream(new FileOutputStream(curFile)));
                else
                    this.logWriter = new ObjectOutputStream(new FileOutputStream(curFile));
            } catch (Throwable t) {
                t.printStackTrace();
                // Leave the batch in the buffer so a later flush can retry opening the file.
                return;
            }
        }

        try {
            Object log = null;
            List<BaseLogData> logs = new ArrayList<>();
            // Drains the whole buffer, not just getFlushSize items, so every queued record goes
            // into this one batch.
            while ((log = buffer.poll()) != null) {
                // forceWrite records only carry the flush signal and are not written.
                if (((BaseLogData) log).isForceWrite()) {
                    continue;
                }
                if (isEnd(log)) {
                    close();
                } else {
                    logs.add((BaseLogData) log);
                }
            }

            logWriter.writeObject(logs.toArray(new BaseLogData[0]));
            logWriter.flush();
            // reset clears the stream's back-reference table, so a record written again later is
            // serialized in full rather than as a handle to its first state.
            logWriter.reset();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void logData(Object data) {
        addQueue(data);
    }

    public synchronized void logEndData() {
        BaseLogData data = new BaseLogData();
        data.setEnd(true);
        addQueue(data);
    }

    protected boolean needCreateNewFile() {
        // Example: maxFileSize 1000 and a 1200-byte file gives true and a new file; with
        // maxFileSize -1 only a null logFile gives true.
        if (logFile != null && (maxFileSize <= 0 || curFile.length() <= maxFileSize)) {
            return false;
        } else {
            return true;
        }
    }
}
