/*
 * Table mapping dialog identical to DmDmTableMappingDialog, except that supportPassword returns
 * false.
 */
package com.norrolix.dts.plugin.dm6.dm7.gui.dialog;

import com.norrolix.dts.plugin.support.gui.dialog.DmDmTableMappingDialog;

import org.eclipse.swt.widgets.Shell;

public class Dm6Dm7TableMappingDialog extends DmDmTableMappingDialog {

	public Dm6Dm7TableMappingDialog(Shell parent) {
		super(parent);
	}

	@Override
	protected boolean supportPassword() {
		return false;
	}
}
