/*
 * Mapping dialog for MView objects: the dialect adapter supplies the destination definition from
 * the mapping item's source and destination MView, and on auto-generate it first converts the
 * source MView into the mapping item.
 */
package com.norrolix.dts.plugin.support.gui.dialog;

import org.eclipse.swt.widgets.Shell;

public class MViewMappingDialog extends DefinitionMappingDialog {

	public MViewMappingDialog(Shell parent) {
		super(parent);
	}
	
	@Override
	protected String getHelpContextID(){
		// Reuses the sequence mapping help context.
		return "com.norrolix.dts.SequenceMappingDialog";
	}
	
	@Override
	protected void autoGenerateButtonClicked() {
		// The adapter conversion runs first, then the superclass's own auto-generate handling.
		transformer.getDialectAdapter().convertMView(mappingTransformItem,mappingTransformItem.getSourceMView(),
				mappingTransformItem.getDestMView());
		super.autoGenerateButtonClicked();
	}
	
	@Override
	protected void sqlTextModified() {
		super.sqlTextModified();
	}
	
	@Override
	protected String getDestDefinition() {
		return transformer.getDialectAdapter().getDestMViewDefinition(mappingTransformItem.getSourceMView(), mappingTransformItem.getDestMView());
	}
}
