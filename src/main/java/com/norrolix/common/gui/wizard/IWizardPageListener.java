package com.norrolix.common.gui.wizard;

import org.eclipse.jface.wizard.IWizardPage;

/**
 * Listener told by a wizard container whenever the user leaves a page, before the other page is
 * shown.
 */
public interface IWizardPageListener {

	/**
	 * The user goes back from the given page.
	 * 
	 * @param page the page being left
	 */
	public void gotoPreviousPage(IWizardPage page);

	/**
	 * The user goes forward from the given page.
	 * 
	 * @param page the page being left
	 */
	public void gotoNextPage(IWizardPage page);
}
