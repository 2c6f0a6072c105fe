/*
 * Base dialog for this plugin, whose constructor adds resize and maximize to the shell style
 * reported by the parent dialog class, so subclasses open as resizable windows.
 */
package com.norrolix.dts.plugin.support.gui.dialog;

import com.norrolix.common.gui.dialog.AbstractDialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

public class BaseDtsDialog extends AbstractDialog {

    /**
     * <p>
     * Title:构造函数
     * </p>
     *
     * @param parent
     */
    public BaseDtsDialog(Shell parent) {
        super(parent);
        //允许调整窗体大小并可最大化
        setShellStyle(super.getShellStyle()
                | SWT.RESIZE | SWT.MAX);

    }

}
