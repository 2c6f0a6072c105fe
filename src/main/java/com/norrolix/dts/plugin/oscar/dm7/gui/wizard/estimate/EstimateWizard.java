/*
 * Assembles an estimate wizard in createPages from nine pages: this plugin's own source page plus
 * shared estimate pages for destination, configuration, mode, objects, agent, summary and
 * execution.
 */
package com.norrolix.dts.plugin.oscar.dm7.gui.wizard.estimate;

import com.norrolix.dts.core.gui.wizard.AbstractPluginWizard;
import com.norrolix.dts.plugin.oscar.dm7.gui.wizard.SourcePage;
import com.norrolix.dts.plugin.support.gui.wizard.BaseAgentPage;
import com.norrolix.dts.plugin.support.gui.wizard.BaseExecuteTextPage;
import com.norrolix.dts.plugin.support.gui.wizard.estimate.BaseEstimateConfigPage;
import com.norrolix.dts.plugin.support.gui.wizard.estimate.BaseEstimateDestPage;
import com.norrolix.dts.plugin.support.gui.wizard.estimate.BaseEstimateExecuteSimplePage;
import com.norrolix.dts.plugin.support.gui.wizard.estimate.BaseEstimateModePage;
import com.norrolix.dts.plugin.support.gui.wizard.estimate.BaseEstimateObjectPage;
import com.norrolix.dts.plugin.support.gui.wizard.estimate.BaseEstimateSummaryPage;

public class EstimateWizard extends AbstractPluginWizard {

    public EstimateWizard() {
    }

    @Override
    protected void createPages() {
        addPage(new SourcePage());
        addPage(new BaseEstimateDestPage());
        addPage(new BaseEstimateConfigPage());
        addPage(new BaseEstimateModePage());
        addPage(new BaseEstimateObjectPage());
        addPage(new BaseAgentPage());
        addPage(new BaseEstimateSummaryPage());
        addPage(new BaseExecuteTextPage());
        addPage(new BaseEstimateExecuteSimplePage());
    }
}
