/*
 * Produces MySQL-specific SQL and connection settings: a driver class and JDBC URL that depend on
 * whether a database version is set, CREATE TABLE text built column by column with keys, checks,
 * table comments, engine and character set, and index, primary-key, truncate and spatial-function
 * SQL. getTableDefinition and getTableDefinitionWithoutConstraints both start from
 * getTableSqlHead. They then store head and body through setCreateTableSqlHeadAndBody before
 * returning the two joined. The engine and charset fields are mutable state read while building
 * DDL, and the engine also decides isBatchCommit, so set them before generating SQL.
 */
package com.norrolix.dts.plugin.support.dialect;

import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.dialect.Dialect;
import com.norrolix.dts.core.model.CheckConstraint;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.model.Comment;
import com.norrolix.dts.core.model.ForeignKey;
import com.norrolix.dts.core.model.Index;
import com.norrolix.dts.core.model.PrimaryKey;
import com.norrolix.dts.core.model.Table;
import com.norrolix.dts.core.model.UniqueKey;

import java.io.EOFException;
import java.sql.SQLException;
import java.sql.Types;

public class MysqlDialect extends Dialect {

	/**
	 * Engine names returned by getTableTypes; the first entry is the initial engineType.
	 */
	private final String[] tableTypes = new String[] { "MyISAM", "InnoDB", "MERGE", "MEMORY", "BDB", "FEDERATED",
			"ARCHIVE", "CSV", "BLACKHOLE" };
	/**
	 * Charset names returned by getCharsets; setCharset accepts any string, not only these.
	 */
	private final String[] charsets = new String[] { "ascii", "big5", "gbk", "gb2312", "latin1", "latin2", "utf8",
			"ucs2", "utf8mb4" };
	/**
	 * Version labels compared with databaseVersion; in this class only VERSION_MYSQL80 changes the
	 * generated SQL, by enabling visible/invisible index suffixes.
	 */
	public final static String VERSION_MYSQL80 = "Mysql 8.0";
	public final static String VERSION_MYSQL57 = "Mysql 5.7";
	public final static String VERSION_MYSQL55 = "Mysql 5.5";

	/**
	 * Written after ENGINE in every CREATE TABLE and checked by isBatchCommit.
	 */
	private String engineType = tableTypes[0];
	/**
	 * Written as a CHARACTER SET clause; an empty value leaves the clause out.
	 */
	private String charset = "gbk";

	public String[] getCharsets() {
		return charsets;
	}
	
	public boolean supportsSchema(){
		return false;
	}
	public String getQuote() {
		return "`";
	}

	/**
	 * Any non-empty databaseVersion selects the com.mysql.cj driver class; only an unset version
	 * falls back to the com.mysql.jdbc name.
	 */
	public String getJdbcDriver() {
		if (!StringUtil.isEmpty(databaseVersion)) {
			return "com.mysql.cj.jdbc.Driver";
		} else {
			return "com.mysql.jdbc.Driver";
		}
	}

	public String getUrl() {
		return "jdbc:mysql://";
	}

	@Override
	public String[] getSupportVersions() {
		return new String[] { VERSION_MYSQL80, VERSION_MYSQL57, VERSION_MYSQL55 };
	}

	@Override
	public String getDefaultDatabaseVersion() {
		return VERSION_MYSQL57;
	}

	public String getJdbcURL(String host, int port, String database, String server) {
		String url = null;
		// With no database name the URL targets the mysql system database so that a connection can
		// still be opened.
		if (StringUtil.isEmpty(database)) {
			url = new StringBuilder("jdbc:mysql://").append(host).append(':').append(port)
					.append("/mysql?tinyInt1isBit=false&transformedBitIsBoolean=false").toString();
		} else {
			url = new StringBuilder("jdbc:mysql://").append(host).append(':').append(port).append('/').append(database)
					.append("?tinyInt1isBit=false&transformedBitIsBoolean=false").toString();
		}

		// useSSL is joined with '&' because both branches above have already started the query
		// string with '?'.
		if (!StringUtil.isEmpty(databaseVersion)) {
			url += "&useSSL=false";
		}
		return url;
	}

	/**
	 * Wraps the query as a derived table aliased t and uses the offset,count form; offset 20 and
	 * limit 10 give "... ) t limit 20,10".
	 */
	public String getLimitString(String originalSQL, long offset, long limit) {
		return new StringBuilder("select * from (").append(originalSQL).append(") t limit ").append(offset).append(",")
				.append(limit).toString();
	}

	public boolean supportsLimitOffset() {
		return true;
	}

	public String getTestQuery() {
		return "select 1";
	}

	/**
	 * No specific error code is treated as a communication error here.
	 */
	public int getCommunitionErrorCode() {
		return 0;
	}

	/**
	 * Renders one line per column: quoted name, upper-cased type name, a size suffix chosen by
	 * JDBC type, AUTO_INCREMENT, DEFAULT, nullability and any matching column comment. Each column
	 * ends with a comma that the caller must follow with more clauses or strip.
	 */
	public String getColumnSql(Table destTable, Column[] destColumns) {
		StringBuilder definitionClause = new StringBuilder();

		String quote = this.getQuote();
		String defaultValue = null;
		for (Column column : destColumns) {

			definitionClause.append(StringUtil.LINE_SEPARATOR);
			definitionClause.append("  ").append(quote).append(SQLUtil.processQuoteOfName(column.getColumnName(), quote)).append(quote);

			int typeCode = column.getColumnType();
			String typeName = column.getColumnTypeName();
			definitionClause.append("  ").append(typeName.toUpperCase());
			switch (typeCode) {
			case Types.VARBINARY:
			case Types.BINARY:
			case Types.CHAR:
			case Types.VARCHAR:
				// Character and binary types always get (precision), even when it is zero.
				definitionClause.append('(').append(column.getPrecision()).append(')');
				break;
			case Types.DECIMAL:
			case Types.NUMERIC:
				// Precision and scale are written only when precision is positive and scale is not
				// negative; 10 and 2 give DECIMAL(10,2), otherwise the bare type name stays.
				if (column.getPrecision() > 0 && column.getScale() >= 0) {
					definitionClause.append('(').append(column.getPrecision()).append(',').append(column.getScale())
							.append(')');
				}
				break;
			case Types.TIMESTAMP:
			case Types.TIME:
				// Fractional seconds are capped at 6 digits: scale 9 gives TIME(6), scale 3 gives
				// (3), and a negative scale adds nothing.
				int scale = column.getScale();
				if (scale >= 0) {
					if (scale > 6) {
						scale = 6;
					}
					definitionClause.append('(').append(scale).append(')');
				}
			}
			// Integer.MIN_VALUE marks an unset seed or increment, so AUTO_INCREMENT is added only
			// when both are set.
			if (column.isIdentity() && (column.getSeed() != Integer.MIN_VALUE)
					&& (column.getIncrement() != Integer.MIN_VALUE)) {
				definitionClause.append(" AUTO_INCREMENT");

			}

			defaultValue = column.getDefaultValue();
			if (!StringUtil.isEmpty(defaultValue)) {
				// A default containing GETDATE in any letter case is rewritten, so getdate()
				// becomes SYSDATE().
				if (defaultValue.toUpperCase().indexOf("GETDATE") != -1) {
					defaultValue = defaultValue.replaceAll("(?i)GETDATE", "SYSDATE");
					definitionClause.append(" DEFAULT ").append(defaultValue);
				} else {
					// A TIMESTAMP default that mentions CURRENT_TIMESTAMP is dropped; every other
					// non-empty default is written as given.
					if (typeCode != Types.TIMESTAMP
							|| defaultValue.toUpperCase().indexOf("CURRENT_TIMESTAMP") == -1) {
						definitionClause.append(" DEFAULT ").append(defaultValue);
					}
				}
				definitionClause.append(StringUtil.LINE_SEPARATOR);
			}

			if (column.isNullable()) {
				definitionClause.append(" NULL");
			} else {
				definitionClause.append(" NOT NULL");
			}
			// Only comments whose column name equals this column's name are attached here;
			// comments with an empty column name are table-level and are written after the closing
			// parenthesis.
			if (destTable.getComments() != null) {
				for (Comment comment : destTable.getComments()) {
					if (StringUtil.isNotEmpty(comment.getColumnName())
							&& StringUtil.equals(comment.getColumnName(), column.getColumnName())) {
						// The comment text goes through processSingleQuoteOfName before it is
						// wrapped in single quotes.
						definitionClause.append(" COMMENT '").append(SQLUtil.processSingleQuoteOfName(comment.getContent())).append("'");
					}
				}
			}

			definitionClause.append(",");
		}
		return definitionClause.toString();
	}

	/**
	 * Builds the full CREATE TABLE statement: the column lines, then PRIMARY KEY, unnamed UNIQUE,
	 * FOREIGN KEY and check clauses inside the parentheses, then table comments, engine, charset
	 * and the AUTO_INCREMENT start value.
	 */
	public String getTableDefinition(Table destTable) {

		String quote = this.getQuote();

		// first time build a sql for create table;
		String createTableSqlHead = getTableSqlHead(destTable);

		StringBuilder definitionClause = new StringBuilder();

		definitionClause.append('(');

		Column[] destColumns = destTable.getColumns();
		definitionClause.append(getColumnSql(destTable, destColumns));

		// When several columns qualify, the last one wins, and its seed becomes the table's
		// AUTO_INCREMENT start value.
		Column identityColumn = null;
		for (Column column : destColumns) {
			if (column.isIdentity() && (column.getSeed() != Integer.MIN_VALUE)
					&& (column.getIncrement() != Integer.MIN_VALUE)) {
				identityColumn = column;
			}
		}

		PrimaryKey primaryKey = destTable.getPrimaryKey();
		if (primaryKey != null) {
			int[] columnIndicies = primaryKey.getColumnIndicies();

			if (null != columnIndicies && columnIndicies.length > 0) {
				definitionClause.append(StringUtil.LINE_SEPARATOR);
				definitionClause.append("  ").append("PRIMARY KEY(");

				for (int columnIndex : columnIndicies) {
					// Key column indices are 1-based positions in destColumns, so index 1 names
					// destColumns[0].
					definitionClause.append(quote).append(SQLUtil.processQuoteOfName(destColumns[columnIndex - 1].getColumnName(), quote)).append(quote).append(',');
				}
				// remove last comma
				definitionClause.deleteCharAt(definitionClause.length() - 1);
				definitionClause.append("),");
			}
		}

		UniqueKey[] uniqueKeies = destTable.getUniqueKey();

		if (uniqueKeies != null) {
			for (UniqueKey uk : uniqueKeies) {
				int[] columnIndices = uk.getColumnIndices();

				if (null != columnIndices && columnIndices.length > 0) {
					definitionClause.append(StringUtil.LINE_SEPARATOR);
					definitionClause.append("  ").append("UNIQUE(");

					for (int columnIndex : columnIndices) {
						definitionClause.append(quote).append(SQLUtil.processQuoteOfName(destColumns[columnIndex - 1].getColumnName(), quote)).append(quote).append(',');
					}
					// remove last comma
					definitionClause.deleteCharAt(definitionClause.length() - 1);
					definitionClause.append("),");
				}
			}
		}

		ForeignKey[] foreignKeys = destTable.getForeignKeys();

		if (foreignKeys != null) {
			for (ForeignKey foreignKey : foreignKeys) {
				int[] columnIndicies = foreignKey.getFkColumnIndicies();
				String[] pkColumnNames = foreignKey.getPkColumnNames();

				if (null != columnIndicies && columnIndicies.length > 0) {
					definitionClause.append(StringUtil.LINE_SEPARATOR);
					definitionClause.append("  ").append("FOREIGN KEY(");

					for (int columnIndex : columnIndicies) {
						definitionClause.append(quote).append(SQLUtil.processQuoteOfName(destColumns[columnIndex - 1].getColumnName(), quote)).append(quote).append(',');
					}
					// remove last comma
					definitionClause.deleteCharAt(definitionClause.length() - 1);

					// The referenced table is qualified by its catalog, and null is passed for the
					// schema.
					definitionClause.append(") REFERENCES ")
							.append(
									getFullObjectName(foreignKey.getPkCatalogName(), null, foreignKey.getPkTableName()))
							.append('(');

					// Referenced columns are written in getPkColumnNames order and pair up by
					// position with the local columns above.
					for (String columnName : pkColumnNames) {
						definitionClause.append(quote).append(SQLUtil.processQuoteOfName(columnName, quote)).append(quote).append(',');
					}
					definitionClause.deleteCharAt(definitionClause.length() - 1);
					definitionClause.append("),");
				}
			}
		}

		// The check clause text is inserted as given, followed by a comma like every other clause.
		String checkClause = destTable.getCheckClause();
		if (checkClause != null) {
			definitionClause.append(checkClause).append(",");
		}

		// remove last comma, to keep the ')' operator
		int lengthBeforeClose = definitionClause.length();

		// When at least one column or clause was written, the last character is its trailing
		// comma, and it is swapped for a line separator before the closing parenthesis.
		definitionClause.replace(lengthBeforeClose - 1, lengthBeforeClose, StringUtil.LINE_SEPARATOR);
		definitionClause.append(") ");

		if (destTable.getComments() != null) {
			for (Comment comment : destTable.getComments()) {
				if (StringUtil.isEmpty(comment.getColumnName())) {
					definitionClause.append(" COMMENT '").append(SQLUtil.processSingleQuoteOfName(comment.getContent())).append("'");
				}
			}
		}
		definitionClause.append(" ENGINE ").append(getEngineType());

		if (!StringUtil.isEmpty(getCharset())) {
			definitionClause.append(" CHARACTER SET ").append(getCharset());
		}

		if (identityColumn != null) {
			// For example, a seed of 100 gives AUTO_INCREMENT = 100, the table's starting counter
			// value.
			definitionClause.append(" AUTO_INCREMENT = ").append(identityColumn.getSeed());
		}
		String createTableSqlBody = definitionClause.toString();

		definitionClause = new StringBuilder();
		definitionClause.append(createTableSqlHead);
		definitionClause.append(createTableSqlBody);
		// Head and body are stored separately through setCreateTableSqlHeadAndBody as well as
		// being returned joined.
		this.setCreateTableSqlHeadAndBody(createTableSqlHead, createTableSqlBody);
		return definitionClause.toString();
	}

	/**
	 * Renders columns the same way as getColumnSql, but writes no primary, unique, foreign or
	 * check clauses. The only exception is a unique key on the identity column, because MySQL
	 * accepts AUTO_INCREMENT only on an indexed column.
	 */
	public String getTableDefinitionWithoutConstraints(Table destTable) {

		String quote = this.getQuote();
		// first time build a sql for create table;
		String createTableSqlHead = getTableSqlHead(destTable);
		StringBuilder definitionClause = new StringBuilder();

		definitionClause.append('(');

		Column identityColumn = null;
		String defaultValue = null;
		Column[] destColumns = destTable.getColumns();
		for (Column column : destColumns) {

			definitionClause.append(StringUtil.LINE_SEPARATOR);
			definitionClause.append("  ").append(quote).append(SQLUtil.processQuoteOfName(column.getColumnName(), quote)).append(quote);

			int typeCode = column.getColumnType();
			String typeName = column.getColumnTypeName();
			definitionClause.append("  ").append(typeName.toUpperCase());
			switch (typeCode) {
			case Types.VARBINARY:
			case Types.BINARY:
			case Types.CHAR:
			case Types.VARCHAR:
				definitionClause.append('(').append(column.getPrecision()).append(')');
				break;
			case Types.DECIMAL:
			case Types.NUMERIC:
				if (column.getPrecision() > 0 && column.getScale() >= 0) {
					definitionClause.append('(').append(column.getPrecision()).append(',').append(column.getScale())
							.append(')');
				}
				break;
			case Types.TIMESTAMP:
			case Types.TIME:
				// Fractional seconds as in getColumnSql: at most 6 digits, none for a negative scale.
				if (column.getScale() >= 0) {
					definitionClause.append('(').append(Math.min(column.getScale(), 6)).append(')');
				}
			}
			if (column.isIdentity() && (column.getSeed() != Integer.MIN_VALUE)
					&& (column.getIncrement() != Integer.MIN_VALUE)) {
				definitionClause.append(" AUTO_INCREMENT");
				// The last identity column found is the one that gets the unique key and supplies
				// the seed.
				identityColumn = column;

			}

			defaultValue = column.getDefaultValue();
			if (!StringUtil.isEmpty(defaultValue)) {
				if (defaultValue.toUpperCase().indexOf("GETDATE") != -1) {
					defaultValue = defaultValue.replaceAll("(?i)GETDATE", "SYSDATE");
					definitionClause.append(" DEFAULT ").append(defaultValue);
				} else {
					if (typeCode != Types.TIMESTAMP
							|| defaultValue.toUpperCase().indexOf("CURRENT_TIMESTAMP") == -1) {
						definitionClause.append(" DEFAULT ").append(defaultValue);
					}
				}
				definitionClause.append(StringUtil.LINE_SEPARATOR);
			}

			if (column.isNullable()) {
				definitionClause.append(" NULL");
			} else {
				definitionClause.append(" NOT NULL");
			}
			if (destTable.getComments() != null) {
				for (Comment comment : destTable.getComments()) {
					if (StringUtil.isNotEmpty(comment.getColumnName())
							&& StringUtil.equals(comment.getColumnName(), column.getColumnName())) {
						definitionClause.append(" COMMENT '").append(SQLUtil.processSingleQuoteOfName(comment.getContent())).append("'");
					}
				}
			}

			definitionClause.append(",");
		}

		if (identityColumn != null) {
			// The key name is the column name plus System.nanoTime(), for example id_123456789, so
			// repeated runs are unlikely to reuse a name.
			String uniqueName = identityColumn.getColumnName() + '_' + String.valueOf(System.nanoTime());
			definitionClause.append(" UNIQUE  ").append(uniqueName).append(" (").append(quote)
					.append(SQLUtil.processQuoteOfName(identityColumn.getColumnName(), quote)).append(quote).append("),");
		}
		// remove last comma, to keep the ')' operator
		int lengthBeforeClose = definitionClause.length();
		// Here the trailing comma becomes ')' directly, without the line separator that
		// getTableDefinition inserts.
		definitionClause.replace(lengthBeforeClose - 1, lengthBeforeClose, ")");

		if (destTable.getComments() != null) {
			for (Comment comment : destTable.getComments()) {
				if (StringUtil.isEmpty(comment.getColumnName())) {
					definitionClause.append(" COMMENT '").append(SQLUtil.processSingleQuoteOfName(comment.getContent())).append("'");
				}
			}
		}
		definitionClause.append(" ENGINE ").append(getEngineType());

		if (!StringUtil.isEmpty(getCharset())) {
			definitionClause.append(" CHARACTER SET ").append(getCharset());
		}

		if (identityColumn != null) {
			definitionClause.append(" AUTO_INCREMENT = ").append(identityColumn.getSeed());
		}
		String createTableSqlBody = definitionClause.toString();
		definitionClause = new StringBuilder();
		definitionClause.append(createTableSqlHead);
		definitionClause.append(createTableSqlBody);
		this.setCreateTableSqlHeadAndBody(createTableSqlHead, createTableSqlBody);
		return definitionClause.toString();
	}

	/**
	 * Returns null when the table has no primary key or the key has no columns. Otherwise it
	 * builds ALTER TABLE ... ADD CONSTRAINT name PRIMARY KEY(...), with 1-based column indices and
	 * names quoted through getQuotedName.
	 */
	@Override
	protected String getAddPrimaryKeyClause(Table table, String primayKeyName) {
		PrimaryKey primaryKey = table.getPrimaryKey();
		if (primaryKey == null) {
			return null;
		}

		int[] columnIndicies = primaryKey.getColumnIndicies();
		if (null != columnIndicies && columnIndicies.length > 0) {
			Column[] destColumns = table.getColumns();

			StringBuilder definitionClause = new StringBuilder();
			definitionClause.append("ALTER TABLE ").append(getFullObjectName(table)).append(" ADD CONSTRAINT ")
					.append(primayKeyName);

			definitionClause.append(" PRIMARY KEY(");
			for (int columnIndex : columnIndicies) {
				String columnName = destColumns[columnIndex - 1].getColumnName();
				columnName = getQuotedName(columnName);
				definitionClause.append(columnName).append(',');
			}

			// remove last comma
			definitionClause.deleteCharAt(definitionClause.length() - 1);

			definitionClause.append(")");
			return definitionClause.toString();
		}
		return null;
	}

	/**
	 * Builds create [unique] index `name` on table(...). A function-based index with a non-empty
	 * expression uses getFbiExpression; every other index uses buildIndexColumnSql.
	 */
	public String getIndexDefinition(Index index, Table table) {

		StringBuilder definition = new StringBuilder();
		definition.append("create ");
		if (index.isUnique()) {
			definition.append("unique ");
		}
		definition.append("index ");

		definition.append(getQuote()).append(SQLUtil.processQuoteOfName(index.getIndexName(), getQuote())).append(getQuote()).append(" on ")
				.append(getFullObjectName(table.getCatalogName(), table.getSchemaName(), table.getName()));

		definition.append('(');
		Column[] columns = table.getColumns();

		if (index.isFbi() && StringUtil.isNotEmpty(index.getExpression())) {
			definition.append(getFbiExpression(index, columns));
		} else {
			definition.append(buildIndexColumnSql(index, table));
		}
		definition.append(')');

		// The visibility suffix is added only for VERSION_MYSQL80 and only when the index states a
		// visibility; null adds nothing.
		if (databaseVersion.equals(VERSION_MYSQL80) && index.getVisible() != null) {
			if (index.getVisible()) {
				definition.append(" visible");
			} else {
				definition.append(" invisible");
			}
		}
		return definition.toString();
	}

	/**
	 * No schema DDL is produced for this dialect.
	 */
	public String getSchemaDefinition(String schemaName) {
		return null;
	}

	public String getCascadeConstraintsString() {
		return "  CASCADE";
	}

	public String[] getTableTypes() {
		return tableTypes;
	}

	public String getEngineType() {
		return engineType;
	}

	public void setEngineType(String engineType) {
		this.engineType = engineType;
	}

	public String getCharset() {
		return charset;
	}

	public void setCharset(String charset) {
		this.charset = charset;
	}

	/**
	 * The foreign key object passed in stays changed after this call, because its fields are set
	 * before the base class builds the clause.
	 */
	@Override
	protected String getAddForeignKeyClause(Table table, ForeignKey foreignKey, String foreignKeyName) {

		// clear validation and index options before building the clause
		foreignKey.setValid(null);
		foreignKey.setEnableIndex(false);
		return super.getAddForeignKeyClause(table, foreignKey, foreignKeyName);
	}

	@Override
	public String getAddCheckClause(Table table, CheckConstraint checkConstraint, boolean destObjectNameToUpperCase) {
		// A null constraint is passed to the base method unchanged.
		if (checkConstraint != null) {
			// clear the validation option before building the clause
			checkConstraint.setValid(null);
		}
		return super.getAddCheckClause(table, checkConstraint, destObjectNameToUpperCase);
	}

	/**
	 * The head is CREATE TABLE, the full object name and a line separator; the table definition
	 * methods append the body that starts with '('.
	 */
	@Override
	public String getTableSqlHead(Table destTable) {
		StringBuilder definitionClause = new StringBuilder();
		definitionClause.append("CREATE TABLE ").append(getFullObjectName(destTable));
		definitionClause.append(StringUtil.LINE_SEPARATOR);
		return definitionClause.toString();
	}

	/**
	 * An EOFException whose message mentions the lost connection counts as a connection error;
	 * anything else is left to the base check.
	 */
	public boolean isConnectionError(Throwable e) {
		if (e instanceof EOFException && e.getMessage() != null
				&& e.getMessage().contains("connection was unexpectedly lost")) {
			return true;
		}
		return super.isConnectionError(e);
	}

	/**
	 * Adds interrupted-query messages to the base class's connection-error test.
	 */
	protected boolean isConnectionError(SQLException e) {
		String msg = e.getMessage();
		if (super.isConnectionError(e) || (msg != null && msg.contains("Query execution was interrupted"))) {
			return true;
		}
		return false;
	}

	/**
	 * When other tables' foreign keys reference this primary key, the truncate is wrapped into one
	 * string of three statements: set foreign_key_checks = 0;truncate table x;set
	 * foreign_key_checks = 1;.
	 */
	@Override
	public String getTruncateSql(Table table) {
		boolean flag = false;
		PrimaryKey primaryKey = table.getPrimaryKey();
		if (primaryKey != null && primaryKey.getForeignKeyRefedTables() != null
				&& primaryKey.getForeignKeyRefedTables().size() > 0) {
			flag = true;
		}
		String sql = new StringBuilder("truncate table ")
				.append(getFullObjectName(table.getCatalogName(), table.getSchemaName(), table.getName())).toString();
		if (flag) {
			sql = new StringBuilder("set foreign_key_checks = 0;").append(sql).append(";set foreign_key_checks = 1;")
					.toString();
		}
		return sql;
	}

	@Override
	public boolean isBatchCommit() {
		// Batch commit is used only when the engine is InnoDB, compared without regard to case.
		return "InnoDB".equalsIgnoreCase(this.getEngineType());
	}

	@Override
	protected String[] getPropertyToMask() {
		// Connection properties whose values are masked.
		return new String[] { "host", "port", "dbname", "user", "password" };
	}

	@Override
	public String getSessionPropertySql() {
		// {0} is the slot for the session setting to apply.
		return "SET SESSION {0}";
	}

	@Override
	public boolean isGeoType(String typeName) {
		// Matches spatial type names without regard to case, accepting both GEOMETRYCOLLECTION and
		// GEOMCOLLECTION.
		if (typeName.toUpperCase().equals("GEOMETRY") || typeName.toUpperCase().equals("POINT") 
				|| typeName.toUpperCase().equals("LINESTRING") || typeName.toUpperCase().equals("POLYGON")
				|| typeName.toUpperCase().equals("GEOMETRYCOLLECTION") || typeName.toUpperCase().equals("GEOMCOLLECTION")
				|| typeName.toUpperCase().equals("MULTIPOINT") || typeName.toUpperCase().equals("MULTILINESTRING")
				|| typeName.toUpperCase().equals("MULTIPOLYGON")) {
			return true;
		}
		return false;

	}

	/**
	 * Wraps the column in ST_SRID and adds the table alias when it is not null; alias t and column
	 * g give ST_SRID(t.g). geoColumnTypeName is unused.
	 */
	@Override
	public String getSridFun(String tableAsName, String columnName, String geoColumnTypeName) {
		StringBuilder sql = new StringBuilder();
		sql.append("ST_SRID(");
		if (tableAsName != null) {
			sql.append(tableAsName).append(".");
		}
		sql.append(columnName).append(")");
		return sql.toString();

	}

	/**
	 * Same shape as getSridFun, but with ST_ASWKB, so alias t and column g give ST_ASWKB(t.g).
	 */
	@Override
	public String getWkbFun(String tableAsName, String columnName, String geoColumnTypeName) {
		StringBuilder sql = new StringBuilder();
		sql.append("ST_ASWKB(");
		if (tableAsName != null) {
			sql.append(tableAsName).append(".");
		}
		sql.append(columnName).append(")");
		return sql.toString();

	}

	/**
	 * Same shape again with ST_ASWKT; a null alias and column g give ST_ASWKT(g).
	 */
	@Override
	public String getWktFun(String tableAsName, String columnName, String geoColumnTypeName) {
		StringBuilder sql = new StringBuilder();
		sql.append("ST_ASWKT(");
		if (tableAsName != null) {
			sql.append(tableAsName).append(".");
		}
		sql.append(columnName).append(")");
		return sql.toString();

	}

}
