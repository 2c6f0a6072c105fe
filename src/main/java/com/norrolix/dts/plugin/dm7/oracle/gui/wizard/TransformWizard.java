/*
 * Assembles the DM7-to-Oracle transfer wizard from eleven pages. The source, destination,
 * schema-mode and object pages are this plugin's own subclasses. Config, query, strategy, agent,
 * summary and the two execution pages are the shared base pages.
 */
package com.norrolix.dts.plugin.dm7.oracle.gui.wizard;

import com.norrolix.dts.core.gui.wizard.AbstractPluginWizard;
import com.norrolix.dts.plugin.support.gui.wizard.BaseAgentPage;
import com.norrolix.dts.plugin.support.gui.wizard.BaseExecuteTextPage;
import com.norrolix.dts.plugin.support.gui.wizard.BaseQueryPage;
import com.norrolix.dts.plugin.support.gui.wizard.BaseTransformConfigPage;
import com.norrolix.dts.plugin.support.gui.wizard.BaseTransformExecuteSimplePage;
import com.norrolix.dts.plugin.support.gui.wizard.BaseTransformStrategyPage;
import com.norrolix.dts.plugin.support.gui.wizard.BaseTransfromSummaryPage;

/**
 * DM7的数据迁移向导
 * 
 */
public class TransformWizard extends AbstractPluginWizard {
	/**
	 * 创建迁移向导的各页面内容。如果不重新修改向导各页面，则采用通用的设置。
	 */
	@Override
	protected void createPages() {
		addPage(new SourcePage());
		addPage(new DestPage());
		addPage(new BaseTransformConfigPage());
		addPage(new TransformModePage());
		addPage(new BaseQueryPage());
		// Comes after the query page and supplies the Oracle-specific mapping dialogs when objects
		// are edited.
		addPage(new TransformObjectPage());
		addPage(new BaseTransformStrategyPage());
		addPage(new BaseAgentPage());
		addPage(new BaseTransfromSummaryPage());
		addPage(new BaseExecuteTextPage());
		addPage(new BaseTransformExecuteSimplePage());
	}
}
