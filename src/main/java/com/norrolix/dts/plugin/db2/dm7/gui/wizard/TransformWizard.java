/*
 * Builds the migration wizard from eleven fresh page instances. Four are local pages (source,
 * destination, mode, objects) and seven are shared base pages for config, query, strategy, agent,
 * summary and execution.
 */
package com.norrolix.dts.plugin.db2.dm7.gui.wizard;

import com.norrolix.dts.core.gui.wizard.AbstractPluginWizard;
import com.norrolix.dts.plugin.support.gui.wizard.BaseAgentPage;
import com.norrolix.dts.plugin.support.gui.wizard.BaseExecuteTextPage;
import com.norrolix.dts.plugin.support.gui.wizard.BaseQueryPage;
import com.norrolix.dts.plugin.support.gui.wizard.BaseTransformConfigPage;
import com.norrolix.dts.plugin.support.gui.wizard.BaseTransformExecuteSimplePage;
import com.norrolix.dts.plugin.support.gui.wizard.BaseTransformStrategyPage;
import com.norrolix.dts.plugin.support.gui.wizard.BaseTransfromSummaryPage;

/**
 * 异构迁移(DB2到DM7)表单向导
 */
public class TransformWizard extends AbstractPluginWizard {

    @Override
    protected void createPages() {

        // Pages are registered in call order. The two connection pages come first, then settings,
        // mode, query and object selection, then strategy and agent. The summary and the two
        // execution pages are registered last.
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
