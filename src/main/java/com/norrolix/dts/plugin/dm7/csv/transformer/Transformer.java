/*
 * Text-file transformer that differs only in plugin id, wizard class, category and destination
 * type, which is CSV. Everything else is inherited unchanged.
 */
package com.norrolix.dts.plugin.dm7.csv.transformer;

import com.norrolix.dts.core.model.Category;
import com.norrolix.dts.core.model.DataSourceType;
import com.norrolix.dts.core.model.PluginId;

public class Transformer extends com.norrolix.dts.plugin.dm7.txt.transformer.Transformer {

	private static final String WIZARD_CLASS = "com.norrolix.dts.plugin.dm7.csv.gui.wizard.TransformWizard";

	@Override
	public int getId() {
		return PluginId.DM7_CSV;
	}

	@Override
	public String getWizard() {
		return WIZARD_CLASS;
	}

	@Override
	public Category getCategory() {
		return DM_TO_FILE;
	}

	@Override
	public int getDestType() {
		return DataSourceType.CSV;
	}
}
