/*
 * Standalone dialog hosting a DTSWizard with no model, so it shows the home and transformer
 * selection pages. It adds minimize and maximize buttons to whatever shell style is requested,
 * sets the DTS window icon, and opens an about dialog.
 */
package com.norrolix.dts.core.gui.wizard;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.gui.wizard.CommonWizardDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.resource.image.Images;
import com.norrolix.tool.dialog.AboutDialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

/**
 * <b>Function：</b>DTS Wizard
 * 
 */
public class DTSWizardDialog extends CommonWizardDialog {

	/**
	 * Construction method.
	 * 
	 * @param parentShell shell
	 * 
	 */
	public DTSWizardDialog(Shell parentShell) {
		// Passing a null model selects the wizard's default page set.
		super(parentShell, new DTSWizard(null));
	}

	@Override
	public void setShellStyle(int newShellStyle) {
		super.setShellStyle(newShellStyle | SWT.MIN | SWT.MAX);
	}

	@Override
	protected void configureShell(Shell newShell) {
		// The icon is set before the parent configures the shell.
		newShell.setImage(ImageFactory.getImage(Images.DTS));
		super.configureShell(newShell);
	}

	@Override
	protected void aboutPressed() {
		AboutDialog dialog = new AboutDialog(getShell(),
				ImageFactory.getImage(Images.DTS_ABOUT),
				Messages.getMessage("dts.title"));
		dialog.open();
	}

}
