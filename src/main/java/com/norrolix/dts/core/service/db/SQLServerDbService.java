/*
 * Reads SQL Server catalog metadata into the shared transfer model: tables, columns, views,
 * checks, keys, comments, indexes, procedures, functions, triggers, user-defined types and server
 * details used for estimates. Most queries follow one pattern. The entry point hands the session's
 * connection to setConnection. It picks SQL from sqlProperties, or from the inline default when no
 * property is set. It then runs the query through an inherited select with a ResultSetProcessor
 * that writes results back onto the passed model objects. Batch fill methods build one query over
 * many objects with buildWhereSql, which also appends the bind values. Result rows are matched
 * back to objects through keys built by getKey.
 */
package com.norrolix.dts.core.service.db;

import com.norrolix.common.persistence.dao.DataAccessException;
import com.norrolix.common.persistence.jdbc.DefaultResultSetProcessor;
import com.norrolix.common.persistence.jdbc.ResultSetProcessor;
import com.norrolix.common.persistence.model.SQLTable;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.util.MiscUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.model.CharsetConvertOption;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.model.Comment;
import com.norrolix.dts.core.model.DMType;
import com.norrolix.dts.core.model.DataType;
import com.norrolix.dts.core.model.DbFillStrategy;
import com.norrolix.dts.core.model.Index;
import com.norrolix.dts.core.model.ItemType;
import com.norrolix.dts.core.model.Procedure;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

/**
 * SQL Server version of BaseDbService. Several methods need earlier fills to have run: fillIndices
 * needs table columns, and doFillEstimateIndexes needs the indexes already on each table.
 */
public class SQLServerDbService extends BaseDbService {

	/**
	 * Turns on auto-commit before delegating to the base type lookup. If that fails, the stack
	 * trace is printed and the lookup still runs.
	 */
	@Override
	public DataType[] getDataTypes(Session session) throws DataAccessException {
		try {
			session.getConnection().setAutoCommit(true);
		} catch (SQLException sqlex) {
			sqlex.printStackTrace();
		}
		return super.getDataTypes(session);
	}

	/**
	 * Runs "SELECT USER" unless a property overrides it, and returns the first cell of the first
	 * row as a string.
	 */
	@Override
	public String getCurrentUser(Session session) throws DataAccessException {
		setConnection(session.getConnection());
		SQLTable result = super.select(sqlProperties.getProperty("sqlserver.getCurrentUser", "SELECT USER"), ResultSet.TYPE_FORWARD_ONLY);
		return StringUtil.toString(result.getRow(0).getValue(0));
	}

	/**
	 * Sets each view's definition using one query per view; the containSub flag is not read here.
	 */
	@Override
	protected void fillViewDefinition(Session session, Table[] views, boolean containSub) throws DataAccessException {
		for (Table view : views) {
			String definition = getViewDefinition(session, view);

			view.setDefinition(definition);
		}
	}

	/**
	 * Returns the view text, or an empty string when the query gives no rows or a null result set.
	 */
	private String getViewDefinition(Session session, Table table) throws DataAccessException {
		setConnection(session.getConnection());

		String schemaName = table.getSchemaName();
		String viewName = table.getName();

		ResultSetProcessor<String> rsp = new ResultSetProcessor<String>() {
			public String process(ResultSet rs) throws SQLException {
				// The definition may arrive split across several rows, so the processor appends
				// column 1 of every row in order.
				String viewDefinition = "";
				if (rs != null) {
					while (rs.next()) {
						viewDefinition += getString(session, rs, 1);
					}
					return viewDefinition;
				}

				return viewDefinition;
			}
		};
		// A configured query gets the schema and view name as bind values, in that order.
		String sql = sqlProperties.getProperty("sqlserver.getViewDefinition");
		if (StringUtil.isNotEmpty(sql)) {
			return super.select(sql, new Object[] { schemaName, viewName }, rsp);
		}

		StringBuilder viewSQL = new StringBuilder();
		// Without a configured query, calls sp_helptext with a quoted schema.view name, e.g.
		// schema dbo and view v1 give sp_helptext 'dbo.v1'.
		viewSQL.append("sp_helptext '").append(SQLUtil.processSingleQuoteOfName(schemaName + "." + viewName))
				.append("'");

		return super.select(viewSQL.toString(), rsp, ResultSet.TYPE_FORWARD_ONLY);
	}

	/**
	 * Lists schema names from sys.schemas, leaving out sys; any exception falls back to the base
	 * implementation.
	 */
	@Override
	public String[] getSchemas(Session session) {

		try {
			setConnection(session.getConnection());
			ResultSetProcessor<String[]> rsp = new ResultSetProcessor<String[]>() {
				public String[] process(ResultSet rs) throws SQLException {
					List<String> schemaList = new ArrayList<String>();
					while (rs.next()) {
						// The comparison ignores case, so "SYS" is dropped as well.
						if (rs.getString(1).equalsIgnoreCase("sys"))
							continue;
						schemaList.add(rs.getString(1));
					}

					return schemaList.toArray(new String[schemaList.size()]);
				}
			};
			String sql = "select name from sys.schemas;";
			return super.select(sqlProperties.getProperty("sqlserver.getSchemas", sql), rsp,
					ResultSet.TYPE_FORWARD_ONLY);
		} catch (Exception e) {
			return super.getSchemas(session);
		}
	}

	/**
	 * For each table, loads columns from result-set metadata and removes the identity suffix from
	 * type names. When the matching createTable flag is set, it also fills default values and
	 * computed-column info. createTable is read by position, in step with tables.
	 */
	@Override
	public void fillColumns(Session session, Table[] tables, boolean createTable[]) throws DataAccessException {
		setConnection(session.getConnection());

		try {
			session.getConnection().setAutoCommit(true);
		} catch (SQLException sqlex) {
			sqlex.printStackTrace();
		}

		int index = 0;
		for (Table table : tables) {
			String schemaName = table.getSchemaName();
			String tableName = table.getName();

			List<Column> columnList = super.getColumnsByRsMetaData(session,  table);

			// 从当前查询的结果集中获取到的列的定义中弃掉identity关键字
			for (Column column : columnList) {
				// The check is on the lowercased name and the last 9 characters are cut off, e.g.
				// "bigint IDENTITY" becomes "bigint".
				if (column.getColumnTypeName() != null
						&& column.getColumnTypeName().toLowerCase().endsWith(" identity")) {
					column.setColumnTypeName(column.getColumnTypeName().substring(0,
							column.getColumnTypeName().length() - " identity".length()).trim());
				}
			}
			// index is the position of the current table and selects its flag in createTable.
			if (createTable[index]) {
				try {
					ResultSetProcessor<Boolean> defaultRsp = new ResultSetProcessor<Boolean>() {
						public Boolean process(ResultSet rs) throws SQLException {

							String defaultValue = null;
							String columnTypeName = "";
							Column column = null;
							String virValue = null;
							// Each row describes one column: name, is_computed, default
							// definition, computed definition. The variable columnTypeName holds
							// the column name from column 1.
							while (rs.next()) {
								columnTypeName = rs.getString(1);
								column = null;
								// The search goes through the whole list, so if names repeat, the
								// last matching column wins; rows with no match are skipped.
								for (Column c : columnList) {
									if (columnTypeName.equals(c.getColumnName())) {
										column = c;
									}
								}

								if (column != null) {
									defaultValue = getString(session, rs, 3);
									if (defaultValue != null) {
										column.setDefaultValue(defaultValue);
									}
									// A column is virtual only when is_computed is 1 and a
									// computed definition exists. In that case its default value
									// is replaced by that definition.
									virValue = rs.getString(4);
									column.setVirtual(rs.getInt(2) == 1 && virValue != null);
									if (column.isVirtual()) {
										column.setDefaultValue(virValue);
									}
								}
							}
							return true;
						}
					};
					StringBuilder getDefaultValueSQL = new StringBuilder(64);
					getDefaultValueSQL
							.append("select c.name, c.is_computed, d.definition as def_value ,v.definition as vir_value")
							.append(" from ").append(
									"(select * from sys.all_columns where object_id=(select object_id from sys.objects where schema_id=(select schema_id from sys.schemas where name=?) and name=?)) c ")
							.append(" left join sys.default_constraints d on c.default_object_id=d.object_id ").append(
									" left join sys.computed_columns v on (c.object_id=v.object_id and c.column_id=v.column_id)");
					// A configured sqlserver.getDefaultValue query gets schema then table name as
					// bind values.
					super.select(sqlProperties.getProperty("sqlserver.getDefaultValue", getDefaultValueSQL.toString()),
							new Object[] { table.getSchemaName(), table.getName() }, defaultRsp);
				} catch (Exception e) {
					// If the catalog query fails in any way, default values come from JDBC
					// DatabaseMetaData.getColumns instead, with schema and table names escaped for
					// pattern matching.
					ResultSet rs = null;
					try {
						DatabaseMetaData databaseMetaData = session.getConnection().getMetaData();
						String searchStringEscape = databaseMetaData.getSearchStringEscape();
						rs = databaseMetaData.getColumns(null, SQLUtil.getEscapeName(schemaName, searchStringEscape),
								SQLUtil.getEscapeName(tableName, searchStringEscape), null);

						int columnPos = 0;

						boolean hasColumns = columnList.size() > 0;

						// When columns were already loaded, rows are paired with them by position.
						// Otherwise a new Column is created and added for each row.
						while (rs.next()) {
							Column c;
							if (hasColumns) {
								c = columnList.get(columnPos++);
							} else {
								c = new Column();
								columnList.add(c);
							}

							// In the standard getColumns result, column 4 is COLUMN_NAME and
							// column 13 is COLUMN_DEF.
							c.setColumnName(rs.getString(4));
							String value = rs.getString(13);
							c.setDefaultValue(value);
						}
					} catch (SQLException sqle) {
						throw new DataAccessException(sqle);
					} finally {
						MiscUtil.close(rs);
					}
				}
			}

			// The column array is always set. An empty result is passed to noColumnWhenFillTable.
			table.setColumns(columnList.toArray(new Column[columnList.size()]));

			if (table.getColumns().length == 0) {
				this.noColumnWhenFillTable(table);
			}

			index++;
		}
	}

	/**
	 * Returns {seed, increment} for the table's identity. It falls back to {1, 1} when there is no
	 * row or when either value does not parse as a long.
	 */
	@Override
	protected long[] getSeedAndIncrement(Session session, Table table, Column col) throws SQLException {
		setConnection(session.getConnection());

		SQLTable result = null;
		// A configured query gets schema and table as bind values; the default query builds
		// ident_seed('schema.table') and ident_incr('schema.table') with quoted names.
		String sql = sqlProperties.getProperty("sqlserver.getSeedAndIncrement");
		if (StringUtil.isNotEmpty(sql)) {
			result = select(sql, new Object[] { table.getSchemaName(), table.getName() });
		} else {
			StringBuilder sb = new StringBuilder();
			sb.append("select ident_seed('").append(SQLUtil.processSingleQuoteOfName(table.getSchemaName())).append(".")
					.append(SQLUtil.processSingleQuoteOfName(table.getName())).append("')").append(", ident_incr('")
					.append(SQLUtil.processSingleQuoteOfName(table.getSchemaName())).append(".")
					.append(SQLUtil.processSingleQuoteOfName(table.getName())).append("')");

			result = select(sb.toString(), ResultSet.TYPE_FORWARD_ONLY);
		}

		if (result.getRowCount() > 0) {
			try {
				// A null cell turns into the text "null" here, so the parse throws and the default
				// pair is returned.
				return new long[] { Long.parseLong(String.valueOf(result.getRow(0).getValue(0))),
						Long.parseLong(String.valueOf(result.getRow(0).getValue(1))) };
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return new long[] { 1L, 1L };
	}

	/**
	 * Loads check constraints and their definitions for all given tables in one query; rows go to
	 * the shared check processor from the base type.
	 */
	@Override
	public void fillCheckInfo(Session session, Table[] tables) throws DataAccessException {
		setConnection(session.getConnection());

		ResultSetProcessor<Void> rsp = getCheckResultSetProcessor(session, tables, null, true);

		List<Object> params = new ArrayList<Object>();

		StringBuilder sql = new StringBuilder();
		sql.append("select tab.sch,tab.tname,con.name,def.text from \r\n");
		sql.append("(select id ,name,parent_obj  from dbo.sysobjects where type = 'C') con,\r\n");
		sql.append("(select t.id,s.name sch ,t.name tname from dbo.sysobjects t,sys.schemas s where t.uid=s.schema_id and ");
		// buildWhereSql adds the schema/table filter and pushes its bind values onto params.
		sql.append(buildWhereSql("s.name", "t.name", tables, params));
		sql.append(") tab,\r\n");
		sql.append("dbo.syscomments def\r\n");
		sql.append("where con.parent_obj=tab.id and def.id=con.id");

		try {
			super.select(
					processFillSql("sqlserver.fillCheckInfo", sql.toString(), tables, params),
					params.toArray(), rsp);
		} catch (Exception e) {
			// A configured query that fails is rethrown. The inline query is retried with
			// sys.sysusers joined on uid in place of sys.schemas.
			if (StringUtil.isNotEmpty(sqlProperties.getProperty("sqlserver.fillCheckInfo"))) {
				throw e;
			} else {
				StringBuilder sql2 = new StringBuilder();
				// params is cleared before the where clause is rebuilt, so the bind values are not
				// duplicated.
				params.clear();
				sql2.append("select tab.sch,tab.tname,con.name,def.text from \r\n");
				sql2.append("(select id ,name,parent_obj  from dbo.sysobjects where type = 'C') con,\r\n");
				sql2.append("(select t.id,s.name sch ,t.name tname from dbo.sysobjects t,sys.sysusers s where t.uid=s.uid and ");
				sql2.append(buildWhereSql("s.name", "t.name", tables, params));
				sql2.append(") tab,\r\n");
				sql2.append("dbo.syscomments def\r\n");
				sql2.append("where con.parent_obj=tab.id and def.id=con.id");

				super.select(sql2.toString(), params.toArray(), rsp);
			}

		}
	}

	/**
	 * Replaces each table's unique keys with the UNIQUE constraint names found in
	 * INFORMATION_SCHEMA, one query per table; no rows gives an empty array.
	 */
	@Override
	public void fillUniqueKeys(Session session, Table[] tables) throws DataAccessException {
		setConnection(session.getConnection());

		for (Table table : tables) {
			String schemaName = table.getSchemaName();
			String tableName = table.getName();

			StringBuilder sql = new StringBuilder(64);
			sql.append("SELECT CONSTRAINT_NAME FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS WHERE CONSTRAINT_TYPE = ");
			sql.append("'UNIQUE' AND TABLE_SCHEMA = ?");
			sql.append(" AND TABLE_NAME = ?");

			SQLTable result = super.select(sqlProperties.getProperty("sqlserver.getUniqueKeys", sql.toString()),
					new Object[] { schemaName, tableName });

			UniqueKey[] uniqueKeys = new UniqueKey[result.getRowCount()];
			for (int i = 0; i < uniqueKeys.length; ++i) {
				uniqueKeys[i] = new UniqueKey();
				uniqueKeys[i].setSchemaName(schemaName);
				uniqueKeys[i].setTableName(tableName);
				uniqueKeys[i].setName((String) result.getRow(i).getValue(0));
			}
			table.setUniqueKey(uniqueKeys);
		}
	}

	/**
	 * Runs a forward-only query and keeps only the rows in the window set by offset and maxRows on
	 * the default processor.
	 */
	public SQLTable select(String sql, long offset, long maxRows) {
		DefaultResultSetProcessor rsProcessor = new DefaultResultSetProcessor();
		rsProcessor.setOffset(offset);
		rsProcessor.setMaxRows(maxRows);

		return select(sql, rsProcessor, ResultSet.TYPE_FORWARD_ONLY);
	}

	/**
	 * Replaces each table's comments with its extended properties of class 1, with one query per
	 * table.
	 */
	@Override
	public void fillTableComments(Session session, Table[] tables) throws DataAccessException {
		setConnection(session.getConnection());

		for (Table tv : tables) {
			// Each row gives one comment, tagged with the schema and name of the table being
			// processed.
			ResultSetProcessor<List<Comment>> rsp = new ResultSetProcessor<List<Comment>>() {
				public List<Comment> process(ResultSet rs) throws SQLException {
					List<Comment> commentList = new ArrayList<Comment>();

					while (rs.next()) {
						Comment comment = new Comment();
						comment.setSchemaName(tv.getSchemaName());
						comment.setTableName(tv.getName());
						comment.setContent(getString(session, rs, 1));
						// A property on the table itself has no matching sys.columns row, so its
						// column name stays null.
						comment.setColumnName(rs.getString(2));

						// Comments with empty text are dropped.
						if (StringUtil.isNotEmpty(comment.getContent())) {
							commentList.add(comment);
						}
					}

					return commentList;
				}
			};

			StringBuffer sql = new StringBuffer();
			sql.append("select p.value,c.name from");
			sql.append(
					" (select cast (value as nvarchar(4000)) value,minor_id,major_id");
			sql.append(" from sys.extended_properties where class=1 and ");
			sql.append(
					"major_id in(select object_id from sys.tables where schema_id in ");
			sql.append("(select schema_id from sys.schemas where name=?) and name=? )) p");
			sql.append(
					" left join  sys.columns c on p.minor_id =c.column_id and p.major_id=c.object_id");
			List<Comment> columnComments = super
					.select(sqlProperties.getProperty("sqlserver.getTableAndColComment", sql.toString()),
							new Object[] { tv.getSchemaName(), tv.getName() }, rsp);

			tv.setComments(columnComments.toArray(new Comment[columnComments.size()]));
		}
	}

	/**
	 * Builds the estimate configuration. The base query supplies the version and collation code
	 * page. Several fill steps then add OS, time zone, size, connections and hardware. Each step
	 * has its own try, so a failure is logged and the remaining steps still run.
	 */
	@Override
	protected EstimateDbConfigParam doGetDbConfigParam(Session session, final List<String> schemaNames,
			boolean estimateDbSize) {
		setConnection(session.getConnection());

		String sql = "SELECT @@VERSION,CAST( COLLATIONPROPERTY(CAST(DATABASEPROPERTYEX(DB_NAME(),'Collation') AS NVARCHAR(128)),'CodePage') AS INT) ";
		ResultSetProcessor<EstimateDbConfigParam> rsp = new ResultSetProcessor<EstimateDbConfigParam>() {
			@Override
			public EstimateDbConfigParam process(ResultSet rs) throws SQLException {
				EstimateDbConfigParam param = new EstimateDbConfigParam();
				if (rs.next()) {
					param.setVersion(rs.getString(1));
					int charset = rs.getInt(2);
					// A few known code pages map to fixed labels; any other value is stored as its
					// number in text form.
					switch (charset) {
					case 437:
						param.setCharSet("美国/加拿大英语");
						break;
					case 932:
						param.setCharSet("日文");
						break;
					case 936:
						param.setCharSet("GBK");
						break;
					case 949:
						param.setCharSet("韩文");
						break;
					case 950:
						param.setCharSet("BIG5");
						break;
					case 65001:
						param.setCharSet("unicode UTF-8");
						break;
					default:
						param.setCharSet(String.valueOf(charset));
						break;
					}

					// 缺省为8K
					param.setPageSize(8);
					// Case sensitivity is set to false whatever the collation is.
					param.setCaseSensitive(false);
				}

				return param;
			}
		};
		EstimateDbConfigParam param = super.select(sql, rsp);
		try {
			fillOsType(session, param);
		} catch (Exception e) {
			log.error(e.getMessage());
		}
		try {
			fillTimeZone(session, param);
		} catch (Exception e) {
			log.error(e.getMessage());
		}
		try {
			if (estimateDbSize) {
				// The size query runs only when estimateDbSize is true.
				fillDatabaseSize(session, param);
			}
		} catch (Exception e) {
			log.error(e.getMessage());
		}
		try {
			fillIdleConnections(session, param);
		} catch (Exception e) {
			log.error(e.getMessage());
		}
		try {
			fillSystemInfo(session, param);
		} catch (Exception e) {
			log.error(e.getMessage());
		}
		return param;
	}

	/**
	 * Builds the OS type as "<product name> <processor architecture>" from two registry reads.
	 * Column 1 of each result holds the value that was read.
	 */
	private void fillOsType(Session session, EstimateDbConfigParam param) {
		setConnection(session.getConnection());

		StringBuilder osType = new StringBuilder();
		// 获取操作系统类型
		String sql = "exec master.dbo.xp_regread 'HKEY_LOCAL_MACHINE','SOFTWARE\\Microsoft\\Windows NT\\CurrentVersion','ProductName'";
		sql = sqlProperties.getProperty("sqlserver.getDbConfigParam.fillOsType1", sql);
		osType.append(super.select(sql).getRow(0).getValue(1)).append(" ");
		// 获取系统是32位还是64位
		sql = "exec master.dbo.xp_regread 'HKEY_LOCAL_MACHINE','SYSTEM\\CurrentControlSet\\Control\\Session Manager\\Environment','PROCESSOR_ARCHITECTURE'";
		sql = sqlProperties.getProperty("sqlserver.getDbConfigParam.fillOsType2", sql);
		osType.append(super.select(sql).getRow(0).getValue(1));
		param.setOsType(osType.toString());
	}

	/**
	 * tzoffset gives the server offset in minutes, e.g. 480, which is passed on for conversion to
	 * a time zone.
	 */
	private void fillTimeZone(Session session, EstimateDbConfigParam param) {
		setConnection(session.getConnection());

		String sql = "select datepart(tzoffset,sysdatetimeoffset()) as timezone";
		sql = sqlProperties.getProperty("sqlserver.getDbConfigParam.fillTimeZone", sql);
		param.setTimeZone(converOffsetToTimeZone((Integer) super.select(sql).getRow(0).getValue(0)));
	}

	/**
	 * Sums the file sizes of the current database from sys.master_files.
	 */
	private void fillDatabaseSize(Session session, EstimateDbConfigParam param) {
		setConnection(session.getConnection());

		String sql = "select sum(size)  as sizebyte from sys.master_files where database_id=db_id() group by database_id";
		sql = sqlProperties.getProperty("sqlserver.getDbConfigParam.fillDatabaseSize", sql);
		ResultSetProcessor<Void> rsp = new ResultSetProcessor<Void>() {

			@Override
			public Void process(ResultSet rs) throws SQLException {
				while (rs.next()) {
					// size is counted in 8 KB pages, so 1280 pages give 1280 × 8 × 1024 = 10485760
					// bytes.
					param.setDatabaseSize(rs.getLong(1) * 8 * 1024);
				}

				return null;
			}
		};

		super.select(sql, rsp);
	}

	/**
	 * Idle connections are the configured user connection limit minus the number of distinct login
	 * times in sys.sysprocesses.
	 */
	private void fillIdleConnections(Session session, EstimateDbConfigParam param) {
		setConnection(session.getConnection());

		String sql = "select cast((select value_in_use from sys.configurations c where c.name = 'user connections') as Integer),(select count(distinct(login_time)) from sys.sysprocesses) used";
		sql = sqlProperties.getProperty("sqlserver.getDbConfigParam.fillIdleConnections", sql);
		ResultSetProcessor<Void> rsp = new ResultSetProcessor<Void>() {

			@Override
			public Void process(ResultSet rs) throws SQLException {
				while (rs.next()) {
					int maxConnect = rs.getInt(1);
					int used = rs.getInt(2);
					// A limit of 0 is stored as Integer.MAX_VALUE. Otherwise, e.g. a limit of 100
					// with 12 used gives 88.
					if (maxConnect == 0) {
						param.setIdleConnection(Integer.MAX_VALUE);
					} else {
						param.setIdleConnection(maxConnect - used);
					}
				}

				return null;
			}

		};

		super.select(sql, rsp);
	}

	/**
	 * Reads the logical CPU count and physical memory in bytes from sys.dm_os_sys_info.
	 */
	private void fillSystemInfo(Session session, EstimateDbConfigParam param) {
		setConnection(session.getConnection());

		String sql = "select cpu_count,physical_memory_in_bytes from sys.dm_os_sys_info";
		sql = sqlProperties.getProperty("sqlserver.getDbConfigParam.fillSystemInfo", sql);
		ResultSetProcessor<Void> rsp = new ResultSetProcessor<Void>() {
			@Override
			public Void process(ResultSet rs) throws SQLException {
				while (rs.next()) {
					param.setLogicCpu(rs.getInt(1));
					param.setPhyRam(rs.getLong(2));
				}

				return null;
			}
		};

		super.select(sql, rsp);
	}

	/**
	 * Returns SQL that reads statement text from the query stats cache. It filters on
	 * creation_time only for the dates that are non-empty; the schema list and slow flag are not
	 * used here.
	 */
	@Override
	public String getSqlObtainSql(String startDate, String endDate, List<String> schemaList, boolean slow) {
		StringBuilder sql = new StringBuilder();
		sql.append(
				"select st.text from [sys].[dm_exec_query_stats] qs cross apply sys.dm_exec_sql_text(qs.sql_handle) st\r\n");
		// hasWhere decides between " where " and " and ", so giving both dates produces where ...
		// and ....
		boolean hasWhere = false;
		if (StringUtil.isNotEmpty(startDate)) {
			if (!hasWhere) {
				sql.append(" where ");
				hasWhere = true;
			} else {
				sql.append(" and ");
			}
			// Single quotes in the date text are doubled before it is placed inside the literal.
			sql.append(new StringBuilder("  qs.creation_time>='")
					.append(startDate.replace("'", "''"))
					.append("'")
					.toString());
		}

		if (StringUtil.isNotEmpty(endDate)) {
			if (!hasWhere) {
				sql.append(" where ");
				hasWhere = true;
			} else {
				sql.append(" and ");
			}
			sql.append(new StringBuilder("  qs.creation_time<='")
					.append(endDate.replace("'", "''"))
					.append("'")
					.toString());
		}
		return sql.toString();
	}

	/**
	 * Lists procedures and functions of one schema. Each name is first checked against the
	 * filters. Then it is typed 5 for xtype P and 6 for FN, IF or TF, and then offered to func.
	 */
	@Override
	public Procedure[] getPFs(final Session session, final String schema, List<TransformObjectFilter> filters,
			Function<Procedure, Boolean> func) {
		setConnection(session.getConnection());
		final String currentCatalog = getCurrentCatalog(session);
		ResultSetProcessor<Procedure[]> rsp = new ResultSetProcessor<Procedure[]>() {
			public Procedure[] process(ResultSet rs) throws SQLException {
				List<Procedure> procedureList = new ArrayList<Procedure>();
				Procedure procedure = null;
				while (rs.next()) {
					String name = rs.getString(1);
					String type = rs.getString(2);

					procedure = new Procedure();
					procedure.setCatalogName(currentCatalog);
					procedure.setSchemaName(schema);

					procedure.setName(name);
					// Filtered names are skipped before the type is set and before func sees them.
					if (isFiltered(procedure, filters)) {
						continue;
					}

					// 5: procedure, 6: function
					procedure.setType(type.trim().equalsIgnoreCase("P") ? 5 : 6);

					// When func returns false, reading stops at once and the current object is not
					// added.
					if (func != null && !func.apply(procedure)) {
						break;
					}

					procedureList.add(procedure);
				}

				return procedureList.toArray(new Procedure[procedureList.size()]);
			}
		};

		List<Object> params = new ArrayList<>();

		String sql = "select a.name, a.xtype  from dbo.sysobjects a, sys.schemas b where a.uid = b.schema_id and (a.xtype ='P' or a.xtype in ('FN','IF','TF')) and b.name = ? ";
		params.add(schema);
		// buildNameMatchSql may add more name conditions and append their bind values after the
		// schema.
		sql += buildNameMatchSql(filters, "a.name", true, params);

		// The property key and a parameter array holding only the schema are passed to the base
		// select alongside the default query.
		return super.select(sql, params, rsp, "sqlserver.getPfs", new Object[] { schema });
	}

	/**
	 * Loads the definitions of all given procedures and functions in one query joined with
	 * sys.sql_modules; the strategies argument is not used here.
	 */
	@Override
	public void fillPfInfo(Session session, Procedure[] procedures, List<Set<DbFillStrategy>> strategies) {
		setConnection(session.getConnection());

		List<Object> params = new ArrayList<>();

		StringBuilder sql = new StringBuilder();
		sql.append(
				"select a.name, b.name, c.definition from sys.schemas a, dbo.sysobjects b, sys.sql_modules c where a.schema_id = b.uid and c.object_id = b.id and ");
		sql.append(buildWhereSql("a.name", "b.name", procedures, params));

		super.select(
				processFillSql("sqlserver.fillPfInfo", sql.toString(), procedures, params),
				params.toArray(), getPfResultSetProcessor(session,  procedures, null, null));
	}

	/**
	 * Lists the triggers of one schema with the same filter, then func, then stop sequence as
	 * getPFs.
	 */
	@Override
	public Trigger[] getTriggers(Session session, final String schema, List<TransformObjectFilter> filters,
			Function<Trigger, Boolean> func) {
		setConnection(session.getConnection());

		final String currentCalatog = getCurrentCatalog(session);
		ResultSetProcessor<Trigger[]> rsp = new ResultSetProcessor<Trigger[]>() {
			public Trigger[] process(ResultSet rs) throws SQLException {
				List<Trigger> triggerList = new ArrayList<Trigger>();
				while (rs.next()) {
					Trigger trigger = new Trigger();
					trigger.setCatalogName(currentCalatog);
					trigger.setSchemaName(schema);

					trigger.setName(rs.getString(1));

					if (isFiltered(trigger, filters)) {
						continue;
					}

					if (func != null && !func.apply(trigger)) {
						break;
					}

					triggerList.add(trigger);
				}

				return triggerList.toArray(new Trigger[triggerList.size()]);
			}
		};

		List<Object> params = new ArrayList<Object>();
		String sql = "select a.name from dbo.sysobjects a, sys.schemas b where a.uid = b.schema_id and a.xtype = 'TR' and b.name = ? ";
		params.add(schema);
		sql += buildNameMatchSql(filters, "a.name", true, params);

		return super.select(sql, params, rsp, "sqlserver.getTriggers", new Object[] { schema });
	}

	/**
	 * Loads the details of all given triggers in one query; the base trigger processor matches
	 * each row to its trigger and calls doFillTriggerInfo from column 3.
	 */
	@Override
	public void fillTriggerInfo(final Session session, final Trigger[] triggers) {
		setConnection(session.getConnection());

		List<Object> params = new ArrayList<>();
		StringBuilder sql = new StringBuilder();
		// The stuff/for xml path expression joins the event types with " or " and removes the
		// first 4 characters, so INSERT and UPDATE become "INSERT or UPDATE".
		sql.append(
				"select tr_schema.name, tr.name, c.definition, object_schema_name(d.parent_id) as table_owner, object_name(d.parent_id) as table_name, d.is_disabled, d.is_instead_of_trigger, trigger_event = stuff((select ' or ' + e.type_desc from sys.trigger_events e where e.object_id = tr.id for xml path('')), 1, 4, ''), trigger_type = (select xtype from dbo.sysobjects temp where temp.id = d.parent_id) from sys.schemas tr_schema, dbo.sysobjects tr, sys.sql_modules c, sys.triggers d where  tr_schema.schema_id = tr.uid and c.object_id = tr.id and d.object_id = tr.id and ");
		sql.append(buildWhereSql("tr_schema.name", "tr.name", triggers, params));
		super.select(processFillSql("sqlserver.fillTriggerInfo", sql.toString(),
				triggers, params), params.toArray(), getTriggerResultSetProcessor(session,
				triggers, (rs, trigger) -> {
					doFillTriggerInfo(session, trigger, rs, 3);
					return true;
				}));
	}

	/**
	 * Reads consecutive columns starting at index: definition, owner schema, parent name,
	 * is_disabled, is_instead_of_trigger, events and parent xtype. With index 3 these are columns
	 * 3 to 9.
	 */
	private void doFillTriggerInfo(Session session, Trigger trigger, ResultSet rs, int index) throws SQLException {
		trigger.setDefinition(getString(session, rs, index++));
		trigger.setTriggerBody(trigger.getDefinition());

		trigger.setTableOwner(rs.getString(index++));
		trigger.setTableName(rs.getString(index++));

		// is_disabled
		trigger.setEnabled(rs.getByte(index++) == 0);

		// is_instead_of_trigger
		byte eType = rs.getByte(index++);
		// A value of 0 gives 'A'; any other value gives 'I'.
		if (eType == 0) {
			trigger.setEType('A');
		} else {// instead_of
			trigger.setEType('I');
		}
		// The RsType is set to 'R' for every trigger read here.
		trigger.setRsType('R');
		trigger.setTriggerEvent(rs.getString(index++));
		String type = rs.getString(index++);
		// A parent object of xtype V makes this a view trigger; any other value makes it a table
		// trigger.
		if (type.trim().equalsIgnoreCase("V")) {
			trigger.setTriggerType(Trigger.TRIGGER_TYPE_VIEW);
		} else {
			trigger.setTriggerType(Trigger.TRIGGER_TYPE_TABLE);
		}
	}

	/**
	 * Marks tables that have more than one partition number in sys.partitions.
	 */
	@Override
	public void fillTableType(Session session, final Table[] tables, boolean estimate) {
		setConnection(session.getConnection());

		ResultSetProcessor<Table[]> rsp = new ResultSetProcessor<Table[]>() {
			public Table[] process(ResultSet rs) throws SQLException {
				// Tables are looked up by schema/name key, with case handling taken from
				// ignoreCase.
				Map<Object, Table> map = toMap(tables, t -> getKey(t.getSchemaName(), t.getName(), ignoreCase(session)));
				while (rs.next()) {
					String sch = rs.getString(1).trim();
					String tab = rs.getString(2);
					String key = getKey(sch, tab, ignoreCase(session));

					Table table = map.get(getKey(sch, tab, ignoreCase(session)));
					if (table == null) {
						continue;
					}

					// Every matched row replaces the table's type list with a new empty one.
					List<Integer> tableTypeList = new ArrayList<Integer>();
					table.setEstimateTableTypeList(tableTypeList);

					int partition = rs.getInt(3);
					// Once a table is marked as partitioned it is removed from the map, so later
					// rows for it cannot replace the list with an empty one.
					if (partition > 1) { // 分区表
						tableTypeList.add(EstimateTableInfoType.TABLE_TYPE_PARTITION);
						map.remove(key);
					}
				}

				return null;
			}
		};

		List<Object> params = new ArrayList<Object>();

		StringBuilder sql = new StringBuilder();
		sql.append(
				"select s.name schemaname,t.name tablename,p.partition_number from  sys.tables t left join sys.schemas s on t.schema_id=s.schema_id left join sys.partitions p on t.object_id=p.object_id where ");
		sql.append(buildWhereSql("s.name", "t.name", tables, params));

		super.select(processFillSql("sqlserver.fillTableType", sql.toString(), tables, params),
				params.toArray(), rsp);
	}

	/**
	 * Sets each table's used size from sp_spaceused, with one call per table.
	 */
	@Override
	public void fillTableUsed(Session session, final Table[] tables) {
		setConnection(session.getConnection());

		ResultSetProcessor<Long> rsProcessor = new ResultSetProcessor<Long>() {

			@Override
			public Long process(ResultSet rs) throws SQLException {
				if (rs.next()) {
					// Column 4 holds text such as "72 KB"; the first token times 1024 gives 73728.
					String used = rs.getString(4);
					String[] usedTable = used.split("\\s+");
					return Long.valueOf(usedTable[0]) * 1024;
				}

				// A result with no rows gives -1.
				return -1L;
			}
		};

		String sql = "exec sp_spaceused ?";
		for (Table table : tables) {
			try {

				// The name is built by the dialect from schema and table, without a catalog.
				long used = this.select(sql, new Object[] { getDialect(session).getFullObjectName(null, table.getSchemaName(), table.getName()) },
						rsProcessor);
				table.setUsed(used);
			} catch (Throwable e) {
				// Any failure, including a size that does not parse, sets used to 0 and moves on
				// to the next table.
				table.setUsed(0);
			}

		}
	}

	/**
	 * Dispatches by item type to the matching fill method; types that are not listed are ignored.
	 */
	@Override
	protected void doFillDefinition(Session session, int itemType, List<TransformObject> dbObjectList,
			boolean containSub) {
		switch (itemType) {
		case ItemType.TABLE:
			fillTableDefinition(session, dbObjectList.toArray(new Table[0]), containSub);
			break;
		case ItemType.VIEW:
			fillViewDefinition(session, dbObjectList.toArray(new Table[0]), containSub);
			break;
		case ItemType.PROCEDURE:
		case ItemType.FUNCTION:
			fillPfInfo(session, dbObjectList.toArray(new Procedure[0]), null);
			break;
		case ItemType.TRIGGER:
			fillTriggerInfo(session, dbObjectList.toArray(new Trigger[0]));
			break;
		default:
			break;
		}
	}

	/**
	 * Runs the base summary first. Spatial index details are added only when FILL_INDEX is
	 * requested.
	 */
	@Override
	public void fillTableInfoSummary(Session session, Table[] tables, Set<DbFillStrategy> tableInfoStrategies) {
		super.fillTableInfoSummary(session, tables, tableInfoStrategies);

		if (tableInfoStrategies == null || tableInfoStrategies.size() == 0) {
			return;
		}

		if (tableInfoStrategies.contains(DbFillStrategy.FILL_INDEX)) {
			doFillEstimateIndexes(session, tables);
		}
	}

	/**
	 * Marks existing table indexes as spatial and sets their columns from sys.index_columns. Only
	 * indexes already on the tables are updated.
	 */
	private void doFillEstimateIndexes(Session session, final Table[] tables) {
		setConnection(session.getConnection());

		ResultSetProcessor<Void> rsp = new ResultSetProcessor<Void>() {

			@Override
			public Void process(ResultSet rs) throws SQLException {
				// The key combines schema, table and index name, so the same index name on two
				// tables stays apart.
				Map<String, Index> indexMap = new HashMap<>();
				Map<String, List<Column>> columnMap = new HashMap<>();
				for (Table table : tables) {
					if (table.getNonUniqueIndicies() != null && table.getNonUniqueIndicies().length > 0) {
						for (Index index : table.getNonUniqueIndicies()) {
							indexMap.put(getKey(table.getSchemaName(), table.getName(), index.getIndexName(),
									ignoreCase(session)), index);
						}
					}

					if (table.getUniqueIndicies() != null && table.getUniqueIndicies().length > 0) {
						for (Index index : table.getUniqueIndicies()) {
							indexMap.put(getKey(table.getSchemaName(), table.getName(), index.getIndexName(),
									ignoreCase(session)), index);
						}
					}
				}

				while (rs.next()) {

					String schemaName = rs.getString(1);
					String tableName = rs.getString(2);
					String indexName = rs.getString(3);
					int typeId = rs.getInt(4);
					// Only rows with index type 4 are used, which the code treats as spatial.
					if (typeId != 4) { // 非空间索引
						continue;
					}
					String key = getKey(schemaName, tableName, indexName, ignoreCase(session));
					Index index = indexMap.get(key);
					if (index == null) {
						continue;
					}

					String columnName = rs.getString(5);
					// An entry is made even when the column name is empty, so the index is still
					// marked spatial, possibly with an empty column array.
					if (!columnMap.containsKey(key)) {
						columnMap.put(key, new ArrayList<Column>());
					}
					if (StringUtil.isNotEmpty(columnName)) {
						Column column = new Column();
						column.setColumnName(columnName);

						columnMap.get(key).add(column);
					}

				}

				// The new column array replaces whatever columns the index held before.
				for (Map.Entry<String, List<Column>> entry : columnMap.entrySet()) {
					indexMap.get(entry.getKey()).setSpatial(true);
					indexMap.get(entry.getKey()).setIndexColumns(entry.getValue().toArray(new Column[0]));
				}

				return null;
			}
		};

		StringBuilder sql = new StringBuilder();
		sql.append(
				"select schema_name(t.schema_id), t.name,i.name, i.type,(select name from sys.columns where object_id=t.object_id and c.column_id = column_id) ");
		sql.append(
				"from sys.indexes i left join sys.tables t on i.object_id=t.object_id left join sys.index_columns c on i.object_id = c.object_id and i.index_id=c.index_id ");

		sql.append(" where i.type=4 and ");

		List<Object> params = new ArrayList<Object>();
		sql.append(buildWhereSql("schema_name(t.schema_id)", "t.name", tables, params));

		super.select(sql.toString(), params, rsp);
	}

	/**
	 * Lists user-defined types of one schema, with the same filter, then func, then stop sequence
	 * as getPFs.
	 */
	@Override
	public DMType[] getTypes(Session session, final String schema, List<TransformObjectFilter> filters,
			Function<DMType, Boolean> func) {
		setConnection(session.getConnection());

		final String currentCalatog = getCurrentCatalog(session);
		ResultSetProcessor<DMType[]> rsp = new ResultSetProcessor<DMType[]>() {
			public DMType[] process(ResultSet rs) throws SQLException {
				List<DMType> typeList = new ArrayList<DMType>();
				while (rs.next()) {
					DMType dmType = new DMType();
					dmType.setCatalogName(currentCalatog);
					dmType.setSchemaName(schema);

					dmType.setName(rs.getString(1));

					if (isFiltered(dmType, filters)) {
						continue;
					}

					if (func != null && !func.apply(dmType)) {
						break;
					}

					typeList.add(dmType);
				}

				return typeList.toArray(new DMType[typeList.size()]);
			}
		};
		StringBuilder sql = new StringBuilder();
		sql.append("select a.name,b.name from");
		sql.append(" sys.types a left join  sys.schemas b on a.schema_id=b.schema_id");
		sql.append(" where is_user_defined = 'true' and b.name=?");

		return super.select(sqlProperties.getProperty("sqlServer.getTypes", sql.toString()), new Object[] { schema },
				rsp);
	}

	/**
	 * Classifies each type by its catalog row. Assembly types and table types are collected for
	 * follow-up queries; for any other type, its base type name, precision and scale are stored.
	 */
	@Override
	public void fillTypeInfo(Session session, DMType[] dmTypes) {
		List<DMType> assemblyTypes = new ArrayList<>();
		List<DMType> tableTypes = new ArrayList<>();
		setConnection(session.getConnection());

		ResultSetProcessor<Void> rsp = new ResultSetProcessor<Void>() {
			public Void process(ResultSet rs) throws SQLException {
				Map<Object, DMType> map = toMap(dmTypes,
						t -> getKey(t.getSchemaName(), t.getName(), ignoreCase(session)));
				while (rs.next()) {
					String sch = rs.getString(1);
					String tab = rs.getString(2);
					String key = getKey(sch, tab, ignoreCase(session));
					DMType dmType = map.get(key);
					if (dmType == null) {
						continue;
					}

					// An assembly type is not checked as a table type, and its base type is not
					// read.
					boolean isAssembly = rs.getBoolean(3);
					dmType.setAssembly(isAssembly);
					if (isAssembly) {
						assemblyTypes.add(dmType);
						continue;
					}

					boolean isTable = rs.getBoolean(4);
					dmType.setTable(isTable);
					if (isTable) {
						tableTypes.add(dmType);
						continue;
					}

					// The base type is the system type whose user_type_id equals this type's
					// system_type_id.
					String baseType = rs.getString(5);
					dmType.setBaseType(baseType);
					dmType.setPreision(rs.getInt(6));
					dmType.setScale(rs.getInt(7));
				}

				return null;
			}
		};

		List<Object> params = new ArrayList<Object>();
		StringBuilder sql = new StringBuilder();
		sql.append("select c.name,a.name,a.is_assembly_type,a.is_table_type,b.name,a.precision,a.scale");
		sql.append(
				" from sys.types a left join sys.types b on a.system_type_id=b.user_type_id left join sys.schemas c on a.schema_id=c.schema_id");
		sql.append(" where ");
		sql.append(buildWhereSql("c.name", "a.name", dmTypes, params).toLowerCase());
		sql.append(" and a.is_user_defined = 'true'");

		select(processFillSql("sqlServer.fillTypeInfo",
				sql.toString(), dmTypes, params), params, rsp);

		// The lists are filled by the processor during the select above, so these follow-up
		// queries run after it returns.
		if (assemblyTypes.size() > 0) {
			fillAssemblyDmTypes(session, assemblyTypes.toArray(new DMType[0]));
		}

		if (tableTypes.size() > 0) {
			fillTableDmTypes(session, tableTypes.toArray(new DMType[0]));
		}
	}

	/**
	 * Sets the body definition of each assembly type from its assembly_class.
	 */
	private void fillAssemblyDmTypes(Session session, DMType[] dmTypes) {
		setConnection(session.getConnection());

		ResultSetProcessor<Void> rsp = new ResultSetProcessor<Void>() {
			@Override
			public Void process(ResultSet rs) throws SQLException {
				Map<Object, DMType> map = toMap(dmTypes,
						t -> getKey(t.getSchemaName(), t.getName(), ignoreCase(session)));
				while (rs.next()) {
					String sch = rs.getString(1);
					String tab = rs.getString(2);
					String key = getKey(sch, tab, ignoreCase(session));
					DMType dmType = map.get(key);
					if (dmType == null) {
						continue;
					}

					String assemblyClass = rs.getString(3);

					String bodyDefition = getTypeBodyDefinition(assemblyClass);
					dmType.setBodyDefinition(bodyDefition);
				}

				return null;
			}
		};
		List<Object> params = new ArrayList<Object>();
		StringBuilder sql = new StringBuilder();
		sql.append(
				"select b.name,a.name,assembly_class from sys.assembly_types a left join  sys.schemas b on a.schema_id=b.schema_id");
		sql.append(" where ");
		sql.append(buildWhereSql("b.name", "a.name", dmTypes, params).toLowerCase());
		sql.append(" and a.is_user_defined = 'true'");

		select(processFillSql("sqlServer.fillAssemblyTypeInfo",
				sql.toString(), dmTypes, params), params, rsp);
	}

	/**
	 * Builds an EXTERNAL NAME clause from the assembly class, e.g. "A.B.C" gives "EXTERNAL NAME
	 * C.[A.B.C]". Empty input returns null.
	 */
	protected String getTypeBodyDefinition(String assemblyClass) {

		if (StringUtil.isEmpty(assemblyClass)) {
			return null;
		}

		String typeName = assemblyClass;
		if (assemblyClass.lastIndexOf(".") != -1) {
			typeName = typeName.substring(assemblyClass.lastIndexOf(".") + 1);
		}

		StringBuilder sql = new StringBuilder();
		sql.append("EXTERNAL NAME ").append(typeName).append(".").append("[").append(assemblyClass).append("]");
		return sql.toString();
	}

	/**
	 * Sets the columns of each table type, one row per column, with name, type name, precision and
	 * scale.
	 */
	private void fillTableDmTypes(Session session, DMType[] dmTypes) {
		setConnection(session.getConnection());

		ResultSetProcessor<Void> rsp = new ResultSetProcessor<Void>() {
			@Override
			public Void process(ResultSet rs) throws SQLException {
				Map<Object, DMType> map = toMap(dmTypes, t -> {
					t.setColumns(null);// 初始化Columns,保证一个类型多个参数的处理
					return getKey(t.getSchemaName(), t.getName(), ignoreCase(session));
				});
				while (rs.next()) {
					String sch = rs.getString(1);
					String tab = rs.getString(2);
					String key = getKey(sch, tab, ignoreCase(session));
					DMType dmType = map.get(key);
					if (dmType == null) {
						continue;
					}

					// Columns build up across rows for the same type; the list is created on the
					// first row for that type.
					if (dmType.getColumns() == null) {
						dmType.setColumns(new ArrayList<>());
					}

					Column column = new Column();
					column.setColumnName(rs.getString(3));
					column.setColumnTypeName(rs.getString(4));
					column.setPrecision(rs.getInt(5));
					column.setScale(rs.getInt(6));
					dmType.getColumns().add(column);
				}

				return null;
			}
		};

		List<Object> params = new ArrayList<Object>();
		StringBuilder sql = new StringBuilder();
		sql.append("select c.name,a.name,b.name,d.name,b.precision,b.scale from sys.table_types a ");
		sql.append(
				"left join sys.all_columns b on a.type_table_object_id=b.object_id left join ");
		sql.append(
				"sys.schemas c on a.schema_id = c.schema_id left join sys.types d on b.system_type_id=d.user_type_id");
		sql.append(" where ");
		sql.append(buildWhereSql("c.name", "a.name", dmTypes, params).toLowerCase());
		sql.append(" and a.is_user_defined = 'true'");

		select(processFillSql("sqlServer.fillTableTypeInfo",
				sql.toString(), dmTypes, params), params, rsp);
	}

	/**
	 * Runs the base index fill, then adds at most one synthetic full-text index per table from
	 * sys.fulltext_index_columns.
	 */
	@Override
	public void fillIndices(Session session, final Table[] tables) {
		super.fillIndices(session, tables);

		setConnection(session.getConnection());

		StringBuilder sql = new StringBuilder();
		// The query text is chosen once and reused for every table, with schema and table name
		// bound each time.
		sql.append(sqlProperties.getProperty("sqlServer.fillFullText", ""));
		if (sql.length() == 0) {
			sql.append(
					"select col.name,change_tracking_state from sys.fulltext_index_columns idx left join sys.columns col on idx.object_id=col.object_id and idx.column_id = col.column_id ");
			sql.append(
					" left join sys.fulltext_indexes fidx on idx.object_id = fidx.object_id where idx.object_id in ");
			sql.append(
					"(select object_id from sys.tables where schema_id in (select schema_id from sys.schemas where name = ?) and name = ?)");
		}

		for (final Table table : tables) {

			ResultSetProcessor<Void> rsp = new ResultSetProcessor<Void>() {

				@Override
				public Void process(ResultSet rs) throws SQLException {
					Index fullIndex = null;
					List<Column> indexColumns = new ArrayList<>();
					while (rs.next()) {
						String columnName = rs.getString(1);
						Column indexColumn = null;
						// A full-text column is kept only if the table already has a column with
						// that name; a copy is used so the table's own column is not shared.
						for (Column column : table.getColumns()) {
							if (StringUtil.equals(columnName, column.getColumnName())) {
								indexColumn = column.copyTo();
								break;
							}
						}

						if (indexColumn == null) {
							continue;
						}

						indexColumns.add(indexColumn);
						// The index is created on the first matched row. Its name is FULLINDEX
						// plus System.nanoTime(), and its sync mode comes from that row only.
						if (fullIndex == null) {
							fullIndex = new Index();
							fullIndex.setIndexName("FULLINDEX" + String.valueOf(System.nanoTime()));
							fullIndex.setFullText(true);

							String update = rs.getString(2);
							// M sets SYNC and A sets SYNC_TRANSACTION; any other value leaves the
							// sync mode unset.
							if (StringUtil.equals(update, "M")) {
								fullIndex.setSync(Index.SYNC);
							} else if (StringUtil.equals(update, "A")) {
								fullIndex.setSync(Index.SYNC_TRANSACTION);
							}
						}
					}

					if (fullIndex != null) {
						fullIndex.setIndexColumns(indexColumns.toArray(new Column[0]));
						// The full-text index is added after any non-unique indexes the table
						// already has.
						if (table.getNonUniqueIndicies() == null || table.getNonUniqueIndicies().length == 0) {
							table.setNonUniqueIndicies(new Index[] { fullIndex });
						} else {
							List<Index> indexes = new ArrayList<>();
							for (Index index : table.getNonUniqueIndicies()) {
								indexes.add(index);
							}

							indexes.add(fullIndex);
							table.setNonUniqueIndicies(indexes.toArray(new Index[0]));
						}
					}

					return null;
				}

			};

			super.select(sql.toString(), new String[] { table.getSchemaName(), table.getName() }, rsp);
		}
	}

	/**
	 * Returns the collation name of the named database, or null if there is no such row.
	 */
	@Override
	public String getDbCharset(Session session, String dbName) {
		setConnection(session.getConnection());

		ResultSetProcessor<String> rsp = new ResultSetProcessor<String>() {
			@Override
			public String process(ResultSet rs) throws SQLException {
				if (rs != null && rs.next()) {
					return rs.getString(1);
				}
				return null;
			}
		};

		String sql = "select collation_name from sys.databases where name = ?";
		return super.select(sqlProperties.getProperty("sqlServer.getDbCharset", sql.toString()), new String[]{dbName}, rsp);
	}

    /**
     * Keeps the text unconverted when the base rule says so, or when all three conditions below
     * hold. The source charset comparison ignores case; the two encoding names must match exactly.
     */
    @Override
    protected boolean convertKeepChinese(Session session, CharsetConvertOption charsetConvertOption) {
        return super.convertKeepChinese(session, charsetConvertOption)
        		// 如果源端为拉丁美文字字符集不转码
				|| (StringUtil.equalsIgnoreCase(getDialect(session).getDbCharset(), "Latin1_General_BIN")
        				// 如果源端编码设置为ISO-8859-1并且目的端编码设置为GBK不转码
        				&& StringUtil.equals(charsetConvertOption.getSourceCharset(), "ISO-8859-1")
						&& StringUtil.equals(charsetConvertOption.getDestCharset(), "GBK"));
    }
	
}
