/*
 * Object-selection page of the dm6 wizard that decides which mapping dialog opens for each kind of
 * object. Tables use the dm6-specific table dialog, while views, sequences and procedures use the
 * DM dialogs and packages the generic package dialog.
 */
package com.norrolix.dts.plugin.dm6.dm6.gui.wizard;

import com.norrolix.dts.core.model.TransformItem;
import com.norrolix.dts.plugin.support.gui.dialog.DmProcedureMappingDialog;
import com.norrolix.dts.plugin.support.gui.dialog.DmSequenceMappingDialog;
import com.norrolix.dts.plugin.support.gui.dialog.DmViewMappingDialog;
import com.norrolix.dts.plugin.support.gui.dialog.MappingDialog;
import com.norrolix.dts.plugin.support.gui.dialog.PackageMappingDialog;
import com.norrolix.dts.plugin.support.gui.dialog.ToDm6TableMappingDialog;
import com.norrolix.dts.plugin.support.gui.wizard.BaseTransformObjectPage;

public class TransformObjectPage extends BaseTransformObjectPage {
	@Override
	protected MappingDialog createTableMappingDialog(TransformItem transformItem) {
		// Every factory here ignores transformItem and builds a new dialog parented to this page's
		// shell on each call, so all items of one kind get the same dialog type.
		return new ToDm6TableMappingDialog(getShell());
	}

	@Override
	protected MappingDialog createViewMappingDialog(TransformItem transformItem) {
		return new DmViewMappingDialog(getShell());
	}

	@Override
	protected MappingDialog createSequenceMappingDialog(TransformItem transformItem) {
		return new DmSequenceMappingDialog(getShell());
	}

	@Override
	protected MappingDialog createProcedureMappingDialog(TransformItem transformItem) {
		return new DmProcedureMappingDialog(getShell());
	}

	@Override
	protected MappingDialog createPackageMappingDialog(TransformItem transformItem) {
		return new PackageMappingDialog(getShell());
	}
}
