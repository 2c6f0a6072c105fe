/*
 * Gives the object page text-specific dialogs: the data preview reads the TxtTransformFile of the
 * selected item, and table mapping uses the text-to-table mapping dialog.
 */
package com.norrolix.dts.plugin.txt.dm7.gui.wizard;

import com.norrolix.dts.core.model.TransformItem;
import com.norrolix.dts.core.model.TxtTransformFile;
import com.norrolix.dts.plugin.support.gui.dialog.MappingDialog;
import com.norrolix.dts.plugin.support.gui.dialog.PreviewDataDialog;
import com.norrolix.dts.plugin.support.gui.wizard.ToDm7TransformObjectPage;
import com.norrolix.dts.plugin.txt.dm7.gui.dialog.PreviewTxtDataDialog;
import com.norrolix.dts.plugin.txt.dm7.gui.dialog.TxtDmTableMappingDialog;

import org.eclipse.swt.widgets.Shell;

public class TransformObjectPage extends ToDm7TransformObjectPage {

    @Override
    protected PreviewDataDialog createPreviewDataDialog(Shell shell) {

        // Takes the first selected element, so at least one row must be selected before this is
        // called.
        TransformItem selectedItem = (TransformItem) tableViewer.getSelectionElements()[0];

        return new PreviewTxtDataDialog(shell, (TxtTransformFile) selectedItem.getTransformFile());
    }

    @Override
    protected MappingDialog createTableMappingDialog(TransformItem transformItem) {

        // The dialog is built from the page shell alone; transformItem is not passed to it.
        return new TxtDmTableMappingDialog(getShell());
    }

}
