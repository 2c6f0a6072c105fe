package com.norrolix.dts.plugin.support.dialect;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.dialect.Dialect;
import com.norrolix.dts.core.model.Table;

/**
 * PostgreSQL dialect, used on the source side through the org.postgresql JDBC driver. Tables are
 * read from the server catalog, so no table definition is generated here.
 */
public class PostgresqlDialect extends Dialect {
    public static final String VERSION_POSTGRESQL15 = "PostgreSQL 15";
    public static final String VERSION_POSTGRESQL12 = "PostgreSQL 12";
    public static final String VERSION_POSTGRESQL9 = "PostgreSQL 9";

    /**
     * The database a URL points at when no database name is given.
     */
    private static final String DEFAULT_DATABASE = "postgres";

    @Override
    public String getJdbcDriver() {
        return "org.postgresql.Driver";
    }

    @Override
    public String getUrl() {
        return "jdbc:postgresql://";
    }

    @Override
    public String[] getSupportVersions() {
        return new String[] { VERSION_POSTGRESQL15, VERSION_POSTGRESQL12, VERSION_POSTGRESQL9 };
    }

    @Override
    public String getDefaultDatabaseVersion() {
        return VERSION_POSTGRESQL12;
    }

    @Override
    public String getJdbcURL(String host, int port, String database, String server) {
        // Without a database name the URL points at the postgres maintenance database, so a
        // connection can still be made to list the schemas.
        return new StringBuilder("jdbc:postgresql://").append(host).append(":").append(port).append("/")
                .append(StringUtil.isEmpty(database) ? DEFAULT_DATABASE : database).toString();
    }

    /**
     * A connection works inside one database, so object names never carry a catalog part.
     */
    @Override
    public boolean supportsCatalog() {
        return false;
    }

    @Override
    public String getTableDefinition(Table table) {
        return null;
    }

    /**
     * 行范围处理
     *
     * @param originalSelect
     * @param offset
     * @param limit
     */
    @Override
    public String getLimitString(String originalSelect, long offset, long limit) {
        // The query becomes a derived table aliased t; offset 20, limit 10 ends with
        // ") t limit 10 offset 20".
        return new StringBuilder("select * from (").append(originalSelect).append(") t limit ").append(limit)
                .append(" offset ").append(offset).toString();
    }

    @Override
    public boolean supportsLimitOffset() {
        return true;
    }

    /**
     * Without ORDER BY the server gives no stable row order, so pages read in parallel need one.
     */
    @Override
    public boolean needSortWhenPage() {
        return true;
    }

    /**
     * The connection properties the org.postgresql driver reports for host, port, database and
     * credentials.
     */
    @Override
    protected String[] getPropertyToMask() {
        return new String[] { "PGHOST", "PGPORT", "PGDBNAME", "user", "password" };
    }
}
