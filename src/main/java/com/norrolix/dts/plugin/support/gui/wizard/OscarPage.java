/*
 * Supplies the ShenTong defaults to BaseDatabasePage (product name "ShenTong", port 2003, user
 * SYSDBA) and inherits everything else.
 */
package com.norrolix.dts.plugin.support.gui.wizard;

/**
 * @desc ShenTong页面
 */
public class OscarPage extends BaseDatabasePage {

	/**
	 * @desc 构造函数
	 * @param pageName
	 * @param title
	 */
	public OscarPage(String pageName, String title) {
		super(pageName, title);
	}

	@Override
	protected String getDatabaseProductName() {
		return "ShenTong";//$NON-NLS-1$
	}

	@Override
	protected int getDefaultPort() {
		return 2003;
	}

	@Override
	protected String getDefaultUserName() {
		return "SYSDBA";
	}
}
