/*
 * Generates Sybase-specific connection settings and DDL text for a transfer tool. The JDBC driver
 * class depends on the configured database version, and URLs take the form host:port with an
 * optional /database. Table DDL is built from Column, PrimaryKey, UniqueKey and ForeignKey models
 * whose column indices are 1-based into the table's column array. Both CREATE TABLE builders
 * record the head and body separately through setCreateTableSqlHeadAndBody before returning the
 * combined statement, so the inherited state changes on each call.
 */
package com.norrolix.dts.plugin.support.dialect;

import static com.norrolix.common.util.StringUtil.LINE_SEPARATOR;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.dialect.Dialect;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.model.ForeignKey;
import com.norrolix.dts.core.model.Index;
import com.norrolix.dts.core.model.PrimaryKey;
import com.norrolix.dts.core.model.Table;
import com.norrolix.dts.core.model.UniqueKey;

import java.sql.SQLException;
import java.sql.Types;

/**
 * Supported versions are the three constants below, and Sybase 15 is the default. Object names
 * ignore the catalog part.
 */
public class SybaseDialect extends Dialect {
    public static final String VERSION_SYBASE16 = "Sybase 16";
    public static final String VERSION_SYBASE15 = "Sybase 15";
    public static final String VERSION_SYBASE12 = "Sybase 12";

    @Override
    public String getJdbcDriver() {
        // An empty version and any version other than Sybase 12 both select the jdbc4 data source
        // class. Only VERSION_SYBASE12 maps to the jdbc3 class.
        if(StringUtil.isEmpty(databaseVersion)) {
            return "com.sybase.jdbc4.jdbc.SybDataSource";
        } else {
            if(databaseVersion.equals(VERSION_SYBASE12)) {
                return "com.sybase.jdbc3.jdbc.SybDataSource";
            } else {
                return "com.sybase.jdbc4.jdbc.SybDataSource";
            }
        }
    }

    @Override
    public String getUrl() {
        return "jdbc:sybase:Tds:";
    }

    @Override
    public String[] getSupportVersions() {
        return new String[] {VERSION_SYBASE16, VERSION_SYBASE15, VERSION_SYBASE12};
    }

    @Override
    public String getDefaultDatabaseVersion() {
        return VERSION_SYBASE15;
    }

    @Override
    public String getJdbcURL(String hostname, int port, String database, String fileName) {
        // With host "db1", port 5000 and database "sales" the result is
        // jdbc:sybase:Tds:db1:5000/sales. Without a database it is jdbc:sybase:Tds:db1:5000. The
        // fileName argument is not used.
        if (StringUtil.isEmpty(database)) {
            return new StringBuilder("jdbc:sybase:Tds:").append(hostname).append(":").append(port).toString();
        } else {
            return new StringBuilder("jdbc:sybase:Tds:").append(hostname).append(":").append(port).append("/")
                    .append(database).toString();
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

    @Override
    public String getFullObjectName(String catalogName, String schemaName, String objectName) {
        // Passes null as the catalog so that every qualified name built through this dialect has
        // at most schema and object parts.
        return super.getFullObjectName(null, schemaName, objectName);
    }

    /**
     * Returns null when the table has no primary key or the key has no columns. Otherwise it
     * builds, for example, ALTER TABLE t ADD CONSTRAINT pk PRIMARY KEY CLUSTERED (a,b). When the
     * name is empty the CONSTRAINT part is left out.
     */
    @Override
    protected String getAddPrimaryKeyClause(Table table, String primayKeyName) {
        PrimaryKey primaryKey = table.getPrimaryKey();
        if (null == primaryKey) {
            return null;
        }

        int[] columnIndicies = primaryKey.getColumnIndicies();
        if (columnIndicies != null && columnIndicies.length > 0) {
            Column[] destColumns = table.getColumns();
            StringBuilder definitionClause = new StringBuilder();
            definitionClause.append("ALTER TABLE ").append(getFullObjectName(table)).append(" ADD ");
            if (!StringUtil.isEmpty(primayKeyName)) {
                definitionClause.append("CONSTRAINT ").append(primayKeyName);
            }
            definitionClause.append(" PRIMARY KEY ");
            if(primaryKey.isClustered()){
                definitionClause.append("CLUSTERED ");
            }
            definitionClause.append("(");           
            for(int columnIndex : columnIndicies) {
                // Key indices are 1-based, so index 1 refers to destColumns[0].
                String columnName = destColumns[columnIndex - 1].getColumnName();
                columnName = getQuotedName(columnName);
                definitionClause.append(columnName).append(',');
            }
            // Each column name is followed by a comma. This removes the comma after the last one.
            definitionClause.deleteCharAt(definitionClause.length() - 1);
            definitionClause.append(")");
            return definitionClause.toString();
        }
        return null;
    }
    
    /**
     * Builds the full CREATE TABLE statement with inline primary key, unique, foreign key and
     * check constraints. Every column and constraint entry ends with a comma, and the final comma
     * is replaced once at the end, so entries can be added in any order.
     */
    @Override
    public String getTableDefinition(Table destTable) {
        String createTableSqlHead = getTableSqlHead(destTable);
        StringBuilder definitionClause = new StringBuilder();
        definitionClause.append('(');
        String defaultValue = null;
        Column[] destColumns = destTable.getColumns();
        for(Column column : destColumns) {
            definitionClause.append(LINE_SEPARATOR);
            definitionClause.append("  ").append(getQuotedName(column.getColumnName()));
            int typeCode = column.getColumnType();
            String typeName = column.getColumnTypeName();
            // The type name comes from the column model and is upper-cased. Length, precision or
            // scale is appended only for the JDBC type codes handled in the switch.
            definitionClause.append("  ").append(typeName.toUpperCase());
            switch (typeCode) {
            case Types.DECIMAL:
            case Types.NUMERIC:
                // NUMERIC with precision 10 and scale 2 becomes NUMERIC(10,2). Money and
                // smallmoney are written without precision, as is any column whose precision is 0
                // or less or whose scale is negative.
                if (!typeName.equalsIgnoreCase("money") && !typeName.equalsIgnoreCase("smallmoney") && column.getPrecision() > 0 && column.getScale() >= 0) {
                    definitionClause.append('(').append(column.getPrecision()).append(',')
                            .append(column.getScale()).append(')');
                }
                break;
            case Types.VARCHAR:
            case Types.CHAR:
            case Types.BINARY:
            case Types.VARBINARY:
                // Character and binary types get their length from getPrecision(), e.g.
                // VARCHAR(50). A uniqueidentifier reported under one of these codes gets no
                // length.
                if (!typeName.equalsIgnoreCase("uniqueidentifier")) {
                    definitionClause.append('(').append(column.getPrecision()).append(')');
                }
                break;
            }
            //identity的seed和increment是负数都存为了java.lang.Integer.MIN_VALUE
            if (column.isIdentity() && column.getSeed() != Integer.MIN_VALUE && column.getIncrement() != Integer.MIN_VALUE) {
                definitionClause.append(" IDENTITY(").append(column.getSeed()).append(',').append(column.getIncrement()).append(')');
            }
            // The default text is trimmed and inserted as it is, followed by a line break, ahead
            // of the NULL or NOT NULL keyword.
            defaultValue = column.getDefaultValue();
            if (defaultValue != null && !defaultValue.equals("")) {
                defaultValue = defaultValue.trim();
                definitionClause.append(" DEFAULT ").append(defaultValue);
                definitionClause.append(LINE_SEPARATOR);
            }
            if (column.isNullable()) {
                definitionClause.append(" NULL");
            } else {
                definitionClause.append(" NOT NULL");
            }
            definitionClause.append(",");
        }
        PrimaryKey primaryKey = destTable.getPrimaryKey();
        if (null != primaryKey) {
            int[] columnIndicies = primaryKey.getColumnIndicies();
            if (columnIndicies != null && columnIndicies.length > 0) {
                definitionClause.append(LINE_SEPARATOR);
                definitionClause.append("  ");
                definitionClause.append("PRIMARY KEY(");
                for(int columnIndex : columnIndicies) {
                    // The 1-based indices are resolved to names just as in getAddPrimaryKeyClause.
                    definitionClause.append(getQuotedName(destColumns[columnIndex - 1].getColumnName())).append(',');
                }
                definitionClause.deleteCharAt(definitionClause.length() - 1);
                definitionClause.append("),");
            }
        }
        UniqueKey[] uniqueKeies = destTable.getUniqueKey();
        if (null != uniqueKeies) {
            for(UniqueKey uk : uniqueKeies) {
                int[] columnIndices = uk.getColumnIndices();
                if (columnIndices != null && columnIndices.length > 0) {
                    definitionClause.append(LINE_SEPARATOR);
                    definitionClause.append("  ");
                    definitionClause.append("UNIQUE(");
                    for(int columnIndex : columnIndices) {
                        definitionClause.append(getQuotedName(destColumns[columnIndex - 1].getColumnName())).append(',');
                    }
                    definitionClause.deleteCharAt(definitionClause.length() - 1);
                    definitionClause.append("),");
                }
            }
        }
        ForeignKey[] foreignKeys = destTable.getForeignKeys();
        if (null != foreignKeys) {
            for(ForeignKey foreignKey : foreignKeys) {
                int[] columnIndicies = foreignKey.getFkColumnIndicies();
                String[] pkColumnNames = foreignKey.getPkColumnNames();
                if (columnIndicies != null && columnIndicies.length > 0) {
                    definitionClause.append(LINE_SEPARATOR);
                    definitionClause.append("  ");
                    definitionClause.append("FOREIGN KEY(");
                    for(int columnIndex : columnIndicies) {
                        definitionClause.append(getQuotedName(destColumns[columnIndex - 1].getColumnName())).append(',');
                    }
                    definitionClause.deleteCharAt(definitionClause.length() - 1);
                    // The pk catalog is handed to the overridden getFullObjectName, which drops
                    // it, and the schema is null, so the referenced table is qualified by its name
                    // alone.
                    definitionClause.append(") REFERENCES ").append(getFullObjectName(foreignKey.getPkCatalogName(), null, foreignKey.getPkTableName())).append('(');
                    // The referenced column names are written in the order getPkColumnNames
                    // returns them, to pair with the local key columns by position.
                    for(String columnName : pkColumnNames) {
                        definitionClause.append(getQuotedName(columnName)).append(',');
                    }
                    definitionClause.deleteCharAt(definitionClause.length() - 1);
                    definitionClause.append("),");
                }
            }
        }
        String checkClause = destTable.getCheckClause();
        if(null != checkClause) {
            // The check clause is appended verbatim, with no line break or indentation before it.
            definitionClause.append(checkClause).append(",");
        }
        // Replaces the trailing comma of the last entry with a line break before the closing
        // parenthesis.
        int clauseLength = definitionClause.length();
        definitionClause.replace(clauseLength - 1, clauseLength, LINE_SEPARATOR);
        definitionClause.append(')');
        String createTableSqlBody = definitionClause.toString();
        definitionClause = new StringBuilder();
        definitionClause.append(createTableSqlHead);
        definitionClause.append(createTableSqlBody);
        setCreateTableSqlHeadAndBody(createTableSqlHead, createTableSqlBody);
        return definitionClause.toString();
    }
    
    /**
     * Produces the same column list as getTableDefinition without any key or check constraints.
     * Here the final comma is replaced directly by the closing parenthesis, with no line break
     * first.
     */
    @Override
    public String getTableDefinitionWithoutConstraints(Table destTable) {
        String createTableSqlHead = getTableSqlHead(destTable);
        StringBuilder definitionClause = new StringBuilder();
        definitionClause.append('(');
        String defaultValue = null;
        Column[] destColumns = destTable.getColumns();
        for(Column column : destColumns) {
            definitionClause.append(LINE_SEPARATOR);
            definitionClause.append("  ").append(getQuotedName(column.getColumnName()));
            int typeCode = column.getColumnType();
            String typeName = column.getColumnTypeName();
            definitionClause.append("  ").append(typeName.toUpperCase());
            switch (typeCode) {
            case Types.DECIMAL:
            case Types.NUMERIC:
                if (!typeName.equalsIgnoreCase("money") && !typeName.equalsIgnoreCase("smallmoney") && column.getPrecision() > 0 && column.getScale() >= 0) {
                    definitionClause.append('(').append(column.getPrecision()).append(',')
                            .append(column.getScale()).append(')');
                }
                break;
            case Types.VARCHAR:
            case Types.CHAR:
            case Types.BINARY:
            case Types.VARBINARY:
                if (!typeName.equalsIgnoreCase("uniqueidentifier")) {
                    definitionClause.append('(').append(column.getPrecision()).append(')');
                }
                break;
            }
            //identity的seed和increment是负数都存为了java.lang.Integer.MIN_VALUE
            if (column.isIdentity() && column.getSeed() != Integer.MIN_VALUE && column.getIncrement() != Integer.MIN_VALUE) {
                definitionClause.append(" IDENTITY(").append(column.getSeed()).append(',').append(column.getIncrement()).append(')');
            }
            defaultValue = column.getDefaultValue();
            if (defaultValue != null && !defaultValue.equals("")) {
                defaultValue = defaultValue.trim();
                definitionClause.append(" DEFAULT ").append(defaultValue);
                definitionClause.append(LINE_SEPARATOR);
            }
            if (column.isNullable()) {
                definitionClause.append(" NULL");
            } else {
                definitionClause.append(" NOT NULL");
            }
            definitionClause.append(",");
        }
        // The last character is the comma that ends the last column entry.
        int clauseLength = definitionClause.length();
        definitionClause.replace(clauseLength - 1, clauseLength, ")");
        String createTableSqlBody = definitionClause.toString();
        definitionClause = new StringBuilder();
        definitionClause.append(createTableSqlHead);
        definitionClause.append(createTableSqlBody);
        setCreateTableSqlHeadAndBody(createTableSqlHead, createTableSqlBody);
        return definitionClause.toString();
    }

    /**
     * Produces e.g. create unique  clustered index ix on t(col). Function-based indexes with a
     * non-empty expression use that expression inside the parentheses. All other indexes use the
     * inherited column list builder.
     */
    @Override
    public String getIndexDefinition(Index index, Table table) {
        StringBuilder definition = new StringBuilder();
        definition.append("create ");
        if(index.isUnique()){
            definition.append("unique ");
        }
        if(index.isClustered()){
            definition.append(" clustered ");
        }
        definition.append("index ");
        // Unlike table DDL, the index target is qualified from the table's own catalog, schema and
        // name, although the override still drops the catalog.
        definition.append(getQuotedName(index.getIndexName())).append(" on ").append(getFullObjectName(table.getCatalogName(), table.getSchemaName(), table.getName()));
        definition.append('(');
        Column[] columns = table.getColumns();
        if(index.isFbi() && StringUtil.isNotEmpty(index.getExpression())) {
            definition.append(getFbiExpression(index, columns));
        } else {
            definition.append(buildIndexColumnSql(index, table));
        }
        definition.append(')');
        return definition.toString();
    }

    @Override
    public String getSchemaDefinition(String schema) {
        // Returns null instead of a schema creation statement.
        return null;
    }
    
    @Override
    public String getCascadeConstraintsString() {
        return "";
    }

    @Override
    public String getTableSqlHead(Table destTable) {
        StringBuilder definitionClause = new StringBuilder();
        definitionClause.append("CREATE TABLE ").append(getFullObjectName(destTable));
        definitionClause.append(LINE_SEPARATOR);
        return definitionClause.toString();
    }
    
    @Override
    protected boolean isConnectionError(SQLException e) {
        // The SQLState JZ006 is treated as a connection failure in addition to whatever the base
        // class detects. The comparison ignores case.
        if(super.isConnectionError(e) || StringUtil.equalsIgnoreCase(e.getSQLState(), "JZ006")) {
            return true;
        } else {
            return false;
        }
    }
    
    @Override
    protected String[] getPropertyToMask() {
        // Property keys passed to the base class for masking. Mixed casing is kept exactly as
        // listed.
        return new String[] { "HOSTNAME", "user", "password", "DATABASE", "CHARSET" };
    }
}
