/*
 * Subclass of EditSqlDialog that adds no behaviour; its constructor just hands the shell and
 * transformer to the superclass.
 */
package com.norrolix.dts.plugin.support.gui.dialog;

import com.norrolix.dts.core.transformer.ITransformer;

import org.eclipse.swt.widgets.Shell;

/**
 * 修改SQL对话框
 */
public class ToOracleEditSqlDialog extends EditSqlDialog {
    public ToOracleEditSqlDialog(Shell shell, ITransformer transformer) {
        super(shell, transformer);
    }
}
