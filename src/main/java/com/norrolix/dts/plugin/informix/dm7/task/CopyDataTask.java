/*
 * Copies table or query data out of the source database, overriding how the select is built and
 * how values are read. beforeExport caches the source charset, and getValueFromRs checks it for
 * character columns, so export setup must run before rows are read. buildSelectSql wraps geometry
 * columns in source-dialect functions.
 */
package com.norrolix.dts.plugin.informix.dm7.task;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.model.ItemType;
import com.norrolix.dts.core.transformer.ITransformer;
import com.norrolix.dts.plugin.support.dialect.InformixDialect;
import com.norrolix.dts.plugin.support.task.BaseDm7CopyDataTask;

import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

public class CopyDataTask extends BaseDm7CopyDataTask {
    
    /**
     * Stays null until beforeExport runs, and while it is null, character columns are read with
     * plain getString.
     */
    private String dbCharset = null;

    public CopyDataTask(ITransformer transformer, BaseItem transformItem) {
        super(transformer, transformItem);
    }
    
    @Override
    protected void beforeExport() throws Exception {
        super.beforeExport();
        
        // The cast relies on this plugin's Transformer supplying an InformixDialect.
        InformixDialect sourceDilect = (InformixDialect) transformer.getSourceDialect();
        dbCharset = sourceDilect.getDbCharset();
    }
    
    @Override
    protected Object getValueFromRs(Connection conn, ResultSet rs, int columnIndex, int columnType, String columnTypeName, Column column) throws SQLException {
        switch(columnType) {
        case Types.VARCHAR:
        case Types.CHAR:
            // With conversion on, the raw bytes go to convertStringCharset and the charset check
            // below is skipped.
            if(charsetConvert) {
                return convertStringCharset(rs.getBytes(columnIndex));
            } else {
                String s = null;
                // Only this exact charset name, ignoring case, takes the re-decoding path.
                if(dbCharset != null && dbCharset.equalsIgnoreCase("zh_CN.5488")) {
                    // gb18030
                    s = (String)super.getValueFromRs( conn, rs, columnIndex, columnType, columnTypeName, column);
                    if (s != null) {
                        try {
                            // Re-encodes the superclass string as GBK bytes and decodes those
                            // bytes as UTF-8. If either charset is unsupported, the exception is
                            // printed and the undecoded superclass string is returned.
                            s = new String(s.getBytes("GBK"), "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                    
                    return s;
                } else {
                    return rs.getString(columnIndex);
                }
                
            }
        case Types.JAVA_OBJECT:
            if(sourceIsGeo(columnTypeName, null)) {
                return rs.getBytes(columnIndex);
            }
            return super.getValueFromRs( conn, rs, columnIndex, columnType, columnTypeName, column);
        case Types.DATE:
            // Dates and timestamps are passed on as their toString text, and SQL NULL stays null,
            // while TIME stays a java.sql.Time object.
            java.sql.Date date = rs.getDate(columnIndex);
            return date == null ? null : date.toString();
        case Types.TIME:
            return rs.getTime(columnIndex);
        case Types.TIMESTAMP:
            Timestamp ts = rs.getTimestamp(columnIndex);
            return ts == null ? null : ts.toString();
        default:
            return super.getValueFromRs( conn, rs, columnIndex, columnType, columnTypeName, column);
        }
    }
    
    @Override
    protected String buildSelectSql(String tableName, Column[] sourceColumns) {

        // A query item returns its own SQL unchanged, and sourceColumns is ignored.
        if (item.getItemType() == ItemType.QUERY) {
            return item.getSourceTable().getQuerySQL();
        }
        
        String tableAsName = "t";

        StringBuilder selectSql = new StringBuilder("SELECT ");
        StringBuilder columns = new StringBuilder();

        // Each source column yields exactly one select item, so the list lines up with
        // sourceColumns by position, and an unnamed column becomes a literal null. Example: column
        // a plus an unnamed column gives SELECT t.<quoted a>,null FROM tbl as t.
        for (Column sourceColumn : sourceColumns) {
            if (StringUtil.isNotEmpty(sourceColumn.getColumnName())) {
                if (sourceColumn.getGeoColumnType() == Column.GEO_WKB) {
                    columns.append(getWKBFun(tableAsName, quotedColumnName(sourceColumn.getColumnName()), null)).append(",");
                } else if (sourceColumn.getGeoColumnType() == Column.GEO_SRID) {
                    columns.append(getSRIDFun(tableAsName, quotedColumnName(sourceColumn.getColumnName()), null)).append(",");
                } else {

                    columns.append(tableAsName).append(".").append(quotedColumnName(sourceColumn.getColumnName()))
                            .append(",");
                }
            } else {
                columns.append("null,");
            }

        }

        // Drops the trailing comma. An empty sourceColumns array leaves nothing to delete, so this
        // throws StringIndexOutOfBoundsException.
        columns.deleteCharAt(columns.length() - 1);

        selectSql.append(columns);
        selectSql.append(" FROM ").append(tableName).append(" as ").append(tableAsName);

        return selectSql.toString();
    }
    
    @Override
    protected String getWKBFun(String tableAsName, String columnName, String geoColumnTypeName) {
        return transformer.getSourceDialect().getWkbFun(tableAsName, columnName, geoColumnTypeName);
    }

}
