package com.norrolix.common.gui.wizard;

import com.norrolix.common.i18n.Messages;
import com.norrolix.tool.WorkbenchManager;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Control;

/**
 * Wizard driven by CommonWizardDialog or CommonWizardDialogForm.
 * <p>
 * Finish is enabled only while a page allows it through setCanFinish, and it moves forward: from
 * the current page to its next page (which may route differently while the wizard finishes). It
 * lets the container close only on a page with no next page. After a run, a page may set
 * canContinue, and Finish then reads "Continue" and starts over from the next page.
 * </p>
 */
public class CommonWizard extends Wizard {

	private boolean canFinish = false;

	private boolean canContinue = false;

	private boolean confirmWhenClose = false;

	private boolean aboutAvailable = false;

	public CommonWizard() {
		super();
	}

	/**
	 * Whether Finish is enabled; set by the pages through setCanFinish, false by default.
	 */
	@Override
	public boolean canFinish() {
		return canFinish;
	}

	public void setCanFinish(boolean canFinish) {
		this.canFinish = canFinish;
	}

	/**
	 * Whether Finish currently means "Continue": the container then goes on to the next page of
	 * the current page instead of finishing.
	 * 
	 * @return whether the wizard can continue
	 */
	public boolean isCanContinue() {
		return canContinue;
	}

	public void setCanContinue(boolean canContinue) {
		this.canContinue = canContinue;
	}

	/**
	 * Whether closing the container (Cancel or the window's close box) asks the user first.
	 * 
	 * @return whether closing is confirmed
	 */
	public boolean isConfirmWhenClose() {
		return confirmWhenClose;
	}

	public void setConfirmWhenClose(boolean confirmWhenClose) {
		this.confirmWhenClose = confirmWhenClose;
	}

	/**
	 * Whether a dialog container shows an About button.
	 * 
	 * @return whether about is available
	 */
	public boolean isAboutAvailable() {
		return aboutAvailable;
	}

	public void setAboutAvailable(boolean aboutAvailable) {
		this.aboutAvailable = aboutAvailable;
	}

	/**
	 * Attaches a help context to a control of one of the pages. The base registers it with the
	 * workbench help system when a workbench runs.
	 * 
	 * @param control the control
	 * @param contextId help context id
	 */
	public void setHelp(Control control, String contextId) {
		if (control != null && contextId != null) {
			WorkbenchManager.setHelp(control, contextId);
		}
	}

	/**
	 * Moves from the current page to its next page, the page asked while the wizard finishes.
	 * Returns true (the container may close) only when the current page has no next page.
	 */
	@Override
	public boolean performFinish() {
		IWizardContainer container = getContainer();
		IWizardPage currentPage = container == null ? null : container.getCurrentPage();
		IWizardPage nextPage = currentPage == null ? null : currentPage.getNextPage();
		if (nextPage == null) {
			return true;
		}
		if (container instanceof IWizardContainer3) {
			((IWizardContainer3) container).gotoNextPage(nextPage);
		} else {
			container.showPage(nextPage);
		}
		return false;
	}

	/**
	 * Asks the user before closing while confirmWhenClose is set.
	 */
	@Override
	public boolean performCancel() {
		if (!confirmWhenClose || getContainer() == null) {
			return true;
		}
		String title = getWindowTitle() == null ? "" : getWindowTitle();
		return MessageDialog.openConfirm(getContainer().getShell(), title,
				Messages.getMessage("common.wizard.close.confirm"));
	}
}
