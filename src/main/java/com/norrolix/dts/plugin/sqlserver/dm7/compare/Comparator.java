/*
 * Configures comparison between a SQL Server source and a DM7 destination. It supplies the base
 * comparator with fixed dialects, database services, type codes, a wizard class name and the
 * dialect adapter, and the base class calls these hooks. createCompareDataTask builds the per-item
 * data comparison tasks, and the two strategy getters give default options for comparing triggers
 * and DM types. getCompareValue normalises single cell values before they are compared.
 */
package com.norrolix.dts.plugin.sqlserver.dm7.compare;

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
import com.norrolix.dts.core.service.db.SQLServerDbService;
import com.norrolix.dts.core.transformer.compare.BaseComparator;
import com.norrolix.dts.plugin.sqlserver.dm7.dialect.SQLServerDmDialectAdapter;
import com.norrolix.dts.plugin.sqlserver.dm7.task.compare.CompareDataTask;
import com.norrolix.dts.plugin.support.dialect.Dm7Dialect;
import com.norrolix.dts.plugin.support.dialect.SQLServerDialect;
import com.norrolix.dts.plugin.support.task.compare.BaseCompareDataTask;

import java.sql.SQLException;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * @describe sqlserver到dm7比较器，继承于基础比较器
 */
public class Comparator extends BaseComparator {
	private static final String WIZARD_CLASS = "com.norrolix.dts.plugin.sqlserver.dm7.gui.wizard.compare.CompareWizard";
	/**
	 * Each instance owns its own dialect and service objects, and the getters below return these
	 * same instances on every call.
	 */
	private Dialect sourceDialect = new SQLServerDialect();
	private Dialect destDialect = new Dm7Dialect();
	private IDbService sourceService = new SQLServerDbService();
	private IDbService destService = new Dm7DbService();

	@Override
	public int getId() {
		// Converter returns this same plugin id.
		return PluginId.SQLSERVER_DM7;
	}

	/**
	 * @describe 返回wizard配置类名
	 */
	@Override
	public String getWizard() {
		return WIZARD_CLASS;
	}

	/**
	 * @describe 获取源数据库服务
	 */
	@Override
	public IDbService getSourceService() {
		return sourceService;
	}

	/**
	 * @describe 获取目标数据库服务
	 */
	@Override
	public IDbService getDestService() {
		return destService;
	}

	/**
	 * @describe 获取源方言
	 */
	@Override
	public Dialect getSourceDialect() {
		return sourceDialect;
	}

	/**
	 * @describe 获取目标方言
	 */
	@Override
	public Dialect getDestDialect() {
		return destDialect;
	}

	/**
	 * @describe 获取源数据库类型
	 */
	@Override
	public int getSourceType() {
		return DataSourceType.SQLSERVER;
	}

	/**
	 * @describe 获取目标数据库类型
	 */
	@Override
	public int getDestType() {
		return DataSourceType.DM7;
	}

	/**
	 * @describe  创建方言适配器
	 */
	@Override
	protected DialectAdapter createDialectAdapter() {
		// The adapter receives this comparator as its transformer and reads dialects and metadata
		// from it during conversion.
		return new SQLServerDmDialectAdapter(this);
	}

	/**
	 * @describe 创建对比任务
	 */
	@Override
	public BaseCompareDataTask createCompareDataTask(BaseItem item) {
		return new CompareDataTask(this, item);
	}

	/**
	 * 
	 * @return 触发器比较时默认策略
	 */
	@Override
	public Set<Strategy> getTriggerDefaultCompareStrategies() {
		// Each call builds a fresh LinkedHashSet, so the returned set is not shared between calls
		// and iterates in the order of the add calls below.
		Set<Strategy> strategys = new LinkedHashSet<Strategy>();
		strategys.add(Strategy.IGNORE_CASE_WHEN_COMPARE_NAME);
		strategys.add(Strategy.COMPARE_TRIGGER_TYPE);
		strategys.add(Strategy.COMPARE_TRIGGER_BODY);
		strategys.add(Strategy.COMPARE_TRIGGER_TABLE_NAME);
		strategys.add(Strategy.COMPARE_TRIGGER_EVENT);
		strategys.add(Strategy.COMPARE_TRIGGER_TABLE_OWNER);
		strategys.add(Strategy.COMPARE_TRIGGER_RSTYPE);
		strategys.add(Strategy.COMPARE_TRIGGER_ETYPE);
		strategys.add(Strategy.COMPARE_TRIGGER_ENABLED);
		return strategys;
	}

	/**
	 * 
	 * @return 获取DM自定义类型比较时默认的策略
	 */
	@Override
	public Set<Strategy> getDMTypeDefaultStrategies() {
		Set<Strategy> strategys = new LinkedHashSet<Strategy>();
		strategys.add(Strategy.IGNORE_CASE_WHEN_COMPARE_NAME);
		strategys.add(Strategy.COMPARE_DMTYPE_BODY);
		return strategys;
	}

	/**
	 * @describe 获取数据比较时数据类型的值
	 */
	@Override
	public Object getCompareValue(boolean isSourceDB, Object value, Column sourceColumn, Column destColumn,
			CompareDataConfig dataStrategy) throws SQLException {
		// Source values are normalised here, and so are destination values when the
		// mapping-column-type option applies; every other destination value goes straight to the
		// base class.
		boolean isByMappingColumnType = isByMappingColumnType(isSourceDB, dataStrategy);
		if (!isSourceDB && !isByMappingColumnType) {
			return super.getCompareValue(isSourceDB, value, sourceColumn, destColumn, dataStrategy);
		}
		// The "<NULL>" marker is returned as is, before any type-specific rewriting.
		if (value.equals("<NULL>")) {
			return value;
		}
		int columnType = getCompareColumnType(isSourceDB, sourceColumn, destColumn, dataStrategy);

		switch (columnType) {
		case -158:
		case -157:
			// geography / geometry 类型去除多余空格后比较
			String sourceColumnTypeName = sourceColumn.getColumnTypeName().toLowerCase();
			// The type name comes from the source column even for destination values. For example,
			// "LINESTRING (1 2, 3 4)" becomes "LINESTRING(1 2,3 4)". A non-spatial name falls
			// through to default and continues below.
			if (sourceColumnTypeName.indexOf("geography") != -1 || sourceColumnTypeName.indexOf("geometry") != -1) {
				value = value.toString().replace(", ", ",").replace(" (", "(");
				return value;
			}
		default:
			break;
		}
		// Type code -155 is handed to formatDateTimeZone with the data strategy instead of to the
		// base conversion.
		if (columnType == -155) {
			return formatDateTimeZone(value, dataStrategy);
		}
		return super.getCompareValue(isSourceDB, value, sourceColumn, destColumn, dataStrategy);
	}
}
