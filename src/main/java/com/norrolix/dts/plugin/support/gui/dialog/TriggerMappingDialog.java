/*
 * Edits the mapping for a trigger. Encrypted source triggers get placeholder text instead of a
 * generated definition. The destination definition comes from the dialect adapter.
 */
package com.norrolix.dts.plugin.support.gui.dialog;

import com.norrolix.dts.Globals;

import org.eclipse.swt.widgets.Shell;

/**
 * 触发器映射对话框
 * 
 *
 */
public class TriggerMappingDialog extends DefinitionMappingDialog {

	/**
	 * @param parent
	 */
	public TriggerMappingDialog(Shell parent) {
		super(parent);
	}

	@Override
	protected String getHelpContextID() {
		return "com.norrolix.dts.TriggerMappingDialog";
	}
	
	@Override
	protected String autoGenerate() {
		// Encrypted source text cannot be converted, so the placeholder is returned instead.
		if (mappingTransformItem.getSourceTrigger().isEncrypt()) {
			return Globals.ENCRYPTED_TEXT;
		}
        return super.autoGenerate();
	}

	@Override
	protected String getDestDefinition() {
		// The last argument is passed as null.
		return transformer.getDialectAdapter().getDestTriggerDefinition(mappingTransformItem, mappingTransformItem.getSourceTrigger(), mappingTransformItem.getDestTrigger(), null);
	}
}
