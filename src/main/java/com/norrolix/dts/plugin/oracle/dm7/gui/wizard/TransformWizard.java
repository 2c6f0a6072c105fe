/*
 * Builds the migration wizard's pages; the order of the addPage calls is the order the pages are
 * added.
 */
package com.norrolix.dts.plugin.oracle.dm7.gui.wizard;

import com.norrolix.dts.core.gui.wizard.AbstractPluginWizard;
import com.norrolix.dts.plugin.support.gui.wizard.BaseAgentPage;
import com.norrolix.dts.plugin.support.gui.wizard.BaseExecuteTextPage;
import com.norrolix.dts.plugin.support.gui.wizard.BaseQueryPage;
import com.norrolix.dts.plugin.support.gui.wizard.BaseTransformExecuteSimplePage;
import com.norrolix.dts.plugin.support.gui.wizard.BaseTransformStrategyPage;
import com.norrolix.dts.plugin.support.gui.wizard.BaseTransfromSummaryPage;

/**
 * 迁移向导
 */
public class TransformWizard extends AbstractPluginWizard {
    @Override
    protected void createPages() {
        // The source and destination connection pages come first, followed by configuration,
        // schema selection, query, objects, strategy, agent and summary, with the two execute
        // pages last.
        addPage(new SourcePage());
        addPage(new DestPage());
        addPage(new TransformConfigPage());
        addPage(new TransformModePage());
        addPage(new BaseQueryPage());
        addPage(new TransformObjectPage());
        addPage(new BaseTransformStrategyPage());
        addPage(new BaseAgentPage());
        addPage(new BaseTransfromSummaryPage());
        addPage(new BaseExecuteTextPage());

        addPage(new BaseTransformExecuteSimplePage());
    }
}
