/*
 * Reads source rows for copying Access data into DM7. It builds the SELECT text with every column
 * name in square brackets, and it converts two JDBC column types itself before handing all others
 * to the shared DM7 copy task. The base task calls both overrides and owns the connection, the
 * result set and the item being copied.
 */
package com.norrolix.dts.plugin.access.dm7.task;

import com.norrolix.common.util.ReflectUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.model.ItemType;
import com.norrolix.dts.core.transformer.ITransformer;
import com.norrolix.dts.plugin.support.task.BaseDm7CopyDataTask;

import java.io.Reader;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Arrays;

import javax.sql.rowset.serial.SerialBlob;

public class CopyDataTask extends BaseDm7CopyDataTask {

    public CopyDataTask(ITransformer transformer,BaseItem item) {
        super(transformer,item);
    }
    @Override
    protected String buildSelectSql(String tableName,Column[] sourceColumns){
        StringBuilder selectSql = new StringBuilder("SELECT ");

        StringBuilder columns = new StringBuilder();
        // Each source column yields exactly one select-list entry, so result positions match the
        // sourceColumns array. For example, Id, [Name] and an empty name give "[Id],[Name],null".
        for (Column sourceColumn : sourceColumns) {
            if (StringUtil.isNotEmpty(sourceColumn.getColumnName())) {
                if (sourceColumn.getColumnName().startsWith("[") && sourceColumn.getColumnName().endsWith("]"))
                    columns.append(sourceColumn.getColumnName()).append(",");
                else columns.append("[").append(sourceColumn.getColumnName()).append("]").append(",");
            } else {
                columns.append("null,");
            }
        }
        // Drops the trailing comma. sourceColumns must hold at least one entry, since
        // deleteCharAt(-1) on an empty builder throws.
        columns.deleteCharAt(columns.length() - 1);

        selectSql.append(columns);
        // item type 0 selects from a custom query instead of a table
        if (item.getItemType() == ItemType.QUERY) {
            // The query text is wrapped as a parenthesised derived table, so the bracketed names
            // must match the columns that query returns.
            selectSql.append(" FROM (").append(item.getSourceTable().getQuerySQL()).append(")");
        } else {
            selectSql.append(" FROM ").append(tableName);
        }
        return selectSql.toString();
    }

    @Override
    protected Object getValueFromRs(Connection conn,ResultSet rs, int i, int columnType, String columnTypeName,Column columnMeta) throws SQLException {
        switch (columnType) {
            case Types.VARCHAR:
                Reader reader = rs.getCharacterStream(i);
                try {
                    // If reading fails, the error is raised as an SQLException.
                    return readFromReader(reader);
                } catch (Exception e) {
                    throw new SQLException(e);
                }
            case Types.OTHER:
                Object value = rs.getObject(i);
                try {
                    // The driver value is treated as an array of objects whose getData method,
                    // called reflectively, returns a byte chunk. The chunks are joined in array
                    // order into one blob, so chunks of 3 and 2 bytes give a 5-byte blob.
                    Object[] objects = (Object[])value;
                    SerialBlob blob = null;
                    for (Object object : objects) {
                        byte[] bytes = (byte[])ReflectUtil.executeMethod(object, "getData");
                        if (blob == null) blob = new SerialBlob(bytes);
                        else { //追加数据
                            // SerialBlob positions start at 1, so this copies the whole current
                            // content before the next chunk is appended after it.
                            byte[] old = blob.getBytes(1, (int) blob.length());
                            byte[] joined = Arrays.copyOf(old, old.length + bytes.length);
                            System.arraycopy(bytes, 0, joined, old.length, bytes.length);
                            blob = new SerialBlob(joined);
                        }
                    }
                    return blob;
                } catch (Exception e) {
                    // Any failure here, including a null or non-array value, is printed and the
                    // switch falls through to return null. An empty array also yields null.
                    e.printStackTrace();
                }
                break;
            default:
                return super.getValueFromRs(conn,rs,i,columnType,columnTypeName,columnMeta);
        }
        return null;
    }
}
