/*
 * Builds the Oracle connection page on top of BaseDatabasePage. It lays out host, port, service,
 * role, user and password (plus the optional charset and session areas) in a three-column grid,
 * fills in the defaults localhost, 1521, SYSTEM and ORCL, and then builds the URL and driver
 * areas. The chosen role travels through the session: createSession stores it under "Role" unless
 * it is the placeholder entry, and fillPage reads it back into the combo. The service name also
 * serves as the catalog: createPageMetadata and beforeNextPageShow both copy it to the source or
 * destination catalog, depending on isSourcePage.
 */
package com.norrolix.dts.plugin.support.gui.wizard;

import com.norrolix.common.gui.text.NumberTextViewer;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.model.estimate.EstimaterConfigMode;
import com.norrolix.dts.core.session.DTSSession;
import com.norrolix.dts.core.transformer.BaseMetaData;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * @desc Oracle页面
 */
public class OraclePage extends BaseDatabasePage {

	public OraclePage(String pageName, String title) {
		super(pageName, title);
	}

	private Combo roleCombo;
	/**
	 * Localized placeholder that is always the first role item. createSession compares against it,
	 * so choosing it sends no role at all.
	 */
	private static final String DEFAULT_ROLE = Messages.getMessage("common.combo.defaultrole"); //$NON-NLS-1$

	@Override
	protected String getDatabaseProductName() {
		return "Oracle";//$NON-NLS-1$
	}

	@Override
	protected int getDefaultPort() {
		return 1521;
	}

	@Override
	public void lazyCreateControl(Composite parent) {
		Composite rootComposite = new Composite(parent, SWT.NONE);
		rootComposite.setLayoutData(new GridData(GridData.FILL_BOTH));

		GridLayout gridLayout = new GridLayout(3, false);
		gridLayout.horizontalSpacing = 10;
		gridLayout.verticalSpacing = 10;
		gridLayout.marginWidth = 10;
		gridLayout.marginHeight = 10;
		rootComposite.setLayout(gridLayout);

		// This single GridData instance is shared by the host, port, service, role, user and
		// password fields, so each spans the two columns after its label. Changing it changes all
		// of them.
		GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalSpan = 2;

		Label hostLabel = new Label(rootComposite, SWT.NONE);
		hostLabel.setText(Messages.getMessage("common.label.host"));
		hostText = new Text(rootComposite, SWT.BORDER);
		hostText.setLayoutData(gridData);

		Label portLabel = new Label(rootComposite, SWT.NONE);
		portLabel.setText(Messages.getMessage("common.label.port"));
		portText = new NumberTextViewer(rootComposite, SWT.BORDER).getControl();
		portText.setLayoutData(gridData);

		if (supportService()) {
			Label serviceLabel = new Label(rootComposite, SWT.NONE);
			serviceLabel.setText(Messages.getMessage("common.label.service"));
			serviceText = new Text(rootComposite, SWT.BORDER);
			serviceText.setLayoutData(gridData);
		}

		Label roleLabel = new Label(rootComposite, SWT.NONE);
		roleLabel.setText(Messages.getMessage("common.label.role"));
		roleCombo = new Combo(rootComposite, SWT.BORDER);
		roleCombo.setLayoutData(gridData);
		roleCombo.add(DEFAULT_ROLE);
		roleCombo.add("SYSDBA");//$NON-NLS-1$
		roleCombo.add("SYSOPER");//$NON-NLS-1$
		// Index 0 is DEFAULT_ROLE, so the page starts with no explicit role.
		roleCombo.select(0);

		Label userNameLabel = new Label(rootComposite, SWT.NONE);
		userNameLabel.setText(Messages.getMessage("common.label.username"));
		userNameText = new Text(rootComposite, SWT.BORDER);
		userNameText.setLayoutData(gridData);

		Label passwordLabel = new Label(rootComposite, SWT.NONE);
		passwordLabel.setText(Messages.getMessage("common.label.password"));
		passwordText = new Text(rootComposite, SWT.PASSWORD | SWT.BORDER);
		passwordText.setLayoutData(gridData);

		if (supportCharSet()) {
			Label charsCollectionLabel = new Label(rootComposite, SWT.NONE);
			charsCollectionLabel.setText(Messages.getMessage("common.label.charscollection"));
			charsCollectionCombo = new Combo(rootComposite, SWT.NONE);
			charsCollectionCombo.setItems(getCharSetStrs());
			charsCollectionCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
			charsCollectionCombo.select(0);
			setModifyListener(charsCollectionCombo);
		}

		if (supportSessionProperty()) {
			createSessionPropertyComp(rootComposite);
		}
		// Defaults are written before the URL area exists, so the URL area is built from filled-in
		// host, port, user and service.
		hostText.setText("localhost");//$NON-NLS-1$
		portText.setText(String.valueOf(getDefaultPort()));
		userNameText.setText(getDefaultUserName());
		if (supportService()) {
			serviceText.setText(getDefaultServiceName());
		}

		createUrlArea(rootComposite);
		// Fires the Selection listeners that createUrlArea attached to customURLButton, as if the
		// button had been clicked. This brings the URL area in line with the button's current
		// state right away.
		customURLButton.notifyListeners(SWT.Selection, null);

		createDriverAreaComposite(rootComposite);
		if (isEstimateSourcePage()) {
			destPageButton = new Button(rootComposite, SWT.CHECK);
			destPageButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, false, 3, 1));
			destPageButton.setText(Messages.getMessage("page.button.destPageSupport"));
			destPageButton.setSelection(false);
			destPageButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent arg0) {
					((EstimaterConfigMode) getMetaData().getConfig()).isDestDB.setValue(destPageButton.getSelection());
				}
			});
		}
		addModifyListeners();
		BaseMetaData metaData = getMetaData();
		// Focus listeners are added only when there is no metadata, or when the metadata does not
		// come from a config file.
		if (metaData == null || !metaData.isUseConfigFile()) {
			addFocusListeners();
		}
	}

	@Override
	protected String getDefaultUserName() {
		return "SYSTEM";//$NON-NLS-1$
	}

	@Override
	protected boolean supportService() {
		return true;
	}

	@Override
	protected String getDefaultServiceName() {
		return "ORCL";//$NON-NLS-1$
	}

	@Override
	protected boolean supportDatabase() {
		return false;
	}

	@Override
	protected void validatePage() {
		// With a custom URL, only the URL and user name must be non-empty, and the password may
		// stay blank. With the default URL, host, port, service, user and password are all
		// required. For example, an empty password blocks completion only in the default-URL case.
		if (!useDefaultURL) {
			setPageComplete(urlText.getText().length() > 0 && userNameText.getText().length() > 0);
		} else {
			setPageComplete(hostText.getText().length() > 0 && portText.getText().length() > 0
					&& serviceText.getText().length() > 0 && userNameText.getText().length() > 0
					&& passwordText.getText().length() > 0);
		}
	}

	@Override
	public void createPageMetadata() {
		super.createPageMetadata();
		if (isSourcePage()) {
			// The Oracle service name is stored as the catalog for this side of the transfer.
			getMetaData().setSourceCatalog(serviceText.getText());
		} else {
			getMetaData().setDestCatalog(serviceText.getText());
		}
	}

	@Override
	protected Session createSession() {
		DTSSession session = (DTSSession) super.createSession();
		String role = roleCombo.getText();
		// A role is put into the session only when it is non-empty and not the placeholder. For
		// example, picking "SYSDBA" stores "SYSDBA" under "Role", while picking DEFAULT_ROLE
		// leaves the key unset.
		if (StringUtil.isNotEmpty(role) && !role.equals(DEFAULT_ROLE)) {
			session.set("Role", role);//$NON-NLS-1$
		}
		return session;
	}

	@Override
	protected void fillPage() {
		super.fillPage();

		DTSSession session = (DTSSession) getSession(isSourcePage());
		// When no session is saved, the combo keeps the DEFAULT_ROLE selection that
		// lazyCreateControl made.
		if (session == null) {
			return;
		}

		String role = (String) session.get("Role");//$NON-NLS-1$
		if (StringUtil.isNotEmpty(role)) {
			roleCombo.setText(role);
		}
	}

	@Override
	public boolean beforeNextPageShow() {
		boolean success = super.beforeNextPageShow();
		// The catalog is updated only when the base step succeeded. A refused page change leaves
		// the metadata catalog as it was.
		if (success) {
			if (isSourcePage()) {
				getMetaData().setSourceCatalog(serviceText.getText());
			} else {
				getMetaData().setDestCatalog(serviceText.getText());
			}
		}
		return success;
	}

	@Override
	protected boolean supportUrlProperty() {
		return false;
	}

}
