package com.norrolix.common.gui.dialog;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog of property pages: the pages the subclass adds with newPage (in addPages) are shown one
 * at a time, chosen in a list of their titles on the left (shown when there is more than one
 * page). Once the controls exist, initDialog fills them and shows the first page.
 */
public abstract class AbstractPropertyDialog extends AbstractDialog {

	/**
	 * The page composites, in the order they were added.
	 */
	protected List<Composite> pages = new ArrayList<Composite>();

	private List<String> titles = new ArrayList<String>();

	private Composite pageContainer;

	private StackLayout pageLayout;

	private org.eclipse.swt.widgets.List pageList;

	private int currentPage = -1;

	public AbstractPropertyDialog(Shell parentShell) {
		super(parentShell);
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	public AbstractPropertyDialog(Shell parentShell, int style) {
		super(parentShell, style);
	}

	/**
	 * Adds the pages with newPage.
	 */
	protected abstract void addPages();

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite rootComposite = (Composite) super.createDialogArea(parent);
		GridLayout gridLayout = (GridLayout) rootComposite.getLayout();
		gridLayout.numColumns = 2;
		pageContainer = new Composite(rootComposite, SWT.NONE);
		pageLayout = new StackLayout();
		pageContainer.setLayout(pageLayout);
		pageContainer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		addPages();
		Control leftContent = createLeftContent(rootComposite);
		if (leftContent != null) {
			// The left side may be a composite within the control made in the dialog area (the
			// body of a form): that control is the one placed before the pages.
			while (leftContent.getParent() != rootComposite) {
				leftContent = leftContent.getParent();
			}
			leftContent.moveAbove(pageContainer);
			if (!(leftContent.getLayoutData() instanceof GridData)) {
				// as wide as the page choice needs, not as its (long) section title
				GridData gridData = new GridData(SWT.FILL, SWT.FILL, false, true);
				gridData.widthHint = 220;
				leftContent.setLayoutData(gridData);
			}
		} else {
			gridLayout.numColumns = 1;
		}
		return rootComposite;
	}

	/**
	 * Builds the left side choosing the page; the base lists the page titles, or nothing (null)
	 * for a single page.
	 * 
	 * @param parent the dialog area
	 * @return the left side, or null
	 */
	protected Composite createLeftContent(Composite parent) {
		if (titles.size() <= 1) {
			return null;
		}
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		composite.setLayout(gridLayout);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true));
		pageList = new org.eclipse.swt.widgets.List(composite, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL);
		pageList.setItems(titles.toArray(new String[titles.size()]));
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, false, true);
		gridData.widthHint = 150;
		pageList.setLayoutData(gridData);
		pageList.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				selectionPageChanged(pageList.getSelectionIndex());
			}
		});
		return composite;
	}

	/**
	 * Title of the section holding the page choice.
	 */
	protected String getSectionTitle() {
		Shell shell = getShell();
		return shell == null || shell.isDisposed() ? "" : shell.getText();
	}

	/**
	 * Adds a page (a composite with a one column GridLayout).
	 * 
	 * @param title title of the page
	 * @return the page
	 */
	protected Composite newPage(String title) {
		Composite page = new Composite(pageContainer, SWT.NONE);
		page.setLayout(new GridLayout(1, false));
		pages.add(page);
		titles.add(title == null ? "" : title);
		if (pageList != null && !pageList.isDisposed()) {
			pageList.add(title == null ? "" : title);
		}
		return page;
	}

	/**
	 * Shows a page as if the user chose it.
	 * 
	 * @param index page index
	 */
	protected void selectPage(int index) {
		selectionPageChanged(index);
	}

	/**
	 * Shows the page of the index; subclasses are told of every page change here.
	 * 
	 * @param index page index
	 */
	protected void selectionPageChanged(int index) {
		if (index < 0 || index >= pages.size()) {
			return;
		}
		currentPage = index;
		pageLayout.topControl = pages.get(index);
		pageContainer.layout(true, true);
		if (pageList != null && !pageList.isDisposed() && pageList.getSelectionIndex() != index) {
			pageList.setSelection(index);
		}
	}

	@Override
	protected Control createContents(Composite parent) {
		Control contents = super.createContents(parent);
		initDialog();
		return contents;
	}

	/**
	 * Fills the controls once they exist; the base shows the first page.
	 */
	protected void initDialog() {
		if (currentPage < 0 && !pages.isEmpty()) {
			selectPage(0);
		}
	}
}
