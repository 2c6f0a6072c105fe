package com.norrolix.dts.core.service.db;
import com.norrolix.common.persistence.jdbc.ResultSetProcessor;
import com.norrolix.common.persistence.model.SQLTable;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.dts.core.model.ForeignKeyRefedTable;
import com.norrolix.dts.core.model.MppDistribute;
import com.norrolix.dts.core.model.MppDistributeEp;
import com.norrolix.dts.core.model.Table;
import com.norrolix.dts.core.model.TransformObjectFilter;
import com.norrolix.dts.core.model.UniqueKey;
import com.norrolix.dts.core.service.BaseDbService;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * DM7 数据库操作处理类<br>
 * 
 */
public class Dm7DbService extends BaseDbService {

	// 构建in语句查询主建引用表
	private void fillReferedTables(final Session session, final Table[] tables, final boolean isPk) {
		setConnection(session.getConnection());
		ResultSetProcessor<Void> rsp = new ResultSetProcessor<Void>() {
			@Override
			public Void process(ResultSet rs) throws SQLException {
				Map<Long, List<ForeignKeyRefedTable>> fkRefedTableMap = new HashMap<Long, List<ForeignKeyRefedTable>>();
				while (rs.next()) {
					long indexId = rs.getLong(1);
					if (fkRefedTableMap.get(indexId) == null)
						fkRefedTableMap.put(indexId, new ArrayList<ForeignKeyRefedTable>());
					ForeignKeyRefedTable fkRefedTable = new ForeignKeyRefedTable();
					fkRefedTable.setSchemaName(rs.getString(2));
					fkRefedTable.setName(rs.getString(3));
					fkRefedTableMap.get(indexId).add(fkRefedTable);
				}
				for (Table table : tables) {
					if (!isPk) {
						for (UniqueKey uniqueKey : table.getUniqueKey()) {
							// The map is keyed by Long, so the int index id must be widened before
							// lookup; a boxed Integer never equals a Long key, and every lookup
							// would miss.
							if (fkRefedTableMap.containsKey((long) uniqueKey.getIndexId()))
								uniqueKey.setForeignKeyRefedTables(fkRefedTableMap.get((long) uniqueKey.getIndexId()));
						}
					} else {
						// A primary key with no referencing foreign key gets null here, replacing
						// any earlier list.
						table.getPrimaryKey()
								.setForeignKeyRefedTables(fkRefedTableMap.get(table.getPrimaryKey().getIndexId()));
					}
				}
				return null;
			}
		};
		// One IN placeholder per primary key, or one per unique key across all tables; for
		// example, tables with 2, 0 and 1 unique keys give 3 placeholders.
		int param_count = tables.length;
		if (!isPk) {
			param_count = 0;
			for (Table table : tables) {
				param_count += table.getUniqueKey().length;
			}
		}
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT F.FINDEXID ,SCH.NAME,T.NAME FROM SYSOBJECTS T,SYSOBJECTS SCH ,");
		sql.append("(SELECT TABLEID,FINDEXID FROM SYSCONS WHERE TYPE$='F' AND FINDEXID IN ");
		sql.append(doBuildInSql(param_count));
		sql.append(") F");
		sql.append(" WHERE T.SCHID=SCH.ID AND T.ID=F.TABLEID");
		List<Object> params = new ArrayList<Object>();
		// Parameters must be added in the same order and number as counted above, or the IN list
		// and bound values will not line up.
		for (Table table : tables) {
			if (!isPk) {
				for (UniqueKey uniqueKey : table.getUniqueKey()) {
					params.add(Integer.valueOf(uniqueKey.getIndexId()));
				}
			} else {
				params.add(Long.valueOf(table.getPrimaryKey().getIndexId()));
			}
		}
		// Both the unique-key and primary-key modes use the same statement key, so an override of
		// that key applies to both.
		super.select(processFillSql("dm.fillPrimaryKeyReferedTables", sql.toString(), tables, params), params, rsp);
	}

	@Override
	public void fillUniqueReferedTables(Session session, Table[] tables) {
		fillReferedTables(session, tables, false);
	}

	@Override
	public void fillPrimaryKeyReferedTables(Session session, Table[] tables) {
		fillReferedTables(session, tables, true);
	}

	@Override
	public void fillPrimaryKey(Session session, Table[] tables) {
		setConnection(session.getConnection());
		// A VALID value of N in any case marks the key invalid; a null value leaves the default
		// untouched.
		ResultSetProcessor<Void> rsp = getPrimaryKeyResultSetProcessor(session, tables, (rs, primaryKey) -> {
			primaryKey.setId(rs.getLong(6));
			primaryKey.setIndexId(rs.getLong(7));
			String valid = rs.getString(8);
			if (valid != null) {
				primaryKey.setValid(!valid.trim().toUpperCase().equals("N"));
			}
			return true;
		});
		List<Object> params = new ArrayList<Object>();
		StringBuilder sql = new StringBuilder();
		sql.append(
				"SELECT TAB.SCH,TAB.NAME,CONS.NAME,SF_GET_INDEX_KEY_SEQ(INDS.KEYNUM, INDS.KEYINFO, COLS.COLID) AS KEY_SEQ,COLS.NAME AS COLUMN_NAME");
		sql.append(", CONS.ID,CONS.INDEXID,CONS.VALID");
		sql.append(" FROM SYSINDEXES INDS,");
		sql.append(
				"(SELECT OBJ.NAME,CON.ID, CON.TYPE$,CON.TABLEID, CON.COLID  ,CON.INDEXID ,CON.VALID FROM SYSCONS AS CON,SYSOBJECTS AS OBJ");
		sql.append(" WHERE OBJ.SUBTYPE$='CONS'AND OBJ.ID=CON.ID) CONS , SYSCOLUMNS COLS,");
		sql.append("(").append(buildTabSql(tables, params, "ID")).append(") TAB ");
		sql.append(
				" WHERE CONS.TYPE$='P' AND CONS.INDEXID =INDS.ID AND TAB.ID =COLS.ID AND CONS.TABLEID =TAB.ID AND SF_COL_IS_IDX_KEY(INDS.KEYNUM, INDS.KEYINFO, COLS.COLID)=1");
		sql.append(" ORDER BY COLUMN_NAME ASC;");
		super.select(processFillSql("dm.fillPrimaryKey", sql.toString(), tables, params), params.toArray(), rsp);
		// This must run after the main select so that a partitioned table's key is replaced by a
		// sub-table's key; when several sub-tables have one, the last wins.
		for (Table table : tables) {
			// 分区表：主键取自子表
			if (table.getTableDbType() == 4) {
				Table[] subTables = getSubTables(session, table);
				fillPrimaryKey(session, subTables);
				for (Table subTable : subTables) {
					if (subTable.getPrimaryKey() != null) {
						table.setPrimaryKey(subTable.getPrimaryKey());
					}
				}
			}
		}
	}

	@Override
	public Table[] getTables(final Session session, final String schemaName, final String[] tableTypes,
			final List<TransformObjectFilter> filters, Function<Table, Boolean> func) {

		setConnection(session.getConnection());
		final List<Table> tableList = new ArrayList<Table>();
		StringBuilder sql = new StringBuilder();
		for (String tableType : tableTypes) {
			// The builder is shared across table types and must be cleared before each query.
			sql.setLength(0);
			if (tableType.equalsIgnoreCase(TABLE_TYPES[0])) {
				ResultSetProcessor<Void> rsp = new ResultSetProcessor<Void>() {
					@Override
					public Void process(ResultSet rs) throws SQLException {
						while (rs.next()) {
							String tableName = rs.getString(1);
							Table table = new Table();
							table.setCatalogName("");
							table.setSchemaName(schemaName);
							table.setName(tableName);

							// Name filtering runs before the callback, and skipped rows do not
							// count toward it.
							if (Dm7DbService.this.isFiltered(table, filters)) {
								continue;
							}
							table.setType(1);

							long info3 = rs.getLong(2);
							// Either INFO3 bit sets the mv flag, and mv tables are dropped below.
							if ((info3 & 0x100000L) == 0x100000L || (info3 & 0x200000L) == 0x200000L) {
								table.setMvTable(true);
							} else {
								table.setMvTable(false);
							}

							//设置库表一些属性
							doFillTableType(session, table, info3);
							//对于表进行过滤
							if(table.isMvTable() || table.getTableDbType() == 5
									||table.getTableDbType() == 7
									||table.getTableDbType() == 9
									||table.getTableDbType() == 12)
								continue;
							if (func == null || func.apply(table)) {
								tableList.add(table);
							} else {
								// A false result from func stops reading this query only; the next
								// table type is still queried.
								break;
							}
						}
						return null;
					}
				};

				List<Object> params = new ArrayList<Object>();

				sql.append("SELECT TAB.NAME,TAB.INFO3 FROM ");
				sql.append("(SELECT T_FOR_PRIV.NAME, T_FOR_PRIV.ID, T_FOR_PRIV.INFO3,T_FOR_PRIV.SCHID FROM SYSOBJECTS T_FOR_PRIV");
				sql.append(getCheckPrivStrFrom(session));
				sql.append(
						" WHERE T_FOR_PRIV.TYPE$ = 'SCHOBJ' AND T_FOR_PRIV.SUBTYPE$ = 'UTAB' AND T_FOR_PRIV.INFO3&0X3F NOT IN (0X0A, 0X20) AND (T_FOR_PRIV.PID=-1 OR T_FOR_PRIV.PID=0) ");
				//过滤mv物化视图
				sql.append(" AND (T_FOR_PRIV.INFO3 & 0x100000000) = 0 ");
				// 过滤aux辅助表,alog日志表
				sql.append(" AND   T_FOR_PRIV.NAME NOT LIKE 'CTI$%$_' AND T_FOR_PRIV. NAME NOT LIKE '%$AUX' AND T_FOR_PRIV. NAME NOT LIKE '%$ALOG'");
				// 增加对象权限检查语句
				sql.append(getCheckPrivStrWhere(session, "T_FOR_PRIV.SCHID", "T_FOR_PRIV.ID", "T_FOR_PRIV.ID"));
				sql.append(") TAB,");

				sql.append("(SELECT NAME,ID FROM SYSOBJECTS  WHERE TYPE$ ='SCH'");
				sql.append(" AND NAME =?");
				params.add(schemaName);
				sql.append(" ) SCH");
				sql.append(" WHERE TAB.SCHID =SCH.ID");
				sql.append(buildNameMatchSql(filters, "TAB.NAME", true, params));
				super.select(sql.toString(), params, rsp, "dm.getTables", new Object[]{schemaName});

			} else {
				ResultSetProcessor<Void> rsp = new ResultSetProcessor<Void>() {
					@Override
					public Void process(ResultSet rs) throws SQLException {
						while (rs.next()) {
							Table table = new Table();
							table.setCatalogName("");
							table.setSchemaName(schemaName);
							table.setName(rs.getString(1));
							if (Dm7DbService.this.isFiltered(table, filters)) {
								continue;
							}
							table.setType(2);
							long info1 = rs.getLong(2);
							// 0x1FFFE0 covers bits 5 to 20 of INFO1; any of them set marks the
							// view as mv and skips it.
							if ((info1 & 0x1FFFE0L) != 0) {
								table.setMvTable(true);
							} else {
								table.setMvTable(false);
							}
							if(table.isMvTable()){
								continue;
							}
							if (func == null || func.apply(table)) {
								tableList.add(table);
							} else {
								break;
							}
						}
						return null;
					}
				};
				List<Object> params = new ArrayList<Object>();

				sql.append("SELECT TAB.NAME,TAB.INFO1 FROM ");
				sql.append(
						"(SELECT T_FOR_PRIV.NAME, T_FOR_PRIV.ID, T_FOR_PRIV.INFO1,T_FOR_PRIV.SCHID FROM SYSOBJECTS T_FOR_PRIV ");
				sql.append(getCheckPrivStrFrom(session));
				sql.append(
						" WHERE T_FOR_PRIV.TYPE$ = 'SCHOBJ' AND T_FOR_PRIV.SUBTYPE$ = 'VIEW'");
				// 增加对象权限检查语句
				sql.append(getCheckPrivStrWhere(session, "T_FOR_PRIV.SCHID", "T_FOR_PRIV.ID", "T_FOR_PRIV.ID"));
				sql.append(") TAB,");

				sql.append("(SELECT NAME,ID FROM SYSOBJECTS  WHERE TYPE$ ='SCH'");
				sql.append(" AND NAME =?");
				params.add(schemaName);
				sql.append(")SCH");
				sql.append(" WHERE TAB.SCHID =SCH.ID ");
				sql.append(buildNameMatchSql(filters, "TAB.NAME", true, params));
				// Views come back ordered by object id; tables have no ORDER BY.
				sql.append(" ORDER BY TAB.ID ");
				super.select(sql.toString(), params, rsp, "dm.getViews", new Object[]{schemaName});

			}
		}
		return tableList.toArray(new Table[tableList.size()]);
	}

	private void doFillTableType(final Session session, Table table, long info3) {

		// Worked example: info3 = 0x10046 gives tempType 1 from bit 6, commit option 3 from bit
		// 16, and dbType 6 from the low six bits, so bit 22 then decides row movement.
		long info3Byte0 = info3 & 0XFF;
		long tempType = (info3 & 64) >> 6;
		if (tempType != 0) {
			table.setTempType((int) tempType);
			int option = (int) ((info3 >> 16) & 1);
			if (option == 1) {
				table.setCommitOption(3);
			}
			if (option == 0) {
				table.setCommitOption(2);
			}
		}
		table.setIntervalFlag(((info3 >> 49) & 0x1) == 1);

		int dbType = (int) (info3Byte0 & 0X3F);

		if (dbType == 20 || dbType == 21
				|| dbType == 22 || dbType == 23
				|| dbType == 17 || dbType == 18) {
			// Codes 17, 18 and 20 to 23 are stored as type 3; callers compare against the folded
			// value.
			dbType = 3;
		}

		if (dbType == 6 || dbType == 8
				|| dbType == 11 || dbType == 26
				|| dbType == 28 || dbType == 24) {
			table.setEnableRowMovement(((info3 >> 22) & 1) != 0);
		}

		table.setTableDbType(dbType);

		boolean advanceLog = ((info3 >> 34) & 1) == 1;
		table.setAdvanceLog(advanceLog);

		// 表级分布规则：HASH,LIST,REFER,RANGE,HUGE
		int distributeType = -1;
		//type -1:未分区 1:LIST 2:HASH 3:REFER 4:RANGE 5:HUGE
		long info3Byte4 = (info3 >> 8);
		// 哈希分区
		if ((info3Byte4 & 0XE0000000L) == 0XA0000000L) {
			distributeType = 2;
		}
		// 参照分区
		else if ((info3Byte4 & 0XE0000000L) == 0X20000000L) {
			distributeType = 3;
		}
		// HUGE分区
		else if ((info3Byte4 & 0XE0000000L) == 0X80000000L) {
			distributeType = 5;
		}
		// LIST分区
		else if ((info3Byte4 & 0XE0000000L) == 0X40000000L) {
			distributeType = 1;
		}
		// RANGE分区
		else if ((info3Byte4 & 0XE0000000L) == 0X60000000L) {
			distributeType = 4;
		}

		// The type, temp and log flags are already set before this return, so tables without
		// distribution still get them.
		if (distributeType == -1){
			return;
		}
		//表级分区规则
		MppDistribute mppDistribute = new MppDistribute();
		mppDistribute.setType(distributeType);
		// Range and huge distribution run further queries per table; refer runs one; hash and list
		// run none.
		if(distributeType == 3||distributeType == 5 || distributeType == 4) {
			//架构名，对象名
			mppDistribute.setColumn(getDistributeColumns(session,table.getSchemaName(),table.getName()));
			if(distributeType == 4||distributeType == 5) {
				//分区表分区详细规则:多个表级分区
				mppDistribute.setEpDistirbutes(getDistributes(session,table.getSchemaName(),table.getName(),distributeType));
			}
		}
	}

	@Override
	public void fillTableType(final Session session, final Table[] tables, boolean estimate) {
		setConnection(session.getConnection());
		ResultSetProcessor<Void> rsp = new ResultSetProcessor<Void>() {
			@Override
			public Void process(ResultSet rs) throws SQLException {
				// Rows are matched to input tables by schema and name, with case handling from the
				// session; rows for tables not passed in are skipped.
				Map<Object, Table> map = toMap(tables, t -> getKey(t.getSchemaName(), t.getName(), ignoreCase(session)));
				while (rs.next()) {
					String sch = rs.getString(1);
					String tab = rs.getString(2);
					long info3 = rs.getLong(3);
					Table table = map.get(getKey(sch, tab, ignoreCase(session)));
					if (table == null)
						continue;
					doFillTableType(session,table,info3);
					table.setTmpObjId(rs.getLong(4));
				}
				return null;
			}
		};
		List<Object> params = new ArrayList<Object>();
		super.select(buildTabSql(tables, params, "INFO3", "ID"), params.toArray(), rsp);
	}

	// 获取分区表表级分区规则
	private String getDistributeColumns(Session session,String schema, String table) {
		setConnection(session.getConnection());
		StringBuilder define = new StringBuilder();
		define.append("SELECT TABLE_DISTRIBUTED_COL(?,?)");
		String re_dis_col = "";
		try {
			// The statement may be replaced through the dm.getDistributeColumns property, with the
			// inline text as the fallback.
			SQLTable ccs = super.select(
					sqlProperties.getProperty("dm.getDistributeColumns", define.toString()),
					new Object[] { schema, table });
			re_dis_col = String.valueOf((Object) ccs.getRow(0).getValue(0)).trim();
			if (re_dis_col.startsWith("(")) {
				re_dis_col = re_dis_col.substring(1);
			}

			if (re_dis_col.endsWith(")")) {
				re_dis_col = re_dis_col.substring(0, re_dis_col.length() - 1);
			}
		} catch (Exception e) {
			//ignore
		}
		return re_dis_col;
	}
	/**
	 * Unlike getDistributeColumns, query failures here propagate to the caller.
	 */
	private List<MppDistributeEp> getDistributes(Session session, String schema, String table, int type) {
		setConnection(session.getConnection());
		List<MppDistributeEp> distributes = new ArrayList<MppDistributeEp>();
		StringBuilder define = new StringBuilder();
		SQLTable ccs;

		// The third argument selects which list is returned: for range it is 0 for ropt, 1 for
		// expressions and 2 for sites; for huge it is 0 for expressions and 1 for sites.
		define.append("SELECT TABLE_RANGE_OR_LIST_DIS_INFO(?,?,?)");
		if (type == 4) {
			//获取表范围分区分布规则属性详细信息
			ccs = super.select(define.toString(), new Object[] { schema, table, 0 });
			String distributeRopts = String.valueOf((Object) ccs.getRow(0).getValue(0)).trim();
			ccs = super.select(define.toString(), new Object[] { schema, table, 1 });
			String distributeExps = String.valueOf((Object) ccs.getRow(0).getValue(0)).trim();
			ccs = super.select(define.toString(), new Object[] { schema, table, 2 });
			String distributeSites = String.valueOf((Object) ccs.getRow(0).getValue(0)).trim();

			// Ropt and site lists are split on commas but expressions on semicolons; entries are
			// paired by index, so all lists must have the same count.
			String[] distributeRoptArr = distributeRopts.split(",");
			String[] distributeExpArr = distributeExps.split(";");
			String[] distributeSiteArr = distributeSites.split(",");
			for (int i = 0; i < distributeRoptArr.length; i++) {
				MppDistributeEp distribute = new MppDistributeEp();
				//表达式类型：N为0，否则为1
				if (distributeRoptArr[i].trim().toUpperCase().equals("N")) {
					distribute.setRoptType(0);
				} else {
					distribute.setRoptType(1);
				}
				String distributeExp = distributeExpArr[i].trim();
				if (distributeExp.startsWith("(")) {
					distributeExp = distributeExp.substring(1);
				}
				if (distributeExp.endsWith(")")) {
					distributeExp = distributeExp.substring(0, distributeExp.length() - 1);
				}
				distribute.setExp(distributeExp);

				String distributeSite = distributeSiteArr[i].trim();
				if (distributeSite.startsWith("(")) {
					distributeSite = distributeSite.substring(1);
				}
				if (distributeSite.endsWith(")")) {
					distributeSite = distributeSite.substring(0, distributeSite.length() - 1);
				}
				distribute.setSite(distributeSite);
				distributes.add(distribute);
			}
		}
		if (type == 5) {
			//获取分布规则属性详细信息
			ccs = super.select(define.toString(), new Object[] { schema, table, 0 });
			String distributeExps = String.valueOf((Object) ccs.getRow(0).getValue(0)).trim();
			ccs = super.select(define.toString(), new Object[] { schema, table, 1 });
			String distributeSites = String.valueOf((Object) ccs.getRow(0).getValue(0)).trim();

			String[] distributeExpArr = distributeExps.split(";");
			String[] distributeSiteArr = distributeSites.split(",");
			// For huge distribution the expression count drives the loop, since there is no ropt
			// list.
			for (int i = 0; i < distributeExpArr.length; i++) {
				MppDistributeEp distribute = new MppDistributeEp();
				String distributeExp = distributeExpArr[i].trim();
				if (distributeExp.startsWith("(")) {
					distributeExp = distributeExp.substring(1);
				}
				if (distributeExp.endsWith(")")) {
					distributeExp = distributeExp.substring(0, distributeExp.length() - 1);
				}
				distribute.setExp(distributeExp);

				String distributeSite = distributeSiteArr[i].trim();
				if (distributeSite.startsWith("(")) {
					distributeSite = distributeSite.substring(1);
				}
				if (distributeSite.endsWith(")")) {
					distributeSite = distributeSite.substring(0, distributeSite.length() - 1);
				}
				distribute.setSite(distributeSite);
				distributes.add(distribute);
			}

		}

		return distributes;
	}

	@Override
	public void fillTableComments(Session session, Table[] tables) {

		setConnection(session.getConnection());
		// Table comments are read first, then column comments, with the same schema and name
		// filter.
		List<Object> params = new ArrayList<Object>();
		StringBuffer sql = new StringBuffer();

		sql.append("SELECT SCHNAME,TVNAME,COMMENT$ FROM SYSTABLECOMMENTS WHERE ");
		sql.append(buildWhereSql("SCHNAME", "TVNAME", tables, params));
		super.select(processFillSql("dm.fillTableOrViewComment", sql.toString(), tables, params), params.toArray(),
				getCommentSetProcessor(session, tables, null, true, false));

		// The parameter list is rebuilt because buildWhereSql appends to it; reusing it would bind
		// the first query's values twice.
		params = new ArrayList<Object>();
		sql = new StringBuffer();
		sql.append("SELECT SCHNAME,TVNAME, COMMENT$, COLNAME FROM SYSCOLUMNCOMMENTS WHERE ");
		sql.append(buildWhereSql("SCHNAME", "TVNAME", tables, params));
		super.select(processFillSql("dm.fillTableOrViewColComment", sql.toString(), tables, params), params.toArray(),
				getCommentSetProcessor(session, tables, (rs, comment) -> {
					// Column comments carry the column name in the fourth column; table comments
					// have none.
					comment.setColumnName(rs.getString(4));
					return true;
				}, true, true));
	}
}
