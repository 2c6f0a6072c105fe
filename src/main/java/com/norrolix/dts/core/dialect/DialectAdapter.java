/*
 * Converts metadata read from a source database into destination model objects and DDL text, as a
 * base class whose methods a subclass can override. The constructor takes both dialects and both
 * type codes from the IPluginer, then runs the initDataTypeMap and initPrivilegeMap hooks. For
 * tables, convertTable fills a destination Table through getDestColumn and the key, index,
 * comment, storage, partition and privilege helpers. getDestCreateDefinition later renders that
 * table, or any other item type, into statements through the destination Dialect. Settings come
 * from transformer.getMetaData(), and many methods rename the destination object they are given,
 * so call order matters.
 */
package com.norrolix.dts.core.dialect;

import com.norrolix.common.cutil.CStringUtil;
import com.norrolix.common.script.ScriptEngineFactory;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.util.LVal;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.Constant;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.CheckConstraint;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.model.ColumnChooseConfig;
import com.norrolix.dts.core.model.Comment;
import com.norrolix.dts.core.model.CompressOption;
import com.norrolix.dts.core.model.Context;
import com.norrolix.dts.core.model.DMClass;
import com.norrolix.dts.core.model.DMPackage;
import com.norrolix.dts.core.model.DMPrivilege;
import com.norrolix.dts.core.model.DMType;
import com.norrolix.dts.core.model.DataSourceType;
import com.norrolix.dts.core.model.DataTypeMapping;
import com.norrolix.dts.core.model.Directory;
import com.norrolix.dts.core.model.DmPartition;
import com.norrolix.dts.core.model.DtsWarnRule;
import com.norrolix.dts.core.model.ForeignKey;
import com.norrolix.dts.core.model.ForeignKeyRefedTable;
import com.norrolix.dts.core.model.GlobalStrategyConfigs;
import com.norrolix.dts.core.model.Index;
import com.norrolix.dts.core.model.ItemType;
import com.norrolix.dts.core.model.Job;
import com.norrolix.dts.core.model.MView;
import com.norrolix.dts.core.model.MppDistribute;
import com.norrolix.dts.core.model.ObjectStrategyConfigs;
import com.norrolix.dts.core.model.Partition;
import com.norrolix.dts.core.model.PluginType;
import com.norrolix.dts.core.model.PrimaryKey;
import com.norrolix.dts.core.model.Privilege;
import com.norrolix.dts.core.model.Procedure;
import com.norrolix.dts.core.model.Profile;
import com.norrolix.dts.core.model.Program;
import com.norrolix.dts.core.model.Role;
import com.norrolix.dts.core.model.Schedule;
import com.norrolix.dts.core.model.SelectObjectType;
import com.norrolix.dts.core.model.Sequence;
import com.norrolix.dts.core.model.StorageOption;
import com.norrolix.dts.core.model.Strategy;
import com.norrolix.dts.core.model.StrategyConfig;
import com.norrolix.dts.core.model.StrategyOption;
import com.norrolix.dts.core.model.Synonym;
import com.norrolix.dts.core.model.Table;
import com.norrolix.dts.core.model.TableSpace;
import com.norrolix.dts.core.model.TableSpaceFile;
import com.norrolix.dts.core.model.TransformConvertConfig;
import com.norrolix.dts.core.model.TransformObject;
import com.norrolix.dts.core.model.Trigger;
import com.norrolix.dts.core.model.UniqueKey;
import com.norrolix.dts.core.model.User;
import com.norrolix.dts.core.model.convert.ConvertRule;
import com.norrolix.dts.core.session.DTSSession;
import com.norrolix.dts.core.transformer.BaseMetaData;
import com.norrolix.dts.core.transformer.DtsWarnRules;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.dts.core.transformer.TransformerMetaData;
import com.norrolix.dts.plugin.support.dialect.Dm7Dialect;
import com.norrolix.dts.plugin.support.dialect.DmDialect;
import com.norrolix.dts.plugin.support.dialect.MysqlDialect;

import dm.Parser;
import dm.npar.npar_cpkg_def_proc_t;
import dm.npar.npar_create_package_stmt_t;
import dm.npar.npar_create_proc_stmt_t;
import dm.npar.npar_root_t;
import dm.npar.npar_stmt_t;

import java.math.BigDecimal;
import java.sql.Types;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.script.ScriptEngine;

/**
 * The dialects, type codes and both maps are set once per transformer in the constructor, and the
 * conversion methods of this class only read them.
 */
public class DialectAdapter{
	/**
	 * The dialects are read from the transformer once, so a dialect the transformer returns after
	 * construction is not seen here.
	 */
	protected Dialect destDialect;
	protected Dialect sourceDialect;
	protected IPluginer transformer;
	/**
	 * Keys are upper-case source type names, because getDestTypeName looks them up with
	 * toUpperCase. Values are destination type names. getSupportTypeNames lists either the keys or
	 * the values.
	 */
	protected Map<String, String> dataTypeMap;
	/**
	 * Filled by initPrivilegeMap during construction; it starts empty and stays empty in this
	 * class, whose initPrivilegeMap does nothing.
	 */
	protected Map<String, String> privilegeMap; 
	/**
	 * Sequence bounds used when the source gives none, or gives one outside the 64-bit range. An
	 * ascending sequence defaults to 1 .. 9223372036854775807 (Long.MAX_VALUE) and a descending
	 * one to -9223372036854775808 .. -1. The sign of the source increment picks the pair.
	 */
	protected static final String DMSEQ_MAXVALUE_ASC = "" + (Long.MAX_VALUE);
	protected static final String DMSEQ_MAXVALUE_DESC = "-1";
	protected static final String DMSEQ_MINVALUE_DESC = "" + (Long.MIN_VALUE);
	protected static final String DMSEQ_MINVALUE_ASC = "1";
	
	/**
	 * DataSourceType codes; the view, default value, precision and create-definition code compare
	 * them with == to choose dialect-specific branches.
	 */
	protected int sourceType;
	protected int destType;
	
	/**
	 * Matches a case-insensitive STORAGE keyword, optional spaces or line breaks, then a
	 * parenthesised body that may hold parenthesised groups nested one level deep, for example
	 * STORAGE (INITIAL(1), ON TS1). getDestPartition replaces each match with a single space.
	 */
	private Pattern storagePattern = Pattern.compile("STORAGE((\\n)*[\\s| ]*(\\r)*)*\\(([^()]*(\\([^()]*\\))*[^()]*)*\\)", Pattern.CASE_INSENSITIVE);
	
	/**
	 * The fields are assigned before the two init methods run, so an override of initDataTypeMap
	 * or initPrivilegeMap can read the dialects and type codes and put entries into the maps
	 * already created. Both methods are empty here, so without overrides both maps stay empty.
	 */
	public DialectAdapter(IPluginer transformer) {
		this.transformer = transformer;
		this.sourceDialect = this.transformer.getSourceDialect();
		this.destDialect = this.transformer.getDestDialect();
		this.sourceType = this.transformer.getSourceType();
		this.destType = this.transformer.getDestType();
		this.dataTypeMap = new HashMap<String, String>();
		this.privilegeMap = new HashMap<String, String>();
		// These overridable calls run inside the superclass constructor, so fields that a subclass
		// initialises in its own declarations or constructor are not yet set when they execute.
		initDataTypeMap();
		initPrivilegeMap();
	}
	
	//初始化源与目的类型权限映射表，存放源与目的类型的有相同意义的权限	
	protected void initPrivilegeMap(){
	}
	
	/**
	 * 初始化源与目的类型字段映射表，存放源和目的类型同名但是类型却不一样的字段类型
	 */
	protected void initDataTypeMap() {
	}
	
	//返回默认权限映射Map
	public Map<String, String> getDefaultPrivilegeMap(){
		// Null in this class, so a caller must handle the absence of a default privilege mapping.
		return null;
	}
	
	/**
	 * 获取目的数据库是否把库表字段全部转换为大写
	 * @return
	 */
	public boolean destObjectNameToUpperCase() {
		// Returns false here. The conversion methods in this class read the flag from
		// transformer.getMetaData().isDestObjectNameToUpperCase() and not from this method.
		return false;
	}
	
	/**
	 * 获取目的类型
	 * 
	 * @param sourceTypeCode
	 *            源类型
	 * @param sourceTypeName
	 *            源类型名称
	 * @param sourcePrecision
	 *            长度
	 * @return String 目的类型
	 */
	public String getDestTypeName(int sourceTypeCode, String sourceTypeName,
			int sourcePrecision, int sourceScale, boolean sourceAutoIncrement) {
		// Resolves a type name in steps. It strips precision parentheses from TIMESTAMP and
		// INTERVAL names, looks up the upper-case result in dataTypeMap, then asks
		// destDialect.getTypeName, and finally falls back to the stripped source name, so a
		// non-null input never yields null. Precision, scale and the auto-increment flag are not
		// read here. For TIMESTAMP only the first parenthesised group goes: TIMESTAMP(6) WITH TIME
		// ZONE becomes TIMESTAMP WITH TIME ZONE.
		if (sourceTypeName.toUpperCase().indexOf("TIMESTAMP") != -1) {
			int begin = sourceTypeName.indexOf('(');
			int end = sourceTypeName.indexOf(')');

			if (begin != -1 && end != -1) {
				sourceTypeName = sourceTypeName.substring(0, begin)
						+ sourceTypeName.substring(end + 1);
			}

		}
		// INTERVAL names can carry two precisions, so the first group is removed and the search is
		// repeated: INTERVAL DAY(2) TO SECOND(6) becomes INTERVAL DAY TO SECOND after the two
		// passes.
		if(sourceTypeName.toUpperCase().indexOf("INTERVAL") != -1) {
			int begin = sourceTypeName.indexOf('(');
			int end = sourceTypeName.indexOf(')');

			if (begin != -1 && end != -1) {
				sourceTypeName = sourceTypeName.substring(0, begin) + sourceTypeName.substring(end + 1);
			}
			
			begin = sourceTypeName.indexOf('(');
			end = sourceTypeName.indexOf(')');
			if(begin != -1 && end != -1) {
				sourceTypeName = sourceTypeName.substring(0, begin) + sourceTypeName.substring(end + 1);
			}
			
		}
		// The map lookup comes before the dialect, so a map entry overrides whatever the dialect
		// would return for that name.
		String destTypeName = dataTypeMap.get(sourceTypeName.toUpperCase());
		if (destTypeName == null) {
			destTypeName = destDialect.getTypeName(sourceTypeCode,
					sourceTypeName);
		}
		// Unknown types pass through under their stripped source name instead of failing.
		if (destTypeName == null) {
			destTypeName = sourceTypeName;
		}
		return destTypeName;
	}

	
	/**
	 * 获取目的的视图定义
	 * 
	 * @param sourceTable
	 *            源表
	 * @param destTable
	 *            目的表
	 * @return
	 */
	public String getDestViewDefinition(BaseItem item,Table sourceTable, Table destTable,List<StrategyConfig> strategys) {
		// Public entry for view DDL. The work is in doGetDestViewDefinition, so a subclass can
		// replace the algorithm while callers keep this signature.
		return doGetDestViewDefinition(item,sourceTable, destTable, strategys);
	}
	
	/**
	 * 获取视图定义的body
	 * @param sourceViewDefinition
	 * @return
	 */
	public String getViewBody(String sourceViewDefinition) {
		// A non-empty result switches doGetDestViewDefinition to building a fresh CREATE VIEW head
		// and column list around this body. Null keeps the source text and only swaps the view
		// name in place.
		return null;
	}
	
	/**
	 * 对视图定义做语法上的兼容
	 * @param definition
	 * @return
	 */
	protected String syntaxViewDefinition(String definition,BaseItem item){
		// Runs on the raw definition before catalog and schema prefixes are rewritten, so the
		// rewriting works on its output.
		return definition;
	}
	
	
	/**
	 * X格式的视图定义中，是否包含AS(比如CREATE VIEW aa.bb(column) CONTEXT(namespace,text)AS SELECT) 
	 * 默认情况是不包含的，只有子类重写才行
	 * @return
	 */
	protected boolean viewBodyContainAs() {
		// When true, the body from getViewBody is joined to the head with a single space. When
		// false, a line break, AS and another line break are put between them.
		return false;
	}
	
	/**
	 * 根据视图的检查选项返回要追加到视图定义后的子句
	 * 
	 * @param srcTable
	 * @return
	 */
	public String getCheckOptionStr(Table srcTable) {
		// Each clause has a space on both sides so it can be appended straight after the view
		// body. An unrecognised option value yields an empty string, the same as CHECK_OPT_NONE.
		if(srcTable.getCheckOpt()==Table.CHECK_OPT_NONE)
			return "";
		else if(srcTable.getCheckOpt()==Table.CHECK_OPT_CASCADE)
			return " WITH CASCADED CHECK OPTION ";
		else if(srcTable.getCheckOpt()==Table.CHECK_OPT_LOCAL)
			return " WITH LOCAL CHECK OPTION ";
		else if(srcTable.getCheckOpt()==Table.CHECK_OPT_READ_ONLY)
			return " WITH READ ONLY ";
		return "";
	}
	
	/**
	 * Builds the destination view DDL in a fixed order: syntax hook, catalog then schema prefix
	 * rewriting, batch separators, head construction (fresh or in place), optional user script,
	 * identifier upper-casing, quote conversion and finally the check option. Each step sees the
	 * output of the earlier ones; for example, the script receives text whose schema prefixes are
	 * already the destination ones.
	 */
	protected String doGetDestViewDefinition(BaseItem item,Table sourceTable,Table destTable,List<StrategyConfig> strategys) {
		String sourceViewDefinition = sourceTable.getDefinition();
		// For a DataSourceType.MYSQL source the body definition is taken instead of the full
		// definition.
		if (sourceType == DataSourceType.MYSQL) {
			sourceViewDefinition = sourceTable.getBodyDefinition(); 
		}
		
		sourceViewDefinition=syntaxViewDefinition(sourceViewDefinition,item);
		
		String sourceCatalog = sourceTable.getCatalogName();
		String destCatalog = destTable.getCatalogName();
		
		// 转换catalog
		if (StringUtil.isNotEmpty(sourceCatalog)) {
			// Catalog prefixes are rewritten in two passes, first the dialect-quoted form and then
			// the bare form. With a double-quote dialect, source catalog DB1 and destination DB2,
			// "DB1".T1 becomes "DB2".T1 and DB1.T1 becomes DB2.T1. The prefix passes through
			// Pattern.quote, so its dot matches only a dot.
			String oldCatalog = Pattern.quote(new StringBuilder(sourceDialect
					.getQuotedName(sourceCatalog)).append(".").toString());
			if (StringUtil.isNotEmpty(destCatalog)) {
				sourceViewDefinition = StringUtil.replaceAll(
						sourceViewDefinition, oldCatalog, new StringBuilder(
								destDialect.getQuotedName(destCatalog)).append(
								".").toString(), true);
				sourceViewDefinition = StringUtil.replaceAll(
						sourceViewDefinition,
						Pattern.quote(new StringBuilder(sourceCatalog)
								.append(".").toString()),
						new StringBuilder(destCatalog).append(".").toString(),
						false);
			} else {
				// Without a destination catalog the prefixes are deleted, so "DB1".T1 becomes T1.
				sourceViewDefinition = StringUtil.replaceAll(
						sourceViewDefinition, oldCatalog, "", true);
				sourceViewDefinition = StringUtil.replaceAll(
						sourceViewDefinition,
						Pattern.quote(new StringBuilder(sourceCatalog)
								.append(".").toString()), "", false);
			}
		}
		
		String sourceSchemaName = sourceTable.getSchemaName();
		String destSchemaName = destTable.getSchemaName();
		// For a DataSourceType.MYSQL destination every source schema prefix is removed, leaving
		// unqualified names. For any other destination the prefix is replaced by the destination
		// schema, quoted form first and bare form second.
		if (sourceSchemaName != null) {
			if(this.destType==DataSourceType.MYSQL){
				//去掉视图定义中所有的源schema名
				sourceViewDefinition = StringUtil.replaceAll(sourceViewDefinition,
						Pattern.quote(new StringBuilder(sourceDialect.getQuotedName(sourceSchemaName)).append(".").toString()),
						"", true);
				// The bare-prefix pass uses the private replaceAll, which leaves string literals
				// alone, so a literal such as 'S1.x' inside the view text is kept.
				sourceViewDefinition = replaceAll(sourceViewDefinition, new StringBuilder(sourceSchemaName).append(".").toString(), "");
			}else{
				// 转换schema
				sourceViewDefinition = StringUtil.replaceAll(
						sourceViewDefinition,
						Pattern.quote(new StringBuilder(sourceDialect
								.getQuotedName(sourceSchemaName)).append(".")
								.toString()),
						new StringBuilder(destDialect.getQuotedName(destSchemaName))
								.append(".").toString(), true);
				// 转换无双引号的schema
				sourceViewDefinition = replaceAll(sourceViewDefinition, new StringBuilder(sourceSchemaName)
					.append(".").toString(), new StringBuilder(destSchemaName)
							.append(".").toString());
			}
		}

		// Whole-word go batch separators are turned into semicolons for SQLSERVER, SYBASE, JDBC
		// and ODBC sources.
		if (sourceType == DataSourceType.SQLSERVER || sourceType == DataSourceType.SYBASE
				|| sourceType == DataSourceType.JDBC || sourceType == DataSourceType.ODBC) {
			sourceViewDefinition = StringUtil
					.replaceAll(sourceViewDefinition, "\\bgo\\b", ";", false);
		}
		
		String viewBody = this.getViewBody(sourceViewDefinition);
		// Read once here, then used both for the column list and for the identifier upper-casing
		// further down.
		boolean toUpperCase = transformer.getMetaData().isDestObjectNameToUpperCase();
		String destViewDefinition = "";
		int pos;

		// Schema-qualified name without catalog. It is replaced by the bare name when
		// WITH_SCHEMA_WHEN_CREATE is off, because a schema statement is then emitted first.
		String viewName = destDialect.getFullObjectName(null, destTable.getSchemaName(), destTable.getName());
		if(StringUtil.isNotEmpty(viewBody)) {
			sourceViewDefinition = viewBody;
			// With schema qualification disabled, the output starts with the dialect's schema
			// statement and a line separator, and the CREATE names the view without schema.
			if(!Constant.WITH_SCHEMA_WHEN_CREATE) {
				destViewDefinition += destDialect.getSchemaDefinition(destSchemaName);
				destViewDefinition += StringUtil.LINE_SEPARATOR;
				viewName = destDialect.getFullObjectName(null,null, destTable.getName());
			}
			if(destTable.isReplace()) {
				destViewDefinition += new StringBuilder("CREATE OR REPLACE VIEW ").append(viewName).toString();
			}else {
				destViewDefinition += new StringBuilder("CREATE VIEW ").append(viewName).toString();
			}
			String colStrs = "";
			// The column list comes from the source table's columns, upper-cased when the flag is
			// set. For a SQLSERVER destination each name is wrapped in brackets; otherwise it is
			// quoted through the destination dialect, so columns id and name give ("ID","NAME")
			// with a double-quote dialect and the flag on.
			Column[] columns = sourceTable.getColumns();
			if(columns != null) {
				for (int i = 0; i < columns.length; i++) {
					Column column = columns[i];
					if (destType == DataSourceType.SQLSERVER) {
						// 用中括号括住字段名
						colStrs += "[" + (toUpperCase? column.getColumnName().toUpperCase(): column.getColumnName()) + "]";
					} else {
						colStrs += destDialect.getQuotedName(SQLUtil.processQuoteOfName(toUpperCase? column.getColumnName().toUpperCase(): column.getColumnName(), destDialect.getQuote()));
					}
					if (i != columns.length - 1) {
						colStrs += ",";
					}
				}
			}
			//给视图添加字段名：VIEWNAME(COLUMN1,COLUMN2) AS SELECT ...
			if(StringUtil.isNotEmpty(colStrs)) {
				// With no columns no list is written, leaving CREATE VIEW name AS body.
				destViewDefinition += " (";
				destViewDefinition += colStrs;
				destViewDefinition += ") ";
			}
		} else {
			// In-place branch: the source text up to and including the first occurrence of the
			// quoted view name is replaced by a new CREATE [OR REPLACE] VIEW head. With a
			// double-quote dialect and destination schema D1, CREATE VIEW "S1"."V1" AS SELECT 1
			// becomes CREATE VIEW "D1"."V1" AS SELECT 1.
			String sourceViewName = sourceTable.getName();
			String sourceQuotViewName = sourceDialect.getQuotedName(sourceViewName);
			if(sourceViewDefinition.contains(sourceQuotViewName)) { 
				pos = sourceViewDefinition.indexOf(sourceQuotViewName);
				//取CREATE VIEW后面的视图的名字，可能带""，可能不带
				String s = sourceViewDefinition.substring(0, pos + sourceQuotViewName.length());
				if(destTable.isReplace()) {
					s = new StringBuilder("CREATE OR REPLACE VIEW ").append(viewName).toString();
				}else {
					s = new StringBuilder("CREATE VIEW ").append(viewName).toString();
				}
				sourceViewDefinition = s + sourceViewDefinition.substring(pos + sourceQuotViewName.length());
			}else {
				// When the quoted name is absent, the first case-insensitive occurrence of the
				// bare name marks the cut point instead.
				pos = sourceViewDefinition.toUpperCase().indexOf(sourceViewName.toUpperCase());
				//取CREATE VIEW后面的视图的名字，可能带""，可能不带
				String s = sourceViewDefinition.substring(0, pos + sourceViewName.length());
				if(destTable.isReplace()) {
					s = new StringBuilder("CREATE OR REPLACE VIEW ").append(viewName).toString();
				}else {
					s = new StringBuilder("CREATE VIEW ").append(viewName).toString();
				}
				sourceViewDefinition = s + sourceViewDefinition.substring(pos + sourceViewName.length());
			}
		}
		// A configured customCompatibilityScript runs in a script engine with the current text
		// bound as sourceDefinition. A non-empty string result replaces the text; an empty result
		// or any exception leaves it unchanged.
		if (StringUtil.isNotEmpty(ObjectStrategyConfigs.getStrategyConfig(strategys,
				ObjectStrategyConfigs.customCompatibilityScript))) {
			try {
				ScriptEngine scriptEngine = ScriptEngineFactory.createScriptEngine();
				// 导入Matcher和Pattern类，以便使用正则替换
				ScriptEngineFactory.setImportClasses(scriptEngine,
						new String[] { "java.util.regex.Matcher", "java.util.regex.Pattern" });
				scriptEngine.put("sourceDefinition", sourceViewDefinition);
				String destDef = (String) scriptEngine.eval(ObjectStrategyConfigs.getStrategyConfig(strategys,
						ObjectStrategyConfigs.customCompatibilityScript));
				if (StringUtil.isNotEmpty(destDef)) {
					sourceViewDefinition = destDef;
				}
			} catch (Exception e) {
			}
		}
		// With upper-casing on, quoted identifiers go through StringUtil.replaceAllToUpperCase.
		// Bracketed ones are handled for a SQLSERVER source and backticked ones for a
		// DataSourceType.MYSQL source. Double-quoted ones are handled for every source other than
		// MYSQL, which includes SQLSERVER.
		if (toUpperCase ) {
			if(sourceType == DataSourceType.SQLSERVER) {
				sourceViewDefinition = StringUtil.replaceAllToUpperCase(sourceViewDefinition, "\\[[^\\[\\]]+\\]", false);
			}
			if(sourceType == DataSourceType.MYSQL) {
				sourceViewDefinition = StringUtil.replaceAllToUpperCase(sourceViewDefinition, "`[^`]+`", false);
			}else {
				sourceViewDefinition = StringUtil.replaceAllToUpperCase(sourceViewDefinition, "\"[^\"]+\"", false);
			}
		}
		// For a DM7 destination, backticks from MYSQL, JDBC and ODBC sources become double quotes.
		// This runs after the upper-casing pass that matched backticks.
		if ((sourceType == DataSourceType.MYSQL 
				|| sourceType == DataSourceType.JDBC || sourceType == DataSourceType.ODBC) && destType == DataSourceType.DM7) {
			// 定义中的反单引号需要替换为双引号
			sourceViewDefinition = sourceViewDefinition.replaceAll("`", "\"");
		}
		// Every bracket character in the text is replaced with a double quote, so [Order] becomes
		// "Order".
		if ((sourceType == DataSourceType.SQLSERVER || sourceType == DataSourceType.JDBC ||
				sourceType == DataSourceType.ODBC) && destType == DataSourceType.DM7) {
			// 将中括号改为双引号
			sourceViewDefinition = sourceViewDefinition.replaceAll("\\[", "\"");
			sourceViewDefinition = sourceViewDefinition.replaceAll("]", "\"");
		}
		
		//拼接被解析过的新视图定义 
		if(StringUtil.isNotEmpty(viewBody)) {
			// Fresh-head branch: the head and column list are joined to the body, and a check
			// option, when present, is appended with a single terminating semicolon.
			destViewDefinition += (this.viewBodyContainAs() ? " " : " \nAS \n") + sourceViewDefinition;
			String checkOption = getCheckOptionStr(sourceTable);
			if(StringUtil.isEmpty(checkOption)) {
				return destViewDefinition;
			}else {
				//如果有些视图定义本身就带分号的，那么需要删除该分号，
				//否则就会出现两个分号，这样会影响后续的兼容性脚本等用到视图定义的逻辑
				if(destViewDefinition.trim().endsWith(";")) {
					destViewDefinition = destViewDefinition.trim();
					destViewDefinition = destViewDefinition.substring(0, destViewDefinition.length() - 1);
				}	
				// The result ends with a semicolon only when a check option was added; otherwise
				// the body keeps its own ending.
				destViewDefinition += checkOption + ";";
				return destViewDefinition;
			}			
		}else {
			// For a DM7 destination without schema qualification, the schema statement is prefixed
			// and the text returned at once, so no check option is appended on this path.
			if(!Constant.WITH_SCHEMA_WHEN_CREATE && destType == DataSourceType.DM7) {
				return destDialect.getSchemaDefinition(destTable.getSchemaName()) + StringUtil.LINE_SEPARATOR + sourceViewDefinition;
			}
			String checkOption = getCheckOptionStr(sourceTable);
			if(StringUtil.isEmpty(checkOption)) {
				return sourceViewDefinition;
			}else {
				// Same trailing-semicolon handling as the fresh-head branch, so the check clause
				// comes before a single final semicolon.
				if(sourceViewDefinition.trim().endsWith(";")) {
					sourceViewDefinition = sourceViewDefinition.trim();
					sourceViewDefinition = sourceViewDefinition.substring(0, sourceViewDefinition.length() - 1);
				}
				sourceViewDefinition += checkOption + ";";
				return sourceViewDefinition;
			}	
		}
	}
	
	/**
	 * 获取目的序列的定义
	 * 
	 * @param sourceSequence
	 *            源序列
	 * @param destSequence
	 *            目的序列
	 * @return String
	 */
	public String getDestSequenceDefinition(
			Sequence sourceSequence, Sequence destSequence) {	
		//需要时把序列名转为大写
		if(transformer.getMetaData().isDestObjectNameToUpperCase()){
			destSequence.setName(destSequence.getName().toUpperCase());
		}
		// Produces one clause per line with no terminating semicolon: CREATE SEQUENCE, INCREMENT
		// BY, START WITH, then MAXVALUE and MINVALUE only when the source defined them, then
		// CYCLE, CACHE [n] and ORDER as flagged. With increment 1, start 1, no bounds and a cache
		// of 20, the four lines are the CREATE, INCREMENT BY 1, START WITH 1 and CACHE 20. The
		// destination sequence's name has already been upper-cased in place when the flag is set.
		String sequenceName = transformer.getDestDialect().getFullObjectName(null,destSequence.getSchemaName(), destSequence.getName());
		StringBuilder sequenceDefinition = new StringBuilder();
		// With schema qualification disabled, the schema statement comes first and the sequence is
		// named without schema.
		if(!Constant.WITH_SCHEMA_WHEN_CREATE) {
			sequenceDefinition.append(transformer.getDestDialect().getSchemaDefinition(destSequence.getSchemaName()));
			sequenceDefinition.append(StringUtil.LINE_SEPARATOR);
			sequenceName = transformer.getDestDialect().getFullObjectName(null,null, destSequence.getName());
		}
		sequenceDefinition.append("CREATE SEQUENCE ").append(sequenceName);
		
		// The clamped increment and bounds feed START WITH and CACHE even when the bounds
		// themselves are not written, so start and cache stay inside the default range.
		long increment = getDestSequenceIncrement(sourceSequence);
		String maxValue =  getDestSequenceMaxValue(sourceSequence);//目的最大值使用源最大值，当源最大值不存在或者不适用的时候，使用默认值
		String minValue =  getDestSequenceMinValue(sourceSequence);
		
		sequenceDefinition.append(StringUtil.LINE_SEPARATOR);
		sequenceDefinition.append("INCREMENT BY ").append(increment);
		
		//根据起始值类型计算start 
		sequenceDefinition.append(StringUtil.LINE_SEPARATOR);
		sequenceDefinition.append("START WITH ").append(getDestSequenceStart(sourceSequence, destSequence, minValue, maxValue,increment));
		
		// Tested on the source value, not on the computed one: a sequence with no source MAXVALUE
		// gets no MAXVALUE clause although maxValue holds a default.
		if(StringUtil.isNotEmpty(sourceSequence.getMaxValue())) {
			sequenceDefinition.append(StringUtil.LINE_SEPARATOR);
			sequenceDefinition.append("MAXVALUE ").append(maxValue);
		}
		if (StringUtil.isNotEmpty(sourceSequence.getMinValue())) {
			sequenceDefinition.append(StringUtil.LINE_SEPARATOR);
			sequenceDefinition.append("MINVALUE ").append(minValue);
		}
		
		if (sourceSequence.isCycle()) {
			sequenceDefinition.append(StringUtil.LINE_SEPARATOR)
			.append("CYCLE");
		}
		// CACHE is written without a number when caching is on but the source gives no cache size.
		// When a size exists, getDestSequenceCache clamps it to what the bounds and increment
		// allow.
		if (sourceSequence.isCache()) {
			sequenceDefinition.append(StringUtil.LINE_SEPARATOR)
			.append("CACHE");
			//根据cache的取值范围调整cache大小
			if(StringUtil.isNotEmpty(sourceSequence.getCacheExp())){
				long cahce = getDestSequenceCache(maxValue, minValue,increment,sourceSequence.getCacheExp());
				sequenceDefinition.append(" ").append(cahce);
			}
		}
		if(sourceSequence.isOrder()) {
			sequenceDefinition.append(StringUtil.LINE_SEPARATOR).append("ORDER");
		}
		return sequenceDefinition.toString();
	}
	
	/**
	 * 获取目的序列Increment
	 * 
	 * @param sourceSequence
	 *            源序列
	 * @return long
	 */
	public long getDestSequenceIncrement(Sequence sourceSequence) {
		// Converts the text increment to a long limited to -1000000 .. 1000000. 5000000 becomes
		// 1000000 and -2000000 becomes -1000000. Text that parseLong rejects, such as a value
		// beyond the long range, takes the limit matching its leading sign. Zero stays 0. The
		// source increment must be non-null, since startsWith is called on it on every path.
		long increment = 0;
		try {
		    increment = Long.parseLong(sourceSequence.getIncrement());
		}catch (Exception e) {
			//如果转换失败，说明源端increment为超大字符串，则按步长的正负给一个最大increment
			if(sourceSequence.getIncrement().startsWith("-")) {
				// A value with a leading minus that cannot be parsed gets the negative limit; any
				// other unparsable text gets the positive one.
				increment = -1000000L;
			}else {
				increment = 1000000L;
			}
		}
		//步长限制在[-1000000, 1000000]范围内
		if(!sourceSequence.getIncrement().startsWith("-") && increment > 1000000L) {
			increment = 1000000L;
		}
		if(sourceSequence.getIncrement().startsWith("-") && increment < -1000000L) {
			increment = -1000000L;
		}
		return increment;
	}
	
	/**
	 * 获取目的序列MaxValue
	 * 
	 * @param sourceSequence
	 *            源序列
	 * @return String
	 */
	public String getDestSequenceMaxValue(Sequence sourceSequence) {
		// Returns the source MAXVALUE text unchanged when it lies within the long range; otherwise
		// it returns a default chosen by the increment's sign. Empty with increment 1 gives
		// 9223372036854775807, empty with increment -1 gives -1, and 99999999999999999999 gives
		// 9223372036854775807. Values below Long.MIN_VALUE become -1.
		String maxValue = sourceSequence.getMaxValue();
		//如果长度底层用long存放，最大范围（-9223372036854775808到9223372036854775807），那么对于超大的字符串，就认为是不合法的
		if (StringUtil.isEmpty(maxValue)) {
			if(sourceSequence.getIncrement().startsWith("-")) {
				maxValue = DMSEQ_MAXVALUE_DESC;
			}else {
				maxValue = DMSEQ_MAXVALUE_ASC;
			}
		} else {
			try {
				// The second test reads the value left by the first, so a replaced value is also
				// checked against the lower bound.
				if (new BigDecimal(maxValue).compareTo(new BigDecimal(DMSEQ_MAXVALUE_ASC)) > 0) {
					maxValue = DMSEQ_MAXVALUE_ASC;
				}
				if (new BigDecimal(maxValue).compareTo(new BigDecimal(DMSEQ_MINVALUE_DESC)) < 0) {
					maxValue = DMSEQ_MAXVALUE_DESC;
				}
			}catch (Exception e) {
				//如果转换失败，说明源端max_value为超大字符串,则按步长的正负给一个最大max_value
				if(sourceSequence.getIncrement().startsWith("-")) {
					// Non-numeric text reaches this branch through the BigDecimal constructor and
					// gets the default for the increment's sign.
					maxValue = DMSEQ_MAXVALUE_DESC;
				}else {
					maxValue = DMSEQ_MAXVALUE_ASC;
				}
			}
		}
		return maxValue;
	}

	/**
	 * 获取目的序列MinValue
	 * 
	 * @param sourceSequence
	 *            源序列
	 * @return String
	 */
	public String getDestSequenceMinValue(Sequence sourceSequence) {
		// Mirror of getDestSequenceMaxValue for the lower bound. Empty gives 1 for ascending and
		// -9223372036854775808 for descending sequences. Values above Long.MAX_VALUE become 1, and
		// values below Long.MIN_VALUE become -9223372036854775808.
		String minValue = sourceSequence.getMinValue();
		//如果长度底层用long存放，最大范围（-9223372036854775808到9223372036854775807），那么对于超大的字符串，就认为是不合法的
		if (StringUtil.isEmpty(minValue)) {
			if(sourceSequence.getIncrement().startsWith("-")) {
				minValue = DMSEQ_MINVALUE_DESC;
			}else {
				minValue = DMSEQ_MINVALUE_ASC;
			}
		} else {
			try {
				if (new BigDecimal(minValue).compareTo(new BigDecimal(DMSEQ_MAXVALUE_ASC)) > 0) {
					minValue = DMSEQ_MINVALUE_ASC;
				}
				if (new BigDecimal(minValue).compareTo(new BigDecimal(DMSEQ_MINVALUE_DESC)) < 0) {
					minValue = DMSEQ_MINVALUE_DESC;
				}
			}catch (Exception e) {
				//如果转换失败，说明源端Min_value为超大字符串,则按步长的正负给一个最大Min_value
				if(sourceSequence.getIncrement().startsWith("-")) {
					minValue = DMSEQ_MINVALUE_DESC;
				}else {
					minValue = DMSEQ_MINVALUE_ASC;
				}
			}
		}
		return minValue;
	}
	
	/**
	 * 获取目的序列start
	 * 
	 * @param sourceSequence
	 *            源序列
	 * @param destSequence
	 *            目的序列
	 * @return String
	 */
	public String getDestSequenceStart(Sequence sourceSequence,Sequence destSequence, String minValue,String maxValue,long increment) {
        // Picks the start by the destination's start-with type, then clamps it to [minValue,
        // maxValue], which must be numeric text as the two getters above return. START_WITH_NEXT
        // takes the current value, else the last number, else the source start, and adds the
        // increment: current 10 with increment 2 gives 12. START_WITH_LAST_NUMBER uses the last
        // number when present. longValue truncates 1.5 to 1, and a start of 0 with minimum 1
        // becomes 1.
        String start = sourceSequence.getStart();
        //如果是转换到下一个值的时候
       if(destSequence.getStartWithType() == Sequence.START_WITH_NEXT) {
	        	String curValue = sourceSequence.getCurValue();
	        	if(StringUtil.isEmpty(curValue) ) {
	        		curValue = sourceSequence.getLastNumber();
	        	}
	        	if(StringUtil.isEmpty(curValue)) {
	        		curValue = start;
	        	}
	        	// With no current value, last number or start, the empty or null value is returned
	        	// as it is.
	        	if(StringUtil.isEmpty(curValue))return curValue; //没有可用的值时直接返回
	        	BigDecimal bigDecimal = new BigDecimal(curValue);
				bigDecimal = bigDecimal.add(new BigDecimal(increment));
				start = bigDecimal.toPlainString();
        }
		//lastnumber和start with无需额外计算，直接把原值写过去
        if(destSequence.getStartWithType() == Sequence.START_WITH_LAST_NUMBER)
        	if(StringUtil.isNotEmpty(sourceSequence.getLastNumber()))
        		start = sourceSequence.getLastNumber();
       	// Other start types keep the source start; an empty one is returned without clamping.
       	if(StringUtil.isEmpty(start))return start;//没有可用的值时直接返回
		//START_WITH_CUR的时候，需要判断下值是否合法，非法调整为合法
		//START_WITH_NEXT的时候，需要判断nextval值的合法性
        BigDecimal preDecimal = new BigDecimal(start);
		BigDecimal minDecimal = new BigDecimal(minValue);
		BigDecimal maxDecimal = new BigDecimal(maxValue);
		// 如果cur太大或太小，则cur置为最大值或最小值
        long curValue=0;
        if (preDecimal.compareTo(minDecimal)<0) {
        	// 如果cur太小
        	curValue = minDecimal.longValue();
        }else if(preDecimal.compareTo(maxDecimal)>0) {
        	// 如果cur太大
        	curValue = maxDecimal.longValue();
		}else {
			curValue = preDecimal.longValue();
		}
        return String.valueOf(curValue);
	}
	
	/**
	 * 获取目的序列cache的大小
	 * 
	 * @return long
	 */
	public long getDestSequenceCache(String maxValue, String minValue,long increment,String cacheExp) {
			// Computes the largest usable cache as min(50000, |floor((max - min) / increment)|).
			// It then clamps cacheExp into [2, that maximum], applying the lower bound last so
			// that it wins. Max 100, min 1 and increment 10 give floor(99 / 10) = 9, so a request
			// of 20 becomes 9. Max 1 and min 1 give 0, and the result is 2. The increment must be
			// non-zero and cacheExp must parse as a long.
			long maxCache;
			BigDecimal maxCacheDecimal = new BigDecimal(maxValue).subtract(new BigDecimal(minValue));
			// ROUND_FLOOR rounds towards negative infinity, so with a negative increment 99 / -10
			// gives -10 and its absolute value 10.
			maxCacheDecimal = maxCacheDecimal.divide(new BigDecimal(increment), 0, BigDecimal.ROUND_FLOOR);
			maxCacheDecimal = maxCacheDecimal.abs();
			//转换后的cache范围为[2, min(50000, (maxvalue-minvalue)/increment)]
			maxCache = 50000;
			if(maxCacheDecimal.compareTo(new BigDecimal(maxCache)) < 0) {
				maxCache = maxCacheDecimal.longValue();
			}
			long cache = Long.parseLong(cacheExp);
			if(cache > maxCache)
				cache=maxCache;
			//把负数或1调整为最小值2
			if(cache < 2)
				cache=2;
		return cache;
	}
	
	/**
	 * 获取目的同义词定义
	 * 
	 * @param sourceSynonym
	 *            源同义词
	 * @param destSynonym
	 *            目的同义词
	 * @return String
	 */
	public String getDestSynonymDefinition(BaseItem item,Synonym sourceSynonym, Synonym destSynonym) {
		// Builds CREATE [OR REPLACE] [PUBLIC] SYNONYM name FOR target [@"link"]. The destination
		// synonym is renamed to upper case with the flag and its catalog is cleared, so the
		// caller's object changes. The PUBLIC keyword depends on the source synonym's type, while
		// the target-schema rule below depends on the item type.
		if(transformer.getMetaData().isDestObjectNameToUpperCase()){
			destSynonym.setName(destSynonym.getName().toUpperCase());
		}
		//同义词名不带catalog
		destSynonym.setCatalogName(null);
		String synonymName = destDialect.getFullObjectName(destSynonym);
		StringBuilder synonymDefinition = new StringBuilder();
		if(sourceSynonym.getType()==ItemType.SYNONYM_PUBLIC) {
			if(destSynonym.isReplace()) {
				synonymDefinition.append("CREATE OR REPLACE PUBLIC SYNONYM ");
			}else {
				synonymDefinition.append("CREATE PUBLIC SYNONYM ");
			}
		}else {
			// Only private synonyms get the schema statement and a bare name when schema
			// qualification is off; public ones keep the name from getFullObjectName.
			if(!Constant.WITH_SCHEMA_WHEN_CREATE) {
				synonymDefinition.append(destDialect.getSchemaDefinition(destSynonym.getSchemaName()));
				synonymDefinition.append(StringUtil.LINE_SEPARATOR);
				synonymName = destDialect.getFullObjectName(null,null, destSynonym.getName());
			}
			if(destSynonym.isReplace()) {
				synonymDefinition.append("CREATE OR REPLACE SYNONYM ");
			}else {
				synonymDefinition.append("CREATE SYNONYM ");
			}
			
		}
		
		synonymDefinition.append(synonymName);

		String objectSchemaName = sourceSynonym.getObjectSchemaName();
		// Target schema: a private synonym points into the destination synonym's schema unless
		// synonymKeepObjectSchema is set. A public one keeps the source target schema unless
		// synonymConfigObjectSchema supplies another, and synonymKeepObjectSchema takes precedence
		// over that setting.
		if (item.getItemType() == ItemType.SYNONYM_PRIVATE) { // 同义词
			if (item != null && item.contain(ObjectStrategyConfigs.synonymKeepObjectSchema)) {
				objectSchemaName = sourceSynonym.getObjectSchemaName();
			} else {
				objectSchemaName = destSynonym.getSchemaName();
			}
		} else if (item.getItemType() == ItemType.SYNONYM_PUBLIC) { // 公有同义词
			if (item != null && item.contain(ObjectStrategyConfigs.synonymKeepObjectSchema)) {
				objectSchemaName = sourceSynonym.getObjectSchemaName();
			} else if (item != null && item.getStrategyConfig(ObjectStrategyConfigs.synonymConfigObjectSchema) != null) {
				objectSchemaName = item.getStrategyConfig(ObjectStrategyConfigs.synonymConfigObjectSchema);
			}
		}

		String objectName = destDialect.getFullObjectName(
				sourceSynonym.getObjectCatalogName(), objectSchemaName,
				sourceSynonym.getObjectName());
		synonymDefinition.append(" FOR ").append(objectName);
		// A non-empty database link is appended after @ inside double quotes.
		if(StringUtil.isNotEmpty(sourceSynonym.getDbLink())){
			synonymDefinition.append(new StringBuilder(" @\"").append(sourceSynonym.getDbLink()).append("\"").toString());
		}
		return synonymDefinition.toString();
	}
	
	/**
	 * Emits CREATE [OR REPLACE] DIRECTORY name as 'path'. Single quotes in the source path go
	 * through SQLUtil.processSingleQuoteOfName before the path is wrapped. Upper-casing and the
	 * cleared catalog are applied to the caller's destination directory.
	 */
	public String getDestDirectoryDefinition(Directory sourceDirectory, Directory destDirectory) {
		if(transformer.getMetaData().isDestObjectNameToUpperCase()){
			destDirectory.setName(destDirectory.getName().toUpperCase());
		}
		//目录名不带catalog
		destDirectory.setCatalogName(null);
		String directoryName = destDialect.getFullObjectName(destDirectory);
		StringBuilder directoryDefinition = new StringBuilder();
		if(destDirectory.isReplace()) {
			directoryDefinition.append("CREATE OR REPLACE  DIRECTORY ");
		}else {
			directoryDefinition.append("CREATE DIRECTORY ");
		}		
		directoryDefinition.append(directoryName);
		directoryDefinition.append(" as '").append(SQLUtil.processSingleQuoteOfName(sourceDirectory.getPath())).append("'");
		return directoryDefinition.toString();
	}
	
	/**
	 * Emits CREATE [OR REPLACE] CONTEXT name using object. The object is named from the
	 * destination context's catalog together with the source context's object schema and name, so
	 * that schema is not mapped here.
	 */
	public String getDestContextDefinition(Context sourceContext, Context destContext) {
		if(transformer.getMetaData().isDestObjectNameToUpperCase()){
			destContext.setName(destContext.getName().toUpperCase());
		}
		String contextName = destDialect.getFullObjectName(destContext);
		StringBuilder contextDefinition = new StringBuilder();
		if(destContext.isReplace()) {
			contextDefinition.append("CREATE OR REPLACE  CONTEXT ");
		}else {
			contextDefinition.append("CREATE CONTEXT ");
		}		
		contextDefinition.append(contextName);
		contextDefinition.append(" using ").append(destDialect.getFullObjectName(destContext.getCatalogName(), sourceContext.getObjSchemaName(), sourceContext.getObjName()));
		return contextDefinition.toString();
	}
	
	/**
	 * 获取目的存储过程定义
	 * 
	 * @param sourceProc
	 *            源存储过程
	 * @param destProc
	 *            目的存储过程
	 * @return String
	 */
	public String getDestProcedureDefinition(BaseItem item,Procedure sourceProc,
			Procedure destProc, List<StrategyConfig> strategys) {
		// Returns null in this class; getDestCreateDefinition appends the result for PROCEDURE and
		// FUNCTION items as it is.
		return null;
	}
	
	//目的为达梦7且配置了强制deterministic时，为函数加上DETERMINISTIC关键字
	protected String addDeterministicForDmFun(String def,List<StrategyConfig> strategys) {
		// Inserts DETERMINISTIC into a function definition only for a Dm7Dialect destination with
		// forceDeterministic configured. dm.Parser parses the text, and the keyword goes at the
		// offset where the parsed func_action starts; for a pipelined function it goes before the
		// last pipelined ahead of that offset. Already deterministic functions, parse failures and
		// any other exception return the input unchanged.
		if(!(this.getDestDialect() instanceof Dm7Dialect)) {
			return def;
		}
		if(!ObjectStrategyConfigs.contain(strategys, ObjectStrategyConfigs.forceDeterministic)) {
			return def;	
		}
		try {
			Parser parser = new Parser(def);
			npar_root_t root = parser.parse();
			// The cast expects a single create-procedure statement; any other parse result throws
			// and falls to the unchanged return.
			npar_create_proc_stmt_t stmt = ((npar_stmt_t)root.single).info.create_proc_stmt;
			if(stmt.isDeterministic()) { //已经是deterministic
				return def;
			}
			int offset = stmt.func_action.startPosition.getOffset();
			StringBuilder newDef = new StringBuilder();
			String head = def.substring(0, offset);
			//只在pipelined前面加deterministic
			if(stmt.pipelined_flag) {
				// Lower-casing keeps the string length, so the index found in the lower-cased copy
				// is also valid in the original head.
				int pipelinedIndex = head.toLowerCase().lastIndexOf("pipelined");
				newDef.append(head.substring(0, pipelinedIndex));
				newDef.append(" DETERMINISTIC ");
				newDef.append(head.substring(pipelinedIndex));
			}else {
				// Without pipelined, the keyword and a line separator go directly before the
				// function action: head + " DETERMINISTIC " + line separator + the rest.
				newDef.append(head);
				newDef.append(" DETERMINISTIC ").append(StringUtil.LINE_SEPARATOR);
			}
			newDef.append(def.substring(offset));
			return newDef.toString();
		}catch(Exception e) {
			return def;
		}
	}

	/**
	 * 获取目的包定义
	 * 
	 * @param sourcePackage
	 *            源包
	 * @param destPackage
	 *            目的包
	 * @param isPackageBody
	 *            是否包体
	 * @return String
	 */
	public String getDestPackageDefinition(DMPackage sourcePackage,
			DMPackage destPackage, boolean isPackageBody, List<StrategyConfig> strategys) {
		// Returns null in this class; getDestCreateDefinition calls it twice for a package, first
		// for the specification and then for the body.
		return null;
	}
	
	//详细信息参考addDeterministicForDmFun方法
	protected String addDeterministicForDmPkgFun(String def,List<StrategyConfig> strategys) {
		// Package form of addDeterministicForDmFun: each non-deterministic function in the parsed
		// package gets DETERMINISTIC. The functions are walked in order and the text between them
		// is copied using a running start offset, so the parser's function positions must be
		// ascending and non-overlapping.
		if(!(this.getDestDialect() instanceof Dm7Dialect)) {
			return def;
		}
		if(!ObjectStrategyConfigs.contain(strategys, ObjectStrategyConfigs.forceDeterministic)) {
			return def;	
		}
		try {
			Parser parser = new Parser(def);
			npar_root_t root = parser.parse();
			npar_create_package_stmt_t stmt = ((npar_stmt_t)root.single).info.create_package_stmt;
			List<npar_cpkg_def_proc_t> funList = stmt.getFunList();
			// A package without functions is returned untouched.
			if(funList == null || funList.size()==0) {//无函数
				return def;
			}
			StringBuilder newDef = new StringBuilder();
			int start = 0;
			for (npar_cpkg_def_proc_t fun : funList) {
				// Skipping leaves start where it was, so this function's text is copied as part of
				// the next gap or of the final tail.
				if(fun.deterministic_flag) { //已经是deterministic
					continue;
				}
				int offset = fun.startPosition.getOffset();
				newDef.append(def.substring(start, offset));
				String funDef = def.substring(offset,fun.endPosition.getOffset());
				//只在pipelined前面加deterministic
				if(fun.pipelined_flag) {
					int pipelinedIndex = funDef.toLowerCase().lastIndexOf("pipelined");
					newDef.append(funDef.substring(0, pipelinedIndex));
					newDef.append(" DETERMINISTIC ");
					newDef.append(funDef.substring(pipelinedIndex));
				}else {
					// For a non-pipelined function the keyword is placed before the last semicolon
					// of its slice: FUNCTION f RETURN INT; becomes FUNCTION f RETURN INT
					// DETERMINISTIC ; followed by a line separator.
					newDef.append(funDef.substring(0, funDef.lastIndexOf(";")));
					newDef.append(" DETERMINISTIC ").append(";").append(StringUtil.LINE_SEPARATOR);
				}
				start = fun.endPosition.getOffset();
			}
			// The text after the last rewritten function is copied unchanged.
			newDef.append(def.substring(start));
			return newDef.toString();
		}catch(Exception e) {
			return def;
		}
	}

	/**
	 * 获取目的类定义
	 * 
	 * @param sourceClass
	 *            源类
	 * @param destClass
	 *            目的类
	 * @param isClassBody
	 *            是否类体
	 * @return String
	 */
	public String getDestClassDefinition(DMClass sourceClass,
			DMClass destClass, boolean isClassBody) {
		// Returns null in this class; for CLASS items getDestCreateDefinition appends the header
		// call and then the body call.
		return null;
	}
	
	/**
	 * 获取目的类型定义
	 * 
	 * @param sourceType
	 *            源类型
	 * @param destType
	 *            目的类型
	 * @param isTypeBody
	 *            是否类型体
	 * @return String
	 */
	public String getDestTypeDefinition(DMType sourceType,
			DMType destType, boolean isTypeBody) {
		// Returns null in this class; TYPE items use it the same way as getDestClassDefinition.
		return null;
	}
	
	/**
	 * 获取目的触发器定义，使用随机的触发器的名字
	 * 
	 * @param sourceTrigger
	 *            源触发器
	 * @param destTrigger
	 *            目的触发器
	 * @return String
	 */
	public String getDestTriggerDefinitionWithRandomName(BaseItem item,Trigger sourceTrigger,
			Trigger destTrigger) {
		// The name from Constant.getDtsName is upper-cased when the flag is set and then passed to
		// getDestTriggerDefinition as the explicit trigger name.
		String randomName = Constant.getDtsName(destTrigger.getName(), false); 
		boolean toUpperCase = transformer.getMetaData().isDestObjectNameToUpperCase();
		if (toUpperCase) {
			randomName = randomName.toUpperCase();
		}
		return getDestTriggerDefinition(item,sourceTrigger, destTrigger, randomName);
	}
	
	
	/**
	 * 获取目的触发器定义
	 * 
	 * @param sourceTrigger
	 *            源触发器
	 * @param destTrigger
	 *            目的触发器
	 * @param triggerName
	 *            触发器名字
	 * @return String
	 */
	public String getDestTriggerDefinition(BaseItem item,Trigger sourceTrigger,
			Trigger destTrigger, String triggerName) {
		// Returns null in this class; getDestCreateDefinition calls it with a null name, so the
		// trigger keeps its own name.
		return null;
	}
	
	/**
	 * 获取目的触发器
	 * 
	 * @param sourceTriggers
	 *            源触发器
	 * @param destTable
	 *            目的表
	 * @return Trigger[]
	 */
	public Trigger[] getDestTriggers(Trigger[] sourceTriggers,
			Table destTable) {
		// Returns null in this class.
		return null;
	}
	
	/**
	 * 获取目的物化视图定义
	 * 
	 * @param sourceMView
	 *            源物化视图
	 * @param destMview
	 *            目的物化视图
	 * @return String
	 */
	public String getDestMViewDefinition(MView sourceMView,
			MView destMview) {
		// Returns null in this class; getDestCreateDefinition appends it for MVIEW items before
		// any comment statement.
		return null;
	}

	/**
	 * 获取目的物化视图存储属性
	 *
	 * @param destMview        目的物化视图
	 * @return String
	 */
	public String getDestMViewStorageDefinition(MView destMview) {
		// Renders the destination materialised view's storage option as storage(initial i, next n,
		// minextents m, fillfactor f[, on "group"]). Double quotes in the file group are escaped
		// through SQLUtil.processDoubleQuoteOfName. Without an option the result is an empty
		// string, so a caller can append it unconditionally.
		StringBuilder sql = new StringBuilder();
		StorageOption storageOption = destMview.getMviewStorageOption();
		if (storageOption != null) {
			sql.append(new StringBuilder("storage(initial ").append(storageOption.getInitial()).toString());
			sql.append(new StringBuilder(", next ").append(storageOption.getNext()).toString());
			sql.append(new StringBuilder(", minextents ").append(storageOption.getMinExtents()).toString());
			sql.append(new StringBuilder(", fillfactor ").append(storageOption.getFillFactor()).toString());
			String ts = storageOption.getFileGroup();
			if (StringUtil.isNotEmpty(ts)) {				
				sql.append(new StringBuilder(", on \"").append(SQLUtil.processDoubleQuoteOfName(ts)).append("\"").toString());
			}
			sql.append(")");
		}

		return sql.toString();
	}
	
	//构造目的检查定义
	public String getDestCheckDefinition(Table sourceTable, Table destTable) {
		// Builds a table's inline check clause from the source constraints, one tab-indented
		// CHECK(expr), optionally followed by ENABLE or DISABLE, per line with commas between.
		// Null constraints and those without check text are skipped. Two checks A>0 and B<5 give
		// two such lines joined by a comma and a line break. The result is null when the source
		// has no constraints, and empty when all were skipped. destTable is not read.
		CheckConstraint[] checks = sourceTable.getCheckConstraints();
		if(checks != null && checks.length > 0) {
			StringBuilder checkClause = new StringBuilder();
			for (CheckConstraint check : checks) {
				if(check == null) {
					continue;
				}
				String checkInfo = check.getCheckInfo();
				if(checkInfo == null) {
					continue;
				}
				// The expression passes through getDestCheckInfo, so column names in it are quoted
				// and cased as in the destination.
				checkClause.append("\tCHECK(").append(getDestCheckInfo(sourceTable, check)).append(")");
				Boolean valid = check.getValid();
				if (valid != null) {
					checkClause.append(valid.booleanValue() ? " ENABLE " : " DISABLE ");
				}
				checkClause.append(",\n");
			}
			// Only the final two characters, the comma and line break after the last constraint,
			// are cut.
			int length1 = checkClause.length();
			if (length1 > 2) {
				checkClause.replace(length1 - 2, length1, "");
			}
			return checkClause.toString();
		}
		return null;
	}
	
	/**
	 * 获取目的字段列表
	 * 
	 * @param sourceColumns
	 *            源字段列表
	 * @return Column[]
	 */
	public Column[] getDestColumns(BaseItem transformItem,Column[] sourceColumns) {
		// One destination column per source column, in the same order; sourceColumns must be
		// non-null.
		int colsLength = sourceColumns.length;
		Column[] destColumns = new Column[colsLength];
		Column sourceColumn = null;
		for (int i = 0; i < colsLength; i++) {
			sourceColumn = sourceColumns[i];
			destColumns[i] = getDestColumn(transformItem,sourceColumn);
		}
		return destColumns;
	}
	
	/**
	 * 获取目的字段
	 * 
	 * @param sourceColumn
	 *            源字段
	 * @return Column
	 */
	public Column getDestColumn(BaseItem transformItem,Column sourceColumn) {
		// Derives one destination column. The type comes, in priority order, from the task's data
		// type mappings, the global mappings, then getDestTypeName, and the type code comes from
		// the destination dialect. Default value, precision and scale are recomputed unless a
		// configured mapping already fixed them. The remaining flags are copied from the source,
		// and matching warning rules are recorded on the item.
		Column destColumn = new Column();
		
		BaseMetaData metaData = transformer.getMetaData();
		
		boolean toUpperCase = metaData.isDestObjectNameToUpperCase();
		destColumn.setColumnName(toUpperCase ? sourceColumn.getColumnName()
				.toUpperCase() : sourceColumn.getColumnName());
		destColumn.setChar(sourceColumn.isChar());
		int sourceColumnType = sourceColumn.getColumnType();
		String sourceColumnTypeName = sourceColumn.getColumnTypeName();
		int sourcePrecision = sourceColumn.getPrecision();
		int sourceScale = sourceColumn.getScale();
		String destColumnTypeName = null;
		int destPrecision = 0;

		// 传输任务级的数据类型映射相关配置
		List<DataTypeMapping> transformMappings = null;

		if (metaData instanceof TransformerMetaData) {
			transformMappings = ((TransformerMetaData) metaData).getTransformDataTypeMappings();
		}

		// getDestTypeNameFromUserMapping sets the column's type name to null when no mapping
		// matches, which is how a miss falls through to the next source of types.
		if (transformMappings != null){
			getDestTypeNameFromUserMapping(transformItem, destColumn, sourceColumn, transformMappings);
			destColumnTypeName = destColumn.getColumnTypeName();
			destPrecision = destColumn.getPrecision();
		}

		List<DataTypeMapping> globalMappings = null;

		if (metaData instanceof TransformerMetaData) {
			globalMappings = ((TransformerMetaData) metaData).getGlobalDataTypeMappings();
		}
		if (destColumnTypeName == null && globalMappings != null) {
			getDestTypeNameFromUserMapping(transformItem, destColumn, sourceColumn, globalMappings);
			destColumnTypeName = destColumn.getColumnTypeName();
			destPrecision = destColumn.getPrecision();
		}
		
		//如果没有找到，才使用默认的目的类型
		if (destColumnTypeName == null) {
			destColumnTypeName = this.getDestTypeName(sourceColumnType, sourceColumnTypeName, sourcePrecision,
					sourceScale,sourceColumn.isIdentity());
			// Only source columns typed JSON or JSONB get the check flag, and only when
			// forceJsonCheck is overridden to return true.
			if (forceJsonCheck()) {
				if ("JSON".equalsIgnoreCase(sourceColumn.getColumnTypeName())
						|| "JSONB".equalsIgnoreCase(sourceColumn.getColumnTypeName())) {
					destColumn.setForceJsonCheck(true);
				}
			}
			// STRUCT (object) type names are upper-cased with the flag; otherwise each unquoted
			// part is double-quoted, so s1.point becomes "s1"."point".
			if (sourceColumn.getColumnType() == Types.STRUCT && StringUtil.isNotEmpty(destColumnTypeName)) {
				if (toUpperCase) {
					destColumnTypeName = destColumnTypeName.toUpperCase();
				} else {
					destColumnTypeName = parseAndAddQuoteForObject(destColumnTypeName);
				}
			}
		}


		if (destColumnTypeName == null) {
			destColumn.setColumnType(sourceColumnType);
			destColumn.setColumnTypeName(sourceColumnTypeName);
		} else {
			destColumn.setColumnType(this.destDialect.getTypeCode(
					destColumnTypeName, sourceColumn.getColumnType()));
			// Object types other than geometry types move to the destination table's schema unless
			// keepColumnSchema is set. With arrIndex 2, a two-part schema.type name has its schema
			// replaced and a one-part name gets the schema put in front.
			if (destColumn.getColumnType() == Types.STRUCT && !destDialect.isGeoType(destColumnTypeName) && !transformItem.contain(ObjectStrategyConfigs.keepColumnSchema)) {
				destColumnTypeName = this.replaceSchema(transformItem, destColumnTypeName, destColumn, 2);
			}
			destColumn.setColumnTypeName(destColumnTypeName);	
		}
		
		//设置字段的默认值
		if (metaData instanceof TransformerMetaData) {
            // 配置了映射的话使用映射中配置的列信息
            List<DataTypeMapping> dataTypeMappings = ((TransformerMetaData)metaData).getConfig().getStrategyConfig(GlobalStrategyConfigs.dataTypeMappings);
            // 没有配置映射或者（配置了映射，但是精度是不转换的）重新设置精度和默认值
            if (dataTypeMappings == null ||
                (dataTypeMappings != null && destPrecision == -1))
            {
                // Reached when no dataTypeMappings setting exists, or when one exists and the
                // mapped precision is -1; the default, precision and scale are then computed by
                // the normal rules.
                destColumn.setDefaultValue(getDefaultValue(transformItem, sourceColumn, destColumn, sourceColumn.getDefaultValue()));
                destColumn.setPrecision(getDestPrecision(transformItem, sourceColumn, destColumn));
                destColumn.setScale(getDestScale(sourceColumn, destColumn));
            }
        }else{
        	destColumn.setDefaultValue(getDefaultValue(transformItem, sourceColumn, destColumn, sourceColumn.getDefaultValue()));
            destColumn.setPrecision(getDestPrecision(transformItem, sourceColumn, destColumn));
            destColumn.setScale(getDestScale(sourceColumn, destColumn));
        }
		destColumn.setNullable(sourceColumn.isNullable());
		destColumn.setIdentity(sourceColumn.isIdentity());
		destColumn.setIncrement(sourceColumn.getIncrement());
		destColumn.setSeed(sourceColumn.getSeed());
		destColumn.setAutoIncrement(sourceColumn.isAutoIncrement());
		destColumn.setCompressed(sourceColumn.isCompressed());
		destColumn.setInvisible(sourceColumn.isInvisible());
		destColumn.setVirtual(sourceColumn.isVirtual());
		destColumn.setOnUpdateNow(sourceColumn.isOnUpdateNow());
		destColumn.setExtra(sourceColumn.getExtra());
		// For any source dialect other than DmDialect, an nvarchar destination column gets
		// character length semantics.
		if(sourceDialect != null && !(sourceDialect instanceof DmDialect) && "nvarchar".equalsIgnoreCase(destColumn.getColumnTypeName())) {
			destColumn.setChar(true);
		}
		// These four rule types compare source and destination type names and flag a source
		// precision at or below 0, a negative scale, and a scale greater than the precision.
		addWarning(transformItem,sourceColumn, destColumn, DtsWarnRule.TYPE_COLUMN_DATA_TYPE, DtsWarnRule.TYPE_COLUMN_PRECISION_LESS_EQUAL_0, DtsWarnRule.TYPE_COLUMN_SCALE_LESS_0, DtsWarnRule.TYPE_COLUMN_SCALE_GREAT_PRECISION);
		return destColumn;
	}

	/**
	 * 按警告规则类型检查字段转换，匹配时给转换项添加警告
	 * @param sourceColumn
	 * @param destColumn
	 */
	protected void addWarning(BaseItem item,Column sourceColumn, Column destColumn, int...types) {
		// Adds a warning to the item for each configured rule whose type is in types and whose
		// condition matches; DtsWarnRules.getRules picks the candidate rules. At most one warning
		// is added per rule, because the inner loop breaks on the first matching type. Nothing
		// happens when Constant.SHOW_WARN_TASK is false or no rules are configured, and every
		// exception is swallowed, so a warning never stops a conversion.
		try {
			if(Constant.SHOW_WARN_TASK == false) {
				return;
			}
			List<DtsWarnRule> rules = transformer.getMetaData().getConfig().getWarnRules();
			if(rules == null || rules.size() == 0) {
				return;
			}
			List<DtsWarnRule> matchedRules = DtsWarnRules.getRules(rules, types);
			for (DtsWarnRule rule : matchedRules) {
				for (int type : types) {
					if(rule.getType() == type) {
						// Data type rules match on the source and destination type names and use a
						// fixed message built from both column names and types plus the rule's own
						// text.
						if(type == DtsWarnRule.TYPE_COLUMN_DATA_TYPE && rule.match(sourceColumn.getColumnTypeName(), destColumn.getColumnTypeName())) {
							item.addWarning(rule.getTaskType(),MessageFormat.format("源列{0}的{1}类型转换为目的列{2}的{3}类型,{4}",sourceColumn.getColumnName(),sourceColumn.getColumnTypeName(),
									destColumn.getColumnName(),destColumn.getColumnTypeName(),rule.getMsg()));
							break;
						}else if(type == DtsWarnRule.TYPE_COLUMN_PRECISION_MAX) {
							// Precision-maximum rules have no further condition;
							// adjustDestPrecision passes the destination column as both arguments
							// when it cuts a length.
							item.addWarning(rule.getTaskType(),MessageFormat.format(rule.getMsg(),sourceColumn.getColumnName(),sourceColumn.getPrecision()));
							break;
						}else if(type == DtsWarnRule.TYPE_COLUMN_PRECISION_LESS_EQUAL_0 && rule.matchSrc(sourceColumn.getPrecision()) &&
								(sourceColumn.getColumnType() == Types.NUMERIC || sourceColumn.getColumnType() == Types.DECIMAL || sourceColumn.getColumnType() == Types.FLOAT)) {
							// Applies to NUMERIC, DECIMAL and FLOAT sources whose precision the
							// rule matches; the rule message is formatted with the column name as
							// {0} and the precision as {1}.
							item.addWarning(rule.getTaskType(),MessageFormat.format(rule.getMsg(),sourceColumn.getColumnName(),sourceColumn.getPrecision()));
							break;
						}else if(type == DtsWarnRule.TYPE_COLUMN_SCALE_LESS_0 && rule.matchSrc(sourceColumn.getScale()) &&
								(sourceColumn.getColumnType() == Types.NUMERIC || sourceColumn.getColumnType() == Types.DECIMAL || sourceColumn.getColumnType() == Types.TIME || sourceColumn.getColumnType() == Types.TIMESTAMP)) {
							item.addWarning(rule.getTaskType(),MessageFormat.format(rule.getMsg(),sourceColumn.getColumnName(),sourceColumn.getPrecision()));
							break;
						}else if(type == DtsWarnRule.TYPE_COLUMN_SCALE_GREAT_PRECISION && sourceColumn.getScale() >= 0 && sourceColumn.getPrecision() > 0
								&& sourceColumn.getScale() > sourceColumn.getPrecision() && (sourceColumn.getColumnType() == Types.NUMERIC || sourceColumn.getColumnType() == Types.DECIMAL)) {
							// A NUMERIC source with precision 5 and scale 7 meets this test.
							item.addWarning(rule.getTaskType(),MessageFormat.format(rule.getMsg(),sourceColumn.getColumnName(),sourceColumn.getPrecision()));
							break;
						}
					}
				}
			}
		}catch(Exception e) {
		}
	}
	
	/**
	 * True only when a destination session exists, the session reports JSON support, and the
	 * private config's toJson flag is set. The session must be a DTSSession, since it is cast.
	 */
	protected boolean destSupportJson() {
		if (transformer.getMetaData().getDestSession() != null) {
			if (((DTSSession)transformer.getMetaData().getDestSession()).isSupportJson() && transformer.getMetaData().getPrivateConfig().toJson) {
				return true;
			}
		}
		return false;
	}
	

	/**
	 * 给对象名中未加双引号的各部分加上双引号
	 */
	protected String parseAndAddQuoteForObject(String objectName) {
		// Tokenises the name with StringUtil.lex and wraps each LITERAL or STRING token in double
		// quotes, unless it already starts and ends with one; dots and other tokens are copied.
		// s1.point becomes "s1"."point", and "S1".point becomes "S1"."point". A lexer exception
		// returns the input unchanged. The quote is always a double quote, whatever the
		// destination dialect.
		try {
			List<LVal> vals = StringUtil.lex(objectName, true);
			StringBuilder str = new StringBuilder();
			for (LVal val : vals) {
				if (val.value.equals(".") || !(val.type == LVal.Type.LITERAL || val.type == LVal.Type.STRING)) {
					str.append(val.value);
					continue;
				}
				if (val.value.startsWith("\"") && val.value.endsWith("\"")) {
					str.append(val.value);
				} else {
					str.append("\"").append(val.value).append("\"");
				}
			}
			return str.toString();
		} catch (Exception e) {
			return objectName;
		}
	}
	
		
	/**
	 * Rewrites the schema part of a dotted name to the destination table's schema. With exactly
	 * arrIndex parts, the first part becomes the quoted destination schema and the second is
	 * quoted through the destination dialect. With one part fewer, and containing neither schema
	 * name, the quoted destination schema and a dot go in front. Other part counts are returned
	 * unchanged; an exception is printed and the text built so far returned.
	 */
	private String replaceSchema(BaseItem transformItem, String replacement, Column destColumn, int arrIndex){
		if (StringUtil.isEmpty(replacement)) {
			return replacement;
		}

		String destSchemaName = transformItem.getDestTable().getSchemaName();
		String sourceSchemaName = transformItem.getSourceTable().getSchemaName();
		try {
			String[] values = null;
			values = replacement.split("\\.");
			int subStrNum = values.length;
			if (subStrNum == arrIndex) {
				// With arrIndex 3, destination schema D and a double-quote dialect,
				// S1.SEQ1.NEXTVAL becomes "D".SEQ1.NEXTVAL here and "D"."SEQ1".NEXTVAL after the
				// next step.
				replacement = replacement.replaceFirst(values[0], Matcher.quoteReplacement(destDialect.getQuotedName(destSchemaName)));
				// A second part already quoted with the destination quote is rebuilt from its
				// inner text instead of being quoted again.
				if (values[1].startsWith(destDialect.getQuote()) && values[1].endsWith(destDialect.getQuote())) {
					replacement = replacement.replaceFirst(values[1], destDialect.getQuote() + Matcher.quoteReplacement(values[1].substring(1, values[1].length() - 1)) + destDialect.getQuote());
				} else {
					replacement = replacement.replaceFirst(values[1], Matcher.quoteReplacement(destDialect.getQuotedName(values[1])));
				}
			} else if (!replacement.contains(sourceSchemaName) && !replacement.contains(destSchemaName) && subStrNum == (arrIndex - 1)) {
				// With arrIndex 3, SEQ1.NEXTVAL has two parts and becomes "D".SEQ1.NEXTVAL.
				replacement = replacement.replaceFirst(values[0], Matcher.quoteReplacement(destDialect.getQuotedName(destSchemaName)) + "." + values[0]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return replacement;
	}
	
	/**
	 * Replaces one occurrence of target: the last one when nol is -1, otherwise the nol-th
	 * counting from 1. Occurrences are counted at every position, so overlapping matches count
	 * separately; in aaa the target aa occurs twice. Input a.b.c with target ., replacement _ and
	 * nol 2 gives a.b_c. A nol of 0, or one larger than the count, returns the input, and so does
	 * any exception, such as one from a null argument.
	 */
	public static String replaceStrByOccur(String input, String target, String replacement, int nol) {
		try {
			if(nol == -1) {
				int lastIndex = input.lastIndexOf(target);
				if(lastIndex != -1) {
					return input.substring(0, lastIndex) + replacement + input.substring(lastIndex + target.length());
				}else {
					return input;
				}
			}
			int occur = 0;
			int index = -1;
			for (int i = 0; i <= input.length() - target.length(); i++) {
				if (input.substring(i, i + target.length()).equals(target)) {
					occur++;
					if (occur == nol) {
						index = i;
					}
				}
			}
			if (index != -1) {
				return input.substring(0, index) + replacement + input.substring(index + target.length());
			}
			return input;
		} catch (Exception e) {
			return input;
		}
	}
	
	/**
	 * 根据类型映射配置设置目的字段的类型、默认值、精度和标度
	 */
	public void getDestTypeNameFromUserMapping(BaseItem transformItem, Column destColumn, Column sourceColumn, List<DataTypeMapping> mappings) {
		// Applies the first mapping that matches the source column. Type names are compared
		// ignoring case, and -1 in the mapping's precision or scale matches any value. The chosen
		// type name, null when nothing matched, is stored on the destination column with the
		// converted default, precision and scale, so callers test the column's type name to see
		// whether a mapping hit.
		String destTypeName = null;
		String defaultValue = null;
		int precision = -1;
		int scale = -1;
		String sourceColumnTypeName = sourceColumn.getColumnTypeName();
		int sourcePrecision = sourceColumn.getPrecision();
		int sourceScale = sourceColumn.getScale();
		String sourceDefault = sourceColumn.getDefaultValue();
		boolean forceChar = false;
		// 参考类型映射配置中的目的类型
		for (DataTypeMapping mapping : mappings) {
			// List order decides, so a specific mapping must come before a wildcard one for the
			// same type to take effect.
			if ((mapping.getSourceTypeName()
					.equalsIgnoreCase(sourceColumnTypeName)) &&
					(mapping.getSourcePrecision() == -1 
					|| mapping.getSourcePrecision() == sourcePrecision) 
					&& (mapping.getSourceScale() == -1 ||
					mapping.getSourceScale() == sourceScale)) {
				destTypeName = mapping.getDestTypeName();
				/**
				 * 迁移默认值时：
				 * 1，在mapping的sourcedefault为空和destdefault不为空或者sourcedefault与clmn默认值相同的情况下，才进行默认值的转换
				 * 2，在mapping文件没有配置的情况下，沿用clmn中原有的默认值
				 */
				if ((StringUtil.isEmpty(mapping.getSourceDefaultValue()) && StringUtil.isNotEmpty(mapping.getDestDefaultValue())) ||
					(sourceDefault != null && mapping.getSourceDefaultValue() != null && sourceDefault.equals(mapping.getSourceDefaultValue()))) {
					// The mapping's destination default applies when the mapping names no source
					// default but has a destination default, or when its source default equals the
					// column's default. Otherwise the column's own default is carried over.
					defaultValue = mapping.getDestDefaultValue().trim();
				} else{
					defaultValue = sourceDefault;
				}
				//mapping配置文件中重新设置目的精度
				if (mapping.getDestPrecisionTimes() != -1.0F) {
					// A precision multiplier other than -1 scales the source precision and
					// truncates: 10 with factor 1.5 gives 15, and 7 with 1.5 gives 10.
					precision = (int) (sourcePrecision * mapping.getDestPrecisionTimes());
				} else {
					// Without a multiplier, -1 in the mapping's destination precision keeps the
					// source precision; scale follows the same rule.
					precision = mapping.getDestPrecision() == -1? sourcePrecision : mapping.getDestPrecision();
				}
				scale = mapping.getDestScale() == -1 ? sourceScale : mapping.getDestScale();
				forceChar = mapping.isDestIsChar();
				break;
			}
		}
		destColumn.setColumnTypeName(destTypeName);
		// The type code is recomputed through SQLUtil.getDataType only when the type name actually
		// changes; otherwise the destination column keeps the code it had.
		if (destTypeName != null && !StringUtil.equals(sourceColumnTypeName, destTypeName)) {
			destColumn.setColumnType(SQLUtil.getDataType(destTypeName));
		}
		destColumn.setDefaultValue(this.getDefaultValue(transformItem, sourceColumn, destColumn, defaultValue));
		// adjustDestPrecision applies only when a mapping matched; after a miss, precision and
		// scale are both left at -1.
		destColumn.setPrecision(destColumn.getColumnTypeName() != null? adjustDestPrecision(transformItem, sourceColumn, destColumn, precision) : precision);
		destColumn.setScale(scale);
		if (forceChar) {
			destColumn.setChar(true);
		}
	}

	/**
	 * @param destColumn
	 * @param sourceColumn
	 * @param defaultValue
	 */
	public String getDefaultValue(BaseItem transformItem, Column sourceColumn, Column destColumn, String defaultValue) {
		// Converts a column default; null returns null. Sequence calls get the destination schema
		// unless keepColumnSchema is set, and virtual column expressions have column names quoted
		// and cased by processExpColumn. An empty default of a character or binary column becomes
		// '' unless the destination is DM7. For DM7, a BIT default other than 0, 1, '0' or '1'
		// becomes 1 or 0.
		if (defaultValue == null) {
			return null;
		}
		if (!transformItem.contain(ObjectStrategyConfigs.keepColumnSchema)) {
			defaultValue = replaceDefaultValueSchema(transformItem, destColumn, defaultValue);
		}
		// For a virtual column the default holds its expression; when it cannot be parsed the
		// expression is kept as it was.
		if (sourceColumn.isVirtual()) {
			try {
				defaultValue = processExpColumn(transformItem.getSourceTable(), defaultValue);
			} catch (Exception e) {
				//一些表达式解析不出来的情况下，还是使用源表达式
			}
		}
		// The destination column's type wins when given, so the quoting rule follows the type
		// actually created.
		int cololumnType = sourceColumn.getColumnType();
		if (destColumn != null) {
			cololumnType = destColumn.getColumnType();
		}
		switch (cololumnType) {
			case Types.CHAR:
			case Types.VARCHAR:
			case Types.LONGVARCHAR:
			case Types.VARBINARY:
			case Types.BINARY:
				//默认值为空，应该加单引号
				if (defaultValue.length() == 0 && transformer.getDestType() != DataSourceType.DM7) {
					// For these types an empty default text is replaced by the SQL empty string
					// literal, two single quotes.
					defaultValue = "''";
				}
				break;
		}
		//字段为bit时，默认值只能给1或0，因此作为默认值的字段应该都转成0或1
		if (transformer.getDestType() == DataSourceType.DM7) {
			String columnTypeName = sourceColumn.getColumnTypeName();
			if (destColumn != null) {
				columnTypeName = destColumn.getColumnTypeName();
			}
			// Boolean.parseBoolean is true only for true in any case, so TRUE gives 1 while b'1'
			// or yes gives 0. The column type name must be non-null here.
			if (columnTypeName.equalsIgnoreCase("BIT")
					&& !defaultValue.equals("0")
					&& !defaultValue.equals("'0'")
					&& !defaultValue.equals("'1'")
					&& !defaultValue.equals("1")) {
				defaultValue = Boolean.parseBoolean(defaultValue) ? "1" : "0";
			}
		}
		return defaultValue;
	}

	/**
	 * @param destColumn
	 * @param defaultValue
	 * @return
	 */
	protected String replaceDefaultValueSchema(BaseItem transformItem, Column destColumn, String defaultValue){
		// Only defaults that contain nextval or currval, in any case, are rewritten. Each regex
		// match goes through replaceSchema with arrIndex 3, so a three-part
		// schema.sequence.NEXTVAL gets the destination schema and a two-part sequence.NEXTVAL gets
		// it put in front.
		if(StringUtil.isEmpty(defaultValue)){
			return defaultValue;
		}
		if(defaultValue.toLowerCase().indexOf("nextval") == -1 && defaultValue.toLowerCase().indexOf("currval") == -1){
			return defaultValue;
		}
		
		//匹配包含NEXTVAL或CURRVAL的片段，如 nextval('schema.seq'::regclass)
		Matcher m = Pattern.compile("([^() ]*?(?i:NEXTVAL|CURRVAL)[^()]*?)").matcher(defaultValue);
		StringBuffer result = new StringBuffer();
		while (m.find()) {
			String str = m.group();
			str = this.replaceSchema(transformItem, str, destColumn, 3);
			// quoteReplacement keeps $ and backslashes in the rewritten text literal in
			// appendReplacement.
			m.appendReplacement(result, Matcher.quoteReplacement(str));
		}
		m.appendTail(result);
		return result.toString();
	}
	
	/**
	 * For CHAR, VARCHAR, NCHAR and NVARCHAR sources the length is multiplied by the lengthInChar
	 * setting and truncated, saturating at Integer.MAX_VALUE. 100 with factor 3 gives 300, while
	 * 1000000000 with factor 3 gives 2147483647. The result then goes through adjustDestPrecision.
	 */
	public int getDestPrecision(BaseItem item,Column sourceColumn, Column destColumn) {
		int sourcePrecision = sourceColumn.getPrecision();
		if(sourceColumn.getColumnType()==Types.CHAR || sourceColumn.getColumnType() == Types.VARCHAR ||
				sourceColumn.getColumnType() == Types.NCHAR || sourceColumn.getColumnType() == Types.NVARCHAR) {
			// A factor of exactly 1 skips the multiplication.
			float multi = transformer.getMetaData().getConfig().getStrategyConfig(GlobalStrategyConfigs.lengthInChar);
			if(multi != 1) {
				if(sourcePrecision*multi>Integer.MAX_VALUE) {
					sourcePrecision = Integer.MAX_VALUE;
				}else {
					sourcePrecision = (int) (sourcePrecision*multi);
				}
			}
		}
		return adjustDestPrecision(item, sourceColumn, destColumn, sourcePrecision);
	}

	/**
	 * Applies only to a DM7 destination. Character and VARBINARY lengths above the dialect's
	 * maximum character length, and binary lengths above its maximum binary length, are cut to
	 * that maximum. NUMERIC, DECIMAL, DEC or NUMBER precisions above 38, and FLOAT ones above 126,
	 * return -1, so NUMBER(50) becomes unspecified. Each change records a precision-maximum
	 * warning. A dialect maximum of 0 or less disables the matching cut, and destColumn's type
	 * name must be non-null.
	 */
	protected int adjustDestPrecision(BaseItem item, Column sourceColumn, Column destColumn, int precision) {
		if(transformer.getDestType() == DataSourceType.DM7) {
			if((destColumn.getColumnType() == Types.CHAR || destColumn.getColumnType() == Types.NCHAR || 
					destColumn.getColumnType() == Types.VARCHAR || destColumn.getColumnType() == Types.NVARCHAR
					|| destColumn.getColumnType() == Types.VARBINARY) && transformer.getDestDialect().getMaxCharLength()>0 && precision > transformer.getDestDialect().getMaxCharLength()) {
				precision = transformer.getDestDialect().getMaxCharLength();
				addWarning(item,destColumn, destColumn, DtsWarnRule.TYPE_COLUMN_PRECISION_MAX);
			}
			if("binary".equalsIgnoreCase(destColumn.getColumnTypeName()) && transformer.getDestDialect().getMaxBinaryLength()>0 && precision > transformer.getDestDialect().getMaxBinaryLength()) {
				//如果目的binary超过最大长度时，记录警告，设置precision为最大长度
				precision = transformer.getDestDialect().getMaxBinaryLength();
				addWarning(item,destColumn, destColumn, DtsWarnRule.TYPE_COLUMN_PRECISION_MAX);
			}
			if((destColumn.getColumnTypeName().equalsIgnoreCase("NUMERIC")||destColumn.getColumnTypeName().equalsIgnoreCase("DECIMAL")||
					destColumn.getColumnTypeName().equalsIgnoreCase("DEC")||destColumn.getColumnTypeName().equalsIgnoreCase("NUMBER")) && precision > 38) {
				//如果目的字段的长度超过38记录警告,并将precision设为不指定
				addWarning(item,destColumn, destColumn, DtsWarnRule.TYPE_COLUMN_PRECISION_MAX);
				return -1;
			}
			if((destColumn.getColumnType() == Types.FLOAT) && precision > 126) {
				//如果目的字段的长度超过126记录警告,并将precision设为不指定
				addWarning(item,destColumn, destColumn, DtsWarnRule.TYPE_COLUMN_PRECISION_MAX);
				return -1;
			}
		}
		return precision;
	}

	/**
	 * 获取目的字段scale
	 * 
	 * @param sourceColumn
	 *            源字段
	 * @return int
	 */
	public int getDestScale(Column sourceColumn, Column destColumn) {
		// Returns the source scale unchanged.
		return sourceColumn.getScale();
	}
	
	/**
	 * 获取目的主键
	 * 
	 * @param sourcePrimaryKey
	 *            源主键
	 * @return PrimaryKey
	 */
	public PrimaryKey getDestPrimaryKey(BaseItem item,PrimaryKey sourcePrimaryKey) {
		// Copies name, column positions, clustering, validity and id from the source key into a
		// new key, upper-casing the key name and column names when the flag is set. Null yields
		// null, and the source key's column names must be non-null.
		if (sourcePrimaryKey == null) {
			return null;
		}
		boolean toUpperCase = transformer.getMetaData().isDestObjectNameToUpperCase();
		PrimaryKey destPrimaryKey = new PrimaryKey();
		destPrimaryKey.setPrimaryKeyName(sourcePrimaryKey
				.getPrimaryKeyName());
		if (sourcePrimaryKey.getPrimaryKeyName() != null && toUpperCase) {
			destPrimaryKey.setPrimaryKeyName(sourcePrimaryKey
					.getPrimaryKeyName().toUpperCase());
		}
		destPrimaryKey.setColumnIndicies(sourcePrimaryKey.getColumnIndicies());
		destPrimaryKey.setClustered(sourcePrimaryKey.isClustered());
		destPrimaryKey.setValid(sourcePrimaryKey.getValid());
		destPrimaryKey.setId(sourcePrimaryKey.getId());
		int i = 0;
		String[] destColumnNames = new String[sourcePrimaryKey
				.getColumnNames().length];
		for (String columnName : sourcePrimaryKey
				.getColumnNames()) {
			destColumnNames[i++] = toUpperCase ? columnName
					.toUpperCase() : columnName;
		}
		destPrimaryKey.setColumnNames(destColumnNames);
		return destPrimaryKey;
	}
	
	//获取主键存储属性
	protected StorageOption getDestPrimaryKeyStorage(BaseItem item,PrimaryKey sourcePrimaryKey){
		// KEEP takes the source key's index storage, and CONFIG with an option takes the
		// configured storage. Every other case, including no indexStorage strategy, returns null.
		if (sourcePrimaryKey == null) {
			return null;
		}
		StrategyOption indexStorageOption = item.getStrategyOption(ObjectStrategyConfigs.indexStorage);
		if (indexStorageOption != null) {
			if (indexStorageOption.type == StrategyOption.KEEP) {
				return sourcePrimaryKey.getIndexStorageOption();
			}
			if (indexStorageOption.type == StrategyOption.CONFIG) {
				if(indexStorageOption.option!=null){
					return (StorageOption) indexStorageOption.option;
				}
			}
		}
		return null;
	}
	
	/**
	 * 获取目的外键
	 * 
	 * @param sourceForeignKeys
	 *            源外键
	 * @return ForeignKey[]
	 */
	public ForeignKey[] getDestForeignKeys(BaseItem transformItem, ForeignKey[] sourceForeignKeys) {
		// Copies each source foreign key with copyTo and retargets it. Names are upper-cased with
		// the flag, the referenced catalog becomes the destination table's catalog, and the
		// referencing columns are renamed through the item's column map. A null array returns
		// null; otherwise the result has the same length and order.
		if (sourceForeignKeys == null) {
			return null;
		}
		boolean toUpperCase = transformer.getMetaData().isDestObjectNameToUpperCase();
		ForeignKey[] destForeignKeys = new ForeignKey[sourceForeignKeys.length];
		int i = 0;
		for (ForeignKey foreignKey : sourceForeignKeys) {
			ForeignKey destForeignKey = (ForeignKey) foreignKey.copyTo();
			
			// Recorded before the referenced catalog and schema are overwritten below, so the
			// source location stays available.
			destForeignKey.setPkSourceCatalogName(foreignKey.getPkCatalogName());
			destForeignKey.setPkSourceSchemaName(foreignKey.getPkSchemaName());
			
			//是否支持建外键时同步创建索引
			if(transformItem.contain(ObjectStrategyConfigs.fkWithIndex)) {
				destForeignKey.setEnableIndex(true);
			}
			if (destForeignKey.getFkName() != null && toUpperCase) {
				destForeignKey.setFkName(destForeignKey.getFkName()
						.toUpperCase());
			}
			if (destForeignKey.getFkSchemaName() != null && toUpperCase) {
				destForeignKey.setFkSchemaName(destForeignKey
						.getFkSchemaName().toUpperCase());
			}
			if (destForeignKey.getPkSchemaName() != null && toUpperCase) {
				destForeignKey.setPkSchemaName(destForeignKey
						.getPkSchemaName().toUpperCase());
			}
			// The referenced table is in the database of the destination table (a key refers to
			// none in another database); unless its schema is kept, in its schema too.
			destForeignKey.setPkCatalogName(transformItem.getDestTable().getCatalogName());
			// Looked up with the referenced table's schema and name as stored on the source key,
			// before any upper-casing.
			BaseItem movedItem = getMovedTableItem(foreignKey.getPkSchemaName(), foreignKey.getPkTableName());
			if (!transformItem.contain(ObjectStrategyConfigs.fkKeepSchema)) {
				destForeignKey.setPkSchemaName(transformItem.getDestTable().getSchemaName());
			} else if (movedItem != null) {
				// A kept schema follows the schema mapping when the referenced table is moved too.
				destForeignKey.setPkSchemaName(movedItem.getDestSchema());
			}
			// A referenced table moved by its own item is named as that item names it.
			if (movedItem != null && movedItem.getItemType() == ItemType.TABLE) {
				destForeignKey.setPkTableName(movedItem.getDestObjectName());
			} else if (foreignKey.getPkTableName() != null && toUpperCase) {
				destForeignKey.setPkTableName(foreignKey
						.getPkTableName().toUpperCase());
			}

			String[] fkColumnNames = destForeignKey.getFkColumnNames();
			int[] fkColumnIndices = destForeignKey.getFkColumnIndicies();
			adjustDestColumnInfoByColumnMap(transformItem, fkColumnNames, fkColumnIndices);
			if (toUpperCase) {
				String[] pkColumnNames = destForeignKey.getPkColumnNames();
				for (int k = 0; k < pkColumnNames.length; k++) {
					// The referenced column names must be non-null when upper-casing; they are
					// changed in the array the copy returns.
					pkColumnNames[k] = pkColumnNames[k].toUpperCase();
				}
				for (int k = 0; k < fkColumnNames.length; k++) {
					fkColumnNames[k] = fkColumnNames[k].toUpperCase();
				}
			}
			
			destForeignKeys[i++] = destForeignKey;
		}
		return destForeignKeys;
	}
	
	/**
	 * The item that moves a source table in this run: its own item, or the item of its schema when
	 * all objects are moved. Null when it is not moved.
	 */
	public BaseItem getMovedTableItem(String schemaName, String tableName) {
		// A linear scan over every item, done once per foreign key. Names are compared exactly,
		// including case, and the first matching item in list order is returned.
		List<? extends BaseItem> items = transformer.getMetaData().getItems();
		if (items == null) {
			return null;
		}
		for (BaseItem item : items) {
			if (StringUtil.equals(schemaName, item.getSourceSchema())
					&& ((item.getItemType() == ItemType.TABLE && StringUtil.equals(tableName, item.getSourceObjectName()))
					|| (item.getItemType() == ItemType.SCHEMA && transformer.getMetaData().getSelectObjectType() == SelectObjectType.TYPE_ALL
					&& item.getSchObjectStrategys().contains(Strategy.TRANSFORM_TABLES)))) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Renames source column names to destination ones through the column map, whose keys are
	 * destination columns and whose values are source columns. A name equal to a value's name
	 * takes the key's name and the key's 1-based position in map order as its index; a name not
	 * found keeps its text and gets index -1. With entries D_ID for ID and D_NAME for NAME, [NAME]
	 * becomes [D_NAME] with index [2]. An empty map or null names change nothing, and
	 * columnIndices must be at least as long as columnNames.
	 */
	private void adjustDestColumnInfoByColumnMap(BaseItem transformItem, String[] columnNames, int[] columnIndices) {
		Map<Column,Column> columnsMap = transformItem.getColumnsMap();
		if(columnsMap.isEmpty()) {
			return;
		}
		if(columnNames == null) {
			return;
		}
		for (int i = 0; i < columnNames.length; i++) {
			int k = 1;
			boolean find = false;
			for (Map.Entry<Column, Column> entry : columnsMap.entrySet()) {
				// Matching is exact and case-sensitive, and the first entry in iteration order
				// wins.
				if(entry.getValue().getColumnName().equals(columnNames[i])) {
					columnNames[i] = entry.getKey().getColumnName();
					columnIndices[i] = k;
					find = true;
					break;
				}
				k++;
			}
			if(!find) {
				columnIndices[i] = -1;
			}					
		}
	}
	/**
	 * 获取目的Constraint
	 * 
	 * @param sourceTable
	 *            源表
	 * @param sourceCheckConstraints
	 *            源检查约束
	 * @return CheckConstraint[]
	 */
	public CheckConstraint[] getDestCheckConstraints(Table sourceTable,
			CheckConstraint[] sourceCheckConstraints) {
		// One entry per source constraint, in the same order; null elements stay null.
		if (sourceCheckConstraints == null) {
			return null;
		}
		CheckConstraint[] destCheckConstraints = new CheckConstraint[sourceCheckConstraints.length];
		int len = sourceCheckConstraints.length;
		for (int i = 0; i < len; i++) {
			destCheckConstraints[i] = getDestCheckConstraint(sourceTable,
					sourceCheckConstraints[i]);
		}
		return destCheckConstraints;
	}
	
	/**
	 * 获取目的CheckConstraint
	 * 
	 * @param sourceTable
	 *            源表
	 * @param sourceCheckConstraint
	 *            源检查约束
	 * @return CheckConstraint
	 */
	public CheckConstraint getDestCheckConstraint(Table sourceTable, CheckConstraint sourceCheckConstraint) {
		// Name, validity and column name are copied; only the check text is converted.
		if (sourceCheckConstraint == null) {
			return null;
		}
		CheckConstraint destCheckConstraint = new CheckConstraint();
		destCheckConstraint.setName(sourceCheckConstraint.getName());
		destCheckConstraint.setCheckInfo(getDestCheckInfo(sourceTable, sourceCheckConstraint));
		destCheckConstraint.setValid(sourceCheckConstraint.getValid());
		destCheckConstraint.setColumnName(sourceCheckConstraint.getColumnName());
		return destCheckConstraint;
	}

	/**
	 * Null check text is returned as null; otherwise the column names in it are quoted and cased
	 * for the destination.
	 */
	public String getDestCheckInfo(Table sourceTable, CheckConstraint sourceCheckConstraint) {
		String checkInfo = sourceCheckConstraint.getCheckInfo();
		if (checkInfo == null) {
			return checkInfo;
		} else {
			checkInfo = processExpColumn(sourceTable, checkInfo);
		}
		return checkInfo;
	}
	
	/**
	 * 对于表达式，如果有字段名，需要进行转换，根据转换后是否加双引号， 决定 是否加双引号
	 * 
	 * @param sourceTable
	 *            源表
	 * @param exp
	 *            源表达式
	 * @return
	 */
	protected String processExpColumn(Table sourceTable, String exp) {
		// Tokenises the expression and rewrites each token that names a column of the given table.
		// A bare name is quoted through the destination dialect, keeping the column's declared
		// case or upper-cased with the flag; an already quoted name is kept, upper-cased with the
		// flag. Other tokens are copied, so with a column Age and a double-quote dialect age>0
		// becomes "Age">0, or "AGE">0 with the flag.
		boolean toUpperCase = transformer.getMetaData().isDestObjectNameToUpperCase();
		StringBuilder newCheckInfo = new StringBuilder();
		List<LVal> words = StringUtil.lex(exp, true);
		String word = null;
		String colName = null;
		for (int i=0;i< words.size();i++) {
			word = words.get(i).value;
			colName = null;
			if (words.get(i).type == LVal.Type.STRING || words.get(i).type == LVal.Type.LITERAL) {
				// 处理mysql表达式中_utf8mb4\'xx\\'形式的字符串，还原为普通字符串
				if (this.getSourceDialect() instanceof MysqlDialect 
						&& word.startsWith("_utf8mb4\\") 
						&& i + 1 < words.size() 
						&& words.get(i + 1).value.startsWith("'")
						&& words.get(i + 1).value.endsWith("\\'")) {
					// The tokens _utf8mb4\ and 'abc\' from a MYSQL source become the plain literal
					// 'abc', and the second token is skipped by advancing i.
					String nextWord = words.get(i + 1).value;
					word = word.substring("_utf8mb4\\".length()) + nextWord.substring(0, nextWord.length() - "\\'".length()) + "'";
					i++;
				}
				boolean isColumn = false;
				boolean hasQuote = false;
				// The table's columns must be non-null. The first match wins, and a quoted word is
				// compared with the column name quoted in both the source and the destination
				// style.
				for (Column column : sourceTable.getColumns()) {
					if (word.equalsIgnoreCase(column.getColumnName())) {
						isColumn = true;
						hasQuote = false;
						colName = column.getColumnName();
						break;
					} else if (word.equalsIgnoreCase(getSourceDialect().getQuotedName(column.getColumnName()))
							|| word.equalsIgnoreCase(getDestDialect().getQuotedName(column.getColumnName()))) {
						isColumn = true;
						hasQuote = true;
						break;
					}
				}
				//判断word是否是列名----是列名则需要加双引号----否则单词原样输出，不加双引号
				if (isColumn) {
					if(toUpperCase) {
						word = word.toUpperCase();
					}
					if (!hasQuote) {
						if(toUpperCase) {
							newCheckInfo.append(getDestDialect().getQuotedName(word));
						}else {
							newCheckInfo.append(getDestDialect().getQuotedName(colName));
						}
					} else {
						newCheckInfo.append(word);
					}
					continue;
				}
			}
			newCheckInfo.append(word);
		}
		return newCheckInfo.toString();
	}
	
	/**
	 * 获取目的非唯一索引
	 * 
	 * @param indicies
	 *            源索引
	 * @param destTable
	 *            目的表
	 * @return Index[]
	 */
	public Index[] getDestNouniqueIndices(BaseItem item,Index[] indicies,
			Table destTable) {
		// Copies each non-unique index onto the destination table. Catalog, schema and table name
		// come from destTable, the flags are copied, and column names and positions go through the
		// column map; names are upper-cased with the flag. Bitmap join indices get their join
		// expression retargeted, spatial geometry indices keep their expression, and the others
		// get the column names in their expression converted. A null array returns null.
		if (indicies == null) {
			return null;
		}
		boolean toUpperCase = transformer.getMetaData().isDestObjectNameToUpperCase();
		Index[] destIndices = new Index[indicies.length];
		int i = 0;
		for (Index index : indicies) {
			Index destIndex = (Index) index.copyTo();
			destIndex.setCatalogName(destTable.getCatalogName());
			destIndex.setSchemaName(destTable.getSchemaName());
			destIndex.setBitmap(index.isBitmap());
			destIndex.setGlobal(index.isGlobal());
			destIndex.setSpatial(index.isSpatial());
			destIndex.setArray(index.isArray());
			destIndex.setReverse(index.isReverse());
			if (toUpperCase) {
				destIndex.setTableName(destTable.getName().toUpperCase());
			} else {
				destIndex.setTableName(destTable.getName());
			}
			adjustDestColumnInfoByColumnMap(item, destIndex.getColumnNames(), destIndex.getColumnIndicies());

			if (index.getIndexName() != null && toUpperCase) {
				destIndex.setIndexName(index.getIndexName()
						.toUpperCase());
			}
			if(index.isBitmapJoin()) {
				//bitmapJoin索引的定义中，找到符合schema.table的前缀并替换为目的的schema.table
				destIndex.setBitmapJoin(index.isBitmapJoin());
				String destExp = index.getBitmapJoinExp();
				// The expression is rewritten only when the index's schema or table differs from
				// the destination's; the comparison is case-sensitive.
				if (!index.getSchemaName().equals(destIndex.getSchemaName())
						|| !index.getTableName().equals(destIndex.getTableName())) {
					// Finds schema.table with optional double quotes around either part, followed
					// by one delimiter: a quote, whitespace, semicolon, dot, comma, parenthesis or
					// brace. An occurrence at the very end of the text has no delimiter and is not
					// rewritten.
					Matcher m = Pattern.compile("(\\\")*" + index.getSchemaName() + "(\\\")*" + "\\." + "(\\\")*" + index.getTableName() + "(\\\")*(\\'|\\\"|\\s|;|\\.|,|\\(|\\)|\\{|\\})").matcher(destExp);
					String sep = null;
					String str;
					while (m.find()) {
						str = m.group();
						sep = null;
						if (str.endsWith("'") 
								|| str.endsWith("\"") 
								|| str.endsWith(";")
								|| str.endsWith(".")
								|| str.endsWith(",")
								|| str.endsWith("(")
								|| str.endsWith(")")
								|| str.endsWith("{")
								|| str.endsWith("}")
								) {
							// The matched delimiter is put back after the new name, and a
							// whitespace delimiter becomes a single space, so S1.T1.C1=1 becomes
							// the destination full name followed by .C1=1.
							sep = str.substring(str.length() - 1);
						}
						// The matched text is quoted because it is then used as a pattern in
						// replaceFirst.
						str = Pattern.quote(str);
						if(StringUtil.isEmpty(sep)) {
							destExp = destExp.replaceFirst(str, transformer.getDestDialect().getFullObjectName(null, destIndex.getSchemaName(), destIndex.getTableName()) + " ");
						}else {
							destExp = destExp.replaceFirst(str, transformer.getDestDialect().getFullObjectName(null, destIndex.getSchemaName(), destIndex.getTableName()) + sep );
						}
						
					}
				}
				destIndex.setBitmapJoinExp(destExp);
			}else if(index.isGeomgSpatial()) {
				destIndex.setGeomgSpatial(index.isGeomgSpatial());
				destIndex.setExpression(index.getExpression());
			}
			else {
				if(StringUtil.isNotEmpty(index.getExpression())) {
					// The expression is resolved against destTable's columns, not the source
					// table's.
					destIndex.setExpression(processExpColumn(destTable, index.getExpression()));
				}
				if (toUpperCase) {
					for (Column destIndexColumn : destIndex.getIndexColumns()) {
						destIndexColumn.setColumnName(destIndexColumn.getColumnName().toUpperCase());
					}
				}
				// 重置字段名称
				destIndex.setOldColumnNames(index.getColumnNames().clone());
			}
			// Without an indexStorage strategy the copied storage is cleared; with one, the copy
			// keeps the storage it came with.
			StrategyOption indexStorageOption = item.getStrategyConfig(ObjectStrategyConfigs.indexStorage);
			if (indexStorageOption == null) {
				destIndex.setIndexStorageOption(null);
			}
			// 如果转换后的次索引为分区索引才转换分区索引属性
			if (destIndex.isPart() && index.getPart() != null) {
				// convertIndexPartition does nothing in this class.
				this.convertIndexPartition(indexStorageOption != null, indexStorageOption == null ? null : (StorageOption) indexStorageOption.option,
						item.contain(ObjectStrategyConfigs.changeSubPartName), index.getPart(), destIndex);
			}
			destIndices[i++] = destIndex;
		}
		return destIndices;
	}
	
	/**
	 * Copies each unique key and sets its index storage. KEEP takes the source's storage and
	 * CONFIG with an option takes the configured one; CONFIG without an option leaves what the
	 * copy holds, and no strategy clears it. Column names and positions go through the column map,
	 * then key name, table name and column names are upper-cased with the flag. A null array
	 * returns null.
	 */
	public UniqueKey[] getDestUniqueKeys(BaseItem transformItem ,UniqueKey[] uniqueKeys) {
		if (uniqueKeys == null) {
			return null;
		}
		boolean toUpperCase = transformer.getMetaData().isDestObjectNameToUpperCase();
		UniqueKey[] destUniqueKeys = new UniqueKey[uniqueKeys.length];
		for (int i = 0; i < destUniqueKeys.length; i++) {
			destUniqueKeys[i] = (UniqueKey) uniqueKeys[i].copyTo();
			StrategyOption strategyOption = transformItem.getStrategyOption(ObjectStrategyConfigs.indexStorage);
			if (strategyOption != null) {
				if (strategyOption.type == StrategyOption.KEEP) {
					destUniqueKeys[i].setIndexStorageOption(uniqueKeys[i].getIndexStorageOption());
				}
				if (strategyOption.type == StrategyOption.CONFIG) {
					if (strategyOption.option != null) {
						destUniqueKeys[i].setIndexStorageOption((StorageOption) strategyOption.option);
					}
				}
			} else {
				destUniqueKeys[i].setIndexStorageOption(null);
			}
			
			String[] columnNames = destUniqueKeys[i].getColumnNames();
			int[] columnIndices = destUniqueKeys[i].getColumnIndices();
			adjustDestColumnInfoByColumnMap(transformItem, columnNames, columnIndices);
			
			if (toUpperCase) {
				if (destUniqueKeys[i].getName() != null )
					destUniqueKeys[i].setName(destUniqueKeys[i].getName().toUpperCase());
				if(destUniqueKeys[i].getTableName() != null)
					destUniqueKeys[i].setTableName(destUniqueKeys[i].getTableName().toUpperCase());
				// columnNames must be non-null when upper-casing.
				for (int j = 0; j < columnNames.length; j++) {
					columnNames[j] = columnNames[j].toUpperCase();
				}
			}
		}
		return destUniqueKeys;
	}
	/**
	 * 获取目的唯一索引
	 * 
	 * @param indicies
	 *            源索引
	 * @param destTable
	 *            目的表
	 * @return Index[]
	 */
	public Index[] getDestUniqueIndices(BaseItem transformItem,Index[] indicies,
			Table destTable) {
		// Like getDestNouniqueIndices without the bitmap join, spatial geometry and expression
		// handling. The source column names are saved before the column map renames the copy's
		// columns.
		if (indicies == null) {
			return null;
		}
		boolean toUpperCase = transformer.getMetaData().isDestObjectNameToUpperCase();
		Index[] destIndices = new Index[indicies.length];
		int i = 0;
		for (Index index : indicies) {
			Index destIndex = (Index) index.copyTo();
			//重置字段名称
			destIndex.setOldColumnNames(index.getColumnNames().clone());
			
			destIndex.setCatalogName(destTable.getCatalogName());
			destIndex.setSchemaName(destTable.getSchemaName());
			destIndex.setGlobal(index.isGlobal());
			destIndex.setSpatial(index.isSpatial());
			
			destIndex.setReverse(index.isReverse());
			destIndex.setArray(index.isArray());
			if (toUpperCase) {
				destIndex.setTableName(destTable.getName().toUpperCase());
			} else {
				destIndex.setTableName(destTable.getName());
			}
			adjustDestColumnInfoByColumnMap(transformItem, destIndex.getColumnNames(), destIndex.getColumnIndicies());

			if (index.getIndexName() != null && toUpperCase) {
				destIndex.setIndexName(index.getIndexName().toUpperCase());
			}
			if (toUpperCase) {
				for (Column destIndexColumn : destIndex.getIndexColumns()) {
					destIndexColumn.setColumnName(destIndexColumn.getColumnName().toUpperCase());
				}
			}
			StrategyOption indexStorageOption = transformItem.getStrategyConfig(ObjectStrategyConfigs.indexStorage);
			if (indexStorageOption == null) {
				destIndex.setIndexStorageOption(null);
			}
			// 如果转换后的次索引为分区索引才转换分区索引属性
			if (destIndex.isPart() && index.getPart() != null) {
				this.convertIndexPartition(indexStorageOption != null, indexStorageOption == null ? null : (StorageOption) indexStorageOption.option,
						transformItem.contain(ObjectStrategyConfigs.changeSubPartName), index.getPart(), destIndex);
			}
			destIndices[i++] = destIndex;
		}
		return destIndices;
	}
	
	/**
	 * 获取目的权限
	 * 
	 * @param colPrivileges
	 *            源列级权限
	 * @param destTable
	 *            目的表
	 * @return Privilege[]
	 */
	public Privilege[] getDestPrivileges(Privilege[] colPrivileges,
			Table destTable, Map<Column, Column> columnMap) {
		// Column privileges of a table. With a column map, each destination column takes the first
		// privilege, in array order, whose column name exactly equals its mapped source column's
		// name, so at most one privilege per mapped column is kept. Privileges with an empty
		// column name are skipped on that path. Without a map every privilege is converted, and
		// null input returns null.
		if (colPrivileges == null) {
			return null;
		}
		boolean toUpperCase = transformer.getMetaData().isDestObjectNameToUpperCase();
		List<Privilege> destColPrivilegeList = new ArrayList<Privilege>();
		if(!columnMap.isEmpty()) {
			for (Column col : columnMap.keySet().toArray(new Column[columnMap.size()])) {
				for (int i = 0; i < colPrivileges.length; i++) {
					if (StringUtil.isEmpty(colPrivileges[i].getColumnName()))
						continue;
					if (colPrivileges[i].getColumnName().equals(columnMap.get(col).getColumnName())) {
						Privilege privilege = this.getDestPrivilege(destTable, colPrivileges[i], toUpperCase);
						destColPrivilegeList.add(privilege);
						break;
					}
				}
			}
		}else {
			for (Privilege colPrivilege : colPrivileges) {
				Privilege privilege = this.getDestPrivilege(destTable, colPrivilege, toUpperCase);
				destColPrivilegeList.add(privilege);
			}
		}
		
		return destColPrivilegeList.toArray(new Privilege[0]);
	}

	/**
	 * Copies a privilege and points it at transformObject's catalog, schema and name; with the
	 * flag, the object name and any column name are upper-cased.
	 */
	private Privilege getDestPrivilege(TransformObject transformObject, Privilege sourcePrivilege,
			boolean toUpperCase) {
		Privilege privilege = (Privilege) sourcePrivilege.copyTo();
		privilege.setCatalogName(transformObject.getCatalogName());
		privilege.setSchemaName(transformObject.getSchemaName());
		if (toUpperCase) {
			privilege.setObjName(transformObject.getName().toUpperCase());
			if(privilege.getColumnName()!=null)
				privilege.setColumnName(privilege.getColumnName().toUpperCase());
		}else {
			privilege.setObjName(transformObject.getName());
		}
		return privilege;
	}
	
	/**
	 * 获取目的权限
	 * 
	 * @param sourcePrivileges
	 *            源级权限
	 * @param destTo
	 *            目的对象
	 * @return Privilege[]
	 */
	public Privilege[] getDestPrivileges(Privilege[] sourcePrivileges,
			TransformObject destTo) {
		// Converts every privilege of an object, keeping length and order; null input returns
		// null.
		if (sourcePrivileges == null) {
			return null;
		}
		boolean toUpperCase = transformer.getMetaData().isDestObjectNameToUpperCase();
		Privilege[] destPrivileges = new Privilege[sourcePrivileges.length];
		for (int i = 0; i< sourcePrivileges.length; i++) {
			destPrivileges[i] = this.getDestPrivilege(destTo, sourcePrivileges[i], toUpperCase);
		}
		return destPrivileges;
	}
	
	/**
	 * 获取目的注释
	 * 
	 * @param sourceComments
	 *            源注释
	 * @param destTable
	 *            目的表
	 * @return Comments[]
	 */
	public Comment[] getDestComments(BaseItem transformItem,Comment[] sourceComments,
			Table destTable) {
		// Only TABLE and VIEW items get comments; other item types, and a null array, give null.
		// With a column map, the first table-level comment (one with no column name) is kept. Each
		// mapped column then takes the first comment whose column name matches its source column
		// ignoring case, renamed to the destination column. Without a map every comment is
		// converted.
		if (sourceComments == null || transformItem.getItemType() != ItemType.TABLE && transformItem.getItemType() != ItemType.VIEW) {
			return null;
		}
		List<Comment> destComments = null;
		boolean toUpperCase = transformer.getMetaData().isDestObjectNameToUpperCase();
		Map<Column, Column> columnsMap = transformItem.getColumnsMap();
		if(!columnsMap.isEmpty()) {
			destComments = new ArrayList<Comment>();
			for (Comment comment : sourceComments) {
				if (!StringUtil.isNotEmpty(comment.getColumnName())) {
					Comment destComment = this.getDestComment(destTable, comment, toUpperCase);
					destComments.add(destComment);
					break;
				}
			}
			for (Map.Entry<Column,Column> entry : columnsMap.entrySet()) {
				String sourceColumnName = entry.getValue().getColumnName();
				String destColumnName = entry.getKey().getColumnName();
				for (Comment comment : sourceComments) {
					if (!StringUtil.isEmpty(comment.getColumnName())
							&& sourceColumnName.equalsIgnoreCase(comment.getColumnName())) {
						Comment destComment = this.getDestComment(destTable, comment, toUpperCase);
						destComment.setColumnName(destColumnName);
						destComments.add(destComment);
						break;
					}
				}
			}
		}else {
			destComments = new ArrayList<Comment>();
			for (Comment comment : sourceComments) {
				Comment destComment = this.getDestComment(destTable, comment, toUpperCase);
				destComments.add(destComment);
			}
		}
		return destComments.toArray(new Comment[destComments.size()]);
	}

	/**
	 * Copies the comment and points it at the destination table's catalog, schema and name,
	 * upper-casing the table name with the flag.
	 */
	private Comment getDestComment(Table destTable, Comment comment, boolean toUpperCase) {
		Comment destComment = (Comment) comment.copyTo();
		destComment.setCatalogName(destTable.getCatalogName());
		destComment.setSchemaName(destTable.getSchemaName());
		if (toUpperCase) {
			destComment.setTableName(destTable.getName().toUpperCase());
		} else {
			destComment.setTableName(destTable.getName());
		}
		return destComment;
	}
	
	/**
	 * Builds a table-level comment for a materialised view item from plain text; the view name is
	 * used as it is, without the upper-case flag.
	 */
	public Comment getDestMViewComment(BaseItem transformItem,String commentContent,
			MView destMView) {
		if (commentContent == null || transformItem.getItemType() != ItemType.MVIEW) {
			return null;
		}
		Comment comment = new Comment();
		comment.setCatalogName(destMView.getCatalogName());
		comment.setSchemaName(destMView.getSchemaName());
		comment.setTableName(destMView.getName());
		comment.setContent(commentContent);
		return comment;
	}
	
	/**
	 * 转换表对象
	 * 
	 * @param sourceTable
	 *            源数据表对象
	 * @param destTable
	 *            目的数据表对象
	 * @param byStrategy
	 *            是否根据策略转换
	 */
	public void convertTable(BaseItem transformItem,Table sourceTable, Table destTable, boolean byStrategy) {
		//如果根据策略选择，否则不更新下面列表
		if (!byStrategy || !destTable.isExist() || transformItem.needCreate() || transformItem.isStrategy(ObjectStrategyConfigs.destIfExist, Strategy.DROP_AND_CREATE)) {
			// Fills destTable from sourceTable for one item. Table kind, temporary type and commit
			// option are copied unless byStrategy is set and an existing table is kept without
			// re-creation. Columns, keys, checks, indices, comments, storage, compression,
			// partition and privileges follow, with the item's user edits applied to each
			// generated constraint, index, comment and grant. Column positions of the source keys
			// and indices are written into the source objects before they are copied.
			destTable.setTableDbType(sourceTable.getTableDbType());
			destTable.setTempType(sourceTable.getTempType());
			destTable.setCommitOption(sourceTable.getCommitOption());
		}
		// DROP_AND_CREATE forces the source structure onto an existing destination table.
		boolean forceBySource = transformItem.isStrategy(ObjectStrategyConfigs.destIfExist, Strategy.DROP_AND_CREATE);
		Column[] destColumns = destTable.getColumns();
		Column[] sourceColumns = sourceTable.getColumns();
		// Columns are rebuilt when the destination has none, does not exist, or is dropped and
		// recreated; an existing table keeps its columns unless a column map is defined.
		if (destColumns == null || destColumns.length == 0 || forceBySource || !destTable.isExist()) {
			if (!transformItem.getColumnsMap().isEmpty()) {
				destTable.setColumns(getDestColumnsByColumnsMap(transformItem, transformItem.getColumnsMap()));
			}else {
				destTable.setColumns(getDestColumns(transformItem,sourceColumns));
			}
		}else {
			if (!transformItem.getColumnsMap().isEmpty()) {
				destTable.setColumns(getDestColumnsByColumnsMap(transformItem, transformItem.getColumnsMap()));
			}
		}
		//目的为MPP时，根据策略设置分布属性
		if (transformer.getMetaData().getDestSession() != null && transformer.getMetaData().getDestSession().isMpp()) {
			//根据策略选择
			StrategyOption option = transformItem.getStrategyOption(ObjectStrategyConfigs.mppDistributeOption);
			// Distribution is set only for an MPP destination session. KEEP copies the source's,
			// any other option type supplies an MppDistribute, and no strategy clears it.
			if ((option != null)) {
				if (option.type == StrategyOption.KEEP) {
					//源
					destTable.setMppDistribute(sourceTable.getMppDistribute());
				}else {
					//自定义
					destTable.setMppDistribute((MppDistribute) option.getOption());
				}
			}else {
				destTable.setMppDistribute(null);
			}
		} else {
			destTable.setMppDistribute(null);
		}
		// The primary key is rebuilt when the destination has none, or when the table is recreated
		// and its current key definition was generated, not edited. Without a column map it is
		// built from the source key, with positions computed against the source columns.
		if (destTable.getPrimaryKey() == null || (forceBySource && destTable.getPrimaryKey().isDefinitionAutoGenerated())) {
			if (!transformItem.getColumnsMap().isEmpty()) {
				destTable.setPrimaryKey(getPkByColumnMap(transformItem));
			}else {
				PrimaryKey sourcePrimaryKey = sourceTable.getPrimaryKey();
				if (sourcePrimaryKey != null) {
					String[] primaryKeyColumnNames = sourcePrimaryKey.getColumnNames();
					sourcePrimaryKey.setColumnIndicies(getColumnIndeies(primaryKeyColumnNames,sourceColumns));
					PrimaryKey destPrimaryKey = destTable.getPrimaryKey();
					destTable.setPrimaryKey(getDestPrimaryKey(transformItem,sourcePrimaryKey));
					// The tables that referenced the previous destination key are carried over to
					// the new one.
					if(destPrimaryKey!=null)
						destTable.getPrimaryKey().setForeignKeyRefedTables(destPrimaryKey.getForeignKeyRefedTables());
				}else {
					destTable.setPrimaryKey(null);
				}
			}
		} else {
			// An existing key keeps its definition and gets positions recomputed against the
			// destination columns. The exception is a column map together with a generated key
			// body, which rebuilds the key from the map.
			PrimaryKey destPrimaryKey = destTable.getPrimaryKey();
			String[] primaryKeyColumnNames = destPrimaryKey.getColumnNames();
			if (primaryKeyColumnNames != null && primaryKeyColumnNames.length > 0) {
				if((!transformItem.getColumnsMap().isEmpty() && destPrimaryKey.isBodyDefinitionAutoGenerated())) {
					destTable.setPrimaryKey(getPkByColumnMap(transformItem));
				} else {
					destPrimaryKey.setColumnIndicies(getColumnIndeies(primaryKeyColumnNames,destTable.getColumns()));
				}
			}
		}
		if (destTable.getPrimaryKey() != null) {
			// Edits are applied before the storage assignment, so a user-edited key still receives
			// the storage from the strategy.
			this.setDestEditSql(new TransformObject[] { destTable.getPrimaryKey() }, transformItem);
			destTable.getPrimaryKey().setIndexStorageOption(getDestPrimaryKeyStorage(transformItem, sourceTable.getPrimaryKey()));
		}
		
		ForeignKey[] foreignKeys = sourceTable.getForeignKeys();
		if (foreignKeys != null) {
			for (ForeignKey fk : foreignKeys) {
				String[] fkColumnNames = fk.getFkColumnNames();
				// Positions are written into the source keys before getDestForeignKeys copies
				// them.
				fk.setFkColumnIndicies(getColumnIndeies(fkColumnNames,sourceColumns));
			}
		}

		// When recreating, the foreign keys are replaced even if the source has none;
		// getDestForeignKeys then returns null, which clears them.
		if (foreignKeys != null || forceBySource) {
			ForeignKey[] newDestForeignKeys = getDestForeignKeys(transformItem ,foreignKeys);
			this.setDestEditSql(newDestForeignKeys, transformItem);
			destTable.setForeignKeys(newDestForeignKeys);
		} 

		UniqueKey[] uniqueKeys = sourceTable.getUniqueKey();
		if (uniqueKeys != null) {
			for (UniqueKey uk : uniqueKeys ) {
				String[] ukColumnNames = uk.getColumnNames();
				uk.setColumnIndices(getColumnIndeies(ukColumnNames,sourceColumns));
			}
		}
		if (uniqueKeys != null || forceBySource) {
			// Tables referencing the existing unique keys are remembered by index name and
			// reattached to new keys of the same name; a key whose name changes loses them.
			Map<String, List<ForeignKeyRefedTable>> refMap = new HashMap<String, List<ForeignKeyRefedTable>>();
			if (destTable.getUniqueKey() != null && destTable.getUniqueKey().length > 0) {
				for (UniqueKey uniqueKey : destTable.getUniqueKey()) {
					if (uniqueKey.getForeignKeyRefedTables() != null) {
						refMap.put(uniqueKey.getIndexName(), uniqueKey.getForeignKeyRefedTables());
					}
				}
			}
			UniqueKey[] newDestUniqueKeys = getDestUniqueKeys(transformItem, uniqueKeys);
			this.setDestEditSql(newDestUniqueKeys, transformItem);
			if (newDestUniqueKeys != null && newDestUniqueKeys.length > 0) {
				for (UniqueKey newUniqueKey : newDestUniqueKeys) {
					newUniqueKey.setForeignKeyRefedTables(refMap.get(newUniqueKey.getIndexName()));
				}
			}
			destTable.setUniqueKey(newDestUniqueKeys);
		}

		// Check constraints are always rebuilt from the source, both as objects and as the inline
		// clause.
		CheckConstraint[] newDestCheckConstraints = getDestCheckConstraints(sourceTable,
				sourceTable.getCheckConstraints());
		this.setDestEditSql(newDestCheckConstraints, transformItem);
		destTable.setCheckConstraints(newDestCheckConstraints);
		destTable.setCheckClause(getDestCheckDefinition(sourceTable,destTable));

		// Indices are converted only without byStrategy, for a missing destination, or with the
		// index strategy set.
		if (!byStrategy || !destTable.isExist() || transformItem.contain(ObjectStrategyConfigs.index)) {
			Index[] uniqueIndicies = sourceTable.getUniqueIndicies();
			if (uniqueIndicies != null) {
				for (Index index : uniqueIndicies) {
					String[] indexColumnNames = index.getColumnNames();
					index.setColumnIndicies(getColumnIndeies(indexColumnNames,sourceColumns));
				}
			}
			Index[] newDestUniqueIndics = getDestUniqueIndices(transformItem,uniqueIndicies, destTable);
			this.setDestEditSql(newDestUniqueIndics, transformItem);
			destTable.setUniqueIndicies(newDestUniqueIndics);
			
			Index[] nouniqueIndicies = sourceTable.getNonUniqueIndicies();
			if (nouniqueIndicies != null) {
				for (Index index : nouniqueIndicies) {
					//bitmpaJoin索引和地理空间索引无需设置
					if(!index.isBitmapJoin() && !index.isGeomgSpatial()) {
						String[] indexColumnNames = index.getColumnNames();
						index.setColumnIndicies(getColumnIndeies(indexColumnNames,sourceColumns));
					}
				}
			}
			Index[] newDestNouniqueIndices = getDestNouniqueIndices(transformItem ,nouniqueIndicies, destTable);
			this.setDestEditSql(newDestNouniqueIndices, transformItem);
			destTable.setNonUniqueIndicies(newDestNouniqueIndices);
		}
		// With no source comments the destination keeps whatever comments it had.
		Comment[] comments = sourceTable.getComments();
		if (comments != null && comments.length > 0) {
			Comment[] newDestComments = this.getDestComments(transformItem, comments,
					destTable);
			this.setDestEditSql(newDestComments, transformItem);
			destTable.setComments(newDestComments);
		}

		// Table storage: KEEP copies the source storage with copyTo, another type supplies the
		// configured option, and no strategy clears it. Index storage and compression below follow
		// the same pattern.
		StrategyOption storageOption = transformItem.getStrategyOption(ObjectStrategyConfigs.storage);
		if (storageOption != null) {
			if (storageOption.type == StrategyOption.KEEP) {
				destTable.setTableStorageOption(sourceTable.getTableStorageOption() == null ? null
						: sourceTable.getTableStorageOption().copyTo());
			} else {
				destTable.setTableStorageOption((StorageOption) storageOption.option);
			}
		} else {
			destTable.setTableStorageOption(null);
		}

		StrategyOption indexStorageOption = transformItem.getStrategyOption(ObjectStrategyConfigs.indexStorage);
		if (indexStorageOption != null) {
			if (indexStorageOption.type == StrategyOption.KEEP) {
				destTable.setIndexStorageOption(sourceTable.getIndexStorageOption() == null ? null
						: sourceTable.getIndexStorageOption().copyTo());
			} else {
				destTable.setIndexStorageOption((StorageOption) indexStorageOption.option);
			}
		} else {
			destTable.setIndexStorageOption(null);
		}
		StrategyOption compressOption = transformItem.getStrategyOption(ObjectStrategyConfigs.compress);
		if (compressOption != null) { // 设置目的表压缩状态
			if (compressOption.type == StrategyOption.KEEP) {
				destTable.setCompressOption(sourceTable.getCompressOption());
			} else {
				destTable.setCompressOption((CompressOption) compressOption.option);
			}
		} else {
			destTable.setCompressOption(null);
		}

		// Runs after the table storage option is set above, because getDestPartition reads it to
		// decide whether STORAGE clauses are removed.
		destTable.setPartition(getDestPartition(transformItem,sourceTable, destTable));
		Privilege[] newDestPrivileges = this.getDestPrivileges(sourceTable.getPrivileges(), destTable);
		this.setDestEditSql(newDestPrivileges, transformItem);
		destTable.setPrivileges(newDestPrivileges);
		// Column privileges are filtered and matched through the item's column map.
		Privilege[] newDestColPrivileges = this.getDestPrivileges(sourceTable.getColumnPrivileges(), destTable,transformItem.getColumnsMap());
		this.setDestEditSql(newDestColPrivileges, transformItem);
		destTable.setColumnPrivileges(newDestColPrivileges);

	}
	
	/**
	 * Collects the map keys flagged as primary key columns, with their 1-based positions in map
	 * iteration order. Keys ID (pk), NAME and CODE (pk) give names [ID, CODE] and positions [1,
	 * 3]. The result is null when no key is flagged, and the key gets no name. An AtomicInteger is
	 * used because the lambda cannot change a local int.
	 */
	private PrimaryKey getPkByColumnMap(BaseItem item) {
		List<String> columnNames = new ArrayList<String>();
		List<Integer> columnIndicies = new ArrayList<Integer>();
		AtomicInteger columnIndex = new AtomicInteger(1);
		item.getColumnsMap().forEach((destColumn, sourceColumn)->{
			if (destColumn.isPk()) {
				columnNames.add(destColumn.getColumnName());
				columnIndicies.add(columnIndex.get());
			}
			columnIndex.addAndGet(1);
		});
		if (columnNames.size() == 0) {
			return null;
		}
		PrimaryKey primaryKey = new PrimaryKey();
		primaryKey.setColumnNames(columnNames.toArray(new String[columnNames.size()]));
		int[] columnIndiciesArray = new int[columnIndicies.size()];
		for (int i = 0; i < columnIndiciesArray.length; i++) {
			columnIndiciesArray[i] = columnIndicies.get(i);
		}
		primaryKey.setColumnIndicies(columnIndiciesArray);
		return primaryKey;
	}
	
	/**
	 * 如果源使用了映射，则重设目的表的列为源表的列
	 * @param item
	 */
	public Column[] getDestColumnsByColumnsMap(BaseItem item, Map<Column, Column> columnsMap){
		// Rebuilds the column map so each destination column maps to a fresh copy of its current
		// source column, carrying the destination column's expression information. Destination
		// columns with neither a source column nor an expression are removed. When the destination
		// table exists and is kept, columns it lacks are removed too and the rest get their
		// 0-based position in it. Returns the keys in map order; an empty map returns null.
		if(columnsMap.isEmpty()){
			return null;
		}
		Table sourceTable = item.getSourceTable();
		Table destTable = item.getDestTable();
		boolean find = false;
		Iterator<Column> destColumnIt = columnsMap.keySet().iterator();
		List<Column> removeColumns = new ArrayList<Column>();
		
		Column destColumn = null;
		Column sourceColumn = null;
		// Values of existing keys are replaced during iteration, which changes no structure;
		// removals are collected and done after the loop so the iterator is not invalidated.
		while(destColumnIt.hasNext()){ // 将目的表字段替换成源表字段并且保留转换信息
			destColumn = destColumnIt.next();
			sourceColumn = columnsMap.get(destColumn);
			find = false;
			for (Column srcColumn : sourceTable.getColumns()) {
				// Source columns are matched by exact, case-sensitive name.
				if(sourceColumn != null && sourceColumn.getColumnName().equals(srcColumn.getColumnName())){
					find = true;
					Column newSrcColumn = srcColumn.copyTo();
					newSrcColumn.setExpressionInfo(destColumn); 
					//用源列的副本替换映射中destColumn对应的值
					columnsMap.put(destColumn, newSrcColumn);
					break;
				}
			}
			if(!find && CStringUtil.isNotEmpty(destColumn.getExpression())) { //虚拟列也可能不来自于源表的列
				find = true;
			}
			if(!find){ // 表达式找不到对应的实际的列,删除
				removeColumns.add(destColumn);
			}
		}
		for (Column column : removeColumns) {
			columnsMap.remove(column);
		}
		removeColumns.clear();
		
		if(destTable.isExist() && !item.needCreate() && (destTable.getColumns() != null)){
			int i = 0;
			destColumnIt = columnsMap.keySet().iterator();
			while(destColumnIt.hasNext()){
				destColumn = destColumnIt.next();
				find = false;
				i = 0;
				for (Column column : destTable.getColumns()) {
					if(destColumn.getColumnName().equals(column.getColumnName())){
						destColumn.setColumnIndex(i);
						find = true;
						break;
					}
					i++;
				}
				if(!find){
					removeColumns.add(destColumn);
				}
			}
			
			for (Column column : removeColumns) {
				columnsMap.remove(column);
			}
		}
		return columnsMap.keySet().toArray(new Column[columnsMap.size()]);
	}
	
	public void setDestEditSql(TransformObject[] newDests, BaseItem item) {
		if (newDests == null || item == null || item.getEditedTabPropertyMap() == null || item.getEditedTabPropertyMap().size() == 0) {
			return;
		}
		for (TransformObject newDest : newDests) {
			TransformObject editDest = item.getEditedTabPropertyMap().get(newDest.getKey());
			if (editDest != null && newDest.getType() == editDest.getType()) {
				//如果用户有自定义的逻辑则使用自定义的逻辑
				newDest.setDefinitionAutoGenerated(false);
				newDest.setDefinition(editDest.getDefinition());
			} 
		}
	}

	/**
	 * @param columnNames
	 * @param columns
	 * @return
	 */
	public int[] getColumnIndeies(String[] columnNames, Column[] columns) {
		// Returns the 1-based position of each name in columns, compared exactly and with case; a
		// name not found gets 0. Names [B, X] with columns A and B give [2, 0].
		int[] columnIndicies = new int[columnNames.length];
		for (int i = 0; i < columnNames.length; i++) {
			for (int columnIndex = 1; columnIndex <= columns.length; columnIndex++) {
				Column sourceColumn = columns[columnIndex - 1];
				if (sourceColumn.getColumnName().equals(columnNames[i])) {
					columnIndicies[i] = columnIndex;
					break;
				}
			}
		}
		return columnIndicies;
	}
	
	/**
	 * Returns the field itself, so changes a caller makes affect later lookups in getDestTypeName.
	 */
	public Map<String, String> getDataTypeMap() {
		return dataTypeMap;
	}

	/**
	 * 全库转换支持项
	 * @return
	 */
	public Strategy[] supportSchemaObjectStrategys() {
		// Schema-level strategies offered here: create the schema, move its tables and move its
		// views.
		return new Strategy[]{Strategy.CREATE,Strategy.TRANSFORM_TABLES,Strategy.TRANSFORM_VIEWS};
	};
	
	/**
	 * Database-level strategy offered here: move schemas.
	 */
	public Strategy[] supportDbObjectStrategys() {
		return new Strategy[]{Strategy.TRANSFORM_SCHEMAS};
	}

	/**
	 * 获取目的job定义
	 * 
	 * @param SourceJob
	 *            源job
	 * @param destJob
	 *            目的job
	 * @return String
	 */
	public String getDestJobDefinition(Job SourceJob,
			Job destJob) {
		// Returns null in this class; getDestCreateDefinition appends the result for JOB items,
		// and the PROGRAM and SCHEDULE methods below are used the same way.
		return null;
	}
	
	/**
	 * 获取目的program定义
	 * 
	 * @param sourceProgram
	 *            源program
	 * @param destProgram
	 *            目的program
	 * @return String
	 */
	public String getDestProgramDefinition(Program sourceProgram,
			Program destProgram) {
		return null;
	}
	
	/**
	 * 获取目的schedule定义
	 * 
	 * @param sourceSchedule
	 *            源schedule
	 * @param destSchedule
	 *            目的schedule
	 * @return String
	 */
	public String getDestScheduleDefinition(Schedule sourceSchedule,
			Schedule destSchedule) {
		return null;
	}
	
	/**
	 * 获取物化视图子查询相关定义
	 * 
	 * @param sourceMview
	 *            源物化视图
	 * @param destMview
	 *            目的物化视图
	 * @return String
	 */
	protected String getDestMViewSubquery(MView sourceMview,
			MView destMview) {
		// Replaces the source schema prefix in the materialised view's query with the destination
		// one, first in dialect-quoted form and then bare. Unlike the view path, the bare
		// replacement also applies inside string literals. A null source schema leaves the query
		// unchanged.
		String sourceSchemaName = sourceMview.getSchemaName();
		String destSchemaName = destMview.getSchemaName();
		String subquery = sourceMview.getSubquery();
		if(sourceSchemaName != null){
			subquery= StringUtil.replaceAll(subquery,
					Pattern.quote(new StringBuilder(sourceDialect.getQuotedName(sourceSchemaName)).append(".").toString()),
						new StringBuilder(destDialect.getQuotedName(destSchemaName)).append(".").toString(), true);
			subquery= StringUtil.replaceAll(subquery,
					Pattern.quote(new StringBuilder(sourceSchemaName).append(".").toString()),
						new StringBuilder(destSchemaName).append(".").toString(), false);
		}
		return subquery;
	};

	/**
	 * 获取对象的完整创建语句，表对象还包括约束、索引、注释和权限
	 * @param source
	 * @param dest
	 * @return 
	 */
	public String getDestCreateDefinition(BaseItem item,TransformObject source,TransformObject dest){
		// Renders the full creation script for one item by type. A table yields its base
		// definition, then the primary key, auto-increment statements, foreign keys, unique keys,
		// checks, non-unique and unique indices, comments and grants, in that order. Each
		// statement gets a semicolon when the dialect did not add one. Views add comments and
		// grants without forced semicolons. Null arguments, or an unhandled type, give an empty
		// string.
		if(source==null || dest==null){
			return "";
		}
		StringBuffer sql = new StringBuffer();
		int itemType = source.getType();
		TransformObject localSource = source;
		switch (itemType) {
		case ItemType.TABLE: {
			Table destTable =  (Table)dest;
			// Base statement: TABLE_DB_TYPE_VERTICAL tables take the dialect's full table
			// definition, and ordinary tables embed the primary key only when it is clustered.
			if (destTable.getTableDbType() == Table.TABLE_DB_TYPE_VERTICAL) {
				sql.append(this.destDialect.getTableDefinition(destTable));
				// The check looks at the end of the whole buffer after trimming, so a dialect
				// clause that already ends in a semicolon gets no second one.
				if (!sql.toString().trim().endsWith(";")) {
					sql.append(";");
				}
			} else if (destTable.isTemp()) {//临时表
				// Temporary tables take the primary key inline, because the separate ADD PRIMARY
				// KEY below excludes them.
				PrimaryKey primaryKey = destTable.getPrimaryKey();
				if(primaryKey != null) {
					sql.append(destDialect.getTableDefinitionWithPKOnly(destTable));
				}else {
					sql.append(destDialect.getTableDefinitionWithoutConstraints(destTable));
				}
				if(!sql.toString().trim().endsWith(";")) {
					sql.append(";");
				}
			}else{
				PrimaryKey primaryKey = destTable.getPrimaryKey();
				if(primaryKey != null && primaryKey.isClustered()) {
					sql.append(this.destDialect.getTableDefinitionWithPKOnly(destTable));
				} else {
					sql.append(this.destDialect.getTableDefinitionWithoutConstraints(destTable));
				}
				if (!sql.toString().trim().endsWith(";")) {
					sql.append(";");
				}
			}
			sql.append(StringUtil.LINE_SEPARATOR);
			PrimaryKey primaryKey = destTable.getPrimaryKey();
			ForeignKey[] foreignKeys = destTable.getForeignKeys();
			boolean hasPk = primaryKey != null;
			boolean hasFk = foreignKeys != null && foreignKeys.length > 0;
			boolean hasAuto = destTable.isAutoIncrement();
			//主键约束：非外部表、非临时表时单独添加
			if (hasPk && (destTable.getTableDbType() != Table.TABLE_DB_TYPE_VERTICAL) && !destTable.isTemp()) {
				// A clustered key on a DM7 destination is left to the inline definition; on any
				// other destination ADD PRIMARY KEY is emitted for every key.
				PrimaryKey pk = destTable.getPrimaryKey();
				if (!pk.isClustered() || this.destType != DataSourceType.DM7) {
					sql.append(StringUtil.LINE_SEPARATOR).append(destDialect.getAddPrimaryKeyClause(destTable));
					if (!sql.toString().trim().endsWith(";")) {
						sql.append(";");
					}
				}
			}
			//增加自增列语句
			if (hasAuto && (this.sourceType == DataSourceType.MYSQL)) {
				// The auto-increment statements are added only for source type 3.
				sql.append(StringUtil.LINE_SEPARATOR).append(StringUtil.join(this.destDialect.getAddAutoIncrementSql(destTable,destTable.getAutoColumn()), StringUtil.LINE_SEPARATOR));
				if (!sql.toString().trim().endsWith(";")) {
					sql.append(";");
				}
			}
			//外键约束
			if (destTable.getTableDbType() != Table.TABLE_DB_TYPE_VERTICAL && hasFk) {
				// Foreign, unique and check clauses are skipped for TABLE_DB_TYPE_VERTICAL tables;
				// indices, comments and grants are not.
				for (ForeignKey fk : foreignKeys) {
					sql.append(StringUtil.LINE_SEPARATOR).append(this.destDialect.getAddForeignKeyClause(destTable,fk));
					if (!sql.toString().trim().endsWith(";")) {
						sql.append(";");
					}
				}
			}
			if (destTable.getTableDbType() != Table.TABLE_DB_TYPE_VERTICAL) {
				UniqueKey[] uniqueKeys = destTable.getUniqueKey();
				if (uniqueKeys != null && uniqueKeys.length > 0) {
					for (UniqueKey uniqueKey : uniqueKeys) {
						sql.append(StringUtil.LINE_SEPARATOR).append(destDialect.getAddUniqueClause(destTable, uniqueKey));
						if (!sql.toString().trim().endsWith(";")) {
							sql.append(";");
						}
					}
				}
			}
			if (destTable.getTableDbType() != Table.TABLE_DB_TYPE_VERTICAL) {
				CheckConstraint[] checkConstraints = destTable.getCheckConstraints();
				if (checkConstraints != null && checkConstraints.length > 0) {
					for (CheckConstraint check : checkConstraints) {
						sql.append(StringUtil.LINE_SEPARATOR).append(this.destDialect.getAddCheckClause(destTable,check,
								transformer.getMetaData().isDestObjectNameToUpperCase()));
						if (!sql.toString().trim().endsWith(";")) {
							sql.append(";");
						}
					}
				}
			}
			Index[] indicies = destTable.getNonUniqueIndicies();
			if (indicies != null && indicies.length > 0) {
				for (Index index : indicies) {
					sql.append(StringUtil.LINE_SEPARATOR).append(this.destDialect.getIndexDefinition(index, destTable));
					if (!sql.toString().trim().endsWith(";")) {
						sql.append(";");
					}
				}
			}
			Index[] uniqueIndicies = destTable.getUniqueIndicies();
			if (uniqueIndicies != null && uniqueIndicies.length > 0) {
				for (Index index : uniqueIndicies) {
					sql.append(StringUtil.LINE_SEPARATOR).append(this.destDialect.getIndexDefinition(index, destTable));
					if (!sql.toString().trim().endsWith(";")) {
						sql.append(";");
					}
				}
			}
			// 注释信息
			Comment[] destComments = destTable.getComments();
			if (destComments != null && destComments.length > 0) {
			    for (Comment comment : destComments) {
			        sql.append(StringUtil.LINE_SEPARATOR).append(this.destDialect.getCommentDefinition(comment,destTable,transformer.getMetaData().isDestObjectNameToUpperCase()));
			        if (!sql.toString().trim().endsWith(";")) {
						sql.append(";");
					}
			    }
			}
			// 表权限和列权限
			Privilege[] destPrivileges = null;
			Privilege[] destTablePrivileges = destTable.getPrivileges();
			Privilege[] destColPrivileges = destTable.getColumnPrivileges();
			// Table-level grants come first, then column-level ones; either array may be null.
			if(destTablePrivileges != null && destColPrivileges != null){
				destPrivileges = new Privilege[destTablePrivileges.length + destColPrivileges.length];
				System.arraycopy(destTablePrivileges, 0, destPrivileges, 0, destTablePrivileges.length);
				System.arraycopy(destColPrivileges, 0, destPrivileges, destTablePrivileges.length, destColPrivileges.length);
			}else if(destTablePrivileges != null){
				destPrivileges = destTablePrivileges;
			}else if(destColPrivileges != null) {
				destPrivileges = destColPrivileges;
			}
			
			if (destPrivileges != null && destPrivileges.length != 0 ) {
				for (Privilege p : destPrivileges) {
					sql.append(StringUtil.LINE_SEPARATOR).append(destDialect.getGrantClause(p));
					if (!sql.toString().trim().endsWith(";")) {
						sql.append(";");
					}
				}
			}
		
			break;
		}
		case ItemType.VIEW: {
			sql.append(this.getDestViewDefinition(item,(Table) localSource,(Table)dest, item.getStrategys()));
			//注释信息
			Table destTable =  (Table)dest;
			Comment[] destComments = destTable.getComments();
			if (destComments != null && destComments.length > 0) {
				for (Comment comment : destComments) {
					sql.append(StringUtil.LINE_SEPARATOR).append(this.destDialect.getCommentDefinition(comment,destTable,transformer.getMetaData().isDestObjectNameToUpperCase()));
				}
			}
			// 获取权限
			Privilege[] destPrivileges = null;
			Privilege[] destTablePrivileges = destTable.getPrivileges();
			Privilege[] destColPrivileges = destTable.getColumnPrivileges();
			if(destTablePrivileges != null && destColPrivileges != null){
				destPrivileges = new Privilege[destTablePrivileges.length + destColPrivileges.length];
				System.arraycopy(destTablePrivileges, 0, destPrivileges, 0, destTablePrivileges.length);
				System.arraycopy(destColPrivileges, 0, destPrivileges, destTablePrivileges.length, destColPrivileges.length);
			}else if(destTablePrivileges != null){
				destPrivileges = destTablePrivileges;
			}else if(destColPrivileges != null) {
				destPrivileges = destColPrivileges;
			}
			
			if (destPrivileges != null && destPrivileges.length != 0 ) {
				for (Privilege p : destPrivileges) {
					sql.append(StringUtil.LINE_SEPARATOR).append(destDialect.getGrantClause(p));
				}
			}
			break;
		}
			
		case ItemType.SEQUENCE:
			sql.append(this.getDestSequenceDefinition((Sequence) localSource, (Sequence) dest));
			break;
			
		case ItemType.PROCEDURE:
		case ItemType.FUNCTION:
			sql.append(this.getDestProcedureDefinition(item, (Procedure) localSource, (Procedure) dest, item.getStrategys()));
			break;
			
		case ItemType.PACKAGE:
			sql.append(getDestPackageDefinition((DMPackage)localSource, (DMPackage)dest, false, item.getStrategys()));
			sql.append(StringUtil.LINE_SEPARATOR);
			sql.append(getDestPackageDefinition((DMPackage)localSource, (DMPackage)dest, true, item.getStrategys()));
			break;
		case ItemType.SYNONYM_PRIVATE:
		case ItemType.SYNONYM_PUBLIC:
			sql.append(this.getDestSynonymDefinition(item, (Synonym) localSource, (Synonym) dest));
			break;
		case ItemType.CLASS://创建类头和类体
			sql.append(this.getDestClassDefinition((DMClass)localSource,(DMClass)dest,false));
			sql.append(StringUtil.LINE_SEPARATOR);
			sql.append(this.getDestClassDefinition((DMClass)localSource,(DMClass)dest,true));
			break;
		case ItemType.TRIGGER:
			// A null name makes the trigger keep its own name.
			sql.append(this.getDestTriggerDefinition(item,(Trigger)localSource, (Trigger)dest,null));
			break;
		case ItemType.MVIEW:
			sql.append(this.getDestMViewDefinition((MView) localSource, (MView)dest));
			// A comment statement follows only when the destination view has non-empty comment
			// text.
			String comment = ((MView)dest).getComment();
			if(StringUtil.isNotEmpty(comment)){
				sql.append(StringUtil.LINE_SEPARATOR);
				sql.append(destDialect.getMviewCommentDefinition((MView)dest,transformer.getMetaData().isDestObjectNameToUpperCase()));
			}
			break;
		case ItemType.TYPE://创建类型头和类型体
			sql.append(this.getDestTypeDefinition((DMType)localSource,(DMType)dest,false));
			sql.append(StringUtil.LINE_SEPARATOR);
			sql.append(this.getDestTypeDefinition((DMType)localSource,(DMType)dest,true));
			break;
		case ItemType.JOB:
			sql.append(this.getDestJobDefinition((Job)localSource,(Job)dest));
			break;
		case ItemType.PROGRAM:
			sql.append(this.getDestProgramDefinition((Program)localSource,(Program)dest));
			break;
		case ItemType.SCHEDULE:
			sql.append(this.getDestScheduleDefinition((Schedule)localSource,(Schedule)dest));
			break;
		case ItemType.CONTEXT:
			sql.append(this.getDestContextDefinition((Context)localSource,(Context)dest));
			break;
		case ItemType.DIRECTORY:
			sql.append(this.getDestDirectoryDefinition((Directory)localSource,(Directory)dest));
			break;
		default:
			break;
		}
		return sql.toString();
	}
	
	/**
	 * 转换索引分区
	 * */
	protected void convertIndexPartition(boolean includeIndexStorage, StorageOption storageOption, boolean changeSubPartitionName, Partition partition, Index destIndex) {
		
	}
	
	/**
	 * 获取自定义下拉框列表中的数据类型
	 * @param source 是否是源类型列表
	 * @return
	 */
	public String[] getSupportTypeNames(boolean source) {
		// Lists type names for a selection list. It takes the keys of dataTypeMap on the source
		// side or its values on the destination side, without duplicates, then adds the dialect's
		// own type names not yet listed. With the HashMap created in the constructor, the order of
		// the mapped names is unspecified. Any exception gives an empty array.
		try {		
			List<String> types = new ArrayList<String>();
			Map<String, String> dataTypeMap = getDataTypeMap();
			Iterator<String> iterator = source ? dataTypeMap.keySet().iterator() : dataTypeMap.values().iterator();
			String sourceTypeName = "";
			while(iterator.hasNext()) {
				sourceTypeName = iterator.next();
				if(types.contains(sourceTypeName)) {
					continue;
				}
				types.add(sourceTypeName);
			}
			Dialect dialect = source ? this.sourceDialect : this.destDialect;
			String[] typeNames = dialect.getTypeNames();
			for (String typeName : typeNames) {
				if(!types.contains(typeName)) {
					types.add(typeName);
				}
			}
			return types.toArray(new String[0]);
		}catch (Exception e) {
			return new String[0];
		}
	}
	
	/**
	 * Returns CREATE [OR REPLACE] VIEW with the full name from the destination dialect,
	 * upper-casing the destination table's name in place first when the flag is set.
	 */
	protected String getDestViewHead(Table sourceTable,Table destTable) {
		if(transformer.getMetaData().isDestObjectNameToUpperCase()){
			destTable.setName(destTable.getName().toUpperCase());
		}
		StringBuilder head = new StringBuilder();
		String destViewName = transformer.getDestDialect().getFullObjectName(destTable);
		if(destTable.isReplace()) {
			head.append("CREATE OR REPLACE VIEW ");
		}else {
			head.append("CREATE VIEW ");
		}
		head.append(destViewName);
		return head.toString();
	}
	

	
	/**
	 * Returns CREATE [OR REPLACE] PROCEDURE or FUNCTION with the schema-qualified name and no
	 * catalog. Any item type other than PROCEDURE gets FUNCTION, and the destination name is
	 * upper-cased in place with the flag.
	 */
	protected String getDestProcedureHead(Procedure sourceProc,Procedure destProc) {
		StringBuilder head = new StringBuilder();
		if(transformer.getMetaData().isDestObjectNameToUpperCase()){
			destProc.setName(destProc.getName().toUpperCase());
		}
		String destProcName = transformer.getDestDialect().getFullObjectName(null,
				destProc.getSchemaName(), destProc.getName());
		
		if(destProc.isReplace()) {
			head.append("CREATE OR REPLACE ");
		}else {
			head.append("CREATE ");
		}
		
		if (destProc.getType() == ItemType.PROCEDURE) {
			head.append(" PROCEDURE ");
		} else {
			head.append(" FUNCTION ");
		}
		head.append(destProcName);
		return head.toString();
	}
	
	/**
	 * Names the trigger triggerName when that is non-empty, otherwise its own name upper-cased
	 * with the flag; the chosen name is stored on destTrigger. For a DM7 destination without
	 * schema qualification, the schema statement comes first and the trigger is named without
	 * schema.
	 */
	protected String getDestTriggerHead(Trigger sourceTrigger,Trigger destTrigger,String triggerName) {
		boolean toUpperCase =  transformer.getMetaData().isDestObjectNameToUpperCase();
		if(toUpperCase){
			destTrigger.setName(destTrigger.getName().toUpperCase());
		}
		
		if (StringUtil.isNotEmpty(triggerName)) {
			destTrigger.setName(triggerName);
		}
		String destTriggerName = transformer.getDestDialect().getFullObjectName(null,
				destTrigger.getSchemaName(),destTrigger.getName());
		
		StringBuilder destDefinition = new StringBuilder(64);
		
		if(!Constant.WITH_SCHEMA_WHEN_CREATE && transformer.getDestType() == DataSourceType.DM7) {
			destDefinition.append(transformer.getDestDialect().getSchemaDefinition(destTrigger.getSchemaName()));
			destDefinition.append(StringUtil.LINE_SEPARATOR);
			destTriggerName = transformer.getDestDialect().getFullObjectName(null,
					null,destTrigger.getName());
		}
		
		if(destTrigger.isReplace()) {
			destDefinition.append("CREATE OR REPLACE TRIGGER ");
		}else {
			destDefinition.append("CREATE TRIGGER ");
		}
		
		destDefinition.append(destTriggerName);
		return destDefinition.toString();
	}
	
	
	
	public Dialect getDestDialect() {
		return destDialect;
	}
	
	public Dialect getSourceDialect() {
		return sourceDialect;
	}
	
	/** 
	 * 获取目的分区表定义
	 * 
	 * @param sourceTable
	 *            源表
	 * @param destTable
	 *            目的表
	 * @return 分区定义
	 */
	public String getDestPartition(BaseItem transformItem,Table sourceTable,
			Table destTable) {
		// Chooses the destination partition clause. A textual source partition is reused, with its
		// STORAGE clauses blanked when there is no storage strategy, or when CONFIG storage is set
		// on the destination table. A source without one, but with dpcPartitionOption, gets a
		// generated clause. Otherwise a structured source partition goes to convertPartToString,
		// which returns null here.
		if(sourceTable.getPartition()!=null){
			StrategyOption storageOption = transformItem.getStrategyOption(ObjectStrategyConfigs.storage);
			// PARTITION P1 VALUES LESS THAN (10) STORAGE(ON TS1) becomes PARTITION P1 VALUES LESS
			// THAN (10) followed by two spaces: the one already there and the one that replaces
			// the clause.
			if (storageOption == null) {
				//null表示不转存储属性，用空格替换分区定义中的STORAGE语句
				return storagePattern.matcher(sourceTable.getPartition()).replaceAll(" ");
			}
			if (destTable.getTableStorageOption() != null) { // 若存在自定义存储属性，转换分区定义时需要删除分区定义的STORAGE语句
				if (storageOption.type == StrategyOption.CONFIG) {
					return storagePattern.matcher(sourceTable.getPartition()).replaceAll(" ");
				}
				// KEEP storage keeps the clauses as written, as does a destination without its own
				// storage option.
				return sourceTable.getPartition();
			}
			return sourceTable.getPartition();
		}else if (transformItem.getStrategyOption(ObjectStrategyConfigs.dpcPartitionOption) != null) {
			return forceDpcPartition(transformItem, sourceTable, destTable);
		} else {
			destTable.setIsPart(sourceTable.getIsPart());
			if(destTable.getIsPart() && sourceTable.getPart() != null) {
				// Manual virtual columns are only added for a new or recreated table; otherwise
				// they are cleared.
				boolean addManulVirtColumns = !destTable.isExist() || transformItem.isStrategy(ObjectStrategyConfigs.destIfExist, Strategy.DROP_AND_CREATE);
				if (!addManulVirtColumns) {
					destTable.setManualVirtColumns(null);
				}
				Column[] manualVirtColums = sourceTable.getManualVirtColumns();
				boolean toUpperCase = transformer.getMetaData().isDestObjectNameToUpperCase();
				if (addManulVirtColumns && manualVirtColums != null && manualVirtColums.length > 0) {
					for (Column column : manualVirtColums) {
						if (StringUtil.isNotEmpty(column.getDefaultValue())) {
							try {
								// The source columns' default expressions are overwritten in place
								// by transformPartColumn before the columns are converted, so a
								// second call sees the already transformed text; on failure the
								// old expression stays.
								column.setDefaultValue(transformPartColumn(column.getDefaultValue(), toUpperCase));
							}catch (Exception e) {
								//分区字段转换失败
							}
						}
					}
					destTable.setManualVirtColumns(getDestColumns(transformItem,manualVirtColums));
				}
				return convertPartToString(transformItem,sourceTable, destTable);
			}
			return null;
		}
	}
	
	/**
	 * Returns null in this class.
	 */
	protected String convertPartToString(BaseItem transformItem,Table sourceTable, Table destTable) {
		return null;
	};
	
	/**
	 * Returns the expression unchanged in this class.
	 */
	protected String transformPartColumn(String defaultValue, boolean toUpperCase) {
		return defaultValue;
	}
	
	/**
	 * 强制转换为DPC语法的HASH/RANGE/LIST/GROUP分区定义
	 * */
	protected String forceDpcPartition(BaseItem transformItem, Table sourceTable, Table destTable) {
		// Generates a partition clause from a DmPartition. KEEP reads the source table's partition
		// object, any other type uses the strategy's option, and the object must be a DmPartition
		// since it is cast. Null is returned when the option, partition, column configuration or
		// column list is missing. An empty string is returned for an unknown type, or when a
		// required sub-partition list is empty.
		StrategyOption option = transformItem.getStrategyOption(ObjectStrategyConfigs.dpcPartitionOption);
		if(option == null) {
			return null;
		}
		DmPartition dmPartition = null;
		if (option.type == StrategyOption.KEEP) {
			dmPartition = (DmPartition) sourceTable.getPart();
		}else if(option.option != null){
			dmPartition = (DmPartition) option.option;
		}
		if(dmPartition == null) {
			return null;
		}
		ColumnChooseConfig config = dmPartition.getPartColConfig();
		if(config == null) {
			return null;
		}
		// Partition columns are rendered by the column configuration against destTable,
		// upper-cased with the flag and quoted through the destination dialect.
		String partColStr = config.getColumnStr(destTable, transformer.getMetaData().isDestObjectNameToUpperCase(), name->destDialect.getQuotedName(name));
		if(StringUtil.isEmpty(partColStr)) {
			return null;
		}
		
		StringBuilder definitionClause = new StringBuilder();
		
		// Type names are matched exactly, so a lower-case hash falls to the default branch and
		// yields an empty string.
		switch(dmPartition.getPartitionType()) {
			case "HASH":{
				// These empty checks also keep the builders below from running with no entries,
				// since with no entries there would be no trailing comma for them to remove.
				if (dmPartition.getHashPartType() == DmPartition.HASH_NAME_TYPE && dmPartition.getPartitions().isEmpty()) {//分区子表为空时直接返回
					return definitionClause.toString();
				}
				definitionClause.append(getHashPartitionStr(dmPartition, partColStr));
				break;
			}
			case "RANGE":{
				if (dmPartition.getPartitions().isEmpty()) {
					return definitionClause.toString();//RANGE分区子表为空则直接返回
				}
				definitionClause.append(getRangePartitionStr(dmPartition, partColStr));
				break;
			}
			case "LIST":{
				if (dmPartition.getPartitions().isEmpty()) {
					return definitionClause.toString();//LIST分区子表为空则直接返回
				}
				definitionClause.append(getListPartitionStr(dmPartition, partColStr));
				break;
			}
			// Group G1 on column C1 gives USING PARTITION GROUP G1 BY("C1") with a double-quote
			// dialect.
			case "GROUP":{
				// 分区字段和分区组名
				definitionClause.append(" USING PARTITION GROUP ").append(dmPartition.getPartitionGroup()).append(" BY(")
						.append(partColStr).append(")");
				break;
			}
			default:{
				break;
			}
		}

		return definitionClause.toString();
	}

	/*HASH分区
	例如：
	PARTITION BY HASH("C1")
		(
		PARTITION P1 STORAGE(ON TS1),
		PARTITION P2 STORAGE(ON TS1)
		)
	PARTITION BY HASH("C1")
		PARTITIONS 6 STORAGE(ON TS1, TS2);*/
	private String getHashPartitionStr(DmPartition dmPartition, String partColStr) {
		// The count type gives PARTITIONS n, or DEFAULT when no count is set, with optional
		// storage; other hash types list each named partition with optional storage on a
		// tablespace. The last comma is removed before the closing parenthesis.
		StringBuilder definitionClause = new StringBuilder();
		definitionClause.append(StringUtil.LINE_SEPARATOR).append(" PARTITION BY HASH (");
		definitionClause.append(partColStr);
		definitionClause.append(")").append(StringUtil.LINE_SEPARATOR);
		//根据HASH的子表类型做拼接
		if (dmPartition.getHashPartType() != DmPartition.HASH_COUNT_TYPE) {
			definitionClause.append("(").append(StringUtil.LINE_SEPARATOR);
			for (DmPartition subDmPartition : dmPartition.getPartitions()) {
				definitionClause.append("PARTITION ").append(subDmPartition.getPartitionName(transformer.getMetaData().isDestObjectNameToUpperCase()));
				if(StringUtil.isNotEmpty(subDmPartition.getDmDpcTableSpace())){
					definitionClause.append(" STORAGE (");
					definitionClause.append("ON ").append(subDmPartition.getDmDpcTableSpace());
					definitionClause.append(")");
				}
				definitionClause.append(",");
				definitionClause.append(StringUtil.LINE_SEPARATOR);
			}
			// lastIndexOf finds the comma after the final partition, since only a line separator
			// follows it.
			definitionClause.deleteCharAt(definitionClause.lastIndexOf(","));
			definitionClause.append(")");
		}else {
			definitionClause.append("PARTITIONS ");
			//HASH分区个数
			if(StringUtil.isEmpty(dmPartition.getHashPartCount())) {
				definitionClause.append("DEFAULT");
			}else {
				definitionClause.append(dmPartition.getHashPartCount());
			}
			if(StringUtil.isNotEmpty(dmPartition.getDmDpcTableSpace())){
				definitionClause.append(" STORAGE (");
				//表空间用逗号隔开，拆分后逐个拼接
				List<String> hashPartTSList = parseStringToList(dmPartition.getDmDpcTableSpace());
				for (String ts:hashPartTSList) {
					// Each tablespace gets its own ON, so TS1, TS2 gives STORAGE (ON TS1, ON TS2 )
					// once the final comma is removed.
					definitionClause.append("ON ").append(ts).append(", ");
				}
				definitionClause.deleteCharAt(definitionClause.lastIndexOf(","));
				definitionClause.append(")");
			}
		}
		return definitionClause.toString();
	}

	/**
	 * One entry per sub-partition: PARTITION name VALUES LESS THAN (v), or EQU OR LESS THAN (v)
	 * for the other comparison type, with optional STORAGE (ON ts), comma-separated inside
	 * parentheses. P1 with value 10 on TS1 gives PARTITION P1 VALUES LESS THAN (10) followed by
	 * STORAGE (ON TS1).
	 */
	private String getRangePartitionStr(DmPartition dmPartition, String partColStr) {
		StringBuilder definitionClause = new StringBuilder();
		definitionClause.append(StringUtil.LINE_SEPARATOR).append(" PARTITION BY RANGE (");
		definitionClause.append(partColStr);
		definitionClause.append(")(").append(StringUtil.LINE_SEPARATOR);
		List<DmPartition> rangePartitions = dmPartition.getPartitions();
		for (DmPartition subDmPartition : rangePartitions) {
			definitionClause.append("PARTITION ");
			definitionClause.append(subDmPartition.getPartitionName(transformer.getMetaData().isDestObjectNameToUpperCase()));
			definitionClause.append(" VALUES ");
			definitionClause.append(subDmPartition.getRoptType() == DmPartition.ROPT_LESS_THAN ? "LESS THAN " : "EQU OR LESS THAN ");
			definitionClause.append("(").append(subDmPartition.getPartColValue().trim()).append(") ");
			if(StringUtil.isNotEmpty(subDmPartition.getDmDpcTableSpace())){
				definitionClause.append(" STORAGE (ON ");
				definitionClause.append(subDmPartition.getDmDpcTableSpace());
				definitionClause.append(")");
			}
			definitionClause.append(",");
			definitionClause.append(StringUtil.LINE_SEPARATOR);
		}
		definitionClause.deleteCharAt(definitionClause.lastIndexOf(","));
		definitionClause.append(")");
		return definitionClause.toString();
	}
	
	/**
	 * Same layout as the range form without a comparison keyword, for example PARTITION P1 VALUES
	 * ('A','B') with optional storage.
	 */
	private String getListPartitionStr(DmPartition dmPartition, String partColStr) {
		StringBuilder definitionClause = new StringBuilder();
		definitionClause.append(StringUtil.LINE_SEPARATOR).append(" PARTITION BY LIST (");
		definitionClause.append(partColStr);
		definitionClause.append(")(").append(StringUtil.LINE_SEPARATOR);
		List<DmPartition> listPartitions = dmPartition.getPartitions();
		for (DmPartition subDmPartition : listPartitions) {
			definitionClause.append("PARTITION ");
			definitionClause.append(subDmPartition.getPartitionName(transformer.getMetaData().isDestObjectNameToUpperCase()));
			definitionClause.append(" VALUES ");
			definitionClause.append("(").append(subDmPartition.getPartColValue().trim()).append(") ");
			if(StringUtil.isNotEmpty(subDmPartition.getDmDpcTableSpace())){
				definitionClause.append(" STORAGE (ON ");
				definitionClause.append(subDmPartition.getDmDpcTableSpace());
				definitionClause.append(")");
			}
			definitionClause.append(",");
			definitionClause.append(StringUtil.LINE_SEPARATOR);
		}
		definitionClause.deleteCharAt(definitionClause.lastIndexOf(","));
		definitionClause.append(")");
		return definitionClause.toString();
	}

	/**
	 * Splits on commas and trims each piece, so " TS1 , TS2" gives [TS1, TS2]. Empty pieces in the
	 * middle are kept, while trailing empty pieces are dropped by String.split.
	 */
	private List<String> parseStringToList(String partColNameStr) {

		List<String> partColList = new ArrayList<String>();

		String [] colStrArr = partColNameStr.trim().split(",");

		for (String colStr : colStrArr) {
			partColList.add(colStr.trim());
		}
		return partColList;
	}

	/**
	 * 获取目的表空间定义
	 *
	 * @param sourceTableSpace
	 *            源表空间
	 * @param destTableSpace
	 *            目的表空间
	 * @return String
	 */
	public String getDestTableSpaceDefinition(TableSpace sourceTableSpace, TableSpace destTableSpace) {
		// Uses the destination's data file list when it has one, otherwise the source's, and
		// delegates to the three-argument form.
		List<TableSpaceFile> fileList = destTableSpace.getDataFileList() == null ? sourceTableSpace.getDataFileList() : destTableSpace.getDataFileList();
		return getDestTableSpaceDefinition(sourceTableSpace, destTableSpace, fileList);
	}
	
	/**
	 * 
	 * @param sourceTableSpace 源表空间
	 * @param destTableSpace 目的表空间
	 * @param fileList 表空间文件列表
	 * @return 
	 */
	public String getDestTableSpaceDefinition(TableSpace sourceTableSpace, TableSpace destTableSpace, List<TableSpaceFile> fileList) {
		// Returns null in this class.
		return null;
	}
	/**
	 * 获取目的角色定义
	 *
	 * @param sourceRole
	 *            源角色
	 * @param destRole
	 *            目的角色
	 * @return String
	 */
	public String getDestRoleDefinition(Role sourceRole, Role destRole) {
		// Emits CREATE ROLE name followed by a semicolon, upper-casing the destination role's name
		// in place with the flag; the source role is not read.
		boolean toUpperCase = transformer.getMetaData().isDestObjectNameToUpperCase();
		if(toUpperCase) {
			destRole.setName(destRole.getName().toUpperCase());
		}
		String roleName = destDialect.getFullObjectName(destRole);
		StringBuilder sql = new StringBuilder();
		sql.append("CREATE ROLE ").append(roleName).append(";");
		return sql.toString();
	}
	/**
	 * 获取目的PROFILE定义
	 *
	 * @param sourceProfile
	 *            源PROFILE
	 * @param destProfile
	 *            目的PROFILE
	 * @return String
	 */
	public String getDestProfileDefinition(Profile sourceProfile, Profile destProfile) {
		return null;
	}
	/**
	 * 转换角色
	 *
	 * @param sourceRole
	 *            源角色
	 * @param destRole
	 *            目的角色
	 */
	public void convertRole(BaseItem transformItem,Role sourceRole, Role destRole) {
	}
	/**
	 * 获取目的USER定义
	 *
	 * @param sourceUser
	 *            源USER
	 * @param destUser
	 *            目的USER
	 * @return String
	 */
	public String getDestUserDefinition(User sourceUser, User destUser) {
		return null;
	}

	/**
	 * 转换USER
	 *
	 * @param sourceUser
	 *            源USER
	 * @param destUser
	 *            目的USER
	 */
	public void convertUser(BaseItem transformItem, User sourceUser, User destUser) {

	}

	/**
	 * 转换物化视图
	 * 
	 * @param sourceMview
	 *            源MVIEW
	 * @param destMView
	 *            目的MVIEW
	 */
	public void convertMView(BaseItem transformItem, MView sourceMview, MView destMView) {
		// Storage: any storage strategy sets its option object, whatever the type, and no strategy
		// clears it. Index storage: KEEP clears it, another type sets the configured option, and
		// no strategy leaves it as it was. Both index lists are then converted by
		// getDestMViewIndicies.
		StrategyOption storageOption = transformItem.getStrategyOption(ObjectStrategyConfigs.storage);
		if (storageOption != null) { // 设置目的物化视图的存储属性
			destMView.setMviewStorageOption((StorageOption)storageOption.option);
		} else {
			destMView.setMviewStorageOption(null);
		}
		StrategyOption indexStorageOption = transformItem.getStrategyOption(ObjectStrategyConfigs.indexStorage);
		if (indexStorageOption != null) { // 设置目的物化视图的索引存储属性
			if (indexStorageOption.type == StrategyOption.KEEP) { // 转换为源 则删除索引存储属性
				destMView.setIndexStorageOption(null);
			} else { // 转换为自定义 则设置为自定义
				destMView.setIndexStorageOption((StorageOption)indexStorageOption.option);
			}
		}

		/*获取源物化视图中的普通索引列表**/
		Index[] noUniqueindicies = sourceMview.getNouniqueIndicies();
		/*获取目的物化视图的普通索引列表**/
		destMView.setNouniqueIndicies(this.getDestMViewIndicies(transformItem, noUniqueindicies, destMView));

		/*获取源物化视图中的唯一索引列表**/
		Index[] uniqueIndicies = sourceMview.getUniqueIndicies();
		/*获取目的物化视图的唯一索引列表**/
		destMView.setUniqueIndicies(this.getDestMViewIndicies(transformItem, uniqueIndicies, destMView));
	}
	
	/**
	 * 获取目的物化视图的Indicies
	 * 
	 * @param indicies
	 *            源索引
	 * @param destMView
	 *            目的物化视图
	 * @return Index[]
	 */
	public Index[] getDestMViewIndicies(BaseItem item,Index[] indicies,
			MView destMView) {
		// Like getDestNouniqueIndices for a materialised view, but without column map renaming or
		// expression conversion. Index storage is set only for a CONFIG strategy and is null in
		// every other case.
		if (indicies == null) {
			return null;
		}
		boolean toUpperCase = transformer.getMetaData().isDestObjectNameToUpperCase();
		Index[] destIndices = new Index[indicies.length];
		int i = 0;
		for (Index index : indicies) {
			Index destIndex = (Index) index.copyTo();
			destIndex.setCatalogName(destMView.getCatalogName());
			destIndex.setSchemaName(destMView.getSchemaName());
			if (toUpperCase) {
				destIndex.setTableName(destMView.getName().toUpperCase());
			} else {
				destIndex.setTableName(destMView.getName());
			}

			if (index.getIndexName() != null && toUpperCase) {
				destIndex.setIndexName(index.getIndexName()
						.toUpperCase());
			}
			if(index.isBitmapJoin()) {
				String destExp = index.getBitmapJoinExp();
				if (!index.getSchemaName().equals(destIndex.getSchemaName())
						|| !index.getTableName().equals(destIndex.getTableName())) {
					Matcher m = Pattern.compile("(\\\")*" + index.getSchemaName() + "(\\\")*" + "\\." + "(\\\")*" + index.getTableName() + "(\\\")*(\\'|\\\"|\\s|;|\\.|,|\\(|\\)|\\{|\\})").matcher(destExp);
					String sep = null;
					String str;
					while (m.find()) {
						str = m.group();
						sep = null;
						if (str.endsWith("'")
								|| str.endsWith("\"")
								|| str.endsWith(";")
								|| str.endsWith(".")
								|| str.endsWith(",")
								|| str.endsWith("(")
								|| str.endsWith(")")
								|| str.endsWith("{")
								|| str.endsWith("}")
								) {
							sep = str.substring(str.length() - 1);
						}
						str = Pattern.quote(str);
						if(StringUtil.isEmpty(sep)) {
							destExp = destExp.replaceFirst(str, transformer.getDestDialect().getFullObjectName(null, destIndex.getSchemaName(), destIndex.getTableName()) + " ");
						}else {
							destExp = destExp.replaceFirst(str, transformer.getDestDialect().getFullObjectName(null, destIndex.getSchemaName(), destIndex.getTableName()) + sep );
						}
					}
				}
				destIndex.setBitmapJoinExp(destExp);
			}else if(index.isGeomgSpatial()) {
				destIndex.setGeomgSpatial(index.isGeomgSpatial());
				destIndex.setExpression(index.getExpression());
			}
			else {
				if (toUpperCase) {
					for (Column destIndexColumn : destIndex.getIndexColumns()) {
						destIndexColumn.setColumnName(destIndexColumn.getColumnName().toUpperCase());
					}
				}
				// 重置字段名称
				destIndex.setOldColumnNames(index.getColumnNames().clone());
			}
			StrategyOption indexStorageOption = item.getStrategyOption(ObjectStrategyConfigs.indexStorage);
			destIndex.setIndexStorageOption(null);
			if (indexStorageOption != null && indexStorageOption.type == StrategyOption.CONFIG) {
				destIndex.setIndexStorageOption((StorageOption) indexStorageOption.option);
			}
			// 如果转换后的次索引为分区索引才转换分区索引属性
			if (destIndex.isPart() && index.getPart() != null) {
				this.convertIndexPartition(indexStorageOption != null, indexStorageOption == null ? null : (StorageOption) indexStorageOption.option,
						item.contain(ObjectStrategyConfigs.changeSubPartName), index.getPart(), destIndex);
			}
			destIndices[i++] = destIndex;
		}
		return destIndices;
	}
	
	/**
	 * 如果任务需要使用json语法校验，可以重写此方法实现
	 * @return
	 */
	protected boolean forceJsonCheck(){
		// False here, so no column is marked for JSON checking unless this method is overridden.
		return false;
	}
	
	/**
	 * 根据itemType对比描述信息中属性字段的粒度
	 */
	public List<Strategy> getAttributeCompareStrategyByItemType(int itemType){
		// Picks the list of comparison strategies for an item type; an unlisted type yields an
		// empty list. Each support method builds a new list on every call, so a caller may change
		// it.
		switch(itemType){
		case ItemType.TABLE:
			return supportTableCompareStrategy();
		case ItemType.VIEW:
			return supportViewCompareStrategy();
		case ItemType.SEQUENCE:
			return supportSeqCompareStrategy();
		case ItemType.PROCEDURE:
		case ItemType.FUNCTION:
			return supportProcedureCompareStrategy();
		case ItemType.PACKAGE:
			return supportDMPackageCompareStrategy();
		case ItemType.SYNONYM_PRIVATE:
		case ItemType.SYNONYM_PUBLIC:
			return supportSynonymCompareStrategy();
		case ItemType.CLASS:
			return supportDMClassCompareStrategy();
		case ItemType.TRIGGER:
			return supportTriggerCompareStrategy();
		case ItemType.TYPE:
			return supportDMTypeCompareStrategy();
		case ItemType.MVIEW:
			return supportMviewCompareStrategy();
		case ItemType.DIRECTORY:
			return supportDirectoryCompareStrategy();
		case ItemType.JOB:
			return supportJobCompareStrategy();
		case ItemType.PROGRAM:
			return supportProgramCompareStategy();
		case ItemType.CONTEXT:
			return supportContextCompareStrategy();
		case ItemType.SCHEDULE:
			return supportScheduleCompareStrategy();
		case ItemType.TABLE_SAPCE:
			return supportTablespaceCompareStrategy();
		case ItemType.USER:
			return supportUserCompareStrategy();
		case ItemType.ROLE:
			return supportRoleCompareStrategy();
		case ItemType.PROFILE:
			return supportProfileCompareStrategy();
		default:
			return new ArrayList<Strategy>();
		}
	}
	
	//supportTableCompareStrategy()
	public List<Strategy> supportTableCompareStrategy(){
		// Table comparison covers attributes, table type, columns, each constraint kind, indices
		// and comments.
		List<Strategy> strategies = new ArrayList<Strategy>();
		strategies.add(Strategy.COMPARE_ATTRIBUTE);//属性
		strategies.add(Strategy.COMPARE_TABLE_TYPE);//表类型
		strategies.add(Strategy.COMPARE_COLUMNS);//列
		strategies.add(Strategy.COMPARE_PK); //主键约束
		strategies.add(Strategy.COMPARE_FK);//外键约束
		strategies.add(Strategy.COMPARE_UK);//唯一键
		strategies.add(Strategy.COMPARE_CK);//check约束
		strategies.add(Strategy.COMPARE_INDEX);//索引属性
		strategies.add(Strategy.COMPARE_COMMENT);//注释
		return strategies;
	}
	
	//supportSeqCompareStrategy()
	public List<Strategy> supportSeqCompareStrategy(){
		// Sequence comparison covers each clause getDestSequenceDefinition can emit, plus the
		// current value.
		List<Strategy> strategies = new ArrayList<Strategy>();
		strategies.add(Strategy.COMPARE_ATTRIBUTE);
		strategies.add(Strategy.COMPARE_SEQ_START);
		strategies.add(Strategy.COMPARE_SEQ_INCREMENT);
		strategies.add(Strategy.COMPARE_SEQ_MIN);
		strategies.add(Strategy.COMPARE_SEQ_MAX);
		strategies.add(Strategy.COMPARE_SEQ_CUR);
		strategies.add(Strategy.COMPARE_SEQ_CYCLE);
		strategies.add(Strategy.COMPARE_SEQ_CACHE);
		strategies.add(Strategy.COMPARE_SEQ_ORDER);
		return strategies;
	}
	
	//supportMviewCompareStrategy()
	public List<Strategy> supportMviewCompareStrategy(){
		// Materialised view comparison covers columns, query, build mode, and each refresh mode
		// and time.
		List<Strategy> strategies = new ArrayList<Strategy>();
		strategies.add(Strategy.COMPARE_ATTRIBUTE);//属性信息
		strategies.add(Strategy.COMPARE_MVIEW_COLUMN); //列信息
		strategies.add(Strategy.COMPARE_MVIEW_SUBQUERY);//subQuery
		strategies.add(Strategy.COMPARE_MVIEW_BUILD);//build
		strategies.add(Strategy.COMPARE_MVIEW_QUERY);//query
		strategies.add(Strategy.COMPARE_MVIEW_REFRESH);//刷新方式
		strategies.add(Strategy.COMPARE_MVIEW_REFRESH_DEMAND);//on demand
		strategies.add(Strategy.COMPARE_MVIEW_REFRESH_COMMIT);//on commit
		strategies.add(Strategy.COMPARE_MVIEW_REFRESH_WITH_PRIMARY_KEY);//with primary key
		strategies.add(Strategy.COMPARE_MVIEW_REFRESH_WITH_ROWID);//with rowid
		strategies.add(Strategy.COMPARE_MVIEW_REFRESH_FAST);//fast
		strategies.add(Strategy.COMPARE_MVIEW_REFRESH_COMPLETE);//complete
		strategies.add(Strategy.COMPARE_MVIEW_REFRESH_FORCE);//force
		strategies.add(Strategy.COMPARE_MVIEW_SEXP);//激活时间
		strategies.add(Strategy.COMPARE_MVIEW_NEXP);//下次刷新时间
		strategies.add(Strategy.COMPARE_MVIEW_CAN_SEXP);
		strategies.add(Strategy.COMPARE_MVIEW_CAN_NEXP);
		return strategies;
	}
	
	//supportViewCompareStrategy()
	public List<Strategy> supportViewCompareStrategy(){
		// Views are compared by their DDL text and by whether a custom script changed it.
		List<Strategy>  strategies = new ArrayList<Strategy>();
		strategies.add(Strategy.COMPARE_DDL);
		strategies.add(Strategy.COMPARE_AFTER_CONVERT);//生产时是否经过自定义
		return strategies;
	}
	
	//supportProcedureCompareStrategy()
	public List<Strategy> supportProcedureCompareStrategy(){
		// Procedures and functions are compared the same way as views.
		List<Strategy>  strategies = new ArrayList<Strategy>();
		strategies.add(Strategy.COMPARE_DDL);
		strategies.add(Strategy.COMPARE_AFTER_CONVERT);//生产时是否经过自定义
		return strategies;
	}
	
	//supportTriggerCompareStrategy()
	public List<Strategy> supportTriggerCompareStrategy(){
		// Triggers are compared by attributes, event, timing, referencing aliases, state and body.
		List<Strategy>  strategies = new ArrayList<Strategy>();
		strategies.add(Strategy.COMPARE_ATTRIBUTE); // 触发器属性
		strategies.add(Strategy.COMPARE_AFTER_CONVERT);//生产时是否经过自定义
		strategies.add(Strategy.COMPARE_TRIGGER_TYPE); // 触发类型
		strategies.add(Strategy.COMPARE_TRIGGER_BODY); // 触发器体
		strategies.add(Strategy.COMPARE_TRIGGER_TABLE_NAME); // 触发事件中相关的表名子项
		strategies.add(Strategy.COMPARE_TRIGGER_EVENT); //触发事件选项 DML、CREATE、ALTER、DROP 等
		strategies.add(Strategy.COMPARE_TRIGGER_TABLE_OWNER); // 触发事件中相关的表属主子项
		strategies.add(Strategy.COMPARE_TRIGGER_WHENCASE); // 触发条件选项
		strategies.add(Strategy.COMPARE_TRIGGER_RSTYPE); // ROW触发类型是否匹配
		strategies.add(Strategy.COMPARE_TRIGGER_ETYPE); // FOR EACH 触发类型是否匹配
		strategies.add(Strategy.COMPARE_TRIGGER_UTYPE); // ORDER子项 排序 follows / precedes 的匹配
		strategies.add(Strategy.COMPARE_TRIGGER_ALIAS_NEW); // 触发器 referencing new子项
		strategies.add(Strategy.COMPARE_TRIGGER_ALIAS_OLD); // 触发器 referencing old子项
		strategies.add(Strategy.COMPARE_TRIGGER_ENABLED); // 是否禁用
		strategies.add(Strategy.COMPARE_TRIGGER_COLUMNAMES); // 列名
		strategies.add(Strategy.COMPARE_TRIGGER_ENCRYPT); // 触发器是否加密
		strategies.add(Strategy.COMPARE_TRIGGER_TIMER); // 触发定时器信息
		return strategies;
	}
	
	//supportDMPackageCompareStrategy
	public List<Strategy> supportDMPackageCompareStrategy(){
		// Packages compare specification and body separately, besides attributes and custom
		// conversion.
		List<Strategy>  strategies = new ArrayList<Strategy>();
		//属性
		strategies.add(Strategy.COMPARE_ATTRIBUTE);
		strategies.add(Strategy.COMPARE_AFTER_CONVERT);//生产时是否经过自定义
		strategies.add(Strategy.COMPARE_DMPACKAGE_SPECIFICATION);
		strategies.add(Strategy.COMPARE_DMPACKAGE_BODY);
		return strategies;
	}
	
	//supportSynonymCompareStrategy
	public List<Strategy> supportSynonymCompareStrategy(){
		// Synonyms compare target catalog, schema, object and link.
		List<Strategy>  strategies = new ArrayList<Strategy>();
		strategies.add(Strategy.COMPARE_ATTRIBUTE);
		strategies.add(Strategy.COMPARE_SYNONYM_OBJECT_SCHEMA);
		strategies.add(Strategy.COMPARE_SYNONYM_OBJECT);
		strategies.add(Strategy.COMPARE_SYNONYM_DBLINK);
		strategies.add(Strategy.COMPARE_SYNONYM_OBJECT_CATALOG);
		return strategies;
	}
	
	//supportDMTypeCompareStrategy
	public List<Strategy> supportDMTypeCompareStrategy(){
		// Types compare specification, body, parent, inheritance flags and encryption.
		List<Strategy>  strategies = new ArrayList<Strategy>();
		//属性
		strategies.add(Strategy.COMPARE_ATTRIBUTE);//属性信息
		strategies.add(Strategy.COMPARE_AFTER_CONVERT);//生产时是否经过自定义脚本

		strategies.add(Strategy.COMPARE_DMTYPE_SPECIFICATION);//类型头
		strategies.add(Strategy.COMPARE_DMTYPE_BODY);
		strategies.add(Strategy.COMPARE_DMTYPE_PARENT_SCHEMA);//父类所在schema
		strategies.add(Strategy.COMPARE_DMTYPE_PARENT);//父类名
		strategies.add(Strategy.COMPARE_DMTYPE_UNDER_PARENT);//under_parent
		strategies.add(Strategy.COMPARE_DMTYPE_NOT_FINAL);//是否非final
		strategies.add(Strategy.COMPARE_DMTYPE_NOT_INSTANTIABLE);//是否非实体
		strategies.add(Strategy.COMPARE_DMTYPE_ENCRYPT);
		strategies.add(Strategy.COMPARE_DMTYPE_ENCRYPT_BODY);
		return strategies;
	}
	
	//supportDMClassCompareStrategy
	public List<Strategy> supportDMClassCompareStrategy(){
		// Classes compare the same parts as types.
		List<Strategy>  strategies = new ArrayList<Strategy>();
		strategies.add(Strategy.COMPARE_ATTRIBUTE);
		strategies.add(Strategy.COMPARE_AFTER_CONVERT);//生产时是否经过自定义脚本
		strategies.add(Strategy.COMPARE_DMCLASS_SPECIFICATION);
		strategies.add(Strategy.COMPARE_DMCLASS_BODY);
		strategies.add(Strategy.COMPARE_DMCLASS_ENCRYPT);
		strategies.add(Strategy.COMPARE_DMCLASS_ENCRYPT_BODY);
		strategies.add(Strategy.COMPARE_DMCLASS_PARENT_SCHEMA);//父类所在schema
		strategies.add(Strategy.COMPARE_DMCLASS_PARENT);//父类名
		strategies.add(Strategy.COMPARE_DMCLASS_UNDER_PARENT);//under_parent
		strategies.add(Strategy.COMPARE_DMCLASS_NOT_FINAL);//是否非final
		strategies.add(Strategy.COMPARE_DMCLASS_NOT_INSTANTIABLE);//是否非实体
		return strategies;
	}
	
	//supportDirectoryCompareStrategy
	public List<Strategy> supportDirectoryCompareStrategy(){
		// Directories compare attributes and path.
		List<Strategy>  strategies = new ArrayList<Strategy>();
		strategies.add(Strategy.COMPARE_ATTRIBUTE);
		strategies.add(Strategy.COMPARE_DIRECTORY_PATH);//路径
		return strategies;
	}
	
	//supportContextCompareStrategy
	public List<Strategy> supportContextCompareStrategy(){
		// Contexts compare attributes and the schema and name of their object.
		List<Strategy>  strategies = new ArrayList<Strategy>();
		strategies.add(Strategy.COMPARE_ATTRIBUTE);//属性
		strategies.add(Strategy.COMPARE_CONTEXT_OBJECT_SCHEMA);
		strategies.add(Strategy.COMPARE_CONTEXT_OBJECT);
		return strategies;
	}
	
	//supportJobCompareStrategy
	public List<Strategy> supportJobCompareStrategy(){
		// Jobs compare their action, schedule, dates, state and arguments.
		List<Strategy>  strategies = new ArrayList<Strategy>();
		strategies.add(Strategy.COMPARE_ATTRIBUTE);
		strategies.add(Strategy.COMPARE_JOB_WHAT);
		strategies.add(Strategy.COMPARE_JOB_NEXTDATE);
		strategies.add(Strategy.COMPARE_JOB_INTERVAL);
		strategies.add(Strategy.COMPARE_JOB_TYPE);
		strategies.add(Strategy.COMPARE_JOB_ACTION);
		strategies.add(Strategy.COMPARE_JOB_NUMBER_OF_ARGUMENTS);
		strategies.add(Strategy.COMPARE_JOB_STARTDATE);
		strategies.add(Strategy.COMPARE_JOB_REPEAT_INTERVAL);
		strategies.add(Strategy.COMPARE_JOB_ENDDATE);
		strategies.add(Strategy.COMPARE_JOB_CLASS);
		strategies.add(Strategy.COMPARE_JOB_ENABLED);
		strategies.add(Strategy.COMPARE_JOB_AUTODROP);
		strategies.add(Strategy.COMPARE_JOB_CREDENTIAL_NAME);
		strategies.add(Strategy.COMPARE_JOB_DESTINATION_NAME);
		strategies.add(Strategy.COMPARE_JOB_PROGRAM_NAME);
		strategies.add(Strategy.COMPARE_JOB_SCHEDULE_NAME);
		strategies.add(Strategy.COMPARE_JOB_MAILS);
		strategies.add(Strategy.COMPARE_JOB_ARGUMENTS);
		return strategies;
	}
	
	/**
	 * Programs compare type, action, argument count, state and arguments.
	 */
	public List<Strategy> supportProgramCompareStategy(){
		List<Strategy>  strategies = new ArrayList<Strategy>();
		strategies.add(Strategy.COMPARE_ATTRIBUTE);//属性
		strategies.add(Strategy.COMPARE_PROGRAM_TYPE);
		strategies.add(Strategy.COMPARE_PROGRAM_ACTION);
		strategies.add(Strategy.COMPARE_PROGRAM_NUMBER_OF_ARGUMENTS);
		strategies.add(Strategy.COMPARE_PROGRAM_ENABLED);
		strategies.add(Strategy.COMPARE_PROGRAM_ARGUMENTS);
		return strategies;
	}
	
	//supportScheduleCompareStrategy
	public List<Strategy> supportScheduleCompareStrategy(){
		// Schedules compare type, start and end dates and repeat interval.
		List<Strategy>  strategies = new ArrayList<Strategy>();
		strategies.add(Strategy.COMPARE_ATTRIBUTE);//属性
		strategies.add(Strategy.COMPARE_SCHEDULE_TYPE);
		strategies.add(Strategy.COMPARE_SCHEDULE_STARTDATE);
		strategies.add(Strategy.COMPARE_SCHEDULE_ENDDATE);
		strategies.add(Strategy.COMPARE_SCHEDULE_REPEAT_INTERVAL);
		return strategies;
	}
	
	//supportTablespaceCompareStrategy
	public List<Strategy> supportTablespaceCompareStrategy(){
		// Tablespaces compare attributes, data files and undo setting.
		List<Strategy>  strategies = new ArrayList<Strategy>();
		strategies.add(Strategy.COMPARE_ATTRIBUTE);
		strategies.add(Strategy.COMPARE_TABLESPACE_DATAFILES);
		strategies.add(Strategy.COMPARE_TABLESPACE_UNDO);
		return strategies;
	}
	
	//supportUserCompareStrategy
	public List<Strategy> supportUserCompareStrategy(){
		// Users compare attributes, granted roles, system privileges and object privileges.
		List<Strategy> strategies = new ArrayList<Strategy>();
		strategies.add(Strategy.COMPARE_ATTRIBUTE);//单独属性值对比
		strategies.add(Strategy.COMPARE_USER_GRANTED_ROLES);//角色
		strategies.add(Strategy.COMPARE_USER_SYSTEM_PRIVILEGE);//系统权限
		strategies.add(Strategy.COMPARE_USER_OBJECT_PRIVILEGE);//对象权限
		return strategies;
	}
	
	//supportRoleCompareStrategy
	public List<Strategy> supportRoleCompareStrategy(){
		// Roles compare the same groups as users.
		List<Strategy> strategies = new ArrayList<Strategy>();
		strategies.add(Strategy.COMPARE_ATTRIBUTE);//单独属性值对比
		strategies.add(Strategy.COMPARE_ROLE_GRANTED_ROLES);//角色
		strategies.add(Strategy.COMPARE_ROLE_SYSTEM_PRIVILEGE);//系统权限
		strategies.add(Strategy.COMPARE_ROLE_OBJECT_PRIVILEGE);//对象权限
		return strategies;
	}
	
	//supportProfileCompareStrategy
	public List<Strategy> supportProfileCompareStrategy(){
		// Profiles compare each resource and password limit one by one.
		List<Strategy> strategies = new ArrayList<Strategy>();
	    strategies.add(Strategy.COMPARE_ATTRIBUTE);
	    
	    strategies.add(Strategy.COMPARE_PROFILE_SESS_PER_USER);
	    strategies.add(Strategy.COMPARE_PROFILE_CONN_IDLE_TIME);
	    strategies.add(Strategy.COMPARE_PROFILE_CONNECT_TIME);
	    strategies.add(Strategy.COMPARE_PROFILE_CPU_PER_CALL);
	    strategies.add(Strategy.COMPARE_PROFILE_CPU_PER_SESSION);
	    strategies.add(Strategy.COMPARE_PROFILE_MEM_SPACE);
	    strategies.add(Strategy.COMPARE_PROFILE_READ_PER_CALL);
	    strategies.add(Strategy.COMPARE_PROFILE_READ_PER_SESSION);
	    strategies.add(Strategy.COMPARE_PROFILE_FAILED_NUM);
	    strategies.add(Strategy.COMPARE_PROFILE_LIFE_TIME);
	    strategies.add(Strategy.COMPARE_PROFILE_REUSE_TIME);
		strategies.add(Strategy.COMPARE_PROFILE_REUSE_MAX);
		strategies.add(Strategy.COMPARE_PROFILE_LOCK_TIME);
		strategies.add(Strategy.COMPARE_PROFILE_GRACE_TIME);
	    return strategies;
	}
	
	
	// 只在字符串常量以外的部分替换schema
	private String replaceAll(String source, String sourceSchema, String destSchema) {
		// Replaces sourceSchema with destSchema outside string literals. STRING tokens are emitted
		// unchanged, while runs of other tokens are joined and replaced as one block, so a prefix
		// split over several tokens still matches. SELECT 'S1.x' FROM S1.T with S1. replaced by D.
		// gives SELECT 'S1.x' FROM D.T. Empty input, or an empty schema, returns the source
		// unchanged.
		if (StringUtil.isEmpty(source) || StringUtil.isEmpty(sourceSchema)) {
			return source;
		}

		StringBuilder result = new StringBuilder();
		java.util.List<LVal> words = StringUtil.lex(source, true);
		StringBuilder temp = new StringBuilder();
		for (LVal word : words) {
			if (word.type.equals(LVal.Type.STRING)) {
				if (temp.length() > 0) {
					// The pending run is flushed before each literal, so a replacement never spans
					// a literal.
					result.append(StringUtil.replaceAll(temp.toString(), Pattern.quote(sourceSchema), destSchema, false));
					temp.delete(0, temp.length());
				}
				result.append(word.value);
			} else {
				temp.append(word.value);
			}
		}
		if (temp.length() > 0) {
			result.append(StringUtil.replaceAll(temp.toString(), Pattern.quote(sourceSchema), destSchema, false));
		}

		return result.toString();
	}
	
	/**
	 * 生成对象的授权语句
	 * @param objectName  生成授权语句的对象全名
	 * @param privileges  需要转换的权限集合
	 * @return
	 */
	public String getGrantPrivilegeSql(String objectName, List<DMPrivilege> privileges,boolean toUpperCase) {
		// Returns null in this class.
		return null;
	}
	
	/**
	 * 将源端的权限转换为目的端的权限
	 * @param transformItem
	 * @param dmPrivileges
	 * @return
	 */
	public List<DMPrivilege> getDestDmPrivileges(BaseItem transformItem,List<DMPrivilege> dmPrivileges,boolean filterNotConvert){
		// Returns null in this class.
		return null;
	}
	
	/**
	 * SQL conversion is always on for an ESTIMATE plugin. Otherwise it follows the sqlConvert
	 * strategy, whose value must be non-null when present because it is unboxed.
	 */
	protected boolean doConvertSql(BaseItem item) {
		if (transformer.getPluginType() == PluginType.ESTIMATE)
			return true;
		StrategyConfig<Boolean> convertSql = ObjectStrategyConfigs.getStrategy(item.getStrategys(), ObjectStrategyConfigs.sqlConvert);
		if (convertSql != null && convertSql.getValue()) {
			return true;
		}
		return false;
	}
	
	/**
	 * When conversion applies and the destination session does not report parseType, the
	 * definition goes through the syntax converter with the item's convertRules, or null rules
	 * when none are configured. Otherwise only removeHead is applied.
	 */
	protected String getConvertSql(String definition, BaseItem item, String parseType) {
		if (doConvertSql(item) && !isParseType(parseType)) {
			TransformConvertConfig convertConfig = item.getStrategyConfig(ObjectStrategyConfigs.convertRules);
			List<ConvertRule> rules = convertConfig == null ? null : convertConfig.getConvertRules();
			return transformer.getSyntaxConvert().transformObject(definition, rules, item);
		}
		return transformer.getSyntaxConvert().removeHead(definition);
	}

	/**
	 * False without a destination session; the session must be a DTSSession, since it is cast.
	 */
	protected boolean isParseType(String parseType) {
		if (transformer.getMetaData().getDestSession() != null && ((DTSSession)transformer.getMetaData().getDestSession()).isParseType(parseType)) {
			return true;
		}
		return false;
	}
}
