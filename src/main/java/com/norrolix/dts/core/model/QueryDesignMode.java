/*
 * Holds one entry of a query design: either an object (schema, name, type) or a column (schema,
 * owning object, name), chosen by the object flag. It also holds a checked flag, an alias and a
 * condition made of a comparison operator, an operand value and a logical connector. The operator
 * and connector default to the first entries of ROPTS and LOPTS.
 */
package com.norrolix.dts.core.model;

public class QueryDesignMode extends BaseModel {
	private static final long serialVersionUID = 6064221072075126011L;

	/**
	 * Comparison operators offered for a column condition, in order; index 0 ("=") is the default
	 * for columnRopts.
	 */
	public final static String[] ROPTS = { "=", "!=", ">", ">=", "<", "<=", "like", "not like", "is null",
			"is not null" };

	/**
	 * Logical connectors joining conditions; index 0 ("and") is the default for columnLopts.
	 */
	public final static String[] LOPTS = { "and", "or" };

	/**
	 * Defaults to true, so the no-argument constructor describes an object entry whose fields are
	 * all empty strings.
	 */
	private boolean object = true;

	private boolean checked = false;

	private String objectSchemaName = "";

	private String objectName = "";

	private String objectType = "";

	private String columnName = "";

	private String columnObjectName = "";

	private String columnSchemaName = "";

	private String columnAliasName = "";

	private String columnRopts = QueryDesignMode.ROPTS[0];

	/**
	 * Placeholder operand until a real value is set through setColumnRoptValue.
	 */
	private String columnRoptValue = "<VALUE>";

	private String columnLopts = QueryDesignMode.LOPTS[0];

	public QueryDesignMode() {

	}

	/**
	 * With object true, the three strings fill the object fields, with symbol as the object type;
	 * otherwise they fill the column fields, with symbol as the column name. The unused group
	 * stays as empty strings. E.g. ("S","T","c",false) sets columnSchemaName "S", columnObjectName
	 * "T" and columnName "c".
	 */
	public QueryDesignMode(String schemaName, String objectName, String symbol, boolean object) {
		if (object) {
			this.objectSchemaName = schemaName;
			this.objectName = objectName;
			this.objectType = symbol;
		} else {
			this.columnSchemaName = schemaName;
			this.columnObjectName = objectName;
			this.columnName = symbol;
		}
		this.object = object;
	}

	public boolean isObject() {
		return object;
	}

	public void setObject(boolean object) {
		this.object = object;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public String getObjectSchemaName() {
		return objectSchemaName;
	}

	public void setObjectSchemaName(String objectSchemaName) {
		this.objectSchemaName = objectSchemaName;
	}

	public String getObjectName() {
		return objectName;
	}

	public void setObjectName(String objectName) {
		this.objectName = objectName;
	}

	public String getObjectType() {
		return objectType;
	}

	public void setObjectType(String objectType) {
		this.objectType = objectType;
	}

	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public String getColumnObjectName() {
		return columnObjectName;
	}

	public void setColumnObjectName(String columnObjectName) {
		this.columnObjectName = columnObjectName;
	}

	public String getColumnSchemaName() {
		return columnSchemaName;
	}

	public void setColumnSchemaName(String columnSchemaName) {
		this.columnSchemaName = columnSchemaName;
	}

	public String getColumnAliasName() {
		return columnAliasName;
	}

	public void setColumnAliasName(String columnAliasName) {
		this.columnAliasName = columnAliasName;
	}

	public String getColumnRopts() {
		return columnRopts;
	}

	public void setColumnRopts(String columnRopts) {
		this.columnRopts = columnRopts;
	}

	public String getColumnRoptValue() {
		return columnRoptValue;
	}

	public void setColumnRoptValue(String columnRoptValue) {
		this.columnRoptValue = columnRoptValue;
	}

	public String getColumnLopts() {
		return columnLopts;
	}

	public void setColumnLopts(String columnLopts) {
		this.columnLopts = columnLopts;
	}

}
