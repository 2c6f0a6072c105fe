package com.norrolix.tool;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Values shared by every tool of the suite: the data directory, the DM character sets, the file
 * filters and the state that navigator views keep between two openings.
 */
public class Globals {

	/**
	 * DM character set names, indexed by the code the server reports (0 GB18030, 1 UTF-8,
	 * 2 EUC-KR).
	 */
	public static final String[] CHARSET_NAME_ARR = { "GB18030", "UTF-8", "EUC-KR" };

	/**
	 * Java charset names for the same codes as CHARSET_NAME_ARR.
	 */
	public static final String[] CHARSET_NAME_ARR_JAVA = { "GB18030", "UTF-8", "EUC-KR" };

	/**
	 * Installation directory of DM: the DM_HOME system property, else the DM_HOME environment
	 * variable, else the working directory.
	 */
	public static final String DM_HOME = getDmHome();

	/**
	 * True when the operating system authentication is done by a custom mechanism. The user name
	 * field is then kept and no user type is chosen. This tool uses the standard one.
	 */
	public static final boolean IS_CUSTOM_OS_AUTH = false;

	/**
	 * Whether the object queries check the privileges of the login user.
	 */
	public static final boolean OPT_CHECK = true;

	public static final String[] SQL_FILE_FILTER_NAMES = { "SQL (*.sql)", "* (*.*)" };

	public static final String[] SQL_FILE_FILTER_EXTENSIONS = { "*.sql", "*.*" };

	/**
	 * Root node of each navigator, by plugin id. A view that is closed and opened again shows the
	 * same node objects.
	 */
	public static final Map<String, Object> rooNodeMap = new HashMap<String, Object>();

	/**
	 * Expanded elements (Object[]) of each navigator, saved when its view is disposed.
	 */
	public static final Map<String, Object> expandElementsMap = new HashMap<String, Object>();

	/**
	 * Selected elements (Object[]) of each navigator, saved when its view is disposed.
	 */
	public static final Map<String, Object> selectElementsMap = new HashMap<String, Object>();

	/**
	 * How many times the state of each navigator has been restored since its view was disposed.
	 */
	public static final Map<String, Integer> restoreCountMap = new HashMap<String, Integer>();

	private static String toolDataDirPath;

	private Globals() {
	}

	/**
	 * Directory where the tools keep their data (projects, preferences): ".norrolix" in the
	 * user's home. It is created on first use.
	 */
	public static synchronized String getToolDataDirPath() {
		if (toolDataDirPath == null) {
			File dir = new File(System.getProperty("user.home"), ".norrolix");
			if (!dir.exists()) {
				dir.mkdirs();
			}
			toolDataDirPath = dir.getAbsolutePath();
		}
		return toolDataDirPath;
	}

	private static String getDmHome() {
		String home = System.getProperty("DM_HOME");
		if (home == null || home.trim().length() == 0) {
			home = System.getenv("DM_HOME");
		}
		if (home == null || home.trim().length() == 0) {
			home = System.getProperty("user.dir");
		}
		return home.trim();
	}
}
