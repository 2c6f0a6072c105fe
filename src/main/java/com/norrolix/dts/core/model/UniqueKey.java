/*
 * Models a unique constraint as a TransformObject. getType reports ItemType.UNIQUE, doGetKey
 * derives a key from the name, catalog, schema and table name, and create returns a fresh
 * UniqueKey for copyPropertyTo to fill. That copy gets its own column arrays and referencing-table
 * list, so edits to them stay off this key.
 */
package com.norrolix.dts.core.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Unique constraint of a table. The constraint name is the object name; the table is named by
 * tableName in the same schema.
 */
public class UniqueKey extends TransformObject {

	private static final long serialVersionUID = -2170986427165874306L;

	private String tableName;

	private String[] columnNames;

	/**
	 * 1-based positions of the key columns in the table's column array.
	 */
	private int[] columnIndices;

	/**
	 * Id of the index behind the constraint, -1 when not known.
	 */
	private int indexId = -1;

	private String indexName;

	/**
	 * Constraint id in the source catalog, -1 when not known.
	 */
	private long uniqueKeyId = -1;

	private StorageOption indexStorageOption;

	/**
	 * Boxed, so it stays null until the constraint is checked.
	 */
	private Boolean valid;

	private List<ForeignKeyRefedTable> foreignKeyRefedTables;

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String[] getColumnNames() {
		return columnNames;
	}

	public void setColumnNames(String[] columnNames) {
		this.columnNames = columnNames;
	}

	public int[] getColumnIndices() {
		return columnIndices;
	}

	public void setColumnIndices(int[] columnIndices) {
		this.columnIndices = columnIndices;
	}

	public int getIndexId() {
		return indexId;
	}

	public void setIndexId(int indexId) {
		this.indexId = indexId;
	}

	public String getIndexName() {
		return indexName;
	}

	public void setIndexName(String indexName) {
		this.indexName = indexName;
	}

	public long getUniqueKeyId() {
		return uniqueKeyId;
	}

	public void setUniqueKeyId(long uniqueKeyId) {
		this.uniqueKeyId = uniqueKeyId;
	}

	public StorageOption getIndexStorageOption() {
		return indexStorageOption;
	}

	public void setIndexStorageOption(StorageOption indexStorageOption) {
		this.indexStorageOption = indexStorageOption;
	}

	public Boolean getValid() {
		return valid;
	}

	public void setValid(Boolean valid) {
		this.valid = valid;
	}

	public List<ForeignKeyRefedTable> getForeignKeyRefedTables() {
		return foreignKeyRefedTables;
	}

	public void setForeignKeyRefedTables(List<ForeignKeyRefedTable> foreignKeyRefedTables) {
		this.foreignKeyRefedTables = foreignKeyRefedTables;
	}

	@Override
	public int getType() {
		return ItemType.UNIQUE;
	}

	@Override
	public long doGetKey() {
		// Folds the four strings with the multiply-by-31 hash in long arithmetic, counting null as
		// 0. Unlike PrimaryKey's key it leaves out the columns, so two constraints with the same
		// name, catalog, schema and table get the same key whatever their columns. With all four
		// null: 1, then 31, 961, 29791, 923521.
		long result = 1;
		result = 31 * result + (name == null ? 0 : name.hashCode());
		result = 31 * result + (catalogName == null ? 0 : catalogName.hashCode());
		result = 31 * result + (schemaName == null ? 0 : schemaName.hashCode());
		result = 31 * result + (tableName == null ? 0 : tableName.hashCode());
		return result;
	}

	@Override
	protected TransformObject create() {
		return new UniqueKey();
	}

	@Override
	public void copyPropertyTo(TransformObject to) {
		// Runs first, so this method only has to handle the fields declared in UniqueKey.
		super.copyPropertyTo(to);
		UniqueKey uk = (UniqueKey) to;
		uk.tableName = tableName;
		// Cloned so the copy can change its columns without changing this key. A null array here
		// leaves the target's field as it already was.
		if (columnNames != null) {
			uk.columnNames = columnNames.clone();
		}
		if (columnIndices != null) {
			uk.columnIndices = columnIndices.clone();
		}
		uk.indexId = indexId;
		uk.indexName = indexName;
		uk.uniqueKeyId = uniqueKeyId;
		if (indexStorageOption != null) {
			uk.indexStorageOption = indexStorageOption.copyTo();
		}
		uk.valid = valid;
		// A new list holding the same ForeignKeyRefedTable objects. Adding to or removing from the
		// copy's list is separate from this key, but the elements themselves are shared.
		if (foreignKeyRefedTables != null) {
			uk.foreignKeyRefedTables = new ArrayList<ForeignKeyRefedTable>(foreignKeyRefedTables);
		}
	}
}
