/*
 * Configures the wizard's source connection page, the counterpart of DestPage. It is flagged as
 * the source page, hides database selection, offers compression and defaults to port 5236, while
 * DM type and OS authentication editing are inherited from DmPage.
 */
package com.norrolix.dts.plugin.dm7.dm6.gui.wizard;

import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.plugin.support.gui.wizard.DmPage;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.help.HelpSystem;

/**
 * 源库选择页面.
 */
public class SourcePage extends DmPage {

    public SourcePage() {
        super("Source", Messages.getMessage("common.page.title.source"));
        this.setSourcePage(true);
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

    /**
     * Shows the help for this page, or binds its help context to the control.
     */
    @Override
    public void performHelp() {
        if (isDialogContainer()) {
            String helpContextId = getHelpContextId();
            if (helpContextId != null) {
                HelpSystem.displayHelp(helpContextId);
            } else {
                HelpSystem.displayHelp();
            }
        } else {
            // The bound context id names Dm7, the source side, whereas DestPage binds its DM6
            // counterpart.
            WorkbenchManager.setHelp(this.getControl(), "com.norrolix.dts.DatabaseSourcePageDm7");
        }
    }
}
