/*
 * View mapping dialog that passes its parent shell straight to the generic view mapping dialog.
 */
package com.norrolix.dts.plugin.postgresql.dm7.gui.dialog;

import com.norrolix.dts.plugin.support.gui.dialog.ViewMappingDialog;

import org.eclipse.swt.widgets.Shell;

public class PostgreSqlDm7ViewMappingDialog extends ViewMappingDialog{
	public PostgreSqlDm7ViewMappingDialog(Shell parent) {
		super(parent);
	}

}
