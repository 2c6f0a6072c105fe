/*
 * Text export wizard: it registers eleven pages in order, from choosing the source and destination
 * to running the transfer.
 */
package com.norrolix.dts.plugin.dm7.txt.gui.wizard;

import com.norrolix.dts.core.gui.wizard.AbstractPluginWizard;
import com.norrolix.dts.plugin.support.gui.wizard.BaseAgentPage;
import com.norrolix.dts.plugin.support.gui.wizard.BaseExecuteTextPage;
import com.norrolix.dts.plugin.support.gui.wizard.BaseTransformConfigPage;
import com.norrolix.dts.plugin.support.gui.wizard.BaseTransformExecuteSimplePage;
import com.norrolix.dts.plugin.support.gui.wizard.BaseTransfromSummaryPage;

public class TransformWizard extends AbstractPluginWizard {
    /**
     * Pages are shown in the order they are added, so the source and destination come before mode,
     * query, object and strategy setup, followed by agent, summary and the two execute pages.
     */
    protected void createPages() {
        addPage(new SourcePage());
        addPage(new DestPage());
        addPage(new BaseTransformConfigPage());
        addPage(new TransformModePage());
        addPage(new QueryPage());
        addPage(new TransformObjectPage());
        addPage(new TransformStrategyPage());
        addPage(new BaseAgentPage());
        addPage(new BaseTransfromSummaryPage());
        addPage(new BaseExecuteTextPage());
        addPage(new BaseTransformExecuteSimplePage());
    }
}
