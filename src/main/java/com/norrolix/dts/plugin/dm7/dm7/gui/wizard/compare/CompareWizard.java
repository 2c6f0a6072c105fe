/*
 * Builds this plugin's compare wizard from ten pages. It reuses the transform wizard's SourcePage
 * and DestPage, so both flows get the same connection defaults and help ids. It then adds the
 * shared compare configuration, mode, object and strategy pages, the agent page, and the summary
 * and execution pages.
 */
package com.norrolix.dts.plugin.dm7.dm7.gui.wizard.compare;

import com.norrolix.dts.core.gui.wizard.AbstractPluginWizard;
import com.norrolix.dts.plugin.dm7.dm7.gui.wizard.DestPage;
import com.norrolix.dts.plugin.dm7.dm7.gui.wizard.SourcePage;
import com.norrolix.dts.plugin.support.gui.wizard.BaseAgentPage;
import com.norrolix.dts.plugin.support.gui.wizard.BaseExecuteTextPage;
import com.norrolix.dts.plugin.support.gui.wizard.compare.BaseCompareConfigPage;
import com.norrolix.dts.plugin.support.gui.wizard.compare.BaseCompareExecuteSimplePage;
import com.norrolix.dts.plugin.support.gui.wizard.compare.BaseCompareModePage;
import com.norrolix.dts.plugin.support.gui.wizard.compare.BaseCompareObjectPage;
import com.norrolix.dts.plugin.support.gui.wizard.compare.BaseCompareStrategyPage;
import com.norrolix.dts.plugin.support.gui.wizard.compare.BaseCompareSummaryPage;

public class CompareWizard extends AbstractPluginWizard {

    @Override
    protected void createPages() {
        // Unlike the transform wizard there is no query page here. Every page after the two
        // connection pages comes from the shared support package.
        addPage(new SourcePage());
        addPage(new DestPage());

        addPage(new BaseCompareConfigPage());
        addPage(new BaseCompareModePage());
        addPage(new BaseCompareObjectPage());
        addPage(new BaseCompareStrategyPage());
        addPage(new BaseAgentPage());

        addPage(new BaseCompareSummaryPage());
        addPage(new BaseExecuteTextPage());
        addPage(new BaseCompareExecuteSimplePage());
    }
    
}
