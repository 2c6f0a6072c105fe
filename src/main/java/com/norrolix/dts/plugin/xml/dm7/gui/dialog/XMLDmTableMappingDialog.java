/*
 * Table mapping dialog for XML-to-DM imports that reuses the DM7-to-DM7 mapping dialog unchanged;
 * createControls only delegates to the parent.
 */
package com.norrolix.dts.plugin.xml.dm7.gui.dialog;

import com.norrolix.dts.plugin.dm7.dm7.gui.dialog.Dm7Dm7TableMappingDialog;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * 配置表映射对话框
 */
public final class XMLDmTableMappingDialog extends Dm7Dm7TableMappingDialog {

	public XMLDmTableMappingDialog(Shell shell) {
		super(shell);
	}
	
	@Override
	protected void createControls(Composite composite) {
		super.createControls(composite);
	}

}
