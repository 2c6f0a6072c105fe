/*
 * Builds the ShenTong-to-DM transform wizard by adding its pages in one fixed sequence. It runs
 * from the connection pages through configuration, mode, query, object selection, strategies,
 * agent and summary, to execution.
 */
package com.norrolix.dts.plugin.oscar.dm7.gui.wizard;

import com.norrolix.dts.core.gui.wizard.AbstractPluginWizard;
import com.norrolix.dts.plugin.support.gui.wizard.BaseAgentPage;
import com.norrolix.dts.plugin.support.gui.wizard.BaseCustomTransformModePage;
import com.norrolix.dts.plugin.support.gui.wizard.BaseExecuteTextPage;
import com.norrolix.dts.plugin.support.gui.wizard.BaseQueryPage;
import com.norrolix.dts.plugin.support.gui.wizard.BaseTransformConfigPage;
import com.norrolix.dts.plugin.support.gui.wizard.BaseTransformExecuteSimplePage;
import com.norrolix.dts.plugin.support.gui.wizard.BaseTransformStrategyPage;
import com.norrolix.dts.plugin.support.gui.wizard.BaseTransfromSummaryPage;
import com.norrolix.dts.plugin.support.gui.wizard.ToDm7TransformObjectPage;

/**
 * 迁移向导. Only the source and destination pages come from this package; mode and object
 * selection use the shared pages unchanged.
 */
public class TransformWizard extends AbstractPluginWizard {

	@Override
	protected void createPages() {
		// A new instance of every page is made each time pages are created, so no page object is
		// shared between wizards.
		addPage(new SourcePage());
		addPage(new DestPage());
		addPage(new BaseTransformConfigPage());
		addPage(new BaseCustomTransformModePage());
		addPage(new BaseQueryPage());
		// Object selection uses the shared DM7-destination page rather than a ShenTong-specific
		// one.
		addPage(new ToDm7TransformObjectPage());
		addPage(new BaseTransformStrategyPage());
		addPage(new BaseAgentPage());
		addPage(new BaseTransfromSummaryPage());
		addPage(new BaseExecuteTextPage());
		addPage(new BaseTransformExecuteSimplePage());
	}
}
