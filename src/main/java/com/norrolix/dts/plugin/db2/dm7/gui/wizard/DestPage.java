/*
 * Destination data source page built on DmPage and marked as not being the source side.
 */
package com.norrolix.dts.plugin.db2.dm7.gui.wizard;

import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.plugin.support.gui.wizard.DmPage;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.help.HelpSystem;

/**
 * 目标数据源配置页面
 */
public class DestPage extends DmPage {

    public DestPage() {
        super("Destination", Messages.getMessage("common.page.title.dest"));
        setSourcePage(false);
    }

    public void performHelp() {
        // Inside a dialog, help opens at once: for the page's context id when one is set,
        // otherwise general help. Elsewhere, the control is only bound to a fixed context id.
        if (isDialogContainer()) {
            String contextId = this.getHelpContextId();
            if (contextId != null)
                HelpSystem.displayHelp(contextId);
            else
                HelpSystem.displayHelp();
        } else {
            WorkbenchManager.setHelp(this.getControl(), "com.norrolix.dts.DatabaseDestPageDm7");
        }
    }

}
