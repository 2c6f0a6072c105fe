/*
 * Table mapping dialog for an XML target: it reuses the DM7-to-DM7 dialog, makes it resizable, and
 * turns off database expressions and SQL editing.
 */
package com.norrolix.dts.plugin.dm7.xml.gui.dialog;

import com.norrolix.dts.plugin.dm7.dm7.gui.dialog.Dm7Dm7TableMappingDialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

public class DmXMLTableMappingDialog extends Dm7Dm7TableMappingDialog {
    public DmXMLTableMappingDialog(Shell parent) {
        super(parent);
        // ORs SWT.RESIZE into the inherited style so the existing style bits are kept.
        setShellStyle(super.getShellStyle() | SWT.RESIZE);
    }

    @Override
    protected boolean supportDatabaseExpr() {
        return false;
    }
    
    @Override
    protected boolean canEditSql() {
        return false;
    }
}
