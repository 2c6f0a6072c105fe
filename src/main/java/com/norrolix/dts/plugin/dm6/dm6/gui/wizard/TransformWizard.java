/*
 * Builds the dm6-to-dm6 wizard from eleven pages. Four are specific to this plugin: source,
 * destination, transform mode and object selection. The rest are shared base pages for
 * configuration, query, strategy, agent, summary and execution.
 */
package com.norrolix.dts.plugin.dm6.dm6.gui.wizard;

import com.norrolix.dts.core.gui.wizard.AbstractPluginWizard;
import com.norrolix.dts.plugin.support.gui.wizard.BaseAgentPage;
import com.norrolix.dts.plugin.support.gui.wizard.BaseExecuteTextPage;
import com.norrolix.dts.plugin.support.gui.wizard.BaseQueryPage;
import com.norrolix.dts.plugin.support.gui.wizard.BaseTransformConfigPage;
import com.norrolix.dts.plugin.support.gui.wizard.BaseTransformExecuteSimplePage;
import com.norrolix.dts.plugin.support.gui.wizard.BaseTransformStrategyPage;
import com.norrolix.dts.plugin.support.gui.wizard.BaseTransfromSummaryPage;

public class TransformWizard extends AbstractPluginWizard {

	public TransformWizard() {
		super();
	}

	@Override
	protected void createPages() {
		// Pages are added in this sequence, so moving a line changes a page's place in the
		// wizard's page list, with the two connection pages first.
		addPage(new SourcePage());
		addPage(new DestPage());
		addPage(new BaseTransformConfigPage());
		addPage(new TransformModePage());
		addPage(new BaseQueryPage());
		addPage(new TransformObjectPage());
		addPage(new BaseTransformStrategyPage());
		addPage(new BaseAgentPage());
		addPage(new BaseTransfromSummaryPage());
		addPage(new BaseExecuteTextPage());
		addPage(new BaseTransformExecuteSimplePage());
	}
}
