/*
 * Wizard for the Word export that registers its pages in the order they are added: source,
 * destination, configuration, mode, query, objects, strategy, agent, summary, and two execution
 * pages.
 */
package com.norrolix.dts.plugin.dm7.word.gui.wizard;

import com.norrolix.dts.core.gui.wizard.AbstractPluginWizard;
import com.norrolix.dts.plugin.support.gui.wizard.BaseAgentPage;
import com.norrolix.dts.plugin.support.gui.wizard.BaseExecuteTextPage;
import com.norrolix.dts.plugin.support.gui.wizard.BaseTransformConfigPage;
import com.norrolix.dts.plugin.support.gui.wizard.BaseTransformExecuteSimplePage;
import com.norrolix.dts.plugin.support.gui.wizard.BaseTransfromSummaryPage;

public class TransformWizard extends AbstractPluginWizard {

    public TransformWizard() {
    }

    /**
     * Each call creates a new page instance, so pages hold no state between wizard runs.
     */
    protected void createPages() {
        this.addPage(new SourcePage());
        this.addPage(new DestPage());
        this.addPage(new BaseTransformConfigPage());
        this.addPage(new TransformModePage());
        this.addPage(new QueryPage());
        this.addPage(new TransformObjectPage());
        this.addPage(new TransformStrategyPage());
        this.addPage(new BaseAgentPage());
        this.addPage(new BaseTransfromSummaryPage());
        this.addPage(new BaseExecuteTextPage());
        this.addPage(new BaseTransformExecuteSimplePage());
    }
}
