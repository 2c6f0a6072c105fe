/*
 * A DB2 connection page without database selection or URL properties, defaulting to port 50000 and
 * database name sample.
 */
package com.norrolix.dts.plugin.support.gui.wizard;

public class DB2Page extends BaseDatabasePage {

	public DB2Page(String pageName, String title) {

		super(pageName, title);

	}

	protected boolean canSelectDatabase() {

		return false;

	}

	@Override
	protected boolean supportUrlProperty() {
        return false;
    }

	@Override
	protected String getDatabaseProductName() {

		return "DB2";

	}

	@Override
    protected int getDefaultPort() {

        return 50000;

    }

	@Override
    protected String getDefaultDatabaseName() {
        
        return "sample";
    }
}
