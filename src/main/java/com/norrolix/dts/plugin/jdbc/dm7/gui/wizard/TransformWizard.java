/*
 * Builds the JDBC-to-DM7 transfer wizard by registering eleven pages in a fixed order. The order
 * runs from the source and destination connection pages through configuration, mode, query, table
 * selection, strategy and agent settings to the summary, SQL processing and simplified execution
 * pages.
 */
package com.norrolix.dts.plugin.jdbc.dm7.gui.wizard;

import com.norrolix.dts.core.gui.wizard.AbstractPluginWizard;
import com.norrolix.dts.plugin.support.gui.wizard.BaseAgentPage;
import com.norrolix.dts.plugin.support.gui.wizard.BaseExecuteTextPage;
import com.norrolix.dts.plugin.support.gui.wizard.BaseQueryPage;
import com.norrolix.dts.plugin.support.gui.wizard.BaseTransformConfigPage;
import com.norrolix.dts.plugin.support.gui.wizard.BaseTransformExecuteSimplePage;
import com.norrolix.dts.plugin.support.gui.wizard.BaseTransformStrategyPage;
import com.norrolix.dts.plugin.support.gui.wizard.BaseTransfromSummaryPage;

public class TransformWizard extends AbstractPluginWizard {

	/**
	 * Each page is passed to the base wizard in this sequence, so moving an addPage call changes
	 * that page's place in the flow.
	 */
	@Override
	protected void createPages() {
		// 源端页面
		addPage(new SourcePage());
		// 目的端页面
		addPage(new DestPage());
		// 传输配置页面
		addPage(new BaseTransformConfigPage());
		// 传输模式页面
		addPage(new TransformModePage());
		// 传输查询页面
		addPage(new BaseQueryPage());
		// 表选择页面
		addPage(new TransformObjectPage());
		// 传输策略页面
		addPage(new BaseTransformStrategyPage());
		// agent配置页面
		addPage(new BaseAgentPage());
		// 处理汇总页面
		addPage(new BaseTransfromSummaryPage());
		// SQL语句处理页面
		addPage(new BaseExecuteTextPage());
		// 简化迁移执行页面
		addPage(new BaseTransformExecuteSimplePage());
	}
}
