/*
 * Strategy page that embeds a ParameterOptionsDialog as the strategy panel for a transfer item.
 * createStrategyComp builds the dialog's area inside the given composite and binds it to an item.
 * initStrategyComp rebinds it to another item and re-initializes it, and the check and fill
 * methods delegate to the dialog.
 */
package com.norrolix.dts.plugin.dm7.excel.gui.wizard;

import com.norrolix.common.gui.dialog.AbstractDialog;
import com.norrolix.dts.core.model.TransformItem;
import com.norrolix.dts.plugin.support.gui.dialog.ParameterOptionsDialog;
import com.norrolix.dts.plugin.support.gui.wizard.BaseTransformStrategyPage;

import org.eclipse.swt.widgets.Composite;

public class TransformStrategyPage extends BaseTransformStrategyPage {


    @Override
    protected AbstractDialog createStrategyComp(Composite strategyComposite, TransformItem item) {
        ParameterOptionsDialog parameterOptionsDialog = new ParameterOptionsDialog(getShell(), getPluginer());
        parameterOptionsDialog.setTransformItem(item);
        // The dialog area is built into the page's composite rather than opened as a separate
        // window.
        parameterOptionsDialog.createDialogArea(strategyComposite);
        return parameterOptionsDialog;
    }

    public void initStrategyComp(AbstractDialog dlg, TransformItem item) {
        ((ParameterOptionsDialog) dlg).setTransformItem(item);
        ((ParameterOptionsDialog) dlg).init();
    }

    @Override
    public boolean checkStrategyComp(AbstractDialog dlg) {
        return ((ParameterOptionsDialog) dlg).check();
    }

    @Override
    public void fillStrategyComp(AbstractDialog dlg) {
        ((ParameterOptionsDialog) dlg).fill();
    }
}
