/*
 * Adapts MySQL source metadata to the target dialect by overriding hooks of the base dialect
 * adapter. A type-name map, plus per-column overrides, chooses target types, precision, scale and
 * default values. Table conversion adjusts auto-increment flags and builds the partition clause.
 * Check constraints, views, procedures and triggers are rewritten as text, and their SQL bodies go
 * through getConvertSql tagged "mysql". Many steps read shared settings from the transformer's
 * metadata, mainly whether target names are upper-cased and which global or per-object strategy
 * flags are set.
 */
package com.norrolix.dts.plugin.mysql.dm7.dialect;

import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.Constant;
import com.norrolix.dts.core.dialect.DialectAdapter;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.CheckConstraint;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.model.GlobalStrategyConfigs;
import com.norrolix.dts.core.model.ItemType;
import com.norrolix.dts.core.model.ObjectStrategyConfigs;
import com.norrolix.dts.core.model.Partition;
import com.norrolix.dts.core.model.PartitionInfo;
import com.norrolix.dts.core.model.Procedure;
import com.norrolix.dts.core.model.Strategy;
import com.norrolix.dts.core.model.StrategyConfig;
import com.norrolix.dts.core.model.SubPartitionInfo;
import com.norrolix.dts.core.model.Table;
import com.norrolix.dts.core.model.Trigger;
import com.norrolix.dts.core.session.DTSSession;
import com.norrolix.dts.core.transformer.IPluginer;

import java.math.BigInteger;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MysqlDmDialectAdapter extends DialectAdapter {

	public MysqlDmDialectAdapter(IPluginer transformer) {
		super(transformer);
	}

	/**
	 * 初始化mysql，数据类型映射关系配置文件
	 */
	@Override
	protected void initDataTypeMap() {
		// Builds a new map each time. Keys are upper-case source type names, and unsigned integer
		// types have their own two-word keys that widen to the next larger target integer, so INT
		// UNSIGNED maps to BIGINT.
		dataTypeMap = new HashMap();

		dataTypeMap.put("SET", "VARCHAR");
		dataTypeMap.put("ENUM", "VARCHAR");
		dataTypeMap.put("MEDIUMINT", "INT");
		dataTypeMap.put("TIME", "TIME");
		dataTypeMap.put("DATETIME", "TIMESTAMP");
		dataTypeMap.put("TIMESTAMP", "TIMESTAMP");
		// Precision 4 for YEAR is supplied separately by getDestPrecision.
		dataTypeMap.put("YEAR", "INT");
		dataTypeMap.put("MEDIUMBLOB", "BLOB");
		dataTypeMap.put("LONGBLOB", "BLOB");
		dataTypeMap.put("TINYBLOB", "BLOB");
		dataTypeMap.put("TINYTEXT", "CLOB");
		dataTypeMap.put("MEDIUMTEXT", "CLOB");
		dataTypeMap.put("LONGTEXT", "CLOB");

		dataTypeMap.put("LONG VARCHAR", "CLOB");
		dataTypeMap.put("LONG VARBINARY", "BLOB");

		// UNSIGNED
		dataTypeMap.put("TINYINT UNSIGNED", "SMALLINT");
		dataTypeMap.put("SMALLINT UNSIGNED", "INT");
		dataTypeMap.put("MEDIUMINT UNSIGNED", "INT");
		dataTypeMap.put("INT UNSIGNED", "BIGINT");
		dataTypeMap.put("INTEGER UNSIGNED", "BIGINT");
		// Precision 20 for this DECIMAL is supplied by getDestPrecision.
		dataTypeMap.put("BIGINT UNSIGNED", "DECIMAL"); // 18446744073709551615
														// exceed
														// long
														// max

		dataTypeMap.put("BOOL", "BIT");
		dataTypeMap.put("BOOLEAN", "BIT");

		dataTypeMap.put("DOUBLE", "NUMBER");
		dataTypeMap.put("FLOAT", "FLOAT");
		// GEOMETRY
		dataTypeMap.put("GEOMETRY", Constant.getDmGeoSchema(transformer.getMetaData().getPrivateConfig().geo2)
				+ ".ST_GEOMETRY");
		// Each spatial entry is qualified with a schema name derived from the private config's
		// geo2 setting, read once when the map is built.
		dataTypeMap.put("POINT", Constant.getDmGeoSchema(transformer.getMetaData().getPrivateConfig().geo2)
				+ ".ST_POINT");
		dataTypeMap.put("LINESTRING", Constant.getDmGeoSchema(transformer.getMetaData().getPrivateConfig().geo2)
				+ ".ST_LINESTRING");
		dataTypeMap.put("POLYGON", Constant.getDmGeoSchema(transformer.getMetaData().getPrivateConfig().geo2)
				+ ".ST_POLYGON");
		dataTypeMap.put("GEOMETRYCOLLECTION", Constant.getDmGeoSchema(transformer.getMetaData().getPrivateConfig().geo2)
				+ ".ST_GEOMETRYCOLLECTION");
		dataTypeMap.put("GEOMCOLLECTION", Constant.getDmGeoSchema(transformer.getMetaData().getPrivateConfig().geo2)
				+ ".ST_GEOMETRYCOLLECTION");
		dataTypeMap.put("MULTIPOINT", Constant.getDmGeoSchema(transformer.getMetaData().getPrivateConfig().geo2)
				+ ".ST_MULTIPOINT");
		dataTypeMap.put("MULTILINESTRING", Constant.getDmGeoSchema(transformer.getMetaData().getPrivateConfig().geo2)
				+ ".ST_MULTILINESTRING");
		dataTypeMap.put("MULTIPOLYGON", Constant.getDmGeoSchema(transformer.getMetaData().getPrivateConfig().geo2)
				+ ".ST_MULTIPOLYGON");

		dataTypeMap.put("BIT", "BIT");
		// getDestTypeName returns JSON before this entry is consulted when the target supports
		// JSON, so VARCHAR applies only otherwise.
		dataTypeMap.put("JSON", "VARCHAR");

	}

	@Override
	public boolean destObjectNameToUpperCase() {
		return true;
	}

	/**
	 * 获得目标字段
	 */
	@Override
	public Column getDestColumn(BaseItem transformItem, Column sourceColumn) {
		// ENUM and SET already map to VARCHAR through the type map. The char flag is set
		// afterwards on the column the base class built, and the type name is compared
		// case-insensitively.
		Column destColumn = super.getDestColumn(transformItem, sourceColumn);
		// set、ENUM类型转为char类型
		if ("enum".equalsIgnoreCase(sourceColumn.getColumnTypeName())
				|| "set".equalsIgnoreCase(sourceColumn.getColumnTypeName())) {
			destColumn.setChar(true);
		}
		return destColumn;
	}

	@Override
	public String getDestTypeName(int sourceTypeCode, String sourceTypeName, int sourcePrecision, int sourceScale,
			boolean sourceAutoIncrement) {
		// The match is case-sensitive. BIT(1) falls through to the map and stays BIT, and BIT(8)
		// lands in 8..15 and becomes SMALLINT. A precision of 64 or more, or of 0 or less, becomes
		// NUMBER.
		if ("BIT".equals(sourceTypeName)) {
			// BIT按位数映射为能容纳的整数类型
			if (sourcePrecision == 1) {
				return super.getDestTypeName(sourceTypeCode, sourceTypeName, sourcePrecision, sourceScale,
						sourceAutoIncrement);
			} else if (sourcePrecision > 1 && sourcePrecision <= 7) {
				return "BYTE";
			} else if (sourcePrecision > 7 && sourcePrecision <= 15) {
				return "SMALLINT";
			} else if (sourcePrecision > 15 && sourcePrecision <= 31) {
				return "INT";
			} else if (sourcePrecision > 31 && sourcePrecision <= 63) {
				return "BIGINT";
			} else {
				return "NUMBER";
			}
		} else if ("DOUBLE".equals(sourceTypeName) && sourceScale == -1) {
			// A DOUBLE with scale -1 keeps DOUBLE; any other DOUBLE goes through the map, which
			// gives NUMBER.
			return "DOUBLE";
		} else if ("char".equalsIgnoreCase(sourceTypeName)
				&& transformer.getMetaData().getConfig().contain(GlobalStrategyConfigs.mysqlCharToVarchar)) {
			// CHAR becomes VARCHAR only when the global mysqlCharToVarchar strategy is on.
			return "VARCHAR";
		} else if (this.destSupportJson() && "json".equalsIgnoreCase(sourceTypeName)) {
			return "JSON";
		} else {
			return super.getDestTypeName(sourceTypeCode, sourceTypeName, sourcePrecision, sourceScale,
					sourceAutoIncrement);
		}
	}

	/**
	 * 支持达梦自增列
	 */
	@Override
	public void convertTable(BaseItem transformItem, Table sourceTable, Table destTable, boolean byStrategy) {
		// The base conversion runs first, so destTable's columns exist before their auto-increment
		// flags are adjusted.
		super.convertTable(transformItem, sourceTable, destTable, byStrategy);
		try {
			// Any exception in this block, including a failed cast of the session, is swallowed,
			// and the flags stay as the base conversion left them.
			boolean destSupportAutoIncrement = ((DTSSession) transformer.getMetaData().getDestSession())
					.isAutoIncrement();
			// 目标端不支持自增或使用useIdentity策略时，取消目标列的自增属性
			if (!destSupportAutoIncrement || transformItem.contain(ObjectStrategyConfigs.useIdentity)) {
				// Clears the flag on every target column when the target lacks auto-increment or
				// the per-object useIdentity strategy is set.
				for (Column col : destTable.getColumns()) {
					col.setAutoIncrement(false);
				}
			} else if (transformItem.getColumnsMap() != null) {
				// 对源表所有字段做自增判断和转换
				Set<Map.Entry<Column, Column>> columnSet = transformItem.getColumnsMap().entrySet();
				for (Map.Entry<Column, Column> entry : columnSet) {
					// Copies each map value's auto-increment flag onto its key column.
					entry.getKey().setAutoIncrement(entry.getValue().isAutoIncrement());
				}
			}
		} catch (Exception e) {
		}

		// Runs even when the block above threw; hasExtra follows the per-object transformOnUpdate
		// strategy.
		boolean hasExtra = transformItem.contain(ObjectStrategyConfigs.transformOnUpdate);
		destTable.setHasExtra(hasExtra);
	}

	/**
	 * 解析分区列
	 * 
	 * @param expStr
	 *            分区表达式
	 */
	@Override
	protected String transformPartColumn(String expStr, boolean destObjectNameToUpperCase) {
		try {
			// Any exception in the syntax converter returns the expression unchanged.
			return transformer.getSyntaxConvert().transformPartCol(expStr, destObjectNameToUpperCase);
		} catch (Exception e) {
			return expStr;
		}
	}

	/**
	 * 生成达梦，分区表描述语句
	 */
	@Override
	protected String convertPartToString(BaseItem transformItem, Table sourceTable, Table destTable) {
		Partition partition = (Partition) sourceTable.getPart();
		StringBuilder str = new StringBuilder();
		List<PartitionInfo> partitions = partition.getPartitions();
		// Returns before anything is appended when there is no partition type.
		if (StringUtil.isEmpty(partition.getPartitionType())) { // 非分区表
			return "";
		}
		boolean toUpperCase = transformer.getMetaData().isDestObjectNameToUpperCase();
		/* 父分区定义 */
		str.append("PARTITION BY ").append(partition.getPartitionType()).append("(")
				.append(partition.getColumnNameString(toUpperCase, destDialect.getQuote())).append(")");
		// Example for RANGE on column c: PARTITION BY RANGE(c), where the column list is quoted
		// with the target dialect's quote.
		str.append(StringUtil.LINE_SEPARATOR);
		/* 子分区定义 */
		if (!StringUtil.isEmpty(partition.getSubpartitionType())) {
			str.append("SUBPARTITION BY ").append(partition.getSubpartitionType()).append("(")
					.append(partition.getSubPartColNameString(toUpperCase, destDialect.getQuote())).append(")")
					.append(StringUtil.LINE_SEPARATOR);
			/* 子分区模板定义 */
			List<SubPartitionInfo> partitionTemplates = partition.getPartitionTemplates();
			if (partitionTemplates != null && partitionTemplates.size() > 0) {
				str.append("SUBPARTITION TEMPLATE (");
				int i = 0;
				for (SubPartitionInfo partitionTemplate : partitionTemplates) {
					str.append("SUBPARTITION \"")
							.append(SQLUtil.processDoubleQuoteOfName(partitionTemplate.getSubpartitionName(toUpperCase)))
							.append("\"");
					// Appends a separator between template entries but not after the last one.
					if (i != partitionTemplates.size() - 1)
						str.append(" , ").append(StringUtil.LINE_SEPARATOR);
					i++;
				}
				str.append(")");
			}
			str.append(StringUtil.LINE_SEPARATOR);
		}
		/* 分区子句定义 */
		str.append("(");
		for (PartitionInfo partitionInfo : partitions) {
			// partitionTerm appends the value clause that matches the parent partition type.
			str.append("PARTITION \"").append(partitionInfo.getPartitionName(toUpperCase)).append("\"")
					.append(partitionTerm(partitionInfo.getHighValue(), partition.getPartitionType()));
			str.append(StringUtil.LINE_SEPARATOR);
			if (partitionInfo.getSubpartitions().size() > 0) {
				str.append("(");
				for (SubPartitionInfo subPartitionInfo : partitionInfo.getSubpartitions()) {
					str.append("SUBPARTITION \"").append(subPartitionInfo.getSubpartitionName(toUpperCase)).append("\"");
					str.append(",");
				}
				// Removes the trailing comma left by the last subpartition; this is reached only
				// when the list is non-empty.
				str.deleteCharAt(str.length() - 1);
				str.append(")");
				str.append(StringUtil.LINE_SEPARATOR);
			}
			str.append(",");
		}
		// Each partition ends with a comma, and this removes the last one. Two RANGE partitions p1
		// (high 10) and p2 (high MAXVALUE) give (PARTITION "p1" VALUES LESS THAN (10), then a line
		// break, then ,PARTITION "p2" VALUES LESS THAN (MAXVALUE), then a line break and ).
		str.deleteCharAt(str.length() - 1);
		str.append(")");
		return str.toString();
	}

	/**
	 * 达梦，分区子句定义
	 */
	private String partitionTerm(String highValue, String partitionType) {
		// A null or empty high value becomes an empty value list, for example VALUES LESS THAN ().
		if (StringUtil.isEmpty(highValue))
			highValue = "";
		// Types compare case-insensitively, so "List" matches LIST. HASH and unknown types get no
		// value clause, RANGE "10" gives " VALUES LESS THAN (10)", and LIST "1,2" gives " VALUES
		// (1,2)".
		if ((partitionType.compareToIgnoreCase("HASH")) == 0) {
			return "";
		} else if ((partitionType.compareToIgnoreCase("RANGE")) == 0) {
			return new StringBuilder(" VALUES LESS THAN (").append(highValue).append(")").toString();
		} else if ((partitionType.compareToIgnoreCase("List")) == 0) {
			return new StringBuilder(" VALUES (").append(highValue).append(")").toString();
		} else {
			return "";
		}
	}

	/**
	 * BIGINT UNSIGNED与YEAR使用固定精度
	 */
	@Override
	public int getDestPrecision(BaseItem item, Column sourceColumn, Column destColumn) {
		// The name is upper-cased so that "bigint unsigned" also matches.
		String sourceColumnTypeName = sourceColumn.getColumnTypeName().toUpperCase();
		if (sourceColumnTypeName.equals("BIGINT UNSIGNED")) {
			return 20;
		} else if (sourceColumnTypeName.equals("YEAR")) {
			return 4;
		}
		return super.getDestPrecision(item, sourceColumn, destColumn);
	}

	@Override
	public int getDestScale(Column sourceColumn, Column destColumn) {

		int sourceScale = sourceColumn.getScale();
		// A scale of 48 or more has 48 subtracted, so 50 becomes 2. The base method and destColumn
		// are not consulted.
		if (sourceScale >= 48) {
			sourceScale -= 48;
		}
		return sourceScale;
	}

	@Override
	public String getViewBody(String sourceViewDefinition) {
		// 视图解析不适用该方法
		return sourceViewDefinition;
	}

	/**
	 * 视图引用函数生成的目标视图创建语句
	 */
	@Override
	protected String syntaxViewDefinition(String definition, BaseItem item) {
		try {
			// Any conversion failure returns the view definition as given.
			return getConvertSql(definition, item, "mysql");
		} catch (Exception e) {
		}
		return definition;
	}

	/**
	 * 获得目标Check约束信息
	 */
	@Override
	public String getDestCheckInfo(Table sourceTable, CheckConstraint sourceCheckConstraint) {
		// Backticks become double quotes. With upper-casing on, each double-quoted identifier is
		// upper-cased, so `a`>0 becomes "A">0 before processExpColumn runs.
		String checkInfo = sourceCheckConstraint.getCheckInfo().replaceAll("`", "\"");
		if (transformer.getMetaData().isDestObjectNameToUpperCase()) {
			checkInfo = StringUtil.replaceAllToUpperCase(checkInfo, "\"[^\"]+\"", false);
		}
		return processExpColumn(sourceTable, checkInfo);
	}

	/**
	 * 开启mysqlUnsignedToCheck时，源端mysql的unsigned字段映射为check(col>=0)
	 */
	@Override
	public CheckConstraint[] getDestCheckConstraints(Table sourceTable,
			CheckConstraint[] sourceCheckConstraints) {
		List<CheckConstraint> checkList = new ArrayList<CheckConstraint>();
		// 数字类型定义为unsigned时，约束不为负数
		Column[] sourceColumns = sourceTable.getColumns();
		// Generated checks require both the source column array and the global
		// mysqlUnsignedToCheck strategy.
		if (sourceColumns != null && transformer.getMetaData().getConfig().contain(GlobalStrategyConfigs.mysqlUnsignedToCheck)) {
			for (Column sourceColumn : sourceColumns) {
				String columnName = sourceColumn.getColumnName();
				String columnTypeName = sourceColumn.getColumnTypeName();

				// The match is case-sensitive, and auto-increment columns are skipped. A column
				// qty of type INT UNSIGNED yields a check of qty quoted by the source dialect
				// followed by >=0.
				int indexUnsigned = columnTypeName.indexOf("UNSIGNED");
				if (indexUnsigned != -1 && !sourceColumn.isAutoIncrement()) {// unsigned
																				// 且非自增列
					CheckConstraint checkConstraint = new CheckConstraint();
					checkConstraint.setColumnName(columnName);
					checkConstraint.setCheckInfo(this.sourceDialect.getQuotedName(columnName) + ">=0");
					checkList.add(checkConstraint);
				}
			}
		}
		// Returns null only when nothing was generated and the source array is null. An empty
		// source array with nothing generated yields an empty array.
		if (checkList.size() == 0 && sourceCheckConstraints == null) {
			return null;
		}

		List<CheckConstraint> destCheckConstraints = new ArrayList<CheckConstraint>();

		// Source constraints come first, in their original order, followed by the generated
		// unsigned checks.
		if (sourceCheckConstraints != null) {
			for (int i = 0, len = sourceCheckConstraints.length; i < len; i++) {
				destCheckConstraints.add(getDestCheckConstraint(sourceTable, sourceCheckConstraints[i]));
			}
		}
		for (CheckConstraint sourceCheckConstraint : checkList) {
			destCheckConstraints.add(getDestCheckConstraint(sourceTable, sourceCheckConstraint));
		}
		return destCheckConstraints.toArray(new CheckConstraint[0]);
	}

	@Override
	public String getDefaultValue(BaseItem transformItem, Column sourceColumn, Column destColumn, String defaultValue) {
		// A null default passes through as null.
		if (defaultValue == null) {
			return null;
		}
		// For virtual columns, the expression is passed through processExpColumn; on failure the
		// raw value is kept.
		if (sourceColumn.isVirtual()) {
			try {
				defaultValue = processExpColumn(transformItem.getSourceTable(), defaultValue);
			} catch (Exception e) {
			}
		}
		defaultValue = defaultValue.replaceAll("`", "\"");
		// Java类型
		int columnType = sourceColumn.getColumnType();
		if (destColumn != null && destColumn.getColumnType() != 0) {
			columnType = destColumn.getColumnType();
		}
		// mysql BIT默认值形如 b'01'，需特殊处理
		if ("BIT".equalsIgnoreCase(sourceColumn.getColumnTypeName()) && defaultValue.toLowerCase().startsWith("b")) {
			defaultValue = defaultValue.substring(1);// 默认value去掉b
			if (defaultValue.startsWith("'") && defaultValue.endsWith("'")) {// 去掉"'"
				defaultValue = defaultValue.substring(1, defaultValue.length() - 1);
			}
			try {
				return new BigInteger(defaultValue, 2).toString(10);// 二进制转十进制
			} catch (Exception e) {
				return defaultValue;
			}
		}
		// Strips a literal _utf8mb4\' prefix and \' suffix, with real backslashes, so
		// _utf8mb4\'abc\' becomes abc.
		if (defaultValue.toLowerCase().startsWith("_utf8mb4\\'") && defaultValue.toLowerCase().endsWith("\\'")) {
			defaultValue = defaultValue.substring("_utf8mb4\\'".length(), defaultValue.length() - 2);
		}
		// 字符、日期时间及二进制类型按字符串常量处理
		switch (columnType) {
		case Types.NCHAR:
		case Types.NVARCHAR:
		case Types.LONGVARBINARY:
		case Types.VARBINARY:
		case Types.BINARY:
		case Types.LONGVARCHAR:
		case Types.CHAR:
		case Types.VARCHAR:
		case Types.DATE:
		case Types.TIME:
		case Types.TIMESTAMP:
		case Types.BLOB:
		case Types.CLOB:
			// An empty default for these types becomes the empty string literal ''.
			if (defaultValue.length() == 0) {
				defaultValue = "''";
				break;
			}
			// CURRENT_TIMESTAMP补充括号，带括号的形式不加引号
			if (defaultValue.equalsIgnoreCase("CURRENT_TIMESTAMP")) {
				// A bare CURRENT_TIMESTAMP gains parentheses. Forms such as current_timestamp(3)
				// match the pattern and are left unquoted. Any other value has 0000-00-00 replaced
				// by the configured mysqlZeroDateToDm value, is passed through
				// processSingleQuoteOfName and is wrapped in single quotes.
				defaultValue = "CURRENT_TIMESTAMP()";
			} else if(!defaultValue.trim().toLowerCase().matches("^current_timestamp(\\s)*\\((\\s)*(\\d)*(\\s)*\\)$")) {
				defaultValue = defaultValue.replace("0000-00-00",transformer.getMetaData().getPrivateConfig().mysqlZeroDateToDm);
				defaultValue = '\'' + SQLUtil.processSingleQuoteOfName(defaultValue) + '\'';
			}
			break;
		default:
			// Numeric and other non-string types use the base handling.
			defaultValue = super.getDefaultValue(transformItem, sourceColumn, destColumn, defaultValue);
			break;
		}
		return defaultValue;
	}

	/**
	 * mysql比较迁移支持CREATE、数据迁移、视图、过程函数、触发器
	 */
	@Override
	public Strategy[] supportSchemaObjectStrategys() {
		return new Strategy[] { Strategy.CREATE, Strategy.TRANSFORM_TABLES, Strategy.TRANSFORM_VIEWS,
				Strategy.TRANSFORM_PROCEDURE_FUNCTIONS, Strategy.TRANSFORM_DATABASE_AND_SCHEMA_TRIGGERS };
	}

	@Override
	public List<Strategy> supportTableCompareStrategy() {
		List<Strategy> strategies = new ArrayList<Strategy>();
		// Keeps the base strategies and appends COMPARE_DDL after them.
		strategies.addAll(super.supportTableCompareStrategy());
		strategies.add(Strategy.COMPARE_DDL);
		return strategies;
	}

	/**
	 * 目标过程函数DDL语句
	 */
	@Override
	public String getDestProcedureDefinition(BaseItem item, Procedure sourceProc, Procedure destProc,
			List<StrategyConfig> strategys) {
		// The body is always converted. When doConvertSql holds and the parse type is not mysql,
		// functions also go through addDeterministicForDmFun, while procedures keep head plus body
		// unchanged.
		String head = getDestProcedureHead(sourceProc, destProc);
		String body = getConvertSql(sourceProc.getDefinition(), item, "mysql");
		if (doConvertSql(item) && !isParseType("mysql")) {
			String def = head + body;
			if (destProc.getType() == ItemType.PROCEDURE)
				return def;
			return addDeterministicForDmFun(def, strategys);
		} else {
			return head + body;
		}
	}

	/**
	 * 获取目标触发器集合
	 */
	@Override
	public Trigger[] getDestTriggers(Trigger[] sourceTriggers, Table destTable) {
		boolean toUpperCase = transformer.getMetaData().isDestObjectNameToUpperCase();
		// One target trigger is produced per source trigger, in the same order. Catalog, schema
		// and table come from destTable, and the schema also serves as the table owner.
		Trigger[] destTriggers = new Trigger[sourceTriggers.length];
		int j = 0;
		for (Trigger trigger : sourceTriggers) {
			Trigger destTrigger = (Trigger) trigger.mappingDestObject();
			destTrigger.setCatalogName(destTable.getCatalogName());
			destTrigger.setSchemaName(destTable.getSchemaName());
			destTrigger.setTableName(destTable.getName());
			destTrigger.setTableOwner(destTable.getSchemaName());// 数据库名模式一致
			destTriggers[j++] = destTrigger;
			// With upper-casing on, this overrides the table name set above and upper-cases the
			// source trigger's name.
			if (toUpperCase) {
				destTrigger.setTableName(destTable.getName().toUpperCase());
				destTrigger.setName(trigger.getName().toUpperCase());
			}
		}
		return destTriggers;
	}

	/**
	 * 获取目标触发器定义语句
	 */
	@Override
	public String getDestTriggerDefinition(BaseItem item, Trigger sourceTrigger, Trigger destTrigger,
			String triggerName) {
		boolean toUpperCase = transformer.getMetaData().isDestObjectNameToUpperCase();
		StringBuilder sourceDefinition = new StringBuilder(64);
		// Rebuilds a MySQL-syntax CREATE statement to feed the converter. It also serves as the
		// fallback result if conversion throws.
		sourceDefinition.append("CREATE OR REPLACE TRIGGER ");
		sourceDefinition.append(transformer.getSourceDialect().getFullObjectName(sourceTrigger));
		if (sourceTrigger.getTriggerType() == Trigger.TRIGGER_TYPE_TABLE) {
			sourceDefinition.append(StringUtil.LINE_SEPARATOR);
			// Event type 'B' gives BEFORE, and any other value gives AFTER.
			String occur = sourceTrigger.getEType() == 'B' ? "BEFORE" : "AFTER";
			sourceDefinition.append(occur).append(" ").append(sourceTrigger.getTriggerEvent()).append(" ON ");
			// The table is named with the source dialect's formatting but the target trigger's
			// schema.
			String tableName = transformer.getSourceDialect().getFullObjectName(null, destTrigger.getSchemaName(),
					toUpperCase ? sourceTrigger.getTableName().toUpperCase() : sourceTrigger.getTableName());
			sourceDefinition.append(tableName).append(" FOR EACH ROW");
		}
		sourceDefinition.append(StringUtil.LINE_SEPARATOR);
		sourceDefinition.append(sourceTrigger.getTriggerBody());
		try {
			StringBuilder destDefinition = new StringBuilder(64);
			// The target head precedes the converted statement. Any exception from either returns
			// the rebuilt source text instead.
			destDefinition.append(getDestTriggerHead(sourceTrigger, destTrigger, triggerName));
			destDefinition.append(StringUtil.LINE_SEPARATOR);
			destDefinition.append(getConvertSql(sourceDefinition.toString(), item, "mysql"));
			return destDefinition.toString();
		} catch (Exception e) {
		}
		return sourceDefinition.toString();
	}

	@Override
	protected boolean forceJsonCheck() {
		// JSON checks are forced only when the target lacks JSON support, which is when JSON
		// columns map to VARCHAR.
		if (destSupportJson()) {
			return false;
		}
		return true;
	}

}
