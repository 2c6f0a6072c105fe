/*
 * Procedure mapping dialog for DM7-to-Oracle transfers; it adds nothing and only passes the parent
 * shell up.
 */
package com.norrolix.dts.plugin.dm7.oracle.gui.dialog;

import com.norrolix.dts.plugin.support.gui.dialog.DmProcedureMappingDialog;

import org.eclipse.swt.widgets.Shell;

public class Dm7OracleProcedureMappingDialog extends DmProcedureMappingDialog {

	public Dm7OracleProcedureMappingDialog(Shell parent) {
		super(parent);
	}

}
