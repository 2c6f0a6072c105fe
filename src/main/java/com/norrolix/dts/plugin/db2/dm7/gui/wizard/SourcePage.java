/*
 * Source data source page built on DB2Page and marked as the source side. Its help mirrors the
 * destination page but uses a source context id.
 */
package com.norrolix.dts.plugin.db2.dm7.gui.wizard;

import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.plugin.support.gui.wizard.DB2Page;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.help.HelpSystem;

/**
 * 源数据源配置页面
 */
public class SourcePage extends DB2Page {

    public SourcePage() {
        super("Source", Messages.getMessage("common.page.title.source"));
        setSourcePage(true);
    }

    public void performHelp() {
        // Without a dialog container nothing is displayed here; the control is only bound to the
        // source context id.
        if (isDialogContainer()) {
            String contextId = getHelpContextId();
            if (contextId != null)
                HelpSystem.displayHelp(contextId);
            else
                HelpSystem.displayHelp();
        } else {
            WorkbenchManager.setHelp(getControl(), "com.norrolix.dts.DatabaseSourcePageDb2");
        }
    }

}
