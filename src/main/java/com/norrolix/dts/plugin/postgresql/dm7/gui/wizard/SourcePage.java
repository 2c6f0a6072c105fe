/*
 * PostgreSQL source wizard page built on PostgresqlPage and flagged as the source page. Inside a
 * dialog, help opens with the page's context id, or general help when that id is null. Elsewhere
 * it does not display anything and only attaches a fixed PostgreSQL help context to the page
 * control.
 */
package com.norrolix.dts.plugin.postgresql.dm7.gui.wizard;

import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.plugin.support.gui.wizard.PostgresqlPage;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.help.HelpSystem;

public class SourcePage extends PostgresqlPage {

    public SourcePage() {
        super("Source", Messages.getMessage("common.page.title.source"));
        setSourcePage(true);
    }

	public void performHelp() {
		if (isDialogContainer()) {
			String contextId = getHelpContextId();
			if (contextId != null) {
				HelpSystem.displayHelp(contextId);
			} else {
				HelpSystem.displayHelp();
			}
		} else {
			WorkbenchManager.setHelp(getControl(), "com.norrolix.dts.DatabaseSourcePagePostgresql");
		}
	}
}
