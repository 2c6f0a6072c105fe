/*
 * Stand-in for the DM database server and its JDBC driver, which can't be had: part of
 * dm.jdbc.driver.DmDriver, which keeps each DM server in an embedded H2 database.
 */
package dm.jdbc.driver;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import org.h2.tools.SimpleResultSet;

/**
 * The catalog of a DM6 server: views in schema SYSDBA over H2's INFORMATION_SCHEMA (ids from
 * SYS.DM_ID, as in DmCatalog), and the answers of DatabaseMetaData that the DM6 code reads. A
 * database gets the views when a statement first names one of them (SYSDBA.SYS...), as the DM6
 * code does, so a database that only DM7 code uses keeps its SYSDBA schema free of them (in one
 * that has them, user SYSDBA's unqualified SYSCOLUMNS and SYSINDEXES are DM6's).
 * <ul>
 * <li>SYSSCHEMAS (SCHID, NAME, USERID), SYSTABLES (ID, NAME, SCHID, TYPE: the partition kind,
 * none here, RESVD5: the comment), SYSVIEWS (ID, NAME, SCHID, DEFINITION: the CREATE VIEW text as
 * SYS.SYSTEXTS gives it, RESVD5), SYSCOLUMNS (ID, COLID from 0, NAME, RESVD5);</li>
 * <li>SYSINDEXES (ID, NAME, TABLEID, RESVD5: the expression of a function index, none here),
 * SYSCONSTRAINTS (ID, NAME, TABLEID, TYPE P, U, F or C), SYSCHKCONSTRAINTS (ID, EXPR). A key and
 * its index have one name, as the DM6 code matches them by name: the key's, or the index's
 * (INDEXnnn) for a key that DM named itself (CONSnnn);</li>
 * <li>SYSSEQUENCES (ID, NAME, SCHID, START_VALUE, STEP_BY, MAX_VALUE, MIN_VALUE, IS_CYCLE Y or
 * N);</li>
 * <li>SYSCONTEXTINDEXES, SYSPROCS, SYSTRIGGERS, SYSPACKAGES and SYSPRIVATESYNONYMS, empty: H2 has
 * no full-text indexes, stored procedures, triggers, packages or synonyms in DM's language.</li>
 * </ul>
 */
final class Dm6Catalog {

	private static final Map<String, String> VIEWS = new LinkedHashMap<String, String>();

	private static final String NOT_META = " <> 'INFORMATION_SCHEMA'";

	private static final String EMPTY = " FROM DUAL WHERE 1 = 0";

	/**
	 * The name DM6 shows for a key and its index, which are one name there: the key's, unless
	 * DM named the key itself (CONSnnn), then the index's (INDEXnnn).
	 */
	private static final String KEY_NAME = "CASE WHEN REGEXP_LIKE(K.CONSTRAINT_NAME, '^CONS[0-9]+$') THEN K.INDEX_NAME"
			+ " ELSE K.CONSTRAINT_NAME END";

	/**
	 * The keys (not checks) with an index, a primary key before the others on the same index.
	 */
	private static final String KEYS = "INFORMATION_SCHEMA.TABLE_CONSTRAINTS K WHERE K.INDEX_NAME IS NOT NULL"
			+ " AND K.CONSTRAINT_TYPE <> 'CHECK'";

	private static final String KEY_ORDER = " ORDER BY CASE K.CONSTRAINT_TYPE WHEN 'PRIMARY KEY' THEN 0 ELSE 1 END";

	private static final Pattern NAMED = Pattern.compile("(?i)\\bSYSDBA\\s*\\.\\s*SYS");

	/**
	 * Paths of the databases whose DM6 catalog this process has made or renewed.
	 */
	private static final Set<String> INSTALLED = ConcurrentHashMap.newKeySet();

	static {
		VIEWS.put("SYSSCHEMAS", "SELECT SYS.DM_ID('SCH', S.SCHEMA_NAME, NULL) SCHID, S.SCHEMA_NAME NAME,"
				+ " SYS.DM_ID('UR', S.SCHEMA_OWNER, NULL) USERID FROM INFORMATION_SCHEMA.SCHEMATA S WHERE S.SCHEMA_NAME" + NOT_META);
		VIEWS.put("SYSTABLES", "SELECT SYS.DM_ID('TAB', T.TABLE_SCHEMA, T.TABLE_NAME) ID, T.TABLE_NAME NAME,"
				+ " SYS.DM_ID('SCH', T.TABLE_SCHEMA, NULL) SCHID, CAST(NULL AS CHAR(1)) TYPE, T.REMARKS RESVD5"
				+ " FROM INFORMATION_SCHEMA.TABLES T WHERE T.TABLE_SCHEMA" + NOT_META
				+ " AND T.TABLE_TYPE IN ('BASE TABLE', 'GLOBAL TEMPORARY', 'LOCAL TEMPORARY')");
		VIEWS.put("SYSVIEWS", "SELECT SYS.DM_ID('TAB', T.TABLE_SCHEMA, T.TABLE_NAME) ID, T.TABLE_NAME NAME,"
				+ " SYS.DM_ID('SCH', T.TABLE_SCHEMA, NULL) SCHID, (SELECT X.TXT FROM SYS.SYSTEXTS X"
				+ " WHERE X.ID = SYS.DM_ID('TAB', T.TABLE_SCHEMA, T.TABLE_NAME)) DEFINITION, T.REMARKS RESVD5"
				+ " FROM INFORMATION_SCHEMA.TABLES T WHERE T.TABLE_SCHEMA" + NOT_META + " AND T.TABLE_TYPE = 'VIEW'");
		VIEWS.put("SYSCOLUMNS", "SELECT SYS.DM_ID('TAB', C.TABLE_SCHEMA, C.TABLE_NAME) ID,"
				+ " CAST(C.ORDINAL_POSITION - 1 AS SMALLINT) COLID, C.COLUMN_NAME NAME, C.REMARKS RESVD5"
				+ " FROM INFORMATION_SCHEMA.COLUMNS C WHERE C.TABLE_SCHEMA" + NOT_META);
		VIEWS.put("SYSINDEXES", "SELECT SYS.DM_ID('IND', I.INDEX_SCHEMA, I.INDEX_NAME) ID, COALESCE((SELECT " + KEY_NAME
				+ " FROM " + KEYS + " AND K.INDEX_SCHEMA = I.INDEX_SCHEMA AND K.INDEX_NAME = I.INDEX_NAME" + KEY_ORDER
				+ " FETCH FIRST ROW ONLY), I.INDEX_NAME) NAME,"
				+ " SYS.DM_ID('TAB', I.TABLE_SCHEMA, I.TABLE_NAME) TABLEID, CAST(NULL AS VARCHAR) RESVD5"
				+ " FROM INFORMATION_SCHEMA.INDEXES I WHERE I.INDEX_SCHEMA" + NOT_META);
		VIEWS.put("SYSCONSTRAINTS", "SELECT SYS.DM_ID('CONS', K.CONSTRAINT_SCHEMA, K.CONSTRAINT_NAME) ID,"
				+ " COALESCE(" + KEY_NAME + ", K.CONSTRAINT_NAME) NAME, SYS.DM_ID('TAB', K.TABLE_SCHEMA, K.TABLE_NAME) TABLEID,"
				+ " CASE K.CONSTRAINT_TYPE WHEN 'PRIMARY KEY' THEN 'P' WHEN 'UNIQUE' THEN 'U' WHEN 'FOREIGN KEY' THEN 'F'"
				+ " ELSE 'C' END TYPE FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS K WHERE K.CONSTRAINT_SCHEMA" + NOT_META);
		VIEWS.put("SYSCHKCONSTRAINTS", "SELECT SYS.DM_ID('CONS', K.CONSTRAINT_SCHEMA, K.CONSTRAINT_NAME) ID,"
				+ " K.CHECK_CLAUSE EXPR FROM INFORMATION_SCHEMA.CHECK_CONSTRAINTS K WHERE K.CONSTRAINT_SCHEMA" + NOT_META);
		VIEWS.put("SYSSEQUENCES", "SELECT SYS.DM_ID('SEQ', Q.SEQUENCE_SCHEMA, Q.SEQUENCE_NAME) ID, Q.SEQUENCE_NAME NAME,"
				+ " SYS.DM_ID('SCH', Q.SEQUENCE_SCHEMA, NULL) SCHID, Q.START_VALUE, Q.INCREMENT STEP_BY,"
				+ " Q.MAXIMUM_VALUE MAX_VALUE, Q.MINIMUM_VALUE MIN_VALUE,"
				+ " CASE Q.CYCLE_OPTION WHEN 'YES' THEN 'Y' ELSE 'N' END IS_CYCLE FROM INFORMATION_SCHEMA.SEQUENCES Q");
		VIEWS.put("SYSCONTEXTINDEXES", "SELECT CAST(NULL AS VARCHAR) NAME, 0 TABLEID, 0 COLID" + EMPTY);
		VIEWS.put("SYSPROCS", "SELECT 0 ID, CAST(NULL AS VARCHAR) NAME, 0 SCHID, CAST(NULL AS CHAR(1)) PFFLAG" + EMPTY);
		VIEWS.put("SYSTRIGGERS", "SELECT 0 ID, CAST(NULL AS VARCHAR) NAME, 0 TABLEID" + EMPTY);
		VIEWS.put("SYSPACKAGES", "SELECT 0 ID, CAST(NULL AS VARCHAR) NAME, 0 SCHID" + EMPTY);
		VIEWS.put("SYSPRIVATESYNONYMS", "SELECT 0 ID, CAST(NULL AS VARCHAR) NAME, 0 SCHID" + EMPTY);
	}

	/**
	 * Columns of the answers of DatabaseMetaData that hold the name of a key or an index, each
	 * with the column of its schema.
	 */
	private static final Map<String, int[][]> KEY_COLUMNS = new LinkedHashMap<String, int[][]>();

	static {
		KEY_COLUMNS.put("getPrimaryKeys", new int[][] { { 2, 6 } });
		KEY_COLUMNS.put("getImportedKeys", new int[][] { { 6, 12 }, { 2, 13 } });
		KEY_COLUMNS.put("getIndexInfo", new int[][] { { 2, 6 } });
	}

	private Dm6Catalog() {
	}

	/**
	 * The answer of a DatabaseMetaData method as DM6 gives it: TABLE for H2's BASE TABLE, a
	 * column's default as DM writes it and the names of keys and their indexes as DM6 shows them.
	 */
	static ResultSet metaData(Connection conn, String method, ResultSet h2) throws SQLException {
		int[][] keyColumns = KEY_COLUMNS.get(method);
		if (!method.equals("getTables") && !method.equals("getColumns") && keyColumns == null) {
			return h2;
		}
		Map<String, String> names = new HashMap<String, String>();
		if (keyColumns != null) {
			try (Statement stmt = conn.createStatement();
					ResultSet rs = stmt.executeQuery("SELECT K.CONSTRAINT_SCHEMA, K.CONSTRAINT_NAME, K.INDEX_NAME, " + KEY_NAME
							+ " FROM " + KEYS + KEY_ORDER)) {
				while (rs.next()) {
					names.put(rs.getString(1) + '.' + rs.getString(2), rs.getString(4));
					names.putIfAbsent(rs.getString(1) + '.' + rs.getString(3), rs.getString(4));
				}
			}
		}
		SimpleResultSet rs = new SimpleResultSet();
		ResultSetMetaData meta = h2.getMetaData();
		for (int i = 1; i <= meta.getColumnCount(); i++) {
			rs.addColumn(meta.getColumnLabel(i), meta.getColumnType(i), meta.getPrecision(i), meta.getScale(i));
		}
		while (h2.next()) {
			Object[] row = new Object[meta.getColumnCount()];
			for (int i = 0; i < row.length; i++) {
				row[i] = h2.getObject(i + 1);
			}
			if (method.equals("getTables")) {
				row[3] = "BASE TABLE".equals(row[3]) ? "TABLE" : row[3];
			} else if (method.equals("getColumns")) {
				row[12] = DmCatalog.defaultValue((String) row[12]);
			}
			for (int[] column : keyColumns == null ? new int[0][] : keyColumns) {
				row[column[1] - 1] = names.getOrDefault(row[column[0] - 1] + "." + row[column[1] - 1], (String) row[column[1] - 1]);
			}
			rs.addRow(row);
		}
		h2.close();
		return rs;
	}

	/**
	 * Makes or renews, once a process, the DM6 catalog of the database at path when the statement
	 * names it.
	 */
	static void installFor(String sql, String path) throws SQLException {
		if (sql == null || INSTALLED.contains(path) || !NAMED.matcher(sql).find()) {
			return;
		}
		synchronized (INSTALLED) {
			if (INSTALLED.contains(path)) {
				return;
			}
			try (Connection owner = DmDriver.ownerConnection(path); Statement stmt = owner.createStatement()) {
				stmt.execute("CREATE SCHEMA IF NOT EXISTS SYSDBA AUTHORIZATION " + DmDriver.OWNER);
				for (Map.Entry<String, String> view : VIEWS.entrySet()) {
					stmt.execute("CREATE OR REPLACE VIEW SYSDBA.\"" + view.getKey() + "\" AS " + view.getValue());
				}
			}
			INSTALLED.add(path);
		}
	}
}
