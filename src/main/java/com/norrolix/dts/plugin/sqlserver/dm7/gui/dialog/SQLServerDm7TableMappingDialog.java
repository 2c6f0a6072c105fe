/*
 * Gives the SQL Server to DM7 plugin its own table mapping dialog type, with behaviour unchanged
 * from the DM7 dialog.
 */
package com.norrolix.dts.plugin.sqlserver.dm7.gui.dialog;

import com.norrolix.dts.plugin.support.gui.dialog.ToDm7TableMappingDialog;

import org.eclipse.swt.widgets.Shell;

public class SQLServerDm7TableMappingDialog extends ToDm7TableMappingDialog {

    public SQLServerDm7TableMappingDialog(Shell parentShell) {
        super(parentShell);
    }

}
