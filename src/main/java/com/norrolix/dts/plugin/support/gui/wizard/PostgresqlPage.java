/*
 * Configures BaseDatabasePage for PostgreSQL by overriding only the product name, the default port
 * 5432 and the default user Administrator. Layout, validation and connection all come from the
 * base class.
 */
package com.norrolix.dts.plugin.support.gui.wizard;

/**
 * @desc Postgresql页面
 */
public class PostgresqlPage extends BaseDatabasePage {

	/**
	 * @desc 构造函数
	 * @param pageName
	 * @param title
	 */
	public PostgresqlPage(String pageName, String title) {
		super(pageName, title);
	}

	@Override
	protected String getDatabaseProductName() {
		return "PostgreSQL";//$NON-NLS-1$
	}

	@Override
	protected int getDefaultPort() {
		return 5432;
	}

	@Override
	protected String getDefaultUserName() {
		return "Administrator";
	}
}
