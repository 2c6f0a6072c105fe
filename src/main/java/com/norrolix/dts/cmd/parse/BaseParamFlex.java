/*
 * Base for a lexer of command parameters: it holds the current token's text, a literal buffer, a
 * depth counter and a debug flag, and builds one keyword table shared by all instances from the
 * constants in Lexer. lexer stores a token's text so getLVal can return it afterwards.
 */
package com.norrolix.dts.cmd.parse;

import com.norrolix.common.util.StringUtil;

import java.lang.reflect.Field;
import java.util.HashMap;

public abstract class BaseParamFlex implements Lexer {
	public static final int LEX_MAXNAMELEN = 128;
	protected int xcdepth;

	protected StringBuffer litBuf = new StringBuffer();

	// value
	protected String text;

	protected boolean debug = false;

	/**
	 * Built once when the class loads.
	 */
	protected static HashMap<String, Integer> keywords = getKeywords();

	// collects the kw_* constants declared in Lexer, keyed by lower-case name without the prefix
	private static HashMap<String, Integer> getKeywords() {
		HashMap<String, Integer> keywords = new HashMap<String, Integer>();
		try {
			Field[] fields = Lexer.class.getDeclaredFields();
			for (Field f : fields) {
				String name = f.getName();
				if (name.toLowerCase().startsWith("kw_")) {
					// E.g. a constant kw_TASK maps the key task to its int value; a reflection
					// error is swallowed, leaving whatever keys were added before it.
					keywords.put(name.substring("kw_".length()).toLowerCase(), f.getInt(null));
				}
			}
		} catch (Exception e) {
		}
		return keywords;
	}

	protected void setDebug(boolean debug) {
		this.debug = debug;
	}

	protected int lexer(int token, String value) {
		text = value;
		return token;
	}

	/**
	 * Counts leading characters of s found in accept, e.g. s 12ab with accept 0123456789 gives 2;
	 * an empty s gives -1 rather than 0.
	 */
	protected int strspn(String s, String accept) {
		if (StringUtil.isEmpty(s)) {
			return -1;
		}
		int pos = 0;
		String tmp = s;
		for (; pos < tmp.length(); pos++) {
			String c = tmp.substring(pos, pos + 1);
			if (!accept.contains(c)) {
				break;
			}
		}
		return pos;
	}

	@Override
	public String getLVal() {
		return text;
	}
}
