/*
 * DM7 destination connection page built on DmPage and flagged as not the source page; only help
 * display is overridden.
 */
package com.norrolix.dts.plugin.access.dm7.gui.wizard;

import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.plugin.support.gui.wizard.DmPage;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.help.HelpSystem;

public class DestPage extends DmPage {

	/**
	 * 构造函数
	 */
	public DestPage() {
		super("Destination", Messages.getMessage("common.page.title.dest"));
		setSourcePage(false);		
	}

	/**
	 * 显示帮助
	 */
	@Override
	public void performHelp() {
		// In a dialog container, help opens at once, using the page's context id if set and
		// general help otherwise; elsewhere the DM7 destination help id is only attached to the
		// control.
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
