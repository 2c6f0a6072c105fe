/*
 * Destination wizard page, flagged as not being a source page, whose help handling depends on
 * where the page is hosted.
 */
package com.norrolix.dts.plugin.txt.dm7.gui.wizard;

import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.plugin.support.gui.wizard.DmPage;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.help.HelpSystem;

public class DestPage extends DmPage
{

	public DestPage()
	{
		super("Destination", Messages.getMessage("common.page.title.dest")); //$NON-NLS-1$ //$NON-NLS-2$
		setSourcePage(false);
	}

	@Override
	public void performHelp()
	{
		// Inside a dialog, help opens at once, or general help if no context id is set; elsewhere
		// a fixed context id is only attached to the control.
		if (isDialogContainer())
		{
			String contextId = getHelpContextId();
			if (contextId != null)
			{
				HelpSystem.displayHelp(contextId);
			}
			else
			{
				HelpSystem.displayHelp();
			}
		}
		else
		{
			WorkbenchManager.setHelp(getControl(), "com.norrolix.dts.DatabaseDestPageDm7");
		}
	}
}
