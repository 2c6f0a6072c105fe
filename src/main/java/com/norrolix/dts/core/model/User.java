/*
 * User is a transformable item of type ItemType.USER that bundles a user's account settings,
 * profile and DM privilege list. copyPropertyTo makes the copy: after the base class copies its
 * part, it gives the target its own copies of each part that is non-null. mappingDestObject
 * instead returns a new User that carries only the name. isFilled reports whether the account
 * settings and privilege list have both been set.
 */
package com.norrolix.dts.core.model;

import java.util.ArrayList;
import java.util.List;

public class User extends TransformObject {

	private static final long serialVersionUID = 2968485036138012111L;

	private UserInfo userInfo;

	private Profile profile;

	private List<DMPrivilege> dmPrivileges;

	@Override
	public int getType() {
		return ItemType.USER;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	public List<DMPrivilege> getDmPrivileges() {
		return dmPrivileges;
	}

	public void setDmPrivileges(List<DMPrivilege> dmPrivileges) {
		this.dmPrivileges = dmPrivileges;
	}

	public Profile getProfile() {
		return profile;
	}

	public void setProfile(Profile profile) {
		this.profile = profile;
	}

	@Override
	public TransformObject mappingDestObject() {
		User dtoUser = new User();
		dtoUser.setName(name);
		return dtoUser;
	}

	@Override
	public boolean isFilled() {
		// The profile is not checked, so a user with no profile still counts as filled.
		if (userInfo == null || dmPrivileges == null)
			return false;
		return true;
	}

	@Override
	public void clear() {
		super.clear();
		if (dmPrivileges != null)
			dmPrivileges = null;
	}

	@Override
	protected TransformObject create() {
		return new User();
	}

	@Override
	public void copyPropertyTo(TransformObject newObj) {
		super.copyPropertyTo(newObj);
		// The target must be a User, or this cast throws ClassCastException.
		User user = (User) newObj;
		if (userInfo != null) {
			user.setUserInfo(userInfo.copyTo());
		}
		if (profile != null) {
			user.setProfile((Profile) profile.copyTo());
		}
		if (dmPrivileges != null) {
			// A new list is built so that adding or removing privileges on either user leaves the
			// other's list unchanged.
			List<DMPrivilege> dmPrivileges2 = new ArrayList<>();
			for (DMPrivilege privilege : dmPrivileges) {
				dmPrivileges2.add(privilege.copyTo());
			}
			user.setDmPrivileges(dmPrivileges2);
		}
	}

}
