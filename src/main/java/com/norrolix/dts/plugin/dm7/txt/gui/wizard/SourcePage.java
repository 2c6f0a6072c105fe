/*
 * Wizard page for picking the source database connection, built on DmPage, marked as the source
 * side, and given the source help topic.
 */
package com.norrolix.dts.plugin.dm7.txt.gui.wizard;

import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.plugin.support.gui.wizard.DmPage;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.help.HelpSystem;

public class SourcePage extends DmPage {

    public SourcePage() {
        super("Source", Messages.getMessage("common.page.title.source"));
        // Marks this DmPage as the source side of the transfer.
        setSourcePage(true);
    }

    /**
     * Shows help directly when hosted in a dialog container, falling back to general help without
     * a context id; otherwise it attaches the source page help id to the control.
     */
    @Override
    public void performHelp() {
        if (this.isDialogContainer()) {
            String contextId = this.getHelpContextId();
            if (contextId != null) {
                HelpSystem.displayHelp(contextId);
            } else {
                HelpSystem.displayHelp();
            }
        } else {
            WorkbenchManager.setHelp(this.getControl(), "com.norrolix.dts.DatabaseSourcePageDm7");
        }
    }
}
