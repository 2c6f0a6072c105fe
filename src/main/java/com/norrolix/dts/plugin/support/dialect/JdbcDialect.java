/*
 * A generic dialect whose driver class, URL and quote string come from setters rather than being
 * fixed, for sources reached through any JDBC driver. Both URL getters return the stored URL, and
 * name quoting depends on the configured driver class.
 */
package com.norrolix.dts.plugin.support.dialect;

import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.dts.core.dialect.Dialect;
import com.norrolix.dts.core.model.Table;

public final class JdbcDialect extends Dialect {

    private String jdbcURL;
    private String jdbcDriver;
    private String quote;

    public JdbcDialect() {

    }

    public String getJdbcURL() {
        return jdbcURL;
    }

    public void setJdbcURL(String jdbcURL) {
        this.jdbcURL = jdbcURL;
    }

    public void setJdbcDriver(String jdbcDriver) {
        this.jdbcDriver = jdbcDriver;
    }

    @Override
    public String getJdbcDriver() {
        return this.jdbcDriver;
    }

    @Override
    public String getUrl() {
        return jdbcURL;
    }

    /**
     * Host, port, database and server are ignored; the URL stored by setJdbcURL is returned, or
     * null if it was never set.
     */
    @Override
    public String getJdbcURL(String host, int port, String database, String server) {
        return this.jdbcURL;
    }

    @Override
    public String getTableDefinition(Table table) {
        return null;
    }

    /**
     * Either of the two SQL Server driver class names selects bracket quoting, where the name,
     * passed through processQuoteOfName with "]", is wrapped in brackets. Any other driver puts
     * the string from setQuote on both sides.
     */
    @Override
    public String getQuotedName(String name) {
        if ("com.microsoft.sqlserver.jdbc.SQLServerDriver".equals(jdbcDriver)
                || "com.microsoft.jdbc.sqlserver.SQLServerDriver".equals(jdbcDriver)) {
            return new StringBuilder(String.valueOf('['))
                .append(SQLUtil.processQuoteOfName(name, "]")).append(']').toString();
        } else {
            return new StringBuilder(String.valueOf(this.getQuote()))
                .append(SQLUtil.processQuoteOfName(name, this.getQuote())).append(this.getQuote())
                .toString();
        }
    }

    @Override
    public String getQuote() {
        return quote;
    }

    public void setQuote(String quote) {
        this.quote = quote;
    }

}
