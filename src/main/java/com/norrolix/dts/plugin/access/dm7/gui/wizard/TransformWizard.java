/*
 * Builds the migration wizard from eleven pages in a fixed order: source and destination
 * connections, configuration, mode, query, object selection, strategy, agent, summary, execution
 * text and execution.
 */
package com.norrolix.dts.plugin.access.dm7.gui.wizard;

import com.norrolix.dts.core.gui.wizard.AbstractPluginWizard;
import com.norrolix.dts.plugin.support.gui.wizard.BaseAgentPage;
import com.norrolix.dts.plugin.support.gui.wizard.BaseExecuteTextPage;
import com.norrolix.dts.plugin.support.gui.wizard.BaseQueryPage;
import com.norrolix.dts.plugin.support.gui.wizard.BaseTransformConfigPage;
import com.norrolix.dts.plugin.support.gui.wizard.BaseTransformExecuteSimplePage;
import com.norrolix.dts.plugin.support.gui.wizard.BaseTransformStrategyPage;
import com.norrolix.dts.plugin.support.gui.wizard.BaseTransfromSummaryPage;

/**
 * Access数据迁移
 */
public class TransformWizard extends AbstractPluginWizard {

	@Override
	protected void createPages() {
		// The add order is the page order the wizard receives. Only the two connection pages, the
		// mode page and the object page come from this plugin; the rest are shared base pages.
		addPage(new SourcePage()); // 设置源库连接页
		addPage(new DestPage()); // 设置目标库连接页
		addPage(new BaseTransformConfigPage()); // 配置页
		addPage(new TransformModePage()); // 模式选择页面
		addPage(new BaseQueryPage());
		addPage(new TransformObjectPage()); // 查询对象树
		addPage(new BaseTransformStrategyPage()); // 迁移步骤页
		addPage(new BaseAgentPage());
		addPage(new BaseTransfromSummaryPage());
		addPage(new BaseExecuteTextPage());
		addPage(new BaseTransformExecuteSimplePage());
	}

}
