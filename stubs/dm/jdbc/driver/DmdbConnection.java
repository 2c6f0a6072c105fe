/*
 * Stand-in for the DM database server and its JDBC driver, which can't be had: part of
 * dm.jdbc.driver.DmDriver, which keeps each DM server in an embedded H2 database.
 */
package dm.jdbc.driver;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Arrays;

import org.h2.api.ErrorCode;
import org.h2.engine.Constants;
import org.h2.tools.SimpleResultSet;

/**
 * A DM connection and the statements and metadata it hands out. Each is H2's own object behind
 * a proxy that turns DM's SQL into H2's (DmSql) before H2 sees it, accepts and ignores DM's
 * session statements, runs a query given to executeUpdate, answers the metadata that DM answers
 * otherwise (the schemas without H2's INFORMATION_SCHEMA, the server's databases as catalogs,
 * DM's type names, TABLE as the type of a table, and the rest as Dm6Catalog.metaData gives it),
 * names after CREATE or ALTER TABLE the keys and indexes that H2 named as DM names them, makes
 * the DM6 catalog when a statement asks for it and gives H2's errors the DM error codes that
 * callers react to.
 */
final class DmdbConnection implements InvocationHandler {

	/**
	 * DM's error codes: a syntax error, a name that another object of the schema already has,
	 * and a connection that is lost.
	 */
	static final int SYNTAX_ERROR = -2007;
	static final int NAME_IN_USE = -7041;
	static final int COMMUNICATION_ERROR = 6001;

	private final Object target;

	private final Connection connection;

	/**
	 * The H2 database path of the connection.
	 */
	private final String path;

	private DmdbConnection(Object target, Connection connection, String path) {
		this.target = target;
		this.connection = connection;
		this.path = path;
	}

	/**
	 * The DM connection over an H2 connection of the user: its current schema is the user's, and
	 * names not found there are looked up in SYS, as DM's catalog is.
	 */
	static Connection wrap(Connection h2, String user, String path) throws SQLException {
		try (Statement stmt = h2.createStatement()) {
			try {
				stmt.execute("SET SCHEMA \"" + user.replace("\"", "\"\"") + '"');
			} catch (SQLException e) {
				if (e.getErrorCode() != ErrorCode.SCHEMA_NOT_FOUND_1) {
					throw map(e);
				}
			}
			stmt.execute("SET SCHEMA_SEARCH_PATH " + DmDriver.OWNER);
		}
		return (Connection) Proxy.newProxyInstance(DmdbConnection.class.getClassLoader(), new Class<?>[] { Connection.class },
				new DmdbConnection(h2, null, path));
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		try {
			if (target instanceof Connection) {
				return connection((Connection) proxy, method, args);
			}
			if (method.getName().equals("getConnection") && args == null) {
				return connection;
			}
			if (target instanceof Statement) {
				return statement(method, args);
			}
			if (target instanceof DatabaseMetaData) {
				return metaData(method, args);
			}
			return method.invoke(target, args);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			throw cause instanceof SQLException ? map((SQLException) cause) : cause;
		} catch (SQLException e) {
			throw map(e);
		}
	}

	private Object connection(Connection proxy, Method method, Object[] args) throws Exception {
		String name = method.getName();
		if ((name.equals("prepareStatement") || name.equals("prepareCall") || name.equals("nativeSQL"))
				&& args[0] instanceof String) {
			Dm6Catalog.installFor((String) args[0], path);
			args[0] = DmSql.rewrite((String) args[0]);
		}
		if (name.equals("setCatalog")) {
			return null;
		}
		Object result = method.invoke(target, args);
		Class<?> type = method.getReturnType();
		if (result != null && (Statement.class.isAssignableFrom(type) || type == DatabaseMetaData.class)) {
			return Proxy.newProxyInstance(DmdbConnection.class.getClassLoader(), new Class<?>[] { type },
					new DmdbConnection(result, proxy, path));
		}
		return result;
	}

	private Object statement(Method method, Object[] args) throws Exception {
		String name = method.getName();
		if (args == null || !(args[0] instanceof String) || !(name.startsWith("execute") || name.equals("addBatch"))) {
			return method.invoke(target, args);
		}
		String sql = (String) args[0];
		boolean update = name.equals("executeUpdate") || name.equals("executeLargeUpdate");
		String[] autoIncrement = DmSql.tableAutoIncrement(sql);
		if (autoIncrement != null) {
			// H2 keeps the next value on the column.
			String column = DmCatalog.identity(((Statement) target).getConnection(), autoIncrement[0], "COLUMN_NAME");
			sql = column == null ? null : "ALTER TABLE " + autoIncrement[0] + " ALTER COLUMN \"" + column.replace("\"", "\"\"")
					+ "\" RESTART WITH " + autoIncrement[1];
		}
		if (sql == null || DmSql.isSessionStatement(sql)) {
			return result(name, 0);
		}
		Dm6Catalog.installFor(sql, path);
		args[0] = DmSql.rewrite(sql);
		String truncated = DmSql.truncatedTable(sql);
		String view = DmSql.createdView(sql);
		String table = DmSql.ddlTable(sql);
		try {
			Object result = run(method, args, update);
			if (view != null) {
				DmCatalog.keepViewText(((Statement) target).getConnection(), view, sql);
			}
			if (table != null) {
				DmCatalog.systemNames(((Statement) target).getConnection(), table);
			}
			return result;
		} catch (SQLException e) {
			if (truncated == null || e.getErrorCode() != ErrorCode.CANNOT_TRUNCATE_1) {
				throw e;
			}
			// H2 truncates no table that foreign keys refer to; DM empties it when none of its rows
			// is referred to.
			args[0] = "DELETE FROM " + truncated;
			return run(method, args, update);
		}
	}

	private Object run(Method method, Object[] args, boolean update) throws Exception {
		Statement stmt = (Statement) target;
		if (update && args.length == 1) {
			// DM runs a query given to executeUpdate, H2 refuses it.
			return result(method.getName(), stmt.execute((String) args[0]) ? 0 : Math.max(stmt.getUpdateCount(), 0));
		}
		try {
			return method.invoke(target, args);
		} catch (InvocationTargetException e) {
			if (e.getCause() instanceof SQLException) {
				throw (SQLException) e.getCause();
			}
			throw e;
		}
	}

	/**
	 * What the statement method returns for a statement that changed count rows or ran without a
	 * result: the count, or false for execute.
	 */
	private static Object result(String method, int count) {
		switch (method) {
		case "executeUpdate":
			return count;
		case "executeLargeUpdate":
			return (long) count;
		case "execute":
			return Boolean.FALSE;
		default:
			return null;
		}
	}

	private Object metaData(Method method, Object[] args) throws Exception {
		String name = method.getName();
		if (name.equals("getSchemas")) {
			Statement stmt = ((DatabaseMetaData) target).getConnection().createStatement();
			stmt.closeOnCompletion();
			return stmt.executeQuery("SELECT SCHEMA_NAME TABLE_SCHEM, CATALOG_NAME TABLE_CATALOG FROM INFORMATION_SCHEMA.SCHEMATA"
					+ " WHERE SCHEMA_NAME <> 'INFORMATION_SCHEMA' ORDER BY SCHEMA_NAME");
		}
		if (name.equals("getTypeInfo")) {
			return DmCatalog.typeInfo();
		}
		if (name.equals("getCatalogs")) {
			return catalogs();
		}
		if (name.equals("getTables") && args[3] != null) {
			// DM's type of a table is TABLE, H2's BASE TABLE.
			String[] types = ((String[]) args[3]).clone();
			for (int i = 0; i < types.length; i++) {
				types[i] = "TABLE".equalsIgnoreCase(types[i]) ? "BASE TABLE" : types[i];
			}
			args[3] = types;
		}
		Object result = method.invoke(target, args);
		return result instanceof ResultSet ? Dm6Catalog.metaData(((DatabaseMetaData) target).getConnection(), name,
				(ResultSet) result) : result;
	}

	/**
	 * The databases of the server: the H2 databases in the folder of this one.
	 */
	private ResultSet catalogs() {
		SimpleResultSet rs = new SimpleResultSet();
		rs.addColumn("TABLE_CAT", Types.VARCHAR, 128, 0);
		String[] files = new File(path).getParentFile().list();
		Arrays.sort(files);
		for (String file : files) {
			if (file.endsWith(Constants.SUFFIX_MV_FILE)) {
				rs.addRow(file.substring(0, file.length() - Constants.SUFFIX_MV_FILE.length()));
			}
		}
		return rs;
	}

	/**
	 * The exception with the DM error code of its kind; one DM has no code for stays as H2 made
	 * it.
	 */
	static SQLException map(SQLException e) {
		int code;
		switch (e.getErrorCode()) {
		case ErrorCode.SYNTAX_ERROR_1:
		case ErrorCode.SYNTAX_ERROR_2:
			code = SYNTAX_ERROR;
			break;
		case ErrorCode.CONSTRAINT_ALREADY_EXISTS_1:
		case ErrorCode.TRIGGER_ALREADY_EXISTS_1:
			code = NAME_IN_USE;
			break;
		case ErrorCode.CONNECTION_BROKEN_1:
		case ErrorCode.DATABASE_IS_CLOSED:
			code = COMMUNICATION_ERROR;
			break;
		default:
			return e;
		}
		if (e instanceof BatchUpdateException) {
			return new BatchUpdateException(e.getMessage(), e.getSQLState(), code, ((BatchUpdateException) e).getLargeUpdateCounts(), e);
		}
		return new SQLException(e.getMessage(), e.getSQLState(), code, e);
	}
}
