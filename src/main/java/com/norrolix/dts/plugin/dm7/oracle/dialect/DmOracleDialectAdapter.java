/*
 * Adapts source schema objects into definitions for an Oracle-style destination dialect. It maps
 * source type names to destination type names, sets precision and scale for integer and INTERVAL
 * types, rewrites default values, and removes a trailing semicolon from view text. It also
 * rebuilds procedure and function DDL. For ordinary routines it renames schema and routine
 * qualifiers in the header text before the body and can run a configured script over the body; for
 * external routines it builds a new CREATE OR REPLACE ... AS EXTERNAL statement. The inherited
 * transformer supplies the destination dialect and the naming metadata.
 */
package com.norrolix.dts.plugin.dm7.oracle.dialect;

import com.norrolix.common.script.ScriptEngineFactory;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.Constant;
import com.norrolix.dts.core.dialect.DialectAdapter;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.model.ItemType;
import com.norrolix.dts.core.model.Parameter;
import com.norrolix.dts.core.model.Procedure;
import com.norrolix.dts.core.model.Strategy;
import com.norrolix.dts.core.model.StrategyConfig;
import com.norrolix.dts.core.model.Table;
import com.norrolix.dts.core.transformer.ITransformer;

import java.sql.Types;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.script.ScriptEngine;

public final class DmOracleDialectAdapter extends DialectAdapter {
	public DmOracleDialectAdapter(ITransformer transformer) {
		super(transformer);
	}

	@Override
	protected void initDataTypeMap() {
		// Whole-number types all collapse to NUMBER. getDestPrecision then gives INTEGER/INT,
		// BIGINT, TINYINT/BYTE and SMALLINT their own digit counts so the destination column can
		// still hold each range.
		dataTypeMap.put("TEXT", "CLOB");
		dataTypeMap.put("LONGVARCHAR", "CLOB");
		dataTypeMap.put("NUMERIC", "NUMBER");
		dataTypeMap.put("DECIMAL", "NUMBER");
		dataTypeMap.put("DEC", "NUMBER");
		dataTypeMap.put("MONEY", "NUMBER");
		dataTypeMap.put("BIT", "NUMBER");
		dataTypeMap.put("BOOLEAN", "NUMBER");
		dataTypeMap.put("BOOL", "NUMBER");
		dataTypeMap.put("INTEGER", "NUMBER");
		dataTypeMap.put("INT", "NUMBER");
		dataTypeMap.put("BIGINT", "NUMBER");
		dataTypeMap.put("TINYINT", "NUMBER");
		dataTypeMap.put("BYTE", "NUMBER");
		dataTypeMap.put("SMALLINT", "NUMBER");
		dataTypeMap.put("DOUBLE", "FLOAT");
		dataTypeMap.put("DATE", "DATE");
		dataTypeMap.put("TIME", "DATE");
		dataTypeMap.put("DATETIME", "TIMESTAMP");
		dataTypeMap.put("TIMESTAMP", "TIMESTAMP");
		dataTypeMap.put("BINARY", "RAW");
		dataTypeMap.put("VARBINARY", "RAW");
		dataTypeMap.put("IMAGE", "BLOB");
		dataTypeMap.put("LONGVARBINARY", "BLOB");
		dataTypeMap.put("VARCHAR2", "VARCHAR2");
		dataTypeMap.put("VARCHAR", "VARCHAR2");
		dataTypeMap.put("CHAR", "CHAR");
		dataTypeMap.put("TIMESTAMP WITH TIME ZONE", "TIMESTAMP WITH TIME ZONE");
		dataTypeMap.put("DATETIME WITH TIME ZONE", "TIMESTAMP WITH TIME ZONE");
		dataTypeMap.put("TIME WITH TIME ZONE", "TIMESTAMP WITH TIME ZONE");
		dataTypeMap.put("TIMESTAMP WITH LOCAL TIME ZONE", "TIMESTAMP WITH LOCAL TIME ZONE");
		// INTERVAL forms other than DAY TO SECOND and YEAR TO MONTH are stored as VARCHAR2 text.
		// getDestPrecision gives them length 50 and getDestScale gives them scale 0.
		dataTypeMap.put("INTERVAL YEAR", "VARCHAR2");
		dataTypeMap.put("INTERVAL MONTH", "VARCHAR2");
		dataTypeMap.put("INTERVAL DAY", "VARCHAR2");
		dataTypeMap.put("INTERVAL DAY TO HOUR", "VARCHAR2");
		dataTypeMap.put("INTERVAL DAY TO MINUTE", "VARCHAR2");
		dataTypeMap.put("INTERVAL HOUR", "VARCHAR2");
		dataTypeMap.put("INTERVAL HOUR TO MINUTE", "VARCHAR2");
		dataTypeMap.put("INTERVAL HOUR TO SECOND", "VARCHAR2");
		dataTypeMap.put("INTERVAL MINUTE", "VARCHAR2");
		dataTypeMap.put("INTERVAL MINUTE TO SECOND", "VARCHAR2");
		dataTypeMap.put("INTERVAL SECOND", "VARCHAR2");
		dataTypeMap.put("INTERVAL DAY TO SECOND", "INTERVAL DAY TO SECOND");
		dataTypeMap.put("INTERVAL YEAR TO MONTH", "INTERVAL YEAR TO MONTH");
		dataTypeMap.put("BFILE", "BFILE");
	}

	@Override
	public int getDestPrecision(BaseItem item, Column srcColumn, Column destColumn) {
		int precision = srcColumn.getPrecision();
		String datatype = srcColumn.getColumnTypeName().toUpperCase();
		// The name is upper-cased first, so the INTERVAL test ignores case. Digit counts match the
		// largest signed value of each width: INT 2147483647 has 10 digits, BIGINT
		// 9223372036854775807 has 19, SMALLINT 32767 has 5, and TINYINT has 3. Every other type
		// keeps the source precision, passed through adjustDestPrecision.
		if (datatype.indexOf("INTERVAL") != -1 && !datatype.equals("INTERVAL DAY TO SECOND")
				&& !datatype.equals("INTERVAL YEAR TO MONTH"))
			precision = 50;
		else if ("INTEGER".equalsIgnoreCase(datatype) || "INT".equalsIgnoreCase(datatype))
			precision = 10;
		else if ("BIGINT".equalsIgnoreCase(datatype))
			precision = 19;
		else if ("TINYINT".equalsIgnoreCase(datatype) || "BYTE".equalsIgnoreCase(datatype))
			precision = 3;
		else if ("SMALLINT".equalsIgnoreCase(datatype))
			precision = 5;
		else
			precision = adjustDestPrecision(item, srcColumn, destColumn, precision);
		return precision;
	}

	/**
	 * Rewrites schema qualifiers first, quoted form before unquoted, and then the routine name
	 * that follows a dot. The schema and name are inserted into regex patterns as they stand.
	 */
	private String replaceProcedureName(String plsql, Procedure srcProc, Procedure destProc) {
		String destFullProcName = transformer.getDestDialect().getFullObjectName(null, destProc.getSchemaName(),
				destProc.getName());
		plsql = plsql.replaceAll("\"" + srcProc.getSchemaName() + "\"\\.",
				"\"" + destProc.getSchemaName() + "\".");
		plsql = StringUtil.replaceAll(plsql, srcProc.getSchemaName() + "\\.",
				destProc.getSchemaName() + ".", false);
		plsql = StringUtil.replaceAll(plsql, "\"" + srcProc.getSchemaName() + "\".",
				destProc.getSchemaName() + ".", false);
		plsql = plsql.replaceAll("\\.\"" + srcProc.getName() + "\"",
				"\\." + "\"" + destProc.getName() + "\"");
		plsql = StringUtil.replaceAll(plsql, "\\." + srcProc.getName(), "\\." + destProc.getName(), false);
		plsql = StringUtil.replaceAll(plsql, "\"" + srcProc.getName() + "\"", destProc.getName(), false);

		// 过滤源过程名出现在注释中的情况
		Pattern pattern = Pattern.compile("(?ms)('(?:''|[^'])*')|--.*?$|/\\*.*?\\*/|#.*?$|");
		Matcher matcher = pattern.matcher(plsql);
		String removeChars = matcher.replaceAll("$1");
		// If no dot is left outside comments, the name is still unqualified, so it gets the
		// destination schema as a prefix. This happens whether the name appears in its quoted or
		// unquoted form.
		if (!removeChars.contains(".")) {
			if (removeChars.toUpperCase().contains("\"" + destProc.getName().toUpperCase() + "\"")) {
				plsql = StringUtil.replaceAll(plsql, "\"" + destProc.getName() + "\"", destFullProcName, false);
				plsql = StringUtil.replaceAll(plsql, srcProc.getName(), destProc.getName(), false);
				// 将其变换为 schema.destProcName
				plsql = StringUtil.replaceAll(plsql, destProc.getName(), destProc.getSchemaName() + "." + destProc.getName(),
						false);
			} else if (removeChars.toUpperCase().contains(destProc.getName().toUpperCase())) {
				// A space is appended so the whitespace-after part of the next pattern can match a
				// name at the very end. Whitespace around the name is then collapsed: "\n  P\n"
				// becomes " P ".
				plsql = (plsql + " ");
				plsql = StringUtil.replaceAll(plsql, "(\\s|\t|\r|\n)+" + destProc.getName() + "(\\s|\t|\r|\n)+",
						" " + destProc.getName() + " ", false);
				plsql = StringUtil.replaceAll(plsql, "\"" + destProc.getName() + "\"", destProc.getName(), false);
				plsql = StringUtil.replaceAll(plsql, srcProc.getName(), destProc.getName(), false);
				plsql = StringUtil.replaceAll(plsql, destProc.getName(),
						destProc.getSchemaName() + "." + destProc.getName(), false);
			}
		}
		return plsql;
	}

	@Override
	public String getDestProcedureDefinition(BaseItem item, Procedure srcProc, Procedure destProc,
			List<StrategyConfig> strategyConfigs) {
		// The name is upper-cased before the full object name is built, so the header and the
		// generated name agree.
		if (transformer.getMetaData().isDestObjectNameToUpperCase())
			destProc.setName(destProc.getName().toUpperCase());

		String destFullProcName = transformer.getDestDialect().getFullObjectName(null, destProc.getSchemaName(),
				destProc.getName());
		String definition = srcProc.getDefinition();
		StringBuilder ddl = new StringBuilder(64);

		if (!destProc.isExternal()) {
			// firstLine is everything before the first occurrence of the body. The body is then
			// re-cut from that offset, so it runs to the end of the definition.
			String body = SQLUtil.getObjectBody(definition, false);
			// 过程体之前的部分
			String firstLine = definition.substring(0, definition.indexOf(body));
			body = definition.substring(firstLine.length());
			// procedure parameter list
			String params = null;
			// The first '(' and first ')' in the header mark the parameter list. Example: "CREATE
			// PROCEDURE S.P(A INT) AS " splits into "CREATE PROCEDURE S.P", "(A INT)" and " AS ".
			// Only the first part is renamed, so parameter text is left untouched.
			int firstIndexleft = firstLine.indexOf('(');
			int first = firstIndexleft;
			int last = firstLine.indexOf(')');
			// With no parameter list, the whole header goes through replaceProcedureName.
			if (first == -1 || last == -1) {
				firstLine = replaceProcedureName(firstLine, srcProc, destProc);
				ddl.append(firstLine);
			} else {
				params = firstLine.substring(first, last + 1);
				String firstSub = firstLine.substring(0, first);
				String lastSub = firstLine.substring(last + 1);
				// 根据迁移策略中的命名方式 WITH SCHEMA WHEN CREATE
				if (Constant.WITH_SCHEMA_WHEN_CREATE) {
					firstSub = replaceProcedureName(firstSub, srcProc, destProc);
				} else {
					firstSub = firstSub.replaceAll("\"" + srcProc.getSchemaName() + "\"\\.",
							"\"" + destProc.getSchemaName() + "\".");
					firstSub = StringUtil.replaceAll(firstSub, srcProc.getSchemaName() + "\\.",
							destProc.getSchemaName() + ".", false);
					firstSub = StringUtil.replaceAll(firstSub, "\"" + srcProc.getSchemaName() + "\".",
							destProc.getSchemaName() + ".", false);
					firstSub = firstSub.replaceAll("\\.\"" + srcProc.getName() + "\"",
							"\\." + "\"" + destProc.getName() + "\"");
					firstSub = StringUtil.replaceAll(firstSub, "\\." + srcProc.getName(), "\\." + destProc.getName(),
							false);
					firstSub = StringUtil.replaceAll(firstSub, "." + "\"" + srcProc.getName() + "\"",
							"." + destProc.getName(), false);
				}
				ddl.append(firstSub).append(params).append(lastSub);
			}
			// 自动兼容转换
			if (StringUtil.isNotEmpty(destProc.getAutoCompatilityTransformScript())) {
				try {
					ScriptEngine scriptEngine = ScriptEngineFactory.createScriptEngine();
					// 导入两个类
					ScriptEngineFactory.setImportClasses(scriptEngine, new String[] { "java.util.regex.Matcher",
							"java.util.regex.Pattern" });
					scriptEngine.put("sourceDefinition", body);// plsql text
					String value = (String) scriptEngine.eval(destProc.getAutoCompatilityTransformScript());
					if (StringUtil.isNotEmpty(value)) {
						body = value;
					}
				} catch (Exception e) {
				}
			}
			ddl.append(body);
		} else {
			// Builds the statement in this order: CREATE OR REPLACE, then PROCEDURE or FUNCTION,
			// then the name, the parameter clause, AS EXTERNAL, LIBRARY funName, NAME "funName",
			// LANGUAGE and a semicolon.
			ddl.append("CREATE OR REPLACE ");

			// type 5: procedure
			if (destProc.getType() == ItemType.PROCEDURE) {
				ddl.append("PROCEDURE ");
			} else {
				ddl.append("FUNCTION ");
			}

			// Without the schema flag, the name is built without a schema.
			if (!Constant.WITH_SCHEMA_WHEN_CREATE) {
				destFullProcName = transformer.getDestDialect().getFullObjectName(null, null, destProc.getName());
			}
			// A quoted "schema"."name" pair is turned into unquoted schema.name.
			destFullProcName = StringUtil.replaceAll(destFullProcName,
					"\"" + destProc.getSchemaName() + "\"." + "\"" + destProc.getName() + "\"",
					destProc.getSchemaName() + "." + destProc.getName(), false);

			ddl.append(destFullProcName + ' ');
			Parameter[] params = srcProc.getParams();
			ddl.append(this.destDialect.getProcedureParamClause(params));
			ddl.append(" AS EXTERNAL");
			ddl.append(StringUtil.LINE_SEPARATOR);
			ddl.append("LIBRARY ").append(destProc.getFunName());
			ddl.append(StringUtil.LINE_SEPARATOR);
			ddl.append("NAME ").append("\"" + destProc.getFunName() + "\"");
			ddl.append(StringUtil.LINE_SEPARATOR);
			ddl.append("LANGUAGE ");
			// external types: 4 C, 2 JAVA, 3 DNET
			if (destProc.getExternalType() == Procedure.EXTERNAL_TYPE_C) {
				ddl.append(" C");
			} else if (destProc.getExternalType() == Procedure.EXTERNAL_TYPE_JAVA) {
				ddl.append(" JAVA");
			} else if (destProc.getExternalType() == Procedure.EXTERNAL_TYPE_DNET) {
				ddl.append(" DNET");
			}
			ddl.append(";");
		}

		return ddl.toString();
	}

	@Override
	public int getDestScale(Column srcColumn, Column destColumn) {
		int scale = srcColumn.getScale();
		String datatype = srcColumn.getColumnTypeName().toUpperCase();
		if (datatype.indexOf("INTERVAL") != -1 && !datatype.equals("INTERVAL DAY TO SECOND")
				&& !datatype.equals("INTERVAL YEAR TO MONTH"))
			scale = 0;
		return scale;
	}

	@Override
	public String getDefaultValue(BaseItem srcColumnItem, Column srcColumn, Column destColumn, String defaultValue) {
		// A null default stays null and skips the parent's handling. Every other value, changed or
		// not, goes on to super.getDefaultValue.
		if (defaultValue == null)
			return null;

		switch (srcColumn.getColumnType()) {
		case Types.DATE:
		case Types.TIMESTAMP:
			// An empty default on a date or timestamp column becomes the empty literal ''.
			if (defaultValue.length() == 0)
				defaultValue = "''";
			break;
		case Types.VARBINARY:
		case Types.BINARY:
		case Types.LONGVARCHAR:
		case Types.CHAR:
		case Types.VARCHAR:
		case Types.TIME:
			if (defaultValue.length() == 0)
				defaultValue = "''";
			// A binary default written as hex drops its 0x prefix: '0x1F' becomes "1F'" after
			// substring(3), and then '1F' once the quote is added back.
			if ((srcColumn.getColumnType() == Types.VARBINARY || srcColumn.getColumnType() == Types.BINARY)
					&& defaultValue.toUpperCase().startsWith("'0X")) {
				defaultValue = defaultValue.substring(3);
				defaultValue = "'" + defaultValue;
			}
			break;
		}
		return super.getDefaultValue(srcColumnItem, srcColumn, destColumn, defaultValue);
	}

	@Override
	protected String doGetDestViewDefinition(BaseItem item, Table srcTable, Table destTable,
			List<StrategyConfig> strategyConfigs) {
		String definition = super.doGetDestViewDefinition(item, srcTable, destTable, strategyConfigs);
		// The text is trimmed first, so a semicolon followed by whitespace is still found. Only
		// one trailing semicolon is removed.
		definition = definition.trim();
		// 去掉末尾的分号
		if (definition.endsWith(";"))
			definition = definition.substring(0, definition.length() - 1);
		return definition;
	}

	@Override
	public Strategy[] supportSchemaObjectStrategys() {
		// Schema-level object kinds this adapter can transform.
		return new Strategy[] { Strategy.TRANSFORM_TABLES, Strategy.TRANSFORM_VIEWS, Strategy.TRANSFORM_SEQUENCES,
				Strategy.TRANSFORM_SYNONYM, Strategy.TRANSFORM_PROCEDURE_FUNCTIONS };
	}

	@Override
	public Strategy[] supportDbObjectStrategys() {
		// Database-level object kinds this adapter can transform.
		return new Strategy[] { Strategy.TRANSFORM_SCHEMAS, Strategy.TRANSFORM_CONTEXTES,
				Strategy.TRANSFORM_DIRECTORIES };
	}

	@Override
	protected int adjustDestPrecision(BaseItem item, Column srcColumn, Column destColumn, int precision) {
		// The length is capped only for VARCHAR or CHAR destination columns, and only when the
		// destination reports a positive maximum. For example, with a maximum of 4000, a source
		// precision of 5000 becomes 4000.
		if ((destColumn.getColumnType() == Types.VARCHAR || destColumn.getColumnType() == Types.CHAR)
				&& transformer.getDestDialect().getMaxCharLength() > 0
				&& precision > transformer.getDestDialect().getMaxCharLength())
			precision = transformer.getDestDialect().getMaxCharLength();
		return precision;
	}
}
