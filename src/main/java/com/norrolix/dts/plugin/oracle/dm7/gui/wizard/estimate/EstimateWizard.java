/*
 * Defines the estimate wizard by registering its pages in sequence. The sequence is the
 * estimate-specific source page, the shared estimate destination, config, mode and object pages,
 * an agent page, a summary, and two execution pages.
 */
package com.norrolix.dts.plugin.oracle.dm7.gui.wizard.estimate;

import com.norrolix.dts.core.gui.wizard.AbstractPluginWizard;
import com.norrolix.dts.plugin.support.gui.wizard.BaseAgentPage;
import com.norrolix.dts.plugin.support.gui.wizard.BaseExecuteTextPage;
import com.norrolix.dts.plugin.support.gui.wizard.estimate.BaseEstimateConfigPage;
import com.norrolix.dts.plugin.support.gui.wizard.estimate.BaseEstimateDestPage;
import com.norrolix.dts.plugin.support.gui.wizard.estimate.BaseEstimateExecuteSimplePage;
import com.norrolix.dts.plugin.support.gui.wizard.estimate.BaseEstimateModePage;
import com.norrolix.dts.plugin.support.gui.wizard.estimate.BaseEstimateObjectPage;
import com.norrolix.dts.plugin.support.gui.wizard.estimate.BaseEstimateSummaryPage;

public class EstimateWizard extends AbstractPluginWizard {

    public EstimateWizard() {
        super();
    }

    /**
     * Unlike the compare wizard, there is no strategy page here, and the simple execution page is
     * added before the text execution page.
     */
    @Override
    protected void createPages() {
        this.addPage(new EstimateSourcePage());
        this.addPage(new BaseEstimateDestPage());
        this.addPage(new BaseEstimateConfigPage());
        this.addPage(new BaseEstimateModePage());
        this.addPage(new BaseEstimateObjectPage());
        this.addPage(new BaseAgentPage());
        this.addPage(new BaseEstimateSummaryPage());
        this.addPage(new BaseEstimateExecuteSimplePage());
        this.addPage(new BaseExecuteTextPage());
    }
}
