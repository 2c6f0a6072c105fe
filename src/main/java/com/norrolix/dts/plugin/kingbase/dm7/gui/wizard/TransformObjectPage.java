/*
 * Object selection page for Kingbase to DM7 that changes how source data is previewed and which
 * mapping dialog is opened. The preview dialog gets a paged table viewer whose query pages through
 * the source dialect's limit SQL when it can, and otherwise through the result set processor.
 * CustomResultSetProcessor first records each column's database type name, then turns each cell
 * into a display value by JDBC type. Large binary and text values are cut to a cap or replaced by
 * a placeholder, depending on the processor's level. Table items get the Kingbase dialog; query
 * items keep the parent's dialog.
 */
package com.norrolix.dts.plugin.kingbase.dm7.gui.wizard;

import com.norrolix.common.gui.table.PagedSQLTableViewer;
import com.norrolix.common.persistence.jdbc.DefaultResultSetProcessor;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.common.persistence.model.SQLTable;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.util.JdbcUtil;
import com.norrolix.common.util.ReflectUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.model.ItemType;
import com.norrolix.dts.core.model.TransformItem;
import com.norrolix.dts.plugin.kingbase.dm7.gui.dialog.KingbaseDm7TableMappingDialog;
import com.norrolix.dts.plugin.support.gui.dialog.MappingDialog;
import com.norrolix.dts.plugin.support.gui.dialog.PreviewDataDialog;
import com.norrolix.dts.plugin.support.gui.wizard.ToDm7TransformObjectPage;

import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class TransformObjectPage extends ToDm7TransformObjectPage {
	/**
	 * Cap on preview reads at level 2: 10,485,760, which is 10 x 1024 x 1024, counted in bytes for
	 * blobs and in characters for clobs.
	 */
	private static final long MAX_BLOB_LENGTH = 10485760L;

	@Override
	protected PreviewDataDialog createPreviewDataDialog(Shell shell) {
		return new PreviewDataDialog(shell) {
			@Override
			protected PagedSQLTableViewer createTableViewer(Composite parent) {
				return new PagedSQLTableViewer(parent) {
					@Override
					protected SQLTable query(long offset) {
						// Sets the current session before any select, so the jdbcDao calls below
						// run with the preview dialog's session.
						SessionContext.setCurrentSession(session);
						// A negative page size turns paging off, and the whole query result is
						// loaded in one select.
						if (pageSize < 0) {
							return jdbcDao.select(sql, new CustomResultSetProcessor());
						}
						SQLTable sqlTable;						
						// The offset is cast to int for the dialect. For example, offset 100 and
						// page size 50 ask for rows 101 to 150 through the dialect's limit form.
						String pagedSql = transformer.getSourceDialect().getLimitString(this.sql, (int)offset, this.pageSize);
						CustomResultSetProcessor resultSetProcessor = new CustomResultSetProcessor();
						// the dialect left the query unpaged, so the processor pages it
						if (sql.equals(pagedSql))
						{
							resultSetProcessor.setOffset(offset);
							resultSetProcessor.setMaxRows(this.pageSize);
							sqlTable = jdbcDao.select(sql, resultSetProcessor);
						}
						else
							sqlTable = jdbcDao.select(pagedSql, resultSetProcessor);
							
						return sqlTable;
					}
				};
			}
		};
	}

	/**
	 * Row reader that converts each cell to a preview value; createColumnMap must run before
	 * getValue, because the CLOB branch reads the map it fills.
	 */
	class CustomResultSetProcessor extends DefaultResultSetProcessor {
		/**
		 * Maps each 1-based result column index to the name that getColumnTypeName returns for it.
		 */
		private Map<Integer, String> columnCharsetMap = null;
		
		@Override
		protected void createColumnMap(ResultSet rs) throws SQLException {
			super.createColumnMap(rs);
			ResultSetMetaData rsmd = rs.getMetaData();
			columnCharsetMap = new HashMap<Integer, String>();
			for (int i = 1; i <= rsmd.getColumnCount(); i++) {
				// getColumnTypeName is called through ReflectUtil rather than directly on the
				// metadata.
				columnCharsetMap.put(i, (String) ReflectUtil.executeMethod(rsmd, "getColumnTypeName", new Class[] { int.class }, new Object[] { Integer.valueOf(i) }));
			}
		}
		
		@Override
		protected Object getValue(ResultSet rs, SQLRow sqlRow, int modelColumnIndex, int dbColumnIndex, int dbColumnType) throws SQLException {
			Object value = null;
			// With useRowId the model columns start at result column 2, so beginColumn moves
			// database indexes onto the columns array: database column 3 maps to columns[1], or to
			// columns[2] without a row id.
			int beginColumn = 1;
			if (useRowId)
				beginColumn = 2;
			
			switch (dbColumnType) {            
				case Types.NUMERIC :
				case Types.DECIMAL :
	            	int scale = metadata.getScale(dbColumnIndex);
	                BigDecimal bigDecimal = rs.getBigDecimal(dbColumnIndex);
	                if (rs.wasNull()) {
	                    value = null;
	                    break;
	                }
	                // Rounds to the column's declared scale, so with scale 2 a value of 1.005
	                // becomes 1.01.
	                bigDecimal = bigDecimal.setScale(scale, BigDecimal.ROUND_HALF_UP);
	                value = bigDecimal;
	                break;
	            case Types.CHAR :
	            case Types.VARCHAR :
	            	value = rs.getString(dbColumnIndex);
	                if (rs.wasNull()) {
	                    value = null;
	                }
	                break;
	            case Types.BIT :
	            	// A BIT column whose type name is BOOL becomes a Boolean, or null when SQL
	            	// NULL; any other BIT column is read as a string.
	            	if (columns[dbColumnIndex - beginColumn].getTypeName().equalsIgnoreCase("BOOL"))
	            	{
	            		boolean bol = false;
	            		bol = rs.getBoolean(dbColumnIndex);
	            		if (rs.wasNull()) {
		                    value = null;
		                    break;
		                }
	            		value = bol; 
	            		break;
	            	}
	            	value = rs.getString(dbColumnIndex);
	            	break;
	            case Types.BINARY :
	            case Types.VARBINARY :
	            	// Binary values are shown as a hex string rather than raw bytes.
	            	byte[] bs = rs.getBytes(dbColumnIndex);
	                if (rs.wasNull()) {
	                    value = null;
	                    break;
	                }
	                value = StringUtil.bytesToHexString(bs);
	                break;            	
	            case Types.TINYINT :
	            	// A TINYINT declared as BOOL is read as a Boolean; otherwise it is read as a
	            	// Byte.
	            	if (columns[dbColumnIndex - beginColumn].getTypeName().equalsIgnoreCase("BOOL"))
	            		value = rs.getBoolean(dbColumnIndex);
	            	else
	            		value = rs.getByte(dbColumnIndex);
	                if (rs.wasNull()) {
	                    value = null;
	                }
	                break;
	            case Types.SMALLINT :
	            	value = rs.getShort(dbColumnIndex);
	                if (rs.wasNull()) {
	                    value = null;
	                }
	                break;
	            case Types.INTEGER :
	            	value = rs.getInt(dbColumnIndex);
	                if (rs.wasNull()) {
	                    value = null;
	                }
	                break;
	            case Types.BIGINT :
	            	value = rs.getLong(dbColumnIndex);
	                if (rs.wasNull()) {
	                    value = null;
	                }
	                break;	                
	            case Types.REAL :
	            	value = rs.getFloat(dbColumnIndex);
	                if (rs.wasNull()) {
	                    value = null;
	                }
	                break;
	            case Types.FLOAT :
	            case Types.DOUBLE :
		            // If the driver cannot read the value as a double, the column is read as a
		            // string instead.
		            try {
						value = rs.getDouble(dbColumnIndex);
						if (rs.wasNull()) {
							value = null;
						}
					} catch (Exception e) {
						value = rs.getString(dbColumnIndex);
						break;
					}
		            break;
	            case Types.BOOLEAN :
	            	value = rs.getBoolean(dbColumnIndex);
	                if (rs.wasNull()) {
	                    value = null;
	                }
	                break;
				case Types.TIME:
				case Types.DATE:
	            case Types.TIMESTAMP :
	            	// Date and time values are read as the driver's string form, so they are shown
	            	// without Java date conversion.
	            	value = rs.getString(dbColumnIndex);
	                if (rs.wasNull()) {
	                    value = null;
	                }
	                break;
	            case Types.OTHER :
	            case Types.JAVA_OBJECT :
	            case Types.SQLXML :
	            	value = rs.getString(dbColumnIndex);
	                if (rs.wasNull()) {
	                    value = null;
	                }
	                break;
				case Types.BLOB:
				case Types.LONGVARBINARY:
					Blob blob = rs.getBlob(dbColumnIndex);
					// no blob to read: the column is read as text
					if (rs.wasNull()) {
						value = rs.getString(dbColumnIndex);
						if (rs.wasNull()) {
							value = null;
						}
						break;
					}
					
					// A null Blob with no NULL flag is also read as a string.
					if (blob == null) {
						value = rs.getString(dbColumnIndex);
						if (rs.wasNull()) {
							value = null;
						}
						break;
					}
					
					// Level 1 shows only a placeholder, level 2 reads up to the cap, and level 3
					// reads everything; any other level leaves the value null.
					switch (this.level) {
					case 1:
						value = "<Binary>";
						break;
					case 2:
						long length = blob.length();
						// The full length is recorded even when fewer bytes are read, so the row
						// keeps the real size.
						sqlRow.setValueLength(modelColumnIndex, length);
						byte[] blobbuf = null;
						if (length == 0L)
							blobbuf = new byte[0];
						else if (length <= MAX_BLOB_LENGTH) {
							blobbuf = JdbcUtil.getBlobData(blob);
						} else {
							// For a 12,000,000 byte blob this reads the first 10,485,760 bytes
							// starting at position 1, while the recorded length stays 12,000,000.
							blobbuf = JdbcUtil.getBlobData(blob, 1, MAX_BLOB_LENGTH);
						}
						value = blobbuf;
						break;
					case 3:
						length = blob.length();
						sqlRow.setValueLength(modelColumnIndex, length);
						if (length == 0L)
							blobbuf = new byte[0];
						else {
							blobbuf = JdbcUtil.getBlobData(blob);
						}
						value = blobbuf;
						break;
					}
					
					break;				
				case Types.LONGVARCHAR:
				case Types.CLOB:
					// The type name recorded by createColumnMap is compared in lower case, so TEXT
					// and text both match.
					String charset = columnCharsetMap.get(dbColumnIndex);
					charset = charset.toLowerCase();
					// Columns whose type name is text are read as a plain string and returned at
					// once, without going through the Clob API.
					if (charset.equals("text"))
					{
						value = rs.getString(dbColumnIndex);
						return value;
					}
					
					Clob clob = rs.getClob(dbColumnIndex);
					if (rs.wasNull())
						return null;
					if (clob == null)
						return null;
					long length_ = 0L;

					// Each level returns straight away, so the code after this switch runs only
					// for other levels.
					switch (this.level) {
					case 1:
						return "<Long Text>";
					case 2:
						length_ = clob.length();
						sqlRow.setValueLength(modelColumnIndex, length_);
						// Text up to the cap is returned whole; longer text returns only the first
						// MAX_BLOB_LENGTH characters, while the full length is recorded on the
						// row.
						if (length_ <= MAX_BLOB_LENGTH)
							return JdbcUtil.getClobData(clob);
						return JdbcUtil.getClobData(clob, 1, MAX_BLOB_LENGTH);
						
					case 3:
						length_ = clob.length();
						sqlRow.setValueLength(modelColumnIndex, length_);
						return JdbcUtil.getClobData(clob);						
					}

					// any other level shows the raw bytes as hex
					byte[] clobBytes = rs.getBytes(dbColumnIndex);
					if (rs.wasNull()) {
						value = null;
						break;
					}
					value = StringUtil.bytesToHexString(clobBytes);
					break;
				default :
					value = rs.getObject(dbColumnIndex);
					if (rs.wasNull()) {
						value = null;
					}
			}

			return value;
		}
	}

	/**
	 * Table items get the Kingbase to DM7 mapping dialog; query items fall back to the parent's
	 * dialog.
	 */
	@Override
	protected MappingDialog createTableMappingDialog(TransformItem transformItem) {
		if (transformItem.getItemType() != ItemType.QUERY) {
			return new KingbaseDm7TableMappingDialog(getShell());
		}
		return super.createTableMappingDialog(transformItem);
	}

}
