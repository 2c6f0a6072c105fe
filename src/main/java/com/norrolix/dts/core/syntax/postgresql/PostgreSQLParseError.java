package com.norrolix.dts.core.syntax.postgresql;

/**
 * One syntax error found while parsing PostgreSQL text, as PostgreSQLParserErrorListener adds it to
 * the parser's ParseErrors list.
 */
public class PostgreSQLParseError {

	/**
	 * Character offsets of the start and the end of the offending text in the input, 0 when not
	 * known.
	 */
	private final int startIndex;

	private final int stopIndex;

	/**
	 * Line (from 1) and column (from 0) of the offending token.
	 */
	private final int line;

	private final int column;

	private final String message;

	public PostgreSQLParseError(int startIndex, int stopIndex, int line, int column, String message) {
		this.startIndex = startIndex;
		this.stopIndex = stopIndex;
		this.line = line;
		this.column = column;
		this.message = message;
	}

	public int getStartIndex() {
		return startIndex;
	}

	public int getStopIndex() {
		return stopIndex;
	}

	public int getLine() {
		return line;
	}

	public int getColumn() {
		return column;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		return "line " + line + ":" + column + " " + message;
	}
}
