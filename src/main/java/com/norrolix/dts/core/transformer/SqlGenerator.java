package com.norrolix.dts.core.transformer;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.Globals;
import com.norrolix.dts.core.dialect.Dialect;
import com.norrolix.dts.core.dialect.DialectAdapter;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.CheckConstraint;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.model.Comment;
import com.norrolix.dts.core.model.ForeignKey;
import com.norrolix.dts.core.model.Index;
import com.norrolix.dts.core.model.ItemType;
import com.norrolix.dts.core.model.ObjectStrategyConfigs;
import com.norrolix.dts.core.model.PrimaryKey;
import com.norrolix.dts.core.model.Strategy;
import com.norrolix.dts.core.model.Table;
import com.norrolix.dts.core.model.TransformObject;
import com.norrolix.dts.core.model.UniqueKey;
import com.norrolix.dts.core.model.compare.CompareColumnMap;
import com.norrolix.dts.core.model.compare.CompareDataConfig;
import com.norrolix.dts.core.model.compare.CompareDiff;
import com.norrolix.dts.core.model.compare.CompareItem;
import com.norrolix.dts.core.model.compare.CompareObject;
import com.norrolix.dts.core.model.compare.CompareProp2;
import com.norrolix.dts.core.model.compare.ComparePropPair;
import com.norrolix.dts.core.model.compare.CompareRow;
import com.norrolix.dts.core.model.compare.CompareValueDetail;
import com.norrolix.dts.core.transformer.compare.BaseComparator;
import com.norrolix.dts.core.transformer.compare.ComparePropBuilder;

import java.lang.reflect.Array;
import java.sql.SQLException;
import java.sql.Struct;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * 生成修改目标端的sql
 */
public class SqlGenerator {
	/**
	 * Message texts are looked up once, when the class loads. This one heads a row difference that
	 * has neither an id nor a rowid to build a WHERE clause from.
	 */
	private final static String NO_PK = Messages.getMessage("dts.sqlGenerator.noPK");
	/**
	 * Heads a row difference where the raw values are missing, or where no column actually
	 * differs.
	 */
	private final static String NO_RAW = Messages.getMessage("dts.sqlGenerator.noRaw");
	/**
	 * 生成修改对象的sql
	 * @param item  对象单项
	 * @param diffType 对象差异类型，0为目标端缺少，1为目标端存在差异，2为目标端多余
	 * @param defineResult 正向转换结果
	 * @return 修改sql语句
	 */
	public static String generateCompareObjSql(IPluginer pluginer,BaseItem item,int diffType,int defineResult) {
		// The header is buffered before the statement is built, so it is discarded whenever the
		// method returns "" below.
		StringBuffer sqls = new StringBuffer();
		// A task that compared no object (reading the task file) has no SQL.
		if(item == null)return "";
		if(item.getItemType() == ItemType.TABLE && defineResult == 3) {	//数据变化特殊处理
			buildSqlComment(sqls,"update " + pluginer.getDestDialect().getFullObjectName(item.getDestObject()));
			sqls.append("/* data different */").append(StringUtil.LINE_SEPARATOR).append(StringUtil.LINE_SEPARATOR);
			return sqls.toString();
		}
		
		// A create header names the source object because the destination object does not exist
		// yet, while drop and alter headers use the destination object. A diffType outside 0..2
		// gets no header, and buildUpdateObjectSql then returns "", so the method returns "" too.
		if(diffType == 0) {
			buildSqlComment(sqls,"create " + pluginer.getDestDialect().getFullObjectName(item.getSourceObject()));
		}else if(diffType == 2) {
			buildSqlComment(sqls,"drop " + pluginer.getDestDialect().getFullObjectName(item.getDestObject()));
		}else if(diffType == 1) {
			buildSqlComment(sqls,"alter " + pluginer.getDestDialect().getFullObjectName(item.getDestObject()));
		}
		String sql = buildUpdateObjectSql(pluginer,item,diffType);
		// If the statement is blank, the header already written is dropped as well. Callers can
		// therefore treat "" as "nothing to apply".
		if(StringUtil.isEmpty(StringUtil.trim(sql)))return "";
		if(!sql.trim().endsWith(";"))sql = sql +";";
		sqls.append(sql);
		sqls.append(StringUtil.LINE_SEPARATOR);
		return sqls.toString();
	}
	
	private static void buildSqlComment(StringBuffer str,String comment) {
		str.append("/*### ").append(comment).append(" ###*/").append(StringUtil.LINE_SEPARATOR);
	}
	
	/**
	 * Only a "-- " prefix is added. The statements built in this class already end in a line
	 * separator, so the result ends with two.
	 */
	private static String buildLineComment(String sql) {
		StringBuffer str = new StringBuffer();
		str.append("-- ").append(sql).append(StringUtil.LINE_SEPARATOR);
		return str.toString();
	}
	
	
	
	/**
	 * 构造更新sql
	 * @param item 对象单项
	 * @param resultType 对象差异类型，0为目标端缺少，1为目标端存在差异，2为目标端多余
	 * @return 修改sql
	 */
	private static String buildUpdateObjectSql(IPluginer pluginer,BaseItem item,int resultType) {
		// Only resultType 0, 1 and 2 produce text, and any other value returns "".
		StringBuffer sql = new StringBuffer();
		if(resultType == 2) {	//目标端多余,需删除
			sql.append(pluginer.getDestDialect().getDropSql(item.getDestObject()));
		}else if(resultType == 0) {	//目标端缺少,需添加
			// The source object's details must be filled before any create definition can be
			// built. If filling fails, only a marker comment is returned, so no partial create
			// statement is produced.
			try {
				// A compare read back from its saved file (a run of the history) gets its source
				// session from the file here, so that the source object can be read.
				if(pluginer.getMetaData().getSourceSession() == null)pluginer.getConfiguration().fillPage(pluginer, "Source", false);
				// Fills the item's source object according to the item's own strategies.
				pluginer.fillItem(item,item.getStrategys());
			} catch (Exception e) {
				sql.append("/*error-fill failed*/");
				return sql.toString();
			}
			// The destination object is built from the source object in the destination catalog
			// and given the item's destination schema. Its name is upper-cased again after
			// creation when the metadata asks for upper-case names.
			boolean isDestObjectNameToUpperCase = pluginer.getMetaData().isDestObjectNameToUpperCase();
			// The destination object has to exist before the type-specific conversions below,
			// because they read it through getDestTable, getDestMView, getDestRole and
			// getDestUser.
			item.setDestObject(item.createDestObject(pluginer.getMetaData().getDestCatalog(),isDestObjectNameToUpperCase));
			item.getDestObject().setSchemaName(item.getDestSchema());
			if(isDestObjectNameToUpperCase)item.getDestObject().setName(item.getDestObject().getName().toUpperCase());
			if(item.getItemType() == ItemType.TABLE)pluginer.getDialectAdapter().convertTable(item,item.getSourceTable(),item.getDestTable(),false);
			if(item.getItemType() == ItemType.MVIEW)pluginer.getDialectAdapter().convertMView(item,item.getSourceMView(),item.getDestMView());
			if(item.getItemType() == ItemType.ROLE)pluginer.getDialectAdapter().convertRole(item,item.getSourceRole(),item.getDestRole());//角色特殊处理
			if(item.getItemType() == ItemType.USER)pluginer.getDialectAdapter().convertUser(item,item.getSourceUser(),item.getDestUser());//用户特殊处理
			// The create text is built from both the source object and the converted destination
			// object.
			String createSql = pluginer.getDialectAdapter().getDestCreateDefinition(item, item.getSourceObject(), item.getDestObject());
			sql.append(createSql);
		}else if(resultType == 1) {	//目标端存在差异，需修改
			sql.append(buildModifyDestObjSql(pluginer,item));
		}
		return sql.toString();
	}
	
	private static void buildModifySqlComment(long count,StringBuffer str,String comment) {
		str.append("/*").append(count).append(".").append(comment).append("*/").append(StringUtil.LINE_SEPARATOR);
	}
	
	/**
	 * Name matching ignores case only when the strategy set contains
	 * IGNORE_CASE_WHEN_COMPARE_NAME. A null set means names are compared case-sensitively.
	 */
	private static boolean isNameIgnoreCase(Set<Strategy> compareStrategies) {
		if(compareStrategies != null && compareStrategies.contains(Strategy.IGNORE_CASE_WHEN_COMPARE_NAME))return true;
		return false;
	}
	/**
	 * Chooses between StringUtil's exact comparison and its case-insensitive comparison.
	 */
	private static boolean equalName(String str1,String str2,boolean ignorecase) {
		if(ignorecase) {
			return StringUtil.equalsIgnoreCase(str1, str2);
		}else {
			return StringUtil.equals(str1, str2);
		}
	}
	/**
	 * 构造修改sql，只支持表的sql修改，其余类型采用替换或重建
	 * @param pluginer 插件实例对象
	 * @param item 需修改item
	 * @return 修改sql
	 */
	private static String buildModifyDestObjSql(final IPluginer pluginer, BaseItem item) {
		// Only tables are altered piece by piece; the types listed further down are replaced or
		// dropped and recreated. A null strategy set makes every table section below run, because
		// each check reads "null or contains".
		TransformObject source = item.getSourceObject();
		TransformObject dest = item.getDestObject();
		final Dialect destDialect = pluginer.getDestDialect();
		final DialectAdapter dialectAdapter = pluginer.getDialectAdapter();
		final BaseMetaData metaData = pluginer.getMetaData();
		Set<Strategy> strategys = item.getStrategyConfig(ObjectStrategyConfigs.objCompareStrategys);
		// If either side is missing, the method returns "" and writes no header.
		if(source == null || dest == null)return "";
		StringBuffer sql = new StringBuffer();
		final int itemType = item.getItemType();
		// One counter is shared by every section, so step numbers run on across columns, keys,
		// checks, indexes and comments within this object.
		AtomicLong count = new AtomicLong(0);
		// An item type not named in any case falls through with no SQL, and the method returns "".
		switch (itemType) {
		case ItemType.TABLE://表类型特殊处理,可修改
			Table sourceTable = (Table)source;
			final Table destTable = (Table) dest;
			//---------------------------------表类型判断------------------------------------------------------------
			if(strategys == null || strategys.contains(Strategy.COMPARE_TABLE_TYPE)) {
				// If the table types differ, a header is written and the switch is left, so no
				// column, key, index or comment SQL follows. A differing commit option on two
				// temporary tables only adds a header, and processing goes on.
				if(Globals.getTableType(sourceTable) != Globals.getTableType(destTable)){
					//表类型不相同，不支持修改
					buildSqlComment(sql,"table-" +  pluginer.getSourceDialect().getFullObjectName(sourceTable) + "-" + destDialect.getFullObjectName(destTable) + " type is different,no update sql");
					break;
				}
			
				if(sourceTable.isTemp() && destTable.isTemp()) {
					if(sourceTable.getCommitOption() != destTable.getCommitOption()) {
						buildSqlComment(sql,"table-" +  pluginer.getSourceDialect().getFullObjectName(sourceTable) + "-" + destDialect.getFullObjectName(destTable) + " commitOption is different,no update sql");
					}
				}
			}
			//-------------------------------------列处理-------------------------------------------------------------
			if(strategys == null || strategys.contains(Strategy.COMPARE_COLUMNS)) {
				Column[] sColumns = sourceTable.getColumns();
				Column[] dColumns = destTable.getColumns();
				// The whole column set is compared first, and per-column work happens only if the
				// sets differ. Each source column then scans the destination columns in order, and
				// the first one that is either fully equal or equal by name wins.
				if(!CompareProp2.compare(ComparePropBuilder.getColumnsComparePropPair(pluginer,item, sColumns, dColumns, strategys))) {
					List<Object> processedDestUks = new ArrayList<Object>();
					boolean processed = false;
					for(Column sUk : sColumns) {
						processed = false;
						for(Column uk : dColumns) {
							// A fully equal destination column is only marked as matched, and no
							// SQL is written for it.
							if(CompareProp2.compare(ComparePropBuilder.getColumnComparePropPair(pluginer, item, sUk, uk, strategys))) {
								processedDestUks.add(uk);
								processed = true;
								break;
							}
							// A destination column with the same name but other properties gets a
							// modify statement. The new definition comes from the source column as
							// converted by the adapter.
							if(equalName(sUk.getColumnName(), uk.getColumnName(), isNameIgnoreCase(strategys))) {
								//修改
								buildModifySqlComment(count.getAndAdd(1), sql,"modify column - " + uk.getColumnName());
								sql.append(destDialect.getModifyColumnSql(destTable, pluginer.getDialectAdapter().getDestColumn(item, sUk)));
								sql.append(StringUtil.LINE_SEPARATOR);
								
								processedDestUks.add(uk);
								processed = true;
								break;
							}
						}
						if(!processed) {
							//添加
							buildModifySqlComment(count.getAndAdd(1), sql,"add column - " + sUk.getColumnName());
							sql.append(destDialect.getAddColumnSql(destTable, pluginer.getDialectAdapter().getDestColumn(item, sUk)));
							sql.append(StringUtil.LINE_SEPARATOR);
						}
					}
					
					// Destination columns that no source column claimed are dropped after all adds
					// and modifies. For example, source (A,B) against destination (A',C), where A'
					// has another type, gives 0 modify A, 1 add B, 2 drop C. Claimed columns are
					// tracked with List.contains, so matching relies on Column.equals.
					for(Column dFk : dColumns) {
						if(!processedDestUks.contains(dFk)) {
							//删除
							buildModifySqlComment(count.getAndAdd(1), sql,"drop column - " + dFk.getColumnName());
							sql.append(destDialect.getDropColumnSql(destTable, dFk));
							sql.append(StringUtil.LINE_SEPARATOR);
						}
					}
				}
			}//end 处理列对比
			//------------------------------------主键处理---------------------------------------------------------
			final String primaryKeyPropName = "primary key";
			if(strategys == null || strategys.contains(Strategy.COMPARE_PK)) {
				// There are three cases: only the destination has a key, which is dropped; only
				// the source has one, which is added; or both have keys that differ, which are
				// dropped and re-added. The add paths store column indices on the source
				// PrimaryKey object itself.
				if(sourceTable.getPrimaryKey() == null && destTable.getPrimaryKey() != null) {
					//删除
					buildModifySqlComment(count.getAndAdd(1), sql,"drop " + primaryKeyPropName+ " - " + destTable.getPrimaryKey().getPrimaryKeyName());
					sql.append(destDialect.getDropConstraintClause(destTable, destTable.getPrimaryKey().getPrimaryKeyName()));
					sql.append(StringUtil.LINE_SEPARATOR);
				}else if(sourceTable.getPrimaryKey() != null && destTable.getPrimaryKey() == null) {
					//添加pk
					PrimaryKey primaryKey = sourceTable.getPrimaryKey();
					buildModifySqlComment(count.getAndAdd(1), sql,"add " + primaryKeyPropName +" - "+ primaryKey.getPrimaryKeyName());
					primaryKey.setColumnIndicies(pluginer.getDialectAdapter().getColumnIndeies(primaryKey.getColumnNames(), sourceTable.getColumns()));
					
					// The add clause is built against a mapped copy of the destination table that
					// carries the source column list. This lets the column indices just computed
					// from the source columns line up.
					Table tempTable = (Table) destTable.mappingDestObject();
					tempTable.setColumns(sourceTable.getColumns());
					tempTable.setPrimaryKey(primaryKey);
					sql.append(destDialect.getAddPrimaryKeyClause(tempTable));
					sql.append(StringUtil.LINE_SEPARATOR);
				}else if(!CompareProp2.compare(ComparePropBuilder.getPrimaryComparePropPair(pluginer,item, sourceTable.getPrimaryKey(), destTable.getPrimaryKey(), strategys))) {
					//删除pk
					buildModifySqlComment(count.getAndAdd(1), sql,"drop " + primaryKeyPropName + " - " + destTable.getPrimaryKey().getPrimaryKeyName());
					sql.append(destDialect.getDropConstraintClause(destTable, destTable.getPrimaryKey().getPrimaryKeyName()));
					sql.append(StringUtil.LINE_SEPARATOR);
					
					//添加pk
					PrimaryKey primaryKey = sourceTable.getPrimaryKey();
					buildModifySqlComment(count.getAndAdd(1), sql,"add " + primaryKeyPropName + " - " + primaryKey.getPrimaryKeyName());
					primaryKey.setColumnIndicies(pluginer.getDialectAdapter().getColumnIndeies(primaryKey.getColumnNames(), sourceTable.getColumns()));
					
					Table tempTable = (Table) destTable.mappingDestObject();
					tempTable.setColumns(sourceTable.getColumns());
					tempTable.setPrimaryKey(primaryKey);
					sql.append(destDialect.getAddPrimaryKeyClause(tempTable));
					sql.append(StringUtil.LINE_SEPARATOR);
				}
			}
			//-----------------------------外键处理-----------------------------------------------------------------------------
			if(strategys == null || strategys.contains(Strategy.COMPARE_FK)) {
				ForeignKey[] sFks = sourceTable.getForeignKeys();
				ForeignKey[] dFks = destTable.getForeignKeys();
				// The generic helper handles foreign keys. The comparison lambdas turn the untyped
				// Object[] arrays back into ForeignKey[] so ComparePropBuilder receives typed
				// arrays, and null stays null.
				sql.append(buildDestUpdatePropertySql(sFks,dFks
						,(s,d)->ComparePropBuilder.getForeignKeysComparePropPair(pluginer,item, s==null?null:convertArray(ForeignKey.class,s), d==null?null:convertArray(ForeignKey.class,d), strategys)
						,(fk)->((ForeignKey)fk).getFkName()
						,(fk)->destDialect.getDropConstraintClause(destTable, ((ForeignKey)fk).getFkName())
						,(fk)->{
							((ForeignKey)fk).setFkColumnIndicies(dialectAdapter.getColumnIndeies(((ForeignKey)fk).getFkColumnNames(), sourceTable.getColumns()));
							Table tempTable = (Table) destTable.mappingDestObject();
							tempTable.setColumns(sourceTable.getColumns());
							return destDialect.getAddForeignKeyClause(tempTable, (ForeignKey)fk);
							}
						, strategys, count, "foreign key"));
			}
			//-----------------------------Unique处理-----------------------------------------------------------------------------
			
			if(strategys == null || strategys.contains(Strategy.COMPARE_UK)) {
				UniqueKey[] sUks = sourceTable.getUniqueKey();
				UniqueKey[] dUks = destTable.getUniqueKey();
				
				// Unique keys follow the same pattern as foreign keys and are paired by getName().
				sql.append(buildDestUpdatePropertySql(sUks,dUks
						,(s,d)->ComparePropBuilder.getUniqueKeysComparePropPair(pluginer,item,s==null?null:convertArray(UniqueKey.class,s),d==null?null:convertArray(UniqueKey.class,d), strategys)
						,(fk)->((UniqueKey)fk).getName()
						,(fk)->destDialect.getDropConstraintClause(destTable, ((UniqueKey)fk).getName())
						,(fk)->{
							((UniqueKey)fk).setColumnIndices(dialectAdapter.getColumnIndeies(((UniqueKey)fk).getColumnNames(), sourceTable.getColumns()));
							Table tempTable = (Table) destTable.mappingDestObject();
							tempTable.setColumns(sourceTable.getColumns());
							return destDialect.getAddUniqueClause(tempTable, (UniqueKey)fk);
							}
						, strategys, count, "unique key"));
			}
			//-----------------------------check处理-----------------------------------------------------------------------------
			if(strategys == null || strategys.contains(Strategy.COMPARE_CK)) {
				CheckConstraint[] sCcs = sourceTable.getCheckConstraints();
				CheckConstraint[] dCcs = destTable.getCheckConstraints();
				
				// Check constraints are paired by their check text, not by name. Two checks with
				// the same expression but different names therefore count as the same check. The
				// drop still uses the name, with a null name passed as "".
				sql.append(buildDestUpdatePropertySql(sCcs,dCcs
						,(s,d)->ComparePropBuilder.getChecksComparePropPair(pluginer,item,s==null?null:convertArray(CheckConstraint.class,s),d==null?null:convertArray(CheckConstraint.class,d), strategys)
						,(fk)->((CheckConstraint)fk).getCheckInfo()
						,(fk)->destDialect.getDropConstraintClause(destTable, ((CheckConstraint)fk).getName()==null?"":((CheckConstraint)fk).getName())
						,(fk)->destDialect.getAddCheckClause(destTable, (CheckConstraint)fk, metaData.isDestObjectNameToUpperCase()) 
						, strategys, count, "check"));
			}
			//-----------------------------index处理-----------------------------------------------------------------------------
			if(strategys == null || strategys.contains(Strategy.COMPARE_INDEX)) {
				Index[] sIndexes = sourceTable.getUniqueIndicies();
				Index[] dIndexes = destTable.getUniqueIndicies();
				
				// Unique and non-unique indexes are handled in two separate passes. A unique index
				// is therefore never paired with a non-unique one of the same name. Both passes
				// drop through getDropIndexSql.
				sql.append(buildDestUpdatePropertySql(sIndexes,dIndexes
						,(s,d)->ComparePropBuilder.getIndexsComparePropPair(pluginer,item,s==null?null:convertArray(Index.class,s),d==null?null:convertArray(Index.class,d), strategys)
						,(fk)->((Index)fk).getIndexName()
						,(fk)->destDialect.getDropIndexSql((Index)fk)
						,(fk)->{
							((Index)fk).setColumnIndicies(dialectAdapter.getColumnIndeies(((Index)fk).getColumnNames(), sourceTable.getColumns()));
							Table tempTable = (Table) destTable.mappingDestObject();
							tempTable.setColumns(sourceTable.getColumns());
							return destDialect.getIndexDefinition((Index)fk, tempTable);
							}
						, strategys, count, "unique index"));
				
				sIndexes = sourceTable.getNonUniqueIndicies();
				dIndexes = destTable.getNonUniqueIndicies();
				sql.append(buildDestUpdatePropertySql(sIndexes,dIndexes
						,(s,d)->ComparePropBuilder.getIndexsComparePropPair(pluginer,item,s==null?null:convertArray(Index.class,s),d==null?null:convertArray(Index.class,d), strategys)
						,(fk)->((Index)fk).getIndexName()
						,(fk)->destDialect.getDropIndexSql((Index)fk)
						,(fk)->{
							((Index)fk).setColumnIndicies(dialectAdapter.getColumnIndeies(((Index)fk).getColumnNames(), sourceTable.getColumns()));
							Table tempTable = (Table) destTable.mappingDestObject();
							tempTable.setColumns(sourceTable.getColumns());
							return destDialect.getIndexDefinition((Index)fk, tempTable);
							}
						, strategys, count, "nonunique index"));
			}
			//-----------------------------comment处理-----------------------------------------------------------------------------
			if(strategys == null || strategys.contains(Strategy.COMPARE_COMMENT)) {
				Comment[] sourceComments = sourceTable.getComments();
				Comment[] destComments = destTable.getComments();
				// Comments are paired by their content. Removing a comment means issuing the
				// comment definition again with empty content, on a copy made with copyTo, so the
				// destination's own Comment object keeps its text.
				sql.append(buildDestUpdatePropertySql(sourceComments, destComments,
						(s,d)->ComparePropBuilder.getCommentsComparePropPair(pluginer,item,s==null?null:convertArray(Comment.class,s),d==null?null:convertArray(Comment.class,d), strategys)
						,(fk)->((Comment)fk).getContent()
						,(fk)->{
							Comment comment = (Comment)(((Comment)fk).copyTo());
							comment.setContent("");	//删除comment
							return destDialect.getCommentDefinition(comment, destTable, metaData.isDestObjectNameToUpperCase());
						}
						,(fk)->destDialect.getCommentDefinition((Comment)fk, destTable, metaData.isDestObjectNameToUpperCase())
						, strategys, count, "comment"));
				
			}
			break;
		case ItemType.VIEW:
		case ItemType.PROCEDURE:
		case ItemType.FUNCTION:
		case ItemType.PACKAGE:
		case ItemType.SYNONYM_PRIVATE:
		case ItemType.CLASS:
		case ItemType.SYNONYM_PUBLIC:
		case ItemType.TRIGGER:
		case ItemType.TYPE:
		case ItemType.DIRECTORY:
		case ItemType.CONTEXT:
			// The replace flag is set on the destination object before its definition is
			// requested, so the adapter can emit the create-or-replace form. The header names the
			// source object.
			dest.setReplace(true);
			buildModifySqlComment(count.getAndAdd(1), sql,"create or replace " + Globals.getItemTypeName(itemType, true) + " - " + destDialect.getFullObjectName(source));
			sql.append(dialectAdapter.getDestCreateDefinition(item, source, dest));
			sql.append(StringUtil.LINE_SEPARATOR);
			break;
		case ItemType.SEQUENCE:
		case ItemType.MVIEW:
		case ItemType.JOB:
		case ItemType.PROGRAM:
		case ItemType.SCHEDULE:
			// These types are dropped and created again. The drop header names the destination
			// object, and the add header names the source object.
			buildModifySqlComment(count.getAndAdd(1), sql,"drop " + Globals.getItemTypeName(itemType, true)  + " - " + destDialect.getFullObjectName(dest));
			sql.append(destDialect.getDropSql(dest));
			sql.append(StringUtil.LINE_SEPARATOR);
			
			//添加最新
			buildModifySqlComment(count.getAndAdd(1), sql,"add " + Globals.getItemTypeName(itemType, true)  + " - " + destDialect.getFullObjectName(source));
			sql.append(dialectAdapter.getDestCreateDefinition(item, source, dest));
			sql.append(StringUtil.LINE_SEPARATOR);
			break;
		}
		
		return sql.toString();
	}
	
	/**
	 * 把传入的数组转成目标类型数组
	 */
	private static <T> T[] convertArray(Class<T> targetType,Object[] arrayObjects) {
		// A null array gives null. A null target type returns the input array cast without
		// copying.
		if(arrayObjects == null)return null;
		if(targetType == null)return (T[])arrayObjects;
		// The new array has the same length as the input. System.arraycopy throws
		// ArrayStoreException on the first element that is not a targetType; the elements before
		// it stay copied, and the remaining slots stay null.
		Object[] targetArray = (Object[]) Array.newInstance(targetType, arrayObjects.length);
		try {//此处可能会出现类型不匹配，出现异常不报
			System.arraycopy(arrayObjects, 0, targetArray, 0, arrayObjects.length);
		} catch (Exception e) {}
		return (T[]) targetArray;
	}
	/**
	 * This generic helper compares constraint-like items. If the whole arrays compare equal, it
	 * returns "". Otherwise each source item scans the destination items: a pairwise-equal item
	 * only marks that destination item as matched, while a same-named item is dropped and then
	 * re-added from the source. Source items with no match are added, and destination items left
	 * unmatched are dropped.
	 */
	private static String buildDestUpdatePropertySql(Object[] sUks,Object[] dUks
			,BiFunction<Object[], Object[], ComparePropPair> compFun
			,Function<Object, String> getNameFun
			,Function<Object, String> dropPropFun
			,Function<Object, String> addPropFun
			,Set<Strategy> strategys
			,AtomicLong count
			,String propertyName
			) {
		StringBuffer updateSql = new StringBuffer();
		StringBuffer dropSql = new StringBuffer();
		// The comparison function receives both arrays, and either may be null. If the source
		// array is null, nothing is added; if the destination array is null, every source item is
		// added.
		ComparePropPair prop = compFun.apply(sUks, dUks);
		if(!CompareProp2.compare(prop)) {
			List<Object> processedDestUks = new ArrayList<Object>();
			boolean processed = false;
			if(sUks != null) {
				for(Object sUk : sUks) {
					processed = false;
					if(dUks != null) {
						for(Object uk : dUks) {
							// Each pair is compared by wrapping both items in one-element arrays,
							// so the same comparison function works for both whole arrays and
							// single pairs.
							ComparePropPair prop1 = compFun.apply(new Object[] {sUk}, new Object[] {uk});
							if(CompareProp2.compare(prop1)) {
								processedDestUks.add(uk);
								processed = true;
								break;
							}
							if(equalName(getNameFun.apply(sUk), getNameFun.apply(uk), isNameIgnoreCase(strategys))) {
								//删除
								buildModifySqlComment(count.getAndAdd(1), updateSql,"drop " + propertyName + " - " + getNameFun.apply(uk));
								updateSql.append(dropPropFun.apply(uk));
								updateSql.append(StringUtil.LINE_SEPARATOR);
								//添加
								buildModifySqlComment(count.getAndAdd(1), updateSql,"add " + propertyName + " - " + getNameFun.apply(sUk));
								updateSql.append(addPropFun.apply(sUk));
								updateSql.append(StringUtil.LINE_SEPARATOR);
								
								processedDestUks.add(uk);
								processed = true;
								break;
							}
						}
					}
					if(!processed) {
						//添加
						buildModifySqlComment(count.getAndAdd(1), updateSql,"add " + propertyName + " - " + getNameFun.apply(sUk));
						updateSql.append(addPropFun.apply(sUk));
						updateSql.append(StringUtil.LINE_SEPARATOR);
					}
				}
			}
			if(dUks != null) {
				for(Object dFk : dUks) {
					if(!processedDestUks.contains(dFk)) {
						//删除
						buildModifySqlComment(count.getAndAdd(1), dropSql,"drop " + propertyName + " - " + getNameFun.apply(dFk));
						dropSql.append(dropPropFun.apply(dFk));
						dropSql.append(StringUtil.LINE_SEPARATOR);
					}
				}
			}
		}
		// The drops for unmatched destination items go in front of the drop-and-add pairs and the
		// plain adds, yet they were numbered last. For example, source {K1,K2} against destination
		// {K1',K3} gives the output order 3 drop K3, 0 drop K1', 1 add K1, 2 add K2.
		dropSql.append(updateSql);
		return dropSql.toString();
	}
	
	
	/**
	 * Builds a three-line block comment: a localized title followed by "(source <==> destination)"
	 * with both tables' full names.
	 */
	private static String buildCompareDataMainComment(BaseItem item) {
		return new StringBuilder().append("/*").append(StringUtil.LINE_SEPARATOR)
				.append("\t").append(Messages.getMessage("dts.callback.CompareDataProcessSqlCallback.mainComment"))
				.append(" (").append(item.getSourceTable().getFullObjectName())
				.append(" <==> ").append(item.getDestTable().getFullObjectName())
				.append(")").append(StringUtil.LINE_SEPARATOR)
					.append("*/").append(StringUtil.LINE_SEPARATOR).toString();
	}
	
	/**
	 * 数据对比sql
	 */
	public static String generateCompareDataSql(IPluginer pluginer,BaseItem item,CompareDiff diff,boolean mainComment) throws Exception {
		// With mainComment false, this is the same as the three-argument overload.
		if(!mainComment)return generateCompareDataSql(pluginer, item, diff);
		StringBuffer sqls = new StringBuffer();
		sqls.append(buildCompareDataMainComment(item));
		sqls.append(generateCompareDataSql(pluginer, item, diff));
		return sqls.toString();
	}
	
	/**
	 * 生成修改数据的sql
	 * @param diff 差异的数据
	 * @return 修改sql
	 */
	public static String generateCompareDataSql(IPluginer pluginer,BaseItem item,CompareDiff diff) throws Exception {
		// The column maps come from the item's data config or, when it has none, from the item's
		// default compare columns. srcColumns and destColumns keep the maps' order, so index i in
		// each refers to the same map. Later code allows null entries.
		StringBuffer sqls = new StringBuffer();
		CompareDataConfig dataConfig = ((CompareItem) item).getDataConfig();
		List<CompareColumnMap> colMaps = new ArrayList<CompareColumnMap>();
		List<Column> srcColumns = new ArrayList<Column>();
		List<Column> destColumns = new ArrayList<Column>();
		
		if(dataConfig == null) {
			colMaps = ((CompareItem) item).buildDefaultCompareColumns();
		}else {
			colMaps = dataConfig.getColumnsMaps();
		}
		
		for(CompareColumnMap compareColumnMap :colMaps) {
			srcColumns.add(compareColumnMap.getSource());
			destColumns.add(compareColumnMap.getDest());
		}
		
		if(diff.getType() == CompareDiff.DIFF_TYPE_UNKNOWN) {// 类型4时，按两端数据是否存在重新确定差异类型
			CompareObject sourceData = diff.getSourceDetail();
			CompareObject destData = diff.getDestDetail();
			// Resolving an unknown type changes the diff object itself, so the caller sees the
			// resolved type afterwards. A resolved "same" type falls through every branch below
			// and returns "".
			if(sourceData == null && destData == null) {
				diff.setType(CompareDiff.DIFF_TYPE_SAME);
			}else if(sourceData == null) {
				diff.setType(CompareDiff.DIFF_TYPE_RIGHT);
			}else if(destData == null) {
				diff.setType(CompareDiff.DIFF_TYPE_LEFT);
			}else {
				List<CompareRow> rows = ((BaseComparator)pluginer).getCompareRows((CompareItem)item, diff);
				// A single row whose comparator result is NOTEQUAL is enough to classify the whole
				// difference as an update.
				if(rows.stream().filter(row->row.getComparatorResult() == CompareRow.COMPARATOR_RESULT_NOTEQUAL).count() > 0) {//update
					diff.setType(CompareDiff.DIFF_TYPE_DIFF);
				}else {
					diff.setType(CompareDiff.DIFF_TYPE_SAME);
				}
			}
		}
		
		if(diff.getType() == CompareDiff.DIFF_TYPE_LEFT) {//目标端缺少
			CompareObject sourceData = diff.getSourceDetail();
			if(sourceData.getDetails() == null) {
				buildSqlComment(sqls,NO_RAW);
				return sqls.toString();
			}
			// Source values are matched to destination columns by position. A missing value
			// becomes SQL null.
			String insertSql = buildInsertSql(item.getDestTable(), pluginer.getDestDialect(), destColumns.toArray(new Column[0])
					, getRawValue(sourceData.getDetails()),"<NULL>");//注意<NULL>为默认生成，若实际表中存在此字符串时，会有问题
			// A detail the comparator could not record holds a reason string instead of a value.
			// When any such detail is present, the whole INSERT is turned into a line comment.
			if(existNotRawValue(sourceData.getDetails())) {//若存在不能展示数据，则添加注释
				insertSql = buildLineComment(insertSql);
			}
			sqls.append(insertSql);
		}else if(diff.getType() == CompareDiff.DIFF_TYPE_RIGHT) {//目标端多余
			CompareObject destData = diff.getDestDetail();
			// A row can be deleted only when it has an id, details or a rowid. An empty WHERE
			// still happens, for example with an id but no details and no rowid, and the DELETE is
			// then turned into a line comment.
			if (StringUtil.isEmpty(destData.getId())
					&&destData.getDetails() == null&& StringUtil.isEmpty(destData.getRowid())){
				buildSqlComment(sqls, NO_PK);
				return sqls.toString();
			}
			String where = buildCompareWhereSql(pluginer.getDestDialect(), destColumns, destData);
			String deleteSql = buildDeleteSql(item.getDestTable(), pluginer.getDestDialect(), where);
			if(StringUtil.isEmpty(where))deleteSql = buildLineComment(deleteSql);
			sqls.append(deleteSql);
		}else if(diff.getType() == CompareDiff.DIFF_TYPE_DIFF) {//目标端存在差异
			CompareObject destData = diff.getDestDetail();
			// The details are fetched per side with the matching column list, so index i lines up
			// with destColumns.get(i).
			CompareValueDetail[] sourceDetails = ((BaseComparator)pluginer).getCompareValueDetails(true, diff, srcColumns);
			CompareValueDetail[] destDetails = ((BaseComparator)pluginer).getCompareValueDetails(false, diff, destColumns);
			
			if(sourceDetails == null || destDetails == null) {
				buildSqlComment(sqls,NO_RAW);
				return sqls.toString();
			}
			
			// An update needs either an id or a rowid. Without both, only the NO_PK header is
			// written.
			if(StringUtil.isEmpty(destData.getId())&& StringUtil.isEmpty(destData.getRowid())){
				buildSqlComment(sqls, NO_PK);
				return sqls.toString();
			}
			
			List<Column> diffCols = new ArrayList<Column>();
			List<CompareValueDetail> diffDetails = new ArrayList<CompareValueDetail>();
			// Columns are paired by index. Both details are filled before their MD5 values are
			// compared, and equal values are skipped. A column whose only detail is on the
			// destination side is ignored.
			for(int i=0;i<destColumns.size();i++) {
				Column column = destColumns.get(i);
				CompareValueDetail destDetail = i<destDetails.length?destDetails[i]:null;
				CompareValueDetail sourceDetail = i<sourceDetails.length?sourceDetails[i]:null;
				if(sourceDetail == null && destDetail == null)
					continue;
				else if(sourceDetail != null && destDetail != null) {
					//填充比较值详情
					((BaseComparator)pluginer).fillCompareValueDetail(true, ((CompareItem)item).getDataConfig(), sourceDetail, destDetail.getColumn());
					((BaseComparator)pluginer).fillCompareValueDetail(false, ((CompareItem)item).getDataConfig(), destDetail, sourceDetail.getColumn());
					
					if(StringUtil.equals(sourceDetail.getMd5Value(), destDetail.getMd5Value())) continue;
					diffCols.add(column);
					diffDetails.add(sourceDetail);
				}else if(column != null && sourceDetail != null) {
					// A column only the source has is not set: the destination has no such column.
					diffCols.add(column);
					diffDetails.add(sourceDetail);
				}
			}

			// If every compared column matched, no UPDATE is built.
			if(diffCols.size() == 0) {
				buildSqlComment(sqls,NO_RAW);
				return sqls.toString();
			}
			
			// The UPDATE sets only the differing columns. It is turned into a line comment if the
			// WHERE is empty or any value is not raw; when both apply, it gets two "-- " prefixes.
			String where = buildCompareWhereSql(pluginer.getDestDialect(), destColumns, destData);
			String updateSql = buildUpdateSql(item.getDestTable(), pluginer.getDestDialect(), diffCols.toArray(new Column[0])
					, getRawValue(diffDetails.toArray(new CompareValueDetail[0])), where,"<NULL>");//注意<NULL>为默认生成，若实际表中存在此字符串时，会有问题
			if(StringUtil.isEmpty(where)) {
				updateSql = buildLineComment(updateSql);
			}
			if(existNotRawValue(diffDetails.toArray(new CompareValueDetail[0]))) {//若存在不能展示数据，则添加注释
				updateSql = buildLineComment(updateSql);
			}
			sqls.append(updateSql);
		}
		
		return sqls.toString();
	}
	
	/**
	 * Each entry may be a CompareValueDetail or a serialized string, which is parsed with
	 * CompareValueDetail.toDetail. The result has the same length and order as the input, with
	 * either the raw value or the reason text.
	 */
	private static Object[] getRawValue(Object[] details) {
		Object[] values = new Object[details.length];
		int i = 0;
		CompareValueDetail detail = null;
		for(Object detailObject:details) {
			if(detailObject instanceof CompareValueDetail) {
				detail = (CompareValueDetail)detailObject;
			}else {
				detail = CompareValueDetail.toDetail(detailObject.toString());
			}
			if(detail.getRecordType() == CompareValueDetail.RECORD_RAW)
				values[i] = detail.getRawValue();
			else 
				values[i] = detail.getNoRecordReasonStr();
			
			i++;
		}
		return values;
	}
	/**
	 * Returns true as soon as one entry is not a raw record. An empty array gives false.
	 */
	private static boolean existNotRawValue(Object[] details) {
		CompareValueDetail detail = null;
		for(Object detailObject:details) {
			if(detailObject instanceof CompareValueDetail) {
				detail = (CompareValueDetail)detailObject;
			}else {
				detail = CompareValueDetail.toDetail(detailObject.toString());
			}
			if(detail.getRecordType() != CompareValueDetail.RECORD_RAW)
				return true;
		}
		return false;
	}
	/**
	 * Formats one value as a SQL literal for the column's JDBC type. null, or a value equal to
	 * nullString, becomes the keyword null. Numbers and booleans are written unquoted, binary
	 * values as hex, and text quoted with single quotes escaped.
	 */
	private static String buildDataValue(Column col,Object value,String nullString) {
		if(value == null || value.equals(nullString))return "null";
		StringBuilder valueStr = new StringBuilder();
		switch (col.getColumnType()) {
		case Types.BIT:
		case Types.TINYINT:
		case Types.BIGINT:
		case Types.NUMERIC:
		case Types.DECIMAL:
		case Types.INTEGER:
		case Types.SMALLINT:
		case Types.FLOAT:
		case Types.REAL :
		case Types.DOUBLE:
		case Types.BOOLEAN:
			valueStr.append(String.valueOf(value));
			break;
		case Types.VARBINARY:
		case Types.BINARY:
			// A value that is not a byte[] is hex-encoded from its string form, using the platform
			// default charset of getBytes().
			if(value instanceof byte[])
				valueStr.append(StringUtil.bytesToHexString((byte[])value, true));
			else
				valueStr.append(StringUtil.bytesToHexString(String.valueOf(value).getBytes(),true));
			break;
		case Types.CHAR:
		case Types.VARCHAR:
			// A column whose type name is BFILE is written as a bfilename call. The text before
			// and after the first ":" become the two arguments, so "D:f.txt" gives
			// bfilename('D','f.txt').
			if(col.getColumnTypeName().equalsIgnoreCase("BFILE")) {
				valueStr.append("bfilename(");
				valueStr.append('\'');
				String[] bfile = String.valueOf(value).split(":");
				valueStr.append(SQLUtil.processSingleQuoteOfName(bfile[0]));
				valueStr.append("','");
				if(bfile.length>1)
					valueStr.append(SQLUtil.processSingleQuoteOfName(bfile[1]));
				else
					valueStr.append("null");
				valueStr.append('\'');
				valueStr.append(")");
			}else {
				valueStr.append('\'');
				valueStr.append(SQLUtil.processSingleQuoteOfName(String.valueOf(value)));
				valueStr.append('\'');
			}
			break;
		case Types.DATE:
		case Types.TIME:
		case Types.TIMESTAMP:
			// Date and time values are quoted using their toString text as it stands.
			valueStr.append("'").append(value).append("'");
			break;
		case Types.STRUCT:
		case Types.ARRAY:
				if(value instanceof Struct || value instanceof java.sql.Array){
					String structStr = null;
					try {
						// Structs and arrays are converted by SQLUtil. If that conversion throws
						// SQLException, the value's toString is used instead.
						structStr = SQLUtil.convertStructTOstr(value);
					} catch (SQLException e) {
						structStr = String.valueOf(value);
					}
					valueStr.append(structStr);
				}else {
					valueStr.append(String.valueOf(value));
				}
			break;
		default:
			valueStr.append('\'');
			valueStr.append(SQLUtil.processSingleQuoteOfName(String.valueOf(value)));
			valueStr.append('\'');
			break;
		}
		// A column with a database expression wraps the literal: every "?" in the expression is
		// replaced. For example, "upper(?)" with 'ab' becomes upper('ab').
		if(StringUtil.isNotEmpty(col.getExpression())&&col.isDatabaseExpr()){
			return col.getExpression().replace("?", valueStr.toString());
		}
		return valueStr.toString();
	}
	private static String buildInsertSql(Table table,Dialect dialect,Column[] cols,Object[] values,String nullString) {
		return buildInsertSql(dialect.getFullObjectName(table), dialect, cols, values, nullString);
	}
	/**
	 * For example, columns A and B with values 1 and "x" give "INSERT INTO T(A, B) VALUES (1,
	 * 'x');" followed by a line separator.
	 */
	public static String buildInsertSql(String tableName, Dialect dialect,Column[] cols,Object[] values,String nullString){
		StringBuilder insertSql = new StringBuilder();
		String[] colsAndValues = buildColsAndValues(dialect, cols, values, nullString);
		String colStr = colsAndValues[0];
		String valueStr = colsAndValues[1];
		
		insertSql.append("INSERT INTO ").append(tableName).append("(").append(colStr).append(")")
		.append(" VALUES ").append("(").append(valueStr).append(");");
		return insertSql.append(StringUtil.LINE_SEPARATOR).toString();
	}
	
	/**
	 * A null column is skipped together with its value, so names and values stay aligned. A
	 * missing value past the end of values becomes null. The separator is added unless the column
	 * is the last one, so a trailing null column leaves a ", " that is trimmed below. For example,
	 * columns [A,null] with values [1,2] give "A" and "1".
	 */
	private static String[] buildColsAndValues(Dialect dialect,Column[] cols,Object[] values,String nullString){// 注意<NULL>为默认生成，若实际表中存在此字符串时，会有问题
		StringBuilder colStr = new StringBuilder();
		StringBuilder valueStr = new StringBuilder();
		Column col = null;
		String comma = ", ";
		for(int i=0;i<cols.length;i++) {
			col = cols[i];
			if(col != null) {
				colStr.append(dialect.getQuotedName(col.getColumnName()));
				valueStr.append(buildDataValue(col, i<values.length?values[i]:null,nullString));
				if(i!=cols.length - 1) {
					colStr.append(comma);
					valueStr.append(comma);
				}
			}
		}
		if(colStr.toString().endsWith(comma))colStr.delete(colStr.length() - comma.length(), colStr.length());
		if(valueStr.toString().endsWith(comma))valueStr.delete(valueStr.length() - comma.length(), valueStr.length());
		
		return new String[] {colStr.toString(),valueStr.toString()};
	}
	/**
	 * values is read at the same index as cols, so it must be at least as long. The WHERE text is
	 * appended exactly as given.
	 */
	private static String buildUpdateSql(Table table,Dialect dialect,Column[] cols,Object[] values,String where,String nullString) {
		StringBuffer updateSql = new StringBuffer();
		updateSql.append("UPDATE ").append(dialect.getFullObjectName(table)).append(" SET ");
		for(int i=0;i<cols.length;i++) {
			if(cols[i] != null) {
				updateSql.append(dialect.getQuotedName(cols[i].getColumnName()));
				updateSql.append(" = ");
				updateSql.append(buildDataValue(cols[i], values[i],nullString));
				if(i!=cols.length - 1) {
					updateSql.append(",");
				}
			}
		}
		updateSql.append(" WHERE ").append(where).append(";");
		updateSql.append(StringUtil.LINE_SEPARATOR).toString();
		return updateSql.toString();
	}
	private static String buildDeleteSql(Table table,Dialect dialect,String where) {
		StringBuffer deleteSql = new StringBuffer();
		// An empty where gives "... WHERE ;". The caller turns that statement into a line comment.
		deleteSql.append("DELETE FROM ").append(dialect.getFullObjectName(table)).append(" WHERE ").append(where).append(";");
		deleteSql.append(StringUtil.LINE_SEPARATOR).toString();
		return deleteSql.toString();
	}
	
	private static String buildCompareWhereSql(Dialect dialect,List<Column> destCompareColumns,CompareObject destCompareObject) {
		StringBuilder whereSql = new StringBuilder();
		// Key columns are tried first. When the row has an id and details, the columns flagged as
		// compare columns give a row-value test such as " (A, B) IN (1, 'x')". The details are
		// read at the same index as destCompareColumns.
		if(StringUtil.isNotEmpty(destCompareObject.getId())&&destCompareObject.getDetails()!=null) {
			List<Column> pkColumns = new ArrayList<Column>();
			List<String> pkValueDetails = new ArrayList<String>();
			for(int i=0;i<destCompareColumns.size();i++) {
				if(destCompareColumns.get(i) != null && destCompareColumns.get(i).isCompareColumn()) {
					pkColumns.add(destCompareColumns.get(i));
					pkValueDetails.add(i<destCompareObject.getDetails().length?destCompareObject.getDetails()[i]:null);
				}
			}
			if(pkColumns.size()>0) {
				String[] colAndValues = buildColsAndValues(dialect, pkColumns.toArray(new Column[0]),getRawValue(pkValueDetails.toArray(new String[0])),"<NULL>"); // 注意<NULL>为默认生成，若实际表中存在此字符串时，会有问题
				whereSql.append(" (").append(colAndValues[0]).append(") IN (").append(colAndValues[1]).append(")");
				return whereSql.toString();
			}
		}
		// Without usable key columns, the rowid is appended unquoted. With neither keys nor a
		// rowid, the result is "".
		if(StringUtil.isNotEmpty(destCompareObject.getRowid())) {
			whereSql.append(" ROWID = ").append(destCompareObject.getRowid());
			return whereSql.toString();
		}
		return whereSql.toString();
	}
}
