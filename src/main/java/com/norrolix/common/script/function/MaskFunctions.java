package com.norrolix.common.script.function;

import com.norrolix.common.script.api.ClassAnnotation;
import com.norrolix.common.script.api.FunctionAnnotation;

/**
 * Built-in static masking functions.
 */
@ClassAnnotation(name = "sta_mask")
public class MaskFunctions {

	/**
	 * Replaces the characters from position start to position end (counted from 1, both
	 * included) with the mask character; positions outside the value are ignored. For example
	 * ("13812345678", 4, 7, '*') gives "138****5678". null stays null.
	 */
	@FunctionAnnotation(category = "sta_mask", desc = "Covers the characters from position start to end (from 1, both included) with the mask character")
	public String cover_chars_in_range(String value, Integer start, Integer end, Character mask) {
		if (value == null || start == null || end == null || mask == null) {
			return value;
		}
		int from = Math.max(start, 1);
		int to = Math.min(end, value.length());
		if (from > to) {
			return value;
		}
		StringBuilder sb = new StringBuilder(value);
		for (int i = from - 1; i < to; i++) {
			sb.setCharAt(i, mask);
		}
		return sb.toString();
	}

}
