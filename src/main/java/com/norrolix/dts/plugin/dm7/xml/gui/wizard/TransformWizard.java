/*
 * Builds the DM7-to-XML wizard by adding eleven pages. First come the source database and
 * destination file, then settings, transfer mode, queries, objects, strategies and job scheduling.
 * The run ends with a summary, a script view and the execute page.
 */
package com.norrolix.dts.plugin.dm7.xml.gui.wizard;

import com.norrolix.dts.core.gui.wizard.AbstractPluginWizard;
import com.norrolix.dts.plugin.support.gui.wizard.BaseAgentPage;
import com.norrolix.dts.plugin.support.gui.wizard.BaseExecuteTextPage;
import com.norrolix.dts.plugin.support.gui.wizard.BaseTransformConfigPage;
import com.norrolix.dts.plugin.support.gui.wizard.BaseTransformExecuteSimplePage;
import com.norrolix.dts.plugin.support.gui.wizard.BaseTransformStrategyPage;
import com.norrolix.dts.plugin.support.gui.wizard.BaseTransfromSummaryPage;

public class TransformWizard extends AbstractPluginWizard {
	/**
	 * Pages appear in the order they are added. The source page comes before TransformModePage and
	 * QueryPage, which both read the source session, so moving a page changes the flow and what
	 * state it sees.
	 */
	@Override
    protected void createPages() {
        // 源页
        SourcePage sourcePage = new SourcePage();
        addPage(sourcePage);

        DestPage destPage = new DestPage();
        addPage(destPage);

        BaseTransformConfigPage transformSettingsPage = new BaseTransformConfigPage();
        addPage(transformSettingsPage);

        TransformModePage transformModePage = new TransformModePage();
        addPage(transformModePage);

        // This page fills its destination schema field from source metadata the first time it is
        // shown.
        QueryPage tablesPage = new QueryPage();
        addPage(tablesPage);
        
        TransformObjectPage transformObjectPage = new TransformObjectPage();
        addPage(transformObjectPage);
        
        BaseTransformStrategyPage transformStrategyPage = new BaseTransformStrategyPage();
        addPage(transformStrategyPage);
        
        BaseAgentPage basicJobPage = new BaseAgentPage();
        addPage(basicJobPage);

        BaseTransfromSummaryPage transformTypePage = new BaseTransfromSummaryPage();
        addPage(transformTypePage);

        BaseExecuteTextPage transformExecuteTextPage = new BaseExecuteTextPage();
        addPage(transformExecuteTextPage);

        BaseTransformExecuteSimplePage transformExecuteSimplePage = new BaseTransformExecuteSimplePage();
        addPage(transformExecuteSimplePage);
    }
}
