package com.norrolix.common.gui.wizard;

import org.eclipse.jface.wizard.IWizardContainer2;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardSelectionPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Wizard page that chooses the wizard whose pages follow it (through the selected
 * CommonWizardNode), with the same lazy content and page hooks as AbstractWizardPage.
 */
public abstract class AbstractWizardSelectionPage extends WizardSelectionPage implements ILazyWizardPage {

	private boolean needRefresh = true;

	private boolean contentCreated = false;

	public AbstractWizardSelectionPage(String pageName) {
		super(pageName);
	}

	/**
	 * Creates only an empty composite with a one column GridLayout and no margin; the content is
	 * built by lazyCreateControl when the page is first shown.
	 */
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		composite.setLayout(gridLayout);
		setControl(composite);
	}

	public void setVisible(boolean visible) {
		if (visible && !contentCreated && getControl() != null) {
			contentCreated = true;
			Composite composite = (Composite) getControl();
			lazyCreateControl(composite);
			composite.layout(true, true);
			if (isCurrentPage() && getContainer() instanceof IWizardContainer2) {
				((IWizardContainer2) getContainer()).updateSize();
			}
		}
		super.setVisible(visible);
	}

	public abstract void lazyCreateControl(Composite parent);

	/**
	 * Whether the page is shown in a wizard dialog rather than in a form (an editor).
	 * 
	 * @return true in a dialog
	 */
	protected boolean isDialogContainer() {
		return getContainer() instanceof WizardDialog;
	}

	public boolean isNeedRefresh() {
		return needRefresh;
	}

	public void setNeedRefresh(boolean needRefresh) {
		this.needRefresh = needRefresh;
	}

	public boolean beforeNextPageShow() {
		return true;
	}

	public boolean beforePreviousPageShow() {
		return true;
	}

	public void afterCurrentPageShow() {
	}
}
