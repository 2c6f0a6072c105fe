package com.norrolix.tool.dialog;

import com.norrolix.common.i18n.Messages;

import java.io.File;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Base of the dialogs that show one value in full. It has a save button that writes the value to
 * a file, and an OK button when the value may be changed.
 */
public abstract class AbstractViewContentDialog extends Dialog {

	/** Id of the save button. */
	protected static final int SAVE_ID = IDialogConstants.CLIENT_ID + 1;

	private final String title;

	/** Whether the value may be changed. */
	protected final boolean editable;

	private Font font;

	/** Largest part of a LOB read, in MB. */
	private int maxLobSize = 10;

	protected AbstractViewContentDialog(Shell parentShell, String title, boolean editable) {
		super(parentShell);
		this.title = title;
		this.editable = editable;
	}

	@Override
	protected boolean isResizable() {
		return true;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		if (title != null) {
			newShell.setText(title);
		}
	}

	@Override
	protected Point getInitialSize() {
		Point size = super.getInitialSize();
		return new Point(Math.max(size.x, 600), Math.max(size.y, 450));
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		createContentArea(composite);
		return composite;
	}

	/**
	 * Creates the controls that show the value, in the dialog area (which has a GridLayout).
	 */
	protected abstract void createContentArea(Composite parent);

	/**
	 * Writes the value to the file the user chose.
	 */
	protected abstract void saveContent(File file) throws Exception;

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, SAVE_ID, Messages.getMessage("tool.dialog.view_content_dialog.save"), false);
		if (editable) {
			createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
			createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
		} else {
			createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CLOSE_LABEL, true);
		}
	}

	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == SAVE_ID) {
			savePressed();
		} else {
			super.buttonPressed(buttonId);
		}
	}

	private void savePressed() {
		FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);
		dialog.setOverwrite(true);
		String path = dialog.open();
		if (path == null) {
			return;
		}
		try {
			saveContent(new File(path));
		} catch (Exception e) {
			ExceptionDialog.showException(getShell(),
					Messages.getMessage("tool.dialog.view_content_dialog.save.failed", new Object[] { path }), e, false);
		}
	}

	/**
	 * Font of the value; null keeps the default.
	 */
	public void setFont(Font font) {
		this.font = font;
	}

	protected Font getContentFont() {
		return font;
	}

	/**
	 * @param maxLobSize largest part of a LOB read, in MB
	 */
	public void setMaxLobSize(int maxLobSize) {
		this.maxLobSize = maxLobSize;
	}

	/**
	 * Largest part of a LOB read, in bytes or characters.
	 */
	protected int getMaxLobLength() {
		return (int) Math.min(Integer.MAX_VALUE - 8L, maxLobSize * 1024L * 1024L);
	}
}
