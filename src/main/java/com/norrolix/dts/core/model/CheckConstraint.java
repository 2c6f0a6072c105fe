package com.norrolix.dts.core.model;

/**
 * Check constraint of a table. The constraint name is the object name, checkInfo the condition
 * text. A column-level check also names its column.
 */
public class CheckConstraint extends TransformObject {

	private static final long serialVersionUID = 7402530851316279964L;

	private String checkInfo;

	private String columnName;

	/**
	 * Boxed, so it stays null until the constraint is checked.
	 */
	private Boolean valid;

	public String getCheckInfo() {
		return checkInfo;
	}

	public void setCheckInfo(String checkInfo) {
		this.checkInfo = checkInfo;
	}

	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public Boolean getValid() {
		return valid;
	}

	public void setValid(Boolean valid) {
		this.valid = valid;
	}

	@Override
	public int getType() {
		return ItemType.CHECK;
	}

	@Override
	public long doGetKey() {
		long result = super.doGetKey();
		result = 31 * result + (columnName == null ? 0 : columnName.hashCode());
		result = 31 * result + (checkInfo == null ? 0 : checkInfo.hashCode());
		return result;
	}

	@Override
	protected TransformObject create() {
		return new CheckConstraint();
	}

	@Override
	public void copyPropertyTo(TransformObject to) {
		super.copyPropertyTo(to);
		CheckConstraint check = (CheckConstraint) to;
		check.checkInfo = checkInfo;
		check.columnName = columnName;
		check.valid = valid;
	}
}
