/*
 * Turns schema model objects (tables, columns, indexes, keys, constraints, grants and other
 * database items) into SQL text for one database, keeps a registry from JDBC type codes to type
 * names, and reads and rebuilds JDBC URL property lists. Subclasses must supply the driver class,
 * URL, JDBC URL builder and table definition; many other generators return null or an empty string
 * here and take effect only when overridden. Nearly every generator sends names through
 * getQuotedName and getFullObjectName, so overriding getQuote, getSchemaSeparator or
 * supportsCatalog changes quoting and qualification everywhere. Key and index column positions are
 * 1-based indexes into table.getColumns(), and URL parsing and building share the same two
 * separator characters.
 */
package com.norrolix.dts.core.dialect;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.model.CheckConstraint;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.model.Comment;
import com.norrolix.dts.core.model.Context;
import com.norrolix.dts.core.model.DMClass;
import com.norrolix.dts.core.model.DMPackage;
import com.norrolix.dts.core.model.DMType;
import com.norrolix.dts.core.model.Directory;
import com.norrolix.dts.core.model.ForeignKey;
import com.norrolix.dts.core.model.Index;
import com.norrolix.dts.core.model.ItemType;
import com.norrolix.dts.core.model.JDBCProperty;
import com.norrolix.dts.core.model.Job;
import com.norrolix.dts.core.model.MView;
import com.norrolix.dts.core.model.Parameter;
import com.norrolix.dts.core.model.PrimaryKey;
import com.norrolix.dts.core.model.Privilege;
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
import com.norrolix.dts.core.model.TableSpacePath;
import com.norrolix.dts.core.model.TransformObject;
import com.norrolix.dts.core.model.Trigger;
import com.norrolix.dts.core.model.UniqueKey;
import com.norrolix.dts.core.model.User;
import com.norrolix.dts.core.service.TransformServiceException;

import java.security.MessageDigest;
import java.sql.DatabaseMetaData;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * 对不同数据库方言的支持类，差异化SQL语句的生成
 */
public abstract class Dialect {
	/**
	 * Default returned by getMaxCharLength until setMaxCharLength replaces it; this class only
	 * stores and returns the value.
	 */
	private int maxCharLength = 8188;
	/**
	 * Initial binary length limit, only stored and returned by the accessors below.
	 */
	private int maxBinaryLength = -1;
	/**
	 * Set from outside and returned unchanged by getDbCharset.
	 */
	private String dbCharset;
	/**
	 * Stored and returned by reference, so callers share the same list.
	 */
	private List<String> systemPrivileges;

	public static final String DEFAULT_QUOTE = "`\"[";

	/**
	 * Maps each java.sql.Types code to its upper-cased names in registration order; LinkedHashMap
	 * keeps codes in insertion order, which decides the code getTypeCode returns first when one
	 * name is registered under several codes.
	 */
	protected Map<Integer, List<String>> columnTypes = new LinkedHashMap<Integer, List<String>>();

	/**
	 * Set and returned as the same array; this class never fills it itself.
	 */
	protected String[] keywords;

	/**
	 * Null until setDatabaseVersion is called.
	 */
	protected String databaseVersion;
	/**
	 * Head and body are filled only through setCreateTableSqlHeadAndBody and returned by their
	 * getters.
	 */
	protected String createTableSqlHead;
	protected String createTableSqlBody;

	protected char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
	protected MessageDigest messagedigest;

	/**
	 * Registers name under a JDBC type code. For INTERVAL types, up to two parenthesised groups
	 * are cut out so precisions do not create separate entries: INTERVAL DAY(2) TO SECOND(6)
	 * becomes INTERVAL DAY TO SECOND after the two passes. Names are stored upper-case, a name
	 * already under the code is not added twice, but the same name may sit under several codes.
	 */
	public void registerColumnType(int code, String name) {
		if (name.toUpperCase().indexOf("INTERVAL") != -1) {
			int begin = name.indexOf('(');
			int end = name.indexOf(')');
			if (begin != -1 && end != -1) {
				name = name.substring(0, begin) + name.substring(end + 1);
			}		
			// Second pass removes a second precision group, such as the one after TO SECOND.
			begin = name.indexOf('(');
			end = name.indexOf(')');
			if (begin != -1 && end != -1) {
				name = name.substring(0, begin) + name.substring(end + 1);
			}
		}
		// The list is created on the first name registered for a code.
		List<String> list = columnTypes.get(code);
		if (list == null) {
			list = new ArrayList<String>(1);
			columnTypes.put(code, list);
		}
		if (!list.contains(name.toUpperCase())) {
			list.add(name.toUpperCase());
		}
	}

	/**
	 * Drops every name for the code, after which getTypeName hands back the preferred name
	 * unchanged and getTypeNames(code) returns null.
	 */
	public void unregisterColumnType(int code) {
		columnTypes.remove(code);

	}

	/**
	 * 生成字段定义sql
	 * 
	 * @param table
	 *            Table对象
	 * @param columns
	 *            字段列表
	 * @return 字段定义sql
	 */
	public String getColumnSql(Table table, Column[] columns) {
		// Yields an empty string here; getAddColumnSql and getModifyColumnSql expect an override
		// that returns the column clause followed by one separator character, which they strip.
		return "";
	}

	/**
	 * Resolves the type name to emit for a code. An unknown or empty code returns preferedName; a
	 * single registered name wins outright; otherwise an exact case-insensitive match, then the
	 * first registered name contained in preferedName, then the first registered name. Example:
	 * with VARCHAR then VARCHAR2 under one code, VARCHAR2(20) has no exact match and the
	 * containment scan returns VARCHAR because it is checked first.
	 */
	public String getTypeName(int code, String preferedName) {
		List<String> list = columnTypes.get(code);

		if (list == null || list.isEmpty()) {
			return preferedName;
		}
		if (list.size() == 1) {
			return list.get(0);
		}
		for (String name : list) {
			if (name.equalsIgnoreCase(preferedName)) {
				return name;
			}
		}
		// This containment test is case-sensitive while stored names are upper case, so a
		// lower-case preferedName can only match in the exact pass above.
		for (String name : list) {
			if (preferedName.indexOf(name) != -1) {
				return name;
			}
		}
		return list.get(0);
	}

	/**
	 * Returns null, not an empty array, for an unregistered code; the array is a new copy of the
	 * list.
	 */
	public String[] getTypeNames(int code) {
		List<String> list = columnTypes.get(code);

		if (list != null) {
			return list.toArray(new String[list.size()]);
		}

		return null;
	}

	/**
	 * Collects every code that has name among its names, compared case-insensitively, in registry
	 * order. defaultCode wins if it is among them; Integer.MIN_VALUE serves as "no preference", as
	 * canModifyPrecision and canModifyScale pass it. Otherwise the first matching code is
	 * returned. Example: NUMBER registered under NUMERIC and DECIMAL with default DECIMAL gives
	 * DECIMAL; with default INTEGER it gives whichever code was registered first.
	 */
	public int getTypeCode(String name, int defaultCode) {
		List<Integer> rs = new ArrayList<Integer>();
		for (int i : columnTypes.keySet()) {
			List<String> list = columnTypes.get(i);
			if ((list == null) || (list.isEmpty())) {
				continue;
			}
			for (String s : list) {
				if (s.equalsIgnoreCase(name)) {
					rs.add(i);
					break;
				}
			}
		}
		if (rs.contains(defaultCode) && defaultCode != Integer.MIN_VALUE) {
			return defaultCode;
		}
		if (rs.size() > 0) {
			return rs.get(0);
		}
		// With no match at all, STRUCT and ARRAY defaults pass through and every other default
		// becomes Types.OTHER.
		if (defaultCode == Types.STRUCT) {
			return Types.STRUCT;
		}
		if (defaultCode == Types.ARRAY) {
			return Types.ARRAY;
		}
		return Types.OTHER;
	}

	/**
	 * Codes come back in registration order.
	 */
	public Integer[] getTypeCodes() {
		return columnTypes.keySet().toArray(new Integer[columnTypes.size()]);
	}

	/**
	 * Union of all names across codes; the HashSet drops duplicates and gives no defined order.
	 */
	public String[] getTypeNames() {
		Set<String> set = new HashSet<String>();
		for (List<String> list : columnTypes.values()) {
			set.addAll(list);
		}
		return set.toArray(new String[set.size()]);
	}

	/**
	 * Returns the stored array itself, so changes by the caller are visible here.
	 */
	public String[] getKeywords() {
		return keywords;
	}

	public void setKeywords(String[] keywords) {
		this.keywords = keywords;
	}

	public List<String> getSystemPrivileges() {
		return systemPrivileges;
	}

	public void setSystemPrivileges(List<String> systemPrivileges) {
		this.systemPrivileges = systemPrivileges;
	}

	public boolean supportsIdentity() {
		return true;
	}

	/**
	 * When false, getFullObjectName leaves out the catalog part even when one is given.
	 */
	public boolean supportsCatalog() {
		return true;
	}

	public boolean supportsSchema() {
		return true;
	}

	/**
	 * Appended directly after the object name by getDropTVSql, hence the leading space.
	 */
	public String getCascadeConstraintsString() {
		return " CASCADE";
	}

	/**
	 * 获得分页的SQL语句
	 * 
	 * @param originalSelect
	 *            SQL查询语句
	 * @param offset
	 *            开始行号
	 * @param limit
	 *            需要的行数
	 * @return 有分页功能的SQL语句
	 */
	public String getLimitString(String originalSelect, long offset, long limit) {
		// Ignores offset and limit and returns the query unchanged, so getPageSql only pages rows
		// where a dialect overrides this.
		return originalSelect;
	}

	public boolean supportsLimitOffset() {
		return false;
	}

	/**
	 * Used on both sides of every name by getQuotedName and by the tablespace clause; dialects
	 * with other identifier quotes override it.
	 */
	public String getQuote() {
		return "\"";
	}

	/**
	 * 获得表约束后，加入的表空间位置设置
	 * 
	 * @param table
	 *            Table对象
	 * @param constraintIndexTableSpace
	 *            约束依赖的索引存储设置
	 * @return 获得表约束后，加入的表空间位置设置
	 */
	protected String getConstraintIndexTableSpace(Table table, StorageOption constraintIndexTableSpace) {
		// The table-level index storage option takes precedence over the constraint's own. A
		// clause is produced only when the chosen option has a non-empty file group and the table
		// is not temporary; otherwise the result is an empty string. The clause carries leading
		// and trailing spaces so callers can append it right after the closing parenthesis of a
		// column list.
		StorageOption indexStoreOption = table.getIndexStorageOption();
		if (indexStoreOption == null) {
			indexStoreOption = constraintIndexTableSpace;
		}
		if (indexStoreOption != null && StringUtil.isNotEmpty(indexStoreOption.getFileGroup()) && !table.isTemp()) {
			StringBuilder definitionClause = new StringBuilder();
			definitionClause.append(" USING INDEX TABLESPACE ");
			definitionClause.append(getQuote())
					.append(SQLUtil.processDoubleQuoteOfName(indexStoreOption.getFileGroup())).append(getQuote())
					.append(" ");
			return definitionClause.toString();
		}
		return "";
	}

	/**
	 * Joins catalog, schema and object name in getFullObjectName.
	 */
	public char getSchemaSeparator() {
		return '.';
	}

	public String getTestQuery() {
		return "select 1";
	}

	public int getCommunitionErrorCode() {
		return Integer.MIN_VALUE;
	}
	/**
	 * Each dialect names its JDBC driver class.
	 */
	public abstract String getJdbcDriver();

	public abstract String getUrl();

	/**
	 * Null means the dialect states no default version.
	 */
	public String getDefaultDatabaseVersion() {
		return null;
	}

	public String getDatabaseVersion() {
		return databaseVersion;
	}

	public void setDatabaseVersion(String versionInfo) {
		this.databaseVersion = versionInfo;
	}

	public String[] getSupportVersions() {
		return null;
	}

	/**
	 * Subclasses build the full connection URL from host, port, database and the extra property
	 * text.
	 */
	public abstract String getJdbcURL(String address, int port, String dbname, String connectProperties);

	/**
	 * getTableDefinitionWithoutConstraints falls back to this unless overridden.
	 */
	public abstract String getTableDefinition(Table table);

	/**
	 * 获得加上引号的名称，名称中的引号字符会被处理
	 * 
	 * @param name
	 *            名称
	 * @return 加上引号的名称
	 */
	public String getQuotedName(String name) {
		// Escapes embedded quote characters through SQLUtil before wrapping, so a name containing
		// the quote stays one identifier. Every name is wrapped, even one that would not need
		// quoting.
		return getQuote() + SQLUtil.processQuoteOfName(name, getQuote()) + getQuote();
	}

	/**
	 * 获得序列定义的SQL语句
	 * 
	 * @param sequence
	 *            序列对象
	 * @return 序列定义的SQL语句
	 */
	public String getSequenceDefinition(Sequence sequence) {
		// Null here; a dialect with sequences overrides it.
		return null;
	}

	/**
	 * 获得方法参数定义
	 * 
	 * @param parameters
	 *            方法参数列表
	 * @return 方法参数定义
	 */
	public String getProcedureParamClause(Parameter[] parameters) {
		return null;
	}

	public String getTableDefinitionWithPKOnly(Table table) {
		return null;
	}

	public String getTableDefinitionWithoutConstraints(Table table) {
		// Falls back to the full definition, constraints included, unless a dialect separates
		// them.
		return getTableDefinition(table);
	}

	public String getDropIndexSql(Index index) {
		// Passes a null catalog, so the index name is at most schema-qualified; the statement ends
		// with a semicolon.
		return "DROP INDEX " + getFullObjectName(null, index.getSchemaName(), index.getIndexName()) + ";";
	}

	/**
	 * Builds CREATE INDEX name ON table(...) with no trailing semicolon. The index name is quoted
	 * but not qualified, while the table goes through getFullObjectName. A function-based index
	 * with a non-empty expression takes its column text from getFbiExpression; all others use
	 * buildIndexColumnSql.
	 */
	public String getIndexDefinition(Index index, Table table) {
		StringBuilder sql = new StringBuilder();

		sql.append("CREATE INDEX ");
		sql.append(getQuotedName(index.getIndexName())).append(" ON ").append(getFullObjectName(table));
		sql.append('(');
		
		Column[] columns = table.getColumns();
		if (index.isFbi() && StringUtil.isNotEmpty(index.getExpression())) {
			sql.append(getFbiExpression(index, columns));
		} else {
			sql.append(buildIndexColumnSql(index, table));
		}
		sql.append(')');
		
		return sql.toString();
	}
	
	/**
	 * Finds index columns in one of two ways. Without positions, each index column is matched by
	 * name, ignoring case, against the table and skipped if absent, with the output name taken
	 * from the table column. With 1-based positions, a position of 0 or less is skipped, the name
	 * comes from table.getColumns()[pos - 1] and DESC is looked up by name among the index
	 * columns. An index with no resolvable column yields an empty string.
	 */
	protected String buildIndexColumnSql(Index index, Table table) {
		StringBuilder sql = new StringBuilder();
		Column[] columns = table.getColumns();
		Column indexColumn = null;
		boolean isDesc = false;
		boolean dropLastComma = false;
		if (index.getColumnIndicies() == null) {
			for (Column column : index.getIndexColumns()) {
				indexColumn = null;
				for (Column c : table.getColumns()) {
					if (column.getColumnName().equalsIgnoreCase(c.getColumnName())) {
						indexColumn = c;
						dropLastComma = true;
						isDesc = column.isDesc();
						break;
					}
				}
				if (indexColumn != null) {
					sql.append(getQuotedName(indexColumn.getColumnName()));
					if (isDesc)
						sql.append(" DESC");
					sql.append(',');
				}
			}
		} else {
			// Example: positions {2, 1} on columns (ID, NAME) produce "NAME","ID" with the default
			// quote.
			for (int column : index.getColumnIndicies()) {
				if (column - 1 >= 0) {
					dropLastComma = true;
					indexColumn = columns[column - 1];
					for (Column c : index.getIndexColumns()) {
						if (c.getColumnName().equalsIgnoreCase(indexColumn.getColumnName())) {
							isDesc = c.isDesc();
							break;
						}

					}
					sql.append(getQuotedName(indexColumn.getColumnName()));
					if (isDesc)
						sql.append(" DESC");
					sql.append(',');
				}

			}
		}
		// Set whenever a comma was written, so only a non-empty list loses its final character.
		if (dropLastComma)
			sql.deleteCharAt(sql.length() - 1);
		return sql.toString();
	}

	/**
	 * Rewrites the stored expression after column renames: for each in-range 1-based position, the
	 * old name in the same slot of oldColumnNames is replaced by the table's current name in three
	 * forms, quoted, followed by a comma, or followed by a closing parenthesis, so other bare
	 * occurrences are left alone. Example: UPPER("c1") with old name c1 and position 1 on column
	 * NAME becomes UPPER("NAME"). oldColumnNames must have an entry for every position.
	 */
	protected String getFbiExpression(Index index, Column[] columns) {
		String expression = index.getExpression();
		String[] oldColumnNames = index.getOldColumnNames();
		int i = 0;
		for (int columnIndex : index.getColumnIndicies()) {
			if (columnIndex > 0 && columnIndex <= columns.length) {
				expression = expression.replace("\"" + oldColumnNames[i] + "\"",
						"\"" + columns[columnIndex - 1].getColumnName() + "\"");
				expression = expression.replace(oldColumnNames[i] + ",",
						columns[columnIndex - 1].getColumnName() + ",");
				expression = expression.replace(oldColumnNames[i] + ")",
						columns[columnIndex - 1].getColumnName() + ")");
			}
			// Advances even for skipped positions so the positions and the old names stay aligned.
			i++;
		}
		return expression;
	}

	/**
	 * Accepts a fixed set of base names, compared after upper-casing, and any INTERVAL type.
	 * Otherwise it maps the name through getTypeCode with no preferred code and accepts the
	 * character, binary, decimal and LOB codes, so a dialect name registered under Types.VARCHAR
	 * also qualifies. A name registered nowhere maps to Types.OTHER and gives false.
	 */
	public boolean canModifyPrecision(String typeName) {
		typeName = typeName.toUpperCase();
		if (typeName.equals("CHAR") || typeName.equals("VARCHAR") || typeName.equals("BINARY")
				|| typeName.equals("VARBINARY") || typeName.equals("NUMERIC") || typeName.equals("DECIMAL")
				|| typeName.equals("BLOB") || typeName.equals("CLOB") || typeName.startsWith("INTERVAL"))
			return true;
		int typeCode = getTypeCode(typeName, Integer.MIN_VALUE);
		switch (typeCode) {
		case Types.CHAR:
		case Types.VARCHAR:
		case Types.BINARY:
		case Types.VARBINARY:
		case Types.DECIMAL:
		case Types.NUMERIC:
		case Types.BLOB:
		case Types.CLOB:
			return true;
		default:
			return false;
		}

	}

	/**
	 * Accepts NUMERIC, DECIMAL, TIME, TIMESTAMP and the DAY, HOUR or MINUTE intervals that end in
	 * TO SECOND, then falls back to the code registry for the numeric and time codes. INTERVAL DAY
	 * TO HOUR, for example, fails the text test and returns false unless that name is registered
	 * under one of those codes.
	 */
	public boolean canModifyScale(String typeName) {
		typeName = typeName.toUpperCase();
		if (typeName.equals("NUMERIC") || typeName.equals("DECIMAL") || typeName.equals("TIME")
				|| typeName.equals("TIMESTAMP") || (typeName.startsWith("INTERVAL DAY")&&(typeName.indexOf("TO SECOND")!=-1)
						||(typeName.startsWith("INTERVAL HOUR")&&(typeName.indexOf("TO SECOND")!=-1)||((typeName.startsWith("INTERVAL MINUTE")&&(typeName.indexOf("TO SECOND")!=-1))))))
			return true;
		int typeCode = getTypeCode(typeName, Integer.MIN_VALUE);

		switch (typeCode) {

		case Types.DECIMAL:
		case Types.NUMERIC:
		case Types.TIME:
		case Types.TIMESTAMP:
			return true;
		default:
			return false;
		}

	}

	/**
	 * A null object gives an empty string instead of an exception.
	 */
	public String getFullObjectName(TransformObject transformObject) {
		if (transformObject == null) {
			return "";
		}
		return getFullObjectName(transformObject.getCatalogName(), transformObject.getSchemaName(),
				transformObject.getName());
	}

	/**
	 * Joins the quoted parts with getSchemaSeparator: the catalog only when non-empty and
	 * supportsCatalog is true, the schema whenever non-empty, and the object name always. Example
	 * with the defaults: (null, "hr", "emp") gives "hr"."emp".
	 */
	public String getFullObjectName(String catalogName, String schemaName, String objectName) {

		StringBuilder buffer = new StringBuilder();

		if (StringUtil.isNotEmpty(catalogName) && supportsCatalog()) {
			buffer.append(getQuotedName(catalogName)).append(getSchemaSeparator());
		}
		if (StringUtil.isNotEmpty(schemaName)) {
			buffer.append(getQuotedName(schemaName)).append(getSchemaSeparator());
		}
		buffer.append(getQuotedName(objectName));

		return buffer.toString();
	}

	/**
	 * 获得在已有表中加入主键的SQL语句，包括主键约束名称,支持在Create Table之后调用的方式
	 * 
	 * @param table
	 *            Table对象
	 * @return 在已有表中加入主键的SQL语句，包括主键约束名称
	 */
	public String getAddPrimaryKeyClause(Table table) {
		// Returns null without a primary key; a missing key name is passed on as an empty string.
		PrimaryKey primaryKey = table.getPrimaryKey();
		if (primaryKey == null) {
			return null;
		}
		String primayKeyName = primaryKey.getPrimaryKeyName();
		if (primayKeyName != null) {
			primayKeyName = getQuotedName(primayKeyName);
		} else {
			primayKeyName = "";
		}
		return getAddPrimaryKeyClause(table, primayKeyName);
	}

	/**
	 * 获得从已有表中删除字段的SQL语句,包括外围的ALTER TABLE语句
	 * 
	 * @param table
	 *            Table对象
	 * @param column
	 *            需要删除的字段对象
	 * @return String 从已有表中删除字段的SQL语句,包括外围的ALTER TABLE语句
	 */
	public String getDropColumnSql(Table table, Column column) {

		// The table is qualified through getFullObjectName, with catalog where supported, and the
		// statement ends with a semicolon.
		StringBuffer sb = new StringBuffer();
		sb.append("ALTER TABLE ");
		sb.append(this.getFullObjectName(table));
		sb.append(" DROP COLUMN ").append(getQuotedName(column.getColumnName())).append(";");
		return sb.toString();
	}

	/**
	 * Cuts the last character off the clause from getColumnSql before adding the semicolon.
	 * Example: an override returning "A" INT, gives ALTER TABLE ... ADD COLUMN "A" INT;
	 */
	public String getAddColumnSql(Table table, Column column) {
		StringBuffer sb = new StringBuffer();
		sb.append("ALTER TABLE ");
		sb.append(this.getFullObjectName(table));
		sb.append(" ADD COLUMN ");
		String columnSql = this.getColumnSql(table, new Column[] { column });
		if (columnSql != null && columnSql.length() > 0) {
			columnSql = columnSql.substring(0, columnSql.length() - 1);
		}
		sb.append(columnSql).append(";");
		return sb.toString();
	}

	/**
	 * Same trimming as getAddColumnSql, but writes MODIFY with no COLUMN keyword after the table
	 * name.
	 */
	public String getModifyColumnSql(Table table, Column column) {
		StringBuffer sb = new StringBuffer();
		sb.append("ALTER TABLE ");
		sb.append(this.getFullObjectName(table));
		String columnSql = this.getColumnSql(table, new Column[] { column });
		if (columnSql != null && columnSql.length() > 0) {
			columnSql = columnSql.substring(0, columnSql.length() - 1);
		}
		sb.append(" MODIFY ").append(columnSql).append(";");
		return sb.toString();
	}

	/**
	 * 在已有表中删除约束的SQL语句
	 * 
	 * @param table
	 *            Table对象
	 * @param name
	 *            约束名
	 * @return 在已有表中删除约束的SQL语句
	 */
	public String getDropConstraintClause(Table table, String name) {
		StringBuffer sb = new StringBuffer();
		sb.append("ALTER TABLE ");
		sb.append(this.getFullObjectName(table));
		sb.append(" DROP CONSTRAINT ").append(getQuotedName(name)).append(";");
		return sb.toString();
	}

	/**
	 * 获得在已有表中加入主键的SQL语句,不包括主键约束名称,支持在Create Table之后调用的方式
	 * 
	 * @param table
	 *            Table对象
	 * @return 在已有表中加入主键的SQL语句
	 */
	public String getAddPrimaryKeyClauseWithoutName(Table table) {
		// Passes an empty name straight to the shared builder.
		return getAddPrimaryKeyClause(table, "");
	}

	protected String getAddPrimaryKeyClause(Table table, String primayKeyName) {
		// Returns null without a key or without column positions. CLUSTER or NOT CLUSTER comes
		// from isClustered, and each 1-based position is resolved against table.getColumns(), so a
		// position outside 1..columns.length makes the array access throw. Example: name "PK" and
		// position {1} on column ID, valid null, no tablespace give ALTER TABLE t ADD CONSTRAINT
		// "PK" NOT CLUSTER  PRIMARY KEY("ID");
		PrimaryKey primaryKey = table.getPrimaryKey();
		if (primaryKey == null) {
			return null;
		}
		int[] columnIndicies = primaryKey.getColumnIndicies();
		if (columnIndicies == null || columnIndicies.length <= 0) {
			return null;
		}
		Column[] destColumns = table.getColumns();
		StringBuilder definitionClause = new StringBuilder();
		definitionClause.append("ALTER TABLE ").append(this.getFullObjectName(table)).append(" ADD CONSTRAINT ")
				.append(primayKeyName);
		if (primaryKey.isClustered()) {
			definitionClause.append(" CLUSTER ");
		} else {
			definitionClause.append(" NOT CLUSTER ");
		}
		definitionClause.append(" PRIMARY KEY(");
		for (int columnIndex : columnIndicies) {
			String columnName = destColumns[columnIndex - 1].getColumnName();
			columnName = getQuotedName(columnName);
			definitionClause.append(columnName).append(',');
		}
		// The guard above ensures at least one column was written, so the removed character is
		// always the trailing comma.
		definitionClause.deleteCharAt(definitionClause.length() - 1);
		definitionClause.append(")");
		definitionClause.append(getConstraintIndexTableSpace(table, primaryKey.getIndexStorageOption()));
		// Three-state flag: null adds nothing, true a single space, false DISABLE.
		if (primaryKey.getValid() != null) {
			definitionClause.append(primaryKey.getValid() ? " " : " DISABLE ");
		}
		definitionClause.append(";");
		return definitionClause.toString();
	}

	/**
	 * 获得在已有表中加入外键约束的SQL语句,包括约束名称,支持在Create Table之后调用的方式
	 * 
	 * @param table
	 *            Table对象
	 * @param foreignKey
	 *            外键对象
	 * @return 在已有表中加入外键约束的SQL语句
	 */
	public String getAddForeignKeyClause(Table table, ForeignKey foreignKey) {
		// A null name becomes an empty string, which makes the shared builder leave out the
		// CONSTRAINT part.
		String foreignKeyName = foreignKey.getFkName();
		if (foreignKeyName != null) {
			foreignKeyName = getQuotedName(foreignKeyName);
		} else {
			foreignKeyName = "";
		}
		return getAddForeignKeyClause(table, foreignKey, foreignKeyName);
	}

	/**
	 * 获得在已有表中加入外键约束的SQL语句,不包括约束名称,支持在Create Table之后调用的方式
	 * 
	 * @param table
	 *            Table对象
	 * @param foreignKey
	 *            外键对象
	 * @return 在已有表中加入外键约束的SQL语句
	 */
	public String getAddForeignKeyClauseWithoutName(Table table, ForeignKey foreignKey) {
		return getAddForeignKeyClause(table, foreignKey, "");
	}

	protected String getAddForeignKeyClause(Table table, ForeignKey foreignKey, String foreignKeyName) {
		// Returns null without local column positions. Local columns come from 1-based positions
		// into table.getColumns(); referenced columns are the quoted names from getPkColumnNames
		// in order, so the two lists pair up by position. The referenced table is qualified with
		// its own catalog and schema through getFullObjectName.
		int[] columnIndicies = foreignKey.getFkColumnIndicies();
		if (columnIndicies == null || columnIndicies.length <= 0) {
			return null;
		}
		Column[] destColumns = table.getColumns();
		StringBuilder definitionClause = new StringBuilder();

		definitionClause.append("ALTER TABLE ").append(this.getFullObjectName(table)).append(" ADD");
		if (StringUtil.isNotEmpty(foreignKeyName)) {
			definitionClause.append(" CONSTRAINT ").append(foreignKeyName);
		}
		definitionClause.append(" FOREIGN KEY(");
		for (int columnIndex : columnIndicies) {
			String columnName = destColumns[columnIndex - 1].getColumnName();
			columnName = getQuotedName(columnName);
			definitionClause.append(columnName).append(',');
		}
		definitionClause.deleteCharAt(definitionClause.length() - 1);
		definitionClause.append(") REFERENCES ").append(this.getFullObjectName(foreignKey.getPkCatalogName(),
				foreignKey.getPkSchemaName(), foreignKey.getPkTableName())).append('(');

		for (String column : foreignKey.getPkColumnNames()) {
			column = getQuotedName(column);
			definitionClause.append(column).append(',');
		}
		definitionClause.deleteCharAt(definitionClause.length() - 1);
		definitionClause.append(")");
		// Rules use the DatabaseMetaData.importedKey constants; restrict, no action and any other
		// value add no clause, which leaves the database default in place.
		switch (foreignKey.getUpdateRule()) {
		case DatabaseMetaData.importedKeyCascade:
			definitionClause.append(" ON UPDATE CASCADE ");
			break;
		case DatabaseMetaData.importedKeySetNull:
			definitionClause.append(" ON UPDATE SET NULL ");
			break;
		case DatabaseMetaData.importedKeySetDefault:
			definitionClause.append(" ON UPDATE SET DEFAULT ");
			break;
		default:
			break;
		}
		switch (foreignKey.getDeleteRule()) {
		case DatabaseMetaData.importedKeyCascade:
			definitionClause.append(" ON DELETE CASCADE ");
			break;
		case DatabaseMetaData.importedKeySetNull:
			definitionClause.append(" ON DELETE SET NULL ");
			break;
		case DatabaseMetaData.importedKeySetDefault:
			definitionClause.append(" ON DELETE SET DEFAULT ");
			break;
		default:
			break;
		}
		// Appended after the rules and before the DISABLE flag when isEnableIndex is set.
		if (foreignKey.isEnableIndex()) {
			definitionClause.append(" with index");
		}
		if (foreignKey.getValid() != null) {
			definitionClause.append(foreignKey.getValid() ? " " : " DISABLE ");
		}
		definitionClause.append(";");
		return definitionClause.toString();
	}

	/**
	 * 获得在已有表中加入唯一约束的SQL语句,支持在Create Table之后调用的方式
	 * 
	 * @param table
	 *            Table对象
	 * @param unique
	 *            唯一约束对象
	 * @return 在已有表中加入唯一约束的SQL语句
	 */
	public String getAddUniqueClause(Table table, UniqueKey unique) {
		String indexName = unique.getName();
		if (indexName != null) {
			indexName = getQuotedName(indexName);
		} else {
			indexName = "";
		}
		return getAddUniqueClause(table, unique, indexName);
	}

	/**
	 * 获得在已有表中加入唯一约束的SQL语句,支持在Create Table之后调用的方式,不包括约束名称
	 * 
	 * @param table
	 *            Table对象
	 * @param unique
	 *            唯一约束对象
	 * @return 在已有表中加入唯一约束的SQL语句
	 */
	public String getAddUniqueClauseWithoutName(Table table, UniqueKey unique) {
		return getAddUniqueClause(table, unique, "");
	}

	protected String getAddUniqueClause(Table table, UniqueKey unique, String uniqueName) {
		// Returns null without positions. Unlike the primary and foreign key builders, each
		// position is range-checked and one outside 1..columns.length throws
		// TransformServiceException with a localized message. The result carries the tablespace
		// clause and the DISABLE flag but ends without a semicolon.
		int[] columnIndicies = unique.getColumnIndices();
		if (columnIndicies == null || columnIndicies.length <= 0) {
			return null;
		}
		Column[] destColumns = table.getColumns();
		StringBuilder definitionClause = new StringBuilder();

		definitionClause.append("ALTER TABLE ").append(this.getFullObjectName(table)).append(" ADD");
		if (StringUtil.isNotEmpty(uniqueName)) {
			definitionClause.append(" CONSTRAINT ").append(uniqueName);
		}
		definitionClause.append(" UNIQUE(");

		for (int columnIndex : columnIndicies) {
			if (columnIndex < 1 || columnIndex > destColumns.length) {
				throw new TransformServiceException(Messages.getMessage("error.indexcolumn.noexist"));
			} else {
				String columnName = destColumns[columnIndex - 1].getColumnName();
				columnName = getQuotedName(columnName);
				definitionClause.append(columnName).append(',');
			}
		}
		definitionClause.deleteCharAt(definitionClause.length() - 1);
		definitionClause.append(")");
		definitionClause.append(getConstraintIndexTableSpace(table, unique.getIndexStorageOption()));
		if (unique.getValid() != null) {
			definitionClause.append(unique.getValid() ? " " : " DISABLE ");
		}
		return definitionClause.toString();

	}

	/**
	 * 获得在已有表中加入检查约束的SQL语句,支持在Create Table之后调用的方式
	 * 
	 * @param table
	 *            Table对象
	 * @param checkConstraint
	 *            检查约束对象
	 * @param destObjectNameToUpperCase
	 *            是否对象名称转为大写
	 * @return 在已有表中加入检查约束的SQL语句
	 */
	public String getAddCheckClause(Table table, CheckConstraint checkConstraint, boolean destObjectNameToUpperCase) {
		// A null name stays null here, and the isNotEmpty test in the overload then leaves out the
		// CONSTRAINT part.
		String checkName = checkConstraint.getName();
		if (checkName != null) {
			checkName = getQuotedName(checkName);
		}
		return getAddCheckClause(table, checkConstraint, checkName, destObjectNameToUpperCase);
	}

	public String getAddCheckClause(Table table, CheckConstraint checkConstraint, String checkName,
			boolean destObjectNameToUpperCase) {
		// A null constraint gives null rather than a partial statement.
		if (checkConstraint == null) {
			return null;
		}

		StringBuilder definitionClause = new StringBuilder();
		definitionClause.append("ALTER TABLE ").append(this.getFullObjectName(table));
		definitionClause.append(" ADD ");

		if (StringUtil.isNotEmpty(checkName)) {
			definitionClause.append(" CONSTRAINT ").append(checkName);
		}
		definitionClause.append(" CHECK(")
				.append(checkConstraint.getCheckInfo()).append(')');
		// Unlike the key builders, true writes ENABLE here; null still adds nothing.
		if (checkConstraint.getValid() != null) {
			definitionClause.append(checkConstraint.getValid() ? " ENABLE " : " DISABLE ");
		}
		return definitionClause.toString();
	}

	/**
	 * 获得检查约束的详细信息
	 * 
	 * @param table
	 *            Table对象
	 * @param checkConstraint
	 *            检查约束对象
	 * @param destObjectNameToUpperCase
	 *            是否对象名称转为大写
	 * @return 检查约束的详细信息
	 */
	public String getCheckInfo(Table table, CheckConstraint checkConstraint, boolean destObjectNameToUpperCase) {
		// Hands back the stored check text unchanged.
		return checkConstraint.getCheckInfo();
	}

	/**
	 * 获得授权的SQL语句
	 * 
	 * @param privilege
	 *            授权对象
	 * @return 授权的SQL语句
	 */
	public String getGrantClause(Privilege privilege) {
		// The object name goes through getFullObjectName and so uses the dialect quote, while the
		// column and grantee are always wrapped in double quotes; only the grantee has its
		// embedded double quotes escaped. Example with the default quote: SELECT on hr.emp to u,
		// grantable, gives GRANT SELECT ON "hr"."emp" TO "u" WITH GRANT OPTION.
		StringBuilder sql = new StringBuilder(64);
		sql.append("GRANT ").append(privilege.getPrivName());
		
		if (StringUtil.isNotEmpty(privilege.getColumnName())) {
			sql.append("(\"").append(privilege.getColumnName()).append("\")");
		}
		sql.append(" ON ").append(this.getFullObjectName(privilege.getCatalogName(), privilege.getSchemaName(),
				privilege.getObjName()));
		sql.append(" TO \"").append(SQLUtil.processDoubleQuoteOfName(privilege.getUrName())).append("\"");
		if (privilege.isGrantable())
			sql.append(" WITH GRANT OPTION");
		return sql.toString();
	}

	/**
	 * 获得模式定义的SQL语句
	 * 
	 * @param schema
	 *            模式名称
	 * @return 模式定义的SQL语句
	 */
	public String getSchemaDefinition(String schema) {
		// Quoted, with no trailing semicolon.
		return "CREATE SCHEMA " + getQuotedName(schema);
	}

	public String getDropTVSql(Table tv, boolean constraintsAlso) {
		// 类型 2 为视图
		String sql = "DROP " + (tv.getType() == ItemType.VIEW ? "VIEW " : "TABLE ")
				+ getFullObjectName(null, tv.getSchemaName(), tv.getName());
		// The statement above picks VIEW or TABLE from the item type and never includes the
		// catalog; with constraintsAlso the dialect's cascade suffix follows the name directly.
		if (constraintsAlso) {
			sql += getCascadeConstraintsString();
		}
		return sql;
	}

	public String getDropSequenceSql(Sequence sequence) {
		// Null here, as with every other drop generator below; getDropSql hands that null on to
		// its caller.
		return null;
	}

	public String getDropPFSql(Procedure pf) {
		return null;
	}

	public String getDropPackageSql(DMPackage dmPackage) {
		return null;
	}

	public String getDropClassSql(DMClass dmClass) {
		return null;
	}

	public String getDropTypeSql(DMType dmType) {
		return null;
	}

	public String getDropSynonymSql(Synonym synonym) {
		return null;
	}

	public String getDropDirectorySql(Directory directory) {
		return null;
	}

	public String getDropContextSql(Context context) {
		return null;
	}

	/**
	 * 获得删除物化视图的SQL语句
	 * 
	 * @param mview
	 *            物化视图对象
	 * @return 删除物化视图的SQL语句
	 */
	public String getDropMViewSql(MView mview) {
		return null;
	}

	public String getDropTriggerSql(Trigger trigger) {
		return null;
	}

	public String getDropSql(TransformObject to) {
		// Null input and types not listed below give an empty string, while a listed type whose
		// generator is not overridden gives null, so callers must handle both.
		if (to == null) {
			return "";
		}
		int itemType = to.getType();
		// 按对象类型编号分派
		switch (itemType) {
		// Each case casts to the class matching the type code, so an object whose class disagrees
		// with its type throws ClassCastException.
		case ItemType.TABLE:
		case ItemType.VIEW:
			// Tables and views are always dropped with the cascade suffix.
			return getDropTVSql((Table) to, true);
		case ItemType.SEQUENCE:
			return getDropSequenceSql((Sequence) to);
		case ItemType.PROCEDURE:
		case ItemType.FUNCTION:
			return getDropPFSql((Procedure) to);
		case ItemType.PACKAGE:
			return getDropPackageSql((DMPackage) to);
		case ItemType.SYNONYM_PRIVATE:
		case ItemType.SYNONYM_PUBLIC:
			return getDropSynonymSql((Synonym) to);
		case ItemType.CLASS:
			return getDropClassSql((DMClass) to);
		case ItemType.TRIGGER:
			return getDropTriggerSql((Trigger) to);
		case ItemType.MVIEW:
			return getDropMViewSql((MView) to);
		case ItemType.TYPE:
			return getDropTypeSql((DMType) to);
		case ItemType.DIRECTORY:
			return getDropDirectorySql((Directory) to);
		case ItemType.CONTEXT:
			return getDropContextSql((Context) to);
		case ItemType.JOB:
			return getDropJobSql((Job) to);
		case ItemType.PROGRAM:
			return getDropProgramSql((Program) to);
		case ItemType.SCHEDULE:
			return getDropScheduleSql((Schedule) to);
		default:
			break;
		}
		return "";
	}

	public String getChangeTriggerStatusSql(Trigger trigger) {
		return null;
	}

	public String getCommentDefinition(Comment cmt, Table srcTable, boolean destObjectNameToUpperCase) {
		return null;
	}

	/**
	 * 获得物化视图comment定义
	 * 
	 * @param image
	 *            视图对象
	 * @param destObjectNameToUpperCase
	 *            是否对象名称转为大写
	 * @return 物化视图comment定义
	 */
	public String getMviewCommentDefinition(MView image, boolean destObjectNameToUpperCase) {
		// With destObjectNameToUpperCase set, the view's own name is overwritten in place, so the
		// caller's object stays upper-cased afterwards. Single quotes in the comment text are
		// escaped so it stays one string literal.
		if (destObjectNameToUpperCase)
			image.setName(image.getName().toUpperCase());
		return "comment on view " + this.getFullObjectName(image) + " is '"
				+ SQLUtil.processSingleQuoteOfName(image.getComment()) + "'";
	}

	/**
	 * Only subclasses set these; the two getters below return them unchanged.
	 */
	protected void setCreateTableSqlHeadAndBody(String head, String body) {
		this.createTableSqlHead = head;
		this.createTableSqlBody = body;
	}

	public String getCreateTableSqlHead() {
		return createTableSqlHead;
	}

	public String getCreateTableSqlBody() {
		return createTableSqlBody;
	}

	public int getMaxCharLength() {
		return this.maxCharLength;
	}

	public void setMaxCharLength(int maxCharLength) {
		this.maxCharLength = maxCharLength;
	}

	public int getMaxBinaryLength() {
		return this.maxBinaryLength;
	}

	public void setMaxBinaryLength(int maxBinaryLength) {
		this.maxBinaryLength = maxBinaryLength;
	}

	/**
	 * Builds the CREATE ... TABLE prefix and the schema-qualified name, without catalog, followed
	 * by a line separator for the column list. The temp type adds GLOBAL or LOCAL TEMPORARY, and
	 * HUGE is written only when the vertical keyword is not. Example: a global temporary table t
	 * in schema s gives CREATE GLOBAL TEMPORARY  TABLE "s"."t" and a line break.
	 */
	public String getTableSqlHead(Table destTable) {
		StringBuilder builder = new StringBuilder();
		builder.append("CREATE");
		if (destTable.getTempType() == Table.TABLE_DB_TYPE_GLOBAL_TEMP) {
			builder.append(" GLOBAL TEMPORARY ");
		} else if (destTable.getTempType() == Table.TABLE_DB_TYPE_LOCAL_TEMP) {
			builder.append(" LOCAL TEMPORARY ");
		}
		// 存储结构类型为 3 时,需要在create table后面加入“VERTICAL”关键字.
		if (destTable.getTableDbType() == Table.TABLE_DB_TYPE_VERTICAL) {
			builder.append(" VERTICAL ");
		} else if (destTable.isHugeTable()) {
			builder.append(" HUGE ");
		}
		builder.append(" TABLE ");
		builder.append(getFullObjectName(null, destTable.getSchemaName(), destTable.getName()));
		builder.append(StringUtil.LINE_SEPARATOR);

		return builder.toString();
	}

	/**
	 * Pulls an SQLException out of e through SQLUtil; when none is found the error is not treated
	 * as a connection error. Otherwise the SQL-state check below decides, and dialects may
	 * override it.
	 */
	public boolean isConnectionError(Throwable e) {
		SQLException se = SQLUtil.getSqlException(e);
		if (se != null) {
			return isConnectionError(se);
		}
		return false;
	}

	/**
	 * Null or one-character states give false; otherwise the SQLSTATE class, its first two
	 * characters, must be 08, the connection-exception class of the SQL standard. Example: 08S01
	 * gives true and 42000 gives false.
	 */
	protected boolean isConnectionError(SQLException e) {
		if (e.getSQLState() == null)
			return false;
		if (e.getSQLState().length() < 2)
			return false;
		return StringUtil.equalsIgnoreCase(e.getSQLState().substring(0, 2), "08");
	}

	/**
	 * 获得清除表中所有数据的语句
	 * 
	 * @param table
	 *            表对象
	 * @return 清除表中所有数据的语句
	 */
	public String getTruncateSql(Table table) {
		// Schema-qualified without catalog and without a trailing semicolon.
		return "TRUNCATE TABLE " + this.getFullObjectName(null, table.getSchemaName(), table.getName());
	}

	public String getDbCharset() {
		return this.dbCharset;
	}

	public void setDbCharset(String dbCharset) {
		this.dbCharset = dbCharset;
	}

	public boolean isBatchCommit() {
		return true;
	}

	public String getDropJobSql(Job destJob) {

		return null;
	}

	public String getDropProgramSql(Program destProgram) {

		return null;
	}

	public String getDropScheduleSql(Schedule destSchedule) {

		return null;
	}

	/**
	 * 返回自增列 SQL.
	 * 
	 * @param destTable
	 *            目标表
	 * @param col
	 *            自增列
	 * @return 加入自增列及设置起始值的SQL语句
	 */
	public String[] getAddAutoIncrementSql(Table destTable, Column col) {
		// Returns two statements in order: add the column as AUTO_INCREMENT, then set the table's
		// counter to the column's seed. The schema is always quoted and joined with a literal dot,
		// apart from getFullObjectName, the catalog and getSchemaSeparator. Example: schema s,
		// table t, column id, seed 100 give ALTER TABLE "s"."t" ADD COLUMN "id" AUTO_INCREMENT;
		// and ALTER TABLE "s"."t" AUTO_INCREMENT =100;
		StringBuilder seqSql = new StringBuilder();
		seqSql.append("ALTER TABLE ").append(getQuotedName(destTable.getSchemaName())).append(".")
				.append(getQuotedName(destTable.getName()));
		seqSql.append(" ADD COLUMN ").append(getQuotedName(col.getColumnName())).append(" AUTO_INCREMENT;");

		StringBuilder seedSql = new StringBuilder();
		seedSql.append("ALTER TABLE ").append(getQuotedName(destTable.getSchemaName())).append(".")
				.append(getQuotedName(destTable.getName())).append(" AUTO_INCREMENT =").append(col.getSeed())
				.append(";");
		return new String[] { seqSql.toString(), seedSql.toString() };
	}

	/**
	 * 生成带 AUTO_INCREMENT 列的建表语句。
	 * 
	 * @param destTable
	 *            目标表
	 * @return 建表语句
	 */
	public String getTableDefinitionWithAuto(Table destTable) {
		return null;
	}

	public boolean needSortWhenPage() {
		return false;
	}

	/**
	 * Splits rows among iThreads workers and pages slice number index through getLimitString, so
	 * the paging comes from whatever that method does for this dialect.
	 */
	public String getPageSql(String originalSelect, int iThreads, int index, long rows, int dbVersion) {
		long[] startAndBatchSize = getStartAndBatchSize(iThreads, rows, index);
		long start = startAndBatchSize[0];
		long batchsize = startAndBatchSize[1];
		return getLimitString(originalSelect, start, batchsize);
	}

	/**
	 * Each worker gets rows / iThreads rows by integer division, starting at index times that
	 * size, and the last worker also takes the remainder. Example: rows 10 and 3 threads give a
	 * batch of 3, so index 0 gets (0, 3), index 1 gets (3, 3) and index 2 gets (6, 4). iThreads
	 * must not be zero or the division throws ArithmeticException; with fewer rows than threads
	 * every worker but the last gets 0.
	 */
	public long[] getStartAndBatchSize(long iThreads, long rows, int index) {
		long batchSize = (rows / iThreads);
		long start = ((long) (index)) * batchSize;
		if (index == iThreads - 1) {
			batchSize = rows - start;
		}
		return new long[] { start, batchSize };
	}

	public String getRowidStr() {
		return "ROWID";
	}

	public String generateUrlWithPropertySuffix(String jdbcURL, Map<String, Object> storageMap) {
		StringBuilder urlPropertySuffix = new StringBuilder();
		int equalIdx = jdbcURL.indexOf('=');
		int firstIdx = -1;
		// Keeps the last match before the first '=', not the first one found.
		for (int i = 0; i < equalIdx; i++) {
			if (jdbcURL.charAt(i) == getFirstInterval()) {
				firstIdx = i;
			}
		}

		String newUrl = jdbcURL;
		if (firstIdx != -1 && equalIdx != -1) {
			newUrl = jdbcURL.substring(0, firstIdx);
		}
		urlPropertySuffix.append(newUrl);

		urlPropertySuffix.append(getFirstInterval());

		for (Map.Entry<String, Object> entry : storageMap.entrySet()) {
			JDBCProperty dInfo = (JDBCProperty) entry.getValue();
			urlPropertySuffix.append(dInfo.getName()).append("=").append(dInfo.getValue()).append(getMidInterval());
		}
		urlPropertySuffix.deleteCharAt(urlPropertySuffix.length() - 1);

		return urlPropertySuffix.toString();
	}

	/**
	 * Turns driver-reported property descriptions into JDBCProperty objects in their original
	 * order, skipping names returned by getPropertyToMask, compared case-insensitively. The
	 * driver's current value becomes both the value and the default.
	 */
	public JDBCProperty[] createJdbcProperties(DriverPropertyInfo[] propertyInfos) {
		List<JDBCProperty> list = new ArrayList<JDBCProperty>();
		Set<String> maskedProperty = new HashSet<String>();
		String[] toMask = getPropertyToMask();
		if (toMask != null) {
			for (String s : toMask) {
				maskedProperty.add(s.toLowerCase());
			}
		}
		for (int i = 0; i < propertyInfos.length; i++) {
			if (maskedProperty.contains(propertyInfos[i].name.toLowerCase())) {
				continue;
			}

			JDBCProperty property = new JDBCProperty();
			property.setName(propertyInfos[i].name);
			property.setValue(propertyInfos[i].value);
			property.setDefaultValue(propertyInfos[i].value);
			property.setChoices(propertyInfos[i].choices);
			property.setDescription(propertyInfos[i].description);
			property.setRequired(propertyInfos[i].required);
			list.add(property);
		}

		JDBCProperty[] jdbcProperties = new JDBCProperty[list.size()];
		for (int i = 0; i < jdbcProperties.length; i++) {
			jdbcProperties[i] = list.get(i);
		}
		return jdbcProperties;
	}

	public Map<String, Object> parseUrl(String url) {
		Map<String, Object> parsedProp = new HashMap<String, Object>();
		String temp = new String(url);
		int cut = temp.indexOf(getFirstInterval());
		int firstPropEqual = temp.indexOf('=');
		for (int i = cut; i < firstPropEqual; i++) {
			if (temp.charAt(i) == getFirstInterval()) {
				cut = i;
			}
		} 
		temp = temp.substring(cut + 1);
		String[] props = temp.split(getMidInterval() + "");
		for (String s : props) {
			int equalIdx = s.indexOf('=');
			if (equalIdx == -1) {
				continue;
			}
			String name = s.substring(0, equalIdx);
			String value = s.substring(equalIdx + 1);
			JDBCProperty prop = new JDBCProperty();
			prop.setName(name);
			prop.setValue(value);
			parsedProp.put(name, prop);
		}
		return parsedProp;
	}

	/**
	 * Filters and copies like createJdbcProperties, then marks each property also found in the
	 * parsed URL as checked and takes the URL's value in place of the driver's, while defaultValue
	 * keeps the driver's value. Names are matched against the URL case-sensitively, and URL
	 * properties the driver does not report are left out.
	 */
	public JDBCProperty[] createParsedJdbcProperties(String url, DriverPropertyInfo[] propertyInfos) {
		Map<String, Object> parsedProp = parseUrl(url);
		List<JDBCProperty> list = new ArrayList<JDBCProperty>();
		Set<String> maskedProperty = new HashSet<String>();
		String[] toMask = getPropertyToMask();
		if (toMask != null) {
			for (String s : toMask) {
				maskedProperty.add(s.toLowerCase());
			}
		}
		for (int i = 0; i < propertyInfos.length; i++) {
			if (maskedProperty.contains(propertyInfos[i].name.toLowerCase())) {
				continue;
			}

			JDBCProperty property = new JDBCProperty();
			property.setName(propertyInfos[i].name);
			property.setValue(propertyInfos[i].value);
			property.setDefaultValue(propertyInfos[i].value);
			property.setChoices(propertyInfos[i].choices);
			property.setDescription(propertyInfos[i].description);
			property.setRequired(propertyInfos[i].required);
			boolean checked = parsedProp.containsKey(property.getName());
			if (checked) {
				property.setChecked(checked);
				JDBCProperty checkedProp = (JDBCProperty) parsedProp.get(property.getName());
				property.setValue(checkedProp.getValue());
			}
			list.add(property);
		}

		JDBCProperty[] jdbcProperties = new JDBCProperty[list.size()];
		for (int i = 0; i < jdbcProperties.length; i++) {
			jdbcProperties[i] = list.get(i);
		}
		return jdbcProperties;
	}

	public String getDropTableSpaceSql(TableSpace destTableSpace) {
		return null;
	}
	public String getDropRoleSql(Role destRole) {
		return null;
	}
	public String getDropUserSql(User destUser) {
		return null;
	}
	public String getDropPofileSql(Profile destProfile) {
		return null;
	}
	public String getAddHugePathSql(TableSpace tableSpace, TableSpacePath hugePath) {
		return null;
	}
	public String getProfileLimitSql(Profile profile) {
		return null;
	}
	public String getAlterUserProfileSql(User user, boolean attach) {
		return null;
	}
	public String getMViewIndexDefinition(Index index, MView view) {
		return null;
	}
	/**
	 * Accepts every value here; dialects override to reject date-time text they cannot load.
	 */
	public boolean checkDateTime(String value) {
		return true;
	}
	/**
	 * {0} is a placeholder for the caller to fill with the setting text.
	 */
	public String getSessionPropertySql() {
		return "ALTER SESSION SET {0}";
	}
	public String getAlterIndexVisibleSql(Index index, Table table) {
		return null;
	}
	public String getAlterIndexMonitorSql(Index index, Table table) {
		return null;
	}

	/**
	 * With false here, the geometry helpers below all return empty strings unless overridden.
	 */
	public boolean isGeoType(String typeName) {
		return false;
	}
	public String getWkbFun(String tableAsName, String columnName, String geoColumnTypeName) {
		return "";
	}
	public String getWktFun(String tableAsName, String columnName, String geoColumnTypeName) {
		return "";
	}
	public String getSridFun(String tableAsName, String columnName, String geoColumnTypeName) {
		return "";
	}
	public String getInsertWkbFun(String columnTypeName, String geoColumnTypeName) {
		return "";
	}
	public String getInsertWktFun(String columnTypeName, String geoColumnTypeName) {
		return "";
	}

	public Properties getProperties() {
		return null;
	}

	/**
	 * Marks where the property list starts in a URL; parseUrl and generateUrlWithPropertySuffix
	 * both use it, so an override changes reading and writing together.
	 */
	protected char getFirstInterval() {
		return '?';
	}

	/**
	 * parseUrl hands this to String.split, which reads it as a regular expression, so a character
	 * with regex meaning such as '.' or '|' would not split literally.
	 */
	protected char getMidInterval() {
		return '&';
	}

	/**
	 * Empty array: no driver property is hidden from the property lists.
	 */
	protected String[] getPropertyToMask() {

		return new String[] {};
	}

	/**
	 * Decodes the bytes with the named charset; null bytes give null, and an unknown charset name
	 * comes out as an SQLException wrapping the original exception.
	 */
	public Object convertStringCharset(byte[] bytes, String destCharset) throws SQLException {
		try {
			if (bytes == null) {
				return null;
			}
			return new String(bytes, destCharset);
		}

		catch (Exception e1) {
			throw new SQLException(e1);
		}
	}
}
