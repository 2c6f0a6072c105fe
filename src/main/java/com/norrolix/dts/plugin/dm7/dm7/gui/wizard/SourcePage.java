/*
 * Sets up the source connection page for the DM7-to-DM7 wizards with the same DmPage switches as
 * DestPage: no database choice, compression offered, and 5236 as the default port. Here
 * setSourcePage is given true.
 */
package com.norrolix.dts.plugin.dm7.dm7.gui.wizard;

import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.plugin.support.gui.wizard.DmPage;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.help.HelpSystem;

public class SourcePage extends DmPage {

    public SourcePage() {
        super("Source", Messages.getMessage("common.page.title.source"));
        setSourcePage(true);
    }

    @Override
    protected boolean supportDatabase() {
        return false;
    }

    @Override
    protected boolean supportCompress() {
        return true;
    }

    @Override
    protected int getDefaultPort() {
        return 5236;
    }

    @Override
    public void performHelp() {
        // Help works as on DestPage, but outside a dialog the control gets the source help id
        // instead of the destination one.
        if (isDialogContainer()) {
            String contextId = getHelpContextId();
            if (contextId != null) {
                HelpSystem.displayHelp(contextId);
            }
            else {
                HelpSystem.displayHelp();
            }
        }
        else {
            WorkbenchManager.setHelp(getControl(), "com.norrolix.dts.DatabaseSourcePageDm7");
        }
    }
}
