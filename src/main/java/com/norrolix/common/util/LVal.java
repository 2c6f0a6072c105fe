package com.norrolix.common.util;

/**
 * One token of StringUtil.lex: its text exactly as written in the source and its kind.
 */
public class LVal {

	/**
	 * Token kinds.
	 */
	public enum Type {
		/** a word or a quoted identifier ("..", `..` or [..]) */
		LITERAL,
		/** a single-quoted string constant, quotes included */
		STRING,
		/** a run of white space */
		SPACE,
		/** a -- line comment or a block comment */
		COMMENT,
		/** any other character, one per token */
		SYMBOL
	}

	public final String value;

	public final Type type;

	public LVal(String value, Type type) {
		this.value = value;
		this.type = type;
	}

	@Override
	public String toString() {
		return value;
	}
}
