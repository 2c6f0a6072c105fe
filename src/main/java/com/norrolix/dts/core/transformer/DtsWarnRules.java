/*
 * Builds the warning rules that flag where a column migration may lose meaning, then lets callers
 * pick rules by type. getAllRules starts from the per-plugin data type rules made by
 * getColumnDataTypeRules and appends four precision and scale rules that every plugin ID receives.
 * getColumnDataTypeRules tests the plugin ID against a chain of independent if blocks. An ID
 * matched by two blocks therefore collects the rules of both, and an ID matched by none yields an
 * empty list. getRules filters any list built this way, keeping only the rules whose type is among
 * those asked for.
 */
package com.norrolix.dts.core.transformer;

import com.norrolix.dts.core.model.DataSourceType;
import com.norrolix.dts.core.model.DtsWarnRule;
import com.norrolix.dts.core.model.PluginId;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class DtsWarnRules {
	/**
	 * Pattern appended after the source type name in getColumnDataTypeRules; {0} takes the source
	 * type and {1} the target type.
	 */
	private static final String MSG_SPECIALTYPECONVERT = "的{0}转成DM的{1}可能会丢失特性";
	/**
	 * Four-argument pattern: {0} is the source name, {1} the source type, {2} the target type
	 * whose range is exceeded, and {3} the target type used instead.
	 */
	private static final String MSG_MAXVALUE = "{0}的{1}类型支持的最大值超过DM的{2}最大值，所以映射为DM的{3}";
	

	/**
	 * Returns a new mutable list on each call, with the type rules first and the four general
	 * rules last, so a caller may add to it or filter it without affecting later calls.
	 */
	public static List<DtsWarnRule> getAllRules(int pluginId) {
		List<DtsWarnRule> rules=new ArrayList<DtsWarnRule>();
		//根据插件加载所有检测规则
		rules.addAll(getColumnDataTypeRules(pluginId));
		// The general rules keep their {0}, {1} and {2} placeholders unformatted; unlike the type
		// rules, nothing is substituted here.
		rules.add(new DtsWarnRule(DtsWarnRule.TYPE_COLUMN_PRECISION_MAX, null, null, "源列{0}精度{1}超出了目的支持的最大精度", 4, null, null));
		// This rule and the next carry a value "0" and an operator string ("<=" here, "<" below);
		// the precision-max and scale-versus-precision rules pass null in both positions.
		rules.add(new DtsWarnRule(DtsWarnRule.TYPE_COLUMN_PRECISION_LESS_EQUAL_0, "0", null, "源列{0}精度{1}小于等于0，但目的不支持", 4, "<=", null));
		rules.add(new DtsWarnRule(DtsWarnRule.TYPE_COLUMN_SCALE_LESS_0, "0", null, "源列{0}标度{1}小于0，但目的不支持", 4, "<", null));
		rules.add(new DtsWarnRule(DtsWarnRule.TYPE_COLUMN_SCALE_GREAT_PRECISION, null, null, "源列{0}标度{1}大于精度{2}，但目的不支持", 4, null, null));
		return rules;
	}
	
	/**
	 * Returns only TYPE_COLUMN_DATA_TYPE rules. Each is built from a source type, a target type, a
	 * message, 4 and two compare strings.
	 */
	private static List<DtsWarnRule> getColumnDataTypeRules(int pluginId) {
		List<DtsWarnRule> rules=new ArrayList<DtsWarnRule>();
		// 源库类型名 + 通用的类型转换提示
		String convertMsg = DataSourceType.getTypeName(PluginId.getSource(pluginId)) + MSG_SPECIALTYPECONVERT;
		// The rules in this block carry fixed messages rather than a formatted convertMsg.
		if (pluginId == PluginId.ORACLE_DM7) {
			rules.add(new DtsWarnRule(DtsWarnRule.TYPE_COLUMN_DATA_TYPE, "float", "float", "ORACLE的FLOAT是NUMBER的子类，DM中要兼容ORACLE的FLOAT的类型需要配置INI参数number_mode=1", 4, "=", "="));
			rules.add(new DtsWarnRule(DtsWarnRule.TYPE_COLUMN_DATA_TYPE, "date", "date", "ORACLE的DATE类型可以存储时分秒，DM中要兼容ORACLE的DATE类型需要配置INI参数compatible_mode=2", 4, "=", "="));
			rules.add(new DtsWarnRule(DtsWarnRule.TYPE_COLUMN_DATA_TYPE, "rowid", "rowid", "ORACLE的ROWID类型表示表中一行唯一地址，DM中也存在ROWID表示表中一行唯一地址,但由于存储结构不一样", 4, "=", "="));
		}
		if (pluginId == PluginId.MYSQL_DM7) {
			// The same source type appears twice with two targets and one shared message, giving
			// one rule per possible target.
			rules.add(new DtsWarnRule(DtsWarnRule.TYPE_COLUMN_DATA_TYPE, "char", "char", "MYSQL的CHAR类型需要主要MYSQL的配置读取是是否补齐空格，如果补给建议迁移为DM的CHAR,否则建议迁移为VARCHAR", 4, "=", "="));
			rules.add(new DtsWarnRule(DtsWarnRule.TYPE_COLUMN_DATA_TYPE, "char", "varchar", "MYSQL的CHAR类型需要主要MYSQL的配置读取是是否补齐空格，如果补给建议迁移为DM的CHAR,否则建议迁移为VARCHAR", 4, "=", "="));
			rules.add(new DtsWarnRule(DtsWarnRule.TYPE_COLUMN_DATA_TYPE, "enum", "varchar", MessageFormat.format(convertMsg, "ENUM", "VARCHAR"), 4, "=", "="));
			rules.add(new DtsWarnRule(DtsWarnRule.TYPE_COLUMN_DATA_TYPE, "set", "varchar", MessageFormat.format(convertMsg, "SET", "VARCHAR"), 4, "=", "="));
			rules.add(new DtsWarnRule(DtsWarnRule.TYPE_COLUMN_DATA_TYPE, "serial", "bigint", "MYSQL的SERIAL类型最大值超过了DM的BIGINT的最大值,可能存在部分数据不兼容问题", 4, "=", "="));
			rules.add(new DtsWarnRule(DtsWarnRule.TYPE_COLUMN_DATA_TYPE, "year", "int", MessageFormat.format(convertMsg, "YEAR", "INT"), 4, "=", "="));
		}
		// This plugin ID is also matched by the block at 59, so it collects both lists. That
		// includes two rules for source "money", one with target "decimal" and one with "number".
		if (pluginId== PluginId.POSTGRESQL_DM7) {
			rules.add(new DtsWarnRule(DtsWarnRule.TYPE_COLUMN_DATA_TYPE, "tinyint", "smallint", MessageFormat.format(MSG_MAXVALUE,"SQLSERVER","TINYINT","TINYINT","SMALLINT"), 4, "=", "="));
			rules.add(new DtsWarnRule(DtsWarnRule.TYPE_COLUMN_DATA_TYPE, "smallint", "int", "DM不支持SMALLINT类型自增列，所以SQLSERVER的SMALLINT映射为DM的INT", 4, "=", "="));
			rules.add(new DtsWarnRule(DtsWarnRule.TYPE_COLUMN_DATA_TYPE, "numeric", "int", "SQLSERVER的NUMERIC转换成了DM的INT", 4, "=", "="));
			rules.add(new DtsWarnRule(DtsWarnRule.TYPE_COLUMN_DATA_TYPE, "numeric", "bigint", "SQLSERVER的NUMERIC转换成了DM的BIGINT", 4, "=", "="));
			rules.add(new DtsWarnRule(DtsWarnRule.TYPE_COLUMN_DATA_TYPE, "timestamp", "binary", "SQLSERVER的timestamp与日期时间无关，是时间戳类型", 4, "=", "="));
			rules.add(new DtsWarnRule(DtsWarnRule.TYPE_COLUMN_DATA_TYPE, "rowversion", "binary", MessageFormat.format(convertMsg, "rowversion", "binary"), 4, "=", "="));
			rules.add(new DtsWarnRule(DtsWarnRule.TYPE_COLUMN_DATA_TYPE, "money", "decimal", MessageFormat.format(convertMsg, "money", "decimal"), 4, "=", "="));
			rules.add(new DtsWarnRule(DtsWarnRule.TYPE_COLUMN_DATA_TYPE, "smallmoney", "decimal", MessageFormat.format(convertMsg, "smallmoney", "decimal"), 4, "=", "="));
			rules.add(new DtsWarnRule(DtsWarnRule.TYPE_COLUMN_DATA_TYPE, "sql_variant", "text", MessageFormat.format(convertMsg, "sql_variant", "text"), 4, "=", "="));
			rules.add(new DtsWarnRule(DtsWarnRule.TYPE_COLUMN_DATA_TYPE, "uniqueidentifier", "varchar", MessageFormat.format(convertMsg, "uniqueidentifier", "varchar"), 4, "=", "="));
			rules.add(new DtsWarnRule(DtsWarnRule.TYPE_COLUMN_DATA_TYPE, "hierarchyid", "varchar", MessageFormat.format(convertMsg, "hierarchyid", "varchar"), 4, "=", "="));
		}
		// Rules shared by two plugin IDs. The interval rule below is the only one built with
		// "start_with" compare strings instead of "=".
		if (pluginId== PluginId.POSTGRESQL_DM7 || pluginId == PluginId.KINGBASE_DM7) {
			rules.add(new DtsWarnRule(DtsWarnRule.TYPE_COLUMN_DATA_TYPE, "interval", "interval", "源INTERVAL类型数据支持多种格式，无法完全转换为DM的INTERVRAL类型的数据格式", 4, "start_with", "start_with"));
			rules.add(new DtsWarnRule(DtsWarnRule.TYPE_COLUMN_DATA_TYPE, "money", "number", MessageFormat.format(convertMsg, "MONEY", "NUMBER"), 4, "=", "="));
			rules.add(new DtsWarnRule(DtsWarnRule.TYPE_COLUMN_DATA_TYPE, "point", "varchar", MessageFormat.format(convertMsg, "POINT", "VARCHAR"), 4, "=", "="));
			rules.add(new DtsWarnRule(DtsWarnRule.TYPE_COLUMN_DATA_TYPE, "line", "varchar", MessageFormat.format(convertMsg, "LINE", "VARCHAR"), 4, "=", "="));
			rules.add(new DtsWarnRule(DtsWarnRule.TYPE_COLUMN_DATA_TYPE, "lseg", "varchar", MessageFormat.format(convertMsg, "LSEG", "VARCHAR"), 4, "=", "="));
			rules.add(new DtsWarnRule(DtsWarnRule.TYPE_COLUMN_DATA_TYPE, "box", "varchar", MessageFormat.format(convertMsg, "BOX", "VARCHAR"), 4, "=", "="));
			rules.add(new DtsWarnRule(DtsWarnRule.TYPE_COLUMN_DATA_TYPE, "path", "varchar", MessageFormat.format(convertMsg, "PATH", "VARCHAR"), 4, "=", "="));
			rules.add(new DtsWarnRule(DtsWarnRule.TYPE_COLUMN_DATA_TYPE, "polygon", "varchar", MessageFormat.format(convertMsg, "POLYGON", "VARCHAR"), 4, "=", "="));
			rules.add(new DtsWarnRule(DtsWarnRule.TYPE_COLUMN_DATA_TYPE, "circle", "varchar", MessageFormat.format(convertMsg, "CIRCLE", "VARCHAR"), 4, "=", "="));
			rules.add(new DtsWarnRule(DtsWarnRule.TYPE_COLUMN_DATA_TYPE, "cidr", "varchar", MessageFormat.format(convertMsg, "CIDR", "VARCHAR"), 4, "=", "="));
			rules.add(new DtsWarnRule(DtsWarnRule.TYPE_COLUMN_DATA_TYPE, "inet", "varchar", MessageFormat.format(convertMsg, "INET", "VARCHAR"), 4, "=", "="));
			rules.add(new DtsWarnRule(DtsWarnRule.TYPE_COLUMN_DATA_TYPE, "macaddr", "varchar", MessageFormat.format(convertMsg, "MACADDR", "VARCHAR"), 4, "=", "="));
			rules.add(new DtsWarnRule(DtsWarnRule.TYPE_COLUMN_DATA_TYPE, "macaddr8", "varchar", MessageFormat.format(convertMsg, "MACADDR8", "VARCHAR"), 4, "=", "="));
			rules.add(new DtsWarnRule(DtsWarnRule.TYPE_COLUMN_DATA_TYPE, "uuid", "varchar", MessageFormat.format(convertMsg, "UUID", "VARCHAR"), 4, "=", "="));
			rules.add(new DtsWarnRule(DtsWarnRule.TYPE_COLUMN_DATA_TYPE, "tsvector", "text", MessageFormat.format(convertMsg, "TSVECTOR", "TEXT"), 4, "=", "="));
			rules.add(new DtsWarnRule(DtsWarnRule.TYPE_COLUMN_DATA_TYPE, "tsquery", "text", MessageFormat.format(convertMsg, "TSQUERY", "TEXT"), 4, "=", "="));
			rules.add(new DtsWarnRule(DtsWarnRule.TYPE_COLUMN_DATA_TYPE, "int4range", "varchar", MessageFormat.format(convertMsg, "INT4RANGE", "VARCHAR"), 4, "=", "="));
			rules.add(new DtsWarnRule(DtsWarnRule.TYPE_COLUMN_DATA_TYPE, "int8range", "varchar", MessageFormat.format(convertMsg, "INT8RANGE", "VARCHAR" ), 4, "=", "="));
			rules.add(new DtsWarnRule(DtsWarnRule.TYPE_COLUMN_DATA_TYPE, "numrange", "varchar", MessageFormat.format(convertMsg, "NUMRANGE" , "VARCHAR"), 4, "=", "="));
			rules.add(new DtsWarnRule(DtsWarnRule.TYPE_COLUMN_DATA_TYPE, "tsrange", "varchar", MessageFormat.format(convertMsg, "TSRANGE" , "VARCHAR"), 4, "=", "="));
			rules.add(new DtsWarnRule(DtsWarnRule.TYPE_COLUMN_DATA_TYPE, "tstzrange", "varchar", MessageFormat.format(convertMsg, "TSTZRANGE" , "VARCHAR"), 4, "=", "="));
			rules.add(new DtsWarnRule(DtsWarnRule.TYPE_COLUMN_DATA_TYPE, "daterange", "varchar", MessageFormat.format(convertMsg, "DATERANGE" , "VARCHAR"), 4, "=", "="));
			rules.add(new DtsWarnRule(DtsWarnRule.TYPE_COLUMN_DATA_TYPE, "array", "text", MessageFormat.format(convertMsg,"ARRAY", "TEXT"), 4, "=", "="));
			rules.add(new DtsWarnRule(DtsWarnRule.TYPE_COLUMN_DATA_TYPE, "oid", "varchar", MessageFormat.format(convertMsg, "OID", "VARCHAR"), 4, "=", "="));
		}
		
		
		if (pluginId== PluginId.DB2_DM7) {
			rules.add(new DtsWarnRule(DtsWarnRule.TYPE_COLUMN_DATA_TYPE, "graphic", "char", MessageFormat.format(convertMsg, "GRAPHIC", "CHAR"), 4, "=", "="));
			rules.add(new DtsWarnRule(DtsWarnRule.TYPE_COLUMN_DATA_TYPE, "vargraphic", "text", MessageFormat.format(convertMsg, "VARGRAPHIC" , "TEXT"), 4, "=", "="));
		}
		if (pluginId== PluginId.INFORMIX_DM7) {
			rules.add(new DtsWarnRule(DtsWarnRule.TYPE_COLUMN_DATA_TYPE, "byte", "blob", "INFORMIX的BYTE类型可以保存2GB长度的二进制数据，所以映射为DM的BLOB", 4, "=", "="));
			rules.add(new DtsWarnRule(DtsWarnRule.TYPE_COLUMN_DATA_TYPE, "money", "number", MessageFormat.format(convertMsg, "MONEY", "NUMBER"), 4, "=", "="));
		}
		if (pluginId== PluginId.SYBASE_DM7) {
			rules.add(new DtsWarnRule(DtsWarnRule.TYPE_COLUMN_DATA_TYPE, "unsigned bigint", "number", MessageFormat.format(MSG_MAXVALUE, "SYBASE", "UNSIGNED BIGINT" , "BIGINT", "NUMBER"), 4, "=", "="));
			rules.add(new DtsWarnRule(DtsWarnRule.TYPE_COLUMN_DATA_TYPE, "unsigned int", "bigint", MessageFormat.format(MSG_MAXVALUE, "SYBASE", "UNSIGNED INT" , "INT", "BIGINT"), 4, "=", "="));
			rules.add(new DtsWarnRule(DtsWarnRule.TYPE_COLUMN_DATA_TYPE, "unsigned smallint", "int", MessageFormat.format(MSG_MAXVALUE, "SYBASE", "UNSIGNED SMALLINT" , "SMALLINT", "INT"), 4, "=", "="));
		}
		if (pluginId== PluginId.OSCAR_DM7) {
			rules.add(new DtsWarnRule(DtsWarnRule.TYPE_COLUMN_DATA_TYPE, "name", "varchar", MessageFormat.format(convertMsg, "NAME", "VARCHAR") , 4, "=", "="));
		}
		if (pluginId== PluginId.DM6_DM7) {
			rules.add(new DtsWarnRule(DtsWarnRule.TYPE_COLUMN_DATA_TYPE, "money", "decimal", MessageFormat.format(convertMsg, "MONEY" , "DECIMAL"), 4, "=", "="));
		}
		// List order follows the order of the if blocks and of the add calls within each block.
		return rules;
	}
	
	/**
	 * Keeps each rule whose getType() equals any of the given types, in input order. A rule
	 * appears at most once even if its type is repeated in types. With no types the result is
	 * empty, and a null rules list throws NullPointerException from stream(). Example:
	 * getRules(getAllRules(id), DtsWarnRule.TYPE_COLUMN_DATA_TYPE) returns only the per-plugin
	 * type rules.
	 */
	public static List<DtsWarnRule> getRules(List<DtsWarnRule> rules,int... types) {
		List<DtsWarnRule> newRules = rules.stream().filter(rule->{
			for (int type : types) {
				if (type == rule.getType()) {
					return true;
				}
			}
			return false;
		}).collect(Collectors.toList());
		return newRules;
	}

	/**
	 * Runs getRules on an empty list with type 1, so it always prints 0.
	 */
	public static void main(String[] args) {
		List<DtsWarnRule> rules=new ArrayList<DtsWarnRule>();
		List<DtsWarnRule> newRules = getRules(rules, 1);
		System.out.println(newRules.size());
	}
}
