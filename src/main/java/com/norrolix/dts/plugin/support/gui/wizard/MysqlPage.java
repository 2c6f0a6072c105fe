/*
 * Gives the base database page a product name, the default port 3306 and the default user name
 * "root".
 */
package com.norrolix.dts.plugin.support.gui.wizard;

public class MysqlPage extends BaseDatabasePage {

	public MysqlPage(String pageName, String title) {
		super(pageName, title);
	}

	@Override
	protected String getDatabaseProductName() {
		return "Mysql";
	}

	@Override
	protected int getDefaultPort() {
		return 3306;
	}

	@Override
	protected String getDefaultUserName() {
		return "root";
	}
}
