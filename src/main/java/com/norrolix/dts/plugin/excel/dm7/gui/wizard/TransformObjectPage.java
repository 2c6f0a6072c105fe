/*
 * Object page that opens the Excel-specific preview and table-mapping dialogs.
 */
package com.norrolix.dts.plugin.excel.dm7.gui.wizard;

import com.norrolix.dts.core.model.TransformItem;
import com.norrolix.dts.plugin.excel.dm7.gui.dialog.ExcelDmTableMappingDialog;
import com.norrolix.dts.plugin.excel.dm7.gui.dialog.PreviewExcelDataDialog;
import com.norrolix.dts.plugin.support.gui.dialog.MappingDialog;
import com.norrolix.dts.plugin.support.gui.dialog.PreviewDataDialog;
import com.norrolix.dts.plugin.support.gui.wizard.ToDm7TransformObjectPage;

import org.eclipse.swt.widgets.Shell;

public class TransformObjectPage extends ToDm7TransformObjectPage {

	protected PreviewDataDialog createPreviewDataDialog(Shell shell) {
		// Uses the first selected item, so at least one must be selected; its source table name is
		// the sheet to preview.
		TransformItem transforItem = (TransformItem)tableViewer.getSelectionElements()[0];
		return new PreviewExcelDataDialog(shell,transforItem.getSourceTable().getName());
	}

	@Override
	protected MappingDialog createTableMappingDialog(TransformItem transformItem) {
		// The transform item is not passed on, so every item gets the same kind of dialog.
		return new ExcelDmTableMappingDialog(getShell());
	}

	
}
