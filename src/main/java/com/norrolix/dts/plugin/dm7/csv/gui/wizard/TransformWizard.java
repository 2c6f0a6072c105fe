/*
 * Builds the CSV export wizard's page sequence, mostly from text-file plugin pages and shared
 * transform pages. Only the destination and object-selection pages are CSV-specific, and they swap
 * in the CSV description and the CSV mapping dialog. Pages run from source and destination,
 * through configuration, mode, query, object selection and strategy, to agent, summary and
 * execution. Moving an addPage call changes the order.
 */
package com.norrolix.dts.plugin.dm7.csv.gui.wizard;

import com.norrolix.dts.core.gui.wizard.AbstractPluginWizard;
import com.norrolix.dts.plugin.dm7.txt.gui.wizard.QueryPage;
import com.norrolix.dts.plugin.dm7.txt.gui.wizard.SourcePage;
import com.norrolix.dts.plugin.dm7.txt.gui.wizard.TransformModePage;
import com.norrolix.dts.plugin.dm7.txt.gui.wizard.TransformStrategyPage;
import com.norrolix.dts.plugin.support.gui.wizard.BaseAgentPage;
import com.norrolix.dts.plugin.support.gui.wizard.BaseExecuteTextPage;
import com.norrolix.dts.plugin.support.gui.wizard.BaseTransformConfigPage;
import com.norrolix.dts.plugin.support.gui.wizard.BaseTransformExecuteSimplePage;
import com.norrolix.dts.plugin.support.gui.wizard.BaseTransfromSummaryPage;

public class TransformWizard extends AbstractPluginWizard {

	@Override
	protected void createPages() {
		addPage(new SourcePage());
		addPage(new CsvDestPage());
		addPage(new BaseTransformConfigPage());
		addPage(new TransformModePage());
		addPage(new QueryPage());
		addPage(new TransformObjectPage());
		addPage(new TransformStrategyPage());
		addPage(new BaseAgentPage());
		addPage(new BaseTransfromSummaryPage());
		addPage(new BaseExecuteTextPage());
		addPage(new BaseTransformExecuteSimplePage());
	}
}
