/*
 * Source connection page built on OraclePage and marked as the source page.
 */
package com.norrolix.dts.plugin.oracle.dm7.gui.wizard;

import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.plugin.support.gui.wizard.OraclePage;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.help.HelpSystem;

/**
 * 数据库源页
 */
public class SourcePage extends OraclePage {
    public SourcePage() {
        super("Source", Messages.getMessage("common.page.title.source"));
        setSourcePage(true);
    }

    @Override
    public void performHelp() {
        // Inside a dialog, help opens the page's context id, or general help when none is set.
        // Otherwise the control is bound to the fixed Oracle source help id.
        if (isDialogContainer()) {
            String contextId = getHelpContextId();
            if (contextId != null) {
                HelpSystem.displayHelp(contextId);
            } else {
                HelpSystem.displayHelp();
            }
        } else {
            WorkbenchManager.setHelp(getControl(), "com.norrolix.dts.DatabaseSourcePageOracle");
        }
    }
}
