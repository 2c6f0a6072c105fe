/*
 * Converts values read over JDBC from a PostgreSQL source into plain Java values for copying, and
 * formats interval parameters on the write side. getValueFromRs picks a conversion first by JDBC
 * type and then by source type name, and falls back to the base task otherwise. setPsParamValue
 * rewrites interval values into an INTERVAL literal using processIntervalExpr. Box geometry
 * columns are read and inserted through the dialects' WKT functions, while other geometries use
 * getWkbFun and the base insert function.
 */
package com.norrolix.dts.plugin.postgresql.dm7.task;

import com.norrolix.common.util.ReflectUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.model.Table;
import com.norrolix.dts.core.transformer.ITransformer;
import com.norrolix.dts.plugin.support.task.BaseDm7CopyDataTask;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;

public class CopyDataTask extends BaseDm7CopyDataTask {

	public CopyDataTask(ITransformer transformer, BaseItem transformItem) {
		super(transformer, transformItem);
	}

	@Override
	protected Object getValueFromRs(Connection conn, ResultSet rs, int columnIndex, int columnType, String columnTypeName, Column column) throws SQLException {
		// The name is upper-cased so that the exact equals checks for MONEY, TIMETZ and
		// TIMESTAMPTZ, and the startsWith("INTERVAL") check, match names reported in any case.
		String typeName = columnTypeName.toUpperCase();
		switch (columnType) {
			case Types.BIT:
				// Only "bool" is read as a Boolean; any other BIT column is returned as its text
				// form.
				if (typeName.equalsIgnoreCase("bool")) {
					boolean result = rs.getBoolean(columnIndex);
					// getBoolean yields false for SQL NULL, so wasNull is needed to keep NULL
					// distinct from false.
					return rs.wasNull() ? null : result;
				} else {
					return rs.getString(columnIndex);
				}
			case Types.LONGVARBINARY:
			case Types.VARBINARY:
			case Types.BINARY:
				return rs.getObject(columnIndex);
			case Types.VARCHAR:
			case Types.LONGVARCHAR:
			case Types.CHAR:
				// When the inherited charsetConvert flag is set, the raw bytes are decoded by
				// convertStringCharset instead of relying on the driver's string.
				if (charsetConvert) {
					return convertStringCharset(rs.getBytes(columnIndex));
				} else {
					return rs.getObject(columnIndex);
				}

			case Types.DOUBLE:
				if ("MONEY".equals(typeName)) {
					String val = rs.getString(columnIndex);
					if (val != null) {
						// MONEY is returned as a String, not a Double. For example, "$1,234.56"
						// becomes "1234.56" and "-$5.00" becomes "-5.00". If one other leading
						// non-digit, non-minus character remains, it is dropped, so "€12.00"
						// becomes "12.00".
						val = val.replaceAll("[$,]", "");
						if (val.length() > 0 && !StringUtil.isNumerical(val.substring(0, 1)) && !"-".equals(val.substring(0, 1))) {
							val = val.substring(1);
						}
					}
					return val;
				} else {
					Object ret = rs.getDouble(columnIndex);
					// getDouble returns 0 for SQL NULL, so wasNull keeps NULL distinct from 0.
					return rs.wasNull() ? null : ret;
				}
			case Types.DATE: {
				String value = rs.getString(columnIndex);
				// An era suffix becomes a leading minus. For example, "2000-01-01 BC" becomes
				// "-2000-01-01".
				if (value != null && value.toUpperCase().contains("BC")) {
					value = value.replaceAll("BC", "");
					value = value.replaceAll("bc", "");
					value = value.trim();
					value = "-" + value;
				}
				return value;
			}
			case Types.TIME:
				if ("TIMETZ".equals(typeName))
					return postgresTimeZoneStr(rs.getString(columnIndex));
				else
					return rs.getString(columnIndex);
			case Types.TIMESTAMP:
				if ("TIMESTAMPTZ".equals(typeName))
					return postgresTimeZoneStr(rs.getString(columnIndex));
				else
					return rs.getString(columnIndex);

			case Types.OTHER:
				if (typeName.equalsIgnoreCase("INTERVAL") || 
						typeName.equalsIgnoreCase("JSONB") || 
						typeName.equalsIgnoreCase("JSON") || 
						typeName.equalsIgnoreCase("PG_LSN") || 
						typeName.equalsIgnoreCase("PG_NODE_TREE") ||
						typeName.equalsIgnoreCase("MACADDR") ||
						typeName.equalsIgnoreCase("INET") ||
						typeName.equalsIgnoreCase("CIDR")) {
					return rs.getString(columnIndex);
				} else if (typeName.equalsIgnoreCase("XID")) {
					long xid = rs.getLong(columnIndex);
					return rs.wasNull() ? null : xid;
				} else if (typeName.startsWith("INTERVAL")) {
					return rs.getString(columnIndex);
				} else {
					Object obj2 = rs.getObject(columnIndex);
					// The driver class is matched by name, on the class itself or its direct
					// superclass only. Its getValue is called reflectively to get the text form.
					if ((obj2 != null) && ((obj2.getClass().getName().equals("org.postgresql.util.PGobject")) || (obj2.getClass().getSuperclass() != null && obj2.getClass().getSuperclass().getName().equals("org.postgresql.util.PGobject")))) {
						return ReflectUtil.executeMethod(obj2, "getValue");
					} else {
						return obj2;
					}
				}
			case Types.ARRAY:

				return rs.getString(columnIndex);
			case Types.SQLXML:
				return rs.getString(columnIndex);
			default:
				return super.getValueFromRs(conn, rs, columnIndex, columnType, columnTypeName, column);
		}
	}

	/**
	 * Reshapes PostgreSQL interval text to fit the qualifier in typeName. Null or empty input is
	 * returned unchanged.
	 */
	protected String processIntervalExpr(String typeName, String value) {
		if (StringUtil.isEmpty(value)) {
			return value;
		}

		if (typeName.equalsIgnoreCase("INTERVAL YEAR") || typeName.equalsIgnoreCase("INTERVAL MONTH") || typeName.equalsIgnoreCase("INTERVAL DAY")) {
			// Keeps only the first space-separated token, so "5 years" becomes "5".
			String[] values = value.trim().split(" ");
			return (values).length > 0 ? values[0] : value;
		} else if (typeName.equalsIgnoreCase("INTERVAL HOUR")) {
			return processTime(value, new int[] { 0 });
		} else if (typeName.equalsIgnoreCase("INTERVAL MINUTE")) {
			return processTime(value, new int[] { 1 });
		} else if (typeName.equalsIgnoreCase("INTERVAL SECOND")) {
			return processTime(value, new int[] { 2 });
		} else if (typeName.equalsIgnoreCase("INTERVAL HOUR TO MINUTE")) {
			return processTime(value, new int[] { 0, 1 });
		} else if (typeName.equalsIgnoreCase("INTERVAL HOUR TO SECOND")) {
			return value.trim();
		} else if (typeName.equalsIgnoreCase("INTERVAL MINUTE TO SECOND")) {
			return processTime(value, new int[] { 1, 2 });
		} else if (typeName.equalsIgnoreCase("INTERVAL YEAR TO MONTH")) {
			// For example, "1 year 2 mons" becomes "1-2". A missing unit is taken as 0, so
			// "2 mons" becomes "0-2".
			String[] values = value.trim().split(" ");
			String value1 = (values).length > 1 && values[1].startsWith("year") ? values[0] : "0";
			String value2 = (values).length > 1 && values[values.length - 1].startsWith("mon") ? values[values.length - 2] : "0";
			return value1 + "-" + value2;
		} else if (typeName.equalsIgnoreCase("INTERVAL DAY TO HOUR")) {
			// For example, "3 days 04:05:06" gives day "3" and time "04:05:06". A lone "04:05:06"
			// gives day "0", and "3 days" gives time "00:00:00".
			String[] values = value.trim().split(" ");
			String value1 = (values).length > 1 ? values[0] : "0";
			String value2 = (values).length > 2 ? values[2] : (values).length == 1 ? values[0] : "00:00:00";
			return value1 + " " + processTime(value2, new int[] { 0 });
		} else if (typeName.equalsIgnoreCase("INTERVAL DAY TO MINUTE")) {
			String[] values = value.trim().split(" ");
			String value1 = (values).length > 1 ? values[0] : "0";
			String value2 = (values).length > 2 ? values[2] : (values).length == 1 ? values[0] : "00:00:00";
			return value1 + " " + processTime(value2, new int[] { 0, 1 });
		} else if (typeName.equalsIgnoreCase("INTERVAL DAY TO SECOND")) {
			String[] values = value.trim().split(" ");
			String value1 = (values).length > 1 ? values[0] : "0";
			String value2 = (values).length > 2 ? values[2] : (values).length == 1 ? values[0] : "00:00:00";
			// For example, "3 days 04:05:06" becomes "3 04:05:06".
			return value1 + " " + value2;
		} else {
			return value;
		}
	}

	protected void setPsParamValue(Connection destConnection, PreparedStatement ps, Object value, int paramIndex, int columnType, Column destColumn) throws Exception {
		// Only non-null JAVA_OBJECT values bound to an interval column are rewritten; everything
		// else goes to the base binding.
		if (columnType == Types.JAVA_OBJECT && value != null) {
			String typeName = destColumn.getColumnTypeName();
			if (typeName.toUpperCase().startsWith("INTERVAL")) {
				// Strips the eight-character prefix to leave the qualifier. For example, "INTERVAL
				// DAY TO SECOND" leaves "DAY TO SECOND".
				typeName = typeName.substring("interval".length());
				typeName = typeName.trim();
				String intervalValue = value.toString();
				try {
					// If conversion throws, the raw toString text is used unchanged.
					intervalValue = processIntervalExpr(destColumn.getColumnTypeName(), intervalValue);
				} catch (Exception e) {
				}
				// For example, this binds the string "INTERVAL '3 04:05:06' DAY TO SECOND".
				ps.setString(paramIndex, "INTERVAL '" + intervalValue + "' " + typeName);
			} else {
				super.setPsParamValue(destConnection, ps, value, paramIndex, columnType, destColumn);
			}
		} else {
			super.setPsParamValue(destConnection, ps, value, paramIndex, columnType, destColumn);
		}
	}

	protected boolean doInsert(Connection destConnection, PreparedStatement destPs, Table destTable, Column[] destColumns, int seqNo, Object[][] rows, int identityIndex, String insertSql, Throwable insertException) throws Throwable {
		return super.doInsert(destConnection, destPs, destTable, destColumns, seqNo, rows, identityIndex, insertSql, insertException);
	}

	@Override
	protected boolean supportSourceAutoCommitFalse() {
		// Returns true on every call.
		return true;
	}

	@Override
	protected void processDoExpException(Throwable e, Connection sourceConnection, int seqNo, List<Object[]> rows) throws Throwable {
		super.processDoExpException(e, sourceConnection, seqNo, rows);
	}

	/**
	 * Matches box2d and box3d in any case.
	 */
	private boolean isBox(String geoColumnTypeName) {
		if (geoColumnTypeName.equalsIgnoreCase("box2d") || geoColumnTypeName.equalsIgnoreCase("box3d")) {
			return true;
		}
		return false;
	}

	@Override
	protected String getWKBFun(String tableAsName, String columnName, String geoColumnTypeName) {
		// Box types are read as WKT, and doGetInsertGeoFun writes them with the matching WKT
		// insert function, so read and write formats agree.
		if (isBox(geoColumnTypeName)) {
			return transformer.getSourceDialect().getWktFun(tableAsName, columnName, geoColumnTypeName);
		}
		return transformer.getSourceDialect().getWkbFun(tableAsName, columnName, geoColumnTypeName);
	}

	@Override
	protected String doGetInsertGeoFun(Column column) {
		if (isBox(column.getGeoColumnTypeName())) {
			return transformer.getDestDialect().getInsertWktFun(column.getColumnTypeName(), column.getGeoColumnTypeName());
		}
		return super.doGetInsertGeoFun(column);
	}
}
