/*
 * Registers this plugin's eleven wizard pages in the order they are added: source and destination
 * connections, configuration, transform mode, query and object selection, strategy, agent,
 * summary, and finally the execute-text and execute pages.
 */
package com.norrolix.dts.plugin.dm7.sqlserver.gui.wizard;

import com.norrolix.dts.core.gui.wizard.AbstractPluginWizard;
import com.norrolix.dts.plugin.support.gui.wizard.BaseAgentPage;
import com.norrolix.dts.plugin.support.gui.wizard.BaseExecuteTextPage;
import com.norrolix.dts.plugin.support.gui.wizard.BaseTransformConfigPage;
import com.norrolix.dts.plugin.support.gui.wizard.BaseTransformExecuteSimplePage;
import com.norrolix.dts.plugin.support.gui.wizard.BaseTransformStrategyPage;
import com.norrolix.dts.plugin.support.gui.wizard.BaseTransfromSummaryPage;

public class TransformWizard extends AbstractPluginWizard {

	@Override
	protected void createPages() {

		// The source page goes before the destination page, and each page sets its own source
		// flag.
		addPage(new SourcePage());
		addPage(new DestPage());
		addPage((new BaseTransformConfigPage()));
        addPage(new TransformModePage());
		addPage(new QueryPage());
		addPage(new TransformObjectPage());
		addPage(new BaseTransformStrategyPage());
		addPage(new BaseAgentPage());
		addPage((new BaseTransfromSummaryPage()));
		addPage(new BaseExecuteTextPage());
		addPage( new BaseTransformExecuteSimplePage());
	}

}
