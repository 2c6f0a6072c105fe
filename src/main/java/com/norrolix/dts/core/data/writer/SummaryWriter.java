/*
 * Keeps a single file holding only the latest summary snapshot. Producers replace the one pending
 * entry, and the writer thread picks it up every two seconds, deletes and recreates the file, and
 * writes the snapshot as one serialized object. The loop stops when the first BaseSummary in a
 * written array is marked end. clearQueue then writes any last snapshot and disables further
 * queueing.
 */
package com.norrolix.dts.core.data.writer;

import com.norrolix.common.util.FileUtil;
import com.norrolix.common.util.MiscUtil;
import com.norrolix.dts.core.model.BaseSummary;
import com.norrolix.dts.core.model.PluginType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.concurrent.locks.ReentrantLock;

public class SummaryWriter extends ObjectWriter {

    private static long FLUSH_INTERVAL = 1000 * 2; //Milliseconds
    private ReentrantLock queueLock = new ReentrantLock();

    public SummaryWriter(String path, PluginType pluginType) {
        // A plugin named sample gives a thread called DMDTS-SAMPLE-SUMMARY-THREAD once BaseWriter
        // adds its prefix and suffix.
        super(path, new StringBuilder(String.valueOf(pluginType.getName().toUpperCase())).append("-").append("SUMMARY").toString(),
                -1,false);
    }

    @Override
    public void run() {

        try {
            while (!stop) {
                try {
                    Object summarys = pollFromQueue();
                    if (summarys != null) {
                        doWrite(summarys);
                        try {
                            // An entry that is not a BaseSummary array fails the cast, which is
                            // ignored, so it is written but never ends the loop.
                            if (((BaseSummary[]) summarys).length > 0 && ((BaseSummary[]) summarys)[0].isEnd()) {
                                break;
                            }
                        } catch (Exception e) {
                        }
                    }
                    // Sleeping between polls means updates arriving within two seconds collapse
                    // into the newest one.
                    Thread.sleep(FLUSH_INTERVAL);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } finally {
            clearQueue();
        }
    }

    private void doWrite(Object summarys) {
        File file = new File(path);
        // The file is recreated each time, so it never holds more than the last snapshot.
        FileUtil.delete(path);
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            logWriter = new ObjectOutputStream(new FileOutputStream(file));
            logWriter.writeObject(summarys);
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            MiscUtil.close(logWriter);
        }
    }

    private Object pollFromQueue() {
        ReentrantLock lock = queueLock;
        if (lock == null) {
            return null;
        }
        lock.lock();
        try {
            return queue.poll();
        } finally {
            lock.unlock();
        }
    }

    @Override
    protected void clearQueue() {
        try {
            Object summarys = null;
            while ((summarys = pollFromQueue()) != null) {
                doWrite(summarys);
            }
            // With the lock cleared, addQueue and pollFromQueue return at once, so nothing queued
            // after this point is kept.
            queueLock = null;
        } catch (Throwable t) {
        }
    }

    @Override
    protected int getQueueCapacity() {
        return 1;
    }

    /**
     * 把数据放入队列，只保留最新的一条
     */
    @Override
    public void addQueue(Object log) {
        ReentrantLock lock = queueLock;
        if (lock == null) {
            return;
        }
        try {
            lock.lock();
            try {
                if (!queue.isEmpty()) {
                    queue.remove();
                }
                queue.put(log);
            } finally {
                lock.unlock();
            }
        } catch (InterruptedException e) {
        }
    }
}
