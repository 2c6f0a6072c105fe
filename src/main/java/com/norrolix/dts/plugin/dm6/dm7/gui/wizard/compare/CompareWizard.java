/*
 * Assembles the pages of the comparison wizard in the order they are added. The plugin's own
 * source and destination pages come first. Shared comparison pages follow for configuration, mode,
 * object selection, strategy, agent, summary and execution. Moving an addPage call changes where
 * that page sits in the sequence.
 */
package com.norrolix.dts.plugin.dm6.dm7.gui.wizard.compare;

import com.norrolix.dts.core.gui.wizard.AbstractPluginWizard;
import com.norrolix.dts.plugin.dm6.dm7.gui.wizard.DestPage;
import com.norrolix.dts.plugin.dm6.dm7.gui.wizard.SourcePage;
import com.norrolix.dts.plugin.support.gui.wizard.BaseAgentPage;
import com.norrolix.dts.plugin.support.gui.wizard.BaseExecuteTextPage;
import com.norrolix.dts.plugin.support.gui.wizard.compare.BaseCompareConfigPage;
import com.norrolix.dts.plugin.support.gui.wizard.compare.BaseCompareExecuteSimplePage;
import com.norrolix.dts.plugin.support.gui.wizard.compare.BaseCompareModePage;
import com.norrolix.dts.plugin.support.gui.wizard.compare.BaseCompareObjectPage;
import com.norrolix.dts.plugin.support.gui.wizard.compare.BaseCompareStrategyPage;
import com.norrolix.dts.plugin.support.gui.wizard.compare.BaseCompareSummaryPage;

public class CompareWizard extends AbstractPluginWizard {

	@Override
	protected void createPages() {
		addPage(new SourcePage());
		addPage(new DestPage());

		addPage(new BaseCompareConfigPage());
		addPage(new BaseCompareModePage());
		addPage(new BaseCompareObjectPage());
		addPage(new BaseCompareStrategyPage());
		addPage(new BaseAgentPage());
		addPage(new BaseCompareSummaryPage());
		addPage(new BaseExecuteTextPage());
		addPage(new BaseCompareExecuteSimplePage());
	}
}
