package com.norrolix.dts.plugin.support.task;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.model.Column;

import java.util.Arrays;

/**
 * Wraps a failure while writing data to a table and names what was written: the table, and the
 * column and value, the row, or the statement that failed, plus the table definition when known.
 * The flag tells whether the table is the destination (true) or the source.
 * The message is the cause's message followed by these details, one per line.
 */
public class TransformDataException extends Exception {

	private static final long serialVersionUID = 3815022917204657394L;

	/**
	 * A value that could not be bound to a column.
	 */
	public TransformDataException(Throwable cause, boolean dest, String tableName, Column column, Object value,
			String tableDefinition) {
		super(buildMessage(cause, dest, tableName, "COLUMN: " + (column == null ? null : column.getColumnName())
				+ ", VALUE: " + valueText(value), tableDefinition), cause);
	}

	/**
	 * A statement that could not be prepared or run.
	 */
	public TransformDataException(Throwable cause, boolean dest, String tableName, String sql) {
		super(buildMessage(cause, dest, tableName, "SQL: " + sql, null), cause);
	}

	/**
	 * A row that could not be inserted.
	 */
	public TransformDataException(Throwable cause, boolean dest, String tableName, Object[] row,
			String tableDefinition) {
		super(buildMessage(cause, dest, tableName, "ROW: " + rowText(row), tableDefinition), cause);
	}

	private static String valueText(Object value) {
		if (value instanceof Object[]) {
			return Arrays.deepToString((Object[]) value);
		}
		if (value instanceof byte[]) {
			return StringUtil.bytesToHexString((byte[]) value);
		}
		return String.valueOf(value);
	}

	private static String rowText(Object[] row) {
		if (row == null) {
			return "null";
		}
		StringBuilder text = new StringBuilder("(");
		for (int i = 0; i < row.length; i++) {
			if (i > 0) {
				text.append(", ");
			}
			text.append(valueText(row[i]));
		}
		return text.append(')').toString();
	}

	private static String buildMessage(Throwable cause, boolean dest, String tableName, String detail,
			String tableDefinition) {
		StringBuilder message = new StringBuilder();
		message.append(cause == null ? "" : String.valueOf(cause.getMessage()));
		message.append(StringUtil.LINE_SEPARATOR).append(dest ? "DEST TABLE: " : "SOURCE TABLE: ").append(tableName);
		message.append(StringUtil.LINE_SEPARATOR).append(detail);
		if (tableDefinition != null && tableDefinition.length() > 0) {
			message.append(StringUtil.LINE_SEPARATOR).append(tableDefinition);
		}
		return message.toString();
	}
}
