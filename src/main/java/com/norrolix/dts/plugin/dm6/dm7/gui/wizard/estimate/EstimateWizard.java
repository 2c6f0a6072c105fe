/*
 * Assembles the estimate wizard's pages in the order they are added. The source page comes from
 * this plugin. The destination page is the shared estimate one rather than the plugin's own.
 * Unlike the compare wizard, there is no strategy page, so object selection leads straight to the
 * agent and summary pages before execution.
 */
package com.norrolix.dts.plugin.dm6.dm7.gui.wizard.estimate;

import com.norrolix.dts.core.gui.wizard.AbstractPluginWizard;
import com.norrolix.dts.plugin.dm6.dm7.gui.wizard.SourcePage;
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
        addPage(new SourcePage());
        addPage(new BaseEstimateDestPage());
        addPage(new BaseEstimateConfigPage());
        addPage(new BaseEstimateModePage());
        addPage(new BaseEstimateObjectPage());
        addPage(new BaseAgentPage());
        addPage(new BaseEstimateSummaryPage());
        addPage(new BaseExecuteTextPage());
        addPage(new BaseEstimateExecuteSimplePage());
    }
}
