/*
 * Translates SQL Server schema objects into DM7 form for the converter or comparator that creates
 * it. dataTypeMap and getDestTypeName choose destination column types. getDefaultValue runs each
 * column default through syntax conversion, strips a CREATE DEFAULT ... AS wrapper using
 * transfromDefault and checkHeadAndCut, and then trims quotes and parentheses according to the
 * column type. View, procedure and trigger bodies are converted as tsql through getConvertSql and
 * placed after generated headers, and user types are rebuilt as CREATE TYPE statements, all
 * through the transformer given to the constructor.
 */
package com.norrolix.dts.plugin.sqlserver.dm7.dialect;

import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.Constant;
import com.norrolix.dts.core.dialect.DialectAdapter;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.CheckConstraint;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.model.DMType;
import com.norrolix.dts.core.model.ItemType;
import com.norrolix.dts.core.model.Procedure;
import com.norrolix.dts.core.model.Strategy;
import com.norrolix.dts.core.model.StrategyConfig;
import com.norrolix.dts.core.model.Table;
import com.norrolix.dts.core.model.Trigger;
import com.norrolix.dts.core.session.DTSSession;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.transformer.IPluginer;

import java.sql.Types;
import java.util.List;
import java.util.regex.Matcher;

public class SQLServerDmDialectAdapter extends DialectAdapter {

	public SQLServerDmDialectAdapter(IPluginer transformer) {
		super(transformer);
	}

	/**
	 * @describe 初始化sqlserver数据类型映射dameng的数据类型
	 */
	@Override
	protected void initDataTypeMap() {
		// Keys are upper-case SQL Server type names. getDestTypeDefinition looks them up in upper
		// case and falls back to the source name when a key is missing.
		dataTypeMap.put("NCHAR", "NCHAR");
		dataTypeMap.put("NVARCHAR", "NVARCHAR");
		dataTypeMap.put("NTEXT", "TEXT");
		dataTypeMap.put("TINYINT", "SMALLINT");
		dataTypeMap.put("UNIQUEIDENTIFIER", "VARCHAR");
		dataTypeMap.put("TIMESTAMP", "BINARY");
		dataTypeMap.put("SMALLDATETIME", "TIMESTAMP");
		dataTypeMap.put("DATETIME", "TIMESTAMP");
		dataTypeMap.put("DATETIME2", "TIMESTAMP");
		dataTypeMap.put("SMALLMONEY", "DECIMAL");
		dataTypeMap.put("SQL_VARIANT", "TEXT");
		dataTypeMap.put("MONEY", "DECIMAL");
		dataTypeMap.put("BOOL", "BIT");
		dataTypeMap.put("BOOLEAN", "BIT");
		dataTypeMap.put("XML", "XMLTYPE");
		dataTypeMap.put("SYSNAME", "VARCHAR");
		dataTypeMap.put("DATETIMEOFFSET", "TIMESTAMP WITH TIME ZONE");
		dataTypeMap.put("FLOAT", "DOUBLE");
		dataTypeMap.put("HIERARCHYID", "VARCHAR");
	}

	@Override
	public boolean destObjectNameToUpperCase() {
		return true;
	}

	/**
	 * @param transformItem
	 * @param sourceColumn
	 * @param destColumn
	 * @param defaultValue
	 * @return
	 * @describe 返回转换后的表字段默认值
	 */
	@Override
	public String getDefaultValue(BaseItem transformItem, Column sourceColumn, Column destColumn, String defaultValue) {
		// A null default means the column has none, so null is returned before any conversion.
		if (defaultValue == null) {
			return null;
		}
		// The syntax converter works on the raw text, and then transfromDefault strips any CREATE
		// DEFAULT ... AS wrapper. The base class and the trimming below therefore see only the
		// bare expression.
		defaultValue = transfromDefault(processConvertFuncInDefVal(defaultValue));
		defaultValue = super.getDefaultValue(transformItem, sourceColumn, destColumn, defaultValue);
		int columnType = sourceColumn.getColumnType();
		switch (columnType) {
		case Types.BIT:
		case Types.TINYINT:
		case Types.BIGINT:
		case Types.NUMERIC:
		case Types.DECIMAL:
		case Types.INTEGER:
		case Types.SMALLINT:
		case Types.FLOAT:
		case Types.REAL:
		case Types.DOUBLE:
			// For numeric types, a blank default gives no default at all. Otherwise one trailing
			// quote or parenthesis and then one leading one are removed, so "((0))" becomes "(0)"
			// and "('1')" becomes "'1'".
			defaultValue = defaultValue.trim();
			int length = defaultValue.length();
			if (length == 0) {
				return null;
			}
			/* 去除默认值两边的'或(符号 */
			if ((defaultValue.charAt(length - 1) == '\'') || (defaultValue.charAt(length - 1) == ')')) {
				defaultValue = defaultValue.substring(0, length - 1);
			}
			if ((defaultValue.charAt(0) == '\'') || (defaultValue.charAt(0) == '(')) {
				defaultValue = defaultValue.substring(1);
			}
			break;
		default:
			/* String值默认值为空字符串'' */
			if (defaultValue.length() == 0) {
				defaultValue = "''";
				break;
			}
			// One pair of enclosing parentheses is removed and then an N or n prefix is dropped,
			// so "(N'abc')" becomes "'abc'"; the result is left trimmed once either step applies.
			if (defaultValue.trim().charAt(0) == '(' && defaultValue.trim().endsWith(")")) {
				defaultValue = defaultValue.trim().substring(1, defaultValue.trim().length() - 1);
			}
			if (defaultValue.trim().startsWith("N'") || defaultValue.trim().startsWith("n'")) {
				defaultValue = defaultValue.trim().substring(1, defaultValue.trim().length());
			}
			break;
		}
		return defaultValue;
	}

	/**
	 * @param defaultValue
	 * @return
	 * @describe 将sqlserver字段默认值转换为达梦的默认值
	 */
	private String transfromDefault(String defaultValue) {
		if (StringUtil.isEmpty(defaultValue))
			return defaultValue;
		// For example, "CREATE DEFAULT [d1] AS 0;" first gets double quotes in place of the
		// brackets. It then loses CREATE, DEFAULT, the quoted name and AS, and finally its
		// semicolon, leaving 0.
		try {
			String midValue = null;
			int index = 0;
			// 替换[]符号
			defaultValue = defaultValue.replaceAll("\\[", "\"");
			defaultValue = defaultValue.replaceAll("]", "\"");
			String value = defaultValue.trim();
			// 格式校验，以CREATE开头
			midValue = checkHeadAndCut(value, "CREATE");
			// On a mismatch checkHeadAndCut returns its untrimmed argument, and value is already
			// trimmed. Equality therefore means the keyword was absent, and the default is
			// returned with only its brackets replaced.
			if (midValue.equals(value))
				return defaultValue;
			value = midValue;
			// 格式校验，以DEFAULT开头
			midValue = checkHeadAndCut(value, "DEFAULT");
			if (midValue.equals(value))
				return defaultValue;
			value = midValue;
			// 名称以双引号引住时可能包含空格
			if (value.startsWith("\"")) {
				// 跳过到闭合的双引号之后
				index = value.indexOf("\"", 1);
				index += 1;
				if (index < 0) {
					return defaultValue;
				}
				value = value.substring(index, value.length()).trim();
			} else {
				// An unquoted name is dropped as the first token without being checked against any
				// keyword.
				midValue = checkHeadAndCut(value, null);
				value = midValue;
			}

			// 格式校验，以AS开头
			midValue = checkHeadAndCut(value, "AS");
			// AS is required; without it the whole default is kept as it stood after bracket
			// replacement.
			if (midValue.equals(value))
				return defaultValue;
			value = midValue;

			value = value.trim();
			// 如果以 ; 结尾则去除结尾的分号
			if (value.endsWith(";")) {
				return value.substring(0, value.length() - 1).trim();
			} else
				return value.trim();
		} catch (Exception e) {
			// Any exception falls back to defaultValue as it stood when the exception was thrown.
			e.printStackTrace();
			return defaultValue;
		}
	}

	/**
	 * @param defaultValue
	 * @return
	 * @describe 处理源中默认值中的转换函数
	 */
	private String processConvertFuncInDefVal(String defaultValue) {
		try {
			if (StringUtil.isEmpty(defaultValue))
				return defaultValue;
			// Any exception from fetching or running the syntax converter leaves the default
			// unchanged.
			return transformer.getSyntaxConvert().transformDefaultValue(defaultValue);
		} catch (Exception e) {
			/* 出现异常忽略 */
			return defaultValue;
		}
	}

	/**
	 * 
	 * @param str
	 * @param headStr
	 * @return
	 * @describe 判断str值是否已headStr作为关键字， 是的话则去除headStr
	 */
	private String checkHeadAndCut(String str, String headStr) {
		// A token ends at the first blank, CRLF or "--". Leading "--" lines are skipped up to
		// their line end, though a lone LF does not end a token. A headStr match ignores case. A null
		// headStr drops the first token unconditionally. A mismatch returns the original,
		// untrimmed argument.
		String oldStr = str;
		// For example, ("DEFAULT d1 AS 0", "default") finds the first blank at 7, matches ignoring
		// case and returns "d1 AS 0". With headStr "AS", the same call returns the argument
		// unchanged.
		str = str.trim();
		int blankIndex = 0;
		int lineIndex = 0;
		int noteIndex = 0;
		int minIndex = 0;
		while ((noteIndex = str.indexOf("--")) == 0) {
			int lineEnd = str.indexOf("\n");
			str = lineEnd < 0 ? "" : str.substring(lineEnd).trim();
		}
		// A missing delimiter counts as Integer.MAX_VALUE so that the minimum picks the nearest
		// one present. If none is present, the single remaining token is returned trimmed,
		// whatever headStr is.
		blankIndex = str.indexOf(" ") == -1 ? Integer.MAX_VALUE : str.indexOf(" ");
		lineIndex = str.indexOf("\r\n") == -1 ? Integer.MAX_VALUE : str.indexOf("\r\n");
		noteIndex = str.indexOf("--") == -1 ? Integer.MAX_VALUE : str.indexOf("--");

		minIndex = blankIndex < lineIndex ? (blankIndex < noteIndex ? blankIndex : noteIndex)
				: (lineIndex < noteIndex ? lineIndex : noteIndex);
		if (minIndex == Integer.MAX_VALUE) {
			return str;
		}
		if (headStr != null) {
			if (str.substring(0, minIndex).equalsIgnoreCase(headStr)) {
				str = str.substring(minIndex).trim();
				// A comment right after the keyword is skipped up to its line end, and the result
				// keeps that leading LF without another trim. A comment with no LF empties the
				// string.
				if (str.startsWith("--")) {
					str = str.indexOf("\n") < 0 ? "" : str.substring(str.indexOf("\n"));
				}
				return str;
			} else
				return oldStr;
		} else {
			str = str.substring(minIndex).trim();
			if (str.startsWith("--")) {
				str = str.indexOf("\n") < 0 ? "" : str.substring(str.indexOf("\n"));
			}
			return str;
		}
	}

	/**
	 * 
	 * @param sourceTypeCode
	 * @param sourceTypeName
	 * @param sourcePrecision
	 * @param sourceScale
	 * @param sourceAutoIncrement
	 * @return
	 * @describe 返回目标数据库的类型名
	 */
	@Override
	public String getDestTypeName(int sourceTypeCode, String sourceTypeName, int sourcePrecision, int sourceScale,
			boolean sourceAutoIncrement) {
		// For an auto-increment NUMERIC with scale 0, on a destination without numeric
		// auto-increment, precision 9 or less maps to INT and larger to BIGINT. NUMERIC(12,0)
		// becomes BIGINT.
		if (sourceAutoIncrement && sourceTypeCode == Types.NUMERIC) {
			// The destination session's isSupportNumberAuto flag decides this. When the flag is
			// true, or the scale is nonzero, the later rules apply.
			if (sourceScale == 0
					&& !((DTSSession) transformer.getMetaData().getDestSession()).isSupportNumberAuto()) {
				if (sourcePrecision < 10) {
					return "INT";
				} else {
					return "BIGINT";
				}
			}
		}
		// An auto-increment SMALLINT is widened to INT whatever the session settings are.
		if (sourceAutoIncrement && sourceTypeCode == Types.SMALLINT) {

			return "INT";
		}
		// 达梦7 geometry,geography 处理
		if ("geometry".equalsIgnoreCase(sourceTypeName)) {
			// The spatial type is qualified with the schema that Constant.getDmGeoSchema returns
			// for the geo2 private config value.
			return Constant.getDmGeoSchema(transformer.getMetaData().getPrivateConfig().geo2) + ".ST_GEOMETRY";
		}

		if ("geography".equalsIgnoreCase(sourceTypeName)) {
			return Constant.getDmGeoSchema(transformer.getMetaData().getPrivateConfig().geo2) + ".ST_GEOGRAPHY";
		}
		// varbinary 超过目标最大长度时使用 IMAGE
		if (sourceTypeCode == Types.VARBINARY) {
			// The length limit applies only when the destination dialect reports a positive
			// maximum. If that maximum were 8000, VARBINARY(9000) would become IMAGE and
			// NVARCHAR(9000) would become TEXT, while VARBINARY(100) would go on to the base
			// mapping.
			if ((transformer.getDestDialect().getMaxCharLength()) > 0 && (sourcePrecision > transformer.getDestDialect().getMaxCharLength())) {
				return "IMAGE";
			}
			// varchar、nvarchar 超过目标最大长度时使用 TEXT
		} else if ((sourceTypeCode == Types.VARCHAR || sourceTypeCode == Types.NVARCHAR)
				&& (transformer.getDestDialect().getMaxCharLength()) > 0 && (sourcePrecision > transformer.getDestDialect().getMaxCharLength())) {
			return "TEXT";
		}

		// Anything not matched above, including VARBINARY and VARCHAR within the limit, goes to
		// the base class mapping.
		return super.getDestTypeName(sourceTypeCode, sourceTypeName, sourcePrecision, sourceScale, sourceAutoIncrement);
	}

	/**
	 * @param sourceColumn 源列
	 * @param destColumn 目标列
	 * @return 返回达梦数据库列scale值
	 * @describe 返回达梦数据库列scale值
	 */
	@Override
	public int getDestScale(Column sourceColumn, Column destColumn) {
		// The source scale is kept as is, and destColumn is ignored.
		return sourceColumn.getScale();
	}

	/**
	 * @param table
	 * @param sourceCheckConstraint
	 * @return
	 * @describe 获取检查约束
	 */
	@Override
	public String getDestCheckInfo(Table table, CheckConstraint sourceCheckConstraint) {
		String str = sourceCheckConstraint.getCheckInfo();
		// SQL Server bracket quoting becomes double quotes before processExpColumn runs, so [qty]
		// > (0) becomes "qty" > (0).
		str = str.replaceAll("\\[", "\"");
		str = str.replaceAll("]", "\"");
		return processExpColumn(table, str);
	}

	/**
	 * 获取达梦数据库转换TRANSFORM_TABLES， TRANSFORM_VIEWS，
	 * TRANSFORM_PROCEDURE_FUNCTIONS, TRANSFORM_DATABASE_AND_SCHEMA_TRIGGERS时的schema对应的转换策略
	 */
	@Override
	public Strategy[] supportSchemaObjectStrategys() {
		// Six strategies are listed: plain creation plus the table, view, routine, trigger and
		// type transformations.
		return new Strategy[] { Strategy.CREATE, Strategy.TRANSFORM_TABLES, Strategy.TRANSFORM_VIEWS,
				Strategy.TRANSFORM_PROCEDURE_FUNCTIONS, Strategy.TRANSFORM_DATABASE_AND_SCHEMA_TRIGGERS,
				Strategy.TRANSFORM_TYPES };
	}

	/**
	 * 
	 * @param item
	 * @param sourceTable
	 * @param destTable
	 * @param strategys
	 * @return
	 * @describe 获取转换后的目标视图定义
	 */
	@Override
	protected String doGetDestViewDefinition(BaseItem item, Table sourceTable, Table destTable,
			List<StrategyConfig> strategys) {
		String temDef = null;
		try {
			// The body is converted as tsql and appended after the generated view head. Any
			// exception falls back to the base class definition.
			temDef = getConvertSql(sourceTable.getDefinition(), item, "tsql");
			String definition = getDestViewHead(sourceTable, destTable);
			definition += temDef;
			return definition;
		} catch (Exception e) {
			return super.doGetDestViewDefinition(item, sourceTable, destTable, strategys);
		}
	}

	/**
	 * 
	 * @param item
	 * @param sourceProcedure
	 * @param destProcedure
	 * @param strategys
	 * @return
	 * @describe 返回转换处理得到的值
	 */
	@Override
	public String getDestProcedureDefinition(BaseItem item, Procedure sourceProcedure, Procedure destProcedure,
			List<StrategyConfig> strategys) {
		String temDef = null;
		String destDefinition = null;
		try {
			destDefinition = getDestProcedureHead(sourceProcedure, destProcedure);
			temDef = getConvertSql(sourceProcedure.getDefinition(), item, "tsql");
			// The head is spliced in and addDeterministicForDmFun is applied only when
			// doConvertSql allows it and the parse type is not tsql. Otherwise the converted body
			// is simply appended to the head.
			if (doConvertSql(item) && !isParseType("tsql")) {

				if (!temDef.contains(BaseParseTreeVisitor.REMOVE_HEAD_COMMENT)) {
					destDefinition += temDef;
				} else {

					// When the converted text contains the REMOVE_HEAD_COMMENT marker, the head
					// goes in at that marker. The marker is followed by a block comment end, a
					// line break, the head and a line break, and then a new block comment opens.
					// quoteReplacement keeps any $ or \ in the head literal.
					destDefinition = temDef.replaceFirst(BaseParseTreeVisitor.REMOVE_HEAD_COMMENT, Matcher.quoteReplacement(BaseParseTreeVisitor.REMOVE_HEAD_COMMENT + BaseParseTreeVisitor.BLOCK_COMMENT_END
							+ StringUtil.LINE_SEPARATOR + destDefinition + StringUtil.LINE_SEPARATOR + "/*"));
				}
				// Any item type other than PROCEDURE is passed to addDeterministicForDmFun
				// together with the strategy list.
				if (destProcedure.getType() != ItemType.PROCEDURE) {
					destDefinition = addDeterministicForDmFun(destDefinition, strategys);
				}
			} else {
				destDefinition += temDef;
			}
			return destDefinition;
		} catch (Exception e) {
			// On any exception the source definition is returned unconverted.
			return sourceProcedure.getDefinition();
		}
	}

	/**
	 * 
	 * @param item
	 * @param sourceTrigger
	 * @param destTrigger
	 * @param triggerName
	 * @return
	 * @describe 返回触发器转换后的值
	 */
	@Override
	public String getDestTriggerDefinition(BaseItem item, Trigger sourceTrigger, Trigger destTrigger, String triggerName) {
		// This setting, read once, decides the case of the table name in the ON clause.
		boolean toUpperCase = transformer.getMetaData().isDestObjectNameToUpperCase();
		String temDef = null;
		try {
			StringBuffer destDefinition = new StringBuffer();
			temDef = getConvertSql(sourceTrigger.getTriggerBody(), item, "tsql");
			if (doConvertSql(item) && !isParseType("tsql")) {
				// In both branches the converted body is set on destTrigger before
				// getDestTriggerHead is called.
				destTrigger.setTriggerBody(temDef);
				String head = getDestTriggerHead(sourceTrigger, destTrigger, triggerName);
				destDefinition.append(head);
				if (sourceTrigger.getTriggerType() == Trigger.TRIGGER_TYPE_TABLE) {
					destDefinition.append(StringUtil.LINE_SEPARATOR);
					String occur = null;
					// An EType of 'B' gives BEFORE and any other value gives AFTER. For example,
					// 'B' with event INSERT on table t, with upper case on, yields BEFORE INSERT
					// ON, then the qualified name of T, then FOR EACH ROW.
					if (sourceTrigger.getEType() == 'B') {
						occur = "BEFORE";
					} else {
						occur = "AFTER";
					}
					destDefinition.append(occur).append(" ").append(sourceTrigger.getTriggerEvent()).append(" ON ");
					String tableName = transformer.getDestDialect().getFullObjectName(null, destTrigger.getSchemaName(),
							toUpperCase ? sourceTrigger.getTableName().toUpperCase() : sourceTrigger.getTableName());
					destDefinition.append(tableName).append(" FOR EACH ROW");
				}
				// View triggers get an instead of clause with the same naming and case rules. A
				// trigger that is neither table nor view type gets only the head.
				if (sourceTrigger.getTriggerType() == Trigger.TRIGGER_TYPE_VIEW) {
					destDefinition.append(StringUtil.LINE_SEPARATOR);
					destDefinition.append(" instead of ");
					destDefinition.append(" ").append(sourceTrigger.getTriggerEvent()).append(" ON ");
					String tableName = transformer.getDestDialect().getFullObjectName(null, destTrigger.getSchemaName(),
							toUpperCase ? sourceTrigger.getTableName().toUpperCase() : sourceTrigger.getTableName());
					destDefinition.append(tableName).append(" FOR EACH ROW");
				}
			} else {
				destTrigger.setTriggerBody(temDef);
				String head = getDestTriggerHead(sourceTrigger, destTrigger, triggerName);
				destDefinition.append(head);
			}
			// In the try path the converted body always follows the head on a new line.
			destDefinition.append(StringUtil.LINE_SEPARATOR);
			destDefinition.append(temDef);
			return destDefinition.toString();
		} catch (Exception e) {
			return sourceTrigger.getDefinition();
		}
	}

	/**
	 * 
	 * @param sourceType 源数据类型
	 * @param destType 目的类型
	 * @param isTypeBody 是否为类型体
	 * @describe 获取目标数据库类型的定义
	 */
	@Override
	public String getDestTypeDefinition(DMType sourceType, DMType destType, boolean isTypeBody) {
		// With upper case on, destType is renamed to the upper-cased source name before the
		// qualified class name is built from it.
		boolean toUpperCase = transformer.getMetaData().isDestObjectNameToUpperCase();
		if (toUpperCase) {
			destType.setName(sourceType.getName().toUpperCase());
		}
		String className = transformer.getDestDialect().getFullObjectName(null, destType.getSchemaName(), destType.getName());
		StringBuilder bodyDefinition = new StringBuilder();
		//AS后面部分的定义 (bodyDefinition)
		if (isTypeBody) {
			// A type body request produces an empty string, so only type specifications are
			// generated.
			return bodyDefinition.toString();
		}

		if (sourceType.isAssembly()) {
			bodyDefinition.append(sourceType.getBodyDefinition());
		} else if ((sourceType.isTable())) {
			// Table types become OBJECT types. Every column takes its own precision and scale, as
			// far as its destination type accepts them, and commas go only between columns.
			int count = 0;
			bodyDefinition.append(" AS OBJECT").append("(").append(StringUtil.LINE_SEPARATOR);
			for (Column column : sourceType.getColumns()) {
				count++;
				// 映射
				String destTypeName = dataTypeMap.get(column.getColumnTypeName().toUpperCase());
				if (StringUtil.isEmpty(destTypeName)) {
					destTypeName = column.getColumnTypeName().toUpperCase();
				}
				bodyDefinition.append(toUpperCase ? column.getColumnName().toUpperCase() : column.getColumnName());
				bodyDefinition.append(" ").append(destTypeName);
				// Scale is written only inside the precision parentheses, so a column with zero
				// precision gets neither.
				if (column.getPrecision() > 0 && SQLUtil.canModifyPrecision(destTypeName)) {
					bodyDefinition.append("(").append(column.getPrecision());
					if (column.getScale() > 0 && SQLUtil.canModifyScale(destTypeName)) {
						bodyDefinition.append(",").append(column.getScale());
					}
					bodyDefinition.append(")");
				}
				if (count < sourceType.getColumns().size()) {
					bodyDefinition.append(",").append(StringUtil.LINE_SEPARATOR);
				}
			}
			bodyDefinition.append(")");
		} else {
			// Alias types map their base type the same way. They then append (p,s), (p) or (s),
			// depending on what SQLUtil says the destination type accepts, and each part only when
			// it is positive.
			String destTypeName = dataTypeMap.get(sourceType.getBaseType().toUpperCase());
			if (StringUtil.isEmpty(destTypeName)) {
				destTypeName = sourceType.getBaseType().toUpperCase();
			}
			bodyDefinition.append("AS ").append(destTypeName);
			boolean canModifyPrecision = SQLUtil.canModifyPrecision(destTypeName);
			boolean canModifyScale = SQLUtil.canModifyScale(destTypeName);
			if (canModifyPrecision && canModifyScale) {
				if (sourceType.getPreision() > 0) {
					bodyDefinition.append("(").append(sourceType.getPreision());
					if (sourceType.getScale() > 0) {
						bodyDefinition.append(",").append(sourceType.getScale());
					}
					bodyDefinition.append(")");
				}
			} else if (canModifyPrecision) {
				if (sourceType.getPreision() > 0) {
					bodyDefinition.append("(").append(sourceType.getPreision()).append(")");
				}
			} else if (canModifyScale) {
				if (sourceType.getScale() > 0) {
					bodyDefinition.append("(").append(sourceType.getScale()).append(")");
				}
			}
		}

		//构造头部的定义(typeSqlHead)
		String typeSqlHead = null;
		// destType.isReplace selects CREATE OR REPLACE TYPE instead of CREATE TYPE, and the body
		// follows the qualified name after one space.
		if (destType.isReplace()) {
			typeSqlHead = "CREATE OR REPLACE TYPE " + className + " ";
		} else {
			typeSqlHead = "CREATE TYPE " + className + " ";
		}
		return typeSqlHead + bodyDefinition.toString();
	}
}
