/*
 * Reads source-side values for a data comparison, turning dates and timestamps into text and
 * reading long character columns as strings. Destination-side values and all other types use the
 * base comparison task's handling.
 */
package com.norrolix.dts.plugin.informix.dm7.task.compare;

import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.model.compare.CompareDataConfig;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.dts.plugin.support.task.compare.BaseCompareDataTask;

import java.io.IOException;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

public class CompareDataTask extends BaseCompareDataTask {

    public CompareDataTask(IPluginer pluginer, BaseItem item) {
        super(pluginer, item);
    }

    @Override
    protected Object getValueFromRs(boolean source, Connection connection, ResultSet rs, int columnIndex, Column column, Column mappingColumn, CompareDataConfig dataStragegy) throws SQLException, IOException {
        // Only source rows are customized here, and the target side goes straight to the
        // superclass.
        if(!source) {
            return super.getValueFromRs( source, connection, rs, columnIndex, column, mappingColumn, dataStragegy);
        }
        
        // The type comes from the column model, not from the result set's own metadata.
        int columnType = column.getColumnType();
        switch (columnType) {
        case Types.LONGVARCHAR:
            return rs.getString(columnIndex);
        case Types.DATE:
            // Date and timestamp values are compared as their toString text, and SQL NULL stays
            // null, while TIME is returned as a java.sql.Time.
            java.sql.Date date = rs.getDate(columnIndex);
            return date == null ? null : date.toString();
        case Types.TIME:
            return rs.getTime(columnIndex);
        case Types.TIMESTAMP:
            Timestamp ts = rs.getTimestamp(columnIndex);
            return ts == null ? null : ts.toString();
        default:
            return super.getValueFromRs( source, connection, rs, columnIndex, column, mappingColumn, dataStragegy);
        }
    }
}
