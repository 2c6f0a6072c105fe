/*
 * Table mapping dialog for Kingbase to DM7 that adds nothing to the shared to-DM7 dialog.
 */
package com.norrolix.dts.plugin.kingbase.dm7.gui.dialog;

import com.norrolix.dts.plugin.support.gui.dialog.ToDm7TableMappingDialog;

import org.eclipse.swt.widgets.Shell;

public class KingbaseDm7TableMappingDialog extends ToDm7TableMappingDialog {

	public KingbaseDm7TableMappingDialog(Shell parent) {
		super(parent);
	}
}
