/*
 * Describes Informix to the transfer core: driver class, version labels, a URL builder that adds
 * the database and INFORMIXSERVER parts only when they are given, unquoted schema-qualified names,
 * and SQL snippets for spatial columns. Each spatial method wraps an optionally alias-qualified
 * column in a function call that reads a geometry's SRID, binary form or text form.
 */
package com.norrolix.dts.plugin.support.dialect;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.dialect.Dialect;
import com.norrolix.dts.core.model.Table;

import java.util.Properties;

public class InformixDialect extends Dialect {

    public static final String VERSION_INFORMIX14 = "Informix 14";
    public static final String VERSION_INFORMIX12 = "Informix 12";
    public static final String VERSION_INFORMIX11 = "Informix 11";

    public InformixDialect() {
    }

    @Override
    public String getJdbcDriver() {
        return "com.informix.jdbc.IfxDriver";
    }

    @Override
    public String getUrl() {
        return "jdbc:informix-sqli://";
    }

    @Override
    public String[] getSupportVersions() {
        return new String[] {VERSION_INFORMIX14,VERSION_INFORMIX12, VERSION_INFORMIX11};
    }

    @Override
    public String getDefaultDatabaseVersion() {
        return VERSION_INFORMIX12;
    }

    @Override
    public String getJdbcURL(String host, int port, String database, String server) {
        if (StringUtil.isEmpty(database)) {
            if (StringUtil.isEmpty(server)) {
                return new StringBuilder("jdbc:informix-sqli://").append(host).append(":")
                    .append(port)
                    .toString();
            } else {
                return new StringBuilder("jdbc:informix-sqli://").append(host).append(":")
                    .append(port).append(":INFORMIXSERVER=").append(server).toString();
            }
        } else {
            if (StringUtil.isEmpty(server)) {
                return new StringBuilder("jdbc:informix-sqli://").append(host).append(":")
                    .append(port).append("/").append(database).toString();
            } else {
                return new StringBuilder("jdbc:informix-sqli://").append(host).append(":")
                    .append(port).append("/").append(database).append(":INFORMIXSERVER=")
                    .append(server).toString();
            }
        }
    }

    @Override
    public String getTableDefinition(Table table) {
        return null;
    }

    /**
     * The empty quote makes getFullObjectName emit bare identifiers.
     */
    @Override
    public String getQuote() {
        return "";
    }

    /**
     * The catalog is ignored. The schema and getSchemaSeparator precede the table name only when
     * the schema is non-empty, so schema "app" and table "orders" come out unquoted, joined by
     * that separator.
     */
    @Override
    public String getFullObjectName(String catalogName, String schemaName, String tableName) {
        StringBuilder sb = new StringBuilder();
        if (StringUtil.isNotEmpty(schemaName)) {
            sb.append(getQuote()).append(schemaName).append(getQuote()).append(getSchemaSeparator());
        }
        sb.append(getQuote()).append(tableName).append(getQuote());
        return sb.toString();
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
     * A new empty Properties is returned on every call, so one caller's changes are not seen by
     * another.
     */
    @Override
    public Properties getProperties() {
        return new Properties();
    }
    
    /**
     * 判断字段类型是否是地理类型.
     *
     * @param typeName 字段类型.
     *
     * @return 判断字段类型是否是地理类型.
     */
    @Override
    public boolean isGeoType(String typeName) {
        // The prefix test ignores case, so "ST_Point" and "st_polygon" both match; typeName must
        // not be null because toLowerCase is called on it directly.
        if (typeName.toLowerCase().startsWith("st_")) {
            return true;
        }
        return false;
    }
    
    /**
     * The alias and a dot precede the column only when the alias is non-null: alias t and column
     * geom give "ST_SRID(t.geom)", and a null alias gives "ST_SRID(geom)". The type name does not
     * affect the result.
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
     * Follows the same pattern with st_asbinary, yielding the well-known binary form.
     */
    @Override
    public String getWkbFun(String tableAsName, String columnName, String geoColumnTypeName) {
        StringBuilder sql = new StringBuilder();
        sql.append("st_asbinary(");
        if (tableAsName != null) {
            sql.append(tableAsName).append(".");
        }
        sql.append(columnName).append(")");
        return sql.toString();
    }

    /**
     * Follows the same pattern with st_astext, yielding the well-known text form.
     */
    @Override
    public String getWktFun(String tableAsName, String columnName, String geoColumnTypeName) {
        StringBuilder sql = new StringBuilder();
        sql.append("st_astext(");
        if (tableAsName != null) {
            sql.append(tableAsName).append(".");
        }
        sql.append(columnName).append(")");
        return sql.toString();
    }

}
