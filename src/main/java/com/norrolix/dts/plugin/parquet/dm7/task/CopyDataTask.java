/*
 * Streams the rows of one table from the first Parquet source file into the DM7 destination table
 * in fixed-size batches. The constructor names the task after the file and the destination table.
 * internalExp first works out which source column position feeds each destination column. It then
 * reads records one at a time from the file handler, reorders each one into destination order and
 * hands full batches to putRows. Reading stops at the end of the table, at the getMaxRow limit, or
 * on interruption, import error or cancellation, and the table is closed and exportFinished called
 * on every exit path.
 */
package com.norrolix.dts.plugin.parquet.dm7.task;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.common.task.TaskStatus;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.model.ParquetTransformFile;
import com.norrolix.dts.core.model.TransformFile;
import com.norrolix.dts.core.model.TransformItem;
import com.norrolix.dts.core.transformer.ITransformer;
import com.norrolix.dts.core.transformer.TransformerMetaData;
import com.norrolix.dts.plugin.support.task.BaseDm7CopyDataTask;
import com.norrolix.parquet.handler.impl.DefaultParquetFileHandler;

import java.util.List;
import java.util.Map;

public class CopyDataTask extends BaseDm7CopyDataTask {

    public CopyDataTask(ITransformer transformer, BaseItem transformItem) {
        super(transformer, transformItem);
        TransformFile transformfile = ((TransformerMetaData) transformer.getMetaData()).getSourceFiles()[0];
        setTaskName(createTaskName(Messages.getMessage("task.name.transformtodb", new Object[] {
                transformfile.getDtsFileName(), destTableName })));
        impWaiting = false;
    }

    @Override
    protected void internalExp() throws Throwable {

        TransformerMetaData metaData = (TransformerMetaData) transformer.getMetaData();
        ParquetTransformFile transformFile = (ParquetTransformFile) metaData.getSourceFiles()[0];
        String fileName = metaData.getPaths().getDtsFileFullPath(transformFile.getFile());
        // The handler is looked up by the file's full path, the same key the transformer and
        // executor use for this file.
        DefaultParquetFileHandler handler = DefaultParquetFileHandler.getInstance(fileName);
        String tableName = item.getSourceTable().getName();
        // Column names in the file's order; each record value is later placed at the position of
        // its key in this list.
        List<String> columns = handler.getTable(tableName).getColumnsNameList();

        try {

            // Entry c holds the position, in the source table's column list, of the value that
            // goes into destination column c.
            int[] destColumnIndexes = new int[destColumns.length];
            int c = 0;

            for (Column column : destColumns) {

                destColumnIndexes[c] = -1;

                // For a mapped column the index starts at -1 and is advanced once per source
                // column, up to and including the one with the same name. With source columns id,
                // name, age and a mapping to name, it becomes 0 and then 1, so the index is 1.
                Column sourceColumn = ((TransformItem) item).getColumnsMap().get(column);
                if (sourceColumn != null) {
                    for (Column iCol : item.getSourceTable().getColumns()) {
                        ++destColumnIndexes[c];
                        if (iCol.getColumnName().equals(sourceColumn.getColumnName())) {
                            break;
                        }
                    }
                } else {
                    // An unmapped destination column takes the source value at its own position.
                    destColumnIndexes[c] = c;
                }
                c++;
            }

            createBuffer();
            int batchRow = 0;
            Object[][] rows = new Object[batchSize][];
            seqNo = 1;
            long maxRow = getMaxRow();

            // A maxRow of zero or less means no limit.
            while (maxRow <= 0 || rowHaveExported < maxRow) {

                Map<String, Object> record = handler.getNextRow(tableName);
                if (record == null) {
                    break;
                }

                // The row is sized to the record, and each value lands at its column's position in
                // the file's column list, so srcValues is in file column order.
                SQLRow row = new SQLRow(record.size());
                record.forEach((k, v) -> {
                    row.setValue(columns.indexOf(k), v);
                });

                // This check runs after a record is read, so a record read just before a stop is
                // not copied.
                if (Thread.interrupted() || importError != null
                        || getTaskStatus() == TaskStatus.CANCELED) {
                    break;
                }

                Object[] srcValues = row.getValues();
                Object[] destValues = new Object[destColumnIndexes.length];
                for (int i = 0; i < destColumnIndexes.length; i++) {
                    int idx = destColumnIndexes[i];
                    // An index outside the row gives null for that destination column.
                    destValues[i] = (idx >= 0 && idx < srcValues.length) ? srcValues[idx] : null;
                }
                rows[batchRow++] = destValues;
                rowHaveExported++;

                if (batchRow == batchSize) {
                    putRows(rows, false);
                    batchRow = 0;
                    // A new array is allocated so the next batch does not overwrite the rows just
                    // passed to putRows.
                    rows = new Object[batchSize][];
                }
            }

            // Leftover rows are copied into an array of exactly their count so the last batch has
            // no empty slots. With a batch size of 1000 and 2500 rows, the loop sends two full
            // batches and the remaining 500 go out here.
            if (batchRow > 0 && batchRow < batchSize) {
                Object rowBuffer[][] = new Object[batchRow][];
                System.arraycopy(rows, 0, rowBuffer, 0, batchRow);
                putRows(rowBuffer, false);
                rowBuffer = null;
            }
            rows = null;
            doTaskUpdate(false);
        } catch (Throwable t) {
            // The failure is recorded in exportError before it is rethrown.
            exportError = t;
            throw t;
        } finally {
            // Runs on success and on failure alike, so the table is closed and the export marked
            // finished even when reading throws.
            handler.close(tableName);
            exportFinished();
        }
    }
}
