/*
 * Reads DB2 catalog metadata for a transfer tool and fills it into the shared model objects:
 * tables, views, sequences, keys, checks, triggers, materialized views, procedures and functions,
 * plus server configuration for size estimates. Most fill methods follow one pattern: bind the
 * session's connection with setConnection, build a catalog query whose WHERE clause and bind list
 * come from buildWhereSql over the batch of objects, let processFillSql or sqlProperties supply
 * override SQL under a "db2.*" key, and hand rows to a ResultSetProcessor that matches each row
 * back to an object through getKey. Procedure and function definitions are fetched by catalog id,
 * so fillPfInfo must resolve missing ids with fillObjectOid before the definition queries run.
 */
package com.norrolix.dts.core.service.db;

import com.norrolix.common.cutil.CStringUtil;
import com.norrolix.common.persistence.dao.DataAccessException;
import com.norrolix.common.persistence.jdbc.ResultSetProcessor;
import com.norrolix.common.persistence.model.SQLTable;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.Constant;
import com.norrolix.dts.core.dialect.Dialect;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.model.DbFillStrategy;
import com.norrolix.dts.core.model.ForeignKey;
import com.norrolix.dts.core.model.ItemType;
import com.norrolix.dts.core.model.MView;
import com.norrolix.dts.core.model.Procedure;
import com.norrolix.dts.core.model.Sequence;
import com.norrolix.dts.core.model.Table;
import com.norrolix.dts.core.model.TransformObject;
import com.norrolix.dts.core.model.TransformObjectFilter;
import com.norrolix.dts.core.model.Trigger;
import com.norrolix.dts.core.model.UniqueKey;
import com.norrolix.dts.core.model.estimate.EstimateDbConfigParam;
import com.norrolix.dts.core.model.estimate.EstimateTableInfoType;
import com.norrolix.dts.core.service.BaseDbService;
import com.norrolix.dts.core.session.DTSSession;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

/**
 * DB2 implementation of BaseDbService; each method fills or returns model objects for one object
 * kind, and shares no state of its own beyond the connection that each method sets before
 * querying.
 */
public class DB2DbService extends BaseDbService {

	@Override
	protected void fillViewDefinition(Session session, Table[] views, boolean containSub) throws DataAccessException {
		// Every public entry point rebinds the base service to this session's connection before
		// calling select, because the inherited select methods run on whatever connection was set
		// last.
		setConnection(session.getConnection());
		ResultSetProcessor<Void> rsp = getDefineResultSetProcessor(session, views);
		List<Object> params = new ArrayList<Object>();
		StringBuffer viewSQL = new StringBuffer();
		// Rows carry CREATOR and NAME first so the shared define processor can map each TEXT back
		// to its view; the processFillSql key lets configuration replace the whole statement.
		viewSQL.append("SELECT CREATOR,NAME,TEXT FROM SYSIBM.SYSVIEWS WHERE ");
		viewSQL.append(buildWhereSql("CREATOR", "NAME", views, params));
		super.select(processFillSql("db2.fillViewDefinition", viewSQL.toString(), views, params), params, rsp);
	}

	@Override
	protected String getKey(String schema, String name, boolean ignoreCase) {
		// Schema names read from DB2 catalog columns can carry trailing blanks, so the schema is
		// right-trimmed before building the lookup key; "APP  " and "APP" then map to the same
		// object.
		return super.getKey(StringUtil.rightTrim(schema), name, ignoreCase);
	}

	/**
	 * Returns the view's TEXT for one schema and name, or an empty string when the catalog has no
	 * matching row.
	 */
	public String getViewDefinition(Session session, Table view) throws DataAccessException {
		setConnection(session.getConnection());
		ResultSetProcessor<String> rsp = new ResultSetProcessor<String>() {
			@Override
			public String process(ResultSet rs) throws SQLException {
				String viewDefinition = "";
				if (rs != null && rs.next()) {
					viewDefinition = getString(session, rs, 1);
				}
				return viewDefinition;
			}
		};

		String viewSQL = "SELECT TEXT FROM SYSIBM.SYSVIEWS WHERE  CREATOR =? AND NAME = ?";
		// The literal SQL is only the fallback; a "db2.getViewDefinition" entry in sqlProperties
		// replaces it, and must keep the two bind parameters in the same order.
		return super.select(sqlProperties.getProperty("db2.getViewDefinition", viewSQL),
				new Object[] { view.getSchemaName(), view.getName() }, rsp);
	}

	@Override
	public Sequence[] getSequences(Session session, final String schemaName, List<TransformObjectFilter> filters,
			Function<Sequence, Boolean> func) {
		setConnection(session.getConnection());
		final List<Sequence> sequenceList = new ArrayList<Sequence>();
		// Builds a fresh list per result set; a filtered sequence is skipped, and a callback
		// returning false stops reading, keeping only the sequences already added.
		ResultSetProcessor<List<Sequence>> rsp = new ResultSetProcessor<List<Sequence>>() {
			@Override
			public List<Sequence> process(ResultSet rs) throws SQLException {
				List<Sequence> sequenceList = new ArrayList<Sequence>();
				while (rs.next()) {
					Sequence sequence = new Sequence();
					sequence.setSchemaName(schemaName);
					sequence.setName(rs.getString(1));
					if (isFiltered(sequence, filters)) {
						continue;
					}
					if (func != null) {
						if (!func.apply(sequence)) {
							break;
						}
					}
					sequenceList.add(sequence);
				}
				return sequenceList;
			}
		};

		List<Object> params = new ArrayList<Object>();
		// Rows whose SEQTYPE is 'I' are left out; the name filters append extra conditions and
		// their bind values after the schema parameter.
		String sql = "SELECT SEQNAME FROM SYSIBM.SYSSEQUENCES WHERE SEQTYPE!='I' AND SEQSCHEMA =?";
		params.add(schemaName);
		sql += buildNameMatchSql(filters, "SEQNAME", true, params);
		// The overload with the "db2.getSequences" key and the single-schema argument array lets
		// configured SQL take over with only the schema bound.
		return super
				.select(sql, params, rsp, "db2.getSequences", new Object[] { schemaName })
				.toArray(new Sequence[sequenceList.size()]);
	}

	@Override
	protected String getCurrentSequenceValue(Session session, Sequence sequence, ResultSet rs) throws SQLException {
		if (!sequence.isCache()) {
			String curValue = rs.getString(10);
			return curValue == null ? sequence.getStart() : curValue;
		}
		setConnection(session.getConnection());
		Dialect dialect = ((DTSSession) session).getDialect();
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT PREVVAL FOR ").append(dialect.getFullObjectName(null, sequence.getSchemaName(), sequence.getName()));
		sql.append(" FROM SYSIBM.SYSDUMMY1");

		SQLTable result = null;
		try {
			result = super.select(sqlProperties.getProperty("db2.getCurrentSequenceValue", sql.toString()));
		} catch (DataAccessException dae) {
			// The cause is assumed to be an SQLException; any error code other than -845 gives up
			// and returns the value already held on the sequence.
			SQLException sqle = (SQLException) dae.getCause();
			if (sqle.getErrorCode() != -845) {
				return sequence.getCurValue();
			}
			// 序列没被使用过，需要用NEXTVAL=START+INCREMENT获取当前值
			sql = new StringBuilder();
			// Only the -845 case reaches this second query, which advances the sequence with
			// NEXTVAL and returns that value; a failure here also falls back to the held current
			// value.
			sql.append("SELECT NEXTVAL FOR").append(dialect.getFullObjectName(null, sequence.getSchemaName(), sequence.getName()));
			sql.append(" FROM SYSIBM.SYSDUMMY1 ");
			try {
				result = super.select(sqlProperties.getProperty("db2.getNextSequenceValue",
						sql.toString()));
			} catch (DataAccessException e) {
				return sequence.getCurValue();
			}
		}
		// Result comes from the first row and first column of whichever query succeeded, converted
		// with toString.
		return result.getRow(0).getValue(0).toString();
	}

	@Override
	public void fillSequenceInfo(Session session, final Sequence[] sequences, List<Set<DbFillStrategy>> strategies) {
		setConnection(session.getConnection());
		List<Object> params = new ArrayList<Object>();
		StringBuilder sql = new StringBuilder();
		// The column order is fixed because the shared sequence processor and the lambda below
		// read by position: 7 is CYCLE, 8 CACHE, 9 ORDER, 10 LASTASSIGNEDVAL.
		sql.append(
				"SELECT SEQSCHEMA,SEQNAME, START,INCREMENT,MAXVALUE,MINVALUE,CYCLE,CACHE,ORDER,LASTASSIGNEDVAL FROM SYSIBM.SYSSEQUENCES WHERE ");
		sql.append(buildWhereSql("SEQSCHEMA", "SEQNAME", sequences, params));
		super.select(processFillSql("db2.fillSequenceInfo", sql.toString(), sequences, params), params.toArray(),
				getSequenceResultSetProcessor(session, sequences, (rs, sequence) -> {
					sequence.setCycle("Y".equalsIgnoreCase(rs.getString(7)));
					long cache = rs.getLong(8);
					// ORDER is trimmed before comparison, so a padded "Y " still counts as
					// ordered.
					sequence.setOrder(rs.getString(9).trim().equalsIgnoreCase("Y"));
					// db2 序列 cache属性默认为false;且cache缓存大小最小值为2，1为不缓存缓存大小
					sequence.setCache(cache > 1);
					sequence.setCacheExp(cache + "");
					sequence.setLastNumber(rs.getString(10));
					return true;
				}, strategies));
	}

	@Override
	public void fillCheckInfo(final Session session, final Table[] tables) throws DataAccessException {
		setConnection(session.getConnection());
		List<Object> params = new ArrayList<Object>();
		StringBuilder checkSQL = new StringBuilder();
		checkSQL.append("SELECT TBCREATOR,TBNAME, NAME,TEXT FROM SYSIBM.SYSCHECKS WHERE ");
		checkSQL.append(buildWhereSql("TBCREATOR", "TBNAME", tables, params));
		// Only rows with TYPE 'C' are loaded as check constraints; rows of type 'S' are read
		// separately by getVirtualExp to recover generated-column expressions.
		checkSQL.append(" AND  TYPE ='C'");
		super.select(processFillSql("db2.fillCheckInfo", checkSQL.toString(), tables, params), params.toArray(),
				getCheckResultSetProcessor(session, tables, null, true));
	}

	@Override
	public void fillColumns(final Session session, final Table[] tables, final boolean[] createTables)
			throws DataAccessException {
		setConnection(session.getConnection());
		List<Table> needCreateTables = new ArrayList<Table>();
		for (int i = 0; i < tables.length; i++) {
			Table table = tables[i];
			List<Column> columnList = super.getColumnsByRsMetaData(session, table);
			table.setColumns(columnList.toArray(new Column[columnList.size()]));
			// A table whose metadata yields no columns is reported through noColumnWhenFillTable
			// before the loop moves on.
			if (table.getColumns().length == 0) {
				noColumnWhenFillTable(table);
			}
			if (createTables[i]) {
				needCreateTables.add(table);
			}
		}
		if (needCreateTables.size() == 0) {
			return;
		}
		try {
			ResultSetProcessor<Column[]> rsp = new ResultSetProcessor<Column[]>() {
				@Override
				public Column[] process(ResultSet rs) throws SQLException {
					// The map is built inside process so lookups use the session's case rule; rows
					// for tables not in the batch are skipped.
					Map<Object, Table> map = toMap(tables,
							t -> getKey(t.getSchemaName(), t.getName(), ignoreCase(session)));
					while (rs.next()) {
						String schema = rs.getString(1);
						String name = rs.getString(2);
						Table table = map.get(getKey(schema, name, ignoreCase(session)));
						if (table == null) {
							continue;
						}
						String columnName = rs.getString(3);
						String columnDefault = getString(session, rs, 4);
						int columnIndex = 0;
						boolean columnNameFound = false;
						Column[] columns = table.getColumns();
						// Columns are matched by case-insensitive name; a catalog column that the
						// metadata pass did not return is ignored.
						for (int i = 0; i < columns.length; i++) {
							if (columns[i].getColumnName().equalsIgnoreCase(columnName)) {
								columnIndex = i;
								columnNameFound = true;
								break;
							}
						}
						if (columnNameFound) {
							columns[columnIndex].setDefaultValue(columnDefault);
							String generated = rs.getString(5);
							// GENERATED 'A' on a non-identity column marks it virtual, and its
							// default value is replaced by the expression that getVirtualExp
							// recovers from the check catalog, which may be null if no matching
							// check is found.
							if (!columns[columnIndex].isIdentity() && (generated != null && generated.equals("A"))) {
								columns[columnIndex].setVirtual(true);
								columns[columnIndex].setDefaultValue(getVirtualExp(session, table, columnName));
							}
							String rowChangeTimeStamp = rs.getString(6);
							// A row-change timestamp column with a non-empty GENERATED value stops
							// being identity, is flagged on-update-now, and gets a synthesized
							// trigger named from "TRG_" plus the upper-cased table name;
							// setTriggers replaces the table's trigger array with this single
							// trigger.
							if (rowChangeTimeStamp != null && rowChangeTimeStamp.equalsIgnoreCase("Y")
									&& StringUtil.isNotEmpty(generated)) {
								columns[columnIndex].setIdentity(false);
								columns[columnIndex].setOnUpdateNow(true);
								Trigger trigger = new Trigger();
								trigger.setEnabled(true);
								trigger.setName(
										Constant.getDtsName(new StringBuilder("TRG_").append(name.toUpperCase()).toString(), false));
								trigger.setSchemaName(schema);
								trigger.setBodyDefinition(getTriggerBody(trigger.getName(), table, columns[columnIndex]));
								table.setTriggers(new Trigger[] { trigger });
							}
						}
					}
					return null;
				}
			};
			List<Object> params = new ArrayList<Object>();
			StringBuilder sql = new StringBuilder(
					"SELECT TABSCHEMA,TABNAME,COLNAME, DEFAULT,GENERATED,ROWCHANGETIMESTAMP FROM SYSCAT.COLUMNS WHERE ");
			sql.append(buildWhereSql("TABSCHEMA", "TABNAME", needCreateTables.toArray(new Table[0]), params));
			// Any DataAccessException from this second query is swallowed, so tables keep the
			// columns already filled from metadata but lose defaults and generated-column details.
			super.select(processFillSql("db2.fillColumnInfo", sql.toString(), tables, params), params.toArray(), rsp);
		} catch (DataAccessException e) {
			// ignore exception, this sql fill default value & on_update_now properties, no need to
			// block replication
		}
	}

	/**
	 * Builds trigger body text that assigns SYSDATE to the given column through :NEW before each
	 * insert or update of the table; the name argument is not used in the text.
	 */
	protected String getTriggerBody(String name, Table table, Column column) {
		StringBuilder triggerBody = new StringBuilder();
		triggerBody.append(StringUtil.LINE_SEPARATOR).append("BEFORE UPDATE OR INSERT ON ").append(table.getFullObjectName())
				.append(StringUtil.LINE_SEPARATOR);
		triggerBody.append("FOR EACH ROW \r\n");
		triggerBody.append("BEGIN \r\n");
		triggerBody.append("    :NEW.").append(column.getColumnName()).append(":=SYSDATE ;\r\n");
		triggerBody.append("END;\r\n");
		return triggerBody.toString();
	}

	/**
	 * Recovers the expression of a generated column from a type 'S' row in SYSIBM.SYSCHECKS for
	 * the table, returning the part after the first '=' when the part before it is exactly the
	 * quoted column name, else null.
	 */
	private String getVirtualExp(final Session session, final Table table, final String colName) throws DataAccessException {
		setConnection(session.getConnection());
		Dialect dialect = ((DTSSession) session).getDialect();
		// 虚拟校验的表达式含有关键字列名会出现问题，例如(id+sex) 当前获取为错误的表达式id+level
		final String fullColName = new StringBuilder(String.valueOf(dialect.getQuote()))
				.append(SQLUtil.processDoubleQuoteOfName(colName)).append(dialect.getQuote()).toString();

		ResultSetProcessor<String> rsp = new ResultSetProcessor<String>() {
			@Override
			public String process(ResultSet rs) throws SQLException {
				String check = null;
				while (rs.next()) {
					check = getString(session, rs, 1);
					// 解析表达式 LEVEL =COL2 否则检查下一个
					if (check == null || !check.contains("=")) {
						check = null;
						continue;
					}
					int index = check.indexOf("=");
					if (!check.substring(0, index).trim().equals(fullColName)) {
						check = null;
						continue;
					}
					check = check.substring(index + 1).trim();
					break;
				}
				return check;
			}
		};
		StringBuilder checkSQL = new StringBuilder(
				"SELECT TEXT  FROM SYSIBM.SYSCHECKS WHERE  TBCREATOR = ? AND  TBNAME=?  AND TYPE ='S' AND TEXT LIKE '%")
				.append(fullColName.replace("'", "''")).append("%' ");
		return super.select(sqlProperties.getProperty("db2.getVirtualEx", checkSQL.toString()),
				new Object[] { table.getSchemaName(), table.getName() }, rsp);
	}

	@Override
	protected long[] getSeedAndIncrement(Session session, Table table, Column col) throws SQLException {
		// Both values default to 1, which is what the method returns when the identity catalog has
		// no row for this column.
		long seed = 1, incr = 1;
		String sql = null;
		SQLTable result = null;
		sql = "SELECT START, INCREMENT FROM SYSCAT.COLIDENTATTRIBUTES WHERE TABSCHEMA=? AND TABNAME=? AND COLNAME=? ";
		result = super.select(sqlProperties.getProperty("db2.getSeedAndIncrement", sql),
				new Object[] { table.getSchemaName(), table.getName(), col.getColumnName() });
		if (result.getRowCount() > 0) {
			// Catalog values are read through toString and parsed as long, so START 100 and
			// INCREMENT 5 give {100, 5}.
			seed = Long.parseLong(result.getRow(0).getValue(0).toString());
			incr = Long.parseLong(result.getRow(0).getValue(1).toString());
		}
		return new long[] { seed, incr };
	}

	@Override
	public void fillUniqueKeys(final Session session, final Table[] tables) throws DataAccessException {
		setConnection(session.getConnection());
		ResultSetProcessor<Void> rsp = new ResultSetProcessor<Void>() {
			@Override
			public Void process(ResultSet rs) throws SQLException {
				// Groups rows into table key, then constraint name, then column list; because the
				// query orders by COLSEQ, each list holds columns in key order.
				Map<String, Map<String, List<String>>> tabUkMaps = new HashMap<String, Map<String, List<String>>>();
				while (rs.next()) {
					String sch = rs.getString(1);
					String tab = rs.getString(2);
					String key = getKey(sch, tab, ignoreCase(session));
					if (tabUkMaps.get(key) == null) {
						tabUkMaps.put(key, new HashMap<String, List<String>>());
					}
					String name = rs.getString(3);
					if (tabUkMaps.get(key).get(name) == null) {
						tabUkMaps.get(key).put(name, new ArrayList<String>());
					}
					tabUkMaps.get(key).get(name).add(rs.getString(4));

				}
				for (Table table : tables) {
					String key = getKey(table.getSchemaName(), table.getName(), ignoreCase(session));

					Map<String, List<String>> ukMap = tabUkMaps.get(key);
					// Tables with no unique constraint rows keep whatever unique keys they already
					// had; the rest get one UniqueKey per constraint, in HashMap iteration order.
					if (ukMap == null || ukMap.size() == 0) {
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
		StringBuilder sql = new StringBuilder(64);
		sql.append(
				"SELECT C.TBCREATOR,C.TBNAME, C.NAME,K.COLNAME FROM SYSIBM.SYSTABCONST C ,SYSIBM.SYSKEYCOLUSE K WHERE C.CONSTRAINTYP='U' ");
		sql.append(" AND ");
		sql.append(buildWhereSql("C.TBCREATOR", "C.TBNAME", tables, params));
		// The join on constraint name, creator and table name ties each key column to its
		// constraint; ORDER BY K.COLSEQ drives the column order described above.
		sql.append(" AND K.CONSTNAME=C.NAME AND K.TBCREATOR=C.TBCREATOR AND K.TBNAME=C.TBNAME ORDER BY K.COLSEQ");
		super.select(processFillSql("db2.fillUniqueKeys", sql.toString(), tables, params), params.toArray(), rsp);
	}

	@Override
	public void fillPrimaryKey(Session session, Table[] tables) throws DataAccessException {
		setConnection(session.getConnection());
		List<Object> params = new ArrayList<Object>();
		StringBuilder sql = new StringBuilder(128);
		sql.append(
				"SELECT T.TABSCHEMA,T.TABNAME, K.CONSTNAME, K.COLSEQ, K.COLNAME FROM SYSCAT.KEYCOLUSE K, SYSCAT.TABCONST T ");
		sql.append(" WHERE K.CONSTNAME = T.CONSTNAME AND T.TYPE='P' AND ");
		sql.append(buildWhereSql("T.TABSCHEMA", "T.TABNAME", tables, params));
		// Primary key columns are ordered by COLSEQ so the shared processor can append them in key
		// order; columns 4 and 5 carry position and column name.
		sql.append(" AND K.TABNAME = T.TABNAME AND K.TABSCHEMA = T.TABSCHEMA ORDER BY K.COLSEQ");
		super.select(processFillSql("db2.getPrimaryKey", sql.toString(), tables, params), params.toArray(),
				getPrimaryKeyResultSetProcessor(session, tables, null));
	}

	@Override
	public void fillForeignKeys(final Session session, final Table[] tables) {
		setConnection(session.getConnection());
		ResultSetProcessor<Void> rsp = getForeignKeyResultSetProcessor(session, tables,
				(ResultSet rs, ForeignKey foreignKey) -> {
					// Column 9 is T.ENFORCED; "Y" in any case marks the foreign key valid,
					// anything else invalid.
					foreignKey.setValid("Y".equalsIgnoreCase(rs.getString(9)));
					return true;
				});
		List<Object> params = new ArrayList<Object>();
		StringBuilder sql = new StringBuilder(128);
		sql.append(
				"SELECT RTRIM(T.TABSCHEMA), T.TABNAME, K.CONSTNAME, RTRIM(R.REFTABSCHEMA), R.REFTABNAME, K.COLSEQ AS FK_COL_SEQ, P.COLNAME AS PK_COL_NAME, K.COLNAME AS FK_COL_NAME, T.ENFORCED ");
		sql.append("FROM SYSCAT.KEYCOLUSE K ");
		sql.append("JOIN SYSCAT.TABCONST T ON K.CONSTNAME = T.CONSTNAME AND T.TYPE='F' ");
		sql.append("JOIN SYSCAT.REFERENCES R ON T.CONSTNAME = R.CONSTNAME AND T.TABSCHEMA = R.TABSCHEMA AND T.TABNAME = R.TABNAME ");
		sql.append(
				"JOIN SYSCAT.KEYCOLUSE P  ON R.REFTABSCHEMA = P.TABSCHEMA AND R.REFTABNAME = P.TABNAME AND R.REFKEYNAME = P.CONSTNAME AND P.COLSEQ = K.COLSEQ ");
		sql.append(" AND ");
		sql.append(buildWhereSql("T.TABSCHEMA", "T.TABNAME", tables, params));
		sql.append(" AND K.TABNAME = T.TABNAME AND K.TABSCHEMA = T.TABSCHEMA ORDER BY K.COLSEQ");
		super.select(processFillSql("db2.getForeignKey", sql.toString(), tables, params), params.toArray(), rsp);
	}

	@Override
	protected EstimateDbConfigParam doGetDbConfigParam(Session session, List<String> schemaNames, boolean estimateDbSize) {
		setConnection(session.getConnection());
		// One row is expected: SERVICE_LEVEL as version, the codeset value as character set, and
		// the pagesize value, all read by position.
		String sql = "SELECT (SELECT SERVICE_LEVEL FROM SYSIBMADM.ENV_INST_INFO) AS VERSION, VALUE,"
				+ "(SELECT VALUE FROM SYSIBMADM.DBCFG WHERE NAME = 'pagesize') AS  PAGESIZE   FROM SYSIBMADM.DBCFG WHERE NAME = 'codeset'\r\n";
		ResultSetProcessor<EstimateDbConfigParam> rsp = new ResultSetProcessor<EstimateDbConfigParam>() {
			@Override
			public EstimateDbConfigParam process(ResultSet rs) throws SQLException {
				EstimateDbConfigParam param = new EstimateDbConfigParam();
				if (rs.next()) {
					param.setVersion(rs.getString(1));
					param.setCharSet(rs.getString(2));
					// Page size is divided by 1024, so 4096 is stored as 4; if no row comes back
					// the returned object keeps its defaults.
					param.setPageSize(rs.getInt(3) / 1024);
					param.setCaseSensitive(true);
				}
				return param;
			}
		};
		EstimateDbConfigParam param = super.select(sql, rsp);
		// System and time-zone details are optional: each failure is only logged, so the version,
		// charset and page size are still returned.
		try {
			doFillSystemInfo(session, param);
		} catch (Exception e) {
			log.error(e.getMessage());
		}
		try {
			doFillTimeZone(session, param);
		} catch (Exception e) {
			log.error(e.getMessage());
		}
		return param;
	}

	private void doFillSystemInfo(final Session session, final EstimateDbConfigParam param) {
		setConnection(session.getConnection());
		String sql = "SELECT OS_NAME,OS_VERSION,OS_ARCH_TYPE,TOTAL_CPUS,TOTAL_MEMORY FROM SYSIBMADM.ENV_SYS_INFO";
		sql = sqlProperties.getProperty("db2.getDbConfigParam.fillSystemInfo", sql);
		ResultSetProcessor<Void> rsp = new ResultSetProcessor<Void>() {
			@Override
			public Void process(ResultSet rs) throws SQLException {
				while (rs.next()) {
					StringBuilder osType = new StringBuilder();
					// OS name, version and architecture are joined with spaces; if several rows
					// come back, the last one wins.
					osType.append(rs.getString(1)).append(" ").append(rs.getString(2)).append(" ").append(rs.getString(3));
					param.setOsType(osType.toString());
					param.setLogicCpu(rs.getInt(4));
					// TOTAL_MEMORY is multiplied by 1024 twice, so 2048 becomes 2147483648.
					param.setPhyRam(rs.getLong(5) * 1024 * 1024);
				}
				return null;
			}
		};
		super.select(sql, rsp);
	}

	private void doFillTimeZone(final Session session, final EstimateDbConfigParam param) {
		setConnection(session.getConnection());
		String sql = "SELECT CURRENT TIMEZONE  FROM SYSIBM.DUAL";
		sql = sqlProperties.getProperty("db2.getDbConfigParam.fillTimeZone", sql);
		ResultSetProcessor<Void> rsp = new ResultSetProcessor<Void>() {
			@Override
			public Void process(ResultSet rs) throws SQLException {
				while (rs.next()) {
					int timeZone = rs.getInt(1);
					// Dividing by 100 drops the last two digits, then the remainder splits hours
					// and minutes: -53000 gives -530, hour 5, minute 30 and "-05:30"; 80000 gives
					// 800 and "+08:00".
					timeZone = timeZone / 100;
					int absTz = Math.abs(timeZone);
					int tzHour = absTz / 100;
					int tzMin = absTz % 100;
					// Single-digit hours and minutes get a leading zero so the result always has
					// two digits on each side of the colon.
					boolean tzHourNeedZero = String.valueOf(tzHour).length() == 1;
					boolean tzMinNeedZero = String.valueOf(tzMin).length() == 1;
					if (timeZone < 0) {
						param.setTimeZone(new StringBuilder("-").append(tzHourNeedZero ? "0" : "").append(tzHour).append(":")
								.append(tzMinNeedZero ? "0" : "").append(tzMin).toString());
					} else {
						param.setTimeZone(new StringBuilder("+").append(tzHourNeedZero ? "0" : "").append(tzHour).append(":")
								.append(tzMinNeedZero ? "0" : "").append(tzMin).toString());
					}
				}
				return null;
			}
		};
		super.select(sql, rsp);
	}

	@Override
	public String getSqlObtainSql(String startDate, String endDate, List<String> schemaList, boolean slow) {
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT STMT_TEXT FROM SYSIBMADM.SNAPDYN_SQL");
		// The first non-empty bound opens the WHERE clause and the second is joined with AND; with
		// neither date the statement has no filter.
		boolean hasWhere = false;
		if (StringUtil.isNotEmpty(startDate)) {
			if (!hasWhere) {
				sql.append(" WHERE ");
				hasWhere = true;
			} else {
				sql.append(" AND ");
			}
			// The date is pasted into a TO_DATE literal with single quotes doubled, so it must
			// match the 'yyyy-mm-dd hh24:mi:ss' pattern.
			sql.append(new StringBuilder("  SNAPSHOT_TIMESTAMP >=").append("TO_DATE( '").append(startDate.replace("'", "''"))
					.append("','yyyy-mm-dd hh24:mi:ss')").toString());

		}
		if (StringUtil.isNotEmpty(endDate)) {
			if (!hasWhere) {
				sql.append(" WHERE ");
				hasWhere = true;
			} else {
				sql.append(" AND ");
			}
			sql.append(new StringBuilder("  SNAPSHOT_TIMESTAMP <=").append("TO_DATE( '").append(endDate.replace("'", "''"))
					.append("','yyyy-mm-dd hh24:mi:ss')").toString());
		}
		return sql.toString();
	}

	@Override
	public Procedure[] getPFs(Session session, final String schema, List<TransformObjectFilter> filters,
			Function<Procedure, Boolean> func) {
		setConnection(session.getConnection());
		final List<Procedure> procedureList = new ArrayList<Procedure>();
		// The same processor serves both queries, and the literal second column decides the type:
		// "FUNCTION" gives 6, anything else 5; each object also keeps its catalog id in tmpObjId
		// so definitions can later be fetched by id.
		ResultSetProcessor<List<Procedure>> rsp = new ResultSetProcessor<List<Procedure>>() {
			@Override
			public List<Procedure> process(ResultSet rs) throws SQLException {
				List<Procedure> procedureList = new ArrayList<Procedure>();
				Procedure procedure = null;
				while (rs.next()) {
					String name = rs.getString(1);
					String type = rs.getString(2);
					long id = rs.getLong(3);
					procedure = new Procedure();
					procedure.setSchemaName(schema);
					procedure.setName(name);
					procedure.setTmpObjId(id);
					if (isFiltered(procedure, filters)) {
						continue;
					}
					// 6: function, 5: procedure
					procedure.setType(type.equalsIgnoreCase("FUNCTION") ? 6 : 5);
					if (func != null) {
						// A callback returning false stops reading the current result set only;
						// the function query below still runs and its callback calls still happen.
						if (!func.apply(procedure)) {
							break;
						}
					}
					procedureList.add(procedure);
				}
				return procedureList;
			}
		};
		List<Object> params = new ArrayList<Object>();
		String procSql = "SELECT PROCNAME,'PROCEDURE',PROCEDURE_ID FROM SYSCAT.PROCEDURES WHERE PROCSCHEMA = ?";
		params.add(schema);
		procSql += buildNameMatchSql(filters, "PROCNAME", true, params);
		// Procedures are added before functions, so the returned array lists all procedures first.
		procedureList.addAll(
				super.select(procSql, params, rsp, "db2.getProcedures", new Object[] { schema }));
		params = new ArrayList<Object>();
		String funcSql = "SELECT FUNCNAME ,'FUNCTION',FUNCID FROM SYSCAT.FUNCTIONS WHERE FUNCSCHEMA = ?";
		params.add(schema);
		funcSql += buildNameMatchSql(filters, "FUNCNAME", true, params);
		procedureList.addAll(
				super.select(funcSql, params, rsp, "db2.getFunctions", new Object[] { schema }));
		return procedureList.toArray(new Procedure[procedureList.size()]);
	}

	/**
	 * 填充对象的OID
	 */
	private void fillObjectOid(Session session, final TransformObject[] objects, int objType) {
		// Empty input returns at once, which also keeps buildWhereSql from being called with no
		// objects; callers pass objType 5 for procedures or 6 for functions.
		if (objects == null || objects.length == 0) {
			return;
		}
		setConnection(session.getConnection());
		StringBuilder sql = new StringBuilder();
		List<Object> params = new ArrayList<Object>();
		if (objType == 5) {
			sql.append("SELECT PROCSCHEMA,PROCNAME,PROCEDURE_ID FROM SYSCAT.PROCEDURES WHERE ");
			sql.append(buildWhereSql("PROCSCHEMA", "PROCNAME", objects, params));
		} else if (objType == 6) {
			sql.append("SELECT FUNCSCHEMA, FUNCNAME,FUNCID FROM SYSCAT.FUNCTIONS WHERE ");
			sql.append(buildWhereSql("FUNCSCHEMA", "FUNCNAME", objects, params));
		}

		ResultSetProcessor<Void> rsp = new ResultSetProcessor<Void>() {
			@Override
			public Void process(ResultSet rs) throws SQLException {
				// Keys map to lists because a procedure and a function can share schema and name,
				// and each catalog row fills the first object in the list that still has id -1.
				Map<String, List<TransformObject>> objectsMap = new HashMap<String, List<TransformObject>>();
				for (TransformObject object : objects) {
					String key = getKey(object.getSchemaName(), object.getName(), ignoreCase(session));
					if (!objectsMap.containsKey(key)) {
						objectsMap.put(key, new ArrayList<TransformObject>());
					}
					objectsMap.get(key).add(object);
				}
				while (rs.next()) {
					String schema = rs.getString(1);
					String objectName = rs.getString(2);
					String key = getKey(schema, objectName, ignoreCase(session));
					List<TransformObject> objectList = objectsMap.get(key);
					if (objectList == null) {
						continue;
					}
					// func 和proc有同名情况
					TransformObject object = null;
					for (TransformObject transformObject : objectList) {
						if (transformObject.getTmpObjId() == -1) {
							object = transformObject;
							break;
						}
					}
					if (object != null) {
						// Once an object has an id it is no longer -1, so a second row with the
						// same key fills the next unresolved object rather than overwriting this
						// one.
						object.setTmpObjId(rs.getLong(3));
					}
				}
				return null;
			}
		};
		super.select(sql.toString(), params, rsp);
	}

	@Override
	public void fillPfInfo(Session session, Procedure[] procedures, List<Set<DbFillStrategy>> strategies) {
		List<Procedure> procedureList = new ArrayList<Procedure>();
		List<Procedure> functionList = new ArrayList<Procedure>();
		for (Procedure procedure : procedures) {
			// Anything whose type is not ItemType.PROCEDURE is treated as a function.
			if (procedure.getType() == ItemType.PROCEDURE) {
				procedureList.add(procedure);
			} else {
				functionList.add(procedure);
			}
		}
		if (procedureList.size() > 0) {
			List<Procedure> needToFillOids = new ArrayList<Procedure>();
			for (Procedure procedure : procedureList) {
				if (procedure.getTmpObjId() == -1) {
					needToFillOids.add(procedure);
				}
			}
			// Ids must be resolved before fillProcedureInfo, because its WHERE clause is built
			// from tmpObjId; objects already carrying an id skip this lookup.
			fillObjectOid(session, needToFillOids.toArray(new TransformObject[0]), 5);
			fillProcedureInfo(session, procedureList.toArray(new Procedure[procedureList.size()]));
		}
		if (functionList.size() > 0) {
			List<Procedure> needToFillOids = new ArrayList<Procedure>();
			for (Procedure function : functionList) {
				if (function.getTmpObjId() == -1) {
					needToFillOids.add(function);
				}
			}
			fillObjectOid(session, needToFillOids.toArray(new TransformObject[0]), 6);
			fillFunctionInfo(session, functionList.toArray(new Procedure[functionList.size()]));
		}
	}

	/**
	 * 通用的存储过程、函数获取定义方法
	 */
	private ResultSetProcessor<Void> getPfResultSetProcessor(Session session, final Procedure[] pfs) {
		ResultSetProcessor<Void> rsp = new ResultSetProcessor<Void>() {
			@Override
			public Void process(ResultSet rs) throws SQLException {
				// Only the first body seen for an id is kept; objects whose id has no row keep
				// their existing definition.
				Map<Long, String> defineMap = new HashMap<Long, String>();
				while (rs.next()) {
					long id = rs.getLong(1);
					String body = getString(session, rs, 2);
					if (defineMap.get(id) == null) {
						defineMap.put(id, body);
					}
				}
				for (Procedure pf : pfs) {
					Long key = pf.getTmpObjId();
					String def = defineMap.get(key);
					if (def != null) {
						pf.setDefinition(def.toString());
					}
				}
				return null;
			}
		};
		return rsp;
	}

	/**
	 * Adds every object's tmpObjId to params and emits "= ?" for a single id or an IN list for
	 * several; it assumes params is empty on entry, since its size is what picks the form.
	 */
	private String buildWhereOidSql(String transformObjColName, TransformObject[] tos, List<Object> params) {
		StringBuilder sql = new StringBuilder();
		for (TransformObject to : tos) {
			params.add(to.getTmpObjId());
		}
		if (params.size() == 1) {
			sql.append(transformObjColName).append(" = ? ");
		} else {
			sql.append(transformObjColName).append(" IN ").append(doBuildInSql(tos.length));
		}
		return sql.toString();
	}

	/**
	 * 获取存储过程的定义
	 */
	private void fillProcedureInfo(Session session, Procedure[] procedures) {
		setConnection(session.getConnection());
		List<Object> procedureParams = new ArrayList<Object>();
		StringBuilder procedureSql = new StringBuilder();
		procedureSql.append("SELECT PROCEDURE_ID, TEXT FROM SYSCAT.PROCEDURES WHERE ");
		procedureSql.append(buildWhereOidSql("PROCEDURE_ID", procedures, procedureParams));
		// Procedure definitions come from TEXT keyed by PROCEDURE_ID; the "db2.fillPorcedureInfo"
		// key is the lookup name for override SQL and must be used as spelled.
		super.select(processFillSql("db2.fillPorcedureInfo", procedureSql.toString(), procedures, procedureParams),
				procedureParams.toArray(), getPfResultSetProcessor(session, procedures));
	}

	/**
	 * 获取一批函数的定义
	 */
	private void fillFunctionInfo(Session session, Procedure[] functions) {
		setConnection(session.getConnection());
		List<Object> functionParams = new ArrayList<Object>();
		StringBuilder functionSql = new StringBuilder();
		// Function definitions come from BODY keyed by FUNCID and share the same id-based
		// processor as procedures.
		functionSql.append("SELECT FUNCID, BODY FROM SYSCAT.FUNCTIONS WHERE ");
		functionSql.append(buildWhereOidSql("FUNCID", functions, functionParams));
		super.select(processFillSql("db2.fillFunctionInfo", functionSql.toString(), functions, functionParams),
				functionParams.toArray(), getPfResultSetProcessor(session, functions));

	}

	@Override
	public void fillTableType(final Session session, final Table[] tables, boolean estimate) {
		setConnection(session.getConnection());
		ResultSetProcessor<Table[]> rsp = new ResultSetProcessor<Table[]>() {
			@Override
			public Table[] process(ResultSet rs) throws SQLException {
				Map<Object, Table> map = toMap(tables, t -> getKey(t.getSchemaName(), t.getName(), ignoreCase(session)));
				while (rs.next()) {
					String sch = rs.getString(1);
					String tab = rs.getString(2);
					Table table = map.get(getKey(sch, tab, ignoreCase(session)));
					if (table == null) {
						continue;
					}
					String type = rs.getString(3);
					// Each matched row replaces the table's estimate type list; TYPE 'G' adds the
					// temporary type and a non-blank PARTITION_MODE adds the partition type, so a
					// table can carry both.
					List<Integer> tableTypeList = new ArrayList<Integer>();
					table.setEstimateTableTypeList(tableTypeList);
					if (StringUtil.equals(type, "G")) {
						tableTypeList.add(EstimateTableInfoType.TABLE_TYPE_TEMP);
					}
					String partition = rs.getString(4);
					if (CStringUtil.isNotEmpty(partition.trim())) {
						tableTypeList.add(EstimateTableInfoType.TABLE_TYPE_PARTITION);
					}
				}
				return null;

			}

		};

		List<Object> params = new ArrayList<Object>();
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT TABSCHEMA,TABNAME,TYPE,PARTITION_MODE FROM SYSCAT.TABLES WHERE ");
		sql.append(buildWhereSql("TABSCHEMA", "TABNAME", tables, params));
		super.select(processFillSql("db2.fillTableType", sql.toString(), tables, params), params.toArray(), rsp);
	}

	@Override
	public void fillTableUsed(Session session, final Table[] tables) {
		setConnection(session.getConnection());
		final ResultSetProcessor<Long> rsProcessor = new ResultSetProcessor<Long>() {
			@Override
			public Long process(ResultSet rs) throws SQLException {
				if (rs.next()) {
					return rs.getLong(1);
				}
				// With no row the processor returns -1, which the caller turns into -1024 after
				// the unit conversion.
				return -1L;
			}
		};
		String sql = "SELECT (DATA_OBJECT_L_SIZE+INDEX_OBJECT_L_SIZE+LONG_OBJECT_L_SIZE+LOB_OBJECT_L_SIZE+XML_OBJECT_L_SIZE) AS DATASIZE FROM TABLE (SYSPROC.ADMIN_GET_TAB_INFO(?,?)) AS T";
		for (Table table : tables) {
			try {
				// Each table is queried on its own; any error, including a missing privilege on
				// ADMIN_GET_TAB_INFO, sets used to 0 so one table cannot stop the rest.
				long used = select(sql, new Object[] { table.getSchemaName(), table.getName() }, rsProcessor);
				// ADMIN_GET_TAB_INFO返回单位为K，因此需要转换为Byte
				table.setUsed(used * 1024);
			} catch (Throwable e) {
				table.setUsed(0);
			}
		}
	}

	@Override
	public void fillTableComments(Session session, final Table[] tables) throws DataAccessException {
		setConnection(session.getConnection());
		List<Object> params = new ArrayList<Object>();
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT TABSCHEMA,TABNAME,REMARKS FROM SYSCAT.TABLES WHERE ");
		sql.append(buildWhereSql("TABSCHEMA", "TABNAME", tables, params));
		// The first query fills table comments and the second fills column comments; rows with
		// null REMARKS are excluded in both.
		sql.append(" AND REMARKS IS NOT NULL");
		super.select(processFillSql("db2.fillTableComment", sql.toString(), tables, params), params.toArray(),
				getCommentSetProcessor(session, tables, null, true, false));

		params = new ArrayList<Object>();
		StringBuilder colSql = new StringBuilder();
		colSql.append("SELECT TABSCHEMA,TABNAME,REMARKS,COLNAME FROM SYSCAT.COLUMNS WHERE ");
		colSql.append(buildWhereSql("TABSCHEMA", "TABNAME", tables, params));
		colSql.append(" AND REMARKS IS NOT NULL");

		super.select(processFillSql("db2.getColumnComment", colSql.toString(), tables, params), params.toArray(),
				getCommentSetProcessor(session, tables, (rs, comment) -> {
					// Column 4 names the column, so the shared comment processor attaches the
					// remark to that column instead of to the table.
					comment.setColumnName(rs.getString(4));
					return true;
				}, true, true));
	}

	@Override
	public Trigger[] getTriggers(Session session, final String schema, List<TransformObjectFilter> filters,
			Function<Trigger, Boolean> func) {
		setConnection(session.getConnection());
		// Same filter and callback rules as getSequences: filtered triggers are skipped and a
		// false callback ends the scan with the triggers gathered so far.
		ResultSetProcessor<Trigger[]> rsp = new ResultSetProcessor<Trigger[]>() {
			@Override
			public Trigger[] process(ResultSet rs) throws SQLException {
				List<Trigger> triggerList = new ArrayList<Trigger>();
				while (rs.next()) {
					Trigger trigger = new Trigger();
					trigger.setSchemaName(schema);
					trigger.setName(rs.getString(1));
					if (isFiltered(trigger, filters)) {
						continue;
					}
					if (func != null) {
						if (!func.apply(trigger)) {
							break;
						}
					}
					triggerList.add(trigger);
				}
				return triggerList.toArray(new Trigger[triggerList.size()]);
			}
		};
		List<Object> params = new ArrayList<Object>();
		String sql = "SELECT TRIGNAME FROM SYSCAT.TRIGGERS WHERE TRIGSCHEMA = ? ";
		params.add(schema);
		sql += buildNameMatchSql(filters, "TRIGNAME", true, params);
		return super.select(sql, params, rsp, "db2.getTriggers", new Object[] { schema });
	}

	@Override
	public void fillTriggerInfo(Session session, Trigger[] triggers) {
		setConnection(session.getConnection());
		ResultSetProcessor<Void> rsp = getTriggerResultSetProcessor(session, triggers, (rs, trigger) -> {
			// The whole TEXT is kept as the definition and the body is cleared; GRANULARITY "R" is
			// stored as 'R' and any other value as 'S'.
			trigger.setDefinition(getString(session, rs, 3));
			trigger.setTriggerBody("");
			trigger.setTableName(rs.getString(4));
			trigger.setEnabled(rs.getBoolean(5));
			trigger.setRsType(StringUtil.equals(rs.getString(6), "R") ? 'R' : 'S');
			return true;
		});
		List<Object> params = new ArrayList<Object>();
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT TRIGSCHEMA,TRIGNAME,TEXT,TABNAME,ENABLED,GRANULARITY FROM SYSCAT.TRIGGERS");
		sql.append(" WHERE ");
		sql.append(buildWhereSql("TRIGSCHEMA", "TRIGNAME", triggers, params));
		super.select(processFillSql("db2.fillTriggerInfo", sql.toString(), triggers, params), params, rsp);
	}

	@Override
	public MView[] getMViews(Session session, final String schema, List<TransformObjectFilter> filters,
			Function<MView, Boolean> func) {
		setConnection(session.getConnection());
		final List<MView> mviewList = new ArrayList<MView>();
		ResultSetProcessor<List<MView>> rsp = new ResultSetProcessor<List<MView>>() {
			@Override
			public List<MView> process(ResultSet rs) throws SQLException {
				List<MView> mviewList = new ArrayList<MView>();
				while (rs.next()) {
					MView mview = new MView();
					mview.setName(rs.getString(1));
					mview.setSchemaName(schema);
					if (isFiltered(mview, filters)) {
						continue;
					}
					if (func != null) {
						if (!func.apply(mview)) {
							break;
						}
					}
					mviewList.add(mview);
				}
				return mviewList;
			}
		};
		List<Object> params = new ArrayList<Object>();
		// Materialized views are read from SYSCAT.TABLES rows whose TYPE is 'S'.
		String sql = "SELECT TABNAME FROM SYSCAT.TABLES WHERE TYPE='S' AND TABSCHEMA=?";
		params.add(schema);
		sql += buildNameMatchSql(filters, "TABNAME", true, params);
		return super.select(sql, params, rsp, "db2.getMViews", new Object[] { schema })
				.toArray(new MView[mviewList.size()]);
	}

	@Override
	public void fillMViewInfo(Session session, MView[] mviews, List<Set<DbFillStrategy>> strategies) {
		setConnection(session.getConnection());
		// Definitions come from the same SYSIBM.SYSVIEWS TEXT used for plain views; the subquery
		// is left empty.
		ResultSetProcessor<Void> rsp = getMViewResultSetProcessor(session, mviews, (rs, mview) -> {
			mview.setDefinition(getString(session, rs, 3));
			mview.setSubquery("");
			return true;
		});
		List<Object> params = new ArrayList<Object>();
		StringBuilder mviewSQL = new StringBuilder();
		mviewSQL.append("SELECT CREATOR,NAME, TEXT FROM SYSIBM.SYSVIEWS WHERE ");
		mviewSQL.append(buildWhereSql("CREATOR", "NAME", mviews, params));
		super.select(processFillSql("db2.fillMViewDefinition", mviewSQL.toString(), mviews, params), params, rsp);

		// Comments are loaded only for the views whose strategy set asks for FILL_COMMENT.
		MView[] commentMViews = getNeedFillObjects(mviews, strategies,
				new DbFillStrategy[] { DbFillStrategy.FILL_COMMENT });
		if (commentMViews.length == 0) {
			return;
		}
		fillMViewComment(session, commentMViews);
	}

	private void fillMViewComment(final Session session, final MView[] mviews) {
		setConnection(session.getConnection());
		setConnection(session.getConnection());
		List<Object> params = new ArrayList<Object>();

		ResultSetProcessor<Void> rsp = new ResultSetProcessor<Void>() {
			@Override
			public Void process(ResultSet rs) throws SQLException {
				// The map lets each remark row find its view by the session's case rule; rows for
				// views outside the batch are skipped.
				Map<String, MView> mviewMap = new HashMap<String, MView>();
				for (MView mview : mviews) {
					mviewMap.put(getKey(mview.getSchemaName(), mview.getName(), ignoreCase(session)), mview);
				}
				while (rs.next()) {
					String schemaName = rs.getString(1);
					String mviewName = rs.getString(2);
					if (!mviewMap.containsKey(getKey(schemaName, mviewName, ignoreCase(session)))) {
						continue;
					}
					MView mview = mviewMap.get(getKey(schemaName, mviewName, ignoreCase(session)));
					mview.setComment(getString(session, rs, 3));
				}
				return null;
			}
		};

		StringBuilder sql = new StringBuilder();
		sql.append("SELECT TABSCHEMA,TABNAME,REMARKS FROM SYSCAT.TABLES WHERE ");
		sql.append(buildWhereSql("TABSCHEMA", "TABNAME", mviews, params));
		sql.append(" AND REMARKS IS NOT NULL");
		// This reuses the "db2.fillTableComment" override key, so overriding table-comment SQL
		// also changes the query used here.
		super.select(processFillSql("db2.fillTableComment", sql.toString(), mviews, params), params.toArray(), rsp);
	}

	@Override
	protected void doFillDefinition(Session session, int itemType, List<TransformObject> dbObjectList,
			boolean containSub) {
		// The base class fills first; the switch then adds the DB2-specific definitions for
		// procedures, functions, triggers and materialized views, and other types get nothing
		// extra.
		super.doFillDefinition(session, itemType, dbObjectList, containSub);
		// 5: procedure, 6: function, 12: trigger, 14: materialized view
		switch (itemType) {
		case ItemType.PROCEDURE:
		case ItemType.FUNCTION:
			// A null strategy list is passed, so fillPfInfo only splits by type and fetches ids
			// and definitions.
			fillPfInfo(session, dbObjectList.toArray(new Procedure[0]), null);
			break;
		case ItemType.TRIGGER:
			fillTriggerInfo(session, dbObjectList.toArray(new Trigger[0]));
			break;
		case ItemType.MVIEW:
			fillMViewInfo(session, dbObjectList.toArray(new MView[0]), null);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean isDbObjectExist(Session session, TransformObject dbObject, int itemType) {
		setConnection(session.getConnection());
		// A configured "db2.isDbObjectExist" query applies to every item type and is always bound
		// with schema and name; only without it does the method branch by type.
		String querySql = sqlProperties.getProperty("db2.isDbObjectExist");
		if (StringUtil.isNotEmpty(querySql)) {
			SQLTable sqlTable = super.select(querySql.toString(), new Object[] { dbObject.getSchemaName(), dbObject.getName() });
			if (sqlTable.getRowCount() > 0) {
				return true;
			} else {
				return false;
			}
		}
		StringBuffer sql = new StringBuffer();
		switch (itemType) {
		// 4: sequence
		case ItemType.SEQUENCE:
			// Sequence existence uses the same SEQTYPE exclusion as getSequences, so a sequence
			// hidden from listing also reports as absent.
			sql.append("SELECT 1 FROM SYSIBM.SYSSEQUENCES WHERE SEQTYPE!='I' AND SEQSCHEMA =? AND SEQNAME=?");
			SQLTable sqlTable = super.select(sql.toString(), new Object[] { dbObject.getSchemaName(), dbObject.getName() });
			if (sqlTable.getRowCount() > 0) {
				return true;
			} else {
				return false;
			}
		default:
			// Every other item type uses the base class check.
			return super.isDbObjectExist(session, dbObject, itemType);
		}
	}

}
