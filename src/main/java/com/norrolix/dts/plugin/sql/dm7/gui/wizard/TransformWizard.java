/*
 * Defines the SQL-file migration wizard as six pages shown in this order: source files,
 * destination, agent, summary, execution text and execution.
 */
package com.norrolix.dts.plugin.sql.dm7.gui.wizard;

import com.norrolix.dts.core.gui.wizard.AbstractPluginWizard;
import com.norrolix.dts.plugin.support.gui.wizard.BaseAgentPage;
import com.norrolix.dts.plugin.support.gui.wizard.BaseExecuteTextPage;
import com.norrolix.dts.plugin.support.gui.wizard.BaseTransformExecuteSimplePage;
import com.norrolix.dts.plugin.support.gui.wizard.BaseTransfromSummaryPage;

public class TransformWizard extends AbstractPluginWizard {

	/**
	 * 添加WIZARD的页面
	 */
	@Override
	protected void createPages() {
		addPage(new SourcePage());
		addPage(new DestPage());
		addPage(new BaseAgentPage());
		addPage(new BaseTransfromSummaryPage());
		addPage(new BaseExecuteTextPage());
		addPage(new BaseTransformExecuteSimplePage());
	}

}
