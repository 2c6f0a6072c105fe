/*
 * Reads schema metadata from a database whose catalog is exposed through INFO_SCHEM and V_SYS
 * views, and copies it onto the shared Table, Sequence, Synonym, Index, Column and Comment model
 * objects by overriding hooks of BaseDbService. Each method first binds the session's connection
 * with setConnection, then runs a query through the inherited select methods, reading rows with an
 * inline ResultSetProcessor or an SQLTable result. Most query texts can be replaced by
 * sqlProperties entries keyed per method. Bulk fill methods build one WHERE clause over all
 * objects with buildWhereSql and match rows back to objects through a map keyed by schema and
 * name, following the session's ignoreCase rule. Other methods run one query per object, and
 * fillTableInfoSummary adds partition and global-index detection after the base summary.
 */
package com.norrolix.dts.core.service.db;

import com.norrolix.common.persistence.dao.DataAccessException;
import com.norrolix.common.persistence.jdbc.ResultSetProcessor;
import com.norrolix.common.persistence.model.SQLTable;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.dialect.Dialect;
import com.norrolix.dts.core.model.CheckConstraint;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.model.Comment;
import com.norrolix.dts.core.model.DbFillStrategy;
import com.norrolix.dts.core.model.Index;
import com.norrolix.dts.core.model.ItemType;
import com.norrolix.dts.core.model.Sequence;
import com.norrolix.dts.core.model.Synonym;
import com.norrolix.dts.core.model.Table;
import com.norrolix.dts.core.model.TransformObjectFilter;
import com.norrolix.dts.core.model.UniqueKey;
import com.norrolix.dts.core.model.estimate.EstimateDbConfigParam;
import com.norrolix.dts.core.model.estimate.EstimateTableInfoType;
import com.norrolix.dts.core.service.BaseDbService;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

/**
 * Holds no fields of its own; the inherited connection set by setConnection is the shared state,
 * so every method here rebinds it before querying.
 */
public class OscarDbService extends BaseDbService {

	
	@Override
	protected void fillViewDefinition(Session session, Table[] views, boolean containSub)throws DataAccessException {
		// The connection is bound first because the inherited select runs on whichever connection
		// was last set.
		setConnection(session.getConnection());
		ResultSetProcessor<Void> rsp = getDefineResultSetProcessor(session, views);
		List<Object> params = new ArrayList<>();
		StringBuilder viewSQL = new StringBuilder();
		viewSQL.append("SELECT SCHEMANAME,VIEWNAME,DEFINITION FROM INFO_SCHEM.V_SYS_VIEWS WHERE ");
		// buildWhereSql returns the condition text and appends the matching bind values to params
		// in the same order, so params must reach select unchanged together with this SQL.
		viewSQL.append(buildWhereSql("SCHEMANAME", "VIEWNAME", views, params));
		// The statement that runs is whatever processFillSql returns for the key, the built SQL,
		// the views and params; rsp comes from getDefineResultSetProcessor for these views.
		super.select(processFillSql("oscar.fillViewDefinition", viewSQL.toString(), views, params), params, rsp);
	}

	public String getViewDefinition(Session session, Table view) throws DataAccessException {
		setConnection(session.getConnection());
		ResultSetProcessor<String> rsp = new ResultSetProcessor<String>() {
			@Override
			public String process(ResultSet rs) throws SQLException {
				// Starts empty so that a missing view yields an empty string rather than null.
				String viewDefinition = "";
				if(rs != null && rs.next()) {
					viewDefinition = getString(session, rs, 1);
				}
				return viewDefinition;
			}
		};
		String viewSQL="SELECT DEFINITION FROM INFO_SCHEM.V_SYS_VIEWS WHERE SCHEMANAME=? AND VIEWNAME = ?";
		// A configured oscar.getViewDefinition statement replaces the default text but must still
		// take the schema name and then the view name as its two parameters.
		return super.select(sqlProperties.getProperty("oscar.getViewDefinition", viewSQL), new Object[] { view.getSchemaName(), view.getName() }, rsp);
	}
	
	@Override
	public void fillUniqueKeys(Session session, Table[] tables) throws DataAccessException {
		setConnection(session.getConnection());
		for (Table table : tables) {
			StringBuilder sql = new StringBuilder(64);
			// One query per table: rows of constraint type 'u' whose owning relation is the TABLE
			// object found by namespace name and object name.
			sql.append("SELECT CONNAME FROM INFO_SCHEM.V_SYS_CONSTRAINT WHERE CONTYPE='u' AND");
			sql.append(" CONRELID=(SELECT OBJECT_ID FROM INFO_SCHEM.ALL_OBJECTS WHERE OBJECT_TYPE='TABLE'");
			sql.append(" AND NAMESPACE=(SELECT OID FROM INFO_SCHEM.V_SYS_NAMESPACE WHERE NSPNAME=?) AND OBJECT_NAME=?)");
			SQLTable result = super.select(sqlProperties.getProperty("oscar.getUniqueKeys", sql.toString()),
					new Object[] { table.getSchemaName(), table.getName() });

			// The array is sized from the row count, so a table with no unique keys gets an empty
			// array, not null; each key name is the first column, cast to String.
			UniqueKey[] uniqueKeys = new UniqueKey[result.getRowCount()];
			for (int i = 0; i < uniqueKeys.length; i++) {
				uniqueKeys[i] = new UniqueKey();
				uniqueKeys[i].setSchemaName(table.getSchemaName());
				uniqueKeys[i].setTableName(table.getName());
				uniqueKeys[i].setName((String) result.getRow(i).getValue(0));
			}
			table.setUniqueKey(uniqueKeys);
		}
	}
	
	@Override
	public void fillCheckInfo(Session session, Table[] tables) throws DataAccessException {
		setConnection(session.getConnection());
		for (Table table : tables) {
			// A fresh processor is made per table because each call collects only that table's
			// rows into a new array.
			ResultSetProcessor<CheckConstraint[]> rsp = new ResultSetProcessor<CheckConstraint[]>() {
				@Override
				public CheckConstraint[] process(ResultSet rs) throws SQLException {
					List<CheckConstraint> checkList = new ArrayList<CheckConstraint>();
					while (rs.next()) {
						CheckConstraint checkConstraint = new CheckConstraint();
						checkConstraint.setName(rs.getString(1));
						checkConstraint.setCheckInfo(rs.getString(2));
						checkList.add(checkConstraint);
					}
					return checkList.toArray(new CheckConstraint[checkList.size()]);
				}
			};
			
			StringBuilder sql = new StringBuilder(64);
			// Type 'c' selects check constraints; CONSRC supplies the text stored as check info.
			sql.append("SELECT CONNAME, CONSRC FROM INFO_SCHEM.V_SYS_CONSTRAINT WHERE CONTYPE='c' AND");
			sql.append(" CONRELID=(SELECT OBJECT_ID FROM INFO_SCHEM.ALL_OBJECTS WHERE OBJECT_TYPE='TABLE' AND NAMESPACE=(SELECT OID FROM INFO_SCHEM.V_SYS_NAMESPACE WHERE NSPNAME=? ) AND OBJECT_NAME=?)");
			
			table.setCheckConstraints(super.select(sqlProperties.getProperty("oscar.fillCheckInfo", sql.toString()),
					new Object[] { table.getSchemaName(), table.getName() }, rsp));
		}
	}
	
	@Override
	public void fillTableComments(Session session, Table[] tables) throws DataAccessException {
		setConnection(session.getConnection());
		for (Table tv : tables) {
			ResultSetProcessor<Comment> rsp = new ResultSetProcessor<Comment>() {
				@Override
				public Comment process(ResultSet rs) throws SQLException {
					Comment comment = null;
					// Only the first row is read, and a null or empty description leaves comment
					// null, so the table adds no table-level entry.
					if (rs != null && rs.next() && StringUtil.isNotEmpty(rs.getString(1))) {
						comment = new Comment();
						comment.setSchemaName(tv.getSchemaName());
						comment.setTableName(tv.getName());
						comment.setContent(getString(session, rs, 1));
					}
					return comment;
				}
			};

			StringBuffer sql = new StringBuffer();
			// OBJSUBID=0 limits the description to the table object itself.
			sql.append("SELECT DESCRIPTION FROM INFO_SCHEM.SYS_DESCRIPTION WHERE OBJSUBID=0");
			sql.append(" AND OBJOID=( SELECT OBJECT_ID FROM INFO_SCHEM.ALL_OBJECTS WHERE ");
			sql.append(" OBJECT_TYPE='TABLE'  AND NAMESPACE=(SELECT OID FROM INFO_SCHEM.V_SYS_NAMESPACE WHERE NSPNAME=?)");
			sql.append(" AND OBJECT_NAME=?)");
			Comment tableComment = super.select(sqlProperties.getProperty("oscar.getTableComment", sql.toString()),
					new Object[] { tv.getSchemaName(), tv.getName() }, rsp);

			ResultSetProcessor<List<Comment>> rspColumn = new ResultSetProcessor<List<Comment>>() {
				@Override
				public List<Comment> process(ResultSet rs) throws SQLException {
					List<Comment> commentList = new ArrayList<Comment>();
					while (rs.next()) {
						Comment comment = new Comment();
						comment.setSchemaName(tv.getSchemaName());
						comment.setTableName(tv.getName());
						comment.setColumnName(rs.getString(1));
						comment.setContent(rs.getString(2));
						// Columns whose comment is null or empty are read but not kept.
						if (StringUtil.isNotEmpty(comment.getContent())) {
							commentList.add(comment);
						}
					}
					return commentList;
				}
			};
			sql = new StringBuffer();
			sql.append("SELECT COLUMN_NAME,COMMENTS FROM INFO_SCHEM.ALL_COL_COMMENTS WHERE ");
			sql.append(" OWNER=? AND TABLE_NAME=?");
			List<Comment> columnComments = super.select(
					sqlProperties.getProperty("oscar.getColumnComment", sql.toString()),
					new Object[] { tv.getSchemaName(), tv.getName() }, rspColumn);
			// When a table comment exists it goes first, followed by the column comments in query
			// order; e.g. a table comment plus two column comments gives three entries, with the
			// table entry at index 0.
			if (tableComment == null) {
				tv.setComments(columnComments.toArray(new Comment[columnComments.size()]));
			} else {
				List<Comment> allComments = new ArrayList<Comment>();
				allComments.add(tableComment);
				allComments.addAll(columnComments);
				tv.setComments(allComments.toArray(new Comment[allComments.size()]));
			}
		}
	}
	
	@Override
	public Synonym[] getSynonyms(Session session, String schemaName, List<TransformObjectFilter> filters, Function<Synonym, Boolean> func) {
		setConnection(session.getConnection());
		ResultSetProcessor<Synonym[]> rsp = new ResultSetProcessor<Synonym[]>() {
			@Override
			public Synonym[] process(ResultSet rs) throws SQLException {
				List<Synonym> synonymList = new ArrayList<>();
				while (rs.next()) {
					Synonym synonym = new Synonym();
					synonym.setSchemaName(schemaName);
					synonym.setName(rs.getString(1));
					// A filtered synonym is skipped, and reading goes on with the next row.
					if(isFiltered(synonym, filters)) {
						continue;
					}
					synonym.setType(ItemType.SYNONYM_PRIVATE);
					// A false result from func stops reading altogether and the current synonym is
					// not added, so func can cap how many synonyms are collected.
					if(func != null && !func.apply(synonym)) {
						break;
					}
					synonymList.add(synonym);
				}
				return synonymList.toArray(new Synonym[synonymList.size()]);
			}
		};
		List<Object> params=new ArrayList<>();
		String sql= "SELECT SYNONYM_NAME FROM INFO_SCHEM.V_SYS_SYNONYMS "
				+ "WHERE SYNONYM_NSPNAME =(SELECT OID FROM INFO_SCHEM.V_SYS_NAMESPACE WHERE NSPNAME=?) ";
		// The schema value is added before buildNameMatchSql appends its own values, matching the
		// placeholder order of the final SQL.
		params.add(schemaName);
		

		sql += buildNameMatchSql(filters, "SYNONYM_NAME", true, params);
		return super.select(sql, params, rsp, "oscar.getSynonyms",
				new Object[] { schemaName });
	}
	
	
	@Override
	public void fillSynonymInfo(Session session, Synonym[] synonyms) {
		setConnection(session.getConnection());
		List<Object> params=new ArrayList<>();
		StringBuffer sql=new StringBuffer();
		// Joins synonyms to their namespace so each row carries the schema name that buildWhereSql
		// matches against, followed by the target schema and table name.
		sql.append("SELECT B.NSPNAME,A.SYNONYM_NAME,A.TABLE_NSPNAME,A.TABLE_NAME FROM INFO_SCHEM.V_SYS_SYNONYMS A,INFO_SCHEM.V_SYS_NAMESPACE B");
		sql.append(" WHERE A.SYNONYM_NSPNAME = B.OID AND ");		
		sql.append(buildWhereSql("B.NSPNAME","A.SYNONYM_NAME", synonyms, params));
		super.select(processFillSql("oscar.fillSynonymInfo", sql.toString(), synonyms, params)
				,params.toArray(), getSynonymResultSetProcessor(session, synonyms, null, null));
	}
	
	@Override
	public Sequence[] getSequences(Session session, final String schemaName, List<TransformObjectFilter> filters,
			Function<Sequence, Boolean> func) {
		setConnection(session.getConnection());
		List<Sequence> objects = new ArrayList<>();
		ResultSetProcessor<List<Sequence>> rsp = new ResultSetProcessor<List<Sequence>>() {
			@Override
			public List<Sequence> process(ResultSet rs) throws SQLException {
				List<Sequence> seqList = new ArrayList<>();
				while (rs.next()) {
					Sequence seq = new Sequence();
					seq.setSchemaName(schemaName);
					seq.setName(rs.getString(1));
					// Same rules as getSynonyms: filtered rows are skipped, and a false from func
					// ends the scan without adding the current sequence.
					if(isFiltered(seq, filters)) {
						continue;
					}
					if(func != null && !func.apply(seq)) {
						break;
					}
					seqList.add(seq);
				}
				return seqList;
			}
		};
		List<Object> params=new ArrayList<>();
		// RELKIND='S' picks the sequences out of the class catalog for the given namespace.
		String sql="SELECT RELNAME FROM INFO_SCHEM.V_SYS_CLASS WHERE RELKIND='S' AND RELNAMESPACE=(SELECT OID FROM INFO_SCHEM.V_SYS_NAMESPACE WHERE NSPNAME=?)";
		params.add(schemaName);
		
		
		sql += buildNameMatchSql(filters, "RELNAME", true, params);
		// The zero-length array argument only fixes the element type; toArray allocates an array
		// sized to the collected list.
		return super.select(sql, params, rsp, "oscar.getSequences", new Object[] { schemaName })
				.toArray(new Sequence[objects.size()]);
	}
	
	@Override
	public void fillSequenceInfo(Session session, Sequence[] sequences, List<Set<DbFillStrategy>> strategies) {
		setConnection(session.getConnection());
		// Each sequence is queried separately with its own processor, which writes straight onto
		// that sequence.
		for (final Sequence sequence : sequences) {
			ResultSetProcessor<String> rsp = new ResultSetProcessor<String>() {
				@Override
				public String process(ResultSet rs) throws SQLException {
					// Only the first row is read; when no row comes back the sequence is left
					// unfilled.
					if (rs != null && rs.next()) {
						sequence.setCurValue(rs.getString(1));
						sequence.setStart(rs.getString(1));
						sequence.setIncrement(rs.getString(2));
						sequence.setMaxValue(rs.getString(3));
						sequence.setMinValue(rs.getString(4));
						// Cycle is true only when the fifth column reads "1".
						sequence.setCycle(rs.getString(5).equalsIgnoreCase("1"));
						sequence.setOrder(false); 
						// Caching counts as on only when the cache size exceeds one; e.g. CACHE 20
						// gives cache true and cacheExp "20", while CACHE 1 gives false and "1".
						sequence.setCache((rs.getLong(6)) > 1);
						sequence.setCacheExp(""+rs.getLong(6));
						sequence.setFilled(true);
					}
					return null;
				}
			};
			Dialect dialect = getDialect(session);
			// The sequence is selected from as a relation under the dialect's full object name, so
			// its own columns supply its current settings.
			String sequenceSQL = "SELECT LASTVALUE, INCREMENT, MAXVALUE, MINVALUE,CYCLE,CACHE FROM " + dialect.getFullObjectName(sequence);
			super.select(sqlProperties.getProperty("oscar.fillSequenceInfo", sequenceSQL), rsp);
		}
	}
	
	@Override
	protected void doFillIndex(Table table, Index[] indicies) {
		// Both branches end in super.doFillIndex; the uniqueness lookup runs only for a non-empty
		// array.
		if (indicies != null && indicies.length != 0) {
			String sql = "SELECT UNIQUENESS FROM INFO_SCHEM.ALL_INDEXES WHERE INDEX_NAME=? AND OWNER=?";
			for (Index index : indicies) {
				// A failed lookup moves on to the next index and leaves that index unchanged.
				try {
					SQLTable result = super.select(sqlProperties.getProperty("oscar.getUniqueness", sql),
							new Object[] { index.getIndexName(), table.getSchemaName() });
					if ((result != null) && (result.getRowCount() > 0)) {
						// Matches after trimming and ignoring case, so " unique " marks the index
						// unique and any other value marks it non-unique; with no row the flag
						// stays as it was.
						index.setUnique("UNIQUE".equalsIgnoreCase(result.getRow(0).getValue(0).toString().trim()));
					}
				} catch (Exception e) {
				}
			}
			super.doFillIndex(table, indicies);
		} else {
			super.doFillIndex(table, indicies);
		}
	}
	
	@Override
	protected EstimateDbConfigParam doGetDbConfigParam(Session session, final List<String> schemaNames, boolean estimateDbSize) {
		setConnection(session.getConnection());
		// One row from the settings view for the 'encoding' name gives the server version, the
		// encoding value and the page size.
		String sql = "SELECT VERSION(), VALUE ,SYS_GET_PAGE_SIZE() FROM V_SYS_SETTINGS WHERE NAME='encoding'";
		ResultSetProcessor<EstimateDbConfigParam> rsp = new ResultSetProcessor<EstimateDbConfigParam>() {
			@Override
			public EstimateDbConfigParam process(ResultSet rs) throws SQLException {
				EstimateDbConfigParam param = new EstimateDbConfigParam();
				if (rs.next()) {
					param.setVersion(rs.getString(1));
					param.setCharSet(rs.getString(2));
					// Page size is converted from bytes to kilobytes by integer division; e.g.
					// 8192 gives 8.
					param.setPageSize(rs.getInt(3)/1024);
					// Case sensitivity is set true only when a row is read; without a row the
					// param keeps its defaults.
					param.setCaseSensitive(true);
				}
				return param;
			}
		};
		EstimateDbConfigParam param = super.select(sql, rsp);
		// A time-zone failure is logged and the param is still returned with its other values.
		try {
			fillTimeZone(session, param);
		} catch (Exception e) {
			log.error(e.getMessage());
		}
		return param;
	}
	
	private void fillTimeZone(final Session session, final EstimateDbConfigParam param) {
		setConnection(session.getConnection());
		String sql = "SHOW TIMEZONE";
		sql = sqlProperties.getProperty("postgres.getDbConfigParam.fillTimeZone", sql);
		// Takes the value at index 1 of the first row, where the other SQLTable reads in this
		// class use index 0 for the first column.
		param.setTimeZone(String.valueOf(super.select(sql).getRow(0).getValue(1)));
	}
	
	@Override
	public String getSqlObtainSql(String startDate, String endDate, List<String> schemaList, boolean slow) {
		// Returns a fixed statement; the dates, schema list and slow flag do not change it.
		return "SELECT DISTINCT SQL_TEXT FROM V$SQLSTAT";
	}
	
	@Override
	public void fillTableUsed(Session session,Table[] tables) {  
		setConnection(session.getConnection());
		ResultSetProcessor<Void> rsp = new ResultSetProcessor<Void>() {
			@Override
			public Void process(ResultSet rs) throws SQLException {
				// Maps each requested table by its case-normalized schema and name key; the map is
				// built inside process, so each result set gets its own.
				Map<Object, Table> map = toMap(tables, s->getKey(s.getSchemaName(), s.getName(), ignoreCase(session)));
				Table table = null;
				while (rs.next()) {
					String sch = rs.getString(1);
					String tab = rs.getString(2);
					table = map.get(getKey(sch, tab, ignoreCase(session)));
					if (table == null) {
						continue;
					}
					// Used space is the third column, the page count multiplied by the page size.
					table.setUsed(rs.getLong(3));
					// Removing a matched table means a later duplicate row for it misses the map
					// and is skipped, and whatever remains after the loop had no statistics row.
					map.remove(getKey(sch, tab, ignoreCase(session)));
				}
				if (map.size() > 0) {
					for (Map.Entry<Object, Table> entry : map.entrySet()) {
						// Tables without a statistics row are set to zero rather than keeping an
						// earlier value.
						entry.getValue().setUsed(0L);
					}
				}
				return null;
			}
		};
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT TABLE_SCHEM,TABLE_NAME,PAGES * SYS_GET_PAGE_SIZE() FROM V_SYS_TABLE_STATISTICS ");
		// TYPE = 0 restricts which statistics rows count, and the whole table set is matched in
		// one query.
		sql.append("WHERE TYPE = 0 AND ");
		List<Object> params = new ArrayList<>();
		sql.append(buildWhereSql("TABLE_SCHEM", "TABLE_NAME", tables, params));
		// The property key looked up for this statement is shentong.fillTableUsed.
		super.select(processFillSql("shentong.fillTableUsed", sql.toString(), tables, params), params.toArray(), rsp);
	}
	
	@Override
	public void fillTableType(Session session, Table[] tables, boolean estimate) {
		setConnection(session.getConnection());
		ResultSetProcessor<Void> rsp = new ResultSetProcessor<Void>() {
			@Override
			public Void process(ResultSet rs) throws SQLException {

				// Only tables listed in the partitioned-tables view are touched; every other table
				// keeps its type list as it was.
				Map<Object, Table> tabMap = toMap(tables, t->getKey(t.getSchemaName(), t.getName(), ignoreCase(session)));

				while (rs.next()) {
					String schemaName = rs.getString(1);
					String tableName = rs.getString(2);
					Table table = tabMap.get(getKey(schemaName, tableName, ignoreCase(session)));
					if (table == null) {
						continue;
					}
					// 3 marks a partitioned table
					if(table.getEstimateTableTypeList()==null){
						List<Integer> estimateTableTypeList=new ArrayList<Integer>();
						estimateTableTypeList.add(EstimateTableInfoType.TABLE_TYPE_PARTITION);
						table.setEstimateTableTypeList(estimateTableTypeList);
					}else{
						table.getEstimateTableTypeList().add(3);
					}

				}
				return null;
			}
		};
		List<Object> params = new ArrayList<Object>();
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT RELOWNER,RELNAME FROM V_SYS_PART_TABLES WHERE ");
		// RELOWNER is matched as the schema column, RELNAME as the table name.
		sql.append(buildWhereSql("RELOWNER", "RELNAME", tables, params));
		super.select(sql.toString(), params, rsp);
	}

	@Override
	public void fillTableInfoSummary(Session session, Table[] tables, Set<DbFillStrategy> tableInfoStrategies) {
		// The base summary runs first, so the index pass below works on the indexes the tables
		// already hold.
		super.fillTableInfoSummary(session, tables, tableInfoStrategies);
		if (tableInfoStrategies == null || tableInfoStrategies.size()==0) {
			return;
		}
		if (tableInfoStrategies.contains(DbFillStrategy.FILL_INDEX)) {
			// Runs only when FILL_INDEX is requested; tables with no indexes make every row miss
			// the lookup.
			doFillEstimateIndexes(session, tables);
		}
	}

	private void doFillEstimateIndexes(Session session, Table[] tables) {
		setConnection(session.getConnection());
		ResultSetProcessor<Void> rsp = new ResultSetProcessor<Void>() {
			@Override
			public Void process(ResultSet rs) throws SQLException {
				// The lookup covers both non-unique and unique indexes of every table, keyed by
				// schema, table and index name; if both lists hold the same key, the later unique
				// entry wins.
				Map<String, Index> indexMap = new HashMap<String,Index>();
				Map<String, Integer> indexCountMap = new HashMap<String,Integer>();
				for(Table table:tables){
					if(table.getNonUniqueIndicies()!=null && table.getNonUniqueIndicies().length>0){
						for(Index index:table.getNonUniqueIndicies()){
							indexMap.put(getKey(table.getSchemaName(),table.getName(),index.getIndexName(),ignoreCase(session)),index);
						}
					}
					if(table.getUniqueIndicies()!=null && table.getUniqueIndicies().length>0){
						for(Index index:table.getUniqueIndicies()){
							indexMap.put(getKey(table.getSchemaName(),table.getName(),index.getIndexName(),ignoreCase(session)),index);
						}
					}
				}
				while(rs.next()){
					String schemaName = rs.getString(1);
					String tableName = rs.getString(2);
					String indexName = rs.getString(3);
					String key=getKey(schemaName, tableName, indexName, ignoreCase(session));
					Index index =indexMap.get(key);
					if(index==null){
						continue;
					}
					String indexType = rs.getString(4);
					// An index type containing GLOBAL in any case marks the index global; other
					// rows leave the flag untouched.
					if(indexType.toUpperCase().contains("GLOBAL")){
						index.setGlobal(true);
					}
					// Counts rows per index: the first sighting stores 1 and each repeat adds one.
					if(indexCountMap.containsKey(key)){
						indexCountMap.put(key, indexCountMap.get(key)+1);
						continue;
					}
					indexCountMap.put(key, 1);
				}
				
				// an index listed more than once is partitioned
				for(Map.Entry<String, Integer> entry:indexCountMap.entrySet()){
					// e.g. an index returned on three rows has count 3 and is marked partitioned,
					// while a single row leaves isPart untouched.
					if(entry.getValue()>1){
						indexMap.get(entry.getKey()).setIsPart(true);
					}
				}
				
				return null;
			}
		};
		StringBuilder sql = new StringBuilder();
		List<Object> params = new ArrayList<Object>();
		sql.append("SELECT TABLE_OWNER,TABLE_NAME,INDEX_NAME,INDEX_TYPE FROM ALL_INDEXES WHERE ");
		sql.append(buildWhereSql("TABLE_OWNER","TABLE_NAME", tables, params));
		super.select(sql.toString(), params, rsp);
	}

	@Override
	public void fillColumns(Session session, Table[] tables, boolean[] createTable) {
		setConnection(session.getConnection());
		ResultSetProcessor<Boolean> rsp = new ResultSetProcessor<Boolean>() {
			@Override
			public Boolean process(ResultSet rs) throws SQLException {
				Map<String, List<Column>> columnMap = new HashMap<>();
				Map<Object, Table> map = toMap(tables, t->getKey(t.getSchemaName(), t.getName(), ignoreCase(session)));
				// remaps database-specific type codes to JDBC types
				Map<Integer, Integer> colTypeMap = new HashMap<>();
				// Target codes are java.sql.Types values: 12 is VARCHAR, 2013 TIME_WITH_TIMEZONE
				// and -3 VARBINARY; codes not in the map keep the type read from the row.
				colTypeMap.put(18, 12);
				colTypeMap.put(19, 12);
				colTypeMap.put(1266, 2013);
				colTypeMap.put(1562, -3);
				while (rs.next()) {
					String schema = rs.getString(2);
					String name = rs.getString(3);
					// Columns 2 and 3 hold schema and table name, and the key must be built the
					// same way as the map's for the lookup to hit.
					String key = getKey(schema, name, ignoreCase(session));
					Table table = map.get(key);
					if(table == null) {
						continue;
					}
					List<Column> columnList = columnMap.get(key);
					if (columnList == null) {
						columnList = new ArrayList<Column>();
						columnMap.put(key, columnList);
					}

					Column column = new Column();
					fillColumnByDbMetaDataRs(session,column, rs);
					// Remapping comes before the character check, so a column remapped to VARCHAR
					// is also marked as character data.
					Integer mapType = colTypeMap.get(column.getColumnType());
					if (mapType != null) {
						column.setColumnType(mapType);
					}

					if ((column.getColumnType() == Types.CHAR || column.getColumnType() == Types.VARCHAR)) {
						column.setChar(true);
					}

					columnList.add(column);
				}
				// Each requested table gets its columns in ordinal order, or goes to
				// noColumnWhenFillTable when no row matched it.
				for(Table table: tables) {
					List<Column> columnList = columnMap.get(getKey(table.getSchemaName(), table.getName(), ignoreCase(session))); 
					if(columnList == null || columnList.size() == 0) {
						noColumnWhenFillTable(table);
					} else {
						table.setColumns(columnList.toArray(new Column[columnList.size()]));
					}
				}
				return null;
			}
		};
		List<Object> params = new ArrayList<>();
		StringBuilder sql = new StringBuilder();
		// The select list follows the column order of JDBC DatabaseMetaData.getColumns, with data
		// type and type name taken from V_SYS_TYPE_INFO when the left join finds a row and from
		// the column view otherwise.
		sql.append("SELECT A.TABLE_CAT, A.TABLE_SCHEM, A.TABLE_NAME, A.COLUMN_NAME, ");
        sql.append("CASE WHEN B.SQL_CONCISE_TYPE IS NULL THEN CAST(A.DATA_TYPE AS INTEGER) ELSE B.SQL_CONCISE_TYPE END AS DATA_TYPE, ");
        sql.append("CASE WHEN B.TYPE_NAME IS NULL THEN A.TYPE_NAME ELSE B.TYPE_NAME END AS TYPE_NAME, ");
        sql.append("A.COLUMN_SIZE, A.BUFFER_LENGTH, ");
        sql.append("A.DECIMAL_DIGITS, A.NUM_PREC_RADIX, A.NULLABLE, A.REMARKS, A.COLUMN_DEF, ");
        sql.append("B.SQL_DATA_TYPE, B.SQL_DATETIME_SUB, A.CHAR_OCTET_LENGTH, ");
        sql.append(" A.ORDINAL_POSITION, A.IS_NULLABLE, A.SCOPE_CATALOG AS SCOPE_CATLOG, A.SCOPE_SHEMA, A.SCOPE_TABLE, A.SOURCE_DATA_TYPE ");
        sql.append("FROM V_SYS_COLUMNS A LEFT JOIN V_SYS_TYPE_INFO B ON A.DATA_TYPE = B.DATA_TYPE WHERE ");
        sql.append(buildWhereSql("A.TABLE_SCHEM", "TABLE_NAME", tables, params));
        // Positions of zero or below are excluded, and the ordering keeps each table's rows in
        // ordinal order for the lists built in process.
        sql.append(" AND A.ORDINAL_POSITION > 0 ");
        sql.append(" ORDER BY A.TABLE_SCHEM,A.TABLE_NAME,A.ORDINAL_POSITION");
		// The statement that runs is what processFillSql returns for the oscar.fillColumns key,
		// with params passed as an array.
		super.select(processFillSql("oscar.fillColumns", sql.toString(), tables, params), params.toArray(), rsp);	
	}
    
    
}
