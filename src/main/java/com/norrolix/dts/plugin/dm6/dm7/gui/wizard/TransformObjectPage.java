/*
 * Supplies the mapping dialog for each object kind on the transform object page. Tables get the
 * pair-specific Dm6Dm7TableMappingDialog; views, sequences and procedures get shared Dm dialogs;
 * packages get the generic PackageMappingDialog. Every factory ignores its TransformItem and
 * builds a new dialog on the page's shell on each call.
 */
package com.norrolix.dts.plugin.dm6.dm7.gui.wizard;

import com.norrolix.dts.core.model.TransformItem;
import com.norrolix.dts.plugin.dm6.dm7.gui.dialog.Dm6Dm7TableMappingDialog;
import com.norrolix.dts.plugin.support.gui.dialog.DmProcedureMappingDialog;
import com.norrolix.dts.plugin.support.gui.dialog.DmSequenceMappingDialog;
import com.norrolix.dts.plugin.support.gui.dialog.DmViewMappingDialog;
import com.norrolix.dts.plugin.support.gui.dialog.MappingDialog;
import com.norrolix.dts.plugin.support.gui.dialog.PackageMappingDialog;
import com.norrolix.dts.plugin.support.gui.wizard.ToDm7TransformObjectPage;

public class TransformObjectPage extends ToDm7TransformObjectPage {

	@Override
	protected MappingDialog createTableMappingDialog(TransformItem transformItem) {
		// The only dialog specific to this pair; password support is turned off in it.
		return new Dm6Dm7TableMappingDialog(getShell());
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
