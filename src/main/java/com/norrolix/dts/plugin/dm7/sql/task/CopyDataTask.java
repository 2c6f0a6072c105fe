/*
 * Writes the rows of one transform item into a SQL script file as INSERT statements instead of
 * loading them into a database. The constructor fixes the target file from the destination file's
 * data type: a file per item, the shared definition file, or a common data file. createWriter then
 * picks or creates the SQLWriter for that mode. internalImp drains the row buffer batch by batch,
 * writing one statement per row from buildInsertSql's prefix and writeValuesClause's value list,
 * bracketed by IDENTITY_INSERT switches. createWriter must run before setIdentityStatus, because
 * that method writes through writer.
 */
package com.norrolix.dts.plugin.dm7.sql.task;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.util.MiscUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.dts.core.dialect.Dialect;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.BufObject;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.model.DtsFile;
import com.norrolix.dts.core.model.GlobalStrategyConfigs;
import com.norrolix.dts.core.model.SqlTransformFile;
import com.norrolix.dts.core.model.Table;
import com.norrolix.dts.core.transformer.ITransformer;
import com.norrolix.dts.core.transformer.Paths;
import com.norrolix.dts.core.transformer.TransformerMetaData;
import com.norrolix.dts.core.util.LobDataReader;
import com.norrolix.dts.plugin.dm7.sql.transformer.SQLWriter;
import com.norrolix.dts.plugin.support.task.BaseDbFileCopyDataTask;

import java.io.File;
import java.io.IOException;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Struct;
import java.sql.Types;

/**
 * Only a writer this task created for itself is closed when the import ends; writers kept on the
 * transform file stay open for other tasks.
 */
public class CopyDataTask extends BaseDbFileCopyDataTask {
    /**
     * Created on the first non-empty Blob or any Clob, recreated once terminated, and reused for
     * every later LOB value of this task; cancelled on failure and closed in the finally block of
     * internalImp.
     */
    private LobDataReader bigObjectReader;

    /**
     * Short name of the target file, shown in the task name.
     */
    protected String fileName;
    /**
     * Full path the writer opens; in per-item mode it stays null if the canonical path cannot be
     * resolved.
     */
    protected String filePath;
    protected SQLWriter writer;
    /**
     * Reloaded at the start of each import from the dateAsToDate global strategy; when true, DATE,
     * TIME and TIMESTAMP values are emitted as TO_DATE calls instead of quoted literals.
     */
    private boolean toDate = false;

    public CopyDataTask(final ITransformer transformer, final BaseItem transformItem) {
        super(transformer, transformItem);

        // Must run before setTaskName, since the task name embeds fileName.
        generateFileName();
        setTaskName(createTaskName(Messages.getMessage("task.name.transformtofile", new Object[] {sourceTableName,
                fileName})));
    }

    private void generateFileName() {
        final SqlTransformFile transformFile =
                (SqlTransformFile) ((TransformerMetaData) transformer.getMetaData()).getDestFile();
        int type = transformFile.getDataType();
        // Per-item mode: the file gets its default name for this item inside the resolved "data"
        // directory. fileName is assigned before the canonical path is taken, so on an IOException
        // only filePath is left unset.
        if (type == SqlTransformFile.TYPE_EVERY_DATA_FILE) { // 每个转换项单独一个数据文件
            String dataDir = (transformer.getMetaData()).getPaths().getDtsFileFullPath(new DtsFile(null, "data"));
            final String shortName = transformFile.getDefaultName(item);
            File newFile = new File(new File(dataDir), shortName);

            try {
                this.fileName = shortName;
                this.filePath = newFile.getCanonicalPath();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Missing parent directories are created here so the writer can open the file later.
            final File dir = newFile.getParentFile();

            if (!dir.exists() || !dir.isDirectory()) {
                dir.mkdirs();
            }
        } else if (type == SqlTransformFile.TYPE_SHARE_DATA_FILE) { // 数据写入定义文件
            this.fileName = transformFile.getDefinitionFile().getName();
            this.filePath =
                    transformer.getMetaData().getPaths().getDtsFileFullPath(transformFile.getDefinitionFile());
        } else { // 数据写入公共数据文件
            this.fileName = transformFile.getDataFile().getName();
            this.filePath = transformer.getMetaData().getPaths().getDtsFileFullPath(transformFile.getDataFile());
            Paths.ensureFileParentExists(filePath);
        }
    }

    /**
     * Shared mode reuses the transform file's definition document as the writer. One-data-file
     * mode creates a single writer on first use and stores it on the transform file, so every
     * later task appends to the same writer. Any other mode opens a new writer on filePath for
     * this task alone.
     */
    protected void createWriter() throws Exception {
        SqlTransformFile transformFile =
                (SqlTransformFile) ((TransformerMetaData) transformer.getMetaData()).getDestFile();
        if (transformFile.getDataType() == SqlTransformFile.TYPE_SHARE_DATA_FILE) {
            writer = (SQLWriter) transformFile.getDocument();
        } else if (transformFile.getDataType() == SqlTransformFile.TYPE_ONE_DATA_FILE) {
            if (transformFile.getDataDocument() == null) {
                writer =
                        new SQLWriter(filePath, transformFile.getEncoding(), transformFile.getSplitSize(),
                                true);
                transformFile.setDataDocument(writer);
            }
            // Read back from the transform file so that both the task that created it and later
            // tasks use the same stored writer.
            writer = (SQLWriter) transformFile.getDataDocument();
        } else {
            writer =
                    new SQLWriter(filePath, transformFile.getEncoding(), transformFile.getSplitSize(),
                            true);
        }
    }

    @Override
    public boolean isAsync() {
        SqlTransformFile transformFile =
                (SqlTransformFile) ((TransformerMetaData) transformer.getMetaData()).getDestFile();
        if (transformFile.getDataType() == SqlTransformFile.TYPE_EVERY_DATA_FILE) {
            return true;
        }
        return false;
    }

    @Override
    public void internalImp() throws Throwable {
        // peek leaves the batch in place. When the buffer holds only an empty batch, the source is
        // closed and the method returns before any writer is created, so nothing is written and no
        // file is opened.
        if (buf != null && buf.size() == 1) {
            Object[] records = buf.peek().getRows();
            if (records.length == 0) {
                closeSourceStmt();
                closeSourceConnection();
                return;
            }
        }
        toDate = (transformer.getMetaData()).getConfig().contain(GlobalStrategyConfigs.dateAsToDate);
        createWriter();
        SqlTransformFile transformFile =
                (SqlTransformFile) ((TransformerMetaData) transformer.getMetaData()).getDestFile();
        Table dTable = item.getDestTable();
        createBuffer();
        Object[][] data = null;

        try {
            checkColumns(destColumns, false);

            // Must follow createWriter, because the ON switch is written through writer.
            setIdentityStatus((Connection) null, true);

            // The column-list prefix is built once and repeated in front of every row.
            String sql = buildInsertSql(destTableName, dTable.isDmStatTable(), dTable.getColumns());

            beforeImport(importThread);
            do {
                BufObject bufObject = buf.take();
                data = bufObject.getRows();
                // An empty batch is the end marker; returning still runs the finally block.
                if (data.length == 0) { // end
                    return;
                }
                // After an error or cancel, batches are still taken but not written, so the loop
                // keeps draining until the empty end batch arrives.
                if (taskIsErroredOrCanceled()) { // stop
                    continue;
                }
                // Each row becomes prefix + values clause + line separator; the separator write
                // also passes the file's split flag. rowHaveCopied counts written rows for
                // progress.
                for (int i = 0, len = data.length; i < len; i++) {
                    writer.write(sql);
                    writeValuesClause(writer, dTable.getColumns(), data[i]);
                    writer.write(SystemUtil.LINE_SEPARATOR, transformFile.isSplit());
                    rowHaveCopied++;
                }
                // A blank line separates batches, and the flush plus progress update happen once
                // per batch, not once per row.
                writer.write(StringUtil.LINE_SEPARATOR);
                writer.flush();
                doTaskUpdate(false);
            } while (true);
        } catch (Throwable t) {
            // The error is recorded, export is terminated and any LOB read in progress is
            // cancelled before rethrowing.
            importError = t;
            this.terminateExp();
            if (bigObjectReader != null) {
                bigObjectReader.cancel();
            }
            throw t;
        } finally {
            // Writes the OFF switch, so it runs before the writer is closed below.
            setIdentityStatus((Connection) null, false);
            afterImport();
            // Only per-item writers are closed; shared and one-data-file writers belong to the
            // transform file.
            if (transformFile.getDataType() != SqlTransformFile.TYPE_SHARE_DATA_FILE
                    && transformFile.getDataType() != SqlTransformFile.TYPE_ONE_DATA_FILE) {
                writer.close();
            }
            closeSourceStmt();
            closeSourceConnection();
            clearBuffer();
            if (bigObjectReader != null) {
                MiscUtil.close(bigObjectReader);
            }
        }
    }

    @Override
    protected String buildInsertSql(String tableName, boolean isDmStat, Column[] columns) {
        Dialect destDialect = transformer.getDestDialect();
        String quote = destDialect.getQuote();
        StringBuilder sql = new StringBuilder();
        sql.append("INSERT INTO ");
        if (isDmStat)
            sql.append("/*+enable_stat_imp(1)*/");
        sql.append(tableName).append('(');

        for (Column c : columns) {
            if (!c.isIdentity() || identityInsert) {
                if (!c.isVirtual()) { // 过滤虚拟列
                    sql.append(quote).append(SQLUtil.processQuoteOfName(c.getColumnName(), quote)).append(quote)
                            .append(',');// 支持所有字段名格式
                }
            }
        }
        // Overwrites the trailing comma of the last column with the closing parenthesis.
        sql.replace(sql.length() - 1, sql.length(), ") VALUES"); // 覆盖最后那个','
        return sql.toString();
    }

    /**
     * values is indexed by the column's position in the full array, so skipped identity or virtual
     * columns still use up their index. Example: ID (identity, skipped), NAME VARCHAR "Ann", AGE
     * INTEGER 30 gives ('Ann',30);
     */
    protected void writeValuesClause(SQLWriter sw, Column[] columnWithValues, Object[] values) throws Throwable {
        sw.write('(');
        boolean first = true;
        for (int i = 0; i < columnWithValues.length; i++) {
            Column col = columnWithValues[i];
            // This skip rule must match buildInsertSql, or values would not line up with the
            // column list.
            if (col.isIdentity() && !identityInsert)
                continue;
            if (col.isVirtual()) {
                continue;
            }
            // first turns false only after a column is actually written, so skipped columns never
            // produce a stray comma.
            if (!first) { // 除了第一个字段，其它字段前面拼加“,”
                sw.write(',');
            }
            first = false;
            // A database expression replaces the value and is written even when the value is null,
            // since this check comes before the null check.
            if (StringUtil.isNotEmpty(col.getExpression()) && col.isDatabaseExpr()) {
                sw.write(col.getExpression());
                continue;
            }

            if (values[i] == null) {
                sw.write("null");
                continue;
            }

            // Integer, floating and boolean values are written unquoted in their String.valueOf
            // form.
            switch (col.getColumnType()) {
                case Types.BIT:
                case Types.TINYINT:
                case Types.BIGINT:
                case Types.INTEGER:
                case Types.SMALLINT:
                case Types.FLOAT:
                case Types.REAL:
                case Types.DOUBLE:
                case Types.BOOLEAN:
                    sw.write(String.valueOf(values[i]));
                    break;
                case Types.LONGVARBINARY:
                case Types.BLOB:
                    // A zero-length Blob becomes ''. A non-empty Blob is streamed by the LOB
                    // reader straight into the writer's underlying Writer. Any other value is
                    // taken as a byte array and written as 0x followed by its hex digits.
                    if (values[i] instanceof Blob) {
                        Blob blob = (Blob) values[i];
                        if (blob.length() == 0) {
                            sw.write("''");
                        } else {
                            // A terminated reader cannot be reused, so a new one replaces it.
                            if (bigObjectReader == null || bigObjectReader.isTerminated()) {// 为null或者被关闭了
                                bigObjectReader = new LobDataReader(); // 另起一个读取线程，异步读取
                            }

                            bigObjectReader.readBlob(blob, sw.getWriter(), null, null);
                        }
                    } else {
                        sw.write("0x");
                        sw.write(StringUtil.bytesToHexString((byte[]) values[i]));
                        sw.flush();
                    }
                    break;
                case Types.VARBINARY:
                case Types.BINARY:
                    // Values that are not byte arrays are hex-encoded from their string form,
                    // using the platform default charset of getBytes().
                    if (values[i] instanceof byte[]) {
                        sw.write(StringUtil.bytesToHexString((byte[]) values[i], true));
                    } else {
                        sw.write(StringUtil.bytesToHexString(String.valueOf(values[i]).getBytes(), true));
                    }
                    break;
                case Types.LONGVARCHAR:
                case Types.CLOB:
                    // A Clob is streamed by the LOB reader. Any other value is written as a
                    // single-quoted literal, with its quotes handled by processSingleQuoteOfName.
                    if (values[i] instanceof Clob) {
                        Clob clob = (Clob) values[i];

                        if (bigObjectReader == null || bigObjectReader.isTerminated()) {// 为null或者被关闭了
                            bigObjectReader = new LobDataReader(); // 另起一个读取线程，异步读取
                        }

                        bigObjectReader.readClob(clob, sw.getWriter(), true, null, null);
                    } else {
                        sw.write('\'');// 用单引号引起来
                        sw.write(SQLUtil.processSingleQuoteOfName(String.valueOf(values[i])));
                        sw.write('\'');
                        sw.flush();
                    }
                    break;
                case Types.CHAR:
                    // Trailing spaces are right-trimmed before quoting, so padded CHAR values are
                    // written without their padding.
                    sw.write('\'');// 用单引号引起来
                    sw.write(SQLUtil.processSingleQuoteOfName(StringUtil.rightTrim(String.valueOf(values[i]))));
                    sw.write('\'');
                    break;
                case Types.NUMERIC:
                case Types.DECIMAL:
                    sw.write(String.valueOf(values[i]));
                    break;
                case Types.VARCHAR:
                    // A BFILE value is split on ':' into directory and file name. "D1:a.txt" gives
                    // bfilename('D1','a.txt'); without a colon, the second argument is written as
                    // 'null'; parts after a second colon are dropped.
                    if (col.getColumnTypeName().equalsIgnoreCase("BFILE")) {
                        sw.write("bfilename(");
                        sw.write('\'');
                        String[] info = String.valueOf(values[i]).split(":");
                        sw.write(SQLUtil.processSingleQuoteOfName(info[0]));
                        sw.write("','");
                        if (info.length > 1) {
                            sw.write(SQLUtil.processSingleQuoteOfName(info[1]));
                        } else {
                            sw.write("null");
                        }
                        sw.write('\'');
                        sw.write(")");
                    } else {
                        sw.write('\'');// 用单引号引起来
                        sw.write(SQLUtil.processSingleQuoteOfName(String.valueOf(values[i])));
                        sw.write('\'');
                    }
                    break;
                case Types.DATE:
                    // With toDate, the value is passed to TO_DATE with the DM date format;
                    // otherwise it is quoted as-is, with no quote processing.
                    if (toDate) {
                        sw
                                .write(getToDateStr(String.valueOf(values[i]), transformer.getMetaData()
                                        .getPrivateConfig().getDmDateFormat(true)));
                    } else {
                        sw.write("'" + String.valueOf(values[i]) + "'");
                    }
                    break;
                case Types.TIME:
                    if (toDate) {
                        // TIME always uses the fixed format HH24:MI:SS.FF9 rather than a
                        // configured one.
                        sw.write(getToDateStr(String.valueOf(values[i]), "HH24:MI:SS.FF9"));
                    } else {
                        sw.write("'" + String.valueOf(values[i]) + "'");
                    }
                    break;
                case Types.TIMESTAMP:
                    if (toDate) {
                        sw
                                .write(getToDateStr(String.valueOf(values[i]), transformer.getMetaData()
                                        .getPrivateConfig().getDmTimestampFormat(true)));
                    } else {
                        sw.write("'" + String.valueOf(values[i]) + "'");
                    }
                    break;
                case Types.STRUCT:
                    // Struct and Array values are rendered by convertStructTOstr; any other value
                    // is written unquoted via String.valueOf.
                    if (values[i] instanceof Struct) {
                        sw.write(SQLUtil.convertStructTOstr(values[i]));
                    } else if (values[i] instanceof Array) {
                        sw.write(SQLUtil.convertStructTOstr(values[i]));
                    } else {
                        sw.write(String.valueOf(values[i]));
                    }
                    break;
                case Types.ARRAY:
                    if (values[i] instanceof Array) {
                        sw.write(SQLUtil.convertStructTOstr(values[i]));
                    } else {
                        sw.write(String.valueOf(values[i]));
                    }
                    break;
                default:
                    // Types not listed above are written as single-quoted strings.
                    sw.write('\'');// 用单引号引起来
                    sw.write(SQLUtil.processSingleQuoteOfName(String.valueOf(values[i])));
                    sw.write('\'');
                    break;
            }
        }
        // Each row's value list ends the statement with ";".
        sw.write(");");
    }

    private String getToDateStr(String v, String fmt) {
        // Example: v "x" with fmt "F" gives TO_DATE('x','F'); a null fmt gives TO_DATE('x'). v is
        // inserted without quote processing.
        return "TO_DATE('" + v + "'" + (fmt == null ? "" : ",'" + fmt + "'") + ")";
    }

    // BIT 列按字符串取值
    @Override
    protected Object getValueFromRs(Connection sourceConnection, ResultSet rs, int columIndex, int sqlColumnType,
                                    String sqlColumnTypeName, Column sourceColumn) throws SQLException {
        // The string form of BIT is what writeValuesClause later writes unquoted; every other type
        // is read by the base class.
        switch (sqlColumnType) {
            case Types.BIT:
                return rs.getString(columIndex);
            default:
                return super.getValueFromRs(sourceConnection, rs, columIndex, sqlColumnType, sqlColumnTypeName,
                        sourceColumn);
        }
    }

    @Override
    protected void setIdentityStatus(Connection destConnection, boolean on) throws Exception {
        // 设置列写入数据标记（有自增列，并且插入时显式赋值）
        if (hasIdentity(item.getDestTable().getColumns()) && identityInsert) {
            // 设置自增列导入标记
            writer.write("SET IDENTITY_INSERT " + destTableName + (on ? " ON" : " OFF") + ';');
            writer.write(SystemUtil.LINE_SEPARATOR);
        }
    }
}
