/*
 * Source connection page for the SQL Server side, titled from the message bundle and marked as the
 * source page. Help works as on DestPage, but uses the SQL Server context id.
 */
package com.norrolix.dts.plugin.sqlserver.dm7.gui.wizard;

import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.plugin.support.gui.wizard.SQLServerPage;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.help.HelpSystem;

public class SourcePage extends SQLServerPage {

	public SourcePage() {
		super("Source", Messages.getMessage("common.page.title.source"));
		this.setSourcePage(true);
	}

	@Override
	public void performHelp() {
		if (isDialogContainer()) {
			String helpContextId = this.getHelpContextId();
			if (helpContextId != null) {
				HelpSystem.displayHelp(helpContextId);
			} else {
				HelpSystem.displayHelp();
			}
		} else {
			// Outside a dialog container, the page control and a fixed SQL Server context id go to
			// the workbench manager.
			WorkbenchManager.setHelp(this.getControl(), "com.norrolix.dts.DatabaseSourcePageSqlServer");
		}
	}

}
