/*
 * Procedure mapping dialog for this plugin, with all behaviour inherited from
 * DmProcedureMappingDialog; only the parent shell is forwarded.
 */
package com.norrolix.dts.plugin.oracle.dm7.gui.dialog;

import com.norrolix.dts.plugin.support.gui.dialog.DmProcedureMappingDialog;

import org.eclipse.swt.widgets.Shell;

/**
 * 配置函数、存储过程、触发器迁移的对话框
 */
public class OracleDm7ProcedureMappingDialog extends DmProcedureMappingDialog {

    public OracleDm7ProcedureMappingDialog(Shell parent) {
        super(parent);
    }

}
