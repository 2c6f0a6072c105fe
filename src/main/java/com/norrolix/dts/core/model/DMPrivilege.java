package com.norrolix.dts.core.model;

import java.util.Objects;

/**
 * A privilege granted to a user or role. type 0 is a system privilege, 1 an object privilege
 * (on schemaName.objectName, optionally one column), 2 a granted role; privilege holds the
 * privilege or role name.
 */
public class DMPrivilege extends BaseModel implements ICopy {

	private static final long serialVersionUID = 2092432574619366091L;

	private int type;

	private String privilege;

	private String schemaName;

	private String objectName;

	/**
	 * Item type (see ItemType) of the object of an object privilege.
	 */
	private int objectType;

	private String columnName;

	private boolean grantable;

	private boolean checked;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getPrivilege() {
		return privilege;
	}

	public void setPrivilege(String privilege) {
		this.privilege = privilege;
	}

	public String getSchemaName() {
		return schemaName;
	}

	public void setSchemaName(String schemaName) {
		this.schemaName = schemaName;
	}

	public String getObjectName() {
		return objectName;
	}

	public void setObjectName(String objectName) {
		this.objectName = objectName;
	}

	public int getObjectType() {
		return objectType;
	}

	public void setObjectType(int objectType) {
		this.objectType = objectType;
	}

	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public boolean isGrantable() {
		return grantable;
	}

	public void setGrantable(boolean grantable) {
		this.grantable = grantable;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	/**
	 * schema.object, plus .column for a column privilege. A null or empty schema is left out.
	 */
	public String getFullObjectName() {
		StringBuilder fullName = new StringBuilder();
		if (schemaName != null && schemaName.length() > 0) {
			fullName.append(schemaName).append('.');
		}
		fullName.append(objectName);
		if (columnName != null && columnName.length() > 0) {
			fullName.append('.').append(columnName);
		}
		return fullName.toString();
	}

	/**
	 * Whether two entries name the same privilege: same type and name and, for an object
	 * privilege, the same object and column. Grantable and checked flags are not compared.
	 */
	public static boolean equals(DMPrivilege p1, DMPrivilege p2) {
		if (p1 == p2) {
			return true;
		}
		if (p1 == null || p2 == null) {
			return false;
		}
		return p1.type == p2.type && Objects.equals(p1.privilege, p2.privilege)
				&& p1.objectType == p2.objectType && Objects.equals(p1.schemaName, p2.schemaName)
				&& Objects.equals(p1.objectName, p2.objectName) && Objects.equals(p1.columnName, p2.columnName);
	}

	@Override
	public DMPrivilege copyTo() {
		DMPrivilege copy = new DMPrivilege();
		copy.setType(type);
		copy.setPrivilege(privilege);
		copy.setSchemaName(schemaName);
		copy.setObjectName(objectName);
		copy.setObjectType(objectType);
		copy.setColumnName(columnName);
		copy.setGrantable(grantable);
		copy.setChecked(checked);
		return copy;
	}
}
