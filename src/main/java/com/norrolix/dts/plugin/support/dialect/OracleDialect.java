/*
 * Supplies Oracle SQL text and rules to the generic Dialect base: type-name registration, JDBC
 * URLs and paging SQL, CREATE TABLE, ALTER, INDEX, COMMENT, DROP and TRUNCATE statements, datetime
 * range checks, and spatial column expressions. getTableDefinition and
 * getTableDefinitionWithoutConstraints build the statement head with getTableSqlHead and the
 * column list with getColumnSql, then add constraints and commit options. Every column and
 * constraint fragment ends with a comma that the table builders then replace, so these methods
 * depend on each other's trailing-comma format. Both table builders also store the head and body
 * on the instance through setCreateTableSqlHeadAndBody, and each call overwrites the stored pair.
 * Index visibility output depends on the inherited databaseVersion, which must be set before
 * getIndexDefinition runs.
 */
package com.norrolix.dts.plugin.support.dialect;

import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.util.DateUtil;
import com.norrolix.common.util.ReflectUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.dialect.Dialect;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.model.Comment;
import com.norrolix.dts.core.model.Context;
import com.norrolix.dts.core.model.DMType;
import com.norrolix.dts.core.model.Directory;
import com.norrolix.dts.core.model.ForeignKey;
import com.norrolix.dts.core.model.Index;
import com.norrolix.dts.core.model.ItemType;
import com.norrolix.dts.core.model.Parameter;
import com.norrolix.dts.core.model.PrimaryKey;
import com.norrolix.dts.core.model.Procedure;
import com.norrolix.dts.core.model.Sequence;
import com.norrolix.dts.core.model.Synonym;
import com.norrolix.dts.core.model.Table;
import com.norrolix.dts.core.model.Trigger;
import com.norrolix.dts.core.model.UniqueKey;

import java.io.UnsupportedEncodingException;
import java.sql.Array;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.sql.Struct;
import java.sql.Types;
import java.text.MessageFormat;
import java.time.LocalDateTime;
import java.util.TimeZone;

/**
 * ORACLE方言类
 *
 */
public class OracleDialect extends Dialect {
    /**
     * Inclusive lower and upper bounds for checkDateTime and checkDateTime1. The minimum is year
     * -4712 in the ISO proleptic calendar that LocalDateTime uses, and the maximum is the last
     * nanosecond of 9999-12-31.
     */
    private static final LocalDateTime DATETIME_MIN = LocalDateTime.of(-4712, 1, 1, 0, 0, 0, 0);
    private static final LocalDateTime DATETIME_MAX = LocalDateTime.of(9999, 12, 31, 23, 59, 59, 999999999);

    /**
     * Version labels offered by getSupportVersions. getIndexDefinition compares databaseVersion
     * against the 9i and 10g labels with equals, so a stored version must match these strings
     * exactly.
     */
    public final static String VERSION_ORACLE23C = "Oracle 23c";
    public final static String VERSION_ORACLE21C = "Oracle 21c";
    public final static String VERSION_ORACLE19C = "Oracle 19c";
    public final static String VERSION_ORACLE18C = "Oracle 18c";
    public final static String VERSION_ORACLE12C = "Oracle 12c";
    public final static String VERSION_ORACLE11G = "Oracle 11g";
    public final static String VERSION_ORACLE10G = "Oracle 10g";
    public final static String VERSION_ORACLE9I = "Oracle 9i";
    /**
     * Time zone held for callers through getTimeZone and setTimeZone; it stays null until set.
     */
    private TimeZone timeZone;

    /**
     * 构造ORACLE方言
     */
    public OracleDialect() {
        super();
        // Maps JDBC type codes to Oracle type names. Several names share one code, such as CHAR
        // and NCHAR under Types.CHAR, and VARCHAR, VARCHAR2 and NVARCHAR2 under Types.VARCHAR.
        // Types.TIME maps to DATE.
        registerColumnType(Types.DECIMAL, "NUMBER");
        registerColumnType(Types.BIT, "NUMBER");
        registerColumnType(Types.BIGINT, "NUMBER");
        registerColumnType(Types.SMALLINT, "NUMBER");
        registerColumnType(Types.TINYINT, "NUMBER");
        registerColumnType(Types.INTEGER, "NUMBER");
        registerColumnType(Types.BIGINT, "NUMBER");
        registerColumnType(Types.NUMERIC, "NUMBER");
        registerColumnType(Types.CHAR, "CHAR");
        registerColumnType(Types.VARCHAR, "VARCHAR");
        registerColumnType(Types.VARCHAR, "VARCHAR2");
        registerColumnType(Types.VARBINARY, "RAW");
        registerColumnType(Types.LONGVARCHAR, "LONG");
        registerColumnType(Types.LONGVARBINARY, "LONG RAW");
        registerColumnType(Types.FLOAT, "FLOAT");
        registerColumnType(Types.DOUBLE, "DOUBLE PRECISION");
        registerColumnType(Types.DATE, "DATE");
        registerColumnType(Types.TIME, "DATE");
        registerColumnType(Types.TIMESTAMP, "TIMESTAMP");
        registerColumnType(Types.BLOB, "BLOB");
        registerColumnType(Types.CLOB, "CLOB");
        registerColumnType(Types.CHAR, "NCHAR");
        registerColumnType(Types.VARCHAR, "NVARCHAR2");
        registerColumnType(Types.CLOB, "NCLOB");
        //ORACLE驱动特有的类型编码
        registerColumnType(-104, "INTERVAL DAY TO SECOND");
        registerColumnType(-103, "INTERVAL YEAR TO MONTH");
        registerColumnType(-13, "BFILE");
        // Sets the character-length ceiling kept by the base Dialect to 4000.
        setMaxCharLength(4000);
    }

    @Override
    public boolean supportsIdentity() {
        return false;
    }

    @Override
    public boolean supportsCatalog() {
        // No catalog level; getFullObjectName likewise ignores its catalog argument.
        return false;
    }

    @Override
    public String getJdbcDriver() {
        return "oracle.jdbc.driver.OracleDriver";
    }

    @Override
    public String getUrl() {
        // Returns only the URL scheme prefix, not a full connection string; getJdbcURL builds the
        // complete thin-driver URL.
        return "jdbc:oracle";
    }

    @Override
    public String[] getSupportVersions() {
        // Listed newest first; getDefaultDatabaseVersion picks the 12c entry from this list.
        return new String[]{VERSION_ORACLE23C, VERSION_ORACLE21C, VERSION_ORACLE19C, VERSION_ORACLE18C, VERSION_ORACLE12C, VERSION_ORACLE11G, VERSION_ORACLE10G, VERSION_ORACLE9I};
    }

    @Override
    public String getDefaultDatabaseVersion() {
        return VERSION_ORACLE12C;
    }

    @Override
    public String getJdbcURL(String host, int port, String database, String server) {
        // With no database name, the host:port form is produced. For example, host dbhost and port
        // 1521 give jdbc:oracle:thin:@dbhost:1521. With database ORCL the result becomes the
        // service-name form jdbc:oracle:thin:@//dbhost:1521/ORCL.
        if (StringUtil.isEmpty(database))
            return new StringBuilder("jdbc:oracle:thin:@").append(host).append(":").append(port).toString();
        return new StringBuilder("jdbc:oracle:thin:@//").append(host).append(":").append(port).append("/").append(database).toString();
    }

    @Override
    public String getLimitString(String originalSelect, long offset, long limit) {
        // Pages with nested ROWNUM queries. The middle query numbers the rows and keeps those up
        // to offset+limit; the outer query drops rows numbered at or below offset. For example,
        // offset 20 and limit 10 give ROWNUM <= 30 and RN >= 21, which returns rows 21 to 30. The
        // extra RN column appears in the result.
        return new StringBuilder("SELECT * FROM (SELECT A.*, ROWNUM RN FROM (")
                        .append(originalSelect)
                        .append(") A WHERE ROWNUM <= ")
                        .append(offset + limit)
                        .append(") WHERE RN >= ").append(offset + 1)
                        .toString();
    }

    @Override
    public String getPageSql(String querySql, int threadCount, int threadNum, long rowNum, int dbVersion) {
        // Splits one query among parallel readers by hashing each row's ROWID into threadCount
        // buckets and keeping only the bucket equal to threadNum. threadNum therefore runs from 0
        // to threadCount-1.
        String oraHash = "";
        // Version 10 and later use ORA_HASH, whose max-bucket argument is threadCount-1; for
        // example, threadCount 4 gives ORA_HASH(ROWID,3) with buckets 0 to 3. Older versions use
        // DBMS_UTILITY.GET_HASH_VALUE with base 0 and size threadCount, which also gives buckets 0
        // to 3.
        if (dbVersion >= 10) {
            oraHash = MessageFormat.format("  WHERE ORA_HASH(ROWID,{0})={1}", threadCount - 1, threadNum);
        } else {
            oraHash = MessageFormat.format("  WHERE DBMS_UTILITY.GET_HASH_VALUE(ROWID,{0},{1})={2}", 0, threadCount, threadNum);
        }
        // The hash filter is appended with its own WHERE, so querySql must end where a WHERE can
        // follow and must not already carry one.
        return new StringBuilder(String.valueOf(querySql)).append(oraHash).toString();
    }

    @Override
    public boolean supportsLimitOffset() {
        return true;
    }

    @Override
    public String getTestQuery() {
        // Validation query; dual is the one-row table every Oracle database provides.
        return "select 1 from dual";
    }

    @Override
    public int getCommunitionErrorCode() {
        return 17410;
    }

    @Override
    public boolean canModifyPrecision(String typeName) {
        // typeName must be non-null. NUMBER in any letter case accepts a precision change; other
        // names defer to the base rule.
        typeName = typeName.toUpperCase();
        if (typeName.equals("NUMBER")) return true;
        return super.canModifyPrecision(typeName);

    }

    @Override
    public boolean canModifyScale(String typeName) {
        // Same case-insensitive NUMBER test as canModifyPrecision, applied to scale.
        typeName = typeName.toUpperCase();
        if (typeName.equals("NUMBER")) return true;
        return super.canModifyScale(typeName);
    }

    @Override
    public String getFullObjectName(String catalogName, String schemaName, String objectName) {
        StringBuilder sb = new StringBuilder();
        // The catalog is ignored, and the schema part is written only when non-empty. Each part
        // goes through SQLUtil.processQuoteOfName and is then wrapped in the quote string. For
        // example, schema HR and object EMP give quoted HR, the schema separator, then quoted EMP.
        if (!StringUtil.isEmpty(schemaName)) {
            schemaName = SQLUtil.processQuoteOfName(schemaName, getQuote());
            sb.append(getQuote()).append(schemaName).append(getQuote()).append(getSchemaSeparator());
        }
        objectName = SQLUtil.processQuoteOfName(objectName, getQuote());
        sb.append(getQuote()).append(objectName).append(getQuote());
        return sb.toString();
    }

    @Override
    public String getTableDefinition(final Table destTable) {
        final String quote = getQuote();
        // The head from getTableSqlHead holds CREATE ... TABLE, the name and a line break. The
        // body is assembled below, starting with the opening parenthesis.
        String createTableSqlHead = getTableSqlHead(destTable);
        StringBuilder definitionClause = new StringBuilder();

        definitionClause.append('(');
        Column[] destColumns = destTable.getColumns();
        // getColumnSql leaves a comma after every column, and each constraint below also ends with
        // a comma. The text therefore always ends in one separator, which the replacement after
        // the check clause swaps for a line break.
        definitionClause.append(getColumnSql(destTable, destColumns));

        PrimaryKey primaryKey = destTable.getPrimaryKey();
        if (primaryKey != null) {
            // Column indices are 1-based positions into getColumns, hence columnIndex - 1 below.
            // An index of 0, or one beyond the column count, throws
            // ArrayIndexOutOfBoundsException.
            int[] columnIndicies = primaryKey.getColumnIndicies();
            if (columnIndicies != null && columnIndicies.length > 0) {
                definitionClause.append(StringUtil.LINE_SEPARATOR);
                definitionClause.append("  ");   //缩进
                // Clustered keys get a CLUSTER prefix before PRIMARY KEY.
                if (primaryKey.isClustered()) {
                    definitionClause.append("CLUSTER ");
                }
                definitionClause.append("PRIMARY KEY(");
                for (int columnIndex : columnIndicies) {
                    definitionClause.append(quote).append(SQLUtil.processDoubleQuoteOfName(destColumns[columnIndex - 1].getColumnName())).append(quote).append(',');
                }
                // Drops the comma after the last key column before closing the list.
                definitionClause.deleteCharAt(definitionClause.length() - 1);
                definitionClause.append("),");
            }
        }

        // Each unique key with at least one column becomes its own inline UNIQUE(...) line. Keys
        // with a null or empty index array are skipped.
        UniqueKey[] uniqueKeies = destTable.getUniqueKey();
        if (uniqueKeies != null) {
            for (UniqueKey uk : uniqueKeies) {
                int[] columnIndices = uk.getColumnIndices();
                if (columnIndices != null && columnIndices.length > 0) {
                    definitionClause.append(StringUtil.LINE_SEPARATOR);
                    definitionClause.append("  ");   //缩进
                    definitionClause.append("UNIQUE(");
                    for (int columnIndex : columnIndices) {
                        definitionClause.append(quote).append(SQLUtil.processDoubleQuoteOfName(destColumns[columnIndex - 1].getColumnName())).append(quote).append(',');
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
                // pkColumnNames is iterated whenever the key has FK columns, so it must be
                // non-null in that case. The referenced table is named through getFullObjectName,
                // which drops the catalog.
                String[] pkColumnNames = foreignKey.getPkColumnNames();
                if (columnIndicies != null && columnIndicies.length > 0) {
                    definitionClause.append(StringUtil.LINE_SEPARATOR);
                    definitionClause.append("  ");   //缩进
                    definitionClause.append("FOREIGN KEY(");
                    for (int columnIndex : columnIndicies) {
                        definitionClause.append(quote).append(SQLUtil.processDoubleQuoteOfName(destColumns[columnIndex - 1].getColumnName())).append(quote).append(',');
                    }
                    definitionClause.deleteCharAt(definitionClause.length() - 1);
                    definitionClause.append(") REFERENCES ").append(getFullObjectName(foreignKey.getPkCatalogName(), foreignKey.getPkSchemaName(), foreignKey.getPkTableName())).append('(');

                    for (String columnName : pkColumnNames) {
                        definitionClause.append(quote).append(SQLUtil.processDoubleQuoteOfName(columnName)).append(quote).append(',');
                    }
                    definitionClause.deleteCharAt(definitionClause.length() - 1);
                    definitionClause.append("),");
                }
            }
        }
        //CheckClause
        String checkClause = destTable.getCheckClause();
        // A check clause is appended verbatim, with no line break or indent, followed by the
        // separator comma.
        if (checkClause != null) {
            definitionClause.append(checkClause).append(",");
        }
        // Replaces the final trailing comma with a line break before the closing parenthesis is
        // added. For example, a body ending in NOT NULL, ends in NOT NULL plus a line break. With
        // no columns and no constraints, the character replaced is the opening parenthesis itself.
        int length = definitionClause.length();
        definitionClause.replace(length - 1, length, StringUtil.LINE_SEPARATOR);

        definitionClause.append(')');
        // Commit option text, either ON COMMIT ... ROWS or nothing, follows the closing
        // parenthesis.
        definitionClause.append(getCommitOptionSql(destTable));

        String createTableSqlBody = definitionClause.toString();
        definitionClause = new StringBuilder();
        definitionClause.append(createTableSqlHead);
        definitionClause.append(createTableSqlBody);
        // Stores head and body on this dialect instance for later separate use; each call
        // overwrites the previous pair.
        this.setCreateTableSqlHeadAndBody(createTableSqlHead, createTableSqlBody);
        return definitionClause.toString();
    }

    @Override
    public String getTableDefinitionWithoutConstraints(final Table destTable) {
        StringBuilder definitionClause = new StringBuilder();
        String createTableSqlHead = getTableSqlHead(destTable);
        definitionClause.append('(');
        Column[] destColumns = destTable.getColumns();
        // Same body as getTableDefinition but without key, unique, foreign-key or check clauses.
        definitionClause.append(getColumnSql(destTable, destColumns));
        int length = definitionClause.length();
        // The last column's trailing comma is replaced directly by the closing parenthesis. For
        // example, ...NOT NULL, becomes ...NOT NULL).
        definitionClause.replace(length - 1, length, ")");
        definitionClause.append(getCommitOptionSql(destTable));
        String createTableSqlBody = definitionClause.toString();
        definitionClause = new StringBuilder();
        definitionClause.append(createTableSqlHead);
        definitionClause.append(createTableSqlBody);
        this.setCreateTableSqlHeadAndBody(createTableSqlHead, createTableSqlBody);
        return definitionClause.toString();
    }

    @Override
    public String getColumnSql(Table destTable, Column[] destColumns) {
        // Produces one line per column: a line break, a two-space indent, the quoted name, two
        // spaces and the type text. Then come an optional default or generated expression, NULL or
        // NOT NULL, and a trailing comma that the table builders rely on and strip.
        StringBuilder definitionClause = new StringBuilder();
        String defaultValue = null;
        String quote = getQuote();
        for (Column column : destColumns) {
            definitionClause.append(StringUtil.LINE_SEPARATOR);
            definitionClause.append("  ").append(quote).append(SQLUtil.processDoubleQuoteOfName(column.getColumnName())).append(quote);
            // The JDBC code picks the formatting branch, while the uppercased type name is what
            // gets written, so a column keeps its source name such as NUMBER or VARCHAR2. The name
            // must be non-null.
            int typeCode = column.getColumnType();
            String typeName = column.getColumnTypeName();
            typeName = typeName.toUpperCase();
            definitionClause.append("  ");
            switch (typeCode) {
                case Types.BIT:
                case Types.TINYINT:
                case Types.BIGINT:
                case Types.NUMERIC:
                case Types.DECIMAL:
                case Types.INTEGER:
                case Types.SMALLINT:
                case Types.BOOLEAN:
                    definitionClause.append(typeName);
                    // Precision and scale are written together only when precision is positive and
                    // scale is non-negative. For example, precision 10 and scale 2 give
                    // NUMBER(10,2), while scale -1 leaves plain NUMBER.
                    if (column.getPrecision() > 0 && column.getScale() >= 0)
                        definitionClause.append('(').append(column.getPrecision()).append(',').append(column.getScale()).append(')');
                    break;
                case Types.CHAR:
                case Types.VARCHAR:
                case Types.BINARY:
                case Types.VARBINARY:
                    // Character and binary types always get a length; for example, VARCHAR2 with
                    // precision 50 gives VARCHAR2(50). A precision of 0 is written as (0).
                    definitionClause.append(typeName);
                    definitionClause.append('(').append(column.getPrecision()).append(')');
                    break;
                case Types.TIME:
                case Types.TIMESTAMP:
                    // The scale serves as fractional-second precision; for example, TIMESTAMP with
                    // scale 6 gives TIMESTAMP(6). A DATE name or a negative scale gets no
                    // parentheses.
                    definitionClause.append(typeName);
                    //如果没有设置scale值，则不指定精度
                    if (!"DATE".equals(typeName) && column.getScale() >= 0) definitionClause.append('(').append(column.getScale()).append(')');
                    break;
                default:
                    // Interval names are rebuilt from their leading field: precision becomes the
                    // leading-field precision and scale the fractional-second precision. For
                    // example, INTERVAL DAY TO SECOND with precision 2 and scale 6 gives INTERVAL
                    // DAY(2) TO SECOND(6). Precision 0 drops the leading parentheses.
                    if (typeName.indexOf("INTERVAL ") != -1) {
                        //INTERVAL YEAR (year_precision) TO MONTH
                        //INTERVAL YEAR [(余数部分)] TO MONTH
                        if (typeName.startsWith("INTERVAL YEAR")) {
                            definitionClause.append("INTERVAL YEAR");
                            if (column.getPrecision() > 0) {
                                definitionClause.append("(").append(column.getPrecision()).append(")");
                            }
                            // Only a MONTH end field is recognized for year intervals; any other
                            // suffix yields a bare INTERVAL YEAR.
                            if (typeName.indexOf("MONTH") != -1) {
                                definitionClause.append(" TO MONTH");
                            }
                        } else if (typeName.startsWith("INTERVAL MONTH")) {
                            //INTERVAL MONTH (MONTH_PRECISION)
                            //INTERVAL MONTH [(余数部分)]
                            definitionClause.append("INTERVAL MONTH");
                            if (column.getPrecision() > 0) {
                                definitionClause.append("(").append(column.getPrecision()).append(")");
                            }
                        } else if (typeName.startsWith("INTERVAL DAY")) {
                            //INTERVAL DAY (day_precision) TO SECOND (second_precision)
                            definitionClause.append("INTERVAL DAY");
                            if (column.getPrecision() > 0) {
                                definitionClause.append("(").append(column.getPrecision()).append(")");
                            }
                            // End fields are checked from SECOND down to HOUR, and the first one
                            // found in the name wins. Scale is written only for SECOND, and only
                            // when positive.
                            if (typeName.indexOf("SECOND") != -1) {
                                definitionClause.append(" TO SECOND");
                                if (column.getScale() > 0) {
                                    definitionClause.append("(").append(column.getScale()).append(")");
                                }
                            } else if (typeName.indexOf("MINUTE") != -1) {
                                definitionClause.append(" TO MINUTE");
                            } else if (typeName.indexOf("HOUR") != -1) {
                                definitionClause.append(" TO HOUR");
                            }
                        } else if (typeName.startsWith("INTERVAL HOUR")) {
                            //INTERVAL HOUR ( hmhs_precision )
                            //INTERVAL HOUR ( hmhs_precision ) TO SECOND ( second_precision )
                            definitionClause.append("INTERVAL HOUR");
                            if (column.getPrecision() > 0) {
                                definitionClause.append("(").append(column.getPrecision()).append(")");
                            }
                            if (typeName.indexOf("SECOND") != -1) {
                                definitionClause.append(" TO SECOND");
                                if (column.getScale() > 0) {
                                    definitionClause.append("(").append(column.getScale()).append(")");
                                }
                            } else if (typeName.indexOf("MINUTE") != -1) {
                                definitionClause.append(" TO MINUTE");
                            }
                        } else if (typeName.startsWith("INTERVAL MINUTE")) {
                            //INTERVAL MINUTE ( hmhs_precision )
                            //INTERVAL MINUTE ( hmhs_precision ) TO SECOND ( second_precision )
                            definitionClause.append("INTERVAL MINUTE");
                            if (column.getPrecision() > 0) {
                                definitionClause.append("(").append(column.getPrecision()).append(")");
                            }
                            if (typeName.indexOf("SECOND") != -1) {
                                definitionClause.append(" TO SECOND");
                                if (column.getScale() > 0) {
                                    definitionClause.append("(").append(column.getScale()).append(")");
                                }
                            }
                        } else if (typeName.startsWith("INTERVAL SECOND")) {
                            //INTERVAL SECOND [ (hmhs_precision [,s_precision ] ) ]
                            definitionClause.append("INTERVAL SECOND");
                            // Second-only intervals fold both numbers into one pair; for example,
                            // precision 2 and scale 6 give INTERVAL SECOND(2,6). Without a
                            // positive precision, no scale is written either.
                            if (column.getPrecision() > 0) {
                                definitionClause.append("(").append(column.getPrecision());
                                if (column.getScale() > 0)
                                    definitionClause.append(",").append(column.getScale());
                                definitionClause.append(")");
                            }
                        }
                    } else {
                        // Time-zone types need the fractional precision between the base word and
                        // the WITH clause. For example, TIMESTAMP WITH LOCAL TIME ZONE with scale
                        // 3 gives TIMESTAMP(3) WITH LOCAL TIME ZONE.
                        if (typeName.equals("TIME WITH TIME ZONE")) {
                            definitionClause.append("TIME");
                            if (column.getScale() >= 0)
                                definitionClause.append('(').append(column.getScale()).append(')');
                            definitionClause.append(" WITH TIME ZONE");
                        } else if (typeName.equals("TIMESTAMP WITH TIME ZONE") || typeName.equals("TIMESTAMP WITH LOCAL TIME ZONE")) {
                            definitionClause.append("TIMESTAMP");
                            if (column.getScale() >= 0)
                                definitionClause.append('(').append(column.getScale()).append(')');
                            // Copies the original suffix starting at its leading space, so both
                            // WITH variants keep their exact wording.
                            definitionClause.append(typeName.substring(typeName.indexOf(" WITH")));
                        } else definitionClause.append(typeName);
                    }
            }

            // For virtual columns the default value carries the generation expression; for other
            // columns it is a plain default.
            defaultValue = column.getDefaultValue();

            // Virtual columns are always written as as(expr). A non-empty expression is trimmed,
            // null becomes as(null) and an empty string becomes as(''). Each is followed by a line
            // break before the nullability keyword.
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
                // Ordinary columns get DEFAULT only for a non-empty value. The value is written
                // raw after trimming, so string literals must already carry their quotes.
                if (StringUtil.isNotEmpty(defaultValue)) {
                    defaultValue = defaultValue.trim();
                    definitionClause.append(" DEFAULT ").append(defaultValue);
                    definitionClause.append(StringUtil.LINE_SEPARATOR);
                }
            }
            // Nullability is always stated explicitly, NULL included.
            if (column.isNullable()) {
                definitionClause.append(" NULL");
            } else {
                definitionClause.append(" NOT NULL");
            }
            // Separator comma that both table builders replace after the last column.
            definitionClause.append(",");
        }
        return definitionClause.toString();
    }

    /**
     * 获得提交类型描述SQL
     *
     * @param destTable
     * @return
     */
    private String getCommitOptionSql(Table destTable) {
        //提交方式
        if (destTable.getCommitOption() != Table.COMMIT_OPTION_DEFAULT) {
            // Only the DELETE and RESERVE options produce text; DEFAULT and any other value yield
            // an empty string.
            if (destTable.getCommitOption() == Table.COMMIT_OPTION_DELETE) {
                return " ON COMMIT DELETE ROWS ";
            } else if (destTable.getCommitOption() == Table.COMMIT_OPTION_RESERVE) {
                return " ON COMMIT PRESERVE ROWS ";
            }
        }
        return "";
    }

    @Override
    protected String getAddPrimaryKeyClause(final Table table, String primayKeyName) {
        PrimaryKey primaryKey = table.getPrimaryKey();
        // Returns null when the table has no primary key or the key lists no columns, so callers
        // must handle a missing clause.
        if (primaryKey == null) return null;
        int[] columnIndicies = primaryKey.getColumnIndicies();
        if (columnIndicies != null && columnIndicies.length > 0) {
            final Column[] destColumns = table.getColumns();
            StringBuilder definitionClause = new StringBuilder();
            definitionClause.append("ALTER TABLE ").append(this.getFullObjectName(table)).append(" ADD");
            // The constraint name is appended as given, without quoting, while column names go
            // through getQuotedName.
            if (StringUtil.isNotEmpty(primayKeyName)) {
                definitionClause.append(" CONSTRAINT ").append(primayKeyName);
            }
            definitionClause.append(" PRIMARY KEY(");
            for (int columnIndex : columnIndicies) {
                String columnName = destColumns[columnIndex - 1].getColumnName();
                // Indices are 1-based into getColumns, as in getTableDefinition.
                columnName = this.getQuotedName(columnName);
                definitionClause.append(columnName).append(',');
            }
            definitionClause.deleteCharAt(definitionClause.length() - 1);
            definitionClause.append(")");
            return definitionClause.toString();
        }
        return null;
    }

    /**
     * 获得索引定义
     *
     * @param index
     * @param table
     * @return
     */
    @Override
    public String getIndexDefinition(Index index, Table table) {
        StringBuilder definition = new StringBuilder();
        definition.append("create ");
        // Bitmap takes precedence: an index that is both bitmap and unique is written as bitmap
        // only.
        if (index.isBitmap())
            definition.append("bitmap ");
        else if (index.isUnique())
            definition.append("unique ");
        definition.append("index ");
        // The index name is quoted after processQuoteOfName, and the table is named by schema and
        // name only, with the catalog left out.
        definition.append(getQuote()).append(SQLUtil.processQuoteOfName(index.getIndexName(), getQuote())).append(getQuote()).append(" on ").append(getFullObjectName(null, table.getSchemaName(), table.getName()));
        definition.append('(');
        Column[] columns = table.getColumns();
        // A function-based index with a non-empty expression uses getFbiExpression. An empty
        // expression falls back to the plain column list from buildIndexColumnSql.
        if (index.isFbi() && StringUtil.isNotEmpty(index.getExpression())) {
            definition.append(getFbiExpression(index, columns));
        } else {
            definition.append(this.buildIndexColumnSql(index, table));
        }
        definition.append(')');
        // VISIBLE or INVISIBLE is emitted only for versions other than 9i and 10g, and only when
        // visibility is set. databaseVersion must be non-null, since equals is called on it. For
        // example, 12c with getVisible false ends in invisible.
        if (!databaseVersion.equals(VERSION_ORACLE9I) && !databaseVersion.equals(VERSION_ORACLE10G)) {
            if (index.getVisible() != null) {
                if (index.getVisible()) {
                    definition.append(" visible");
                } else {
                    definition.append(" invisible");
                }
            }
        }
        return definition.toString();
    }

    @Override
    public String getSchemaDefinition(String schema) {
        // Uses literal double quotes rather than getQuote, escaping the schema name with
        // processDoubleQuoteOfName.
        return new StringBuilder("CREATE SCHEMA \"").append(SQLUtil.processDoubleQuoteOfName(schema)).append('"').toString();
    }


    @Override
    public String getCascadeConstraintsString() {
        // Carries two leading spaces so it can be appended directly after another statement.
        return "  CASCADE CONSTRAINTS";
    }

    @Override
    protected String getAddForeignKeyClause(final Table table, ForeignKey foreignKey, String foreignKeyName) {
        // Returns null when the key has no FK column indices. Indices are 1-based into getColumns.
        int[] columnIndicies = foreignKey.getFkColumnIndicies();
        if (columnIndicies != null && columnIndicies.length > 0) {
            final Column[] destColumns = table.getColumns();
            StringBuilder definitionClause = new StringBuilder();
            definitionClause.append("ALTER TABLE ").append(this.getFullObjectName(table)).append(" ADD");
            if (StringUtil.isNotEmpty(foreignKeyName)) {
                definitionClause.append(" CONSTRAINT ").append(foreignKeyName);
            }
            definitionClause.append(" FOREIGN KEY(");
            for (int columnIndex : columnIndicies) {
                String columnName = destColumns[columnIndex - 1].getColumnName();
                columnName = this.getQuotedName(columnName);
                definitionClause.append(columnName).append(',');
            }
            definitionClause.deleteCharAt(definitionClause.length() - 1);
            definitionClause.append(") REFERENCES ").append(getFullObjectName(foreignKey.getPkCatalogName(), foreignKey.getPkSchemaName(), foreignKey.getPkTableName())).append('(');

            // Referenced column names are quoted through getQuotedName; the array must be non-null
            // here.
            String[] pkColumnNames = foreignKey.getPkColumnNames();
            for (String columnName : pkColumnNames) {
                columnName = this.getQuotedName(columnName);
                definitionClause.append(columnName).append(',');
            }
            definitionClause.deleteCharAt(definitionClause.length() - 1);
            definitionClause.append(")");
            // Only the cascade and set-null delete rules add text; every other rule code adds
            // nothing.
            switch (foreignKey.getDeleteRule()) {
                case DatabaseMetaData.importedKeyCascade:
                    definitionClause.append(" ON DELETE CASCADE ");
                    break;
                case DatabaseMetaData.importedKeySetNull:
                    definitionClause.append(" ON DELETE SET NULL ");
                    break;
            }
            return definitionClause.toString();
        }
        return null;
    }

    @Override
    public String getCommentDefinition(Comment comment, Table table, boolean destObjectNameToUpperCase) {
        StringBuilder commentDef = new StringBuilder();
        // Builds COMMENT ON TABLE "schema"."table" or COMMENT ON COLUMN "schema"."table"."col",
        // depending on whether a column name is present, followed by IS 'text';
        commentDef.append("COMMENT ON ");
        String columnName = comment.getColumnName();
        if (StringUtil.isNotEmpty(columnName))
            commentDef.append("COLUMN ");
        else
            commentDef.append("TABLE ");

        // Uses literal double quotes regardless of getQuote. An empty schema name is still
        // written, giving "".
        commentDef.append("\"");
        commentDef.append(SQLUtil.processDoubleQuoteOfName(table.getSchemaName()));
        commentDef.append("\".\"");
        commentDef.append(SQLUtil.processDoubleQuoteOfName(table.getName()));
        commentDef.append('"');

        if (StringUtil.isNotEmpty(columnName)) {
            // destObjectNameToUpperCase uppercases only the column name; schema and table names
            // are written as stored. For example, column id with the flag set gives "ID".
            if (destObjectNameToUpperCase) {
                columnName = columnName.toUpperCase();
            }
            commentDef.append(".\"").append(columnName).append('"');
        }
        // The content goes through processSingleQuoteOfName inside single quotes, and the
        // statement ends with a semicolon.
        commentDef.append(" IS ").append("'").append(SQLUtil.processSingleQuoteOfName(comment.getContent())).append("'").append(";");
        return commentDef.toString();
    }

    public TimeZone getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone;
    }

    /**
     * oracle类型转成字符串
     *
     * @param obj
     * @return
     * @throws SQLException
     */
    public String convertStructTOstr(Object obj) throws SQLException {
        // Renders Struct and Array values recursively as TYPE(item,item,...). Each null member
        // becomes NULL, nested Structs and Arrays recurse, and any other value is written through
        // string concatenation, without quotes. For example, a Struct of type ADDR with attributes
        // Main and null gives ADDR(Main,NULL); one with no attributes gives ADDR().
        String str = "";
        if (obj instanceof Struct) {
            str += ((Struct) obj).getSQLTypeName();
            str += "(";
            Object[] attrs = ((Struct) obj).getAttributes();
            if (attrs != null && attrs.length > 0) {
                for (int i = 0; i < attrs.length; i++) {
                    if (attrs[i] != null) {
                        str += convertStructTOstr(attrs[i]);
                    } else {
                        str += "NULL";
                    }
                    str += ",";
                }
                // Trims the comma after the last member; that comma is present only when at least
                // one member was written.
                if (str.endsWith(",")) {
                    str = str.substring(0, str.length() - 1);
                }
            }
            str += ")";
        } else if (obj instanceof Array) {
            Object sqlType = null;
            // The array's own type name is read reflectively through getSQLTypeName. Any exception
            // is swallowed, and getBaseTypeName is used instead.
            try {
                sqlType = ReflectUtil.executeMethod(obj, "getSQLTypeName");
            } catch (Exception e) {
            }
            if (sqlType != null) {
                str += sqlType;
            } else {
                str += ((Array) obj).getBaseTypeName();
            }
            str += "(";
            // getArray must return an Object[]; an array of primitives fails this cast with
            // ClassCastException.
            Object[] attrs = (Object[]) ((Array) obj).getArray();
            if (attrs != null && attrs.length > 0) {
                for (int i = 0; i < attrs.length; i++) {
                    if (attrs[i] != null) {
                        str += convertStructTOstr(attrs[i]);
                    } else {
                        str += "NULL";
                    }
                    str += ",";
                }
                if (str.endsWith(",")) {
                    str = str.substring(0, str.length() - 1);
                }
            }
            str += ")";
        } else {
            // A null obj at the top level produces the text null, since string concatenation
            // writes it that way.
            str += obj;
        }
        return str;
    }

    /**
     * 获取oracle表头的定义，去掉表的注释、表空间、主键
     *
     * @param destTable
     * @return
     */
    @Override
    public String getTableSqlHead(Table destTable) {
        StringBuilder definitionClause = new StringBuilder();
        // Writes CREATE, an optional GLOBAL TEMPORARY or LOCAL TEMPORARY keyword, TABLE, the
        // quoted schema-qualified name and a line break. Any other temp type gives a plain table.
        definitionClause.append("CREATE");
        if (destTable.getTempType() == Table.TABLE_DB_TYPE_GLOBAL_TEMP) {
            definitionClause.append(" GLOBAL TEMPORARY ");
        } else if (destTable.getTempType() == Table.TABLE_DB_TYPE_LOCAL_TEMP) {
            definitionClause.append(" LOCAL TEMPORARY ");
        }
        definitionClause.append(" TABLE ");
        definitionClause.append(this.getFullObjectName(null, destTable.getSchemaName(), destTable.getName()));
        definitionClause.append(StringUtil.LINE_SEPARATOR);
        return definitionClause.toString();
    }


    /**
     * 使用GB18030转换US7ASCII编码内容
     *
     * @param bytes
     * @return
     */
    public Object convertUS7ASCIIString(byte[] bytes) {
        // Reinterprets raw bytes as GB18030 text. The result is a String normally, the original
        // byte array if the charset is unavailable, or null for null input, so callers must check
        // the returned type.
        if (bytes == null) {
            return null;
        }
        try {
            return new String(bytes, "GB18030");
        } catch (UnsupportedEncodingException e) {
            return bytes;
        }
    }

    @Override
    protected boolean isConnectionError(SQLException e) {
        String connectionExceptionSQLState1 = "61000";
        String connectionExceptionSQLState2 = "66000";
        String connectionExceptionSQLState3 = "69000";
        String connectionExceptionSQLState4 = "82119";
        // The base connection checks run first. After that, four fixed SQLState values are
        // compared case-insensitively against the exception's SQLState.
        if (super.isConnectionError(e)) return true;
        if (StringUtil.equalsIgnoreCase(e.getSQLState(), connectionExceptionSQLState1)
                || StringUtil.equalsIgnoreCase(e.getSQLState(), connectionExceptionSQLState2)
                || StringUtil.equalsIgnoreCase(e.getSQLState(), connectionExceptionSQLState3)
                || StringUtil.equalsIgnoreCase(e.getSQLState(), connectionExceptionSQLState4))
            return true;
        return false;
    }

    @Override
    public String getTruncateSql(Table table) {
        PrimaryKey primaryKey = table.getPrimaryKey();
        String sql = new StringBuilder("TRUNCATE TABLE ").append(this.getFullObjectName(null, table.getSchemaName(), table.getName())).toString();
        // Oracle rejects TRUNCATE on a table whose primary key is referenced by enabled foreign
        // keys. So when other tables reference this key, the statement falls back to DELETE FROM.
        if (primaryKey != null && primaryKey.getForeignKeyRefedTables() != null && primaryKey.getForeignKeyRefedTables().size() > 0) {
            sql = new StringBuilder("DELETE FROM ").append(this.getFullObjectName(null, table.getSchemaName(), table.getName())).toString();
        }
        return sql;
    }

    @Override
    public String getDropContextSql(Context context) {
        return new StringBuilder("DROP CONTEXT ").append(this.getFullObjectName(context)).toString();
    }

    @Override
    public String getDropDirectorySql(Directory directory) {
        return new StringBuilder("DROP DIRECTORY ").append(this.getFullObjectName(directory)).toString();
    }

    @Override
    public String getDropSequenceSql(Sequence sequence) {
        return new StringBuilder("DROP SEQUENCE ").append(this.getFullObjectName(sequence)).toString();
    }

    @Override
    public String getDropSynonymSql(Synonym synonym) {
        return new StringBuilder("DROP SYNONYM ").append(this.getFullObjectName(synonym)).toString();
    }

    @Override
    public String getDropTriggerSql(Trigger trigger) {
        return new StringBuilder("DROP TRIGGER ").append(this.getFullObjectName(trigger)).toString();
    }

    @Override
    public String getDropPFSql(Procedure pf) {
        StringBuilder sql = new StringBuilder(32);
        sql.append("DROP ");
        // Any type other than ItemType.PROCEDURE is dropped as a FUNCTION.
        if (pf.getType() == ItemType.PROCEDURE) {
            sql.append("PROCEDURE ");
        } else {
            sql.append("FUNCTION ");
        }
        sql.append(this.getFullObjectName(pf.getCatalogName(), pf.getSchemaName(), pf.getName()));
        return sql.toString();
    }

    @Override
    public String getDropTypeSql(DMType dmType) {
        return new StringBuilder("DROP TYPE ").append(this.getFullObjectName(dmType)).toString();
    }

    @Override
    public String getProcedureParamClause(Parameter[] params) {
        // With zero or one parameter the result is empty. Otherwise, non-return parameters become
        // name and data type pairs in parentheses, and a return-value parameter adds RETURN type.
        // For example, a NUMBER and b VARCHAR2 plus a NUMBER return give (a NUMBER,b VARCHAR2)
        // RETURN NUMBER.
        if (params.length <= 1) return "";
        Parameter retParam = null;
        StringBuilder clause = new StringBuilder();
        clause.append('(');
        for (Parameter p : params) {
            //类型4为返回值参数
            if (p.getParaType() == 4) {
                retParam = p;
            } else {
                // Names are escaped with processDoubleQuoteOfName but not wrapped in quotes. If
                // several return parameters are present, the last one seen is used.
                clause.append(SQLUtil.processDoubleQuoteOfName(p.getParaName()) + " ");
                clause.append(p.getDataType());
                clause.append(',');
            }
        }
        if (clause.length() > 1) {
            //去除最后一个逗号
            clause.deleteCharAt(clause.length() - 1);
            clause.append(')');
        }
        if (retParam != null)
            clause.append(" RETURN ").append(retParam.getDataType());
        return clause.toString();
    }

    @Override
    public boolean needSortWhenPage() {
        // Returns false; the ROWNUM wrapping in getLimitString works without an ORDER BY.
        return false;
    }

    @Override
    public boolean checkDateTime(String value) {
        //ORACLE中时间最大支持9999-12-31 23:59:59.999999999
        try {
            // DateUtil.getLocalDateTime parses the text, and any exception thrown by parsing is
            // reported as false.
            LocalDateTime localDateTime = DateUtil.getLocalDateTime(value);
            // Both bounds are inclusive, and DATETIME_MAX is the last instant of 9999-12-31, so
            // 9999-12-31 23:59:59 passes. Unparseable text also returns false instead of
            // throwing.
            if (localDateTime.isBefore(DATETIME_MIN) || localDateTime.isAfter(DATETIME_MAX)) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Static variant of checkDateTime with the same parsing and bounds, callable without a dialect
     * instance.
     */
    public static boolean checkDateTime1(String value) {
        //ORACLE中时间最大支持9999-12-31 23:59:59.999999999
        try {
            LocalDateTime localDateTime = DateUtil.getLocalDateTime(value);
            if (localDateTime.isBefore(DATETIME_MIN) || localDateTime.isAfter(DATETIME_MAX)) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    @Override
    public boolean isGeoType(String typeName) {
        // Matching uses the lowercased name: MDSYS ST_ types by prefix, quoted or not;
        // SDO_GEOMETRY by exact name; and SDE ST_ types anywhere in the name.
        if (typeName.toLowerCase().startsWith("\"mdsys\".\"st_") || typeName.toLowerCase().startsWith("mdsys.st_") || isSdoGeometry(typeName) || this.isSdeGeometry(typeName)) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isSdoGeometry(String columnTypeName) {
        // Only mdsys.sdo_geometry and "mdsys"."sdo_geometry" match, in any letter case. For
        // example, MDSYS.SDO_GEOMETRY matches, but a name with extra spaces does not.
        if (columnTypeName.toLowerCase().equals("\"mdsys\".\"sdo_geometry\"")
                || columnTypeName.toLowerCase().equals("mdsys.sdo_geometry")) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isSdeGeometry(String columnTypeName){
        // A substring test, so sde.st_geometry matches even when other text precedes it.
        if(columnTypeName.toLowerCase().indexOf("sde.st_") != -1){
            return true;
        }else{
            return false;
        }
    }

    @Override
    public String getSridFun(String tableAsName, String columnName, String geoColumnTypeName) {
        StringBuilder sql = new StringBuilder();
        // SDO columns read the SDO_SRID attribute. For example, alias t and column GEOM give
        // (t.GEOM).SDO_SRID, and a null alias gives (GEOM).SDO_SRID.
        if (isSdoGeometry(geoColumnTypeName)) {
            sql.append("(");
            if (tableAsName != null)
                sql.append(tableAsName).append(".");
            sql.append(columnName).append(").SDO_SRID");
        }else if(isSdeGeometry(geoColumnTypeName)){
            // SDE columns get a literal null, so their SRID comes back as NULL.
            sql.append(" null ");
        }else {
            // Remaining geometry types call the ST_SRID() member method on the parenthesized
            // column.
            sql.append("(");
            if (tableAsName != null)
                sql.append(tableAsName).append(".");
            sql.append(columnName).append(").ST_SRID()");
        }
        return sql.toString();

    }

    @Override
    public String getWktFun(String tableAsName, String columnName, String geoColumnTypeName) {
        StringBuilder sql = new StringBuilder();
        // SDO columns pass the column to MDSYS.SDO_GEOMETRY.GET_WKT, for example
        // MDSYS.SDO_GEOMETRY.GET_WKT(t.GEOM), with a leading space.
        if (isSdoGeometry(geoColumnTypeName)) {
            sql.append(" MDSYS.SDO_GEOMETRY.GET_WKT").append("(");
            if (tableAsName != null)
                sql.append(tableAsName).append(".");
            sql.append(columnName).append(")");
        }else if(isSdeGeometry(geoColumnTypeName)){
            // SDE columns use the SDE.ST_ASTEXT function; other types call GET_WKT() as a member
            // method on the parenthesized column.
            sql.append(" SDE.ST_ASTEXT(");
            if (tableAsName != null)
                sql.append(tableAsName).append(".");
            sql.append(columnName).append(")");
        } else {
            sql.append("(");
            if (tableAsName != null)
                sql.append(tableAsName).append(".");
            sql.append(columnName).append(").GET_WKT()");
        }
        return sql.toString();
    }

    @Override
    public String getWkbFun(String tableAsName, String columnName, String geoColumnTypeName) {
        StringBuilder sql = new StringBuilder();
        // Same three-way split as getWktFun, for well-known binary: GET_WKB for SDO,
        // SDE.ST_ASBINARY for SDE, and a GET_WKB() member call otherwise.
        if (isSdoGeometry(geoColumnTypeName)) {
            sql.append(" MDSYS.SDO_GEOMETRY.GET_WKB").append("(");
            if (tableAsName != null)
                sql.append(tableAsName).append(".");
            sql.append(columnName).append(")");
        }else if(isSdeGeometry(geoColumnTypeName)){
            sql.append(" SDE.ST_ASBINARY(");
            if (tableAsName != null)
                sql.append(tableAsName).append(".");
            sql.append(columnName).append(")");
        } else {
            sql.append("(");
            if (tableAsName != null)
                sql.append(tableAsName).append(".");
            sql.append(columnName).append(").GET_WKB()");
        }
        return sql.toString();
    }
}
