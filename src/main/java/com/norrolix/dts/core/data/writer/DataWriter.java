/*
 * Object writer with a 2048-entry queue that writes the buffered batch as soon as an entry flagged
 * force-write arrives, besides the usual size, idle and interval triggers.
 */
package com.norrolix.dts.core.data.writer;

import com.norrolix.dts.core.model.BaseLogData;

/**
 * 只写入数据的writer
 */
public class DataWriter extends ObjectWriter {
    public DataWriter(String path, String threadName, int maxFileSize, boolean compress) {
        super(path,threadName,maxFileSize,compress);
    }

    @Override
    protected int getQueueCapacity() {
        return 2048;
    }

    @Override
    protected boolean needFlush(Object log, boolean end) {
        if (super.needFlush(log, end) || (log != null && ((BaseLogData) log).isForceWrite())) {
            return true;
        }
        return false;
    }
}
