/*
 * Displays a caller-given text in a read-only highlighting viewer inside a fixed-size dialog,
 * titled by the caller and using the parent shell's icon.
 */
package com.norrolix.dts.plugin.support.gui.dialog;

import com.norrolix.common.gui.text.highlight.HighlightTextViewer;
import com.norrolix.dts.core.gui.BaseDtsDialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog showing an explanation text read-only.
 */
public class ExplainDialog extends BaseDtsDialog {
    private String  explain;
    private String title;  
   
    public ExplainDialog(Shell parent,String title,String explain) {
        super(parent);
        this.title = title;
        this.explain = explain;
    }

    @Override
    protected void configureShell(Shell shell) {
        // Title, icon and size are set and help is switched off before the base shell
        // configuration runs.
        shell.setText(title);
        // Takes the parent shell's image, so a parent without an image leaves this dialog without
        // one.
        shell.setImage(this.getParentShell().getImage());
        shell.setSize(600, 355);
        super.setHelpAvailable(false);
        super.configureShell(shell);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        // Builds on the base dialog area, and the viewer's GridData makes it fill that area in
        // both directions.
        Composite rootComposite = (Composite) super.createDialogArea(parent);

        HighlightTextViewer viewer = new HighlightTextViewer(rootComposite, SWT.BORDER | SWT.V_SCROLL
                | SWT.H_SCROLL | SWT.READ_ONLY);
        viewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // Editing is turned off in addition to the READ_ONLY style.
        viewer.setEditable(false);
        viewer.setText(explain);

        return rootComposite;
    }
}
