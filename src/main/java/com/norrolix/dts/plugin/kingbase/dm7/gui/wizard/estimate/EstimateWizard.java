/*
 * Builds the migration-estimate wizard by adding its pages in one fixed sequence: the plugin's
 * source page, a shared estimate-only destination page, then estimate configuration, mode, object
 * mapping and agent pages, a summary page, and two execution pages.
 */
package com.norrolix.dts.plugin.kingbase.dm7.gui.wizard.estimate;

import com.norrolix.dts.core.gui.wizard.AbstractPluginWizard;
import com.norrolix.dts.plugin.kingbase.dm7.gui.wizard.SourcePage;
import com.norrolix.dts.plugin.support.gui.wizard.BaseAgentPage;
import com.norrolix.dts.plugin.support.gui.wizard.BaseExecuteTextPage;
import com.norrolix.dts.plugin.support.gui.wizard.estimate.BaseEstimateConfigPage;
import com.norrolix.dts.plugin.support.gui.wizard.estimate.BaseEstimateDestPage;
import com.norrolix.dts.plugin.support.gui.wizard.estimate.BaseEstimateExecuteSimplePage;
import com.norrolix.dts.plugin.support.gui.wizard.estimate.BaseEstimateModePage;
import com.norrolix.dts.plugin.support.gui.wizard.estimate.BaseEstimateObjectPage;
import com.norrolix.dts.plugin.support.gui.wizard.estimate.BaseEstimateSummaryPage;

public class EstimateWizard extends AbstractPluginWizard  {

	@Override
	protected void createPages() {
		addPage(new SourcePage());//源端配置
		// Unlike the compare wizard, the destination step uses the shared estimate page instead of
		// this plugin's DestPage, so only the source page here is plugin-specific.
		addPage(new BaseEstimateDestPage()); //目标端配置页(评估专用)
		addPage(new BaseEstimateConfigPage());//迁移评估配置
		addPage(new BaseEstimateModePage());//迁移模式
		addPage(new BaseEstimateObjectPage());//对象映射配置
		addPage(new BaseAgentPage());//Agent配置
		addPage(new BaseEstimateSummaryPage());//迁移评估任务信息汇总
		addPage(new BaseExecuteTextPage());//迁移评估任务信息确定
		addPage(new BaseEstimateExecuteSimplePage());//迁移评估任务日志查看
	}

}
