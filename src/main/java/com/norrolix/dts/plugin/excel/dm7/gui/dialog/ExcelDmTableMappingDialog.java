/*
 * Table-mapping dialog used by the Excel plugin's object page; its constructor and createControls
 * only delegate to the parent dialog.
 */
package com.norrolix.dts.plugin.excel.dm7.gui.dialog;

import com.norrolix.dts.plugin.support.gui.dialog.ToDm7TableMappingDialog;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public final class ExcelDmTableMappingDialog extends ToDm7TableMappingDialog 
{
	public ExcelDmTableMappingDialog(Shell parent) 
	{
		super(parent);
	}
	
	protected void createControls(Composite container) {
		super.createControls(container);
	}
}
