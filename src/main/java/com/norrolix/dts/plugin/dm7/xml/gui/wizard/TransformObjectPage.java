/*
 * Supplies the mapping dialog that the base object page opens for each kind of object. Tables get
 * the XML dialog, which is resizable and has no database expressions or SQL editing. Views,
 * sequences, procedures, packages, classes and types use the shared DM dialogs. Each factory
 * builds a new dialog on this page's shell and ignores the item it is given.
 */
package com.norrolix.dts.plugin.dm7.xml.gui.wizard;

import com.norrolix.dts.core.model.TransformItem;
import com.norrolix.dts.plugin.dm7.xml.gui.dialog.DmXMLTableMappingDialog;
import com.norrolix.dts.plugin.support.gui.dialog.DmClassMappingDialog;
import com.norrolix.dts.plugin.support.gui.dialog.DmProcedureMappingDialog;
import com.norrolix.dts.plugin.support.gui.dialog.DmSequenceMappingDialog;
import com.norrolix.dts.plugin.support.gui.dialog.DmTypeMappingDialog;
import com.norrolix.dts.plugin.support.gui.dialog.DmViewMappingDialog;
import com.norrolix.dts.plugin.support.gui.dialog.MappingDialog;
import com.norrolix.dts.plugin.support.gui.dialog.PackageMappingDialog;
import com.norrolix.dts.plugin.support.gui.wizard.BaseTransformObjectPage;

import org.eclipse.swt.widgets.Composite;

public class TransformObjectPage extends BaseTransformObjectPage {
	@Override
	public void lazyCreateControl(Composite parent) {
		// Only delegates to the base class; no controls are added for this target.
		super.lazyCreateControl(parent);
	}

	@Override
	protected MappingDialog createTableMappingDialog(TransformItem transformItem) {
		// The table dialog is the only one specific to the XML target.
		return new DmXMLTableMappingDialog(getShell());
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
	
    @Override
    protected MappingDialog createClassMappingDialog(TransformItem transformItem) {
        return new DmClassMappingDialog(getShell());
    }
    
    @Override
    protected MappingDialog createTypeMappingDialog(TransformItem transformItem) {
        return new DmTypeMappingDialog(getShell());
    }
}
