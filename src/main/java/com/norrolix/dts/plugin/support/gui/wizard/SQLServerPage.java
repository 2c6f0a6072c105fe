package com.norrolix.dts.plugin.support.gui.wizard;

/**
 * @desc SQLServer页面
 */
public class SQLServerPage extends BaseDatabasePage {

	/**
	 * @desc 构造函数
	 * @param pageName
	 * @param title
	 */
	public SQLServerPage(String pageName, String title) {
		super(pageName, title);
	}

	@Override
	protected String getDatabaseProductName() {
		return "SQLServer";//$NON-NLS-1$
	}

	@Override
	protected int getDefaultPort() {
		// Default port prefilled for SQL Server connections; the user can still change it.
		return 1433;
	}

	@Override
	protected String getDefaultUserName() {
		return "sa";//$NON-NLS-1$
	}
}
