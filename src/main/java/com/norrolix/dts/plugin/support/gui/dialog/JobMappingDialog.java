/*
 * Mapping dialog for jobs: the destination definition comes from the dialect adapter, built from
 * the source and destination job of the current mapping item.
 */
package com.norrolix.dts.plugin.support.gui.dialog;

import org.eclipse.swt.widgets.Shell;

public class JobMappingDialog extends DefinitionMappingDialog {

	public JobMappingDialog(Shell parent) {
		super(parent);
	}

	@Override
	protected String getDestDefinition() {
		return transformer.getDialectAdapter().getDestJobDefinition(mappingTransformItem.getSourceJob(), mappingTransformItem.getDestJob());
	}
}
