/*
 * Reads PostgreSQL catalog metadata (data types, databases, views, sequences, check constraints,
 * comments, tables, partitions, materialized views, indexes and columns) into the shared model
 * objects. Each public method first binds the session's connection with setConnection. It then
 * runs a catalog query through the inherited select helpers, with an anonymous ResultSetProcessor
 * that copies rows into new objects or into the ones passed in. Many queries can be replaced by an
 * sqlProperties entry, and several methods hand work to the base class when a query fails or the
 * server is older. The major version from SHOW SERVER_VERSION_NUM picks the catalog layout. From
 * version 11 up, partition and unique-key loading read the table OID that fillTableType stores in
 * tmpObjId.
 */
package com.norrolix.dts.core.service.db;

import com.norrolix.common.cutil.CStringUtil;
import com.norrolix.common.persistence.dao.DataAccessException;
import com.norrolix.common.persistence.jdbc.ResultSetProcessor;
import com.norrolix.common.persistence.model.SQLTable;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.Globals;
import com.norrolix.dts.core.dialect.Dialect;
import com.norrolix.dts.core.model.CheckConstraint;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.model.Comment;
import com.norrolix.dts.core.model.DataType;
import com.norrolix.dts.core.model.DbFillStrategy;
import com.norrolix.dts.core.model.Index;
import com.norrolix.dts.core.model.ItemType;
import com.norrolix.dts.core.model.MView;
import com.norrolix.dts.core.model.PgPartition;
import com.norrolix.dts.core.model.Sequence;
import com.norrolix.dts.core.model.StorageOption;
import com.norrolix.dts.core.model.Table;
import com.norrolix.dts.core.model.TransformObject;
import com.norrolix.dts.core.model.TransformObjectFilter;
import com.norrolix.dts.core.model.UniqueKey;
import com.norrolix.dts.core.model.estimate.EstimateDbConfigParam;
import com.norrolix.dts.core.service.BaseDbService;
import com.norrolix.dts.core.syntax.postgresql.PostgreSQLTransform;
import com.norrolix.dts.plugin.support.dialect.PostgresqlDialect;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * PostgreSQL flavour of BaseDbService; it relies on the inherited connection, sqlProperties, log,
 * the select overloads, buildWhereSql, processFillSql and getNeedFillObjects.
 */
public class PostgresqlDbService extends BaseDbService {

	/**
	 * Matches a parenthesised group that may contain one level of nested parentheses. For a LIST
	 * bound such as FOR VALUES IN ('a', 'b') the first match is ('a', 'b').
	 */
	private static Pattern partitionPattern = Pattern.compile("\\(([^()]*(\\([^()]*\\))*[^()]*)*\\)", Pattern.CASE_INSENSITIVE);
	/**
	 * Finds to_tsvector or to_tsquery anywhere in an index column name, ignoring case. The
	 * trailing ([.]*) group can match zero characters, so it adds no condition to a match.
	 */
	private static Pattern contextPattern = Pattern.compile("(to_tsvector|to_tsquery)([.]*)", Pattern.CASE_INSENSITIVE);

	@Override
	public DataType[] getDataTypes(Session session) {

		// Binds the session connection so that the inherited select calls below run against this
		// session.
		setConnection(session.getConnection());

		try {
			ResultSetProcessor<List<DataType>> rsp = new ResultSetProcessor<List<DataType>>() {

				@Override
				public List<DataType> process(ResultSet rs) throws SQLException {
					List<DataType> dataTypeList = new ArrayList<DataType>();
					while (rs.next()) {
						DataType dataType = new DataType();
						dataType.setTypeName(rs.getString(1));
						dataType.setTypeCode(rs.getInt(2));
						dataTypeList.add(dataType);
					}
					return dataTypeList;
				}
			};

			// Only base types (TYPTYPE 'b') that are not array types (TYPELEM 0) are listed, and
			// each type's OID becomes its type code.
			String sql = "SELECT T.TYPNAME,T.OID FROM PG_CATALOG.PG_TYPE T WHERE T.TYPTYPE='b' AND T.TYPELEM =0";

			// A configured postgresql.getDataTypes query replaces the built one. Any exception,
			// including from the override, falls back to the base implementation below.
			return super.select(sqlProperties.getProperty("postgresql.getDataTypes", sql), rsp).toArray(new DataType[0]);
		} catch (Exception e) {
			return super.getDataTypes(session);
		}

	}

	@Override
	public String[] getCatalogs(Session session) {

		setConnection(session.getConnection());

		ResultSetProcessor<String[]> rsp = new ResultSetProcessor<String[]>() {

			@Override
			public String[] process(ResultSet rs) throws SQLException {
				List<String> catalogList = new ArrayList<>();
				while (rs.next()) {
					catalogList.add(rs.getString(1));
				}
				return catalogList.toArray(new String[catalogList.size()]);
			}

		};
		// Lists every database on the server, not only the one the connection is attached to.
		String sql = "SELECT DATNAME FROM PG_CATALOG.PG_DATABASE";
		return super.select(sqlProperties.getProperty("postgresql.getCatalogs", sql), rsp);
	}

	@Override
	protected void fillViewDefinition(Session session, Table[] views, boolean containSub) throws DataAccessException {

		setConnection(session.getConnection());

		try {
			// The information_schema route is tried first; the pg_views query below runs only when
			// it throws.
			fillViewDefinitionByInformation(session, views, "postgresql");
		} catch (Exception e1) {
			// When a custom postgresql.fillViewDefinition query is configured, the original
			// failure is rethrown instead of running the fallback.
			if (StringUtil.isNotEmpty(sqlProperties.getProperty("postgresql.fillViewDefinition"))) {
				throw e1;
			}

			ResultSetProcessor<Void> rsp = getDefineResultSetProcessor(session, views);

			List<Object> params = new ArrayList<Object>();
			StringBuilder viewSQL = new StringBuilder();
			// The first view's schema decides the query shape for the whole batch. Without a
			// schema, NULL fills the schema column and views are matched by name alone.
			if (StringUtil.isEmpty(views[0].getSchemaName())) {
				viewSQL.append("SELECT NULL,VIEWNAME,DEFINITION FROM PG_CATALOG.PG_VIEWS WHERE  ");
				viewSQL.append(buildWhereSql(null, "VIEWNAME", views, params));
			} else {
				viewSQL.append("SELECT SCHEMANAME,VIEWNAME,DEFINITION FROM PG_CATALOG.PG_VIEWS WHERE  ");
				viewSQL.append(buildWhereSql("SCHEMANAME", "VIEWNAME", views, params));
			}

			super.select(processFillSql("postgresql.fillViewDefinition", viewSQL.toString(), views, params), params, rsp);
		}
	}

	@Override
	public Sequence[] getSequences(final Session session, final String schemaName, List<TransformObjectFilter> filters, Function<Sequence, Boolean> func) {

		setConnection(session.getConnection());

		final List<Sequence> sequenceList = new ArrayList<>();
		ResultSetProcessor<List<Sequence>> rsp = new ResultSetProcessor<List<Sequence>>() {

			@Override
			public List<Sequence> process(ResultSet rs) throws SQLException {
				List<Sequence> sequenceList = new ArrayList<>();
				while (rs.next()) {
					Sequence sequence = new Sequence();
					sequence.setName(rs.getString(1));
					sequence.setSchemaName(schemaName);

					// Filtered rows are skipped. When the callback returns false, reading stops,
					// so the callback can cap how many sequences are returned.
					if (isFiltered(sequence, filters)) {
						continue;
					}

					if (null != func) {
						if (!func.apply(sequence)) {
							break;
						}
					}
					sequenceList.add(sequence);
				}

				return sequenceList;
			}
		};

		List<Object> params = new ArrayList<>();
		// The schema is always the first bound parameter, and buildNameMatchSql appends its filter
		// values after it.
		String sql = "SELECT RELNAME FROM PG_STATIO_USER_SEQUENCES WHERE SCHEMANAME = ?";
		params.add(schemaName);
		sql = sql + buildNameMatchSql(filters, "RELNAME", true, params);
		return super.select(sql, params, rsp, "postgresql.getSequences", new Object[] { schemaName }).toArray(new Sequence[sequenceList.size()]);
	}

	@Override
	public void fillSequenceInfo(Session session, Sequence[] sequences, List<Set<DbFillStrategy>> strategies) {

		setConnection(session.getConnection());

		// Each sequence gets its own query, and its processor writes straight into that sequence
		// object.
		for (final Sequence sequence : sequences) {
			ResultSetProcessor<String> rsp = new ResultSetProcessor<String>() {
				@Override
				public String process(ResultSet rs) throws SQLException {

					if (null == rs) {
						return null;
					}

					// Columns are read by position: 1 last value, 2 increment, 3 max, 4 min, 5
					// start, 6 cycle flag, 7 cache size. A configured query must return the same
					// seven columns in this order.
					if (rs.next()) {
						sequence.setCurValue(rs.getString(1));
						sequence.setStart(rs.getString(5));
						sequence.setIncrement(rs.getString(2));
						sequence.setMaxValue(rs.getString(3));
						sequence.setMinValue(rs.getString(4));
						// The cycle flag is read as text and counts as set only when it equals
						// "t", ignoring case.
						sequence.setCycle(rs.getString(6).equalsIgnoreCase("t"));
						sequence.setOrder(false);
						// Caching counts as enabled only above 1. A cache size of 1 gives cache
						// false and cacheExp "1"; 20 gives true and "20".
						sequence.setCache(rs.getLong(7) > 1);
						sequence.setCacheExp(rs.getLong(7) + "");
						sequence.setFilled(true);
					}

					return null;
				}
			};

			// A configured query receives the schema and sequence name as its two parameters and
			// replaces both version-specific queries.
			String sql = sqlProperties.getProperty("postgresql.fillSequenceInfo");

			if (StringUtil.isNotEmpty(sql)) {
				super.select(sql, new Object[] { sequence.getSchemaName(), sequence.getName() }, rsp);
				continue;
			}

			// The version is checked again for each sequence. Version 10 and above reads the
			// PG_SEQUENCES view with bound names.
			boolean versionLarge10 = versionLarge(session, 10);
			Dialect dialect = getDialect(session);
			String sequenceSQL = null;

			if (versionLarge10) {
				sequenceSQL = "SELECT LAST_VALUE, INCREMENT_BY, MAX_VALUE,MIN_VALUE, START_VALUE, CYCLE, CACHE_SIZE FROM PG_CATALOG.PG_SEQUENCES WHERE SCHEMANAME = ? AND SEQUENCENAME = ?";
				super.select(sequenceSQL, new Object[] { sequence.getSchemaName(), sequence.getName() }, rsp);
			}

			else {
				// Older servers select directly from the sequence relation, whose qualified name
				// comes from the dialect rather than from a bound parameter.
				sequenceSQL = new StringBuilder("SELECT LAST_VALUE, INCREMENT_BY, MAX_VALUE, MIN_VALUE,START_VALUE,IS_CYCLED,CACHE_VALUE FROM ").append(dialect.getFullObjectName(sequence)).toString();
				super.select(sequenceSQL, rsp);
			}

		}

	}

	/**
	 * Takes the major version from the JDBC product version string: "9.6.3" gives 9, so
	 * versionLarge(session, 10) is false, while "12.4" gives 12 and true. Any failure is printed
	 * and yields false, which selects the older-server queries.
	 */
	private boolean versionLarge(Session session, int version) {
		boolean versionLarge = false;

		try {
			String dbVersionStr = session.getConnection().getMetaData().getDatabaseProductVersion();
			String[] dbVs = dbVersionStr.split("\\.");
			String dbVersion = dbVs[0];
			versionLarge = Integer.parseInt(dbVersion) >= version;
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return versionLarge;
	}

	@Override
	public void fillCheckInfo(Session session, final Table[] tables) throws DataAccessException {

		setConnection(session.getConnection());

		for (final Table table : tables) {
			// One query per table; each table's check constraints are replaced with the rows found
			// for it.
			ResultSetProcessor<CheckConstraint[]> rsp = new ResultSetProcessor<CheckConstraint[]>() {

				@Override
				public CheckConstraint[] process(ResultSet rs) throws SQLException {
					List<CheckConstraint> checkList = new ArrayList<CheckConstraint>();
					while (rs.next()) {
						CheckConstraint check = new CheckConstraint();
						check.setName(rs.getString(1));
						// A null definition becomes empty. A leading CHECK keyword and one outer
						// pair of parentheses are removed: "CHECK ((price > 0))" becomes "(price >
						// 0)".
						String checkInfo = rs.getString(2);
						if (null == checkInfo) {
							checkInfo = "";
						}

						checkInfo = checkInfo.trim();

						if (checkInfo.toLowerCase().startsWith("check")) {
							checkInfo = checkInfo.substring(5).trim();

							if (checkInfo.startsWith("(") && checkInfo.endsWith(")")) {
								checkInfo = checkInfo.substring(1, checkInfo.length() - 1);
							}
						}

						check.setCheckInfo(checkInfo);
						checkList.add(check);
					}
					return checkList.toArray(new CheckConstraint[checkList.size()]);
				}
			};

			String sql = sqlProperties.getProperty("postgresql.fillCheckInfo");

			if (StringUtil.isNotEmpty(sql)) {
				table.setCheckConstraints(super.select(sql, new Object[] { table.getSchemaName(), table.getName() }, rsp));
				continue;
			}

			boolean versionLarge10 = versionLarge(session, 10);
			String checkSQL = null;
			// Version 10 and above rebuilds the text with PG_GET_CONSTRAINTDEF; older servers read
			// the stored CONSRC column.
			if (versionLarge10) {
				// The table is located through its namespace name and relation name, so a name
				// that matches no relation yields no constraints.
				checkSQL = "SELECT CONNAME, PG_GET_CONSTRAINTDEF(OID) FROM PG_CATALOG.PG_CONSTRAINT WHERE CONTYPE = 'c' AND CONRELID = (SELECT OID FROM PG_CATALOG.PG_CLASS WHERE  RELNAMESPACE=(SELECT OID FROM PG_CATALOG.PG_NAMESPACE WHERE NSPNAME=?) AND RELNAME = ? )";
			} else {
				checkSQL = "SELECT CONNAME, CONSRC FROM PG_CATALOG.PG_CONSTRAINT WHERE CONTYPE = 'c' AND CONRELID = (SELECT OID FROM PG_CATALOG.PG_CLASS WHERE RELNAMESPACE=(SELECT OID FROM PG_CATALOG.PG_NAMESPACE WHERE NSPNAME=?) AND RELNAME = ?)";
			}
			table.setCheckConstraints(super.select(checkSQL, new Object[] { table.getSchemaName(), table.getName() }, rsp));
		}
	}

	@Override
	public boolean isDbObjectExist(Session session, TransformObject dbObject, int itemType) {

		setConnection(session.getConnection());

		String querySql = sqlProperties.getProperty("postgresql.isObjectExist");

		// item type 4: sequence
		if (StringUtil.isEmpty(querySql) && itemType == ItemType.SEQUENCE) {
			// The built-in query covers sequences only. Other item types without a configured
			// postgresql.isObjectExist query go to the base class.
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT 1 FROM PG_CATALOG.PG_STATIO_USER_SEQUENCES WHERE");
			sql.append(" SCHEMANAME=? AND ");
			sql.append(" RELNAME = ?");
			querySql = sql.toString();
		}

		if (StringUtil.isNotEmpty(querySql)) {
			// A configured query is used for every item type and must take schema and name as its
			// two parameters. The object counts as present when at least one row returns.
			SQLTable sqlTable = super.select(querySql, new Object[] { dbObject.getSchemaName(), dbObject.getName() });
			if (sqlTable.getRowCount() > 0)
				return true;
			return false;
		}

		return super.isDbObjectExist(session, dbObject, itemType);
	}

	@Override
	public void fillTableComments(Session session, final Table[] tables) throws DataAccessException {

		setConnection(session.getConnection());

		// One query per table; the comments found replace whatever the table held before.
		for (final Table tv : tables) {
			ResultSetProcessor<List<Comment>> rspColumn = new ResultSetProcessor<List<Comment>>() {
				@Override
				public List<Comment> process(ResultSet rs) throws SQLException {
					final List<Comment> commentList = new ArrayList<>();
					while (rs.next()) {
						Comment comment = new Comment();
						comment.setSchemaName(tv.getSchemaName());
						comment.setTableName(tv.getName());
						comment.setContent(getString(session, rs, 1));

						// For the table's own comment OBJSUBID is 0, so the attribute subquery
						// finds no row and the column name stays unset. Such a Comment describes
						// the table itself.
						String col = rs.getString(2);
						if (StringUtil.isNotEmpty(col)) {
							comment.setColumnName(col);
						}

						// Rows with an empty description are dropped, so a table may end up with
						// an empty comment array.
						if (StringUtil.isNotEmpty(comment.getContent())) {
							commentList.add(comment);
						}
					}

					return commentList;
				}
			};
			// Reads every PG_DESCRIPTION row for the relation, covering both the table comment and
			// its column comments.
			String commentSQL = "SELECT DESCRIPTION,(SELECT ATTNAME FROM PG_CATALOG.PG_ATTRIBUTE WHERE ATTRELID = PG.OBJOID AND ATTNUM =PG.OBJSUBID)COLUMN_NAME FROM PG_CATALOG.PG_DESCRIPTION PG WHERE  OBJOID=(SELECT OID FROM PG_CATALOG.PG_CLASS WHERE RELNAMESPACE=(SELECT OID FROM PG_CATALOG.PG_NAMESPACE WHERE NSPNAME=?) AND RELNAME = ?)";
			List<Comment> comments = super.select(sqlProperties.getProperty("postgresql.getTableAndColComment", commentSQL), new Object[] { tv.getSchemaName(), tv.getName() }, rspColumn);
			tv.setComments(comments.toArray(new Comment[comments.size()]));
		}
	}

	@Override
	protected EstimateDbConfigParam doGetDbConfigParam(Session session, List<String> schemaNames, boolean estimateDbSize) {

		setConnection(session.getConnection());

		// One row holds the server version text and the block_size setting in bytes.
		String sql = "SELECT  VERSION(),SETTING  FROM PG_CATALOG.PG_SETTINGS WHERE NAME = 'block_size'";

		ResultSetProcessor<EstimateDbConfigParam> rsp = new ResultSetProcessor<EstimateDbConfigParam>() {

			@Override
			public EstimateDbConfigParam process(ResultSet rs) throws SQLException {

				EstimateDbConfigParam param = new EstimateDbConfigParam();
				if (rs.next()) {
					param.setVersion(rs.getString(1));
					// Page size is stored in kilobytes: a block_size of 8192 gives 8. Case
					// sensitivity is always reported as true.
					param.setPageSize(rs.getInt(2) / 1024);
					param.setCaseSensitive(true);
				}
				return param;
			}
		};

		final EstimateDbConfigParam param = super.select(sql, rsp);
		sql = "SHOW SERVER_ENCODING";

		// The SHOW SERVER_ENCODING result becomes the character set; with no rows the character
		// set stays unset.
		SQLTable table = super.select(sql);
		if (table.getRowCount() > 0) {
			param.setCharSet(String.valueOf(table.getRow(0).getValue(0)));
		}

		// Each of the three extra lookups has its own try, so a failure only logs and leaves that
		// one field unset.
		try {
			fillTimeZone(session, param);
		} catch (Exception e) {
			log.error(e.getMessage());
		}

		try {
			fillDbSize(session, param);
		} catch (Exception e) {
			log.error(e.getMessage());
		}

		try {
			fillIdleConnection(session, param);
		} catch (Exception e) {
			log.error(e.getMessage());
		}

		return param;
	}

	private void fillTimeZone(Session session, EstimateDbConfigParam param) {

		setConnection(session.getConnection());

		String sql = "SHOW TIMEZONE";
		// These override keys begin with postgres. rather than postgresql.
		sql = sqlProperties.getProperty("postgres.getDbConfigParam.fillTimeZone", sql);
		// Reads the first column of the first row. An empty result throws, and doGetDbConfigParam
		// catches it.
		param.setTimeZone(String.valueOf(super.select(sql).getRow(0).getValue(0)));
	}

	private void fillDbSize(Session session, EstimateDbConfigParam param) {

		setConnection(session.getConnection());

		String sql = "SELECT PG_DATABASE_SIZE(CURRENT_DATABASE())";
		sql = sqlProperties.getProperty("postgres.getDbConfigParam.fillDbSize", sql);
		// PG_DATABASE_SIZE returns a bigint, read here as a Long. A configured override must
		// return the same type, or the cast throws and the size stays unset.
		param.setDatabaseSize((Long) super.select(sql).getRow(0).getValue(0));

	}

	private void fillIdleConnection(Session session, final EstimateDbConfigParam param) {

		setConnection(session.getConnection());

		String sql = "SELECT  (SELECT SETTING FROM PG_CATALOG.PG_SETTINGS WHERE NAME = 'max_connections') MAX_CONNECTIONS,(SELECT COUNT(*) FROM PG_CATALOG.PG_STAT_ACTIVITY) PG_STAT_ACTIVITY";
		sql = sqlProperties.getProperty("postgres.getDbConfigParam.fillidleconnection", sql);
		ResultSetProcessor<Void> rsp = new ResultSetProcessor<Void>() {

			@Override
			public Void process(ResultSet rs) throws SQLException {
				while (rs.next()) {
					int max = rs.getInt(1);
					int used = rs.getInt(2);
					// Idle connections are max_connections minus all rows in PG_STAT_ACTIVITY. For
					// example, 100 allowed and 12 active gives 88.
					param.setIdleConnection(max - used);
				}

				return null;
			}
		};
		super.select(sql, rsp);

	}

	@Override
	public String getSqlObtainSql(String startDate, String endDate, List<String> schemaList, boolean slow) {
		StringBuilder sql = new StringBuilder();
		// Lists the current statement of every backend reported by the statistics functions,
		// skipping idle ones and those whose command text is hidden.
		sql.append("SELECT CURRENT_QUERY FROM (SELECT BACKENDID,PG_STAT_GET_BACKEND_PID(S.BACKENDID) AS PROCPID,PG_STAT_GET_BACKEND_ACTIVITY_START(S.BACKENDID) AS START,PG_STAT_GET_BACKEND_ACTIVITY(S.BACKENDID) AS CURRENT_QUERY FROM (SELECT PG_STAT_GET_BACKEND_IDSET() AS BACKENDID) AS S) AS S WHERE CURRENT_QUERY <> 'IDLE' AND CURRENT_QUERY <> '<command string not enabled>'");
		if (StringUtil.isNotEmpty(startDate)) {
			// Single quotes in the dates are doubled so each date embeds as one SQL literal,
			// compared with the backend's activity start time.
			sql.append("  AND START >='" + startDate.replace("'", "''") + "'");
		}
		if (StringUtil.isNotEmpty(endDate)) {
			sql.append("  AND START <='" + endDate.replace("'", "''") + "'");
		}

		return sql.toString();
	}

	@Override
	public Table[] getTables(Session session, final String schemaName, String[] tableTypes, List<TransformObjectFilter> filters, Function<Table, Boolean> func) {
		long versionNumber = getVersionNumber(session.getConnection());
		// Below version 11, and whenever a requested type differs from TABLE_TYPES[0], the whole
		// request goes to the base class.
		if (versionNumber < 11) {
			return super.getTables(session, schemaName, tableTypes, filters, func);
		}

		setConnection(session.getConnection());

		final List<Table> tableList = new ArrayList<>();

		for (String tableType : tableTypes) {

			// This return happens inside the loop, so any tables already collected for earlier
			// types are discarded.
			if (!tableType.equalsIgnoreCase(TABLE_TYPES[0])) {
				return super.getTables(session, schemaName, tableTypes, filters, func);
			}

			// Every processor appends to the shared tableList, which the method returns at the
			// end.
			ResultSetProcessor<Table[]> rsp = new ResultSetProcessor<Table[]>() {

				@Override
				public Table[] process(ResultSet rs) throws SQLException {

					Table table = null;
					while (rs.next()) {
						table = new Table();
						table.setSchemaName(schemaName);
						table.setName(rs.getString(1));

						if (isFiltered(table, filters)) {
							continue;
						}

						table.setType(ItemType.TABLE);

						if (null != func) {
							if (!func.apply(table)) {
								break;
							}
						}

						tableList.add(table);
					}

					return tableList.toArray(new Table[tableList.size()]);
				}
			};

			List<Object> params = new ArrayList<Object>();
			// Partitions are excluded: relations that inherit from an entry in
			// PG_PARTITIONED_TABLE are dropped. Plain tables and partitioned parents remain. The
			// schema is bound twice.
			String sql = "SELECT RELNAME FROM PG_CATALOG.PG_CLASS WHERE RELNAMESPACE = (SELECT OID FROM PG_CATALOG.PG_NAMESPACE WHERE NSPNAME = ?) AND RELNAME IN (SELECT TABLENAME FROM PG_CATALOG.PG_TABLES WHERE SCHEMANAME=?) AND OID NOT IN(SELECT INHRELID FROM PG_CATALOG.PG_INHERITS WHERE INHPARENT IN(SELECT PARTRELID FROM PG_CATALOG.PG_PARTITIONED_TABLE))";
			params.add(schemaName);
			params.add(schemaName);
			sql = sql + buildNameMatchSql(filters, "RELNAME", true, params);
			super.select(sql, params, rsp, "postgresql.getTables", new Object[] { schemaName });
		}

		return tableList.toArray(new Table[0]);
	}

	@Override
	public void fillTableInfo(Session session, Table[] tables, List<Set<DbFillStrategy>> strategies, boolean estimate) {
		long versionNumber = getVersionNumber(session.getConnection());
		// Below version 11 only the base fill runs, so partition details are never loaded.
		if (versionNumber < 11) {
			super.fillTableInfo(session, tables, strategies, estimate);
			return;
		}

		setConnection(session.getConnection());

		// fillTableType runs before the base fill so that each table's OID, isPart flag and
		// tablespace are set first.
		fillTableType(session, tables, estimate);

		super.fillTableInfo(session, tables, strategies, estimate);

		// Partition definitions are loaded only for tables chosen for the CREATE strategy that
		// fillTableType marked as partitioned.
		Table[] needCreateTables = getNeedFillObjects(tables, strategies, new DbFillStrategy[] { DbFillStrategy.CREATE });
		if (needCreateTables.length > 0) {
			for (Table table : needCreateTables) {
				if (table.getIsPart() != null && table.getIsPart()) {
					table.setPart(getPgPartitionDefinition(session.getConnection(), table));
				}
			}
		}

	}

	@Override
	public void fillTableType(Session session, final Table[] tables, boolean estimate) {

		setConnection(session.getConnection());

		ResultSetProcessor<Table[]> rsp = new ResultSetProcessor<Table[]>() {

			@Override
			public Table[] process(ResultSet rs) throws SQLException {

				// Rows are matched to tables by a schema-and-name key that follows the session's
				// case setting; rows with no matching table are skipped.
				Map<Object, Table> map = toMap(tables, t -> getKey(t.getSchemaName(), t.getName(), ignoreCase(session)));

				// The default tablespace is fetched once per call and stands in for any table
				// whose own tablespace is empty.
				String defaultTableSpaceName = doGetDefaultTableSpaceName();
				while (rs.next()) {

					String schema = rs.getString(1);
					String tableName = rs.getString(2);

					String key = getKey(schema, tableName, ignoreCase(session));
					Table table = map.get(key);
					if (null == table) {
						continue;
					}
					// The OID is stored as tmpObjId; partition loading and unique-key matching
					// read it later.
					table.setTmpObjId(rs.getLong(3));
					String temporary = rs.getString(4);
					// RELPERSISTENCE 't' marks a temporary table, recorded as temp type 1. Other
					// values leave the temp type unchanged.
					if (StringUtil.isNotEmpty(temporary) && "T".equalsIgnoreCase(temporary)) {
						table.setTempType(1);
					}

					// Column 5 is true only for a partitioned parent, meaning its OID appears in
					// PG_PARTITIONED_TABLE.
					boolean partition = rs.getBoolean(5);
					table.setIsPart(partition);

					// A RELTABLESPACE with no matching tablespace comes back null through the left
					// join, and the database default is used instead.
					String tableSpaceName = rs.getString(6);
					if (StringUtil.isEmpty(tableSpaceName)) {
						tableSpaceName = defaultTableSpaceName;
					}
					if (StringUtil.isNotEmpty(tableSpaceName)) {
						StorageOption storageOption = new StorageOption();
						storageOption.setFileGroup(tableSpaceName);
						table.setTableStorageOption(storageOption);
					}

				}

				return null;
			}
		};

		List<Object> params = new ArrayList<>();

		StringBuilder sql = new StringBuilder();
		sql.append("SELECT S.NSPNAME,O.RELNAME,O.OID,O.RELPERSISTENCE,(O.OID IN(SELECT PARTRELID");
		sql.append(" FROM PG_CATALOG.PG_PARTITIONED_TABLE))ISPARTITION,T.SPCNAME FROM PG_CATALOG.PG_CLASS O");
		sql.append(" LEFT JOIN PG_CATALOG.PG_NAMESPACE S ON O.RELNAMESPACE=S.OID ");
		sql.append(" LEFT JOIN PG_CATALOG.PG_TABLESPACE T ON O.RELTABLESPACE=T.OID WHERE ");
		sql.append(buildWhereSql("S.NSPNAME", "O.RELNAME", tables, params));

		super.select(processFillSql("postgresql.fillTableType", sql.toString(), tables, params), params.toArray(), rsp);
	}

	protected String doGetDefaultTableSpaceName() {

		// The database name comes from the bound connection's catalog. Errors there are ignored,
		// and an empty name gives an empty result without any query.
		StringBuilder catalogName = new StringBuilder();
		try {
			catalogName.append(getConnection().getCatalog());
		} catch (Exception e) {
		}
		if (catalogName.length() == 0) {
			return "";
		}

		ResultSetProcessor<String> rsProcessor = new ResultSetProcessor<String>() {

			@Override
			public String process(ResultSet rs) throws SQLException {
				if (rs.next()) {
					return rs.getString(1);
				}
				return "";
			}
		};

		try {
			// Looks up the database's default tablespace. No row, or any error, gives an empty
			// string.
			return select("SELECT SPCNAME FROM PG_CATALOG.PG_TABLESPACE WHERE OID = (SELECT DATTABLESPACE FROM PG_CATALOG.PG_DATABASE WHERE DATNAME=?)", new Object[] { catalogName.toString() }, rsProcessor);
		} catch (Throwable e) {
			log.error(e.getMessage(), e);
			return "";
		}
	}

	/**
	 * Appends every object's tmpObjId to params and returns the matching condition. One object
	 * gives "CONRELID = ? "; three give CONRELID IN followed by a doBuildInSql(3) placeholder
	 * list.
	 */
	private String buildWhereOidSql(String transformObjColName, TransformObject[] tos, List<Object> params) {
		StringBuilder sql = new StringBuilder();
		for (TransformObject to : tos) {
			params.add(to.getTmpObjId());
		}
		if (params.size() == 1) {
			sql.append(transformObjColName).append(" = ? ");
		} else {
			sql.append(transformObjColName).append(" IN ").append(this.doBuildInSql(tos.length));
		}
		return sql.toString();
	}

	protected PgPartition getPgPartitionDefinition(final Connection connection, final Table table) {
		long version = getVersionNumber(connection);
		// Partitioned tables are supported only from version 11, so older servers yield null.
		if (version < 11) {
			return null;
		}

		setConnection(connection);

		final List<Column> columnList = new ArrayList<>();

		// The dialect quote is passed on so that partition key expressions are parsed with
		// PostgreSQL identifier quoting.
		final String quote = new PostgresqlDialect().getQuote();
		final Map<String, String> map = new HashMap<>();

		// columnList and map are shared by every nesting level. The columns that
		// Globals.getPartitionColumns adds while parsing key expressions are stored on the table
		// as manual virtual columns.
		PgPartition partition = doGetPartition(table.getTmpObjId(), quote, columnList, map);

		table.setManualVirtColumns(columnList.toArray(new Column[0]));

		return partition;
	}

	private PgPartition doGetPartition(final long tableId, final String quote, final List<Column> columnList, final Map<String, String> map) {

		ResultSetProcessor<PgPartition> rsp = new ResultSetProcessor<PgPartition>() {

			@Override
			public PgPartition process(ResultSet rs) throws SQLException {
				if (rs.next()) {
					PgPartition partition = new PgPartition();
					String partitionType = rs.getString(1);

					// PARTSTRAT h, l and r become HASH, LIST and RANGE; any other value leaves the
					// type unset.
					if ("H".equalsIgnoreCase(partitionType)) {
						partition.setPartitionType("HASH");
					} else if ("L".equalsIgnoreCase(partitionType)) {
						partition.setPartitionType("LIST");
					} else if ("R".equalsIgnoreCase(partitionType)) {
						partition.setPartitionType("RANGE");
					}

					String columnIds = rs.getString(2);
					String columnExp = rs.getString(3);

					// Expression keys are parsed from their text. Plain column keys come from
					// PARTATTRS, a space-separated attribute-number list such as "1 3", which is
					// split and resolved to column names.
					if (StringUtil.isNotEmpty(columnExp)) {
						partition.setPartColNameList(Globals.getPartitionColumns(metaData, columnExp, quote, map, columnList));
					} else {
						String[] columnIdList = columnIds.split("\\s+");
						partition.setPartColNameList(doGetColumnName(tableId, columnIdList));
					}

					return partition;
				}
				return null;
			}
		};

		String partitionSql = "SELECT PARTSTRAT,PARTATTRS,PG_GET_EXPR(PARTEXPRS,PARTRELID) FROM PG_CATALOG.PG_PARTITIONED_TABLE WHERE PARTRELID = ?";
		final PgPartition partition = super.select(partitionSql, new Object[] { tableId }, rsp);
		// A relation that is not partitioned yields null, and no child query runs.
		if (partition == null) {
			return partition;
		}

		ResultSetProcessor<List<PgPartition>> rsp2 = new ResultSetProcessor<List<PgPartition>>() {

			@Override
			public List<PgPartition> process(ResultSet rs) throws SQLException {
				List<PgPartition> pgPartitions = new ArrayList<>();
				while (rs.next()) {
					PgPartition pgPartition = null;
					long partitionId = rs.getLong(1);
					boolean isPart = rs.getBoolean(2);

					// A child that is itself partitioned is loaded by recursion, so the returned
					// tree is as deep as the partition nesting.
					if (isPart) {
						pgPartition = doGetPartition(partitionId, quote, columnList, map);
					}

					if (pgPartition == null) {
						pgPartition = new PgPartition();
					}

					pgPartition.setPartitionName(rs.getString(3));

					// The bound text of a LIST child such as FOR VALUES IN ('a', 'b') becomes
					// VALUES ('a', 'b'); with no parenthesised group the whole text is wrapped.
					// RANGE keeps the full bound text, and HASH bounds are not stored.
					String interval = rs.getString(4);
					if (StringUtil.isNotEmpty(interval)) {
						if (partition.getPartitionType().equals("LIST")) {
							Matcher matcher = partitionPattern.matcher(interval);
							if (matcher.find()) {
								pgPartition.setCondition(new StringBuilder("VALUES ").append(matcher.group()).toString());
							} else {
								pgPartition.setCondition(new StringBuilder("VALUES (").append(interval).append(")").toString());
							}
						} else if (partition.getPartitionType().equals("RANGE")) {
							pgPartition.setCondition(interval);
						}
					}
					pgPartitions.add(pgPartition);
				}

				return pgPartitions;
			}
		};

		// Lists the direct children of the relation from PG_INHERITS, with each child's
		// partitioned flag, name and bound expression.
		String subPartitionSql = "SELECT I.INHRELID, I.ISPARTITION, C.RELNAME, C.EXPR FROM (SELECT INHRELID ,(INHRELID IN (SELECT PARTRELID FROM PG_PARTITIONED_TABLE))ISPARTITION FROM PG_INHERITS WHERE INHPARENT = ?) I LEFT JOIN (SELECT OID,RELNAME,PG_GET_EXPR(RELPARTBOUND,OID)EXPR FROM PG_CLASS) C ON I.INHRELID=C.OID";
		partition.setPartitions(super.select(subPartitionSql, new Object[] { tableId }, rsp2));

		return partition;
	}

	protected List<String> doGetColumnName(final long tableId, final String[] columnIdList) {

		ResultSetProcessor<List<String>> rsp = new ResultSetProcessor<List<String>>() {

			@Override
			public List<String> process(ResultSet rs) throws SQLException {
				// Attribute numbers are read as text to match the ids. The output follows
				// columnIdList order and skips ids with no row, so ids ["3","1"] give the names of
				// attributes 3 then 1.
				Map<String, String> columnIdMap = new HashMap<>();
				List<String> columnList = new ArrayList<>();
				while (rs.next()) {
					columnIdMap.put(rs.getString(1), rs.getString(2));
				}

				for (String columnId : columnIdList) {
					if (columnIdMap.containsKey(columnId)) {
						columnList.add(columnIdMap.get(columnId));
					}
				}

				return columnList;
			}
		};

		StringBuilder sql = new StringBuilder();
		sql.append("SELECT ATTNUM,ATTNAME FROM PG_ATTRIBUTE WHERE ATTRELID = ? AND ATTNUM");

		// A single id uses "=", and several use an IN list with one placeholder per id.
		if (columnIdList.length == 1) {
			sql.append(" = ? ");
		} else {
			sql.append(" IN ").append(doBuildInSql(columnIdList.length));
		}

		List<Object> paramList = new ArrayList<>();
		paramList.add(tableId);

		for (String id : columnIdList) {
			// The ids are bound as integers after the table OID; a non-numeric id throws
			// NumberFormatException.
			paramList.add(Integer.valueOf(id));
		}

		return super.select(sql.toString(), paramList, rsp);
	}

	private long getVersionNumber(Connection conn) {
		setConnection(conn);
		// If the query fails, the result stays 10, which every caller treats as older than version
		// 11.
		long versionNumber = 10;
		ResultSetProcessor<Long> rsProcessor = new ResultSetProcessor<Long>() {

			@Override
			public Long process(ResultSet rs) throws SQLException {
				if (rs.next()) {
					return rs.getLong(1);
				}
				return -1L;
			}
		};

		try {
			versionNumber = super.select("SHOW SERVER_VERSION_NUM", rsProcessor);
			// Integer division keeps only the major version: 110005 gives 11 and 90624 gives 9. An
			// empty result gives -1 / 10000, which is 0.
			versionNumber = versionNumber / 10000;
		} catch (Throwable e) {
			log.error(e.getMessage(), e);
		}
		return versionNumber;
	}

	@Override
	public MView[] getMViews(Session session, final String schema, List<TransformObjectFilter> filters, Function<MView, Boolean> func) {
		setConnection(session.getConnection());

		final List<MView> mviewList = new ArrayList<>();
		ResultSetProcessor<List<MView>> rsp = new ResultSetProcessor<List<MView>>() {

			@Override
			public List<MView> process(ResultSet rs) throws SQLException {
				List<MView> mviewList = new ArrayList<>();
				while (rs.next()) {
					MView mview = new MView();
					mview.setName(rs.getString(1));
					mview.setSchemaName(schema);

					if (isFiltered(mview, filters)) {
						continue;
					}

					if (null != func) {
						if (!func.apply(mview)) {
							break;
						}
					}
					mviewList.add(mview);
				}

				return mviewList;
			}
		};

		List<Object> params = new ArrayList<>();
		// Lists materialized views from PG_MATVIEWS for one schema; name filters are appended as
		// extra bound conditions.
		String sql = "SELECT MATVIEWNAME FROM PG_MATVIEWS WHERE SCHEMANAME = ?";
		params.add(schema);
		sql = sql + buildNameMatchSql(filters, "MATVIEWNAME", true, params);
		return super.select(sql, params, rsp, "postgresql.getMViews", new Object[] { schema }).toArray(new MView[mviewList.size()]);
	}
	

	@Override
	public void fillMViewInfo(Session session, MView[] mviews, List<Set<DbFillStrategy>> strategies) {
		setConnection(session.getConnection());

		ResultSetProcessor<Void> rsp = getMViewResultSetProcessor(session, mviews, (rs, mview) -> {
			// An unpopulated view, one created without data, gets the deferred build option; a
			// populated one gets the default. Column 4, the stored definition, becomes the
			// subquery.
			boolean isPopulated = rs.getBoolean(3);
			if (!isPopulated) {
				mview.setBuildOpt(MView.BUILD_OPT_DEFERRED);
			} else {
				mview.setBuildOpt(MView.BUILD_OPT_DEFAULT);
			}

			mview.setSubquery(rs.getString(4));
			return true;
		});

		List<Object> params = new ArrayList<Object>();
		StringBuilder mviewSQL = new StringBuilder();
		mviewSQL.append("SELECT SCHEMANAME, MATVIEWNAME, ISPOPULATED, DEFINITION FROM PG_MATVIEWS WHERE ");
		mviewSQL.append(buildWhereSql("schemaname", "matviewname", mviews, params));
		super.select(processFillSql("postgresql.fillMViewInfo", mviewSQL.toString(), mviews, params), params, rsp);

		// Comments are loaded only for views chosen for the FILL_COMMENT strategy, and the method
		// stops early when there are none.
		MView[] commentMViews = getNeedFillObjects(mviews, strategies, new DbFillStrategy[] { DbFillStrategy.FILL_COMMENT });

		if (commentMViews.length == 0) {
			return;
		}

		fillMViewComment(session, commentMViews);
	}

	private void fillMViewComment(Session session, final MView[] mviews) {

		setConnection(session.getConnection());
		for (final MView mview : mviews) {
			ResultSetProcessor<Void> rsp = new ResultSetProcessor<Void>() {

				@Override
				public Void process(ResultSet rs) throws SQLException {

					// Each row read overwrites the comment, so the last description returned is
					// the one kept.
					while (rs.next()) {
						mview.setComment(getString(session, rs, 1));
					}

					return null;
				}

			};

			String commentSQL = "SELECT DESCRIPTION FROM PG_CATALOG.PG_DESCRIPTION PG WHERE  OBJOID=(SELECT OID FROM PG_CATALOG.PG_CLASS WHERE RELNAMESPACE=(SELECT OID FROM PG_CATALOG.PG_NAMESPACE WHERE NSPNAME=?) AND RELNAME = ?)";
			super.select(sqlProperties.getProperty("postgresql.getMViewComment", commentSQL), new Object[] { mview.getSchemaName(), mview.getName() }, rsp);
		}
	}

	@Override
	public void fillTableUsed(Session session, Table[] tables) {
		setConnection(session.getConnection());

		ResultSetProcessor<Long> rsProcessor = new ResultSetProcessor<Long>() {

			@Override
			public Long process(ResultSet rs) throws SQLException {
				if (rs.next()) {
					return rs.getLong(1);
				}
				return -1L;
			}
		};

		// PG_RELATION_SIZE resolves the text argument to a relation on the server and returns the
		// size of its main data in bytes.
		String sql = "SELECT PG_RELATION_SIZE(?)";

		for (Table table : tables) {
			try {
				// The relation name is passed as "schema"."name" text. A failed lookup records 0 and
				// an empty result records -1.
				long used = select(sql, new Object[] { getDialect(session).getFullObjectName(null, table.getSchemaName(), table.getName()) }, rsProcessor);

				table.setUsed(used);

			} catch (Throwable e) {
				table.setUsed(0L);
			}
		}
	}

	@Override
	protected boolean fillTableTypeWhenFillInfo() {
		return true;
	}

	@Override
	public void fillTableInfoSummary(Session session, Table[] tables, Set<DbFillStrategy> tableInfoStrategies) {
		// The base summary runs first. The unique-key pass below runs only when
		// FILL_CONSTRAINT_INFO is requested.
		super.fillTableInfoSummary(session, tables, tableInfoStrategies);
		
		if(tableInfoStrategies == null || tableInfoStrategies.size() == 0) {
			return;
		}
		
		if (tableInfoStrategies.contains(DbFillStrategy.FILL_CONSTRAINT_INFO)) {
			// Below version 11, fillTableInfo here never calls fillTableType, so OIDs are loaded
			// by doFillTmpId before unique keys are matched by OID.
			long versionNumber = getVersionNumber(session.getConnection());
			if(versionNumber < 11) {
				doFillTmpId(session, tables);
			}

			doFillEstimateUniqueKeys(session, tables);
		}
	}

	private void doFillTmpId(final Session session, final Table[] tables) {
		setConnection(session.getConnection());

		ResultSetProcessor<Void> rsp = new ResultSetProcessor<Void>() {
			public Void process(ResultSet rs) throws SQLException {
				// Uses the same case-aware schema-and-name key as fillTableType, and skips rows
				// for relations outside the batch.
				Map<Object, Table> map = toMap(tables, t -> getKey(t.getSchemaName(), t.getName(), ignoreCase(session)));
				while (rs.next()) {
					String schemaName = rs.getString(1);
					String tableName = rs.getString(2);

					//忽略大小写做匹配key
					String key = getKey(schemaName, tableName, ignoreCase(session));
					if(map.get(key) == null) {
						continue;
					}
					map.get(key).setTmpObjId(rs.getLong(3));
				}
				return null;
			}
		};
		List<Object> params = new ArrayList<Object>();
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT N.NSPNAME,C.RELNAME,C.OID FROM PG_CLASS C LEFT JOIN PG_NAMESPACE N ON C.RELNAMESPACE=N.OID WHERE ");
		sql.append(buildWhereSql("N.NSPNAME", "C.RELNAME", tables, params));
		// The override key for this query is kingbase.fillTmpId.
		super.select(processFillSql("kingbase.fillTmpId", sql.toString(), tables, params), params.toArray(), rsp);
	}
	
	private void doFillEstimateUniqueKeys(final Session session, final Table[] tables) {

		setConnection(session.getConnection());

		ResultSetProcessor<Void> rsp = new ResultSetProcessor<Void>() {
			public Void process(ResultSet rs) throws SQLException {
				Map<Long, List<UniqueKey>> ukMap = new HashMap<>();
				Map<Long, Table> tableMap = new HashMap<>();
				// Tables are indexed by the OID stored in tmpObjId, and constraint rows are
				// matched back through that OID.
				for (Table table : tables) {
					tableMap.put(table.getTmpObjId(), table);
				}
				
				while (rs.next()) {
					Long objId = rs.getLong(1);
					if (!tableMap.containsKey(objId)) continue;
					String uniqueKeyName = rs.getString(2);
					Table table = tableMap.get(objId);
					UniqueKey uk = new UniqueKey();
					uk.setSchemaName(table.getSchemaName());
					uk.setTableName(table.getName());
					uk.setName(uniqueKeyName);
					// A unique index named like the constraint, compared without case, gives the
					// unique key its columns and is removed from the table's unique index list.
					// Other unique indexes stay.
					if(table.getUniqueIndicies() != null && table.getUniqueIndicies().length > 0) {
						List<Index> indexes = new ArrayList<>();
						for(Index index : table.getUniqueIndicies()) {
							if(CStringUtil.equalsIgnoreCase(uniqueKeyName, index.getIndexName())) {
								uk.setColumnIndices(index.getColumnIndicies());
								uk.setColumnNames(index.getColumnNames());
							} else {
								indexes.add(index);
							}
						}
						table.setUniqueIndicies(indexes.toArray(new Index[0]));
					}

					// A constraint with no matching unique index has no columns and is dropped.
					if(uk.getColumnNames() == null || uk.getColumnNames().length == 0) continue;
					Long key = table.getTmpObjId();
					if (ukMap.get(key) == null) {
						ukMap.put(key, new ArrayList<UniqueKey>());
					}
					ukMap.get(key).add(uk);
				}
				
				// Every table in the batch has its unique keys replaced; a table with no matched
				// constraint gets null.
				for(Table table : tables) {
					Long key = table.getTmpObjId();
					List<UniqueKey> ukList = ukMap.get(key);
					if(ukList == null) {
						table.setUniqueKey(null);
					} else {
						table.setUniqueKey(ukList.toArray(new UniqueKey[0]));
					}
				}

				return null;
			}
		};

		List<Object> params = new ArrayList<Object>();
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT CONRELID,CONNAME FROM PG_CONSTRAINT WHERE ");
		sql.append(buildWhereOidSql("CONRELID", tables, params));
		// Only unique constraints (CONTYPE 'u') are read; primary keys are not included.
		sql.append(" AND CONTYPE='u'");

		super.select(processFillSql("kingbase.fillUniqueKey", sql.toString(), tables, params), params.toArray(), rsp);
	}

	@Override
	protected void fillColumnByDbMetaDataRs(Session session, Column column, ResultSet rs) throws SQLException {
		super.fillColumnByDbMetaDataRs(session, column, rs);

		// Position 23 is IS_AUTOINCREMENT in the JDBC getColumns result. An identity column
		// without a default gets "schema"."table_column_seq".nextval, so public, orders and id
		// give "public"."orders_id_seq".nextval.
		boolean isIndentity = "YES".equalsIgnoreCase(rs.getString(23));
		if (isIndentity && StringUtil.isEmpty(column.getDefaultValue())) { // 自增列
			String schemaName = rs.getString(2);
			String tableName = rs.getString(3);
			
			StringBuffer str = new StringBuffer();
			str.append("\"").append(schemaName).append("\".\"");
			str.append(tableName).append("_").append(column.getColumnName()).append("_seq");
			str.append("\".nextval");
			
			column.setDefaultValue(str.toString());
		}

		// Only servers above version 11 read position 24, IS_GENERATEDCOLUMN, to mark generated
		// columns. A result without that column is ignored. The version query runs once for every
		// column filled.
		if (this.getVersionNumber(this.getConnection()) > 11L) {
			try {
				column.setVirtual("YES".equalsIgnoreCase(rs.getString(24)));
			} catch (SQLException e) {
			}
		}
	}

	@Override
	protected void doFillIndex(Table table, Index[] indicies) {
		// fillFbi runs first, so expression indexes already carry their expression and fbi flag
		// when the base method processes them.
		fillFbi(table, indicies);
		super.doFillIndex(table, indicies);
		// This pass looks for full-text search columns inside the non-unique indexes that have an
		// expression.
		if (table.getNonUniqueIndicies() != null) {
			for (Index index : table.getNonUniqueIndicies()) {
				if (StringUtil.isEmpty(index.getExpression()))
					continue;
				Map<String, String> tsvectorMap = new HashMap<String, String>();
				Column[] columns = index.getIndexColumns();
				if (columns == null || columns.length == 0) {
					continue;
				}

				boolean findFullContext = false;
				for (Column column : columns) {
					if (findFullContext) {
						break;
					}
					try {
						String columnName = column.getColumnName();
						// Names that contain a "::" cast are normalised by PostgreSQLTransform; if
						// that fails, the original name is kept.
						if (columnName.indexOf("::") != -1) {
							try {
								columnName = PostgreSQLTransform.transformFullContextColumn(columnName);
							} catch (Exception e) {
							}
						}

						Matcher m = contextPattern.matcher(columnName);
						if (m.find()) {
							// The first 12 characters ("to_tsvector(") and the final ")" are cut
							// off. "to_tsvector('english', body)" becomes "'english', body", which
							// splits into the English lexer and column "body". Only exactly two
							// comma parts count.
							String exp = columnName.substring(("to_tsvector(").length(), columnName.length() - (")").length());
							String[] exps = exp.split(",");
							if (exps.length == 2) {
								if (StringUtil.equalsIgnoreCase(exps[0], "'english'")) {
									index.setContextLexerType(Index.ENGLISH_LEXER);
								} else if (StringUtil.equalsIgnoreCase(exps[0], "'chinese_zh'")) {
									index.setContextLexerType(Index.CHINESE_LEXER);
								}

								// The first full-text column found marks the index as full text
								// and ends the scan of its remaining columns.
								index.setFullText(true);
								findFullContext = true;
								// When the whole expression is just this column, the expression is
								// cleared so that the index is described by the plain column.
								if (CStringUtil.equals(column.getColumnName(), index.getExpression())) {
									index.setExpression(null);
								}
								// Maps the original expression name to the plain column name so
								// that the name list below can be rewritten the same way.
								tsvectorMap.put(column.getColumnName(), exps[1].trim());
								column.setColumnName(exps[1].trim());
							}
						}
					} catch (Exception e) {
					}
				}

				// replace the full-text expressions in the index column names with the plain column names
				String[] columnNames = index.getColumnNames();
				if (findFullContext && columnNames != null) {
					for (int i = 0; i < columnNames.length; i++) {
						if (tsvectorMap.get(columnNames[i]) != null) {
							columnNames[i] = tsvectorMap.get(columnNames[i]);
						}
					}
				}
			}
		}
	}

	private void fillFbi(Table table, Index[] indices) {
		// With no indexes there is nothing to mark, and no query runs.
		if (indices == null || indices.length == 0)
			return;
		ResultSetProcessor<Object> rsp = new ResultSetProcessor<Object>() {

			@Override
			public Object process(ResultSet rs) throws SQLException {
				// Rows with no expression belong to plain column indexes and are skipped. Index
				// names are compared exactly, including case.
				while (rs.next()) {
					String expression = rs.getString(2);
					if (StringUtil.isEmpty(expression))
						continue;
					String indexName = rs.getString(1);
					for (Index index : indices) {
						if (index.getIndexName().equals(indexName)) {
							index.setFbi(true);
							index.setExpression(expression);
							break;
						}
					}
				}
				return null;
			}
		};
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT ");
		sql.append("INDEXES.INDEXNAME AS INDEX_NAME, ");
		sql.append("PG_GET_EXPR(IDX.INDEXPRS,IDX.INDRELID) AS INDEX_COLUMN_EXPRESSION ");
		sql.append("FROM PG_INDEXES INDEXES ");
		// Each PG_INDEXES row is matched to its PG_CLASS entry by name within the same schema,
		// then joined to PG_INDEX for the key expressions.
		sql.append("JOIN PG_CLASS TBL ON INDEXES.INDEXNAME = TBL.RELNAME ");
		sql.append("AND TBL.RELNAMESPACE = (SELECT OID FROM PG_NAMESPACE WHERE NSPNAME = INDEXES.SCHEMANAME) ");
		sql.append("JOIN PG_INDEX IDX ON IDX.INDEXRELID = TBL.OID ");
		// The join with PG_ATTRIBUTE gives one row per index attribute, so an index can appear
		// several times; repeated rows just set the same values again.
		sql.append("JOIN PG_ATTRIBUTE ATT ON ATT.ATTRELID = TBL.OID ");
		sql.append("WHERE INDEXES.SCHEMANAME = ? AND INDEXES.TABLENAME = ?");
		super.select(sqlProperties.getProperty("postgresql.fillFbi", sql.toString()), new Object[] { table.getSchemaName(), table.getName() }, rsp);

	}
	
	@Override
	public void fillColumns(Session session, Table[] tables, boolean[] createTables) {
		setConnection(session.getConnection());
		
		// The base class fills the columns first; the steps below adjust the result.
		super.fillColumns(session, tables, createTables);
		
		List<Table> needCreateTables = new ArrayList<>();
		for(int i = 0; i < tables.length; i++) {
			Table table = tables[i];
			// A table that came back with no columns is passed to noColumnWhenFillTable.
			if(table.getColumns().length == 0) {
				noColumnWhenFillTable(table);
			}
			
			boolean existColumnTypeNameInterval = false;
			for (Column column : table.getColumns()) {
				// char, bpchar and varchar columns are flagged as character types.
				if("char".equalsIgnoreCase(column.getColumnTypeName()) || "bpchar".equalsIgnoreCase(column.getColumnTypeName()) || "varchar".equalsIgnoreCase(column.getColumnTypeName())) {
					column.setChar(true);
				}

				if (StringUtil.equalsIgnoreCase(column.getColumnTypeName(), "interval")) {
					existColumnTypeNameInterval = true;
				}
			}

			// createTables runs parallel to tables. Only tables flagged there that contain an
			// interval column need the second query.
			if (createTables[i] && existColumnTypeNameInterval) {
				needCreateTables.add(table);
			}
		}
		
		if (needCreateTables.size() == 0) {
			return;
		}
		
		try {
			ResultSetProcessor<Boolean> rsp = new ResultSetProcessor<Boolean>() {
				public Boolean process(ResultSet rs) throws SQLException {
					String columnTypeName = "";
					int i = 0;
					Map<Object, Table> map = toMap(tables, t -> getKey(t.getSchemaName(), t.getName(), ignoreCase(session)));
					Map<String, Integer> columnCountMap = new HashMap<>();
					while (rs.next()) {
						String schema = rs.getString(1);
						String name = rs.getString(2);
						String key = getKey(schema, name, ignoreCase(session));
						Table table = map.get(key);
						if (table == null) continue;
						// A per-table counter starts at -1, so a table's first row maps to column
						// 0 and its third row to column 2. This relies on the ORDER BY listing
						// columns in the same order as table.getColumns().
						if (columnCountMap.get(key) == null) columnCountMap.put(key, -1);
						columnCountMap.put(key, columnCountMap.get(key) + 1);
						i = columnCountMap.get(key);
						Column[] columns = table.getColumns();
						columnTypeName = columns[i].getColumnTypeName();
						
						int datetime_precision = rs.getInt(5);
						String interval_type = rs.getString(6);
						// An interval with a field restriction, such as INTERVAL_TYPE "DAY TO
						// SECOND" with precision 3, becomes type "INTERVAL DAY TO SECOND" with
						// precision -1 and scale 3. A plain interval has no INTERVAL_TYPE and is
						// left unchanged.
						if (columnTypeName.equalsIgnoreCase("interval") && StringUtil.isNotEmpty(interval_type)) {
							columns[i].setPrecision(-1);
							columns[i].setScale(datetime_precision);
							int precisionPos = interval_type.indexOf("(");
							columnTypeName = precisionPos != -1 ? interval_type.substring(0, precisionPos) : interval_type;
							columnTypeName = new StringBuilder("INTERVAL ").append(columnTypeName).toString();
							columns[i].setColumnTypeName(columnTypeName);
						}
					}
					columnCountMap.clear();
					return true;
				}
			};
			
			List<Object> params = new ArrayList<>();
			StringBuilder sql = new StringBuilder(64);
			sql.append("SELECT TABLE_SCHEMA, TABLE_NAME, COLUMN_NAME,DATA_TYPE, DATETIME_PRECISION, INTERVAL_TYPE FROM INFORMATION_SCHEMA.COLUMNS WHERE ");
			sql.append(buildWhereSql("TABLE_SCHEMA", "TABLE_NAME", needCreateTables.toArray(new Table[0]), params));
			sql.append(" ORDER BY TABLE_SCHEMA, TABLE_NAME, ORDINAL_POSITION");
			// The query covers only the tables that need it. A DataAccessException is ignored, and
			// the base-filled type names remain.
			super.select(processFillSql("postgresql.getIntervalType", sql.toString(), needCreateTables.toArray(new Table[0]), params), params.toArray(), rsp);
		} catch (DataAccessException e) {
		}
	}

}
