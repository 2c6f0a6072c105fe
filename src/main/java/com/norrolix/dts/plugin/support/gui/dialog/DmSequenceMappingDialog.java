/*
 * Sequence mapping dialog that adds nothing to SequenceMappingDialog; it only passes the parent
 * shell on.
 */
package com.norrolix.dts.plugin.support.gui.dialog;

import org.eclipse.swt.widgets.Shell;

public final class DmSequenceMappingDialog extends SequenceMappingDialog {

    public DmSequenceMappingDialog(Shell parent) {
        super(parent);
    }
}
