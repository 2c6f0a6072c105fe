/*
 * Read-only dialog that shows one string in a wrapped, vertically scrolling text box inside a
 * scrolled area. configureShell sets the title and a 500 by 280 size and binds a help context.
 * createDialogArea swaps the base grid layout for a FillLayout so the scrolled area fills the
 * dialog.
 */
package com.norrolix.dts.core.gui;

import com.norrolix.common.i18n.Messages;
import com.norrolix.tool.WorkbenchManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 用于显示数据详情的只读对话框
 */
public class ViewDataDetailDialog extends BaseDtsDialog {
    /**
     * Shown as given; SWT's Text.setText rejects null, so this must not be null when the dialog
     * opens.
     */
    private String data;
    public ViewDataDetailDialog(Shell parent,String data) {
        super(parent);
        this.data = data;
    }

    @Override
    protected void configureShell(Shell newShell) {
        newShell.setText(Messages.getMessage("dts.dialog.viewDataDetailDialog.title"));
        newShell.setSize(500, 280);
        newShell.setLayout(new FillLayout());
        super.configureShell(newShell);
        WorkbenchManager.setHelp(newShell, "com.norrolix.dts.CustomDriverDialog");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite rootComposite = (Composite) super.createDialogArea(parent);
        GridLayout gridLayout = (GridLayout)rootComposite.getLayout();
        gridLayout.numColumns=1;
        rootComposite.setLayout(new FillLayout());
        rootComposite.setSize(500, 280);

        ScrolledComposite scrolledArea = new ScrolledComposite(rootComposite, SWT.MULTI | SWT.WRAP);
        GridData gridData = new GridData(GridData.FILL_BOTH);
        scrolledArea.setLayout(new FillLayout());

        Text textArea = new Text(scrolledArea, SWT.BORDER | SWT.V_SCROLL
            | SWT.MULTI
            | SWT.WRAP);

        textArea.setText(data);
        // The text can still be selected and copied but not edited.
        textArea.setEditable(false);
        textArea.setLayoutData(gridData);
        scrolledArea.setContent(textArea);

        // Both expand flags let the text box fill the viewport; vertical scrolling comes from the
        // Text's own V_SCROLL style.
        scrolledArea.setExpandVertical(true);
        scrolledArea.setExpandHorizontal(true);

        return rootComposite;
    }

    /**
     * Returning false takes the Cancel button out, so the dialog can only be closed with OK.
     */
    protected boolean hasCancelButton() {
        return false;
    }

    @Override
    protected void okPressed() {
        super.okPressed();
    }

}
