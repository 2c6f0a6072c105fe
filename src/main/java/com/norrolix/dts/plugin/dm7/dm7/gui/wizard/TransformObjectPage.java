/*
 * Supplies the transform wizard's object-mapping page with one mapping dialog per object kind:
 * tables, views, sequences, procedures, classes and types. Each factory builds a new dialog on the
 * page's shell on every call and never reads its TransformItem argument, so a returned dialog
 * carries no item state of its own.
 */
package com.norrolix.dts.plugin.dm7.dm7.gui.wizard;

import com.norrolix.dts.core.model.TransformItem;
import com.norrolix.dts.plugin.dm7.dm7.gui.dialog.Dm7Dm7TableMappingDialog;
import com.norrolix.dts.plugin.support.gui.dialog.Dm7ViewMappingDialog;
import com.norrolix.dts.plugin.support.gui.dialog.DmClassMappingDialog;
import com.norrolix.dts.plugin.support.gui.dialog.DmProcedureMappingDialog;
import com.norrolix.dts.plugin.support.gui.dialog.DmSequenceMappingDialog;
import com.norrolix.dts.plugin.support.gui.dialog.DmTypeMappingDialog;
import com.norrolix.dts.plugin.support.gui.dialog.MappingDialog;
import com.norrolix.dts.plugin.support.gui.wizard.ToDm7TransformObjectPage;

public class TransformObjectPage extends ToDm7TransformObjectPage {

    @Override
    protected MappingDialog createTableMappingDialog(TransformItem transformItem) {
        // Only the table dialog comes from this plugin's own dialog package; the other five come
        // from the shared support package and are not specific to this source and destination
        // pairing.
        return new Dm7Dm7TableMappingDialog(getShell());
    }

    @Override
    protected MappingDialog createViewMappingDialog(TransformItem transformItem) {
        return new Dm7ViewMappingDialog(getShell());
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
    protected MappingDialog createClassMappingDialog(TransformItem transformItem) {
        return new DmClassMappingDialog(getShell());
    }

    @Override
    protected MappingDialog createTypeMappingDialog(TransformItem transformItem) {
        return new DmTypeMappingDialog(getShell());
    }
}
