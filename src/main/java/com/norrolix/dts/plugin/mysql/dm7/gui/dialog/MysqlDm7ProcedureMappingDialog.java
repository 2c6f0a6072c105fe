/*
 * Procedure mapping dialog for the MySQL-to-DM7 plugin; it only passes the parent shell on to
 * DmProcedureMappingDialog.
 */
package com.norrolix.dts.plugin.mysql.dm7.gui.dialog;

import com.norrolix.dts.plugin.support.gui.dialog.DmProcedureMappingDialog;

import org.eclipse.swt.widgets.Shell;

public class MysqlDm7ProcedureMappingDialog extends DmProcedureMappingDialog {

	public MysqlDm7ProcedureMappingDialog(final Shell parent) {
		super(parent);
	}
}
