/*
 * Object selection page for MySQL-to-DM7 transforms that picks this plugin's table and procedure
 * mapping dialogs and customises the data preview. The preview's table viewer fetches each page by
 * wrapping the query in the source dialect's limit form, then reads the rows through
 * CustomResultSetProcessor. That processor first records the character set of every result column.
 * For each value it then re-decodes text in certain charsets as GBK, widens unsigned integers to a
 * larger Java type and formats timestamps. All other SQL types fall back to the default
 * processing.
 */
package com.norrolix.dts.plugin.mysql.dm7.gui.wizard;

import com.norrolix.common.gui.table.PagedSQLTableViewer;
import com.norrolix.common.persistence.jdbc.DefaultResultSetProcessor;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.common.persistence.model.SQLTable;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.util.DateUtil;
import com.norrolix.common.util.ReflectUtil;
import com.norrolix.dts.core.model.ItemType;
import com.norrolix.dts.core.model.TransformItem;
import com.norrolix.dts.plugin.mysql.dm7.gui.dialog.MysqlDm7ProcedureMappingDialog;
import com.norrolix.dts.plugin.mysql.dm7.gui.dialog.MysqlDm7TableMappingDialog;
import com.norrolix.dts.plugin.support.gui.dialog.MappingDialog;
import com.norrolix.dts.plugin.support.gui.dialog.PreviewDataDialog;
import com.norrolix.dts.plugin.support.gui.wizard.ToDm7TransformObjectPage;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class TransformObjectPage extends ToDm7TransformObjectPage {

    @Override
    protected MappingDialog createTableMappingDialog(TransformItem transformItem) {
        if (transformItem.getItemType() != ItemType.QUERY) {
            return new MysqlDm7TableMappingDialog(getShell());
        }
        return super.createTableMappingDialog(transformItem);
    }

    @Override
    protected PreviewDataDialog createPreviewDataDialog(Shell shell) {
        return new PreviewDataDialog(shell) {
            @Override
            protected PagedSQLTableViewer createTableViewer(Composite parent) {
                return new PagedSQLTableViewer(parent) {
                    // The session is made current before jdbcDao runs the select. With a positive
                    // pageSize, the source dialect's limit form is used; for example, offset 100
                    // with pageSize 50 passes 100 and 50 to getLimitString. A zero or negative
                    // pageSize runs the whole sql.
                    protected SQLTable query(long offset) {
                        SessionContext.setCurrentSession(session);
                        String pagedSql = sql;
                        if (pageSize > 0) {
                            pagedSql = transformer.getSourceDialect().getLimitString(sql, (int) offset, pageSize);
                        }
                        return jdbcDao.select(pagedSql, new CustomResultSetProcessor());
                    }
                };
            }
        };
    }

    /**
     * Reads preview rows with its own handling of string, integer and timestamp columns. getValue
     * relies on createColumnMap having run first, because the charset map stays null until then.
     */
    class CustomResultSetProcessor extends DefaultResultSetProcessor {

        private Map<Integer, String> columnCharsetMap = null;

        /**
         * After the base column map is built, each column's character set name is fetched by
         * calling getColumnCharacterSet reflectively on the metadata. The names are keyed by
         * 1-based JDBC column index, matching dbColumnIndex in getValue.
         */
        protected void createColumnMap(ResultSet rs) throws SQLException {
            super.createColumnMap(rs);
            ResultSetMetaData rsmd = rs.getMetaData();
            columnCharsetMap = new HashMap<Integer, String>();
            for (int i = 1; i <= rsmd.getColumnCount(); i++) {
                columnCharsetMap.put(i, (String) ReflectUtil.executeMethod(rsmd, "getColumnCharacterSet", new Class[]{int.class}, new Object[]{i}));
            }
        }

        protected Object getValue(ResultSet rs, SQLRow sqlRow, int modelColumnIndex, int dbColumnIndex, int dbColumnType) throws SQLException {
            // With useRowId set, database column 1 has no entry in columns, so the offset is two
            // instead of one; for example, dbColumnIndex 3 maps to columns[1].
            int beginColumn = 1;
            if (useRowId) {
                beginColumn = 2;
            }
            Object value = null;
            switch (dbColumnType) {
                case Types.CLOB:
                case Types.VARCHAR:
                case Types.CHAR:
                case Types.LONGVARCHAR:
                    //对部分中文字符进行转换处理
                    String charset = columnCharsetMap.get(dbColumnIndex);
                    charset = charset.toLowerCase();
                    // Charset names are compared in lower case. For latin1, latin2, ascii, big5,
                    // or any name starting with cp or iso, the raw bytes are decoded as GBK
                    // instead of relying on the driver's string. If GBK is unsupported, the base
                    // processor's value is used instead. Every other charset is read with
                    // getString.
                    if (charset.equals("latin1") || charset.equals("latin2") || charset.equals("ascii") || charset.equals("big5") || charset.startsWith("cp") || charset.startsWith("iso")) {
                        byte[] bytes = rs.getBytes(dbColumnIndex);
                        if (rs.wasNull()) {
                            value = null;
                        } else {
                            try {
                                value = new String(bytes, "GBK");
                            } catch (UnsupportedEncodingException e) {
                                value = super.getValue(rs, sqlRow, modelColumnIndex, dbColumnIndex, dbColumnType);
                            }
                        }
                        return value;
                    }
                    return rs.getString(dbColumnIndex);
                // Each unsigned type is read into the next wider Java type, because the signed
                // type cannot hold the top of its range; for example, TINYINT UNSIGNED 200 read as
                // a byte would give -56, so it is read as a short.
                case Types.TINYINT:
                    if (columns[dbColumnIndex - beginColumn].getTypeName().equalsIgnoreCase("TINYINT UNSIGNED")) {
                        value = rs.getShort(dbColumnIndex);
                    } else {
                        value = rs.getByte(dbColumnIndex);
                    }
                    if (rs.wasNull()) {
                        value = null;
                    }
                    return value;
                // SMALLINT UNSIGNED reaches 65535, which is beyond short, so it is read as an int.
                case Types.SMALLINT:
                    if (columns[dbColumnIndex - beginColumn].getTypeName().equalsIgnoreCase("SMALLINT UNSIGNED")) {
                        value = rs.getInt(dbColumnIndex);
                    } else {
                        value = rs.getShort(dbColumnIndex);
                    }
                    if (rs.wasNull()) {
                        value = null;
                    }
                    return value;
                // INT UNSIGNED and INTEGER UNSIGNED reach 4294967295, which is beyond int, so they
                // are read as a long.
                case Types.INTEGER:
                    if (columns[dbColumnIndex - beginColumn].getTypeName().equalsIgnoreCase("INT UNSIGNED") || columns[dbColumnIndex - beginColumn].getTypeName().equalsIgnoreCase("INTEGER UNSIGNED")) {
                        value = rs.getLong(dbColumnIndex);
                    } else {
                        value = rs.getInt(dbColumnIndex);
                    }
                    if (rs.wasNull()) {
                        value = null;
                    }
                    return value;
                case Types.BIGINT:
                    // BIGINT UNSIGNED reaches 18446744073709551615, which is beyond long. It is
                    // therefore read as a BigDecimal set to the metadata scale with half-up
                    // rounding. The null check runs before setScale, so a null column never
                    // reaches setScale.
                    if (columns[dbColumnIndex - beginColumn].getTypeName().equalsIgnoreCase("BIGINT UNSIGNED")) {
                        int scale = metadata.getScale(dbColumnIndex);
                        BigDecimal bigDecimal = rs.getBigDecimal(dbColumnIndex);
                        if (rs.wasNull()) {
                            value = null;
                        } else {
                            value = bigDecimal.setScale(scale, BigDecimal.ROUND_HALF_UP);
                        }
                    } else {
                        value = rs.getLong(dbColumnIndex);
                    }
                    if (rs.wasNull()) {
                        value = null;
                    }
                    return value;
                // A value that arrives as a Timestamp is converted by DateUtil.getDate with a
                // second-precision pattern. Null or any other object type is returned as is. An
                // SQLException while reading yields the all-zero timestamp text instead of failing
                // the row.
                case Types.TIMESTAMP:
                    try {
                        value = rs.getObject(dbColumnIndex);
                        if (rs.wasNull()) {
                            value = null;
                        }
                        if (!(value instanceof Timestamp)) {
                            return value;
                        }
                        return DateUtil.getDate((Timestamp) value, "yyyy-MM-dd HH:mm:ss");
                    } catch (SQLException e) {
                        return "0000-00-00 00:00:00";
                    }
                default:
                    // Other SQL types, DATE and DECIMAL among them, use the base processor.
                    return super.getValue(rs, sqlRow, modelColumnIndex, dbColumnIndex, dbColumnType);
            }
        }
    }
    
    @Override
    protected MappingDialog createProcedureMappingDialog(TransformItem transformItem) {
        return new MysqlDm7ProcedureMappingDialog(getShell());
    }
}
