package com.norrolix.dts.cmd.parse;

/**
 * A place in the command text: line and column, both counted from 1. Printed as line:column, so
 * a Location over a token reads e.g. 1:6-1:15.
 */
public class Position {
	private final int line;

	private final int column;

	public Position(int line, int column) {
		this.line = line;
		this.column = column;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof Position)) {
			return false;
		}
		Position other = (Position) obj;
		return line == other.line && column == other.column;
	}

	@Override
	public int hashCode() {
		return 31 * line + column;
	}

	@Override
	public String toString() {
		return line + ":" + column;
	}
}
