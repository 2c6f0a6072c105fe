/*
 * Gives the object-mapping page one mapping dialog per object kind. Tables get
 * ToDm6TableMappingDialog, views, sequences and procedures get their Dm dialogs, and packages get
 * PackageMappingDialog. Each factory builds a new dialog on the page's shell and ignores its
 * TransformItem argument, so the dialog chosen depends only on the object kind.
 */
package com.norrolix.dts.plugin.dm7.dm6.gui.wizard;

import com.norrolix.dts.core.model.TransformItem;
import com.norrolix.dts.plugin.support.gui.dialog.DmProcedureMappingDialog;
import com.norrolix.dts.plugin.support.gui.dialog.DmSequenceMappingDialog;
import com.norrolix.dts.plugin.support.gui.dialog.DmViewMappingDialog;
import com.norrolix.dts.plugin.support.gui.dialog.MappingDialog;
import com.norrolix.dts.plugin.support.gui.dialog.PackageMappingDialog;
import com.norrolix.dts.plugin.support.gui.dialog.ToDm6TableMappingDialog;
import com.norrolix.dts.plugin.support.gui.wizard.BaseTransformObjectPage;

/**
 * 表映射.
 *
 */
public class TransformObjectPage extends BaseTransformObjectPage {

    @Override
    protected MappingDialog createTableMappingDialog(TransformItem transformItem) {
        // Table mapping is the only dialog here that is specific to a DM6 destination.
        return new ToDm6TableMappingDialog(getShell());
    }

    @Override
    protected MappingDialog createViewMappingDialog(TransformItem transformItem) {
        return new DmViewMappingDialog(getShell());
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
    protected MappingDialog createPackageMappingDialog(TransformItem transformItem) {
        return new PackageMappingDialog(getShell());
    }
}
