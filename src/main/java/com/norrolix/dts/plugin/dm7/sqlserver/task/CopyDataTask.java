/*
 * Per-column hooks that adjust how the base copy task reads source values and binds them to
 * destination parameters. Timestamps are read directly as Timestamp. When binding, large objects
 * become streams or bytes, booleans become 0 or 1, and interval-like or JAVA_OBJECT values become
 * their toString text; all other values go to the base task.
 */
package com.norrolix.dts.plugin.dm7.sqlserver.task;

import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.transformer.ITransformer;
import com.norrolix.dts.plugin.support.task.BaseCopyDataTask;

import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public final class CopyDataTask extends BaseCopyDataTask {

    public CopyDataTask(ITransformer transformer, BaseItem item) {
        super(transformer, item);
    }

    /**
     * Only TIMESTAMP is handled here; every other type falls through to the base reader.
     */
    @Override
    protected Object getValueFromRs(Connection conn, ResultSet rs, int index, int columnType, String stringType, Column column)
            throws SQLException {
        switch(columnType) {
            case Types.TIMESTAMP:
                return rs.getTimestamp(index);
        }
        return super.getValueFromRs(conn, rs, index, columnType, stringType, column);
    }
    @Override
    protected void setPsParamValue(Connection destConn, PreparedStatement ps, Object params, int colIndex,
                                   int sqlType, Column column) throws Exception {
        // A null value is bound with setNull using the destination's sqlType.
        if(params == null)
            ps.setNull(colIndex, sqlType);
        else {
            // A value whose class name contains "Interval", or one typed JAVA_OBJECT, skips every
            // branch below and is bound as text, which fits the dialect's mapping of intervals to
            // VARCHAR.
            if ((sqlType != Types.JAVA_OBJECT) && (params.getClass().getName().indexOf("Interval") == -1)) {
                // A Blob is streamed with its length cast to int, a byte[] is bound directly, and
                // anything else is passed to setObject as BLOB.
                if ((sqlType == Types.BLOB) || (sqlType == Types.LONGVARBINARY)) {
                    if (params instanceof Blob) {
                        Blob blob = (Blob) params;
                        ps.setBinaryStream(colIndex, blob.getBinaryStream(), (int) blob.length());
                    } else if (params instanceof byte[]) {
                        ps.setBytes(colIndex, (byte[]) params);
                    } else {
                        ps.setObject(colIndex, params, Types.BLOB);
                    }
                } else if ((sqlType == Types.CLOB) || (sqlType == Types.LONGVARCHAR) || (sqlType == Types.LONGNVARCHAR)) {
                    if (params instanceof Clob) {
                        Clob clob = (Clob) params;
                        ps.setCharacterStream(colIndex, clob.getCharacterStream(), (int) clob.length());
                    } else if (params instanceof String) {
                        ps.setString(colIndex, (String) params);
                    } else {
                        ps.setObject(colIndex, params, Types.CLOB);
                    }
                }else if (sqlType == Types.BOOLEAN) {
                    // params must be a Boolean here; true is bound as 1 and false as 0.
                    boolean b = ((Boolean) params).booleanValue();
                    int value = 0;
                    if(b == true)
                        value = 1;
                    ps.setInt(colIndex, value);
                }
                else {
                    super.setPsParamValue(destConn, ps, params,colIndex,sqlType, column);
                }

            } else {
                // Binds the value's toString result, for example the text form of an interval
                // object.
                ps.setString(colIndex, params.toString());
            }
        }
    }
}
