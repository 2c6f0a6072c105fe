/*
 * Compares Kingbase source data with DM7 destination data. It supplies the dialects, database
 * services, type ids, wizard class name and dialect adapter the comparison uses. It builds this
 * plugin's own compare-data task and adjusts values before BaseComparator compares them. Its one
 * special case turns String values of columns typed raw into bytes when the compare type is
 * Types.OTHER, and every other value goes to the parent unchanged.
 */
package com.norrolix.dts.plugin.kingbase.dm7.compare;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.dialect.Dialect;
import com.norrolix.dts.core.dialect.DialectAdapter;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.model.DataSourceType;
import com.norrolix.dts.core.model.PluginId;
import com.norrolix.dts.core.model.compare.CompareDataConfig;
import com.norrolix.dts.core.service.IDbService;
import com.norrolix.dts.core.service.db.Dm7DbService;
import com.norrolix.dts.core.service.db.KingbaseDbService;
import com.norrolix.dts.core.transformer.compare.BaseComparator;
import com.norrolix.dts.plugin.kingbase.dm7.dialect.KingbaseDmDialectAdapter;
import com.norrolix.dts.plugin.kingbase.dm7.task.compare.CompareDataTask;
import com.norrolix.dts.plugin.support.dialect.Dm7Dialect;
import com.norrolix.dts.plugin.support.dialect.KingbaseDialect;
import com.norrolix.dts.plugin.support.task.compare.BaseCompareDataTask;

import java.sql.SQLException;
import java.sql.Types;

/**
 * Kingbase to Dm的比较器
 */
public class Comparator extends BaseComparator {

	private static final String WIZARD_CLASS = "com.norrolix.dts.plugin.kingbase.dm7.gui.wizard.compare.CompareWizard";

	private Dialect sourceDialect = new KingbaseDialect();
	private Dialect destDialect = new Dm7Dialect();

	private IDbService sourceService = new KingbaseDbService();
	private IDbService destService = new Dm7DbService();

	@Override
	public int getId() {
		return PluginId.KINGBASE_DM7;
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
		return DataSourceType.KINGBASE;
	}

	@Override
	public int getDestType() {
		return DataSourceType.DM7;
	}

	@Override
	protected DialectAdapter createDialectAdapter() {
		return new KingbaseDmDialectAdapter(this);
	}

	/**
	 * Each call builds a new CompareDataTask for the given item.
	 */
	@Override
	public BaseCompareDataTask createCompareDataTask(BaseItem transformItem) {
		return new CompareDataTask(this, transformItem);
	}

	@Override
	public Object getCompareValue(boolean isSource, Object value, Column sourceColumn, Column destColumn,
			CompareDataConfig dataStrategy) throws SQLException {
		// Conversion applies to source values, or to destination values when the data strategy
		// asks to compare by mapped column type. Other destination values go straight to the
		// parent.
		boolean isMappingColumn = isByMappingColumnType(isSource, dataStrategy);
		if (isSource || isMappingColumn) {
			// The literal "<NULL>" is returned as it is, so it never reaches the hex conversion
			// below.
			if (value.equals("<NULL>")) {
				return value;
			}
			// The type used here is worked out from both columns and the strategy, so the source
			// column's own JDBC type may differ from it.
			int compareColumnType = getCompareColumnType(isSource, sourceColumn, destColumn, dataStrategy);
			switch (compareColumnType) {
			case Types.OTHER:
				// Only a source column whose type name is raw (any case) with a String value goes
				// through StringUtil.hexStringToBytes. A raw value that is not a String is passed
				// to the parent.
				if ("raw".equalsIgnoreCase(sourceColumn.getColumnTypeName())) {
					if (value instanceof String) {
						return StringUtil.hexStringToBytes(value.toString());
					}
					return super.getCompareValue(isSource, value, sourceColumn, destColumn, dataStrategy);
				}
				// A Types.OTHER column not typed raw leaves the switch and reaches the parent call
				// below, as do all other types.
				break;
			default:
				break;
			}
		}
		return super.getCompareValue(isSource, value, sourceColumn, destColumn, dataStrategy);
	}
}
