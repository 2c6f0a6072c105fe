/*
 * Serializes batches of BaseLogData as arrays through Java object streams, optionally
 * gzip-compressed, into a file that rolls over to a numbered sibling once it exceeds maxFileSize
 * bytes. The writer thread flushes every 100 entries, on force-write entries, on idle timeout, and
 * when an end entry arrives; that end entry also sets the stop flag through close.
 */
package com.norrolix.dts.core.data.writer;

import com.norrolix.common.util.MiscUtil;
import com.norrolix.dts.core.model.BaseLogData;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.locks.ReentrantLock;
import java.util.zip.GZIPOutputStream;

public class ObjectWriter extends BaseWriter {

    /**
     * Size limit in bytes, checked before each flush; zero or negative disables rollover. With
     * compression, the compressed size on disk is what gets compared.
     */
    public int maxFileSize = -1;
    protected ObjectOutputStream logWriter;
    private boolean compress;
    private ReentrantLock flushLock = new ReentrantLock();

    public ObjectWriter(String path, String threadName, int maxFileSize, boolean compress) {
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
        if (super.needFlush(log, end) || (log != null && ((BaseLogData) log).isForceWrite())) {
            return true;
        }
        return false;
    }

    @Override
    protected boolean isEnd(Object log) {
        if (log != null && ((BaseLogData) log).isEnd()) {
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
        // The lock serializes flush calls, so a batch and a file rollover are never interleaved
        // between threads.
        flushLock.lock();
        try {
            // needCreateNewFile is only reached when a stream is open, so curFile is already set.
            // For maxFileSize 1000 and a 1200-byte file, the stream is closed and the next
            // numbered file is opened.
            if (logWriter == null || needCreateNewFile()) {
                if (logWriter != null) {
                    MiscUtil.close(logWriter);
                }
                createNewFile(path);
                try {
                    if (compress) {
                        logWriter = new ObjectOutputStream(new GZIPOutputStream(new FileOutputStream(curFile)));
                    } else {
                        logWriter = new ObjectOutputStream(new FileOutputStream(curFile));

                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                    // Leave the batch in the buffer so a later flush can retry opening the file.
                    return;
                }
            }

            try {
                Object log = null;
                List<BaseLogData> logs = new ArrayList<BaseLogData>();
                while ((log = buffer.poll()) != null) {
                    // Force-write entries only trigger the flush and are not themselves written.
                    if (((BaseLogData) log).isForceWrite()) {
                        continue;
                    }
                    if (isEnd(log)) {
                        // An end entry sets stop through close; the rest of the batch is still
                        // written.
                        this.close();
                        continue;
                    }
                    logs.add((BaseLogData) log);
                }
                // Each flush writes exactly one array object, so a reader gets one readObject per
                // batch, including an empty array when every entry was skipped.
                logWriter.writeObject(logs.toArray(new BaseLogData[0]));
                logWriter.flush();
                // reset drops the stream's back-reference table, so later batches write their
                // objects in full and the stream does not keep every written entry alive.
                logWriter.reset();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            flushLock.unlock();
        }
    }

    protected boolean needCreateNewFile() {
        if (maxFileSize > 0 && curFile.length() > maxFileSize) {
            return true;
        }

        return false;
    }

}
