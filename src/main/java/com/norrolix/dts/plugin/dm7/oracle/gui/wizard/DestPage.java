/*
 * Wizard page for the Oracle destination connection, built on OraclePage and marked as not the
 * source side. When the page sits in a dialog, help shows its context entry or the general help;
 * otherwise a fixed Oracle destination help context is bound to the page control.
 */
package com.norrolix.dts.plugin.dm7.oracle.gui.wizard;

import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.plugin.support.gui.wizard.OraclePage;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.help.HelpSystem;

/**
 * Oracle目标库页面
 * 
 */
public class DestPage extends OraclePage {

	/**
	 * Create the page
	 */
	public DestPage() {
		super("Destination", Messages.getMessage("common.page.title.dest"));
		setSourcePage(false);
	}

	/**
	 * 显示帮助信息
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
			// Outside a dialog, help is attached to the control rather than displayed immediately.
			WorkbenchManager.setHelp(getControl(), "com.norrolix.dts.DatabaseDestPageOracle");
		}
	}
}
