/*
 * Wizard that exports database objects to Excel files, defined entirely by the pages it adds and
 * their order.
 */
package com.norrolix.dts.plugin.dm7.excel.gui.wizard;

import com.norrolix.dts.core.gui.wizard.AbstractPluginWizard;
import com.norrolix.dts.plugin.support.gui.wizard.BaseAgentPage;
import com.norrolix.dts.plugin.support.gui.wizard.BaseExecuteTextPage;
import com.norrolix.dts.plugin.support.gui.wizard.BaseTransformConfigPage;
import com.norrolix.dts.plugin.support.gui.wizard.BaseTransformExecuteSimplePage;
import com.norrolix.dts.plugin.support.gui.wizard.BaseTransfromSummaryPage;

public class TransformWizard   extends AbstractPluginWizard {
    public TransformWizard(){

    }

    /**
     * The order of additions is the order of the pages: source, destination, configuration, mode,
     * query, objects, strategy, agent, summary, then the data and structure execute pages.
     * DestPage.beforeNextPageShow flags the page that follows it, the configuration page, to
     * refresh.
     */
    protected void createPages() {
        //"Source"
        addPage(new SourcePage());
        //"Target"
        addPage(new com.norrolix.dts.plugin.dm7.excel.gui.wizard.DestPage());
        //配置
        addPage(new BaseTransformConfigPage());
        //迁移模式页
        addPage(new TransformModePage());
        //查询
        addPage(new QueryPage());
        //迁移对象页
        addPage(new TransformObjectPage());
        //迁移策略页
        addPage(new TransformStrategyPage());
        //agent 端配置
        addPage(new BaseAgentPage());
        //摘要
        addPage(new BaseTransfromSummaryPage());
        //执行 数据迁移
        addPage(new BaseExecuteTextPage());
        //执行 结构迁移
        addPage(new BaseTransformExecuteSimplePage());
    }
}
