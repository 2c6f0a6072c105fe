/*
 * Pairs two TaskWriter instances, one for finished and one for failed storage tasks, and routes
 * each task to the matching queue. Ending and closing are applied to both, and retries go through
 * the fail writer.
 */
package com.norrolix.dts.core.data.writer;

import com.norrolix.common.util.MiscUtil;
import com.norrolix.dts.core.model.BaseLogData;
import com.norrolix.dts.core.model.MbbDataDirectory;
import com.norrolix.dts.core.model.StorageTask;

import java.io.Closeable;

public class MultiTaskWriter implements Closeable {

    private TaskWriter finishTaskWriter;
    private TaskWriter failTaskWriter;




    public MultiTaskWriter(String finishTaskDirectoryPath, String finishTaskPath,
                           String failTaskDirectoryPath, String failTaskPath, boolean isNew) throws Exception{
        // The third argument is true for the finish writer and false for the fail writer; isNew is
        // passed to both.
        finishTaskWriter = new TaskWriter(finishTaskPath, finishTaskDirectoryPath, true, isNew);
        failTaskWriter = new TaskWriter(failTaskPath, failTaskDirectoryPath, false, isNew);
    }

    public void writeFinishTask(StorageTask task) {
        finishTaskWriter.addQueue(task);
    }

    public void writeFailTask(StorageTask task) {
        failTaskWriter.addQueue(task);
    }

    public void writeEnd() {
        // One end marker instance is queued to both writers.
        BaseLogData logData = new BaseLogData();
        logData.setEnd(true);
        if (finishTaskWriter != null) {
            finishTaskWriter.addQueue(logData);
        }
        if (failTaskWriter != null) {
            failTaskWriter.addQueue(logData);
        }
    }

    @Override
    public void close() {
        MiscUtil.close(finishTaskWriter);
        MiscUtil.close(failTaskWriter);
    }

    public void redoTaskWrite(MbbDataDirectory taskDirectory, StorageTask task, boolean success) {
        try {
            // Errors are printed and swallowed, so the caller is not told whether the retry was
            // recorded.
            failTaskWriter.addRetryTask(taskDirectory, task, success);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
