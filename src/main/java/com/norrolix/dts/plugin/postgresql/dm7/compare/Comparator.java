/*
 * Supplies the PostgreSQL-to-DM7 settings to the shared comparison framework in BaseComparator and
 * adjusts values before they are compared. The constructor builds the dialect and database-service
 * instances, and the getters then hand them out. The plugin's dialect adapter and a compare task
 * for each item are created on request. Most of the logic is in getCompareValue. It sends
 * time-zone timestamps to formatDateTimeZone and rewrites PostgreSQL interval text as an INTERVAL
 * literal chosen by column type name, using helpers that split the day and clock parts; every
 * other case goes to the base class.
 */
package com.norrolix.dts.plugin.postgresql.dm7.compare;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.dialect.Dialect;
import com.norrolix.dts.core.dialect.DialectAdapter;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.model.DataSourceType;
import com.norrolix.dts.core.model.PluginId;
import com.norrolix.dts.core.model.Strategy;
import com.norrolix.dts.core.model.compare.CompareDataConfig;
import com.norrolix.dts.core.service.IDbService;
import com.norrolix.dts.core.service.db.Dm7DbService;
import com.norrolix.dts.core.service.db.PostgresqlDbService;
import com.norrolix.dts.core.transformer.compare.BaseComparator;
import com.norrolix.dts.plugin.postgresql.dm7.dialect.PostgresqlDmDialectAdapter;
import com.norrolix.dts.plugin.postgresql.dm7.task.compare.CompareDataTask;
import com.norrolix.dts.plugin.support.dialect.Dm7Dialect;
import com.norrolix.dts.plugin.support.dialect.PostgresqlDialect;
import com.norrolix.dts.plugin.support.task.compare.BaseCompareDataTask;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Types;
import java.text.MessageFormat;
import java.util.LinkedHashSet;
import java.util.Set;

public class Comparator extends BaseComparator {
    private static final String WIZARD_CLASS = "com.norrolix.dts.plugin.postgresql.dm7.gui.wizard.compare.CompareWizard";
    /**
     * Set only by the constructor and returned by the getters; nothing here reassigns these
     * fields, so each getter returns the same object on every call.
     */
    private Dialect sourceDialect;
    private Dialect destDialect;
    private IDbService sourceService;
    private IDbService destService;

    public Comparator() {
        super();
        this.sourceDialect = new PostgresqlDialect();
        this.destDialect = new Dm7Dialect();
        this.sourceService = new PostgresqlDbService();
        this.destService = new Dm7DbService();
    }

    @Override
    public int getId() {
        return PluginId.POSTGRESQL_DM7;
    }

    @Override
    public String getWizard() {
        return WIZARD_CLASS;
    }

    @Override
    public IDbService getSourceService() {
        return sourceService;
    }

    @Override
    public IDbService getDestService() {
        return destService;
    }

    @Override
    public Dialect getSourceDialect() {
        return sourceDialect;
    }

    @Override
    public Dialect getDestDialect() {
        return destDialect;
    }

    @Override
    public int getSourceType() {
        return DataSourceType.POSTGRESQL;
    }

    @Override
    public int getDestType() {
        return DataSourceType.DM7;
    }

    @Override
    protected DialectAdapter createDialectAdapter() {
        // The adapter gets a reference back to this comparator.
        return new PostgresqlDmDialectAdapter(this);
    }

    @Override
    public BaseCompareDataTask createCompareDataTask(BaseItem baseItem) {
        // A new task is built for each item compared.
        return new CompareDataTask(this, baseItem);
    }

    @Override
    public Set<Strategy> getMviewDefaultCompareStrategies() {
        // LinkedHashSet keeps insertion order, so BUILD comes before SUBQUERY. A fresh set is
        // built on each call, so callers can change their copy without affecting later calls.
        Set<Strategy> strategies = new LinkedHashSet<>();
        strategies.add(Strategy.COMPARE_MVIEW_BUILD);
        strategies.add(Strategy.COMPARE_MVIEW_SUBQUERY);
        return strategies;
    }

    @Override
    public Object getCompareValue(boolean isSource, Object value, Column column, Column mappingColumn, CompareDataConfig dataStrategy) throws SQLException {
        // Source values are always reworked below. Destination values are reworked only when the
        // strategy compares by mapping column type; otherwise they go straight to the base class.
        boolean mappingByType = isByMappingColumnType(isSource, dataStrategy);
        if (!isSource && !mappingByType){
            return super.getCompareValue(isSource, value, column, mappingColumn, dataStrategy);
        }
        // The literal text "<NULL>" is returned as it is, before any type-specific work.
        if (value.equals("<NULL>")) {
            return value;
        }
        // The type code comes from getCompareColumnType, which may take the mapping column into
        // account. The type name on the next line is always this column's own name.
        int type = this.getCompareColumnType(isSource,column,mappingColumn,dataStrategy);
        String columnType = column.getColumnTypeName();
        switch (type) {
            case Types.TIMESTAMP :
            case Types.TIMESTAMP_WITH_TIMEZONE : {
                // Only these three time-zone type names are reformatted; a plain TIMESTAMP goes to
                // the base class.
                if("timestamptz".equalsIgnoreCase(columnType) || "DATETIME WITH TIME ZONE".equalsIgnoreCase(columnType) || "TIMESTAMP WITH TIME ZONE".equalsIgnoreCase(columnType)){
                    return formatDateTimeZone(value, dataStrategy);
                }
                return super.getCompareValue(isSource, value, column, mappingColumn, dataStrategy);
            }
            case Types.OTHER : {
                // Both this column and the mapping column must have interval type names. A null
                // mapping column, or a non-interval OTHER type, falls through to default because
                // this case has no break.
                if(columnType.toUpperCase().startsWith("INTERVAL") && mappingColumn != null && mappingColumn.getColumnTypeName().toUpperCase().startsWith("INTERVAL") ) {
                    try {
                        return formatIntervalValue(String.valueOf(value), column);
                    } catch (Exception e) {
                        return value;
                    }
                }
            }
            default:
                return super.getCompareValue(isSource, value, column, mappingColumn, dataStrategy);
        }

    }

    /**
     * 格式化interval字段的类型
     * @param value 源库数据
     * @param column 源库列，类型为interval
     * @return 格式化后的数据
     */
    private String formatIntervalValue(String value, Column column) {
        // Text that already starts with "interval" in any case is taken as a finished literal and
        // returned as it is.
        if(value.toLowerCase().startsWith("interval")) {
            return value;
        }
        String typeName = column.getColumnTypeName();
        // A negative precision is replaced by 2, so -1 becomes 2; zero and positive values are
        // kept.
        int precision = column.getPrecision() >= 0? column.getPrecision():2;
        if(typeName.equalsIgnoreCase("INTERVAL YEAR") || typeName.equalsIgnoreCase("INTERVAL MONTH") || typeName.equalsIgnoreCase("INTERVAL DAY")) {
            // For "5 days" on INTERVAL DAY, only the first token "5" is used and the unit word is
            // dropped. The field word DAY is taken from the type name after "INTERVAL ".
            String[] values = value.trim().split(" ");
            StringBuilder newInterval = new StringBuilder();
            newInterval.append("'").append(StringUtil.fillZero(values[0],precision)).append("'");
            // The quotes are carried inside argument {0} because MessageFormat reads an apostrophe
            // in the pattern as an escape.
            return MessageFormat.format( "INTERVAL {0} {1}({2})",new Object[]{
                    newInterval.toString(),
                    typeName.substring("INTERVAL ".length()).trim().toUpperCase(),
                    precision
            });
        } else if (typeName.equalsIgnoreCase("INTERVAL HOUR") || typeName.equalsIgnoreCase("INTERVAL MINUTE")) {
            // PostgreSQL prints these as clock text. For "04:30:00", HOUR takes "04" and MINUTE
            // takes "30". The index stays -1 only for other names, which never reach this branch.
            String[] values = value.trim().split(":");
            StringBuilder newInterval = new StringBuilder();
            newInterval.append("'");
            int index = -1;
            if(typeName.equalsIgnoreCase("INTERVAL HOUR")) {
                index = 0;
            }
            if(typeName.equalsIgnoreCase("INTERVAL MINUTE")) {
                index = 1;
            }
            newInterval.append(StringUtil.fillZero(values[index],precision));
            newInterval.append("'");
            return MessageFormat.format( "INTERVAL {0} {1}({2})",new Object[]{
                    newInterval.toString(),
                    typeName.substring("INTERVAL ".length()).trim().toUpperCase(),
                    precision
            });
        } else if (typeName.equalsIgnoreCase("INTERVAL SECOND")) {
            // For "00:00:07.125" with scale 2, the seconds are "07" and the fraction "125", which
            // appendFraction rounds to ".13".
            String[] values = getHourOrMinuteOrSecond(value, new int[]{2,3});
            StringBuilder newInterval = new StringBuilder();
            newInterval.append("'");
            newInterval.append(StringUtil.fillZero(values[0],precision));
            appendFraction(newInterval, values[1], column.getScale());
            newInterval.append("'");
            return MessageFormat.format( "INTERVAL {0} SECOND({1}, {2})",new Object[]{
                    newInterval.toString(),
                    precision,
                    column.getScale()
            });
        } else if(typeName.equalsIgnoreCase("INTERVAL YEAR TO MONTH")) {
            String[] values = value.trim().split(" ");
            // The text has the form "1 year 2 mons", where either part may be absent. Each count
            // is followed by its unit word.
            String year = "0";
            String month = "0";
            for (int i = 0; i + 1 < values.length; i += 2) {
                if (values[i + 1].startsWith("year")) {
                    year = values[i];
                } else if (values[i + 1].startsWith("mon")) {
                    month = values[i];
                }
            }
            // The year is given to fillZero with the precision, the month with width 2, and they
            // are joined by "-". With "2 mons" alone, the year stays "0" and the month is "2".
            StringBuilder newInterval = new StringBuilder();
            newInterval.append("'");
            newInterval.append(StringUtil.fillZero(year,precision));
            newInterval.append("-");
            newInterval.append(StringUtil.fillZero(month,2));
            newInterval.append("'");
            return MessageFormat.format( "INTERVAL {0} YEAR({1}) TO MONTH",new Object[]{
                    newInterval.toString(),
                    precision
            });
        } else if (typeName.equalsIgnoreCase("INTERVAL DAY TO HOUR")) {
            // A value with no clock part still gets the default time "00:00:00", so the hour
            // becomes "00".
            String[] values = getDayAndTime(value);
            String day = values[0];
            // The text has the form "3 days 04:00:00", where either part may be absent. Only the
            // hour of the time part is kept.
            String hour = getHourOrMinuteOrSecond(values[1], new int[]{0})[0];
            StringBuilder newInterval = new StringBuilder();
            newInterval.append("'");
            newInterval.append(StringUtil.fillZero(day,precision));
            newInterval.append(" ");
            newInterval.append(StringUtil.fillZero(hour,2));
            newInterval.append("'");
            return MessageFormat.format( "INTERVAL {0} DAY({1}) TO HOUR",new Object[]{
                    newInterval.toString(),
                    precision
            });
        } else if (typeName.equalsIgnoreCase("INTERVAL DAY TO MINUTE")) {
            String[] values = getDayAndTime(value);
            String day = values[0];
            String hhmi = values[1];
            // For "3 days 04:05:00", the day is "3" and the hour and minute are "04" and "05",
            // which gives '3 04:05' after zero filling.
            String[] hhmiVal = getHourOrMinuteOrSecond(hhmi, new int[]{0,1});
            StringBuilder newInterval = new StringBuilder();
            newInterval.append("'");
            newInterval.append(StringUtil.fillZero(day,precision));
            newInterval.append(" ");
            newInterval.append(StringUtil.fillZero(hhmiVal[0],2));
            newInterval.append(":");
            newInterval.append(StringUtil.fillZero(hhmiVal[1],2));
            newInterval.append("'");
            return MessageFormat.format( "INTERVAL {0} DAY({1}) TO MINUTE",new Object[]{
                    newInterval.toString(),
                    precision
            });
        } else if (typeName.equalsIgnoreCase("INTERVAL DAY TO SECOND")) {
            String[] values = getDayAndTime(value);
            String day = values[0];
            String hhmiss = values[1];
            // Indexes 0 to 3 return hour, minute, whole seconds and fraction. With no fraction,
            // index 3 is "0", which appendFraction turns into as many zeros as the scale, for
            // example "000" at scale 3.
            String[] hhmissVal = getHourOrMinuteOrSecond(hhmiss, new int[]{0,1,2,3});
            StringBuilder newInterval = new StringBuilder();
            newInterval.append("'");
            newInterval.append(StringUtil.fillZero(day,precision));
            newInterval.append(" ");
            newInterval.append(StringUtil.fillZero(hhmissVal[0],2));
            newInterval.append(":");
            newInterval.append(StringUtil.fillZero(hhmissVal[1],2));
            newInterval.append(":");
            newInterval.append(StringUtil.fillZero(hhmissVal[2],2));
            appendFraction(newInterval, hhmissVal[3], column.getScale());
            newInterval.append("'");
            return MessageFormat.format( "INTERVAL {0} DAY({1}) TO SECOND({2})",new Object[]{
                    newInterval.toString(),
                    precision,
                    column.getScale()
            });
        } else if(typeName.equalsIgnoreCase("INTERVAL HOUR TO MINUTE")) {
            // The hours, which are not limited to two digits here, get the column precision as
            // their fill width; the minutes get 2.
            String[] hhmiVal = getHourOrMinuteOrSecond(value, new int[]{0,1});
            StringBuilder newInterval = new StringBuilder();
            newInterval.append("'");
            newInterval.append(StringUtil.fillZero(hhmiVal[0],precision));
            newInterval.append(":");
            newInterval.append(StringUtil.fillZero(hhmiVal[1],2));
            newInterval.append("'");
            return MessageFormat.format( "INTERVAL {0} HOUR({1}) TO MINUTE",new Object[]{
                    newInterval.toString(),
                    precision
            });
        } else if(typeName.equalsIgnoreCase("INTERVAL HOUR TO SECOND")) {
            String[] hhmissVal = getHourOrMinuteOrSecond(value, new int[]{0,1,2,3});
            StringBuilder newInterval = new StringBuilder();
            newInterval.append("'");
            newInterval.append(StringUtil.fillZero(hhmissVal[0],precision));
            newInterval.append(":");
            newInterval.append(StringUtil.fillZero(hhmissVal[1],2));
            newInterval.append(":");
            newInterval.append(StringUtil.fillZero(hhmissVal[2],2));
            appendFraction(newInterval, hhmissVal[3], column.getScale());
            newInterval.append("'");
            return MessageFormat.format( "INTERVAL {0} HOUR({1}) TO SECOND({2})",new Object[]{
                    newInterval.toString(),
                    precision,
                    column.getScale()
            });
        } else if(typeName.equalsIgnoreCase("INTERVAL MINUTE TO SECOND")) {
            // Indexes 1, 2 and 3 skip the hour, so the input must still be in hh:mi:ss form. For
            // "00:12:34.5" the parts are "12", "34" and "5".
            String[] hhmissVal = getHourOrMinuteOrSecond(value, new int[]{1,2,3});
            StringBuilder newInterval = new StringBuilder();
            newInterval.append("'");
            newInterval.append(StringUtil.fillZero(hhmissVal[0],precision));
            newInterval.append(":");
            newInterval.append(StringUtil.fillZero(hhmissVal[1],2));
            appendFraction(newInterval, hhmissVal[2], column.getScale());
            newInterval.append("'");
            return MessageFormat.format( "INTERVAL {0} MINUTE({1}) TO SECOND({2})",new Object[]{
                    newInterval.toString(),
                    precision,
                    column.getScale()
            });
        }
        //其他格式类型直接返回，不做处理
        return value;
    }

    /**
     * Appends "." and the fraction digits rounded half up to the scale; scale 0 appends nothing.
     */
    private void appendFraction(StringBuilder interval, String digits, int scale) {
        if (scale > 0) {
            interval.append(".");
            // With digits "125" and scale 2, BigDecimal("0.125") rounds to 0.13, whose plain text
            // is "0.13", and substring(2) leaves "13".
            interval.append(new BigDecimal("0." + digits).setScale(scale, BigDecimal.ROUND_HALF_UP).toPlainString().substring(2));
        }
    }

    /**
     * Splits day-to-time interval text such as "3 days 04:05:06" into the day count and the time
     * part. A missing part is given as zero.
     */
    private String[] getDayAndTime(String value) {
        // Defaults for a missing part: a day count of "0" and the time "00:00:00".
        String[] rets = new String[]{"0", "00:00:00"};
        for (String part : value.trim().split(" ")) {
            if (part.indexOf(":") != -1) {
                rets[1] = part;
            } else if (!part.isEmpty() && !part.startsWith("day")) {
                rets[0] = part;
            }
        }
        return rets;
    }

    /**
     * 获取小时，分钟，秒钟的值 ， 对应的数组下标为0,1,2,3
     * @param value hh:mi:ss.ff 格式的时间串
     * @param indexs 要取的部分：0小时，1分钟，2秒，3秒的小数部分
     * @return 按indexs顺序取出的各部分值
     */
    private String[] getHourOrMinuteOrSecond(String value, int[] indexs) {
        // Both fallbacks return two elements whatever indexs asks for. A caller that reads a third
        // element then fails, and getCompareValue turns that failure into the raw value.
        if (StringUtil.isEmpty(value)) {
            return new String[]{"0","0"};
        }
        value = value.trim();
        if(value.indexOf(":") == -1) {
            return new String[]{"0","0"};
        }
        String[] values = value.split(":");
        String[] rets = new String[indexs.length];
        for(int i = 0; i < indexs.length; i++) {
            int index = indexs[i];
            if(index == 2 || index == 3) {
                // The seconds field is split at the dot into whole seconds and fraction, so any
                // request for index 2 or 3 needs at least three colon-separated parts.
                int dotIndex = values[2].indexOf(".");
                if(dotIndex != -1) {
                    if(index == 2) {
                        rets[i] = values[2].substring(0,dotIndex).trim();
                    } else {
                        rets[i] = values[2].substring(dotIndex+1).trim();
                    }
                } else {
                    if(index == 2) {
                        rets[i] = values[index].trim();
                    } else {
                        // Without a dot, the fraction is reported as "0" rather than left empty,
                        // so the BigDecimal text built in appendFraction is still a valid number.
                        rets[i] = "0";
                    }
                }
            } else {
                // Hour and minute fields are returned as split, after only the whole string was
                // trimmed.
                rets[i] = values[index];
            }
        }
        return rets;
    }


}
