/*
 * Compares MySQL data and objects against DM7. It fixes the plugin id, the dialects, the services
 * and the wizard, and builds a MySQL-to-DM7 compare-data task. getCompareValue normalises each
 * value before comparison and chooses the governing column type from the source column or, when
 * mapping by column type, from the destination column. BIT values, YEAR columns and timestamps get
 * special handling there, and everything else goes to the parent. Default trigger comparison
 * covers name (ignoring case), body, enabled state, type, event, table name and owner, plus two
 * further trigger type flags.
 */
package com.norrolix.dts.plugin.mysql.dm7.compare;

import com.norrolix.common.util.DateUtil;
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
import com.norrolix.dts.core.service.db.MysqlDbService;
import com.norrolix.dts.core.transformer.compare.BaseComparator;
import com.norrolix.dts.plugin.mysql.dm7.dialect.MysqlDmDialectAdapter;
import com.norrolix.dts.plugin.mysql.dm7.task.compare.CompareDataTask;
import com.norrolix.dts.plugin.support.dialect.Dm7Dialect;
import com.norrolix.dts.plugin.support.dialect.MysqlDialect;
import com.norrolix.dts.plugin.support.task.compare.BaseCompareDataTask;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.LinkedHashSet;
import java.util.Set;

public class Comparator extends BaseComparator {

	/**
	 * Fully qualified class name of the compare wizard, returned as a string by getWizard.
	 */
	private static final String WIZARD_CLASS = "com.norrolix.dts.plugin.mysql.dm7.gui.wizard.compare.CompareWizard";

	/**
	 * Each Comparator instance holds its own dialects and services; the getters return these same
	 * objects.
	 */
	private Dialect sourceDialect = new MysqlDialect();
	private Dialect destDialect = new Dm7Dialect();
	private IDbService sourceService = new MysqlDbService();
	private IDbService destService = new Dm7DbService();

	@Override
	public int getId() {
		return PluginId.MYSQL_DM7;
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
	public String getWizard() {
		return WIZARD_CLASS;
	}

	@Override
	public int getSourceType() {
		return DataSourceType.MYSQL;
	}

	@Override
	public int getDestType() {
		return DataSourceType.DM7;
	}

	@Override
	protected DialectAdapter createDialectAdapter() {
		return new MysqlDmDialectAdapter(this);
	}
	
	@Override
	public BaseCompareDataTask createCompareDataTask(BaseItem item) {
		return new CompareDataTask(this, item);
	}

	@Override
	public Object getCompareValue(boolean sourceDB, Object value, Column sourceColumn, Column destColumn, CompareDataConfig compareDataConfig) throws SQLException {
		// The "<NULL>" marker passes through untouched; value must not be null, since equals is
		// called on it.
		if (value.equals("<NULL>")) {
			return value;
		}
		// The source column's type drives the switch by default. When mapping by column type and a
		// destination column exists, the destination's type is used instead. For example, a source
		// BIT mapped to a destination TIMESTAMP takes the timestamp branch.
		int nullifyType = sourceColumn.getColumnType();
		boolean byMappingColumnType = isByMappingColumnType(sourceDB, compareDataConfig);
		if (byMappingColumnType && destColumn != null) {
			nullifyType = destColumn.getColumnType();
		}
		// Destination-side values compared without type mapping skip every special case below.
		if (!sourceDB && !byMappingColumnType) {
			return super.getCompareValue(sourceDB, value, sourceColumn, destColumn, compareDataConfig);
		}
		Object result;
		switch (nullifyType) {
		case Types.BIT:
			// An empty string becomes the "<NULL>" marker; other text is parsed as a long, so "1"
			// gives 1L and non-numeric text throws NumberFormatException.
			if (value.toString().equals("")) {
				result = "<NULL>";
			} else {
				result = Long.parseLong(value.toString());
			}
			break;
		case Types.DATE:
			String name = sourceColumn.getColumnTypeName();
			// Only a source type name equal to YEAR (case-insensitive) is compared as its plain
			// text; other DATE columns use the parent's handling.
			if ("YEAR".equalsIgnoreCase(name)) {
				result = value.toString(); 
			} else {
				result = super.getCompareValue(sourceDB, value, sourceColumn, destColumn, compareDataConfig);
			}
			break;
		case Types.TIMESTAMP:
			// A value "D T" is split on spaces. D is kept as is, and T is reformatted with
			// formatTime to the part of the configured timestamp pattern after its first space,
			// giving "D " plus the formatted time. Any failure, such as text with no space or a
			// pattern with no time part, falls back to the original string.
			if (value instanceof String) { // 字符串形式的时间戳，按日期和时间两部分分别处理
			    String str = (String) value;
			    try {
			        String[] strs = str.split(" ");
		            String d = strs[0].trim();
		            String t = strs[1].trim();
		            t = formatTime(t, FORMATTER_TIME, compareDataConfig.getTimestampPattern().split(" ")[1].trim());
		            result = d + " " + t;
			    } catch (Throwable e) {
			        result = str;
			    }
			} else {
			    // Non-string values are cast to Timestamp and formatted with the whole timestamp
			    // pattern; any other type fails the cast, which is not caught here.
			    result = DateUtil.getDate((Timestamp) value, compareDataConfig.getTimestampPattern());
			}
			break;
		default:
		    result = super.getCompareValue(sourceDB, value, sourceColumn, destColumn, compareDataConfig);
			break;
		}
		return result;
	}
	
	@Override
	public Set<Strategy> getTriggerDefaultCompareStrategies() {
		// A new set is built on each call, so callers may change it; LinkedHashSet keeps these
		// nine strategies in insertion order.
		Set<Strategy> set = new LinkedHashSet<>();
		set.add(Strategy.IGNORE_CASE_WHEN_COMPARE_NAME);
		set.add(Strategy.COMPARE_TRIGGER_BODY);
		set.add(Strategy.COMPARE_TRIGGER_ENABLED);
		set.add(Strategy.COMPARE_TRIGGER_TYPE);
		set.add(Strategy.COMPARE_TRIGGER_TABLE_NAME);
		set.add(Strategy.COMPARE_TRIGGER_EVENT);
		set.add(Strategy.COMPARE_TRIGGER_TABLE_OWNER);
		set.add(Strategy.COMPARE_TRIGGER_RSTYPE);
		set.add(Strategy.COMPARE_TRIGGER_ETYPE);
		return set;
	}

}
