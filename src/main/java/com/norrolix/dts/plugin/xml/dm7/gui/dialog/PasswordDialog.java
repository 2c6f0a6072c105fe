/*
 * Asks for a transform template's password and accepts it only if StringUtil.md5 of the entered
 * text equals the digest given to the constructor. The dialog shows one password field in a
 * two-column grid. Pressing OK with an empty field or a wrong password shows an error and keeps
 * the dialog open. Once the dialog closes through OK, getPassword returns the plain text that
 * matched.
 */
package com.norrolix.dts.plugin.xml.dm7.gui.dialog;

import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.gui.dialog.AbstractDialog;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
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
 * 转换模板密码输入框
 */
public final class PasswordDialog extends AbstractDialog {
	
	private Text pwdText;
	private String pwd;
	/**
	 * The expected digest is compared with String.equals, so its case and format must match what
	 * StringUtil.md5 produces.
	 */
	private String pwdMd5;

	public PasswordDialog(Shell parent, String pwdMd5) {
		super(parent);
		this.pwdMd5 = pwdMd5;
	}
	
    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(Messages.getMessage("dialog.title.inputpwd"));
        String contextId = getContextId();
        WorkbenchManager.setHelp(newShell, contextId);
    }

    /**
     * This help context id is registered on the shell in configureShell; a subclass can override
     * it to point at other help.
     */
    protected String getContextId() {
        return "com.norrolix.dts.TransXMLDM7PassWordDialog";
    }

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		GridLayout gridLayout = (GridLayout) composite.getLayout(); 
		gridLayout.marginWidth = GUIConstant.HORIZONTAL_MAGIN;
		gridLayout.verticalSpacing = GUIConstant.VERTICAL_SMALL_SPACING;
		gridLayout.makeColumnsEqualWidth = false;
		gridLayout.numColumns = 2;
		
		Label label = new Label(composite, SWT.NONE);
		label.setText(Messages.getMessage("common.label.password"));
		
		pwdText = new Text(composite, SWT.BORDER | SWT.PASSWORD);
		GridData gridData = new GridData(GridData.FILL, GridData.CENTER, true, false);
		// FILL with horizontal grab lets the field widen with the dialog, starting from a hint of
		// 300 pixels.
		gridData.widthHint = 300;
		pwdText.setLayoutData(gridData);
		return composite;
	}

	@Override
	protected void okPressed() {
		if (StringUtil.isEmpty(pwdText.getText())) {
			SimpleMessageDialog.openError(getShell(), Messages.getMessage("error.emptypwd"));
			pwdText.setFocus();
		} else {
			// pwd is stored before the check, so after a failed attempt getPassword returns the
			// rejected text until a later OK.
			pwd = pwdText.getText();
			if (StringUtil.md5(pwd).equals(pwdMd5)) {
				super.okPressed();				
			} else {
				SimpleMessageDialog.openError(getShell(), Messages.getMessage("error.errorpwd"));
			}
		}
	}

	public String getPassword() {
		return pwd;
	}

}
