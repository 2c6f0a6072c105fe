package com.norrolix.tool.util;

/**
 * Maps the operating system authentication user types of DM to the codes the JDBC driver takes
 * in its osAuthType property.
 */
public class OSAuthUtil {

	/** The OS user is mapped to SYSDBA. */
	public static final int OS_AUTH_SYSDBA = 1;

	/** The OS user is mapped to SYSAUDITOR. */
	public static final int OS_AUTH_SYSAUDITOR = 2;

	/** The OS user is mapped to SYSSSO. */
	public static final int OS_AUTH_SYSSSO = 3;

	/** The server picks the type from the OS groups of the user. */
	public static final int OS_AUTH_AUTO = 4;

	private OSAuthUtil() {
	}

	/**
	 * Code of a user type name, case-insensitive: SYSDBA 1, SYSAUDITOR 2, SYSSSO 3. Any other name
	 * (AUTO, blank, null) gives 4.
	 */
	public static int getOsAuthUserType(String userType) {
		if (userType == null) {
			return OS_AUTH_AUTO;
		}
		String type = userType.trim().toUpperCase();
		if (type.equals("SYSDBA")) {
			return OS_AUTH_SYSDBA;
		}
		if (type.equals("SYSAUDITOR")) {
			return OS_AUTH_SYSAUDITOR;
		}
		if (type.equals("SYSSSO")) {
			return OS_AUTH_SYSSSO;
		}
		return OS_AUTH_AUTO;
	}

	/**
	 * User type for a custom OS authentication, where the page offers no choice: 4, letting the
	 * server decide.
	 */
	public static int getJdbcUrlOsAuthUserType() {
		return OS_AUTH_AUTO;
	}
}
