/*
 * Builds the PostgreSQL-to-DM7 compare wizard and reuses the transfer plugin's SourcePage and
 * DestPage, so both wizards share connection pages and help contexts. These are followed by the
 * generic compare configuration, mode, object and strategy pages, then the agent page, compare
 * summary, execution text and compare execution page. Unlike the transfer wizard, it has no query
 * page and no plugin-specific mode or object page.
 */
package com.norrolix.dts.plugin.postgresql.dm7.gui.wizard.compare;

import com.norrolix.dts.core.gui.wizard.AbstractPluginWizard;
import com.norrolix.dts.plugin.postgresql.dm7.gui.wizard.DestPage;
import com.norrolix.dts.plugin.postgresql.dm7.gui.wizard.SourcePage;
import com.norrolix.dts.plugin.support.gui.wizard.BaseAgentPage;
import com.norrolix.dts.plugin.support.gui.wizard.BaseExecuteTextPage;
import com.norrolix.dts.plugin.support.gui.wizard.compare.BaseCompareConfigPage;
import com.norrolix.dts.plugin.support.gui.wizard.compare.BaseCompareExecuteSimplePage;
import com.norrolix.dts.plugin.support.gui.wizard.compare.BaseCompareModePage;
import com.norrolix.dts.plugin.support.gui.wizard.compare.BaseCompareObjectPage;
import com.norrolix.dts.plugin.support.gui.wizard.compare.BaseCompareStrategyPage;
import com.norrolix.dts.plugin.support.gui.wizard.compare.BaseCompareSummaryPage;

public class CompareWizard extends AbstractPluginWizard
{

    @Override
    protected void createPages()
    {
        // The pages are registered in call order, and each addPage gets a newly created page
        // object.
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
