/*
 * Supplies the Db2 driver class, a host-port-database URL, the supported version labels and a
 * ROWNUMBER-based paging query to the transfer core, and maps CLOB to the XML column type.
 */
package com.norrolix.dts.plugin.support.dialect;

import com.norrolix.dts.core.dialect.Dialect;
import com.norrolix.dts.core.model.Table;

import java.sql.Types;

public class DB2Dialect extends Dialect {

    public static final String VERSION_DB2V11 = "Db2 V11";
    public static final String VERSION_DB2V10 = "Db2 V10";
    public static final String VERSION_DB2V9 = "Db2 V9";

    public DB2Dialect() {
        registerColumnType(Types.CLOB, "XML");
    }

    @Override
    public String getJdbcDriver() {
        return "com.ibm.db2.jcc.DB2Driver";
    }

    @Override
    public String getUrl() {
        return "jdbc:db2://";
    }

    @Override
    public String[] getSupportVersions() {
        // The list runs newest first, and the default below is its last entry, Db2 V9.
        return new String[] {VERSION_DB2V11,VERSION_DB2V10, VERSION_DB2V9};
    }

    @Override
    public String getDefaultDatabaseVersion() {
        return VERSION_DB2V9;
    }

    @Override
    public String getJdbcURL(String host, int port, String database, String server) {
        return new StringBuilder("jdbc:db2://").append(host).append(":").append(String.valueOf(port))
            .append("/").append(database).toString();
    }

    @Override
    public String getTableDefinition(Table table) {
        return null;
    }

    @Override
    protected char getFirstInterval() {
        return ':';
    }

    @Override
    protected char getMidInterval() {
        return ';';
    }

    /**
     * Wraps the query, numbers its rows with ROWNUMBER() OVER() and keeps the 1-based range
     * offset+1 through offset+limit, so offset 20 and limit 10 give "BETWEEN 21 AND 30". OVER()
     * has no ORDER BY, so the numbering follows whatever order the inner query yields.
     */
    @Override
    public String getLimitString(String originalSelect, long offset, long limit) {
        return new StringBuilder("SELECT * FROM (SELECT A.*,ROWNUMBER() OVER() AS RN FROM (")
            .append(originalSelect).append(") A) B WHERE B.RN BETWEEN ").append(offset + 1L)
            .append(" AND ").append(offset + limit).toString();
    }

    @Override
    public boolean supportsLimitOffset() {
        return true;
    }

    @Override
    public boolean needSortWhenPage() {
        return true;
    }

}
