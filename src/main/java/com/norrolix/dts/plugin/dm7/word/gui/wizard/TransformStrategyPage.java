/*
 * Strategy page whose per-item options panel is a ParameterOptionsDialog drawn into the given
 * composite instead of opened as its own window. The base page drives it through init, check and
 * fill. Each of those hooks casts the dialog back, so they work only with dialogs made by
 * createStrategyComp.
 */
package com.norrolix.dts.plugin.dm7.word.gui.wizard;

import com.norrolix.common.gui.dialog.AbstractDialog;
import com.norrolix.dts.core.model.TransformItem;
import com.norrolix.dts.plugin.support.gui.dialog.ParameterOptionsDialog;
import com.norrolix.dts.plugin.support.gui.wizard.BaseTransformStrategyPage;

import org.eclipse.swt.widgets.Composite;

public class TransformStrategyPage extends BaseTransformStrategyPage {

    @Override
    protected AbstractDialog createStrategyComp(Composite strategyComposite, TransformItem item) {
        ParameterOptionsDialog parameterOptionsDialog = new ParameterOptionsDialog(getShell(), this.getPluginer());
        parameterOptionsDialog.setTransformItem(item);
        parameterOptionsDialog.createDialogArea(strategyComposite);
        return parameterOptionsDialog;
    }

    /**
     * The item is set again before init, so the panel shows the item passed here even if it
     * differs from the one used at creation.
     */
    @Override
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
