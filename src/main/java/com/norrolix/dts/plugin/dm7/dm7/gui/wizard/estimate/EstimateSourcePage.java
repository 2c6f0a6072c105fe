/*
 * Source connection page for the estimate wizard. Like SourcePage it turns off database choice and
 * defaults to port 5236, but it also turns compression off and reports itself as an estimate
 * source page. After the base fill it sets destPageButton from the estimate config's isDestDB
 * flag.
 */
package com.norrolix.dts.plugin.dm7.dm7.gui.wizard.estimate;

import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.core.model.estimate.EstimaterConfigMode;
import com.norrolix.dts.plugin.support.gui.wizard.DmPage;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.help.HelpSystem;

public class EstimateSourcePage extends DmPage {

    public EstimateSourcePage() {
        super("Source", Messages.getMessage("common.page.title.source"));
        setSourcePage(true);
    }

    @Override
    protected boolean supportDatabase() {
        return false;
    }

    @Override
    protected boolean supportCompress() {
        return false;
    }

    @Override
    protected int getDefaultPort() {
        return 5236;
    }

    @Override
    public void performHelp() {
        if (isDialogContainer()) {
            String contextId = getHelpContextId();
            if (contextId != null) {
                HelpSystem.displayHelp(contextId);
            }
            else {
                HelpSystem.displayHelp();
            }
        }
        else {
            WorkbenchManager.setHelp(getControl(), "com.norrolix.dts.DatabaseSourcePageDm7");
        }
    }
    
    @Override
    protected boolean isEstimateSourcePage() {
        return true;
    }
    
    @Override
    protected void fillPage() {
        super.fillPage();
        // This runs after super.fillPage, so the config flag is the last value set on the button.
        // The cast requires the metadata config to be an EstimaterConfigMode; any other type
        // throws ClassCastException.
        destPageButton.setSelection(((EstimaterConfigMode)getMetaData().getConfig()).isDestDB.getValue());
    }
}
