package com.norrolix.dts.core.model;

/**
 * A data type a database reports: its name and its java.sql.Types code.
 */
public class DataType extends BaseModel {

	private static final long serialVersionUID = 1650331916493858187L;

	private String typeName;

	private int typeCode;

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public int getTypeCode() {
		return typeCode;
	}

	public void setTypeCode(int typeCode) {
		this.typeCode = typeCode;
	}

	@Override
	public String toString() {
		return typeName;
	}
}
