/*
 * Adapts BaseDatabasePage to Sybase with port 5000, user sa, and a charset combo filled from a
 * fixed list. createNoCustomJdbcURL picks a catalog from the database combo, the database text or
 * the service field, asks the dialect for the base URL, and then appends any chosen charset as a
 * query parameter. connect and beforeNextPageShow only delegate to the base class.
 */
package com.norrolix.dts.plugin.support.gui.wizard;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.dialect.Dialect;

/**
 * @desc Sybase页面
 */
public class SybasePage extends BaseDatabasePage {

	/**
	 * @desc 构造函数
	 * @param pageName
	 * @param title
	 */
	public SybasePage(String pageName, String title) {
		super(pageName, title);
	}

	@Override
	protected String getDatabaseProductName() {
		return "Sybase";//$NON-NLS-1$
	}

	@Override
	protected int getDefaultPort() {
		return 5000;
	}

	@Override
	protected String getDefaultUserName() {
		return "sa";//$NON-NLS-1$
	}
	
	@Override
	protected String createNoCustomJdbcURL(Dialect dialect) {
		// The catalog stays null when the page supports neither a database nor a service. It is
		// also null when the combo's first item is chosen or the database text is blank.
		String catalog = null;
		if(supportDatabase()) {
			if(databaseCombo != null) {
				catalog = databaseCombo.getText();
				if(catalog.equals(databaseCombo.getItem(0))) {
					catalog = null;
				}
			}else if(databaseText != null) {
				catalog = databaseText.getText();
				if(catalog.trim().equals("")) {
					catalog = null;
				}
			}
		}else if(supportService()) {
			catalog = serviceText.getText();
		}
		// An empty port yields an empty URL without calling the dialect.
		if (StringUtil.isEmpty(portText.getText()))
			return "";
		try {
			String jdbcUrl = dialect.getJdbcURL(hostText.getText(), Integer.parseInt(portText.getText()), catalog, null);
			String charSet=this.charsCollectionCombo.getText();
			// The placeholder charset adds nothing. Otherwise the parameter is joined with "?" or
			// "&", depending on whether the URL already has a query. For example, "h:5000/db" with
			// utf8 becomes "h:5000/db?charset=utf8", while "h:5000/db?x=1" becomes
			// "h:5000/db?x=1&charset=utf8".
			if(!StringUtil.isEmpty(charSet)&&!charSet.equalsIgnoreCase(Messages.getMessage("common.combo.defaultcharset"))) {
				if(jdbcUrl.contains("?")) {
					jdbcUrl +="&"+"charset=";
					jdbcUrl +=charSet;
				}else {
					jdbcUrl +="?"+"charset=";
					jdbcUrl +=charSet;
				}
			}
			return jdbcUrl;
		} catch (NumberFormatException e) {
			// Reached when parseInt cannot read the port, for example a value above
			// Integer.MAX_VALUE. The user sees the allowed range 0 to Integer.MAX_VALUE, the port
			// field is cleared and focused, and the method returns "".
			SimpleMessageDialog.openError(getShell(),
					Messages.getMessage("number.format.range",
							new Object[] { Integer.valueOf(0), Integer.valueOf(Integer.MAX_VALUE) }));
			portText.setText("");
			portText.setFocus();
		}

		return "";
	}
	@Override
	protected boolean supportCharSet(){
		return true;
	}

	@Override
	public String[] getCharSetStrs() {
		// The first item is the localized default-charset label, which createNoCustomJdbcURL
		// compares against the same message to skip the parameter.
		return new String[] { Messages.getMessage("common.combo.defaultcharset"),
                "ascii_7",
                "big5",
                "big5hk",
                "cp034",
                "cp437",
                "cp500",
                "cp850",
                "cp852",
                "cp855",
                "cp857",
                "cp860",
                "cp863",
                "cp864",
                "cp866",
                "cp869",
                "cp874",
                "cp932",
                "cp936",
                "cp950",
                "cp1250",
                "cp1251",
                "cp1252",
                "cp1253",
                "cp1254",
                "cp1255",
                "cp1256",
                "cp1257",
                "cp1258",
                "deckanji",
                "eucgb",
                "eucjis",
                "eucksc",
                "ibm420",
                "ibm918",
                "iso_1",
                "iso88592",
                "iso88595",
                "iso88596",
                "iso88597",
                "iso88598",
                "iso88599",
                "iso15",
                "koi8",
                "mac",
                "mac_cyr",
                "mac_ee",
                "macgreek",
                "macturk",
                "sjis",
                "tis620",
                "utf8"
				  };
	}
	@Override
	protected void connect(Session newSession) {
		super.connect(newSession);
	}
	@Override
	public boolean beforeNextPageShow() {
		return super.beforeNextPageShow();
	}
	
}
