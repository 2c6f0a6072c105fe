/*
 * UserInfo holds one user account's settings: lock and read-only flags, password policy choice and
 * expiry, encrypted storage for removable media, salt flag, hash algorithm and table space. Both
 * passwords sit in CryptFieldModel holders created with the object, and the getters and setters
 * pass plain strings through those holders. copyTo builds a new UserInfo by calling the setters
 * field by field.
 */
package com.norrolix.dts.core.model;

import com.norrolix.common.util.CryptFieldModel;

public class UserInfo extends BaseModel implements ICopy {

	private static final long serialVersionUID = -5413971985229575129L;

	/** 用户账号是否锁定 */
	private boolean locked = false;

	/** 用户账号是否只读 */
	private boolean readOnly = false;

	/** 密码是否使用默认策略 */
	private boolean defaultPasswordPolicy = true;

	/** 密码策略 */
	private int passwordPolicy = 0;

	/** 是否口令过期 */
	private boolean passWordExpire = false;

	/** 移动介质使用 是否加密存储 */
	private boolean encryStorage = false;

	/** 移动介质使用 存储密码 */
	private CryptFieldModel storagePassword = new CryptFieldModel();

	/** Whether a salt is used */
	private boolean salt = false;

	/** Hash algorithm type */
	private String hashAlgorithm;

	/** User password */
	private CryptFieldModel password = new CryptFieldModel();

	private String tableSpace;

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public boolean isDefaultPasswordPolicy() {
		return defaultPasswordPolicy;
	}

	public void setDefaultPasswordPolicy(boolean defaultPasswordPolicy) {
		this.defaultPasswordPolicy = defaultPasswordPolicy;
	}

	public int getPasswordPolicy() {
		return passwordPolicy;
	}

	public void setPasswordPolicy(int passwordPolicy) {
		this.passwordPolicy = passwordPolicy;
	}

	public boolean isPassWordExpire() {
		return passWordExpire;
	}

	public void setPassWordExpire(boolean passWordExpire) {
		this.passWordExpire = passWordExpire;
	}

	public boolean isEncryStorage() {
		return encryStorage;
	}

	public void setEncryStorage(boolean encryStorage) {
		this.encryStorage = encryStorage;
	}

	/**
	 * Code in this class never replaces the holder; it only sets its string, so this dereference
	 * cannot hit null.
	 */
	public String getStoragePassword() {
		return this.storagePassword.getFieldStr();
	}

	public void setStoragePassword(String storagePassword) {
		this.storagePassword.setFieldStr(storagePassword);
	}

	public boolean isSalt() {
		return salt;
	}

	public void setSalt(boolean salt) {
		this.salt = salt;
	}

	public String getHashAlgorithm() {
		return hashAlgorithm;
	}

	public void setHashAlgorithm(String hashAlgorithm) {
		this.hashAlgorithm = hashAlgorithm;
	}

	public String getPassword() {
		return this.password.getFieldStr();
	}

	public void setPassword(String password) {
		this.password.setFieldStr(password);
	}

	public String getTableSpace() {
		return tableSpace;
	}

	public void setTableSpace(String tableSpace) {
		this.tableSpace = tableSpace;
	}

	@Override
	public UserInfo copyTo() {
		UserInfo userInfo2 = new UserInfo();
		userInfo2.setDefaultPasswordPolicy(this.defaultPasswordPolicy);
		userInfo2.setEncryStorage(this.encryStorage);
		userInfo2.setHashAlgorithm(hashAlgorithm);
		userInfo2.setLocked(locked);
		userInfo2.setPassword(password.getFieldStr());
		userInfo2.setPassWordExpire(passWordExpire);
		userInfo2.setPasswordPolicy(passwordPolicy);
		userInfo2.setReadOnly(readOnly);
		userInfo2.setSalt(salt);
		userInfo2.setStoragePassword(storagePassword.getFieldStr());
		userInfo2.setTableSpace(tableSpace);
		return userInfo2;
	}

}
