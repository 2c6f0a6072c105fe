/*
 * Builds the about box with a JFace Dialog. configureShell titles the window from a message filled
 * with the tool name. createDialogArea stacks the optional picture above the name, set in a larger
 * bold font. The button bar holds one close button. The title font is made and freed here; the
 * picture stays the caller's.
 */
package com.norrolix.tool.dialog;

import com.norrolix.common.i18n.Messages;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * The about box of a tool: its picture with its name beneath, and a close button.
 */
public class AboutDialog extends Dialog {

	private final Image image;

	private final String title;

	private Font titleFont;

	/**
	 * @param image picture of the tool; null shows none. The caller keeps ownership.
	 * @param title name of the tool, also the title of the window
	 */
	public AboutDialog(Shell parentShell, Image image, String title) {
		super(parentShell);
		this.image = image;
		// A null title becomes empty, so neither the label nor the window title gets null.
		this.title = title == null ? "" : title;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.getMessage("tool.dialog.about_dialog.title", new Object[] { title }));
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		GridLayout layout = (GridLayout) composite.getLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.verticalSpacing = 10;

		if (image != null) {
			Label imageLabel = new Label(composite, SWT.CENTER);
			imageLabel.setImage(image);
			imageLabel.setLayoutData(new GridData(SWT.CENTER, SWT.TOP, true, false));
		}

		Label titleLabel = new Label(composite, SWT.CENTER | SWT.WRAP);
		titleLabel.setText(title);
		// Each font data entry is raised by two points and made bold; e.g. a 9-point font gives an
		// 11-point bold one.
		FontData[] fontData = titleLabel.getFont().getFontData();
		for (FontData data : fontData) {
			data.setHeight(data.getHeight() + 2);
			data.setStyle(SWT.BOLD);
		}
		titleFont = new Font(titleLabel.getDisplay(), fontData);
		titleLabel.setFont(titleFont);
		// The dialog made this font, so it is freed when the label is disposed with the shell.
		titleLabel.addDisposeListener(e -> titleFont.dispose());
		GridData gridData = new GridData(SWT.CENTER, SWT.TOP, true, false);
		// Without a picture, the name gets a 20-pixel gap above it.
		gridData.verticalIndent = image == null ? 20 : 0;
		gridData.horizontalIndent = 20;
		titleLabel.setLayoutData(gridData);
		return composite;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// The button uses OK_ID and is the default, so Enter also closes the dialog with OK.
		createButton(parent, IDialogConstants.OK_ID, Messages.getMessage("tool.dialog.about_dialog.close"), true);
	}
}
