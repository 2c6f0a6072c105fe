/*
 * Object page whose tables and views both use ToExcelTableMappingDialog. Destination objects
 * created for tables take the catalog and schema of their source table.
 */
package com.norrolix.dts.plugin.dm7.excel.gui.wizard;

import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.ItemType;
import com.norrolix.dts.core.model.TransformItem;
import com.norrolix.dts.core.model.TransformObject;
import com.norrolix.dts.plugin.dm7.excel.gui.dialog.ToExcelTableMappingDialog;
import com.norrolix.dts.plugin.support.gui.dialog.MappingDialog;
import com.norrolix.dts.plugin.support.gui.wizard.BaseTransformObjectPage;

import org.eclipse.swt.widgets.Composite;

public class TransformObjectPage extends BaseTransformObjectPage {

    @Override
    protected MappingDialog createTableMappingDialog(TransformItem ti) {
        // Tables and views get the same Excel mapping dialog, and the item argument is not used.
        return new ToExcelTableMappingDialog(this.getShell());
    }

    @Override
    protected MappingDialog createViewMappingDialog(TransformItem ti) {
        return new ToExcelTableMappingDialog(this.getShell());
    }

    @Override
    protected TransformObject createDestObject(BaseItem item) {
        TransformObject destTable = super.createDestObject(item);
        // The base may return null, which is passed through. Only TABLE items are renamed here, so
        // other item types keep the names the base gave them.
        if (destTable != null && item.getItemType() == ItemType.TABLE) {
            destTable.setCatalogName(item.getSourceTable().getCatalogName());
            destTable.setSchemaName(item.getSourceTable().getSchemaName());
        }
        return destTable;
    }

    public void lazyCreateControl(Composite parent) {
        super.lazyCreateControl(parent);
    }

    public void afterCurrentPageShow() {
        super.afterCurrentPageShow();
    }

    protected void fillPage() {
        super.fillPage();

    }
}
