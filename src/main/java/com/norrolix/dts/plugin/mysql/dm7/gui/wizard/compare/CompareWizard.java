/*
 * Builds the comparison wizard by registering ten pages in a fixed order: source and destination
 * connections, comparison configuration, mode, object selection, strategy, agent, summary, then
 * two execution pages. The order the user steps through is set only by the sequence of addPage
 * calls.
 */
package com.norrolix.dts.plugin.mysql.dm7.gui.wizard.compare;

import com.norrolix.dts.core.gui.wizard.AbstractPluginWizard;
import com.norrolix.dts.plugin.mysql.dm7.gui.wizard.DestPage;
import com.norrolix.dts.plugin.mysql.dm7.gui.wizard.SourcePage;
import com.norrolix.dts.plugin.support.gui.wizard.BaseAgentPage;
import com.norrolix.dts.plugin.support.gui.wizard.BaseExecuteTextPage;
import com.norrolix.dts.plugin.support.gui.wizard.compare.BaseCompareConfigPage;
import com.norrolix.dts.plugin.support.gui.wizard.compare.BaseCompareExecuteSimplePage;
import com.norrolix.dts.plugin.support.gui.wizard.compare.BaseCompareModePage;
import com.norrolix.dts.plugin.support.gui.wizard.compare.BaseCompareObjectPage;
import com.norrolix.dts.plugin.support.gui.wizard.compare.BaseCompareStrategyPage;
import com.norrolix.dts.plugin.support.gui.wizard.compare.BaseCompareSummaryPage;

public class CompareWizard extends AbstractPluginWizard 
{
	@Override
	protected void createPages() 
	{

		addPage(new SourcePage());
		addPage(new DestPage());
		addPage(new BaseCompareConfigPage());
		addPage(new BaseCompareModePage());
		addPage(new BaseCompareObjectPage());
		addPage(new BaseCompareStrategyPage());
		addPage(new BaseAgentPage());
		// The summary comes before both execution pages, and the text execution page is added
		// ahead of the simple one.
		addPage(new BaseCompareSummaryPage());
		addPage(new BaseExecuteTextPage());
		addPage(new BaseCompareExecuteSimplePage());

	}

}
