/*
 * Compares SQL Server source data with DM7 destination data and changes the base comparison task
 * only for the source side. Source paging skips the row count, and source HIERARCHYID columns are
 * read as strings. Every destination read and count decision stays with the base class.
 */
package com.norrolix.dts.plugin.sqlserver.dm7.task.compare;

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

    /**
     * Source reads never request a count when paging; the destination keeps the base decision.
     */
    @Override
    protected boolean needCountWhenPage(boolean source) {
        return !source ? super.needCountWhenPage(source) : false;
    }

    /**
     * The column's own JDBC type and type name choose the read: HIERARCHYID arrives as VARBINARY
     * and is read with getString, and every other source column uses the base reader.
     */
    @Override
    protected Object getValueFromRs(boolean source, Connection conn, ResultSet execuRs, int columnIndex, Column column,
                                    Column mappingColumn, CompareDataConfig dataStrategy) throws SQLException, IOException {
        if (!source) {
            return super.getValueFromRs(source, conn, execuRs, columnIndex, column, mappingColumn, dataStrategy);
        }

        int columnType = column.getColumnType();
        String columnTypeName = column.getColumnTypeName();
        switch (columnType) {
            case Types.VARBINARY:
                if ("HIERARCHYID".equalsIgnoreCase(columnTypeName)) {
                    return execuRs.getString(columnIndex);
                } else {
                    return super.getValueFromRs(source, conn, execuRs, columnIndex, column, mappingColumn, dataStrategy);
                }

            default:
                return super.getValueFromRs(source, conn, execuRs, columnIndex, column, mappingColumn, dataStrategy);
        }

    }
}
