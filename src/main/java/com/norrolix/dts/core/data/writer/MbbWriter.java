/*
 * Stores batches of BaseLogData in a DirectoryFileQueue under path and records one index line per
 * batch in a separate file named by directory. Each flush opens both targets lazily, writes the
 * non-end entries through the queue, then appends the two numbers returned by put plus the batch
 * size. End entries stop the writer thread but are never stored.
 */
package com.norrolix.dts.core.data.writer;

import com.norrolix.common.util.MiscUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.dts.core.cache.queue.DirectoryFileQueue;
import com.norrolix.dts.core.model.BaseLogData;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

public class MbbWriter extends BaseWriter {
    /**
     * File path, appended to, that receives the index lines.
     */
    protected String directory;

    protected DirectoryFileQueue<Object> fileQueue = null;

    protected OutputStreamWriter directoryWriter;



    public MbbWriter(String path, String directory, String threadName) {
        super(path,threadName);
        this.directory = directory;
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
    protected boolean isEnd(Object task) {
        if (task != null && ((BaseLogData) task).isEnd()) {
            return true;
        }
        return false;
    }
    @Override
    protected void clearQueue() {
        super.clearQueue();
        MiscUtil.close(directoryWriter);
        if (fileQueue != null) {
            fileQueue.dispose();
            fileQueue = null;
        }
        directoryWriter = null;
    }

    @Override
    protected void flush(Queue<Object> buffer) {
        if (fileQueue == null) {
            try {
                createWriter();
            } catch (Exception e) {
                log.error("create file fail!", e);
                return;
            }
        }
        // Written in the platform default charset, since no encoding is given.
        if (directoryWriter == null) {
            try {
                directoryWriter = new OutputStreamWriter(new FileOutputStream(directory, true));
            } catch (FileNotFoundException e) {
                log.error("create directory fail!", e);
                return;
            }
        }
        int[] pos = null;
        List<Object> objects = new ArrayList<Object>();
        try {
            Object data = null;
            while ((data = buffer.poll()) != null) {
                if (((BaseLogData) data).isEnd()) {
                    continue;
                }
                objects.add(data);
            }
            // A batch holding only end entries writes nothing, not even an index line.
            if (objects.size() == 0) {
                return;
            }
            pos = doFlush(objects);
            int index = 0;
            // If put returns {5, 9} for three stored objects, the line is "5 9 3" followed by the
            // line separator.
            String line = new StringBuilder(String.valueOf(pos[index++])).append(" ")
                    .append(pos[index]).append(" ").append(objects.size()).append(SystemUtil.LINE_SEPARATOR).toString();
            buffer.clear();
            this.directoryWriter.write(line);
            this.directoryWriter.flush();
        } catch (Exception e) {
            log.error("write data fail!", e);
            // If put itself failed, the batch goes back into the buffer for the next flush; once
            // put has returned, a failure writing the index line does not re-add it.
            if (pos == null) {
                buffer.addAll(objects);
            }
        }
    }

    /**
     * Overridable write step; it must return at least two positions, since flush reads pos[0] and
     * pos[1].
     */
    protected int[] doFlush(List<Object> objects) throws Exception{
        return fileQueue.put(objects);
    }

    protected void createWriter() throws Exception{
        fileQueue = new DirectoryFileQueue<>(path);
    }

}
