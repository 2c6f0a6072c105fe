/*
 * Copies rows from a delimited text file into a database table in one of two modes, chosen by
 * readTxtByFldr. In loader mode the export step hands the file to a loader object configured by
 * buildFldrConfig. parallelImport then polls that loader's sent and committed row counts once a
 * second until expFinish is set. Otherwise the export step reads the file itself, optionally only
 * a byte range from startPointSize toward endPointSize, and converts each row. It hands batches
 * through putRows to the inherited import path. In loader mode, beforeImport, adjustImportThread
 * and exportFinished skip or narrow the inherited behaviour.
 */
package com.norrolix.dts.plugin.txt.dm7.task;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DataAccessException;
import com.norrolix.common.task.TaskStatus;
import com.norrolix.common.util.FileUtil;
import com.norrolix.common.util.MiscUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.Constant;
import com.norrolix.dts.core.fldr.DmFldrConfig;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.BufObject;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.model.ObjectStrategyConfigs;
import com.norrolix.dts.core.model.Table;
import com.norrolix.dts.core.model.TransformItem;
import com.norrolix.dts.core.model.TxtTransformFile;
import com.norrolix.dts.core.transformer.ITransformer;
import com.norrolix.dts.core.util.TxtUtil;
import com.norrolix.dts.plugin.support.dialect.TxtDbDialectAdapter;
import com.norrolix.dts.plugin.support.task.BaseDm7CopyDataTask;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public class CopyDataTask extends BaseDm7CopyDataTask {

    public CopyDataTask(ITransformer transformer, BaseItem transformItem) {
        super(transformer, transformItem);
        // The task name is built from the text file name and destTableName, which is read after
        // the super constructor has run.
        setTaskName(createTaskName(Messages.getMessage("task.name.transformtodb",
                new Object[]{((TransformItem)transformItem).getTransformFile().getDtsFileName(), destTableName})));
        impWaiting = false;

        // These three values are copied from the transform file here. They override the field
        // initializers below, which run before this constructor body.
        TxtTransformFile transformFile = (TxtTransformFile)((TransformItem)transformItem).getTransformFile();
        startPointSize = transformFile.getStartPointSize();
        endPointSize = transformFile.getEndPointSize();
        nullString = transformFile.getNullString();
    }

    @Override
    public void setShowNum(boolean isShowNum) {
        super.setShowNum(false);
    }
    int identityIndex;
    Column[] destColumns;

    /**
     * Loader mode is used only when the loader is enabled and javaFldr is off. Every other
     * combination reads the file in Java.
     */
    private boolean readTxtByFldr() {
        if (useFldr && !javaFldr)
            return true;
        else
            return false;
    }

    private InputStream fileInputStream;
    private long startPointSize = 0l;
    private long endPointSize = 0l;
    /**
     * Bytes accounted for so far, counted from just after any BOM. The multithreaded read loop
     * compares it with endPointSize.
     */
    private long currentFileSize = 0l;

    @Override
    protected void internalExp() throws Throwable {
        Table destTable = item.getDestTable();
        Column[] destColumns = destTable.getColumns();
        if (readTxtByFldr()) {
            try {
                // Loader mode cannot evaluate column expressions, so a table that has them fails
                // before any loader is created.
                if (hasExpression(destTable, false)) {
                    throw new Exception(Messages.getMessage("error.expression.floader"));
                }
                destColumns = destTable.getColumns();
                identityIndex = getIdentityColumnIndex(destColumns);
                globalFldr = createFldr(null);

                if (batchSize == 0)
                    batchSize = Constant.BATCH_SIZE;
                // setControl returns the number of rows it sent, or -1 on failure. The same count
                // is used for both progress counters.
                rowHaveCopied = globalFldr.setControl(getPluginer(), (TransformItem) item);
                rowHaveExported = rowHaveCopied;
                if (rowHaveCopied == -1l) {
                    String message = globalFldr.getErrorMsg();
                    if (StringUtil.isNotEmpty(message))
                        message = new StringBuilder(String.valueOf(Messages.getMessage("error.sendData.info"))).append(message).toString();
                    else
                        message = Messages.getMessage("error.sendData");
                    throw new DataAccessException(message);
                }
                doTaskUpdate(false);
            } catch (Exception e) {
                exportError = e;
                e.printStackTrace();
                throw e;
            } finally {
                // Set in finally, so the polling loop in parallelImport stops whether the load
                // succeeded or threw.
                expFinish = true;
            }
            return;
        } else {
            try {
                TxtDbDialectAdapter dialectAdapter = (TxtDbDialectAdapter)transformer.getDialectAdapter();
                // The adapter is cloned, so the readRow and getCurrentRowSize calls below use this
                // task's own instance rather than the transformer's shared one.
                dialectAdapter = dialectAdapter.clone();

                TxtTransformFile transformFile = (TxtTransformFile)((TransformItem)item).getTransformFile();
                Reader reader = null;
                String fileName = transformer.getMetaData().getPaths().getDtsFileFullPath((transformFile).getFile());
                // The BOM length is skipped on the raw stream before any reading, so the header
                // row or the start offset is measured from the first data byte.
                int bom_size = FileUtil.isBomFile(new File(fileName), transformFile.getEncoding());
                //如果startPoint为0，且存在csv字段名，读取第一行
                if (startPointSize == 0l && transformFile.isShowColumnHeaders()) {
                    fileInputStream = new FileInputStream(fileName);
                    fileInputStream.skip(bom_size);
                    InputStream bufferInputStream = new BufferedInputStream(fileInputStream, 10 * 1024 * 1024);
                    InputStreamReader in = new InputStreamReader(bufferInputStream, transformFile.getEncoding());
                    reader = new BufferedReader(in, 10 * 1024 * 1024);
                    dialectAdapter.readRow(reader, transformFile);
                    // 累加已读取的文件大小
                    currentFileSize += dialectAdapter.getCurrentRowSize();
                } else {
                    fileInputStream = new FileInputStream(fileName);
                    fileInputStream.skip(bom_size);
                    InputStream bufferInputStream = new BufferedInputStream(fileInputStream, 10 * 1024 * 1024);
                    // The start offset is skipped on the buffered stream, and the counter is set
                    // to match. For example, startPointSize 4096 makes currentFileSize start at
                    // 4096.
                    bufferInputStream.skip(startPointSize);
                    InputStreamReader in = new InputStreamReader(bufferInputStream, transformFile.getEncoding());
                    reader = new BufferedReader(in, 10 * 1024 * 1024);
                    currentFileSize += startPointSize;
                }
                createBuffer();
                Object[][] rows = null;
                int row = 0;
                //判断是不是多线程读取
                boolean isMultiThreadTranfer = transformFile.isMultiThreadTranfer();
                long maxRow = getMaxRow();
                // In multithreaded mode the loop reads until the byte counter reaches
                // endPointSize. With an end of 8192, the row that carries the counter to or past
                // 8192 is the last one read. Interruption, an import error or cancellation also
                // stop the loop.
                while (((!isMultiThreadTranfer) ||
                        (isMultiThreadTranfer && currentFileSize < endPointSize))
                        && !Thread.interrupted() && importError == null && getTaskStatus() != TaskStatus.CANCELED) {
                    if (row == 0) {
                        // A new array is allocated for each batch, so an array already passed to
                        // putRows is never written into again.
                        rows = new Object[batchSize][];
                    }
                    // maxRow of zero or less means no limit. Otherwise reading stops once that
                    // many rows have been exported.
                    if (maxRow > 0 && rowHaveExported >= maxRow) {
                        break;
                    }
                    String[] strings = dialectAdapter.readRow(reader, transformFile);
                    currentFileSize += dialectAdapter.getCurrentRowSize();
                    // A null or empty result from readRow is treated as the end of the data.
                    if (strings == null || strings.length == 0) {
                        break;
                    }
                    // Each string is converted to its destination column's value, with fields
                    // equal to nullString becoming nulls.
                    rows[row++] = TxtUtil.convertStringsToValues(strings, destColumns, nullString);
                    rowHaveExported++;
                    if (row == batchSize) {
                        putRows(rows, false);
                        row = 0;
                    }
                }
                // A trailing partial batch is copied into an array of exact length. For example,
                // 2500 rows with batchSize 1000 give two full batches, then a final array of 500.
                if (row > 0 && row < batchSize) {
                    Object[][] lastBatchRows = new Object[row][];
                    System.arraycopy(rows, 0, lastBatchRows, 0, row);
                    putRows(lastBatchRows, false);
                    lastBatchRows = null;
                }
                rows = null;
                doTaskUpdate(false);
            } catch (Throwable t) {
                exportError = t;
                throw t;
            } finally {
                // Runs on success and failure alike, so the import side always gets the
                // end-of-export handling.
                exportFinished();
            }
        }
    }

    /**
     * Volatile because it is written by the export step and polled by the loop in parallelImport
     * on another thread.
     */
    private volatile boolean expFinish = false;

    @Override
    protected DmFldrConfig buildFldrConfig() {
        DmFldrConfig fldrProp = super.buildFldrConfig();
        fldrProp.setCtrl(true);
        Integer parallelImp = item.getStrategyConfig(ObjectStrategyConfigs.parallelImp);
        // The loader's thread count comes from the parallelImp strategy and defaults to 1 when it
        // is unset.
        fldrProp.setTaskThreadNum(parallelImp == null ? 1 : parallelImp.intValue());
        fldrProp.setShowColumnName(((TxtTransformFile)((TransformItem)item).getTransformFile()).isShowColumnHeaders());
        fldrProp.setCharSet(((TxtTransformFile)((TransformItem)item).getTransformFile()).getEncoding());
        return fldrProp;
    }

    @Override
    protected void exportFinished() {
        // 不从文件通过floder读取数据时
        if (!readTxtByFldr()) {
            super.exportFinished();
            return;
        }
        try {
            // In loader mode this puts a BufObject with no rows and sequence number -1 onto buf.
            // Any failure is only printed, so finishing never throws.
            if (buf != null) {
                BufObject bufObject = new BufObject();
                bufObject.setRows(new Object[0][]);
                bufObject.setSeqNo(-1);
                buf.put(bufObject);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    protected void beforeImport(int sessionCount) throws Exception {
        if (readTxtByFldr()) {
            // In loader mode only the temp table needed for conflict handling is prepared. The
            // inherited session setup is skipped.
            if (needProcessConflict()) {
                createTempTable();
            }
            return;
        }
        super.beforeImport(sessionCount);
    }

    @Override
    protected void parallelImport(Table destTable) throws Throwable {
        if (!readTxtByFldr())
            super.parallelImport(destTable);
        else {
            try {
                // The loader does the actual work here. This loop only refreshes the progress from
                // the sent-row count every second until export finishes, fails or is cancelled.
                while (!expFinish && !Thread.interrupted() && exportError == null && getTaskStatus() != TaskStatus.CANCELED) {
                    if (globalFldr != null) {
                        rowHaveCopied = globalFldr.getSendRows();
                        rowHaveExported = rowHaveCopied;
                        doTaskUpdate(false);
                    }
                    Thread.sleep(1000l);
                }
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            } finally {
                if (globalFldr != null) {
                    // The final progress is taken from the committed row count rather than the
                    // sent count, and the loader is closed afterwards.
                    rowHaveCopied = globalFldr.getCommitRow();
                    rowHaveExported = rowHaveCopied;
                    doTaskUpdate(false);
                    MiscUtil.close(globalFldr);
                }
            }
        }
    }

    @Override
    protected void adjustImportThread() {
        // Loader mode uses exactly one import thread. In Java-read mode the inherited thread count
        // is left unchanged.
        if (readTxtByFldr())
            importThread = 1;
    }

    private String nullString = "NULL";

    @Override
    protected synchronized void closeSourceStmt() {
        if (fileInputStream != null) {
            try {
                fileInputStream.close();
            } catch (Exception e) {
            }
            fileInputStream = null;
        }

    }
}
