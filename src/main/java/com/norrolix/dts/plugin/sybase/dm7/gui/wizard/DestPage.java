/*
 * Destination connection page used by the transform and compare wizards. It marks itself as not
 * the source page and routes help requests by the kind of container it sits in.
 */
package com.norrolix.dts.plugin.sybase.dm7.gui.wizard;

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
		// Inside a dialog, help opens at once. Otherwise a fixed context id is only attached to
		// the page's control.
		if (isDialogContainer()) {
			String contextId = getHelpContextId();
			if (contextId != null) {
				HelpSystem.displayHelp(contextId);
			} else {
				HelpSystem.displayHelp();
			}
		} else {
			WorkbenchManager.setHelp(this.getControl(), "com.norrolix.dts.DatabaseDestPageDm7");
		}
	}

}
