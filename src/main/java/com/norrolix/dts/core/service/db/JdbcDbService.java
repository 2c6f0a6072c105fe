package com.norrolix.dts.core.service.db;

import com.norrolix.common.persistence.dao.DataAccessException;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.util.MiscUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.model.Comment;
import com.norrolix.dts.core.model.Table;
import com.norrolix.dts.core.service.BaseDbService;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 通用JDBC数据源操作处理类
 * <p>
 * Works on any driver through DatabaseMetaData alone, as the base service does, and adds what
 * the metadata also tells: identity columns (IS_AUTOINCREMENT) and the remarks of tables and
 * columns. View definitions are looked up in INFORMATION_SCHEMA.VIEWS where the database has it.
 */
public class JdbcDbService extends BaseDbService {

	/**
	 * The metadata gives no seed or step, so an identity column starts at 1 and counts by 1.
	 */
	@Override
	protected void fillColumnByDbMetaDataRs(Session session, Column column, ResultSet rs) throws SQLException {
		super.fillColumnByDbMetaDataRs(session, column, rs);
		String autoIncrement = null;
		try {
			autoIncrement = rs.getString("IS_AUTOINCREMENT");
		} catch (SQLException e) {
			// drivers before JDBC 4.0 have no IS_AUTOINCREMENT column
		}
		if ("YES".equalsIgnoreCase(StringUtil.trimToEmpty(autoIncrement))) {
			column.setIdentity(true);
			column.setSeed(1L);
			column.setIncrement(1L);
			column.setDefaultValue(null);
		}
	}

	@Override
	protected long[] getSeedAndIncrement(Session session, Table table, Column col) throws SQLException {
		return new long[] { 1L, 1L };
	}

	/**
	 * Table remarks (getTables column 5) and column remarks (getColumns column 12); empty remarks
	 * give no comment.
	 */
	@Override
	public void fillTableComments(Session session, Table[] tables) {
		setConnection(session.getConnection());
		Connection connection = session.getConnection();
		for (Table table : tables) {
			String schemaName = StringUtil.isEmpty(table.getSchemaName()) ? null : table.getSchemaName();
			List<Comment> comments = new ArrayList<Comment>();
			ResultSet rs = null;
			try {
				DatabaseMetaData databaseMetaData = connection.getMetaData();
				rs = databaseMetaData.getTables(table.getCatalogName(), schemaName, table.getName(), null);
				while (rs.next()) {
					if (table.getName().equals(rs.getString(3)) && StringUtil.isNotEmpty(rs.getString(5))) {
						comments.add(newComment(table, null, rs.getString(5)));
						break;
					}
				}
				MiscUtil.close(rs);
				rs = databaseMetaData.getColumns(table.getCatalogName(), schemaName, table.getName(), null);
				while (rs.next()) {
					String remarks = rs.getString(12);
					if (table.getName().equals(rs.getString(3)) && StringUtil.isNotEmpty(remarks)) {
						comments.add(newComment(table, rs.getString(4), remarks));
					}
				}
			} catch (SQLException sqle) {
				// remarks are optional metadata; a driver without them leaves the table uncommented
				log.warn("read remarks failed!", sqle);
			} finally {
				MiscUtil.close(rs);
			}
			if (comments.size() > 0) {
				table.setComments(comments.toArray(new Comment[comments.size()]));
			}
		}
	}

	private Comment newComment(Table table, String columnName, String content) {
		Comment comment = new Comment();
		comment.setSchemaName(table.getSchemaName());
		comment.setTableName(table.getName());
		comment.setColumnName(columnName);
		comment.setContent(content);
		return comment;
	}

	/**
	 * A database without INFORMATION_SCHEMA.VIEWS leaves the views without definition.
	 */
	@Override
	protected void fillViewDefinition(Session session, Table[] views, boolean containSub) {
		try {
			fillViewDefinitionByInformation(session, views, getSqlPropertyPrefix());
		} catch (DataAccessException e) {
			log.warn("read view definitions failed!", e);
		}
	}

	/**
	 * Prefix of the db.properties keys that replace this service's statements.
	 */
	protected String getSqlPropertyPrefix() {
		return "jdbc";
	}
}
