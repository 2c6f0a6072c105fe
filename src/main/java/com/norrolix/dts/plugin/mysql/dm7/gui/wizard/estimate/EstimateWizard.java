/*
 * Builds the estimate wizard by registering nine pages in a fixed order: source connection,
 * destination, configuration, mode, object selection, agent, summary and two execution pages.
 */
package com.norrolix.dts.plugin.mysql.dm7.gui.wizard.estimate;

import com.norrolix.dts.core.gui.wizard.AbstractPluginWizard;
import com.norrolix.dts.plugin.support.gui.wizard.BaseAgentPage;
import com.norrolix.dts.plugin.support.gui.wizard.BaseExecuteTextPage;
import com.norrolix.dts.plugin.support.gui.wizard.estimate.BaseEstimateConfigPage;
import com.norrolix.dts.plugin.support.gui.wizard.estimate.BaseEstimateDestPage;
import com.norrolix.dts.plugin.support.gui.wizard.estimate.BaseEstimateExecuteSimplePage;
import com.norrolix.dts.plugin.support.gui.wizard.estimate.BaseEstimateObjectPage;
import com.norrolix.dts.plugin.support.gui.wizard.estimate.BaseEstimateSummaryPage;

/**
 * 功能：评估向导
 *
 */
public class EstimateWizard extends AbstractPluginWizard {

	@Override
	protected void createPages() {
		addPage(new EstimateSourcePage());
		addPage(new BaseEstimateDestPage());
		addPage(new BaseEstimateConfigPage());
		addPage(new EstimateModePage());
		addPage(new BaseEstimateObjectPage());
		addPage(new BaseAgentPage());
		addPage(new BaseEstimateSummaryPage());
        // Here the simple execution page comes before the text execution page, the reverse of the
        // comparison wizard's order.
        addPage(new BaseEstimateExecuteSimplePage());
		addPage(new BaseExecuteTextPage());
	}

}
