/*
 * Table column mapping dialog that only passes its parent shell to ToDm7TableMappingDialog and
 * adds no behaviour.
 */
package com.norrolix.dts.plugin.db2.dm7.gui.wizard.dialog;

import com.norrolix.dts.plugin.support.gui.dialog.ToDm7TableMappingDialog;

import org.eclipse.swt.widgets.Shell;

/**
 * DB2表字段对象映射Dialog
 * 
 *
 */
public class DB2DM7TableMappingDialog extends ToDm7TableMappingDialog {

	public DB2DM7TableMappingDialog(Shell parent) {
		super(parent);
		
	}

}
