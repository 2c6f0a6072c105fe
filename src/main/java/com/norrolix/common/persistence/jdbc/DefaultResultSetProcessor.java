package com.norrolix.common.persistence.jdbc;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.model.SQLColumn;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.common.persistence.model.SQLTable;

import java.sql.Blob;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a whole result into an SQLTable. setOffset skips rows first and setMaxRows caps the rows
 * kept (0 or less keeps all). With useRowId the first result column is a row id: it goes to
 * SQLRow.setRowId and not into the columns, so result column n is columns[n - 2].
 * <p>
 * level says how BLOB and CLOB values are read: 1 gives the placeholders "&lt;Binary&gt;" and
 * "&lt;Long Text&gt;", 2 reads at most MAX_LOB_LENGTH bytes or characters, 3 (the default)
 * reads them whole. Levels 2 and 3 record the full length in the row.
 * <p>
 * Subclasses change how values are read by overriding getValue, and may replace createColumnMap.
 */
public class DefaultResultSetProcessor implements ResultSetProcessor<SQLTable> {

	/**
	 * Most bytes or characters of one LOB value read at level 2: 10 MiB.
	 */
	public static final long MAX_LOB_LENGTH = 10485760L;

	protected SQLColumn[] columns;

	protected ResultSetMetaData metadata;

	protected boolean useRowId = false;

	protected int level = 3;

	private long offset = 0;

	private long maxRows = 0;

	public void setOffset(long offset) {
		this.offset = offset;
	}

	public void setMaxRows(long maxRows) {
		this.maxRows = maxRows;
	}

	public void setUseRowId(boolean useRowId) {
		this.useRowId = useRowId;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	@Override
	public SQLTable process(ResultSet rs) throws SQLException {
		createColumnMap(rs);
		int beginColumn = useRowId ? 2 : 1;
		int[] types = new int[columns.length];
		for (int i = 0; i < columns.length; i++) {
			types[i] = columns[i].getType();
		}
		for (long i = 0; i < offset; i++) {
			if (!rs.next()) {
				return new SQLTable(columns, new SQLRow[0]);
			}
		}
		List<SQLRow> rows = new ArrayList<SQLRow>();
		while ((maxRows <= 0 || rows.size() < maxRows) && rs.next()) {
			SQLRow row = new SQLRow(columns.length);
			if (useRowId) {
				row.setRowId(rs.getObject(1));
			}
			for (int i = 0; i < columns.length; i++) {
				row.setValue(i, getValue(rs, row, i, i + beginColumn, types[i]));
			}
			rows.add(row);
		}
		return new SQLTable(columns, rows.toArray(new SQLRow[rows.size()]));
	}

	/**
	 * Builds columns from the result set's metadata, leaving out the row id column. A column
	 * without a name (an expression) gets a numbered label.
	 */
	protected void createColumnMap(ResultSet rs) throws SQLException {
		metadata = rs.getMetaData();
		int beginColumn = useRowId ? 2 : 1;
		int columnCount = metadata.getColumnCount();
		columns = new SQLColumn[Math.max(0, columnCount - beginColumn + 1)];
		int expression = 1;
		for (int i = beginColumn; i <= columnCount; i++) {
			String columnName = metadata.getColumnName(i);
			if (columnName == null || columnName.length() == 0) {
				columnName = Messages.getMessage("common.persistence.jdbc.default_result_set_processor.expression")
						+ (expression++) + ")";
			}
			SQLColumn column = new SQLColumn(columnName, metadata.getColumnType(i));
			column.setTypeName(metadata.getColumnTypeName(i));
			try {
				column.setSize(metadata.getPrecision(i));
			} catch (SQLException | RuntimeException e) {
				// Some drivers give no precision for LOB columns: their size is unlimited.
				if (column.getType() == Types.BLOB || column.getType() == Types.CLOB) {
					column.setSize(Integer.MAX_VALUE);
				}
			}
			try {
				column.setScale(metadata.getScale(i));
				column.setIdentity(metadata.isAutoIncrement(i));
				column.setAllowNull(metadata.isNullable(i) == ResultSetMetaData.columnNullable);
			} catch (SQLException | RuntimeException e) {
				// the defaults stay
			}
			column.setIndex(i - beginColumn);
			columns[i - beginColumn] = column;
		}
	}

	/**
	 * Reads one value: text as String, binary as byte[], LOBs as set by level, dates and times
	 * as their java.sql types, SQL NULL as null.
	 *
	 * @param modelColumnIndex index into columns and the row, from 0
	 * @param dbColumnIndex index in the result set, from 1
	 * @param dbColumnType JDBC type code of the column
	 */
	protected Object getValue(ResultSet rs, SQLRow sqlRow, int modelColumnIndex, int dbColumnIndex, int dbColumnType)
			throws SQLException {
		Object value;
		switch (dbColumnType) {
		case Types.CHAR:
		case Types.VARCHAR:
		case Types.LONGVARCHAR:
		case Types.NCHAR:
		case Types.NVARCHAR:
		case Types.LONGNVARCHAR:
			value = rs.getString(dbColumnIndex);
			break;
		case Types.CLOB:
		case Types.NCLOB:
			Clob clob = rs.getClob(dbColumnIndex);
			if (clob == null || rs.wasNull()) {
				return null;
			}
			if (level == 1) {
				return "<Long Text>";
			}
			long clobLength = clob.length();
			sqlRow.setValueLength(modelColumnIndex, clobLength);
			long clobRead = level == 2 ? Math.min(clobLength, MAX_LOB_LENGTH) : clobLength;
			return clobRead == 0 ? "" : clob.getSubString(1, (int) clobRead);
		case Types.BLOB:
			Blob blob = rs.getBlob(dbColumnIndex);
			if (blob == null || rs.wasNull()) {
				return null;
			}
			if (level == 1) {
				return "<Binary>";
			}
			long blobLength = blob.length();
			sqlRow.setValueLength(modelColumnIndex, blobLength);
			long blobRead = level == 2 ? Math.min(blobLength, MAX_LOB_LENGTH) : blobLength;
			return blobRead == 0 ? new byte[0] : blob.getBytes(1, (int) blobRead);
		case Types.BINARY:
		case Types.VARBINARY:
		case Types.LONGVARBINARY:
			value = rs.getBytes(dbColumnIndex);
			break;
		case Types.DATE:
			value = rs.getDate(dbColumnIndex);
			break;
		case Types.TIME:
			value = rs.getTime(dbColumnIndex);
			break;
		case Types.TIMESTAMP:
			value = rs.getTimestamp(dbColumnIndex);
			break;
		default:
			value = rs.getObject(dbColumnIndex);
			break;
		}
		return rs.wasNull() ? null : value;
	}
}
