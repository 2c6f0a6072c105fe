/*
 * Object selection page that chooses the Oracle-to-DM7 mapping dialog for each kind of object.
 * Each dialog is parented to the page's shell.
 */
package com.norrolix.dts.plugin.oracle.dm7.gui.wizard;

import com.norrolix.dts.core.model.ItemType;
import com.norrolix.dts.core.model.TransformItem;
import com.norrolix.dts.plugin.oracle.dm7.gui.dialog.OracleDm7ProcedureMappingDialog;
import com.norrolix.dts.plugin.oracle.dm7.gui.dialog.OracleDm7TableMappingDialog;
import com.norrolix.dts.plugin.oracle.dm7.gui.dialog.OracleDm7ViewMappingDialog;
import com.norrolix.dts.plugin.support.gui.dialog.DmTypeMappingDialog;
import com.norrolix.dts.plugin.support.gui.dialog.MappingDialog;
import com.norrolix.dts.plugin.support.gui.wizard.ToDm7TransformObjectPage;

/**
 * 迁移对象页
 */
public class TransformObjectPage extends ToDm7TransformObjectPage {

    @Override
    protected MappingDialog createViewMappingDialog(TransformItem transformItem) {
        return new OracleDm7ViewMappingDialog(getShell());
    }

    @Override
    protected MappingDialog createTypeMappingDialog(TransformItem transformItem) {
        // Types use the shared DmTypeMappingDialog directly, with no plugin subclass.
        return new DmTypeMappingDialog(getShell());
    }

    @Override
    protected MappingDialog createTableMappingDialog(TransformItem transformItem) {
        // QUERY items keep the base table dialog; every other item type gets the DM7 table mapping
        // dialog.
        if (transformItem.getItemType() != ItemType.QUERY) {
            return new OracleDm7TableMappingDialog(getShell());
        }
        return super.createTableMappingDialog(transformItem);
    }

    @Override
    protected MappingDialog createProcedureMappingDialog(TransformItem transformItem) {
        return new OracleDm7ProcedureMappingDialog(getShell());
    }

}
