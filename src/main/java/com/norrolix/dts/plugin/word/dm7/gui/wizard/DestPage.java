/*
 * Wizard page for the destination database. In a dialog container, help opens at the page's
 * context id, or general help if it has none; otherwise a fixed help id is bound to the page
 * control.
 */
package com.norrolix.dts.plugin.word.dm7.gui.wizard;

import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.plugin.support.gui.wizard.DmPage;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.help.HelpSystem;

public class DestPage extends DmPage {

	public DestPage() {
		super("Destination", Messages.getMessage("common.page.title.dest"));
		setSourcePage(false);
	}

	@Override
	public void performHelp() {
		if (isDialogContainer()) {
			String contextId = this.getHelpContextId();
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
