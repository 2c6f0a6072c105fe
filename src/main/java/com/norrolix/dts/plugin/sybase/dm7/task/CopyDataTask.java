/*
 * Copies rows out of a Sybase source, overriding how column values are read and bound. The source
 * charset is captured from the source dialect before result-set processing. getValueFromRs then
 * reads each column by JDBC type and re-encodes text in one of two ways: through the inherited
 * convert helpers when charsetConvert is set, or through StringUtil.formatCharset from the source
 * charset to the platform encoding. setPsParamValue binds LOB text on the destination, and
 * processSourceConnection turns on quoted identifiers for the source connection.
 */
package com.norrolix.dts.plugin.sybase.dm7.task;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.service.IDbService;
import com.norrolix.dts.core.service.db.SybaseDbService;
import com.norrolix.dts.core.transformer.ITransformer;
import com.norrolix.dts.plugin.support.task.BaseDm7CopyDataTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public class CopyDataTask extends BaseDm7CopyDataTask {

    /**
     * Null until processSourceResultSet runs. While null, the VARCHAR path skips re-encoding, and
     * getStringFromReader skips it when this is null or empty.
     */
    private String srcCharset;// 源库编码
    /**
     * Target encoding for formatCharset, read once from the JVM's file.encoding property when the
     * task is built.
     */
    private String desCharset = System.getProperty("file.encoding");// 平台编码

    public CopyDataTask(ITransformer transformer, BaseItem transformItem) {
        super(transformer, transformItem);
    }

    @Override
    protected void processSourceResultSet(ResultSet sourceRs) throws SQLException {
        // Set before delegating, so the charset is in place for any column reads made during the
        // super call.
        this.srcCharset = transformer.getSourceDialect().getDbCharset();
        super.processSourceResultSet(sourceRs);
    }

    protected Object getValueFromRs(Connection conn, ResultSet rs, int i, int columnType, String columnTypeName, Column column) throws SQLException {
        // 1.对于大对象不能即时获取内容的,采用特殊方式读取处理
        // 2.针对字符串的特殊处理
        switch (columnType) {
            case Types.BIGINT:
            case Types.INTEGER:
            case Types.SMALLINT: {
                Object v = rs.getObject(i);
                if (rs.wasNull()) {
                    // 如果为null,则在初始化SQL采用setNull
                    return null;
                }
                return v;
            }
            case Types.LONGVARCHAR: {
                if (charsetConvert) {
                    // A type name containing LONG in any case, such as LONG VARCHAR, is converted
                    // from raw bytes. Any other LONGVARCHAR name is read as a character stream.
                    if (columnTypeName.toUpperCase().indexOf("LONG") != -1) {// longchar类型处理
                        return convertStringCharset(rs.getBytes(i));
                    }
                    // When srcCharset is non-empty, the stream text has already passed through
                    // formatCharset before convertStringCharset is applied.
                    return convertStringCharset(getStringFromReader(rs.getCharacterStream(i)));
                }

                // Without conversion, LONG types come back through getString and skip
                // formatCharset entirely.
                if (columnTypeName.toUpperCase().indexOf("LONG") != -1) {// longchar类型处理
                    return rs.getString(i);
                }
                return getStringFromReader(rs.getCharacterStream(i));
            }
            case Types.LONGVARBINARY:
            case Types.BLOB:
                // Binary columns are returned as raw bytes with no charset handling.
                return rs.getBytes(i);
            case Types.CHAR:
            case Types.VARCHAR:
                if (charsetConvert) {
                    // Reading bytes rather than a String lets convertStringCharset decode from the
                    // original stored encoding.
                    return convertStringCharset(rs.getBytes(i));
                }
                String s = rs.getString(i);
                // If formatCharset throws, the trace is printed and the string is returned exactly
                // as the driver decoded it.
                try {
                    if (s != null && srcCharset != null) {
                        s = StringUtil.formatCharset(s, srcCharset, desCharset);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return s;
            case Types.CLOB:
                if (charsetConvert) {
                    // convertClobCharset is inherited. Without conversion, CLOBs are read fully
                    // into a String through the reader.
                    return convertClobCharset(rs.getClob(i));
                }
                return getStringFromReader(rs.getCharacterStream(i));
            default: {
                // Any type not listed, including NUMERIC and dates, uses the base task's reading.
                return super.getValueFromRs(conn, rs, i, columnType, columnTypeName, column);
            }
        }

    }

    /**
     * Drains the reader in 1024-char chunks into one String, then re-encodes it from srcCharset to
     * desCharset. A null stream yields null, and an empty stream yields an empty string.
     */
    private String getStringFromReader(Reader characterStream) {
        if (characterStream == null) {
            return null;
        }
        StringBuilder stringBuilder = new StringBuilder();
        BufferedReader bufferReader = new BufferedReader(characterStream);
        int num = 0;
        char[] buf = new char[1024];
        try {
            // If an IOException occurs, it is rethrown and no partial text is returned.
            while ((num = bufferReader.read(buf)) != -1) {
                stringBuilder.append(new String(buf, 0, num));
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        String str = stringBuilder.toString();
        try {
            if (StringUtil.isNotEmpty(srcCharset)) {
                str = StringUtil.formatCharset(stringBuilder.toString(), srcCharset, desCharset);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return str;
    }

    // ntext目标列的Clob值以字符流写入
    protected void setPsParamValue(Connection destConnection, PreparedStatement ps, Object value, int i, int columnType, Column destColumn) throws Exception {
        if (value == null) {
            // Null values of every type are bound as SQL NULL with the destination column's JDBC
            // type.
            ps.setNull(i, columnType);
            return;
        }
        switch (columnType) {

            case Types.LONGVARCHAR:
            case Types.CLOB: {
                // String values are bound with setString whatever the destination type name is.
                if (value instanceof String) {
                    ps.setString(i, (String) value);
                } else {
                    if (destColumn.getColumnTypeName().equalsIgnoreCase("ntext")) {
                        Clob clob = ((Clob) value);
                        // The CLOB length is narrowed to int to match this setCharacterStream
                        // overload.
                        ps.setCharacterStream(i, clob.getCharacterStream(),
                                (int) (clob.length()));
                    } else {
                        // Non-String values for other LONGVARCHAR or CLOB columns are passed to
                        // the driver with the column's type.
                        ps.setObject(i, value, columnType);
                    }
                }
                break;
            }
            default: {
                // All other column types use the base task's binding.
                super.setPsParamValue(destConnection, ps, value, i, columnType, destColumn);
            }
        }
    }

    protected void processSourceConnection(Connection sourceConn) throws SQLException {
        super.processSourceConnection(sourceConn);
        // The cast assumes the source service is a SybaseDbService. A failed cast or call is only
        // logged as a warning, and the copy goes on without quoted identifiers.
        try {
            IDbService transformService = transformer.getSourceService();
            ((SybaseDbService) transformService)
                    .setQutoedIdentifer(sourceConn, true);
        } catch (Exception e) {
            logWarn(e.getMessage(), null, e);
        }
    }
}
