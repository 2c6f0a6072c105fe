/*
 * Copies table data from DM7 to DM6, adjusting date and time values on both sides of the copy.
 * When writing, a date-like string bound for a DATE, TIME or TIMESTAMP column is reparsed as a
 * zoned date and reformatted. When reading, JAVA_OBJECT columns whose type name ends in WITH TIME
 * ZONE are turned into GMT-zoned text, parsed and formatted without the zone. Every other value
 * goes through BaseCopyDataTask unchanged.
 */
package com.norrolix.dts.plugin.dm7.dm6.task;

import com.norrolix.common.util.DateUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.transformer.ITransformer;
import com.norrolix.dts.plugin.support.task.BaseCopyDataTask;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Date;

/**
 * 复制表数据任务.
 */
public class CopyDataTask extends BaseCopyDataTask {
    public CopyDataTask(ITransformer transformer, BaseItem transformItem) {
        super(transformer, transformItem);
    }

    @Override
    protected void setPsParamValue(Connection destConnection, PreparedStatement ps, Object value,
            int paramIndex, int columnType, Column destColumn) throws Exception {
        // Only String values are rewritten; null and typed date objects go straight to the base
        // method.
        if ((Types.DATE == columnType || Types.TIME == columnType || Types.TIMESTAMP == columnType)
                && value != null && value instanceof String) {
            String str = value.toString();
            // This test needs at least two spaces: for "a b c" indexOf is 1 and lastIndexOf is 3,
            // so the value is parsed, while "a b" gives 1 and 1 and a string with no space gives
            // -1 and -1, so neither is parsed.
            if (str.indexOf(' ') < str.lastIndexOf(' ')) {
                Date date = DateUtil.parseWithTimeZone(str);
                if (date != null) {
                    // TIME columns get only the time part, and DATE and TIMESTAMP get the full
                    // date-time. If parsing yields null, the original string is passed on as is.
                    value = Types.TIME == columnType ? DateUtil.getTime(date)
                            : DateUtil.getDateTime(date);
                }
            }
        }

        super.setPsParamValue(destConnection, ps, value, paramIndex, columnType, destColumn);
    }

    @Override
    protected Object getValueFromRs(Connection conn, ResultSet rs, int columnIndex, int columnType,
            String columnTypeName, Column column) throws SQLException {
        switch (columnType) {
            case Types.JAVA_OBJECT :
                String typeName = columnTypeName.toUpperCase();
                // Time-only values with a zone are handled first; DATETIME and TIMESTAMP types
                // follow in the next branch.
                if (typeName.startsWith("TIME") && typeName.endsWith("WITH TIME ZONE")) {
                    String timeZone = rs.getString(columnIndex);
                    // Prefixes the offset so the parser sees a GMT zone: "+08:00" becomes "
                    // GMT+08:00", and "-05:00" becomes " GMT-05:00".
                    timeZone = StringUtil.replace(timeZone, "+", " GMT+", -1);
                    timeZone = StringUtil.replace(timeZone, "-", " GMT-", -1);
                    String time = DateUtil.getDate(
                            DateUtil.parseWithTimeZone(timeZone, "HH:mm:ss.SSS Z"), "HH:mm:ss.SSS");
                    // If the pattern with milliseconds yields null, the same text is retried
                    // without milliseconds.
                    if (time != null) {
                        return time;
                    } else {
                        return DateUtil.getDate(DateUtil.parseWithTimeZone(timeZone, "HH:mm:ss Z"),
                                "HH:mm:ss");
                    }
                } else if ((typeName.startsWith("DATETIME") || typeName.startsWith("TIMESTAMP"))
                        && typeName.endsWith("WITH TIME ZONE")) {
                    String timeZone = rs.getString(columnIndex);
                    // A SQL NULL is returned directly, before any string handling.
                    if (timeZone == null) {
                        return null;
                    }
                    // Only the last space-separated token, the zone offset, is rewritten, so the
                    // hyphens of the yyyy-MM-dd date part stay intact. For example a trailing
                    // "-05:00" becomes " GMT-05:00". Only minus is replaced in this branch.
                    String[] timeZones = timeZone.split(" ");
                    timeZones[timeZones.length - 1] = StringUtil
                            .replace(timeZones[timeZones.length - 1], "-", " GMT-", -1);
                    timeZone = StringUtil.join(timeZones, " ");
                    String time = DateUtil.getDate(
                            DateUtil.parseWithTimeZone(timeZone, "yyyy-MM-dd HH:mm:ss.SSS Z"),
                            "yyyy-MM-dd HH:mm:ss.SSS");
                    // A null result from the millisecond pattern falls back to the pattern without
                    // milliseconds.
                    if (time != null) {
                        return time;
                    } else {
                        return DateUtil.getDate(
                                DateUtil.parseWithTimeZone(timeZone, "yyyy-MM-dd HH:mm:ss Z"),
                                "yyyy-MM-dd HH:mm:ss");
                    }
                }
                // JAVA_OBJECT columns of any other type name fall through to the base reader.
                break;
            default:
                break;
        }

        return super.getValueFromRs(conn, rs, columnIndex, columnType, columnTypeName, column);
    }
}
