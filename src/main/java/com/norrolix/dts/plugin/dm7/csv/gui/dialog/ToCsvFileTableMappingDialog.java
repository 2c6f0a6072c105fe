/*
 * Table-mapping dialog that reuses the text-file dialog, changing only the file suffix to ".csv"
 * and the file filter label.
 */
package com.norrolix.dts.plugin.dm7.csv.gui.dialog;

import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.plugin.dm7.txt.gui.dialog.ToTxtFileTableMappingDialog;

import org.eclipse.swt.widgets.Shell;

public class ToCsvFileTableMappingDialog extends ToTxtFileTableMappingDialog {


    public ToCsvFileTableMappingDialog(Shell parent) {
        super(parent);
    }

    @Override
    protected String getFileSuffix() {
        return ".csv";
    }
    @Override
    protected String getFilterText() {
        return Messages.getMessage("page.filtername.csv");
    }
}
