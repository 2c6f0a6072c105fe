/*
 * Wizard page for the DM7 source connection, built on DmPage and marked as the source side. Help
 * follows the same dialog-or-workbench split as the destination page, but with a DM7 source help
 * context.
 */
package com.norrolix.dts.plugin.dm7.oracle.gui.wizard;

import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.plugin.support.gui.wizard.DmPage;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.help.HelpSystem;

/**
 * DM7的源库界面定义
 * 
 */
public class SourcePage extends DmPage {

	/**
	 * Create the page
	 */
	public SourcePage() {
		super("Source", Messages.getMessage("common.page.title.source"));
		// true marks this page as the source side; the destination page passes false.
		setSourcePage(true);
	}

	/**
	 * 显示帮助系统
	 */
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
			WorkbenchManager.setHelp(getControl(), "com.norrolix.dts.DatabaseSourcePageDm7");
		}
	}

}
