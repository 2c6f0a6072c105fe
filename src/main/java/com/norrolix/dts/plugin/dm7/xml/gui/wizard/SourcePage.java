/*
 * Source page for the DM7 database connection, marked as the source side, with its own help
 * context.
 */
package com.norrolix.dts.plugin.dm7.xml.gui.wizard;

import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.plugin.support.gui.wizard.DmPage;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.help.HelpSystem;

public class SourcePage extends DmPage {
    public SourcePage() {
        super("Source", Messages.getMessage("common.page.title.source"));
        this.setSourcePage(true);
    }
    
    @Override
    public void performHelp() {
        // Inside a dialog it shows context help, or general help when no id exists; otherwise it
        // registers a fixed help id on the control.
        if (isDialogContainer()) {
            String contextId = getHelpContextId();
            if (contextId != null) {
                HelpSystem.displayHelp(contextId);
            } else {
                HelpSystem.displayHelp();
            }
        } else {
            WorkbenchManager.setHelp(getControl(), "com.norrolix.dts.DatabaseSourcePageDm7");
        }
    }
}
