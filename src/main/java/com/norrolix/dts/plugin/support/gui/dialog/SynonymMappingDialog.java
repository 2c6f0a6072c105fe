/*
 * Synonym form of the definition mapping dialog: it gives its own help context id and builds the
 * destination definition from the mapping item's source and destination synonyms through the
 * transformer's dialect adapter.
 */
package com.norrolix.dts.plugin.support.gui.dialog;

import org.eclipse.swt.widgets.Shell;
import com.norrolix.dts.core.model.ItemType;

public class SynonymMappingDialog extends DefinitionMappingDialog {

	public SynonymMappingDialog(Shell parent) {
		super(parent);
	}

	@Override
	protected String getHelpContextID() {
		return "com.norrolix.dts.SynonymMappingDialog";
	}

	@Override
	protected String getDestDefinition() {
		return transformer.getDialectAdapter().getDestSynonymDefinition(mappingTransformItem,
				mappingTransformItem.getSourceSynonym(), mappingTransformItem.getDestSynonym());
	}

	@Override
	protected void afterCreate() {
		// Both branches call the inherited afterCreate, so public and other synonyms are set up
		// the same way.
		if (mappingTransformItem.getItemType() != ItemType.SYNONYM_PUBLIC) {
			super.afterCreate();
			return;
		}
		super.afterCreate();
	}
}
