/*
 * Defines the DM7-to-MySQL wizard as a fixed sequence of eleven pages, combining this plugin's
 * source, destination, mode, query and object pages with shared base pages for configuration,
 * strategy, agent, summary and execution.
 */
package com.norrolix.dts.plugin.dm7.mysql.gui.wizard;

import com.norrolix.dts.core.gui.wizard.AbstractPluginWizard;
import com.norrolix.dts.plugin.support.gui.wizard.BaseAgentPage;
import com.norrolix.dts.plugin.support.gui.wizard.BaseExecuteTextPage;
import com.norrolix.dts.plugin.support.gui.wizard.BaseTransformConfigPage;
import com.norrolix.dts.plugin.support.gui.wizard.BaseTransformExecuteSimplePage;
import com.norrolix.dts.plugin.support.gui.wizard.BaseTransformStrategyPage;
import com.norrolix.dts.plugin.support.gui.wizard.BaseTransfromSummaryPage;

public class TransformWizard extends AbstractPluginWizard
{
    @Override
    protected void createPages()
    {
        // Pages are added in display order: connections first, then configuration and mode, query
        // and object selection, strategies, agent, summary and the two execution pages.
        addPage(new SourcePage());
        addPage(new DestPage());
        addPage(new BaseTransformConfigPage());
        addPage(new TransformModePage());
        addPage(new QueryPage());
        addPage(new TransformObjectPage());
        addPage(new BaseTransformStrategyPage());
        addPage(new BaseAgentPage());
        addPage(new BaseTransfromSummaryPage());
        addPage(new BaseExecuteTextPage());
        addPage(new BaseTransformExecuteSimplePage());
    }
}
