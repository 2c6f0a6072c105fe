/*
 * A role model holding a list of DM privileges and a grantable flag. mappingDestObject builds a
 * new role from the name alone. copyPropertyTo copies grantable and gives the target its own list
 * of privilege copies. Whether the role counts as loaded depends only on the privilege list, which
 * clear drops.
 */
package com.norrolix.dts.core.model;

import java.util.ArrayList;
import java.util.List;

public class Role extends TransformObject {
	private static final long serialVersionUID = -5217177444437140068L;

	@Override
	public int getType() {
		return ItemType.ROLE;
	}

	private List<DMPrivilege> dmPrivileges;
	private boolean grantable;

	public Role() {
		this.grantable = false;
	}

	public List<DMPrivilege> getDmPrivileges() {
		return dmPrivileges;
	}

	public void setDmPrivileges(List<DMPrivilege> dmPrivileges) {
		this.dmPrivileges = dmPrivileges;
	}

	public boolean isGrantable() {
		return grantable;
	}

	public void setGrantable(boolean grantable) {
		this.grantable = grantable;
	}

	@Override
	public TransformObject mappingDestObject() {
		// The destination gets only the name, so it starts with grantable false and a null
		// privilege list, which makes isFilled false for it.
		Role newRole = new Role();
		newRole.setName(this.name);
		return newRole;
	}

	@Override
	public boolean isFilled() {
		// A non-null list counts as loaded even when it is empty.
		if (dmPrivileges != null)
			return true;
		return false;
	}

	@Override
	public void clear() {
		super.clear();
		if (dmPrivileges != null)
			dmPrivileges = null;
	}

	@Override
	protected TransformObject create() {
		return new Role(); 
	}

	@Override
	public void copyPropertyTo(TransformObject to) {
		super.copyPropertyTo(to);
		Role role = (Role) to;
		role.setGrantable(grantable);

		// Each privilege is copied through copyTo into a new list, so source and target never
		// share the list; a null source list leaves the target's list as it was.
		if (this.dmPrivileges != null) {
			List<DMPrivilege> privileges = new ArrayList<DMPrivilege>();
			for (DMPrivilege privilege: this.dmPrivileges) {
				privileges.add(privilege.copyTo());
			}
			role.setDmPrivileges(privileges);
		}
	}
}
