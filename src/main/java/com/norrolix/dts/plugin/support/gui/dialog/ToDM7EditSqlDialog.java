/*
 * Edit-SQL dialog variant that hands its shell and transformer straight to EditSqlDialog and adds
 * nothing else.
 */
package com.norrolix.dts.plugin.support.gui.dialog;

import com.norrolix.dts.core.transformer.ITransformer;

import org.eclipse.swt.widgets.Shell;

/**
 * 编辑 SQL 对话框
 */
public class ToDM7EditSqlDialog extends EditSqlDialog {

    public ToDM7EditSqlDialog(Shell shell, ITransformer transformer) {
        super(shell, transformer);
    }

}
