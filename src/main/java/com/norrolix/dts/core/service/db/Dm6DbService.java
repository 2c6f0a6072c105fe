/*
 * Reads schema metadata from the Dm6 system catalog tables (SYSTABLES, SYSPROCS, SYSTRIGGERS and
 * others) and maps it onto the transfer model: tables, views, indexes, sequences, procedures,
 * packages, synonyms, triggers, privileges, ciphers and sizing figures. Each operation follows the
 * same pattern. It binds the session's connection, builds SQL whose inline text can be replaced by
 * a keyed entry in sqlProperties, and runs it through the inherited select helpers. A
 * ResultSetProcessor then maps the rows by position onto the objects passed in. The list methods
 * (getSequences, getPFs, getPackages, getSynonyms, getTriggers) return bare objects holding schema
 * and name. The matching fill methods then add detail by matching rows to those objects on schema
 * and name.
 */
package com.norrolix.dts.core.service.db;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DataAccessException;
import com.norrolix.common.persistence.jdbc.ResultSetProcessor;
import com.norrolix.common.persistence.model.SQLTable;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.util.MiscUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.dts.core.model.Cipher;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.model.Crypto;
import com.norrolix.dts.core.model.DMPackage;
import com.norrolix.dts.core.model.DbFillStrategy;
import com.norrolix.dts.core.model.Index;
import com.norrolix.dts.core.model.ItemType;
import com.norrolix.dts.core.model.Parameter;
import com.norrolix.dts.core.model.Privilege;
import com.norrolix.dts.core.model.Procedure;
import com.norrolix.dts.core.model.Sequence;
import com.norrolix.dts.core.model.Synonym;
import com.norrolix.dts.core.model.Table;
import com.norrolix.dts.core.model.TransformObject;
import com.norrolix.dts.core.model.TransformObjectFilter;
import com.norrolix.dts.core.model.Trigger;
import com.norrolix.dts.core.model.estimate.EstimateDbConfigParam;
import com.norrolix.dts.core.model.estimate.EstimateTableInfoType;
import com.norrolix.dts.core.service.BaseDbService;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

/**
 * Dm6 specialisation of BaseDbService. The inherited select helpers run against the connection
 * stored by setConnection, so almost every public method rebinds the session's connection before
 * its first query.
 */
public class Dm6DbService extends BaseDbService {

	/**
	 * Runs no setConnection of its own, so it relies on the caller having bound the connection
	 * that the catalog queries below use.
	 */
	@Override
	protected void doFillIndex(Table table, Index[] indicies) {
		// Function-based flags are set on the full array first, so every index passed to the base
		// class has them, even on the hash-partition path that drops some entries.
		fillFbi(table, indicies);
		if (isHashPartitionTable(table)) {
			// keep only non-clustered indexes that are not partition indexes
			List<Index> indexs = new ArrayList<>();
			List<Index> partIndexs = getPatitionTableIndices(table);
			boolean flag = false;
			for (int i = 0; i < indicies.length; i++) {
				// Reset for each outer index, so a match on an earlier index never hides a later
				// one.
				flag = false;
				// Clustered indexes are skipped outright, without checking the partition list.
				if (!indicies[i].isClustered()) {
					for (int j = 0; j < partIndexs.size(); j++) {
						if (StringUtil.equals(indicies[i].getIndexName(), partIndexs.get(j).getIndexName())) {
							flag = true;
							break;
						}
					}
					if (!flag) {
						indexs.add(indicies[i]);
					}
				}
			}
			// An empty filtered list is still passed on, as a zero-length array.
			super.doFillIndex(table, indexs.toArray(new Index[indexs.size()]));
		} else {
			super.doFillIndex(table, indicies);
		}
	}

	/**
	 * Returns Index objects carrying only a name, used purely for name comparison in doFillIndex.
	 * The table is matched by name alone, with no schema condition.
	 */
	private List<Index> getPatitionTableIndices(Table table) {
		ResultSetProcessor<List<Index>> rsp = new ResultSetProcessor<List<Index>>() {
			@Override
            public List<Index> process(ResultSet rs) throws SQLException {
				List<Index> indexs = new ArrayList<>();
				while (rs.next()) {
					Index index = new Index();
					index.setIndexName(rs.getString(1));
					indexs.add(index);
				}
				return indexs;
			}
		};
		String sql = "SELECT A.NAME FROM SYSINDEXES A,SYSPARTITIONINDEXES B,SYSTABLES C WHERE A.ID=B.PART_INDEX_ID AND A.TABLEID=C.ID AND C.NAME=?";
		// As in the other queries here, the keyed sqlProperties entry is used when present, and
		// the inline SQL is the fallback.
		return super.select(sqlProperties.getProperty("dm6.getPatitionTableIndices", sql), new Object[] { table.getName() }, rsp);
	}

	/**
	 * Marks an index as function-based when its catalog RESVD5 text is non-empty, and stores that
	 * text as the index expression. Index names are compared with exact-case equals.
	 */
	protected void fillFbi(Table table, final Index[] indices) {
		// A null or empty array needs no catalog lookup. Returning early also avoids a query whose
		// results would match nothing.
		if (indices == null || indices.length == 0) {
			return;
		}
		ResultSetProcessor<Object> rsp = new ResultSetProcessor<Object>() {

			@Override
			public Object process(ResultSet rs) throws SQLException {
				while (rs.next()) {
					String expression = rs.getString(2);
					if (StringUtil.isNotEmpty(expression)) {
						String indexName = rs.getString(1);
						// Linear search per row. Only the first index with that name is updated,
						// so a duplicate name in the array is left untouched.
						for (Index index : indices) {
							if (index.getIndexName().equals(indexName)) {
								index.setFbi(true);
								index.setExpression(expression);
								break;
							}
						}
					}
				}
				return null;
			}
		};
		String sql = "SELECT NAME, RESVD5 FROM SYSDBA.SYSINDEXES WHERE RESVD5 IS NOT NULL AND TABLEID IN (SELECT A.ID FROM SYSDBA.SYSTABLES A, SYSDBA.SYSSCHEMAS B WHERE A.SCHID=B.SCHID AND B.NAME=? AND A.NAME=?)";
		super.select(sqlProperties.getProperty("dm6.fillFbi", sql), new Object[] { table.getSchemaName(), table.getName() }, rsp);
	}
	/**
	 * True only when the TYPE read is exactly "H". The lookup is by table name alone. If several
	 * rows come back, the last one read decides, and no row gives null and therefore false.
	 */
	private boolean isHashPartitionTable(Table table) {
		ResultSetProcessor<String> rsp = new ResultSetProcessor<String>() {

			@Override
			public String process(ResultSet rs) throws SQLException {
				String result = null;
				while (rs.next()) {
					result = rs.getString(1);
				}
				return result;
			}
		};
		StringBuilder sql = new StringBuilder(64);
		sql.append("SELECT TYPE FROM ");
		sql.append("SYSDBA.SYSTABLES WHERE NAME=?");
		return StringUtil.equals(super.select(sqlProperties.getProperty("dm6.getHashPatition", sql.toString()), new Object[] { table.getName() }, rsp), "H");
	}
	/**
	 * Fetches view text for all views in one query. The per-row mapping onto views is done by the
	 * processor from getDefineResultSetProcessor, which receives the schema and view names in
	 * columns 1 and 2.
	 */
	@Override
	protected void fillViewDefinition(final Session session, Table[] views, boolean containSub) throws DataAccessException {
		this.setConnection(session.getConnection());
		ResultSetProcessor<Void> rsp = this.getDefineResultSetProcessor(session, views);
		List<Object> params = new ArrayList<Object>();
		StringBuffer viewSQL = new StringBuffer();
		viewSQL.append("SELECT B.NAME,A.NAME, A.DEFINITION FROM SYSDBA.SYSVIEWS A, SYSDBA.SYSSCHEMAS B WHERE  A.SCHID=B.SCHID AND ");
		// buildWhereSql appends the schema/name condition for the given views and adds their bind
		// values to params. The SQL text and params must therefore stay in step.
		viewSQL.append(this.buildWhereSql("B.NAME", "A.NAME", views, params));
		super.select(processFillSql("dm6.fillViewDefinition", viewSQL.toString(), views, params), params, rsp);
	}
	
	/**
	 * Single-view variant of fillViewDefinition. It returns the first DEFINITION found, or an
	 * empty string when the view is not in the catalog.
	 */
	public String getViewDefinition(final Session session,final Table view) throws DataAccessException{
	    this.setConnection(session.getConnection());
        ResultSetProcessor<String> rsp = new ResultSetProcessor<String>() {

            @Override
            public String process(ResultSet rs) throws SQLException {
                if (rs.next()) {
                    return getString(session, rs, 1);
                }
                return "";
            }
        };
        String viewSQL = "SELECT A.DEFINITION FROM SYSDBA.SYSVIEWS A, SYSDBA.SYSSCHEMAS B WHERE  A.SCHID=B.SCHID AND B.NAME=? AND A.NAME=? ";
        return super.select(sqlProperties.getProperty("dm6.getViewDefinition", viewSQL), new Object[] {view.getSchemaName(),view.getName()}, rsp);
	}
	
	@Override
	public Sequence[] getSequences(Session session, final String schemaName, List<TransformObjectFilter> filters, final Function<Sequence, Boolean> func) {
		setConnection(session.getConnection());
		ResultSetProcessor<List<Sequence>> rsp = new ResultSetProcessor<List<Sequence>>() {

			@Override
			public List<Sequence> process(ResultSet rs) throws SQLException {
				List<Sequence> sequenceList = new ArrayList<Sequence>();
				while (rs.next()) {
					Sequence sequence = new Sequence();
					sequence.setSchemaName(schemaName);
					sequence.setName(rs.getString(1));
					if (isFiltered(sequence, filters) ) {
						continue;
					}
					if (func != null && !func.apply(sequence)) {
						break;
					}
					sequenceList.add(sequence);
				}
				return sequenceList;
			}
		};
		List<Object> params = new ArrayList<Object>();
		StringBuilder sql = new StringBuilder(64);
		sql.append("SELECT  SEQU.NAME");
		sql.append(" FROM SYSDBA.SYSSEQUENCES SEQU, SYSDBA.SYSSCHEMAS SCHE WHERE SEQU.SCHID = SCHE.SCHID AND SCHE.NAME = ?");
		params.add(schemaName);
		// Extra name conditions from the filters are pushed into SQL here. isFiltered still
		// re-checks each row in the processor.
		sql.append(buildNameMatchSql(filters, "SEQU.NAME", true, params));
		// The trailing key and schema argument belong to the select overload that can swap in a
		// configured statement. Its exact use is defined by the base class.
		List<Sequence> sequenceList = super.select(sql.toString(), params, rsp, "dm6.getSequences", new Object[] { schemaName });
		return sequenceList.toArray(new Sequence[sequenceList.size()]);
	}

	/**
	 * Builds "SELECT <full name>.CURRVAL" through the session dialect's object naming, and returns
	 * the first cell of the first row as text.
	 */
	@Override
	protected String getCurrentSequenceValue(Session session, Sequence sequence, ResultSet rs) throws SQLException {
		setConnection(session.getConnection());
		StringBuilder sql = new StringBuilder(64);
		sql.append("SELECT ").append(getDialect(session).getFullObjectName(sequence)).append(".CURRVAL");
		SQLTable table = super.select(sqlProperties.getProperty("dm6.getCurrentSequenceValue", sql.toString()));
		return (table.getRow(0).getValue(0)).toString();
	}

	@Override
	public void fillSequenceInfo(final Session session, Sequence[] sequences,List<Set<DbFillStrategy>> strategies) {
		setConnection(session.getConnection());
		ResultSetProcessor<Void> rsp = this.getSequenceResultSetProcessor(session, sequences, (rs, sequence) -> {
		    // Case-insensitive, so "y" and "Y" both mean cycling. Any other value, including null,
		    // gives false.
		    sequence.setCycle("Y".equalsIgnoreCase(rs.getString(7)));
            return true;
        }, strategies);
		List<Object> params = new ArrayList<Object>();
		StringBuilder sql = new StringBuilder(64);
		sql.append("SELECT SCH.NAME,S.NAME,S.START_VALUE, S.STEP_BY, S.MAX_VALUE, S.MIN_VALUE, S.IS_CYCLE");
		sql.append(" FROM SYSDBA.SYSSEQUENCES S,SYSDBA.SYSSCHEMAS SCH WHERE S.SCHID=SCH.SCHID AND ");
		sql.append(this.buildWhereSql("SCH.NAME", "S.NAME", sequences, params));
		super.select(processFillSql("dm6.fillSequences", sql.toString(), sequences, params), params.toArray(), rsp);

		// Only sequences whose fill strategy includes FILL_PRIVILEGES get the extra per-object
		// privilege queries.
		Sequence[] commentSequences = this.getNeedFillObjects(sequences, strategies, new DbFillStrategy[] { DbFillStrategy.FILL_PRIVILEGES });
		if (commentSequences.length > 0) {
			this.fillObjectPrivileges(session, commentSequences);
		}
	}

    @Override
    public void fillCheckInfo(Session session, Table[] tables) {
        setConnection(session.getConnection());
        List<Object> params = new ArrayList<Object>();
        StringBuffer sql = new StringBuffer();
        sql.append("SELECT B.NAME,A.NAME,C1.NAME,C.EXPR FROM SYSDBA.SYSCHKCONSTRAINTS C,SYSDBA.SYSCONSTRAINTS C1 , SYSDBA.SYSTABLES A, SYSDBA.SYSSCHEMAS B");
        sql.append(" WHERE C.ID=C1.ID AND C1.TABLEID=A.ID AND A.SCHID=B.SCHID AND ");
        sql.append(this.buildWhereSql("B.NAME", "A.NAME", tables, params));
        super.select(processFillSql("dm6.fillCheckInfo", sql.toString(), tables, params), params.toArray(), getCheckResultSetProcessor(session,tables,null,true));
    }

	@Override
	public void fillColumns(Session session, Table[] tables, boolean[] createTables) throws DataAccessException {
		this.setConnection(session.getConnection());
		int index = 0;
		for (Table table : tables) {
			// Base column list taken from result-set metadata. The DatabaseMetaData rows below are
			// paired with it by position.
			List<Column> columnList = super.getColumnsByRsMetaData(session, table);
			if (createTables[index]) {
				ResultSet rs = null;
				try {
					DatabaseMetaData databaseMetaData = getConnection().getMetaData();
					// JDBC getColumns takes LIKE patterns, so schema and table names are escaped
					// with the driver's escape string. That way "_" or "%" in a name matches
					// literally.
					String searchStringEscape = databaseMetaData.getSearchStringEscape();
					rs = databaseMetaData.getColumns(table.getCatalogName(), // 数据库名称（catalog）
							SQLUtil.getEscapeName(table.getSchemaName(), searchStringEscape), // 架构名称（schema）
							SQLUtil.getEscapeName(table.getName(), searchStringEscape), // 表名,
							null);// 列名
					int columnIndex = 0;
					// When the base list has columns, metadata row n updates column n, and extra
					// metadata rows stop the loop. When it is empty, one new Column is created per
					// metadata row.
					boolean hasColumns = columnList.size() > 0;
					while (rs.next()) {
						Column column;
						if(hasColumns){
							if (columnIndex >= columnList.size()) {
								break;
							}
							column = columnList.get(columnIndex++);
						}
						else{
							column = new Column();
							columnList.add(column);
						}
						// Column 13 of DatabaseMetaData.getColumns is COLUMN_DEF, the declared
						// default value.
						column.setDefaultValue( getString(session, rs, 13));
						// Interval types keep precision and scale in a packed form, and SQLUtil
						// recomputes both. Precision is derived from the old scale, so it must be
						// set before scale is overwritten.
						if (column.getColumnTypeName().toUpperCase().indexOf("INTERVAL") != -1) {
							column.setPrecision(SQLUtil.getIntervalTypePrecision(column.getPrecision(), column.getScale()));
							column.setScale(SQLUtil.getIntervalTypeScale(column.getScale()));
						}
					}
				} catch (SQLException sqle) {
					throw new DataAccessException(sqle);
				} finally {
					MiscUtil.close(rs);
				}
			}
			// Set even when empty, so noColumnWhenFillTable sees a table whose columns array has
			// zero length.
			table.setColumns(columnList.toArray(new Column[columnList.size()]));
			if (table.getColumns().length == 0) {
				this.noColumnWhenFillTable(table);
			}
			// Advances in step with the for-each loop, keeping createTables aligned with tables.
			index++;
		}
	}

    @Override
    protected long[] getSeedAndIncrement(Session session, Table table, Column col) throws SQLException {
        // 获取种子
        SQLTable sqlTable = this.select(sqlProperties.getProperty("dm6.getSeed", "SELECT IDENT_SEED(?)"), new Object[] { SQLUtil.processSingleQuoteOfName(table.getSchemaName()) + "." + SQLUtil.processSingleQuoteOfName(table.getName()) });
        long seed = 1;
        if (sqlTable.getRowCount() > 0) {
            try {
                // String.valueOf turns a null cell into "null", which makes parseLong throw, so a
                // null seed ends up as 1. A cell of 100 gives 100.
                seed = Long.parseLong(String.valueOf(sqlTable.getRow(0).getValue(0)));
            } catch (Exception e) {
                e.printStackTrace();
                seed = 1;
            }
        }

        // 获取步长
        long increment = 1;
        sqlTable = this.select(sqlProperties.getProperty("dm6.getIncrement", "SELECT IDENT_INCR(?)"), new Object[] { SQLUtil.processSingleQuoteOfName(table.getSchemaName()) + "." + SQLUtil.processSingleQuoteOfName(table.getName()) });
        if (sqlTable.getRowCount() > 0) {
            try {
                increment = Long.parseLong(String.valueOf(sqlTable.getRow(0).getValue(0)));
            } catch (Exception e) {
                e.printStackTrace();
                increment = 1;
            }
        }
        // Index 0 is the seed and index 1 is the increment. For example, IDENT_SEED 10 and
        // IDENT_INCR 5 give {10, 5}.
        return new long[] { seed, increment };
    }

	@Override
	public Column[] getColumns(Session session, String sql) throws DataAccessException {
		Column[] columns = super.getColumns(session, sql);
		if(columns != null){
			for (Column column : columns) {
				if (column.getColumnTypeName().toUpperCase().indexOf("INTERVAL") != -1) {
					column.setPrecision(SQLUtil.getIntervalTypePrecision(column.getPrecision(), column.getScale()));
					column.setScale(SQLUtil.getIntervalTypeScale(column.getScale()));
				}
			}
			return columns;
		}
		else{
			return columns;
		}
	}

	@Override
	public Procedure[] getPFs(Session session, final String schema, List<TransformObjectFilter> filters, final Function<Procedure, Boolean> func) {
		setConnection(session.getConnection());
		ResultSetProcessor<Procedure[]> rsp = new ResultSetProcessor<Procedure[]>() {

			@Override
			public Procedure[] process(ResultSet rs) throws SQLException {
				List<Procedure> procedures = new ArrayList<Procedure>(5);
				while (rs.next()) {
					Procedure p = new Procedure();
					p.setName(rs.getString(1));
					// PFFLAG "Y" marks a procedure. Every other value, including null, is treated
					// as a function.
					if ("Y".equals(rs.getString(2))) {
						p.setType(ItemType.PROCEDURE);
					} else {
						p.setType(ItemType.FUNCTION);
					}
					if (isFiltered(p, filters)) {
						continue;
					}
					p.setSchemaName(schema);
					if (func != null && !func.apply(p)) {
						break;
					}
					procedures.add(p);
				}
				return procedures.toArray(new Procedure[procedures.size()]);
			}
		};
		List<Object> params = new ArrayList<Object>();
		StringBuilder sql = new StringBuilder(128);
		sql.append("SELECT A.NAME,A.PFFLAG");
		sql.append(" FROM SYSDBA.SYSPROCS A, SYSDBA.SYSSCHEMAS B ");
		// The ID lower bounds differ per PFFLAG value. They keep only catalog rows at or above
		// those IDs. The same condition is repeated in doFillPfInfo, and the two must stay equal.
		sql.append("WHERE ((A.PFFLAG = 'Y' AND A.ID >= 83887080 ) OR (A.PFFLAG = 'N' AND A.ID >= 100665296 )) AND B.NAME=? AND A.SCHID=B.SCHID ");
		params.add(schema);
		sql.append(buildNameMatchSql(filters, "A.NAME", true, params));
		sql.append(" ORDER BY A.ID");
		return super.select(sql.toString(), params, rsp, "dm6.getPfs", new Object[] { schema });
	}

	/**
	 * Reads five consecutive columns starting at index: SQLNAME, FUNNAME, TYPE, LOCATION and ID.
	 * TYPE "S" is the only non-external value. B, J and N choose the external type, and other
	 * codes leave it unset.
	 */
	private void doFillPfInfo(Session session,Procedure p, ResultSet rs, int index) throws SQLException {
        p.setSqlName(rs.getString(index++));
        p.setFunName(rs.getString(index++));
        String type = rs.getString(index++);
        p.setExternal(!"S".equals(type));
        if ("B".equalsIgnoreCase(type)) {
            p.setExternalType(Procedure.EXTERNAL_TYPE_SHLIB);
        } else if ("J".equalsIgnoreCase(type)) {
            p.setExternalType(Procedure.EXTERNAL_TYPE_JAVA);
        } else if ("N".equalsIgnoreCase(type)) {
            p.setExternalType(Procedure.EXTERNAL_TYPE_DNET);
        }
        p.setLocation(rs.getString(index++));
        // The catalog ID is kept so the parameter query in the bulk doFillPfInfo can look up this
        // routine's SYSARGS rows.
        p.setTmpObjId(rs.getLong(index++));
    }
	
	@Override
	public void fillPfInfo(final Session session, Procedure[] procedures, List<Set<DbFillStrategy>> strategies) {
		doFillPfInfo(session, procedures, strategies, false);
	}
	
	/**
	 * Two phases. The first query fills definition text and the external fields. With onlyDef
	 * false, one SYSARGS query per routine follows, then privileges. The parameter phase depends
	 * on tmpObjId set in the first phase.
	 */
	private void doFillPfInfo(Session session, Procedure[] procedures, List<Set<DbFillStrategy>> strategies, boolean onlyDef){
		setConnection(session.getConnection());
		ResultSetProcessor<Void> rsp = this.getPfResultSetProcessor(session, procedures, (rs, procedure) -> {
		    // Index 4 is where SQLNAME sits, after schema, name and TXT in columns 1 to 3.
		    doFillPfInfo(session, procedure, rs, 4);
		    return true;
		}, null);
		List<Object> params = new ArrayList<Object>();
		StringBuilder sql = new StringBuilder(128);
		sql.append("SELECT B.NAME,A.NAME, A.TXT");
		sql.append(" ,A.SQLNAME, A.FUNNAME, A.TYPE, A.LOCATION,A.ID");
		sql.append(" FROM SYSDBA.SYSPROCS A, SYSDBA.SYSSCHEMAS B ");
		sql.append("WHERE ((A.PFFLAG = 'Y' AND A.ID >= 83887080 ) OR (A.PFFLAG = 'N' AND A.ID >= 100665296 )) AND A.SCHID=B.SCHID AND ");
		sql.append(this.buildWhereSql("B.NAME", "A.NAME", procedures, params));
		sql.append(" ORDER BY A.ID");
		super.select(processFillSql("dm6.fillPfInfo", sql.toString(), procedures, params), params, rsp);
        // With onlyDef set, only the definition fields are filled, and no parameter or privilege
        // queries run.
        if (onlyDef) {
            return;
        }
		// 获取参数
		String sql1 = "SELECT NAME, TYPE, DTYPE, LENGTH, SCALE, DEFVAL FROM SYSDBA.SYSARGS WHERE PFID=? ORDER BY SEQNO";
		// One query per routine. A routine the first query did not match keeps whatever tmpObjId
		// it already had.
		for (Procedure procedure : procedures) {
			SQLTable table = super.select(sqlProperties.getProperty("dm6.getPfParameters", sql1.toString()), new Object[] { procedure.getTmpObjId() });
			// Sized from the row count, so a routine with no arguments gets an empty array rather
			// than null.
			Parameter[] parameters = new Parameter[table.getRowCount()];
			for (int paramIndex = 0; paramIndex < parameters.length; paramIndex++) {
				parameters[paramIndex] = new Parameter();
				parameters[paramIndex].setParaName((String) table.getRow(paramIndex).getValue(0));
				// Trimmed before comparison so a padded code such as "IO " still matches. Codes I,
				// O and IO become 1, 2 and 3, and anything else becomes 4.
				String type = ((String) table.getRow(paramIndex).getValue(1)).trim();
				if ("I".equals(type)) {
					parameters[paramIndex].setParaType(1);
				} else if ("O".equals(type)) {
					parameters[paramIndex].setParaType(2);
				} else if ("IO".equals(type)) {
					parameters[paramIndex].setParaType(3);
				} else {
					parameters[paramIndex].setParaType(4);
				}
				parameters[paramIndex].setDataType((String) table.getRow(paramIndex).getValue(2));
				// The casts expect LENGTH as Integer and SCALE as Short, matching what the driver
				// returns for those catalog columns.
				parameters[paramIndex].setPrecision((Integer) table.getRow(paramIndex).getValue(3));
				parameters[paramIndex].setScale((Short) table.getRow(paramIndex).getValue(4));
				parameters[paramIndex].setDefaultValue((String) table.getRow(paramIndex).getValue(5));
			}
			procedure.setParams(parameters);
		}
		
		Procedure[] privilegeProcedures = getNeedFillObjects(procedures,strategies,new DbFillStrategy[] { DbFillStrategy.FILL_PRIVILEGES });
		if(privilegeProcedures.length>0){
			fillObjectPrivileges(session, privilegeProcedures);
		}
	}

	@Override
	public DMPackage[] getPackages(Session session, final String schema, List<TransformObjectFilter> filters,final Function<DMPackage, Boolean> func) {
		setConnection(session.getConnection());
		ResultSetProcessor<DMPackage[]> rsp = new ResultSetProcessor<DMPackage[]>() {

			@Override
			public DMPackage[] process(ResultSet rs) throws SQLException {
				List<DMPackage> packageList = new ArrayList<DMPackage>();
				while (rs.next()) {
					DMPackage dmPackage = new DMPackage();
					dmPackage.setSchemaName(schema);
					dmPackage.setPackageId(rs.getInt(1));
					dmPackage.setName(rs.getString(2));
					if (isFiltered(dmPackage, filters)) {
						continue;
					}
					if (func != null && !func.apply(dmPackage)) {
						break;
					}
					packageList.add(dmPackage);
				}
				return packageList.toArray(new DMPackage[packageList.size()]);
			}
		};
		String sql = "SELECT A.ID, A.NAME FROM SYSDBA.SYSPACKAGES A, SYSDBA.SYSSCHEMAS B WHERE A.SCHID=B.SCHID AND B.NAME=?";
		return super.select(sqlProperties.getProperty("dm6.fillPackageInfo", sql), new Object[] { schema }, rsp);
	}

	@Override
	public void fillPackageInfo(final Session session, DMPackage[] dmPackages) {
		setConnection(session.getConnection());
		for (final DMPackage dmPackage : dmPackages) {
			ResultSetProcessor<DMPackage> rsp = new ResultSetProcessor<DMPackage>() {

				@Override
				public DMPackage process(ResultSet rs) throws SQLException {
					StringBuffer body = new StringBuffer();
					StringBuffer def = new StringBuffer();
					String txt;
					while (rs.next()) {
						String type = rs.getString(1);
						if ("P".equals(type)) {
							def.append(getString(session, rs, 2));
						} else {
							txt = getString(session, rs, 2);
							// A body row that starts with "create" in any case loses those six
							// characters and the following spaces. For example, "CREATE PROCEDURE
							// p ..." becomes "PROCEDURE p ...", which fits under the single CREATE
							// OR REPLACE PACKAGE BODY header.
							if (txt.toLowerCase().startsWith("create")) {
								txt = txt.substring(6).trim();
							}
							body.append(txt).append(SystemUtil.LINE_SEPARATOR);
						}
					}
					// The body definition is only set when at least one body row exists. The spec
					// definition is always set, and it is an empty string when no "P" row was
					// found.
					if (body.length() > 0) {
						StringBuilder buffer = new StringBuilder();
						buffer.append("CREATE OR REPLACE PACKAGE BODY ");
						buffer.append(getDialect(session).getFullObjectName(dmPackage));
						buffer.append(SystemUtil.LINE_SEPARATOR).append("as ").append(SystemUtil.LINE_SEPARATOR);
						buffer.append(body);
						dmPackage.setPackageBodyDefinition(buffer.toString());
					}
					dmPackage.setDefinition(def.toString());
					return null;
				}
			};
			String sql = "SELECT 'B',TXT FROM SYSDBA.SYSPACKAGEBODY WHERE PACKAGEID=? UNION ALL SELECT 'P',TXT FROM SYSDBA.SYSPACKAGES WHERE ID=?";
			// The package ID is bound twice, once for each branch of the UNION ALL.
			this.select(sqlProperties.getProperty("dm6.fillPackageInfo", sql), new Object[] { dmPackage.getPackageId(), dmPackage.getPackageId() }, rsp);
		}
	}

	@Override
	public String[] getFileGroups(Session session) {
		setConnection(session.getConnection());
		SQLTable table = null;
		String querySql = sqlProperties.getProperty("dm6.getFileGroups");
		if (StringUtil.isNotEmpty(querySql)) {
			table = super.select(querySql);
		} else {
			table = super.select("SELECT DBID");
			// Assumes "SELECT DBID" returns one row with an Integer value. The ID is then written
			// into the SQL text rather than bound.
			int dbId = (Integer) table.getRows()[0].getValue(0);
			StringBuilder sql = new StringBuilder(64);
			sql.append("SELECT FILEGROUP_NAME(");
			sql.append(dbId);
			sql.append(", GROUP_ID) FROM SYSTEM.SYSDBA.SYSFILES WHERE DBID = ");
			sql.append(dbId).append(" AND GROUP_ID <> 1 AND GROUP_ID <> 2 AND GROUP_ID <> 32767");
			table = super.select(sql.toString());
		}
		String[] fileGroups = new String[table.getRowCount()];
		for (int i = 0; i < fileGroups.length; i++) {
			// Each row's first column is read as the group name, in query order.
			fileGroups[i] = (String) table.getRow(i).getValue(0);
		}
		return fileGroups;
	}

	@Override
	public void fillUniqueKeys(Session session, Table[] tables) throws DataAccessException {
		setConnection(session.getConnection());
		List<Object> params = new ArrayList<Object>();
		StringBuilder sql = new StringBuilder(64);
		sql.append("SELECT B.NAME,C.NAME, A.NAME FROM SYSDBA.SYSCONSTRAINTS A, ");
		sql.append(" SYSDBA.SYSSCHEMAS B, SYSDBA.SYSTABLES C WHERE ");
		sql.append(this.buildWhereSql("B.NAME", "C.NAME", tables, params));
		sql.append(" AND A.TYPE='U' AND C.SCHID=B.SCHID AND A.TABLEID=C.ID");
		super.select(processFillSql("dm6.fillUniqueKeys", sql.toString(), tables, params), params, getUniqueKeyResultSetProcessor(session, tables, null));
	}

	@Override
	public void fillTableInfo(Session session, Table[] tables, List<Set<DbFillStrategy>> strategies,boolean estimate) {
		setConnection(session.getConnection());
		super.fillTableInfo(session, tables, strategies, estimate);
		for (int i = 0; i < tables.length; i++) {
			Table table = tables[i];
			// strategies is indexed in parallel with tables, so strategies.get(i) belongs to
			// tables[i].
			if ((strategies == null || strategies.get(i) == null || strategies.get(i).contains(DbFillStrategy.CREATE)) && this.isHashPartitionTable(table)) {
				String definition = getTableDefinition(session, table);
				// The partition clause is parsed out of the TABLEDEF text. If fetching the
				// definition fails, an empty string is parsed instead.
				table.setPartition(SQLUtil.getTablePartition(definition));
			}
		}
	}

	@Override
	protected void fillTableDefinition(Session session, Table[] tables, boolean containSub) throws DataAccessException {
		for (Table table : tables) {
			table.setDefinition(getTableDefinition(session, table));
		}
	}

	@Override
	public void fillTableType(Session session,final Table[] tables,boolean estimate) {
		this.setConnection(session.getConnection());
		ResultSetProcessor<Void> rsp = new ResultSetProcessor<Void>() {
			@Override
			public Void process(ResultSet rs) throws SQLException {
				// Keys use the session's case rule, so rows match tables the same way the rest of
				// the fill code does. Rows for tables not in the array are skipped.
				Map<Object,Table> map = toMap(tables, t -> getKey(t.getSchemaName(), t.getName(),ignoreCase(session)));
				Table table;
				while(rs.next()){
					
					String sch = rs.getString(1);
					String tab = rs.getString(2);
					table = map.get(getKey(sch, tab,ignoreCase(session)));
					if(table==null){
						continue;
					}
					String type = rs.getString(3);
					List<Integer> tableTypeList = new ArrayList<Integer>();
					// A new list replaces any earlier one on every matching row.
					table.setEstimateTableTypeList(tableTypeList);
					if (StringUtil.equalsIgnoreCase(type,"H")||StringUtil.equalsIgnoreCase(type,"L")||StringUtil.equalsIgnoreCase(type,"R")) {
						tableTypeList.add(EstimateTableInfoType.TABLE_TYPE_PARTITION);
					}
				}
				return null;
			}
		};
		List<Object> params = new ArrayList<Object>();
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT S.NAME SCHNAME, T.NAME TABLENAME,T.TYPE");
		sql.append(" FROM SYSDBA.SYSTABLES T LEFT JOIN SYSDBA.SYSSCHEMAS S ON T.SCHID=S.SCHID  WHERE ");
		sql.append(this.buildWhereSql("SCHNAME", "TABLENAME", tables, params));
		super.select(processFillSql("dm6.fillTableType", sql.toString(), tables, params), params.toArray(), rsp);
	}

	/**
	 * Calls TABLEDEF with catalog, schema and table name, and returns the trimmed text. Any
	 * exception, including an empty result, yields an empty string.
	 */
	protected String getTableDefinition(Session session, Table table) throws DataAccessException {
		this.setConnection(session.getConnection());
		String dbName = table.getCatalogName();
		String schemaName = table.getSchemaName();
		String tableName = table.getName();
		StringBuilder define = new StringBuilder();
		define.append("SELECT TABLEDEF(?,?,?)");
		StringBuilder tableDefine = new StringBuilder();
		try {
			SQLTable sqlTable = super.select(sqlProperties.getProperty("dm6.getTableDefinition", define.toString()), new Object[] { dbName, schemaName, tableName });
			tableDefine.append(String.valueOf(sqlTable.getRow(0).getValue(0)).trim());
		} catch (Exception e) {
			return tableDefine.toString();
		}
		return tableDefine.toString();
	}

	@Override
	public void fillObjectPrivileges(final Session session, TransformObject[] tos) {
		setConnection(session.getConnection());
		String grantTab;
		String objTab;
		String grantJoinObj;
		int privilegeObjType;
		// The string variables are reset for every object so values from the previous type never
		// carry over.
		for (TransformObject to : tos) {
			grantTab = "";
			objTab = "";
			grantJoinObj = "";
			int type = to.getType();
			privilegeObjType = -1;
			String roleSqlKey = "";
			String usrSqlKey = "";
			switch (type) {
			case ItemType.TABLE:
			case ItemType.VIEW:
				grantTab = "SYSDBA.SYSTVGRANTS";
				// Both TABLE and VIEW items share SYSTVGRANTS. The Table's own type decides
				// whether the object row is looked up in SYSTABLES or SYSVIEWS.
				if (((Table) to).getType() == ItemType.TABLE) {
					objTab = "SYSDBA.SYSTABLES";
					roleSqlKey = "dm6.getTableRolePrivileges";
					usrSqlKey = "dm6.getTableUserPrivileges";
				} else {
					objTab = "SYSDBA.SYSVIEWS";
					roleSqlKey = "dm6.getViewRolePrivileges";
					usrSqlKey = "dm6.getViewUserPrivileges";
				}
				grantJoinObj = "A.TVID=B.ID";
				privilegeObjType = Privilege.OBJECT_TYPE_TV;
				break;
			case ItemType.SEQUENCE:
				grantTab = "SYSDBA.SYSSEQGRANTS";
				objTab = "SYSDBA.SYSSEQUENCES";
				grantJoinObj = "A.SEQID=B.ID";
				privilegeObjType = Privilege.OBJECT_TYPE_SEQ;
				roleSqlKey = "dm6.getSeqRolePrivileges";
				usrSqlKey = "dm6.getSeqUserPrivileges";
				break;
			case ItemType.PROCEDURE:
			case ItemType.FUNCTION:
				grantTab = "SYSDBA.SYSPFGRANTS";
				objTab = "SYSDBA.SYSPROCS";
				grantJoinObj = "A.PFID=B.ID";
				privilegeObjType = Privilege.OBJECT_TYPE_PF;
				roleSqlKey = "dm6.getPfRolePrivileges";
				usrSqlKey = "dm6.getPfUserPrivileges";
				break;
			default:
				break;
			}
			StringBuilder sql = new StringBuilder(64);
			sql.append(new StringBuilder("SELECT E.NAME, D.ROLENAME FROM ").append(grantTab).append(" A, ").append(objTab).append(" B, SYSDBA.SYSSCHEMAS C, SYSDBA.SYSROLES D, SYSTEM.SYSDBA.SYSPRIVILEGES E").toString());
			sql.append(new StringBuilder(" WHERE C.NAME=? AND B.NAME=? AND  B.SCHID=C.SCHID AND ").append(grantJoinObj).append(" AND A.URID=D.ROLEID AND A.PRIV=E.ID").toString());
			// Role grants hold no GRANTABLE column here, so every role privilege is recorded as
			// not grantable.
			SQLTable result1 = super.select(sqlProperties.getProperty(roleSqlKey, sql.toString()), new Object[] { to.getSchemaName(), to.getName() });
			sql = new StringBuilder(64);
			sql.append(new StringBuilder("SELECT E.NAME, D.USERNAME, A.GRANTABLE FROM ").append(grantTab).append(" A, ").append(objTab).append(" B, SYSDBA.SYSSCHEMAS C, SYSDBA.SYSUSERS D, SYSTEM.SYSDBA.SYSPRIVILEGES E").toString());
			sql.append(new StringBuilder(" WHERE C.NAME=? AND B.NAME=? AND B.SCHID=C.SCHID AND ").append(grantJoinObj).append(" AND A.URID=D.USERID AND A.PRIV=E.ID").toString());
			SQLTable result2 = super.select(sqlProperties.getProperty(usrSqlKey, sql.toString()), new Object[] { to.getSchemaName(), to.getName() });
			int rolePrivCount = result1.getRowCount();
			int userPrivCount = result2.getRowCount();
			// Role grants fill the front of the array and user grants follow. For example, 2 role
			// rows and 3 user rows give 5 entries, and entries 2 to 4 read user rows 0 to 2.
			Privilege[] privileges = new Privilege[rolePrivCount + userPrivCount];
			for (int privIndex = 0; privIndex < rolePrivCount; privIndex++) {
				privileges[privIndex] = new Privilege();
				privileges[privIndex].setCatalogName(to.getCatalogName());
				privileges[privIndex].setSchemaName(to.getSchemaName());
				privileges[privIndex].setObjName(to.getName());
				privileges[privIndex].setObjType(privilegeObjType);
				privileges[privIndex].setPrivName((String) result1.getRow(privIndex).getValue(0));
				privileges[privIndex].setUrName((String) result1.getRow(privIndex).getValue(1));
				privileges[privIndex].setGrantable(false);
			}
			for (int privIndex = rolePrivCount; privIndex < privileges.length; privIndex++) {
				privileges[privIndex] = new Privilege();
				privileges[privIndex].setCatalogName(to.getCatalogName());
				privileges[privIndex].setSchemaName(to.getSchemaName());
				privileges[privIndex].setObjName(to.getName());
				privileges[privIndex].setObjType(privilegeObjType);
				privileges[privIndex].setPrivName((String) result2.getRow(privIndex - rolePrivCount).getValue(0));
				privileges[privIndex].setUrName((String) result2.getRow(privIndex - rolePrivCount).getValue(1));
				// Only an exact "Y" marks a user grant as grantable. Lower case and null both
				// count as false.
				privileges[privIndex].setGrantable("Y".equals(result2.getRow(privIndex - rolePrivCount).getValue(2)));
			}
			to.setPrivileges(privileges);
		}
	}

	@Override
	public void fillTVColPrivileges(Session session, Table[] tvs) {
		setConnection(session.getConnection());
		for (Table tv : tvs) {
			StringBuilder sql;
			String roleSqlKey = "";
			String usrSqlKey = "";
			sql = new StringBuilder(64);
			sql.append("SELECT E.NAME, D.ROLENAME, F.NAME ");
			sql.append("FROM SYSDBA.SYSCOLGRANTS A,");
			// Views and tables keep grants in the same SYSCOLGRANTS table. Only the object catalog
			// joined as B and the override keys differ.
			if (tv.getType() == ItemType.TABLE) {
				sql.append(" SYSDBA.SYSTABLES B,");
				roleSqlKey = "dm6.getTableColRolePrivileges";
				usrSqlKey = "dm6.getTableColUserPrivileges";
			} else {
				sql.append(" SYSDBA.SYSVIEWS B,");
				roleSqlKey = "dm6.getViewColRolePrivileges";
				usrSqlKey = "dm6.getViewColUserPrivileges";
			}
			sql.append(" SYSDBA.SYSSCHEMAS C, SYSDBA.SYSROLES D, SYSTEM.SYSDBA.SYSPRIVILEGES E, SYSDBA.SYSCOLUMNS F");
			sql.append(" WHERE C.NAME=? AND  B.NAME=? ");
			sql.append(" AND B.SCHID = C.SCHID AND B.ID = F.ID AND A.TVID = B.ID AND A.URID = D.ROLEID AND A.PRIV = E.ID AND A.COLID = F.COLID");
			SQLTable result1 = super.select(sqlProperties.getProperty(roleSqlKey, sql.toString()), new Object[] { tv.getSchemaName(), tv.getName() });
			sql = new StringBuilder(64);
			sql.append("SELECT E.NAME, D.USERNAME, F.NAME, A.GRANTABLE FROM SYSDBA.SYSCOLGRANTS A,");
			if (tv.getType() == ItemType.TABLE) {
				sql.append(" SYSDBA.SYSTABLES B,");
			} else {
				sql.append(" SYSDBA.SYSVIEWS B,");
			}
			sql.append(" SYSDBA.SYSSCHEMAS C, SYSDBA.SYSUSERS D, SYSTEM.SYSDBA.SYSPRIVILEGES E, SYSDBA.SYSCOLUMNS F");
			sql.append(" WHERE C.NAME=? AND B.NAME=? ");
			sql.append(" AND B.SCHID=C.SCHID AND B.ID=F.ID AND A.TVID=B.ID AND A.URID=D.USERID AND A.PRIV=E.ID AND A.COLID=F.COLID");
			SQLTable result2 = super.select(sqlProperties.getProperty(usrSqlKey, sql.toString()), new Object[] { tv.getSchemaName(), tv.getName() });
			int rolePrivCount = result1.getRowCount();
			int userPrivCount = result2.getRowCount();
			Privilege[] privileges = new Privilege[rolePrivCount + userPrivCount];
			for (int privIndex = 0; privIndex < rolePrivCount; privIndex++) {
				privileges[privIndex] = new Privilege();
				privileges[privIndex].setCatalogName(tv.getCatalogName());
				privileges[privIndex].setSchemaName(tv.getSchemaName());
				privileges[privIndex].setObjName(tv.getName());
				privileges[privIndex].setObjType(Privilege.OBJECT_TYPE_TV);
				privileges[privIndex].setPrivName((String) result1.getRow(privIndex).getValue(0));
				privileges[privIndex].setUrName((String) result1.getRow(privIndex).getValue(1));
				privileges[privIndex].setColumnName((String) result1.getRow(privIndex).getValue(2));
				privileges[privIndex].setGrantable(false);
				// Column names are compared exactly. A privilege whose column is not found keeps
				// its default column index.
				for (int index = 0; index < tv.getColumns().length; index++) {
					if (tv.getColumns()[index].getColumnName().equals(privileges[privIndex].getColumnName())) {
						privileges[privIndex].setColumnIndex(index);
						break;
					}
				}
			}
			// User grants start at offset rolePrivCount, with the same layout as in
			// fillObjectPrivileges. GRANTABLE here is the fourth column because of the added
			// column name.
			for (int privIndex = rolePrivCount; privIndex < privileges.length; privIndex++) {
				privileges[privIndex] = new Privilege();
				privileges[privIndex].setCatalogName(tv.getCatalogName());
				privileges[privIndex].setSchemaName(tv.getSchemaName());
				privileges[privIndex].setObjName(tv.getName());
				privileges[privIndex].setObjType(Privilege.OBJECT_TYPE_TV);
				privileges[privIndex].setPrivName((String) result2.getRow(privIndex - rolePrivCount).getValue(0));
				privileges[privIndex].setUrName((String) result2.getRow(privIndex - rolePrivCount).getValue(1));
				privileges[privIndex].setColumnName((String) result2.getRow(privIndex - rolePrivCount).getValue(2));
				privileges[privIndex].setGrantable("Y".equals(result2.getRow(privIndex - rolePrivCount).getValue(3)));
				for (int index = 0; index < tv.getColumns().length; index++) {
					if (tv.getColumns()[index].getColumnName().equals(privileges[privIndex].getColumnName())) {
						privileges[privIndex].setColumnIndex(index);
						break;
					}
				}
			}
			tv.setColumnPrivileges(privileges);
		}
	}

	@Override
	public List<Crypto> getCryptos(Session session) {
		this.setConnection(session.getConnection());
		ResultSetProcessor<List<Crypto>> rsp = new ResultSetProcessor<List<Crypto>>() {
			@Override
			public List<Crypto> process(ResultSet rs) throws SQLException {
				List<Crypto> cryptoList = new ArrayList<Crypto>();
				while (rs.next()) {
					Crypto crypto = new Crypto();
					crypto.setId(rs.getInt(1));
					crypto.setName(rs.getString(2));
					crypto.setPath(rs.getString(3));
					crypto.setHash(rs.getBytes(4));
					crypto.setDesc(rs.getString(5));
					cryptoList.add(crypto);
				}
				return cryptoList;
			}
		};
		return super.select(sqlProperties.getProperty("dm6.getCryptos", "SELECT * FROM SYSTEM.SYSDBA.SYSCRYPTOS"), rsp);
	}

	@Override
	public List<Cipher> getCiphers(Session session) {
		this.setConnection(session.getConnection());
		ResultSetProcessor<List<Cipher>> rsp = new ResultSetProcessor<List<Cipher>>() {
			@Override
			public List<Cipher> process(ResultSet rs) throws SQLException {
				List<Cipher> cipherList = new ArrayList<Cipher>();
				while (rs.next()) {
					Cipher cipher = new Cipher();
					cipher.setCrypto_id(rs.getInt(1));
					cipher.setId(rs.getInt(2));
					cipher.setInner_id(rs.getInt(3));
					cipher.setName(rs.getString(4));
					cipher.setType(rs.getInt(5));
					cipher.setBlock_size(rs.getInt(6));
					cipher.setKey_size(rs.getInt(7));
					cipher.setHash_size(rs.getInt(8));
					cipherList.add(cipher);
				}
				return cipherList;
			}
		};
		return super.select(sqlProperties.getProperty("dm6.getCiphers", "SELECT CRYPTO_ID, ID, INNER_ID, NAME, TYPE, BLOCK_SIZE, KEY_SIZE, HASH_SIZE FROM SYSTEM.SYSDBA.SYSCIPHERS"), rsp);
	}

	@Override
	public List<Cipher> getNoHashCiphers(Session session, int cyrpto_id) {
		this.setConnection(session.getConnection());
		ResultSetProcessor<List<Cipher>> rsp = new ResultSetProcessor<List<Cipher>>() {
			@Override
			public List<Cipher> process(ResultSet rs) throws SQLException {
				List<Cipher> cipherList = new ArrayList<Cipher>();
				while (rs.next()) {
					Cipher cipher = new Cipher();
					cipher.setCrypto_id(rs.getInt(1));
					cipher.setId(rs.getInt(2));
					cipher.setInner_id(rs.getInt(3));
					cipher.setName(rs.getString(4));
					cipher.setType(rs.getInt(5));
					cipher.setBlock_size(rs.getInt(6));
					cipher.setKey_size(rs.getInt(7));
					cipher.setHash_size(rs.getInt(8));
					cipherList.add(cipher);
				}
				return cipherList;
			}
		};
		return super.select(sqlProperties.getProperty("dm6.getNoHashCiphers",
				"SELECT CRYPTO_ID, ID, INNER_ID, NAME, TYPE, BLOCK_SIZE, KEY_SIZE, HASH_SIZE FROM SYSTEM.SYSDBA.SYSCIPHERS WHERE CRYPTO_ID=? AND TYPE<>4"),
				new Object[] { cyrpto_id }, rsp);
	}

	@Override
	public List<Cipher> getHashCiphers(Session session, int cyrpto_id) {
		this.setConnection(session.getConnection());
		ResultSetProcessor<List<Cipher>> rsp = new ResultSetProcessor<List<Cipher>>() {
			@Override
			public List<Cipher> process(ResultSet rs) throws SQLException {
				List<Cipher> cipherList = new ArrayList<Cipher>();
				while (rs.next()) {
					Cipher cipher = new Cipher();
					cipher.setCrypto_id(rs.getInt(1));
					cipher.setId(rs.getInt(2));
					cipher.setInner_id(rs.getInt(3));
					cipher.setName(rs.getString(4));
					cipher.setType(rs.getInt(5));
					cipher.setBlock_size(rs.getInt(6));
					cipher.setKey_size(rs.getInt(7));
					cipher.setHash_size(rs.getInt(8));
					cipherList.add(cipher);
				}
				return cipherList;
			}
		};
		return super.select(sqlProperties.getProperty("dm6.getHashCiphers",
				"SELECT CRYPTO_ID, ID, INNER_ID, NAME, TYPE, BLOCK_SIZE, KEY_SIZE, HASH_SIZE FROM SYSTEM.SYSDBA.SYSCIPHERS WHERE CRYPTO_ID=? AND TYPE=4"),
				new Object[] { cyrpto_id }, rsp);
	}

	@Override
	public Synonym[] getSynonyms(Session session, final String schemaName, List<TransformObjectFilter> filters, final Function<Synonym, Boolean> func) {
		setConnection(session.getConnection());
		ResultSetProcessor<Synonym[]> rsp = new ResultSetProcessor<Synonym[]>() {
			@Override
			public Synonym[] process(ResultSet rs) throws SQLException {
				List<Synonym> synonymList = new ArrayList<Synonym>();
				while (rs.next()) {
					Synonym synonym = new Synonym();
					synonym.setSchemaName(schemaName);
					synonym.setId(rs.getString(1));
					synonym.setName(rs.getString(2));
					if (isFiltered(synonym, filters)) {
						continue;
					}
					// The type is set after the filter check, so filters see a synonym with no
					// type yet, while func sees it already typed.
					synonym.setType(ItemType.SYNONYM_PRIVATE);
					if (func != null && !func.apply(synonym)) {
						break;
					}
					synonymList.add(synonym);
				}
				return synonymList.toArray(new Synonym[synonymList.size()]);
			}
		};
		List<Object> params = new ArrayList<Object>();
		StringBuilder sql = new StringBuilder(128);
		sql.append("SELECT SYN.ID,SYN.NAME");
		sql.append(" FROM SYSDBA.SYSPRIVATESYNONYMS SYN, ");
		sql.append(" SYSDBA.SYSSCHEMAS SCHE WHERE SYN.SCHID = SCHE.SCHID AND SCHE.NAME =?");
		params.add(schemaName);
		sql.append(buildNameMatchSql(filters, "SYN.NAME", true, params));
		return super.select(sql.toString(), params, rsp, "dm6.getSynonyms", new Object[] { schemaName });
	}

	@Override
	public void fillSynonymInfo(Session session, Synonym[] synonyms) {
		setConnection(session.getConnection());
		ResultSetProcessor<Void> rsp = this.getSynonymResultSetProcessor(session, synonyms, (rs, synonym) -> {
		    synonym.setObjectCatalogName(rs.getString(5));
            return true;
        }, null);
		List<Object> params = new ArrayList<Object>();
		StringBuilder sql = new StringBuilder(128);
		sql.append("SELECT SCHE.NAME,SYN.NAME,SYN.UOBJSCHNAME,SYN.UOBJNAME,SYN.UOBJDBNAME FROM SYSDBA.SYSPRIVATESYNONYMS SYN, ");
		sql.append(" SYSDBA.SYSSCHEMAS SCHE WHERE SYN.SCHID = SCHE.SCHID AND ");
		sql.append(this.buildWhereSql("SCHE.NAME", "SYN.NAME", synonyms, params));
		super.select(sqlProperties.getProperty("dm6.fillSynonymInfo", sql.toString()), params, rsp);
	}

	@Override
	public void fillTableComments(Session session, Table[] tables) {
		setConnection(session.getConnection());
		List<Object> params = new ArrayList<Object>();
		StringBuffer sql = new StringBuffer();
		int tableType = tables[0].getType();
		// Type 1 reads from SYSTABLES. Any other value reads from SYSVIEWS.
		if (tableType == 1) {
			sql.append("SELECT SCH.NAME,TAB.NAME,COL.RESVD5,COL.NAME FROM SYSDBA.SYSCOLUMNS COL,SYSDBA.SYSTABLES TAB,SYSDBA.SYSSCHEMAS SCH WHERE");
			sql.append(" COL.ID=TAB.ID AND TAB.SCHID=SCH.SCHID AND ");
			sql.append(this.buildWhereSql("SCH.NAME", "TAB.NAME", tables, params));
		} else {
			sql.append("SELECT SCH.NAME,TAB.NAME,COL.RESVD5,COL.NAME FROM SYSDBA.SYSCOLUMNS COL,SYSDBA.SYSVIEWS TAB,SYSDBA.SYSSCHEMAS SCH WHERE ");
			sql.append(" COL.ID=TAB.ID AND TAB.SCHID=SCH.SCHID AND ");
			sql.append(this.buildWhereSql("SCH.NAME", "TAB.NAME", tables, params));
		}
		try {
			this.select(
                    processFillSql("dm6.fillTableColComment", sql.toString(), tables, params), params.toArray(),
                    this.getCommentSetProcessor(session, tables, (rs, comment) -> {
                        comment.setColumnName(rs.getString(4));
                        return true;
                    }, true, false));
		} catch (Exception e) {
		    e.printStackTrace();
		}
		// New params and SQL for the second pass, because buildWhereSql has already added the
		// first pass's bind values to the old list.
		params = new ArrayList<Object>();
		sql = new StringBuffer();
		if (tableType == 1) {
			sql.append("SELECT SCH.NAME,TAB.NAME, TAB.RESVD5 FROM SYSDBA.SYSTABLES TAB,SYSDBA.SYSSCHEMAS SCH WHERE TAB.SCHID=SCH.SCHID AND ");
			sql.append(this.buildWhereSql("SCH.NAME", "TAB.NAME", tables, params));
		} else {
			sql.append("SELECT SCH.NAME,TAB.NAME, TAB.RESVD5 FROM SYSDBA.SYSVIEWS TAB,SYSDBA.SYSSCHEMAS SCH WHERE TAB.SCHID=SCH.SCHID AND ");
			sql.append(this.buildWhereSql("SCH.NAME", "TAB.NAME", tables, params));
		}
		try {
			super.select(processFillSql("dm6.fillTableComment", sql.toString(), tables, params), params.toArray(), this.getCommentSetProcessor(session, tables, null, true, true));
		} catch (Exception e) {
		}
	}

	@Override
	public Trigger[] getTriggers(Session session, final String schema, List<TransformObjectFilter> filters, final Function<Trigger, Boolean> func) {
		setConnection(session.getConnection());
		ResultSetProcessor<Trigger[]> rsProcessor = new ResultSetProcessor<Trigger[]>() {

			@Override
			public Trigger[] process(ResultSet rs) throws SQLException {
				List<Trigger> triggers = new ArrayList<Trigger>();
				while (rs.next()) {
					Trigger trigger = new Trigger();
					trigger.setCatalogName(null);
					trigger.setSchemaName(schema);
					trigger.setName(rs.getString(1));
					trigger.setId(rs.getInt(2));
					trigger.setTriggerType(Trigger.TRIGGER_TYPE_TABLE);
					if (isFiltered(trigger, filters)) {
						continue;
					}
					if (func != null && !func.apply(trigger)) {
						break;
					}
					triggers.add(trigger);
				}
				return triggers.toArray(new Trigger[triggers.size()]);
			}
		};
		List<Object> params = new ArrayList<Object>();
		StringBuilder sql = new StringBuilder(64);
		sql.append("SELECT  A.NAME, A.ID");
		sql.append(" FROM ");
		sql.append("(SELECT TRI.*,T.NAME TNAME,T.SCHID FROM SYSDBA.SYSTRIGGERS TRI ");
		// The LEFT JOIN keeps triggers with no table row. For those, TNAME and SCHID are null, so
		// only the TABLEID=SCHID branch of the OR can match them to a schema.
		sql.append(" LEFT JOIN SYSDBA.SYSTABLES T  ON TRI.TABLEID=T.ID) A");
		sql.append(" ,SYSDBA.SYSSCHEMAS B");
		sql.append(" WHERE (A.SCHID=B.SCHID OR A.TABLEID=B.SCHID) AND B.NAME=?");
		params.add(schema);
		sql.append(buildNameMatchSql(filters, "A.NAME", true, params));
		return super.select(sql.toString(), params, rsProcessor, "dm6.getTriggers", new Object[] { schema });
	}

	@Override
	public void fillTriggerInfo(Session session, Trigger[] triggers) {
		setConnection(session.getConnection());
		ResultSetProcessor<Void> rsp = this.getTriggerResultSetProcessor(session, triggers, (rs,trigger) ->{
		    doFillTriggerInfo(session, trigger, rs, 3);
		    return true;
		});
		List<Object> params = new ArrayList<Object>();
		StringBuilder sql = new StringBuilder(64);
		// The column order is fixed by doFillTriggerInfo: TYPE at 3 through RESVD3 at 17.
		// Inserting or reordering columns shifts every later read.
		sql.append("SELECT B.NAME,A.NAME,  A.TYPE, A.FOR_INS, A.FOR_DEL, A.FOR_UPD, A.ETYPE, A.TXT, A.RSTYPE, A.VALID, A.ALIAS_NEW, A.ALIAS_OLD,B.NAME SCH,A.TNAME TNAME");
		sql.append(",A.TABLEID");
		sql.append(",A.RESVD1,A.RESVD3");
		sql.append(" FROM ");
		sql.append("(SELECT TRI.*,T.NAME TNAME,T.SCHID FROM SYSDBA.SYSTRIGGERS TRI ");
		sql.append(" LEFT JOIN SYSDBA.SYSTABLES T  ON TRI.TABLEID=T.ID) A");
		sql.append(" ,SYSDBA.SYSSCHEMAS B");
		sql.append(" WHERE (A.SCHID=B.SCHID OR A.TABLEID=B.SCHID) AND ");
		sql.append(this.buildWhereSql("B.NAME", "A.NAME", triggers, params));
		super.select(processFillSql("dm6.fillTriggerInfo", sql.toString(), triggers, params), params.toArray(), rsp);
	}

	/**
	 * Reads fifteen columns in sequence starting at index. The order of the index++ reads must
	 * match the select list in fillTriggerInfo.
	 */
	private void doFillTriggerInfo(Session session, Trigger trigger, ResultSet rs, int index) throws SQLException {
		trigger.setCatalogName(null);
		String type = rs.getString(index++);
		// The first character of TYPE chooses the trigger type. C and T are both table triggers,
		// told apart by UType. Other codes keep the type set earlier.
		switch (type.charAt(0)) {
		case 'C':
			trigger.setTriggerType(Trigger.TRIGGER_TYPE_TABLE);
			trigger.setUType('C');
			break;
		case 'D':
			trigger.setTriggerType(Trigger.TRIGGER_TYPE_DATABSAE);
			break;
		case 'S':
			trigger.setTriggerType(Trigger.TRIGGER_TYPE_SCHEMA);
			break;
		case 'T':
			trigger.setTriggerType(Trigger.TRIGGER_TYPE_TABLE);
			trigger.setUType('T');
			break;
		default:
			break;
		}
		// Each flag is true only for an exact "Y". A null value here throws a
		// NullPointerException.
		trigger.setForIns((rs.getString(index++)).equals("Y"));
		trigger.setForDel((rs.getString(index++)).equals("Y"));
		trigger.setForUpd((rs.getString(index++)).equals("Y"));
		trigger.setEType(rs.getString(index++).charAt(0));
		// TXT is read once and used twice: the WHEN condition is parsed from it now, and the body
		// is extracted after the encryption flag is known.
		String def = rs.getString(index++);
		trigger.setWhenCase(SQLUtil.getTriggerCondition(def));
		trigger.setRsType(rs.getString(index++).charAt(0));
		trigger.setEnabled((rs.getString(index++)).equals("Y"));
		trigger.setAliasNew(rs.getString(index++));
		trigger.setAliasOld(rs.getString(index++));
		String sch = rs.getString(index++);
		trigger.setSchemaName(sch);
		trigger.setTableOwner(sch);
		trigger.setTableName(rs.getString(index++));
		// Kept only to look up the columns of column-level ('C') triggers below.
		int tableId = rs.getInt(index++);
		// RESVD1 equal to 1 marks the trigger as encrypted. The body is then taken from TXT with
		// the second getObjectBody argument set to false.
		trigger.setEncrypt(rs.getInt(index++) == 1);
		trigger.setTriggerBody(SQLUtil.getObjectBody(def, !trigger.isEncrypt()));
		// RESVD3 holds the event bit mask decoded by getEventTypes.
		trigger.setTriggerEvent(getEventTypes(rs.getInt(index++)));
		// Only column-level triggers need their columns. The query returns the table's columns
		// listed in SYSCOLTRIGGERS for this trigger ID.
		if (trigger.getUType() == 'C') {
			SQLTable colIndices = this.select("SELECT COLID,NAME FROM SYSDBA.SYSCOLUMNS WHERE ID=? AND COLID IN(SELECT COLID FROM SYSDBA.SYSCOLTRIGGERS WHERE ID=?)",
					new Object[] { tableId, trigger.getId() });
			int[] columnIndices = new int[colIndices.getRowCount()];
			String[] columnNames = new String[colIndices.getRowCount()];
			for (int j = 0; j < columnIndices.length; j++) {
				// COLID comes back as Short and is widened to int.
				columnIndices[j] = (Short) colIndices.getRow(j).getValue(0);
				columnNames[j] = (String) colIndices.getRow(j).getValue(1);
			}
			trigger.setColumnIndicies(columnIndices);
			trigger.setColumnNames(columnNames);
		}
	}

	/**
	 * Turns the event bit mask into the event names joined by " or ", in fixed bit order. For
	 * example, 0x30 (48) gives "CREATE or ALTER", and 0 gives an empty string. Bits not tested
	 * here are ignored.
	 */
	public static String getEventTypes(int flag) {
		List<String> eventTypes = new ArrayList<String>(5);
		if ((flag & 0x10) == 16) {
			eventTypes.add("CREATE");
		}
		if ((flag & 0x20) == 32) {
			eventTypes.add("ALTER");
		}
		if ((flag & 0x40) == 64) {
			eventTypes.add("DROP");
		}
		if ((flag & 0x80) == 128) {
			eventTypes.add("AUDIT");
		}
		if ((flag & 0x100) == 256) {
			eventTypes.add("NOAUDIT");
		}
		if ((flag & 0x200) == 512) {
			eventTypes.add("GRANT");
		}
		if ((flag & 0x400) == 1024) {
			eventTypes.add("RENAME");
		}
		if ((flag & 0x800) == 2048) {
			eventTypes.add("REVOKE");
		}
		if ((flag & 0x1000) == 4096) {
			eventTypes.add("TRUNCATE");
		}
		if ((flag & 0x2000) == 8192) {
			eventTypes.add("ANALYZE");
		}
		if ((flag & 0x4000) == 16384) {
			eventTypes.add("LOGIN");
		}
		if ((flag & 0x8000) == 32768) {
			eventTypes.add("LOGOUT");
		}
		if ((flag & 0x10000) == 65536) {
			eventTypes.add("SERERR");
		}
		if ((flag & 0x20000) == 131072) {
			eventTypes.add("SUSPEND");
		}
		if ((flag & 0x400000) == 4194304) {
			eventTypes.add("CONNECT DATABASE");
		}
		if ((flag & 0x800000) == 8388608) {
			eventTypes.add("BACKUP DATABASE");
		}
		if ((flag & 0x1000000) == 16777216) {
			eventTypes.add("RESTORE DATABASE");
		}
		String result = "";
		for (int i = 0; i < eventTypes.size(); i++) {
			result += eventTypes.get(i);
			if (i != eventTypes.size() - 1) {
				result += " or ";
			}
		}
		return result;
	}

	@Override
	public boolean isDbObjectExist(Session session, TransformObject dbObject, int itemType) {
		setConnection(session.getConnection());
		String querySql = sqlProperties.getProperty("dm6.isDbObjectExist");
		if (StringUtil.isNotEmpty(querySql)) {
			SQLTable sqlTable = super.select(querySql, new Object[] { dbObject.getSchemaName(), dbObject.getName() });
			if (sqlTable.getRowCount() > 0) {
				return true;
			}
			return false;
		} else {
			// Tables, queries and views are checked by the base implementation. The remaining
			// types are checked against their own catalog table.
			if (itemType == ItemType.TABLE || itemType == ItemType.QUERY || itemType == ItemType.VIEW) {
				return super.isDbObjectExist(session, dbObject, itemType);
			}
			String schemaName = dbObject.getSchemaName();
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT 1 FROM SYSDBA.");
			switch (itemType) {
			case ItemType.PROCEDURE:
			case ItemType.FUNCTION:
				sql.append("SYSPROCS");
				break;
			case ItemType.SEQUENCE:
				sql.append("SYSSEQUENCES");
				break;
			case ItemType.SYNONYM_PRIVATE:
				sql.append("SYSPRIVATESYNONYMS");
				break;
			case ItemType.TRIGGER:
				sql.append("SYSTRIGGERS");
				break;
			case ItemType.PACKAGE:
				sql.append("SYSPACKAGES");
				break;
			default:
				// Types with no catalog table here are reported as absent without running a query.
				return false;
			}
			// With no schema name, the lookup matches the name across all schemas, so a name found
			// in any schema counts as existing.
			if (schemaName != null) {
				sql.append(" A, SYSDBA.SYSSCHEMAS S WHERE A.NAME=? AND S.NAME=? AND A.SCHID=S.SCHID");
			} else {
				sql.append(" A WHERE A.NAME=?");
			}
			SQLTable sqlTable = null;
			if (schemaName != null) {
				// The bind order is name then schema, which matches the A.NAME=? AND S.NAME=?
				// order in the SQL.
				sqlTable = super.select(sql.toString(), new Object[] { dbObject.getName(), schemaName });
			} else {
				sqlTable = super.select(sql.toString(), new Object[] { dbObject.getName() });
			}
			if (sqlTable.getRowCount() > 0) {
				return true;
			}
			return false;
		}
	}

	@Override
	protected EstimateDbConfigParam doGetDbConfigParam(Session session, List<String> schemaNames, boolean estimateDbSize) {
		this.setConnection(session.getConnection());
		String sql = "SELECT UNICODE,PAGE, CASE_SENSITIVE";
		ResultSetProcessor<EstimateDbConfigParam> rsp = new ResultSetProcessor<EstimateDbConfigParam>() {
			
			@Override
			public EstimateDbConfigParam process(ResultSet rs) throws SQLException {
				EstimateDbConfigParam param = new EstimateDbConfigParam();
				if (rs.next()) {
					param.setVersion(session.getConnection().getMetaData().getDatabaseProductVersion());
					param.setCharSet(
							"unicode:" + (rs.getInt(1) == 1? Messages.getMessage("bool.true"): Messages.getMessage("bool.false")));
					// Bytes to kilobytes by integer division. For example, 8192 becomes 8, and a
					// page under 1024 bytes becomes 0.
					param.setPageSize(rs.getInt(2) / 1024);
					param.setCaseSensitive(rs.getInt(3) == 1);
				}
				return param;
			}
		};
		return super.select(sql, rsp);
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
				return -1l;
			}
		};
		String sql = "SELECT DM_GET_TABLE_USED_PAGES(?,?,?)*(PAGE)";
		for (Table table : tables) {
			try {
				long used = select(sql, new Object[] { table.getCatalogName(), table.getSchemaName(), table.getName() }, rsProcessor);
				table.setUsed(used);
			} catch (Throwable e) {
			}
		}
	}

	@Override
	public void fillIndices(Session session,Table[] tables){
		// This must come before the appends below. If the base fill ran afterwards, it could
		// replace the non-unique arrays that now hold the full-text entries.
		super.fillIndices(session, tables);
		this.setConnection(session.getConnection());
		ResultSetProcessor<Void> rsp = new ResultSetProcessor<Void>() {
			@Override
			public Void process(ResultSet rs) throws SQLException {
				boolean ignoreCase = ignoreCase(session);
				// The map is built on each call using the session's case rule. Rows for tables not
				// in the array are skipped.
				Map<Object, Table> tableMap = toMap(tables,tb->getKey(tb.getSchemaName(), tb.getName(), ignoreCase));
				while(rs.next()){
					String schemaName = rs.getString(1);
					String tableName = rs.getString(2);
					Table table = tableMap.get(getKey(schemaName, tableName, ignoreCase));
					if(table == null){
						continue;
					}
					String indexName = rs.getString(3);
					String colName = rs.getString(4);
					// Each row becomes its own single-column index, so an index over two columns
					// gives two Index entries with the same name.
					Index index = new Index();
					index.setFullText(true);
					index.setIndexName(indexName);
					Column column = new Column();
					column.setColumnName(colName);
					index.setIndexColumns(new Column[]{column});
					
					if(table.getNonUniqueIndicies()==null||table.getNonUniqueIndicies().length==0){
						table.setNonUniqueIndicies(new Index[]{index});
					}else{
						// The array is rebuilt with the new index last, keeping the existing
						// entries in their order.
						List<Index> indexes = new ArrayList<>();
						for (Index nonIndex : table.getNonUniqueIndicies()) {
							indexes.add(nonIndex);
						}
						indexes.add(index);
						table.setNonUniqueIndicies(indexes.toArray(new Index[0]));
					}
				}
				return null;
			}
		};
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT SCH.NAME,TAB.NAME,TI.NAME,COL.NAME FROM SYSDBA.SYSCONTEXTINDEXES TI,SYSDBA.SYSTABLES TAB,SYSDBA.SYSCOLUMNS COL,");
		sql.append("SYSDBA.SYSSCHEMAS SCH WHERE TI.TABLEID=TAB.ID AND TI.TABLEID=COL.ID AND TI.COLID=COL.COLID AND TAB.SCHID=SCH.SCHID AND ");
		List<Object> params = new ArrayList<Object>();
		sql.append(this.buildWhereSql("SCH.NAME", "TAB.NAME", tables, params));
		super.select(processFillSql("dm6.fillContextIndex", sql.toString(), tables, params), params, rsp);
	
	}
}
