package com.norrolix.dts.core.model;

/**
 * One row of an object list read from a file for import: schema, object name and whether it is
 * chosen.
 */
public class ImportObjectItem extends BaseModel {

	private static final long serialVersionUID = -8384127409613839915L;

	private String schemaName;

	private String objectName;

	private boolean checked;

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

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
