/*
 * Builds the estimate wizard from nine pages. It reuses this package's source page but takes its
 * destination, configuration, mode, object, summary and simple-execute pages from the estimate
 * support package.
 */
package com.norrolix.dts.plugin.sybase.dm7.gui.wizard.estimate;

import com.norrolix.dts.core.gui.wizard.AbstractPluginWizard;
import com.norrolix.dts.plugin.support.gui.wizard.BaseAgentPage;
import com.norrolix.dts.plugin.support.gui.wizard.BaseExecuteTextPage;
import com.norrolix.dts.plugin.support.gui.wizard.estimate.BaseEstimateConfigPage;
import com.norrolix.dts.plugin.support.gui.wizard.estimate.BaseEstimateDestPage;
import com.norrolix.dts.plugin.support.gui.wizard.estimate.BaseEstimateExecuteSimplePage;
import com.norrolix.dts.plugin.support.gui.wizard.estimate.BaseEstimateModePage;
import com.norrolix.dts.plugin.support.gui.wizard.estimate.BaseEstimateObjectPage;
import com.norrolix.dts.plugin.support.gui.wizard.estimate.BaseEstimateSummaryPage;
import com.norrolix.dts.plugin.sybase.dm7.gui.wizard.SourcePage;

public class EstimateWizard extends AbstractPluginWizard {
	/**
	 * There is no strategy or query page here, and the destination step is BaseEstimateDestPage
	 * rather than this package's DestPage.
	 */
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
