package com.norrolix.dts.plugin.oracle.dm7.task.compare;

import com.norrolix.common.util.ReflectUtil;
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

/**
 * Only source-side reads are converted here; target-side reads go straight to the base class.
 * The Oracle-only types are read in the form the plugin's Comparator turns into comparable text.
 */
public class CompareDataTask extends BaseCompareDataTask {

    public CompareDataTask(IPluginer pluginer, BaseItem item) {
        super(pluginer, item);
    }

    @Override
    protected Object getValueFromRs(boolean source, Connection connection, ResultSet rs, int columnIndex, Column column,
                                    Column mappingColumn, CompareDataConfig dataStrategy) throws SQLException, IOException {
        if (!source) {
            return super.getValueFromRs(source, connection, rs, columnIndex, column, mappingColumn, dataStrategy);
        }
        int columnType = column.getColumnType();
        switch (columnType) {
            // TIMESTAMP WITH LOCAL TIME ZONE: read as a timestamp in the session's zone, which the
            // Comparator formats with the timestamp pattern.
            case -102:
                return rs.getTimestamp(columnIndex);
            // TIMESTAMP WITH TIME ZONE and the two INTERVAL types arrive as the driver's text,
            // which the Comparator rewrites: "D H:M:S.F" for day to second, "Y-M" for year to
            // month.
            case -101:
            case -103:
            case -104:
                return rs.getString(columnIndex);
            case -13: {
                // BFILE is compared as "directory alias:file name", as the copy task writes it.
                Object bfile = ReflectUtil.executeMethod(rs, "getBFILE", new Class<?>[] { int.class },
                        new Object[] { columnIndex });
                if (bfile == null) {
                    return null;
                }
                return new StringBuilder().append(ReflectUtil.executeMethod(bfile, "getDirAlias")).append(":")
                        .append(ReflectUtil.executeMethod(bfile, "getName")).toString();
            }
            case Types.NUMERIC:
            case Types.FLOAT: {
                // A FLOAT with precision 126 and scale -127 shows Infinity as "~", as in the copy
                // task.
                if (column.getPrecision() == 126 && column.getScale() == -127) {
                    String str = rs.getString(columnIndex);
                    if ("~".equals(str)) {
                        return "Infinity";
                    }
                }
                return super.getValueFromRs(source, connection, rs, columnIndex, column, mappingColumn, dataStrategy);
            }
            default:
                return super.getValueFromRs(source, connection, rs, columnIndex, column, mappingColumn, dataStrategy);
        }
    }
}
