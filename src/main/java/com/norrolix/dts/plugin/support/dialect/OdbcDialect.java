/*
 * Dialect for the JDBC-ODBC bridge: the URL is jdbc:odbc: followed by the database argument, host
 * and port are ignored, and the identifier quote is whatever setQuote last stored.
 */
package com.norrolix.dts.plugin.support.dialect;

import com.norrolix.dts.core.dialect.Dialect;
import com.norrolix.dts.core.model.Table;

public class OdbcDialect extends Dialect{
	private String quote;
	public String getJdbcDriver() {
		
		return "sun.jdbc.odbc.JdbcOdbcDriver";
	}

	public String getUrl() {
		return "jdbc:odbc:";
	}

	public String getJdbcURL(String host, int port, String database, String server) {
		
		return new StringBuilder("jdbc:odbc:").append(database)
		        .toString();

	}

	

	public String getTableDefinition(Table table) {
		
		return null;
	}

	public String getQuote() {
		return quote;
	}

	public void setQuote(String quote) {
		this.quote = quote;
	}

}
