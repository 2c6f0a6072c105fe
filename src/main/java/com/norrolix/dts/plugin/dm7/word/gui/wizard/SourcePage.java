/*
 * Source page of the Word wizard, named "Source" and marked as the source side. Inside a dialog
 * container, help opens the page's context id, or general help when none is set. Otherwise a fixed
 * help id is bound to the page control.
 */
package com.norrolix.dts.plugin.dm7.word.gui.wizard;

import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.plugin.support.gui.wizard.DmPage;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.help.HelpSystem;

public class SourcePage extends DmPage {

    public SourcePage() {
        super("Source", Messages.getMessage("common.page.title.source"));
        this.setSourcePage(true);
    }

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
