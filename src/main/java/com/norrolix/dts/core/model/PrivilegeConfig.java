/*
 * Strategy option holding a list of DMPrivilege entries; copyTo builds a new config with each
 * entry copied through its own copyTo.
 */
package com.norrolix.dts.core.model;

import java.util.ArrayList;
import java.util.List;

public class PrivilegeConfig extends StrategyOptionConfig {

	private static final long serialVersionUID = 278539749070215770L;
	private List<DMPrivilege> privileges;

	public List<DMPrivilege> getPrivileges() {
		return privileges;
	}

	public void setPrivileges(List<DMPrivilege> privileges) {
		this.privileges = privileges;
	}

	@Override
	public PrivilegeConfig copyTo() {
		PrivilegeConfig config = new PrivilegeConfig();
		// A null list stays null in the copy, while an empty list becomes a new empty list.
		if (privileges != null) {
			List<DMPrivilege> newPris = new ArrayList<DMPrivilege>();
			for (DMPrivilege pri : privileges) {
				newPris.add(pri.copyTo());
			}
			config.setPrivileges(newPris);
			return config;
		}
		return config;
	}
}
