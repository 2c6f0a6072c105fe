/*
 * Modal dialog that asks for a group name and shows the current name pre-filled and selected. On
 * OK it trims the input and validates it as a directory name for the current platform before
 * closing. The accepted value is read afterwards through getNewName.
 */
package com.norrolix.dts.rcp.dialog;

import com.norrolix.common.gui.dialog.AbstractDialog;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.tool.WorkbenchManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 分组对话框
 */
public class GroupDialog extends AbstractDialog {

    protected Text nameText;

    private String oldName;

    private String newName;

    public GroupDialog(Shell parent, String oldName) {
        super(parent);
        this.oldName = oldName;
    }

    @Override
    protected void configureShell(Shell newShell) {
        newShell.setText(Messages.getMessage("dialog.group.title"));
        // The size is set before centering so that centerShell works with the final size; Unix
        // gets a taller 220-pixel shell instead of 160.
        newShell.setSize(400, 160);
        if (SystemUtil.isUnix()) {
            newShell.setSize(400, 220);
        }
        SWTUtility.centerShell(newShell);
        super.configureShell(newShell);
        WorkbenchManager.setHelp(newShell, "com.norrolix.dts.GroupDialog");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite rootContainer = (Composite) super.createDialogArea(parent);
        GridLayout layout = (GridLayout) rootContainer.getLayout();
        layout.numColumns = 2;
        Label label = new Label(rootContainer, SWT.NONE);
        label.setText(Messages.getMessage("dialog.group.lable.name"));
        nameText = new Text(rootContainer, SWT.BORDER);
        nameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        nameText.setText(oldName);
        // Selecting the pre-filled text lets typing replace the old name outright.
        nameText.selectAll();
        return rootContainer;
    }

    protected boolean isShowProgressBar() {
        return false;
    }

    @Override
    protected void okPressed() {
        // The input is trimmed first, so a name of only spaces counts as empty and the stored name
        // never has leading or trailing blanks.
        newName = nameText.getText().trim();
        if (newName == null || newName.length() == 0) {
            SimpleMessageDialog.openError(getShell(), Messages.getMessage("error.name.empty"));
            nameText.setFocus();
            return;
        }
        boolean isWin = SystemUtil.isWindows();
        // The validation rules depend on the platform flag, and the error message is picked to
        // match the same platform.
        if (!SystemUtil.isValidDirName(newName, isWin)) {
            // 合法文件夹名称校验
            if (isWin) {
                SimpleMessageDialog.openError(getShell(), Messages.getMessage("error.groupName.valid.window"));
            } else {
                SimpleMessageDialog.openError(getShell(), Messages.getMessage("error.groupName.valid.linux"));
            }
            nameText.setFocus();
            return;
        }
        super.okPressed();
    }

    /**
     * Null until okPressed has accepted a name; afterwards holds the trimmed, validated name.
     */
    public String getNewName() {
        return newName;
    }
}
