/*
 * Object selection page for text output. Every table or view opens the text file mapping dialog,
 * and destination tables keep the source catalog and schema. Before the next page is shown, it
 * checks that no two checked items write to the same file name.
 */
package com.norrolix.dts.plugin.dm7.txt.gui.wizard;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.ItemType;
import com.norrolix.dts.core.model.TransformItem;
import com.norrolix.dts.core.model.TransformObject;
import com.norrolix.dts.core.model.TxtTransformFile;
import com.norrolix.dts.plugin.dm7.txt.gui.dialog.ToTxtFileTableMappingDialog;
import com.norrolix.dts.plugin.support.gui.dialog.MappingDialog;
import com.norrolix.dts.plugin.support.gui.wizard.BaseTransformObjectPage;

import java.text.MessageFormat;

public class TransformObjectPage extends BaseTransformObjectPage {

    /**
     * Tables and views share the text file mapping dialog.
     */
    protected MappingDialog createTableMappingDialog(TransformItem transformItem) {
        return new ToTxtFileTableMappingDialog(getShell());
    }

    protected MappingDialog createViewMappingDialog(TransformItem transformItem) {
        return new ToTxtFileTableMappingDialog(getShell());
    }

    protected TransformObject createDestObject(BaseItem transformItem) {
        TransformObject destTable = super.createDestObject(transformItem);
        // Only tables copy the source catalog and schema onto the destination object; other types
        // keep what the superclass set.
        if (destTable != null && transformItem.getItemType() == ItemType.TABLE) {
            destTable.setCatalogName(transformItem.getSourceTable().getCatalogName());
            destTable.setSchemaName(transformItem.getSourceTable().getSchemaName());
        }
        return destTable;
    }

    /**
     * Compares every pair of checked items once, i against each later j. Items without a transform
     * file are skipped. Names are compared without case, so "Emp.txt" and "emp.TXT" clash, and the
     * first clash found is reported with both source table names. The superclass check runs only
     * if no pair clashes.
     */
    @Override
    public boolean beforeNextPageShow() {
        int len = totalItems.size();
        for (int i = 0; i < len; i++) {
            TransformItem transformItem1 = (TransformItem) totalItems.get(i);
            // 未被选中的表对象不做配置检查
            if (!transformItem1.isChecked()) {
                continue;
            }
            TxtTransformFile txtTransformFile1 = (TxtTransformFile) transformItem1.getTransformFile();
            for (int j = i + 1; j < len; j++) {
                TransformItem transformItem2 = (TransformItem) totalItems.get(j);
                // 未被选中的表对象不做配置检查
                if (!transformItem2.isChecked()) {
                    continue;
                }
                TxtTransformFile txtTransformFile2 = (TxtTransformFile) transformItem2.getTransformFile();
                // 检查txt文件名是否重名
                if (txtTransformFile1 != null && txtTransformFile2 != null
                        && txtTransformFile1.getDtsFileName().equalsIgnoreCase(txtTransformFile2.getDtsFileName())) {
                    SimpleMessageDialog
                            .openError(getShell(),
                                    MessageFormat.format(Messages
                                                    .getMessage("error.destfilenameexist"),
                                            transformItem1.getSourceTable().getName(),
                                            transformItem2.getSourceTable().getName()));
                    return false;
                }
            }
        }
        return super.beforeNextPageShow();
    }
}
