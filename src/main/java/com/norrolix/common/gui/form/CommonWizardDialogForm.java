/*
 * Builds a wizard's pages and buttons inside a caller's composite instead of a dialog shell, so
 * the wizard can sit in an editor. open must run first: it builds the controls, registers the
 * starting wizard and shows its starting page, and every other method assumes those controls
 * exist. Button presses go through buttonPressed to the next, back, finish and cancel handlers,
 * and all page changes end in showPage, then updateForPage. The fields shared along that path are
 * currentPage, the current wizard, the movingToPreviousPage flag and createdWizards.
 */
package com.norrolix.common.gui.form;

import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.gui.wizard.CommonWizard;
import com.norrolix.common.gui.wizard.ILazyWizardPage;
import com.norrolix.common.gui.wizard.IWizardContainer3;
import com.norrolix.common.gui.wizard.IWizardPageListener;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Wizard container laid out in a composite (an editor) instead of a dialog: a title area, the
 * pages, a separator and a button bar. It has the page flow of CommonWizardDialog (pages asked
 * before they are left, listeners told, afterCurrentPageShow once shown) and handles wizards
 * nested through selection pages.
 */
public class CommonWizardDialogForm implements IWizardContainer3 {

	/**
	 * Composite the form's root control is created in.
	 */
	private Composite parent;

	/**
	 * The editor's shell, kept so that getShell answers on any thread, as a dialog's does.
	 */
	private Shell shell;

	/**
	 * SWT style bits for the root composite only.
	 */
	private int style;

	/**
	 * The wizard of the current page.
	 */
	private IWizard wizard;

	/**
	 * Wizards whose page controls have been created, the outer one first.
	 */
	private List<IWizard> createdWizards = new ArrayList<IWizard>();

	/**
	 * Listeners told of a page change before the new page is shown.
	 */
	private List<IWizardPageListener> wizardPageListeners = new ArrayList<IWizardPageListener>();

	/**
	 * Created buttons keyed by their IDialogConstants id; ids whose button was never created have
	 * no entry.
	 */
	private Map<Integer, Button> buttons = new HashMap<Integer, Button>();

	/**
	 * Read only in createContents, so a change after open has no effect.
	 */
	private boolean cancelAvailable = true;

	private Composite control;

	private Label titleLabel;

	private Label messageLabel;

	private Label imageLabel;

	private Composite pageContainer;

	private StackLayout pageLayout;

	private Label separator;

	private Composite buttonBar;

	/**
	 * Null until open shows a starting page; most update methods do nothing while it is null.
	 */
	private IWizardPage currentPage;

	/**
	 * One-shot flag set by backPressed and cancelPressed and cleared by the next showPage, so
	 * going back does not overwrite the target page's previous-page link. Without it, going back
	 * from B to A would set A's previous page to B.
	 */
	private boolean movingToPreviousPage = false;

	/**
	 * The shell is taken here once, so the parent must already belong to a shell.
	 */
	public CommonWizardDialogForm(Composite parent, int style, IWizard wizard) {
		this.parent = parent;
		this.shell = parent.getShell();
		this.style = style;
		this.wizard = wizard;
	}

	/**
	 * Whether a Cancel button is shown; must be set before open.
	 * 
	 * @param cancelAvailable whether cancel is shown
	 */
	public void setCancelAvailable(boolean cancelAvailable) {
		this.cancelAvailable = cancelAvailable;
	}

	/**
	 * Creates the controls and the wizard's pages and shows the starting page.
	 */
	public void open() {
		// createContents reads the wizard's help and previous/next settings to choose the buttons,
		// so it must run while wizard still holds the starting wizard.
		createContents();
		IWizard startWizard = wizard;
		wizard = null;
		// Nested wizards add their pages through their selection page.
		startWizard.addPages();
		// The starting wizard is the first entry of createdWizards, which cancelPressed returns to
		// and finishPressed finishes last among the outer ones.
		setWizard(startWizard);
		IWizardPage startingPage = startWizard.getStartingPage();
		// The starting page goes straight to updateForPage rather than showPage, so its
		// previous-page link is not set.
		if (startingPage != null) {
			updateForPage(startingPage);
			pageShown(startingPage);
		}
	}

	private void createContents() {
		control = new Composite(parent, style);
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.verticalSpacing = 0;
		control.setLayout(gridLayout);
		// GridData is set only when the parent uses GridLayout, so the form fills it; under any
		// other layout the caller lays out the control.
		if (parent.getLayout() instanceof GridLayout) {
			control.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		}

		Composite titleComposite = new Composite(control, SWT.NONE);
		gridLayout = new GridLayout(2, false);
		gridLayout.marginWidth = GUIConstant.HORIZONTAL_MAGIN;
		gridLayout.marginHeight = GUIConstant.VERTICAL_MAGIN;
		titleComposite.setLayout(gridLayout);
		titleComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		titleComposite.setBackground(control.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		titleLabel = new Label(titleComposite, SWT.NONE);
		titleLabel.setFont(JFaceResources.getBannerFont());
		titleLabel.setBackground(titleComposite.getBackground());
		titleLabel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		imageLabel = new Label(titleComposite, SWT.NONE);
		imageLabel.setBackground(titleComposite.getBackground());
		GridData gridData = new GridData(SWT.END, SWT.TOP, false, false);
		// The image spans both rows on the right, with the title above the message on the left.
		gridData.verticalSpan = 2;
		imageLabel.setLayoutData(gridData);
		messageLabel = new Label(titleComposite, SWT.WRAP);
		messageLabel.setBackground(titleComposite.getBackground());
		messageLabel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

		Label titleSeparator = new Label(control, SWT.HORIZONTAL | SWT.SEPARATOR);
		titleSeparator.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

		pageContainer = new Composite(control, SWT.NONE);
		pageLayout = new StackLayout();
		pageLayout.marginWidth = GUIConstant.HORIZONTAL_MAGIN;
		pageLayout.marginHeight = GUIConstant.VERTICAL_MAGIN;
		pageContainer.setLayout(pageLayout);
		pageContainer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		separator = new Label(control, SWT.HORIZONTAL | SWT.SEPARATOR);
		separator.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false));

		buttonBar = new Composite(control, SWT.NONE);
		// The bar starts with no columns; createButton adds one per button, so all buttons sit on
		// one row.
		gridLayout = new GridLayout(0, false);
		gridLayout.marginWidth = GUIConstant.HORIZONTAL_MAGIN;
		gridLayout.marginHeight = GUIConstant.VERTICAL_MAGIN;
		gridLayout.horizontalSpacing = GUIConstant.BUTTON_HORIZONTAL_SPACING;
		buttonBar.setLayout(gridLayout);
		buttonBar.setLayoutData(new GridData(SWT.END, SWT.BOTTOM, true, false));

		// Buttons are created in the order Help, Back, Next, Finish, Cancel; Back and Next exist
		// only if the starting wizard needs them.
		if (wizard.isHelpAvailable()) {
			createButton(IDialogConstants.HELP_ID, IDialogConstants.HELP_LABEL);
		}
		if (wizard.needsPreviousAndNextButtons()) {
			createButton(IDialogConstants.BACK_ID, IDialogConstants.BACK_LABEL);
			createButton(IDialogConstants.NEXT_ID, IDialogConstants.NEXT_LABEL);
		}
		createButton(IDialogConstants.FINISH_ID, IDialogConstants.FINISH_LABEL);
		if (cancelAvailable) {
			createButton(IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL);
		}
	}

	private Button createButton(final int id, String label) {
		((GridLayout) buttonBar.getLayout()).numColumns++;
		Button button = new Button(buttonBar, SWT.PUSH);
		button.setText(label);
		GridData gridData = new GridData(SWT.FILL, SWT.CENTER, false, false);
		// A button is never narrower than the default width, and a label wider than that widens
		// it.
		gridData.widthHint = Math.max(GUIConstant.BUTTON_DEFAULT_WIDTH,
				button.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x);
		button.setLayoutData(gridData);
		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				buttonPressed(id);
			}
		});
		// A second button with the same id replaces the first in the map.
		buttons.put(Integer.valueOf(id), button);
		return button;
	}

	private void buttonPressed(int id) {
		switch (id) {
		case IDialogConstants.HELP_ID:
			if (currentPage != null) {
				currentPage.performHelp();
			}
			break;
		case IDialogConstants.BACK_ID:
			backPressed();
			break;
		case IDialogConstants.NEXT_ID:
			nextPressed();
			break;
		case IDialogConstants.FINISH_ID:
			finishPressed();
			break;
		case IDialogConstants.CANCEL_ID:
			cancelPressed();
			break;
		// Ids with no handler are ignored.
		default:
			break;
		}
	}

	/**
	 * The form's root control.
	 * 
	 * @return the control
	 */
	public Control getControl() {
		return control;
	}

	/**
	 * The composite holding the buttons.
	 * 
	 * @return the button bar
	 */
	public Composite getButtonBar() {
		return buttonBar;
	}

	/**
	 * The separator line above the button bar.
	 * 
	 * @return the separator
	 */
	public Label getSeparator() {
		return separator;
	}

	public Button getButton(int id) {
		Button button = buttons.get(Integer.valueOf(id));
		// Returns null for a button never created or already disposed, which lets updateButtons
		// skip Back and Next when they were not made.
		if (button == null || button.isDisposed()) {
			return null;
		}
		return button;
	}

	public void addWizardPageListener(IWizardPageListener listener) {
		// A listener is added only once.
		if (!wizardPageListeners.contains(listener)) {
			wizardPageListeners.add(listener);
		}
	}

	/**
	 * Goes to the next page of the current page, unless the current page refuses in
	 * beforeNextPageShow.
	 */
	public void nextPressed() {
		IWizardPage page = currentPage;
		if (page == null) {
			return;
		}
		// A lazy page may refuse before its next page is even asked for.
		if (page instanceof ILazyWizardPage && !((ILazyWizardPage) page).beforeNextPageShow()) {
			return;
		}
		IWizardPage nextPage = page.getNextPage();
		if (nextPage == null) {
			return;
		}
		// Listeners get the page being left, before the switch.
		fireGotoNextPage(page);
		showPage(nextPage);
	}

	/**
	 * Jumps to the given page instead of the current page's next page. It returns false for a null
	 * target, no current page, the same page or a refusal, otherwise whether the target became
	 * current.
	 */
	public boolean gotoNextPage(IWizardPage nextPage) {
		IWizardPage page = currentPage;
		if (nextPage == null || page == null || nextPage == page) {
			return false;
		}
		if (page instanceof ILazyWizardPage && !((ILazyWizardPage) page).beforeNextPageShow()) {
			return false;
		}
		fireGotoNextPage(page);
		showPage(nextPage);
		return currentPage == nextPage;
	}

	/**
	 * Goes to the previous page, unless the current page refuses in beforePreviousPageShow.
	 */
	public void backPressed() {
		IWizardPage page = currentPage;
		if (page == null || page.getPreviousPage() == null) {
			return;
		}
		// The check for a previous page comes before the lazy page is asked, so a first page is
		// never asked.
		if (page instanceof ILazyWizardPage && !((ILazyWizardPage) page).beforePreviousPageShow()) {
			return;
		}
		fireGotoPreviousPage(page);
		// Set just before showPage so the previous page keeps its own previous-page link.
		movingToPreviousPage = true;
		showPage(page.getPreviousPage());
	}

	/**
	 * Continue, back after a failed run, or finish, as in CommonWizardDialog. The form does not
	 * close: a finished wizard lets its outer wizards finish too.
	 */
	protected void finishPressed() {
		// With a CommonWizard, Finish moves on when the wizard can continue, and goes back when it
		// cannot finish.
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
		IWizard finishingWizard = wizard;
		if (finishingWizard.performFinish()) {
			// Each other created wizard, outer first, is finished only when the current wizard's
			// finish succeeds; their results are ignored. The loop runs over a copy of the list.
			for (IWizard createdWizard : new ArrayList<IWizard>(createdWizards)) {
				if (createdWizard != finishingWizard) {
					createdWizard.performFinish();
				}
			}
		}
	}

	/**
	 * A form cannot close: when the wizard allows cancelling, it starts again from the starting
	 * page of the outer wizard.
	 */
	protected void cancelPressed() {
		// When the current wizard allows the cancel, the form returns to the outer wizard's
		// starting page; nothing happens if that page is already shown.
		if (wizard.performCancel() && !createdWizards.isEmpty()) {
			IWizardPage startingPage = createdWizards.get(0).getStartingPage();
			if (startingPage != null && startingPage != currentPage) {
				movingToPreviousPage = true;
				showPage(startingPage);
			}
		}
	}

	public IWizardPage getCurrentPage() {
		return currentPage;
	}

	public Shell getShell() {
		return shell;
	}

	public void showPage(IWizardPage page) {
		// Null and the already current page are ignored, so the flag stays set in those cases.
		if (page == null || page == currentPage) {
			return;
		}
		if (!movingToPreviousPage) {
			page.setPreviousPage(currentPage);
		} else {
			movingToPreviousPage = false;
		}
		updateForPage(page);
		pageShown(page);
	}

	private void updateForPage(IWizardPage page) {
		// A page of a nested wizard makes that wizard current, so Finish, canFinish and the Finish
		// button follow it.
		if (wizard != page.getWizard()) {
			setWizard(page.getWizard());
		}
		// Pages whose wizard did not create their control get it on first show.
		if (page.getControl() == null) {
			page.createControl(pageContainer);
		}
		IWizardPage oldPage = currentPage;
		currentPage = page;
		pageLayout.topControl = page.getControl();
		// The new page is made visible before the old one is hidden, and both calls come before
		// the layout.
		currentPage.setVisible(true);
		if (oldPage != null && oldPage != page) {
			oldPage.setVisible(false);
		}
		pageContainer.layout(true, true);
		// Buttons and title area are refreshed from the page now current.
		updateButtons();
		updateTitleBar();
		updateWindowTitle();
	}

	/**
	 * Makes the given wizard current, creating its page controls the first time.
	 */
	private void setWizard(IWizard newWizard) {
		wizard = newWizard;
		// The container is set on every switch, but the page controls are created only the first
		// time a wizard is seen.
		wizard.setContainer(this);
		if (!createdWizards.contains(wizard)) {
			createdWizards.add(wizard);
			wizard.createPageControls(pageContainer);
		}
	}

	private void pageShown(IWizardPage page) {
		if (page instanceof ILazyWizardPage) {
			ILazyWizardPage lazyPage = (ILazyWizardPage) page;
			// Runs after the page is laid out and its buttons and title are updated, then clears
			// the page's refresh flag.
			lazyPage.afterCurrentPageShow();
			lazyPage.setNeedRefresh(false);
		}
	}

	public void updateButtons() {
		if (currentPage == null) {
			return;
		}
		Button backButton = getButton(IDialogConstants.BACK_ID);
		if (backButton != null) {
			backButton.setEnabled(currentPage.getPreviousPage() != null);
		}
		Button nextButton = getButton(IDialogConstants.NEXT_ID);
		if (nextButton != null) {
			nextButton.setEnabled(currentPage.canFlipToNextPage());
		}
		Button finishButton = getButton(IDialogConstants.FINISH_ID);
		if (finishButton != null) {
			// Finish follows the current wizard, which may be a nested one.
			finishButton.setEnabled(wizard.canFinish());
		}
	}

	public void updateMessage() {
		if (currentPage == null || messageLabel.isDisposed()) {
			return;
		}
		// Message precedence is error, then message, then description, so a page with an error and
		// a description shows only the error.
		String message = currentPage.getErrorMessage();
		if (message == null) {
			message = currentPage.getMessage();
		}
		if (message == null) {
			message = currentPage.getDescription();
		}
		messageLabel.setText(message == null ? "" : message);
		// The wrapped label may change height, so the title area is laid out again.
		messageLabel.getParent().layout(true);
	}

	public void updateTitleBar() {
		if (currentPage == null || titleLabel.isDisposed()) {
			return;
		}
		String title = currentPage.getTitle();
		titleLabel.setText(title == null ? "" : title);
		imageLabel.setImage(currentPage.getImage());
		updateMessage();
	}

	/**
	 * A form has no window of its own; its title is the title area.
	 */
	public void updateWindowTitle() {
		updateTitleBar();
	}

	public void updateSize() {
		if (control != null && !control.isDisposed()) {
			control.layout(true, true);
		}
	}

	public void run(boolean fork, boolean cancelable, IRunnableWithProgress runnable)
			throws InvocationTargetException, InterruptedException {
		// Runs in a separate progress dialog over the shell, not inside the form.
		new ProgressMonitorDialog(getShell()).run(fork, cancelable, runnable);
	}

	private void fireGotoNextPage(IWizardPage page) {
		// Copying the list lets a listener add listeners while being notified.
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
