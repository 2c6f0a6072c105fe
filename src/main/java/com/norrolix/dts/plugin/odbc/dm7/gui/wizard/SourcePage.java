/*
 * The wizard page for the ODBC source connection. After connecting, it reads the database product
 * name, picks a source kind from it, and has the dialect adapter add that kind's type mappings.
 * Its help method works like the destination page's, but uses the ODBC source help id.
 */
package com.norrolix.dts.plugin.odbc.dm7.gui.wizard;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.dts.plugin.odbc.dm7.dialect.OdbcDmDialectAdapter;
import com.norrolix.dts.plugin.support.gui.wizard.OdbcPage;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.help.HelpSystem;

import java.sql.DatabaseMetaData;

public class SourcePage extends OdbcPage {

    public SourcePage() {
        super("Source", Messages.getMessage("common.page.title.source"));
        setSourcePage(true);
    }

    /**
     * The base connect runs first, because the session's connection must exist before its metadata
     * is read.
     */
    protected void connect(Session newSession) {
    	super.connect(newSession);
    	try {
    		// An empty string stays when no product name matches, and refreshDataTypeMap then adds
    		// nothing.
    		String dbType = ""; 
    		DatabaseMetaData metadata = newSession.getConnection().getMetaData();
            String dbName = metadata.getDatabaseProductName().toLowerCase();
			// The name is lowercased and checked in this order, and the first match wins. DB2,
			// Informix and kingbase get a kind, but refreshDataTypeMap has no entries for them.
			if (dbName.indexOf("sql server") != -1 || dbName.indexOf("microsoft") != -1) {
				dbType = "SQLServer";
			} else if (dbName.indexOf("oracle") != -1) {
				dbType = "Oracle";
			} else if (dbName.indexOf("db2") != -1) {
				dbType = "DB2";
			} else if (dbName.indexOf("mysql") != -1) {
				dbType = "MySQL";
			} else if (dbName.indexOf("postgre") != -1) {
				dbType = "Postgresql";
			} else if (dbName.indexOf("informix") != -1) {
				dbType = "Informix";
			} else if (dbName.indexOf("kingbase") != -1) {
				dbType = "kingbase";
			}
			((OdbcDmDialectAdapter)getTransformer().getDialectAdapter()).refreshDataTypeMap(dbType);
    	}catch (Exception e) {}
    }
    
    public void performHelp() {
        if (isDialogContainer()) {
            String contextId = getHelpContextId();
            if (contextId != null) {
                HelpSystem.displayHelp(contextId);
            } else {
                HelpSystem.displayHelp();
            }
        } else {
            WorkbenchManager.setHelp(getControl(), "com.norrolix.dts.DatabaseSourcePageOdbc");
        }
    }
}
