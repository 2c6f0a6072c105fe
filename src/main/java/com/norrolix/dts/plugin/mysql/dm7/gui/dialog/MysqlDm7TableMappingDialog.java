/*
 * Table mapping dialog for MySQL-to-DM7 transforms; it adds nothing to ToDm7TableMappingDialog
 * beyond passing the parent shell.
 */
package com.norrolix.dts.plugin.mysql.dm7.gui.dialog;

import com.norrolix.dts.plugin.support.gui.dialog.ToDm7TableMappingDialog;

import org.eclipse.swt.widgets.Shell;

public class MysqlDm7TableMappingDialog extends ToDm7TableMappingDialog {

	public MysqlDm7TableMappingDialog(final Shell parent) {
		super(parent);
	}
}
