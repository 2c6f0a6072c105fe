/*
 * Adapts the PostgreSQL-to-DM7 dialect rules for a Kingbase source. It fills the type-name map
 * itself, converts view bodies and chooses destination types for arrays, intervals and JSON. It
 * also adjusts defaults of date and time columns, limits the schema strategies offered and caps
 * interval precision and scale. Where no special case applies, methods return null, the input
 * unchanged or the parent's result.
 */
package com.norrolix.dts.plugin.kingbase.dm7.dialect;

import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.model.GlobalStrategyConfigs;
import com.norrolix.dts.core.model.Strategy;
import com.norrolix.dts.core.syntax.postgresql.PostgreSQLTransform;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.dts.plugin.postgresql.dm7.dialect.PostgresqlDmDialectAdapter;

import java.sql.Types;

public class KingbaseDmDialectAdapter extends PostgresqlDmDialectAdapter {

	public KingbaseDmDialectAdapter(IPluginer transformer) {
		super(transformer);
	}

	@Override
	protected void initDataTypeMap() {
		// Keys are upper-case source type names and values are the DM7 types used for them. The
		// parent's initDataTypeMap is not called here, so its mappings from that method are not
		// added.
		dataTypeMap.put("FLOAT4", "FLOAT");
		dataTypeMap.put("FLOAT8", "DOUBLE");
		dataTypeMap.put("INT2", "SMALLINT");
		dataTypeMap.put("INT4", "INT");
		dataTypeMap.put("INT8", "BIGINT");
		dataTypeMap.put("INT16", "BIGINT");
		dataTypeMap.put("BPCHAR", "CHAR");
		dataTypeMap.put("BYTEA", "BLOB");
		dataTypeMap.put("TIMETZ", "TIME WITH TIME ZONE");
		dataTypeMap.put("TIMESTAMPTZ", "TIMESTAMP WITH TIME ZONE");
		dataTypeMap.put("BOOLEAN", "BIT");
		dataTypeMap.put("XML", "XMLTYPE");
		dataTypeMap.put("TEXT", "TEXT");
		dataTypeMap.put("JSON", "VARCHAR");
		dataTypeMap.put("JSONB", "VARCHAR");
		dataTypeMap.put("INET", "VARCHAR");
		dataTypeMap.put("CIDR", "VARCHAR");
		dataTypeMap.put("MACADDR", "VARCHAR");
		dataTypeMap.put("MACADDR8", "VARCHAR");
		dataTypeMap.put("SERIAL", "INT");
		dataTypeMap.put("BIGSERIAL", "BIGINT");
		dataTypeMap.put("MONEY", "NUMBER");
		dataTypeMap.put("TSVECTOR", "TEXT");
		dataTypeMap.put("TSQUERY", "TEXT");
		dataTypeMap.put("UUID", "VARCHAR");
		dataTypeMap.put("UROWID", "VARBINARY");
		dataTypeMap.put("SYS_LSN", "VARCHAR");
		dataTypeMap.put("POINT", "VARCHAR");
		dataTypeMap.put("LINE", "VARCHAR");
		dataTypeMap.put("LSEG", "VARCHAR");
		dataTypeMap.put("BOX", "VARCHAR");
		dataTypeMap.put("PATH", "TEXT");
		dataTypeMap.put("POLYGON", "TEXT");
		dataTypeMap.put("CIRCLE", "VARCHAR");
		dataTypeMap.put("INT4RANGE", "VARCHAR");
		dataTypeMap.put("INT8RANGE", "VARCHAR");
		dataTypeMap.put("NUMRANGE", "VARCHAR");
		dataTypeMap.put("TSRANGE", "VARCHAR");
		dataTypeMap.put("TSTZRANGE", "VARCHAR");
		dataTypeMap.put("DATERANGE", "VARCHAR");
		dataTypeMap.put("YMINTERVAL", "INTERVAL YEAR TO MONTH");
		dataTypeMap.put("DSINTERVAL", "INTERVAL DAY TO SECOND");
		dataTypeMap.put("BIT", "BINARY");
		dataTypeMap.put("VARBIT", "VARBINARY");
		dataTypeMap.put("OID", "VARCHAR");
		dataTypeMap.put("REGPROC", "VARCHAR");
		dataTypeMap.put("REGPROCEDURE", "VARCHAR");
		dataTypeMap.put("REGOPER", "VARCHAR");
		dataTypeMap.put("REGOPERATOR", "VARCHAR");
		dataTypeMap.put("REGCLASS", "VARCHAR");
		dataTypeMap.put("REGTYPE", "VARCHAR");
		dataTypeMap.put("REGROLE", "VARCHAR");
		dataTypeMap.put("REGNAMESPACE", "VARCHAR");
		dataTypeMap.put("REGCONFIG", "VARCHAR");
		dataTypeMap.put("REGDICTIONARY", "VARCHAR");
		dataTypeMap.put("NAME", "VARCHAR");
		dataTypeMap.put("RAW", "RAW");
		dataTypeMap.put("NCLOB", "CLOB");
	}

	@Override
	public String getViewBody(String definition) {
		// The view is converted with the destination's upper-casing setting. If conversion throws,
		// the original definition is returned unchanged.
		boolean isUpperCase = transformer.getMetaData().isDestObjectNameToUpperCase();
		try {
			return PostgreSQLTransform.transformView(definition, "", isUpperCase);
		} catch (Exception e) {
		}
		return definition;
	}

	/**
	 * 返回“创建表”时的字段类型完整声明（可带长度和精度）
	 * 
	 * @param jdbcType
	 *            字段在源端的JDBCType
	 * @param sourceTypeName
	 *            字段在源端的类型
	 * @param precision
	 *            字段在源端的长度/精度
	 * @param scale
	 *            字段在源端的刻度
	 * @param isAutoIncrement
	 *            是否自增字段
	 * @return 目的端类型，返回空表示不做特殊处理
	 */
	@Override
	protected String doGetDestTypeName(int jdbcType, String sourceTypeName, int precision, int scale, boolean isAutoIncrement) {
		// Rules are checked in order and the first match wins, so "_int4" becomes TEXT before any
		// interval or JSON test runs.
		if (sourceTypeName.startsWith("_")) {// 以下划线标识的为数组
			return "TEXT";
		}
		// A name starting with interval, such as "interval day to second", becomes VARCHAR(100)
		// only when pgIntervalToVarchar is set. A bare INTERVAL, below, becomes VARCHAR(100) even
		// without it.
		if (sourceTypeName.toLowerCase().startsWith("interval")
				&& transformer.getMetaData().getConfig().contain(GlobalStrategyConfigs.pgIntervalToVarchar)) {
			return "VARCHAR(100)";
		}
		if (sourceTypeName.equalsIgnoreCase("INTERVAL")) {
			return "VARCHAR(100)";
		}
		// JSON and JSONB keep their own type names only when the destination supports JSON.
		// Otherwise null is returned, which the method contract reads as no special handling.
		if (destSupportJson() && "json".equalsIgnoreCase(sourceTypeName)) {
			return "JSON";
		}
		if (destSupportJson() && "jsonb".equalsIgnoreCase(sourceTypeName)) {
			return "JSONB";
		}
		return null;
	}

	/**
	 * 目的端不支持json时强制进行json检测
	 */
	@Override
	protected boolean forceJsonCheck() {
		// JSON checking is forced exactly when the destination lacks JSON support.
		if (destSupportJson()) {
			return false;
		}
		return true;
	}

	/**
	 * 返回字段在目的端所对应的默认值
	 * 
	 * @param transformItem
	 *            待处理的对象
	 * @param sourceColumn
	 *            字段在源端信息
	 * @param destColumn
	 *            字段在目的端信息
	 * @param defaultValue
	 *            默认值
	 * @return 在目的端的相应默认值
	 */
	@Override
	public String getDefaultValue(BaseItem transformItem, Column sourceColumn, Column destColumn, String defaultValue) {
		// 默认值为空时直接返回
		if (defaultValue == null) {
			// A null default is returned at once, before any expression processing.
			return null;
		}

		try {
			// Expression columns in the default are processed against the source table. If that
			// throws, the unprocessed value is used.
			defaultValue = processExpColumn(transformItem.getSourceTable(), defaultValue);
		} catch (Exception e) {
		}

		// For TIME, TIMESTAMP and DATE columns the parent's result is checked again: 'now' in any
		// case, such as 'NOW', is replaced by now(). All other column types return the parent's
		// result directly.
		switch (sourceColumn.getColumnType()) {
		case Types.TIME:
		case Types.TIMESTAMP:
		case Types.DATE:
			defaultValue = super.getDefaultValue(transformItem, sourceColumn, destColumn, defaultValue);
			if (defaultValue.toLowerCase().equals("'now'")) {
				defaultValue = "now()";
			}
			return defaultValue;
		}
		return super.getDefaultValue(transformItem, sourceColumn, destColumn, defaultValue);
	}

	@Override
	public Strategy[] supportSchemaObjectStrategys() {
		// Only create, table, view and sequence transfer are offered, and a new array is built on
		// each call.
		Strategy strategys[] = { Strategy.CREATE, Strategy.TRANSFORM_TABLES, Strategy.TRANSFORM_VIEWS, Strategy.TRANSFORM_SEQUENCES };
		return strategys;
	}

	@Override
	public int getDestScale(Column sourceColumn, Column destColumn) {
		// An interval scale above 6 is clamped, so 9 becomes 6. Other column types keep the source
		// scale unchanged.
		int defaultScale = sourceColumn.getScale();
		String columnTypeName = sourceColumn.getColumnTypeName().toUpperCase();

		// Interval的秒精度范围为0-6
		if (columnTypeName.contains("INTERVAL")) {
			if (defaultScale > 6) {
				defaultScale = 6;
			}
		}
		return defaultScale;
	}

	@Override
	public int getDestPrecision(BaseItem item, Column sourceColumn, Column destColumn) {
		// An interval precision above 9 returns 9 at once, so 12 gives 9. Every other case,
		// including intervals of 9 or less, uses the parent's precision.
		int defaultPrecision = sourceColumn.getPrecision();
		String columnTypeName = sourceColumn.getColumnTypeName().toUpperCase();

		// interval的间隔范围为0-9
		if (columnTypeName.contains("INTERVAL")) {
			if (defaultPrecision > 9) {
				return 9;
			}
		}
		return super.getDestPrecision(item, sourceColumn, destColumn);
	}

}
