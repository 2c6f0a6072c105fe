/*
 * Table and view mapping dialog for Excel destinations: it attaches its own help context to the
 * shell and limits which mapping cell properties can be edited.
 */
package com.norrolix.dts.plugin.dm7.excel.gui.dialog;

import com.norrolix.dts.plugin.support.gui.dialog.ToFileTableMappingDialog;
import com.norrolix.tool.WorkbenchManager;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class ToExcelTableMappingDialog extends ToFileTableMappingDialog {

    public ToExcelTableMappingDialog(Shell parentShell) {
        super(parentShell);
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        WorkbenchManager.setHelp(shell, "com.norrolix.dts.ExcelTableMappingDialog");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        return super.createDialogArea(parent);
    }

    @Override
    protected boolean canModify(Object element, int property) {
        // Only properties 0, 1, 2 and 12 are editable, and every other index returns false.
        if (property == 0 || property == 1 || property == 2 || property == 12) {
            return true;
        }
        return false;
    }
}
