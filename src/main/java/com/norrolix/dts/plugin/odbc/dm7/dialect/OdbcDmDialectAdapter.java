/*
 * Maps source column types to destination types and adjusts default values, view bodies and check
 * constraints for the destination. initDataTypeMap fills dataTypeMap with a base set of entries.
 * refreshDataTypeMap later adds entries for one source database kind to that same map; SourcePage
 * calls it after connecting. The default-value, view-body and check-constraint methods each take
 * one source item and return the text to use at the destination.
 */
package com.norrolix.dts.plugin.odbc.dm7.dialect;

import java.sql.Types;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.dialect.DialectAdapter;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.CheckConstraint;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.model.Table;
import com.norrolix.dts.core.transformer.ITransformer;

public class OdbcDmDialectAdapter extends DialectAdapter{
	
	public OdbcDmDialectAdapter(ITransformer transformer) {
		super(transformer);
	}

	/**
	 * Base entries that hold for every source. In each put, the key is the name taken from the
	 * source and the value is the destination type it becomes.
	 */
	@Override
	protected void initDataTypeMap() {
		dataTypeMap.put("COUNTER","INT"); //自增
		dataTypeMap.put("LONGCHAR","TEXT");
		dataTypeMap.put("LONGBINARY","LONGVARBINARY");
		dataTypeMap.put("GUID","BINARY"); //Globally Unique Identifier
		dataTypeMap.put("CURRENCY","MONEY");
		dataTypeMap.put("BYTE","SMALLINT");
		dataTypeMap.put("BOOL","BIT");
		dataTypeMap.put("BOOLEAN","BIT");
	}
	
	/**
	 * Adds entries only for the exact strings "SQLServer", "MySQL", "Oracle" and "Postgresql"; any
	 * other string adds nothing, and null throws. Entries are added to the base map and never
	 * removed, so calling this again for another kind keeps the earlier entries. A key written by
	 * two branches, such as DATETIME, keeps the value from the last call.
	 */
	public void refreshDataTypeMap(String dbType) {
		if(dbType.equals("SQLServer")) {
			dataTypeMap.put("NCHAR","CHAR");
			dataTypeMap.put("NVARCHAR","VARCHAR");
			dataTypeMap.put("NTEXT","TEXT");
			dataTypeMap.put("TINYINT","SMALLINT");
			dataTypeMap.put("UNIQUEIDENTIFIER","VARCHAR");
			dataTypeMap.put("TIMESTAMP","BINARY");
			dataTypeMap.put("SMALLDATETIME","TIMESTAMP");
			dataTypeMap.put("DATETIME","TIMESTAMP");
			dataTypeMap.put("SMALLMONEY","MONEY");
			dataTypeMap.put("SQL_VARIANT","TEXT");
		}else if(dbType.equals("MySQL")) {
			dataTypeMap.put("SET","CHAR");
			dataTypeMap.put("ENUM","CHAR");
			dataTypeMap.put("MEDIUMINT","INT");
			dataTypeMap.put("DATETIME","TIMESTAMP");
			dataTypeMap.put("YEAR","CHAR");
			dataTypeMap.put("MEDIUMBLOB","BLOB");
			dataTypeMap.put("LONGBLOB","BLOB");
			dataTypeMap.put("TINYBLOB","BLOB");
			dataTypeMap.put("TINYTEXT","CLOB");
			dataTypeMap.put("MEDIUMTEXT","CLOB");
			dataTypeMap.put("LONGTEXT","CLOB");
			dataTypeMap.put("TINYINT UNSIGNED","INT");
			dataTypeMap.put("SMALLINT UNSIGNED","INT");
			dataTypeMap.put("MEDIUMINT UNSIGNED","INT");
			dataTypeMap.put("INT UNSIGNED","INT");
			dataTypeMap.put("INTEGER UNSIGNED","INT");
			dataTypeMap.put("BIGINT UNSIGNED","BIGINT");
		}else if(dbType.equals("Oracle")) {
			dataTypeMap.put("VARCHAR2","VARCHAR");
			dataTypeMap.put("NCHAR","CHAR");
			dataTypeMap.put("NVARCHAR2","VARCHAR");
			dataTypeMap.put("LONG","TEXT");
			dataTypeMap.put("NUMBER","NUMBER");
			dataTypeMap.put("RAW","VARBINARY");
			dataTypeMap.put("LONG RAW","LONGVARBINARY");
			dataTypeMap.put("NCLOB","CLOB");
			dataTypeMap.put("BFILE","LONGVARBINARY");
			dataTypeMap.put("NROWID","VARBINARY");
			dataTypeMap.put("ROWID","BINARY");
			dataTypeMap.put("DATE","TIMESTAMP");
			dataTypeMap.put("UROWID","VARBINARY");
			dataTypeMap.put("AQ$_SUBSCRIBERS","LONGVARBINARY");
		}else if(dbType.equals("Postgresql")) {
			dataTypeMap.put("FLOAT4","FLOAT");
			dataTypeMap.put("FLOAT8","FLOAT");
			dataTypeMap.put("INT2","SMALLINT");
			dataTypeMap.put("INT4","INT");
			dataTypeMap.put("INT8","BIGINT");
			dataTypeMap.put("BPCHAR","CHAR");
		}
	}
	
	/**
	 * 排除默认值中出现的括号、单引号
	 */
	@Override
	public String getDefaultValue(BaseItem transformItem, Column sourceColumn, Column destColumn, String defaultValue) {
		// The base class result is cleaned further; a null result is passed through unchanged.
		defaultValue = super.getDefaultValue(transformItem, sourceColumn, destColumn, defaultValue);
		if (defaultValue == null)
			return null;
		switch (sourceColumn.getColumnType()) {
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
			// For numeric types, one trailing quote or ')' and then one leading quote or '(' are
			// removed. So "(5)" becomes "5", but "((0))" only becomes "(0)".
			defaultValue=defaultValue.trim();
			int length = defaultValue.length();
			// An all-blank value becomes null, which also keeps charAt from reading an empty
			// string.
			if (length == 0)
				return null;
			if (defaultValue.charAt(length - 1) == '\''||defaultValue.charAt(length - 1) == ')') {
				defaultValue = defaultValue.substring(0, length - 1);
			}
			if (defaultValue.charAt(0) == '\''||defaultValue.charAt(0) == '(') {
				defaultValue = defaultValue.substring(1);
			}
			break;
		default:
			// An empty non-numeric default becomes two single quotes, and the N-prefix check below
			// is skipped. A value of only spaces is not empty here and comes back unchanged.
			if(defaultValue.length()==0) {
				defaultValue= "''";
				break;
	        } else if (defaultValue.trim().length() > 0 && defaultValue.trim().charAt(0) == '(' && defaultValue.trim().endsWith(")")) {//defaultValue可能为'(N'男')'
	        	defaultValue = defaultValue.trim().substring(1, defaultValue.trim().length() - 1);
	        }
			if(defaultValue.trim().startsWith("N'") || defaultValue.trim().startsWith("n'")) {
				defaultValue = defaultValue.trim().substring(1, defaultValue.trim().length());
			}
			break;
		}
		return defaultValue;
	}

	/**
	 * Returns null when the definition starts with "create" in any letter case; otherwise returns
	 * the text unchanged. Leading spaces are not trimmed, so " CREATE ..." is returned as is.
	 */
	public String getViewBody(String sourceViewDefinition) {
		if(sourceViewDefinition.toLowerCase().startsWith("create")) {
			return null;
		}else {
			return sourceViewDefinition;
		}
	}
	
	/**
	 * Square brackets and backticks become double quotes, so "[Age] > 0" becomes "\"Age\" > 0".
	 * Quoted names are uppercased only when the destination requires upper-case names, and the
	 * result is then passed to processExpColumn.
	 */
	public String getDestCheckInfo(Table sourceTable,CheckConstraint sourceCheckConstraint) {
		String destCkInfo = sourceCheckConstraint.getCheckInfo();
		//DM中的字段名只能是双引号，字段名中不要有中括号和反引号
		destCkInfo = destCkInfo.replaceAll("\\[", "\"");
		destCkInfo = destCkInfo.replaceAll("]", "\"");
		destCkInfo = destCkInfo.replaceAll("`", "\"");
		if(transformer.getMetaData().isDestObjectNameToUpperCase()) {
			destCkInfo = StringUtil.replaceAllToUpperCase(destCkInfo,"\"[^\"]+\"",false);//将双引号中的字段名转换成大写
		}
		return processExpColumn(sourceTable,destCkInfo);
	}

}
