/*
 * Destination connection page built on SQLServerPage and flagged as not the source page; it
 * supplies its own help routing.
 */
package com.norrolix.dts.plugin.dm7.sqlserver.gui.wizard;

import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.plugin.support.gui.wizard.SQLServerPage;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.help.HelpSystem;

public class DestPage extends SQLServerPage {

    public DestPage(){
        super("Destination", Messages.getMessage("common.page.title.dest"));
        setSourcePage(false);
    }

    /**
     * Inside a dialog container, shows help for the page's context id, or general help when there
     * is none. Otherwise, binds the fixed context id to the page control so that workbench help
     * can resolve it.
     */
    @Override
    public void performHelp() {
        if(isDialogContainer()){
            String contextId = getHelpContextId();
            if(contextId != null){
                HelpSystem.displayHelp(contextId);
            }
            else{
                HelpSystem.displayHelp();
            }
        }
        else{
            WorkbenchManager.setHelp(this.getControl(), "com.norrolix.dts.DatabaseDestPageSqlServer");
        }
    }
}
