/*
 * Describes a foreign-key constraint by catalog, schema, table and column names on the referencing
 * and referenced sides, along with update and delete rules and index details. Identity works at
 * two levels. equals and hashCode use only the referencing side's catalog, schema, table and
 * constraint name. doGetKey also folds in the referenced side's catalog, schema and table. create
 * and copyPropertyTo let a copy be built that has its own column arrays.
 */
package com.norrolix.dts.core.model;

public class ForeignKey extends TransformObject {
	private static final long serialVersionUID = -8449911854493950227L;
	/**
	 * Starts at -1, as does indexId; copyPropertyTo carries both over.
	 */
	private long foreignKeyId = -1;		//中间库id
	private String fkName;
	private String pkCatalogName;
	private String pkSchemaName;
	private String pkSourceCatalogName;	//源库catalog name
	private String pkSourceSchemaName;	//源库schema name
	private String pkTableName;
	/**
	 * The getters and setters pass the column arrays by reference, so callers share them; only
	 * copyPropertyTo gives a copy fresh arrays.
	 */
	private String[] pkColumnNames;
	private String fkCatalogName;
	private String fkSchemaName;
	private String fkTableName;
	private String[] fkColumnNames;
	private int[] fkColumnIndicies;
	private short updateRule;
	private short deleteRule;
	private long indexId  = -1;			//索引id
	private boolean enableIndex = false;//是否使能索引
	/**
	 * Boxed, so besides true and false it can be null, which is its initial value; copyPropertyTo
	 * copies it as is.
	 */
	private Boolean valid; //索引信息是否完整
	/**
	 * The one field copyPropertyTo leaves out, so a copy keeps whatever value the target already
	 * had.
	 */
	private boolean analyed; //是否分析过
	public long getForeignKeyId() {
		return foreignKeyId;
	}
	public void setForeignKeyId(long foreignKeyId) {
		this.foreignKeyId = foreignKeyId;
	}
	public long getIndexId() {
		return indexId;
	}
	public void setIndexId(long indexId) {
		this.indexId = indexId;
	}
	public String getFkCatalogName() {
		return fkCatalogName;
	}
	public void setFkCatalogName(String fkCatalogName) {
		this.fkCatalogName = fkCatalogName;
	}
	public int[] getFkColumnIndicies() {
		return fkColumnIndicies;
	}
	public void setFkColumnIndicies(int[] fkColumnIndicies) {
		this.fkColumnIndicies = fkColumnIndicies;
	}
	public String[] getFkColumnNames() {
		return fkColumnNames;
	}
	public void setFkColumnNames(String[] fkColumnNames) {
		this.fkColumnNames = fkColumnNames;
	}
	public String getFkName() {
		return fkName;
	}
	public void setFkName(String fkName) {
		this.fkName = fkName;
	}
	public String getFkSchemaName() {
		return fkSchemaName;
	}
	public void setFkSchemaName(String fkSchemaName) {
		this.fkSchemaName = fkSchemaName;
	}
	public String getFkTableName() {
		return fkTableName;
	}
	public void setFkTableName(String fkTableName) {
		this.fkTableName = fkTableName;
	}
	public String getPkCatalogName() {
		return pkCatalogName;
	}
	public void setPkCatalogName(String pkCatalogName) {
		this.pkCatalogName = pkCatalogName;
	}
	public String[] getPkColumnNames() {
		return pkColumnNames;
	}
	public void setPkColumnNames(String[] pkColumnNames) {
		this.pkColumnNames = pkColumnNames;
	}
	public String getPkSchemaName() {
		return pkSchemaName;
	}
	public void setPkSchemaName(String pkSchemaName) {
		this.pkSchemaName = pkSchemaName;
	}
	public String getPkTableName() {
		return pkTableName;
	}
	public void setPkTableName(String pkTableName) {
		this.pkTableName = pkTableName;
	}
	public short getDeleteRule() {
		return deleteRule;
	}
	public void setDeleteRule(short deleteRule) {
		this.deleteRule = deleteRule;
	}
	public short getUpdateRule() {
		return updateRule;
	}
	public void setUpdateRule(short updateRule) {
		this.updateRule = updateRule;
	}
	public boolean isEnableIndex() {
		return enableIndex;
	}
	public void setEnableIndex(boolean enableIndex) {
		this.enableIndex = enableIndex;
	}
	@Override
	public int hashCode() {
		// Hashes the same four fields that equals compares, in int arithmetic that wraps on
		// overflow, so equal constraints always get equal hashes.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((fkName == null) ? 0 : fkName.hashCode());
		result = prime * result + ((fkCatalogName == null) ? 0 : fkCatalogName.hashCode());
		result = prime * result + ((fkSchemaName == null) ? 0 : fkSchemaName.hashCode());
		result = prime * result + ((fkTableName == null) ? 0 : fkTableName.hashCode());
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		// Referenced-side names, column arrays and rules play no part here, so two constraints
		// pointing at different referenced tables still compare equal when the four
		// referencing-side values match.
		if(obj != null && obj instanceof ForeignKey) {
			ForeignKey fk = (ForeignKey) obj;
			if(fk == this) {
				return true;
			}
			// 外键所在的catalog、schema、表以及外键名都相同才认为是同一个约束
			if((fkCatalogName==null?fk.getFkCatalogName()==null:fkCatalogName.equals(fk.getFkCatalogName())) 
					&& (fkSchemaName==null?fk.getFkSchemaName()==null:fkSchemaName.equals(fk.getFkSchemaName())) 
					&& (fkTableName==null?fk.getFkTableName()==null:fkTableName.equals(fk.getFkTableName()))
					&& (fkName==null?fk.getFkName()==null:fkName.equals(fk.getFkName()))) {
				return true;
			}
			return false;
		}
		return false;
	}
	public Boolean getValid() {
		return valid;
	}
	public void setValid(Boolean valid) {
		this.valid = valid;
	}
	public boolean isAnalyed() {
		return analyed;
	}
	public void setAnalyed(boolean analyed) {
		this.analyed = analyed;
	}
	@Override
	protected TransformObject create() {
		return new ForeignKey();
	}
	
	@Override
	public void copyPropertyTo(TransformObject to) {
		// Throws ClassCastException if to is not a ForeignKey.
		ForeignKey foreignKey = (ForeignKey)to;
		foreignKey.fkName = this.fkName;
		foreignKey.fkCatalogName = this.fkCatalogName;
		foreignKey.fkSchemaName = this.fkSchemaName;
		foreignKey.fkTableName = this.fkTableName;
		foreignKey.pkCatalogName = this.pkCatalogName;
		foreignKey.pkSchemaName = this.pkSchemaName;
		foreignKey.pkTableName = this.pkTableName;
		// Copying element by element keeps later edits to one object's arrays from reaching the
		// other; a null source array leaves the target's array as it was instead of setting it to
		// null.
		if(fkColumnNames != null) {
			foreignKey.fkColumnNames = new String[fkColumnNames.length];
			for(int i = 0; i < fkColumnNames.length; i++) {
				foreignKey.fkColumnNames[i] = fkColumnNames[i];
			}
		}
		if(pkColumnNames != null) {
			foreignKey.pkColumnNames = new String[pkColumnNames.length];
			for(int i = 0; i < pkColumnNames.length; i++) {
				foreignKey.pkColumnNames[i] = pkColumnNames[i];
			}
		}
		if(fkColumnIndicies != null) {
			foreignKey.fkColumnIndicies = new int[fkColumnIndicies.length];
			for(int i = 0; i < fkColumnIndicies.length; i++) {
				foreignKey.fkColumnIndicies[i] = fkColumnIndicies[i];
			}
		}
		foreignKey.updateRule = this.updateRule;
		foreignKey.deleteRule = this.deleteRule;
		foreignKey.foreignKeyId = this.foreignKeyId;
		foreignKey.enableIndex = this.enableIndex;
		foreignKey.indexId = this.indexId;
		foreignKey.pkSourceCatalogName = this.pkSourceCatalogName;
		foreignKey.pkSourceSchemaName = this.pkSourceSchemaName;
		foreignKey.valid = this.valid;
	}
	public String getPkSourceCatalogName() {
		return pkSourceCatalogName;
	}
	public void setPkSourceCatalogName(String pkSourceCatalogName) {
		this.pkSourceCatalogName = pkSourceCatalogName;
	}
	public String getPkSourceSchemaName() {
		return pkSourceSchemaName;
	}
	public void setPkSourceSchemaName(String pkSourceSchemaName) {
		this.pkSourceSchemaName = pkSourceSchemaName;
	}
	@Override
	public int getType() {
		return ItemType.FOREIGN;
	}
	@Override
	public long doGetKey() {
		// Seven names in long arithmetic, so, unlike hashCode, constraints that differ only in
		// referenced catalog, schema or table get different keys unless the hashes collide.
		// Example: with only fkName set, hash h, the result goes 1, then 31+h, then is multiplied
		// by 31 six more times, giving (31+h)*887503681; with all seven set, overflow wraps
		// silently.
		long result = 1;
		result = 31 * result + ((fkName == null) ? 0 : fkName.hashCode());
		result = 31 * result + ((fkCatalogName == null) ? 0 : fkCatalogName.hashCode());
		result = 31 * result + ((fkSchemaName == null) ? 0 : fkSchemaName.hashCode());
		result = 31 * result + ((fkTableName == null) ? 0 : fkTableName.hashCode());
		result = 31 * result + ((pkCatalogName == null) ? 0 : pkCatalogName.hashCode());
		result = 31 * result + ((pkSchemaName == null) ? 0 : pkSchemaName.hashCode());
		result = 31 * result + ((pkTableName == null) ? 0 : pkTableName.hashCode());
		return result;
	}





}
