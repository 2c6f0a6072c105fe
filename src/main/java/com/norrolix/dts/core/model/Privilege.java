/*
 * Describes one granted privilege: the grantee name, the privilege name, the target object and its
 * type code, an optional column, and whether it can be granted on. copyPropertyTo copies these
 * fields plus the inherited catalog and schema names, and doGetKey derives an identity key from a
 * subset of them.
 */
package com.norrolix.dts.core.model;

public final class Privilege extends TransformObject {

	private static final long serialVersionUID = 130890036239065763L;

	/**
	 * 表视图特权
	 */
	public static final int OBJECT_TYPE_TV = 1;

	/**
	 * 包函数过程特权
	 */
	public static final int OBJECT_TYPE_PF = 2;

	/**
	 * 序列号特权
	 */
	public static final int OBJECT_TYPE_SEQ = 3;

	/**
	 * 用户或角色名称
	 */
	private String urName;

	/**
	 * 特权值
	 */
	private String privName;

	/**
	 * 是否可以继续授权
	 */
	private boolean grantable;

	/**
	 * 对象名
	 */
	private String objName;

	/**
	 * 对象类型
	 */
	private int objType;

	private String columnName;

	/**
	 * Stays -1 unless setColumnIndex is called, and is copied as is.
	 */
	private int columnIndex = -1;

	public boolean isGrantable() {
		return grantable;
	}

	public void setGrantable(boolean grantable) {
		this.grantable = grantable;
	}

	public String getObjName() {
		return objName;
	}

	public void setObjName(String objName) {
		this.objName = objName;
	}

	public int getObjType() {
		return objType;
	}

	public void setObjType(int objType) {
		this.objType = objType;
	}

	public String getPrivName() {
		return privName;
	}

	public void setPrivName(String privName) {
		this.privName = privName;
	}

	public String getUrName() {
		return urName;
	}

	public void setUrName(String urName) {
		this.urName = urName;
	}

	public int getColumnIndex() {
		return columnIndex;
	}

	public void setColumnIndex(int columnIndex) {
		this.columnIndex = columnIndex;
	}

	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	@Override
	protected TransformObject create() {
		return new Privilege();
	}

	@Override
	public void copyPropertyTo(TransformObject to) {
		// Casts without a check, so a target of another TransformObject type throws
		// ClassCastException.
		Privilege privilege = (Privilege) to;
		privilege.setCatalogName(catalogName);
		privilege.setColumnIndex(columnIndex);
		privilege.setGrantable(grantable);
		privilege.setObjName(objName);
		privilege.setObjType(objType);
		privilege.setPrivName(privName);
		privilege.setSchemaName(schemaName);
		privilege.setUrName(urName);
		privilege.setColumnName(columnName);
	}

	@Override
	public int getType() {
		return ItemType.PRIVILEGE;
	}

	@Override
	public long doGetKey() {
		// Builds a 31-based hash over the catalog, schema, object, privilege and grantee names,
		// with each null counting as 0; when all five are null the key is 28629151. Column name,
		// column index, objType and grantable do not affect it.
		long result = 1;
		result = 31 * result + (catalogName == null ? 0 : catalogName.hashCode());
		result = 31 * result + (schemaName == null ? 0 : schemaName.hashCode());
		result = 31 * result + (objName == null ? 0 : objName.hashCode());
		result = 31 * result + (privName == null ? 0 : privName.hashCode());
		result = 31 * result + (urName == null ? 0 : urName.hashCode());
		return result;
	}
}
