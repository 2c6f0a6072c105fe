/*
 * Source connection page used by all three wizards here. It marks itself as the source page and
 * handles help like the destination page, but with its own fixed context id.
 */
package com.norrolix.dts.plugin.sybase.dm7.gui.wizard;

import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.plugin.support.gui.wizard.SybasePage;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.help.HelpSystem;

public class SourcePage extends SybasePage {
	public SourcePage() {
		super("Source", Messages.getMessage("common.page.title.source"));
		setSourcePage(true);
	}

	@Override
	public void performHelp() {
		if (isDialogContainer()) {
			String contextId = getHelpContextId();
			// A null context id falls back to the no-argument displayHelp call.
			if (contextId != null) {
				HelpSystem.displayHelp(contextId);
			} else {
				HelpSystem.displayHelp();
			}
		} else {
			WorkbenchManager.setHelp(this.getControl(), "com.norrolix.dts.DatabaseSourcePageSybase");
		}
	}
}
