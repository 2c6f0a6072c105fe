package com.norrolix.parquet.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.parquet.schema.PrimitiveType;

/**
 * A table read from a Parquet file: the file's top-level columns, or the fields of one of its
 * top-level groups (or the values of a repeated top-level column), see
 * DefaultParquetFileHandler. A child table's rows point at their record of the top-level table
 * through a key column the handler adds: the record's number in the file.
 */
public class ParquetTable {

	private final String tableName;

	/** The top-level field the rows come from, null for the top-level table. */
	private final String fieldName;

	private final List<String> columnsNameList = new ArrayList<String>();

	/** The Parquet type of each column, null for the added key column. */
	private final List<PrimitiveType> columnTypes = new ArrayList<PrimitiveType>();

	private int primaryKeyIndex = -1;

	private int foreignKeyIndex = -1;

	private String parentTableName;

	public ParquetTable(String tableName, String fieldName) {
		this.tableName = tableName;
		this.fieldName = fieldName;
	}

	public String getTableName() {
		return tableName;
	}

	/**
	 * The top-level field of the file the rows come from, null for the top-level table.
	 */
	public String getFieldName() {
		return fieldName;
	}

	/**
	 * The column names in row order.
	 */
	public List<String> getColumnsNameList() {
		return Collections.unmodifiableList(columnsNameList);
	}

	/**
	 * Adds a column of the file, or with a null type the record number key column.
	 */
	public void addColumn(String name, PrimitiveType type) {
		columnsNameList.add(name);
		columnTypes.add(type);
	}

	/**
	 * The Parquet type of a column, null for the key column the handler added or an unknown
	 * name.
	 */
	public PrimitiveType getColumnType(String columnName) {
		int index = columnsNameList.indexOf(columnName);
		return index < 0 ? null : columnTypes.get(index);
	}

	/**
	 * The index of the primary key column, -1 when the table has none.
	 */
	public int getPrimaryKeyIndex() {
		return primaryKeyIndex;
	}

	public void setPrimaryKeyIndex(int primaryKeyIndex) {
		this.primaryKeyIndex = primaryKeyIndex;
	}

	/**
	 * The name of the primary key column, null when the table has none.
	 */
	public String getPrimaryKey() {
		return primaryKeyIndex < 0 ? null : columnsNameList.get(primaryKeyIndex);
	}

	/**
	 * The index of the column referring to the parent table's key, -1 when the table has none.
	 */
	public int getForeignKeyIndex() {
		return foreignKeyIndex;
	}

	public void setForeignKeyIndex(int foreignKeyIndex) {
		this.foreignKeyIndex = foreignKeyIndex;
	}

	/**
	 * The name of the column referring to the parent table's key, null when the table has none.
	 */
	public String getForeignKey() {
		return foreignKeyIndex < 0 ? null : columnsNameList.get(foreignKeyIndex);
	}

	public String getParentTableName() {
		return parentTableName;
	}

	public void setParentTableName(String parentTableName) {
		this.parentTableName = parentTableName;
	}
}
