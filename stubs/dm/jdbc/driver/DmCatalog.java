/*
 * Stand-in for the DM database server and its JDBC driver, which can't be had: part of
 * dm.jdbc.driver.DmDriver, which keeps each DM server in an embedded H2 database.
 */
package dm.jdbc.driver;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import org.h2.engine.Constants;
import org.h2.engine.Database;
import org.h2.engine.DbObject;
import org.h2.engine.Right;
import org.h2.engine.SessionLocal;
import org.h2.engine.User;
import org.h2.jdbc.JdbcConnection;
import org.h2.schema.Schema;
import org.h2.tools.SimpleResultSet;

/**
 * DM's catalog in schema SYS: views over H2's INFORMATION_SCHEMA, so that every answer comes
 * from what the database holds, and DM's catalog functions as aliases of the static methods
 * below.
 * <ul>
 * <li>SYSOBJECTS: schemas (TYPE$ 'SCH', PID the owner), users ('UR'/'USER'), tables and views
 * ('SCHOBJ'/'UTAB', 'VIEW'), sequences ('SCHOBJ'/'SEQ'; INFO1 bit 0x1 cycle, 0x10000 cache, INFO3
 * the start, INFO4 the increment; their other values come from the SF_SEQUENCE_* functions),
 * indexes and constraints ('TABOBJ'/'INDEX', 'CONS', PID the table). ID is H2's own object id.
 * Keys and indexes that H2 would name itself are named as DM names them, CONS and INDEX followed
 * by the id (systemNames).</li>
 * <li>SYSCOLUMNS: COLID from 0, TYPE$ the DM type name, NULLABLE$ 'Y'/'N', DEFVAL as DM writes it
 * (sequence.NEXTVAL), INFO2 bit 0x1 for an identity column, INFO1 bit 0x2 for an invisible one.</li>
 * <li>SYSINDEXES: ISUNIQUE, KEYNUM and KEYINFO, the key columns as "colid" plus A or D, joined
 * by "," (read by the SF_*_INDEX_KEY_* functions); every index is a secondary B-tree (XTYPE 1,
 * TYPE$ 'BT').</li>
 * <li>SYSCONS: TYPE$ P, U, F or C, INDEXID (for F the index on the referencing columns), FINDEXID
 * (the referenced key's index), FACTION (update and delete rule, "rule/rule", read by
 * SF_GET_UPD_RULE and SF_GET_DEL_RULE), CHECKINFO.</li>
 * <li>SYSTEXTS (the CREATE VIEW text of each view, as it was sent), SYSTABLECOMMENTS, SYSCOLUMNCOMMENTS,
 * SYSGRANTS; V$DM_INI (the stand-in's own settings), V$INSTANCE, GV$INSTANCE, V$SESSIONS,
 * V$SYSTEMINFO; V$TABLESPACE and V$HUGE_TABLESPACE, one tablespace MAIN whose ID is every
 * index's GROUPID (storage sizes are 0, SYSOBJECTS.PAGE the page size); SYSCOLINFOS, SYSCOLCYT, SYSFECOLS, SYSCONTEXTINDEXES and V$OBJECT_USAGE, empty:
 * the stand-in has no virtual, encrypted or full-text columns and no index monitoring.</li>
 * </ul>
 */
public final class DmCatalog {

	private static final Map<String, String> ALIASES = new LinkedHashMap<String, String>();

	private static final Map<String, String> VIEWS = new LinkedHashMap<String, String>();

	private static final String NOT_META = " <> 'INFORMATION_SCHEMA'";

	private static final String EMPTY = " FROM DUAL WHERE 1 = 0";

	private static final Pattern SEQUENCE_VALUE = Pattern.compile("\\b(NEXT|CURRENT) VALUE FOR ((\"[^\"]*\"|\\w+)(\\.(\"[^\"]*\"|\\w+))*)");

	/**
	 * Paths of the databases whose catalog this process has checked.
	 */
	private static final Set<String> INSTALLED = ConcurrentHashMap.newKeySet();

	static {
		alias("DM_ID", "id");
		alias("DM_TYPE", "typeName");
		alias("DM_SYSTEMINFO", "systemInfo");
		alias("DM_DEFAULT", "defaultValue");
		alias("SF_GET_COLUMN_SIZE", "columnSize");
		alias("SF_GET_INDEX_KEY_SEQ", "indexKeySeq");
		alias("SF_COL_IS_IDX_KEY", "isIndexKey");
		alias("SF_GET_INDEX_KEY_ORDER", "indexKeyOrder");
		alias("SF_GET_UPD_RULE", "updateRule");
		alias("SF_GET_DEL_RULE", "deleteRule");
		alias("SF_GET_SYS_PRIV", "privilegeName");
		alias("SF_CHECK_PRIV_OPT", "checkPrivilege");
		alias("FBI_DEF", "functionIndexDefinition");
		alias("GEOMG_DEF", "spatialIndexDefinition");
		alias("UID", "userId");
		alias("CURRENT_USERTYPE", "userType");
		alias("IDENT_SEED", "identitySeed");
		alias("IDENT_INCR", "identityIncrement");
		alias("SF_GET_PAGE_SIZE", "pageSize");
		alias("SF_GET_EXTENT_SIZE", "extentSize");
		alias("SF_GET_UNICODE_FLAG", "unicodeFlag");
		alias("SF_GET_CASE_SENSITIVE_FLAG", "caseSensitiveFlag");
		alias("SP_GET_SESSION_PARSE_TYPE", "parseType");
		alias("SET_SESSION_COMPILE", "setSessionCompile");
		alias("SP_SET_SESS_AUD_INFO", "setAuditInfo");
		alias("SF_SEQUENCE_GET_MAX", "sequenceMax");
		alias("SF_SEQUENCE_GET_MIN", "sequenceMin");
		alias("SF_SEQUENCE_GET_CACHE_NUM", "sequenceCache");
		alias("SF_SEQUENCE_GET_LAST_NUM", "sequenceLast");
		alias("SF_SEQ_CURRVAL", "sequenceCurrent");

		// The stand-in's objects have none of the properties the INFO flags mark, but for a
		// sequence: INFO1 its cycle (0x1) and cache (0x10000) flags, INFO3 its start, INFO4 its
		// increment.
		String none = ", 0, CAST(0 AS BIGINT), CAST(0 AS BIGINT)";
		view("SYSOBJECTS", "SELECT O.ID, O.NAME, O.TYPE$, O.SUBTYPE$, O.SCHID, O.PID, O.INFO1, 0 INFO2, O.INFO3, O.INFO4, 0 INFO5,"
				+ " CAST(X'' AS VARBINARY) INFO6, 0 INFO7, 0 INFO8, 'Y' VALID, SYS.SF_GET_PAGE_SIZE() PAGE FROM (SELECT"
				+ " SYS.DM_ID('SCH', S.SCHEMA_NAME, NULL) ID, S.SCHEMA_NAME NAME,"
				+ " 'SCH' TYPE$, CAST(NULL AS VARCHAR) SUBTYPE$, 0 SCHID, SYS.DM_ID('UR', S.SCHEMA_OWNER, NULL) PID,"
				+ " 0 INFO1, CAST(0 AS BIGINT) INFO3, CAST(0 AS BIGINT) INFO4"
				+ " FROM INFORMATION_SCHEMA.SCHEMATA S WHERE S.SCHEMA_NAME" + NOT_META
				+ " UNION ALL SELECT SYS.DM_ID('UR', U.USER_NAME, NULL), U.USER_NAME, 'UR', 'USER', 0, -1" + none
				+ " FROM INFORMATION_SCHEMA.USERS U"
				+ " UNION ALL SELECT SYS.DM_ID('TAB', T.TABLE_SCHEMA, T.TABLE_NAME), T.TABLE_NAME, 'SCHOBJ',"
				+ " CASE T.TABLE_TYPE WHEN 'VIEW' THEN 'VIEW' ELSE 'UTAB' END, SYS.DM_ID('SCH', T.TABLE_SCHEMA, NULL), -1" + none
				+ " FROM INFORMATION_SCHEMA.TABLES T WHERE T.TABLE_SCHEMA" + NOT_META
				+ " AND T.TABLE_TYPE IN ('BASE TABLE', 'VIEW', 'GLOBAL TEMPORARY', 'LOCAL TEMPORARY')"
				+ " UNION ALL SELECT SYS.DM_ID('SEQ', Q.SEQUENCE_SCHEMA, Q.SEQUENCE_NAME), Q.SEQUENCE_NAME, 'SCHOBJ', 'SEQ',"
				+ " SYS.DM_ID('SCH', Q.SEQUENCE_SCHEMA, NULL), -1, CASE Q.CYCLE_OPTION WHEN 'YES' THEN 1 ELSE 0 END"
				+ " + CASE WHEN Q.CACHE > 1 THEN 65536 ELSE 0 END, Q.START_VALUE, Q.INCREMENT FROM INFORMATION_SCHEMA.SEQUENCES Q"
				+ " UNION ALL SELECT SYS.DM_ID('IND', I.INDEX_SCHEMA, I.INDEX_NAME), I.INDEX_NAME, 'TABOBJ', 'INDEX',"
				+ " SYS.DM_ID('SCH', I.INDEX_SCHEMA, NULL), SYS.DM_ID('TAB', I.TABLE_SCHEMA, I.TABLE_NAME)" + none
				+ " FROM INFORMATION_SCHEMA.INDEXES I WHERE I.INDEX_SCHEMA" + NOT_META
				+ " UNION ALL SELECT SYS.DM_ID('CONS', C.CONSTRAINT_SCHEMA, C.CONSTRAINT_NAME), C.CONSTRAINT_NAME, 'TABOBJ',"
				+ " 'CONS', SYS.DM_ID('SCH', C.CONSTRAINT_SCHEMA, NULL), SYS.DM_ID('TAB', C.TABLE_SCHEMA, C.TABLE_NAME)" + none
				+ " FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS C WHERE C.CONSTRAINT_SCHEMA" + NOT_META + ") O");
		view("SYSCOLUMNS", "SELECT C.COLUMN_NAME NAME, SYS.DM_ID('TAB', C.TABLE_SCHEMA, C.TABLE_NAME) ID,"
				+ " C.ORDINAL_POSITION - 1 COLID,"
				+ " SYS.DM_TYPE(C.DATA_TYPE, C.DECLARED_DATA_TYPE, C.DOMAIN_SCHEMA, C.DOMAIN_NAME, C.INTERVAL_TYPE) TYPE$,"
				+ " CAST(LEAST(COALESCE(C.CHARACTER_MAXIMUM_LENGTH, C.NUMERIC_PRECISION, C.INTERVAL_PRECISION, 0), 2147483647)"
				+ " AS INT) LENGTH$, CASE WHEN C.DATA_TYPE = 'JSON' THEN 8192 ELSE COALESCE(C.NUMERIC_SCALE,"
				+ " C.DATETIME_PRECISION, 0) END SCALE, CASE C.IS_NULLABLE WHEN 'YES' THEN 'Y' ELSE 'N' END NULLABLE$,"
				+ " SYS.DM_DEFAULT(C.COLUMN_DEFAULT) DEFVAL, CASE WHEN C.IS_VISIBLE THEN 0 ELSE 2 END INFO1,"
				+ " CASE C.IS_IDENTITY WHEN 'YES' THEN 1 ELSE 0 END INFO2"
				+ " FROM INFORMATION_SCHEMA.COLUMNS C WHERE C.TABLE_SCHEMA" + NOT_META);
		view("SYSINDEXES", "SELECT SYS.DM_ID('IND', I.INDEX_SCHEMA, I.INDEX_NAME) ID,"
				+ " CASE WHEN I.INDEX_TYPE_NAME IN ('PRIMARY KEY', 'UNIQUE INDEX') THEN 'Y' ELSE 'N' END ISUNIQUE,"
				+ " 0 GROUPID, 0 INIT_EXTENTS, 0 BATCH_ALLOC, 0 MIN_EXTENTS, 0 ROOTFILE, 0 ROOTPAGE, 'BT' TYPE$,"
				+ " 1 XTYPE, 0 FLAG,"
				+ " (SELECT COUNT(*) FROM INFORMATION_SCHEMA.INDEX_COLUMNS K WHERE K.INDEX_SCHEMA = I.INDEX_SCHEMA"
				+ " AND K.INDEX_NAME = I.INDEX_NAME) KEYNUM,"
				+ " (SELECT LISTAGG((C.ORDINAL_POSITION - 1) || CASE K.ORDERING_SPECIFICATION WHEN 'DESC' THEN 'D' ELSE 'A' END,"
				+ " ',') WITHIN GROUP (ORDER BY K.ORDINAL_POSITION) FROM INFORMATION_SCHEMA.INDEX_COLUMNS K"
				+ " JOIN INFORMATION_SCHEMA.COLUMNS C ON C.TABLE_SCHEMA = K.TABLE_SCHEMA AND C.TABLE_NAME = K.TABLE_NAME"
				+ " AND C.COLUMN_NAME = K.COLUMN_NAME WHERE K.INDEX_SCHEMA = I.INDEX_SCHEMA AND K.INDEX_NAME = I.INDEX_NAME)"
				+ " KEYINFO FROM INFORMATION_SCHEMA.INDEXES I WHERE I.INDEX_SCHEMA" + NOT_META);
		view("SYSCONS", "SELECT SYS.DM_ID('CONS', T.CONSTRAINT_SCHEMA, T.CONSTRAINT_NAME) ID,"
				+ " CASE T.CONSTRAINT_TYPE WHEN 'PRIMARY KEY' THEN 'P' WHEN 'UNIQUE' THEN 'U' WHEN 'FOREIGN KEY' THEN 'F'"
				+ " ELSE 'C' END TYPE$, SYS.DM_ID('TAB', T.TABLE_SCHEMA, T.TABLE_NAME) TABLEID, -1 COLID,"
				+ " SYS.DM_ID('IND', T.INDEX_SCHEMA, T.INDEX_NAME) INDEXID, SYS.DM_ID('IND', U.INDEX_SCHEMA, U.INDEX_NAME)"
				+ " FINDEXID, R.UPDATE_RULE || '/' || R.DELETE_RULE FACTION, 'Y' VALID, K.CHECK_CLAUSE CHECKINFO"
				+ " FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS T"
				+ " LEFT JOIN INFORMATION_SCHEMA.REFERENTIAL_CONSTRAINTS R ON R.CONSTRAINT_SCHEMA = T.CONSTRAINT_SCHEMA"
				+ " AND R.CONSTRAINT_NAME = T.CONSTRAINT_NAME"
				+ " LEFT JOIN INFORMATION_SCHEMA.TABLE_CONSTRAINTS U ON U.CONSTRAINT_SCHEMA = R.UNIQUE_CONSTRAINT_SCHEMA"
				+ " AND U.CONSTRAINT_NAME = R.UNIQUE_CONSTRAINT_NAME"
				+ " LEFT JOIN INFORMATION_SCHEMA.CHECK_CONSTRAINTS K ON K.CONSTRAINT_SCHEMA = T.CONSTRAINT_SCHEMA"
				+ " AND K.CONSTRAINT_NAME = T.CONSTRAINT_NAME WHERE T.CONSTRAINT_SCHEMA" + NOT_META);
		view("SYSTEXTS", "SELECT SYS.DM_ID('TAB', V.TABLE_SCHEMA, V.TABLE_NAME) ID, 0 SEQNO, COALESCE((SELECT X.TXT"
				+ " FROM SYS.DM_VIEW_TEXTS X WHERE X.SCHNAME = V.TABLE_SCHEMA AND X.VNAME = V.TABLE_NAME),"
				+ " 'CREATE VIEW ' || QUOTE_IDENT(V.TABLE_SCHEMA) || '.' || QUOTE_IDENT(V.TABLE_NAME) || '('"
				+ " || (SELECT LISTAGG(QUOTE_IDENT(C.COLUMN_NAME), ',') WITHIN GROUP (ORDER BY C.ORDINAL_POSITION)"
				+ " FROM INFORMATION_SCHEMA.COLUMNS C WHERE C.TABLE_SCHEMA = V.TABLE_SCHEMA AND C.TABLE_NAME = V.TABLE_NAME)"
				+ " || ') AS ' || V.VIEW_DEFINITION) TXT FROM INFORMATION_SCHEMA.VIEWS V WHERE V.TABLE_SCHEMA" + NOT_META);
		view("SYSTABLECOMMENTS", "SELECT T.TABLE_SCHEMA SCHNAME, T.TABLE_NAME TVNAME,"
				+ " CASE T.TABLE_TYPE WHEN 'VIEW' THEN 'VIEW' ELSE 'TABLE' END TABLE_TYPE, T.REMARKS COMMENT$"
				+ " FROM INFORMATION_SCHEMA.TABLES T WHERE T.REMARKS <> '' AND T.TABLE_SCHEMA" + NOT_META);
		view("SYSCOLUMNCOMMENTS", "SELECT C.TABLE_SCHEMA SCHNAME, C.TABLE_NAME TVNAME, C.COLUMN_NAME COLNAME,"
				+ " CASE T.TABLE_TYPE WHEN 'VIEW' THEN 'VIEW' ELSE 'TABLE' END TABLE_TYPE, C.REMARKS COMMENT$"
				+ " FROM INFORMATION_SCHEMA.COLUMNS C JOIN INFORMATION_SCHEMA.TABLES T ON T.TABLE_SCHEMA = C.TABLE_SCHEMA"
				+ " AND T.TABLE_NAME = C.TABLE_NAME WHERE C.REMARKS <> '' AND C.TABLE_SCHEMA" + NOT_META);
		view("SYSGRANTS", "SELECT SYS.DM_ID('UR', R.GRANTEE, NULL) URID, SYS.DM_ID('TAB', R.TABLE_SCHEMA, R.TABLE_NAME) OBJID,"
				+ " -1 COLID, P.ID PRIVID, -1 GRANTOR, 'N' GRANTABLE FROM INFORMATION_SCHEMA.RIGHTS R,"
				+ " (VALUES (1, 'SELECT'), (2, 'INSERT'), (3, 'UPDATE'), (4, 'DELETE')) P(ID, NAME)"
				+ " WHERE R.TABLE_NAME IS NOT NULL AND LOCATE(P.NAME, R.RIGHTS) > 0");
		view("V$DM_INI", "SELECT * FROM (VALUES ('ENABLE_AUDIT', '0'), ('MPP_INI', '0'), ('DPC_MODE', '0'),"
				+ " ('COMPATIBLE_MODE', '0'), ('BLANK_PAD_MODE', '0'), ('AUTO_INCREMENT_INCREMENT', '1'),"
				+ " ('MAX_SESSIONS', '" + Integer.MAX_VALUE + "'), ('TIME_ZONE', CAST(EXTRACT(TIMEZONE_HOUR FROM"
				+ " CURRENT_TIMESTAMP) * 60 + EXTRACT(TIMEZONE_MINUTE FROM CURRENT_TIMESTAMP) AS VARCHAR)))"
				+ " P(PARA_NAME, PARA_VALUE)");
		view("V$INSTANCE", "SELECT 'H2 ' || H2VERSION() SVR_VERSION, DATABASE() INSTANCE_NAME, 'OPEN' STATUS$ FROM DUAL");
		view("GV$INSTANCE", "SELECT * FROM SYS.V$INSTANCE");
		view("V$TABLESPACE", "SELECT 0 ID, 'MAIN' NAME FROM DUAL");
		view("V$HUGE_TABLESPACE", "SELECT 0 ID, 'MAIN' NAME FROM DUAL");
		view("V$SESSIONS", "SELECT SESSION_ID SESS_ID, USER_NAME, SESSION_START CREATE_TIME, EXECUTING_STATEMENT SQL_TEXT"
				+ " FROM INFORMATION_SCHEMA.SESSIONS");
		view("V$SYSTEMINFO", "SELECT * FROM SYS.DM_SYSTEMINFO()");
		view("SYSCOLINFOS", "SELECT 0 ID, 0 COLID, 0 INFO1, 0 INFO2" + EMPTY);
		view("SYSCOLCYT", "SELECT 0 TID, 0 CID, 0 ENC_ID, CAST(NULL AS CHAR) ENC_TYPE, 0 HASH_ID, CAST(NULL AS CHAR) HASH_TYPE"
				+ EMPTY);
		view("SYSFECOLS", "SELECT 0 TID, 0 CID, CAST(NULL AS VARCHAR) TYPE, 0 SCALE, 0 LENGTH" + EMPTY);
		view("SYSCONTEXTINDEXES", "SELECT 0 ID, 0 TABLEID, 0 COLID, 0 WSEG_TYPE" + EMPTY);
		view("V$OBJECT_USAGE", "SELECT CAST(NULL AS VARCHAR) INDEX_NAME, CAST(NULL AS VARCHAR) SCH_NAME,"
				+ " CAST(NULL AS VARCHAR) MONITORING" + EMPTY);
	}

	/**
	 * The DM type names the stand-in takes, with their JDBC type.
	 */
	private static final Object[][] TYPES = { { "CHAR", Types.CHAR }, { "CHARACTER", Types.CHAR }, { "NCHAR", Types.CHAR },
			{ "VARCHAR", Types.VARCHAR }, { "VARCHAR2", Types.VARCHAR }, { "NVARCHAR", Types.VARCHAR },
			{ "NVARCHAR2", Types.VARCHAR }, { "TEXT", Types.LONGVARCHAR }, { "LONGVARCHAR", Types.LONGVARCHAR },
			{ "CLOB", Types.CLOB }, { "BINARY", Types.BINARY }, { "VARBINARY", Types.VARBINARY },
			{ "IMAGE", Types.LONGVARBINARY }, { "LONGVARBINARY", Types.LONGVARBINARY }, { "BLOB", Types.BLOB },
			{ "BIT", Types.BIT }, { "BOOLEAN", Types.BOOLEAN }, { "TINYINT", Types.TINYINT }, { "BYTE", Types.TINYINT },
			{ "SMALLINT", Types.SMALLINT }, { "INT", Types.INTEGER }, { "INTEGER", Types.INTEGER },
			{ "BIGINT", Types.BIGINT }, { "DEC", Types.DECIMAL }, { "DECIMAL", Types.DECIMAL },
			{ "NUMERIC", Types.NUMERIC }, { "NUMBER", Types.NUMERIC }, { "MONEY", Types.DECIMAL }, { "REAL", Types.REAL },
			{ "FLOAT", Types.FLOAT }, { "DOUBLE", Types.DOUBLE }, { "DOUBLE PRECISION", Types.DOUBLE },
			{ "DATE", Types.DATE }, { "TIME", Types.TIME }, { "TIMESTAMP", Types.TIMESTAMP }, { "DATETIME", Types.TIMESTAMP },
			{ "TIME WITH TIME ZONE", Types.TIME_WITH_TIMEZONE },
			{ "TIMESTAMP WITH TIME ZONE", Types.TIMESTAMP_WITH_TIMEZONE },
			{ "DATETIME WITH TIME ZONE", Types.TIMESTAMP_WITH_TIMEZONE },
			{ "TIMESTAMP WITH LOCAL TIME ZONE", Types.TIMESTAMP_WITH_TIMEZONE },
			{ "INTERVAL YEAR TO MONTH", Types.JAVA_OBJECT }, { "INTERVAL DAY TO SECOND", Types.JAVA_OBJECT } };

	private DmCatalog() {
	}

	private static void alias(String name, String method) {
		ALIASES.put(name, DmCatalog.class.getName() + '.' + method);
	}

	private static void view(String name, String query) {
		VIEWS.put(name, query);
	}

	/**
	 * Makes or renews schema SYS of the database at path unless it is the one of this stand-in;
	 * the schema's comment tells which it is.
	 */
	static void install(Connection conn, String path) throws SQLException {
		if (INSTALLED.contains(path)) {
			return;
		}
		List<String> script = new ArrayList<String>();
		script.add("CREATE SCHEMA IF NOT EXISTS SYS AUTHORIZATION " + DmDriver.OWNER);
		for (String[] domain : DmSql.DOMAINS) {
			script.add("CREATE DOMAIN IF NOT EXISTS SYS.\"" + domain[0] + "\" AS " + domain[1]);
		}
		// the CREATE VIEW text as sent, which DM keeps and H2 does not
		script.add("CREATE TABLE IF NOT EXISTS SYS.DM_VIEW_TEXTS(SCHNAME VARCHAR(128), VNAME VARCHAR(128), TXT CLOB,"
				+ " PRIMARY KEY(SCHNAME, VNAME))");
		for (String view : VIEWS.keySet()) {
			script.add("DROP VIEW IF EXISTS SYS.\"" + view + "\" CASCADE");
		}
		for (Map.Entry<String, String> alias : ALIASES.entrySet()) {
			script.add("DROP ALIAS IF EXISTS SYS.\"" + alias.getKey() + '"');
			script.add("CREATE ALIAS SYS.\"" + alias.getKey() + "\" FOR '" + alias.getValue() + "'");
		}
		for (Map.Entry<String, String> view : VIEWS.entrySet()) {
			script.add("CREATE VIEW SYS.\"" + view.getKey() + "\" AS " + view.getValue());
		}
		String version = Integer.toHexString(script.hashCode());
		synchronized (INSTALLED) {
			if (version.equals(installedVersion(conn))) {
				INSTALLED.add(path);
				return;
			}
			try (Connection owner = DmDriver.ownerConnection(path)) {
				try (Statement stmt = owner.createStatement()) {
					for (String sql : script) {
						stmt.execute(sql);
					}
				} catch (SQLException e) {
					// Another process may have renewed the catalog at the same time.
					if (!version.equals(installedVersion(owner))) {
						throw e;
					}
				}
				try (PreparedStatement ps = owner.prepareStatement("COMMENT ON SCHEMA SYS IS ?")) {
					ps.setString(1, version);
					ps.executeUpdate();
				}
			}
			INSTALLED.add(path);
		}
	}

	/**
	 * The version of the catalog in schema SYS, kept as the schema's comment.
	 */
	private static String installedVersion(Connection conn) throws SQLException {
		try (PreparedStatement ps = conn.prepareStatement("SELECT REMARKS FROM INFORMATION_SCHEMA.SCHEMATA WHERE SCHEMA_NAME = ?")) {
			ps.setString(1, DmDriver.OWNER);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getString(1) : null;
			}
		}
	}

	/**
	 * The answer of getTypeInfo: TYPE_NAME, DATA_TYPE of each DM type the stand-in takes.
	 */
	static ResultSet typeInfo() {
		SimpleResultSet rs = new SimpleResultSet();
		rs.addColumn("TYPE_NAME", Types.VARCHAR, 64, 0);
		rs.addColumn("DATA_TYPE", Types.INTEGER, 10, 0);
		for (Object[] type : TYPES) {
			rs.addRow(type);
		}
		return rs;
	}

	private static SessionLocal session(Connection conn) {
		return (SessionLocal) ((JdbcConnection) conn).getSession();
	}

	/**
	 * H2's id of the object: kind SCH (schema), UR (user or role), TAB (table or view), SEQ, IND
	 * (index) or CONS (constraint); null when there is none.
	 */
	public static Integer id(Connection conn, String kind, String schema, String name) {
		SessionLocal session = session(conn);
		Database database = session.getDatabase();
		if (schema == null) {
			return null;
		}
		if (kind.equals("UR")) {
			return idOf(database.findUserOrRole(schema));
		}
		Schema s = database.findSchema(schema);
		if (s == null || kind.equals("SCH")) {
			return idOf(s);
		}
		if (name == null) {
			return null;
		}
		switch (kind) {
		case "TAB":
			return idOf(s.findTableOrView(session, name));
		case "SEQ":
			return idOf(s.findSequence(name));
		case "IND":
			return idOf(s.findIndex(session, name));
		default:
			return idOf(s.findConstraint(session, name));
		}
	}

	private static Integer idOf(DbObject object) {
		return object == null ? null : object.getId();
	}

	/**
	 * The DM name of a column's type: the SYS domain it was declared with, else the name DM gives
	 * H2's type.
	 */
	public static String typeName(String dataType, String declared, String domainSchema, String domainName, String interval) {
		if (DmDriver.OWNER.equals(domainSchema) && domainName != null) {
			return domainName;
		}
		switch (dataType) {
		case "CHARACTER":
			return "CHAR";
		case "CHARACTER VARYING":
			return "VARCHAR";
		case "CHARACTER LARGE OBJECT":
			return "CLOB";
		case "BINARY VARYING":
			return "VARBINARY";
		case "BINARY LARGE OBJECT":
		case "JSON":
			return "BLOB";
		case "BOOLEAN":
			return "BIT";
		case "NUMERIC":
			return "DECIMAL".equals(declared) ? "DECIMAL" : "NUMERIC";
		case "DECFLOAT":
			return "NUMBER";
		case "REAL":
			return "FLOAT".equals(declared) ? "FLOAT" : "REAL";
		case "DOUBLE PRECISION":
			return "FLOAT".equals(declared) ? "FLOAT" : "DOUBLE";
		case "INTERVAL":
			return "INTERVAL " + interval;
		default:
			return dataType;
		}
	}

	/**
	 * A column's default as DM writes it: sequence.NEXTVAL and sequence.CURRVAL for H2's NEXT
	 * VALUE FOR sequence and CURRENT VALUE FOR sequence.
	 */
	public static String defaultValue(String h2) {
		return h2 == null ? null
				: SEQUENCE_VALUE.matcher(h2).replaceAll(r -> r.group(2) + (r.group(1).equals("NEXT") ? ".NEXTVAL" : ".CURRVAL"));
	}

	/**
	 * The column size of a type: digits of the integer types, characters of the date and time
	 * types, else the length.
	 */
	public static int columnSize(String type, int length, int scale) {
		switch (type) {
		case "INTEGER":
			return 10;
		case "BIGINT":
			return 19;
		case "SMALLINT":
			return 5;
		case "TINYINT":
		case "BYTE":
			return 3;
		case "BIT":
			return 1;
		case "DATE":
			return 10;
		default:
			break;
		}
		int zone = type.endsWith("TIME ZONE") ? 7 : 0;
		int fraction = scale > 0 ? scale + 1 : 0;
		if (type.startsWith("TIMESTAMP")) {
			return 19 + fraction + zone;
		}
		if (type.startsWith("TIME")) {
			return 8 + fraction + zone;
		}
		return length;
	}

	/**
	 * Place (from 1) of the column among the keys of KEYINFO, 0 when it is none.
	 */
	private static int keyPlace(String keyInfo, int colId) {
		if (keyInfo == null || keyInfo.isEmpty()) {
			return 0;
		}
		String[] keys = keyInfo.split(",");
		for (int i = 0; i < keys.length; i++) {
			if (Integer.parseInt(keys[i].substring(0, keys[i].length() - 1)) == colId) {
				return i + 1;
			}
		}
		return 0;
	}

	public static int indexKeySeq(int keyNum, String keyInfo, int colId) {
		return keyPlace(keyInfo, colId);
	}

	public static int isIndexKey(int keyNum, String keyInfo, int colId) {
		return keyPlace(keyInfo, colId) > 0 ? 1 : 0;
	}

	/**
	 * A (ascending) or D (descending) for a key column, null for another.
	 */
	public static String indexKeyOrder(int keyNum, String keyInfo, int colId) {
		int place = keyPlace(keyInfo, colId);
		if (place == 0) {
			return null;
		}
		String key = keyInfo.split(",")[place - 1];
		return key.substring(key.length() - 1);
	}

	public static int updateRule(String action) {
		return rule(action, 0);
	}

	public static int deleteRule(String action) {
		return rule(action, 1);
	}

	/**
	 * The JDBC code (DatabaseMetaData.importedKey*) of part of FACTION.
	 */
	private static int rule(String action, int part) {
		String[] rules = action == null ? new String[0] : action.split("/");
		switch (part < rules.length ? rules[part] : "") {
		case "CASCADE":
			return DatabaseMetaData.importedKeyCascade;
		case "SET NULL":
			return DatabaseMetaData.importedKeySetNull;
		case "SET DEFAULT":
			return DatabaseMetaData.importedKeySetDefault;
		case "RESTRICT":
			return DatabaseMetaData.importedKeyRestrict;
		default:
			return DatabaseMetaData.importedKeyNoAction;
		}
	}

	/**
	 * The privilege of SYSGRANTS.PRIVID.
	 */
	public static String privilegeName(int privilegeId) {
		String[] names = { "SELECT", "INSERT", "UPDATE", "DELETE" };
		return privilegeId >= 1 && privilegeId <= names.length ? names[privilegeId - 1] : null;
	}

	/**
	 * 1 when the current user may see the object: an administrator, the owner of its schema, or
	 * a user granted a right on it.
	 */
	public static int checkPrivilege(Connection conn, Integer userId, Integer userType, Integer objectId, Integer ownerId,
			Long ownerInfo, Integer checkedId) {
		SessionLocal session = session(conn);
		User user = session.getUser();
		if (user.isAdmin() || ownerId != null && ownerId == user.getId()) {
			return 1;
		}
		for (Right right : session.getDatabase().getAllRights()) {
			DbObject object = right.getGrantedObject();
			if (right.getGrantee() == user && object != null && checkedId != null && object.getId() == checkedId) {
				return 1;
			}
		}
		return 0;
	}

	/**
	 * The stand-in keeps no function-based indexes.
	 */
	public static String functionIndexDefinition(int indexId) {
		return null;
	}

	/**
	 * The stand-in keeps no spatial indexes of DM's geometry types.
	 */
	public static String spatialIndexDefinition(int indexId) {
		return null;
	}

	public static int userId(Connection conn) {
		return session(conn).getUser().getId();
	}

	/**
	 * 1 for an administrator, 0 for another user.
	 */
	public static int userType(Connection conn) {
		return session(conn).getUser().isAdmin() ? 1 : 0;
	}

	public static Long identitySeed(Connection conn, String table) throws SQLException {
		String seed = identity(conn, table, "IDENTITY_START");
		return seed == null ? null : Long.valueOf(seed);
	}

	public static Long identityIncrement(Connection conn, String table) throws SQLException {
		String increment = identity(conn, table, "IDENTITY_INCREMENT");
		return increment == null ? null : Long.valueOf(increment);
	}

	public static Long sequenceMax(Connection conn, String schema, String name) throws SQLException {
		return sequence(conn, schema, name, "MAXIMUM_VALUE");
	}

	public static Long sequenceMin(Connection conn, String schema, String name) throws SQLException {
		return sequence(conn, schema, name, "MINIMUM_VALUE");
	}

	/**
	 * How many values of the sequence are handed out ahead.
	 */
	public static Long sequenceCache(Connection conn, String schema, String name) throws SQLException {
		return sequence(conn, schema, name, "CACHE");
	}

	/**
	 * The value the sequence gives next.
	 */
	public static Long sequenceLast(Connection conn, String schema, String name) throws SQLException {
		return sequence(conn, schema, name, "BASE_VALUE");
	}

	/**
	 * The value the sequence gave last, in any session; one increment before its start when it
	 * gave none.
	 */
	public static Long sequenceCurrent(Connection conn, String schema, String name) throws SQLException {
		return sequence(conn, schema, name, "BASE_VALUE - INCREMENT");
	}

	/**
	 * A value of INFORMATION_SCHEMA.SEQUENCES for the sequence; null when there is none.
	 */
	private static Long sequence(Connection conn, String schema, String name, String value) throws SQLException {
		try (PreparedStatement ps = conn.prepareStatement("SELECT " + value + " FROM INFORMATION_SCHEMA.SEQUENCES"
				+ " WHERE SEQUENCE_SCHEMA = ? AND SEQUENCE_NAME = ?")) {
			ps.setString(1, schema);
			ps.setString(2, name);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getLong(1) : null;
			}
		}
	}

	/**
	 * Keeps the text of a CREATE VIEW statement that ran, for SYSTEXTS; name is the view's name
	 * as the statement gives it.
	 */
	static void keepViewText(Connection conn, String name, String text) throws SQLException {
		List<String> names = DmSql.names(name);
		if (names.size() == 1) {
			names.add(0, conn.getSchema());
		}
		if (names.size() != 2) {
			return;
		}
		try (PreparedStatement ps = conn.prepareStatement("MERGE INTO SYS.DM_VIEW_TEXTS KEY(SCHNAME, VNAME) VALUES(?, ?, ?)")) {
			ps.setString(1, names.get(0));
			ps.setString(2, names.get(1));
			ps.setString(3, text);
			ps.executeUpdate();
		}
	}

	/**
	 * Gives the keys and indexes of the table (named [DATABASE.]SCHEMA.TABLE or TABLE) that H2 named
	 * itself the names DM gives them: CONS and INDEX followed by the object's id. An index that
	 * H2 made for a constraint is named after the constraint (CONSTRAINT_INDEX_A, PRIMARY_KEY_A,
	 * NAME_INDEX_A for constraint NAME), a constraint CONSTRAINT_A.
	 */
	static void systemNames(Connection conn, String table) throws SQLException {
		List<String> names = DmSql.names(table);
		if (names.size() == 1) {
			names.add(0, conn.getSchema());
		} else if (names.size() == 3) {
			// DATABASE.SCHEMA.TABLE
			names.remove(0);
		}
		if (names.size() != 2) {
			return;
		}
		String schema = quote(names.get(0));
		List<String> renames = new ArrayList<String>();
		String generated = "REGEXP_LIKE(%s, '^%s[0-9A-F]+(_[0-9]+)?$')";
		// A table that H2 rebuilt (as for a new identity column) gave its keys and indexes new ids and
		// freed the old ones, which a later key may get: so first (ORDER BY 1) a DM name of the schema
		// that no longer follows its id, and that the id of another key or index asks for, is made to
		// follow it again.
		try (PreparedStatement ps = conn.prepareStatement("SELECT 0, 'INDEX', I.INDEX_NAME, SYS.DM_ID('IND', I.INDEX_SCHEMA,"
				+ " I.INDEX_NAME), NULL FROM INFORMATION_SCHEMA.INDEXES I WHERE I.INDEX_SCHEMA = ?"
				+ " AND REGEXP_LIKE(I.INDEX_NAME, '^INDEX[0-9]+$') AND I.INDEX_NAME <> 'INDEX' || SYS.DM_ID('IND', I.INDEX_SCHEMA, I.INDEX_NAME)"
				+ " AND EXISTS(SELECT 1 FROM INFORMATION_SCHEMA.INDEXES J WHERE J.INDEX_SCHEMA = I.INDEX_SCHEMA"
				+ " AND 'INDEX' || SYS.DM_ID('IND', J.INDEX_SCHEMA, J.INDEX_NAME) = I.INDEX_NAME)"
				+ " UNION ALL SELECT 0, 'CONS', C.CONSTRAINT_NAME, SYS.DM_ID('CONS', C.CONSTRAINT_SCHEMA, C.CONSTRAINT_NAME), C.TABLE_NAME"
				+ " FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS C WHERE C.CONSTRAINT_SCHEMA = ? AND REGEXP_LIKE(C.CONSTRAINT_NAME, '^CONS[0-9]+$')"
				+ " AND C.CONSTRAINT_NAME <> 'CONS' || SYS.DM_ID('CONS', C.CONSTRAINT_SCHEMA, C.CONSTRAINT_NAME)"
				+ " AND EXISTS(SELECT 1 FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS K WHERE K.CONSTRAINT_SCHEMA = C.CONSTRAINT_SCHEMA"
				+ " AND 'CONS' || SYS.DM_ID('CONS', K.CONSTRAINT_SCHEMA, K.CONSTRAINT_NAME) = C.CONSTRAINT_NAME)"
				+ " UNION ALL SELECT 1, 'INDEX', I.INDEX_NAME, SYS.DM_ID('IND', I.INDEX_SCHEMA,"
				+ " I.INDEX_NAME), NULL FROM INFORMATION_SCHEMA.INDEXES I WHERE I.TABLE_SCHEMA = ? AND I.TABLE_NAME = ? AND ("
				+ String.format(generated, "I.INDEX_NAME", "(PRIMARY_KEY|CONSTRAINT_INDEX)_")
				+ " OR EXISTS(SELECT 1 FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS C WHERE C.INDEX_SCHEMA = I.INDEX_SCHEMA"
				+ " AND C.INDEX_NAME = I.INDEX_NAME AND LEFT(I.INDEX_NAME, LENGTH(C.CONSTRAINT_NAME) + 7) = C.CONSTRAINT_NAME || '_INDEX_'"
				+ " AND " + String.format(generated, "SUBSTRING(I.INDEX_NAME, LENGTH(C.CONSTRAINT_NAME) + 8)", "") + "))"
				+ " UNION ALL SELECT 1, 'CONS', C.CONSTRAINT_NAME, SYS.DM_ID('CONS', C.CONSTRAINT_SCHEMA, C.CONSTRAINT_NAME), C.TABLE_NAME"
				+ " FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS C WHERE C.TABLE_SCHEMA = ? AND C.TABLE_NAME = ? AND "
				+ String.format(generated, "C.CONSTRAINT_NAME", "CONSTRAINT_") + " ORDER BY 1")) {
			ps.setString(1, names.get(0));
			ps.setString(2, names.get(0));
			ps.setString(3, names.get(0));
			ps.setString(4, names.get(1));
			ps.setString(5, names.get(0));
			ps.setString(6, names.get(1));
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					String name = quote(rs.getString(2) + rs.getInt(4));
					renames.add(rs.getString(2).equals("INDEX") ? "ALTER INDEX " + schema + '.' + quote(rs.getString(3)) + " RENAME TO "
							+ name : "ALTER TABLE " + schema + '.' + quote(rs.getString(5)) + " RENAME CONSTRAINT " + quote(rs.getString(3))
							+ " TO " + name);
				}
			}
		}
		try (Statement stmt = conn.createStatement()) {
			for (String rename : renames) {
				stmt.execute(rename);
			}
		}
	}

	private static String quote(String name) {
		return '"' + name.replace("\"", "\"\"") + '"';
	}

	/**
	 * A column of INFORMATION_SCHEMA.COLUMNS for the identity column of the table named
	 * "SCHEMA"."TABLE" or TABLE (in the current schema); null when it has none.
	 */
	static String identity(Connection conn, String table, String column) throws SQLException {
		List<String> names = DmSql.names(table);
		if (names.size() == 1) {
			names.add(0, conn.getSchema());
		}
		if (names.size() != 2) {
			return null;
		}
		try (PreparedStatement ps = conn.prepareStatement("SELECT " + column + " FROM INFORMATION_SCHEMA.COLUMNS"
				+ " WHERE TABLE_SCHEMA = ? AND TABLE_NAME = ? AND IS_IDENTITY = 'YES'")) {
			ps.setString(1, names.get(0));
			ps.setString(2, names.get(1));
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getString(1) : null;
			}
		}
	}

	/**
	 * V$SYSTEMINFO: processors and memory of this machine, size and free space of the disk that
	 * holds the database.
	 */
	public static ResultSet systemInfo(Connection conn) throws SQLException {
		SimpleResultSet rs = new SimpleResultSet();
		rs.addColumn("N_CPU", Types.INTEGER, 10, 0);
		rs.addColumn("TOTAL_PHY_SIZE", Types.BIGINT, 19, 0);
		rs.addColumn("TOTAL_DISK_SIZE", Types.BIGINT, 19, 0);
		rs.addColumn("FREE_DISK_SIZE", Types.BIGINT, 19, 0);
		if (conn.getMetaData().getURL().startsWith("jdbc:columnlist:")) {
			return rs;
		}
		File folder = new File(session(conn).getDatabase().getDatabasePath()).getAbsoluteFile().getParentFile();
		long memory = ((com.sun.management.OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean())
				.getTotalMemorySize();
		rs.addRow(Runtime.getRuntime().availableProcessors(), memory, folder.getTotalSpace(), folder.getUsableSpace());
		return rs;
	}

	/**
	 * H2's page size for new databases, in bytes.
	 */
	public static int pageSize() {
		return Constants.DEFAULT_PAGE_SIZE;
	}

	/**
	 * Pages per extent: the stand-in allocates each page on its own.
	 */
	public static int extentSize() {
		return 1;
	}

	/**
	 * 1: text is kept as Unicode (UTF-8).
	 */
	public static int unicodeFlag() {
		return 1;
	}

	public static int caseSensitiveFlag(Connection conn) {
		return session(conn).getDatabase().getSettings().caseInsensitiveIdentifiers ? 0 : 1;
	}

	/**
	 * The SQL dialect the session reads: H2's compatibility mode.
	 */
	public static String parseType(Connection conn) {
		return session(conn).getDatabase().getMode().getName();
	}

	/**
	 * Accepted and ignored: the stand-in has no compile setting.
	 */
	public static void setSessionCompile(int flag) {
	}

	/**
	 * Accepted and ignored: auditing is off (ENABLE_AUDIT 0 in V$DM_INI).
	 */
	public static void setAuditInfo(int kind, int direction, int start, int success, String application) {
	}
}
