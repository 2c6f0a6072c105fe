/*
 * Table mapping dialog for DM7-to-Oracle transfers that keeps TableMappingDialog's behaviour but
 * opens the Oracle-target SQL editor instead.
 */
package com.norrolix.dts.plugin.dm7.oracle.gui.dialog;

import com.norrolix.dts.plugin.support.gui.dialog.EditSqlDialog;
import com.norrolix.dts.plugin.support.gui.dialog.TableMappingDialog;
import com.norrolix.dts.plugin.support.gui.dialog.ToOracleEditSqlDialog;

import org.eclipse.swt.widgets.Shell;

/**
 * DM7的表迁移界面
 * 
 */
public class Dm7OracleTableMappingDialog extends TableMappingDialog {

	public Dm7OracleTableMappingDialog(Shell parent) {
		super(parent);
	}

	@Override
	protected EditSqlDialog openEditSqlDialog() {
		// The editor is parented to this dialog's shell and receives the inherited transformer
		// field.
		return new ToOracleEditSqlDialog(getShell(), transformer);
	}

}
