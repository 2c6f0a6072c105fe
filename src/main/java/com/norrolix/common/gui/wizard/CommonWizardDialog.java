package com.norrolix.common.gui.wizard;

import com.norrolix.common.i18n.Messages;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Wizard dialog with the page flow of the lazy pages: a page is asked (beforeNextPageShow,
 * beforePreviousPageShow) before it is left, the wizard page listeners are told, and the shown
 * page gets afterCurrentPageShow once the buttons are updated. Finish follows the CommonWizard
 * flags (continue, back after a failed run, or finish), and an About button is shown when the
 * wizard asks for it.
 */
public class CommonWizardDialog extends WizardDialog implements IWizardContainer3 {

	/**
	 * Id of the About button.
	 */
	public static final int ABOUT_ID = IDialogConstants.CLIENT_ID + 1;

	private List<IWizardPageListener> wizardPageListeners = new ArrayList<IWizardPageListener>();

	public CommonWizardDialog(Shell parentShell, IWizard newWizard) {
		super(parentShell, newWizard);
	}

	@Override
	protected Control createContents(Composite parent) {
		Control contents = super.createContents(parent);
		// The starting page is shown by the base without showPage.
		pageShown(getCurrentPage());
		return contents;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		IWizard wizard = getWizard();
		if (wizard instanceof CommonWizard && ((CommonWizard) wizard).isAboutAvailable()) {
			createButton(parent, ABOUT_ID, Messages.getMessage("common.button.about"), false);
		}
		super.createButtonsForButtonBar(parent);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == ABOUT_ID) {
			aboutPressed();
		} else {
			super.buttonPressed(buttonId);
		}
	}

	/**
	 * The About button was pressed. The base shows the wizard's window title.
	 */
	protected void aboutPressed() {
		String title = getWizard().getWindowTitle() == null ? "" : getWizard().getWindowTitle();
		MessageDialog.openInformation(getShell(), title, title);
	}

	@Override
	public Button getButton(int id) {
		return super.getButton(id);
	}

	public void addWizardPageListener(IWizardPageListener listener) {
		if (!wizardPageListeners.contains(listener)) {
			wizardPageListeners.add(listener);
		}
	}

	/**
	 * Goes to the next page of the current page, unless the current page refuses in
	 * beforeNextPageShow. The next page is asked after that hook, which may change it.
	 */
	@Override
	public void nextPressed() {
		IWizardPage page = getCurrentPage();
		if (page == null) {
			return;
		}
		if (page instanceof ILazyWizardPage && !((ILazyWizardPage) page).beforeNextPageShow()) {
			return;
		}
		IWizardPage nextPage = page.getNextPage();
		if (nextPage == null) {
			return;
		}
		fireGotoNextPage(page);
		showPage(nextPage);
	}

	public boolean gotoNextPage(IWizardPage nextPage) {
		IWizardPage page = getCurrentPage();
		if (nextPage == null || page == null || nextPage == page) {
			return false;
		}
		if (page instanceof ILazyWizardPage && !((ILazyWizardPage) page).beforeNextPageShow()) {
			return false;
		}
		fireGotoNextPage(page);
		showPage(nextPage);
		return getCurrentPage() == nextPage;
	}

	/**
	 * Goes to the previous page, unless the current page refuses in beforePreviousPageShow.
	 */
	@Override
	public void backPressed() {
		IWizardPage page = getCurrentPage();
		if (page == null || page.getPreviousPage() == null) {
			return;
		}
		if (page instanceof ILazyWizardPage && !((ILazyWizardPage) page).beforePreviousPageShow()) {
			return;
		}
		fireGotoPreviousPage(page);
		super.backPressed();
	}

	/**
	 * With a CommonWizard, Finish continues (canContinue: to the next page of the current page),
	 * goes back when finishing is not allowed (the button then reads Back, after a failed run), or
	 * finishes.
	 */
	@Override
	protected void finishPressed() {
		IWizard wizard = getWizard();
		if (wizard instanceof CommonWizard) {
			CommonWizard commonWizard = (CommonWizard) wizard;
			if (commonWizard.isCanContinue()) {
				nextPressed();
				return;
			}
			if (!commonWizard.canFinish()) {
				backPressed();
				return;
			}
		}
		super.finishPressed();
	}

	@Override
	public void showPage(IWizardPage page) {
		IWizardPage oldPage = getCurrentPage();
		super.showPage(page);
		if (page != null && page != oldPage && getCurrentPage() == page) {
			pageShown(page);
		}
	}

	/**
	 * Tells the shown page, then clears its refresh flag.
	 */
	private void pageShown(IWizardPage page) {
		if (page instanceof ILazyWizardPage) {
			ILazyWizardPage lazyPage = (ILazyWizardPage) page;
			lazyPage.afterCurrentPageShow();
			lazyPage.setNeedRefresh(false);
		}
	}

	private void fireGotoNextPage(IWizardPage page) {
		for (IWizardPageListener listener : new ArrayList<IWizardPageListener>(wizardPageListeners)) {
			listener.gotoNextPage(page);
		}
	}

	private void fireGotoPreviousPage(IWizardPage page) {
		for (IWizardPageListener listener : new ArrayList<IWizardPageListener>(wizardPageListeners)) {
			listener.gotoPreviousPage(page);
		}
	}
}
