/*
 * Table mapping dialog for this plugin, adding nothing to ToDm7TableMappingDialog beyond
 * forwarding the parent shell.
 */
package com.norrolix.dts.plugin.oracle.dm7.gui.dialog;

import com.norrolix.dts.plugin.support.gui.dialog.ToDm7TableMappingDialog;

import org.eclipse.swt.widgets.Shell;

/**
 * 配置模式/表迁移的对话框
 */
public class OracleDm7TableMappingDialog extends ToDm7TableMappingDialog {

    public OracleDm7TableMappingDialog(Shell parent) {
        super(parent);
    }

}
