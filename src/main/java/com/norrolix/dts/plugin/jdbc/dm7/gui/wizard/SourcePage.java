/*
 * Source-side JDBC connection page of this wizard; it marks itself as the source page and replaces
 * the default help handling.
 */
package com.norrolix.dts.plugin.jdbc.dm7.gui.wizard;

import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.plugin.support.gui.wizard.JdbcPage;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.help.HelpSystem;

public class SourcePage extends JdbcPage {

	public SourcePage() {
		super("Source", Messages.getMessage("common.page.title.source"));
		setSourcePage(true);
	}

	@Override
	public void performHelp() {
		// In a dialog container, help opens at once with the page's context id, or general help
		// when it is null; otherwise a fixed id is attached to the control.
		if (isDialogContainer()) {
			String helpId = getHelpContextId();
			if (helpId != null) {
				HelpSystem.displayHelp(helpId);
			} else {
				HelpSystem.displayHelp();
			}
		} else {
			WorkbenchManager.setHelp(getControl(), "com.norrolix.dts.DatabaseSourcePageJdbc");
		}
	}
}
