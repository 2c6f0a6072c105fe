/*
 * Describes Access databases to the transfer core through the UCanAccess JDBC driver: the
 * constructor maps JDBC type codes to Access type names, and the overrides supply the driver
 * class, the URL form and bracket-style name quoting.
 */
package com.norrolix.dts.plugin.support.dialect;

import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.dts.core.dialect.Dialect;
import com.norrolix.dts.core.model.Table;

import java.sql.Types;

public class AccessDialect extends Dialect {

    /**
     * Each call pairs a java.sql.Types code with the Access type name that the base Dialect
     * records for it.
     */
    public AccessDialect() {
        registerColumnType(Types.INTEGER, "AutoNumber");
        registerColumnType(Types.DECIMAL, "Currency");
        registerColumnType(Types.TIMESTAMP, "Date/Time");
        registerColumnType(Types.VARCHAR, "GUID");
        registerColumnType(Types.LONGVARCHAR, "Memo");
        registerColumnType(Types.NUMERIC, "Number");
        registerColumnType(Types.LONGVARBINARY, "OLE Object");
        registerColumnType(Types.VARCHAR, "Text");
        registerColumnType(Types.BOOLEAN, "Yes/No");
    }

    @Override
    public String getJdbcDriver() {
        return "net.ucanaccess.jdbc.UcanaccessDriver";
    }

    @Override
    public String getUrl() {
        return "jdbc:ucanaccess";
    }

    @Override
    public String getJdbcURL(String host, int port, String database, String server) {
        return new StringBuilder("jdbc:ucanaccess://").append(database).append(";sysSchema=true;showSchema=true")
                .toString();
    }

    @Override
    public String getTableDefinition(Table table) {
        return null;
    }

    /**
     * Catalog and schema are dropped, so only the bracketed object name is returned.
     */
    @Override
    public String getFullObjectName(String catalogName, String schemaName, String objectName) {
        StringBuilder sb = new StringBuilder();
        objectName = SQLUtil.processQuoteOfName(objectName, "]");
        sb.append('[').append(objectName).append(']');
        return sb.toString();
    }

    /**
     * The quote is empty because getQuotedName and getFullObjectName wrap names in brackets
     * instead.
     */
    @Override
    public String getQuote() {
        return "";
    }

    @Override
    public String getQuotedName(String name) {
        return new StringBuilder(String.valueOf('['))
            .append(SQLUtil.processQuoteOfName(name, "]"))
            .append(']')
            .toString();
    }

}
