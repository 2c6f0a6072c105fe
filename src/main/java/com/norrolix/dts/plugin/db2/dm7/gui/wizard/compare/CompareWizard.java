/*
 * Builds the data comparison wizard from ten fresh page instances. It reuses the migration
 * wizard's source and destination pages, takes config, mode, objects, strategy, summary and
 * execution from the shared comparison pages, and adds the shared agent and execution text pages.
 */
package com.norrolix.dts.plugin.db2.dm7.gui.wizard.compare;

import com.norrolix.dts.core.gui.wizard.AbstractPluginWizard;
import com.norrolix.dts.plugin.db2.dm7.gui.wizard.DestPage;
import com.norrolix.dts.plugin.db2.dm7.gui.wizard.SourcePage;
import com.norrolix.dts.plugin.support.gui.wizard.BaseAgentPage;
import com.norrolix.dts.plugin.support.gui.wizard.BaseExecuteTextPage;
import com.norrolix.dts.plugin.support.gui.wizard.compare.BaseCompareConfigPage;
import com.norrolix.dts.plugin.support.gui.wizard.compare.BaseCompareExecuteSimplePage;
import com.norrolix.dts.plugin.support.gui.wizard.compare.BaseCompareModePage;
import com.norrolix.dts.plugin.support.gui.wizard.compare.BaseCompareObjectPage;
import com.norrolix.dts.plugin.support.gui.wizard.compare.BaseCompareStrategyPage;
import com.norrolix.dts.plugin.support.gui.wizard.compare.BaseCompareSummaryPage;

/**
 * 数据比较向导
 */
public class CompareWizard  extends AbstractPluginWizard {
    @Override
    protected void createPages() {

        // Pages are registered in call order: connections first, then comparison config, mode and
        // objects, then strategy and agent, with summary and execution last. Unlike the migration
        // wizard, no query page is registered.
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
