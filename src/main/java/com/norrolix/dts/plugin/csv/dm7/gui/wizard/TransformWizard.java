/*
 * Assembles the CSV import wizard. It uses CSV-specific source, format and mode pages, plus pages
 * shared with the text-file plugin and the common support package.
 */
package com.norrolix.dts.plugin.csv.dm7.gui.wizard;

import com.norrolix.dts.core.gui.wizard.AbstractPluginWizard;
import com.norrolix.dts.plugin.support.gui.wizard.BaseAgentPage;
import com.norrolix.dts.plugin.support.gui.wizard.BaseExecuteTextPage;
import com.norrolix.dts.plugin.support.gui.wizard.BaseTransformConfigPage;
import com.norrolix.dts.plugin.support.gui.wizard.BaseTransformExecuteSimplePage;
import com.norrolix.dts.plugin.support.gui.wizard.BaseTransfromSummaryPage;
import com.norrolix.dts.plugin.txt.dm7.gui.wizard.DestPage;
import com.norrolix.dts.plugin.txt.dm7.gui.wizard.TransformObjectPage;

public class TransformWizard extends AbstractPluginWizard {

    @Override
    protected void createPages() {
        // Pages are added in this sequence: file choice, file format, destination, configuration,
        // mode, objects, agent, summary, and the two execution pages.
        addPage(new CsvSourcePage());
        addPage(new CsvFileFormatPage());
        addPage(new DestPage());
        addPage(new BaseTransformConfigPage());
        addPage(new TransformModePage());
        addPage(new TransformObjectPage());
        addPage(new BaseAgentPage());
        addPage(new BaseTransfromSummaryPage());
        addPage(new BaseExecuteTextPage());
        addPage(new BaseTransformExecuteSimplePage());
    }
}
