/*
 * Overrides how comparison values are read so that only the source side gets special handling.
 * Destination reads, and source columns of types not listed, go to the base comparison task
 * unchanged.
 */
package com.norrolix.dts.plugin.oscar.dm7.task.compare;

import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.model.compare.CompareDataConfig;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.dts.plugin.support.task.compare.BaseCompareDataTask;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public class CompareDataTask extends BaseCompareDataTask {

    public CompareDataTask(IPluginer pluginer, BaseItem item) {
        super(pluginer, item);
    }

    @Override
    protected Object getValueFromRs(boolean source, Connection connection, ResultSet rs, int columnIndex, Column column, Column mappingColumn, CompareDataConfig dataStrategy) throws SQLException, IOException {
        if (!source) return super.getValueFromRs(source, connection, rs, columnIndex, column, mappingColumn, dataStrategy);
        // source 的逻辑
        int columnType = column.getColumnType();
        // The type code comes from the column metadata, not from the result set. BIT, VARBINARY
        // and BINARY source values are read as strings, while destination values of the same types
        // use the base reading.
        switch (columnType) {
            case Types.BIT:
            case Types.VARBINARY:
            case Types.BINARY: {
                 return rs.getString(columnIndex);
            }
            default: return super.getValueFromRs(source, connection, rs, columnIndex, column, mappingColumn, dataStrategy);
        }
    }
}
