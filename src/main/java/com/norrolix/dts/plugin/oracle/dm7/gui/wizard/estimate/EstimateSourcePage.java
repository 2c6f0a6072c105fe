/*
 * Oracle source page for the estimate wizard: it flags itself as both a source page and an
 * estimate page, routes help requests, and sets the destination checkbox from the estimate config.
 */
package com.norrolix.dts.plugin.oracle.dm7.gui.wizard.estimate;

import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.core.model.estimate.EstimaterConfigMode;
import com.norrolix.dts.plugin.support.gui.wizard.OraclePage;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.help.HelpSystem;

public class EstimateSourcePage extends OraclePage {

    public EstimateSourcePage() {
        super("Source", Messages.getMessage("common.page.title.source"));
        setSourcePage(true);
    }

    /**
     * Inside a dialog, shows help for the page's context id, or general help when it has none;
     * outside a dialog, attaches a fixed help id to the page control instead.
     */
    @Override
    public void performHelp() {
        if (isDialogContainer()) {
            String contextId = getHelpContextId();
            if (contextId != null) {
                HelpSystem.displayHelp(contextId);
            } else {
                HelpSystem.displayHelp();
            }
        } else {
            WorkbenchManager.setHelp(this.getControl(), "com.norrolix.dts.DatabaseSourcePageOracle");
        }
    }

    @Override
    protected boolean isEstimateSourcePage() {
        return true;
    }

    @Override
    protected void fillPage() {
        super.fillPage();
        // Expects the config to be an EstimaterConfigMode with a non-null isDestDB value;
        // otherwise the cast or the unboxing throws.
        this.destPageButton.setSelection(((EstimaterConfigMode) this.getMetaData().getConfig()).isDestDB.getValue().booleanValue());
    }

}
