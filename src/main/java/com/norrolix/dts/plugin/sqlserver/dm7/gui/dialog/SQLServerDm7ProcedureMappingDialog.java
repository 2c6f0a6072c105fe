/*
 * Gives the SQL Server to DM7 plugin its own procedure mapping dialog type, with behaviour
 * unchanged from the DM dialog.
 */
package com.norrolix.dts.plugin.sqlserver.dm7.gui.dialog;

import com.norrolix.dts.plugin.support.gui.dialog.DmProcedureMappingDialog;

import org.eclipse.swt.widgets.Shell;

public class SQLServerDm7ProcedureMappingDialog extends DmProcedureMappingDialog {

    public SQLServerDm7ProcedureMappingDialog(Shell parentShell) {
        super(parentShell);
    }

}
