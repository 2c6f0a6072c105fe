/*
 * Builds the type mapping and DDL text rules that this transfer plugin applies to the destination
 * database. initDataTypeMap fills the inherited dataTypeMap, and its character-type entries depend
 * on the source session's "DbCharSet" value. Source INTERVAL types are handled by three parts
 * together: the map turns them into VARCHAR, getDestPrecision gives them 50 and getDestScale gives
 * them 0. View text and check-constraint text have their double quotes removed. No sequence DDL is
 * produced, and only the table and view strategies are offered.
 */
package com.norrolix.dts.plugin.dm7.sqlserver.dialect;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.dialect.DialectAdapter;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.CheckConstraint;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.model.Sequence;
import com.norrolix.dts.core.model.Strategy;
import com.norrolix.dts.core.model.StrategyConfig;
import com.norrolix.dts.core.model.Table;
import com.norrolix.dts.core.transformer.ITransformer;
import com.norrolix.tool.Globals;

import java.util.List;

public final class  DmSQLServerDialectAdapter extends DialectAdapter {

	public DmSQLServerDialectAdapter(ITransformer transformer) {
		super(transformer);

	}

	/**
	 * When "DbCharSet" equals the second entry of Globals.CHARSET_NAME_ARR_JAVA, character and
	 * text types map to the N-prefixed national types, and CHAR, VARCHAR and TEXT are remapped as
	 * well. In every other case, including a missing session or key, only CHARACTER, CLOB and
	 * LONGVARCHAR are mapped here.
	 */
	@Override
	protected void initDataTypeMap() {
			// Both the session and the key are checked for null before the value is cast to String
			// and compared.
			if (this.transformer.getMetaData().getSourceSession() != null
					&& this.transformer.getMetaData().getSourceSession().get("DbCharSet") != null) {
				if (StringUtil.equals(
						(String) this.transformer.getMetaData().getSourceSession().get("DbCharSet"), Globals.CHARSET_NAME_ARR_JAVA[1])) {
					dataTypeMap.put("CHARACTER", "NCHAR");
					dataTypeMap.put("CHAR", "NCHAR");
					dataTypeMap.put("VARCHAR", "NVARCHAR");
					dataTypeMap.put("CLOB", "NTEXT");
					dataTypeMap.put("TEXT", "NTEXT");
					dataTypeMap.put("LONGVARCHAR", "NTEXT");
				} else {
					dataTypeMap.put("CHARACTER", "CHAR");
					dataTypeMap.put("CLOB", "TEXT");
					dataTypeMap.put("LONGVARCHAR", "TEXT");
				}
			}else{
				dataTypeMap.put("CHARACTER", "CHAR");
				dataTypeMap.put("CLOB", "TEXT");
				dataTypeMap.put("LONGVARCHAR", "TEXT");				
			}

		// These entries apply whatever the charset is: date and timestamp variants collapse to
		// DATETIME, TIME variants become CHAR, and binary large objects become IMAGE.
		dataTypeMap.put("TINYINT", "SMALLINT");
		dataTypeMap.put("BYTE", "SMALLINT");
		dataTypeMap.put("DOUBLE", "FLOAT");
		dataTypeMap.put("DOUBLE PRECISION", "FLOAT");
		dataTypeMap.put("TIMESTAMP", "DATETIME");
		dataTypeMap.put("DATETIME", "DATETIME");
		dataTypeMap.put("DATE", "DATETIME");
		dataTypeMap.put("TIME", "CHAR");
		dataTypeMap.put("BLOB", "IMAGE");
		dataTypeMap.put("LONGVARBINARY", "IMAGE");
		dataTypeMap.put("TIME WITH TIME ZONE", "CHAR");
		dataTypeMap.put("TIMESTAMP WITH TIME ZONE", "DATETIME");
		dataTypeMap.put("DATETIME WITH TIME ZONE", "DATETIME");
		// for oracle interval type
		dataTypeMap.put("INTERVAL YEAR", "VARCHAR");
		dataTypeMap.put("INTERVAL MONTH", "VARCHAR");
		dataTypeMap.put("INTERVAL DAY", "VARCHAR");
		dataTypeMap.put("INTERVAL DAY TO HOUR", "VARCHAR");
		dataTypeMap.put("INTERVAL DAY TO MINUTE", "VARCHAR");
		dataTypeMap.put("INTERVAL HOUR", "VARCHAR");
		dataTypeMap.put("INTERVAL HOUR TO MINUTE", "VARCHAR");
		dataTypeMap.put("INTERVAL HOUR TO SECOND", "VARCHAR");
		dataTypeMap.put("INTERVAL MINUTE", "VARCHAR");
		dataTypeMap.put("INTERVAL MINUTE TO SECOND", "VARCHAR");
		dataTypeMap.put("INTERVAL SECOND", "VARCHAR");
		dataTypeMap.put("INTERVAL DAY TO SECOND", "VARCHAR");
		dataTypeMap.put("INTERVAL YEAR TO MONTH", "VARCHAR");

	}

	/**
	 * Matches "INTERVAL" anywhere in the upper-cased type name, so "interval day to second"
	 * returns 50. Every other type keeps the source precision unchanged.
	 */
	@Override
	public int getDestPrecision(BaseItem item, Column sourceColumn, Column destColumn) {
		int sourcePrecision = sourceColumn.getPrecision();
		String sourceColumnTypeName = sourceColumn.getColumnTypeName().toUpperCase();
		// 迁移oracle interval约束
		if (sourceColumnTypeName.indexOf("INTERVAL") != -1) {
			return 50;
		}
		return sourcePrecision;
	}

	/**
	 * Uses the same INTERVAL substring test as getDestPrecision; other types keep the source
	 * scale.
	 */
	@Override
	public int getDestScale(Column sourceColumn,
			Column destColumn) {
		int sourceScale = sourceColumn.getScale();
		String sourceColumnTypeName = sourceColumn.getColumnTypeName()
				.toUpperCase();
		// 迁移oracle interval约束
		if (sourceColumnTypeName.indexOf("INTERVAL") != -1) {
			return 0;
		}
		return sourceScale;
	}

	/**
	 * A null default stays null. The switch has only a default branch, so every column type
	 * follows the same path: an empty string becomes '' (a SQL empty-string literal), and "0"
	 * passes through unchanged.
	 */
	@Override
	public String getDefaultValue(BaseItem transformItem, Column sourceColumn, Column destColumn, String defaultValue) {
		if (defaultValue == null) {
			return null;
		}
		switch (sourceColumn.getColumnType()) {
		default:
			if( defaultValue.length() == 0) {
				defaultValue = "''";
			}
			break;
		}
		return defaultValue;
	}

	/**
	 * Takes the base definition, drops every double quote, trims it and removes one trailing
	 * semicolon, so SELECT "A" FROM "T"; becomes SELECT A FROM T.
	 */
	@Override
	protected String doGetDestViewDefinition(BaseItem item, Table sourceTable, Table destTable, List<StrategyConfig> strategys) {
		String definition = super.doGetDestViewDefinition(item, sourceTable, destTable, strategys);
		definition = StringUtil.replaceAll(definition, "\"", "", false);
		definition = definition.trim();
		if (definition.endsWith(";")) {
			definition = definition.substring(0, definition.length() - 1);
		}
		return definition;
	}
	
	/**
	 * Returns null for every sequence; the strategy list below does not include sequences.
	 */
	@Override
	public String getDestSequenceDefinition(Sequence sourceSequence, Sequence destSequence) {
		return null;
	}

	@Override
	public String getDestCheckInfo(Table sourceTable, CheckConstraint sourceCheckConstraint) {
		return sourceCheckConstraint.getCheckInfo().replaceAll("\"", "");
	}

	/**
	 * Joins each non-null check that has text as "\tCHECK(expr)", separated by ",\n". For example,
	 * a>0 and b<5 give "\tCHECK(a>0),\n\tCHECK(b<5)". A null or empty array returns null; if every
	 * entry is null or has no text, the result is an empty string.
	 */
	@Override
	public String getDestCheckDefinition(Table sourceTable, Table destTable) {
		CheckConstraint[] checks = sourceTable.getCheckConstraints();
		if (checks != null && checks.length > 0) {
			StringBuilder checkClause = new StringBuilder();
			for (CheckConstraint check : checks) {
				if (check != null && check.getCheckInfo() != null) {
					checkClause.append("\tCHECK(").append(getDestCheckInfo(sourceTable, check)).append(")");
					checkClause.append(",\n");
				}
			}
			int checkClauseLength = checkClause.length();
			// Any appended entry is longer than 2 characters, so this strips only the final ",\n".
			if (checkClauseLength > 2) {
				checkClause.replace(checkClauseLength - 2, checkClauseLength, "");
			}
			return checkClause.toString();
		}
		return null;
	}
	
	@Override
	public Strategy[] supportSchemaObjectStrategys() {
		return new Strategy[]{Strategy.TRANSFORM_TABLES,Strategy.TRANSFORM_VIEWS};
	}
}
