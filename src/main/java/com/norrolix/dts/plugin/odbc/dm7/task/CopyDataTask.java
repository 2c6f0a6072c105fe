package com.norrolix.dts.plugin.odbc.dm7.task;

import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.transformer.ITransformer;
import com.norrolix.dts.plugin.support.task.BaseDm7CopyDataTask;

import java.io.Reader;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public class CopyDataTask extends BaseDm7CopyDataTask {

    /**
     * Always asks for the source rows to be sorted before a retry.
     */
    @Override
    protected boolean needSortSourceBeforeRetry() {
        return true;
    }

    public CopyDataTask(ITransformer transformer, BaseItem transformItem) {
        super(transformer, transformItem);
    }
    
    /**
     * A BLOB is read whole as bytes. A CLOB is read into a String and its charset is converted
     * when charsetConvert is set. If reading or conversion throws, the error is rethrown
     * as an SQLException.
     */
    protected Object getValueFromRs(Connection conn, ResultSet rs, int i, int columnType, String columnTypeName, Column column) throws SQLException {
		switch (columnType) {
			case Types.BLOB: //2004
				return rs.getBytes(i);
			case Types.CLOB : { //2005
				Reader reader = rs.getCharacterStream(i);
				try {
					String value = readFromReader(reader);
					if (!charsetConvert)
						return value;
					return convertStringCharset(value);
				} catch (Exception e) {
					throw new SQLException(e);
				}
			}
			default:
				return super.getValueFromRs(conn, rs, i, columnType,columnTypeName, column);
			}
		}
}
