/*
 * Provides the Informix source connection page that both the transform and compare wizards use,
 * with help that depends on where the page is shown.
 */
package com.norrolix.dts.plugin.informix.dm7.gui.wizard;

import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.plugin.support.gui.wizard.InformixPage;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.help.HelpSystem;

public class SourcePage extends InformixPage {

    public SourcePage() {
        super("Source", Messages.getMessage("common.page.title.source"));
        // Marks this page as the source side, opposite DestPage.
        setSourcePage(true);
    }

    /**
     * In a dialog it opens the page's help context, or general help when none is set; otherwise it
     * attaches the Informix source help id to the control.
     */
    @Override
    public void performHelp() {
        if (isDialogContainer()) {
            String helpContentId = getHelpContextId();
            if (helpContentId != null) {
                HelpSystem.displayHelp(helpContentId);
            } else {
                HelpSystem.displayHelp();
            }
        } else
            WorkbenchManager.setHelp(getControl(), "com.norrolix.dts.DatabaseSourcePageInformix");
    }
}
