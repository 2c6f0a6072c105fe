package com.norrolix.dts.plugin.txt.dm7.gui.dialog;

import com.norrolix.dts.plugin.support.gui.dialog.ToDm7TableMappingDialog;

import org.eclipse.swt.widgets.Shell;

/**
 * Table mapping dialog for a text file to DM7. The columns of a text table all come from the
 * file, so the DM7 mapping controls are used unchanged.
 */
public class TxtDmTableMappingDialog extends ToDm7TableMappingDialog {

	public TxtDmTableMappingDialog(Shell parent) {
		super(parent);
	}
}
