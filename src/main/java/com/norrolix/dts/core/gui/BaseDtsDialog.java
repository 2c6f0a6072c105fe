/*
 * Base dialog whose shell adds resizing and a maximize control to the style inherited from
 * AbstractDialog.
 */
package com.norrolix.dts.core.gui;

import com.norrolix.common.gui.dialog.AbstractDialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

public class BaseDtsDialog extends AbstractDialog {

    public BaseDtsDialog(Shell parent) {
        super(parent);
        setShellStyle(super.getShellStyle() | SWT.RESIZE | SWT.MAX);
    }
}
