package com.norrolix.common.gui.wizard;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizardContainer2;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;

/**
 * Base wizard page whose content is built lazily, the first time the page is shown
 * (lazyCreateControl), and which takes part in the page flow of CommonWizardDialog and
 * CommonWizardDialogForm through the ILazyWizardPage hooks.
 */
public abstract class AbstractWizardPage extends WizardPage implements ILazyWizardPage {

	/**
	 * True until the page has been shown once; the container clears it after afterCurrentPageShow.
	 */
	private boolean needRefresh = true;

	/**
	 * Whether lazyCreateControl has run.
	 */
	private boolean contentCreated = false;

	public AbstractWizardPage(String pageName) {
		super(pageName);
	}

	public AbstractWizardPage(String pageName, String title, ImageDescriptor titleImage) {
		super(pageName, title, titleImage);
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
		if (getWizard() instanceof CommonWizard) {
			String contextId = getHelpContextId();
			if (contextId != null) {
				((CommonWizard) getWizard()).setHelp(composite, contextId);
			}
		}
	}

	/**
	 * Builds the content on the first show, then shows or hides the page.
	 */
	public void setVisible(boolean visible) {
		if (visible) {
			createContent();
		}
		super.setVisible(visible);
	}

	private void createContent() {
		if (contentCreated || getControl() == null) {
			return;
		}
		contentCreated = true;
		Composite composite = (Composite) getControl();
		lazyCreateControl(composite);
		composite.layout(true, true);
		// The container sized itself for the empty page; let it grow for the content.
		if (isCurrentPage() && getContainer() instanceof IWizardContainer2) {
			((IWizardContainer2) getContainer()).updateSize();
		}
	}

	public abstract void lazyCreateControl(Composite parent);

	/**
	 * Help context of the page, given to the wizard's setHelp for the page control; null for none.
	 * 
	 * @return help context id or null
	 */
	protected String getHelpContextId() {
		return null;
	}

	/**
	 * Checks the page input and sets the page completion. A page with nothing to check is
	 * complete.
	 */
	protected void validatePage() {
		setPageComplete(true);
	}

	/**
	 * Checks the page again (validatePage) whenever the control changes: typing in a text or a
	 * combo box, choosing in a combo box, a button or a table.
	 * 
	 * @param control the control
	 */
	protected void setModifyListener(Control control) {
		Listener listener = new Listener() {
			public void handleEvent(Event event) {
				validatePage();
			}
		};
		if (control instanceof Text || control instanceof Combo || control instanceof StyledText
				|| control instanceof CCombo) {
			control.addListener(SWT.Modify, listener);
		}
		if (control instanceof Button || control instanceof Combo || control instanceof CCombo
				|| control instanceof Table) {
			control.addListener(SWT.Selection, listener);
		}
	}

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
