/*
 * Builds the Parquet import wizard by adding its pages in this order: source file, destination
 * database, transform settings, transform mode, object selection, agent, summary and the two
 * execution pages.
 */
package com.norrolix.dts.plugin.parquet.dm7.gui.wizard;

import com.norrolix.dts.core.gui.wizard.AbstractPluginWizard;
import com.norrolix.dts.plugin.support.gui.wizard.BaseAgentPage;
import com.norrolix.dts.plugin.support.gui.wizard.BaseExecuteTextPage;
import com.norrolix.dts.plugin.support.gui.wizard.BaseTransformExecuteSimplePage;
import com.norrolix.dts.plugin.support.gui.wizard.BaseTransfromSummaryPage;

public class TransformWizard extends AbstractPluginWizard {

	@Override
	protected void createPages() {
		addPage(new SourcePage());
		addPage(new DestPage());		
		addPage(new ParquetTransformConfigPage());
		addPage(new TransformModePage());
		addPage(new TransformObjectPage());
		addPage(new BaseAgentPage());
		addPage(new BaseTransfromSummaryPage());
		addPage(new BaseExecuteTextPage());
		addPage(new BaseTransformExecuteSimplePage());	
	}


}
