/*
 * Builds the connection settings and DDL text for one database family, choosing the driver class
 * and JDBC URL prefix from the inherited databaseVersion value, where V7 maps to the older
 * "kingbase" forms. getTableDefinition and getTableDefinitionWithoutConstraints both get the
 * CREATE TABLE head from getTableSqlHead and build a parenthesised body column by column. They
 * hand head and body to setCreateTableSqlHeadAndBody before returning the two joined. Paging wraps
 * any select in an outer query with offset and limit, and getPropertyToMask names the connection
 * properties to hide.
 */
package com.norrolix.dts.plugin.support.dialect;

import java.sql.Types;

import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.dialect.Dialect;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.model.ForeignKey;
import com.norrolix.dts.core.model.PrimaryKey;
import com.norrolix.dts.core.model.Table;
import com.norrolix.dts.core.model.UniqueKey;

public class KingbaseDialect extends Dialect {
    /**
     * Version labels offered by getSupportVersions; only V7 is compared against to pick the older
     * driver and URL prefix, and only V8R3 is compared against to drop the URL options.
     */
    public static final String VERSION_KINGBASEV9R1 = "Kingbase V9R1";
    public static final String VERSION_KINGBASEV8R6 = "Kingbase V8R6";
    public static final String VERSION_KINGBASEV8R3 = "Kingbase V8R3";
    public static final String VERSION_KINGBASEV7 = "Kingbase V7";


    @Override
    public String getJdbcDriver() {
        // An empty version or V7 gives the older driver class; every other label, including V9R1,
        // gives the newer one.
        return StringUtil.isEmpty(databaseVersion) || databaseVersion.equals(VERSION_KINGBASEV7) ? "com.kingbase.Driver"
                : "com.kingbase8.Driver" ;
    }

    @Override
    public String getUrl() {
        // Unlike getJdbcDriver, an empty version keeps the "kingbase8" prefix here, because only a
        // non-empty V7 switches it.
        String productName = "kingbase8";
        if (StringUtil.isNotEmpty(databaseVersion) && databaseVersion.equals(VERSION_KINGBASEV7)) {
            productName = "kingbase";
        }
        return new StringBuilder("jdbc:").append(productName).append("://").toString();
    }

    @Override
    public String[] getSupportVersions() {
        // Order is newest first, and the default returned by getDefaultDatabaseVersion is the
        // second entry.
        return new String[] { VERSION_KINGBASEV9R1, VERSION_KINGBASEV8R6, VERSION_KINGBASEV8R3, VERSION_KINGBASEV7};
    }

    @Override
    public String getDefaultDatabaseVersion() {
        return VERSION_KINGBASEV8R6;
    }

    @Override
    public String getJdbcURL(String host, int port, String database, String server) {
        // Same prefix rule as getUrl: only a non-empty V7 uses "kingbase".
        String productName = "kingbase8";
        if (StringUtil.isNotEmpty(databaseVersion) && databaseVersion.equals(VERSION_KINGBASEV7)) {
            productName = "kingbase";
        }
        String jdbcUrl;
        if (StringUtil.isEmpty(database)) {
            jdbcUrl = new StringBuilder("jdbc:").append(productName).append("://").append(host).append(":").append(port).append("/").append("SAMPLES").toString();

        } else {
            jdbcUrl = new StringBuilder("jdbc:").append(productName).append("://").append(host).append(":").append(port).append("/")
                    .append(database).toString();
        }
        // Any version not equal to V8R3 gets the query options, so V8R6 turns the example above
        // into "...:54321/SAMPLES?ClientCursor=false&defaultRowFetchSize=1000"; V8R3 keeps the
        // bare URL.
        if(!StringUtil.equals(databaseVersion, VERSION_KINGBASEV8R3)) {
            jdbcUrl = new StringBuilder(jdbcUrl).append("?ClientCursor=false&defaultRowFetchSize=1000").toString();
        }

        return jdbcUrl;

    }
    /**
     * Emits columns first, then primary key, unique keys, foreign keys and a raw check clause,
     * each followed by a comma that the final step trims.
     */
    @Override
    public String getTableDefinition(Table destTable) {
        StringBuilder definitionClause;
        String quote = getQuote();
        String createTableSqlHead = getTableSqlHead(destTable);
        definitionClause = new StringBuilder();
        definitionClause.append('(');
        String defaultValue = null;
        //append every column
        Column[] destColumns = destTable.getColumns();
        for (Column column : destColumns) {
            definitionClause.append(StringUtil.LINE_SEPARATOR);
            // The column name goes through SQLUtil.processDoubleQuoteOfName and is then wrapped in
            // the dialect's quote string.
            definitionClause.append("  ").append(quote).append(SQLUtil.processDoubleQuoteOfName(column.getColumnName())).append(quote);
            //column data type
            int typeCode = column.getColumnType();
            String typeName = column.getColumnTypeName();
            // The upper-cased type name is written first, and the cases below add size suffixes
            // after it. Interval names are removed again and rebuilt in full.
            definitionClause.append("  ").append(typeName.toUpperCase());
            switch (typeCode) {
                case Types.BIT:
                case Types.TINYINT:
                case Types.BIGINT:
                case Types.NUMERIC:
                case Types.DECIMAL:
                case Types.INTEGER:
                case Types.SMALLINT:
                case Types.BOOLEAN:
                    // (p,s) is added only when precision is positive and scale is not negative.
                    // For example, 10 and 2 give NUMERIC(10,2). Integer, bit and boolean codes
                    // keep their bare name, as in the constraint-free variant.
                    if ((typeCode == Types.NUMERIC || typeCode == Types.DECIMAL)
                            && column.getPrecision() > 0 && column.getScale() >= 0) {
                        definitionClause.append('(').append(column.getPrecision()).append(',').append(column.getScale()).append(')');
                    }
                    break;
                case Types.VARBINARY:
                case Types.BINARY:
                case Types.CHAR:
                case Types.VARCHAR:
                    // Precision is written as-is, so a VARCHAR of precision 20 becomes
                    // VARCHAR(20).
                    definitionClause.append('(').append(column.getPrecision()).append(')');
                    break;
                case Types.TIME:
                case Types.TIMESTAMP:
                    // A type named "char" under a TIME or TIMESTAMP code gets a fixed width of 15;
                    // otherwise a positive scale becomes the fractional precision, so scale 6
                    // gives TIMESTAMP(6).
                    if ("char".equalsIgnoreCase(typeName)) {
                        definitionClause.append("(15)");
                    } else if (column.getScale() > 0) {
                        definitionClause.append('(').append(column.getScale()).append(')');
                    }
                    break;
                default:
                    // The upper-cased name now matches the text appended above, so deleting its
                    // length from the end removes exactly that text.
                    typeName = typeName.toUpperCase();
                    if (typeName.indexOf("INTERVAL ") != -1) {
                        definitionClause.delete(definitionClause.length() - typeName.length(), definitionClause.length());
                        // YEAR is tested before MONTH, so "INTERVAL YEAR TO MONTH" takes this
                        // branch and ends as INTERVAL YEAR(p) TO MONTH.
                        if (typeName.startsWith("INTERVAL YEAR")) {
                            definitionClause.append("INTERVAL YEAR(").append(column.getPrecision()).append(")");
                            if (typeName.indexOf("MONTH") != -1) {
                                definitionClause.append(" TO MONTH");
                            }
                        } else if (typeName.startsWith("INTERVAL MONTH")) {
                            definitionClause.append("INTERVAL MONTH(").append(column.getPrecision()).append(')');
                        } else if (typeName.startsWith("INTERVAL DAY")) {
                            definitionClause.append("INTERVAL DAY(").append(column.getPrecision()).append(')');
                            // SECOND is checked before MINUTE and HOUR, so "interval day to
                            // second" with precision 2 and scale 6 becomes INTERVAL DAY(2) TO
                            // SECOND(6).
                            if (typeName.indexOf("SECOND") != -1) {
                                definitionClause.append(" TO SECOND(").append(column.getScale()).append(')');
                            } else if (typeName.indexOf("MINUTE") != -1) {
                                definitionClause.append(" TO MINUTE");
                            } else if (typeName.indexOf("HOUR") != -1) {
                                definitionClause.append(" TO HOUR");
                            }
                        } else if (typeName.startsWith("INTERVAL HOUR")) {
                            definitionClause.append("INTERVAL HOUR(").append(column.getPrecision()).append(')');
                            if (typeName.indexOf("SECOND") != -1) {
                                definitionClause.append(" TO SECOND(").append(column.getScale()).append(')');
                            } else if (typeName.indexOf("MINUTE") != -1) {
                                definitionClause.append(" TO MINUTE");
                            }
                        } else if (typeName.startsWith("INTERVAL MINUTE")) {
                            definitionClause.append("INTERVAL MINUTE(").append(column.getPrecision()).append(')');
                            if (typeName.indexOf("SECOND") != -1) {
                                definitionClause.append(" TO SECOND(").append(column.getScale()).append(')');
                            }
                        } else if (typeName.startsWith("INTERVAL SECOND")) {
                            // A pure seconds interval takes both numbers in one pair, for example
                            // INTERVAL SECOND(2,6).
                            definitionClause.append("INTERVAL SECOND(").append(column.getPrecision()).append(",")
                                    .append(column.getScale()).append(')');
                        }
                    } else if ("varchar".equalsIgnoreCase(typeName)) {
                        // A type named varchar that arrives with a code other than VARCHAR gets a
                        // fixed length of 50.
                        definitionClause.append("(50)");
                    }
                    break;
            }
            // column default
            defaultValue = column.getDefaultValue();
            // Null and empty defaults are skipped; others are trimmed and written verbatim, so
            // quoting of literals must already be in the value.
            if (defaultValue != null && !defaultValue.equals("")) {
                defaultValue = defaultValue.trim();
                definitionClause.append(" DEFAULT ").append(defaultValue);
                // The line break lands between the default and the NULL or NOT NULL marker, which
                // then starts the next line.
                definitionClause.append(StringUtil.LINE_SEPARATOR);
            }
            //column nullable
            if (column.isNullable()) {
                definitionClause.append(" NULL");
            } else {
                definitionClause.append(" NOT NULL");
            }
            // Every column ends with a comma, and the clean-up after the constraints replaces the
            // last one.
            definitionClause.append(",");
        }
        PrimaryKey primaryKey = destTable.getPrimaryKey();
        if (primaryKey != null) {
            // Key column indices are 1-based positions in the column array, hence the minus one
            // below.
            int[] columnIndicies = primaryKey.getColumnIndicies();
            if (columnIndicies != null && columnIndicies.length > 0) {
                definitionClause.append(StringUtil.LINE_SEPARATOR);
                definitionClause.append("  ");
                if (primaryKey.isClustered())
                    definitionClause.append("CLUSTER ");
                definitionClause.append("PRIMARY KEY(");
                for (int columnIndex : columnIndicies) {
                    definitionClause.append(quote).append(SQLUtil.processDoubleQuoteOfName(destColumns[columnIndex - 1].getColumnName())).append(quote)
                            .append(',');
                }
                // Drops the comma after the last key column before closing the list.
                definitionClause.deleteCharAt(definitionClause.length() - 1);
                definitionClause.append("),");
            }
        }
        //UNIQUE KEY define
        UniqueKey[] uniqueKeies = destTable.getUniqueKey();
        if (uniqueKeies != null) {
            for (UniqueKey uk : uniqueKeies) {
                int[] columnIndices = uk.getColumnIndices();
                if (columnIndices != null && columnIndices.length > 0) {
                    definitionClause.append(StringUtil.LINE_SEPARATOR);
                    definitionClause.append("  ");
                    definitionClause.append("UNIQUE(");
                    for (int columnIndex : columnIndices) {
                        definitionClause.append(quote).append(SQLUtil.processDoubleQuoteOfName(destColumns[columnIndex - 1].getColumnName())).append(quote)
                                .append(',');
                    }
                    definitionClause.deleteCharAt(definitionClause.length() - 1);
                    definitionClause.append("),");
                }

            }
        }
        //FOREIGN KEY define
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
                        definitionClause.append(quote).append(SQLUtil.processDoubleQuoteOfName(destColumns[columnIndex - 1].getColumnName())).append(quote)
                                .append(',');
                    }
                    definitionClause.deleteCharAt(definitionClause.length() - 1);
                    // The referenced table is named through getFullObjectName with its catalog,
                    // schema and table, unlike the head, which passes no catalog.
                    definitionClause.append(") REFERENCES ").append(getFullObjectName(foreignKey.getPkCatalogName(), foreignKey.getPkSchemaName(),foreignKey.getPkTableName())).append('(');
                    // Referenced columns are written by name in the order given, not looked up by
                    // index.
                    for (String columnName : pkColumnNames) {
                        definitionClause.append(quote).append(SQLUtil.processDoubleQuoteOfName(columnName)).append(quote).append(',');
                    }
                    definitionClause.deleteCharAt(definitionClause.length() - 1);
                    definitionClause.append("),");
                }
            }
        }
        String checkClause = destTable.getCheckClause();
        if (checkClause != null) {
            // The check clause is appended as given, with no leading line break or indent.
            definitionClause.append(checkClause).append(",");
        }
        int bodyLength = definitionClause.length();
        // Swaps the final trailing comma for a line break, so the closing parenthesis sits on its
        // own line.
        definitionClause.replace(bodyLength - 1, bodyLength, StringUtil.LINE_SEPARATOR);
        definitionClause.append(')');
        String createTableSqlBody = definitionClause.toString();
        definitionClause = new StringBuilder();
        definitionClause.append(createTableSqlHead);
        definitionClause.append(createTableSqlBody);
        // The head and body are stored in the base dialect in addition to being returned joined.
        setCreateTableSqlHeadAndBody(createTableSqlHead, createTableSqlBody);
        return definitionClause.toString();
    }

    /**
     * Builds the same column list as getTableDefinition but writes no keys or check clause, and
     * maps some types differently.
     */
    @Override
    public String getTableDefinitionWithoutConstraints(Table destTable) {
        StringBuilder definitionClause;
        String quote = getQuote();
        String createTableSqlHead = getTableSqlHead(destTable);
        definitionClause = new StringBuilder();
        definitionClause.append('(');
        String defaultValue = null;
        Column[] destColumns = destTable.getColumns();
        for (Column column : destColumns) {
            definitionClause.append(StringUtil.LINE_SEPARATOR);
            definitionClause.append("  ").append(quote).append(SQLUtil.processDoubleQuoteOfName(column.getColumnName())).append(quote);
            //column data type
            int typeCode = column.getColumnType();
            String typeName = column.getColumnTypeName();
            definitionClause.append("  ").append(typeName.toUpperCase());
            // Integer, bit and boolean codes have no case here and fall to the default branch,
            // where they keep the bare name.
            switch (typeCode) {
                case Types.VARBINARY:
                case Types.BINARY:
                case Types.CHAR:
                case Types.VARCHAR:
                    definitionClause.append('(').append(column.getPrecision()).append(')');
                    break;
                case Types.NUMERIC:
                case Types.DECIMAL:
                    if (column.getPrecision() > 0 && column.getScale() >= 0) {
                        definitionClause.append('(').append(column.getPrecision()).append(',').append(column.getScale()).append(')');
                    }
                    break;
                case Types.TIME:
                case Types.TIMESTAMP:
                    if ("char".equalsIgnoreCase(typeName)) {
                        definitionClause.append("(15)");
                    } else if (column.getScale() > 0) {
                        definitionClause.append('(').append(column.getScale()).append(')');
                    }
                    break;
                default:
                    if (typeName.toUpperCase().indexOf("INTERVAL ") != -1) {
                        // Deletes by the length of the name as received, then re-appends it
                        // upper-cased with the precision filled in.
                        definitionClause.delete(definitionClause.length() - typeName.length(), definitionClause.length());
                        typeName = typeName.toUpperCase();
                        int index = typeName.indexOf('(');
                        if (index == -1) {
                            // A name without a parenthesis gets one pair at the end, so "INTERVAL
                            // DAY TO SECOND" with precision 2 and scale 6 becomes INTERVAL DAY TO
                            // SECOND(2,6); scale is added only for SECOND types.
                            definitionClause.append(typeName.toUpperCase()).append('(').append(column.getPrecision());
                            if (column.getScale() > 0 && typeName.toUpperCase().indexOf("SECOND") != -1) {
                                definitionClause.append(",").append(column.getScale());
                            }
                            definitionClause.append(')');
                        } else {
                            // The precision goes right after the first '(', so "INTERVAL DAY() TO
                            // SECOND" with precision 2 and scale 6 becomes INTERVAL DAY(2) TO
                            // SECOND(6).
                            definitionClause.append(typeName.substring(0, index + 1)).append(column.getPrecision()).append(typeName.substring(index + 1));
                            if (column.getScale() > 0 && typeName.toUpperCase().indexOf("SECOND") != -1) {
                                definitionClause.append("(").append(column.getScale()).append(")");
                            }
                        }
                    } else if ("varchar".equalsIgnoreCase(typeName)) {
                        definitionClause.append("(50)");
                    }
                    break;
            }
            // column default
            defaultValue = column.getDefaultValue();
            if (defaultValue != null && !defaultValue.equals("")) {
                defaultValue = defaultValue.trim();
                definitionClause.append(" DEFAULT ").append(defaultValue);
                definitionClause.append(StringUtil.LINE_SEPARATOR);
            }
            //column nullable
            if (column.isNullable()) {
                definitionClause.append(" NULL");
            } else {
                definitionClause.append(" NOT NULL");
            }
            definitionClause.append(",");
        }

        int bodyLength = definitionClause.length();
        // The last comma becomes the closing parenthesis directly, with no line break before it,
        // unlike the full variant.
        definitionClause.replace(bodyLength - 1, bodyLength, ")");
        String createTableSqlBody = definitionClause.toString();
        definitionClause = new StringBuilder();
        definitionClause.append(createTableSqlHead);
        definitionClause.append(createTableSqlBody);
        setCreateTableSqlHeadAndBody(createTableSqlHead, createTableSqlBody);
        return definitionClause.toString();
    }

    @Override
    public String getLimitString(String originalSelect, long offset, long limit) {
        // The select becomes a derived table named t, so offset 20 and limit 10 give "select *
        // from (<query>) t offset 20 limit 10".
        return new StringBuilder("select * from (").append(originalSelect).append(") t offset ").append(offset).append(" limit ").append(limit).toString();
    }

    @Override
    public boolean supportsLimitOffset() {
        return true;
    }

    @Override
    public String getTableSqlHead(Table destTable) {
        StringBuilder definitionClause = new StringBuilder();
        // No catalog is passed, so the table is named by schema and table name only, followed by a
        // line break before the body.
        definitionClause.append("CREATE TABLE ").append(getFullObjectName(null, destTable.getSchemaName(), destTable.getName()));
        definitionClause.append(StringUtil.LINE_SEPARATOR);
        return definitionClause.toString();
    }

    @Override
    public boolean needSortWhenPage() {
        // Offset windows from getLimitString only stay consistent across pages when rows come back
        // in a fixed order, and this flag declares that pages need a sort.
        return true;
    }

    @Override
    protected String[] getPropertyToMask() {
        // Keys are listed in the mixed case shown; "user" and "password" are lower-case while the
        // others are upper-case.
        return new String[]{"HOST", "PORT", "user", "password", "DBNAME"};
    }

}
