/*
 * Models one database table, or a view-typed object, for a transfer: its columns, keys, indexes,
 * triggers, constraints, privileges, comments, storage and partition settings, and integer codes
 * for table kind, temporary type, commit option and check option. Identity is the catalog, schema
 * and name alone, which equals, hashCode and mappingDestObject all use. copyPropertyTo copies the
 * nested objects into another Table through their own copyTo methods. reset and clear each drop a
 * different set of loaded detail. isFilled, isAutoIncrement, isHugeTable and getUsedStr derive
 * answers from that state.
 */
package com.norrolix.dts.core.model;

import java.util.ArrayList;
import java.util.List;

public class Table extends TransformObject {
	private static final long serialVersionUID = -3297904596925650409L;

	/**
	 * Defaults to ItemType.TABLE. isFilled treats ItemType.VIEW differently, and both
	 * mappingDestObject and copyPropertyTo carry this value across.
	 */
	private int type = ItemType.TABLE;

	private Column[] columns;

	private PrimaryKey primaryKey;

	private ForeignKey[] foreignKey;
	
	private UniqueKey[] uniqueKey;

	/**
	 * Together with uniqueIndicies, this is the only thing existNonClusterOrClusterIndex checks.
	 */
	private Index[] nouniqueIndicies;
	
	private Index[] uniqueIndicies;

	private Trigger[] triggers;

	private CheckConstraint[] checkConstraints;

	private Privilege[] columnPrivileges;

	private Comment[] comments;

	private String checkClause;

	/**
	 * reset resets these storage options in place, while clear replaces them with null.
	 */
	private StorageOption tableStorageOption = null;

	private StorageOption indexStorageOption = null;

	/**
	 * Starts at -1 and is copied verbatim by copyPropertyTo. Nothing in this class reads it except
	 * the getter.
	 */
	private long rowCount = -1;

	private MppDistribute mppDistribute;

	private String partition;
	
	private CompressOption compressOption;

	/**
	 * These are the values for tableDbType. They skip 10, 14–16 and 30–32, so don't assume a
	 * contiguous range when adding or testing one. isHugeTable groups the HUGE, NDCT_TABLE_HUG_*
	 * and HUGE2 families.
	 */
	public static final int TABLE_DB_TYPE_NORMAL = 0;
	public static final int TABLE_DB_TYPE_GLOBAL_TEMP = 1;
	public static final int TABLE_DB_TYPE_LOCAL_TEMP = 2;
	public static final int TABLE_DB_TYPE_VERTICAL = 3;
	public static final int TABLE_DB_TYPE_VERTICAL_PARTITION = 4;
	public static final int TABLE_DB_TYPE_VERTICAL_PARTITION_S = 5;
	public static final int TABLE_DB_TYPE_RANGE_PARTITION = 6;
	public static final int TABLE_DB_TYPE_RANGE_PARTITION_S = 7;
	public static final int TABLE_DB_TYPE_HASH_PARTITION = 8;
	public static final int TABLE_DB_TYPE_HASH_PARTITION_S = 9;
	public static final int TABLE_DB_TYPE_LIST_PARTITION = 11;
	public static final int TABLE_DB_TYPE_LIST_PARTITION_S = 12;
	public static final int TABLE_DB_TYPE_EXTERNAL = 13;
	public static final int TABLE_DB_TYPE_HUGE = 19;
	public static final int NDCT_TABLE_V_HASH_PARTITION = 20;
	public static final int NDCT_TABLE_V_HASH_PARTITION_S = 21;
	public static final int NDCT_TABLE_V_RANGE_PARTITION = 17;
	public static final int NDCT_TABLE_V_RANGE_PARTITION_S = 18;
	public static final int NDCT_TABLE_V_LIST_PARTITION = 22;
	public static final int NDCT_TABLE_V_LIST_PARTITION_S = 23;
	public static final int NDCT_TABLE_HUG_HASH_PARTITION = 26;
	public static final int NDCT_TABLE_HUG_HASH_PARTITION_S = 27;
	public static final int NDCT_TABLE_HUG_RANGE_PARTITION = 24;
	public static final int NDCT_TABLE_HUG_RANGE_PARTITION_S = 25;
	public static final int NDCT_TABLE_HUG_LIST_PARTITION = 28;
	public static final int NDCT_TABLE_HUG_LIST_PARTITION_S = 29;
	public static final int TABLE_DB_TYPE_HUGE2 = 33;
	public static final int TABLE_DB_TYPE_HUGE2_RANGE_PARTITION = 34;
	public static final int TABLE_DB_TYPE_HUGE2_RANGE_PARTITION_S = 35;
	public static final int TABLE_DB_TYPE_HUGE2_HASH_PARTITION = 36;
	public static final int TABLE_DB_TYPE_HUGE2_HASH_PARTITION_S = 37;
	public static final int TABLE_DB_TYPE_HUGE2_LIST_PARTITION = 38;
	public static final int TABLE_DB_TYPE_HUGE2_LIST_PARTITION_S = 39;

	private int tableDbType;

	/**
	 * isTemp compares this field, not tableDbType, against TABLE_DB_TYPE_GLOBAL_TEMP (1) and
	 * TABLE_DB_TYPE_LOCAL_TEMP (2). The constructor's 0 therefore means not temporary.
	 */
	private int tempType;

	private boolean mvTable;

	/**
	 * These are the values for commitOption. The constructor starts it at COMMIT_OPTION_DEFAULT.
	 */
	public static final int COMMIT_OPTION_DEFAULT = 1;
	public static final int COMMIT_OPTION_DELETE = 2;
	public static final int COMMIT_OPTION_RESERVE = 3;

	private int commitOption;
	
	private BasePartition part;
	
	/**
	 * This is a boxed Boolean initialised to false, but setIsPart accepts null. Callers that unbox
	 * getIsPart() must handle that case.
	 */
	private Boolean isPart = false;
	
	private boolean enableRowMovement;
	
	private boolean patitionAsList;
	
	private boolean intervalFlag;
	
	private boolean advanceLog;
	
	private boolean dmStatTable;
	
	/**
	 * Holds a size in bytes. The value -1 makes getUsedStr return an empty string.
	 */
	private long used = -1;
	
	/**
	 * isAutoIncrement writes this field as a side effect when it finds a matching column.
	 * setAutoColumn and copyPropertyTo can also set it.
	 */
	private Column autoColumn;
	
	private Column[] manualVirtColumns;
	
	private String querySQL;
	
	/**
	 * copyPropertyTo gives the target a new ArrayList holding the same Integer values, so adding
	 * to one list does not change the other.
	 */
	private List<Integer> estimateTableTypeList;
	
	private boolean hasExtra;

	/**
	 * These are the values for checkOpt, which the constructor starts at CHECK_OPT_NONE.
	 */
	public static final int CHECK_OPT_NONE = 1;
	public static final int CHECK_OPT_LOCAL = 2;
	public static final int CHECK_OPT_CASCADE = 3;
	public static final int CHECK_OPT_READ_ONLY = 4;
	
	private int checkOpt;
	
	/**
	 * Sets the non-null defaults. rowCount and used are already -1 from their initialisers, and
	 * every array field starts as null.
	 */
	public Table() {
		super();
		this.tableDbType = TABLE_DB_TYPE_NORMAL;
		this.tempType = 0;
		this.mvTable = false;
		this.commitOption = COMMIT_OPTION_DEFAULT;
		this.enableRowMovement = false;
		this.intervalFlag = false;
		this.advanceLog = false;
		this.dmStatTable = false;
		this.used = -1;
		this.checkOpt = CHECK_OPT_NONE;
	}

	public Table(String tableName) {
		// Chaining to this() applies all defaults before the name is set.
		this();
		this.setName(tableName);
	}

	@Override
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getRowCount() {
		return rowCount;
	}

	public void setRowCount(long rowCount) {
		this.rowCount = rowCount;
	}

	public Column[] getColumns() {
		return columns;
	}

	public void setColumns(Column[] columns) {
		this.columns = columns;
	}

	public CheckConstraint[] getCheckConstraints() {
		return checkConstraints;
	}

	public void setCheckConstraints(CheckConstraint[] checkConstraints) {
		this.checkConstraints = checkConstraints;
	}

	public PrimaryKey getPrimaryKey() {
		return primaryKey;
	}

	public void setPrimaryKey(PrimaryKey primaryKey) {
		this.primaryKey = primaryKey;
	}

	public ForeignKey[] getForeignKeys() {
		return foreignKey;
	}

	public void setForeignKeys(ForeignKey[] foreignKey) {
		this.foreignKey = foreignKey;
	}

	public Index[] getNonUniqueIndicies() {
		return nouniqueIndicies;
	}

	public void setNonUniqueIndicies(Index[] index) {
		this.nouniqueIndicies = index;
	}

	public Index[] getUniqueIndicies() {
		return uniqueIndicies;
	}

	public void setUniqueIndicies(Index[] index) {
		this.uniqueIndicies = index;
	}

	public String getCheckClause() {
		return checkClause;
	}

	public void setCheckClause(String checkClause) {
		this.checkClause = checkClause;
	}

	public UniqueKey[] getUniqueKey() {
		return uniqueKey;
	}

	public void setUniqueKey(UniqueKey[] uniqueKey) {
		this.uniqueKey = uniqueKey;
	}

	public Trigger[] getTriggers() {
		return triggers;
	}

	public void setTriggers(Trigger[] triggers) {
		this.triggers = triggers;
	}

	public Privilege[] getColumnPrivileges() {
		return columnPrivileges;
	}

	public void setColumnPrivileges(Privilege[] columnPrivileges) {
		this.columnPrivileges = columnPrivileges;
	}

	public StorageOption getIndexStorageOption() {
		return indexStorageOption;
	}

	public void setIndexStorageOption(StorageOption indexStorageOption) {
		this.indexStorageOption = indexStorageOption;
	}

	public StorageOption getTableStorageOption() {
		return tableStorageOption;
	}

	public void setTableStorageOption(StorageOption tableStorageOption) {
		this.tableStorageOption = tableStorageOption;
	}
	
	public String getPartition() {
		return partition;
	}

	public void setPartition(String partition) {
		this.partition = partition;
	}
	
	public BasePartition getPart() {
		return part;
	}
	

	public CompressOption getCompressOption() {
		return compressOption;
	}

	public void setCompressOption(CompressOption compressOption) {
		this.compressOption = compressOption;
	}

	public void setPart(BasePartition part) {
		this.part = part;
	}

	public void setComments(Comment[] comments) {
		this.comments = comments;
	}

	public Comment[] getComments() {
		return comments;
	}

	public void reset() {
		setDefinitionAutoGenerated(true);
		this.setDefinition(null);
		this.setReplace(false);
		this.columns = null;
		this.primaryKey = null;
		this.foreignKey = null;
		this.nouniqueIndicies = null;
		this.uniqueIndicies = null;
		this.checkConstraints = null;
		this.checkClause = null;
		this.comments = null;
		this.mppDistribute = null;
		// Storage options are kept as objects and reset through their own reset(), not set to null
		// as clear does.
		if (tableStorageOption != null) {
			tableStorageOption.reset();
		}
		if (indexStorageOption != null) {
			indexStorageOption.reset();
		}
	}
	
	public int getTempType() {
		return tempType;
	}

	public void setTempType(int tempType) {
		this.tempType = tempType;
	}
	
	public int getTableDbType() {
		return tableDbType;
	}
	
	public void setTableDbType(int tableDbType) {
		this.tableDbType = tableDbType;
	}

	public boolean isMvTable() {
		return mvTable;
	}

	public void setMvTable(boolean mvTable) {
		this.mvTable = mvTable;
	}

	@Override
	public int hashCode() {
		// Combines only catalogName, schemaName and name, matching equals. type and all detail
		// fields are ignored. Changing any of the three names while the Table sits in a hash-based
		// collection will make it unreachable there.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((catalogName == null) ? 0 : catalogName.hashCode());
		result = prime * result + ((schemaName == null) ? 0 : schemaName.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		return result;
	}

	public int getCommitOption() {
		return commitOption;
	}

	public void setCommitOption(int commitOption) {
		this.commitOption = commitOption;
	}

	public Boolean getIsPart() {
		return isPart;
	}

	public void setIsPart(Boolean isPart) {
		this.isPart = isPart;
	}

	public MppDistribute getMppDistribute() {
		return mppDistribute;
	}

	public void setMppDistribute(MppDistribute mppDistribute) {
		this.mppDistribute = mppDistribute;
	}
	
	public boolean isEnableRowMovement() {
		return enableRowMovement;
	}
	
	public void setEnableRowMovement(boolean enableRowMovement) {
		this.enableRowMovement = enableRowMovement;
	}
	
	public boolean isPatitionAsList() {
		return patitionAsList;
	}
	
	public void setPatitionAsList(boolean patitionAsList) {
		this.patitionAsList = patitionAsList;
	}
	
	public boolean isIntervalFlag() {
		return intervalFlag;
	}

	public void setIntervalFlag(boolean intervalFlag) {
		this.intervalFlag = intervalFlag;
	}

	public boolean isHugeTable() {
		// Returns true for TABLE_DB_TYPE_HUGE (19) and the six NDCT_TABLE_HUG_* codes (24–29). For
		// example, NDCT_TABLE_HUG_HASH_PARTITION (26) qualifies, but NDCT_TABLE_V_HASH_PARTITION
		// (20) does not.
		if (tableDbType == Table.TABLE_DB_TYPE_HUGE ||
			tableDbType == Table.NDCT_TABLE_HUG_HASH_PARTITION ||
			tableDbType == Table.NDCT_TABLE_HUG_HASH_PARTITION_S ||
			tableDbType == Table.NDCT_TABLE_HUG_LIST_PARTITION ||
			tableDbType == Table.NDCT_TABLE_HUG_LIST_PARTITION_S ||
			tableDbType == Table.NDCT_TABLE_HUG_RANGE_PARTITION ||
			tableDbType == Table.NDCT_TABLE_HUG_RANGE_PARTITION_S) {
			return true;
		}
		
		// The second group covers TABLE_DB_TYPE_HUGE2 (33) and its six partition codes (34–39).
		// Any other code, including 0 for a normal table, falls through to false.
		if (tableDbType == Table.TABLE_DB_TYPE_HUGE2 ||
				tableDbType == Table.TABLE_DB_TYPE_HUGE2_HASH_PARTITION ||
				tableDbType == Table.TABLE_DB_TYPE_HUGE2_HASH_PARTITION_S ||
				tableDbType == Table.TABLE_DB_TYPE_HUGE2_LIST_PARTITION ||
				tableDbType == Table.TABLE_DB_TYPE_HUGE2_LIST_PARTITION_S ||
				tableDbType == Table.TABLE_DB_TYPE_HUGE2_RANGE_PARTITION ||
				tableDbType == Table.TABLE_DB_TYPE_HUGE2_RANGE_PARTITION_S) {
				return true;
			}
		return false;
	}
	
	public boolean isAdvanceLog() {
		return advanceLog;
	}

	public void setAdvanceLog(boolean advanceLog) {
		this.advanceLog = advanceLog;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Compares with getClass(), so an instance of a subclass is never equal to a plain Table
		// even when the names match.
		if (getClass() != obj.getClass())
			return false;
		Table other = (Table) obj;
		// Each of catalog, schema and name is compared null-safely, and two nulls count as equal.
		// type and the loaded detail play no part.
		if (catalogName == null) {
			if (other.catalogName != null)
				return false;
		} else if (!catalogName.equals(other.catalogName))
			return false;
		if (schemaName == null) {
			if (other.schemaName != null)
				return false;
		} else if (!schemaName.equals(other.schemaName))
			return false;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		return true;
	}

	@Override
	public String toString() {
		// For schema "S" and name "T" this gives "S.T". A null or empty schema gives just the
		// name, which itself may be null.
		return (schemaName == null || schemaName.length() == 0) ? name : new StringBuilder(schemaName).append('.').append(name).toString();
	}

	@Override
	public TransformObject mappingDestObject() {
		// The destination carries only the identity fields and type, with no columns or
		// definition. isFilled on it is therefore false whatever its type.
		Table destTable = new Table();
		destTable.setCatalogName(this.catalogName);
		destTable.setSchemaName(this.schemaName);
		destTable.setName(this.name);
		destTable.setType(this.type);
		return destTable;
	}

	@Override
	protected TransformObject create() {
		// Returns a blank Table built with the no-argument constructor defaults.
		return new Table();
	}

	@Override
	public void copyPropertyTo(TransformObject to) {
		// The superclass copies the inherited fields first. The cast below throws
		// ClassCastException if the target is not a Table.
		super.copyPropertyTo(to);
		Table table = (Table) to;
		table.setType(this.type);
		// Each array is rebuilt at the same length from every element's copyTo() result, so the
		// target never holds this table's array. A null field here leaves the target's field
		// unchanged rather than clearing it, and a null element would throw.
		if (this.columns != null) {
			Column[] columns2 = new Column[this.columns.length];
			for (int i = 0; i < this.columns.length; i++) {
				columns2[i] = this.columns[i].copyTo();
			}
			table.setColumns(columns2);
		}
		if (this.primaryKey != null) {
			table.setPrimaryKey((PrimaryKey) this.primaryKey.copyTo());
		}
		if (this.foreignKey != null) {
			ForeignKey[] fk2 = new ForeignKey[this.foreignKey.length];
			for (int i = 0; i < this.foreignKey.length; i++) {
				fk2[i] = (ForeignKey) this.foreignKey[i].copyTo();
			}
			table.setForeignKeys(fk2);
		}
		if (this.uniqueKey != null) {
			UniqueKey[] uk2 = new UniqueKey[this.uniqueKey.length];
			for (int i = 0; i < this.uniqueKey.length; i++) {
				uk2[i] = (UniqueKey) this.uniqueKey[i].copyTo();
			}
			table.setUniqueKey(uk2);
		}
		if (this.nouniqueIndicies != null) {
			Index[] nouniqueIndicies2 = new Index[this.nouniqueIndicies.length];
			for (int i = 0; i < this.nouniqueIndicies.length; i++) {
				nouniqueIndicies2[i] = (Index) this.nouniqueIndicies[i].copyTo();
			}
			table.setNonUniqueIndicies(nouniqueIndicies2);
		}
		if (this.uniqueIndicies != null) {
			Index[] uniqueIndicies2 = new Index[this.uniqueIndicies.length];
			for (int i = 0; i < this.uniqueIndicies.length; i++) {
				uniqueIndicies2[i] = (Index) this.uniqueIndicies[i].copyTo();
			}
			table.setUniqueIndicies(uniqueIndicies2);
		}
		if (this.triggers != null) {
			Trigger[] tri2 = new Trigger[this.triggers.length];
			for (int i = 0; i < this.triggers.length; i++) {
				tri2[i] = (Trigger) this.triggers[i].copyTo();
			}
			table.setTriggers(tri2);
		}
		if (this.checkConstraints != null) {
			CheckConstraint[] tri2 = new CheckConstraint[this.checkConstraints.length];
			for (int i = 0; i < this.checkConstraints.length; i++) {
				tri2[i] = (CheckConstraint) this.checkConstraints[i].copyTo();
			}
			table.setCheckConstraints(tri2);
		}
		if (this.columnPrivileges != null) {
			Privilege[] columnPrivileges2 = new Privilege[this.columnPrivileges.length];
			for (int i = 0; i < this.columnPrivileges.length; i++) {
				columnPrivileges2[i] = (Privilege) this.columnPrivileges[i].copyTo();
			}
			table.setColumnPrivileges(columnPrivileges2);
		}
		if (this.comments != null) {
			Comment[] comments2 = new Comment[this.comments.length];
			for (int i = 0; i < this.comments.length; i++) {
				comments2[i] = (Comment) this.comments[i].copyTo();
			}
			table.setComments(comments2);
		}
		// Unlike the arrays, scalar and String fields such as checkClause, partition and querySQL
		// are always assigned. A null here overwrites the target's value.
		table.setCheckClause(this.checkClause);
		if (this.tableStorageOption != null) {
			table.setTableStorageOption(this.tableStorageOption.copyTo());
		}
		if (this.indexStorageOption != null) {
			table.setIndexStorageOption(this.indexStorageOption.copyTo());
		}
		table.setRowCount(this.rowCount);
		if (this.mppDistribute != null) {
			table.setMppDistribute(this.mppDistribute.copyTo());
		}
		
		table.setPartition(this.partition);
		
		if (this.compressOption != null) {
			table.setCompressOption(this.compressOption.copyTo());
		}
		
		table.setTableDbType(this.tableDbType);
		
		table.setTempType(this.tempType);
		
		table.setMvTable(this.mvTable);
		
		table.setCommitOption(this.commitOption);
		
		if (this.part != null) {
			table.setPart((BasePartition) this.part.copyTo());
		}
		
		table.setIsPart(this.isPart);
		
		table.setEnableRowMovement(this.enableRowMovement);
		
		table.setPatitionAsList(this.patitionAsList);
		
		table.setIntervalFlag(this.intervalFlag);
		
		table.setAdvanceLog(this.advanceLog);
		
		table.setDmStatTable(this.dmStatTable);
		
		table.setUsed(this.used);
		
		if (this.autoColumn != null) {
			table.setAutoColumn(this.autoColumn.copyTo());
		}
		
		if (this.manualVirtColumns != null) {
			Column[] manualVirtColumns2 = new Column[this.manualVirtColumns.length];
			for (int i = 0; i < this.manualVirtColumns.length; i++) {
				manualVirtColumns2[i] = this.manualVirtColumns[i].copyTo();
			}
			table.setManualVirtColumns(manualVirtColumns2);
		}
		
		table.setQuerySQL(this.querySQL);
		
		if (this.estimateTableTypeList != null) {
			List<Integer> estimateTableTypeList2 = new ArrayList<Integer>();
			estimateTableTypeList2.addAll(this.estimateTableTypeList);
			table.setEstimateTableTypeList(estimateTableTypeList2);
		}
		
		table.setHasExtra(this.hasExtra);
		
		table.setCheckOpt(this.checkOpt);
	}

	@Override
	public void clear() {
		// The superclass clears its own state first. Afterwards every nested array, the check
		// clause, both storage options, part, autoColumn and the manual virtual columns are set to
		// null.
		super.clear();
		setColumns(null);
		// The primary key survives only when isEditedDefinition reports it as edited.
		// mppDistribute, compressOption, partition and querySQL are not touched by clear.
		if (!isEditedDefinition(primaryKey)) {
			setPrimaryKey(null);
		}
		setForeignKeys(null);
		setUniqueKey(null);
		setNonUniqueIndicies(null);
		setUniqueIndicies(null);
		setTriggers(null);
		setCheckConstraints(null);
		setColumnPrivileges(null);
		setComments(null);
		setCheckClause(null);
		setTableStorageOption(null);
		setIndexStorageOption(null);
		setPart(null);
		setAutoColumn(null);
		setManualVirtColumns(null);
	}

	public boolean isDmStatTable() {
		return dmStatTable;
	}

	public void setDmStatTable(boolean dmStatTable) {
		this.dmStatTable = dmStatTable;
	}

	@Override
	public void setName(String name) {
		super.setName(name);
	}

	public long getUsed() {
		return used;
	}

	public void setUsed(long used) {
		this.used = used;
	}
	
	public Column[] getManualVirtColumns() {
		return manualVirtColumns;
	}

	public void setManualVirtColumns(Column[] manualVirtColumns) {
		this.manualVirtColumns = manualVirtColumns;
	}

	public boolean isAutoIncrement() {
		// Scans the columns in order and stops at the first one that is both identity and
		// auto-increment, recording it in autoColumn. If none matches, autoColumn keeps whatever
		// value it had before, and a null element in the array would throw.
		if (columns == null) {
			return false;
		} else {
			for (Column column : columns) {
				if (column.isIdentity() && column.isAutoIncrement()) {
					autoColumn = column;
					return true;
				}
			}
		}
		return false;
	}

	public Column getAutoColumn() {
		return autoColumn;
	}

	public void setAutoColumn(Column autoColumn) {
		this.autoColumn = autoColumn;
	}
	
	public String getUsedStr() {
		// -1 yields an empty string. Any other negative value falls to the byte branch, giving for
		// example "-5B".
		if (used == -1) {
			return "";
		} else {
			long g = 1024 * 1024 * 1024;
			long m = 1024 * 1024;
			long k = 1024;
			String unit = "B";
			String sizeStr = "0";
			// Picks the largest unit the size reaches and divides as a double. For example, 1536
			// becomes 1.5 with unit "K", while 500 stays "500" with unit "B".
			if (used >= g) {
				unit = "G";
				sizeStr = String.valueOf(used * 1.0 / g);
			} else if (used >= m) {
				unit = "M";
				sizeStr = String.valueOf(used * 1.0 / m);
			} else if (used >= k) {
				unit = "K";
				sizeStr = String.valueOf(used * 1.0 / k);
			} else {
				unit = "B";
				sizeStr = String.valueOf(used);
			}
			
			// The dot is escaped because split takes a regular expression. Integer byte counts
			// contain no dot, so they skip this block.
			String[] arrs = sizeStr.split("\\.");
			if (arrs.length == 2) {
				// The fraction is truncated, not rounded, to three digits. For example, 1100 bytes
				// gives 1.07421875, which becomes "1.074" and then "1.074K".
				if (arrs[1].length() > 3) {
					arrs[1] = arrs[1].substring(0, 3);
				}
				
				boolean allIsZero = true;
				for (int i = 0; i < arrs[1].length(); i++) {
					if (arrs[1].charAt(i) != '0') {
						allIsZero = false;
						break;
					}
				}
				sizeStr = arrs[0];
				// A fraction of all zeros is dropped. For example, 1048576 gives "1.0", which
				// becomes "1" and then "1M".
				if (!allIsZero) {
					sizeStr = new StringBuilder(sizeStr).append(".").append(arrs[1]).toString();
				}
			}
			
			return new StringBuilder(sizeStr).append(unit).toString();
		}
	}

	public String getQuerySQL() {
		return querySQL;
	}

	public void setQuerySQL(String querySQL) {
		this.querySQL = querySQL;
	}

	@Override
	public boolean isFilled() {
		if (this.type == ItemType.VIEW) {
			// objects of type 2 count as filled once their definition is present
			if (this.getDefinition() != null) {
				return true;
			} else {
				return false;
			}
		} else {
			// Any non-null columns array, including an empty one, counts as filled.
			if (this.columns != null) {
				return true;
			} else {
				return false;
			}
		}
	}
	
	public List<Integer> getEstimateTableTypeList() {
		return estimateTableTypeList;
	}

	public void setEstimateTableTypeList(List<Integer> estimateTableTypeList) {
		this.estimateTableTypeList = estimateTableTypeList;
	}
	
	public boolean isHasExtra() {
		return hasExtra;
	}

	public void setHasExtra(boolean hasExtra) {
		this.hasExtra = hasExtra;
	}

	public boolean isTemp() {
		// Only tempType is checked. A tableDbType of TABLE_DB_TYPE_GLOBAL_TEMP alone does not make
		// this true.
		return (getTempType() == Table.TABLE_DB_TYPE_LOCAL_TEMP || getTempType() == Table.TABLE_DB_TYPE_GLOBAL_TEMP);
	}
	
	/**
	 * 获取对象可以被编辑的属性内的对象（如索引）
	 * 
	 * @param onlyEditDefinition 是否只需要带definition的对象列表
	 */
	public List<TransformObject> getEditableProperty(boolean onlyEditDefinition) {
		List<TransformObject> propertys = new ArrayList<TransformObject>();
		
		if (primaryKey != null && (!onlyEditDefinition || !primaryKey.isDefinitionAutoGenerated())) {
			propertys.add(primaryKey);
		}
		
		if (foreignKey != null) {
			
			for (ForeignKey fk : foreignKey) {
				if (!onlyEditDefinition || !fk.isDefinitionAutoGenerated()) {
					propertys.add(fk);
				}
			}
		}
		
		if (uniqueKey != null) {
			for (UniqueKey uk : uniqueKey) {
				if (!onlyEditDefinition || !uk.isDefinitionAutoGenerated()) {
					propertys.add(uk);
				}
			}
		}
		
		if (nouniqueIndicies != null) {
			for (Index noUI : nouniqueIndicies) {
				if (!onlyEditDefinition || !noUI.isDefinitionAutoGenerated()) {
					propertys.add(noUI);
				}
			}
		}
		
		if (uniqueIndicies != null) {
			for (Index uI : uniqueIndicies) {
				if (!onlyEditDefinition || !uI.isDefinitionAutoGenerated()) {
					propertys.add(uI);
				}
			}
		}
		
		if (checkConstraints != null) {
			for (CheckConstraint ck : checkConstraints) {
				if (!onlyEditDefinition || !ck.isDefinitionAutoGenerated()) {
					propertys.add(ck);
				}
			}
		}
		
		if (comments != null) {
			for (Comment comment : comments) {
				if (!onlyEditDefinition || !comment.isDefinitionAutoGenerated()) {
					propertys.add(comment);
				}
			}
		}
		
		// privileges is inherited rather than declared here. It is listed before columnPrivileges,
		// and both pass through the same definition filter.
		if (privileges != null) {
			for (Privilege pri : privileges) {
				if (!onlyEditDefinition || !pri.isDefinitionAutoGenerated()) {
					propertys.add(pri);
				}
			}
		}
		
		if (columnPrivileges != null) {
			for (Privilege pri : columnPrivileges) {
				if (!onlyEditDefinition || !pri.isDefinitionAutoGenerated()) {
					propertys.add(pri);
				}
			}
		}
		
		return propertys;
	}
	
	/**
	 * 是否存在非聚集或者聚集索引
	 */
	public boolean existNonClusterOrClusterIndex() {
		// Only the two index arrays are consulted, and a non-empty one in either returns true.
		// Primary keys, unique keys and null or empty arrays do not count.
		if (nouniqueIndicies != null && nouniqueIndicies.length > 0) {
			return true;
		}
		
		if (uniqueIndicies != null && uniqueIndicies.length > 0) {
			return true;
		}
		return false;
	}

	public int getCheckOpt() {
		return checkOpt;
	}

	public void setCheckOpt(int checkOpt) {
		this.checkOpt = checkOpt;
	}
	
}
