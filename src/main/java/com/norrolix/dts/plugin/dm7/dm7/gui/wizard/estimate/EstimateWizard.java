/*
 * Builds the estimate wizard from nine pages. It starts with this package's EstimateSourcePage,
 * then adds the shared estimate pages for destination, configuration, mode and objects, the agent
 * page, and the summary and execution pages.
 */
package com.norrolix.dts.plugin.dm7.dm7.gui.wizard.estimate;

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

    @Override
    protected void createPages() {
        addPage(new EstimateSourcePage());
        addPage(new BaseEstimateDestPage());
        
        addPage(new BaseEstimateConfigPage());
        addPage(new BaseEstimateModePage());
        addPage(new BaseEstimateObjectPage());
        addPage(new BaseAgentPage());
        
        addPage(new BaseEstimateSummaryPage());
        // Here the simple execute page is registered before the text execute page, which is the
        // reverse of the order in the transform and compare wizards.
        addPage(new BaseEstimateExecuteSimplePage());
        addPage(new BaseExecuteTextPage());
    }
}
