/*
 * Destination-side page of this wizard; it marks itself as not the source page and replaces the
 * default help handling.
 */
package com.norrolix.dts.plugin.jdbc.dm7.gui.wizard;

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
		// In a dialog container, help opens at once with the page's context id, or general help if
		// none is set; otherwise a fixed id is bound to the control.
		if (isDialogContainer()) {
			String helpId = getHelpContextId();
			if (helpId != null) {
				HelpSystem.displayHelp(helpId);
			} else {
				HelpSystem.displayHelp();
			}
		} else {
			WorkbenchManager.setHelp(getControl(), "com.norrolix.dts.DatabaseDestPageDm7");
		}
	}
}
