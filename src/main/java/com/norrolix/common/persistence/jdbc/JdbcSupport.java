package com.norrolix.common.persistence.jdbc;

import com.norrolix.common.log.Log;
import com.norrolix.common.log.LogFactory;
import com.norrolix.common.persistence.dao.DataAccessException;
import com.norrolix.common.persistence.model.SQLTable;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.List;

/**
 * Runs SQL on the connection set for the calling thread. Values are always bound as parameters
 * (placeholders "?", in order); a statement without parameters runs as a plain statement.
 * Statements and result sets are closed before returning; the connection is left open and is
 * the caller's. Every SQLException comes out as a DataAccessException with it as the cause.
 * <p>
 * One instance may serve several threads at once, each with its own connection.
 */
public class JdbcSupport {

	protected Log log = LogFactory.getLog(getClass());

	private final ThreadLocal<Connection> connection = new ThreadLocal<Connection>();

	/**
	 * Sets the connection that the calling thread's statements run on.
	 */
	public void setConnection(Connection connection) {
		this.connection.set(connection);
	}

	public Connection getConnection() {
		return connection.get();
	}

	public SQLTable select(String sql) throws DataAccessException {
		return select(sql, (Object[]) null, new DefaultResultSetProcessor(), ResultSet.TYPE_FORWARD_ONLY);
	}

	public SQLTable select(String sql, int rsType) throws DataAccessException {
		return select(sql, (Object[]) null, new DefaultResultSetProcessor(), rsType);
	}

	public SQLTable select(String sql, Object[] params) throws DataAccessException {
		return select(sql, params, new DefaultResultSetProcessor(), ResultSet.TYPE_FORWARD_ONLY);
	}

	public <T> T select(String sql, ResultSetProcessor<T> rsProcessor) throws DataAccessException {
		return select(sql, (Object[]) null, rsProcessor, ResultSet.TYPE_FORWARD_ONLY);
	}

	public <T> T select(String sql, ResultSetProcessor<T> rsProcessor, int rsType) throws DataAccessException {
		return select(sql, (Object[]) null, rsProcessor, rsType);
	}

	public <T> T select(String sql, Object[] params, ResultSetProcessor<T> rsProcessor) throws DataAccessException {
		return select(sql, params, rsProcessor, ResultSet.TYPE_FORWARD_ONLY);
	}

	public <T> T select(String sql, List<Object> params, ResultSetProcessor<T> rsProcessor) throws DataAccessException {
		return select(sql, toArray(params), rsProcessor, ResultSet.TYPE_FORWARD_ONLY);
	}

	/**
	 * Runs a query and hands its result set to the processor.
	 *
	 * @param rsType one of the ResultSet.TYPE_* constants
	 */
	protected <T> T select(String sql, Object[] params, ResultSetProcessor<T> rsProcessor, int rsType) throws DataAccessException {
		Connection conn = requireConnection();
		Statement stmt = null;
		ResultSet rs = null;
		try {
			if (params == null || params.length == 0) {
				stmt = conn.createStatement(rsType, ResultSet.CONCUR_READ_ONLY);
				rs = stmt.executeQuery(sql);
			} else {
				PreparedStatement ps = conn.prepareStatement(sql, rsType, ResultSet.CONCUR_READ_ONLY);
				stmt = ps;
				bindParameters(ps, params);
				rs = ps.executeQuery();
			}
			return rsProcessor.process(rs);
		} catch (SQLException e) {
			throw new DataAccessException(e);
		} finally {
			close(rs);
			close(stmt);
		}
	}

	/**
	 * Runs an INSERT, UPDATE, DELETE or DDL statement.
	 *
	 * @return the count of rows changed, 0 for DDL
	 */
	public long update(String sql) throws DataAccessException {
		return update(sql, (Object[]) null);
	}

	public long update(String sql, Object[] params) throws DataAccessException {
		Connection conn = requireConnection();
		Statement stmt = null;
		try {
			if (params == null || params.length == 0) {
				stmt = conn.createStatement();
				return stmt.executeUpdate(sql);
			}
			PreparedStatement ps = conn.prepareStatement(sql);
			stmt = ps;
			bindParameters(ps, params);
			return ps.executeUpdate();
		} catch (SQLException e) {
			throw new DataAccessException(e);
		} finally {
			close(stmt);
		}
	}

	/**
	 * Runs any statement, e.g. a procedure call.
	 *
	 * @return true when the statement gave a result set
	 */
	public boolean execute(String sql) throws DataAccessException {
		Connection conn = requireConnection();
		Statement stmt = null;
		try {
			stmt = conn.createStatement();
			return stmt.execute(sql);
		} catch (SQLException e) {
			throw new DataAccessException(e);
		} finally {
			close(stmt);
		}
	}

	/**
	 * Binds params[i] to placeholder i + 1. A null value is bound as a NULL of type VARCHAR,
	 * which the databases convert to the column's type.
	 */
	protected void bindParameters(PreparedStatement ps, Object[] params) throws SQLException {
		for (int i = 0; i < params.length; i++) {
			if (params[i] == null) {
				ps.setNull(i + 1, Types.VARCHAR);
			} else {
				ps.setObject(i + 1, params[i]);
			}
		}
	}

	private Connection requireConnection() {
		Connection conn = getConnection();
		if (conn == null) {
			throw new DataAccessException("No connection is set for this thread.");
		}
		return conn;
	}

	private static Object[] toArray(List<Object> params) {
		return params == null ? null : params.toArray();
	}

	private static void close(AutoCloseable closeable) {
		if (closeable == null) {
			return;
		}
		try {
			closeable.close();
		} catch (Exception e) {
			// nothing more can be done with a statement that fails to close
		}
	}
}
