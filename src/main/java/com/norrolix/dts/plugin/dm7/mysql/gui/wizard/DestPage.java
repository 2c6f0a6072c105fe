/*
 * Destination wizard page for the MySQL connection, built on MysqlPage and marked as not the
 * source page; it adds only help handling.
 */
package com.norrolix.dts.plugin.dm7.mysql.gui.wizard;

import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.plugin.support.gui.wizard.MysqlPage;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.help.HelpSystem;

public class DestPage extends MysqlPage
{

    public DestPage()
    {
        super("Destination", Messages.getMessage("common.page.title.dest"));
        setSourcePage(false);
    }

    @Override
    public void performHelp()
    {
        // Inside a dialog container help is shown at once, by context id when one is set;
        // otherwise a fixed MySQL destination help id is attached to the control.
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
            WorkbenchManager.setHelp(getControl(), "com.norrolix.dts.DatabaseDestPageMysql");
        }
    }
}
