/*
 * Defines the compare wizard for this plugin by registering its pages in a fixed sequence. The
 * sequence is source and destination connection pages, then the shared compare config, mode,
 * object and strategy pages, an agent page, a summary, and two execution pages.
 */
package com.norrolix.dts.plugin.oracle.dm7.gui.wizard.compare;

import com.norrolix.dts.core.gui.wizard.AbstractPluginWizard;
import com.norrolix.dts.plugin.oracle.dm7.gui.wizard.DestPage;
import com.norrolix.dts.plugin.oracle.dm7.gui.wizard.SourcePage;
import com.norrolix.dts.plugin.support.gui.wizard.BaseAgentPage;
import com.norrolix.dts.plugin.support.gui.wizard.BaseExecuteTextPage;
import com.norrolix.dts.plugin.support.gui.wizard.compare.BaseCompareConfigPage;
import com.norrolix.dts.plugin.support.gui.wizard.compare.BaseCompareExecuteSimplePage;
import com.norrolix.dts.plugin.support.gui.wizard.compare.BaseCompareModePage;
import com.norrolix.dts.plugin.support.gui.wizard.compare.BaseCompareObjectPage;
import com.norrolix.dts.plugin.support.gui.wizard.compare.BaseCompareStrategyPage;
import com.norrolix.dts.plugin.support.gui.wizard.compare.BaseCompareSummaryPage;

public class CompareWizard extends AbstractPluginWizard {

    public CompareWizard() {
        super();
    }

    /**
     * The summary page is added before both execution pages, and here the text execution page
     * comes before the simple compare execution page.
     */
    @Override
    protected void createPages() {
        this.addPage(new SourcePage());
        this.addPage(new DestPage());
        this.addPage(new BaseCompareConfigPage());
        this.addPage(new BaseCompareModePage());
        this.addPage(new BaseCompareObjectPage());
        this.addPage(new BaseCompareStrategyPage());
        this.addPage(new BaseAgentPage());
        this.addPage(new BaseCompareSummaryPage());
        this.addPage(new BaseExecuteTextPage());
        this.addPage(new BaseCompareExecuteSimplePage());
    }

}
