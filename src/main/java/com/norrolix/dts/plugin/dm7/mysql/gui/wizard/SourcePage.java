package com.norrolix.dts.plugin.dm7.mysql.gui.wizard;

import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.plugin.support.gui.wizard.DmPage;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.help.HelpSystem;

public class SourcePage extends DmPage
{
    public SourcePage()
    {
        super("Source", Messages.getMessage("common.page.title.source"));
        // Marks this page as the source side.
        setSourcePage(true);
    }

    @Override
    public void performHelp()
    {
        // Inside a dialog, help opens by context id when one is set, or as general help otherwise.
        // Elsewhere the control gets the fixed DM7 source help id.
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
            WorkbenchManager.setHelp(getControl(), "com.norrolix.dts.DatabaseSourcePageDm7");
        }
    }
}
