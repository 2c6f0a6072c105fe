/*
 * Pairs a source privilege name with a destination privilege name plus a validity flag; copy
 * returns a new instance carrying the same three values.
 */
package com.norrolix.dts.core.model;

public class PrivilegeMapping extends BaseModel {

	private static final long serialVersionUID = -760968705070399236L;
	/**
	 * Both names start as empty strings and valid starts false, so a new mapping is invalid until
	 * set.
	 */
	private String sourcePrivilege = "";
	private String destPrivilege = "";
	private boolean valid = false;

	public String getSourcePrivilege() {
		return sourcePrivilege;
	}

	public void setSourcePrivilege(String sourcePrivilege) {
		this.sourcePrivilege = sourcePrivilege;
	}

	public String getDestPrivilege() {
		return destPrivilege;
	}

	public void setDestPrivilege(String destPrivilege) {
		this.destPrivilege = destPrivilege;
	}

	public boolean isValid() {
		return valid;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}

	public PrivilegeMapping copy() {
		PrivilegeMapping privilegeMapping = new PrivilegeMapping();
		privilegeMapping.setDestPrivilege(destPrivilege);
		privilegeMapping.setSourcePrivilege(sourcePrivilege);
		privilegeMapping.setValid(valid);
		return privilegeMapping;
	}
}
