/*
 * Three built-in string functions for removing blanks from one or both ends of a value; they
 * become system functions through their class and function annotations, and each returns null for
 * a null value.
 */
package com.norrolix.common.script.function;

import com.norrolix.common.script.api.ClassAnnotation;
import com.norrolix.common.script.api.FunctionAnnotation;

/**
 * Built-in string functions. null stays null.
 */
@ClassAnnotation(name = "string")
public class StringFunctions {

	@FunctionAnnotation(category = "string", desc = "Removes leading and trailing blanks")
	public String trim(String value) {
		return value == null ? null : value.trim();
	}

	@FunctionAnnotation(category = "string", desc = "Removes leading blanks")
	public String ltrim(String value) {
		if (value == null) {
			return null;
		}
		int start = 0;
		// Treats every char up to ' ' as blank, control chars included, the same rule String.trim
		// uses, so ltrim and rtrim agree with trim; an all-blank value gives "".
		while (start < value.length() && value.charAt(start) <= ' ') {
			start++;
		}
		return value.substring(start);
	}

	@FunctionAnnotation(category = "string", desc = "Removes trailing blanks")
	public String rtrim(String value) {
		if (value == null) {
			return null;
		}
		int end = value.length();
		while (end > 0 && value.charAt(end - 1) <= ' ') {
			end--;
		}
		return value.substring(0, end);
	}

}
