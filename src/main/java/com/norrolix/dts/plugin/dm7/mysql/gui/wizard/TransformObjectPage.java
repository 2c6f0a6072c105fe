/*
 * Object selection page for DM7-to-MySQL transfers: non-query items get the DM7-MySQL mapping
 * dialog, and every destination object built by the base page has its catalog name cleared.
 */
package com.norrolix.dts.plugin.dm7.mysql.gui.wizard;

import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.ItemType;
import com.norrolix.dts.core.model.TransformItem;
import com.norrolix.dts.core.model.TransformObject;
import com.norrolix.dts.plugin.dm7.mysql.gui.dialog.Dm7MysqlTableMappingDialog;
import com.norrolix.dts.plugin.support.gui.dialog.MappingDialog;
import com.norrolix.dts.plugin.support.gui.wizard.BaseTransformObjectPage;

/**
 * Mysql对象选择Page
 * 目标对象不带catalog
 */
public class TransformObjectPage extends BaseTransformObjectPage
{
    @Override
    protected MappingDialog createTableMappingDialog(TransformItem transformItem)
    {
        // Query items keep the base page's mapping dialog.
        if (transformItem.getItemType() != ItemType.QUERY)
        {
            return new Dm7MysqlTableMappingDialog(getShell());
        }

        return super.createTableMappingDialog(transformItem);
    }

    @Override
    protected TransformObject createDestObject(BaseItem item)
    {
        TransformObject dest = super.createDestObject(item);
        // The base may return null; then nothing is changed and null is returned.
        if (dest != null)
        {
            dest.setCatalogName("");
        }
        return dest;
    }

}
