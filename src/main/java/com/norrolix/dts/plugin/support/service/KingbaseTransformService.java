/*
 * Reads table, column, key, check-constraint, index, view and sequence metadata from a Kingbase
 * database and copies it into the transform model objects. Most methods first bind the session's
 * connection with setConnection, then run SQL through the inherited select helpers, passing an
 * anonymous ResultSetProcessor that maps rows onto model objects. Several lookups try one catalog
 * query and, if it throws, run an alternate query against other catalog views or columns.
 * fillTableInfo drives the table path: it loads columns, then whichever keys and constraints the
 * strategies call for, then indexes, which it hands to distributeIndicies along with the keys.
 */
package com.norrolix.dts.plugin.support.service;

import com.norrolix.common.persistence.dao.DataAccessException;
import com.norrolix.common.persistence.jdbc.ResultSetProcessor;
import com.norrolix.common.persistence.model.SQLTable;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.service.ServiceException;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.dialect.Dialect;
import com.norrolix.dts.core.model.CheckConstraint;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.model.ForeignKey;
import com.norrolix.dts.core.model.Index;
import com.norrolix.dts.core.model.ItemType;
import com.norrolix.dts.core.model.PrimaryKey;
import com.norrolix.dts.core.model.Sequence;
import com.norrolix.dts.core.model.Strategy;
import com.norrolix.dts.core.model.Synonym;
import com.norrolix.dts.core.model.Table;
import com.norrolix.dts.core.model.TransformObject;
import com.norrolix.dts.core.model.UniqueKey;
import com.norrolix.dts.core.service.BaseTransformService;
import com.norrolix.dts.core.service.ITransformService2;
import com.norrolix.dts.core.session.DTSSession;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Adds Kingbase catalog queries on top of BaseTransformService; anything not overridden here uses
 * the base behaviour.
 */
public class KingbaseTransformService extends BaseTransformService implements ITransformService2 {
	
	@Override
	public Index[] getIndices(Session session, Table table) {
		// The base lookup supplies the indexes; fillFbi then marks the expression-based ones on
		// these same objects before filtering.
		Index[] indices = super.getIndices(session, table);
		//函数索引
		fillFbi(session, indices, table);
		// Function indexes are left out of the result, and a null from the base lookup becomes an
		// empty array.
		List<Index> indexList = new ArrayList<Index>();
		if (indices != null){
			for (Index index: indices){
				if (!index.isFbi())
					indexList.add(index);
			}
		}
		return indexList.toArray(new Index[indexList.size()]);
	}
	/**
	 * 设置索引是否是函数索引
	 * @param session
	 * @param table
	 */
	protected void fillFbi(Session session, final Index[] indices, final Table table){
		// With no indexes there is nothing to mark, so no query is run.
		if (indices != null && indices.length > 0){
			setConnection(session.getConnection());
			// Each row is (index name, expression). Rows with an empty expression are skipped, and
			// the first index with an exactly equal name is flagged and given the expression. The
			// processor's own return value is unused.
			ResultSetProcessor<Object> rsp = new ResultSetProcessor<Object>(){
				public Object process(ResultSet rs) throws SQLException {
					while(rs.next()){
						String expression = rs.getString(2);
						if (StringUtil.isNotEmpty(expression)){
							String indexName = rs.getString(1);
							for (Index index: indices){
								if (index.getIndexName().equals(indexName)){
									index.setFbi(true);
									index.setExpression(expression);
									break;
								}
							}
						}
					}
					return null;
				}};
			// Joins the index catalog to the object list twice, once for the table and once for
			// the index, restricted by schema name and table name.
			String sql="SELECT OBJ.OBJECT_NAME ,"
					+ "INX.INDEXPRS FROM sys_catalog.ALL_OBJECTS OBJ,sys_catalog.SYS_INDEX INX,sys_catalog.ALL_OBJECTS TAB,sys_catalog.SYS_NAMESPACE SCH "
					+"WHERE SCH.NSPNAME=? AND TAB.OBJECT_NAME=? AND TAB.NAMESPACE=SCH.OID AND INX.INDRELID=TAB.OBJECT_ID "
					+"AND OBJ.OBJECT_ID=INX.INDEXRELID";
			try{
				super.select(sql, new Object[]{table.getSchemaName(),table.getName()}, rsp);
			}catch(Exception e){
				// Fallback that reads the object list from sys instead and casts the object and
				// namespace ids to bigint so they can be compared with the catalog oids. If this
				// query also fails, its exception propagates.
				sql = "  SELECT OBJ.OBJECT_NAME ,INX.INDEXPRS FROM sys.ALL_OBJECTS OBJ,sys_catalog.SYS_INDEX INX,sys.ALL_OBJECTS TAB,sys_catalog.SYS_NAMESPACE SCH\r\n" + 
						" WHERE SCH.NSPNAME=? AND TAB.OBJECT_NAME=? AND cast (TAB.NAMESPACE as bigint)=SCH.OID AND \r\n" + 
						" INX.INDRELID=cast (TAB.OBJECT_ID as bigint) AND cast (OBJ.OBJECT_ID as bigint)=INX.INDEXRELID";
			super.select(sql, new Object[]{table.getSchemaName(),table.getName()}, rsp);
				
			}
		}
	}
	
	/**
	 * 获得视图执行语句.
	 * @param session
	 * @param view
	 * @return
	 * @throws DataAccessException
	 */
	public String getViewDefinition(Session session, Table view)throws DataAccessException{
		setConnection(session.getConnection());
		ResultSetProcessor<String> rsp = new ResultSetProcessor<String>(){
			public String process(ResultSet rs) throws SQLException {
				// An empty string rather than null is returned when the view has no row in the
				// catalog.
				String viewDefinition = "";
				if (rs != null && rs.next()){
					viewDefinition = rs.getString(1);
				}
				return viewDefinition;
			}};
		// Names are inlined as SQL literals after processSingleQuoteOfName, so the match against
		// viewname and schemaname is exact.
		String viewSQL = new StringBuilder().append("select definition from sys_catalog.sys_views where viewname = '")
				.append(SQLUtil.processSingleQuoteOfName(view.getName())).append("' and schemaname = '")
				.append(SQLUtil.processSingleQuoteOfName(view.getSchemaName())).append("'").toString();
		return super.select(viewSQL,rsp);
	}
	/**
	 * 获得sequence 
	 * @param schemaName
	 * @param likeStr
	 * @return
	 * @throws DataAccessException
	 */
	public Sequence[] getSequences(final Session session, final String schemaName, final String likeStr){
		setConnection(session.getConnection());  
		final List<Sequence> sequenceList = new ArrayList<Sequence>();
		ResultSetProcessor<List<Sequence>> rsp = new ResultSetProcessor<List<Sequence>>(){
			public List<Sequence> process(ResultSet rs) throws SQLException {
				// Rows are collected in this list, which the processor returns, and not in the
				// outer list of the same name.
				List<Sequence> sequenceList = new ArrayList<Sequence>();
				// When patternCompile gives null, every sequence is kept; otherwise only names
				// matching likeStr are kept.
				Pattern p = patternCompile(likeStr);				 
				while (rs.next()){
					Sequence sequence = new Sequence();					
					sequence.setSchemaName(rs.getString("schemaname"));
					sequence.setName(rs.getString("relname"));
					if (p != null){
						if (patternMatch(p, sequence.getName())){
							sequenceList.add(sequence);
						}
					}
					else{
						sequenceList.add(sequence);
					}
				}
				return sequenceList;
			}};
		String sql="";
		// A null schemaName lists the user sequences of every schema.
		if (schemaName != null){
			sql = new StringBuilder().append("select relname, schemaname from sys_catalog.sys_statio_user_sequences where schemaname = '")
					.append(SQLUtil.processSingleQuoteOfName(schemaName)).append("'").toString();
		}else{
			sql = "select relname, schemaname from sys_catalog.sys_statio_user_sequences";
		}
		Sequence[] sequences = super.select(sql, rsp).toArray(new Sequence[sequenceList.size()]);
		// Each listed sequence then gets a separate parameter query, so the query count grows with
		// the number of sequences; a DataAccessException is rethrown as ServiceException.
		try{
			for (Sequence seq : sequences){
				getSequenceParams(session, seq);
			}
		}catch(DataAccessException dae){
			throw new ServiceException(dae);
		}
		return sequences;
		
	}
	@Override
	public String getCurrentSchema(Session session) {
		// The schema whose name equals the current user, ignoring case, is chosen; otherwise the
		// literal "PUBLIC" is returned. For example, user "admin" with schemas {"PUBLIC","ADMIN"}
		// gives "ADMIN".
		String currentUserName = getCurrentUser(session);
		String[] schemas = getSchemas(session);
		for (String schema: schemas){
			if (schema.equalsIgnoreCase(currentUserName))
				return schema;
		}
		return "PUBLIC";
	}
	
	@Override
	public String getCurrentSchema(Session session, String[] schemas) {
		// Same rule as above, using the schema list the caller supplies instead of querying it.
		String currentUserName =  this.getCurrentUser(session);
		for (String schema : schemas) {
			if (schema.equalsIgnoreCase(currentUserName))
				return schema;
		}
		return "PUBLIC";
	}
	@Override
	public void fillTableInfo(Session session, Table table, Set<Strategy> transformStrategies) {
		setConnection(session.getConnection());
		try{
			// A null strategy set means load everything. Column loading is told to build
			// table-creation detail only when the set is null or contains CREATE.
			Column[] columns = getColumns(session, table, transformStrategies == null || transformStrategies.contains(Strategy.CREATE));
			table.setColumns(columns);
			PrimaryKey primaryKey = null;
			// The primary key is also loaded for TRANSFORM_INDEXES so that distributeIndicies can
			// match indexes against it.
			if (transformStrategies == null || transformStrategies.contains(Strategy.TRANSFORM_PRIMARY_KEY) 
					|| transformStrategies.contains(Strategy.FORCE_CLUSTERD_PRIMARYKEY)
					|| transformStrategies.contains(Strategy.FORCE_NOCLUSTERD_PRIMARYKEY)
					|| transformStrategies.contains(Strategy.TRANSFORM_INDEXES)){
				primaryKey = getPrimaryKey(session, table);
				table.setPrimaryKey(primaryKey);
			}
			ForeignKey[] foreignKeys = null;
			if (transformStrategies == null || transformStrategies.contains(Strategy.TRANSFORM_FOREIGN_KEY)
					|| transformStrategies.contains(Strategy.TRANSFORM_INDEXES)){
				foreignKeys = getForeignKeys(session, table);
				table.setForeignKeys(foreignKeys);
			}
			UniqueKey[] uniqueKeys = null;
			// Unique keys are loaded here but attached to the table only further down, when
			// indexes were loaded too.
			if (transformStrategies == null || transformStrategies.contains(Strategy.TRANSFORM_UNIQUE_CONSTRAINTS)
					|| transformStrategies.contains(Strategy.TRANSFORM_INDEXES)){
				uniqueKeys = getUniqueKeys(session, table);	
			}
			if (transformStrategies == null || transformStrategies.contains(Strategy.TRANSFORM_CHECK_CONSTRAINTS)){
				table.setCheckConstraints(getCheckInfo(session, table));
			}
			Index[] indicies = null;
			if (transformStrategies == null || transformStrategies.contains(Strategy.TRANSFORM_UNIQUE_CONSTRAINTS)
					|| transformStrategies.contains(Strategy.TRANSFORM_INDEXES)){
				indicies = getIndices(session, table);
			}
			// Indexes are loaded under exactly the strategies that load unique keys, so both are
			// present or both absent here. For example, {TRANSFORM_FOREIGN_KEY} alone loads
			// columns and foreign keys but sets no unique keys.
			if (indicies != null){
				table.setUniqueKey(uniqueKeys);
				distributeIndicies(table, indicies, primaryKey, foreignKeys, uniqueKeys);
			}
			
		}catch(DataAccessException dae){
			throw new ServiceException(dae);
		}
		
	}
	
	public Sequence getSequenceParams(Session session, final Sequence sequence){
		setConnection(session.getConnection());
		// Columns are read by position: 1 current value, 2 increment, 3 max, 4 min, 5 start, 6
		// cycle flag, 7 cache size. At most the first row is used.
		ResultSetProcessor<String> rsp = new ResultSetProcessor<String>(){
			public String process(ResultSet rs) throws SQLException {
				if (rs != null && rs.next()){
					sequence.setCurValue(rs.getObject(1).toString());
					sequence.setStart(rs.getString(5));
					sequence.setIncrement(rs.getString(2));
					sequence.setMaxValue(rs.getObject(3).toString());
					sequence.setMinValue(rs.getObject(4).toString());
					sequence.setCycle(rs.getBoolean(6));
					sequence.setOrder(false);
					String cacheSize = rs.getString(7);	
					// A cache size longer than 18 digits is capped at eighteen nines, which still
					// fits in a long, so parseLong below does not overflow.
					if (cacheSize != null && cacheSize.length()>18){
						cacheSize = "999999999999999999";
					}
					// Caching is turned on only for sizes of 2 or more; "20" sets cache with
					// expression "20", while "1" leaves the sequence's cache settings as they
					// were.
					if (StringUtil.isNotEmpty(cacheSize)&& Long.parseLong(cacheSize) >= 2){
						sequence.setCache(true);
						sequence.setCacheExp(cacheSize);
					}
				}
				return null;
			}};
		// If the major version cannot be read, the error is printed and the pre-8 query with the
		// seed column is used.
		boolean versionLarge8 = false;
		try{
			int dbVersion = session.getConnection().getMetaData().getDatabaseMajorVersion();		
			versionLarge8 = (dbVersion>=8);		
		}catch (Exception e1){
				e1.printStackTrace();
		}
		String sequenceSQL="";
		Dialect dialect = getDialect(session);
		if(versionLarge8){
			sequenceSQL = new StringBuilder().append("select last_value,increment_by,max_value,min_value,start_value,is_cycled,cache_value from  ")
					.append(dialect.getFullObjectName(sequence)).toString();
		}else{
		sequenceSQL = new StringBuilder().append("select last_value, increment_by, max_value, min_value,seed,is_cycled,cache_value from ")
				.append(dialect.getFullObjectName(sequence)).toString();
		}
	try{
		super.select(sequenceSQL, rsp);
	}catch(Exception e){
		// Fallback used when selecting directly from the sequence fails: it reads the same seven
		// values from sys_catalog.sys_sequences, with schema and name passed as bind parameters.
		String sql="select last_value,increment_by,max_value,min_value,start_value,cycle,cache_size from sys_catalog.sys_sequences where "
				+ "schemaname=? and sequencename=?";		
			super.select(sql, new Object[]{sequence.getSchemaName(),sequence.getName()}, rsp);
	}
		return sequence;
	}
	
	public CheckConstraint[] getCheckInfo(Session session, Table table) throws DataAccessException{
		setConnection(session.getConnection());
		ResultSetProcessor<CheckConstraint[]> rsp = new ResultSetProcessor<CheckConstraint[]>(){
			public CheckConstraint[] process(ResultSet rs) throws SQLException {
				List<CheckConstraint> checkList = new ArrayList<CheckConstraint>();
				while(rs.next()){
					CheckConstraint check = new CheckConstraint();
					check.setCheckInfo(rs.getString(1));
					checkList.add(check);
				}
				return checkList.toArray(new CheckConstraint[checkList.size()]);
			}};
		// Selects the stored source text of check constraints (contype 'c') for the table matched
		// by exact schema and table name.
		String checkSQL = new StringBuilder().append(" select a.consrc from sys_constraint a,sys_namespace b,sys_class c ")
				.append(" where a.contype = 'c' and b.oid = c.relnamespace and a.conrelid = c.oid ")
				.append(" and b.nspname = '").append(SQLUtil.processSingleQuoteOfName(table.getSchemaName())).append("'")
				.append(" and c.relname = '").append(SQLUtil.processSingleQuoteOfName(table.getName())).append("'").toString();
		try{
			return super.select(checkSQL, rsp);
		}catch(Exception e){
			// Fallback that rebuilds the expression text with sys_get_expr from the stored conbin
			// form, for when the first query throws.
			checkSQL = new StringBuilder().append(" select sys_get_expr(a.conbin,a.conrelid) from sys_constraint a,sys_namespace b,sys_class c ")
					.append(" where a.contype = 'c' and b.oid = c.relnamespace and a.conrelid = c.oid ")
					.append(" and b.nspname = '").append(SQLUtil.processSingleQuoteOfName(table.getSchemaName())).append("'")
					.append(" and c.relname = '").append(SQLUtil.processSingleQuoteOfName(table.getName())).append("'").toString();

			return super.select(checkSQL, rsp);
		}
		
	}
	
	public Column[] getColumns(Session session, final Table table, final boolean createTable) throws DataAccessException{
		setConnection(session.getConnection());
		final List<Column> columnList = new ArrayList<Column>();
		// The first pass reads only the result set metadata and fills columnList; the processor
		// itself returns null.
		ResultSetProcessor<Column[]> rsp = new ResultSetProcessor<Column[]>(){
			public Column[] process(ResultSet rs) throws SQLException {
				ResultSetMetaData rsmd = rs.getMetaData();
				int columnCount = rsmd.getColumnCount();
				for (int i=1; i<= columnCount; i++){
					Column column = new Column();
					column.setColumnName(rsmd.getColumnName(i));
					column.setNullable(rsmd.isNullable(i) != ResultSetMetaData.columnNoNulls );
					boolean autoIncrement = rsmd.isAutoIncrement(i);
					column.setColumnType(rsmd.getColumnType(i));
					String typeName = rsmd.getColumnTypeName(i);
					column.setColumnTypeName(typeName);	
					//INTERVAL year to month ,INTERVAL day to hour ,INTERVAL hour to minute,INTERVAL second  (2,6),INTERVAL day to second (2,6) INTERVAL day to minute
					if (typeName.toUpperCase().indexOf("INTERVAL")!=-1) {
						int prec =  rsmd.getPrecision(i);
						int scale = rsmd.getScale(i);					
						column.setPrecision(SQLUtil.getIntervalTypePrecision(prec,scale));
						column.setScale(SQLUtil.getIntervalTypeScale(scale));
						
					}	
					else 
					{
					column.setPrecision(rsmd.getPrecision(i));
					column.setScale(rsmd.getScale(i));}
					
					// An auto-increment column is marked as identity, and its seed and increment
					// are read from a sequence named TABLE_COLUMN_SEQ; for table T and column ID
					// that is T_ID_SEQ.
					if (autoIncrement){
						column.setIdentity(true);
						Sequence seq = new Sequence();
						seq.setSchemaName(table.getSchemaName());
						seq.setName(new StringBuilder().append(table.getName()).append("_").append(column.getColumnName()).append("_SEQ").toString());
						getSequenceParams(session, seq);
						try{
							column.setSeed(Long.parseLong(seq.getStart()));
							column.setIncrement(Long.parseLong(seq.getIncrement()));
						}catch(Exception e){
							column.setSeed(1L);
							column.setIncrement(1L);
						}
					}
					columnList.add(column);
				}
				return null;
			}};
		Dialect dialect = ((DTSSession)session).getDialect();
		// The always-false condition returns no rows, yet the result set still carries metadata
		// for every column.
		String sql = new StringBuilder().append("select * from ")
				.append(dialect.getFullObjectName(table.getCatalogName(), table.getSchemaName(), table.getName()))				
				.append(" where 1=2").toString();
		super.select(sql, rsp, ResultSet.TYPE_FORWARD_ONLY);
		ResultSet rs = null;
		try{
		DatabaseMetaData databaseMetaData = getConnection().getMetaData();
		String searchStringEscape = databaseMetaData.getSearchStringEscape();			
		// The second pass asks JDBC for column details. The schema is escaped for pattern matching
		// but the table name is not, so rows from other tables can come back and are filtered
		// below.
		rs = databaseMetaData.getColumns(null, SQLUtil.getEscapeName(table.getSchemaName(), searchStringEscape), table.getName(), null);		 
		int i = 0;
		boolean hasColumns = columnList.size() > 0;
		while(rs.next()){
			String sch = rs.getString(2);
			String tbl = rs.getString(3);
			// A row with a null schema is accepted as long as the table name matches exactly.
			if ((sch == null || sch.equals(table.getSchemaName())) && tbl.equals(table.getName())){
				Column column;
				// When the first pass found columns, rows overwrite them in order by position,
				// which assumes both passes list columns in the same order; otherwise new columns
				// are created.
				if (hasColumns == true){
					column = columnList.get(i++);
				}
				else{
					column = new Column();
					columnList.add(column);
				}
				//第四列记录列名
				column.setColumnName(rs.getString(4));				
				column.setColumnType(rs.getInt(5));
				//第六列记录列类型名
				column.setColumnTypeName(rs.getString(6));
				//第七列记录列长度
				column.setPrecision(rs.getInt(7));
				//第九列记录DECIMAL_DIGITS
				column.setScale(rs.getInt(9) < 0 ? 0 : rs.getInt(9));
				//第11列记录列是否可以为空
				column.setNullable((rs.getInt(11) != ResultSetMetaData.columnNoNulls ));
				//第13列记录缺省值
				column.setDefaultValue(rs.getString(13));
			}
		}
	}catch(SQLException sqle){
		// JDBC errors are rethrown as DataAccessException, and the metadata result set is closed
		// in every case.
		throw new DataAccessException(sqle);
	}finally{
		close(rs);
	}
		
		return columnList.toArray(new Column[columnList.size()]);
	}
	
	/**
	 * KINGBASE 未实现.
	 */
	public Synonym[] getSynonyms(Session session, String schemaName, String likeStr){
		// Callers receive null rather than an empty array.
		return null;
	}
	
	/**
	 * KINGBASE 未实现.
	 */
	public Synonym getSynonymParams(Session session, final Synonym synonym){
		// Returns null; the given synonym is left unchanged.
		return null;
	}
	/**
	 * KINGBASE未实现
	 */
	public Synonym[] getPublicSynonym(Session session, String likeStr) {
		// Callers receive null rather than an empty array.
		return null;
	}
	/**
	 * KINGBASE未实现
	 */
	public Synonym getPublicSynonymParams(final Session session,final Synonym synonym) {
		// Returns null; the given synonym is left unchanged.
		return null;
	}
	/*
	 * 序列单独查询 sys_statio_user_sequences, 其他对象交给父类
	 */
	public boolean isDbObjectExist(Session session,
			TransformObject dbObject, int itemType) {			
		// Sequences are looked up by name in the user sequence statistics view; the schema
		// condition is added only when the object has a schema.
		if(itemType==ItemType.SEQUENCE){
			setConnection(session.getConnection()); 
			String schemaName = dbObject.getSchemaName();
			StringBuffer sql = new StringBuffer();
			sql.append("select 1 from sys_catalog.sys_statio_user_sequences where ");			
			if (schemaName != null) sql.append(" schemaname = ? and ");
			sql.append(" relname = ?");
			SQLTable sqlTable=null;
			if (schemaName != null)
				sqlTable = super.select(sql.toString(), new Object[]{schemaName, dbObject.getName()});
			else
				sqlTable = super.select(sql.toString(), new Object[]{dbObject.getName()});
			// Any returned row means the sequence exists.
			if (sqlTable.getRowCount() > 0) return true; else return false;
		} else{
			// Every other item type uses the base class check.
			return super.isDbObjectExist(session, dbObject, itemType);
		}
	}

}
