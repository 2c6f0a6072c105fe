/*
 * Wizard page for the MySQL source connection, marked as the source page. How help is shown
 * depends on where the page is hosted.
 */
package com.norrolix.dts.plugin.mysql.dm7.gui.wizard;

import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.plugin.support.gui.wizard.MysqlPage;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.help.HelpSystem;

public class SourcePage extends MysqlPage {

	public SourcePage() {
		super("Source", Messages.getMessage("common.page.title.source"));
		setSourcePage(true);
	}

	@Override
	public void performHelp() {
		// Inside a dialog container, help opens at once, using the page's context id if set and
		// the general help otherwise.
		if (isDialogContainer()) {
			String id = getHelpContextId();
			if (id != null) {
				HelpSystem.displayHelp(id);
			} else {
				HelpSystem.displayHelp();
			}
		} else {
			// Outside a dialog container, help is not opened here; the fixed context id is only
			// attached to the page control.
			WorkbenchManager.setHelp(getControl(), "com.norrolix.dts.DatabaseSourcePageMysql"); //$NON-NLS-1$
		}
	}
}
