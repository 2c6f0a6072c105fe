/*
 * Connection page for the DM destination, marked as not a source page. In a dialog, help opens at
 * once, by context id when one is set; in the workbench, the DM7 destination help id is bound to
 * the page control.
 */
package com.norrolix.dts.plugin.oscar.dm7.gui.wizard;

import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.plugin.support.gui.wizard.DmPage;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.help.HelpSystem;

/**
 * DM destination connection page of this plugin's transform and compare wizards.
 */
public class DestPage extends DmPage {

	public DestPage() {
		super("Destination", Messages.getMessage("common.page.title.dest"));
		setSourcePage(false);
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
			WorkbenchManager.setHelp(getControl(), "com.norrolix.dts.DatabaseDestPageDm7");
		}
	}
}
