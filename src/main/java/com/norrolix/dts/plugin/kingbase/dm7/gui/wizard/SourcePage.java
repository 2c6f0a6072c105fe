/*
 * Source connection page for Kingbase, marked as the source page. In a dialog container, help
 * shows this page's context id, or general help when there is none; otherwise a fixed Kingbase
 * help id is registered on the page control.
 */
package com.norrolix.dts.plugin.kingbase.dm7.gui.wizard;

import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.plugin.support.gui.wizard.KingbasePage;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.help.HelpSystem;

public class SourcePage extends KingbasePage {
	public SourcePage() {
		super("Source", Messages.getMessage("common.page.title.source"));
		setSourcePage(true);
	}

	@Override
	public void performHelp() {
		if (this.isDialogContainer()) {
			String contextId = getHelpContextId();
			if (contextId != null)
				HelpSystem.displayHelp(contextId);
			else {
				HelpSystem.displayHelp();
			}
		} else {
			WorkbenchManager.setHelp(getControl(), "com.norrolix.dts.DatabaseSourcePageKingbase");
		}
	}
}
