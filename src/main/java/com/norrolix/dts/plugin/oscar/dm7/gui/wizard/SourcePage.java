package com.norrolix.dts.plugin.oscar.dm7.gui.wizard;

import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.plugin.support.gui.wizard.OscarPage;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.help.HelpSystem;

/**
 * ShenTong source connection page, shared by the transform, compare and estimate wizards of this
 * plugin.
 */
public class SourcePage extends OscarPage {

	public SourcePage() {
		super("Source", Messages.getMessage("common.page.title.source"));
		setSourcePage(true);
	}

	@Override
	public void performHelp() {
		// inside a dialog, help shows at once, by context id when one is set; in the workbench the
		// ShenTong source help id is bound to the page control.
		if (isDialogContainer()) {
			String contextId = getHelpContextId();
			if (contextId != null) {
				HelpSystem.displayHelp(contextId);
			} else {
				HelpSystem.displayHelp();
			}
		} else {
			WorkbenchManager.setHelp(getControl(), "com.norrolix.dts.DatabaseSourcePageOscar");
		}
	}
}
