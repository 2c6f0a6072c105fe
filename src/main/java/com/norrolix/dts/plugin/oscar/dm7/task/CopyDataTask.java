/*
 * Changes how the inherited copy task reads each column. getValueFromRs picks a read method from
 * the column's JDBC type code and passes every type it does not list to the base implementation.
 */
package com.norrolix.dts.plugin.oscar.dm7.task;

import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.transformer.ITransformer;
import com.norrolix.dts.plugin.support.task.BaseDm7CopyDataTask;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public class CopyDataTask extends BaseDm7CopyDataTask {

    public CopyDataTask(ITransformer transformer, BaseItem transformItem) {
        super(transformer, transformItem);
    }

    @Override
    protected Object getValueFromRs(Connection conn, ResultSet rs, int columnIndex, int columnType, String columnTypeName, Column column) throws SQLException {
        // Large binary and large character types go through Blob and Clob helpers. BIT, BINARY and
        // VARBINARY are all read with getString, so those columns come back as String values, not
        // bytes or booleans.
        switch (columnType) {
            case Types.BLOB:
            case Types.LONGVARBINARY: {
                return getBlobValue(rs.getBlob(columnIndex));
            }
            case Types.CLOB:
            case Types.LONGVARCHAR: {
                // When the inherited charsetConvert flag is set, the Clob is converted instead of
                // being read as is.
                if (charsetConvert) return convertClobCharset(rs.getClob(columnIndex));
                return getClobValue(rs.getClob(columnIndex));
            }
            case Types.BIT: {
                return rs.getString(columnIndex);
            }
            case Types.BINARY:
            case Types.VARBINARY: {
                return rs.getString(columnIndex);
            }
            default:  return super.getValueFromRs(conn, rs, columnIndex, columnType, columnTypeName, column);
        }
    }
}
