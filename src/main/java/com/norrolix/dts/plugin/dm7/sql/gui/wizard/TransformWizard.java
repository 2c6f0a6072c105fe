/*
 * Builds the SQL-file transform wizard by registering eleven pages in this order: source,
 * destination, config, transform mode, query, object selection, strategy, agent, summary,
 * text-execute and simple-execute.
 */
package com.norrolix.dts.plugin.dm7.sql.gui.wizard;

import com.norrolix.dts.core.gui.wizard.AbstractPluginWizard;
import com.norrolix.dts.plugin.support.gui.wizard.BaseAgentPage;
import com.norrolix.dts.plugin.support.gui.wizard.BaseExecuteTextPage;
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
		addPage(new SourcePage());
		addPage(new DestPage());
		addPage(new BaseTransformConfigPage());
		// Pages named without an import (source, destination, mode, query and object) come from
		// this package; the rest are shared base pages.
		addPage(new TransformModePage());
		addPage(new QueryPage());
		addPage(new TransformObjectPage());
		addPage(new BaseTransformStrategyPage());
		addPage(new BaseAgentPage());
		addPage(new BaseTransfromSummaryPage());
		addPage(new BaseExecuteTextPage());
		addPage(new BaseTransformExecuteSimplePage());
	}
}
