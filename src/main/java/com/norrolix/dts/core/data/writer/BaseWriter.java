/*
 * Runs a daemon thread that drains a blocking queue into an in-memory buffer and hands batches to
 * flush, which subclasses override to write them out. Producers call addQueue or logData from any
 * thread. The writer thread polls with a timeout, asks needFlush when to write, and stops on the
 * stop flag or when isEnd recognises an end entry. On exit, the run loop's finally block and a JVM
 * shutdown hook both drain anything still queued through clearQueue.
 */
package com.norrolix.dts.core.data.writer;

import com.norrolix.common.log.Log;
import com.norrolix.common.log.LogFactory;
import com.norrolix.common.util.FileUtil;
import com.norrolix.dts.core.model.BaseLogData;

import java.io.Closeable;
import java.io.File;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class BaseWriter extends Thread implements Closeable {
    protected Log log = LogFactory.getLog(BaseWriter.class);

    protected LinkedBlockingQueue<Object> queue;

    /**
     * Poll timeout in seconds for the run loop, and also the length of each sleep in waitEnd.
     */
    public static int FLUSH_FREQ = 10; // 秒

    /**
     * Filled by the writer thread in run and by clearQueue; flush implementations are expected to
     * empty it.
     */
    protected Queue<Object> buffer = new LinkedList<>();

    protected String path;

    protected volatile boolean stop = false;

    /**
     * Count of files handed out by createNewFile; 0 means the next call uses path unchanged.
     */
    protected int fileNum = 0;

    protected File curFile = null;

    /**
     * Set by the writer thread when isEnd matches; waitEnd reads it from other threads.
     */
    private volatile boolean end;

    protected long lastFlushTime = -1;

    /**
     * A flush is forced once 60 000 ms have passed since the last one, even while entries keep
     * arriving faster than the poll timeout.
     */
    private static long MAX_FLUSH_INTERVAL = 60 * 1000;

    public BaseWriter(String path, String threadName) {
        // getQueueCapacity is called here, so subclass overrides size the queue; the default
        // leaves it effectively unbounded.
        queue = new LinkedBlockingQueue<>(getQueueCapacity());
        this.path = path;
        setName(new StringBuilder("DMDTS-").append(threadName).append("-THREAD").toString());
        init();
        start();
    }

    protected void init() {
        setDaemon(true);
        //程序结束时清理队列数据
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                BaseWriter.this.stop = true;
                try {
                    BaseWriter.this.join();
                } catch (InterruptedException e) {
                    log.error(e.getMessage(), e);
                }
                clearQueue();
            }
        });
    }

    protected int getQueueCapacity() {
        return Integer.MAX_VALUE;
    }

    protected int getFlushSize() {
        return 10;
    }

    public boolean isStop() {
        return stop;
    }

    @Override
    public void close() {
        stop = true;
    }

    @Override
    public void run() {
        try {
            Object data = null;
            lastFlushTime = System.currentTimeMillis();
            while (!stop) {
                try {
                    // A null result means FLUSH_FREQ seconds passed with no new entry; needFlush
                    // then writes any pending buffer, so a trickle of data is not held back.
                    data = queue.poll(FLUSH_FREQ, TimeUnit.SECONDS);
                    if (data != null) {
                        buffer.offer(data);
                    }
                    end = isEnd(data);
                    // With the default flush size 10, the tenth buffered entry triggers a flush; a
                    // subclass returning 100 batches a hundred at a time.
                    if (needFlush(data, end)) {
                        flush(buffer);
                        lastFlushTime = System.currentTimeMillis();
                    }
                    if (end) {
                        break;
                    }
                } catch (InterruptedException e) {
                    log.error(e.getMessage(), e);
                }
            }
        } finally {
            // Runs on normal exit and after an end entry alike, so entries still in the queue
            // after the loop are written.
            clearQueue();
        }
    }


    protected boolean needFlush(Object log, boolean end) {
        if ((log == null && buffer.size() > 0)
                || buffer.size() >= getFlushSize()
                || System.currentTimeMillis() - lastFlushTime >= MAX_FLUSH_INTERVAL
                || end) {
            return true;
        }
        return false;
    }


    protected boolean isEnd(Object log) {
        return false;
    }

    protected void clearQueue() {
        try {
            Object log = null;
            // Drains without blocking, flushing in chunks of getFlushSize and then the remainder;
            // any failure is logged so shutdown continues.
            while ((log = queue.poll()) != null) {
                buffer.offer(log);
                if (buffer.size() >= getFlushSize()) {
                    flush(buffer);
                }
            }
            if (buffer.size() > 0) {
                flush(buffer);
            }
        } catch (Throwable e) {
            log.error("clear fail!", e);
        }
    }

    protected void flush(Queue<Object> buffer) {

    }

    /**
     * If the first delete fails, waits one poll period (less if the writer has already ended) and
     * tries once more, ignoring the result.
     */
    protected void delOldFile(File file) {
        if (file.exists() && !FileUtil.delete(file)) {
            waitEnd(1);
            FileUtil.delete(file);
        }
    }

    /**
     * Sleeps in FLUSH_FREQ-second steps until the writer ends or maxCount steps have passed; a
     * maxCount of zero or less still sleeps once. For example, waitEnd(3) waits at most 30
     * seconds.
     */
    public void waitEnd(int maxCount) {
        int count = 0;
        while (!end) {
            try {
                TimeUnit.SECONDS.sleep(FLUSH_FREQ);
            } catch (Exception e) {
            }
            count++;
            if (maxCount <= 0 || count >= maxCount) {
                break;
            }
        }
    }

    /**
     * The first call uses path as given, creating parent folders and the file; later calls only
     * derive a numbered sibling name, and the output stream opened afterwards creates that file.
     */
    protected void createNewFile(String path) {
        File file = new File(path);
        try {
            if (fileNum == 0) {
                if (!file.exists()) {
                    if (file.getParentFile() != null && !file.getParentFile().exists()) {
                        file.getParentFile().mkdirs();
                    }
                    file.createNewFile();
                }
            } else {
                String fileName = file.getName();
                int index = fileName.lastIndexOf(".");
                String suffix = "";
                if (index != -1) {
                    suffix = fileName.substring(index);
                    fileName = fileName.substring(0, index);
                }
                // For data.log with fileNum 2 this yields data_2.log; a name without a dot gets
                // the number appended at the end.
                String newFileName = new StringBuilder(String.valueOf(fileName)).append("_").append(fileNum).append(suffix).toString();
                file = new File(file.getParent(), newFileName);
            }
            fileNum++;
            curFile = file;
        } catch (Throwable t) {
            log.error("create file fail!", t);
        }
    }

    public synchronized void logData(Object data) {
        addQueue(data);
    }

    /**
     * 把数据放入队列
     *
     * @param data 数据
     */
    public synchronized void addQueue(Object data) {
        try {
            // Blocks while the queue is full; if interrupted, the entry is not queued and only the
            // error is logged.
            queue.put(data);
        } catch (InterruptedException e) {
            log.error("add data fail!", e);
        }
    }

    /**
     * Queues an entry flagged as end; only subclasses whose isEnd recognises it stop the loop,
     * since the base isEnd always returns false.
     */
    public synchronized void logEndData() {
        BaseLogData logData = new BaseLogData();
        logData.setEnd(true);
        addQueue(logData);
    }
}
