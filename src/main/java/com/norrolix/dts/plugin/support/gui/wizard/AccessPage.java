/*
 * Builds a wizard page that collects connection details for an Access database file, either as a
 * file path that the dialect turns into a JDBC URL or as a URL typed by hand. lazyCreateControl
 * lays out the widgets and wires their listeners, fillPage copies a stored session back into them,
 * createSession reads them into a new session, and validatePage marks the page complete. The
 * useDefaultURL flag, toggled by the custom-URL checkbox, decides which of the path and URL fields
 * is editable and which one feeds the session. The enabled state of the default-driver button
 * records whether a custom driver is in use. On estimate source pages a checkbox decides whether
 * the wizard visits the destination page or jumps to the Config page.
 */
package com.norrolix.dts.plugin.support.gui.wizard;

import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.dialect.Dialect;
import com.norrolix.dts.core.gui.wizard.AbstractPluginWizardPage;
import com.norrolix.dts.core.model.JDBCProperty;
import com.norrolix.dts.core.model.PluginType;
import com.norrolix.dts.core.model.estimate.EstimaterConfigMode;
import com.norrolix.dts.core.session.DTSSession;
import com.norrolix.dts.core.transformer.BaseMetaData;
import com.norrolix.dts.plugin.support.gui.dialog.CustomDriverDialog;

import java.sql.DriverPropertyInfo;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class AccessPage extends AbstractPluginWizardPage {
	private Label databaseLabel;
	private Label userNameLabel;
	private Label passwordLabel;

	private Text databaseText;
	private Text userNameText;
	private Text passwordText;

	protected Combo encodeCombo;
	protected Label encodeLabel;

	private Text urlText;
	private Button customURLButton;

	/**
	 * True while the URL is built from the database path; false when the custom-URL checkbox is
	 * checked and the URL text is used as typed.
	 */
	private boolean useDefaultURL = true;

	private Button useCustomDriverButton;
	private Button useDefaultDriverButton;

	/**
	 * Driver jar path and class chosen in the custom driver dialog; while the class name is empty
	 * the dialog is pre-filled with the dialect's driver class instead.
	 */
	protected String customDriverPath = "";
	protected String customDriverClassName = "";
	protected Button destPageButton;
	protected Button selectUrlPropertyButton;

	protected DriverPropertyInfo[] propertyInfos;

	protected JDBCProperty[] jdbcProperties;

	protected Map<String, Object> selectedPropertyMap = new HashMap<>();

	/**
	 * Remembers the focus listener that setFocusListener attached to each control, so a later call
	 * can remove it before adding a new one.
	 */
	private final Map<Control, FocusAdapter> focusListeners = new HashMap<>();

	public AccessPage(String pageName, String title) {
		super(pageName, title);
		setDescription(Messages.getMessage("page.description.access"));
	}

	@Override
	public void lazyCreateControl(Composite parent) {
		Composite rootComposite = new Composite(parent, SWT.NONE);
		rootComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		// Three columns: a label, then either an input plus a browse button or an input spanning
		// two columns.
		GridLayout gridLayout = new GridLayout(3, false);
		gridLayout.horizontalSpacing = 10;
		gridLayout.verticalSpacing = 10;
		gridLayout.marginWidth = 10;
		gridLayout.marginHeight = 10;
		rootComposite.setLayout(gridLayout);

		GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalSpan = 1;

		databaseLabel = new Label(rootComposite, SWT.NONE);
		databaseLabel.setText(Messages.getMessage("common.label.access_database"));

		databaseText = new Text(rootComposite, SWT.BORDER);
		databaseText.setLayoutData(gridData);

		Button browseButton = new Button(rootComposite, SWT.PUSH | SWT.RIGHT);
		browseButton.setText(Messages.getMessage("common.button.browse.keyb"));

		browseButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				openFileDialog();
			}

		});

		gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalSpan = 2;

		userNameLabel = new Label(rootComposite, SWT.NONE);
		userNameLabel.setText(Messages.getMessage("common.label.username"));
		userNameText = new Text(rootComposite, SWT.BORDER);
		userNameText.setLayoutData(gridData);

		passwordLabel = new Label(rootComposite, SWT.NONE);
		passwordLabel.setText(Messages.getMessage("common.label.password"));
		passwordText = new Text(rootComposite, SWT.PASSWORD | SWT.BORDER);
		passwordText.setLayoutData(gridData);

		encodeLabel = new Label(rootComposite, SWT.NONE);
		encodeLabel.setText(Messages.getMessage("page.label.encode"));
		// 修改成可编辑后，应该使用SWT.DROP_DOWN
		encodeCombo = new Combo(rootComposite, SWT.BORDER | SWT.READ_ONLY);

		// LinkedHashSet keeps insertion order, so the combo lists encodings as added and select(0)
		// makes GBK the default.
		HashSet<String> encodings = new LinkedHashSet<String>();
		encodings.add("GBK");
		encodings.add("GB2312");
		encodings.add("GB18030");
		encodings.add("UTF-8");
		encodings.add("UTF-16");
		encodings.add("ISO-8859-1");
		for (String encoding : encodings) {
			encodeCombo.add(encoding);
		}
		encodeCombo.select(0);

		gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gridData.horizontalSpan = 2;
		encodeCombo.setLayoutData(gridData);

		createUrlArea(rootComposite);
		// Fires the checkbox listener once so the editable states of the URL and path fields match
		// the unchecked box, which is default URL mode.
		customURLButton.notifyListeners(SWT.Selection, null);

		Composite buttonComposite = new Composite(rootComposite, SWT.NONE);
		gridLayout = new GridLayout(3, false);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.horizontalSpacing = GUIConstant.HORIZONTAL_SPACING;
		gridLayout.verticalSpacing = 0;
		buttonComposite.setLayout(gridLayout);

		gridData = new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1);
		buttonComposite.setLayoutData(gridData);
		// Only an estimate source page puts the destination checkbox in the first cell; elsewhere
		// an empty label that grabs space fills it, keeping the driver buttons to the right.
		if (isEstimateSourcePage()) {
			destPageButton = new Button(buttonComposite, SWT.CHECK);
			destPageButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
			destPageButton.setText(Messages.getMessage("page.button.destPageSupport"));
			destPageButton.setSelection(false);
			destPageButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					EstimaterConfigMode config = (EstimaterConfigMode) getMetaData().getConfig();
					// Writes the checkbox state into the estimate config, which getNextPage reads
					// back.
					config.isDestDB.setValue(destPageButton.getSelection());
				}
			});
		} else {
			Label dummyLabel = new Label(buttonComposite, SWT.NONE);
			dummyLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, false));
		}
		useDefaultDriverButton = new Button(buttonComposite, SWT.PUSH);
		useDefaultDriverButton.setText(Messages.getMessage("common.button.usedefaultdriver"));
		// Starts disabled; it is enabled once a custom driver is chosen, and that enabled state is
		// the custom-driver flag used by createSession.
		useDefaultDriverButton.setEnabled(false);
		gridData = new GridData(SWT.END, SWT.CENTER, true, false);
		useDefaultDriverButton.setLayoutData(gridData);
		useDefaultDriverButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				customDriverChanged(false);
				validatePage();
			}
		});
		useCustomDriverButton = new Button(buttonComposite, SWT.PUSH);
		useCustomDriverButton.setText(Messages.getMessage("common.button.usecustomdriver"));
		gridData = new GridData(SWT.CENTER, SWT.CENTER, false, false);
		useCustomDriverButton.setLayoutData(gridData);
		useCustomDriverButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				CustomDriverDialog customDriverDialog = new CustomDriverDialog(getShell());
				Dialect dialect = getDialect(isSourcePage());
				customDriverDialog.setDriverPath(customDriverPath);
				if (StringUtil.isEmpty(customDriverClassName)) {
					customDriverDialog.setDriverClassName(dialect.getJdbcDriver());
				} else {
					customDriverDialog.setDriverClassName(customDriverClassName);
				}
				if (customDriverDialog.open() == Dialog.OK) {
					customDriverPath = customDriverDialog.getDriverPath();
					customDriverClassName = customDriverDialog.getDriverClassName();
					customDriverChanged(true);
					// An open session for this page was made with the previous driver, so it is
					// closed after a new one is chosen.
					Session oldSession = getSession(isSourcePage());
					if (oldSession != null && oldSession.isConnect()) {
						oldSession.close();
					}
					validatePage();
				}
			}
		});
		
		setModifyListener(databaseText);
		setModifyListener(userNameText);
		setModifyListener(passwordText);
		setModifyListener(encodeCombo);
		setModifyListener(customURLButton);
		setModifyListener(urlText);
		
		// The path focus listener is attached here only when no config file is in use; fillPage
		// attaches it in every case.
		BaseMetaData metaData = getMetaData();
		if(metaData == null || !metaData.isUseConfigFile()) {
			setFocusListener(databaseText);
		}
		databaseText.setText("");
	}

	/**
	 * Offers Access files (.mdb, .accdb) or all files; on cancel open returns null and nothing
	 * changes.
	 */
	private void openFileDialog() {
		String[] filterExtensions = { "*.mdb;*.accdb", "*.*;*" };
		FileDialog dlg = new FileDialog(getShell(), SWT.OPEN);
		dlg.setFilterNames(
				new String[] { Messages.getMessage("page.filtername.access"), Messages.getMessage("page.filtername.allfile") });
		dlg.setFilterExtensions(filterExtensions);
		String fileName = dlg.open();
		if (fileName != null) {
			databaseText.setText(fileName);
			// The URL follows the chosen file at once, as it does when the path is typed.
			if (useDefaultURL) {
				urlText.setText(getDialect(true).getJdbcURL(null, -1, fileName, null));
			}
		}

	}

	@Override
	protected void connect(Session newSession) {
		super.connect(newSession);
	}

	@Override
	protected Session createSession() {
		Dialect dialect = getDialect(true);
		// The default-driver button is enabled only after a custom driver was chosen, so its state
		// serves as the flag.
		boolean useCustomDriver = useDefaultDriverButton.getEnabled();
		String jdbcDriver;
		if (!useCustomDriver) {
			jdbcDriver = dialect.getJdbcDriver();
		} else {
			jdbcDriver = customDriverClassName;
		}

		String jdbcURL;
		// In default mode the URL is rebuilt from the path here, so a path typed without leaving
		// the field still reaches the session.
		if (useDefaultURL) {
			jdbcURL = getDialect(true).getJdbcURL(null, -1, databaseText.getText(),null );
		} else {
			jdbcURL = urlText.getText();
		}
		String userName = userNameText.getText();
		String password = passwordText.getText();
		Session newSession = super.createSession();
		newSession.setJdbcURL(jdbcURL);
		newSession.setUserName(userName);
		newSession.setPassword(password);
		// The session always loads the adapter class; the real driver class travels in the
		// "DriverClassName" entry, and the custom jar path is either set or the driver path and
		// name entries are removed, following the custom-driver flag.
		newSession.setDriverClass("com.norrolix.dts.driver.DriverAdapter");
		newSession.setCharSet(encodeCombo.getText());
		newSession.set("DriverClassName", jdbcDriver);
		newSession.set("UseDefaultURL", String.valueOf(useDefaultURL));
		if (useCustomDriver) {
			DTSSession.setCustomDriver(newSession, customDriverPath);
		} else {
			newSession.remove("DriverPath");
			newSession.remove("DriverName");
		}
		if (databaseText != null) {
			newSession.set("Database", databaseText.getText());
		}

		return newSession;
	}

	@Override
	protected void validatePage() {
		if (useDefaultURL) {
			setPageComplete(databaseText.getText().length() > 0);
		} else {
			setPageComplete(urlText.getText().length() > 0);
		}
	}

	@Override
	protected void fillPage() {
		super.fillPage();

		// With no stored session the widgets keep their defaults.
		Session session = getSession(isSourcePage());
		if (session == null) {
			return;
		}
		this.customDriverPath = ((DTSSession) session).getCustomDriverPath();
		if (StringUtil.isNotEmpty(session.getCharSet())) {
			encodeCombo.setText(session.getCharSet());
		}

		// Any non-null stored driver path enables the default-driver button, marking a custom
		// driver as in use, and restores its class name from the session.
		if (customDriverPath != null) {
			useDefaultDriverButton.setEnabled(true);
			customDriverClassName = (String) session.get("DriverClassName");
		}
		userNameText.setText(session.getUserName());
		passwordText.setText(session.getPassword() == null ? "" : session.getPassword());
		databaseText.setText((String) session.get("Database"));

		// Anything but the exact string "true", including a missing entry, switches to custom URL
		// mode.
		useDefaultURL = "true".equals((String) session.get("UseDefaultURL"));

		customURLButton.setSelection(!useDefaultURL);
		urlText.setEditable(!useDefaultURL);
		urlText.setText(session.getJdbcURL());
		databaseText.setEditable(useDefaultURL);
		// Re-fires the checkbox listener so useDefaultURL and the editable states follow the
		// restored selection.
		customURLButton.notifyListeners(SWT.Selection, null);

		if (isEstimateSourcePage()) {
			destPageButton.setSelection(((EstimaterConfigMode) getMetaData().getConfig()).isDestDB.getValue());
		}

		// Called a second time; setFocusListener replaces the listener added during control
		// creation instead of stacking another one.
		setFocusListener(databaseText);
	}

	/**
	 * Passing true enables the default-driver button and so marks a custom driver as in use; its
	 * own handler passes false to return to the dialect's driver.
	 */
	protected void customDriverChanged(boolean useCustomDriver) {
		useDefaultDriverButton.setEnabled(useCustomDriver);
	}

	/**
	 * True only for an estimate plugin on its source page.
	 */
	protected boolean isEstimateSourcePage(){
		if(getPluginer().getPluginType() == PluginType.ESTIMATE && isSourcePage()){
			return true;
		}
		return false;
	}
	
	@Override
	public IWizardPage getNextPage() {
		if (!isEstimateSourcePage()) {
			return super.getNextPage();
		}

		// The checkbox and the stored isDestDB flag must both be true to move on normally;
		// otherwise any destination session is cleared from the metadata and the wizard skips to
		// the page named "Config".
		if (destPageButton != null && destPageButton.getSelection()
				&& ((EstimaterConfigMode) getMetaData().getConfig()).isDestDB.getValue()) {
			return super.getNextPage();
		} else {
			if (getSession(false) != null) {
				getMetaData().setDestSession(null);
			}
			return getWizard().getPage("Config");
		}
	}

	protected void createUrlArea(Composite rootComposite) {
		// URL row: the checkbox takes the first column, the URL text the other two.
		GridData gridData = new GridData(SWT.LEFT, SWT.FILL, false, false);
		gridData.horizontalSpan = 1;
		customURLButton = new Button(rootComposite, SWT.CHECK);
		customURLButton.setLayoutData(gridData);
		customURLButton.setText(Messages.getMessage("dialog.button.customURL"));

		gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gridData.horizontalSpan = 2;
		urlText = new Text(rootComposite, SWT.BORDER);
		urlText.setLayoutData(gridData);
		String customURL = null;

		// Shows the dialect's URL for a placeholder database name as a template; on
		// NumberFormatException an error dialog opens and the method returns before the text is
		// filled and before the checkbox listener is attached.
		try {
			customURL = getDialect(isSourcePage()).getJdbcURL(null, -1, "<databaseName>",null);
		} catch (NumberFormatException e1) {
			SimpleMessageDialog.openError(getShell(),
					(Messages.getMessage("number.format.range", new Object[] { 0, Integer.MAX_VALUE })));
			return;
		}
		urlText.setText(customURL);

		customURLButton.addSelectionListener(new SelectionListener() {

			public void widgetSelected(SelectionEvent e) {
				// Checked means custom URL: the URL text becomes editable and the database path
				// read-only, and unchecked reverses both.
				useDefaultURL = !customURLButton.getSelection();
				urlText.setEditable(!useDefaultURL);
				if (databaseText != null) {
					databaseText.setEditable(useDefaultURL);
				}
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				// Sets the flag, then delegates to widgetSelected, which computes the same value
				// again.
				useDefaultURL = !customURLButton.getSelection();
				widgetSelected(e);
			}
		});

	}
	
	/**
	 * Watches a Text or Combo and rebuilds the URL from the database path when the control's text
	 * differs between focus gain and loss; for example, changing the path from a.mdb to b.mdb and
	 * tabbing away rewrites the URL, while tabbing through unchanged leaves it alone.
	 */
	protected void setFocusListener(final Control control) {
		FocusAdapter focus = new FocusAdapter() {
			// Holds the text from listener creation until the first focus gain replaces it.
			String tempText = getControlText();
			@Override
			public void focusGained(FocusEvent e) {
				tempText = getControlText();
				super.focusGained(e);
			}
			
			@Override
			public void focusLost(FocusEvent e) {
				if(!tempText.equals(getControlText())) {
					// Builds from databaseText whichever control is watched, and writes urlText in
					// either URL mode.
					urlText.setText(getDialect(true).getJdbcURL(null, -1, databaseText.getText(),null));
				}
				super.focusLost(e);
			}
			
			String getControlText() {
				if(control instanceof Text) {
					return ((Text) control).getText();
				}
				return ((Combo) control).getText();
			}
		};
		
		// put returns the listener previously stored for the control, which is removed, so
		// repeated calls leave exactly one attached.
		FocusAdapter oldFocus = focusListeners.put(control, focus);
		if (oldFocus != null) {
			control.removeFocusListener(oldFocus);
		}
		control.addFocusListener(focus);
		
	}
}
