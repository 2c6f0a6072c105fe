/*
 * Reads an Oracle database's data dictionary for the transform service. The get... methods list
 * objects by name: schemas, tables and views, sequences, synonyms, materialized views, procedures
 * and functions, triggers, packages, types, directories and contexts. The fill... methods then
 * complete a batch of those objects with columns, keys, checks, indexes, comments, definitions and
 * estimate figures. Most methods first bind the session's connection with setConnection, build SQL
 * with bound parameters, and pass the result set to a processor that matches each row back to its
 * object by an owner-and-name key. doFillDefinition chains the fills with the building of CREATE
 * statements. The session values oracleMaintained and oracleSynonymTableOwner narrow the lists of
 * schemas and public synonyms.
 */
package com.norrolix.dts.core.service.db;

import com.norrolix.common.persistence.dao.DataAccessException;
import com.norrolix.common.persistence.jdbc.ResultSetProcessor;
import com.norrolix.common.persistence.model.SQLTable;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.Constant;
import com.norrolix.dts.core.model.CheckConstraint;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.model.Context;
import com.norrolix.dts.core.model.DMPackage;
import com.norrolix.dts.core.model.DMType;
import com.norrolix.dts.core.model.DbFillStrategy;
import com.norrolix.dts.core.model.Directory;
import com.norrolix.dts.core.model.ForeignKey;
import com.norrolix.dts.core.model.Index;
import com.norrolix.dts.core.model.ItemType;
import com.norrolix.dts.core.model.MView;
import com.norrolix.dts.core.model.Procedure;
import com.norrolix.dts.core.model.Sequence;
import com.norrolix.dts.core.model.Synonym;
import com.norrolix.dts.core.model.Table;
import com.norrolix.dts.core.model.TransformObject;
import com.norrolix.dts.core.model.TransformObjectFilter;
import com.norrolix.dts.core.model.Trigger;
import com.norrolix.dts.core.model.UniqueKey;
import com.norrolix.dts.core.model.estimate.EstimateDbConfigParam;
import com.norrolix.dts.core.model.estimate.EstimateTableInfoType;
import com.norrolix.dts.core.service.BaseDbService;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.function.Function;
import java.util.function.IntFunction;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Oracle 数据库操作处理类
 * <p>
 * Reads the Oracle data dictionary through the ALL_* views, so a user sees the objects it has
 * privileges on. Column types come from the result-set metadata of the table, as the Oracle
 * dialect expects its type names (INTERVALDS, MDSYS.SDO_GEOMETRY ...). LONG columns of the
 * dictionary (DATA_DEFAULT, TEXT, QUERY, SEARCH_CONDITION, TRIGGER_BODY) are always selected last
 * and read last, as the driver streams them.
 */
public class OracleDbService extends BaseDbService {

	/**
	 * ALL_SYNONYMS lists public synonyms under this owner. It is bound as a parameter in the
	 * public synonym list, info and existence queries, and never written into the SQL text.
	 */
	private static final String PUBLIC_SCHEMA = "PUBLIC";

	/** "START WITH: 1, INCREMENT BY: 1, ..." in ALL_TAB_IDENTITY_COLS.IDENTITY_OPTIONS */
	private static final Pattern IDENTITY_START = Pattern.compile("START WITH:\\s*(-?\\d+)");
	/**
	 * Both identity patterns allow a minus sign, since an identity can count down. For example,
	 * "START WITH: 100, INCREMENT BY: -5" gives group 1 = "100" from IDENTITY_START and "-5" from
	 * this pattern.
	 */
	private static final Pattern IDENTITY_INCREMENT = Pattern.compile("INCREMENT BY:\\s*(-?\\d+)");
	/** "REFERENCING NEW AS NEW OLD AS OLD" in ALL_TRIGGERS.REFERENCING_NAMES */
	private static final Pattern REFERENCING_NEW = Pattern.compile("NEW AS (\\S+)", Pattern.CASE_INSENSITIVE);
	/**
	 * With "REFERENCING NEW AS N OLD AS O", REFERENCING_NEW captures N and this pattern captures
	 * O. \S+ stops at the next blank, and the match ignores case.
	 */
	private static final Pattern REFERENCING_OLD = Pattern.compile("OLD AS (\\S+)", Pattern.CASE_INSENSITIVE);
	/** the text of a NOT NULL column constraint, which is not carried as a check */
	private static final Pattern NOT_NULL_CHECK = Pattern.compile("^\\s*\"[^\"]+\"\\s+IS\\s+NOT\\s+NULL\\s*$", Pattern.CASE_INSENSITIVE);
	/** first source line of wrapped (encrypted) PL/SQL, e.g. "PACKAGE BODY P wrapped" */
	private static final Pattern WRAPPED = Pattern.compile(
			"^\\s*(PROCEDURE|FUNCTION|PACKAGE|PACKAGE\\s+BODY|TYPE|TYPE\\s+BODY)\\s+\\S+\\s+wrapped\\b", Pattern.CASE_INSENSITIVE);
	/** an index expression that only names a column, as Oracle keeps DESC index columns */
	private static final Pattern QUOTED_COLUMN = Pattern.compile("^\"([^\"]+)\"$");

	/**
	 * 获取数据库时区
	 * <p>
	 * DBTIMEZONE is an offset such as +08:00 or a region such as Asia/Shanghai; an offset becomes
	 * the GMT+08:00 zone.
	 */
	public TimeZone getDBTimeZone(Session session) {
		// Binds the session's connection before super.select runs the statement.
		setConnection(session.getConnection());
		ResultSetProcessor<String> rsp = new ResultSetProcessor<String>() {
			@Override
			public String process(ResultSet rs) throws SQLException {
				// The value is trimmed so that a leading blank cannot hide the sign tested below.
				// No row gives "", which the caller turns into null.
				return rs.next() ? StringUtil.trimToEmpty(rs.getString(1)) : "";
			}
		};
		// The oracle.getDBTimeZone property can replace the statement. The default reads
		// DBTIMEZONE from DUAL.
		String dbTimeZone = super.select(sqlProperties.getProperty("oracle.getDBTimeZone", "SELECT DBTIMEZONE FROM DUAL"), rsp);
		if (StringUtil.isEmpty(dbTimeZone)) {
			return null;
		}
		// An offset is prefixed with GMT. For example, "+08:00" becomes "GMT+08:00" (eight hours
		// east) and "-05:00" becomes "GMT-05:00".
		if (dbTimeZone.startsWith("+") || dbTimeZone.startsWith("-")) {
			return TimeZone.getTimeZone("GMT" + dbTimeZone);
		}
		// A region name is passed as it is. TimeZone.getTimeZone returns GMT for a name it does
		// not recognise.
		return TimeZone.getTimeZone(dbTimeZone);
	}

	/**
	 * The database character set, e.g. AL32UTF8 or ZHS16GBK.
	 */
	@Override
	public String getDbCharset(Session session, String dbName) {
		setConnection(session.getConnection());
		ResultSetProcessor<String> rsp = new ResultSetProcessor<String>() {
			@Override
			public String process(ResultSet rs) throws SQLException {
				// No row gives null here, unlike the empty string in the time zone query.
				return rs.next() ? rs.getString(1) : null;
			}
		};
		String sql = "SELECT VALUE FROM NLS_DATABASE_PARAMETERS WHERE PARAMETER = ?";
		// The parameter name is bound, not inlined, so a replacement statement under
		// oracle.getDbCharset must keep exactly one placeholder for it.
		return super.select(sqlProperties.getProperty("oracle.getDbCharset", sql), new Object[] { "NLS_CHARACTERSET" }, rsp);
	}

	/**
	 * With the session value oracleMaintained set to 1 (Oracle 12c and later) the users the
	 * database itself maintains (SYS, SYSTEM, MDSYS ...) are left out.
	 */
	@Override
	public String[] getSchemas(Session session) {
		setConnection(session.getConnection());
		ResultSetProcessor<String[]> rsp = new ResultSetProcessor<String[]>() {
			@Override
			public String[] process(ResultSet rs) throws SQLException {
				List<String> schemas = new ArrayList<String>();
				while (rs.next()) {
					schemas.add(rs.getString(1));
				}
				return schemas.toArray(new String[schemas.size()]);
			}
		};
		// User names come back sorted by name. Adding the ORACLE_MAINTAINED condition needs that
		// column, so the session value must stay off on databases that lack it, or the query
		// fails.
		StringBuilder sql = new StringBuilder("SELECT USERNAME FROM ALL_USERS");
		if (isSessionFlagOn(session, Constant.ORACLE_MAINTAINED)) {
			sql.append(" WHERE ORACLE_MAINTAINED = 'N'");
		}
		sql.append(" ORDER BY USERNAME");
		// A property override replaces the whole statement, including the ORACLE_MAINTAINED
		// condition chosen above.
		return super.select(sqlProperties.getProperty("oracle.getSchemas", sql.toString()), rsp);
	}

	/**
	 * Tables leave out what Oracle keeps for itself beside a table: dropped tables in the recycle
	 * bin, nested table storage, IOT overflow and mapping segments, secondary (domain index)
	 * tables, and the container tables of materialized views and their logs.
	 */
	@Override
	public Table[] getTables(final Session session, final String schemaName, final String[] tableTypes,
			final List<TransformObjectFilter> filters, final Function<Table, Boolean> func) {
		setConnection(session.getConnection());
		final List<Table> tableList = new ArrayList<Table>();
		// Each requested type runs its own query, and rows are appended in the order of
		// tableTypes. For example, {TABLE, VIEW} yields all tables first, then all views.
		for (String tableType : tableTypes) {
			// Type 1 is chosen only when the entry equals TABLE_TYPES[0], ignoring case. Any other
			// entry is read as views (type 2).
			final int type = tableType.equalsIgnoreCase(TABLE_TYPES[0]) ? 1 : 2;
			ResultSetProcessor<Void> rsp = new ResultSetProcessor<Void>() {
				@Override
				public Void process(ResultSet rs) throws SQLException {
					while (rs.next()) {
						Table table = new Table();
						table.setSchemaName(schemaName);
						table.setName(rs.getString(1));
						// isFiltered applies the filters again in Java, beside the SQL name
						// condition. A filtered row is skipped before func ever sees it.
						if (isFiltered(table, filters)) {
							continue;
						}
						table.setType(type);
						// A false from func ends this table type only; the next type is still read.
						if (func != null && !func.apply(table)) {
							break;
						}
						tableList.add(table);
					}
					return null;
				}
			};
			List<Object> params = new ArrayList<Object>();
			StringBuilder sql = new StringBuilder();
			String propertyName;
			if (type == 1) {
				// IOT_TYPE is null for a heap table and 'IOT' for an index-organized table itself.
				// This keeps IOT_OVERFLOW and IOT_MAPPING segments out.
				sql.append("SELECT T.TABLE_NAME FROM ALL_TABLES T WHERE T.OWNER = ? AND T.DROPPED = 'NO'");
				sql.append(" AND T.NESTED = 'NO' AND T.SECONDARY = 'N' AND (T.IOT_TYPE IS NULL OR T.IOT_TYPE = 'IOT')");
				// A materialized view's container table has the view's name, so without this NOT
				// EXISTS the view would also be listed as a plain table.
				sql.append(" AND NOT EXISTS (SELECT 1 FROM ALL_MVIEWS M WHERE M.OWNER = T.OWNER AND M.CONTAINER_NAME = T.TABLE_NAME)");
				sql.append(" AND NOT EXISTS (SELECT 1 FROM ALL_MVIEW_LOGS L WHERE L.LOG_OWNER = T.OWNER AND L.LOG_TABLE = T.TABLE_NAME)");
				// The owner is bound before buildNameMatchSql appends its own values, so params
				// follow the order of the placeholders in the text.
				params.add(schemaName);
				sql.append(buildNameMatchSql(filters, "T.TABLE_NAME", true, params));
				sql.append(" ORDER BY T.TABLE_NAME");
				propertyName = "oracle.getTables";
			} else {
				sql.append("SELECT VIEW_NAME FROM ALL_VIEWS WHERE OWNER = ?");
				params.add(schemaName);
				sql.append(buildNameMatchSql(filters, "VIEW_NAME", true, params));
				sql.append(" ORDER BY VIEW_NAME");
				propertyName = "oracle.getViews";
			}
			// The select gets the property name and the schema together with the built SQL and
			// params.
			super.select(sql.toString(), params, rsp, propertyName, new Object[] { schemaName });
		}
		// Gives an empty array when no type was asked for or no row matched.
		return tableList.toArray(new Table[tableList.size()]);
	}

	/**
	 * Names, types, sizes and nullability come from the result-set metadata of each table. For
	 * the tables to be created, ALL_TAB_COLS adds defaults and virtual column expressions, and
	 * ALL_TAB_IDENTITY_COLS (Oracle 12c and later) the identity columns; a failure of either
	 * lookup leaves the columns as the metadata gave them.
	 */
	@Override
	public void fillColumns(final Session session, final Table[] tables, final boolean[] createTables) {
		setConnection(session.getConnection());
		List<Table> needCreateTables = new ArrayList<Table>();
		for (int i = 0; i < tables.length; i++) {
			Table table = tables[i];
			// Types, sizes and nullability come from querying each table's result-set metadata,
			// one table at a time.
			List<Column> columnList = super.getColumnsByRsMetaData(session, table);
			table.setColumns(columnList.toArray(new Column[columnList.size()]));
			// A table without columns goes to noColumnWhenFillTable, but it still takes part in
			// the creation lookups below.
			if (table.getColumns().length == 0) {
				noColumnWhenFillTable(table);
			}
			// A null createTables means every table is to be created. Otherwise the flag at the
			// same index decides, so the array must be at least as long as tables.
			if (createTables == null || createTables[i]) {
				needCreateTables.add(table);
			}
		}
		// When no table is to be created, both dictionary lookups are skipped and the columns stay
		// as the metadata gave them.
		if (needCreateTables.size() == 0) {
			return;
		}
		Table[] createTableArray = needCreateTables.toArray(new Table[0]);
		try {
			ResultSetProcessor<Void> rsp = new ResultSetProcessor<Void>() {
				@Override
				public Void process(ResultSet rs) throws SQLException {
					// The map and the row lookup build keys the same way, so case folding follows
					// the session's ignoreCase setting on both sides.
					Map<Object, Table> map = toMap(createTableArray, t -> getKey(t.getSchemaName(), t.getName(), ignoreCase(session)));
					while (rs.next()) {
						// Rows for tables outside this batch find no entry and are skipped.
						Table table = map.get(getKey(rs.getString(1), rs.getString(2), ignoreCase(session)));
						if (table == null) {
							continue;
						}
						// findColumn compares names exactly. A column whose metadata name differs
						// in case from the dictionary name is not matched and keeps its metadata
						// values.
						Column column = findColumn(table, rs.getString(3));
						boolean virtual = "YES".equals(rs.getString(4));
						// DATA_DEFAULT is a LONG: it is the last column selected and is read after
						// the other columns of the row. rightTrim drops trailing white space, so
						// "0 \n" becomes "0".
						String dataDefault = StringUtil.rightTrim(getString(session, rs, 5));
						if (column == null) {
							continue;
						}
						// A default that is empty after trimming is stored as null rather than "".
						column.setDefaultValue(StringUtil.isEmpty(dataDefault) ? null : dataDefault);
						// A virtual column keeps its expression as the default, which the dialect
						// writes as GENERATED ALWAYS AS (...).
						column.setVirtual(virtual);
					}
					return null;
				}
			};
			List<Object> params = new ArrayList<Object>();
			StringBuilder sql = new StringBuilder("SELECT OWNER, TABLE_NAME, COLUMN_NAME, VIRTUAL_COLUMN, DATA_DEFAULT FROM ALL_TAB_COLS WHERE ");
			sql.append(buildWhereSql("OWNER", "TABLE_NAME", createTableArray, params));
			// HIDDEN_COLUMN = 'NO' leaves out columns the database hides for itself. Virtual
			// columns a user defines are visible, so they still come through.
			sql.append(" AND HIDDEN_COLUMN = 'NO'");
			super.select(processFillSql("oracle.fillColumnInfo", sql.toString(), createTableArray, params), params.toArray(), rsp);
		} catch (DataAccessException e) {
			log.warn("fill oracle column defaults failed!", e);
		}
		try {
			// Runs after the default lookup because it clears the default of each identity column.
			// In the opposite order, the sequence expression read from DATA_DEFAULT would be kept
			// as a value.
			fillIdentityColumns(session, createTableArray);
		} catch (DataAccessException e) {
			// no ALL_TAB_IDENTITY_COLS before Oracle 12c
		}
	}

	private void fillIdentityColumns(final Session session, final Table[] tables) {
		ResultSetProcessor<Void> rsp = new ResultSetProcessor<Void>() {
			@Override
			public Void process(ResultSet rs) throws SQLException {
				Map<Object, Table> map = toMap(tables, t -> getKey(t.getSchemaName(), t.getName(), ignoreCase(session)));
				while (rs.next()) {
					Table table = map.get(getKey(rs.getString(1), rs.getString(2), ignoreCase(session)));
					// A row for a table outside the batch, or for a column that table lacks, is
					// skipped.
					Column column = table == null ? null : findColumn(table, rs.getString(3));
					if (column == null) {
						continue;
					}
					column.setIdentity(true);
					// the default is the ISEQ$$ sequence behind the identity, not a value
					column.setDefaultValue(null);
					String options = StringUtil.trimToEmpty(rs.getString(4));
					Matcher start = IDENTITY_START.matcher(options);
					Matcher increment = IDENTITY_INCREMENT.matcher(options);
					// For "START WITH: 100, INCREMENT BY: 10, ..." the seed is 100 and the
					// increment 10. Either part missing from the options falls back to 1.
					column.setSeed(start.find() ? Long.parseLong(start.group(1)) : 1L);
					column.setIncrement(increment.find() ? Long.parseLong(increment.group(1)) : 1L);
				}
				return null;
			}
		};
		List<Object> params = new ArrayList<Object>();
		StringBuilder sql = new StringBuilder("SELECT OWNER, TABLE_NAME, COLUMN_NAME, IDENTITY_OPTIONS FROM ALL_TAB_IDENTITY_COLS WHERE ");
		sql.append(buildWhereSql("OWNER", "TABLE_NAME", tables, params));
		super.select(processFillSql("oracle.fillIdentityColumns", sql.toString(), tables, params), params.toArray(), rsp);
	}

	/**
	 * Returns the first column whose name equals columnName exactly. Gives null when the table has
	 * no columns array or no such column.
	 */
	private Column findColumn(Table table, String columnName) {
		if (table.getColumns() == null) {
			return null;
		}
		for (Column column : table.getColumns()) {
			if (column.getColumnName().equals(columnName)) {
				return column;
			}
		}
		return null;
	}

	@Override
	public void fillPrimaryKey(Session session, Table[] tables) {
		setConnection(session.getConnection());
		List<Object> params = new ArrayList<Object>();
		StringBuilder sql = new StringBuilder();
		// Joining on owner, constraint name and table name ties each primary key constraint to its
		// own columns.
		sql.append("SELECT C.OWNER, C.TABLE_NAME, C.CONSTRAINT_NAME, K.POSITION, K.COLUMN_NAME");
		sql.append(" FROM ALL_CONSTRAINTS C, ALL_CONS_COLUMNS K");
		sql.append(" WHERE C.CONSTRAINT_TYPE = 'P' AND K.OWNER = C.OWNER AND K.CONSTRAINT_NAME = C.CONSTRAINT_NAME");
		sql.append(" AND K.TABLE_NAME = C.TABLE_NAME AND ");
		sql.append(buildWhereSql("C.OWNER", "C.TABLE_NAME", tables, params));
		// Rows reach the shared processor in key-column order (POSITION), across all tables of the
		// batch.
		sql.append(" ORDER BY K.POSITION");
		super.select(processFillSql("oracle.fillPrimaryKey", sql.toString(), tables, params), params.toArray(),
				getPrimaryKeyResultSetProcessor(session, tables, null));
	}

	/**
	 * Oracle has no ON UPDATE rule, so every key gets NO ACTION for updates. Disabled keys are
	 * read as not valid.
	 */
	@Override
	public void fillForeignKeys(Session session, Table[] tables) {
		setConnection(session.getConnection());
		// The callback reads DELETE_RULE (column 9) and STATUS (column 10) of each row. Returning
		// true keeps the key.
		ResultSetProcessor<Void> rsp = getForeignKeyResultSetProcessor(session, tables, (rs, foreignKey) -> {
			String deleteRule = rs.getString(9);
			// DELETE_RULE is CASCADE, SET NULL or NO ACTION. Any value other than the first two
			// maps to importedKeyNoAction.
			if ("CASCADE".equals(deleteRule)) {
				foreignKey.setDeleteRule((short) DatabaseMetaData.importedKeyCascade);
			} else if ("SET NULL".equals(deleteRule)) {
				foreignKey.setDeleteRule((short) DatabaseMetaData.importedKeySetNull);
			} else {
				foreignKey.setDeleteRule((short) DatabaseMetaData.importedKeyNoAction);
			}
			foreignKey.setUpdateRule((short) DatabaseMetaData.importedKeyNoAction);
			// STATUS is ENABLED or DISABLED. Only ENABLED makes the key valid.
			foreignKey.setValid("ENABLED".equals(rs.getString(10)));
			return true;
		});
		List<Object> params = new ArrayList<Object>();
		StringBuilder sql = new StringBuilder();
		// Selected columns: owner, table and name of the key, owner and table of the referenced
		// key, position, referenced column, local column, then the delete rule and status.
		sql.append("SELECT C.OWNER, C.TABLE_NAME, C.CONSTRAINT_NAME, R.OWNER, R.TABLE_NAME, K.POSITION, RK.COLUMN_NAME, K.COLUMN_NAME,");
		sql.append(" C.DELETE_RULE, C.STATUS");
		sql.append(" FROM ALL_CONSTRAINTS C");
		// R is the referenced primary or unique constraint, reached through the key's R_OWNER and
		// R_CONSTRAINT_NAME.
		sql.append(" JOIN ALL_CONSTRAINTS R ON R.OWNER = C.R_OWNER AND R.CONSTRAINT_NAME = C.R_CONSTRAINT_NAME");
		sql.append(" JOIN ALL_CONS_COLUMNS K ON K.OWNER = C.OWNER AND K.CONSTRAINT_NAME = C.CONSTRAINT_NAME");
		// the nth key column refers to the nth column of the referenced key
		sql.append(" JOIN ALL_CONS_COLUMNS RK ON RK.OWNER = R.OWNER AND RK.CONSTRAINT_NAME = R.CONSTRAINT_NAME AND RK.POSITION = K.POSITION");
		sql.append(" WHERE C.CONSTRAINT_TYPE = 'R' AND ");
		sql.append(buildWhereSql("C.OWNER", "C.TABLE_NAME", tables, params));
		sql.append(" ORDER BY K.POSITION");
		super.select(processFillSql("oracle.fillForeignKeys", sql.toString(), tables, params), params.toArray(), rsp);
	}

	/**
	 * The columns are read with the constraint, as its index may have another name or may be
	 * shared; fillIndices leaves the indexes of keys out.
	 */
	@Override
	public void fillUniqueKeys(final Session session, final Table[] tables) {
		setConnection(session.getConnection());
		ResultSetProcessor<Void> rsp = new ResultSetProcessor<Void>() {
			@Override
			public Void process(ResultSet rs) throws SQLException {
				// Maps the table key to a map of constraint name to column names.
				Map<String, Map<String, List<String>>> tableUkMap = new HashMap<String, Map<String, List<String>>>();
				while (rs.next()) {
					String key = getKey(rs.getString(1), rs.getString(2), ignoreCase(session));
					Map<String, List<String>> ukMap = tableUkMap.get(key);
					if (ukMap == null) {
						// keeps the constraints in the order of their names
						ukMap = new LinkedHashMap<String, List<String>>();
						tableUkMap.put(key, ukMap);
					}
					String name = rs.getString(3);
					if (ukMap.get(name) == null) {
						ukMap.put(name, new ArrayList<String>());
					}
					// Rows arrive ordered by constraint name, then position, so appending gives
					// each key its columns in order. POSITION (column 4) is selected for that
					// ordering but never read.
					ukMap.get(name).add(rs.getString(5));
				}
				// Every table of the batch is set here, including tables without rows.
				for (Table table : tables) {
					Map<String, List<String>> ukMap = tableUkMap.get(getKey(table.getSchemaName(), table.getName(), ignoreCase(session)));
					if (ukMap == null) {
						// A table without unique constraints gets null, not an empty array, so an
						// earlier value does not survive a new fill.
						table.setUniqueKey(null);
						continue;
					}
					List<UniqueKey> uniqueKeys = new ArrayList<UniqueKey>();
					for (Map.Entry<String, List<String>> entry : ukMap.entrySet()) {
						UniqueKey uniqueKey = new UniqueKey();
						uniqueKey.setSchemaName(table.getSchemaName());
						uniqueKey.setTableName(table.getName());
						uniqueKey.setName(entry.getKey());
						uniqueKey.setColumnNames(entry.getValue().toArray(new String[0]));
						uniqueKeys.add(uniqueKey);
					}
					table.setUniqueKey(uniqueKeys.toArray(new UniqueKey[0]));
				}
				return null;
			}
		};
		List<Object> params = new ArrayList<Object>();
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT C.OWNER, C.TABLE_NAME, C.CONSTRAINT_NAME, K.POSITION, K.COLUMN_NAME");
		sql.append(" FROM ALL_CONSTRAINTS C, ALL_CONS_COLUMNS K");
		sql.append(" WHERE C.CONSTRAINT_TYPE = 'U' AND K.OWNER = C.OWNER AND K.CONSTRAINT_NAME = C.CONSTRAINT_NAME");
		sql.append(" AND K.TABLE_NAME = C.TABLE_NAME AND ");
		sql.append(buildWhereSql("C.OWNER", "C.TABLE_NAME", tables, params));
		sql.append(" ORDER BY C.CONSTRAINT_NAME, K.POSITION");
		super.select(processFillSql("oracle.fillUniqueKeys", sql.toString(), tables, params), params.toArray(), rsp);
	}

	/**
	 * The NOT NULL constraints Oracle names itself are column nullability, not checks, and are
	 * left out.
	 */
	@Override
	public void fillCheckInfo(final Session session, final Table[] tables) {
		setConnection(session.getConnection());
		ResultSetProcessor<Void> rsp = getCheckResultSetProcessor(session, tables, (rs, check) -> {
			// GENERATED is 'GENERATED NAME' for names the database chose. NOT_NULL_CHECK matches a
			// condition such as "ID" IS NOT NULL. Such a condition is dropped only when its name
			// was generated, so a NOT NULL check the user named is kept.
			boolean generatedName = "GENERATED NAME".equals(rs.getString(4));
			// SEARCH_CONDITION is a LONG, selected last and read last.
			String condition = getString(session, rs, 5);
			if (condition == null || (generatedName && NOT_NULL_CHECK.matcher(condition).matches())) {
				// A null condition, or a generated NOT NULL check, returns false so the row adds
				// no check.
				return false;
			}
			check.setCheckInfo(condition);
			return true;
		}, false);
		List<Object> params = new ArrayList<Object>();
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT OWNER, TABLE_NAME, CONSTRAINT_NAME, GENERATED, SEARCH_CONDITION FROM ALL_CONSTRAINTS");
		// CONSTRAINT_TYPE 'C' covers both check and NOT NULL constraints, which the callback above
		// tells apart.
		sql.append(" WHERE CONSTRAINT_TYPE = 'C' AND ");
		sql.append(buildWhereSql("OWNER", "TABLE_NAME", tables, params));
		super.select(processFillSql("oracle.fillCheckInfo", sql.toString(), tables, params), params.toArray(), rsp);
	}

	/**
	 * Indexes from ALL_INDEXES, without those of LOBs, clusters and IOT tops, domain indexes, and
	 * the indexes behind primary and unique keys. Function-based indexes get their expression
	 * from ALL_IND_EXPRESSIONS; one whose expressions only name columns (a DESC index) stays a
	 * column index.
	 */
	@Override
	public void fillIndices(final Session session, final Table[] tables) {
		setConnection(session.getConnection());
		// The function-based indexes are collected while the first result set is processed. Their
		// expressions are read in a second query after that select has finished.
		final List<Index> functionIndexes = new ArrayList<Index>();
		ResultSetProcessor<Void> rsp = getIndexResultSetProcessor(session, tables, (rs, index) -> {
			// UNIQUENESS is UNIQUE or NONUNIQUE.
			index.setUnique("UNIQUE".equals(rs.getString(7)));
			String indexType = StringUtil.trimToEmpty(rs.getString(8));
			// INDEX_TYPE values include NORMAL, NORMAL/REV, BITMAP and FUNCTION-BASED BITMAP.
			// contains catches the function-based bitmap too, and endsWith("/REV") marks a reverse
			// key index.
			index.setBitmap(indexType.contains("BITMAP"));
			index.setReverse(indexType.endsWith("/REV"));
			if (indexType.startsWith("FUNCTION-BASED")) {
				functionIndexes.add(index);
			}
			return true;
		}, (rs, index, column) -> {
			// DESCEND is ASC or DESC for each index column.
			column.setDesc("DESC".equals(rs.getString(9)));
			return true;
		});
		List<Object> params = new ArrayList<Object>();
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT I.TABLE_OWNER, I.TABLE_NAME, I.OWNER, I.INDEX_NAME, C.COLUMN_POSITION, C.COLUMN_NAME,");
		sql.append(" I.UNIQUENESS, I.INDEX_TYPE, C.DESCEND");
		sql.append(" FROM ALL_INDEXES I JOIN ALL_IND_COLUMNS C ON C.INDEX_OWNER = I.OWNER AND C.INDEX_NAME = I.INDEX_NAME");
		sql.append(" WHERE I.INDEX_TYPE NOT IN ('LOB', 'CLUSTER', 'DOMAIN', 'IOT - TOP') AND ");
		sql.append(buildWhereSql("I.TABLE_OWNER", "I.TABLE_NAME", tables, params));
		// Indexes that enforce a primary or unique key are found through the constraint's
		// INDEX_OWNER and INDEX_NAME. So an index that only shares a name with a constraint is
		// still listed.
		sql.append(" AND NOT EXISTS (SELECT 1 FROM ALL_CONSTRAINTS K WHERE K.CONSTRAINT_TYPE IN ('P', 'U')");
		sql.append(" AND K.INDEX_OWNER = I.OWNER AND K.INDEX_NAME = I.INDEX_NAME)");
		// Ordering by index and then position lets the processor gather one index's columns in
		// order.
		sql.append(" ORDER BY I.OWNER, I.INDEX_NAME, C.COLUMN_POSITION");
		super.select(processFillSql("oracle.fillIndices", sql.toString(), tables, params), params.toArray(), rsp);
		if (functionIndexes.size() > 0) {
			fillIndexExpressions(session, functionIndexes);
		}
	}

	private void fillIndexExpressions(final Session session, final List<Index> indexes) {
		// Maps the index key to a map of column position to expression text.
		final Map<String, Map<Integer, String>> expressionMap = new HashMap<String, Map<Integer, String>>();
		ResultSetProcessor<Void> rsp = new ResultSetProcessor<Void>() {
			@Override
			public Void process(ResultSet rs) throws SQLException {
				while (rs.next()) {
					String key = getKey(rs.getString(1), rs.getString(2), ignoreCase(session));
					int position = rs.getInt(3);
					// COLUMN_EXPRESSION is a LONG, the last column selected, and is read last in
					// the row.
					String expression = StringUtil.trimToEmpty(getString(session, rs, 4));
					if (expressionMap.get(key) == null) {
						expressionMap.put(key, new HashMap<Integer, String>());
					}
					expressionMap.get(key).put(position, expression);
				}
				return null;
			}
		};
		List<Object> params = new ArrayList<Object>();
		StringBuilder sql = new StringBuilder("SELECT INDEX_OWNER, INDEX_NAME, COLUMN_POSITION, COLUMN_EXPRESSION FROM ALL_IND_EXPRESSIONS WHERE ");
		// Each index is wrapped as a Table holding the index owner and name, so buildWhereSql can
		// build the INDEX_OWNER/INDEX_NAME condition the same way it does for tables.
		TransformObject[] lookups = new TransformObject[indexes.size()];
		for (int i = 0; i < indexes.size(); i++) {
			Table lookup = new Table();
			lookup.setSchemaName(indexes.get(i).getSchemaName());
			lookup.setName(indexes.get(i).getIndexName());
			lookups[i] = lookup;
		}
		sql.append(buildWhereSql("INDEX_OWNER", "INDEX_NAME", lookups, params));
		super.select(processFillSql("oracle.fillIndexExpressions", sql.toString(), lookups, params), params.toArray(), rsp);

		for (Index index : indexes) {
			Map<Integer, String> expressions = expressionMap.get(getKey(index.getSchemaName(), index.getIndexName(), ignoreCase(session)));
			Column[] columns = index.getIndexColumns();
			// An index with no expression rows, or without columns, is left as it was read.
			if (expressions == null || columns == null) {
				continue;
			}
			boolean onlyColumns = true;
			StringBuilder indexExpression = new StringBuilder();
			for (int i = 0; i < columns.length; i++) {
				// COLUMN_POSITION counts from 1 while the array counts from 0, so array slot i
				// pairs with position i + 1.
				String expression = expressions.get(i + 1);
				if (expression != null) {
					Matcher matcher = QUOTED_COLUMN.matcher(expression);
					if (matcher.matches()) {
						// A plain quoted name such as "SAL" gives the index column the real column
						// name.
						columns[i].setColumnName(matcher.group(1));
					} else {
						onlyColumns = false;
					}
				}
				if (i > 0) {
					indexExpression.append(", ");
				}
				// Example: columns SAL (DESC) and one with expression UPPER("NAME") give "SAL"
				// DESC, UPPER("NAME"). The second expression sets onlyColumns false, so the index
				// becomes function-based with that text.
				indexExpression.append(expression != null ? expression : "\"" + columns[i].getColumnName() + "\"");
				if (columns[i].isDesc()) {
					indexExpression.append(" DESC");
				}
			}
			// When every expression only names a column, the index stays a column index. Only the
			// column names were corrected.
			if (!onlyColumns) {
				index.setFbi(true);
				index.setExpression(indexExpression.toString());
			}
		}
	}

	@Override
	public void fillTableComments(Session session, Table[] tables) {
		setConnection(session.getConnection());
		List<Object> params = new ArrayList<Object>();
		StringBuilder sql = new StringBuilder("SELECT OWNER, TABLE_NAME, COMMENTS FROM ALL_TAB_COMMENTS WHERE ");
		sql.append(buildWhereSql("OWNER", "TABLE_NAME", tables, params));
		// Rows with a null comment are left out, so only real comments reach the processor.
		sql.append(" AND COMMENTS IS NOT NULL");
		super.select(processFillSql("oracle.fillTableComments", sql.toString(), tables, params), params.toArray(),
				getCommentSetProcessor(session, tables, null, true, false));

		// column comments follow the table comment
		params = new ArrayList<Object>();
		// Uses a fresh params list, because the column comment statement binds its own owner and
		// name values.
		StringBuilder colSql = new StringBuilder("SELECT OWNER, TABLE_NAME, COMMENTS, COLUMN_NAME FROM ALL_COL_COMMENTS WHERE ");
		colSql.append(buildWhereSql("OWNER", "TABLE_NAME", tables, params));
		colSql.append(" AND COMMENTS IS NOT NULL");
		super.select(processFillSql("oracle.fillColumnComments", colSql.toString(), tables, params), params.toArray(),
				getCommentSetProcessor(session, tables, (rs, comment) -> {
					// COLUMN_NAME is the fourth column. The callback puts it on the comment so it
					// is kept as a column comment.
					comment.setColumnName(rs.getString(4));
					return true;
				}, true, true));
	}

	/**
	 * The definition is the view's query (ALL_VIEWS.TEXT); the Oracle adapter builds the CREATE
	 * VIEW around it. WITH CHECK OPTION and WITH READ ONLY are kept as the view's check option.
	 */
	@Override
	protected void fillViewDefinition(final Session session, final Table[] views, boolean containSub) {
		setConnection(session.getConnection());
		List<Object> params = new ArrayList<Object>();
		// TEXT is a LONG and the last column of this query.
		StringBuilder sql = new StringBuilder("SELECT OWNER, VIEW_NAME, TEXT FROM ALL_VIEWS WHERE ");
		sql.append(buildWhereSql("OWNER", "VIEW_NAME", views, params));
		super.select(processFillSql("oracle.fillViewDefinition", sql.toString(), views, params), params.toArray(),
				getDefineResultSetProcessor(session, views));

		ResultSetProcessor<Void> rsp = new ResultSetProcessor<Void>() {
			@Override
			public Void process(ResultSet rs) throws SQLException {
				Map<Object, Table> map = toMap(views, t -> getKey(t.getSchemaName(), t.getName(), ignoreCase(session)));
				while (rs.next()) {
					Table view = map.get(getKey(rs.getString(1), rs.getString(2), ignoreCase(session)));
					if (view != null) {
						// 'O': WITH READ ONLY, 'V': WITH CHECK OPTION, which checks cascaded
						view.setCheckOpt("O".equals(rs.getString(3)) ? 4 : 3);
					}
				}
				return null;
			}
		};
		params = new ArrayList<Object>();
		// ALL_CONSTRAINTS records WITH READ ONLY as type 'O' and WITH CHECK OPTION as type 'V',
		// with the view's name in TABLE_NAME. A view with neither keeps its check option
		// unchanged.
		StringBuilder checkSql = new StringBuilder("SELECT OWNER, TABLE_NAME, CONSTRAINT_TYPE FROM ALL_CONSTRAINTS WHERE CONSTRAINT_TYPE IN ('O', 'V') AND ");
		checkSql.append(buildWhereSql("OWNER", "TABLE_NAME", views, params));
		// Runs after the definition select, so both results land on the same view objects.
		super.select(processFillSql("oracle.fillViewCheckOption", checkSql.toString(), views, params), params.toArray(), rsp);
	}

	/**
	 * Sequences behind identity columns (ISEQ$$_...) belong to their tables and are left out.
	 */
	@Override
	public Sequence[] getSequences(Session session, final String schemaName, final List<TransformObjectFilter> filters,
			final Function<Sequence, Boolean> func) {
		setConnection(session.getConnection());
		List<Object> params = new ArrayList<Object>();
		StringBuilder sql = new StringBuilder("SELECT SEQUENCE_NAME FROM ALL_SEQUENCES WHERE SEQUENCE_OWNER = ?");
		// With ESCAPE, \_ is a literal underscore. Without it, _ would match any character, so a
		// name like ISEQ$$X would also be dropped.
		sql.append(" AND SEQUENCE_NAME NOT LIKE 'ISEQ$$\\_%' ESCAPE '\\'");
		params.add(schemaName);
		sql.append(buildNameMatchSql(filters, "SEQUENCE_NAME", true, params));
		sql.append(" ORDER BY SEQUENCE_NAME");
		// Each Sequence is created with schemaName set and its name from column 1.
		return super.select(sql.toString(), params, getNameListProcessor(Sequence::new, Sequence[]::new, schemaName, filters, func, null),
				"oracle.getSequences", new Object[] { schemaName });
	}

	/**
	 * Oracle keeps no start value, only LAST_NUMBER, the first value not yet handed out (beyond the
	 * cached ones), so a copied sequence starts there and never repeats a value. The same number
	 * is the current value.
	 */
	@Override
	public void fillSequenceInfo(Session session, Sequence[] sequences, List<Set<DbFillStrategy>> strategies) {
		setConnection(session.getConnection());
		ResultSetProcessor<Void> rsp = getSequenceResultSetProcessor(session, sequences, (rs, sequence) -> {
			// Columns read here: 7 CYCLE_FLAG, 8 ORDER_FLAG, 9 CACHE_SIZE and 10 LAST_NUMBER. The
			// flag columns are Y or N.
			sequence.setCycle("Y".equals(rs.getString(7)));
			sequence.setOrder("Y".equals(rs.getString(8)));
			long cache = rs.getLong(9);
			// NOCACHE is a cache size of 0; a cache holds at least 2 values
			sequence.setCache(cache > 1);
			sequence.setCacheExp(String.valueOf(cache));
			sequence.setLastNumber(rs.getString(10));
			return true;
		}, strategies);
		List<Object> params = new ArrayList<Object>();
		StringBuilder sql = new StringBuilder();
		// LAST_NUMBER is selected at position 3 and again at 10. Column 10 is what setLastNumber
		// and getCurrentSequenceValue read.
		sql.append("SELECT SEQUENCE_OWNER, SEQUENCE_NAME, LAST_NUMBER, INCREMENT_BY, MAX_VALUE, MIN_VALUE,");
		sql.append(" CYCLE_FLAG, ORDER_FLAG, CACHE_SIZE, LAST_NUMBER FROM ALL_SEQUENCES WHERE ");
		sql.append(buildWhereSql("SEQUENCE_OWNER", "SEQUENCE_NAME", sequences, params));
		super.select(processFillSql("oracle.fillSequenceInfo", sql.toString(), sequences, params), params.toArray(), rsp);
	}

	@Override
	protected String getCurrentSequenceValue(Session session, Sequence sequence, ResultSet rs) throws SQLException {
		// Reads column 10, so it only fits result sets shaped like the one fillSequenceInfo
		// selects.
		return rs.getString(10);
	}

	@Override
	public Synonym[] getSynonyms(Session session, final String schemaName, final List<TransformObjectFilter> filters,
			final Function<Synonym, Boolean> func) {
		setConnection(session.getConnection());
		List<Object> params = new ArrayList<Object>();
		StringBuilder sql = new StringBuilder("SELECT SYNONYM_NAME FROM ALL_SYNONYMS WHERE OWNER = ?");
		params.add(schemaName);
		// Private synonyms are those owned by the given schema. Filters add their name conditions
		// after the owner.
		sql.append(buildNameMatchSql(filters, "SYNONYM_NAME", true, params));
		sql.append(" ORDER BY SYNONYM_NAME");
		// 8: schema synonym
		return super.select(sql.toString(), params, getNameListProcessor(Synonym::new, Synonym[]::new, schemaName, filters, func, (rs, synonym) -> {
			synonym.setType(ItemType.SYNONYM_PRIVATE);
			return true;
		}), "oracle.getSynonyms", new Object[] { schemaName });
	}

	/**
	 * With the session value oracleMaintained set to 1 (Oracle 12c and later), public synonyms for
	 * objects of users the database maintains are left out. Before 12c the value
	 * oracleSynonymTableOwner set to 1 does the same for the users created with the database,
	 * i.e. on the day SYS was created.
	 */
	@Override
	public Synonym[] getPublicSynonyms(Session session, final List<TransformObjectFilter> filters,
			final Function<Synonym, Boolean> func) {
		setConnection(session.getConnection());
		List<Object> params = new ArrayList<Object>();
		StringBuilder sql = new StringBuilder("SELECT S.SYNONYM_NAME FROM ALL_SYNONYMS S WHERE S.OWNER = ?");
		params.add(PUBLIC_SCHEMA);
		if (isSessionFlagOn(session, Constant.ORACLE_MAINTAINED)) {
			// With this flag on, a public synonym whose target belongs to a maintained user such
			// as SYS is not listed.
			sql.append(" AND NOT EXISTS (SELECT 1 FROM ALL_USERS U WHERE U.USERNAME = S.TABLE_OWNER AND U.ORACLE_MAINTAINED = 'Y')");
		} else if (isSessionFlagOn(session, Constant.ORACLE_SYNONYM_TABLE_OWNER)) {
			// Only checked when oracleMaintained is off, so oracleMaintained wins when both are
			// set. TRUNC compares creation times to the day.
			sql.append(" AND NOT EXISTS (SELECT 1 FROM ALL_USERS U, ALL_USERS SU WHERE SU.USERNAME = 'SYS'");
			sql.append(" AND U.USERNAME = S.TABLE_OWNER AND TRUNC(U.CREATED) = TRUNC(SU.CREATED))");
		}
		sql.append(buildNameMatchSql(filters, "S.SYNONYM_NAME", true, params));
		sql.append(" ORDER BY S.SYNONYM_NAME");
		// 11: public synonym
		return super.select(sql.toString(), params, getNameListProcessor(Synonym::new, Synonym[]::new, null, filters, func, (rs, synonym) -> {
			synonym.setType(ItemType.SYNONYM_PUBLIC);
			return true;
		}), "oracle.getPublicSynonyms", null);
	}

	/**
	 * Objects named by the first column, in the given schema (null: objects of no schema), less
	 * the filtered ones, up to where func says stop; rsProcess, if any, fills more of a kept
	 * object and stops the list by returning false.
	 */
	private <T extends TransformObject> ResultSetProcessor<T[]> getNameListProcessor(final Supplier<T> creator,
			final IntFunction<T[]> arrayCreator, final String schemaName, final List<TransformObjectFilter> filters,
			final Function<T, Boolean> func, final RsProcessFunction<ResultSet, T, Boolean> rsProcess) {
		return new ResultSetProcessor<T[]>() {
			@Override
			public T[] process(ResultSet rs) throws SQLException {
				List<T> objectList = new ArrayList<T>();
				while (rs.next()) {
					// Each row creates a new object with the given schema, which may be null.
					T object = creator.get();
					object.setSchemaName(schemaName);
					object.setName(rs.getString(1));
					if (isFiltered(object, filters)) {
						continue;
					}
					// rsProcess runs before func, so func sees the object with rsProcess's
					// settings applied, such as the synonym type.
					if (rsProcess != null && !rsProcess.apply(rs, object)) {
						break;
					}
					// False from func stops the list, and the object that got false is not added.
					if (func != null && !func.apply(object)) {
						break;
					}
					objectList.add(object);
				}
				// The result array is sized to the objects kept, and is empty when none were.
				return objectList.toArray(arrayCreator.apply(objectList.size()));
			}
		};
	}

	@Override
	public void fillSynonymInfo(Session session, Synonym[] synonyms) {
		setConnection(session.getConnection());
		List<Object> params = new ArrayList<Object>();
		StringBuilder sql = new StringBuilder("SELECT OWNER, SYNONYM_NAME, TABLE_OWNER, TABLE_NAME, DB_LINK FROM ALL_SYNONYMS WHERE ");
		sql.append(buildWhereSql("OWNER", "SYNONYM_NAME", synonyms, params));
		super.select(processFillSql("oracle.fillSynonymInfo", sql.toString(), synonyms, params), params.toArray(),
				getSynonymResultSetProcessor(session, synonyms, (rs, synonym) -> {
					// DB_LINK is null for a local target. In that case the DDL built in
					// doFillDefinition gets no @link part.
					synonym.setDbLink(rs.getString(5));
					return true;
				}, null));
	}

	/**
	 * Public synonyms have no schema of their own, so the query returns NULL as their schema.
	 */
	@Override
	public void fillPubSynonymInfo(Session session, Synonym[] synonyms) {
		setConnection(session.getConnection());
		List<Object> params = new ArrayList<Object>();
		// PUBLIC is bound first, matching OWNER = ? ahead of the name placeholders that
		// buildNameWhereSql adds.
		params.add(PUBLIC_SCHEMA);
		StringBuilder sql = new StringBuilder("SELECT NULL, SYNONYM_NAME, TABLE_OWNER, TABLE_NAME, DB_LINK FROM ALL_SYNONYMS WHERE OWNER = ? AND ");
		sql.append(buildNameWhereSql("SYNONYM_NAME", synonyms, params));
		// Uses the plain property lookup, since the names alone identify these synonyms.
		super.select(sqlProperties.getProperty("oracle.fillPubSynonymInfo", sql.toString()), params.toArray(),
				getSynonymResultSetProcessor(session, synonyms, (rs, synonym) -> {
					synonym.setDbLink(rs.getString(5));
					return true;
				}, null));
	}

	@Override
	public MView[] getMViews(Session session, final String schema, final List<TransformObjectFilter> filters,
			final Function<MView, Boolean> func) {
		setConnection(session.getConnection());
		List<Object> params = new ArrayList<Object>();
		StringBuilder sql = new StringBuilder("SELECT MVIEW_NAME FROM ALL_MVIEWS WHERE OWNER = ?");
		params.add(schema);
		sql.append(buildNameMatchSql(filters, "MVIEW_NAME", true, params));
		sql.append(" ORDER BY MVIEW_NAME");
		return super.select(sql.toString(), params, getNameListProcessor(MView::new, MView[]::new, schema, filters, func, null),
				"oracle.getMViews", new Object[] { schema });
	}

	/**
	 * Refresh: ON DEMAND or ON COMMIT, FAST, COMPLETE or FORCE, or NEVER REFRESH; build IMMEDIATE or
	 * DEFERRED; query rewrite enabled or disabled. A refresh group job adds the START WITH and
	 * NEXT expressions.
	 */
	@Override
	public void fillMViewInfo(Session session, MView[] mviews, List<Set<DbFillStrategy>> strategies) {
		setConnection(session.getConnection());
		ResultSetProcessor<Void> rsp = getMViewResultSetProcessor(session, mviews, (rs, mview) -> {
			String refreshMode = rs.getString(3);
			String refreshMethod = rs.getString(4);
			String buildMode = rs.getString(5);
			String rewriteEnabled = rs.getString(6);
			String query = StringUtil.trimToEmpty(getString(session, rs, 7));
			// REFRESH_MODE is DEMAND, COMMIT or NEVER. REFRESH_METHOD is FAST, COMPLETE, FORCE or
			// NEVER. NEVER in either one gives NEVER REFRESH.
			if ("NEVER".equals(refreshMode) || "NEVER".equals(refreshMethod)) {
				mview.setRefreshOpt(MView.REFRESH_OPT_NEVER_REFRESH);
			} else {
				mview.setRefreshOpt(MView.REFRESH_OPT_REFRESH);
				mview.setRefreshDemand("DEMAND".equals(refreshMode));
				mview.setRefreshCommit("COMMIT".equals(refreshMode));
				mview.setRefreshFast("FAST".equals(refreshMethod));
				mview.setRefreshComplete("COMPLETE".equals(refreshMethod));
				mview.setRefreshForce("FORCE".equals(refreshMethod));
			}
			// Any other build mode leaves the build option unset.
			if ("IMMEDIATE".equals(buildMode)) {
				mview.setBuildOpt(MView.BUILD_OPT_IMMEDIATE);
			} else if ("DEFERRED".equals(buildMode)) {
				mview.setBuildOpt(MView.BUILD_OPT_DEFERRED);
			}
			// REWRITE_ENABLED is Y or N.
			mview.setQueryOpt("Y".equals(rewriteEnabled) ? MView.QUERY_OPT_ENABLE_QRW : MView.QUERY_OPT_DISABLE_QRW);
			// QUERY is a LONG read last. The same text is used as subquery and definition, and
			// doFillDefinition later puts CREATE MATERIALIZED VIEW before it.
			mview.setSubquery(query);
			mview.setDefinition(query);
			return true;
		});
		List<Object> params = new ArrayList<Object>();
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT OWNER, MVIEW_NAME, REFRESH_MODE, REFRESH_METHOD, BUILD_MODE, REWRITE_ENABLED, QUERY FROM ALL_MVIEWS WHERE ");
		sql.append(buildWhereSql("OWNER", "MVIEW_NAME", mviews, params));
		super.select(processFillSql("oracle.fillMViewInfo", sql.toString(), mviews, params), params.toArray(), rsp);

		// Refresh times are optional. A failure is logged, and the views keep what was read above.
		try {
			fillMViewRefreshTimes(session, mviews);
		} catch (DataAccessException e) {
			log.warn("fill materialized view refresh times failed!", e);
		}
		// Comments are read only for the views that getNeedFillObjects picks for FILL_COMMENT.
		MView[] commentMViews = getNeedFillObjects(mviews, strategies, new DbFillStrategy[] { DbFillStrategy.FILL_COMMENT });
		if (commentMViews.length > 0) {
			fillMViewComment(session, commentMViews);
		}
	}

	private void fillMViewRefreshTimes(Session session, MView[] mviews) {
		// A new formatter is made for each call, because SimpleDateFormat keeps state while it
		// formats.
		final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		ResultSetProcessor<Void> rsp = getMViewResultSetProcessor(session, mviews, (rs, mview) -> {
			Timestamp nextDate = rs.getTimestamp(3);
			String interval = StringUtil.trimToEmpty(rs.getString(4));
			if (nextDate != null) {
				// NEXT_DATE becomes yyyy-MM-dd HH:mm:ss text. A null date leaves START WITH
				// unavailable.
				mview.setSexp(format.format(nextDate));
				mview.setCanSexp(true);
			}
			if (StringUtil.isNotEmpty(interval)) {
				mview.setNexp(interval);
				mview.setCanNexp(true);
			}
			return true;
		});
		List<Object> params = new ArrayList<Object>();
		// TYPE 'SNAPSHOT' is bound first, since TYPE = ? comes before the owner/name placeholders.
		// That is why whereParams is built separately and appended afterwards.
		params.add("SNAPSHOT");
		StringBuilder sql = new StringBuilder("SELECT OWNER, NAME, NEXT_DATE, INTERVAL FROM ALL_REFRESH_CHILDREN WHERE TYPE = ? AND ");
		List<Object> whereParams = new ArrayList<Object>();
		sql.append(buildWhereSql("OWNER", "NAME", mviews, whereParams));
		params.addAll(whereParams);
		// Uses the plain property lookup for the oracle.fillMViewRefreshTimes statement.
		super.select(sqlProperties.getProperty("oracle.fillMViewRefreshTimes", sql.toString()), params.toArray(), rsp);
	}

	private void fillMViewComment(final Session session, final MView[] mviews) {
		ResultSetProcessor<Void> rsp = getMViewResultSetProcessor(session, mviews, (rs, mview) -> {
			mview.setComment(getString(session, rs, 3));
			return true;
		});
		List<Object> params = new ArrayList<Object>();
		StringBuilder sql = new StringBuilder("SELECT OWNER, MVIEW_NAME, COMMENTS FROM ALL_MVIEW_COMMENTS WHERE ");
		sql.append(buildWhereSql("OWNER", "MVIEW_NAME", mviews, params));
		sql.append(" AND COMMENTS IS NOT NULL");
		super.select(processFillSql("oracle.fillMViewComment", sql.toString(), mviews, params), params.toArray(), rsp);
	}

	@Override
	public Procedure[] getPFs(Session session, final String schema, final List<TransformObjectFilter> filters,
			final Function<Procedure, Boolean> func) {
		setConnection(session.getConnection());
		List<Object> params = new ArrayList<Object>();
		StringBuilder sql = new StringBuilder("SELECT OBJECT_NAME, OBJECT_TYPE FROM ALL_OBJECTS WHERE OWNER = ? AND OBJECT_TYPE IN ('PROCEDURE', 'FUNCTION')");
		params.add(schema);
		sql.append(buildNameMatchSql(filters, "OBJECT_NAME", true, params));
		// OBJECT_TYPE DESC puts PROCEDURE before FUNCTION, since P sorts after F, with names
		// sorted within each type.
		sql.append(" ORDER BY OBJECT_TYPE DESC, OBJECT_NAME");
		return super.select(sql.toString(), params, getNameListProcessor(Procedure::new, Procedure[]::new, schema, filters, func, (rs, procedure) -> {
			// 5: procedure, 6: function
			procedure.setType("PROCEDURE".equals(rs.getString(2)) ? 5 : 6);
			return true;
		}), "oracle.getPFs", new Object[] { schema });
	}

	/**
	 * The definition is the stored source, "PROCEDURE name ..." or "FUNCTION name ..."; the
	 * adapter puts CREATE [OR REPLACE] before it. Wrapped source is marked encrypted.
	 */
	@Override
	public void fillPfInfo(Session session, Procedure[] procedures, List<Set<DbFillStrategy>> strategies) {
		setConnection(session.getConnection());
		List<Object> params = new ArrayList<Object>();
		StringBuilder sql = new StringBuilder("SELECT OWNER, NAME, TEXT FROM ALL_SOURCE WHERE TYPE IN ('PROCEDURE', 'FUNCTION') AND ");
		sql.append(buildWhereSql("OWNER", "NAME", procedures, params));
		// ALL_SOURCE keeps one row per source line. Ordering by LINE lets the processor join the
		// lines in order.
		sql.append(" ORDER BY OWNER, NAME, LINE");
		super.select(processFillSql("oracle.fillPfInfo", sql.toString(), procedures, params), params.toArray(),
				getPfResultSetProcessor(session, procedures, null, null));
		for (Procedure procedure : procedures) {
			// Checked after the select, so the wrapped test sees the full first line of the
			// source.
			procedure.setEncrypt(isWrapped(procedure.getDefinition()));
		}
	}

	@Override
	public Trigger[] getTriggers(Session session, final String schema, final List<TransformObjectFilter> filters,
			final Function<Trigger, Boolean> func) {
		setConnection(session.getConnection());
		List<Object> params = new ArrayList<Object>();
		StringBuilder sql = new StringBuilder("SELECT TRIGGER_NAME FROM ALL_TRIGGERS WHERE OWNER = ?");
		params.add(schema);
		sql.append(buildNameMatchSql(filters, "TRIGGER_NAME", true, params));
		sql.append(" ORDER BY TRIGGER_NAME");
		return super.select(sql.toString(), params, getNameListProcessor(Trigger::new, Trigger[]::new, schema, filters, func, null),
				"oracle.getTriggers", new Object[] { schema });
	}

	/**
	 * Trigger types: 1 database event, 2 schema event, 3 table (DML), 4 view (INSTEAD OF). The
	 * description (the header after CREATE TRIGGER), WHEN condition and body are kept apart, as the
	 * adapter rebuilds the header; the definition is the whole source as Oracle stores it.
	 */
	@Override
	public void fillTriggerInfo(final Session session, Trigger[] triggers) {
		setConnection(session.getConnection());
		ResultSetProcessor<Void> rsp = getTriggerResultSetProcessor(session, triggers, (rs, trigger) -> {
			// TRIGGER_TYPE is text such as BEFORE EACH ROW or AFTER STATEMENT. Any other start,
			// such as INSTEAD OF, leaves the event time unset.
			String triggerType = StringUtil.trimToEmpty(rs.getString(3));
			String event = StringUtil.trimToEmpty(rs.getString(4));
			String tableOwner = StringUtil.trimToEmpty(rs.getString(5));
			String baseObjectType = StringUtil.trimToEmpty(rs.getString(6));
			String tableName = rs.getString(7);
			String referencingNames = StringUtil.trimToEmpty(rs.getString(8));
			String whenClause = rs.getString(9);
			String status = rs.getString(10);
			String description = StringUtil.trimToEmpty(rs.getString(11));
			// TRIGGER_BODY is a LONG, selected last and read after every other column.
			String body = getString(session, rs, 12);

			if (triggerType.startsWith("BEFORE")) {
				trigger.setEType('B');
			} else if (triggerType.startsWith("AFTER")) {
				trigger.setEType('A');
			}
			// R marks a row-level trigger and S a statement-level one.
			trigger.setRsType(triggerType.contains("EACH ROW") ? 'R' : 'S');
			// Any BASE_OBJECT_TYPE other than DATABASE..., SCHEMA... or VIEW counts as a table
			// trigger and keeps its table name.
			if (baseObjectType.startsWith("DATABASE")) {
				trigger.setTriggerType(Trigger.TRIGGER_TYPE_DATABSAE);
			} else if (baseObjectType.startsWith("SCHEMA")) {
				trigger.setTriggerType(Trigger.TRIGGER_TYPE_SCHEMA);
			} else if ("VIEW".equals(baseObjectType)) {
				trigger.setTriggerType(Trigger.TRIGGER_TYPE_VIEW);
				trigger.setTableName(tableName);
			} else {
				trigger.setTriggerType(Trigger.TRIGGER_TYPE_TABLE);
				trigger.setTableName(tableName);
			}
			trigger.setTableOwner(tableOwner);
			trigger.setTriggerEvent(event);
			String upperEvent = event.toUpperCase();
			// An event such as "INSERT OR UPDATE" sets both the insert and the update flag.
			trigger.setForIns(upperEvent.contains("INSERT"));
			trigger.setForUpd(upperEvent.contains("UPDATE"));
			trigger.setForDel(upperEvent.contains("DELETE"));
			Matcher newAlias = REFERENCING_NEW.matcher(referencingNames);
			Matcher oldAlias = REFERENCING_OLD.matcher(referencingNames);
			// An empty string, not null, stands for no alias.
			trigger.setAliasNew(newAlias.find() ? newAlias.group(1) : "");
			trigger.setAliasOld(oldAlias.find() ? oldAlias.group(1) : "");
			trigger.setWhenCase(StringUtil.isEmpty(whenClause) ? null : whenClause.trim());
			trigger.setEnabled("ENABLED".equals(status));
			trigger.setDescription(description);
			trigger.setTriggerBody(body);
			// Example: description "T1 BEFORE INSERT ON EMP FOR EACH ROW" with WHEN clause
			// "NEW.SAL > 0" gives TRIGGER T1 BEFORE..., then WHEN (NEW.SAL > 0), then the body,
			// each on its own line.
			StringBuilder definition = new StringBuilder("TRIGGER ").append(description);
			if (StringUtil.isNotEmpty(whenClause)) {
				definition.append(StringUtil.LINE_SEPARATOR).append("WHEN (").append(whenClause.trim()).append(')');
			}
			definition.append(StringUtil.LINE_SEPARATOR).append(body);
			trigger.setDefinition(definition.toString());
			return true;
		});
		List<Object> params = new ArrayList<Object>();
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT OWNER, TRIGGER_NAME, TRIGGER_TYPE, TRIGGERING_EVENT, TABLE_OWNER, BASE_OBJECT_TYPE, TABLE_NAME,");
		sql.append(" REFERENCING_NAMES, WHEN_CLAUSE, STATUS, DESCRIPTION, TRIGGER_BODY FROM ALL_TRIGGERS WHERE ");
		sql.append(buildWhereSql("OWNER", "TRIGGER_NAME", triggers, params));
		super.select(processFillSql("oracle.fillTriggerInfo", sql.toString(), triggers, params), params.toArray(), rsp);
	}

	@Override
	public DMPackage[] getPackages(Session session, final String schema, final List<TransformObjectFilter> filters,
			final Function<DMPackage, Boolean> func) {
		setConnection(session.getConnection());
		List<Object> params = new ArrayList<Object>();
		StringBuilder sql = new StringBuilder("SELECT OBJECT_NAME FROM ALL_OBJECTS WHERE OWNER = ? AND OBJECT_TYPE = 'PACKAGE'");
		params.add(schema);
		sql.append(buildNameMatchSql(filters, "OBJECT_NAME", true, params));
		sql.append(" ORDER BY OBJECT_NAME");
		return super.select(sql.toString(), params, getNameListProcessor(DMPackage::new, DMPackage[]::new, schema, filters, func, null),
				"oracle.getPackages", new Object[] { schema });
	}

	/**
	 * Specification and body are the stored sources ("PACKAGE name ..." and "PACKAGE BODY name
	 * ..."); a package without body gets an empty body definition.
	 */
	@Override
	public void fillPackageInfo(final Session session, DMPackage[] dmPackages) {
		setConnection(session.getConnection());
		List<Object> params = new ArrayList<Object>();
		StringBuilder sql = new StringBuilder("SELECT OWNER, NAME, TYPE, TEXT FROM ALL_SOURCE WHERE TYPE IN ('PACKAGE', 'PACKAGE BODY') AND ");
		sql.append(buildWhereSql("OWNER", "NAME", dmPackages, params));
		// Ordering by TYPE puts PACKAGE rows before PACKAGE BODY rows, each in line order.
		sql.append(" ORDER BY OWNER, NAME, TYPE, LINE");
		super.select(processFillSql("oracle.fillPackageInfo", sql.toString(), dmPackages, params), params.toArray(),
				getPackageResultSetProcessor(session, dmPackages, (rs, definition, bodyDefinition) -> {
					String type = rs.getString(3);
					String text = getString(session, rs, 4);
					// Null lines are skipped. Each line goes to the specification or the body by
					// its TYPE.
					if (text != null) {
						("PACKAGE".equals(type) ? definition : bodyDefinition).append(text);
					}
					return true;
				}));
		for (DMPackage dmPackage : dmPackages) {
			// Checked once all lines are joined. The specification and the body can each be
			// wrapped or not.
			dmPackage.setEncrypt(isWrapped(dmPackage.getDefinition()));
			dmPackage.setEncryptBody(isWrapped(dmPackage.getPackageBodyDefinition()));
		}
	}

	/**
	 * Types the database generates (for PL/SQL collections and the like) are left out.
	 */
	@Override
	public DMType[] getTypes(Session session, final String schema, final List<TransformObjectFilter> filters,
			final Function<DMType, Boolean> func) {
		setConnection(session.getConnection());
		List<Object> params = new ArrayList<Object>();
		// GENERATED = 'N' keeps only the types a user created.
		StringBuilder sql = new StringBuilder("SELECT OBJECT_NAME FROM ALL_OBJECTS WHERE OWNER = ? AND OBJECT_TYPE = 'TYPE' AND GENERATED = 'N'");
		params.add(schema);
		sql.append(buildNameMatchSql(filters, "OBJECT_NAME", true, params));
		sql.append(" ORDER BY OBJECT_NAME");
		return super.select(sql.toString(), params, getNameListProcessor(DMType::new, DMType[]::new, schema, filters, func, null),
				"oracle.getTypes", new Object[] { schema });
	}

	/**
	 * Specification and body are the stored sources ("TYPE name ..." and "TYPE BODY name ...");
	 * a subtype (UNDER parent) is marked with its parent.
	 */
	@Override
	public void fillTypeInfo(final Session session, DMType[] dmTypes) {
		setConnection(session.getConnection());
		List<Object> params = new ArrayList<Object>();
		StringBuilder sql = new StringBuilder("SELECT OWNER, NAME, TYPE, TEXT FROM ALL_SOURCE WHERE TYPE IN ('TYPE', 'TYPE BODY') AND ");
		sql.append(buildWhereSql("OWNER", "NAME", dmTypes, params));
		sql.append(" ORDER BY OWNER, NAME, TYPE, LINE");
		super.select(processFillSql("oracle.fillTypeInfo", sql.toString(), dmTypes, params), params.toArray(),
				getTypeResultSetProcessor(session, dmTypes, null, (rs, definition, bodyDefinition) -> {
					String type = rs.getString(3);
					String text = getString(session, rs, 4);
					if (text != null) {
						("TYPE".equals(type) ? definition : bodyDefinition).append(text);
					}
					return true;
				}));

		ResultSetProcessor<Void> rsp = new ResultSetProcessor<Void>() {
			@Override
			public Void process(ResultSet rs) throws SQLException {
				// The parent lookup runs after the source select, on the same type objects.
				Map<Object, DMType> map = toMap(dmTypes, t -> getKey(t.getSchemaName(), t.getName(), ignoreCase(session)));
				while (rs.next()) {
					DMType dmType = map.get(getKey(rs.getString(1), rs.getString(2), ignoreCase(session)));
					if (dmType == null) {
						continue;
					}
					String parentName = rs.getString(4);
					// SUPERTYPE_NAME is null for a root type, which gives false and leaves the
					// parent fields as they were.
					dmType.setUnderParent(StringUtil.isNotEmpty(parentName));
					if (StringUtil.isNotEmpty(parentName)) {
						dmType.setParentSchemaName(rs.getString(3));
						dmType.setParentName(parentName);
					}
				}
				return null;
			}
		};
		params = new ArrayList<Object>();
		StringBuilder parentSql = new StringBuilder("SELECT OWNER, TYPE_NAME, SUPERTYPE_OWNER, SUPERTYPE_NAME FROM ALL_TYPES WHERE ");
		parentSql.append(buildWhereSql("OWNER", "TYPE_NAME", dmTypes, params));
		super.select(processFillSql("oracle.fillTypeParent", parentSql.toString(), dmTypes, params), params.toArray(), rsp);
		for (DMType dmType : dmTypes) {
			dmType.setEncrypt(isWrapped(dmType.getDefinition()));
			dmType.setEncryptBody(isWrapped(dmType.getTypeBodyDefinition()));
		}
	}

	/**
	 * Directories belong to no schema.
	 */
	@Override
	public Directory[] getDirectorys(Session session, final List<TransformObjectFilter> filters,
			final Function<Directory, Boolean> func) {
		setConnection(session.getConnection());
		List<Object> params = new ArrayList<Object>();
		// WHERE 1 = 1 lets the name conditions start with AND, even when no filter adds any.
		StringBuilder sql = new StringBuilder("SELECT DIRECTORY_NAME FROM ALL_DIRECTORIES WHERE 1 = 1");
		sql.append(buildNameMatchSql(filters, "DIRECTORY_NAME", true, params));
		sql.append(" ORDER BY DIRECTORY_NAME");
		return super.select(sql.toString(), params, getNameListProcessor(Directory::new, Directory[]::new, null, filters, func, null),
				"oracle.getDirectorys", null);
	}

	@Override
	public void fillDirectoryInfo(Session session, Directory[] directories) {
		setConnection(session.getConnection());
		List<Object> params = new ArrayList<Object>();
		StringBuilder sql = new StringBuilder("SELECT DIRECTORY_NAME, DIRECTORY_PATH FROM ALL_DIRECTORIES WHERE ");
		sql.append(buildNameWhereSql("DIRECTORY_NAME", directories, params));
		super.select(sqlProperties.getProperty("oracle.fillDirectoryInfo", sql.toString()), params.toArray(),
				getDirectoryResultSetProcessor(session, directories, null, false));
	}

	/**
	 * All contexts are listed by DBA_CONTEXT; without access to it, ALL_CONTEXT lists those the
	 * session has set values in.
	 */
	@Override
	public Context[] getContexts(Session session, final List<TransformObjectFilter> filters,
			final Function<Context, Boolean> func) {
		setConnection(session.getConnection());
		ResultSetProcessor<Context[]> rsp = getNameListProcessor(Context::new, Context[]::new, null, filters, func, null);
		List<Object> params = new ArrayList<Object>();
		// The name condition and params are built once and serve both statements, which have the
		// same placeholders.
		String nameMatch = buildNameMatchSql(filters, "NAMESPACE", true, params);
		try {
			// Any DataAccessException, such as having no access to DBA_CONTEXT, falls back to
			// ALL_CONTEXT. The processor makes a new list on each call, so reusing it is fine.
			return super.select("SELECT NAMESPACE FROM DBA_CONTEXT WHERE 1 = 1" + nameMatch + " ORDER BY NAMESPACE", params, rsp,
					"oracle.getContexts", null);
		} catch (DataAccessException e) {
			return super.select("SELECT NAMESPACE FROM ALL_CONTEXT WHERE 1 = 1" + nameMatch + " ORDER BY NAMESPACE", params, rsp,
					"oracle.getContexts.all", null);
		}
	}

	@Override
	public void fillContextInfo(Session session, Context[] contexts) {
		setConnection(session.getConnection());
		List<Object> params = new ArrayList<Object>();
		String where = buildNameWhereSql("NAMESPACE", contexts, params);
		ResultSetProcessor<Void> rsp = getContextResultSetProcessor(session, contexts, null, false);
		try {
			// Only the DBA_CONTEXT statement can be replaced by a property. The ALL_CONTEXT
			// fallback is fixed.
			super.select(sqlProperties.getProperty("oracle.fillContextInfo", "SELECT NAMESPACE, SCHEMA, PACKAGE FROM DBA_CONTEXT WHERE " + where),
					params.toArray(), rsp);
		} catch (DataAccessException e) {
			super.select("SELECT NAMESPACE, SCHEMA, PACKAGE FROM ALL_CONTEXT WHERE " + where, params.toArray(), rsp);
		}
	}

	@Override
	protected void doFillDefinition(Session session, int itemType, List<TransformObject> dbObjectList, boolean containSub) {
		// The base fill runs first. The cases below then set the definition for each type they
		// handle, and other types keep what the base gave.
		super.doFillDefinition(session, itemType, dbObjectList, containSub);
		// 4 sequence, 5 procedure, 6 function, 7 package, 8 synonym, 11 public synonym, 12 trigger,
		// 14 materialized view, 15 type, 17 directory, 19 context
		switch (itemType) {
		case ItemType.SEQUENCE:
			// A null strategy list is passed, so the fill does not narrow what it reads.
			fillSequenceInfo(session, dbObjectList.toArray(new Sequence[0]), null);
			for (TransformObject to : dbObjectList) {
				to.setDefinition(getSequenceDefinition(session, (Sequence) to));
			}
			break;
		case ItemType.PROCEDURE:
		case ItemType.FUNCTION:
			fillPfInfo(session, dbObjectList.toArray(new Procedure[0]), null);
			for (TransformObject to : dbObjectList) {
				// withCreate turns "PROCEDURE P IS ..." into "CREATE OR REPLACE PROCEDURE P IS
				// ...". An empty source stays "".
				to.setDefinition(withCreate(to.getDefinition()));
			}
			break;
		case ItemType.PACKAGE:
			fillPackageInfo(session, dbObjectList.toArray(new DMPackage[0]));
			for (TransformObject to : dbObjectList) {
				DMPackage dmPackage = (DMPackage) to;
				StringBuilder definition = new StringBuilder(withCreate(dmPackage.getDefinition()));
				if (StringUtil.isNotEmpty(dmPackage.getPackageBodyDefinition())) {
					// A / on its own line ends the specification before the body, so a script tool
					// runs them as two units.
					definition.append(StringUtil.LINE_SEPARATOR).append('/').append(StringUtil.LINE_SEPARATOR);
					definition.append(withCreate(dmPackage.getPackageBodyDefinition()));
				}
				to.setDefinition(definition.toString());
			}
			break;
		case ItemType.SYNONYM_PRIVATE:
		case ItemType.SYNONYM_PUBLIC:
			Synonym[] synonyms = dbObjectList.toArray(new Synonym[0]);
			if (itemType == ItemType.SYNONYM_PRIVATE) {
				fillSynonymInfo(session, synonyms);
			} else {
				fillPubSynonymInfo(session, synonyms);
			}
			for (Synonym synonym : synonyms) {
				// Example: "CREATE SYNONYM "HR"."E" FOR "HR"."EMP"@LNK;". The database link is
				// appended unquoted.
				StringBuilder ddl = new StringBuilder("CREATE ");
				if (itemType == ItemType.SYNONYM_PUBLIC) {
					ddl.append("PUBLIC SYNONYM ").append(quote(synonym.getName()));
				} else {
					ddl.append("SYNONYM ").append(quote(synonym.getSchemaName())).append('.').append(quote(synonym.getName()));
				}
				ddl.append(" FOR ");
				if (StringUtil.isNotEmpty(synonym.getObjectSchemaName())) {
					ddl.append(quote(synonym.getObjectSchemaName())).append('.');
				}
				ddl.append(quote(synonym.getObjectName()));
				if (StringUtil.isNotEmpty(synonym.getDbLink())) {
					ddl.append('@').append(synonym.getDbLink());
				}
				ddl.append(';');
				synonym.setDefinition(ddl.toString());
			}
			break;
		case ItemType.TRIGGER:
			fillTriggerInfo(session, dbObjectList.toArray(new Trigger[0]));
			for (TransformObject to : dbObjectList) {
				to.setDefinition(withCreate(to.getDefinition()));
			}
			break;
		case ItemType.MVIEW:
			fillMViewInfo(session, dbObjectList.toArray(new MView[0]), null);
			for (TransformObject to : dbObjectList) {
				// Only the query follows AS. The refresh, build and rewrite options read by
				// fillMViewInfo are not written here.
				to.setDefinition(new StringBuilder("CREATE MATERIALIZED VIEW ").append(quote(to.getSchemaName())).append('.')
						.append(quote(to.getName())).append(" AS ").append(((MView) to).getSubquery()).toString());
			}
			break;
		case ItemType.TYPE:
			fillTypeInfo(session, dbObjectList.toArray(new DMType[0]));
			for (TransformObject to : dbObjectList) {
				DMType dmType = (DMType) to;
				StringBuilder definition = new StringBuilder(withCreate(dmType.getDefinition()));
				if (StringUtil.isNotEmpty(dmType.getTypeBodyDefinition())) {
					definition.append(StringUtil.LINE_SEPARATOR).append('/').append(StringUtil.LINE_SEPARATOR);
					definition.append(withCreate(dmType.getTypeBodyDefinition()));
				}
				to.setDefinition(definition.toString());
			}
			break;
		case ItemType.DIRECTORY:
			fillDirectoryInfo(session, dbObjectList.toArray(new Directory[0]));
			for (TransformObject to : dbObjectList) {
				to.setDefinition(new StringBuilder("CREATE DIRECTORY ").append(quote(to.getName())).append(" AS '")
						.append(((Directory) to).getPath().replace("'", "''")).append("';").toString());
			}
			break;
		case ItemType.CONTEXT:
			fillContextInfo(session, dbObjectList.toArray(new Context[0]));
			for (TransformObject to : dbObjectList) {
				Context context = (Context) to;
				// Example: CREATE CONTEXT "CTX" USING "SEC"."PKG"; the schema part is left out
				// when it is empty.
				StringBuilder ddl = new StringBuilder("CREATE CONTEXT ").append(quote(context.getName())).append(" USING ");
				if (StringUtil.isNotEmpty(context.getObjSchemaName())) {
					ddl.append(quote(context.getObjSchemaName())).append('.');
				}
				ddl.append(quote(context.getObjName())).append(';');
				to.setDefinition(ddl.toString());
			}
			break;
		default:
			break;
		}
	}

	private String getSequenceDefinition(Session session, Sequence sequence) {
		StringBuilder ddl = new StringBuilder("CREATE SEQUENCE ").append(quote(sequence.getSchemaName())).append('.')
				.append(quote(sequence.getName()));
		// START WITH takes getStart. The doc of fillSequenceInfo explains why a copy starts from
		// LAST_NUMBER.
		ddl.append(" START WITH ").append(sequence.getStart());
		ddl.append(" INCREMENT BY ").append(sequence.getIncrement());
		ddl.append(" MINVALUE ").append(sequence.getMinValue());
		ddl.append(" MAXVALUE ").append(sequence.getMaxValue());
		ddl.append(sequence.isCycle() ? " CYCLE" : " NOCYCLE");
		// Writes NOCACHE when the cache size is 1 or less, as set by fillSequenceInfo.
		ddl.append(sequence.isCache() ? " CACHE " + sequence.getCacheExp() : " NOCACHE");
		ddl.append(sequence.isOrder() ? " ORDER" : " NOORDER");
		return ddl.append(';').toString();
	}

	private static String withCreate(String source) {
		if (StringUtil.isEmpty(source)) {
			return "";
		}
		return "CREATE OR REPLACE " + source;
	}

	private static String quote(String name) {
		// Doubles embedded quotes, so A"B becomes "A""B". Unquoted input keeps its case inside the
		// quotes.
		return new StringBuilder("\"").append(name.replace("\"", "\"\"")).append('"').toString();
	}

	private static boolean isWrapped(String source) {
		// ^ without MULTILINE anchors at the start of the text, so only the header of the first
		// line counts.
		return source != null && WRAPPED.matcher(source).find();
	}

	/**
	 * "name = ?" or "name IN (?, ...)" for objects looked up by name alone.
	 */
	private String buildNameWhereSql(String nameColumn, TransformObject[] tos, List<Object> params) {
		for (TransformObject to : tos) {
			params.add(to.getName());
		}
		// Names are added in array order. One object gives "= ?", and three give IN with three
		// placeholders from doBuildInSql.
		if (tos.length == 1) {
			return nameColumn + " = ?";
		}
		return nameColumn + " IN" + doBuildInSql(tos.length);
	}

	/**
	 * Existence by the dictionary: the schema in ALL_USERS, directories in ALL_DIRECTORIES,
	 * public synonyms as synonyms of PUBLIC, every other type in ALL_OBJECTS.
	 */
	@Override
	public boolean isDbObjectExist(Session session, TransformObject dbObject, int itemType) {
		setConnection(session.getConnection());
		String objectType;
		switch (itemType) {
		case ItemType.QUERY:
		// A query is checked as a table.
		case ItemType.TABLE:
			objectType = "TABLE";
			break;
		case ItemType.VIEW:
			objectType = "VIEW";
			break;
		case ItemType.SCHEMA:
			return exists("SELECT 1 FROM ALL_USERS WHERE USERNAME = ?", dbObject.getName());
		case ItemType.SEQUENCE:
			objectType = "SEQUENCE";
			break;
		case ItemType.PROCEDURE:
			objectType = "PROCEDURE";
			break;
		case ItemType.FUNCTION:
			objectType = "FUNCTION";
			break;
		case ItemType.PACKAGE:
			objectType = "PACKAGE";
			break;
		case ItemType.SYNONYM_PRIVATE:
			objectType = "SYNONYM";
			break;
		case ItemType.SYNONYM_PUBLIC:
			return exists("SELECT 1 FROM ALL_SYNONYMS WHERE OWNER = ? AND SYNONYM_NAME = ?", PUBLIC_SCHEMA, dbObject.getName());
		case ItemType.TRIGGER:
			objectType = "TRIGGER";
			break;
		case ItemType.MVIEW:
			objectType = "MATERIALIZED VIEW";
			break;
		case ItemType.TYPE:
			objectType = "TYPE";
			break;
		case ItemType.DIRECTORY:
			return exists("SELECT 1 FROM ALL_DIRECTORIES WHERE DIRECTORY_NAME = ?", dbObject.getName());
		default:
			return super.isDbObjectExist(session, dbObject, itemType);
		}
		// The owner and name must match the dictionary exactly, including case.
		return exists("SELECT 1 FROM ALL_OBJECTS WHERE OWNER = ? AND OBJECT_NAME = ? AND OBJECT_TYPE = ?",
				dbObject.getSchemaName(), dbObject.getName(), objectType);
	}

	private boolean exists(String sql, Object... params) {
		SQLTable sqlTable = super.select(sql, params);
		// Any row at all means the object exists.
		return sqlTable.getRowCount() > 0;
	}

	/**
	 * Version, character set, block size (KB), time zone and, when asked, the size of the schemas.
	 * The parts that need V$ or DBA_ views are skipped when the user may not read them.
	 */
	@Override
	protected EstimateDbConfigParam doGetDbConfigParam(final Session session, List<String> schemaNames, boolean estimateDbSize) {
		setConnection(session.getConnection());
		final EstimateDbConfigParam param = new EstimateDbConfigParam();
		try {
			// The version comes from the JDBC metadata. On failure it is logged and left unset.
			param.setVersion(session.getConnection().getMetaData().getDatabaseProductVersion());
		} catch (SQLException e) {
			log.error(e.getMessage());
		}
		param.setCharSet(getDbCharset(session, null));
		// quoted identifiers keep their case
		param.setCaseSensitive(true);
		try {
			TimeZone timeZone = getDBTimeZone(session);
			if (timeZone != null) {
				// The raw offset is in milliseconds, so dividing by 60000 gives minutes. For
				// example, GMT+08:00 gives 480. Summer time is not counted.
				param.setTimeZone(converOffsetToTimeZone(timeZone.getRawOffset() / 60000));
			}
		} catch (Exception e) {
			log.error(e.getMessage());
		}
		try {
			SQLTable result = super.select("SELECT VALUE FROM V$PARAMETER WHERE NAME = ?", new Object[] { "db_block_size" });
			if (result.getRowCount() > 0) {
				// db_block_size is in bytes, so 8192 becomes 8.
				param.setPageSize(Integer.parseInt(String.valueOf(result.getRow(0).getValue(0))) / 1024);
			}
		} catch (Exception e) {
			log.error(e.getMessage());
		}
		try {
			// Counts the rows in GV$INSTANCE, one per running instance.
			SQLTable result = super.select("SELECT COUNT(*) FROM GV$INSTANCE", new Object[0]);
			param.setInstanceNum(Integer.parseInt(String.valueOf(result.getRow(0).getValue(0))));
		} catch (Exception e) {
			log.error(e.getMessage());
		}
		// Sizes are read only when asked for and with at least one schema. A failure is logged and
		// the other figures are kept.
		if (estimateDbSize && schemaNames != null && schemaNames.size() > 0) {
			try {
				fillSchemaSizes(session, param, schemaNames);
			} catch (Exception e) {
				log.error(e.getMessage());
			}
		}
		return param;
	}

	private void fillSchemaSizes(Session session, final EstimateDbConfigParam param, List<String> schemaNames) {
		ResultSetProcessor<Void> rsp = new ResultSetProcessor<Void>() {
			@Override
			public Void process(ResultSet rs) throws SQLException {
				// The total adds up only the owners returned. A schema without segments gets no
				// size of its own.
				long total = 0;
				while (rs.next()) {
					long size = rs.getLong(2);
					param.setSchemaSize(rs.getString(1), size);
					total += size;
				}
				param.setDatabaseSize(total);
				return null;
			}
		};
		StringBuilder sql = new StringBuilder("SELECT OWNER, SUM(BYTES) FROM DBA_SEGMENTS WHERE OWNER IN");
		// One placeholder per schema name, bound in list order.
		sql.append(doBuildInSql(schemaNames.size())).append(" GROUP BY OWNER");
		super.select(sql.toString(), schemaNames.toArray(), rsp);
	}

	/**
	 * The statements in the shared pool (V$SQL) last run in the given period by the given schemas.
	 * The text is shown for editing, so the values are written into it; dates must have the form
	 * yyyy-mm-dd hh24:mi:ss.
	 */
	@Override
	public String getSqlObtainSql(String startDate, String endDate, List<String> schemaList, boolean slow) {
		StringBuilder sql = new StringBuilder("SELECT SQL_FULLTEXT FROM V$SQL WHERE COMMAND_TYPE IN (2, 3, 6, 7, 47, 189)");
		if (StringUtil.isNotEmpty(startDate)) {
			// Values are written into the text with single quotes doubled, so O'NEIL becomes
			// 'O''NEIL'. Dates in another form fail when the statement runs.
			sql.append(" AND LAST_ACTIVE_TIME >= TO_DATE('").append(startDate.replace("'", "''")).append("', 'YYYY-MM-DD HH24:MI:SS')");
		}
		if (StringUtil.isNotEmpty(endDate)) {
			sql.append(" AND LAST_ACTIVE_TIME <= TO_DATE('").append(endDate.replace("'", "''")).append("', 'YYYY-MM-DD HH24:MI:SS')");
		}
		if (schemaList != null && schemaList.size() > 0) {
			sql.append(" AND PARSING_SCHEMA_NAME IN (");
			for (int i = 0; i < schemaList.size(); i++) {
				if (i > 0) {
					sql.append(", ");
				}
				// Schema names are compared as written, so their case must match
				// PARSING_SCHEMA_NAME.
				sql.append('\'').append(schemaList.get(i).replace("'", "''")).append('\'');
			}
			sql.append(')');
		}
		return sql.toString();
	}

	/**
	 * Estimate table types: 2 global temporary table, 3 partitioned table.
	 */
	@Override
	public void fillTableType(final Session session, final Table[] tables, boolean estimate) {
		setConnection(session.getConnection());
		ResultSetProcessor<Void> rsp = new ResultSetProcessor<Void>() {
			@Override
			public Void process(ResultSet rs) throws SQLException {
				Map<Object, Table> map = toMap(tables, t -> getKey(t.getSchemaName(), t.getName(), ignoreCase(session)));
				while (rs.next()) {
					Table table = map.get(getKey(rs.getString(1), rs.getString(2), ignoreCase(session)));
					if (table == null) {
						continue;
					}
					List<Integer> tableTypeList = table.getEstimateTableTypeList();
					if (tableTypeList == null) {
						tableTypeList = new ArrayList<Integer>();
						table.setEstimateTableTypeList(tableTypeList);
					}
					// TEMPORARY is Y for a global temporary table. The contains check keeps a
					// repeated fill from adding the type twice.
					if ("Y".equals(rs.getString(3)) && !tableTypeList.contains(EstimateTableInfoType.TABLE_TYPE_TEMP)) {
						tableTypeList.add(EstimateTableInfoType.TABLE_TYPE_TEMP);
					}
					// PARTITIONED is trimmed before comparing with YES.
					if ("YES".equals(StringUtil.trimToEmpty(rs.getString(4))) && !tableTypeList.contains(EstimateTableInfoType.TABLE_TYPE_PARTITION)) {
						tableTypeList.add(EstimateTableInfoType.TABLE_TYPE_PARTITION);
					}
				}
				return null;
			}
		};
		List<Object> params = new ArrayList<Object>();
		StringBuilder sql = new StringBuilder("SELECT OWNER, TABLE_NAME, TEMPORARY, PARTITIONED FROM ALL_TABLES WHERE ");
		sql.append(buildWhereSql("OWNER", "TABLE_NAME", tables, params));
		super.select(processFillSql("oracle.fillTableType", sql.toString(), tables, params), params.toArray(), rsp);
	}

	/**
	 * Bytes of the table's segments (its partitions included) in DBA_SEGMENTS, or in USER_SEGMENTS
	 * for the user's own tables when DBA_SEGMENTS can't be read; 0 when neither tells.
	 */
	@Override
	public void fillTableUsed(Session session, Table[] tables) {
		setConnection(session.getConnection());
		ResultSetProcessor<Long> rsp = new ResultSetProcessor<Long>() {
			@Override
			public Long process(ResultSet rs) throws SQLException {
				return rs.next() ? rs.getLong(1) : 0L;
			}
		};
		// The current user is read once and compared with each table's schema below.
		String currentUser = getCurrentUser(session);
		boolean dbaSegments = true;
		for (Table table : tables) {
			long used = 0;
			// After the first DBA_SEGMENTS failure, dbaSegments stays false for the rest of the
			// batch, so the failing query is not retried for each table.
			if (dbaSegments) {
				try {
					// Summing by SEGMENT_NAME counts the table's partition segments too. NVL gives
					// 0 when there are none.
					used = super.select("SELECT NVL(SUM(BYTES), 0) FROM DBA_SEGMENTS WHERE OWNER = ? AND SEGMENT_NAME = ?",
							new Object[] { table.getSchemaName(), table.getName() }, rsp);
				} catch (DataAccessException e) {
					dbaSegments = false;
				}
			}
			// USER_SEGMENTS holds only the current user's segments, so tables of other schemas
			// keep 0.
			if (!dbaSegments && StringUtil.equals(currentUser, table.getSchemaName())) {
				try {
					used = super.select("SELECT NVL(SUM(BYTES), 0) FROM USER_SEGMENTS WHERE SEGMENT_NAME = ?",
							new Object[] { table.getName() }, rsp);
				} catch (DataAccessException e) {
					used = 0;
				}
			}
			table.setUsed(used);
		}
	}

	private static boolean isSessionFlagOn(Session session, String name) {
		// The value is compared as text, so Integer 1 or "1" turns the flag on and any other value
		// leaves it off.
		Object value = session.get(name);
		return value != null && "1".equals(value.toString());
	}
}
