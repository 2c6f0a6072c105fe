package com.norrolix.common.cutil;

/**
 * Basic string checks shared by every module. StringUtil extends it with the heavier helpers, so
 * the methods here can be called through either class.
 */
public class CStringUtil {

	protected CStringUtil() {
	}

	/**
	 * True for null or a zero-length text. Blank text is not empty.
	 */
	public static boolean isEmpty(CharSequence str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(CharSequence str) {
		return !isEmpty(str);
	}

	/**
	 * Null-safe comparison: two nulls are equal, a null and a non-null are not.
	 */
	public static boolean equals(String str1, String str2) {
		return str1 == null ? str2 == null : str1.equals(str2);
	}

	public static boolean equalsIgnoreCase(String str1, String str2) {
		return str1 == null ? str2 == null : str1.equalsIgnoreCase(str2);
	}

	/**
	 * Trims leading and trailing white space; null stays null.
	 */
	public static String trim(String str) {
		return str == null ? null : str.trim();
	}

	/**
	 * Trims, giving "" for null.
	 */
	public static String trimToEmpty(String str) {
		return str == null ? "" : str.trim();
	}

	/**
	 * Whether str contains searchStr, ignoring case. False when either is null.
	 */
	public static boolean containsIgnoreCase(String str, String searchStr) {
		if (str == null || searchStr == null) {
			return false;
		}
		int length = searchStr.length();
		for (int i = 0, max = str.length() - length; i <= max; i++) {
			if (str.regionMatches(true, i, searchStr, 0, length)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Whether str starts with prefix, ignoring case. False when either is null.
	 */
	public static boolean startWithIgnoreCase(String str, String prefix) {
		if (str == null || prefix == null) {
			return false;
		}
		return str.regionMatches(true, 0, prefix, 0, prefix.length());
	}

	/**
	 * Splits on the regular expression and drops the empty pieces, so runs of separators count
	 * as one. A null or empty text gives an empty array.
	 */
	public static String[] splitString(String str, String regex) {
		if (isEmpty(str)) {
			return new String[0];
		}
		String[] parts = str.split(regex);
		int count = 0;
		for (String part : parts) {
			if (part.length() > 0) {
				parts[count++] = part;
			}
		}
		String[] result = new String[count];
		System.arraycopy(parts, 0, result, 0, count);
		return result;
	}
}
