/*
 * Builds the estimate wizard that Estimater names by class string. It uses the plugin's SQL Server
 * source page but the shared estimate destination page, then adds the estimate configuration, mode
 * and object pages, followed by the agent, summary, execute-text and execute pages.
 */
package com.norrolix.dts.plugin.sqlserver.dm7.gui.wizard.estimate;

import com.norrolix.dts.core.gui.wizard.AbstractPluginWizard;
import com.norrolix.dts.plugin.sqlserver.dm7.gui.wizard.SourcePage;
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
        // Unlike the transform and compare wizards, the destination here is the shared estimate
        // page and not the plugin's DM7 DestPage.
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
