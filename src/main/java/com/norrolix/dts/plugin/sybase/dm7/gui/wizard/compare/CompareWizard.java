/*
 * Builds the compare wizard from ten pages. It reuses this package's source and destination pages,
 * the shared agent and execute-text pages, and the compare-specific configuration, mode, object,
 * strategy, summary and simple-execute pages.
 */
package com.norrolix.dts.plugin.sybase.dm7.gui.wizard.compare;

import com.norrolix.dts.core.gui.wizard.AbstractPluginWizard;
import com.norrolix.dts.plugin.support.gui.wizard.BaseAgentPage;
import com.norrolix.dts.plugin.support.gui.wizard.BaseExecuteTextPage;
import com.norrolix.dts.plugin.support.gui.wizard.compare.BaseCompareConfigPage;
import com.norrolix.dts.plugin.support.gui.wizard.compare.BaseCompareExecuteSimplePage;
import com.norrolix.dts.plugin.support.gui.wizard.compare.BaseCompareModePage;
import com.norrolix.dts.plugin.support.gui.wizard.compare.BaseCompareObjectPage;
import com.norrolix.dts.plugin.support.gui.wizard.compare.BaseCompareStrategyPage;
import com.norrolix.dts.plugin.support.gui.wizard.compare.BaseCompareSummaryPage;
import com.norrolix.dts.plugin.sybase.dm7.gui.wizard.DestPage;
import com.norrolix.dts.plugin.sybase.dm7.gui.wizard.SourcePage;

public class CompareWizard extends AbstractPluginWizard {
	/**
	 * Unlike the transform wizard, this list has no query page. Every step after the two
	 * connection pages except agent and execute-text uses its compare variant.
	 */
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
