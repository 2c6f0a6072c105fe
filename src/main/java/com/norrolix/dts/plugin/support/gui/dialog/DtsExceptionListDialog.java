/*
 * An empty dialog subclass; its only constructor passes the parent shell to BaseDtsDialog.
 */
package com.norrolix.dts.plugin.support.gui.dialog;

import com.norrolix.dts.core.gui.BaseDtsDialog;

import org.eclipse.swt.widgets.Shell;

public class DtsExceptionListDialog extends BaseDtsDialog {
	
	
	
	public DtsExceptionListDialog(Shell parent) {
		super(parent);
	}
	
	
}
