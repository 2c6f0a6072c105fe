/*
 * Table-mapping dialog for Word to DM7 that adds nothing to its parent: its createControls only
 * calls the parent version.
 */
package com.norrolix.dts.plugin.word.dm7.gui.dialog;

import com.norrolix.dts.plugin.support.gui.dialog.ToDm7TableMappingDialog;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class WordDmTableMappingDialog extends ToDm7TableMappingDialog {

	public WordDmTableMappingDialog(Shell parent) {
		super(parent);
	}

	@Override
	protected void createControls(Composite container) {
		super.createControls(container);
	}
}
