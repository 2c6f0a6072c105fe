/*
 * Table mapping dialog for DM7-to-MySQL transfers; it adds nothing to TableMappingDialog and only
 * passes the parent shell through.
 */
package com.norrolix.dts.plugin.dm7.mysql.gui.dialog;

import com.norrolix.dts.plugin.support.gui.dialog.TableMappingDialog;

import org.eclipse.swt.widgets.Shell;

public class Dm7MysqlTableMappingDialog extends TableMappingDialog
{
    public Dm7MysqlTableMappingDialog(Shell parent)
    {
        super(parent);
    }
}
