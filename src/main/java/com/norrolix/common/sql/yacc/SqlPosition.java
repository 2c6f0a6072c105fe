package com.norrolix.common.sql.yacc;

import java.io.Serializable;

/**
 * Where a statement starts in the script it was split from. Both values count from 0, so the
 * first character of a script is line 0, column 0.
 */
public class SqlPosition implements Serializable {

	private static final long serialVersionUID = 2358415203341071872L;

	/**
	 * Line of the statement's first character, counted from 0.
	 */
	public final int startLine;

	/**
	 * Column of the statement's first character in its line, counted from 0.
	 */
	public final int startColumn;

	public SqlPosition(int startLine, int startColumn) {
		this.startLine = startLine;
		this.startColumn = startColumn;
	}

}
