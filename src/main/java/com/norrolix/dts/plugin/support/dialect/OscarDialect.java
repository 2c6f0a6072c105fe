/*
 * Supplies the database-specific settings the shared Dialect base needs for this database: driver
 * class, URL prefix and URL builder, the one supported version label, column type names for three
 * JDBC type codes, row-range SQL and the connection property names to mask.
 */
package com.norrolix.dts.plugin.support.dialect;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.dialect.Dialect;
import com.norrolix.dts.core.model.Table;

public class OscarDialect extends Dialect {
    public static final String VERSION_SHENTONG7 = "ShenTong 7";

    public OscarDialect() {
        super();
        // Generated columns of JDBC type BIT, FLOAT and DOUBLE are named number(1,0), float4 and
        // float8; all other type codes are left to the base class.
        super.registerColumnType(java.sql.Types.BIT, "number(1,0)");
        super.registerColumnType(java.sql.Types.FLOAT, "float4");
        super.registerColumnType(java.sql.Types.DOUBLE, "float8");
    }

    public String getJdbcDriver() {
        return "com.oscar.Driver";
    }

    @Override
    public String getUrl() {
        return "jdbc:oscar://";
    }

    public String[] getSupportVersions() {
        return new String[]{VERSION_SHENTONG7};
    }

    @Override
    public String getJdbcURL(String host, int port, String database, String server) {
        if (StringUtil.isEmpty(database)) {
            return new StringBuilder("jdbc:oscar://").append(host).append(":").append(port).toString();
        }
        return new StringBuilder("jdbc:oscar://").append(host).append(":").append(port).append("/").append(database).toString();
    }

    @Override
    public boolean supportsCatalog() {
        return false;
    }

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
    public String getLimitString(String originalSelect, long offset, long limit) {
        // Wraps the query as derived table t and puts offset before limit, e.g. offset 20 and
        // limit 10 give 'select * from (q) t offset 20 limit 10', which skips 20 rows and returns
        // the next 10.
        return new StringBuilder("select * from (").append(originalSelect).append(") t offset ").append(offset).append(" limit ").append(limit).toString();
    }

    public boolean supportsLimitOffset() {
        return true;
    }

    @Override
    protected String[] getPropertyToMask() {
        return new String[]{
                "DBHOST",
                "DBPORT", "DBNAME",
                "user", "password"
        };
    }
}
