/*
 * Shows a read-only explanation window for file imports, with its text chosen by plugin type.
 * configureShell sets the title, reuses the parent shell's icon and fixes the size at 600x355
 * before handing off to the parent. createDialogArea fills the composite from the parent with a
 * scrollable, non-editable highlighted text viewer holding the text from getImpDesc. COMPARE gets
 * the compare-config explanation, and any other type, including null, gets the base-config
 * explanation.
 */
package com.norrolix.dts.plugin.support.gui.dialog;

import com.norrolix.common.gui.text.highlight.HighlightTextViewer;
import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.core.model.PluginType;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * 导入文件时的说明文档框
 */
public class ImportFileExplainDialog extends BaseDtsDialog {
    protected PluginType type; //插件类型

    public ImportFileExplainDialog(Shell parent, PluginType type) {
        super(parent);
        this.type = type;
    }

    @Override
    protected void configureShell(Shell shell) {
        shell.setText(Messages.getMessage("dts.dialog.ImportObjectDialog.improtExplain.title"));
        // Takes the icon from the parent shell, so the dialog needs a parent shell to be present
        // when the shell is configured.
        shell.setImage(this.getParentShell().getImage());
        shell.setSize(600, 355);
        setHelpAvailable(false);
        super.configureShell(shell);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite rootComposite = (Composite) super.createDialogArea(parent);
        HighlightTextViewer viewer = new HighlightTextViewer(rootComposite, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.READ_ONLY);
        // Filling and grabbing in both directions lets the text area grow and shrink with the
        // resizable window set up in BaseDtsDialog.
        viewer.getControl().setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
        viewer.setEditable(false);
        viewer.setText(getImpDesc());
        return rootComposite;
    }

    /**
     * Protected so a subclass can supply different text; only PluginType.COMPARE is singled out
     * here.
     */
    protected String getImpDesc() {
        if (type == PluginType.COMPARE) {
            return Messages.getMessage("dts.page.CompareConfig.importExplain.detail");
        } else {
            return Messages.getMessage("dts.page.BaseConfig.improtExplain.detail");
        }
    }
}
