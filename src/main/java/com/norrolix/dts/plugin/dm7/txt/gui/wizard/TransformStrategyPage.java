/*
 * Strategy page whose option area is a file format panel above a parameter options panel, both
 * bound to the selected TransformItem. The base page calls createStrategyComp once, then
 * initStrategyComp for each selection, checkStrategyComp to validate and fillStrategyComp to write
 * back. Both panels live in fields, so later calls use them instead of the dialog passed in.
 */
package com.norrolix.dts.plugin.dm7.txt.gui.wizard;

import com.norrolix.common.gui.dialog.AbstractDialog;
import com.norrolix.dts.core.model.TransformItem;
import com.norrolix.dts.core.model.TxtTransformFile;
import com.norrolix.dts.plugin.dm7.txt.gui.dialog.FileFormatDialog;
import com.norrolix.dts.plugin.support.gui.dialog.ParameterOptionsDialog;
import com.norrolix.dts.plugin.support.gui.wizard.BaseTransformStrategyPage;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class TransformStrategyPage extends BaseTransformStrategyPage {

    /**
     * Embedded format panel, created in createStrategyComp and reused by the later calls.
     */
    FileFormatDialog filFormatDialog;

    /**
     * Embedded parameter panel; it is also the dialog handed back to the base page.
     */
    ParameterOptionsDialog parameterOptionsDialog;

    /**
     * Builds a three-column root holding two full-width rows: the file format options, and the
     * parameter options that take the spare height. Both panels are created with createOption
     * methods rather than opened as dialogs.
     */
    protected AbstractDialog createStrategyComp(Composite strategyComposite, TransformItem item) {
        Composite rootComposite = new Composite(strategyComposite, SWT.NONE);
        rootComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
        GridLayout gridLayout = new GridLayout(3, false);
        gridLayout.horizontalSpacing = 10;
        gridLayout.verticalSpacing = 0;
        gridLayout.marginWidth = 10;
        gridLayout.marginHeight = 0;
        rootComposite.setLayout(gridLayout);

        // 文件格式面板
        Composite composite = new Composite(rootComposite, SWT.NONE);
        gridLayout = new GridLayout(3, false);
        gridLayout.horizontalSpacing = 0;
        gridLayout.verticalSpacing = 10;
        gridLayout.marginWidth = 15;
        gridLayout.marginHeight = 0;
        composite.setLayout(gridLayout);
        GridData gd = new GridData(SWT.FILL,
                SWT.FILL, true, false, 3, 1);
        composite.setLayoutData(gd);

        // Subclass whose only change is returning true from checkButtonInNewLine, for the narrower
        // embedded layout.
        filFormatDialog = new FileFormatDialog(getShell(), true){
            protected boolean checkButtonInNewLine() {
                return true;
            }
        };
        filFormatDialog.setTransformFile((TxtTransformFile) item.getTransformFile());
        filFormatDialog.setTransformItem(item);
        filFormatDialog.createOptionCmp(composite);

        composite = new Composite(rootComposite, SWT.NONE);
        gridLayout = new GridLayout(1, false);
        gridLayout.horizontalSpacing = 0;
        gridLayout.verticalSpacing = 10;
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        composite.setLayout(gridLayout);
        gd = new GridData(SWT.FILL,
                SWT.FILL, true, true, 3, 1);
        composite.setLayoutData(gd);

        parameterOptionsDialog =
                new ParameterOptionsDialog(getShell(), getPluginer());
        parameterOptionsDialog.setTransformItem(item);
        parameterOptionsDialog.createOptionComp(composite);

        return parameterOptionsDialog;
    }

    /**
     * Switches both panels to the new item and reloads their controls. A null item leaves the
     * format panel on its previous file.
     */
    public void initStrategyComp(AbstractDialog dlg, TransformItem item) {
        filFormatDialog.setTransformItem(item);
        if (item != null) {
            filFormatDialog.setTransformFile((TxtTransformFile) item.getTransformFile());
        }
        filFormatDialog.init();

        // 设置transform item
        parameterOptionsDialog.setTransformItem(item);
        parameterOptionsDialog.init();
    }

    /**
     * The format check runs first; if it fails, the parameter check is skipped because of the
     * short-circuit.
     */
    public boolean checkStrategyComp(AbstractDialog dlg) {
        if (filFormatDialog.check()
                && parameterOptionsDialog.check()) {
            return true;
        }
        return false;
    }

    /**
     * Only the parameter panel is told to fill; fill is never called on the format panel here.
     */
    public void fillStrategyComp(AbstractDialog dlg) {
        parameterOptionsDialog.fill();
    }
}
