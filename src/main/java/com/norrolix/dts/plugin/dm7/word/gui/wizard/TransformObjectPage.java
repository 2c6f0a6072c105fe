/*
 * Object page that opens the Word table mapping dialog for both tables and views, whatever item is
 * passed in. Destination objects come from the superclass and are adjusted only for table items.
 */
package com.norrolix.dts.plugin.dm7.word.gui.wizard;

import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.ItemType;
import com.norrolix.dts.core.model.TransformItem;
import com.norrolix.dts.core.model.TransformObject;
import com.norrolix.dts.plugin.dm7.word.gui.dialog.ToWordTableMappingDialog;
import com.norrolix.dts.plugin.support.gui.dialog.MappingDialog;
import com.norrolix.dts.plugin.support.gui.wizard.BaseTransformObjectPage;

public class TransformObjectPage extends BaseTransformObjectPage {
    protected MappingDialog createTableMappingDialog(TransformItem transformItem) {
        return new ToWordTableMappingDialog(this.getShell());
    }

    protected MappingDialog createViewMappingDialog(TransformItem transformItem) {
        return new ToWordTableMappingDialog(this.getShell());
    }

    protected TransformObject createDestObject(BaseItem transformItem) {
        TransformObject destTable = super.createDestObject(transformItem);
        // For a non-null table result, the destination takes the source table's catalog and schema
        // names. Views and null results are returned unchanged.
        if (destTable != null && transformItem.getItemType() == ItemType.TABLE) {
            destTable.setCatalogName(transformItem.getSourceTable().getCatalogName());
            destTable.setSchemaName(transformItem.getSourceTable().getSchemaName());
        }

        return destTable;
    }
}
