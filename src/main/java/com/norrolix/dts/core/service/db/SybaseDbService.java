/*
 * Reads Sybase catalog metadata into the shared Table, Column, CheckConstraint and UniqueKey model
 * through the select and execute helpers inherited from BaseDbService. Most querying methods first
 * hand the session's connection to setConnection so those helpers run on it. Several lookups take
 * their SQL from a sqlProperties key such as "sybase.getViewDefinition" and fall back to built-in
 * catalog SQL only when the key is empty or missing. Check and unique-key lookups retry with a
 * second set of system tables when the first query throws. Errors are handled per method: some are
 * rethrown as DataAccessException, while others are logged and replaced by an empty string, {1,
 * 1}, -1 or 0.
 */
package com.norrolix.dts.core.service.db;

import com.norrolix.common.persistence.dao.DataAccessException;
import com.norrolix.common.persistence.jdbc.DefaultResultSetProcessor;
import com.norrolix.common.persistence.jdbc.ResultSetProcessor;
import com.norrolix.common.persistence.model.SQLTable;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.util.LVal;
import com.norrolix.common.util.MiscUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.model.CheckConstraint;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.model.DataType;
import com.norrolix.dts.core.model.Table;
import com.norrolix.dts.core.model.UniqueKey;
import com.norrolix.dts.core.model.estimate.EstimateDbConfigParam;
import com.norrolix.dts.core.service.BaseDbService;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

public class SybaseDbService extends BaseDbService {
	/**
	 * 获取数据类型数组
	 */
	@Override
	public DataType[] getDataTypes(Session session) throws DataAccessException {
		try {
			// Auto-commit is switched on before the inherited type lookup; if switching fails the
			// error is only printed and the lookup still runs.
			session.getConnection().setAutoCommit(true);
		} catch (SQLException sqlex) {
			sqlex.printStackTrace();
		}
		return super.getDataTypes(session);
	}

	/**
	 * 设置引号标识
	 * @param connect 连接
	 * @param on 是否开启
	 * @throws DataAccessException
	 */
	public void setQutoedIdentifer(Connection connect, boolean on) throws DataAccessException {
		this.setConnection(connect); 
		// For on=true the statement sent is " SET quoted_identifier ON", executed on the
		// connection set just above.
		super.execute(" SET quoted_identifier " + (on ? "ON" : "OFF"));
	}

	/**
	 * 获取当前用户
	 */
	@Override
	public String getCurrentUser(Session session) throws DataAccessException {
		this.setConnection(session.getConnection());
		// The "sybase.getCurrentUser" property replaces the default "SELECT USER"; the user is the
		// first column of the first row, converted with StringUtil.toString.
		SQLTable result = super.select(sqlProperties.getProperty("sybase.getCurrentUser", "SELECT USER"), ResultSet.TYPE_FORWARD_ONLY); 
		return StringUtil.toString(result.getRow(0).getValue(0));
	}

	/**
	 * 获取数据库编码字符集
	 */
	@Override
	public String getDbCharset(Session session, String dbName) {
		this.setConnection(session.getConnection());
		try {
			String querySql = sqlProperties.getProperty("sybase.getDbCharset");
			// A configured query must return the charset name directly in its first cell;
			// otherwise two queries run, first reading an id and then resolving it to a name.
			if (StringUtil.isNotEmpty(querySql)) {
				SQLTable sqlTable = super.select(querySql);
				return sqlTable.getRow(0).getValue(0).toString().trim();
			} else {
				String sql = "sp_configure 'default character'";
				SQLTable sqlTable = super.select(sql);
				// The fourth column (index 3) of the first sp_configure row is taken as the
				// character set id and spliced into the next query.
				String charsetId = sqlTable.getRow(0).getValue(3).toString().trim();
	
				sql = "select name from dbo.syscharsets where id=" + charsetId;
				sqlTable = super.select(sql);
				return sqlTable.getRow(0).getValue(0).toString().trim();
			}
		} catch (DataAccessException e) {
			// Any DataAccessException from either path is only logged, so callers get "" instead
			// of an exception.
			log.error(e.getMessage());
		}
		return "";
	}

	/**
	 * 获取并补充视图定义
	 */
	@Override
	protected void fillViewDefinition(Session session, Table[] views, boolean containSub) throws DataAccessException {
		// containSub is not consulted; each view costs one getViewDefinition query.
		for (Table view : views) {
			view.setDefinition(this.getViewDefinition(session, view));
		}
	}

	/**
	 * 获取并补充视图定义
	 * @param table 表
	 * @return 视图定义
	 * @throws DataAccessException
	 */
	public String getViewDefinition(Session session, Table table) throws DataAccessException {
		this.setConnection(session.getConnection());
		String schemaName = table.getSchemaName();
		String viewName = table.getName();
		// Concatenates column 1 of every row in result order, because the definition text can be
		// spread over several rows; with no rows the definition is "".
		ResultSetProcessor<String> rsp = new ResultSetProcessor<String>() {
			public String process(ResultSet rs) throws SQLException {
				String viewDefinition = "";
				while (rs != null && rs.next()) {
					String temp = getString(session,rs, 1);
					viewDefinition = viewDefinition + temp;
				}
				return viewDefinition;
			}
		};

		String sql = sqlProperties.getProperty("sybase.getViewDefinition");
		if (StringUtil.isNotEmpty(sql)) {
			// The configured query receives schema then view name as parameters, while the
			// built-in one binds only the view name.
			return super.select(sql, new Object[] { schemaName, viewName }, rsp);
		} else {
			// The schema name is written into the SQL text after processSingleQuoteOfName, and
			// only the view name is a bind parameter.
			String viewSQL = "select a.text from " + SQLUtil.processSingleQuoteOfName(schemaName) + ".syscomments a," + SQLUtil.processSingleQuoteOfName(schemaName) + ".sysobjects b,"
					+ SQLUtil.processSingleQuoteOfName(schemaName) + ".sysobjects c " + " where b.id = a.id and b.id = c.id  and c.name=?";
			return super.select(viewSQL, new Object[] { viewName }, rsp);
		}
	}

	/**
	 * 获取列信息并填充 Sybase支持字段的自增长
	 */
	@Override
	public void fillColumns(Session session, Table[] tables, boolean[] createTables) throws DataAccessException {
		this.setConnection(session.getConnection());
		try {
			// Same auto-commit step as getDataTypes; a failure is printed and column loading
			// continues.
			session.getConnection().setAutoCommit(true);
		} catch (SQLException sqlex) {
			sqlex.printStackTrace();
		}
		// index walks createTables in step with tables, so createTables needs at least one entry
		// per table.
		int index = 0;
		for (Table table : tables) {
			String schemaName = table.getSchemaName();
			String tableName = table.getName();
			// Columns from result-set metadata are filled first; the getColumns rows below
			// overwrite them by position, so both sources must list the columns in the same order.
			List<Column> columnList = super.getColumnsByRsMetaData(session, table);

			ResultSet rs = null;
			try {
				DatabaseMetaData databaseMetaData = session.getConnection().getMetaData();
				// The schema and table names are escaped with the driver's search escape so '_'
				// and '%' in them match literally in the getColumns patterns.
				String searchStringEscape = databaseMetaData.getSearchStringEscape();
				rs = databaseMetaData.getColumns(null, SQLUtil.getEscapeName(schemaName, searchStringEscape), SQLUtil.getEscapeName(tableName, searchStringEscape), null);

				Column column = null;
				int columnIndex = 0;
				boolean hasColumns = columnList.size() > 0;

				while (rs.next()) {
					if (hasColumns) {
						// When metadata already gave columns, each JDBC row updates the next one;
						// otherwise a new Column is created per row.
						column = columnList.get(columnIndex++);
					} else {
						column = new Column();
						columnList.add(column);
					}
					// 第四列是列名
					column.setColumnName(rs.getString(4));

					// 第五列是字段类型
					int type = rs.getInt(5);
					column.setColumnType(type);
					// 第六列是字段类型名称
					if (rs.getString(6) != null) {
						column.setColumnTypeName(rs.getString(6));
					} else if (type == Types.NULL) { // 无类型名且type=0时按NVARCHAR处理
						column.setColumnTypeName("NVARCHAR");
					}
					// 第7个是字段大小
					column.setPrecision(rs.getInt(7));
					// 第9个是小数位数
					column.setScale(rs.getInt(9));
					// 第11个是是否可为空
					column.setNullable(rs.getInt(11) != 0);

					// 自增列为numeric类型时，按精度改为int/bigint
					if (column.isIdentity() && column.getColumnTypeName() != null && column.getColumnTypeName().equalsIgnoreCase("numeric")) {
						// Precision up to 9 becomes INT and 10 to 18 becomes BIGINT, e.g.
						// numeric(18,0) becomes BIGINT. Wider identity columns stay numeric.
						if (column.getPrecision() <= 9) {
							column.setColumnType(Types.INTEGER);
							column.setColumnTypeName("INT");
						} else if (column.getPrecision() > 9 && column.getPrecision() <= 18) {
                            column.setColumnType(Types.BIGINT);
							column.setColumnTypeName("BIGINT");
						}
					}

					/*
					 * 第13列是默认值，使用getString方法获取；
					 * TIMESTAMP类型的列默认值为timestamp时不设置。
					 */
					if (type == Types.TIMESTAMP) {
						// For TIMESTAMP columns a default equal to "timestamp" in any case is
						// dropped, and a null default is never read; other types always copy
						// column 13.
						if (rs.getString(13) != null && !rs.getString(13).equalsIgnoreCase("timestamp")) {
							column.setDefaultValue(getString(session,rs, 13));
						}
					} else {
						column.setDefaultValue(getString(session,rs, 13));
					}

					// 获取字段 default
					if (createTables[index] && column.getDefaultValue() == null) {
						try {
							String selectSql = "select text from syscomments where id=(select cdefault from syscolumns where "
									+ " id=(select id from sysobjects where  uid=(select uid from sysusers where name=?) and name=?)"
									+ " and name=?)";
							SQLTable result = super.select(sqlProperties.getProperty("sybase.getDefaultValue", selectSql), new Object[] { schemaName, tableName, column.getColumnName() });
							if (result.getRowCount() > 0) {
								String defaultValue = (String) result.getRows()[0].getValue(0);
								// startsWith guarantees the keyword is at index 0, so "+ 7" skips
								// it: "DEFAULT 0" becomes "0", and "default getdate()" becomes
								// "getdate()".
								if (defaultValue.toUpperCase().startsWith("DEFAULT")) {
									defaultValue = defaultValue.substring(defaultValue.toUpperCase().indexOf("DEFAULT") + 7).trim();
								}
								// Any failure in this extra lookup leaves the default as it was,
								// and the loop moves on to the next column.
								column.setDefaultValue(defaultValue);
							}
						} catch (Exception e) {
						}
					}
				}
			} catch (SQLException sqle) {
				// A JDBC failure ends filling for this and every later table; the finally block
				// still closes the result set.
				throw new DataAccessException(sqle);
			} finally {
				MiscUtil.close(rs);
			}

			table.setColumns(columnList.toArray(new Column[columnList.size()]));

			if (table.getColumns().length == 0) {
				// Reached when neither metadata nor getColumns produced any column for the table.
				noColumnWhenFillTable(table);
			}
			index++;
		}
	}

	/**
	 * 获取自增长种子与增量
	 * @param table 表
	 * @param col 列
	 * @return 种子和增量长度为2的数组
	 */
	@Override
	protected long[] getSeedAndIncrement(Session session, Table table, Column col) throws SQLException {
		String sql = sqlProperties.getProperty("sybase.getSeedAndIncrement");

		SQLTable result;
		if (StringUtil.isNotEmpty(sql)) {
			// A configured query gets schema and table name as parameters and must return seed and
			// increment in its first two columns.
			result = this.select(sql, new Object[]{table.getSchemaName(), table.getName()});
		} else {
			// The built-in query writes both names into the SQL text and selects the constants 1
			// and 1 for each matching row.
			result = this.select(
				"select 1,1 from " + SQLUtil.processSingleQuoteOfName(table.getSchemaName()) + ".sysindexes a," + SQLUtil.processSingleQuoteOfName(table.getSchemaName()) + ".sysobjects b,"
						+ SQLUtil.processSingleQuoteOfName(table.getSchemaName()) + ".sysobjects c " + " where b.id = a.id  and c.name='" + SQLUtil.processSingleQuoteOfName(table.getName())
						+ "' and b.name = c.name");
		}

		if (result.getRowCount() > 0) {
			try{
				// Both values must parse as long. Anything else, or an empty result, gives {1, 1}.
				// The built-in query always returns 1 as the seed and 1 as the increment.
				return new long[] {Long.parseLong(String.valueOf(result.getRow(0).getValue(0))),Long.parseLong(String.valueOf(result.getRow(0).getValue(1)))};
			}catch(Exception e){
				e.printStackTrace();
				return new long[] {1, 1};
			}
		} else {
			return new long[] {1, 1};
		}
	}
	
	/**
	 * Finds "check(" with 0 to 10 spaces before the parenthesis, ignoring case, and returns the
	 * text after the word "check"; e.g. "CONSTRAINT c CHECK  (a > 0)" gives "  (a > 0)". Without a
	 * match the whole input is returned.
	 */
	private String getCheckInfo(String temp) {
		int indexCheck = -1;
		int maxTestCount = 10;
		for (int curCount = 0; curCount <= maxTestCount; curCount++) {
			String blank = "";
			for (int i = 0; i < curCount; i++) {
				blank = blank + " ";
			}
			indexCheck = temp.toLowerCase().indexOf("check" + blank + "(");
			if (indexCheck != -1) {
				break;
			}
		}

		if (indexCheck != -1) {
			temp = temp.substring(indexCheck + 5, temp.length());
		}

		return temp;
	}

	/**
	 * 获取并补充CHECK约束信息
	 */
	@Override
	public void fillCheckInfo(Session session, Table[] tables) throws DataAccessException {
		this.setConnection(session.getConnection());
		for (Table table : tables) {
			String schemaName = table.getSchemaName();
			String tableName = table.getName();
			ResultSetProcessor<CheckConstraint[]> rsp = new ResultSetProcessor<CheckConstraint[]>() {
				public CheckConstraint[] process(ResultSet rs) throws SQLException {
					List<CheckConstraint> checkList = new ArrayList<CheckConstraint>();
					while (rs.next()) {
						String temp = rs.getString(1);
						// Rows with null text produce no constraint.
						if (temp == null) {
							continue;
						}
						String checkInfo = null;
						String checkName = null;

						try {
							List<LVal> words = StringUtil.lex(temp, true);
							// A constraint name is looked for only when the text begins with
							// "constraint"; the name is the first LITERAL token that is not that
							// keyword, and the check search starts after it.
							boolean hasName = temp.trim().toLowerCase().startsWith("constraint");
							int startCheck = 0;
							if (hasName) {
								for (int i = 0; i < words.size(); i++) {
									if (words.get(i).type == LVal.Type.LITERAL && !words.get(i).value.equalsIgnoreCase("constraint")) {
										checkName = words.get(i).value;
										startCheck = i+1;
										break;
									}
								}
							}

							// If no "check" token follows, startExp stays at startCheck and all
							// remaining tokens become the expression.
							int startExp = startCheck;
							for (int i = startCheck; i < words.size(); i++) {
								if (words.get(i).type == LVal.Type.LITERAL && words.get(i).value.equalsIgnoreCase("check")) {
									startExp = i+1;
									break;
								}
							}

							StringBuilder exp = new StringBuilder();
							for (int i = startExp; i < words.size(); i++) {
								// Token values are appended with no separator added between them.
								exp.append(words.get(i).value);
							}

							checkInfo = exp.toString();
						} catch (Exception e) {
							// If lexing or parsing throws, the expression comes from the
							// plain-text search in getCheckInfo and the name is dropped.
							checkInfo = getCheckInfo(temp);
							checkName = null;
						}

						CheckConstraint checkConstraint = new CheckConstraint();
						checkConstraint.setName(checkName);
						checkConstraint.setCheckInfo(checkInfo);
						checkList.add(checkConstraint);
					}
					return checkList.toArray(new CheckConstraint[checkList.size()]);
				}
			};

			String sql = sqlProperties.getProperty("sybase.fillCheckInfo");
			if (StringUtil.isNotEmpty(sql)) {
				// The configured query gets schema and table name; the built-in queries below bind
				// only the table name.
				table.setCheckConstraints(super.select(sql, new Object[] { schemaName, tableName }, rsp));
			} else {
				// 获取check约束字符串
				String checkSQL = "select b.text from " + SQLUtil.processSingleQuoteOfName(schemaName) + ".sysconstraints a," + SQLUtil.processSingleQuoteOfName(schemaName) + ".syscomments b,"
						+ SQLUtil.processSingleQuoteOfName(schemaName) + ".sysobjects c " + " where a.constrid = b.id  and a.tableid = c.id  and c.name=?";
				CheckConstraint[] ret;
				try{
					ret = super.select(checkSQL, new Object[] { tableName }, rsp);
				}catch(Exception e){
					// 上述语句执行失败时改用另一套系统表查询
					checkSQL = "select c.check_defn from sys.sysconstraint a,dbo.sysobjects b, syscheck c "
                            + " where a.constraint_type = 'c' and a.table_object_id = b.id and c.check_id = a.constraint_id"
							+ " and b.name = ?";
					// The retry query names its tables without the schema prefix; if it also
					// fails, the exception propagates to the caller.
					ret = super.select(checkSQL, new Object[] { tableName }, rsp);
				}
				table.setCheckConstraints(ret);
			}
		}
	}

	
	
	/**
	 * 获取并补充唯一键信息
	 */
	@Override
	public void fillUniqueKeys(Session session, Table[] tables) throws DataAccessException {
		this.setConnection(session.getConnection());
		for (Table table : tables) {
			String schemaName = table.getSchemaName();
			String tableName = table.getName();

			SQLTable result;
			String querySql = sqlProperties.getProperty("sybase.getUniqueKeys");
			if (StringUtil.isNotEmpty(querySql)) {
				// A configured query must return the key name in its first column, because only
				// column 0 is read below.
				result = super.select(querySql, new Object[] { schemaName, tableName });
			} else {
				StringBuilder sql = new StringBuilder(64);
				sql.append("select a.name");
				sql.append(" from " + SQLUtil.processSingleQuoteOfName(schemaName) + ".sysindexes a,");
				sql.append(SQLUtil.processSingleQuoteOfName(schemaName) + ".sysobjects b,");
				sql.append(SQLUtil.processSingleQuoteOfName(schemaName) + ".sysobjects c");
				sql.append(" where b.id = a.id");
				sql.append(" and a.status2 = 2 and a.keycnt = 2");
				sql.append(" and c.name=?");
				sql.append(" and b.name = c.name");
				try{
					result = super.select(sql.toString(), new Object[] { tableName });
				}catch(Exception e){
					// 上述语句执行失败时改用另一套系统表查询
					String sqlForSybase10 = " select a.constraint_name ,a.table_object_id from sysconstraint a, sysobjects b "
					                      + "where a.constraint_type = 'u'  and a.table_object_id = b.id and b.name = ?"; 
					// The retry query also returns the table id, but only its first column, the
					// constraint name, is used.
					result = super.select(sqlForSybase10, new Object[] { tableName });
				}
			}

			List<UniqueKey> uniqueKeys = new ArrayList<UniqueKey>();
			for (int rowIndex = 0; rowIndex < result.getRowCount(); rowIndex++) {
				String indexName = (String) result.getRow(rowIndex).getValue(0);
				// A row whose name equals the table's primary key name is skipped, so the primary
				// key's own index is not reported as a unique key.
				if (!(table.getPrimaryKey() != null && indexName.equals(table.getPrimaryKey().getPrimaryKeyName()))) {
					UniqueKey uniqueKey = new UniqueKey();
					uniqueKey.setSchemaName(schemaName);
					uniqueKey.setTableName(tableName);
					uniqueKey.setName(indexName);
					uniqueKeys.add(uniqueKey);
				}
			}

			// Every table receives an array, which is empty when no key matched.
			table.setUniqueKey(uniqueKeys.toArray(new UniqueKey[uniqueKeys.size()]));
		}
	}

	/**
	 * Paging is left to DefaultResultSetProcessor with the given offset and row limit over a
	 * forward-only cursor.
	 */
	public SQLTable select(String sql, long offset, long maxRows) {
		DefaultResultSetProcessor rsProcessor = new DefaultResultSetProcessor();
		rsProcessor.setOffset(offset);
		rsProcessor.setMaxRows(maxRows);

		return select(sql, rsProcessor, ResultSet.TYPE_FORWARD_ONLY);
	}

	@Override
	protected EstimateDbConfigParam doGetDbConfigParam(Session session, List<String> schemaNames, boolean estimateDbSize) {
		this.setConnection(session.getConnection());
		// One query reads the server version, the default character set name and the maximum page
		// size from the master database.
		String sql = "select  @@version as version, s.name as charset,  @@maxpagesize as pagesize from master.dbo.sysconfigures c,master.dbo.syscharsets s where c.name='default character set id' and c.value=s.id";
		ResultSetProcessor<EstimateDbConfigParam> rsp = new ResultSetProcessor<EstimateDbConfigParam>() {
			public EstimateDbConfigParam process(ResultSet rs) throws SQLException {
				EstimateDbConfigParam param = new EstimateDbConfigParam();
				if (rs.next()) {
					param.setVersion(rs.getString(1));
					param.setCharSet(rs.getString(2));
					// The page size in bytes is divided by 1024, e.g. 4096 gives 4; with no row
					// every field keeps the value set by the EstimateDbConfigParam constructor.
					param.setPageSize(rs.getInt(3) / 1024);
                    // Only a character set name starting with "nocase_", ignoring case, marks the
                    // database as case-insensitive.
                    param.setCaseSensitive(!param.getCharSet().toLowerCase().startsWith("nocase_"));
				}
				return param;
			}
		};
		return super.select(sql, rsp);
	}

	@Override
	public String getSqlObtainSql(String startDate, String endDate, List<String> schemaList, boolean slow) {
		// All arguments are ignored; the same fixed query is returned every time.
		return "select qtext from sysquerymetrics";
	}

	@Override
	public void fillTableUsed(Session session, Table[] tables) {
		this.setConnection(session.getConnection());
		// Reads the fourth column of the first sp_spaceused row, keeps the number before the first
		// whitespace and multiplies it by 1024, e.g. "128 KB" gives 131072; with no row it returns
		// -1.
		ResultSetProcessor<Long> rsProcessor = new ResultSetProcessor<Long>() {
			public Long process(ResultSet rs) throws SQLException {
				if (rs.next()) {
					String used = rs.getString(4);
					String[] usedTable = used.split("\\s+");
					return Long.valueOf(usedTable[0]) * 1024;
				}
				return -1L;
			}
		};

		String sql = "SP_SPACEUSED ?";
		for (Table table : tables) {
			try {
				// The table is passed as "schema.table", and one processor instance serves every
				// table.
				long used = select(sql, new Object[] { table.getSchemaName() + "." + table.getName() }, rsProcessor);
				table.setUsed(used);
			} catch (Throwable e) {
				// Any Throwable, including a value that does not parse as a number, records 0 for
				// that table and the loop goes on.
				table.setUsed(0L);
			}
		}

	}

}
