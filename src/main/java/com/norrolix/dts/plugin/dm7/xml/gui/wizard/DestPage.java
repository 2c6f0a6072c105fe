/*
 * Wizard page for picking the destination XML file through a save dialog, with optional password
 * protection. A checkbox makes the password and confirmation fields editable. validatePage needs a
 * file name, and when the box is checked it also needs both password fields non-empty. Whether the
 * two fields match is checked only in beforeNextPageShow. Both that method and createPageMetadata
 * copy the password, or null, onto the destination TransformFile. doFillPage restores the fields
 * from a saved file.
 */
package com.norrolix.dts.plugin.dm7.xml.gui.wizard;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.model.TransformFile;
import com.norrolix.dts.plugin.support.gui.wizard.FilePage;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.help.HelpSystem;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class DestPage extends FilePage {
    /**
     * Parallel to FILTER_EXT: entry i describes extension pattern i, so both arrays must keep the
     * same length and order.
     */
    private static final String[] FILTER_DESC = { Messages.getMessage("file.filter.xml") };
    private static final String[] FILTER_EXT = { "*.xml" };

    // encrypt
    private Button pwdCheckButton;
    private Text pwdText;
    private Text confirmPwdText;

    public DestPage() {
        setDescription(Messages.getMessage("page.description.xml",
                new Object[] { Messages.getMessage("page.description.file.dest") }));
    }

    @Override
    public void lazyCreateControl(Composite parent) {
        super.lazyCreateControl(parent);

        // New controls go into the same composite as the file field so they share its grid. The
        // checkbox spans three cells, and each label (one cell) plus its field (two cells) fill a
        // row of the same width.
        Composite rootComp = fileText.getParent();
        GridData gridData;

        pwdCheckButton = new Button(rootComp, SWT.CHECK);
        pwdCheckButton.setText(Messages.getMessage("page.checkbutton.encryptusepwd"));
        gridData = new GridData(SWT.BEGINNING, SWT.CENTER, true, false, 3, 1);
        pwdCheckButton.setLayoutData(gridData);

        Label label = new Label(rootComp, SWT.NONE);
        label.setText(Messages.getMessage("xml.label.password"));

        pwdText = new Text(rootComp, SWT.BORDER | SWT.PASSWORD);
        gridData = new GridData(SWT.BEGINNING, SWT.CENTER, true, false, 2, 1);
        gridData.widthHint = 150;
        pwdText.setLayoutData(gridData);
        // Both password fields start read-only and become editable only once the checkbox is
        // ticked.
        pwdText.setEditable(false);

        label = new Label(rootComp, SWT.NONE);
        label.setText(Messages.getMessage("page.label.confirmpwd"));

        confirmPwdText = new Text(rootComp, SWT.BORDER | SWT.PASSWORD);
        // Same layout as pwdText, in a GridData object of its own.
        gridData = new GridData(SWT.BEGINNING, SWT.CENTER, true, false, 2, 1);
        gridData.widthHint = 150;
        confirmPwdText.setLayoutData(gridData);
        confirmPwdText.setEditable(false);

        pwdCheckButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Only editability follows the checkbox; text already typed stays in the fields
                // when it is unticked.
                pwdText.setEditable(pwdCheckButton.getSelection());
                confirmPwdText.setEditable(pwdCheckButton.getSelection());
            }
        });

        setModifyListener(pwdCheckButton);
        setModifyListener(pwdText);
        setModifyListener(confirmPwdText);
    }

    @Override
    protected String[] getFilterNames() {
        return FILTER_DESC;
    }

    @Override
    protected String[] getFilterExtensions() {
        return FILTER_EXT;
    }

    @Override
    protected int getFileDialogType() {
        return SWT.SAVE;
    }

    @Override
    protected void validatePage() {
        // Example: checkbox ticked, file "a.xml", password "x", confirmation empty gives an
        // incomplete page. Matching contents are not required here.
        if (!pwdCheckButton.getSelection()) {
            setPageComplete(fileText.getText().length() > 0);
        } else {
            setPageComplete(fileText.getText().length() > 0 && pwdText.getText().length() > 0
                    && confirmPwdText.getText().length() > 0);
        }
    }

    @Override
    public void createPageMetadata() {
        super.createPageMetadata();
        TransformFile file = getTransformerMetaData().getDestFile();
        // Only the first field is copied; the confirmation is compared in beforeNextPageShow, not
        // here.
        if (pwdCheckButton.getSelection()) {
            file.setPassword(pwdText.getText());
        } else {
            file.setPassword(null);
        }
    }

    @Override
    public boolean beforeNextPageShow() {
        // Unticked: the stored password is cleared before the base check runs. Ticked: the base
        // check must pass first. A mismatch then shows an error, focuses the confirmation field
        // and keeps the user on this page.
        if (!pwdCheckButton.getSelection()) {
            TransformFile file = getTransformerMetaData().getDestFile();
            file.setPassword(null);
            return super.beforeNextPageShow();
        } else if (super.beforeNextPageShow()) {
            if (!pwdText.getText().equals(confirmPwdText.getText())) {
                SimpleMessageDialog.openError(getShell(), Messages.getMessage("error.invalidpwd"));
                confirmPwdText.setFocus();
                return false;
            } else {
                TransformFile file = getTransformerMetaData().getDestFile();
                file.setPassword(pwdText.getText());
                return true;
            }
        } else {
            return false;
        }
    }

    @Override
    protected boolean needFileText() {
        return true;
    }

    @Override
    protected void doFillPage(TransformFile transformFile) {
        super.doFillPage(transformFile);
        // With no file or an empty password the checkbox and fields keep their state. Otherwise
        // both fields get the same saved password, so the match check passes unchanged.
        if (transformFile == null || !StringUtil.isNotEmpty(transformFile.getPassword())) {
            return;
        }
        pwdCheckButton.setSelection(true);
        pwdText.setEditable(true);
        confirmPwdText.setEditable(true);
        pwdText.setText(transformFile.getPassword());
        confirmPwdText.setText(transformFile.getPassword());
    }
    
    @Override
    public void performHelp() {
        // Inside a dialog it shows help for this page's context id, or general help when there is
        // none; otherwise it attaches a fixed help id to the page control.
        if (isDialogContainer()) {
            String contextId = getHelpContextId();
            if (contextId != null) {
                HelpSystem.displayHelp(contextId);
            } else {
                HelpSystem.displayHelp();
            }
        } else {
            WorkbenchManager.setHelp(getControl(), "com.norrolix.dts.DatabaseDestPageXml");
        }
    }
}
