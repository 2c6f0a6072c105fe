package com.norrolix.common.gui.wizard;

import org.eclipse.jface.wizard.IWizardContainer2;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.Button;

/**
 * Wizard container that gives pages its buttons, tells listeners about page changes and can be
 * moved forward by the wizard itself.
 */
public interface IWizardContainer3 extends IWizardContainer2 {

	/**
	 * Returns the button of the given id (IDialogConstants.BACK_ID, NEXT_ID, FINISH_ID,
	 * CANCEL_ID...), or null when the container has no such button.
	 * 
	 * @param id button id
	 * @return the button or null
	 */
	public Button getButton(int id);

	/**
	 * Adds a listener told whenever the user leaves a page.
	 * 
	 * @param listener the listener
	 */
	public void addWizardPageListener(IWizardPageListener listener);

	/**
	 * Leaves the current page forward, as Next does, but to the given page: the current page may
	 * refuse in its beforeNextPageShow, and the listeners are told before the page is shown.
	 * 
	 * @param nextPage the page to show
	 * @return whether the page was shown
	 */
	public boolean gotoNextPage(IWizardPage nextPage);
}
