/*
 * Builds the wizard named by Comparator.getWizard from ten pages: the Access source and DM7
 * destination pages shared with the migration wizard, then compare configuration, mode, object,
 * strategy, agent, summary, execution text and execution pages.
 */
package com.norrolix.dts.plugin.access.dm7.gui.wizard.compare;

import com.norrolix.dts.core.gui.wizard.AbstractPluginWizard;
import com.norrolix.dts.plugin.access.dm7.gui.wizard.DestPage;
import com.norrolix.dts.plugin.access.dm7.gui.wizard.SourcePage;
import com.norrolix.dts.plugin.support.gui.wizard.BaseAgentPage;
import com.norrolix.dts.plugin.support.gui.wizard.BaseExecuteTextPage;
import com.norrolix.dts.plugin.support.gui.wizard.compare.BaseCompareConfigPage;
import com.norrolix.dts.plugin.support.gui.wizard.compare.BaseCompareExecuteSimplePage;
import com.norrolix.dts.plugin.support.gui.wizard.compare.BaseCompareModePage;
import com.norrolix.dts.plugin.support.gui.wizard.compare.BaseCompareObjectPage;
import com.norrolix.dts.plugin.support.gui.wizard.compare.BaseCompareStrategyPage;
import com.norrolix.dts.plugin.support.gui.wizard.compare.BaseCompareSummaryPage;

/**
 * Access 到 达梦7 数据对比
 */
public class CompareWizard extends AbstractPluginWizard {

    @Override
    protected void createPages() {
        // Unlike the migration wizard, there is no query page and no plugin-specific mode or
        // object page; only the two connection pages come from this plugin.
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
