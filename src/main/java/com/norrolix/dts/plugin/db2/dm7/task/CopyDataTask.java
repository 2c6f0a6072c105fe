/*
 * Copy task that reads source column values for the inherited copy logic. It overrides only large
 * text, XML and LOB handling by JDBC type and passes every other type to the base reader. XML
 * columns are streamed, read fully and reinterpreted from ISO-8859-1 bytes as GBK text.
 * LONGVARCHAR and CLOB values go through charset conversion when the inherited charsetConvert flag
 * is set.
 */
package com.norrolix.dts.plugin.db2.dm7.task;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.transformer.ITransformer;
import com.norrolix.dts.plugin.support.task.BaseDm7CopyDataTask;

import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

/**
 * DB2到DM7 CopyDataTask
 */
public class CopyDataTask extends BaseDm7CopyDataTask {
    public CopyDataTask(ITransformer transformer, BaseItem transformItem) {
        super(transformer, transformItem);
    }

    @Override
    protected Object getValueFromRs(Connection conn, ResultSet rs, int columnIndex, int columnType,
            String columnTypeName, Column column) throws SQLException {
        switch (columnType) {

        /*
         * 处理LONGVARCHAR...可能存在中文乱码情况，需要修正
         */
        case Types.LONGVARCHAR:
            // With conversion on, the raw bytes go to convertStringCharset instead of being
            // decoded by the driver.
            if (charsetConvert)
                return convertStringCharset(rs.getBytes(columnIndex));
            else
                return rs.getString(columnIndex);

        /*
         * DB2的 XML类型
         */
        case Types.OTHER:
        // Types.OTHER falls through to here, so both OTHER and SQLXML columns are checked by type
        // name. Only names matching XML through StringUtil.equalsIgnoreCase are handled locally.
        case Types.SQLXML:
            if (StringUtil.equalsIgnoreCase(columnTypeName, "XML")) {
                Reader reader = rs.getCharacterStream(columnIndex);
                if (reader == null) {
                    return null;
                } else {
                    String retStr = null;

                    try {
                        // On failure the read error is raised as an SQLException.
                        retStr = readFromReader(reader);
                    } catch (Exception e) {
                        // 读取字段异常，直接抛出SQLException
                        throw new SQLException(e);
                    }

                    try {
                        // 此为xml数据原可能编码数据
                        String origEncode = "ISO-8859-1";
                        // 目标编码数据
                        String toEncode = "gbk";
                        // Each char becomes one ISO-8859-1 byte and the bytes are then decoded as
                        // GBK. For example, text read as the two chars 0xD6 0xD0 becomes a single
                        // Chinese character. Any char above 0xFF turns into '?'.
                        return new String(retStr.getBytes(origEncode), toEncode);
                    } catch (UnsupportedEncodingException e) {
                        return retStr;
                    }

                }

            } else {
                return super.getValueFromRs(conn, rs, columnIndex, columnType, columnTypeName, column);
            }

        case Types.BLOB:
            return getBlobValue(rs.getBlob(columnIndex));

        case Types.CLOB:
            if (charsetConvert)
                return convertClobCharset(rs.getClob(columnIndex));
            else
                return getClobValue(rs.getClob(columnIndex));

        case Types.NCLOB:
            return getClobValue(rs.getClob(columnIndex));

        default:
            return super.getValueFromRs(conn, rs, columnIndex, columnType, columnTypeName, column);
        }
    }
}
