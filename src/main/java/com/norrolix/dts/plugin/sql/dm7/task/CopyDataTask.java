/*
 * Runs a SQL script file against a DM7 destination as a producer and consumer task. internalExp
 * opens the script with its set or detected encoding and splits it into statements on a separate
 * thread. It puts rows into the shared buffer, each holding one joined SQL string, its statement
 * count and the statements' source positions. Insert, update and delete statements are grouped up
 * to batchSize, selects are dropped, and any other statement is sent together with the pending
 * group. doImport threads take rows, run each as one update and commit; on failure they roll back
 * and replay statement by statement to report or log the failing one with its start line.
 */
package com.norrolix.dts.plugin.sql.dm7.task;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.sql.yacc.SQLLexer;
import com.norrolix.common.sql.yacc.SqlPosition;
import com.norrolix.common.task.TaskStatus;
import com.norrolix.common.util.Encoding;
import com.norrolix.common.util.EncodingDetector;
import com.norrolix.common.util.MiscUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.dts.core.Constant;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.BufObject;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.model.ErrorData;
import com.norrolix.dts.core.model.GlobalStrategyConfigs;
import com.norrolix.dts.core.model.Table;
import com.norrolix.dts.core.model.TransformFile;
import com.norrolix.dts.core.model.TransformItem;
import com.norrolix.dts.core.transformer.ITransformer;
import com.norrolix.dts.plugin.support.task.BaseCopyDataTask;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class CopyDataTask extends BaseCopyDataTask {
    /**
     * Held as a field so closeSourceConnection can close it when the export fails or is canceled.
     */
    private BufferedReader reader;
    /**
     * Holds the group being built; after each putRows it is replaced by a new builder, so the
     * string already sent is not appended to again.
     */
    private StringBuilder sqlBuffer;

    public CopyDataTask(ITransformer transformer, BaseItem transformItem) {
        super(transformer, transformItem);
        this.setTaskName(createTaskName(Messages.getMessage("task.sqlScript.exec", new Object[]{((TransformItem) transformItem).getTransformFile().getDtsFileName()})));
        this.impWaiting = false;
    }

    /**
     * Left empty because rows here carry whole SQL text rather than column values.
     */
    protected void preparedColumns() {
    }

    protected void internalExp() throws Throwable {
        this.createBuffer();
        // Starting capacity only, about 50 characters per statement: with batchSize 1000 it
        // reserves 50000 characters and still grows if needed.
        this.sqlBuffer = new StringBuilder(batchSize * 50);
        TransformFile transformFile = ((TransformItem) item).getTransformFile();
        try {
            InputStream bufferInputStream = null;
            String fileName = transformer.getMetaData().getPaths().getDtsFileFullPath(transformFile.getFile());
            // An explicit encoding is used as given unless it is null or the self-detect marker.
            if (transformFile.getEncoding() != null && !Constant.ENCODING_SELF_DETECT.equals(transformFile.getEncoding())) {

                InputStream fileInputStream = new FileInputStream(fileName);
                bufferInputStream = new BufferedInputStream(fileInputStream, 10 * 1024 * 1024);
            } else {
                EncodingDetector encodingDetector = new EncodingDetector();
                int type = encodingDetector.detectEncoding(new File(fileName), 10000);
                // The detected type indexes Encoding.javaname, and the name is stored on the
                // transform file so the reader below uses it.
                String encoding = Encoding.javaname[type];
                transformFile.setEncoding(encoding);
                InputStream fileInputStream = new FileInputStream(fileName);
                bufferInputStream = new BufferedInputStream(fileInputStream, 10 * 1024 * 1024);
            }
            InputStreamReader in;
            try {
                in = new InputStreamReader(bufferInputStream, transformFile.getEncoding());
            } catch (UnsupportedEncodingException e) {
                // The reader never took the stream, so it is closed here before rethrowing.
                bufferInputStream.close();
                throw e;
            }
            this.reader = new BufferedReader(in, 10 * 1024 * 1024);

            // One-slot array lets the listener, running on the splitting thread, hand a parse
            // error back to this thread.
            final Throwable[] exception = new Throwable[1];
            Thread t = SQLUtil.splitSqlsInThread(reader, null, new SQLLexer.SQLLexerListener() {
                int sqlCount = 0;
                List<SqlPosition> sqlPositions = new ArrayList<SqlPosition>();

                public void sqlStatementFound(String sql, SqlPosition sqlPosition) {
                    // Thread.interrupted() clears the flag, so it is set again to let the
                    // splitting thread see the stop request.
                    if (Thread.interrupted() || importError != null || getTaskStatus() == TaskStatus.CANCELED) {
                        Thread.currentThread().interrupt();
                        return;
                    }
                    try {
                        // delete, update, insert parallel exec, rest sql exec in order
                        if (sql.length() > 6) {
                            // Compared case-insensitively, so "INSERT INTO t ..." gives "insert";
                            // text that does not start with the keyword goes to the ordered path.
                            String prefix = sql.substring(0, 6).toLowerCase();
                            if (prefix.equals("insert") || prefix.equals("update") || prefix.equals("delete")) {
                                sqlPositions.add(sqlPosition);
                                sqlBuffer.append(sql);
                                // A terminating semicolon keeps joined statements separable when
                                // splitSqls breaks a failed row apart again.
                                if (sql.charAt(sql.length() - 1) != ';') {
                                    sqlBuffer.append(';');
                                }

                                sqlCount++;
                                rowHaveExported++;
                                // With batchSize 500, the 500th DML statement sends one row with
                                // count 500, then the group state is reset.
                                if (sqlCount == batchSize) {
                                    putRows(new Object[][]{{sqlBuffer.toString(), sqlCount, sqlPositions}}, false);
                                    sqlBuffer = new StringBuilder(batchSize * 50);
                                    sqlPositions = new ArrayList<SqlPosition>();
                                    sqlCount = 0;
                                }
                                return;
                            } else if (prefix.equals("select")) {
                                // Selects are skipped and not counted in rowHaveExported.
                                return;
                            }
                            // create index, table, trigger etc.
                        }

                        // Any pending DML group is sent in the same row as this statement, ahead
                        // of it.
                        sqlPositions.add(sqlPosition);
                        sqlBuffer.append(sql);
                        if (sql.charAt(sql.length() - 1) != ';') {
                            sqlBuffer.append(';');
                        }
                        rowHaveExported++;
                        // The pre-increment counts this statement too: three pending inserts
                        // followed by a create table give a count of 4.
                        putRows(new Object[][]{{sqlBuffer.toString(), ++sqlCount, sqlPositions}}, false);
                        sqlBuffer = null;
                        sqlBuffer = new StringBuilder(batchSize * 50);
                        sqlPositions = new ArrayList<SqlPosition>();
                        sqlCount = 0;
                        doTaskUpdate(false);
                    } catch (InterruptedException e) {
                        // Restores the interrupt so the splitting thread stops.
                        Thread.currentThread().interrupt();
                    }
                }

                public void parseEnd() {
                    // Sends the last partial group at end of input; an interrupt while putting it
                    // is ignored.
                    if (sqlCount > 0) {
                        try {
                            putRows(new Object[][]{{sqlBuffer.toString(), sqlCount, sqlPositions}}, false);
                        } catch (InterruptedException e) {

                        }
                    }
                }

                public void parseError(Exception e) {
                    exception[0] = e;
                }
            });
            try {
                // Blocks until splitting ends; if this thread is interrupted the splitting thread
                // is interrupted too and the exception propagates.
                t.join();
            } catch (InterruptedException e) {
                t.interrupt();
                throw e;
            }
            // A parse error recorded by the listener is rethrown here on the calling thread.
            if (exception[0] != null) {
                throw exception[0];
            }

        } catch (Throwable t) {
            // Setting exportError also ends the consumer loops in doImport.
            this.exportError = t;
            this.closeSourceConnection();
            throw t;
        } finally {
            // The reader is closed on interrupt or cancel, and exportFinished runs in every case.
            if (Thread.interrupted() || this.getTaskStatus() == TaskStatus.CANCELED) {
                this.closeSourceConnection();
            }
            this.exportFinished();
        }
    }

    protected void doImport(final Session destConnection, final Table destTable, final Column[] destColumns, String insertSql, int identityIndex, int threadNum) throws Throwable {
        this.createBuffer();
        Statement destStmt = null;
        try {
            destStmt = destConnection.getConnection().createStatement();
            // Runs until interrupted, the export fails or the task is canceled.
            while (!Thread.interrupted() && this.exportError == null && this.getTaskStatus() != TaskStatus.CANCELED) {
                BufObject bufObj = buf.take();
                Object[][] sqls = bufObj.getRows();
                // An empty row ends this consumer.
                if (sqls.length == 0) {
                    doTaskUpdate(true);
                    break;
                }

                try {
                    // The whole row runs as one call and one commit; slot 1 holds the statement
                    // count added to the copied rows.
                    destStmt.executeUpdate((String) sqls[0][0]);
                    destConnection.getConnection().commit();
                    this.rowHaveCopiedChanged(((Integer) sqls[0][1]).intValue());
                    doTaskUpdate(false);
                } catch (SQLException e) {// batch sql fail, retry one by one
                    // The failed row is rolled back and replayed one statement at a time to find
                    // the failing statements.
                    destConnection.getConnection().rollback();
                    List<String> sqlList = SQLUtil.splitSqls((String) sqls[0][0], null);
                    int i = 0;
                    for (; i < sqlList.size(); i++) {
                        try {
                            // With one statement a replay would just fail again, so the original
                            // error is handled as that statement's failure.
                            if (sqlList.size() == 1) {
                                throw e;
                            }
                            destStmt.executeUpdate(sqlList.get(i));
                            destConnection.getConnection().commit();
                            this.rowHaveCopiedChanged(1L);
                        } catch (SQLException ex) {
                            this.taskUpdated(Messages.getMessage("common.text.rowscopied", new Object[]{rowHaveCopied}));
                            destConnection.getConnection().rollback();
                            List<SqlPosition> sqlPositions = (List<SqlPosition>) sqls[0][2];
                            // Relies on splitSqls returning the statements in the same count and
                            // order as the listener appended them, so index i matches its
                            // position.
                            SqlPosition sqlPosition = sqlPositions.get(i);
                            String sql = sqlList.get(i);
                            String sqlMessage = ex.getMessage();
                            // Keeps only the text after the marker message when the driver message
                            // contains it.
                            int index = sqlMessage.indexOf(Messages.getMessage("message.customSQLException.error"));
                            if (index != -1) {
                                sqlMessage = sqlMessage.substring(index + Messages.getMessage("message.customSQLException.error").length()).trim();
                            }
                            // Parts are joined with commas when errors are logged and go on, with
                            // line breaks when they abort the task.
                            String split = transformer.getMetaData().getConfig().contain(GlobalStrategyConfigs.continueWhenError) ? "," : SystemUtil.LINE_SEPARATOR;
                            String message = Messages.getMessage("message.customSQLException.failsql", new Object[]{sqlMessage}) + split;
                            message += Messages.getMessage("message.customSQLException.errorcode", new Object[]{ex.getErrorCode()}) + split;
                            // startLine is zero-based, so a statement on the first line reports 1.
                            message += Messages.getMessage("message.customSQLException.startline", new Object[]{sqlPosition.startLine + 1});
                            // Without continueWhenError the first failing statement aborts the
                            // import, its SQL cut to 100 characters plus "..."; otherwise it is
                            // logged and the replay goes on.
                            if (!transformer.getMetaData().getConfig().contain(GlobalStrategyConfigs.continueWhenError)) {
                                if (sql.length() > 100) {
                                    sql = sql.substring(0, 100) + "...";
                                }
                                message += "SQL:      " + sql;
                                throw new RuntimeException(message);
                            }
                            this.logErrorSql(((TransformItem) this.item).getTransformFile().getDtsFileName(), sql, message);
                        }
                    }
                    doTaskUpdate(false);
                }
            }
        } catch (Throwable t) {
            // Every failure, including the RuntimeException built above, is passed to
            // throwImpException.
            this.throwImpException(t);
        } finally {
            MiscUtil.close(destStmt);
        }
    }

    /**
     * Records the script file name in the table name slot and the failing SQL as the data row.
     */
    protected void logErrorSql(String fileName, String errSql, String exception) {
        ErrorData data = new ErrorData();
        data.setTableName(fileName);
        data.setDataRow(errSql);
        data.setException(exception);
        ((ITransformer) transformer).getErrorDataWriter().logData(data);
    }

    protected void parallelImport(Table destTable) throws Throwable {
        List<DoImportTask> tasks = new ArrayList<BaseCopyDataTask.DoImportTask>();
        // One import task per import thread, given connection i when connections exist, an empty
        // insert SQL and -1 as identity index, since rows carry their own SQL.
        for (int i = 0; i < importThread; i++) {
            DoImportTask task = new DoImportTask(i, destConnections == null ? null : destConnections[i], "",
                    destColumns, destTable, -1);
            tasks.add(task);
        }
        try {
            this.doParallelRun(tasks.toArray(new DoImportTask[0]));
        } catch (InterruptedException e) {
            // An interrupted run is marked finished, and the row check below still runs.
            this.exportFinished();
        }
        this.checkRow();
    }

    protected void closeSourceConnection() {
        // The script reader is closed before the base cleanup.
        MiscUtil.close(reader);
        super.closeSourceConnection();
    }

    /**
     * No-op: this task never changes identity settings on the destination.
     */
    protected void setIdentityStatus(Connection destConnection, boolean on) throws Exception {
    }
}
