/*
 * Holds resource and password limits for a user profile, where -1 in any limit means not set.
 * isDefaultProfile tests whether all fourteen limits are still -1. fillProfile copies the limits
 * and the filled flag from one profile to another. mappingDestObject sets the same values plus the
 * name, and copyPropertyTo calls fillProfile after copying the inherited properties.
 */
package com.norrolix.dts.core.model;

/**
 * 用户资源类
 */
public class Profile extends TransformObject {

	private static final long serialVersionUID = -9136334691513365637L;

	/**
	 * Set only through setFilled or by copying; isFilled returns it as stored rather than deriving
	 * it from the limits.
	 */
	private boolean filled = false;

	/**
	 * Every limit starts at -1, the value isDefaultProfile treats as unset.
	 */
	private int sessionPerUser = -1;

	private int connectIdleTime = -1;

	private int connectTime = -1;

	private int cpuPerCall = -1;

	private int cpuPerSession = -1;

	private long memSpace = -1;

	private int readPerCall = -1;

	private int readPerSession = -1;

	private int failedLoginAttemps = -1;

	/**
	 * The password times are doubles and can hold fractions; isDefaultProfile compares them to -1
	 * exactly.
	 */
	private double passwordLifeTime = -1;

	private double passwordReuseTime = -1;

	private int passwordReuseMax = -1;

	private double passwordLockTime = -1;

	private double passwordGraceTime = -1;

	public int getType() {
		return ItemType.PROFILE;
	}

	public int getSessionPerUser() {
		return sessionPerUser;
	}

	public void setSessionPerUser(int sessionPerUser) {
		this.sessionPerUser = sessionPerUser;
	}

	public int getConnectIdleTime() {
		return connectIdleTime;
	}

	public void setConnectIdleTime(int connectIdleTime) {
		this.connectIdleTime = connectIdleTime;
	}

	public int getConnectTime() {
		return connectTime;
	}

	public void setConnectTime(int connectTime) {
		this.connectTime = connectTime;
	}

	public int getCpuPerCall() {
		return cpuPerCall;
	}

	public void setCpuPerCall(int cpuPerCall) {
		this.cpuPerCall = cpuPerCall;
	}

	public int getCpuPerSession() {
		return cpuPerSession;
	}

	public void setCpuPerSession(int cpuPerSession) {
		this.cpuPerSession = cpuPerSession;
	}

	public long getMemSpace() {
		return memSpace;
	}

	public void setMemSpace(long memSpace) {
		this.memSpace = memSpace;
	}

	public int getReadPerCall() {
		return readPerCall;
	}

	public void setReadPerCall(int readPerCall) {
		this.readPerCall = readPerCall;
	}

	public int getReadPerSession() {
		return readPerSession;
	}

	public void setReadPerSession(int readPerSession) {
		this.readPerSession = readPerSession;
	}

	public int getFailedLoginAttemps() {
		return failedLoginAttemps;
	}

	public void setFailedLoginAttemps(int failedLoginAttemps) {
		this.failedLoginAttemps = failedLoginAttemps;
	}

	public double getPasswordLifeTime() {
		return passwordLifeTime;
	}

	public void setPasswordLifeTime(double passwordLifeTime) {
		this.passwordLifeTime = passwordLifeTime;
	}

	public double getPasswordReuseTime() {
		return passwordReuseTime;
	}

	public void setPasswordReuseTime(double passwordReuseTime) {
		this.passwordReuseTime = passwordReuseTime;
	}

	public int getPasswordReuseMax() {
		return passwordReuseMax;
	}

	public void setPasswordReuseMax(int passwordReuseMax) {
		this.passwordReuseMax = passwordReuseMax;
	}

	public double getPasswordLockTime() {
		return passwordLockTime;
	}

	public void setPasswordLockTime(double passwordLockTime) {
		this.passwordLockTime = passwordLockTime;
	}

	public double getPasswordGraceTime() {
		return passwordGraceTime;
	}

	public void setPasswordGraceTime(double passwordGraceTime) {
		this.passwordGraceTime = passwordGraceTime;
	}

	public void setFilled(boolean filled) {
		this.filled = filled;
	}

	public boolean isFilled() {
		return filled;
	}

	/**
	 * True only when each of the fourteen limits equals -1; e.g. setting cpuPerCall to 100 alone
	 * makes it false. Neither the name nor filled is looked at.
	 */
	public boolean isDefaultProfile() {
		if (connectIdleTime != -1) {
			return false;
		}
		if (connectTime != -1) {
			return false;
		}
		if (cpuPerCall != -1) {
			return false;
		}
		if (cpuPerSession != -1) {
			return false;
		}
		if (failedLoginAttemps != -1) {
			return false;
		}
		if (memSpace != -1) {
			return false;
		}
		if (passwordGraceTime != -1) {
			return false;
		}
		if (passwordLifeTime != -1) {
			return false;
		}
		if (passwordLockTime != -1) {
			return false;
		}
		if (passwordReuseMax != -1) {
			return false;
		}
		if (passwordReuseTime != -1) {
			return false;
		}
		if (readPerCall != -1) {
			return false;
		}
		if (readPerSession != -1) {
			return false;
		}
		if (sessionPerUser != -1) {
			return false;
		}
		return true;
	}

	@Override
	public TransformObject mappingDestObject() {
		// Copies the name, every limit and filled, which are the values fillProfile sets plus the
		// name; catalog and schema are not set on the result.
		Profile newProfile = new Profile();
		newProfile.setName(name);
		newProfile.setConnectIdleTime(connectIdleTime);
		newProfile.setConnectTime(connectTime);
		newProfile.setCpuPerCall(cpuPerCall);
		newProfile.setCpuPerSession(cpuPerSession);
		newProfile.setFailedLoginAttemps(failedLoginAttemps);
		newProfile.setMemSpace(memSpace);
		newProfile.setPasswordGraceTime(passwordGraceTime);
		newProfile.setPasswordLifeTime(passwordLifeTime);
		newProfile.setPasswordLockTime(passwordLockTime);
		newProfile.setPasswordReuseMax(passwordReuseMax);
		newProfile.setPasswordReuseTime(passwordReuseTime);
		newProfile.setReadPerCall(readPerCall);
		newProfile.setReadPerSession(readPerSession);
		newProfile.setSessionPerUser(sessionPerUser);
		newProfile.setFilled(filled);
		return newProfile;
	}

	/**
	 * Overwrites all fourteen limits and filled on destProfile while its name stays; both
	 * arguments must be non-null or a NullPointerException follows.
	 */
	public static void fillProfile(Profile sourceProfile, Profile destProfile) {
		destProfile.setConnectIdleTime(sourceProfile.getConnectIdleTime());
		destProfile.setConnectTime(sourceProfile.getConnectTime());
		destProfile.setCpuPerCall(sourceProfile.getCpuPerCall());
		destProfile.setCpuPerSession(sourceProfile.getCpuPerSession());
		destProfile.setFailedLoginAttemps(sourceProfile.getFailedLoginAttemps());
		destProfile.setMemSpace(sourceProfile.getMemSpace());
		destProfile.setPasswordGraceTime(sourceProfile.getPasswordGraceTime());
		destProfile.setPasswordLifeTime(sourceProfile.getPasswordLifeTime());
		destProfile.setPasswordLockTime(sourceProfile.getPasswordLockTime());
		destProfile.setPasswordReuseMax(sourceProfile.getPasswordReuseMax());
		destProfile.setPasswordReuseTime(sourceProfile.getPasswordReuseTime());
		destProfile.setReadPerCall(sourceProfile.getReadPerCall());
		destProfile.setReadPerSession(sourceProfile.getReadPerSession());
		destProfile.setSessionPerUser(sourceProfile.getSessionPerUser());
		destProfile.setFilled(sourceProfile.isFilled());
	}

	@Override
	protected TransformObject create() {
		return new Profile();
	}

	@Override
	public void copyPropertyTo(TransformObject to) {
		// Inherited properties are copied first, then fillProfile copies the limits and filled.
		super.copyPropertyTo(to);
		// Casts without a check, so a non-Profile target throws ClassCastException.
		Profile profile = (Profile) to;
		fillProfile(this, profile);
	}
}
