/*
 * Prompts for a new name in a text field that starts with the old name, fully selected so typing
 * replaces it. Each edit re-checks whether OK may be enabled. createContents runs that check once
 * more after the button bar exists, so the starting state is right too. okPressed keeps the
 * trimmed text so it can still be read after the dialog closes.
 */
package com.norrolix.tool.dialog;

import com.norrolix.common.i18n.Messages;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Asks for the new name of an object. OK is enabled only while the name, trimmed, is not empty;
 * getNewName gives it after OK.
 */
public class RenameDialog extends Dialog {

	private final String oldName;

	private String newName;

	private Text nameText;

	public RenameDialog(Shell parentShell, String oldName) {
		super(parentShell);
		// A null old name becomes "", so the field starts empty and OK starts disabled.
		this.oldName = oldName == null ? "" : oldName;
		this.newName = this.oldName;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.getMessage("tool.dialog.rename_dialog.title"));
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		Label label = new Label(composite, SWT.NONE);
		label.setText(Messages.getMessage("tool.dialog.rename_dialog.new_name"));
		nameText = new Text(composite, SWT.BORDER);
		GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gridData.widthHint = convertHorizontalDLUsToPixels(IDialogConstants.MINIMUM_MESSAGE_AREA_WIDTH);
		nameText.setLayoutData(gridData);
		nameText.setText(oldName);
		nameText.selectAll();
		nameText.addModifyListener(e -> updateOkButton());
		return composite;
	}

	@Override
	protected Control createContents(Composite parent) {
		Control contents = super.createContents(parent);
		// The OK button exists only after super.createContents builds the button bar, so the first
		// check has to run here.
		updateOkButton();
		return contents;
	}

	private void updateOkButton() {
		// This guard lets the check run before the button bar exists without failing.
		if (getButton(IDialogConstants.OK_ID) != null) {
			getButton(IDialogConstants.OK_ID).setEnabled(nameText.getText().trim().length() > 0);
		}
	}

	@Override
	protected void okPressed() {
		// The text is read before super.okPressed closes the dialog and disposes the field.
		newName = nameText.getText().trim();
		super.okPressed();
	}

	/**
	 * The name entered, trimmed; the old name until OK is pressed.
	 */
	public String getNewName() {
		return newName;
	}
}
