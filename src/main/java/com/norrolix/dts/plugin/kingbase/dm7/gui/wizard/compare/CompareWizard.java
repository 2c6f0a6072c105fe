/*
 * Builds the data-compare wizard by adding its pages in one fixed sequence: the plugin's own
 * source and destination pages, then shared comparison configuration, mode, object, strategy and
 * agent pages, a summary page, and two execution pages at the end.
 */
package com.norrolix.dts.plugin.kingbase.dm7.gui.wizard.compare;

import com.norrolix.dts.core.gui.wizard.AbstractPluginWizard;
import com.norrolix.dts.plugin.kingbase.dm7.gui.wizard.DestPage;
import com.norrolix.dts.plugin.kingbase.dm7.gui.wizard.SourcePage;
import com.norrolix.dts.plugin.support.gui.wizard.BaseAgentPage;
import com.norrolix.dts.plugin.support.gui.wizard.BaseExecuteTextPage;
import com.norrolix.dts.plugin.support.gui.wizard.compare.BaseCompareConfigPage;
import com.norrolix.dts.plugin.support.gui.wizard.compare.BaseCompareExecuteSimplePage;
import com.norrolix.dts.plugin.support.gui.wizard.compare.BaseCompareModePage;
import com.norrolix.dts.plugin.support.gui.wizard.compare.BaseCompareObjectPage;
import com.norrolix.dts.plugin.support.gui.wizard.compare.BaseCompareStrategyPage;
import com.norrolix.dts.plugin.support.gui.wizard.compare.BaseCompareSummaryPage;

public class CompareWizard extends AbstractPluginWizard {

	@Override
	protected void createPages() {
		// Only the source and destination pages come from this plugin's own package; every page
		// added after them is a shared support class.
		addPage(new SourcePage());//源端配置
		addPage(new DestPage());//目标端配置
		addPage(new BaseCompareConfigPage());//校验配置
		addPage(new BaseCompareModePage());//迁移模式  
		addPage(new BaseCompareObjectPage());//对象配置
		addPage(new BaseCompareStrategyPage());//校验策略
		addPage(new BaseAgentPage());//Agent配置
		addPage(new BaseCompareSummaryPage());//数据校验任务信息汇总
		addPage(new BaseExecuteTextPage());//数据校验任务启动
		addPage(new BaseCompareExecuteSimplePage()); //数据校验任务启动
	}

}
