/*
 * Adapts the shared Dialect base to SQL Server: it builds JDBC URLs, bracket-quoted names and
 * T-SQL DDL for tables, keys and indexes, plus expressions for spatial columns. A CREATE TABLE
 * statement is made of getTableSqlHead plus a parenthesised body. Each part of the body, from
 * getColumnSql and the key clauses, ends in a comma, and the last of these commas is swapped for
 * the closing text. Head and body are then stored through setCreateTableSqlHeadAndBody. Key
 * columns are given as 1-based indexes into table.getColumns(). Two overrides change flags on the
 * passed constraint objects before deferring to the base class, and getPageSql splits a query
 * across worker threads by a row checksum.
 */
package com.norrolix.dts.plugin.support.dialect;

import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.dialect.Dialect;
import com.norrolix.dts.core.model.CheckConstraint;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.model.ForeignKey;
import com.norrolix.dts.core.model.Index;
import com.norrolix.dts.core.model.PrimaryKey;
import com.norrolix.dts.core.model.Table;
import com.norrolix.dts.core.model.UniqueKey;

import java.text.MessageFormat;

public class SQLServerDialect extends Dialect {
    /**
     * These are the labels returned by getSupportVersions, listed newest first;
     * getDefaultDatabaseVersion answers with the 2008 label.
     */
    public static final String VERSION_SQLSERVER2022 = "SQLServer 2022";
    public static final String VERSION_SQLSERVER2019 = "SQLServer 2019";
    public static final String VERSION_SQLSERVER2017 = "SQLServer 2017";
    public static final String VERSION_SQLSERVER2016 = "SQLServer 2016";
    public static final String VERSION_SQLSERVER2014 = "SQLServer 2014";
    public static final String VERSION_SQLSERVER2012 = "SQLServer 2012";
    public static final String VERSION_SQLSERVER2008R2 = "SQLServer 2008R2";
    public static final String VERSION_SQLSERVER2008 = "SQLServer 2008";
    public static final String VERSION_SQLSERVER2005 = "SQLServer 2005";
    public static final String VERSION_SQLSERVER2000 = "SQLServer 2000";

    public String getJdbcDriver() {
        return "com.microsoft.sqlserver.jdbc.SQLServerDriver";
    }

    @Override
    public String getUrl() {
        return "jdbc:sqlserver://";
    }

    public String[] getSupportVersions() {
        return new String[]{VERSION_SQLSERVER2022, VERSION_SQLSERVER2019, VERSION_SQLSERVER2017,
                VERSION_SQLSERVER2016, VERSION_SQLSERVER2014, VERSION_SQLSERVER2012, VERSION_SQLSERVER2008R2,
                VERSION_SQLSERVER2008, VERSION_SQLSERVER2005, VERSION_SQLSERVER2000};
    }

    @Override
    public String getDefaultDatabaseVersion() {
        return VERSION_SQLSERVER2008;
    }

    @Override
    public String getJdbcURL(String host, int port, String database, String server) {
        if (StringUtil.isEmpty(database)) {
            if (port == -1) {
                // jdbc:sqlserver://127.0.0.1;instanceName=sqlserver
                return new StringBuilder("jdbc:sqlserver://").append(host).append(";selectMethod=cursor").toString();
            } else {
                return new StringBuilder("jdbc:sqlserver://").append(host).append(":").append(port).append(";selectMethod=cursor").toString();
            }
        } else {
            if (port == -1) {
                return new StringBuilder("jdbc:sqlserver://").append(host).append(";databasename=").append(database).append(";selectMethod=cursor").toString();
            } else {
                return new StringBuilder("jdbc:sqlserver://").append(host).append(":").append(port).append(";databasename=").append(database).append(";selectMethod=cursor").toString();
            }
        }
    }

    @Override
    public String getTestQuery() {
        return "select 1";
    }

    @Override
    public int getCommunitionErrorCode() {
        return 0;
    }

    /**
     * 通过'[]'包围字符串
     */
    public String getQuotedName(String name) {
        // The name first goes through SQLUtil.processQuoteOfName with ']' as the closing quote and
        // is then wrapped, so every returned name starts with '[' and ends with ']'.
        return new StringBuilder().append('[').append(SQLUtil.processQuoteOfName(name, "]")).append(']').toString();
    }

    /**
     * 返回数据库对象全名:catalog.schema.objectName
     *
     * @param catalogName 为空时省略
     * @param schemaName  为空时省略
     * @param objectName  目标名称
     */
    @Override
    public String getFullObjectName(String catalogName, String schemaName, String objectName) {
        // Catalog and schema are each added only when non-empty, and each is followed by
        // getSchemaSeparator(). The object name is always added, so with both empty the result is
        // just the bracketed object name.
        StringBuilder sb = new StringBuilder();
        if (!StringUtil.isEmpty(catalogName)) {
            catalogName = SQLUtil.processQuoteOfName(catalogName, "]");
            sb.append('[').append(catalogName).append(']').append(getSchemaSeparator());
        }

        if (!StringUtil.isEmpty(schemaName)) {
            schemaName = SQLUtil.processQuoteOfName(schemaName, "]");
            sb.append('[').append(schemaName).append(']').append(getSchemaSeparator());
        }

        objectName = SQLUtil.processQuoteOfName(objectName, "]");
        sb.append('[').append(objectName).append(']');
        return sb.toString();
    }

    @Override
    protected String getAddPrimaryKeyClause(Table table, String primayKeyName) {
        // Returns null when there is no primary key or the key has no columns, so no ALTER
        // statement is produced.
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
        definitionClause.append("ALTER TABLE ").append(getFullObjectName(table)).append(" ADD ");
        // With an empty name the CONSTRAINT part is left out, and the clause then reads 'ADD
        // PRIMARY KEY'.
        if (!StringUtil.isEmpty(primayKeyName)) {
            definitionClause.append("CONSTRAINT ").append(primayKeyName);
        }
        definitionClause.append(" PRIMARY KEY ");
        if (primaryKey.isClustered()) {
            definitionClause.append("CLUSTERED ");
        } else {
            definitionClause.append("NONCLUSTERED ");
        }

        definitionClause.append("(");
        // Key column indexes are 1-based positions in table.getColumns(). Each name is quoted and
        // followed by a comma, and the last comma is removed next; the non-empty check above
        // guarantees there is one. For example, indexes {1,3} over columns a, b, c give ([a],[c]).
        for (int columnIndex : columnIndicies) {
            String columnName = destColumns[columnIndex - 1].getColumnName();
            columnName = getQuotedName(columnName);
            definitionClause.append(columnName).append(',');
        }
        definitionClause.deleteCharAt(definitionClause.length() - 1);
        definitionClause.append(")");

        return definitionClause.toString();
    }

    /**
     * <pre>
     * 构造一个字段组成的tsql.
     * 针对BINARY,CHAR,VARBINARY,VARCHAR附加长度,
     * 针对DECIMAL,NUMERIC附加精度和标度.
     * </pre>
     */
    @Override
    public String getColumnSql(Table destTable, Column[] destColumns) {
        StringBuilder definitionClause = new StringBuilder();
        String defaultValue = null;
        // Each column starts with a line break, two spaces and the quoted name, and ends in a
        // comma that callers remove or replace. For example, a NOT NULL INT column id with default
        // 0 gives '  [id]  INT DEFAULT 0', then a line break, then ' NOT NULL,'.
        for (Column column : destColumns) {
            definitionClause.append(StringUtil.LINE_SEPARATOR);
            definitionClause.append("  ").append(getQuotedName(column.getColumnName()));
            // Virtual (computed) columns get no type name; their expression is written as
            // 'as(...)' further down.
            if (!column.isVirtual()) {
                int typeCode = column.getColumnType();
                String typeName = column.getColumnTypeName();
                definitionClause.append("  ").append(typeName.toUpperCase());
                // 设置字段精度和标度
                switch (typeCode) {
                    case java.sql.Types.VARBINARY:
                    case java.sql.Types.BINARY:
                    case java.sql.Types.CHAR:
                    case java.sql.Types.VARCHAR:
                        // uniqueidentifier can arrive under these type codes but takes no length,
                        // so the (precision) suffix is skipped for it.
                        if (!typeName.equalsIgnoreCase("uniqueidentifier")) {
                            definitionClause.append('(').append(column.getPrecision()).append(')');
                        }
                        break;
                    case java.sql.Types.DECIMAL:
                    case java.sql.Types.NUMERIC:
                        // money and smallmoney have fixed precision, so no (p,s) is added for
                        // them. Other decimals get it only when precision is positive and scale is
                        // non-negative, e.g. precision 10 and scale 2 give DECIMAL(10,2).
                        if (!typeName.equalsIgnoreCase("money") && !typeName.equalsIgnoreCase("smallmoney")) {
                            if (column.getPrecision() > 0 && column.getScale() >= 0) {
                                definitionClause
                                        .append('(')
                                        .append(column.getPrecision())
                                        .append(',')
                                        .append(column.getScale())
                                        .append(')');
                            }
                        }
                        break;
                    default:
                        break;
                }
            }

            // Integer.MIN_VALUE marks an unset seed or increment, and IDENTITY is written only
            // when both are set, e.g. seed 1 and increment 1 give IDENTITY(1,1).
            if (column.isIdentity() && column.getSeed() != Integer.MIN_VALUE && column.getIncrement() != Integer.MIN_VALUE) {
                definitionClause.append(" IDENTITY(").append(column.getSeed()).append(',').append(column.getIncrement()).append(')');
            }

            defaultValue = column.getDefaultValue();
            // For computed columns a null default becomes as(null) and an empty string becomes
            // as(''). Any other non-empty value is trimmed and used as the expression.
            if (column.isVirtual()) {
                if (StringUtil.isNotEmpty(defaultValue)) {
                    defaultValue = defaultValue.trim();
                    definitionClause.append(" as(").append(defaultValue).append(")");
                    definitionClause.append(StringUtil.LINE_SEPARATOR);
                } else if (defaultValue == null) {
                    definitionClause.append(" as(").append("null").append(")");
                    definitionClause.append(StringUtil.LINE_SEPARATOR);
                } else if (defaultValue.equals("")) {
                    definitionClause.append(" as(").append("''").append(")");
                    definitionClause.append(StringUtil.LINE_SEPARATOR);
                }
            } else {
                // For ordinary columns a null or empty default adds no DEFAULT clause.
                if (defaultValue != null && !defaultValue.equals("")) {
                    defaultValue = defaultValue.trim();
                    definitionClause.append(" DEFAULT ").append(defaultValue);
                    definitionClause.append(StringUtil.LINE_SEPARATOR);
                }
            }
            //如果不是计算列加上列属性（是否为空）
            if (!column.isVirtual()) {
                if (column.isNullable()) {
                    definitionClause.append(" NULL");
                } else {
                    definitionClause.append(" NOT NULL");
                }
            }
            definitionClause.append(",");

        }
        return definitionClause.toString();
    }

    public String getTableDefinition(Table destTable) {
        // Body parts are appended in a fixed order: columns, primary key, unique keys, foreign
        // keys, then the check clause. Each part ends with a comma so that the last character can
        // be swapped for a line break before ')'.
        String createTableSqlHead = getTableSqlHead(destTable);
        StringBuilder definitionClause = new StringBuilder();
        definitionClause.append('(');
        Column[] destColumns = destTable.getColumns();
        definitionClause.append(getColumnSql(destTable, destColumns));
        PrimaryKey primaryKey = destTable.getPrimaryKey();
        if (primaryKey != null) {
            int[] columnIndicies = primaryKey.getColumnIndicies();
            if (columnIndicies != null && columnIndicies.length > 0) {
                definitionClause.append(StringUtil.LINE_SEPARATOR);
                definitionClause.append("  ");
                // Unlike getAddPrimaryKeyClause, this inline form carries no constraint name.
                definitionClause.append(primaryKey.isClustered() ? "PRIMARY KEY CLUSTERED(" : "PRIMARY KEY NONCLUSTERED(");
                for (int columnIndex : columnIndicies) {
                    definitionClause.append(getQuotedName(destColumns[columnIndex - 1].getColumnName())).append(',');
                }
                definitionClause.deleteCharAt(definitionClause.length() - 1);
                definitionClause.append("),");
            }
        }
        UniqueKey[] uniqueKeies = destTable.getUniqueKey();
        // Unique keys with a null or empty column list are skipped; each of the others becomes an
        // unnamed UNIQUE(...) line.
        if (uniqueKeies != null) {
            for (UniqueKey uk : uniqueKeies) {
                int[] columnIndices = uk.getColumnIndices();
                if (columnIndices != null && columnIndices.length > 0) {
                    definitionClause.append(StringUtil.LINE_SEPARATOR);
                    definitionClause.append("  ");
                    definitionClause.append("UNIQUE(");
                    for (int columnIndex : columnIndices) {
                        definitionClause.append(getQuotedName(destColumns[columnIndex - 1].getColumnName())).append(',');
                    }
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
                if (columnIndicies != null && columnIndicies.length > 0) {
                    definitionClause.append(StringUtil.LINE_SEPARATOR);
                    definitionClause.append("  ");
                    definitionClause.append("FOREIGN KEY(");
                    for (int columnIndex : columnIndicies) {
                        definitionClause.append(getQuotedName(destColumns[columnIndex - 1].getColumnName())).append(',');
                    }
                    definitionClause.deleteCharAt(definitionClause.length() - 1);
                    // The referenced table is named from its catalog and table name with the
                    // schema passed as null. It therefore reads [catalog], the separator, then
                    // [table], or just [table] when the catalog is empty. The referenced columns
                    // are taken by name from getPkColumnNames, not by index.
                    definitionClause.append(") REFERENCES ").append(getFullObjectName(foreignKey.getPkCatalogName(), null, foreignKey.getPkTableName())).append('(');
                    for (String columnName : pkColumnNames) {
                        definitionClause.append(getQuotedName(columnName)).append(',');
                    }
                    definitionClause.deleteCharAt(definitionClause.length() - 1);
                    definitionClause.append("),");
                }
            }
        }
        String checkClause = destTable.getCheckClause();
        // The check clause is appended as given, with no quoting and no leading line break.
        if (checkClause != null) {
            definitionClause.append(checkClause).append(",");
        }
        // Replaces the trailing comma of the last part with a line break, and then the closing
        // parenthesis is added.
        int length = definitionClause.length();
        definitionClause.replace(length - 1, length, StringUtil.LINE_SEPARATOR);
        definitionClause.append(')');
        String createTableSqlBody = definitionClause.toString();

        definitionClause = new StringBuilder();
        definitionClause.append(createTableSqlHead);
        definitionClause.append(createTableSqlBody);
        // Head and body are also passed to setCreateTableSqlHeadAndBody, besides being returned
        // joined.
        this.setCreateTableSqlHeadAndBody(createTableSqlHead, createTableSqlBody);
        return definitionClause.toString();
    }

    @Override
    public String getTableDefinitionWithoutConstraints(Table destTable) {
        String createTableSqlHead = getTableSqlHead(destTable);
        StringBuilder definitionClause = new StringBuilder();
        definitionClause.append('(');
        Column[] destColumns = destTable.getColumns();
        definitionClause.append(getColumnSql(destTable, destColumns));
        // Here the last column's trailing comma is replaced directly by ')', with no key or check
        // clauses. For example, '(' + line break + '  [a]  INT NULL,' ends as '  [a]  INT NULL)'.
        int length = definitionClause.length();
        definitionClause.replace(length - 1, length, ")");
        String createTableSqlBody = definitionClause.toString();

        definitionClause = new StringBuilder();
        definitionClause.append(createTableSqlHead);
        definitionClause.append(createTableSqlBody);
        this.setCreateTableSqlHeadAndBody(createTableSqlHead, createTableSqlBody);
        return definitionClause.toString();
    }

    @Override
    public String getIndexDefinition(Index index, Table table) {
        StringBuilder definition = new StringBuilder();
        definition.append("create ");
        // The prefix is built in steps, e.g. unique and clustered give 'create unique  clustered
        // index'. The index name is quoted but not qualified, while the table uses its full name
        // from getFullObjectName.
        if (index.isUnique()) {
            definition.append("unique ");
        }
        if (index.isClustered()) {
            definition.append(" clustered ");
        }
        definition.append("index ");
        definition.append(getQuotedName(index.getIndexName()))
                .append(" on ")
                .append(this.getFullObjectName(table.getCatalogName(), table.getSchemaName(), table.getName()));
        definition.append('(');
        Column[] columns = table.getColumns();
        // A function-based index with a non-empty expression uses getFbiExpression over the table
        // columns; otherwise the column list comes from buildIndexColumnSql.
        if (index.isFbi() && StringUtil.isNotEmpty(index.getExpression())) {
            definition.append(getFbiExpression(index, columns));
        } else {
            definition.append(buildIndexColumnSql(index, table));
        }
        definition.append(')');
        return definition.toString();
    }

    @Override
    public String getSchemaDefinition(String schema) {
        return null;
    }

    @Override
    public String getCascadeConstraintsString() {
        return "";
    }

    @Override
    public String getQuote() {
        return "";
    }

    /**
     * 使用TABLE的全名附加CREATE TABLE关键字，作为CREATE TABLE定义的头部
     * 如:CREATE TABLE [TAB1]
     *
     * @param destTable
     */
    @Override
    public String getTableSqlHead(Table destTable) {
        StringBuilder definitionClause = new StringBuilder();
        // The line break after the name puts the '(' that opens the body on its own line.
        definitionClause.append("CREATE TABLE ").append(getFullObjectName(destTable));
        definitionClause.append(StringUtil.LINE_SEPARATOR);
        return definitionClause.toString();
    }

    @Override
    protected String getAddForeignKeyClause(Table table, ForeignKey foreignKey, String foreignKeyName) {
        // setEnableIndex(false) changes the caller's ForeignKey object, and the change stays after
        // the base clause is built.
        foreignKey.setEnableIndex(false);
        return super.getAddForeignKeyClause(table, foreignKey, foreignKeyName);
    }

    @Override
    public String getAddCheckClause(Table table, CheckConstraint checkConstraint, boolean destObjectNameToUpperCase) {
        // The valid flag on the passed constraint is set to null before the base class builds the
        // clause; a null constraint is passed on unchanged.
        if (checkConstraint != null) {
            checkConstraint.setValid(null);
        }
        return super.getAddCheckClause(table, checkConstraint, destObjectNameToUpperCase);
    }

    public String getPageSql(String querySql, int threadCount, int threadNum, long rowNum, int dbVersion) {
        // 按行存储位置的校验和对线程数取模进行分片
        String pageSql = MessageFormat.format(" WHERE ABS(BINARY_CHECKSUM(%%LOCKRES%%)%{0})={1}", threadCount, threadNum);
        return new StringBuilder(String.valueOf(querySql)).append(pageSql).toString();
    }

    @Override
    protected char getFirstInterval() {
        return ';';
    }

    @Override
    protected char getMidInterval() {
        return ';';
    }

    @Override
    protected String[] getPropertyToMask() {
        return new String[]{
                "serverName", "portNumber",
                "user", "password",
                "databaseName"
        };
    }

    @Override
    public boolean isGeoType(String typeName) {
        // The check ignores case, and only geometry and geography count as spatial types here.
        if ("geometry".equalsIgnoreCase(typeName) || "geography".equalsIgnoreCase(typeName)) {
            return true;
        }
        return false;
    }

    @Override
    public boolean supportsLimitOffset() {
        return true;
    }

    @Override
    public String getSridFun(String tableAsName, String columnName, String geoColumnTypeName) {
        StringBuilder sql = new StringBuilder();
        // A null alias leaves out the prefix, e.g. alias t and column g give t.g.STSrid, and no
        // alias gives g.STSrid.
        if (tableAsName != null) {
            sql.append(tableAsName).append(".");
        }
        sql.append(columnName).append(".STSrid");
        return sql.toString();
    }

    @Override
    public String getWktFun(String tableAsName, String columnName, String geoColumnTypeName) {
        StringBuilder sql = new StringBuilder();
        if (tableAsName != null) {
            sql.append(tableAsName).append(".");
        }
        // Gives e.g. 't.g .AsTextZM()'; the space before the dot is part of the generated text.
        sql.append(columnName).append(" .AsTextZM()");
        return sql.toString();
    }

    @Override
    public String getWkbFun(String tableAsName, String columnName, String geoColumnTypeName) {
        // The WKB expression is built by the base class with the same arguments; this dialect adds
        // nothing of its own.
        return super.getWkbFun(tableAsName, columnName, geoColumnTypeName);
    }
}
