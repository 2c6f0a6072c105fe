package com.norrolix.dts.core.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Primary key constraint of a table: its name, the key columns by name and by 1-based position,
 * and the index behind it.
 */
public class PrimaryKey extends TransformObject {

	private static final long serialVersionUID = 5914263707361248620L;

	private String primaryKeyName;

	private String[] columnNames;

	/**
	 * 1-based positions of the key columns in the table's column array.
	 */
	private int[] columnIndicies;

	private boolean clustered;

	/**
	 * Boxed, so it stays null until the key is checked, which differs from false.
	 */
	private Boolean valid;

	/**
	 * Constraint id in the source catalog. -1 when not known.
	 */
	private long id = -1;

	/**
	 * Id of the index behind the key. -1 when there is none.
	 */
	private long indexId = -1;

	private StorageOption indexStorageOption;

	/**
	 * Tables whose foreign keys reference this key.
	 */
	private List<ForeignKeyRefedTable> foreignKeyRefedTables;

	/**
	 * The table that owns the key. Not copied by copyPropertyTo.
	 */
	private transient Table table;

	public String getPrimaryKeyName() {
		return primaryKeyName;
	}

	public void setPrimaryKeyName(String primaryKeyName) {
		this.primaryKeyName = primaryKeyName;
	}

	public String[] getColumnNames() {
		return columnNames;
	}

	public void setColumnNames(String[] columnNames) {
		this.columnNames = columnNames;
	}

	public int[] getColumnIndicies() {
		return columnIndicies;
	}

	public void setColumnIndicies(int[] columnIndicies) {
		this.columnIndicies = columnIndicies;
	}

	public boolean isClustered() {
		return clustered;
	}

	public void setClustered(boolean clustered) {
		this.clustered = clustered;
	}

	public Boolean getValid() {
		return valid;
	}

	public void setValid(Boolean valid) {
		this.valid = valid;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getIndexId() {
		return indexId;
	}

	public void setIndexId(long indexId) {
		this.indexId = indexId;
	}

	public StorageOption getIndexStorageOption() {
		return indexStorageOption;
	}

	public void setIndexStorageOption(StorageOption indexStorageOption) {
		this.indexStorageOption = indexStorageOption;
	}

	public List<ForeignKeyRefedTable> getForeignKeyRefedTables() {
		return foreignKeyRefedTables;
	}

	public void setForeignKeyRefedTables(List<ForeignKeyRefedTable> foreignKeyRefedTables) {
		this.foreignKeyRefedTables = foreignKeyRefedTables;
	}

	public Table getTable() {
		return table;
	}

	public void setTable(Table table) {
		this.table = table;
	}

	@Override
	public int getType() {
		return ItemType.PRIMARY;
	}

	@Override
	public long doGetKey() {
		long result = 1;
		result = 31 * result + (primaryKeyName == null ? 0 : primaryKeyName.hashCode());
		result = 31 * result + (catalogName == null ? 0 : catalogName.hashCode());
		result = 31 * result + (schemaName == null ? 0 : schemaName.hashCode());
		if (columnNames != null) {
			for (String columnName : columnNames) {
				result = 31 * result + (columnName == null ? 0 : columnName.hashCode());
			}
		}
		return result;
	}

	@Override
	protected TransformObject create() {
		return new PrimaryKey();
	}

	/**
	 * The arrays and the list of referencing tables are copied, the storage option through its
	 * copyTo. The owning table is not carried over.
	 */
	@Override
	public void copyPropertyTo(TransformObject to) {
		super.copyPropertyTo(to);
		PrimaryKey pk = (PrimaryKey) to;
		pk.primaryKeyName = primaryKeyName;
		if (columnNames != null) {
			pk.columnNames = columnNames.clone();
		}
		if (columnIndicies != null) {
			pk.columnIndicies = columnIndicies.clone();
		}
		pk.clustered = clustered;
		pk.valid = valid;
		pk.id = id;
		pk.indexId = indexId;
		if (indexStorageOption != null) {
			pk.indexStorageOption = indexStorageOption.copyTo();
		}
		if (foreignKeyRefedTables != null) {
			pk.foreignKeyRefedTables = new ArrayList<ForeignKeyRefedTable>(foreignKeyRefedTables);
		}
	}

	@Override
	public String toString() {
		return primaryKeyName;
	}
}
