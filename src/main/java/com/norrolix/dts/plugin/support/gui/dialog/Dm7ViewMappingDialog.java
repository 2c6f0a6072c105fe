/*
 * Dialog that behaves exactly as DmViewMappingDialog does. Each of its four overrides only calls
 * the superclass method of the same name, passing the same arguments and returning its result.
 */
package com.norrolix.dts.plugin.support.gui.dialog;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class Dm7ViewMappingDialog extends DmViewMappingDialog
{
    public Dm7ViewMappingDialog(Shell parent)
    {
        super(parent);
    }

    protected void autoGenerateButtonClicked()
    {
        super.autoGenerateButtonClicked();
    }

    protected void sqlTextModified()
    {
        super.sqlTextModified();
    }

    public Composite createStrategyArea(Composite parent)
    {
        return super.createStrategyArea(parent);
    }

    public void initDialog()
    {
        super.initDialog();
    }
}
