/*
 * Sets up the destination connection page for the DM7-to-DM7 wizards by reusing DmPage and
 * switching its options: no database choice, compression offered, 5236 as the default port, and
 * the page marked as not the source.
 */
package com.norrolix.dts.plugin.dm7.dm7.gui.wizard;

import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.plugin.support.gui.wizard.DmPage;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.help.HelpSystem;

public class DestPage extends DmPage {

    public DestPage() {
        super("Destination", Messages.getMessage("common.page.title.dest"));
        setSourcePage(false);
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
        // Inside a dialog, help opens at once, using the page's context id or general help when
        // none is set; otherwise the destination help id is only attached to the page control.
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
            WorkbenchManager.setHelp(getControl(), "com.norrolix.dts.DatabaseDestPageDm7");
        }
    }
}
