/*
 * Sets up the estimate wizard for this plugin by adding nine pages in a fixed sequence. The
 * plugin's own source page comes first, followed by shared destination, configuration, mode,
 * object, agent, summary and execution pages from the support package.
 */
package com.norrolix.dts.plugin.informix.dm7.gui.wizard.estimate;

import com.norrolix.dts.core.gui.wizard.AbstractPluginWizard;
import com.norrolix.dts.plugin.informix.dm7.gui.wizard.SourcePage;
import com.norrolix.dts.plugin.support.gui.wizard.BaseAgentPage;
import com.norrolix.dts.plugin.support.gui.wizard.BaseExecuteTextPage;
import com.norrolix.dts.plugin.support.gui.wizard.estimate.BaseEstimateConfigPage;
import com.norrolix.dts.plugin.support.gui.wizard.estimate.BaseEstimateDestPage;
import com.norrolix.dts.plugin.support.gui.wizard.estimate.BaseEstimateExecuteSimplePage;
import com.norrolix.dts.plugin.support.gui.wizard.estimate.BaseEstimateModePage;
import com.norrolix.dts.plugin.support.gui.wizard.estimate.BaseEstimateObjectPage;
import com.norrolix.dts.plugin.support.gui.wizard.estimate.BaseEstimateSummaryPage;

public class EstimateWizard extends AbstractPluginWizard {
    
    /**
     * Overrides the base page hook. Each addPage call appends a page, so reordering these lines
     * changes the page sequence. Only the first page is specific to this plugin.
     */
    protected void createPages() {
        this.addPage(new SourcePage());
        this.addPage(new BaseEstimateDestPage());
        this.addPage(new BaseEstimateConfigPage());
        this.addPage(new BaseEstimateModePage());
        this.addPage(new BaseEstimateObjectPage());
        this.addPage(new BaseAgentPage());
        this.addPage(new BaseEstimateSummaryPage());
        this.addPage(new BaseExecuteTextPage());
        this.addPage(new BaseEstimateExecuteSimplePage());
    }

}
