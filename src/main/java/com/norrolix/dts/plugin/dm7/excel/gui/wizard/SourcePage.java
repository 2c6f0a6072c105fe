/*
 * Source page of the wizard, built on the database page with the id "Source" and the localized
 * source title, and flagged as the source page.
 */
package com.norrolix.dts.plugin.dm7.excel.gui.wizard;

import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.plugin.support.gui.wizard.DmPage;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.help.HelpSystem;

public class SourcePage  extends DmPage {


    public SourcePage(){
        super("Source", Messages.getMessage("common.page.title.source"));
        setSourcePage(true);
    }

    public void performHelp() {
        // In a dialog container, help opens for the context id, or general help opens when the id
        // is null. Otherwise, the source help id is attached to the control.
        if (this.isDialogContainer()) {
            String helpContextId = this.getHelpContextId();
            if (helpContextId != null) {
                HelpSystem.displayHelp(helpContextId);
            } else {
                HelpSystem.displayHelp();
            }
        } else {
            WorkbenchManager.setHelp(this.getControl(), "com.norrolix.dts.DatabaseSourcePageDm7");
        }

    }
}
