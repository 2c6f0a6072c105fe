/*
 * Compares an Oracle source with a DM7 destination, supplying the dialects, database services,
 * dialect adapter, data-compare task and wizard class name that the inherited BaseComparator works
 * with. Before data is compared, getCompareColumnType and getCompareValue bring values into a
 * common text form: interval strings become INTERVAL literals, date and time values are formatted
 * with the configured patterns, and binary_float and binary_double columns are typed as FLOAT and
 * DOUBLE. The rest of the methods return the default compare strategies for each kind of object,
 * each as a fresh ordered set.
 */
package com.norrolix.dts.plugin.oracle.dm7.compare;

import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.util.DateUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.dialect.Dialect;
import com.norrolix.dts.core.dialect.DialectAdapter;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.model.DataSourceType;
import com.norrolix.dts.core.model.DbFillStrategy;
import com.norrolix.dts.core.model.PluginId;
import com.norrolix.dts.core.model.Strategy;
import com.norrolix.dts.core.model.TransformObject;
import com.norrolix.dts.core.model.compare.CompareDataConfig;
import com.norrolix.dts.core.service.IDbService;
import com.norrolix.dts.core.service.db.Dm7DbService;
import com.norrolix.dts.core.service.db.OracleDbService;
import com.norrolix.dts.core.transformer.compare.BaseComparator;
import com.norrolix.dts.plugin.oracle.dm7.dialect.OracleDmDialectAdapter;
import com.norrolix.dts.plugin.oracle.dm7.task.compare.CompareDataTask;
import com.norrolix.dts.plugin.support.dialect.Dm7Dialect;
import com.norrolix.dts.plugin.support.dialect.OracleDialect;
import com.norrolix.dts.plugin.support.task.compare.BaseCompareDataTask;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Types;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class Comparator extends BaseComparator {

    private static final String WIZARD_CLASS = "com.norrolix.dts.plugin.oracle.dm7.gui.wizard.compare.CompareWizard";
    /**
     * One Oracle and one DM7 dialect and service per comparator; the getters below return these
     * same instances on every call.
     */
    private Dialect sourceDialect = new OracleDialect();
    private Dialect destDialect = new Dm7Dialect();
    private IDbService sourceService = new OracleDbService();
    private IDbService destService = new Dm7DbService();

    @Override
    public int getId() {
        return PluginId.ORACLE_DM7;
    }

    @Override
    public IDbService getSourceService() {
        return this.sourceService;
    }

    @Override
    public IDbService getDestService() {
        return this.destService;
    }

    @Override
    public Dialect getSourceDialect() {
        return this.sourceDialect;
    }

    @Override
    public Dialect getDestDialect() {
        return this.destDialect;
    }

    @Override
    public String getWizard() {
        return WIZARD_CLASS;
    }

    @Override
    public int getSourceType() {
        return DataSourceType.ORACLE;
    }

    @Override
    public int getDestType() {
        return DataSourceType.DM7;
    }

    @Override
    protected DialectAdapter createDialectAdapter() {
        // The adapter is constructed with this comparator itself.
        return new OracleDmDialectAdapter(this);
    }

    @Override
    public BaseCompareDataTask createCompareDataTask(BaseItem item) {
        // Each call creates a new CompareDataTask for the given item, bound to this comparator.
        return new CompareDataTask(this, item);
    }

    /**
     * Each call builds a fresh LinkedHashSet, so a caller may change it without affecting later
     * calls, and iteration follows insertion order with the case-insensitive name match first. The
     * other default-strategy methods below follow the same pattern.
     */
    @Override
    public Set<Strategy> getSequenceDefaultCompareStrategies() {
        Set<Strategy> strategies = new LinkedHashSet<>();
        strategies.add(Strategy.IGNORE_CASE_WHEN_COMPARE_NAME);
        strategies.add(Strategy.COMPARE_SEQ_INCREMENT);
        strategies.add(Strategy.COMPARE_SEQ_MIN);
        strategies.add(Strategy.COMPARE_SEQ_MAX);
        strategies.add(Strategy.COMPARE_SEQ_CYCLE);
        strategies.add(Strategy.COMPARE_SEQ_CACHE);
        strategies.add(Strategy.COMPARE_SEQ_ORDER);
        return strategies;
    }

    /**
     * The inherited helpers decide, per side and per data config, whether the column's own type or
     * its mapping column's type is checked. A binary_float match yields Types.FLOAT and a
     * binary_double match yields Types.DOUBLE, tested in that order; any other column falls back
     * to the base mapping.
     */
    @Override
    protected int getCompareColumnType(boolean source, Column column, Column mappingColumn,
                                       CompareDataConfig dataStrategy) {
        boolean byMappingColumnType = isByMappingColumnType(source, dataStrategy);
        if (sourceColumnIsType(source, column, byMappingColumnType, mappingColumn, "binary_float")) {
            return Types.FLOAT;
        }
        if (sourceColumnIsType(source, column, byMappingColumnType, mappingColumn, "binary_double")) {
            return Types.DOUBLE;
        }

        return super.getCompareColumnType(source, column, mappingColumn, dataStrategy);
    }

    /**
     * Brings a value into the text form used for comparison. Only source values, or destination
     * values when the config compares by mapping column type, are rewritten here; other
     * destination values go straight to the base class. The "<NULL>" marker is returned unchanged
     * and is never parsed.
     */
    @Override
    public Object getCompareValue(boolean source, Object value, Column column, Column mappingColumn,
                                  CompareDataConfig dataStrategy) throws SQLException {
        boolean byMappingColumnType = isByMappingColumnType(source, dataStrategy);
        if (source || byMappingColumnType) {
            if (value.equals("<NULL>")) {
                return value;
            }
            // The type code comes from getCompareColumnType above, so binary_float and
            // binary_double columns arrive as FLOAT or DOUBLE and reach the default branch.
            int columnType = getCompareColumnType(source, column, mappingColumn, dataStrategy);
            switch (columnType) {
                // interval day to second
                case -104:
                    // The type code alone is not taken as proof of an interval column, so the type
                    // name is checked as well; any other column goes to the base class.
                    if (!column.getColumnTypeName().toLowerCase().startsWith("interval")) {
                        return super.getCompareValue(source, value, column, mappingColumn, dataStrategy);
                    }
                    String interval = String.valueOf(value);
                    // A value already written as an INTERVAL literal is returned as is, so
                    // normalizing it twice gives the same text.
                    if (interval.toLowerCase().startsWith("interval")) {
                        return value;
                    } else {
                        try {
                            // The value must have the form "days hh:mm:ss[.fraction]". A missing
                            // part or a non-number throws, and the catch below then returns the
                            // raw value. For "3 10:20:30.1234567" the splits give day "3", hour
                            // "10", minute "20", second "30" and fraction digits "1234567".
                            String[] dayTimes = interval.split(" ");
                            String day = dayTimes[0].trim();
                            String times = dayTimes[1].trim();

                            String[] array = times.split(":");
                            String hour = array[0];
                            String minute = array[1];
                            String second = array[2];
                            String millSecond = "";

                            // Fraction digits are capped at six, so a column scale of 9 is treated
                            // as 6.
                            int scale = column.getScale() > 6 ? 6 : column.getScale();

                            if (array[2].indexOf(".") != -1) {
                                String[] seconds = array[2].split("\\.");
                                second = seconds[0];
                                millSecond = seconds[1];
                            }
                            BigDecimal fraction = new BigDecimal("0." + millSecond).setScale(scale, BigDecimal.ROUND_HALF_UP);
                            if (fraction.compareTo(BigDecimal.ONE) >= 0) {
                                // A fraction that rounds up to a whole second carries into the
                                // seconds, minutes, hours and days.
                                fraction = fraction.subtract(BigDecimal.ONE);
                                // Worked case: at scale 6, "0 23:59:59.9999995" rounds the
                                // fraction to 1.000000, which leaves 0.000000. The total is
                                // (23*60+59)*60+59+1 = 86400, so second, minute and hour all
                                // become 0, and since 86400/3600 = 24 the day moves to 1. A day
                                // starting with "-" moves away from zero instead, so "-1" becomes
                                // "-2".
                                long total = (Long.parseLong(hour) * 60 + Long.parseLong(minute)) * 60 + Long.parseLong(second) + 1;
                                second = String.valueOf(total % 60);
                                minute = String.valueOf(total / 60 % 60);
                                hour = String.valueOf(total / 3600 % 24);
                                if (total / 3600 >= 24) {
                                    day = day.startsWith("-") ? String.valueOf(Long.parseLong(day) - 1) : String.valueOf(Long.parseLong(day) + 1);
                                }
                            }
                            StringBuilder newInterval = new StringBuilder();
                            newInterval.append("'");
                            // The day is passed to StringUtil.fillZero with the column precision
                            // as its width, and each time part with width 2.
                            newInterval.append(StringUtil.fillZero(day, column.getPrecision()));
                            newInterval.append(" ");
                            newInterval.append(StringUtil.fillZero(hour, 2));
                            newInterval.append(":");
                            newInterval.append(StringUtil.fillZero(minute, 2));
                            newInterval.append(":");
                            newInterval.append(StringUtil.fillZero(second, 2));
                            // With fraction "1234567" and scale 6, this gives 0.123457, then
                            // "123457". With no fraction, "0." gives "000000". Scale 0 has no
                            // fractional part.
                            if (scale > 0) {
                                newInterval.append(".");
                                newInterval.append(fraction.toPlainString().substring(2));
                            }
                            newInterval.append("'");
                            // The column precision becomes the day precision and the capped scale
                            // becomes the seconds precision, so both sides compare with the same
                            // literal shape.
                            return MessageFormat.format("INTERVAL {0} DAY({1}) TO SECOND({2})", newInterval.toString(), column.getPrecision(), scale);
                        } catch (Exception e) {
                            return value;
                        }
                    }
                // interval year to month
                case -103:
                    if (!column.getColumnTypeName().toLowerCase().startsWith("interval")) {
                        return super.getCompareValue(source, value, column, mappingColumn, dataStrategy);
                    }
                    String interval1 = String.valueOf(value);
                    if (interval1.toLowerCase().startsWith("interval")) {
                        return value;
                    } else {
                        try {
                            // Because the value is split on "-", a negative value such as "-5-3"
                            // yields three parts ("", "5", "3") and is returned unchanged. The
                            // same happens to any value whose two parts are not both numerical.
                            String[] yearMonths = interval1.split("-");
                            StringBuilder newInterval = new StringBuilder();
                            if (yearMonths.length == 2 && StringUtil.isNumerical(yearMonths[0])
                                    && StringUtil.isNumerical(yearMonths[1])) {
                                newInterval.append("'");
                                // Years are passed to fillZero with the column precision as width
                                // and months with width 2, giving YEAR(precision) TO MONTH.
                                newInterval.append(StringUtil.fillZero(yearMonths[0], column.getPrecision()));
                                newInterval.append("-");
                                newInterval.append(StringUtil.fillZero(yearMonths[1], 2));
                                newInterval.append("'");
                                return MessageFormat.format("INTERVAL {0} YEAR({1}) TO MONTH", newInterval.toString(), column.getPrecision());
                            } else {
                                return value;
                            }
                        } catch (Exception e) {
                            return value;
                        }
                    }
                case -102:
                    // A Date object is formatted directly with the configured timestamp pattern.
                    // Any other value is parsed as text with FORMATTER_DATETIME and reformatted,
                    // and text that fails to parse is compared as it is.
                    if (value instanceof Date) {
                        return DateUtil.getDate((Date) value, dataStrategy.getTimestampPattern());
                    }
                    String time = String.valueOf(value);
                    try {
                        return formatDateTime(time, FORMATTER_DATETIME, dataStrategy.getTimestampPattern());
                    } catch (Exception e) {
                        return time;
                    }
                case -101:
                    // Formatting is left to the base class's formatDateTimeZone, which receives
                    // the whole data config.
                    return formatDateTimeZone(value, dataStrategy);
                case Types.TIMESTAMP:
                    // Only a TIMESTAMP column mapped to a DATE column is reduced to the configured
                    // date pattern, and a non-Date value in that case is returned untouched.
                    // Otherwise there is no break or return, so control falls into default and the
                    // base class handles the TIMESTAMP.
                    if (mappingColumn != null && mappingColumn.getColumnType() == Types.DATE) {
                        if (value instanceof Date) {
                            return DateUtil.getDate((Date) value, dataStrategy.getDatePattern());
                        }
                        return value;
                    }
                default:
                    return super.getCompareValue(source, value, column, mappingColumn, dataStrategy);
            }
        } else {
            return super.getCompareValue(source, value, column, mappingColumn, dataStrategy);
        }
    }

    @Override
    protected void doFillSequenceInfo(IDbService service, Session session, List<TransformObject> objects,
                                      List<Set<DbFillStrategy>> strategys) {
        // When no strategies are supplied, the base class receives a one-element, fixed-size list
        // holding an empty set instead of null.
        if (strategys == null) {
            Set<DbFillStrategy> strategySet = new HashSet<>();
            strategys = Arrays.asList(strategySet);
        }
        super.doFillSequenceInfo(service, session, objects, strategys);
    }

    @Override
    public Set<Strategy> getMviewDefaultCompareStrategies() {
        // Same fresh, insertion-ordered pattern as the sequence defaults, with the name-case
        // option listed first.
        Set<Strategy> strategies = new LinkedHashSet<>();
        strategies.add(Strategy.IGNORE_CASE_WHEN_COMPARE_NAME);
        strategies.add(Strategy.COMPARE_MVIEW_COLUMN);
        strategies.add(Strategy.COMPARE_MVIEW_SUBQUERY);
        strategies.add(Strategy.COMPARE_MVIEW_BUILD);
        strategies.add(Strategy.COMPARE_MVIEW_QUERY);
        strategies.add(Strategy.COMPARE_MVIEW_REFRESH);
        strategies.add(Strategy.COMPARE_MVIEW_REFRESH_DEMAND);
        strategies.add(Strategy.COMPARE_MVIEW_REFRESH_COMMIT);
        strategies.add(Strategy.COMPARE_MVIEW_REFRESH_WITH_PRIMARY_KEY);
        strategies.add(Strategy.COMPARE_MVIEW_REFRESH_WITH_ROWID);
        strategies.add(Strategy.COMPARE_MVIEW_REFRESH_FAST);
        strategies.add(Strategy.COMPARE_MVIEW_REFRESH_COMPLETE);
        strategies.add(Strategy.COMPARE_MVIEW_REFRESH_FORCE);
        strategies.add(Strategy.COMPARE_MVIEW_SEXP);
        strategies.add(Strategy.COMPARE_MVIEW_NEXP);
        return strategies;
    }

    @Override
    public Set<Strategy> getTriggerDefaultCompareStrategies() {
        // A new ordered set on every call, so a caller can remove trigger checks without changing
        // the defaults.
        Set<Strategy> strategies = new LinkedHashSet<>();
        strategies.add(Strategy.IGNORE_CASE_WHEN_COMPARE_NAME);
        strategies.add(Strategy.COMPARE_TRIGGER_UTYPE);
        strategies.add(Strategy.COMPARE_TRIGGER_COLUMNAMES);
        strategies.add(Strategy.COMPARE_TRIGGER_BODY);
        strategies.add(Strategy.COMPARE_TRIGGER_ALIAS_NEW);
        strategies.add(Strategy.COMPARE_TRIGGER_ALIAS_OLD);
        strategies.add(Strategy.COMPARE_TRIGGER_TABLE_NAME);
        strategies.add(Strategy.COMPARE_TRIGGER_ENABLED);
        strategies.add(Strategy.COMPARE_TRIGGER_WHENCASE);
        strategies.add(Strategy.COMPARE_TRIGGER_TYPE);
        strategies.add(Strategy.COMPARE_TRIGGER_RSTYPE);
        strategies.add(Strategy.COMPARE_TRIGGER_ETYPE);
        strategies.add(Strategy.COMPARE_TRIGGER_EVENT);
        strategies.add(Strategy.COMPARE_TRIGGER_TABLE_OWNER);
        return strategies;
    }

    @Override
    public Set<Strategy> getDMTypeDefaultStrategies() {
        // A new ordered set on every call, starting with the case-insensitive name match.
        Set<Strategy> strategies = new LinkedHashSet<>();
        strategies.add(Strategy.IGNORE_CASE_WHEN_COMPARE_NAME);
        strategies.add(Strategy.COMPARE_DMTYPE_BODY);
        strategies.add(Strategy.COMPARE_DMTYPE_PARENT_SCHEMA);
        strategies.add(Strategy.COMPARE_DMTYPE_PARENT);
        strategies.add(Strategy.COMPARE_DMTYPE_UNDER_PARENT);
        strategies.add(Strategy.COMPARE_DMTYPE_NOT_FINAL);
        strategies.add(Strategy.COMPARE_DMTYPE_NOT_INSTANTIABLE);
        return strategies;
    }

    @Override
    public Set<Strategy> getSynonymDefaultStrategies() {
        // A new ordered set on every call, starting with the case-insensitive name match.
        Set<Strategy> strategies = new LinkedHashSet<>();
        strategies.add(Strategy.IGNORE_CASE_WHEN_COMPARE_NAME);
        strategies.add(Strategy.COMPARE_SYNONYM_OBJECT_SCHEMA);
        strategies.add(Strategy.COMPARE_SYNONYM_OBJECT);
        strategies.add(Strategy.COMPARE_SYNONYM_DBLINK);
        return strategies;
    }

    @Override
    public Set<Strategy> getTablespaceDefaultStrategies() {
        // The tablespace defaults include the whole data-file check and its four detail checks, in
        // insertion order.
        Set<Strategy> strategies = new LinkedHashSet<>();
        strategies.add(Strategy.IGNORE_CASE_WHEN_COMPARE_NAME);
        strategies.add(Strategy.COMPARE_TABLESPACE_UNDO);
        strategies.add(Strategy.COMPARE_TABLESPACE_DATAFILES);
        strategies.add(Strategy.COMPARE_TABLESPACE_DATAFILES_FILENAME);
        strategies.add(Strategy.COMPARE_TABLESPACE_DATAFILES_TOTAL_SIZE);
        strategies.add(Strategy.COMPARE_TABLESPACE_DATAFILES_AUTO_EXTEND);
        strategies.add(Strategy.COMPARE_TABLESPACE_DATAFILES_NEXT_SIZE);
        strategies.add(Strategy.COMPARE_TABLESPACE_DATAFILES_MAX_EXTEND_SIZE);
        return strategies;
    }

}
