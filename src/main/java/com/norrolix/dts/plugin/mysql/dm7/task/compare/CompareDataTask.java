/*
 * Specializes data comparison for a MySQL source. Source statements stream their rows, and source
 * values are read with MySQL-specific conversions. When row ids are requested, the source extract
 * query numbers each row with a session variable. Destination-side calls and any source case not
 * handled here go to BaseCompareDataTask. The conversions match the copy task's, except that
 * character sets are looked up again for every value instead of being cached.
 */
package com.norrolix.dts.plugin.mysql.dm7.task.compare;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.util.ReflectUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.dialect.Dialect;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.model.Table;
import com.norrolix.dts.core.model.compare.CompareDataConfig;
import com.norrolix.dts.core.model.compare.CompareDiff;
import com.norrolix.dts.core.model.compare.CompareObject;
import com.norrolix.dts.core.model.compare.CompareSqlWhere;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.dts.plugin.support.task.compare.BaseCompareDataTask;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.List;

public class CompareDataTask extends BaseCompareDataTask  {
    public CompareDataTask(IPluginer pluginer, BaseItem item){
        super(pluginer, item);
    }

    @Override
    protected void processStatement(boolean source, Statement stmt){
        // Only the source statement streams. A driver that rejects the fetch size only causes a
        // logged warning, and the comparison goes on with default fetching.
        if (source) {
            try {
                stmt.setFetchSize(Integer.MIN_VALUE);
            } catch (SQLException sqle) {
                logWarn(Messages.getMessage("message.setFetchSize.notSupport"), "", sqle);
            }
        }else {
            super.processStatement(source, stmt);
        }
    }
    @Override
    protected Object getValueFromRs(boolean source, Connection connection,
                                    ResultSet rs, int columnIndex, Column column,
                                    Column mappingColumn, CompareDataConfig dataStrategy) throws SQLException, IOException {
        int columnType = column.getColumnType();
        // Destination values always use the base-class reading, so everything below applies to the
        // source only.
        if(!source) {
            return super.getValueFromRs(source, connection, rs, columnIndex, column, mappingColumn, dataStrategy);
        }
        Object value = null;
        switch (columnType) {
            case Types.DATE:
                // A YEAR column is reported as DATE and is compared as an int.
                if ("YEAR".equalsIgnoreCase(column.getColumnTypeName())) {
                    value = rs.getInt(columnIndex);
                    if(rs.wasNull()){
                        return null;
                    }
                    return value;
                } else {
                    try {
                        value = rs.getDate(columnIndex);
                        if(rs.wasNull()){
                            value = null;
                        }
                        return value;
                    } catch (SQLException e) {
                        // If the driver throws on a date, the configured mysqlZeroDateToDm text is
                        // used instead; the TIMESTAMP case adds 00:00:00 to the same text.
                        return transformer.getMetaData().getPrivateConfig().mysqlZeroDateToDm;
                    }
                }
            case Types.TIME:
                // TIME values are compared in the driver's string form.
                return rs.getString(columnIndex);
            case Types.BIT:
                {
                    // getLong returns 0 for SQL NULL, so wasNull turns that back into null.
                    Object ret =  rs.getLong(columnIndex);
                    return rs.wasNull()?null:ret;
                }
            case Types.INTEGER:
            case Types.SMALLINT:
                {
                    // INTEGER and SMALLINT keep whatever object type the driver returns and skip
                    // the base conversion.
                    Object ret =  rs.getObject(columnIndex);
                    return rs.wasNull()?null:ret;
                }
            case Types.TIMESTAMP:
                try {
                    value = rs.getTimestamp(columnIndex);
                    if(!rs.wasNull()){
                        return value;
                    }
                    return null;
                } catch (SQLException e) {
                    return transformer.getMetaData().getPrivateConfig().mysqlZeroDateToDm + " 00:00:00";
                }
            case Types.LONGVARCHAR:
            case Types.VARCHAR:
            case Types.CHAR:
            case Types.CLOB:
                // The charset is fetched by reflection on every call. If the call returns null,
                // String.valueOf turns it into the text null, which matches no listed name and so
                // leads to getString.
                String charset = String.valueOf(ReflectUtil.executeMethod(rs.getMetaData(), "getColumnCharacterSet", new Class<?>[]{int.class}, new Object[]{columnIndex}));
                charset = charset.toLowerCase();
                // Lowercasing first makes the match case-insensitive. For example, a column
                // reporting CP1252 is decoded from its raw bytes as GBK rather than read with
                // getString.
                if((charset.equals("latin1") || charset.equals("latin2")
                        || charset.equals("ascii") || charset.equals("big5")
                        || charset.startsWith("cp") || charset.startsWith("iso"))) {
                    try{
                        byte []bytes = rs.getBytes(columnIndex);
                        if(rs.wasNull()){
                            return null;
                        }
                        if(bytes == null){
                            return null;
                        }
                        return new String(bytes,"GBK");
                    }catch(UnsupportedEncodingException e){
                        return rs.getObject(columnIndex);
                    }
                }else{
                    value = rs.getString(columnIndex);
                    if(rs.wasNull()){
                        value = null;
                    }
                    return value;
                }
            default:
                // The cast expects the driver to return BigInteger, and BigDecimal keeps values
                // beyond the long range. Every other type falls to the base class.
                if (column.getColumnTypeName().toUpperCase().equals("BIGINT UNSIGNED")) {
                    Object oldValue = rs.getObject(columnIndex);
                    if(rs.wasNull()){
                        return null;
                    }
                    if (oldValue != null) {
                        value = new BigDecimal((BigInteger) oldValue);
                    }
                    return value;
                } else {
                    return super.getValueFromRs(source, connection, rs, columnIndex, column, mappingColumn, dataStrategy);
                }
        }
    }

    @Override
    protected CompareDiff buildDiff(int type, CompareObject left, CompareObject right){
        return super.buildDiff(type, left, right);
    }

    @Override
    public String doBuildExtractSql(boolean source, CompareSqlWhere where,
                                    boolean recordRowId, boolean needSort) {
        // The custom query is built only for a source extract with row ids, so the ternaries below
        // always take their source branch.
        if(source && recordRowId){
            List<Column> columns = source ? sourceCompareColumns : destCompareColumns;
            Dialect dialect = source ? transformer.getSourceDialect() : transformer.getDestDialect();
            String quote = dialect.getQuote();
            Table table = source ? item.getSourceTable() : item.getDestTable();
            String tableName = dialect.getFullObjectName(table);
            // With columns id and name and dialect quote q, the result is SELECT T.* FROM( SELECT
            // @rownum:= @rownum+1 as ROWID,B.qidq,B.qnameq FROM  (SELECT @rownum:=0) A,table B)T.
            StringBuilder selectSql = new StringBuilder("SELECT T.* FROM");
            StringBuilder columnSqls = new StringBuilder();
            columnSqls.append("( SELECT  ");
            //使用用户变量生成行号
            columnSqls.append("@rownum:= @rownum+1 as ROWID,");
            for (Column sourceColumn : columns) {
                // Null or unnamed columns are skipped rather than replaced by null. If all are
                // skipped, the last deleteCharAt removes the comma after ROWID.
                if (sourceColumn == null || !StringUtil.isNotEmpty(sourceColumn.getColumnName()))
                        continue;
                // Geometry columns go through the dialect's WKT function with alias B, and the
                // others become B.column. Both are quoted with the dialect quote after
                // processDoubleQuoteOfName.
                if (dialect.isGeoType(sourceColumn.getColumnTypeName())) {
                    StringBuilder columnName = new StringBuilder();
                    columnName.append(quote).append(SQLUtil.processDoubleQuoteOfName(sourceColumn.getColumnName())).append(quote);
                    columnSqls.append(dialect.getWktFun("B",columnName.toString(),sourceColumn.getColumnTypeName())).append(",");
                } else {
                    columnSqls.append("B.").append(quote).append(SQLUtil.processDoubleQuoteOfName(sourceColumn.getColumnName())).append(quote).append(",");
                }
            }
            columnSqls.deleteCharAt(columnSqls.length() - 1);
            selectSql.append(columnSqls);
            selectSql.append(" FROM ");
            // Cross-joining the one-row subquery A sets @rownum to 0 before B's rows are numbered,
            // so numbering starts at 1. No ORDER BY is added, so the numbers follow the order the
            // join yields rows.
            selectSql.append(" (SELECT @rownum:=0) A,").append(tableName).append(" B)T");
            // Only where type 1 adds a filter. The value " in " ends the text with WHERE T.rowid
            // in, and any other value v gives WHERE T.rowid=v, so 5 gives WHERE T.rowid=5.
            if(where != null && where.getType() == 1) {
                if (where.getValue().equals(" in ")) {
                    selectSql.append(" WHERE T.rowid in ");
                } else {
                    selectSql.append(" WHERE T.rowid=").append(where.getValue());
                }
            }
            return selectSql.toString();
        }else
        return super.doBuildExtractSql(source, where, recordRowId, needSort);
    }
}
