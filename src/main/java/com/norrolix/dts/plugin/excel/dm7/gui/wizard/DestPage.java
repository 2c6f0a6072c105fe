/*
 * Destination wizard page, flagged as not the source page.
 */
package com.norrolix.dts.plugin.excel.dm7.gui.wizard;

import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.plugin.support.gui.wizard.DmPage;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.help.HelpSystem;

public class DestPage extends DmPage{

	public DestPage() {
        super("Destination", Messages.getMessage("common.page.title.dest"));
        setSourcePage(false);
	}
	
	@Override
	public void performHelp() {
		
		// In a dialog container help opens by context id, or the general help when none is set;
		// otherwise a fixed help id is bound to the page control.
		if (isDialogContainer()) {
			String s = getHelpContextId();
			if (s != null)
				HelpSystem.displayHelp(s);
			else
				HelpSystem.displayHelp();
		} else {
			WorkbenchManager.setHelp(getControl(),"com.norrolix.dts.DatabaseDestPageDm7");
		}
	}
	
}
