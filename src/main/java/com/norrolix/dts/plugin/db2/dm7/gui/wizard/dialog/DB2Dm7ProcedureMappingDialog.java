/*
 * Procedure and function mapping dialog that hands its parent shell to DmProcedureMappingDialog
 * and adds nothing else.
 */
package com.norrolix.dts.plugin.db2.dm7.gui.wizard.dialog;

import com.norrolix.dts.plugin.support.gui.dialog.DmProcedureMappingDialog;

import org.eclipse.swt.widgets.Shell;

/**
 * 从DB2到达梦的存储过程以及函数的映射
 */
public class DB2Dm7ProcedureMappingDialog extends DmProcedureMappingDialog {

	public DB2Dm7ProcedureMappingDialog(Shell parent) {
		super(parent);
	}

}
