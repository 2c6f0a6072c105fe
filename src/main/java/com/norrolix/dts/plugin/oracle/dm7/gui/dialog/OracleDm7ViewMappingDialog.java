/*
 * View mapping dialog for this plugin. Its one override only calls the parent, so auto-generate
 * behaves exactly as in ViewMappingDialog.
 */
package com.norrolix.dts.plugin.oracle.dm7.gui.dialog;

import com.norrolix.dts.plugin.support.gui.dialog.ViewMappingDialog;

import org.eclipse.swt.widgets.Shell;

/**
 * 配置视图迁移的对话框
 *
 */
public class OracleDm7ViewMappingDialog extends ViewMappingDialog {

    public OracleDm7ViewMappingDialog(Shell parent) {
        super(parent);
    }

    @Override
    protected void autoGenerateButtonClicked() {
        super.autoGenerateButtonClicked();
    }
}
