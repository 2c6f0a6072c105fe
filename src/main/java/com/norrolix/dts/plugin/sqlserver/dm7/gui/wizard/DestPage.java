/*
 * Destination connection page for the DM7 side, titled from the message bundle. It shows help
 * through the help system inside a dialog container and otherwise passes a fixed DM7 context id to
 * the workbench.
 */
package com.norrolix.dts.plugin.sqlserver.dm7.gui.wizard;

import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.plugin.support.gui.wizard.DmPage;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.help.HelpSystem;

public class DestPage extends DmPage {

    public DestPage() {
        super("Destination", Messages.getMessage("common.page.title.dest"));
        // False marks this as the destination page; SourcePage passes true.
        this.setSourcePage(false);
    }

    @Override
    public void performHelp() {
        if (isDialogContainer()) {
            String helpContextId = getHelpContextId();
            if (helpContextId != null) {
                HelpSystem.displayHelp(helpContextId);
            } else {
                // With no context id set, the general help view is shown instead.
                HelpSystem.displayHelp();
            }
        } else {
            WorkbenchManager.setHelp(getControl(), "com.norrolix.dts.DatabaseDestPageDm7");
        }
    }
}
