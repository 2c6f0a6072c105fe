/*
 * Source-side DmPage, marked as the source page. It turns the database option on and compression
 * and OS authentication editing off, with type string "dm6" and default port 12345.
 */
package com.norrolix.dts.plugin.dm6.dm7.gui.wizard;

import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.plugin.support.gui.wizard.DmPage;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.help.HelpSystem;

public class SourcePage extends DmPage {

	public SourcePage() {
		super("Source", Messages.getMessage("common.page.title.source"));
		setSourcePage(true);
	}


	@Override
	protected boolean supportDatabase() {
		return true;
	}

	@Override
	protected boolean supportCompress() {
		return false;
	}

	@Override
	protected int getDefaultPort() {
		return 12345;
	}

	@Override
	protected boolean supportOSAuthEdit() {
		return false;
	}

	@Override
	protected String getDmType() {
		return "dm6";
	}

	@Override
	public void performHelp() {
		if (isDialogContainer()) {
			String contextId = getHelpContextId();
			if (contextId != null) {
				HelpSystem.displayHelp(contextId);
			} else {
				HelpSystem.displayHelp();
			}
		} else {
			WorkbenchManager.setHelp(getControl(), "com.norrolix.dts.DatabaseSourcePageDm6");
		}
	}
}
