/*
 * Builds the DM7-to-DM6 migration wizard from its pages, added in the order of the calls: source
 * and destination connections, transfer settings, mode mapping, query, object mapping, strategy,
 * agent, summary and the two execution pages. Transformer.getWizard names this class by string.
 */
package com.norrolix.dts.plugin.dm7.dm6.gui.wizard;

import com.norrolix.dts.core.gui.wizard.AbstractPluginWizard;
import com.norrolix.dts.plugin.support.gui.wizard.BaseAgentPage;
import com.norrolix.dts.plugin.support.gui.wizard.BaseExecuteTextPage;
import com.norrolix.dts.plugin.support.gui.wizard.BaseQueryPage;
import com.norrolix.dts.plugin.support.gui.wizard.BaseTransformConfigPage;
import com.norrolix.dts.plugin.support.gui.wizard.BaseTransformExecuteSimplePage;
import com.norrolix.dts.plugin.support.gui.wizard.BaseTransformStrategyPage;
import com.norrolix.dts.plugin.support.gui.wizard.BaseTransfromSummaryPage;

/**
 * 迁移向导.
 */
public class TransformWizard extends AbstractPluginWizard {
    @Override
    protected void createPages() {
        // SourcePage and DestPage are both DmPage subclasses and differ mainly by their
        // source-page flag.
        addPage(new SourcePage());
        addPage(new DestPage());
        addPage(new BaseTransformConfigPage());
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
