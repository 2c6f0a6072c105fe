/*
 * Object-selection page for PostgreSQL to DM7 transfers. It swaps in PostgreSQL-specific table and
 * view mapping dialogs, plus a preview dialog whose table viewer reads rows through
 * CustomResultSetProcessor. A preview query first sets the session. A negative page size fetches
 * every row. Otherwise the query is paged with the source dialect's limit SQL, and the page window
 * moves onto the processor when the dialect returns the SQL unchanged. The processor reads BIT
 * columns typed BOOL as Boolean values and any other BIT column as a string.
 */
package com.norrolix.dts.plugin.postgresql.dm7.gui.wizard;

import com.norrolix.common.gui.table.PagedSQLTableViewer;
import com.norrolix.common.persistence.jdbc.DefaultResultSetProcessor;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.common.persistence.model.SQLTable;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.util.ReflectUtil;
import com.norrolix.dts.core.model.ItemType;
import com.norrolix.dts.core.model.TransformItem;
import com.norrolix.dts.plugin.postgresql.dm7.gui.dialog.PostgreSqlDm7TableMappingDialog;
import com.norrolix.dts.plugin.postgresql.dm7.gui.dialog.PostgreSqlDm7ViewMappingDialog;
import com.norrolix.dts.plugin.support.gui.dialog.MappingDialog;
import com.norrolix.dts.plugin.support.gui.dialog.PreviewDataDialog;
import com.norrolix.dts.plugin.support.gui.wizard.ToDm7TransformObjectPage;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * 添加了PostgreSql特定的数据类型处理
 *
 */
public class TransformObjectPage extends ToDm7TransformObjectPage {

	@Override
	protected MappingDialog createTableMappingDialog(TransformItem transformItem) {
		// Query items keep the base dialog; every non-query item gets the PostgreSQL-specific
		// table dialog.
		if(transformItem.getItemType()!=ItemType.QUERY){
			return new PostgreSqlDm7TableMappingDialog(getShell());
		}else{
			return super.createTableMappingDialog(transformItem);
		}
	}

	@Override
	protected MappingDialog createViewMappingDialog(TransformItem transformItem) {
		return new PostgreSqlDm7ViewMappingDialog(getShell());
	}

	class CustomResultSetProcessor extends DefaultResultSetProcessor {
		/**
		 * Maps each 1-based column index to its database type name, rebuilt on every
		 * createColumnMap call.
		 */
		private Map<Integer, String> columnCharsetMap = null;

		protected void createColumnMap(ResultSet rs) throws SQLException {
			super.createColumnMap(rs);

			ResultSetMetaData rsmd = rs.getMetaData();
			columnCharsetMap = new HashMap<Integer, String>();

			for (int i = 1; i <= rsmd.getColumnCount(); i++) {

				columnCharsetMap.put(i, (String) ReflectUtil.executeMethod(rsmd, "getColumnTypeName", new Class[] {int.class}, new Object[] {
						Integer.valueOf(i)
				}));
			}
		}

		protected Object getValue(ResultSet rs, SQLRow sqlRow, int modelColumnIndex, int dbColumnIndex, int dbColumnType) throws SQLException {
			// Column metadata starts at JDBC column 1, or at 2 when a row id column comes first,
			// so columns[dbColumnIndex - beginColumn] lines up; for example, with useRowId set,
			// JDBC column 3 reads columns[1].
			int beginColumn = 1;
			if (useRowId)
				beginColumn = 2;
			Object value = null;

			switch (dbColumnType) {
			case Types.BIT:
				// The PostgreSQL driver reports boolean columns as BIT with type name bool. These
				// become Boolean, and SQL NULL stays null because getBoolean returns false for it.
				if (columns[dbColumnIndex - beginColumn].getTypeName().equalsIgnoreCase("BOOL")) {
					boolean result = rs.getBoolean(dbColumnIndex);
					return rs.wasNull() ? null : Boolean.valueOf(result);
				}
				// Any other BIT column is returned as text rather than as a boolean.
				return rs.getString(dbColumnIndex);
			default:
				value = super.getValue(rs, sqlRow, modelColumnIndex, dbColumnIndex, dbColumnType);
				break;
			}
			return value;
		}
	}



	/**
	 * 创建预览源表渲染对话框
	 *
	 * @param shell 主布局
	 * @return 预览源表渲染对话框
	 */
	@Override
	protected PreviewDataDialog createPreviewDataDialog(Shell shell) {
		PreviewDataDialog previewDataDialog = new PreviewDataDialog(shell) {
			@Override
			protected PagedSQLTableViewer createTableViewer(Composite parent) {
				return new PagedSQLTableViewer(parent) {
					protected SQLTable query(long offset) {
						SessionContext.setCurrentSession(session);
						SQLTable sqlTable = null;
						// A negative page size turns paging off, and the whole query runs in one
						// select.
						if (pageSize < 0) {
							sqlTable = jdbcDao.select(sql, new CustomResultSetProcessor());
						} else {
							String pagedSql = transformer.getSourceDialect().getLimitString(sql, (int) offset, pageSize);
							CustomResultSetProcessor resultSetProcessor = new CustomResultSetProcessor();
							// When the dialect returns the SQL unchanged it has added no limit
							// clause, so the offset and page size are set on the processor
							// instead.
							if (sql.equals(pagedSql)) {
								resultSetProcessor.setOffset(offset);
								resultSetProcessor.setMaxRows(pageSize);
								sqlTable = jdbcDao.select(sql, resultSetProcessor);
							} else {
								sqlTable = jdbcDao.select(pagedSql, resultSetProcessor);
							}
						}

						return sqlTable;
					}
				};
			}

		};
		return previewDataDialog;
	}

}
