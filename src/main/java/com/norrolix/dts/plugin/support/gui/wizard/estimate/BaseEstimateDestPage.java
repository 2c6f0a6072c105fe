/*
 * Destination page of the estimate wizard: it is marked as not a source page, routes help by
 * container type and turns off compression support.
 */
package com.norrolix.dts.plugin.support.gui.wizard.estimate;

import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.plugin.support.gui.wizard.DmPage;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.help.HelpSystem;

public class BaseEstimateDestPage extends DmPage {
	/**
	 * 构造方法
	 */
	public BaseEstimateDestPage() {
		super("Destination", Messages.getMessage("common.page.title.dest"));
		setSourcePage(false);
	}

	@Override
	public void performHelp() {
		// Inside a dialog container, help is shown by context id when one is set and as general
		// help otherwise; elsewhere a fixed help id is bound to the control.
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

	@Override
	protected boolean supportCompress() {
		return false;
	}

}
