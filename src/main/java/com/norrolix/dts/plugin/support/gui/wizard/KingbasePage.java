/*
 * Gives the base database page a product name and the default port 54321, and rewrites the URL
 * prefix to match the dialect's database version.
 */
package com.norrolix.dts.plugin.support.gui.wizard;

import com.norrolix.dts.core.dialect.Dialect;

public class KingbasePage extends BaseDatabasePage {

	public KingbasePage(String pageName, String title) {
		super(pageName, title);
	}

	@Override
	protected String getDatabaseProductName() {
		return "Kingbase";
	}

	@Override
	protected int getDefaultPort() {
		return 54321;
	}

	@Override
	protected String updateUrlByVersion() {
		String curUrl = urlText.getText();
		Dialect dialect = getDialect(isSourcePage());
		String version = dialect.getDatabaseVersion();
		switch (version) {
            case "Kingbase V7":
                return curUrl.replace("kingbase8", "kingbase");
            case "Kingbase V8R3":
            case "Kingbase V8R6":
            case "Kingbase V9R1":
                if (!curUrl.contains("kingbase8")) {
                    return curUrl.replace("kingbase", "kingbase8");
                } else {
                    return curUrl;
                }
            default:
                return curUrl;
        }
	}

}
