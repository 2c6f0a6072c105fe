/*
 * Implements a database service on top of JDBC metadata and plain queries. It lists catalogs,
 * schemas, tables and views, and fills Table objects with columns, keys, indexes, comments and row
 * counts. Query failures are wrapped into TransformServiceException together with the failing SQL.
 * fillTableInfo runs the per-table fill steps in a fixed order (columns, primary keys, foreign
 * keys, checks, unique keys, then indexes), because distributeIndicies sorts indexes against the
 * keys filled earlier. Most other object kinds get null or empty defaults, while factory methods
 * build ResultSetProcessors that group rows by a schema-plus-name key from getKey and attach the
 * results to matching objects. setConnection must run on the calling thread before getString,
 * since it records the per-thread charset settings that getString reads.
 */
package com.norrolix.dts.core.service;

import com.norrolix.common.persistence.dao.DataAccessException;
import com.norrolix.common.persistence.jdbc.JdbcSupport;
import com.norrolix.common.persistence.jdbc.ResultSetProcessor;
import com.norrolix.common.persistence.model.SQLTable;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.service.ServiceException;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.util.MiscUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.dts.core.dialect.Dialect;
import com.norrolix.dts.core.model.CharsetConvertOption;
import com.norrolix.dts.core.model.CheckConstraint;
import com.norrolix.dts.core.model.Cipher;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.model.Comment;
import com.norrolix.dts.core.model.Context;
import com.norrolix.dts.core.model.Crypto;
import com.norrolix.dts.core.model.DMClass;
import com.norrolix.dts.core.model.DMPackage;
import com.norrolix.dts.core.model.DMType;
import com.norrolix.dts.core.model.DataType;
import com.norrolix.dts.core.model.DbFillStrategy;
import com.norrolix.dts.core.model.Directory;
import com.norrolix.dts.core.model.ForeignKey;
import com.norrolix.dts.core.model.GlobalStrategyConfigs;
import com.norrolix.dts.core.model.Index;
import com.norrolix.dts.core.model.ItemType;
import com.norrolix.dts.core.model.Job;
import com.norrolix.dts.core.model.MView;
import com.norrolix.dts.core.model.Partition;
import com.norrolix.dts.core.model.PrimaryKey;
import com.norrolix.dts.core.model.Procedure;
import com.norrolix.dts.core.model.Profile;
import com.norrolix.dts.core.model.Program;
import com.norrolix.dts.core.model.Role;
import com.norrolix.dts.core.model.Schedule;
import com.norrolix.dts.core.model.Sequence;
import com.norrolix.dts.core.model.StorageOption;
import com.norrolix.dts.core.model.Synonym;
import com.norrolix.dts.core.model.Table;
import com.norrolix.dts.core.model.TableSpace;
import com.norrolix.dts.core.model.TransformObject;
import com.norrolix.dts.core.model.TransformObjectFilter;
import com.norrolix.dts.core.model.Trigger;
import com.norrolix.dts.core.model.UniqueKey;
import com.norrolix.dts.core.model.User;
import com.norrolix.dts.core.model.estimate.EstimateDbConfigParam;
import com.norrolix.dts.core.model.estimate.EstimateStatistic;
import com.norrolix.dts.core.model.estimate.EstimateTableInfoType;
import com.norrolix.dts.core.session.DTSSession;
import com.norrolix.dts.core.transformer.BaseMetaData;

import java.io.InputStream;
import java.lang.reflect.Array;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class BaseDbService extends JdbcSupport implements IDbService {
	/**
	 * Default table type names. getTables compares each requested type against the first entry,
	 * ignoring case, to tell tables from views.
	 */
	protected static final String[]	TABLE_TYPES			  = { "TABLE", "VIEW" };

	/**
	 * SQL overrides loaded from sqlPropertiesFile. SqlProperties drops blank values, so a blank
	 * entry behaves like a missing one and callers fall back to their built-in SQL.
	 */
	protected final Properties		sqlProperties		  = new SqlProperties();

	/**
	 * Classpath resource read by loadSqls through the class loader of BaseDbService.
	 */
	protected static final String	sqlPropertiesFile	  = "com/norrolix/dts/db.properties";	

	/**
	 * Set through setMetaData. While it is null, setConnection turns charset conversion off and
	 * convertKeepChinese returns false.
	 */
	protected BaseMetaData			metaData;

	/**
	 * Per-thread flag written by setConnection and unboxed by getString, so getString must not run
	 * on a thread where setConnection has not yet set it.
	 */
	protected ThreadLocal<Boolean>	charsetConvert		  = new ThreadLocal<>();

	/**
	 * Per-thread source and destination charsets that getString uses when the flag above is true;
	 * stored as null when metaData is null.
	 */
	protected ThreadLocal<CharsetConvertOption> charsetConvertOption = new ThreadLocal<>();

	/**
	 * When convertKeepChinese is true, getString copies characters matched by this range unchanged
	 * and re-encodes only the text between matches.
	 */
	protected Pattern			    chinesePattern		  = Pattern.compile("[\u4e00-\u9fa5]");
	
	/**
	 * Loads the SQL overrides in the constructor, so they are in place before any query method can
	 * look them up.
	 */
	public BaseDbService() {
		loadSqls();
	}
	
	/**
	 * Any failure is only printed, including a missing resource whose null stream makes
	 * Properties.load throw. sqlProperties then stays empty and every lookup falls back to the
	 * default SQL. The stream is closed either way.
	 */
	protected void loadSqls() {
		InputStream is = null;
		try {
			is = BaseDbService.class.getClassLoader().getResourceAsStream(sqlPropertiesFile);
			sqlProperties.load(is);
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			MiscUtil.close(is);
		}
	}

	/**
	 * Splits the driver's comma-separated keyword list into an array. Tokens are not trimmed, so
	 * "ABS, ACOS" gives "ABS" and " ACOS", and an empty list gives a zero-length array.
	 * SQLException is rethrown as DataAccessException.
	 */
	@Override
	public String[] getKeywords(Session session) {
		setConnection(session.getConnection());
		try {
			String keywordStr = getConnection().getMetaData().getSQLKeywords();
			StringTokenizer st = new StringTokenizer(keywordStr, ",");
			String[] keywords = new String[st.countTokens()];
			int i = 0;
			while(st.hasMoreTokens()) {
				keywords[i++] = st.nextToken();
			}
			return keywords;
		} catch (SQLException sqle) {
			throw new DataAccessException(sqle);
		}
	}

	/**
	 * Reads only TYPE_NAME (column 1) and DATA_TYPE (column 2) of each getTypeInfo row, in driver
	 * order. The result set is closed even when reading fails.
	 */
	@Override
	public DataType[] getDataTypes(Session session) {
		setConnection(session.getConnection());
		List<DataType> dataTypeList = new ArrayList<DataType>();
		ResultSet rs = null;
		try {
			rs = getConnection().getMetaData().getTypeInfo();
			DataType dataType = null;
			while(rs.next()) {
				dataType = new DataType();
				dataType.setTypeName(rs.getString(1));
				dataType.setTypeCode(rs.getInt(2));
				dataTypeList.add(dataType);
			}
			return dataTypeList.toArray(new DataType[dataTypeList.size()]);
		} catch (SQLException sqle) {
			throw new DataAccessException(sqle);
		} finally {
			MiscUtil.close(rs);
		}
	}

	@Override
	public String getIdentifierQuoteString(Session session) {
		setConnection(session.getConnection());
		try {
			return getConnection().getMetaData().getIdentifierQuoteString();
		} catch (SQLException sqle) {
			throw new DataAccessException(sqle);
		}
	}

	/**
	 * A SQLException from the driver is swallowed and reported as a null catalog rather than an
	 * error.
	 */
	@Override
	public String getCurrentCatalog(Session session) {
		try {
			return session.getConnection().getCatalog();
		} catch (SQLException e) {
			return null;
		}
	}

	@Override
	public String[] getCatalogs(Session session) {
		setConnection(session.getConnection());
		List<String> catalogList = new ArrayList<String>();
		ResultSet rs = null;
		try {
			rs = session.getConnection().getMetaData().getCatalogs();
			while(rs.next()) {
				catalogList.add(rs.getString("TABLE_CAT"));
			}
			return catalogList.toArray(new String[catalogList.size()]);
		} catch (SQLException sqle) {
			throw new DataAccessException(sqle);
		} finally {
			MiscUtil.close(rs);
		}
	}
	
	@Override
	public String getCurrentUser(Session session) {
		return session.getUserName();
	}

	/**
	 * Fetches every schema through getSchemas and returns the first whose name equals the session
	 * user name, ignoring case. User "abc" therefore maps to schema "ABC", spelled as the database
	 * lists it. Returns null when the user name is empty or nothing matches.
	 */
	@Override
	public String getCurrentSchema(Session session) {
		String currentUserName = getCurrentUser(session);
		if (!StringUtil.isEmpty(currentUserName)) {
			String[] schemas = getSchemas(session);
			for (String schema : schemas) {
				if (schema.equalsIgnoreCase(currentUserName)) {
					return schema;
				}
			}
			return null;
		} else {
			return null;
		}
	}
	
	/**
	 * Same matching as the one-argument form, but against a caller-supplied list, so no metadata
	 * query is made.
	 */
	@Override
	public String getCurrentSchema(Session session, String[] schemas) {
		String currentUserName = getCurrentUser(session);
		if (!StringUtil.isEmpty(currentUserName)) {
			for (String schema : schemas) {
				if (schema.equalsIgnoreCase(currentUserName)) {
					return schema;
				}
			}
			return null;
		} else {
			return null;
		}
	}

	/**
	 * Reads TABLE_SCHEM from column 1. The null check in the loop guard turns a null result set
	 * into an empty array instead of an exception.
	 */
	@Override
	public String[] getSchemas(Session session) {
		setConnection(session.getConnection());
		List<String> schemaList = new ArrayList<String>();
		ResultSet rs = null;
		try {
			rs = session.getConnection().getMetaData().getSchemas();
			while(rs != null && rs.next()) {
				schemaList.add(rs.getString(1));
			}
			return schemaList.toArray(new String[schemaList.size()]);
		} catch (SQLException sqle) {
			throw new DataAccessException(sqle);
		} finally {
			MiscUtil.close(rs);
		}
	}
	
	/**
	 * Returns true (exclude the object) when any filter has a non-empty name, is of the EQUAL type
	 * and differs from the object's name in a case-sensitive comparison. Filters of other types
	 * are ignored here; name patterns reach the query through getNameMatch instead. Null filters
	 * exclude nothing.
	 */
	protected boolean isFiltered(TransformObject to, List<TransformObjectFilter> filters) {
		if(filters == null) {
			return false;
		}
		for(TransformObjectFilter filter : filters) {
			if(StringUtil.isNotEmpty(filter.getNameFilter())
				&& filter.getFilterType() == TransformObjectFilter.FILTER_TYPE_EQUAL
				&& !to.getName().equals(filter.getNameFilter())) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns the name of the first filter with a non-empty name, whatever its type; later filters
	 * are not consulted. Callers pass it as a LIKE or JDBC name pattern, so "%" and "_" act as
	 * wildcards.
	 */
	protected String getNameMatch(List<TransformObjectFilter> filters) {
		if(filters == null) {
			return null;
		}
		for(TransformObjectFilter filter : filters) {
			if(StringUtil.isNotEmpty(filter.getNameFilter())) {
				return filter.getNameFilter();
			}
		}
		return null;
	}
	
	/**
	 * Builds a LIKE condition on colName and appends its bind value to params, keeping placeholder
	 * and parameter in step. With filter name "T%", colName "NAME" and and=true, it gives " AND
	 * NAME LIKE ? " and adds "T%" to params. Without a name filter it returns "" and leaves params
	 * unchanged.
	 */
	protected String buildNameMatchSql(List<TransformObjectFilter> filters, String colName, boolean and, List<Object> params) {
		String nameMatch = getNameMatch(filters);
		if(StringUtil.isEmpty(nameMatch)) {
			return "";
		}
		StringBuilder sql = new StringBuilder();
		if(and) {
			sql.append(" AND ");
		}
		sql.append(colName).append(" LIKE ? ");
		params.add(nameMatch);
		return sql.toString();
	}

	/**
	 * Runs one metadata query per requested type, so each row's TABLE_TYPE can be compared with
	 * exactly that type, and builds a Table for each accepted row. func, when given, sees each
	 * table before it is added.
	 */
	@Override
	public Table[] getTables(Session session, String schemaName, String[] tableTypes, List<TransformObjectFilter> filters, Function<Table, Boolean> func) {
		setConnection(session.getConnection());
		Connection connection = session.getConnection();
		List<Table> tableList = new ArrayList<Table>();
		ResultSet rs = null;
		try {
			DatabaseMetaData databaseMetaData = connection.getMetaData();
			// An empty schema becomes null, which JDBC treats as no schema restriction.
			if(schemaName != null && schemaName.length()==0) {
				schemaName = null;
			}
			String nameMatch = getNameMatch(filters);
			for (String tableType: tableTypes) {
				// The catalog comes from the connection and the name pattern from getNameMatch, so
				// the driver narrows rows by pattern before isFiltered applies the exact-name
				// filters.
				rs = doGetTableFromDatabaseMetaData(databaseMetaData, connection.getCatalog(), schemaName, nameMatch, new String[]{tableType});				
				boolean supportsCatalogsInTableDefinitions = session.getConnection().getMetaData().supportsCatalogsInTableDefinitions();
				while(rs.next()){
					String dbName = rs.getString(1);
					String sch = rs.getString(2);
					// The schema argument is a pattern, so rows from other schemas that match it
					// are dropped here. Rows with a null schema are kept.
					if (sch != null && schemaName != null && !schemaName.equals(sch)) {
						continue;
					}
					Table table = new Table();
					// A catalog name is stored only when the driver reports catalog support in
					// table definitions.
					if(supportsCatalogsInTableDefinitions) {
						table.setCatalogName(dbName);
					}
					// A null schema is stored as "". The fill methods turn "" back into null
					// before passing it to metadata calls.
					table.setSchemaName(sch == null ? "" : sch);
					String tableName = rs.getString(3);
					// Rows whose reported type differs from the requested one (exact,
					// case-sensitive) are skipped, so only rows of the queried type are collected
					// in this pass.
					if (!StringUtil.equals(rs.getString(4), tableType)) {
						continue;
					}
					table.setName(tableName);
					if(isFiltered(table, filters)) {
						continue;
					}
					// "TABLE" in any case maps to ItemType.TABLE. Every other requested type,
					// including types outside TABLE_TYPES, maps to VIEW.
					if(tableType.equalsIgnoreCase(TABLE_TYPES[0])) {
						table.setType(ItemType.TABLE);
					} else {
						table.setType(ItemType.VIEW);
					}
					// A false answer from func stops reading this type's rows without adding the
					// current table. The outer loop then goes on to query the next type.
					if(func != null && !func.apply(table) ) {
						break;
					}
					tableList.add(table);
				}
				// Closed per type because rs is reused for the next query. The finally block
				// covers a result set left open when an exception interrupts the loop.
				MiscUtil.close(rs);
			}
			return tableList.toArray(new Table[tableList.size()]);
		} catch (SQLException sqle) {
			throw new DataAccessException(sqle);
		} finally {
			MiscUtil.close(rs);
		}
	}
	
	/**
	 * Hook for the table query. The schema pattern passes through SQLUtil.processQuoteOfName with
	 * "/" before reaching DatabaseMetaData.getTables. getTables closes the returned result set.
	 */
	protected ResultSet doGetTableFromDatabaseMetaData(DatabaseMetaData databaseMetaData, String catalog, String schemaPattern, String tableNamePattern, String[] types) throws SQLException {		
		return databaseMetaData.getTables(catalog, SQLUtil.processQuoteOfName(schemaPattern,"/"), tableNamePattern, types);
	}

	// 不支持检索catalogName的数据库，可不实现该方法，但必须实现getColumns(Session session, String sql)
	@Override
	public void fillColumns(Session session, Table[] tables, boolean[] createTable) {
		// Fills columns per table from getColumns metadata. Each table has its own try block, so a
		// failure is recorded with setFillException and the loop moves on to the next table. The
		// createTable flags are not read here.
		setConnection(session.getConnection());
		Connection connection = session.getConnection();
		for (Table table: tables) {
			String schemaName = table.getSchemaName();
			String tableName = table.getName();
			if(StringUtil.isEmpty(schemaName)) {
				schemaName = null;
			}
			List<Column> columnList = new ArrayList<Column>();
			ResultSet rs = null;
			try {
				DatabaseMetaData databaseMetaData = connection.getMetaData();
				// Passes the table's catalog and a null column pattern, so every column comes
				// back. Rows for other tables or schemas are skipped below, because the table and
				// schema arguments are patterns.
				rs = databaseMetaData.getColumns(table.getCatalogName(), schemaName, tableName, null);
				while(rs.next()){
					String sch = rs.getString(2);
					String tbl = rs.getString(3);
					if(!tbl.equals(tableName)) {
						continue;
					}
					if(sch != null && !sch.equals(schemaName)) {
						continue;
					}
					if(!tbl.equals(tableName)) {
						continue;
					}
					Column column = new Column();
					fillColumnByDbMetaDataRs(session, column, rs);
					columnList.add(column);
				}
				// An empty column list still becomes an empty array. noColumnWhenFillTable then
				// decides how a table without columns is handled.
				table.setColumns(columnList.toArray(new Column[columnList.size()]));
				if(table.getColumns().length == 0) {
					noColumnWhenFillTable(table);
				}
			} catch (SQLException sqle) {
				table.setFillException(sqle);
			} finally {
				MiscUtil.close(rs);
			}
		}
	}

	/**
	 * Marks a column-less table as failed. When strategies are given, getNeedFillObjects then
	 * skips it in the later fill steps.
	 */
	protected void noColumnWhenFillTable(Table table) {
		table.setFillException(new Exception("no column!"));
	}

	/**
	 * Maps the standard getColumns columns: 4 COLUMN_NAME, 5 DATA_TYPE, 6 TYPE_NAME, 7 COLUMN_SIZE
	 * as precision, 9 DECIMAL_DIGITS as scale, 11 NULLABLE. Any NULLABLE value other than 0,
	 * including unknown, counts as nullable. COLUMN_DEF (13) is read through getString, so charset
	 * conversion applies to defaults too.
	 */
	protected void fillColumnByDbMetaDataRs(Session session, Column column, ResultSet rs) throws SQLException {
		column.setColumnName(rs.getString(4));
		column.setColumnType(rs.getInt(5));
		column.setColumnTypeName(rs.getString(6));
		column.setPrecision(rs.getInt(7));
		column.setScale(rs.getInt(9));
		column.setNullable(rs.getInt(11) != ResultSetMetaData.columnNoNulls);
		try {
			column.setDefaultValue(getString(session, rs, 13));
		} catch (SQLException e) {
			//部分驱动不支持返回列默认值，忽略
		}
    }
	
	/**
	 * Describes a table's columns from the metadata of "SELECT * FROM <full name> WHERE 1=2",
	 * which returns no rows, so no data is read. Identity columns ask getSeedAndIncrement for
	 * their seed and step; a null answer leaves both unset.
	 */
	protected List<Column> getColumnsByRsMetaData(Session session, Table table) {
		final List<Column> columnList = new ArrayList<Column>();
		ResultSetProcessor<List<Column>> rsp = new ResultSetProcessor<List<Column>>() {
			@Override
			public List<Column> process(ResultSet rs) throws SQLException {
				ResultSetMetaData rsmd = rs.getMetaData();
				int columnCount = rsmd.getColumnCount();
				for(int i = 1; i <= columnCount; i++) {
					Column column = new Column();
					column.setColumnName(rsmd.getColumnName(i));
					column.setColumnType(rsmd.getColumnType(i));
					column.setColumnTypeName(rsmd.getColumnTypeName(i));
					column.setNullable(rsmd.isNullable(i) != ResultSetMetaData.columnNoNulls);
					boolean autoIncrement = rsmd.isAutoIncrement(i);
					if(autoIncrement) {
						column.setIdentity(true);
						long[] seedAndIncr = getSeedAndIncrement(session, table, column);
						if(seedAndIncr != null) {
							column.setSeed(seedAndIncr[0]);
							column.setIncrement(seedAndIncr[1]);
						}
					}
					// When the driver cannot report precision, BLOB and CLOB columns get
					// Integer.MAX_VALUE. Other types keep whatever precision a new Column starts
					// with.
					try {
						column.setPrecision(rsmd.getPrecision(i));
					} catch (Exception e) {
						if(column.getColumnType() == Types.BLOB || column.getColumnType() == Types.CLOB) {
							column.setPrecision(Integer.MAX_VALUE);
						}
					}
					column.setScale(rsmd.getScale(i));
					columnList.add(column);
				}
				return columnList;
			}
		};
		Dialect dialect = getDialect(session);
		String sql = new StringBuilder("SELECT * FROM ").append(dialect.getFullObjectName(table)).append(" WHERE 1=2").toString();
		// Calls the JdbcSupport select directly. A failure therefore arrives as its
		// DataAccessException, not in the wrapped form used by this class's select overrides.
		return super.select(sql, rsp, ResultSet.TYPE_FORWARD_ONLY);
	}

	/**
	 * Default null means no seed or increment is known. A non-null result is read as {seed,
	 * increment}.
	 */
	protected long[] getSeedAndIncrement(Session session, Table table, Column col) throws SQLException {
		return null;
	}

	/**
	 * Describes the result columns of any query by wrapping it as a derived table with a false
	 * condition. "SELECT X FROM T" becomes "SELECT A.* FROM (SELECT X FROM T) A WHERE 1 = 2", so
	 * only metadata is fetched. Columns keep query order in a 0-based array.
	 */
	@Override
	public Column[] getColumns(Session session, String sql) {
		setConnection(session.getConnection());
		ResultSetProcessor<Column[]> rsp = new ResultSetProcessor<Column[]>() {
			@Override
			public Column[] process(ResultSet rs) throws SQLException {
				ResultSetMetaData rsmd = rs.getMetaData();
				int columnCount = rsmd.getColumnCount();
				Column[] columns = new Column[columnCount];
				for(int i = 1; i <= columnCount; i++) {
					Column column = new Column();
					column.setColumnName(rsmd.getColumnName(i));
					column.setColumnType(rsmd.getColumnType(i));
					column.setColumnTypeName(rsmd.getColumnTypeName(i));
					try {
						column.setPrecision(rsmd.getPrecision(i));
					} catch (NumberFormatException e) {
						/**
						 * 达梦数据库数据库存储过程对precision获取有问题
						 */
						if(column.getColumnType() == Types.BLOB || column.getColumnType() == Types.CLOB) {
							column.setPrecision(Integer.MAX_VALUE);
						}
					}
					column.setScale(rsmd.getScale(i));
					column.setNullable(rsmd.isNullable(i) != ResultSetMetaData.columnNoNulls);
					// A driver that throws on isAutoIncrement makes the column non-identity.
					// Identity columns get a fixed seed and increment of 1 instead of values read
					// from the database.
					try {
						column.setIdentity(rsmd.isAutoIncrement(i));
					} catch (Exception e) {
						column.setIdentity(false);
					}
					if(column.isIdentity()) {
						column.setSeed(1L);
						column.setIncrement(1L);
					}
					columns[i-1] = column;
				}
				return columns;
			}
		};
		// The wrapped query runs through this class's select override, so a failure becomes a
		// TransformServiceException carrying the wrapped SQL.
		sql = new StringBuilder("SELECT A.* FROM (").append(sql).append(") A WHERE 1 = 2").toString();
		return select(sql, rsp, ResultSet.TYPE_FORWARD_ONLY);
	}

	/**
	 * Builds Index objects per table from getIndexInfo with unique=false and approximate=false, so
	 * all indexes are listed. It then hands them to doFillIndex, which sorts them against the keys
	 * filled earlier.
	 */
	@Override
	public void fillIndices(Session session, Table[] tables) {
		setConnection(session.getConnection());
		Connection connection = session.getConnection();
		for (Table table: tables){
			String schemaName = table.getSchemaName();
			String tableName = table.getName();
			if(StringUtil.isEmpty(schemaName)) {
				schemaName = null;
			}
			ResultSet rs = null;
			try {
				DatabaseMetaData databaseMetaData = connection.getMetaData();
				rs = databaseMetaData.getIndexInfo(table.getCatalogName(), schemaName, tableName, false, false);
				Map<Index, Map<Integer, Column>> indexMap = new HashMap<Index, Map<Integer, Column>>();
				String catalogName = null;
				String sch = null;
				String tbl = null;
				String indexName = null;
				boolean unique = false;
				Index index = null;
				int ORDINAL_POSITION;
				Column column = null;
				String ascDesc = null;
				while(rs.next()){
					catalogName = rs.getString(1);
					sch = rs.getString(2);
					tbl = rs.getString(3);
					// Column 4 is NON_UNIQUE, so its negation is the uniqueness flag. Rows with a
					// null INDEX_NAME (column 6), such as statistics rows, are skipped.
					unique = !rs.getBoolean(4);
					indexName = rs.getString(6);
					if(indexName == null) {
						continue;
					}
					if(sch != null && !sch.equals(schemaName)) {
						continue;
					}
					if(!tbl.equals(tableName)) {
						continue;
					}
					// Indexes are matched by name only, with a linear scan over those gathered so
					// far. The first row of an index fixes its catalog, schema, clustered flag and
					// uniqueness.
					index = null;
					for(Index existing:indexMap.keySet()) {
						if(existing.getIndexName().equals(indexName)) {
							index = existing;
							break;
						}
					}
					Map<Integer, Column>  indexColumns = null;
					if(index == null) {
						index = new Index();
						index.setCatalogName(catalogName);
						index.setSchemaName(sch == null ? "" : sch);
						index.setTableName(tbl);
						index.setIndexName(indexName);
						// TYPE (column 7) equal to tableIndexClustered marks the index clustered.
						index.setClustered(rs.getInt(7) == DatabaseMetaData.tableIndexClustered);
						index.setUnique(unique);
						indexColumns = new TreeMap<Integer, Column>();
						indexMap.put(index, indexColumns);
					} else {
						indexColumns = indexMap.get(index);
					}
					// ORDINAL_POSITION (column 8) orders columns in a TreeMap. A 0 is replaced by
					// the lowest free position: with positions 1 and 2 taken it becomes 3, with
					// only 2 taken it becomes 1.
					ORDINAL_POSITION = rs.getInt(8);
					if(ORDINAL_POSITION == 0) { //没有返回序号时，取第一个空闲序号
						ORDINAL_POSITION = 1;
						for(;; ORDINAL_POSITION++) {
							if(indexColumns.get(ORDINAL_POSITION) == null) {
								break;
							}
						}
					}
					column = new Column();
					column.setColumnName(rs.getString(9));
					// For JDBC URLs with this prefix, the column name is cut to the text between
					// its first character and its last double quote, so "COL" wrapped in double
					// quotes becomes COL.
					if(session.getJdbcURL().startsWith("jdbc:xugu:")) {
						if(column.getColumnName() != null && column.getColumnName().length() > 1) {
							column.setColumnName(column.getColumnName().substring(1, column.getColumnName().lastIndexOf("\"")));
						}
					}
					// ASC_OR_DESC (column 10) equal to "D" marks a descending column. A null value
					// leaves the Column default.
					ascDesc = rs.getString(10);
					if(ascDesc != null){
						column.setDesc(ascDesc.equals("D"));
					}
					indexColumns.put(ORDINAL_POSITION, column);
				}
				// Each index receives its columns in ordinal order. An index whose column map is
				// empty is left without a column array.
				Map<Integer, Column>  indexColumns = null;
				for(Index index2:indexMap.keySet()) {//遍历不同的indeices
					indexColumns = indexMap.get(index2);
					if(indexColumns.size() == 0) {
						continue;
					}
					index2.setIndexColumns(indexColumns.values().toArray(new Column[indexColumns.size()]));//赋值
				}
				// With no indexes, doFillIndex gets null and only clears the unique keys.
				// Otherwise the indexes are split into the key, unique and non-unique lists.
				if(indexMap.size() == 0) {
						doFillIndex(table, null);
				}else {
						doFillIndex(table, indexMap.keySet().toArray(new Index[indexMap.size()]));
				}
			} catch (SQLException sqle) {
				doFillIndex(table, null);
				table.setFillException(sqle);
			} finally {
				MiscUtil.close(rs);
			}
		}
	}
	
	/**
	 * A null array clears the table's unique keys and leaves the index lists untouched. A non-null
	 * array, even an empty one, goes to distributeIndicies together with the primary key, foreign
	 * keys and unique keys already set on the table.
	 */
	protected void doFillIndex(Table table, Index[] indicies) {
		if(indicies == null) {
			table.setUniqueKey(null);
		}else {
			distributeIndicies(table, indicies, table.getPrimaryKey(), table.getForeignKeys(), table.getUniqueKey());
		}
	}

	/**
	 * When true, key lookups pass the schema as the JDBC catalog argument and null as the schema,
	 * and result rows are checked on their catalog column. The default false keeps the usual
	 * catalog and schema meaning.
	 */
	protected boolean isDbToSchema() {
		return false;
	}

	/**
	 * Reads getPrimaryKeys per table: column 4 COLUMN_NAME, 5 KEY_SEQ, 6 PK_NAME. A TreeMap keeps
	 * columns in KEY_SEQ order, so rows (B,2) and (A,1) give [A,B]. Rows naming another schema,
	 * catalog or table are skipped.
	 */
	@Override
	public void fillPrimaryKey(Session session, Table[] tables) {
		setConnection(session.getConnection());
		Connection connection = session.getConnection();
		for (Table  table: tables) {
			String schemaName = table.getSchemaName();
			String tableName = table.getName();
			String catalogName = table.getCatalogName();
			if(StringUtil.isEmpty(schemaName)) {
				schemaName = null;
			}

			ResultSet rs = null;
			try {
				DatabaseMetaData databaseMetaData = connection.getMetaData();
				PrimaryKey primaryKey = new PrimaryKey();
				rs = databaseMetaData.getPrimaryKeys(isDbToSchema() ? schemaName : catalogName, isDbToSchema() ? null : schemaName, tableName);
				Map<Integer, String> columnNames = new TreeMap<Integer, String>();
				while (rs.next()) {
					String cat = rs.getString(1);
					String sch = rs.getString(2);
					String tbl = rs.getString(3);
					if (sch != null && !sch.equals(schemaName)) {
						continue;
					}
					if (isDbToSchema() && cat != null && !cat.equals(schemaName)) {
						continue;
					}
					if(!tbl.equals(tableName)) {
						continue;
					}
					String columnName = rs.getString(4);
					int index = rs.getInt(5);
					columnNames.put(index, columnName); // columnnames排序
					// The name is overwritten on every row, so the last matching row's PK_NAME is
					// kept.
					primaryKey.setPrimaryKeyName(rs.getString(6)); // 主键名
				}
				// Without matching rows the table's primary key is null. distributeIndicies then
				// has no key name to match, so that table's indexes go through the unique and
				// non-unique sorting instead.
				if(columnNames.size() == 0) {
					table.setPrimaryKey(null);
				} else {
					primaryKey.setColumnNames(columnNames.values().toArray(new String[columnNames.size()])); //主键包含的列
					primaryKey.setTable(table); //主键和表关联
					table.setPrimaryKey(primaryKey); //表和主键关联
				}
			} catch (SQLException sqle) {
				table.setFillException(sqle);
			} finally {
				MiscUtil.close(rs);
			}
		}
	}

	/**
	 * Empty here. fillTableInfo calls this and fillUniqueReferedTables inside a try that only
	 * logs, so a failing override does not stop the fill.
	 */
	@Override
	public void fillPrimaryKeyReferedTables(Session session, Table[] tables) {

	}
	
	@Override
	public void fillUniqueReferedTables(Session session, Table[] tables) {

	}

	/**
	 * Reads getImportedKeys per table. Columns 1–4 describe the referenced (primary) side and 5–8
	 * the referencing side; 9 is KEY_SEQ and 12 FK_NAME, and DELETE_RULE and UPDATE_RULE are read
	 * by name. Rows are filtered on the referencing schema, the catalog (when isDbToSchema is
	 * true) and the table.
	 */
	@Override
	public void fillForeignKeys(Session session, Table[] tables) {
		setConnection(session.getConnection());
		for (Table table: tables){
			String schemaName = table.getSchemaName();
			String tableName = table.getName();
			if(StringUtil.isEmpty(schemaName)) {
				schemaName = null;
			}
			Map<ForeignKey, Map<Integer, String[]>> fkMap = new HashMap<ForeignKey, Map<Integer, String[]>>();
			ResultSet rs = null;
			try {
				DatabaseMetaData databaseMetaData = session.getConnection().getMetaData();
				rs = databaseMetaData.getImportedKeys(
					isDbToSchema() ? schemaName : table.getCatalogName(),
					isDbToSchema() ? null : schemaName,
					tableName
				);
				while(rs.next()) {
					String cat = rs.getString(5);
					String sch = rs.getString(6);
					String tbl = rs.getString(7);
					if (sch != null && !sch.equals(schemaName)) {
						continue;
					}
					if (isDbToSchema() && cat != null && !cat.equals(schemaName)) {
						continue;
					}
					if(!tbl.equals(tableName)) {
						continue;
					}
					ForeignKey foreignKey = new ForeignKey();
					foreignKey.setFkName(rs.getString(12));
					// In schema-as-catalog mode, column 1 holds the referenced table's schema. It
					// is stored as the schema, and the catalog is left null.
					if(isDbToSchema()) {
						foreignKey.setPkCatalogName(null);
						foreignKey.setPkSchemaName(rs.getString(1));
						foreignKey.setPkTableName(rs.getString(3));
					} else {
						foreignKey.setPkCatalogName(rs.getString(1));
						foreignKey.setPkSchemaName(rs.getString(2));
						foreignKey.setPkTableName(rs.getString(3));
					}
					foreignKey.setFkCatalogName(cat);
					foreignKey.setFkSchemaName(sch);
					foreignKey.setFkTableName(tbl);
					foreignKey.setDeleteRule(rs.getShort("DELETE_RULE"));
					foreignKey.setUpdateRule(rs.getShort("UPDATE_RULE"));
					// Rows are grouped in a HashMap keyed by ForeignKey, so a multi-column key
					// merges only when ForeignKey's equals and hashCode treat the objects built
					// from its rows as equal.
					Map<Integer, String[]> columnNames = fkMap.get(foreignKey);
					if(columnNames == null) {
						columnNames = new TreeMap<Integer, String[]>();
						fkMap.put(foreignKey, columnNames);
					}
					// Uses the same free-slot rule as index ordinals. Each slot holds {referenced
					// column, referencing column}, so the two lists stay aligned: slots
					// 1:{ID,P_ID} and 2:{V,P_V} give pk [ID,V] and fk [P_ID,P_V].
					int KEY_SEQ = rs.getInt(9);
					if(KEY_SEQ == 0) { //没有返回序号时，取第一个空闲序号
						KEY_SEQ = 1;
						for(;;KEY_SEQ++) {
							if(columnNames.get(KEY_SEQ) == null) {
								break;
							}
						}
					}
					columnNames.put(KEY_SEQ, new String[] {rs.getString(4), rs.getString(8)});
				}
				for(ForeignKey fk:fkMap.keySet()) {
					Map<Integer, String[]> columnNames = fkMap.get(fk);
					if(columnNames.size() == 0) {
						continue;
					}
					List<String> pkColumnNames = new ArrayList<String>(columnNames.size());
					List<String> fkColumnNames = new ArrayList<String>(columnNames.size());
					for(String[] names:columnNames.values()) {
						pkColumnNames.add(names[0]);
						fkColumnNames.add(names[1]);
					}
					fk.setFkColumnNames(fkColumnNames.toArray(new String[fkColumnNames.size()]));
					fk.setPkColumnNames(pkColumnNames.toArray(new String[pkColumnNames.size()]));
				}
				// A table with no imported keys gets null rather than an empty array.
				if(fkMap.size() == 0) {
					table.setForeignKeys(null);
				} else {
					table.setForeignKeys(fkMap.keySet().toArray(new ForeignKey[fkMap.size()]));
				}
			} catch (SQLException sqle) {
				table.setFillException(sqle);
			} finally {
				MiscUtil.close(rs);
			}
		}
	}

	/**
	 * Empty here, as are the check, comment and storage fills below. Those parts of a table stay
	 * as they are unless an override fills them.
	 */
	@Override
	public void fillUniqueKeys(Session session, Table[] tables) {

	}

	@Override
	public void fillCheckInfo(Session session, Table[] tables) {
		
	}

	@Override
	public void fillTableComments(Session session, Table[] tables) {
		
	}

	@Override
	public void fillTableStorageOption(Session session, Table[] tables) {
		
	}
	
	/**
	 * Exact, case-sensitive comparison against the full schema list, unlike getCurrentSchema. A
	 * null schema matches nothing.
	 */
	@Override
	public boolean isSchemaExist(Session session, String schema) {
		String[] schemas = getSchemas(session);
		for(String s:schemas) {
			if(s.equals(schema)) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public boolean hasSchemaObj(Session session, String schema) {
		return true;
	}

	/**
	 * Uses the JdbcSupport select and wraps its DataAccessException itself, not its cause,
	 * together with the SQL.
	 */
	@Override
	public SQLTable executeSelect(Session session, String sql) {
		setConnection(session.getConnection());
		try {
			return super.select(sql);
		} catch (DataAccessException e) {
		    throw new TransformServiceException(e, sql);
		}
	}
	
	/**
	 * update resolves to this class's override, which already wraps DataAccessException. Any
	 * exception from it, including that wrapper, is wrapped again with the SQL.
	 */
	@Override
	public long executeUpdate(Session session, String sql) {
		setConnection(session.getConnection());
		try {
			return update(sql);
		} catch (Exception e) {
		    throw new TransformServiceException(e, sql);
		}
	}
	
	/**
	 * Chooses the objects for one fill step. With null strategies every object is returned, even
	 * those that failed earlier. Otherwise objects with a recorded fill exception are dropped,
	 * objects with a null set are kept, and the rest are kept when their set holds any of
	 * containStrategies. strategies is indexed in step with objs.
	 */
	protected <T> T[] getNeedFillObjects(T[] objs, List<Set<DbFillStrategy>> strategies, DbFillStrategy[] containStrategies) {
		if(strategies == null) {
			return objs;
		} else {
			List<T> list = new ArrayList<T>();
			for(int i=0; i<objs.length; i++) {
				if(((TransformObject)objs[i]).getFillException() != null) { //出错不再继续填充
					continue;
				}
				Set<DbFillStrategy> strategy = strategies.get(i);
				if(strategy != null) {
					for(DbFillStrategy containStrategy:containStrategies) {
						if(strategy.contains(containStrategy)) {
							list.add(objs[i]);
							break;
						}
					}
				} else {
					list.add(objs[i]);	
				}
			}
			// The array's element type comes from the first object's runtime class, so objs must
			// be non-empty when strategies are given.
			return list.toArray((T[])Array.newInstance(objs[0].getClass(), 0));
		}
	}

	/**
	 * Delegates with estimate=false. The four-argument form does not read that flag.
	 */
	@Override
	public void fillTableInfo(Session session, Table[] tables, List<Set<DbFillStrategy>> strategies) {
		fillTableInfo(session, tables, strategies, false);
	}

	/**
	 * Fills table details in a fixed order, so each step sees the keys set by earlier steps. A
	 * DataAccessException from any step becomes a ServiceException, while the fill methods record
	 * SQLExceptions on the individual tables.
	 */
	@Override
	public void fillTableInfo(Session session, Table[] tables, List<Set<DbFillStrategy>> strategies, boolean estimate) {
		try {
			// Only the first table is inspected. When it is a QUERY with SQL text, every table is
			// treated as a query and only its columns are filled, so tables must be non-empty.
			if(tables[0].getType() == ItemType.QUERY && StringUtil.isNotEmpty(tables[0].getQuerySQL())) { //填充select sql类型的table信息
				for(Table table:tables) {
					table.setColumns(getColumns(session, table.getQuerySQL()));
				}
				return;
			}
			boolean[] creates = new boolean[tables.length];
			// A table counts as created when there are no strategies, when its own set is null, or
			// when its set holds CREATE.
			for(int i=0; i<tables.length; i++) { //确定是否创建该表
				creates[i] = strategies == null || strategies.get(i) == null ? true : strategies.get(i).contains(DbFillStrategy.CREATE);
			}
			fillColumns(session, tables, creates);
			
			//填充表主键，需要保证填充FILL_INDEX时主键信息已经填充完成
			Table[] pkTables = getNeedFillObjects(tables, strategies, new DbFillStrategy[]{DbFillStrategy.FILL_PK, DbFillStrategy.FILL_INDEX});
			// FILL_INDEX alone also selects a table here, so the primary key is known when indexes
			// are later distributed.
			if(pkTables.length > 0) {
				fillPrimaryKey(session, pkTables);
			}

			// 填充主键的参考表
			if (strategies != null) {
				// Only tables whose primary key was actually found qualify. A failed
				// referenced-table lookup is logged as a warning and the fill continues.
				List<Table> needFillPkReferedTables = new ArrayList<Table>();
				Set<DbFillStrategy> tempStrategies = null;
				for (int i = 0; i < tables.length; i++) {
					tempStrategies = strategies.get(i);
					if (tempStrategies != null && tempStrategies.contains(DbFillStrategy.FILL_PK_REFERED_TABLE)
							&& tables[i].getPrimaryKey() != null) {
						needFillPkReferedTables.add(tables[i]);
					}
				}
				if (needFillPkReferedTables.size() > 0) {
					try {
						fillPrimaryKeyReferedTables(session, needFillPkReferedTables.toArray(new Table[0]));
					} catch (Exception e) {
						log.warn("fill primarykey refered table failed!", e);
					}
				}
			}
			
			//填充表外键，需要保证填充FILL_INDEX外键主键信息已经填充完成
			Table[] fkTables = getNeedFillObjects(tables, strategies, new DbFillStrategy[]{DbFillStrategy.FILL_FK, DbFillStrategy.FILL_INDEX});
			if(fkTables.length > 0) {
				fillForeignKeys(session, fkTables);
			}
			
			//填充表检查约束
			Table[] ckTables = getNeedFillObjects(tables, strategies, new DbFillStrategy[]{DbFillStrategy.FILL_CK});
			if(ckTables.length > 0) {
				fillCheckInfo(session, ckTables);
			}
			
			//填充表唯一约束，需要保证填充FILL_INDEX时唯一约束信息已经填充完成
			Table[] ukTables = getNeedFillObjects(tables, strategies, new DbFillStrategy[]{DbFillStrategy.FILL_UK, DbFillStrategy.FILL_INDEX});
			if(ukTables.length > 0) {
				fillUniqueKeys(session, ukTables);
			}
			
			// 填充唯一索引的参考表
			if (strategies != null) {
				// Same selection as for primary keys, except that the table needs a non-empty
				// unique-key array and FILL_UK_REFERED_TABLE.
				List<Table> needFillUkReferedTables = new ArrayList<Table>();
				Set<DbFillStrategy> tempStrategies = null;
				for (int i = 0; i < tables.length; i++) {
					tempStrategies = strategies.get(i);
					if (tempStrategies != null && tempStrategies.contains(DbFillStrategy.FILL_UK_REFERED_TABLE)
							&& tables[i].getUniqueKey() != null && tables[i].getUniqueKey().length != 0) {
						needFillUkReferedTables.add(tables[i]);
					}
				}
				if (needFillUkReferedTables.size() > 0) {
					try {
						fillUniqueReferedTables(session, needFillUkReferedTables.toArray(new Table[0]));
					} catch (Exception e) {
						log.warn("fill unique key refered table failed!", e);
					}
				}
			}
			
			//填充索引信息，一定要在主键、外键信息填充完成后填充，以保证填充FILL_INDEX时主键、外键已经填充
			Table[] indTables = getNeedFillObjects(tables, strategies, new DbFillStrategy[]{DbFillStrategy.FILL_UK, DbFillStrategy.FILL_FK, DbFillStrategy.FILL_PK, DbFillStrategy.FILL_INDEX});
			if(indTables.length > 0) {
				fillIndices(session, indTables);
			}
			
			//填充表注释
			Table[] commentTables = getNeedFillObjects(tables, strategies, new DbFillStrategy[]{DbFillStrategy.FILL_COMMENT});
			if(commentTables.length > 0) {
				fillTableComments(session, commentTables);
			}
			
			//填充表用户权限
			Table[] privilegeTables = getNeedFillObjects(tables, strategies, new DbFillStrategy[]{DbFillStrategy.FILL_PRIVILEGES});
			if(privilegeTables.length > 0) {
				// Object privileges and column privileges are filled for the same set of tables.
				fillObjectPrivileges(session, privilegeTables);
				fillTVColPrivileges(session, privilegeTables);
			}
		} catch (DataAccessException dae) {
			throw new ServiceException(dae);
		}
	}
	
	/**
	 * Groups objects by getType and fills each group with one call. The collector does not fix the
	 * order in which the groups are processed.
	 */
	@Override
	public void fillDefinition(Session session, TransformObject[] dbObjects, boolean containSub) {
		Map<Integer, List<TransformObject>> map = Arrays.stream(dbObjects).collect(Collectors.groupingBy(TransformObject::getType));
		map.forEach((itemType, dbObjectList) -> {
			doFillDefinition(session, itemType, dbObjectList, containSub);
		});
	}

	/**
	 * Only TABLE and VIEW groups reach a fill method; other types are ignored. Those groups are
	 * copied into Table arrays, so their objects must be Tables.
	 */
	protected void doFillDefinition(Session session, int itemType, List<TransformObject> dbObjectList, boolean containSub) {
		switch(itemType) {
		case ItemType.TABLE:
			fillTableDefinition(session, dbObjectList.toArray(new Table[0]), containSub);
			break;
		case ItemType.VIEW:
			fillViewDefinition(session, dbObjectList.toArray(new Table[0]), containSub);
			break;
		default:
			break;
		}
	}

	/**
	 * Empty here, as is fillTableDefinition below, so fillViewInfo and doFillDefinition add no DDL
	 * unless these are overridden.
	 */
	protected void fillViewDefinition(Session session, Table[] views, boolean containSub) throws DataAccessException {
	}
	
	protected void fillTableDefinition(Session session, Table[] tables, boolean containSub) throws DataAccessException {
	}
	
	/**
	 * QUERY, TABLE and VIEW are checked through table metadata. TRIGGER compares schema and name
	 * against getTriggers, which returns null here, so the answer is false. Every other type gives
	 * false.
	 */
	@Override
	public boolean isDbObjectExist(Session session, TransformObject dbObject, int itemType) {
		switch(itemType) {
		case ItemType.QUERY:
		case ItemType.TABLE:
		case ItemType.VIEW:
			return isTableExist(session, dbObject);
		case ItemType.TRIGGER:
			Trigger[] triggers = getTriggers(session, dbObject.getSchemaName(), null, null);
			if(triggers != null) {
				for(Trigger trigger:triggers) {
					if(StringUtil.equals(dbObject.getSchemaName(),trigger.getSchemaName()) && StringUtil.equals(dbObject.getName(), trigger.getName())){
						return true;
					}
				}
			}
			return false;
		}
		return false;
	}

	/**
	 * Schema and name go through SQLUtil.getEscapeName with the driver's search-string escape
	 * before being used as patterns. Null types accept every table type, and any returned row
	 * counts as existence. SQLException becomes DataAccessException.
	 */
	protected boolean isTableExist(Session session, TransformObject table) {
		setConnection(session.getConnection());
		Connection connection = session.getConnection();
		ResultSet rs = null;
		try {
			DatabaseMetaData databaseMetaData = connection.getMetaData();
			String searchStringEscape = databaseMetaData.getSearchStringEscape();
			rs = connection.getMetaData().getTables(
					table.getCatalogName(),
					SQLUtil.getEscapeName(table.getSchemaName(), searchStringEscape),
					SQLUtil.getEscapeName(table.getName(), searchStringEscape),
					null
				);
			if(!rs.next()){
				return false;
			}
		} catch (SQLException sqle) {
			throw new DataAccessException(sqle);
		} finally {
			MiscUtil.close(rs);
		}
		return true;
	}
	
	/**
	 * Runs "select count(*) from <full name>" per table. An empty result gives -1. Any error,
	 * including one from the dialect, leaves that table's row count unchanged and moves on to the
	 * next table.
	 */
	@Override
	public void fillTableCount(Session session, Table[] tables) { //select count(*) from table
		setConnection(session.getConnection());
		Dialect dialect = getDialect(session);
		ResultSetProcessor<Long> rsp = new ResultSetProcessor<Long>() {
			@Override
			public Long process(ResultSet rs) throws SQLException {
				if(rs.next()){
					return rs.getLong(1);
				}
				return -1l;
			}
		};
		for (Table table: tables){
			try {
				String sql = "select count(*) from ";
				sql += dialect.getFullObjectName(table);
				table.setRowCount(select(sql, rsp));
			} catch(Throwable e) {
				//do nothing
			}
		}
	}

	@Override
	public void fillTableUsed(Session session, Table[] table) {
		//do nothing
	}
	
	@Override
	public String getDbCharset(Session session, String dbName) {
		return null;
	}
	
	@Override
	public boolean isAutoIncrement(Session session) {
		return false;
	}
	
	/**
	 * Sorts indexes into unique and non-unique lists on the table. An index named like the primary
	 * key passes its clustered flag and storage option to the key and is dropped. An index named
	 * like a foreign key is dropped. The rest go through filterIndicies. indicies must be
	 * non-null; doFillIndex handles null before calling this.
	 */
	@Override
	public void distributeIndicies(Table table, Index[] indicies, PrimaryKey primaryKey, ForeignKey[] foreignKeys, UniqueKey[] uniqueKeys) {
		List<Index> uniqueIndicies = new ArrayList<Index>();
		List<Index> nonUniqueIndicies = new ArrayList<Index>();
		boolean finish = false;
		for(Index index:indicies) {
			finish = false;
			//主键
			if(primaryKey != null && primaryKey.getPrimaryKeyName() != null && primaryKey.getPrimaryKeyName().equals(index.getIndexName())) {
				// A non-clustered primary-key index leaves the key's clustered flag as it was
				// rather than clearing it.
				if(index.isClustered()) {
					primaryKey.setClustered(true);
				}
				primaryKey.setIndexStorageOption(index.getIndexStorageOption());
				continue;
			}	
			//外键
			if(foreignKeys != null) {
				for(ForeignKey foreignKey:foreignKeys) {
					if(foreignKey.getFkName() != null && foreignKey.getFkName().equals(index.getIndexName())) {
						finish = true;
						break;
					}
				}
			}
			if(finish) {
				continue;
			}
			/*
				处理精简函数索引，创建时重复创建会报错
			 */
			if(index.isFbi() && index.getColumnNames() != null && index.getColumnNames().length == 1) {
				Column[] columns = table.getColumns();
				if (columns != null) {
					for (Column col : columns) {
						// A single-column function index on a column the table lists as virtual
						// becomes a plain index. Names compare case-sensitively, and the first
						// matching virtual column settles it.
						if (col.isVirtual() && StringUtil.equals(col.getColumnName(), index.getColumnNames()[0])) {
							index.setFbi(false);
							break;
						}
					}
				}
			}
			//唯一约束
			filterIndicies(table, uniqueKeys, index, uniqueIndicies, nonUniqueIndicies);
		}
		table.setUniqueIndicies(uniqueIndicies.toArray(new Index[uniqueIndicies.size()]));
		table.setNonUniqueIndicies(nonUniqueIndicies.toArray(new Index[nonUniqueIndicies.size()]));
	}
	
	/**
	 * An index whose name equals a unique key's name gives that key its column names and storage
	 * option, and is then dropped. Otherwise its uniqueness flag decides the list. Matching is
	 * case-sensitive and stops at the first hit.
	 */
	protected void filterIndicies(Table table, UniqueKey[] uniqueKeys, Index index, List<Index> uniqueIndicies, List<Index> nonUniqueIndicies) {
		boolean finish = false;
		// 过滤唯一约束使用到的索引
		if (uniqueKeys != null) {
			for (UniqueKey uk : uniqueKeys) {
				if (index.getIndexName().equals(uk.getName())) {
					uk.setColumnNames(index.getColumnNames());// 初始化uk的列为index的列
					uk.setIndexStorageOption(index.getIndexStorageOption());
					finish = true;
					break;
				}
			}
		}
		if (finish) {
			return;
		}
		if (index.isUnique()) {
			uniqueIndicies.add(index);
		} else {
			nonUniqueIndicies.add(index);
		}
	}

	/**
	 * Fills views: columns with every create flag false (a fresh boolean array), then the
	 * definition without sub-objects, then comments and privileges chosen by strategy, as for
	 * tables.
	 */
	@Override
	public void fillViewInfo(Session session, Table[] tables, List<Set<DbFillStrategy>> strategies) {
		boolean[] creates = new boolean[tables.length];
		fillColumns(session, tables, creates);
		fillViewDefinition(session, tables, false);
		
		//填充注释信息
		Table[] commentTables = getNeedFillObjects(tables, strategies, new DbFillStrategy[]{DbFillStrategy.FILL_COMMENT});
		if(commentTables.length > 0) {
			fillTableComments(session, commentTables);
		}
		
		//填充表用户权限
		Table[] privilegeTables = getNeedFillObjects(tables, strategies, new DbFillStrategy[]{DbFillStrategy.FILL_PRIVILEGES});
		if(privilegeTables.length > 0) {
			fillObjectPrivileges(session, privilegeTables);
			fillTVColPrivileges(session, privilegeTables);
		}
	}
	
	/**
	 * Appends COMMENT ON statements to the object's definition, adding ";" first when the trimmed
	 * definition lacks one. A column comment C gives COMMENT ON COLUMN <full name>."C" IS '...';
	 * followed by a line separator. An object comment uses TABLE for tables and VIEW for every
	 * other type. Content goes through SQLUtil.processSingleQuoteOfName before quoting.
	 */
	protected void joinCommentDefinition(Session session, TransformObject to, Comment[] comments) {
		Dialect dialect = getDialect(session);
		StringBuilder define = new StringBuilder();
		define.append(to.getDefinition());
		boolean endWithCollon = StringUtil.trimToEmpty(define.toString()).endsWith(";"); 
		if(!endWithCollon) {
			define.append(";");
		}
		StringBuilder commentDef = new StringBuilder();
		for(Comment comment:comments) {
			commentDef.append("COMMENT ON ");
			String columnName = comment.getColumnName();
			String content = comment.getContent();
			if(StringUtil.isNotEmpty(columnName)) {
				commentDef.append("COLUMN ");
			}else {
				if(to.getType() == ItemType.TABLE) {
					commentDef.append("TABLE ");
				}else {
					commentDef.append("VIEW ");
				}
			}
			commentDef.append(dialect.getFullObjectName(to));
			if(StringUtil.isNotEmpty(columnName)) {
				commentDef.append(".\"").append(columnName).append('"');
			}
			commentDef.append(" IS ").append("'").append(SQLUtil.processSingleQuoteOfName(content)).append("';");
			commentDef.append(SystemUtil.LINE_SEPARATOR);
		}
    	define.append(commentDef);
		to.setDefinition(define.toString());
	}

	/**
	 * Returns null, as do the other object listings below up to the cipher lookups. The fill
	 * methods paired with them do nothing.
	 */
	@Override
	public Sequence[] getSequences(Session session, String schemaName, List<TransformObjectFilter> filters, Function<Sequence, Boolean> func) {
		return null;
	}
	
	@Override
	public void fillSequenceInfo(Session session, Sequence[] sequences, List<Set<DbFillStrategy>> strategies) {
	}

	@Override
	public Synonym[] getSynonyms(Session session, String schemaName, List<TransformObjectFilter> filters, Function<Synonym, Boolean> func) {
		return null;
	}
	
	@Override
	public void fillSynonymInfo(Session session, Synonym[] synonyms) {
	}

	@Override
	public Synonym[] getPublicSynonyms(Session session, List<TransformObjectFilter> filters, Function<Synonym, Boolean> func) {
		return null;
	}
	
	@Override
	public void fillPubSynonymInfo(Session session, Synonym[] synonyms) {
	}

	@Override
	public MView[] getMViews(Session session, String schema, List<TransformObjectFilter> filters, Function<MView, Boolean> func) {
		return null;
	}
	
	@Override
	public void fillMViewInfo(Session session, MView[] mviews, List<Set<DbFillStrategy>> strategies) {
	}

	@Override
	public Procedure[] getPFs(Session session, String schema, List<TransformObjectFilter> filters, Function<Procedure, Boolean> func) {
		return null;
	}
	
	@Override
	public void fillPfInfo(Session session, Procedure[] procedures, List<Set<DbFillStrategy>> strategies) {
	}
	
	@Override
	public Trigger[] getTriggers(Session session, String schema, List<TransformObjectFilter> filters, Function<Trigger, Boolean> func) {
		return null;
	}

	@Override
	public void fillTriggerInfo(Session session, Trigger[] triggers) {
	}
	
	@Override
	public DMPackage[] getPackages(Session session, String schema, List<TransformObjectFilter> filters, Function<DMPackage, Boolean> func) {
		return null;
	}
	
	@Override
	public void fillPackageInfo(Session session, DMPackage[] dmPackages) {
	}
	
	@Override
	public DMClass[] getClasses(Session session, String schema, List<TransformObjectFilter> filters, Function<DMClass, Boolean> func) {
		return null;
	}

	@Override
	public void fillClassInfo(Session session, DMClass[] dmClasss) {		
	}

	@Override
	public DMType[] getTypes(Session session, String schema, List<TransformObjectFilter> filters, Function<DMType, Boolean> func) {
		return null;
	}

	@Override
	public void fillTypeInfo(Session session, DMType[] dmTypes) {
		
	}

	@Override
	public Directory[] getDirectorys(Session session, List<TransformObjectFilter> filters, Function<Directory, Boolean> func) {
		return null;
	}

	@Override
	public void fillDirectoryInfo(Session session, Directory[] directorys) {
	}

	@Override
	public Context[] getContexts(Session session, List<TransformObjectFilter> filters, Function<Context, Boolean> func) {
		return null;
	}

	@Override
	public void fillContextInfo(Session session, Context[] contexts) {
	}
	
	@Override
	public Job[] getJobs(Session session, List<TransformObjectFilter> filters, Function<Job, Boolean> func) {
		return null;
	}

	@Override
	public void fillJobInfo(Session session, Job[] jobs) {
		
	}
	
	@Override
	public Program[] getPrograms(Session session, List<TransformObjectFilter> filters, Function<Program, Boolean> func) {
		return null;
	}
	
	@Override
	public void fillProgramInfo(Session session, Program[] programs) {
	}
	
	@Override
	public Schedule[] getSchedules(Session session, List<TransformObjectFilter> filters, Function<Schedule, Boolean> func) {
		return null;
	}
	
	@Override
	public void fillScheduleInfo(Session session, Schedule[] schedules) {
	}

	@Override
	public String[] getFileGroups(Session session) {
		return null;
	}
	
	@Override
	public String[] getHugeFileGroups(Session session) {
		return null;
	}

	@Override
	public void fillObjectPrivileges(Session session, TransformObject[] tos) {
		
	}

	@Override
	public void fillTVColPrivileges(Session session, Table[] tvs) {
	}

	@Override
	public List<Crypto> getCryptos(Session session) {
		return null;
	}
	
	@Override
	public List<Cipher> getCiphers(Session session) {
		return null;
	}
	
	@Override
	public List<Cipher> getNoHashCiphers(Session session,int cyrpto_id) {
		return null;
	}

	@Override
	public List<Cipher> getHashCiphers(Session session,int cyrpto_id) {
		return null;
	}
	
	/**
	 * Returns the estimate parameters from doGetDbConfigParam with the JDBC URL added; null stays
	 * null. setConnection runs first, so the per-thread charset settings are current for that
	 * call.
	 */
	@Override
	public EstimateDbConfigParam getDbConfigParam(Session session, List<String> schemaNames, boolean estimateDatabaseSize) {
		setConnection(session.getConnection());
		EstimateDbConfigParam param = doGetDbConfigParam(session, schemaNames, estimateDatabaseSize);
		if (param != null) {
			param.setConnect(session.getJdbcURL());
			return param;
		} else {
			return null;
		}
	}
	
	/**
	 * Default null, so getDbConfigParam returns null.
	 */
	protected EstimateDbConfigParam doGetDbConfigParam(Session session, List<String> schemaNames, boolean estimateDatabaseSize) {
		return null;
	}
	
	/**
	 * Picks a destination charset from the source name, case-insensitively. Names containing "gb",
	 * such as "GBK" or "gb2312", give GB18030. Names containing "euc-kr" or the other marker give
	 * EUC-KR. Null or anything else gives UTF-8. The gb test runs first.
	 */
	protected String getDestCharset(String sourceCharset) {
		if (sourceCharset != null && sourceCharset.toLowerCase().indexOf("gb") != -1) {
			return "GB18030";
		} else if (sourceCharset != null && (sourceCharset.toLowerCase().indexOf("euc-kr") != -1 || sourceCharset.toLowerCase().indexOf("韩文") != -1)) {
			return "EUC-KR";
		} else {
			return "UTF-8";
		}
	}
	
	/**
	 * With useQuerySql set and an empty querySql, nothing is queried. Otherwise rows from the
	 * given query, or from the one built by getSqlObtainSql, reach processor through
	 * getSqlsResultSetProcessor. The collected list is discarded.
	 */
	@Override
	public void getSqls(Session session, boolean useQuerySql, String querySql, boolean slow, String startDate, String endDate, List<String> schemaList, Function<EstimateStatistic, Boolean> processor) {
		setConnection(session.getConnection());
		if(useQuerySql && StringUtil.isEmpty(querySql)) {
			return;
		}
		if(useQuerySql) {
			super.select(querySql, getSqlsResultSetProcessor(processor));
		} else {
			String sql = getSqlObtainSql(startDate, endDate, schemaList, slow);
			super.select(sql, getSqlsResultSetProcessor(processor));
		}
	}
	
	/**
	 * Prefers the SQL configured under propertyName, binding propertyParams (or nothing when they
	 * are null) and ignoring defaultParams. Without a non-blank entry, defaultSql runs with
	 * defaultParams, so each SQL text must expect its own parameter list.
	 */
	protected <T> T select(String defaultSql, List<Object> defaultParams, ResultSetProcessor<T> rsProcessor, String propertyName, Object[] propertyParams) throws TransformServiceException {
		String sql = sqlProperties.getProperty(propertyName);
		if(StringUtil.isNotEmpty(sql)) {
			if(propertyParams == null) {
				return select(sql, rsProcessor);
			} else {
				return select(sql, propertyParams, rsProcessor);
			}
		} else {
			return select(defaultSql, defaultParams, rsProcessor);
		}
	}
	
	/**
	 * Replaces JdbcSupport's DataAccessException with a TransformServiceException holding the
	 * cause and the SQL text. The overloads below do the same for their forms.
	 */
	@Override
	public <T> T select(String sql, ResultSetProcessor<T> rsProcessor) throws TransformServiceException {
		try {
			return super.select(sql, rsProcessor);
		} catch (DataAccessException e) {
			throw new TransformServiceException(e.getCause(), sql);
		}
	}
	
	@Override
	public <T> T select(String sql, ResultSetProcessor<T> rsProcessor, int rsType) throws DataAccessException {
		try {
			return super.select(sql, rsProcessor, rsType);
		} catch (DataAccessException e) {
			throw new TransformServiceException(e.getCause(), sql);
		}
	}
	
	@Override
	public <T> T select(String sql, Object[] params, ResultSetProcessor<T> rsProcessor) throws TransformServiceException {
		try {
			return super.select(sql, params, rsProcessor);
		} catch (DataAccessException e) {
			throw new TransformServiceException(e.getCause(), sql);
		}
	}

	@Override
	public SQLTable select(String sql, Object[] params) throws TransformServiceException {
		try {
			return super.select(sql, params);
		} catch (DataAccessException e) {
			throw new TransformServiceException(e.getCause(), sql);
		}
	}
	
	@Override
	public long update(String sql) {
		try {
			return super.update(sql);
		} catch (DataAccessException e) {
			throw new TransformServiceException(e.getCause(), sql);
		}
	}
	
	/**
	 * Row callback used by the processor factories. It receives the current row and the object
	 * being filled; returning false makes the caller skip the row or stop reading, depending on
	 * the factory.
	 */
	@FunctionalInterface
	public interface RsProcessFunction<T, U, R>{
        R apply(T rs, U obj) throws SQLException;
    }
	
	/**
	 * Three-argument form of the row callback, used where one row fills two buffers, such as a
	 * specification and a body definition.
	 */
	@FunctionalInterface
	public interface ThProcessFunction<T, U, V, R>{
        R apply(T rs, U obj, V extra) throws SQLException;
    }
	
	/**
	 * Properties.load stores entries through put, so this override drops null or blank values
	 * while loading, and getProperty returns null for them.
	 */
	class SqlProperties extends Properties {
		private static final long serialVersionUID = -6781022154786817444L;

		@Override
		public synchronized Object put(Object key, Object value) {
			if(value == null || StringUtil.isEmpty(value.toString()) ) {
				return null;
			}else {
				return super.put(key, value);
			}
		}
	}
	
	/**
	 * Sessions passed to this class must be DTSSession instances, or the cast fails.
	 */
	protected Dialect getDialect(Session session) {
		return ((DTSSession)session).getDialect();
	}
	
	/**
	 * Builds a placeholder list with a leading space: 3 gives " (?,?,?)", 1 gives " (?)" and 0
	 * gives " ()".
	 */
	protected String doBuildInSql(int count) {
		StringBuffer str = new StringBuffer();
		str.append(" (");
		for(int i=0; i<count; i++) {
			str.append("?");
			if(i != count - 1) {
				str.append(",");
			}
		}
		str.append(")");
		return str.toString();
	}
	
	/**
	 * Builds a WHERE fragment for the objects and appends bind values to params in the same order:
	 * first distinct schema names not already in params, then one name per object. Tables t1 and
	 * t2 in schema S give "S_COL = ? AND N_COL IN (?,?)" with params [S, t1, t2]. The size checks
	 * count the whole params list, including values present before the call.
	 */
	protected String buildWhereSql(String schemaColName, String transformObjColName, TransformObject[] tos, List<Object> params) {
		StringBuilder sql = new StringBuilder();
		if (StringUtil.isNotEmpty(schemaColName)) {
			for(TransformObject to:tos) {
				if(!params.contains(to.getSchemaName())) {
					params.add(to.getSchemaName());
				}
			}
			if(params.size() == 1) {
				sql.append(schemaColName).append(" = ? ");
			} else {
				sql.append(schemaColName).append(" IN ").append(doBuildInSql(params.size()));
			}
			sql.append(" AND ");
		}
		for(TransformObject to:tos) {
			params.add(to.getName());
		}
		if(params.size() == 1) {
			sql.append(transformObjColName).append(" = ? ");
		} else {
			sql.append(transformObjColName).append(" IN ").append(doBuildInSql(tos.length));
		}
		return sql.toString();
	}
	
	/**
	 * 使用属性文件中配置的sql时，按方案数和对象数把=?替换为in(?,?...)
	 */
	protected String processFillSql(String propertyName, String defaultSql, Object[] tos, List<Object> params) {
		// The schema count is params minus objects, so params must hold the schemas followed by
		// one name per object, as buildWhereSql leaves it. After "= ?" is normalised to "=?", the
		// first "=?" becomes an IN list for schemas and the last one an IN list for names. With 2
		// schemas and 3 objects, "S = ? AND N = ?" becomes "S IN (?,?) AND N IN (?,?,?)".
		String sql = sqlProperties.getProperty(propertyName);
		if(StringUtil.isEmpty(sql)) {
			return defaultSql;
		}
		int schemaCount = params.size() - tos.length;
		sql = sql.replaceAll("=(\\s)*\\?" ,"=?");
		if(schemaCount > 1) {
			sql = sql.replaceFirst("=\\?", new StringBuilder("IN").append(doBuildInSql(schemaCount)).toString());
		}
		if(tos.length > 1) {
			sql = replaceLast(sql, "=?", new StringBuilder("IN").append(doBuildInSql(tos.length)).toString());
		}
		return sql;
	}
	
	/**
	 * Replaces only the last occurrence: ("a=?b=?", "=?", "X") gives "a=?bX". Without an
	 * occurrence the input is returned unchanged.
	 */
	private String replaceLast(String str, String olds, String news) {
		int tail = str.lastIndexOf(olds);  //最后一次匹配的位置
		if (tail == -1) {
			return str;
		}
		StringBuffer sbsrc = new StringBuffer(str);
		sbsrc = sbsrc.replace(tail, tail + olds.length(), news);
		return sbsrc.toString();
	}
	
	/**
	 * Groups elements by key into lists. On a repeated key the merge adds the earlier list into
	 * the new one, so later elements come first: v1, v2, v3 under one key give [v3, v2, v1].
	 */
	protected <T> Map<Object, List<T>> toMap2(T[] arrays, Function<T, Object> keyMapper) {
		return Arrays.stream(arrays).collect(Collectors.<T, Object, List<T>>toMap(keyMapper, v -> new ArrayList<>(Arrays.asList(v)), (newValueList, oldValueList) -> {
			oldValueList.addAll(newValueList);
		    return oldValueList;
		}));
	}
	
	/**
	 * Collectors.toMap throws IllegalStateException when two elements map to the same key, so
	 * objects passed to the processors below need distinct schema-plus-name keys.
	 */
	protected <T> Map<Object, T> toMap(T[] arrays, Function<T, Object> keyMapper) {
		return Arrays.stream(arrays).collect(Collectors.toMap(keyMapper, v -> v));
	}
	
	protected String getKey(String schema, String name, boolean ignoreCase) {
		return getKey(null, schema, name, ignoreCase);
	}
	
	/**
	 * Joins a non-empty catalog and schema to the name with "_", lower-casing every part when
	 * ignoreCase is set. ("C","S","T",true) gives "c_s_t" and (null,"","T",false) gives "T".
	 * Schema "A_B" with name "C" and schema "A" with name "B_C" both give "A_B_C". name must be
	 * non-null.
	 */
	protected String getKey(String catalog, String schema, String name, boolean ignoreCase) {
		StringBuffer str = new StringBuffer();
		if(ignoreCase) {
			if(StringUtil.isNotEmpty(catalog)) {
				str.append(catalog.toLowerCase()).append("_");
			}
			if(StringUtil.isNotEmpty(schema)) {
				str.append(schema.toLowerCase()).append("_");
			}
			str.append(name.toLowerCase());
		} else {
			if(StringUtil.isNotEmpty(catalog)) {
				str.append(catalog).append("_");
			}
			if(StringUtil.isNotEmpty(schema)) {
				str.append(schema).append("_");
			}
			str.append(name);	
		}
		return str.toString();
	}
	
	/**
	 * Default false, so the processors compare schema and name case-sensitively. Returning true
	 * makes rows match objects regardless of case.
	 */
	protected boolean ignoreCase(Session session) {
		return false;
	}
	
	/**
     * 主键信息返回值对应FILL_PK
     * rs.next()，rs.getString(1)：方案名
     * rs.next()，rs.getString(2)：表名
     * rs.next()，rs.getString(3)：主键名称
     * rs.next()，rs.getInt(4)：列序号
     * rs.next()，rs.getString(5)：主键包含列名称
     */
	protected ResultSetProcessor<Void> getPrimaryKeyResultSetProcessor(Session session, Table[] tables, RsProcessFunction<ResultSet, PrimaryKey, Boolean> rsProcessor){
		// Rows carry schema, table, key name, position and column in columns 1–5. Each matching
		// row replaces the table's PrimaryKey with a new one named from that row, so only the
		// object made for the last row survives, with whatever rsProcessor set on it. Column names
		// gather by position across rows. Tables without rows end with a null key, and rows for
		// tables not passed in are ignored.
		ResultSetProcessor<Void> rsp = new ResultSetProcessor<Void>() {
			@Override
			public Void process(ResultSet rs) throws SQLException {
				Map<Object, Table> tabMap = toMap(tables, t-> getKey(t.getSchemaName(), t.getName(), ignoreCase(session)));
				Map<String, Map<Integer, String>> tablePKColMap = new HashMap<String, Map<Integer, String>>();
				while(rs.next()) {
					String sch = rs.getString(1);
					String tab = rs.getString(2);
					String key = getKey(sch, tab, ignoreCase(session));
					Table table = tabMap.get(key);
					if(table == null) {
						//返回结果存在不属于当前填充table的数据
						continue;
					}
					table.setPrimaryKey(new PrimaryKey());
					table.getPrimaryKey().setPrimaryKeyName(rs.getString(3));
					if(tablePKColMap.get(key) == null) {
						tablePKColMap.put(key, new TreeMap<Integer, String>());
					}
					tablePKColMap.get(key).put(rs.getInt(4), rs.getString(5));
					if(rsProcessor != null) {
						rsProcessor.apply(rs, table.getPrimaryKey());
					}
				}
				for(Table table:tables) {
					String key = getKey(table.getSchemaName(), table.getName(), ignoreCase(session));
					Map<Integer, String>  columnNames = tablePKColMap.get(key);
					if(columnNames == null || columnNames.size() == 0) {
						table.setPrimaryKey(null);
					} else {
						table.getPrimaryKey().setColumnNames(columnNames.values().toArray(new String[columnNames.size()]));
					}
				}
				return null;
			}
		};
		return rsp;
	}
	
	/**
     * 外键信息返回值对应FILL_FK
     * rs.next()，rs.getString(1)：方案名
     * rs.next()，rs.getString(2)：表名
     * rs.next()，rs.getString(3)：外键名称
     * rs.next()，rs.getString(4)：引用主键方案名
     * rs.next()，rs.getString(5)：引用主键表名
     * rs.next()，rs.getInt(6)：序号，第几列
     * rs.next()，rs.getString(7)：主键列名
     * rs.next()，rs.getString(8)：外键列名
     */
	protected ResultSetProcessor<Void> getForeignKeyResultSetProcessor(Session session, Table[] tables, RsProcessFunction<ResultSet, ForeignKey, Boolean> rsProcessor) {
		// Rows are grouped per table key and, within a table, by foreign key name. The first row
		// of a key fixes the referenced schema and table (columns 4–5); if rsProcessor rejects
		// that row, the key stays out of the table's list. Column pairs (7 referenced, 8
		// referencing) are ordered by column 6 with the free-slot rule. Tables without keys keep
		// the foreign keys they already had.
		ResultSetProcessor<Void> rsp = new ResultSetProcessor<Void>() {
			@Override
			public Void process(ResultSet rs) throws SQLException {
				Map<ForeignKey, Map<Integer, String[]>> fkColumnMap = new HashMap<ForeignKey, Map<Integer, String[]>>();
				Map<String, List<ForeignKey>> tabFkMap = new HashMap<String, List<ForeignKey>>();
				while(rs.next()) {
					String sch = rs.getString(1);
					String tab = rs.getString(2);
					String key = getKey(sch, tab, ignoreCase(session));
					List<ForeignKey>  fks = tabFkMap.get(key);
					if(fks == null) {
						fks = new ArrayList<ForeignKey>();
						tabFkMap.put(key, fks);
					}
					String fkName = rs.getString(3);
					ForeignKey foreignKey = null;
					for(ForeignKey existing: fks) {
						if(existing.getFkName().equals(fkName)) {
							foreignKey = existing;
							break;
						}
					}
					Map<Integer, String[]> columnNames = null;
					if(foreignKey == null) {
						foreignKey = new ForeignKey();
						foreignKey.setFkName(fkName);
						foreignKey.setFkCatalogName(null);
						foreignKey.setFkSchemaName(sch);
						foreignKey.setFkTableName(tab);
						foreignKey.setPkCatalogName(null);
						foreignKey.setPkSchemaName(rs.getString(4));
						foreignKey.setPkTableName(rs.getString(5));
						columnNames = new TreeMap<Integer, String[]>();
						fkColumnMap.put(foreignKey, columnNames);
						if(rsProcessor != null && !rsProcessor.apply(rs, foreignKey)) {
							continue;
						}
						fks.add(foreignKey);
					}else {
						columnNames = fkColumnMap.get(foreignKey);
					}
					int KEY_SEQ = rs.getInt(6);
					if(KEY_SEQ == 0) { //没有返回序号时，取第一个空闲序号
						KEY_SEQ = 1;
						for(;;KEY_SEQ++) {
							if(columnNames.get(KEY_SEQ) == null) {
								break;
							}
						}
					}
					columnNames.put(KEY_SEQ, new String[] {rs.getString(7), rs.getString(8)});
				}
				for(ForeignKey fk:fkColumnMap.keySet()) {
					Map<Integer, String[]> columnNames = fkColumnMap.get(fk);
					if(columnNames.size() == 0) {
						continue;
					}
					List<String> pkColumnNames = new ArrayList<String>(columnNames.size());
					List<String> fkColumnNames = new ArrayList<String>(columnNames.size());
					for(String[] names:columnNames.values()) {
						pkColumnNames.add(names[0]);
						fkColumnNames.add(names[1]);
					}
					fk.setFkColumnNames(fkColumnNames.toArray(new String[fkColumnNames.size()]));
					fk.setPkColumnNames(pkColumnNames.toArray(new String[pkColumnNames.size()]));
				}
				for(Table table:tables) {
					String key = getKey(table.getSchemaName(), table.getName(), ignoreCase(session));
					List<ForeignKey>  fks = tabFkMap.get(key);
					if(fks != null && fks.size() !=0) {
						table.setForeignKeys(fks.toArray(new ForeignKey[0]));
					}
				}
				return null;
			}
		};
		return rsp;
	}
	
	/**
     * 索引信息返回值对应FILL_INDEX
     * rs.next()，rs.getString(1)：方案名
     * rs.next()，rs.getString(2)：表名
     * rs.next()，rs.getString(3)：索引方案名
     * rs.next()，rs.getString(4)：索引名
     * rs.next()，rs.getInt(5)：序号，第几列
     * rs.next()，rs.getString(6)：列名
     */
	protected ResultSetProcessor<Void> getIndexResultSetProcessor(Session session, Table[] tables, RsProcessFunction<ResultSet, Index, Boolean> rsProcessor, ThProcessFunction<ResultSet, Index, Column, Boolean> colProcesssor){
		// Rows are grouped per table, and indexes within a table by index schema and name together
		// (columns 3–4). rsProcessor is called for a row whose index is not yet known and can
		// reject it. Bitmap-join and spatial indexes get no columns, and colProcesssor can drop
		// single columns. Every passed table then goes through doFillIndex.
		ResultSetProcessor<Void> rsp = new ResultSetProcessor<Void>() {
			@Override
			public Void process(ResultSet rs) throws SQLException {
				Map<String, List<Index>> tableIndexMap = new HashMap<String, List<Index>>();
				Map<Index, Map<Integer, Column>> indexColumnMap = new HashMap<Index, Map<Integer, Column>>();
				while(rs.next()) {
					String sch = rs.getString(1);
					String tab = rs.getString(2);
					String key = getKey(sch, tab, ignoreCase(session));
					List<Index>  indexies = tableIndexMap.get(key);
					if(indexies == null) {
						indexies = new ArrayList<Index>();
						tableIndexMap.put(key, indexies);
					}
					/*
					 * 可能多个索引对应同一个索引名，按索引方案名和索引名共同区分
					 */
					String indexSch = rs.getString(3);
					String indexName = rs.getString(4);
					Index index = null;
					for(Index existing: indexies) {
						if(existing.getIndexName().equals(indexName) && StringUtil.equals(existing.getSchemaName(), indexSch)) {
							index = existing;
							break;
						}
					}
					Map<Integer, Column> indexColumns = null;
					if(index == null) {
						index = new Index();
						index.setSchemaName(indexSch);
						index.setTableName(tab);
						index.setIndexName(indexName);
						if(rsProcessor != null && !rsProcessor.apply(rs, index)) {
							continue;
						}
						indexColumns = new TreeMap<Integer, Column>();
						indexColumnMap.put(index, indexColumns);	
						indexies.add(index);
					} else {
						indexColumns = indexColumnMap.get(index);
					}
					if(index.isBitmapJoin() || index.isGeomgSpatial()) {
						continue;
					}
					int ORDINAL_POSITION = rs.getInt(5);
					if(ORDINAL_POSITION == 0) { //没有返回序号时，取第一个空闲序号
						ORDINAL_POSITION = 1;
						for(;;ORDINAL_POSITION++) {
							if(indexColumns.get(ORDINAL_POSITION) == null) {
								break;
							}
						}
					}
					Column column = new Column();
					column.setColumnName(rs.getString(6));
					if(colProcesssor != null && !colProcesssor.apply(rs, index, column)) {
						continue;
					}
					indexColumns.put(ORDINAL_POSITION, column);
				}
				for(Index index2:indexColumnMap.keySet()) {//遍历不同的indeices
					Map<Integer, Column>  indexColumns = indexColumnMap.get(index2);
					if(indexColumns.size() == 0) {
						continue;
					}
					index2.setIndexColumns(indexColumns.values().toArray(new Column[indexColumns.size()]));//索引包含列填充完成
					//如果索引是分区索引，填充索引分区信息，索引分区的依赖列
					if(index2.isPart()) {
						// Uses this object's current connection rather than the session's. The
						// default getPartitionDefinition returns null.
						Partition part = getPartitionDefinition(getConnection(), false, index2.getSchemaName(), index2.getIndexName());
						index2.setPart(part);
					}
				}
				for(Table table:tables) {
					String key = getKey(table.getSchemaName(), table.getName(), ignoreCase(session));
					List<Index>  indexies = tableIndexMap.get(key);
					// A table with no index rows gets an empty array, so distributeIndicies still
					// runs and sets empty unique and non-unique lists instead of clearing the
					// unique keys.
					doFillIndex(table, indexies == null ? new Index[0] : indexies.toArray(new Index[0]));
				}
				return null;
			}
		};
		return rsp;
	}
	
	/**
	 * Extracts the part of an index DDL between the indexed table name and whichever of idx_2_str
	 * or STORAGE comes first. Each match must have separator characters on both sides; any
	 * exception, such as a match at the very end of the text, sets that position to -1. The table
	 * name is searched in the original DDL, the keywords in its upper-case copy. Returns "" unless
	 * the table end lies before the chosen end.
	 */
	protected String getBitmapJoinExpression(Session session, Index index, String idx_2_str) {
		int idx_1 = 0;
		int idx_2 = 0;
		int idx_3 = 0;
		String indexDDL = getIndexDDL(session, index);
		String uindexDDL = StringUtil.trimToEmpty(indexDDL).toUpperCase();
		try {
			Dialect dialect = getDialect(session);
			String tableFullName = dialect.getFullObjectName(null, index.getSchemaName(), index.getTableName());
			do{
				// Each search starts at the previous position plus one, so the first search begins
				// at position 1 and a match at position 0 is not taken.
				idx_1 = indexDDL.indexOf(tableFullName, idx_1 + 1);
			}while(idx_1 >= 0 && (!isSep(indexDDL.charAt(idx_1 - 1)) || !isSep(indexDDL.charAt(idx_1 + tableFullName.length()))));
			if(idx_1 >= 0) {
				idx_1 += tableFullName.length(); //表结束位置的下一个索引
			}
		} catch (Exception e) {
			idx_1 = -1;
		}
		try {
			do{
				idx_2 = uindexDDL.indexOf(idx_2_str, idx_2 + 1);
			}while(idx_2 >= 0 && (!isSep(uindexDDL.charAt(idx_2 - 1)) || !isSep(uindexDDL.charAt(idx_2 + idx_2_str.length()))));
		} catch (Exception e) {
			idx_2 = -1;
		}
		try {
			do{
				idx_3 = uindexDDL.indexOf("STORAGE", idx_3 + 1);
			}while(idx_3 >= 0 && (!isSep(uindexDDL.charAt(idx_3 - 1)) || !isSep(uindexDDL.charAt(idx_3 + 7))));
		} catch (Exception e) {
			idx_3 = -1;
		}
		// Chooses the end position: idx_2=50 with idx_3=40 gives 40, idx_2=-1 with idx_3=40 gives
		// 40, and idx_2=50 with idx_3=-1 gives 50. An idx_2 of 0 counts as absent.
		idx_2 = idx_2 > 0 ? (idx_3 < 0 || idx_2 < idx_3 ? idx_2 : idx_3) : idx_3;
		if(idx_1 > 0 && idx_2 > 0 && idx_1 < idx_2) { //表结束位置的下一个索引，和idx_2_str或者STORAGE开始的位置中较前者
			return StringUtil.trimToEmpty(indexDDL.substring(idx_1, idx_2));
		} else {
			return "";
		}
	}

	/**
	 * Separators are space, tab, CR, LF, parentheses and semicolon, so "T(" or " T " bounds a name
	 * but "T." does not.
	 */
	private boolean isSep(char ch) {
		if(ch == ' ' || ch =='\t' || ch == '\r' || ch=='\n' || ch=='(' || ch==')' || ch==';') {
			return true;
		}
		return false;
	}
	
	/**
	 * Default empty DDL, which makes getBitmapJoinExpression return "".
	 */
	protected String getIndexDDL(Session session, Index index) {
		return "";
	}

	/**
     * 唯一键信息返回值对应FILL_UK
     * rs.next()，rs.getString(1)：方案名
     * rs.next()，rs.getString(2)：表名
     * rs.next()，rs.getString(3)：唯一键名称
     */
	protected ResultSetProcessor<Void> getUniqueKeyResultSetProcessor(Session session, Table[] tables, RsProcessFunction<ResultSet, UniqueKey, Boolean> rsProcessor){
		// Each row adds a UniqueKey named from column 3 to its table's list unless rsProcessor
		// rejects it. Tables with no accepted rows get a null unique-key array, which
		// fillTableInfo's referenced-table step skips.
		ResultSetProcessor<Void> rsp = new ResultSetProcessor<Void>() {
			@Override
			public Void process(ResultSet rs) throws SQLException {
				Map<String, List<UniqueKey>> ukMap = new HashMap<String, List<UniqueKey>>();
				while(rs.next()) {
					String sch = rs.getString(1);
					String tab = rs.getString(2);
					UniqueKey uk = new UniqueKey();
					uk.setSchemaName(sch);
					uk.setTableName(tab);
					uk.setName(rs.getString(3));
					if(rsProcessor != null && !rsProcessor.apply(rs, uk)) {
						continue;
					}
					String key = getKey(sch, tab, ignoreCase(session));
					if(ukMap.get(key) == null) {
						ukMap.put(key, new ArrayList<UniqueKey>());
					}
					ukMap.get(key).add(uk);
				}
				for(Table table:tables) {
					String key = getKey(table.getSchemaName(), table.getName(), ignoreCase(session));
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
		return rsp;
	}
	
	/**
     * 约束信息返回值对应FILL_CK
     * rs.next()，rs.getString(1)：方案名
     * rs.next()，rs.getString(2)：表名
     * rs.next()，rs.getString(3)：约束名
     */
	protected ResultSetProcessor<Void> getCheckResultSetProcessor(Session session, Table[] tables, RsProcessFunction<ResultSet, CheckConstraint, Boolean> rsProcessor, boolean defaultFillCheckInfo){
		// Column 2 holds the table name and, when defaultFillCheckInfo is set, column 4 holds the
		// check text. Accepted checks are grouped per table and passed through filterChecks;
		// tables without rows get null.
		ResultSetProcessor<Void> rsp = new ResultSetProcessor<Void>() {
			@Override
			public Void process(ResultSet rs) throws SQLException {
				Map<String, List<CheckConstraint>> checkMap = new HashMap<String, List<CheckConstraint>>();
				while(rs.next()) {
					CheckConstraint check = new CheckConstraint();
					String schema  = rs.getString(1);
					String name = rs.getString(2);
					String checkName = rs.getString(3);
					check.setName(checkName);
					if(defaultFillCheckInfo) {
						check.setCheckInfo(rs.getString(4));
					}
					if(rsProcessor != null && !rsProcessor.apply(rs, check)) {
						continue;
					}
					String key = getKey(schema, name, ignoreCase(session));
					if(checkMap.get(key) == null) {
						checkMap.put(key, new ArrayList<CheckConstraint>());
					}
					checkMap.get(key).add(check);
				}
				for(Table table:tables) {
					String key = getKey(table.getSchemaName(), table.getName(), ignoreCase(session));
					List<CheckConstraint> checkList = checkMap.get(key);
					if(checkList == null) {
						table.setCheckConstraints(null);
					} else {
						table.setCheckConstraints(filterChecks(table, checkList));
					}
				}
				return null;
			}
		};
		return rsp;
	}
	
	/**
	 * Default keeps every check, in row order.
	 */
	protected CheckConstraint[] filterChecks(Table table, List<CheckConstraint> checkList) {
		return checkList.toArray(new CheckConstraint[0]);
	}
	
	/**
     * 注释信息返回值对应FILL_COMMENT
     * rs.next()，rs.getString(1)：方案名
     * rs.next()，rs.getString(2)：表名
     * rs.next()，rs.getString(3)：内容
     */
	protected ResultSetProcessor<Void> getCommentSetProcessor(Session session, Table[] tables, RsProcessFunction<ResultSet, Comment, Boolean> rsProcessor, boolean defaultFillComment, boolean append){
		// With defaultFillComment, rows with empty content (column 3) are dropped before
		// rsProcessor sees them. New comments replace a table's existing ones unless append is
		// set. With append, existing comments are kept, except that existing column comments are
		// dropped when the first new comment is itself a column comment. Tables without new
		// comments are left as they were.
		ResultSetProcessor<Void> rsp = new ResultSetProcessor<Void>() {
			@Override
			public Void process(ResultSet rs) throws SQLException {
				Map<String, List<Comment>> commentMap = new HashMap<String, List<Comment>>();
				while(rs.next()) {
					String schema  = rs.getString(1);
					String name = rs.getString(2);
					Comment comment = new Comment();
					comment.setSchemaName(schema);
					comment.setTableName(name);
					if(defaultFillComment) {
						String content = rs.getString(3);
						if(StringUtil.isEmpty(content)) {
							continue;
						}
						comment.setContent(content);
					}
					if(rsProcessor != null && !rsProcessor.apply(rs, comment)) {
						continue;
					}
					String key = getKey(schema, name, ignoreCase(session));
					if(commentMap.get(key) == null) {
						commentMap.put(key, new ArrayList<Comment>());
					}
					commentMap.get(key).add(comment);
				}
				for(Table table:tables) {
					String key = getKey(table.getSchemaName(), table.getName(), ignoreCase(session));
					List<Comment> commentList = commentMap.get(key);
					if(commentList == null || commentList.size() == 0) {
						continue;
					}
					Comment[] comments = table.getComments();
					if(comments == null || comments.length == 0) {
						table.setComments(commentList.toArray(new Comment[0]));
					} else {
						List<Comment> newList = new ArrayList<Comment>();
						if(append) {
							for(Comment c:comments) {
								if(commentList.size() > 0 && commentList.get(0).getColumnName() != null && c.getColumnName() != null) {
									continue;
								}
								newList.add(c);
							}
						}
						newList.addAll(commentList);
						table.setComments(newList.toArray(new Comment[0]));
					}
				}
				return null;
			}
		};
		return rsp;
	}
	
	/**
     * 序列信息返回值对应FILL_SEQUENCE
     * rs.next()，rs.getString(1)：方案名
     * rs.next()，rs.getString(2)：序列名
     * rs.next()，rs.getString(3)：起始值
     * rs.next()，rs.getString(4)：步长
     * rs.next()，rs.getString(5)：最大值
     * rs.next()，rs.getString(6)：最小值
     */
	protected ResultSetProcessor<Void> getSequenceResultSetProcessor(Session session, Sequence[] sequnences, RsProcessFunction<ResultSet, Sequence, Boolean> rsProcessor, List<Set<DbFillStrategy>> strategies){
		// Fills start, step, maximum and minimum (columns 3–6) for rows matching a passed
		// sequence. Strategies apply only when their count equals the number of sequences;
		// otherwise every matched sequence also gets its current value. The current value is read
		// when there are no strategies, the sequence's set is null, or the set holds
		// FILL_SEQ_CURR. Matched sequences are marked filled; others are untouched.
		ResultSetProcessor<Void> rsp = new ResultSetProcessor<Void>() {
			@Override
			public Void process(ResultSet rs) throws SQLException {
				Map<Object, Sequence> seqMap = toMap(sequnences, s-> getKey(s.getSchemaName(), s.getName(), ignoreCase(session)));
				Map<String, Set<DbFillStrategy>> seqStrategyMap = new HashMap<String, Set<DbFillStrategy>>();
				if(strategies != null && strategies.size() == sequnences.length) {
					for(int i=0; i<sequnences.length; i++) {
						seqStrategyMap.put(getKey(sequnences[i].getSchemaName(), sequnences[i].getName(), ignoreCase(session)), strategies.get(i));
					}
				}
				Sequence sequence = null;
				while(rs.next()) {
					String sch = rs.getString(1);
					String tab = rs.getString(2);
					sequence = seqMap.get(getKey(sch, tab, ignoreCase(session)));
					if(sequence == null) {
						continue;
					}
					sequence.setStart(rs.getString(3));
					sequence.setIncrement(rs.getString(4));
					sequence.setMaxValue(rs.getString(5));
					sequence.setMinValue(rs.getString(6));
					if(rsProcessor != null) {
						rsProcessor.apply(rs, sequence);
					}
					if(strategies == null || strategies.size() == 0 || seqStrategyMap.get(getKey(sch, tab, ignoreCase(session))) == null || seqStrategyMap.get(getKey(sch, tab, ignoreCase(session))).contains(DbFillStrategy.FILL_SEQ_CURR)) {
						sequence.setCurValue(getCurrentSequenceValue(session, sequence, rs));
					}
					sequence.setFilled(true);
				}
				return null;
			}
		};
		return rsp;
	}
	
	/**
	 * Default current value is "".
	 */
	protected String getCurrentSequenceValue(Session session, Sequence sequence, ResultSet rs) throws SQLException {
		return "";
	}
	
	/**
     * 同义词信息返回值
     * rs.next()，rs.getString(1)：方案名
     * rs.next()，rs.getString(2)：同义词名
     * rs.next()，rs.getString(3)：对象方案名
     * rs.next()，rs.getString(4)：对象名
     */
	protected ResultSetProcessor<Void> getSynonymResultSetProcessor(Session session, Synonym[] synonyms, RsProcessFunction<ResultSet, Synonym, Boolean> rsProcessor, String pubSchema){
		// Public synonyms are keyed under pubSchema instead of their own schema, so the query must
		// return pubSchema in column 1 for them. Columns 3–4 give the target object's schema and
		// name. rsProcessor's answer is ignored.
		ResultSetProcessor<Void> rsp = new ResultSetProcessor<Void>() {
			@Override
			public Void process(ResultSet rs) throws SQLException {
				Map<Object, Synonym> synMap = toMap(synonyms, s -> {
					if(s.getType() == ItemType.SYNONYM_PUBLIC) {
						return getKey(pubSchema, s.getName(), ignoreCase(session)); //公共同义词使用pubSchema作为方案名
					}else {
						return getKey(s.getSchemaName(), s.getName(), ignoreCase(session));
					}
				});
				Synonym synonym = null;
				while(rs.next()) {
					int index = 1;
					String sch = rs.getString(index++);
					String tab = rs.getString(index++);
					synonym = synMap.get(getKey(sch, tab, ignoreCase(session)));
					if(synonym == null) {
						continue;
					}
					synonym.setObjectSchemaName(rs.getString(index++));
					synonym.setObjectName(rs.getString(index++));
					if(rsProcessor != null) {
						rsProcessor.apply(rs, synonym);
					}
				}
				return null;
			}
		};
		return rsp;
	}
	
	/**
     * 函数存储过程返回值
     * rs.next()，rs.getString(1)：方案名
     * rs.next()，rs.getString(2)：对象名
     * rs.next()，rs.getString(3)：定义的一行文本
     */
	protected ResultSetProcessor<Void> getPfResultSetProcessor(Session session, Procedure[] pfs, RsProcessFunction<ResultSet, Procedure, Boolean> rsProcess, RsProcessFunction<ResultSet, StringBuffer, Boolean> defineProcess){
		// Concatenates column 3 of all rows per object into one definition, in row order, through
		// getString so charset conversion applies. A defineProcess replaces that append, and its
		// false skips rsProcess for the row. rsProcess runs for rows whose key matches a passed
		// procedure; the lookup map is built on first need. Only procedures with rows get a
		// definition.
		ResultSetProcessor<Void> rsp = new ResultSetProcessor<Void>() {
			@Override
			public Void process(ResultSet rs) throws SQLException {
				Map<String, StringBuffer> defineMap = new HashMap<String, StringBuffer>();
				Map<Object, Procedure> pfMap = null;
				while(rs.next()) {
					String sch = rs.getString(1);
					String tab = rs.getString(2);
					String key = getKey(sch, tab, ignoreCase(session));
					if(defineMap.get(key) == null) {
						defineMap.put(key, new StringBuffer());
					}
					if(defineProcess == null) {
						defineMap.get(key).append(getString(session, rs, 3));
					} else if(!defineProcess.apply(rs, defineMap.get(key))){
						continue;
					}
					if(rsProcess != null) {
						if(pfMap == null) {
							pfMap = toMap(pfs, pf-> getKey(pf.getSchemaName(), pf.getName(), ignoreCase(session)));
						}
						if(pfMap.get(key) != null) {
							if(!rsProcess.apply(rs, pfMap.get(key))) {
								continue;
							}
						}
					}
				}
				for(Procedure pf:pfs) {
					String key = getKey(pf.getSchemaName(), pf.getName(), ignoreCase(session));
					StringBuffer def = defineMap.get(key);
					if(def == null) {
						continue;
					}
					pf.setDefinition(def.toString());
				}
				return null;
			}
		};
		return rsp;
	}
	
	/**
     * 定义返回值
     * rs.next()，rs.getString(1)：方案名
     * rs.next()，rs.getString(2)：对象名
     * rs.next()，rs.getString(3)：定义的一行文本
     */
	protected ResultSetProcessor<Void> getDefineResultSetProcessor(Session session, TransformObject[] objects){
		// Uses no defineProcess, so column 3 is appended as read.
		return getDefineResultSetProcessor(session, objects, null);
	}
	
	/**
     * 定义返回值
     * rs.next()，rs.getString(1)：方案名
     * rs.next()，rs.getString(2)：对象名
     * rs.next()，rs.getString(3)：定义的一行文本
     */
	protected ResultSetProcessor<Void> getDefineResultSetProcessor(Session session, TransformObject[] objects ,RsProcessFunction<ResultSet, StringBuffer, Boolean> defineProcess){
		// Same concatenation as getPfResultSetProcessor, for any object type, with unWrap applied
		// to the finished text. Text collected for objects not passed in is discarded.
		ResultSetProcessor<Void> rsp = new ResultSetProcessor<Void>() {
			@Override
			public Void process(ResultSet rs) throws SQLException {
				Map<String, StringBuffer> defMap = new HashMap<String, StringBuffer>();
				while(rs.next()) {
					String sch = rs.getString(1);
					String tab = rs.getString(2);
					String key = getKey(sch, tab, ignoreCase(session));
					if(defMap.get(key) == null) {
						defMap.put(key, new StringBuffer());
					}
					if(defineProcess == null) {
						defMap.get(key).append(getString(session, rs, 3));
					} else if(!defineProcess.apply(rs, defMap.get(key))){
						continue;
					}
				}
				for(TransformObject object:objects) {
					String key = getKey(object.getSchemaName(), object.getName(), ignoreCase(session));
					StringBuffer def = defMap.get(key);
					if(def == null) {
						continue;
					}
					object.setDefinition(unWrap(def.toString()));
				}
				return null;
			}
		};
		return rsp;
	}

	/**
	 * 定义文本的后处理，默认原样返回
	 */
	protected String unWrap(String txt) {
		return txt;
	}
	
	/**
     * PACKAGE返回值
     * rs.next()，rs.getString(1)：方案名
     * rs.next()，rs.getString(2)：包名
     */
	protected ResultSetProcessor<Void> getPackageResultSetProcessor(Session session, DMPackage[] packages, ThProcessFunction<ResultSet, StringBuffer, StringBuffer, Boolean> rsProcess){
		// The callback receives the spec and body buffers of the row's package and appends the
		// text itself; without a callback both buffers stay empty. A false answer stops reading
		// all remaining rows. Packages with rows get both definitions, the body possibly "".
		ResultSetProcessor<Void> rsp = new ResultSetProcessor<Void>() {
			@Override
			public Void process(ResultSet rs) throws SQLException {
				Map<String, StringBuffer> defMap = new HashMap<String, StringBuffer>();
				Map<String, StringBuffer> bodyDefMap = new HashMap<String, StringBuffer>();
				while(rs.next()) {
					String sch = rs.getString(1);
					String tab = rs.getString(2);
					String key = getKey(sch, tab, ignoreCase(session));
					if(defMap.get(key) == null) {
						defMap.put(key, new StringBuffer());
					}
					if(bodyDefMap.get(key) == null) {
						bodyDefMap.put(key, new StringBuffer());
					}
					if(rsProcess != null) {
						if(!rsProcess.apply(rs, defMap.get(key), bodyDefMap.get(key))) {
							break;
						}
					}
				}
				for(DMPackage pkg:packages) {
					String key = getKey(pkg.getSchemaName(), pkg.getName(), ignoreCase(session));
					StringBuffer def = defMap.get(key);
					if(def == null) {
						continue;
					}
					pkg.setDefinition(def.toString());
					StringBuffer bodyDef = bodyDefMap.get(key);
					if(bodyDef != null) {
						pkg.setPackageBodyDefinition(bodyDef.toString());
					}
				}
				return null;
			}
		};
		return rsp;
	}
	
	/**
     * type/type body返回值
     * rs.next()，rs.getString(1)：方案名
     * rs.next()，rs.getString(2)：类型名
     */
	protected ResultSetProcessor<Void> getTypeResultSetProcessor(Session session, DMType[] types, RsProcessFunction<ResultSet, DMType, Boolean> rsProcess, ThProcessFunction<ResultSet, StringBuffer, StringBuffer, Boolean> defineProcess){
		// rsProcess runs once per type, on its first row, and only for types passed in.
		// defineProcess fills the spec and body buffers on each row. A false from either stops
		// reading, and types with rows get both definitions.
		ResultSetProcessor<Void> rsp = new ResultSetProcessor<Void>() {
			@Override
			public Void process(ResultSet rs) throws SQLException {
				Map<String, StringBuffer> defMap = new HashMap<String, StringBuffer>();
				Map<String, StringBuffer> bodyDefMap = new HashMap<String, StringBuffer>();
				Map<Object, DMType> map = toMap(types, t-> getKey(t.getSchemaName(), t.getName(), ignoreCase(session)));
				while(rs.next()) {
					String sch = rs.getString(1);
					String tab = rs.getString(2);
					String key = getKey(sch, tab, ignoreCase(session));
					if(defMap.get(key) == null) {
						defMap.put(key, new StringBuffer());
						DMType type = map.get(key);
						if(type == null) {
							continue;
						}
						if(rsProcess != null) {
							if(!rsProcess.apply(rs, type)) {
								break;
							}
						}
					}
					if(bodyDefMap.get(key) == null) {
						bodyDefMap.put(key, new StringBuffer());
					}
					if(defineProcess != null &&  !defineProcess.apply(rs, defMap.get(key), bodyDefMap.get(key))) {
						break;
					}
				}
				for(DMType t:types) {
					String key = getKey(t.getSchemaName(), t.getName(), ignoreCase(session));
					StringBuffer def = defMap.get(key);
					if(def == null) {
						continue;
					}
					t.setDefinition(def.toString());
					StringBuffer bodyDef = bodyDefMap.get(key);
					if(bodyDef != null) {
						t.setTypeBodyDefinition(bodyDef.toString());
					}
				}
				return null;
			}
		};
		return rsp;
	}
	
	/**
     * 触发器的返回值
     * rs.next()，rs.getString(1)：方案名
     * rs.next()，rs.getString(2)：触发器名
     */
	protected ResultSetProcessor<Void> getTriggerResultSetProcessor(Session session, Trigger[] triggers, RsProcessFunction<ResultSet, Trigger, Boolean> rsProcess){
		// Passes each row of a known trigger to rsProcess, which fills it; false stops reading.
		// Rows for other triggers are skipped, and without rsProcess the rows are read and
		// ignored.
		ResultSetProcessor<Void> rsp = new ResultSetProcessor<Void>() {
			@Override
			public Void process(ResultSet rs) throws SQLException {
				Map<Object, Trigger> map = toMap(triggers, t-> getKey(t.getSchemaName(), t.getName(), ignoreCase(session)));
				while(rs.next()) {
					String sch = rs.getString(1);
					String tab = rs.getString(2);
					String key = getKey(sch, tab, ignoreCase(session));
					Trigger trigger = map.get(key);
					if(trigger == null) {
						continue;
					}
					if(rsProcess != null) {
						if(!rsProcess.apply(rs, trigger)) {
							break;
						}
					}
				}
				return null;
			}
		};
		return rsp;
	}
	
	
	/**
     * 物化视图的返回值
     * rs.next()，rs.getString(1)：方案名
     * rs.next()，rs.getString(2)：物化视图名
     */
	protected ResultSetProcessor<Void> getMViewResultSetProcessor(Session session, MView[] mviews, RsProcessFunction<ResultSet, MView, Boolean> rsProcess){
		// Same pattern as triggers: rsProcess fills each known materialized view from its rows,
		// and false stops reading.
		ResultSetProcessor<Void> rsp = new ResultSetProcessor<Void>() {
			@Override
			public Void process(ResultSet rs) throws SQLException {
				Map<Object, MView> map = toMap(mviews, t-> getKey(t.getSchemaName(), t.getName(), ignoreCase(session)));
				while(rs.next()) {
					String sch = rs.getString(1);
					String tab = rs.getString(2);
					String key = getKey(sch, tab, ignoreCase(session));
					MView view = map.get(key);
					if(view == null) {
						continue;
					}
					if(rsProcess != null) {
						if(!rsProcess.apply(rs, view)) {
							break;
						}
					}
				}
				return null;
			}
		};
		return rsp;
	}
	
	/**
     * 目录的返回值（containSch为false时没有方案名列）
     * rs.next()，rs.getString(1)：方案名
     * rs.next()，rs.getString(2)：目录名
     * rs.next()，rs.getString(3)：路径
     */
	protected ResultSetProcessor<Void> getDirectoryResultSetProcessor(Session session, Directory[] dirs, RsProcessFunction<ResultSet, Directory, Boolean> rsProcess, boolean containSch){
		// When containSch is false there is no schema column: the name is column 1, the path
		// column 2, and the key is the bare name, so only directories with an empty schema match.
		// Column numbering restarts at 1 for each row.
		ResultSetProcessor<Void> rsp = new ResultSetProcessor<Void>() {
			@Override
			public Void process(ResultSet rs) throws SQLException {
				Map<Object, Directory> map = toMap(dirs, t-> getKey(t.getSchemaName(), t.getName(), ignoreCase(session)));
				int index = 1;
				while(rs.next()) {
					index = 1;
					String sch = null;
					if(containSch) {
						sch = rs.getString(index++);
					}
					String tab = rs.getString(index++);
					Directory dir = map.get(getKey(sch, tab, ignoreCase(session)));
					if(dir == null) {
						continue;
					}
					dir.setPath(rs.getString(index++));
					if(rsProcess != null) {
						if(!rsProcess.apply(rs, dir)) {
							break;
						}
					}
				}
				return null;
			}
		};
		return rsp;
	}
	
	/**
     * Context的返回值（containSch为false时没有方案名列）
     * rs.next()，rs.getString(1)：方案名
     * rs.next()，rs.getString(2)：上下文名
     * rs.next()，rs.getString(3)：对象方案名
     * rs.next()，rs.getString(4)：对象名
     */
	protected ResultSetProcessor<Void> getContextResultSetProcessor(Session session, Context[] contexts, RsProcessFunction<ResultSet, Context, Boolean> rsProcess, boolean containSch){
		// Same column shift as for directories. With containSch the row holds schema, name, object
		// schema and object name; without it the first column is absent and only contexts with an
		// empty schema match.
		ResultSetProcessor<Void> rsp = new ResultSetProcessor<Void>() {
			@Override
			public Void process(ResultSet rs) throws SQLException {
				Map<Object, Context> map = toMap(contexts, t-> getKey(t.getSchemaName(), t.getName(), ignoreCase(session)));
				int index = 1;
				while(rs.next()) {
					index = 1;
					String sch = null;
					if(containSch) {
						sch = rs.getString(index++);
					}
					String tab = rs.getString(index++);
					Context context = map.get(getKey(sch, tab, ignoreCase(session)));
					if(context == null) {
						continue;
					}
					context.setObjSchemaName(rs.getString(index++));
					context.setObjName(rs.getString(index++));
					if(rsProcess != null) {
						if(!rsProcess.apply(rs, context)) {
							break;
						}
					}
				}
				return null;
			}
		};
		return rsp;
	}
	
	/**
     * 获取sql的返回值
     * rs.next()，rs.getString(1)：sql文本
     */
	protected ResultSetProcessor<List<String>> getSqlsResultSetProcessor(Function<EstimateStatistic, Boolean> processor){
		// Keeps each distinct SQL text from column 1 once, found by a linear scan, and hands it to
		// processor as an EstimateStatistic; false stops reading. Returns the distinct texts in
		// row order. processor must be non-null.
		ResultSetProcessor<List<String>> rsp = new ResultSetProcessor<List<String>>() {
			@Override
			public List<String> process(ResultSet rs) throws SQLException {
				List<String> sqls = new ArrayList<String>();
				while(rs.next()) {
					String sql = rs.getString(1);
					if(sqls.contains(sql)) {
						continue;
					}
					sqls.add(sql);
					EstimateStatistic statistic = new EstimateStatistic();
					statistic.setSourceSql(sql);
					if(!processor.apply(statistic)) {
						break;
					}
				}
				return sqls;
			}
		};
		return rsp;
	}

	/**
	 * Default null; getSqls then has no built-in query to run.
	 */
	@Override
	public String getSqlObtainSql(String startDate, String endDate, List<String> schemaList, boolean slow) {
		return null;
	}
	
	/**
	 * Default null, so partitioned indexes get a null partition.
	 */
	protected Partition getPartitionDefinition(Connection connection, boolean b, String schemaName, String indexName) {
		return null;
	}

	/**
	 * When false, fillTableInfoSummary calls fillTableType itself after fillTableInfo when
	 * FILL_TABLE_TYPE is requested.
	 */
	protected boolean fillTableTypeWhenFillInfo() {
		return false;
	}

	/**
	 * Fills summary data for estimates. Any of FILL_COLUMN, FILL_TABLE_TYPE, FILL_CONSTRAINT_INFO
	 * or FILL_INDEX triggers a full fillTableInfo with null strategies, so every step runs for
	 * every table. With FILL_TABLE_TYPE, each table then gets a list of type codes. A null or
	 * empty set does nothing.
	 */
	@Override
	public void fillTableInfoSummary(Session session, Table[] tables, Set<DbFillStrategy> tableInfoStrategies) {
		if (tableInfoStrategies == null || tableInfoStrategies.size() == 0) {
			return;
		}
		if (tableInfoStrategies.contains(DbFillStrategy.FILL_COLUMN)
				|| tableInfoStrategies.contains(DbFillStrategy.FILL_TABLE_TYPE)
				|| tableInfoStrategies.contains(DbFillStrategy.FILL_CONSTRAINT_INFO)
				|| tableInfoStrategies.contains(DbFillStrategy.FILL_INDEX)) {
			for (Table table : tables) {
				// Cleared first so that lists left by an earlier call are not appended to again.
				table.setEstimateTableTypeList(null);
			}
			fillTableInfo(session, tables, null, true);
			if (!fillTableTypeWhenFillInfo() && tableInfoStrategies.contains(DbFillStrategy.FILL_TABLE_TYPE)) {
				fillTableType(session, tables, true);
			}
			if (tableInfoStrategies.contains(DbFillStrategy.FILL_TABLE_TYPE)) {
				for (Table sourceTable : tables) {
					List<Integer> tableTypeList = null;
					if (sourceTable.getEstimateTableTypeList() != null) {
						tableTypeList = sourceTable.getEstimateTableTypeList();
					} else {
						tableTypeList = new ArrayList<Integer>();
						sourceTable.setEstimateTableTypeList(tableTypeList);
					}
					// A table can collect several types; a huge partitioned table gets HUGE and
					// PARTITION. NORMAL is added only when nothing else applies. Global temporary
					// tables count as TEMP unless their db type is VERTICAL.
					if (sourceTable.getTempType() == Table.TABLE_DB_TYPE_GLOBAL_TEMP && sourceTable.getTableDbType() != Table.TABLE_DB_TYPE_VERTICAL) {
						tableTypeList.add(EstimateTableInfoType.TABLE_TYPE_TEMP); // 暂时只支持临时表、内存临时表不支持
					}
					if (sourceTable.isHugeTable()) {
						tableTypeList.add(EstimateTableInfoType.TABLE_TYPE_HUGE);
					}
					if (sourceTable.getTableStorageOption() != null
							&& sourceTable.getTableStorageOption().getBranchOption() != StorageOption.BRANCH_OPTION_DEFAULT) {
						tableTypeList.add(EstimateTableInfoType.TABLE_TYPE_HEAP);
					}
					if (sourceTable.getTableDbType() == Table.TABLE_DB_TYPE_EXTERNAL) {
						tableTypeList.add(EstimateTableInfoType.TABLE_TYPE_EXTERNAL);
					}
					// getIsPart, or a db type code in 4–12, 20–29 or 34–39, adds PARTITION.
					if (sourceTable.getIsPart() || ((sourceTable.getTableDbType() >= 4
							&& sourceTable.getTableDbType() <= 12)
							|| (sourceTable.getTableDbType() >= 20 && sourceTable.getTableDbType() <= 29)
							|| (sourceTable.getTableDbType() >= 34 && sourceTable.getTableDbType() <= 39))) {
						tableTypeList.add(EstimateTableInfoType.TABLE_TYPE_PARTITION);
					}
					if (tableTypeList.size() == 0) {
						tableTypeList.add(EstimateTableInfoType.TABLE_TYPE_NORMAL); // 普通表
					}
				}
			}
		}
		// Usage and row counts run whether or not the block above ran.
		if (tableInfoStrategies.contains(DbFillStrategy.FILL_TABLE_USED)) {
			fillTableUsed(session, tables);
		}
		if (tableInfoStrategies.contains(DbFillStrategy.FILL_ROW_COUNT)) {
			fillTableCount(session, tables);
		}
	}

	@Override
	public void fillTableType(Session session, Table[] tables, boolean estimate) {
	}
	
	@Override
	public TableSpace[] getTableSpaces(Session session, List<TransformObjectFilter> filters,
			Function<TableSpace, Boolean> func) {
		return null;
	}

	@Override
	public void fillTableSpaceInfo(Session session, TableSpace[] tableSpaces) {
	}

	@Override
	public User[] getUsers(Session session, List<TransformObjectFilter> filters, Function<User, Boolean> func) {
		return null;
	}

	@Override
	public void fillUsers(Session session, User[] users, List<Set<DbFillStrategy>> strategys) {
	}

	@Override
	public Role[] getRoles(Session session, List<TransformObjectFilter> filters, Function<Role, Boolean> func) {
		return null;
	}

	@Override
	public void fillRoles(Session session, Role[] roles) {
	}
	
	@Override
	public Profile[] getProfiles(Session session, List<TransformObjectFilter> filters, Function<Profile, Boolean> func) {
		return null;
	}

	@Override
	public void fillProfiles(Session session, Profile[] profiles) {
	}

	/**
	 * setConnection reads this each time, so it must be set before setConnection for the charset
	 * settings to come from configuration.
	 */
	@Override
	public void setMetaData(BaseMetaData metaData) {
		this.metaData = metaData;
	}
	
	@Override
	public BaseMetaData getMetaData() {
		return this.metaData;
	}

	/**
	 * Reads every view's definition in one query on INFORMATION_SCHEMA.VIEWS, with the WHERE
	 * clause from buildWhereSql. An override can be configured under
	 * "<dbName>.fillViewDefinition"; a null dbName gives "null.fillViewDefinition". Rows for views
	 * not passed in are ignored.
	 */
	protected void fillViewDefinitionByInformation(Session session, Table[] views, String dbName) {
		setConnection(session.getConnection());
		ResultSetProcessor<Void> rsp = new ResultSetProcessor<Void>() {
			@Override
			public Void process(ResultSet rs) throws SQLException {
				Map<Object, Table> map = toMap(views, v -> getKey(v.getSchemaName(), v.getName(), ignoreCase(session)));
				while(rs.next()){
					String sch = rs.getString(1);
					String tab = rs.getString(2);
					String key = getKey(sch, tab, ignoreCase(session));
					Table view = map.get(key);
					if(view == null) {
						continue;
					}
					view.setDefinition(getString(session, rs ,3));
					// The fourth column is optional, so an override query may return three. Empty
					// or NONE (any case) maps to 1, CASCADED to 3, trimmed READ ONLY to 4, and any
					// other text to 2.
					if(rs.getMetaData().getColumnCount() >= 4) {
						String checkOption = rs.getString(4);
						if(StringUtil.isEmpty(checkOption) || StringUtil.equalsIgnoreCase(checkOption, "NONE")) {
							view.setCheckOpt(1);
						} else if(StringUtil.equals(checkOption, "CASCADED")) {
							view.setCheckOpt(3);
						} else if(StringUtil.equals(checkOption.trim(), "READ ONLY")) {
							view.setCheckOpt(4);
						} else {
							view.setCheckOpt(2);
						}	
					}	
				}
				return null;
			}
		};
		StringBuilder viewSQL = new StringBuilder();
		viewSQL.append("SELECT TABLE_SCHEMA, TABLE_NAME,VIEW_DEFINITION,CHECK_OPTION FROM INFORMATION_SCHEMA.VIEWS WHERE ");
		List<Object> params = new ArrayList<Object>();
		viewSQL.append(buildWhereSql("TABLE_SCHEMA", "TABLE_NAME", views, params));
		super.select(processFillSql(new StringBuilder(String.valueOf(dbName)).append(".fillViewDefinition").toString(), viewSQL.toString(), views, params), params, rsp);
	}
	
	/** 
     * 
     * @param timeZone 时区偏移的分钟数
     * @return 形如+08:00、-03:30的时区字符串
     */  
    protected String converOffsetToTimeZone(int timeZone) {
		// Works on the absolute value so the sign is applied once: 480 gives "+08:00", -210 gives
		// "-03:30" and 0 gives "+00:00". Hours of 100 or more keep all digits, so 6000 gives
		// "+100:00".
		int absTz = Math.abs(timeZone);
		int tzHour = absTz / 60;
		int tzMin = absTz % 60;
		boolean tzHourNeedZero = String.valueOf(tzHour).length() == 1;
		boolean tzMinNeedZero = String.valueOf(tzMin).length() == 1;
		if(timeZone < 0) {
			return new StringBuilder("-").append(tzHourNeedZero ? "0" : "").append(tzHour).append(":").append(tzMinNeedZero ? "0" : "").append(tzMin).toString();
		}else {
			return new StringBuilder("+").append(tzHourNeedZero ? "0" : "").append(tzHour).append(":").append(tzMinNeedZero ? "0" : "").append(tzMin).toString();
		}	
    }

	/**
	 * Besides setting the base connection, stores the charset-conversion flag and option from
	 * metaData's strategy config for the current thread. It falls back to off and null when
	 * metaData is null.
	 */
	@Override
	public void setConnection(Connection connection) {
		super.setConnection(connection);
		charsetConvert.set(metaData == null ? 	//字符集转换
				Boolean.FALSE : metaData.getConfig().getStrategyConfig(GlobalStrategyConfigs.charSetConvert));
		charsetConvertOption.set(metaData == null ? null : metaData.getConfig().getStrategyConfig(GlobalStrategyConfigs.charSetConvertOption));
	}
	
	/**
	 * With conversion off, delegates to doGetString. Otherwise the text is encoded in the source
	 * charset and decoded in the destination charset. When convertKeepChinese is true, only the
	 * runs between chinesePattern matches are converted: for "abXcd" with X matched, "ab" and "cd"
	 * are converted and X is kept. Empty or null text comes back unchanged, and any exception
	 * returns the raw column value.
	 */
	protected String getString(Session session, ResultSet rs, int col) throws SQLException {
		boolean charsetConvert = this.charsetConvert.get();
		if(!charsetConvert) {
			return doGetString(session, rs, col);
		}
		try {
			CharsetConvertOption charsetConvertOption = this.charsetConvertOption.get();
			String str = rs.getString(col);
			if(StringUtil.isEmpty(str)) {
				return str;
			}
			if(!convertKeepChinese(session, charsetConvertOption) ) {
				return new String(str.getBytes(charsetConvertOption.getSourceCharset()), charsetConvertOption.getDestCharset());
			}else {
				StringBuilder convertStr = new StringBuilder();
				Matcher matcher = chinesePattern.matcher(str);
				int start = 0;
				while(matcher.find()) {
					if(start != matcher.start()) {
						convertStr.append(new String(str.substring(start, matcher.start()).getBytes(charsetConvertOption.getSourceCharset()), charsetConvertOption.getDestCharset()));
					}
					convertStr.append(matcher.group());
					start = matcher.start() + matcher.group().length();
				}
				if(start < str.length()) {
					convertStr.append(new String(str.substring(start).getBytes(charsetConvertOption.getSourceCharset()), charsetConvertOption.getDestCharset()));
				}
				return convertStr.toString();
			}
		} catch (Exception e) {
			return rs.getString(col);
		}
	}
	
	/**
	 * Reads text without conversion; the default is rs.getString.
	 */
	protected String doGetString(Session session, ResultSet rs, int col) throws SQLException {
		return rs.getString(col);
	}
	
	/**
	 * Reads the private config flag; false when metaData is null.
	 */
	protected boolean convertKeepChinese(Session session, CharsetConvertOption charsetConvertOption) {
		return metaData == null ? false : metaData.getPrivateConfig().convertKeepChinese;
	}
}
