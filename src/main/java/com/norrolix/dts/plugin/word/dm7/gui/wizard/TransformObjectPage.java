/*
 * Object page for Word-to-DM7 transfers that swaps in Word-specific dialogs. The data preview
 * receives the position of the first selected row in the table viewer, and the table mapping
 * dialog is built from the shell alone.
 */
package com.norrolix.dts.plugin.word.dm7.gui.wizard;

import com.norrolix.dts.core.model.TransformItem;
import com.norrolix.dts.plugin.support.gui.dialog.MappingDialog;
import com.norrolix.dts.plugin.support.gui.dialog.PreviewDataDialog;
import com.norrolix.dts.plugin.support.gui.wizard.ToDm7TransformObjectPage;
import com.norrolix.dts.plugin.word.dm7.gui.dialog.PreviewWordDataDialog;
import com.norrolix.dts.plugin.word.dm7.gui.dialog.WordDmTableMappingDialog;

import org.eclipse.swt.widgets.Shell;

public class TransformObjectPage extends ToDm7TransformObjectPage {
	
    @Override
    protected PreviewDataDialog createPreviewDataDialog(Shell shell) {
    	// Only the first selected element is previewed; its index in tableViewer tells
    	// PreviewWordDataDialog which table to show.
    	TransformItem transforItem =  (TransformItem)tableViewer.getSelectionElements()[0];
    	return new PreviewWordDataDialog(shell, tableViewer.indexOf(transforItem));
    }

    @Override
    protected MappingDialog createTableMappingDialog(TransformItem transformItem) {
        return new WordDmTableMappingDialog(getShell());
    }    
    
}
