/*
 * Defines the text import wizard as a fixed sequence of ten pages. The pages run from choosing
 * files and their format, through choosing the target and configuration, the transfer mode and
 * object strategies, the agent and the summary, to the pre-run SQL text and the execution page.
 */
package com.norrolix.dts.plugin.txt.dm7.gui.wizard;

import com.norrolix.dts.core.gui.wizard.AbstractPluginWizard;
import com.norrolix.dts.plugin.support.gui.wizard.BaseAgentPage;
import com.norrolix.dts.plugin.support.gui.wizard.BaseExecuteTextPage;
import com.norrolix.dts.plugin.support.gui.wizard.BaseTransformConfigPage;
import com.norrolix.dts.plugin.support.gui.wizard.BaseTransformExecuteSimplePage;
import com.norrolix.dts.plugin.support.gui.wizard.BaseTransfromSummaryPage;

public class TransformWizard extends AbstractPluginWizard {

    /**
     * The order of the addPage calls sets the page order, and SourcePage must come first because
     * it fills the source files that later pages read from the metadata.
     */
    protected void createPages() {
        //源文件
        this.addPage(new SourcePage());
        //文件格式化
        this.addPage(new FileFormatPage());
        //目标源
        this.addPage(new DestPage());
        //配置
        this.addPage(new BaseTransformConfigPage());
        //迁移方式
        this.addPage(new TransformModePage());
        //对象策略
        this.addPage(new TransformObjectPage());
        //agent
        this.addPage(new BaseAgentPage());
        //摘要
        this.addPage(new BaseTransfromSummaryPage());
        //执行前SQL
        this.addPage(new BaseExecuteTextPage());
        //执行迁移
        this.addPage(new BaseTransformExecuteSimplePage());
    }

}
