package com.norrolix.dts.core.service.db;

import com.norrolix.common.persistence.dao.DataAccessException;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.dts.core.model.Table;

import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

/**
 * ODBC数据源操作处理类
 * <p>
 * An ODBC data source is read through the driver's DatabaseMetaData like any JDBC source. Many
 * ODBC drivers (text files, spreadsheets ...) lack some catalog functions; a function the driver
 * reports as not supported gives no schemas, keys or indexes instead of failing the table.
 */
public class OdbcDbService extends JdbcDbService {

	/** ODBC SQLSTATE: driver does not support this function */
	private static final String SQLSTATE_FUNCTION_NOT_SUPPORTED = "IM001";
	/** ODBC SQLSTATE: optional feature not implemented */
	private static final String SQLSTATE_FEATURE_NOT_IMPLEMENTED = "HYC00";

	@Override
	public String[] getSchemas(Session session) {
		try {
			return super.getSchemas(session);
		} catch (DataAccessException e) {
			if (isNotSupported(e.getCause())) {
				return new String[0];
			}
			throw e;
		}
	}

	@Override
	public String[] getCatalogs(Session session) {
		try {
			return super.getCatalogs(session);
		} catch (DataAccessException e) {
			if (isNotSupported(e.getCause())) {
				return new String[0];
			}
			throw e;
		}
	}

	@Override
	public void fillPrimaryKey(Session session, Table[] tables) {
		super.fillPrimaryKey(session, tables);
		clearNotSupported(tables);
	}

	@Override
	public void fillForeignKeys(Session session, Table[] tables) {
		super.fillForeignKeys(session, tables);
		clearNotSupported(tables);
	}

	@Override
	public void fillIndices(Session session, Table[] tables) {
		super.fillIndices(session, tables);
		clearNotSupported(tables);
	}

	@Override
	protected String getSqlPropertyPrefix() {
		return "odbc";
	}

	/**
	 * The base fills record a failing catalog call on the table, which then is not filled any
	 * further; an unsupported function is no failure of the table.
	 */
	private void clearNotSupported(Table[] tables) {
		for (Table table : tables) {
			if (isNotSupported(table.getFillException())) {
				table.setFillException(null);
			}
		}
	}

	private static boolean isNotSupported(Throwable e) {
		if (e instanceof SQLFeatureNotSupportedException) {
			return true;
		}
		if (e instanceof SQLException) {
			String sqlState = ((SQLException) e).getSQLState();
			return SQLSTATE_FUNCTION_NOT_SUPPORTED.equals(sqlState) || SQLSTATE_FEATURE_NOT_IMPLEMENTED.equals(sqlState);
		}
		return false;
	}
}
