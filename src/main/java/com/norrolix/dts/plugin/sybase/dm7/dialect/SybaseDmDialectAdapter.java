/*
 * Holds the Sybase-to-DM7 dialect rules. These are a map from Sybase type names to DM7 type names,
 * a false upper-case flag for destination names, the source scale kept unchanged, and cleanup of
 * default-value text. getDefaultValue first applies the base rules. It then strips one quote or
 * parenthesis from each end of numeric defaults, and outer parentheses or an N prefix from other
 * defaults.
 */
package com.norrolix.dts.plugin.sybase.dm7.dialect;

import com.norrolix.dts.core.dialect.DialectAdapter;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.transformer.IPluginer;

import java.sql.Types;

public class SybaseDmDialectAdapter extends DialectAdapter {

	public SybaseDmDialectAdapter(IPluginer transformer) {
		super(transformer);
	}

	@Override
	protected void initDataTypeMap() {
		// Keys are source type names and values are destination names; for example, TINYINT
		// becomes SMALLINT and DATETIME becomes TIMESTAMP.
		dataTypeMap.put("NCHAR", "NCHAR");
		dataTypeMap.put("NVARCHAR", "NVARCHAR");
		dataTypeMap.put("NTEXT", "TEXT");
		dataTypeMap.put("TINYINT", "SMALLINT");
		dataTypeMap.put("UNIQUEIDENTIFIER", "VARCHAR");
		dataTypeMap.put("TIMESTAMP", "VARBINARY");
		dataTypeMap.put("SMALLDATETIME", "TIMESTAMP");
		dataTypeMap.put("DATE", "DATE");
		dataTypeMap.put("DATETIME", "TIMESTAMP");
		dataTypeMap.put("SMALLMONEY", "NUMERIC");
		dataTypeMap.put("SQL_VARIANT", "TEXT");
		dataTypeMap.put("MONEY", "DECIMAL");
		dataTypeMap.put("BOOL", "BIT");
		dataTypeMap.put("BOOLEAN", "BIT");
		dataTypeMap.put("UNIVARCHAR", "VARCHAR");
		dataTypeMap.put("UNICHAR", "CHAR");
		dataTypeMap.put("UNSIGNED BIGINT", "NUMBER");
		dataTypeMap.put("UNSIGNED INT", "BIGINT");
		dataTypeMap.put("UNSIGNED SMALLINT", "INT");
		dataTypeMap.put("UNITEXT", "TEXT");
		dataTypeMap.put("REAL", "FLOAT");
	}

	@Override
	public boolean destObjectNameToUpperCase() {
		// Returning false reports that destination object names are not upper-cased.
		return false;
	}

	@Override
	public String getDefaultValue(BaseItem transformItem, Column sourceCol, Column destCol, String defaultValue) {
		defaultValue = super.getDefaultValue(transformItem, sourceCol, destCol, defaultValue);
		// A null from the base rules means there is no default, and it is returned as is.
		if (defaultValue == null) {
			return null;
		}
		switch (sourceCol.getColumnType()) {
		case Types.BIGINT:
		case Types.INTEGER:
		case Types.SMALLINT:
		case Types.TINYINT:
		case Types.BIT:
		case Types.DECIMAL:
		case Types.NUMERIC:
		case Types.DOUBLE:
		case Types.FLOAT:
		case Types.REAL:
			// Only one character is stripped at each end. "(5)" becomes "5" and "'5'" becomes "5",
			// while "('5')" loses only its outer parentheses and becomes "'5'". A blank default
			// becomes null.
			defaultValue = defaultValue.trim();
			int length = defaultValue.length();
			if (length == 0) {
				return null;
			}
			if (defaultValue.charAt(length - 1) == '\'' || defaultValue.charAt(length - 1) == ')') {
				defaultValue = defaultValue.substring(0, length - 1);
			}
			if (defaultValue.charAt(0) == '\'' || defaultValue.charAt(0) == '(') {
				defaultValue = defaultValue.substring(1);
			}
			break;
		default:
			// An empty non-numeric default becomes the empty literal ''.
			if (defaultValue.length() == 0) {
				defaultValue = "''";
			} else {
				// One layer of outer parentheses is removed, so "('abc')" becomes "'abc'".
				if (defaultValue.trim().charAt(0) == '(' && defaultValue.trim().endsWith(")")) {
					defaultValue = defaultValue.trim().substring(1, defaultValue.trim().length() - 1);
				}
				// A national-string prefix is dropped and the result is trimmed, so " N'abc'"
				// becomes "'abc'".
				if (defaultValue.trim().startsWith("N'") || defaultValue.trim().startsWith("n'")) {
					defaultValue = defaultValue.trim().substring(1, defaultValue.trim().length());
				}
			}
			break;
		}
		return defaultValue;
	}

	@Override
	public int getDestScale(com.norrolix.dts.core.model.Column sourceColumn, com.norrolix.dts.core.model.Column destColumn) {
		// The scale is copied from the source column whatever the destination type is.
		return sourceColumn.getScale();
	}
}
