/*
 * Table mapping dialog for the Access-to-DM7 plugin; it adds nothing to ToDm7TableMappingDialog
 * and only passes the parent shell on.
 */
package com.norrolix.dts.plugin.access.dm7.gui.dialog;

import com.norrolix.dts.plugin.support.gui.dialog.ToDm7TableMappingDialog;

import org.eclipse.swt.widgets.Shell;

/**
 * 对象映射对话框
 */

public class AccessDm7TableMappingDialog extends ToDm7TableMappingDialog {

    /**
     * 构造函数
     *
     * @param parent 父级窗体
     */
    public AccessDm7TableMappingDialog(Shell parent) {
        super(parent);
    }

}
