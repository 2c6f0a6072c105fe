/*
 * Chooses which mapping dialog the object page opens for each kind of item. Non-query tables use
 * the SQL Server to DM7 table dialog, procedures use the plugin's procedure dialog, types use the
 * DM type dialog, and triggers and query items keep the inherited choice. Each call builds a new
 * dialog on the page's shell.
 */
package com.norrolix.dts.plugin.sqlserver.dm7.gui.wizard;

import com.norrolix.dts.core.model.ItemType;
import com.norrolix.dts.core.model.TransformItem;
import com.norrolix.dts.plugin.sqlserver.dm7.gui.dialog.SQLServerDm7ProcedureMappingDialog;
import com.norrolix.dts.plugin.sqlserver.dm7.gui.dialog.SQLServerDm7TableMappingDialog;
import com.norrolix.dts.plugin.support.gui.dialog.DmTypeMappingDialog;
import com.norrolix.dts.plugin.support.gui.dialog.MappingDialog;
import com.norrolix.dts.plugin.support.gui.wizard.ToDm7TransformObjectPage;

public class TransformObjectPage extends ToDm7TransformObjectPage {

    @Override
    protected MappingDialog createTableMappingDialog(TransformItem transItem) {
        // Only query items skip the plugin dialog and go to the base page's table mapping dialog.
        if (transItem.getItemType() != ItemType.QUERY) {
            return new SQLServerDm7TableMappingDialog(getShell());
        }
        return super.createTableMappingDialog(transItem);
    }

    @Override
    protected MappingDialog createProcedureMappingDialog(TransformItem transItem) {
        // The item is ignored, so every procedure gets the same dialog type.
        return new SQLServerDm7ProcedureMappingDialog(getShell());
    }

    @Override
    protected MappingDialog createTriggerMappingDialog(TransformItem transItem) {
        // Only delegates, so trigger mapping stays exactly as inherited.
        return super.createTriggerMappingDialog(transItem);
    }

    @Override
    protected MappingDialog createTypeMappingDialog(TransformItem transItem) {
        // Unlike tables and procedures, types use the shared DM dialog and not a plugin-specific
        // one.
        return new DmTypeMappingDialog(getShell());
    }
}
