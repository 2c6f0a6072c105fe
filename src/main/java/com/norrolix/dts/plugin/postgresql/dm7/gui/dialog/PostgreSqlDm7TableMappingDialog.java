/*
 * Table mapping dialog that only forwards its parent shell to the generic to-DM7 table mapping
 * dialog.
 */
package com.norrolix.dts.plugin.postgresql.dm7.gui.dialog;

import com.norrolix.dts.plugin.support.gui.dialog.ToDm7TableMappingDialog;

import org.eclipse.swt.widgets.Shell;

public class PostgreSqlDm7TableMappingDialog extends ToDm7TableMappingDialog{

	public PostgreSqlDm7TableMappingDialog(Shell parent) {
		super(parent);
	}

}
