/*
 * Reads source-side PostgreSQL values into the same shapes CopyDataTask produces, so that data
 * comparison sees comparable values. Destination-side reads, and JDBC types not listed here, are
 * left to the base compare task. The source row id is bound with a tid cast, while the destination
 * uses the base binding.
 */
package com.norrolix.dts.plugin.postgresql.dm7.task.compare;

import com.norrolix.common.util.ReflectUtil;
import com.norrolix.common.util.StringUtil;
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
    protected String getBindRowidParam(boolean source) {
        // the source side binds its row id as a PostgreSQL tid
        if (source) {
            return "?::tid";
        }
        return super.getBindRowidParam(source);
    }

    @Override
    protected Object getValueFromRs(boolean source, Connection connection, ResultSet rs, int columnIndex, Column column, Column mappingColumn, CompareDataConfig dataStrategy) throws SQLException, IOException {
        if (!source){
            return super.getValueFromRs(source, connection, rs, columnIndex, column, mappingColumn, dataStrategy);
        }
        int columnType = column.getColumnType();
        String typeName = column.getColumnTypeName();
        switch (columnType) {
            case Types.BIT:
                if (typeName.equalsIgnoreCase("bool")) {
                    boolean result = rs.getBoolean(columnIndex);
                    // wasNull keeps SQL NULL distinct from the false that getBoolean returns.
                    return rs.wasNull() ? null : result;
                } else {
                    return rs.getString(columnIndex);
                }
            case Types.DOUBLE:
                if ("MONEY".equalsIgnoreCase(typeName)){
                    String val = rs.getString(columnIndex);
                    if (val != null){
                        // As in the copy task, "$1,234.56" becomes "1234.56", and one leading
                        // non-digit, non-minus character is dropped.
                        val = val.replaceAll("[$,]", "");
                        if (val.length() > 0 && !StringUtil.isNumerical(val.substring(0, 1)) && !"-".equals(val.substring(0, 1))){
                            val = val.substring(1);
                        }
                    }
                     return val;
                }else{
                    Object ret = rs.getDouble(columnIndex);
                    return rs.wasNull() ? null : ret;
                }
            case Types.DATE:{
                String value = rs.getString(columnIndex);
                // For example, "2000-01-01 BC" becomes "-2000-01-01".
                if (	value != null && value.toUpperCase().contains("BC") ){
                    value = value.replaceAll("BC", "");
                    value = value.replaceAll("bc", "");
                    value = value.trim();
                    value = "-" + value;
                }
                return value;
            }

            case Types.TIME:
                if("TIMETZ".equalsIgnoreCase(column.getColumnTypeName()))
                    return this.postgresTimeZoneStr(rs.getString(columnIndex));
                else
                    return rs.getString(columnIndex);
            case Types.TIMESTAMP:
                if("TIMESTAMPTZ".equalsIgnoreCase(column.getColumnTypeName()))
                    return this.postgresTimeZoneStr(rs.getString(columnIndex));
                else
                    return rs.getString(columnIndex);
            // Every branch in this block returns, so control never falls through to SQLXML. ARRAY
            // is not listed here and so goes to the base task.
            case Types.OTHER:{
                if (typeName.equalsIgnoreCase("INTERVAL") || 
                        typeName.equalsIgnoreCase("JSONB") || 
                        typeName.equalsIgnoreCase("JSON") || 
                        typeName.equalsIgnoreCase("PG_LSN") || 
                        typeName.equalsIgnoreCase("PG_NODE_TREE") ||
                        typeName.equalsIgnoreCase("MACADDR") ||
                        typeName.equalsIgnoreCase("INET") ||
                        typeName.equalsIgnoreCase("CIDR")) {
                    return rs.getString(columnIndex);
                }else if (typeName.equalsIgnoreCase("XID")) {
                    long xid = rs.getLong(columnIndex);
                    return rs.wasNull() ? null : xid;
                }else if (typeName.startsWith("INTERVAL")) {
                    return rs.getString(columnIndex);
                } else {
                    Object obj = rs.getObject(columnIndex);
                    // Driver objects found by class name, or by direct superclass name, are
                    // unwrapped to their text through a reflective getValue call.
                    if (obj != null && ((obj.getClass().getName().equals("org.postgresql.util.PGobject")) || (obj.getClass().getSuperclass() != null && obj.getClass().getSuperclass().getName().equals("org.postgresql.util.PGobject")))) {
                        return ReflectUtil.executeMethod(obj, "getValue");
                    } else {
                        return obj;
                    }
                }

            }
            case Types.SQLXML:
                return rs.getString(columnIndex);
            default:
                return super.getValueFromRs(source, connection, rs, columnIndex, column, mappingColumn, dataStrategy);
        }
    }

    /**
     * Returns true for both the source and destination sides.
     */
    protected boolean supportAutoCommitFalse(boolean source){
    	return true;
    }
}
