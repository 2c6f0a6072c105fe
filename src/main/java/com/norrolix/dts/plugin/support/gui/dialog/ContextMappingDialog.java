/*
 * Shows a context definition mapping, supplying the destination definition that the dialect
 * adapter derives from the item's source and destination contexts.
 */
package com.norrolix.dts.plugin.support.gui.dialog;

import org.eclipse.swt.widgets.Shell;

public class ContextMappingDialog extends DefinitionMappingDialog {
	public ContextMappingDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected String getDestDefinition() {
		return transformer.getDialectAdapter().getDestContextDefinition(mappingTransformItem.getSourceContext(), mappingTransformItem.getDestContext());
	}
}
