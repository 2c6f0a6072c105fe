/*
 * Object selection page that swaps in source-specific mapping dialogs. Procedures always get the
 * procedure mapping dialog, and tables get the local table mapping dialog unless the item is a
 * query.
 */
package com.norrolix.dts.plugin.db2.dm7.gui.wizard;

import com.norrolix.dts.core.model.ItemType;
import com.norrolix.dts.core.model.TransformItem;
import com.norrolix.dts.plugin.db2.dm7.gui.wizard.dialog.DB2DM7TableMappingDialog;
import com.norrolix.dts.plugin.db2.dm7.gui.wizard.dialog.DB2Dm7ProcedureMappingDialog;
import com.norrolix.dts.plugin.support.gui.dialog.MappingDialog;
import com.norrolix.dts.plugin.support.gui.wizard.ToDm7TransformObjectPage;

/**
 * 数据迁移对象选择页面
 */
public class TransformObjectPage extends ToDm7TransformObjectPage {


    @Override
    protected MappingDialog createProcedureMappingDialog(TransformItem transformItem) {
        return new DB2Dm7ProcedureMappingDialog(getShell());
    }

    @Override
    protected MappingDialog createTableMappingDialog(TransformItem transformItem) {
        // QUERY items keep the inherited dialog. Every other item type gets a new
        // DB2DM7TableMappingDialog on the page's shell on each call.
        if (transformItem.getItemType() != ItemType.QUERY) {
            return new DB2DM7TableMappingDialog(getShell());
        } else {
            return super.createTableMappingDialog(transformItem);
        }
    }
}
