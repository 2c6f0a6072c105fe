/*
 * View mapping dialog whose overrides all just call the ViewMappingDialog versions, so it behaves
 * the same as its parent.
 */
package com.norrolix.dts.plugin.support.gui.dialog;

import org.eclipse.swt.widgets.Shell;

public class DmViewMappingDialog extends ViewMappingDialog {

    public DmViewMappingDialog(Shell parent) {
        super(parent);
    }

    @Override
    protected void autoGenerateButtonClicked() {
        super.autoGenerateButtonClicked();
    }

    @Override
    protected void sqlTextModified() {
        super.sqlTextModified();
    }

    @Override
    public void initDialog() {
        super.initDialog();
    }
}
