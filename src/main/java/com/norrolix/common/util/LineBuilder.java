package com.norrolix.common.util;

/**
 * A StringBuilder for multi-line text: appendLine ends the line with the system line separator.
 */
public class LineBuilder {

	private final StringBuilder builder = new StringBuilder();

	public LineBuilder append(Object value) {
		builder.append(value);
		return this;
	}

	public LineBuilder appendLine(Object value) {
		builder.append(value).append(StringUtil.LINE_SEPARATOR);
		return this;
	}

	@Override
	public String toString() {
		return builder.toString();
	}
}
