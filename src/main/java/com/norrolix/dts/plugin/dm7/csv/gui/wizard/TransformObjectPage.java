/*
 * Object-selection page that reuses the text-file page. Both table and view mapping open the CSV
 * mapping dialog.
 */
package com.norrolix.dts.plugin.dm7.csv.gui.wizard;

import com.norrolix.dts.core.model.TransformItem;
import com.norrolix.dts.plugin.dm7.csv.gui.dialog.ToCsvFileTableMappingDialog;
import com.norrolix.dts.plugin.support.gui.dialog.MappingDialog;

public class TransformObjectPage extends com.norrolix.dts.plugin.dm7.txt.gui.wizard.TransformObjectPage {

    @Override
    protected MappingDialog createTableMappingDialog(TransformItem transformItem) {
        // The transform item is not used. Tables and views both get the same CSV dialog bound to
        // this page's shell.
        return new ToCsvFileTableMappingDialog(getShell());
    }

    @Override
    protected MappingDialog createViewMappingDialog(TransformItem transformItem) {
        return new ToCsvFileTableMappingDialog(getShell());
    }

}
