/*
 * Assembles the Word import wizard from nine pages: the Word source page, destination and
 * configuration pages, the Word mode and object pages, then agent, summary and two execution
 * pages. The addPage calls set the page order, so moving a call changes the sequence the user
 * sees.
 */
package com.norrolix.dts.plugin.word.dm7.gui.wizard;

import com.norrolix.dts.core.gui.wizard.AbstractPluginWizard;
import com.norrolix.dts.plugin.support.gui.wizard.BaseAgentPage;
import com.norrolix.dts.plugin.support.gui.wizard.BaseExecuteTextPage;
import com.norrolix.dts.plugin.support.gui.wizard.BaseTransformConfigPage;
import com.norrolix.dts.plugin.support.gui.wizard.BaseTransformExecuteSimplePage;
import com.norrolix.dts.plugin.support.gui.wizard.BaseTransfromSummaryPage;

public class TransformWizard extends AbstractPluginWizard {

	@Override
	protected void createPages() {
		addPage(new SourcePage());
		addPage(new DestPage());
		addPage(new BaseTransformConfigPage());
		addPage(new TransformModePage());
		addPage(new TransformObjectPage());
		addPage(new BaseAgentPage());
		addPage(new BaseTransfromSummaryPage());
		addPage(new BaseExecuteTextPage());
		addPage(new BaseTransformExecuteSimplePage());
	}

}
