/*
 * Copies table rows into a MySQL destination. Before import, it reads the destination dialect's
 * charset and sends it to every destination session with SET NAMES. It also records whether that
 * charset is one of four listed names, and this flag decides whether character values are bound as
 * bytes in that charset or as Java strings. Batch commits are used only for InnoDB, and the
 * temporary-table SQL gets the dialect's engine and charset.
 */
package com.norrolix.dts.plugin.dm7.mysql.task;

import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.util.JdbcUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.session.DTSSession;
import com.norrolix.dts.core.transformer.ITransformer;
import com.norrolix.dts.plugin.support.dialect.MysqlDialect;
import com.norrolix.dts.plugin.support.task.BaseCopyDataTask;

import java.math.BigDecimal;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.sql.Types;

public final class CopyDataTask extends BaseCopyDataTask {

	/**
	 * Set in beforeImport and read by setPsParamValue, so binding must wait until beforeImport has
	 * run; it stays false until then.
	 */
	private boolean isSingleByteCharset = false;

	public CopyDataTask(ITransformer iTransformer, BaseItem item) {
		super(iTransformer, item);
	}

	@Override
	protected void beforeImport(int taskTotal) throws Exception {
		super.beforeImport(taskTotal);

		for (final Session destConnection : destConnections) {
			executeWithReconn(false, (DTSSession) destConnection, connection -> {
				String charset = ((MysqlDialect) transformer.getDestDialect()).getCharset();

				// Matching is case-insensitive: "LATIN1" keeps this true, while "utf8mb4" turns it
				// false.
				isSingleByteCharset = true;
				if (!charset.equalsIgnoreCase("latin1") && !charset.equalsIgnoreCase("latin2")
						&& !charset.equalsIgnoreCase("ascii") && !charset.equalsIgnoreCase("big5")) {
					isSingleByteCharset = false;
				}

				// 设置连接字符集
				try (Statement stmt = destConnection.getConnection().createStatement()) {
					stmt.execute("SET NAMES " + charset);
				} catch (Exception e) {
				}

				return null;
			});
		}

	}

	@Override
	protected boolean isBatchCommit() {
		// The engine name is compared case-insensitively: "innodb" enables batch commit, while
		// "MyISAM" or a null engine type gives false.
		return "InnoDB".equalsIgnoreCase(((MysqlDialect) transformer.getDestDialect()).getEngineType());
	}

	@Override
	protected void setPsParamValue(Connection destConnection, PreparedStatement ps, Object param, int column, int sqlType,
			Column destColumn) throws Exception {

		// Nulls go straight to the base class, so the type-specific branches below can call
		// methods on param.
		if (param == null) {
			super.setPsParamValue(destConnection, ps, param, column, sqlType, destColumn);
			return;
		}

		switch (sqlType) {
		case Types.CHAR:
		case Types.VARCHAR:
		case Types.LONGVARCHAR:
		case Types.CLOB: {
			if (param instanceof String) {
				if (sqlType == Types.CHAR) {
					// CHAR values lose trailing padding before binding, so "ab  " becomes "ab".
					param = StringUtil.rightTrim(param.toString());
				}

				if (isSingleByteCharset) {
					// Bytes are encoded in the charset the session was set to in beforeImport.
					ps.setBytes(column, ((String) param).getBytes(((MysqlDialect) transformer.getDestDialect()).getCharset()));
				} else {
					ps.setString(column, (String) param);
				}

			} else if (param instanceof Clob) {
				if (isSingleByteCharset) {
					ps.setBytes(column, JdbcUtil.getClobData((Clob) param).getBytes(((MysqlDialect) transformer.getDestDialect()).getCharset()));
				} else {
					// Reads the whole CLOB from position 1, and its length is cast to int, so the
					// length must fit in an int.
					ps.setString(column, ((Clob) param).getSubString(1, (int) ((Clob) param).length()));
				}

			} else {
				super.setPsParamValue(destConnection, ps, param, column, sqlType, destColumn);
			}

			break;
		}
		case Types.NUMERIC:
		case Types.DECIMAL: {
			if (param instanceof BigDecimal) {
				ps.setBigDecimal(column, (BigDecimal) param);
			} else {
				super.setPsParamValue(destConnection, ps, param, column, sqlType, destColumn);
			}

			break;
		}
		case Types.JAVA_OBJECT: {
			ps.setString(column, param.toString());
			break;
		}
		default: {
			// Values whose runtime class name contains "Interval" are bound as their toString
			// text, whatever sqlType says.
			if (param.getClass().getName().indexOf("Interval") != -1) {
				ps.setString(column, param.toString());
			} else {
				super.setPsParamValue(destConnection, ps, param, column, sqlType, destColumn);
			}

			break;
		}
		}
	}

	/**
	 * Identity handling is a no-op for this destination.
	 */
	@Override
	protected void setIdentityStatus(Connection conn, boolean isStart) throws Exception {
	}

	@Override
	protected String buildTempTableSql() {
		StringBuilder sb = new StringBuilder();
		sb.append(super.buildTempTableSql());
		// With engine InnoDB and charset latin1, the base SQL gets " ENGINE InnoDB CHARACTER SET
		// latin1" appended; an empty charset drops the second clause.
		sb.append(" ENGINE ").append(((MysqlDialect) transformer.getDestDialect()).getEngineType());

		if (!StringUtil.isEmpty(((MysqlDialect) transformer.getDestDialect()).getCharset())) {
			sb.append(" CHARACTER SET ").append(((MysqlDialect) transformer.getDestDialect()).getCharset());
		}
		return sb.toString();
	}
}
