package com.norrolix.dts.plugin.csv.dm7.transformer;

/**
 * Text-file transformer reused; only the id, source type 20 and wizard differ.
 */
public class Transformer extends com.norrolix.dts.plugin.txt.dm7.transformer.Transformer {
    private static final String WIZARD_CLASS = "com.norrolix.dts.plugin.csv.dm7.gui.wizard.TransformWizard";

    @Override
    public int getId() {
        return 10007;
    }

    @Override
    public int getSourceType() {
        return 20;
    }

    @Override
    public String getWizard() {
        return WIZARD_CLASS;
    }

}
