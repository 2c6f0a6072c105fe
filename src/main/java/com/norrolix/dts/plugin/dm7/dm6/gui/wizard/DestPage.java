/*
 * Configures the wizard's destination connection page by overriding DmPage hooks. It is flagged as
 * not the source page, offers database selection but neither compression nor editing of OS
 * authentication, defaults to port 12345 and reports the DM type "dm6". performHelp chooses
 * between showing help directly and binding a fixed workbench help context.
 */
package com.norrolix.dts.plugin.dm7.dm6.gui.wizard;

import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.plugin.support.gui.wizard.DmPage;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.help.HelpSystem;

/**
 * 目标数据库选择页面.
 */
public class DestPage extends DmPage {

    public DestPage() {
        super("Destination", Messages.getMessage("common.page.title.dest"));
        // Marks this page as the destination side; SourcePage passes true here instead.
        this.setSourcePage(false);
    }

    @Override
    protected boolean supportDatabase() {
        return true;
    }

    @Override
    protected boolean supportCompress() {
        return false;
    }

    @Override
    protected int getDefaultPort() {
        return 12345;
    }

    @Override
    protected boolean supportOSAuthEdit() {
        return false;
    }

    @Override
    protected String getDmType() {
        return "dm6";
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
            // Outside a dialog container nothing is displayed here; the control only gets the DM6
            // destination context id.
            WorkbenchManager.setHelp(this.getControl(), "com.norrolix.dts.DatabaseDestPageDm6");
        }
    }
}
