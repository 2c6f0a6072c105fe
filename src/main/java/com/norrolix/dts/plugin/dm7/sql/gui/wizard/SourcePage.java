/*
 * Source-side DmPage for the wizard. Help shows the container's context help, or the default help
 * when no context id is set. Outside a dialog container, it attaches a fixed help id to the page
 * control.
 */
package com.norrolix.dts.plugin.dm7.sql.gui.wizard;

import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.plugin.support.gui.wizard.DmPage;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.help.HelpSystem;

public class SourcePage extends DmPage {
    
    public SourcePage() {
        super("Source", Messages.getMessage("common.page.title.source"));
        // Marks this DmPage instance as the source side of the migration.
        setSourcePage(true);
    }    
    
   @Override
    public void performHelp() {
        if(isDialogContainer()) {
            String contextId = getHelpContextId();
            if(contextId!=null)
                HelpSystem.displayHelp(contextId);
            else
                HelpSystem.displayHelp();
        } else {
            WorkbenchManager.setHelp(getControl(), "com.norrolix.dts.DatabaseSourcePageDm7");
        }
    }
}
