/*
 * Reuses the text-file to DM7 transformer as is, overriding only the plugin id, the source type
 * reported as CSV, and the wizard class name.
 */
package com.norrolix.dts.plugin.csv.dm7.transformer;

import com.norrolix.dts.core.model.DataSourceType;
import com.norrolix.dts.core.model.PluginId;

public class Transformer extends com.norrolix.dts.plugin.txt.dm7.transformer.Transformer {
    private static final String WIZARD_CLASS = "com.norrolix.dts.plugin.csv.dm7.gui.wizard.TransformWizard";

    @Override
    public int getId() {
        return PluginId.CSV_DM7;
    }

    @Override
    public int getSourceType() {
        return DataSourceType.CSV;
    }

    @Override
    public String getWizard() {
        return WIZARD_CLASS;
    }

}
