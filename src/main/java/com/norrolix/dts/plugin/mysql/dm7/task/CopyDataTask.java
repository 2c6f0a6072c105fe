/*
 * Adapts the generic DM7 copy task to a MySQL source. It builds the source SELECT, makes the
 * source statement stream, caches each column's character set once, converts fetched values by
 * JDBC type, and binds them to the destination insert. getValueFromRs reads the charset cache that
 * processSourceResultSet fills, so the result set must be processed before values are read.
 */
package com.norrolix.dts.plugin.mysql.dm7.task;

import com.norrolix.common.util.ReflectUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.model.ItemType;
import com.norrolix.dts.core.transformer.ITransformer;
import com.norrolix.dts.plugin.support.task.BaseDm7CopyDataTask;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

public class CopyDataTask extends BaseDm7CopyDataTask {
	/**
	 * Maps each 1-based result column index to the charset name reported by the driver. It is
	 * filled once per task instance, under a lock on the map itself.
	 */
	private Map<Integer, String> columnCharsetMap = new HashMap<Integer, String>();

	public CopyDataTask(ITransformer transformer, BaseItem item) {
		super(transformer, item);
	}

	@Override
	protected String buildSelectSql(String tableName, Column[] sourcecolumns) {
		StringBuilder selectSql = new StringBuilder("SELECT ");
		StringBuilder columns = new StringBuilder();
		// Each column adds one comma-terminated entry, and an empty name becomes a literal null.
		// For example, columns a, unnamed and g (WKB) give qa,null,wkt(qg), before the last comma
		// is dropped.
		for (Column sourcecolumn : sourcecolumns) {
			if (StringUtil.isNotEmpty(sourcecolumn.getColumnName())) {
				if (sourcecolumn.getGeoColumnType() == Column.GEO_WKB) {
					columns.append(getWKBFun(null, quotedColumnName(sourcecolumn.getColumnName()), null)).append(",");
				} else if (sourcecolumn.getGeoColumnType() == Column.GEO_SRID) {
					columns.append(getSRIDFun(null, quotedColumnName(sourcecolumn.getColumnName()), null)).append(",");
				} else {
					columns.append(quotedColumnName(sourcecolumn.getColumnName())).append(",");
				}
			} else {
				columns.append("null,");
			}
		}
		// With an empty column array the builder is empty, and deleteCharAt(-1) throws
		// StringIndexOutOfBoundsException.
		columns.deleteCharAt(columns.length() - 1);
		selectSql.append(columns);
		if(item.getItemType()==ItemType.QUERY){
			selectSql.append(" FROM (").append(item.getSourceTable().getQuerySQL()).append(") a");
		}else{
			selectSql.append(" FROM ").append(tableName);
		}
		return selectSql.toString();
	}

	@Override
	protected String getWKBFun(String tableAsName, String columnName, String geoColumnTypeName) {
		// Columns flagged WKB are read through the source dialect's WKT function; buildSelectSql
		// passes null alias and type.
		return transformer.getSourceDialect().getWktFun(tableAsName, columnName, geoColumnTypeName);
	}

	@Override
	protected void setPsParamValue(Connection destConnection, PreparedStatement ps, Object value, int paramIndex, int columnType,
			Column destColumn) throws Exception {
		if (value == null) {
			ps.setNull(paramIndex, columnType);
		} else if (columnType == Types.JAVA_OBJECT) {
			// The destination type name must contain both parts. For example, the value 3 12:00:00
			// is bound as INTERVAL '3 12:00:00' DAY TO SECOND.
			if (destColumn.getColumnTypeName().indexOf("INTERVAL DAY") > -1
					&& destColumn.getColumnTypeName().indexOf("TO SECOND") > -1) {
				ps.setString(paramIndex, new StringBuilder("INTERVAL '").append(value.toString()).append("' DAY TO SECOND").toString());
			} else if (destColumn.getColumnTypeName().indexOf("INTERVAL YEAR") > -1
					&& destColumn.getColumnTypeName().indexOf("TO MONTH") > -1) {
				ps.setString(paramIndex, new StringBuilder("INTERVAL '").append(value.toString()).append("' YEAR TO MONTH").toString());
			} else {
				ps.setString(paramIndex, value.toString() );
			}
		} else {
			 super.setPsParamValue(destConnection, ps, value, paramIndex, columnType, destColumn);
		}
	}

	@Override
	protected void processSourceStatement(Statement sourceStmt) throws SQLException {
		// The MySQL JDBC driver reads Integer.MIN_VALUE as a request to stream rows one at a time
		// instead of buffering the whole result.
		sourceStmt.setFetchSize(Integer.MIN_VALUE);
	}

	@Override
	protected void processSourceResultSet(ResultSet sourceRs) throws SQLException {
		synchronized (columnCharsetMap) {
			// Only the first result set fills the map, so all later reads use that result's column
			// charsets.
			if (columnCharsetMap.size() == 0) {
				ResultSetMetaData rsmd = sourceRs.getMetaData();
				for (int i = 1; i <= rsmd.getColumnCount(); i++) {
					columnCharsetMap.put(i, (String) ReflectUtil.executeMethod(rsmd, "getColumnCharacterSet", new Class<?>[] { int.class },
							new Object[] { i }));
				}
			}
		}
	}

	@Override
	protected Object getValueFromRs(Connection conn, ResultSet rs, int columnIndex, int columnType, String columnTypeName, Column column)
			throws SQLException {
		Object value = null;
		switch (columnType) {
		case Types.BIT:
			{
				// getLong returns 0 for SQL NULL, so wasNull decides between null and the number;
				// the other primitive reads below use the same check.
				Object ret = rs.getLong(columnIndex);
				return rs.wasNull() ? null : ret;
			}
		case Types.DATE:
			if ("YEAR".equalsIgnoreCase(columnTypeName)) {
				value = rs.getInt(columnIndex);
				if(rs.wasNull()){
					return null;
				}
				return value;
			} else {
				try {
					value = rs.getDate(columnIndex);
					if(rs.wasNull()){
						value = null;
					}
					return value;
				} catch (SQLException e) {
					return transformer.getMetaData().getPrivateConfig().mysqlZeroDateToDm;
				}
			}
		case Types.TIME:
			return rs.getString(columnIndex);
		case Types.TIMESTAMP:
			try {
				value = rs.getTimestamp(columnIndex);
				if(!rs.wasNull()){
					return value;
				}
				return null;
			} catch (SQLException e) {
				return transformer.getMetaData().getPrivateConfig().mysqlZeroDateToDm + " 00:00:00";
			}
		case Types.LONGVARCHAR:
		case Types.VARCHAR:
		case Types.CHAR:
		case Types.CLOB:
			// When the inherited charsetConvert flag is set, the raw bytes go through
			// convertStringCharset and the cached charset is ignored.
			if (charsetConvert) {
				return convertStringCharset(rs.getBytes(columnIndex));
			} else {
				String charset = columnCharsetMap.get(columnIndex);
				// Bytes of latin1, latin2, ascii or big5 columns, or of any charset starting with
				// cp or iso, are decoded as GBK. If GBK is unavailable, the driver object is
				// returned instead. A missing cache entry leads to getString.
				if (charset != null && (charset.equalsIgnoreCase("latin1") || charset.equalsIgnoreCase("latin2") || charset.equalsIgnoreCase("ascii")
						|| charset.equalsIgnoreCase("big5") || charset.toLowerCase().startsWith("cp") || charset.toLowerCase().startsWith("iso"))) {
					try {
						byte[] bytes = rs.getBytes(columnIndex);
						if (rs.wasNull()) {
							return null;
						}
						if (bytes == null) {
							return null;
						}
						return new String(bytes, "GBK");

					} catch (UnsupportedEncodingException e) {
						return rs.getObject(columnIndex);
					}
				} else {
					value = rs.getString(columnIndex);
					if(rs.wasNull()){
						value = null;
					}
					return value;
				}
			}
		default:
			// The cast expects BigInteger from the driver, and BigDecimal keeps values above the
			// long range, such as 18446744073709551615.
			if (columnTypeName.toUpperCase().equals("BIGINT UNSIGNED")) {
				Object oldValue = rs.getObject(columnIndex);
				if(rs.wasNull()){
					return null;
				}
				if (oldValue != null) {
					value = new BigDecimal((BigInteger) oldValue);
				}
				return value;
			}
			value = rs.getObject(columnIndex);
			if(rs.wasNull()){
				value = null;
			}
			return value;
		}
	}

	@Override
	protected String doGetInsertGeoFun(Column column) {
        // The destination dialect picks the insert-side geometry function from the column type and
        // geometry type names.
        return transformer.getDestDialect().getInsertWktFun(column.getColumnTypeName(), column.getGeoColumnTypeName());
	}
}
