package com.norrolix.common.gui.wizard;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.Composite;

/**
 * A wizard page whose content is built the first time it is shown, and that the container asks
 * before it is left and tells after it is shown.
 */
public interface ILazyWizardPage extends IWizardPage {

	/**
	 * Builds the page content. Called once, the first time the page is shown, so the content can
	 * depend on the pages the user came through.
	 * 
	 * @param parent the page control, with a one column GridLayout
	 */
	public void lazyCreateControl(Composite parent);

	/**
	 * Whether the page must reload its data the next time it is shown. True until the page has
	 * been shown once; the container clears it after afterCurrentPageShow.
	 * 
	 * @return whether a refresh is needed
	 */
	public boolean isNeedRefresh();

	/**
	 * Asks the page to reload its data the next time it is shown (or not).
	 * 
	 * @param needRefresh whether a refresh is needed
	 */
	public void setNeedRefresh(boolean needRefresh);

	/**
	 * Called before the user leaves this page forward.
	 * 
	 * @return false to stay on this page
	 */
	public boolean beforeNextPageShow();

	/**
	 * Called before the user leaves this page backward.
	 * 
	 * @return false to stay on this page
	 */
	public boolean beforePreviousPageShow();

	/**
	 * Called once the page is shown and the container buttons are updated.
	 */
	public void afterCurrentPageShow();
}
