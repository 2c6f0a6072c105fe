/*
 * Adapts the shared copy task to this source: getValueFromRs turns source column values into
 * strings, booleans, bytes or interval literals chosen by JDBC type and type name, and passes
 * every other type to the base class. setPsParamValue reads those interval literals back when
 * binding the destination statement and trims the quoted part to the fields the destination
 * interval type holds, using processIntervalExpr. The retry overrides allow a reconnect only when
 * the source table has a sort column.
 */
package com.norrolix.dts.plugin.kingbase.dm7.task;

import com.norrolix.common.util.ReflectUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.transformer.ITransformer;
import com.norrolix.dts.plugin.support.task.BaseDm7CopyDataTask;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public class CopyDataTask extends BaseDm7CopyDataTask {

	public CopyDataTask(ITransformer transformer, BaseItem transformItem) {
		super(transformer, transformItem);
	}

	@Override
	protected Object getValueFromRs(Connection conn, ResultSet rs, int columnIndex, int columnType,
			String columnTypeName, Column column) throws SQLException {
		// Uppercased so that the startsWith("INTERVAL") test below matches any casing; the other
		// checks ignore case anyway.
		String typeName = columnTypeName.toUpperCase();
		if (Types.TIME == columnType) {
			if("TIMETZ".equalsIgnoreCase(typeName)) {
				String value = rs.getString(columnIndex);
				return postgresTimeZoneStr(value);
			}
			return rs.getString(columnIndex);
		} else if (java.sql.Types.TIMESTAMP == columnType) {
			if("TIMESTAMPTZ".equalsIgnoreCase(typeName)) {
				String value = rs.getString(columnIndex);
				return postgresTimeZoneStr(value);
			}
			return rs.getString(columnIndex);
		} else if (java.sql.Types.DOUBLE == columnType) {
			// MONEY arrives as text such as "$1,234.56": the regex removes "$" and "," to give
			// "1234.56", and a leading character that StringUtil.isNumerical rejects and that is
			// not "-" is also dropped. The result is returned as a String, not a double.
			if ("MONEY".equalsIgnoreCase(typeName)) {
				String val = rs.getString(columnIndex);
				if (val != null) {
					val = val.replaceAll("[$,]", "");
					if (val.length() > 0 && !StringUtil.isNumerical(val.substring(0, 1)) &&
							!"-".equals(val.substring(0, 1))) {
						val = val.substring(1);
					}
				}
				return val;
			}
			// getDouble gives 0 for SQL NULL, so wasNull is checked to return null instead of a
			// false zero.
			double ret = rs.getDouble(columnIndex);
			return rs.wasNull() ? null : ret;
		} else if (Types.SQLXML == columnType) {
			return rs.getString(columnIndex);
		} else if (Types.BIT == columnType) {
			// Only BOOL becomes a Boolean, with NULL kept as null; any other BIT type is returned
			// as its text.
			if (typeName.equalsIgnoreCase("BOOL")) {
				boolean result = rs.getBoolean(columnIndex);
				return rs.wasNull() ? null : result;
			} else
				return rs.getString(columnIndex);
		} else if (Types.ARRAY == columnType) {
			return rs.getString(columnIndex);
		} else if (Types.OTHER == columnType) {
			// The text after "INTERVAL" becomes the literal's qualifier: for type "INTERVAL DAY TO
			// SECOND" and value "+3 04:05:06" the result is "INTERVAL '3 04:05:06' DAY TO SECOND".
			// A NULL value stays null.
			if (typeName.startsWith("INTERVAL")) {
				String type = typeName.substring("INTERVAL".length()).trim();
				String value = rs.getString(columnIndex);
				if (value != null) {
					if(value.startsWith("+")) {
						value = value.substring(1);
					}
					value = "INTERVAL '" + value + "' " + type;
				}
				return value;
			} else if (typeName.equalsIgnoreCase("UROWID")) {
				return rs.getBytes(columnIndex);
			} else {
				Object obj = rs.getObject(columnIndex);
				// Matches the driver's KBobject class or a direct subclass; only one level of
				// superclass is checked. Its getValue result is called by reflection.
				if (obj != null
						&& (obj.getClass().getName().equals("com.kingbase8.util.KBobject") ||
								(obj.getClass().getSuperclass() != null && obj.getClass().getSuperclass().getName().equals("com.kingbase8.util.KBobject")))) {
					Object value = ReflectUtil.executeMethod(obj, "getValue");
					// A BFILE value in the form ('DIR', 'f.txt') keeps the text between the first
					// "(" and the last ")", splits it on ", ", strips the quotes and returns
					// "DIR:f.txt". If the text has no parentheses or fewer than two parts, the
					// exception path returns the raw value.
					if (typeName.equalsIgnoreCase("BFILE")) {
						try {
							String bfilename = String.valueOf(value);
							String content = bfilename.substring(bfilename.indexOf("(") + 1,
									bfilename.lastIndexOf(")"));

							String[] parts = content.split(", ");
							for (int i = 0; i < parts.length; i++) {
								if (parts[i].startsWith("'") && parts[i].endsWith("'")) {
									parts[i] = parts[i].substring(1, parts[i].length() - 1);
								}
							}
							return parts[0] + ":" + parts[1];
						} catch (Exception e) {
							return value;
						}
					} else {
						return value;
					}
				} else {
					return obj;
				}
			}
		}
		return super.getValueFromRs(conn, rs, columnIndex, columnType, columnTypeName, column);
	}

	/**
	 * This pairs with needRetryConnect below, which turns retrying off when no sort column exists.
	 */
	@Override
	protected boolean needSortSourceBeforeRetry() {
		return true;
	}

	@Override
	protected boolean needRetryConnect() {
		boolean needRetryConnect = super.needRetryConnect();
		if (needRetryConnect) {
			// A reconnect is allowed only when the base class allows it and a sort column can be
			// found for the source table in the source dialect; an empty result turns retrying
			// off.
			if (StringUtil.isEmpty(getSortColumn(item.getSourceTable(), transformer.getSourceDialect()))) {
				needRetryConnect = false;
			}
		}
		return needRetryConnect;
	}

	@Override
	protected boolean supportSourceAutoCommitFalse() {
		return true;
	}

	@Override
	protected void setPsParamValue(Connection destConnection, PreparedStatement ps, Object value, int paramIndex, int columnType,
			Column destColumn) throws Exception {
		// Only non-null JAVA_OBJECT values bound to a destination column whose type starts with
		// INTERVAL are rewritten here; every other case goes to the base binding.
		if (columnType == Types.JAVA_OBJECT && value != null) {
			String typeName = destColumn.getColumnTypeName();
			if (typeName.toUpperCase().startsWith("INTERVAL")) {
				typeName = typeName.trim();
				String intervalValue = value.toString();
				// The quoted part is replaced in place. For "INTERVAL '1-2' YEAR" with destination
				// "INTERVAL YEAR", the text 1-2 becomes 1, giving "INTERVAL '1' YEAR". With no
				// closing quote, end is -1 and the text is bound unchanged.
				int start = intervalValue.indexOf('\'') + 1;
				int end = intervalValue.indexOf('\'', start);
				if (start != -1 && end != -1) {
					try {
						// Any failure in the conversion, such as a value that has no space where a
						// time part is expected, leaves the original literal to be bound.
						String val = processIntervalExpr(typeName, intervalValue.substring(start, end).trim());
						intervalValue = intervalValue.substring(0, start) + val + intervalValue.substring(end);
					} catch (Exception e) {
						// keep the original interval text
					}
				}
				ps.setString(paramIndex, intervalValue);
			} else {
				super.setPsParamValue(destConnection, ps, value, paramIndex, columnType, destColumn);
			}
		} else {
			super.setPsParamValue(destConnection, ps, value, paramIndex, columnType, destColumn);
		}
	}

	/**
	 * Cuts an interval body down to what the destination type holds. For YEAR, "-1-2" gives "-1",
	 * because a leading minus is skipped when finding the dash. For MONTH, "1-2" gives "2". DAY
	 * keeps the first space-separated token, and HOUR TO SECOND keeps the second. The other listed
	 * types pass the time token, or for DAY TO HOUR and DAY TO MINUTE the whole value, to
	 * processTime with field indexes. Empty input and unlisted type names are returned unchanged.
	 */
	protected String processIntervalExpr(String typeName, String value) {
		if (StringUtil.isEmpty(value)) {
			return value;
		}
		boolean isNegative = value.startsWith("-");
		int dashIndex = isNegative ? value.indexOf('-', 1) : value.indexOf('-');
		if (typeName.equalsIgnoreCase("INTERVAL YEAR") && dashIndex != -1) {
			return value.substring(0, dashIndex);
		} else if (typeName.equalsIgnoreCase("INTERVAL MONTH") && dashIndex != -1) {
			return value.substring(dashIndex + 1);
		} else if (typeName.equalsIgnoreCase("INTERVAL DAY")) {
			String[] values = value.trim().split(" ");
			if (values.length >= 1) {
				return values[0];
			}
		} else if (typeName.equalsIgnoreCase("INTERVAL HOUR")) {
			String[] values = value.trim().split(" ");
			if (values.length >= 1) {
				return processTime(values[1], new int[] { 0 });
			}
		} else if (typeName.equalsIgnoreCase("INTERVAL MINUTE")) {
			String[] values = value.trim().split(" ");
			if (values.length >= 1) {
				return processTime(values[1], new int[] { 1 });
			}
		} else if (typeName.equalsIgnoreCase("INTERVAL SECOND")) {
			String[] values = value.trim().split(" ");
			if (values.length >= 1) {
				return processTime(values[1], new int[] { 2 });
			}
		} else if (typeName.equalsIgnoreCase("INTERVAL DAY TO HOUR")) {
			String[] values = value.trim().split(" ");
			if (values.length >= 1) {
				return processTime(value, new int[] { 0 });
			}
		} else if (typeName.equalsIgnoreCase("INTERVAL DAY TO MINUTE")) {
			String[] values = value.trim().split(" ");
			if (values.length >= 1) {
				return processTime(value, new int[] { 0, 1 });
			}
		} else if (typeName.equalsIgnoreCase("INTERVAL HOUR TO SECOND")) {
			String[] values = value.trim().split(" ");
			if (values.length >= 1) {
				return values[1];
			}
		} else if (typeName.equalsIgnoreCase("INTERVAL HOUR TO MINUTE")) {
			String[] values = value.trim().split(" ");
			if (values.length >= 1) {
				return processTime(values[1], new int[] { 0, 1 });
			}
		} else if (typeName.equalsIgnoreCase("INTERVAL MINUTE TO SECOND")) {
			String[] values = value.trim().split(" ");
			if (values.length >= 1) {
				return processTime(values[1], new int[] { 1, 2 });
			}
		}
		return value;
	}
}
