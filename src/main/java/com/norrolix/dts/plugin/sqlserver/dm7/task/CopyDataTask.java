/*
 * Copies rows from a SQL Server source into a DM7 destination by specialising the base DM7 copy
 * task at four points: the SELECT it builds, the paging SQL around it, how each column value is
 * read from the ResultSet, and how each value is bound to the insert statement. Geometry columns
 * are wrapped in dialect functions on both sides. National and long character columns get charset
 * conversion when the inherited charsetConvert flag is on.
 */
package com.norrolix.dts.plugin.sqlserver.dm7.task;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.dialect.Dialect;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.model.ItemType;
import com.norrolix.dts.core.transformer.ITransformer;
import com.norrolix.dts.plugin.support.task.BaseDm7CopyDataTask;

import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public class CopyDataTask extends BaseDm7CopyDataTask {

    public CopyDataTask(ITransformer transformer, BaseItem transformItem) {
        super(transformer, transformItem);
    }

    @Override
    protected void prepare() {
        super.prepare();
    }

    /**
     * Picks a read strategy by JDBC type; anything not handled here is read by the base task.
     */
    @Override
    protected Object getValueFromRs(Connection conn, ResultSet rs, int columnIndex, int columnType, String columnTypeName, com.norrolix.dts.core.model.Column column)throws SQLException {
        switch (columnType) {
            case Types.NCHAR:
            case Types.NVARCHAR:
                // The text's bytes in the source charset are decoded in the destination charset;
                // any exception returns the unconverted value, so a SQL NULL, whose getBytes call
                // throws, comes back as null.
                if (this.charsetConvert) {
                    String result = rs.getString(columnIndex);
                    try {
                        return new String(result.getBytes(this.charsetConvertOption.getSourceCharset()),
                                this.charsetConvertOption.getDestCharset());
                    } catch (Exception e) {
                        return result;
                    }
                }
            // NCHAR and NVARCHAR with conversion off fall through to here, the flag is still off,
            // and the break sends them to the base read at the end.
            case Types.LONGNVARCHAR:
            case Types.NCLOB:
                if (this.charsetConvert) {
                    return convertClobCharset(rs.getClob(columnIndex));
                }
                break;
            case Types.LONGVARBINARY:
            case Types.BLOB: {
                // Long binary and BLOB columns are returned as Blob objects instead of going
                // through the base reader.
                return rs.getBlob(columnIndex);
            }
            case Types.VARBINARY:
                // SQL Server reports HIERARCHYID as VARBINARY; it is read with getString rather
                // than as bytes, while other VARBINARY columns use the base reader.
                if ("HIERARCHYID".equalsIgnoreCase(columnTypeName)) {
                    return rs.getString(columnIndex);
                } else {
                    return super.getValueFromRs(conn, rs, columnIndex, columnType, columnTypeName, column);
                }
            case Types.LONGVARCHAR:
            case Types.CLOB:
                if (this.charsetConvert) {
                    return convertClobCharset(rs.getClob(columnIndex));
                } else {
                    // Without conversion the Clob itself is returned, and setPsParamValue streams
                    // it for ntext targets.
                    return rs.getClob(columnIndex);
                }

            default:
                return super.getValueFromRs(conn, rs, columnIndex, columnType, columnTypeName, column);
        }
        return super.getValueFromRs(conn, rs, columnIndex, columnType, columnTypeName, column);
    }


    /**
     * SQL NULL is bound with the column's JDBC type; LONGVARCHAR and CLOB depend on the
     * destination type name; every other type is bound by the base task.
     */
    @Override
    protected void setPsParamValue(Connection destConnection, PreparedStatement ps, Object value, int paramIndex, int columnType, com.norrolix.dts.core.model.Column destColumn) throws Exception {
        if (value == null) {
            ps.setNull(paramIndex, columnType);
            return;
        }
        switch (columnType){
            case Types.LONGVARCHAR:
            case Types.CLOB:
                if(value instanceof String){
                    ps.setString(paramIndex, (String) value);
                }
                // For an ntext destination a non-String value is taken as a Clob and streamed,
                // with its length cast to int for the stream-length argument.
                if(destColumn.getColumnTypeName().equalsIgnoreCase("ntext")){
                    if(!(value instanceof String)){
                        Clob clob = ((Clob) value);
                        ps.setCharacterStream(paramIndex, clob.getCharacterStream(), (int) clob.length());
                    }
                }else{
                    // Other destination types get the value through setObject with the column's
                    // JDBC type.
                    ps.setObject(paramIndex,value,columnType);
                }
                break;
            default:
                super.setPsParamValue(destConnection,ps, value, paramIndex, columnType, destColumn);
        }
    }

    /**
     * Emits one expression per source column, in array order, so result positions line up with the
     * column array.
     */
    @Override
    protected String buildSelectSql(String tableName, com.norrolix.dts.core.model.Column[] sourceColumns) {
        StringBuilder selectSql = new StringBuilder("SELECT ");
        StringBuilder columns = new StringBuilder();
        for (com.norrolix.dts.core.model.Column sourceColumn : sourceColumns) {
            // An empty name becomes a literal null, which keeps later columns at their positions.
            if (StringUtil.isNotEmpty(sourceColumn.getColumnName())) {
                // Names already in square brackets are used verbatim; others are quoted by the
                // source dialect. Columns flagged GEO_WKB or GEO_SRID are wrapped in the matching
                // function.
                if (sourceColumn.getColumnName().startsWith("[") && sourceColumn.getColumnName().endsWith("]")) {
                    if (sourceColumn.getGeoColumnType() == Column.GEO_WKB) {
                        columns.append(getWKBFun(null,sourceColumn.getColumnName() , null)).append(",");
                    } else if (sourceColumn.getGeoColumnType() == Column.GEO_SRID) {
                        columns.append(getSRIDFun(null,sourceColumn.getColumnName() , null)).append(",");
                    } else {
                        columns.append(sourceColumn.getColumnName()).append(",");
                    }
                } else {
                    if (sourceColumn.getGeoColumnType() == Column.GEO_WKB) {
                        columns.append(getWKBFun(null,transformer.getSourceDialect().getQuotedName(sourceColumn.getColumnName()) , sourceColumn.getGeoColumnTypeName())).append(",");
                    } else if (sourceColumn.getGeoColumnType() == Column.GEO_SRID) {
                        columns.append(getSRIDFun(null,transformer.getSourceDialect().getQuotedName(sourceColumn.getColumnName()) , null)).append(",");
                    } else {
                        columns.append(transformer.getSourceDialect().getQuotedName(sourceColumn.getColumnName())).append(",");
                    }
                }
            } else {
                columns.append("null,");
            }
        }

        // Drops the trailing comma, so sourceColumns must be non-empty, or deleteCharAt(-1)
        // throws. For columns id, [g] and an unnamed one the list is <quoted id>,[g],null.
        columns.deleteCharAt(columns.length()-1);

        selectSql.append(columns);
        if (this.item.getItemType() != ItemType.QUERY){
            selectSql.append(" FROM ").append(tableName);
        }else{
            // Query items select from their own SQL as a derived table aliased a.
            selectSql.append(" FROM (").append(this.item.getSourceTable().getQuerySQL()).append(") a");
        }
        return selectSql.toString();
    }

    /**
     * Query items are wrapped again as SELECT * FROM (...) T before the source dialect pages them;
     * table items are paged as given.
     */
    @Override
    protected String getPageSql(String querySql, int threadCount, int threadNum, long rowNum) {
        String sql = querySql;
        if (this.item.getItemType() == ItemType.QUERY){
            sql = new StringBuilder("SELECT * FROM (").append(querySql).append(") T ")
                    .toString();
        }
        return this.transformer.getSourceDialect()
                .getPageSql(sql, threadCount, threadNum, rowNum, 0);
    }

    /**
     * Parallel export is allowed for every dialect and sort column.
     */
    @Override
    protected boolean canParallelExport(Dialect dialect,String sortColumn) {
        return true;
    }

    @Override
    protected boolean needRownumWhenPage() {
        return false;
    }

    /**
     * Delegates to the source dialect's getWktFun with the same three arguments.
     */
    @Override
    protected String getWKBFun(String tableAsName,String columnName,String geoColumnTypeName) {
        return transformer.getSourceDialect().getWktFun(tableAsName,columnName,geoColumnTypeName);
    }

    /**
     * Builds the insert-side geometry function from the destination column's type name and
     * geometry type name.
     */
    @Override
    protected String doGetInsertGeoFun(com.norrolix.dts.core.model.Column column) {
        String typeName = column.getColumnTypeName();
        return transformer.getDestDialect().getInsertWktFun(typeName,column.getGeoColumnTypeName());
    }
}
