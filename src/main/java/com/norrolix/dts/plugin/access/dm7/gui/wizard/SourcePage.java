/*
 * Access source connection page built on AccessPage and flagged as the source page; help works as
 * in DestPage.
 */
package com.norrolix.dts.plugin.access.dm7.gui.wizard;

import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.plugin.support.gui.wizard.AccessPage;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.help.HelpSystem;

public class SourcePage extends AccessPage {

	public SourcePage() {
		super("Source", Messages.getMessage("common.page.title.source"));
		setSourcePage(true);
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
			// Nothing opens here; the Access source help id is only attached to the page control.
			WorkbenchManager.setHelp(getControl(), "com.norrolix.dts.DatabaseSourcePageAccess");
		}
	}

}
