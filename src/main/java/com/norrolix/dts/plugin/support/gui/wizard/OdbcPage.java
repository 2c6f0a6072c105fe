/*
 * Builds a page for an ODBC data source name, a user name, a password and a character encoding. It
 * turns them into a session whose URL comes from the dialect given only the data source name. Only
 * the data source field is needed for completion, so the user name and password may stay empty.
 * fillPage restores the user name, password and data source from the stored session, but not the
 * encoding.
 */
package com.norrolix.dts.plugin.support.gui.wizard;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.dts.core.dialect.Dialect;
import com.norrolix.dts.core.gui.wizard.AbstractPluginWizardPage;

import java.util.HashSet;
import java.util.LinkedHashSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class OdbcPage extends AbstractPluginWizardPage {

	private Label databaseLabel;

	private Label userNameLabel;

	private Label passwordLabel;

	private Text databaseText;

	private Text userNameText;

	private Text passwordText;

	protected Combo encodeCombo;

	protected Label encodeLabel;

	public OdbcPage(String pageName, String title) {
		super(pageName, title);
		setDescription(Messages.getMessage("page.description.odbc"));
	}

	public void lazyCreateControl(Composite parent) {
		Composite rootComposite = new Composite(parent, SWT.NONE);
		rootComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayout gridLayout = new GridLayout(3, false);
		gridLayout.horizontalSpacing = 10;
		gridLayout.verticalSpacing = 10;
		gridLayout.marginWidth = 10;
		gridLayout.marginHeight = 10;
		rootComposite.setLayout(gridLayout);

		// This one GridData, spanning two columns, is reused for all three text fields so that
		// each one fills the row after its label.
		GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalSpan = 2;

		databaseLabel = new Label(rootComposite, SWT.NONE);
		databaseLabel.setText(Messages.getMessage("common.label.datasource"));

		databaseText = new Text(rootComposite, SWT.BORDER);
		databaseText.setLayoutData(gridData);

		userNameLabel = new Label(rootComposite, SWT.NONE);
		userNameLabel.setText(Messages.getMessage("common.label.username"));

		userNameText = new Text(rootComposite, SWT.BORDER);
		userNameText.setLayoutData(gridData);

		passwordLabel = new Label(rootComposite, SWT.NONE);
		passwordLabel.setText(Messages.getMessage("common.label.password"));

		passwordText = new Text(rootComposite, SWT.BORDER | SWT.PASSWORD);
		passwordText.setLayoutData(gridData);

		//encode
		encodeLabel = new Label(rootComposite, SWT.NONE);
		encodeLabel.setText(Messages.getMessage("page.label.encode"));

		encodeCombo = new Combo(rootComposite, SWT.BORDER | SWT.READ_ONLY);
		// A LinkedHashSet keeps insertion order, so the combo lists the encodings as added and
		// select(0) makes GBK the default.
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
		// The combo spans two columns but keeps its 130-pixel width hint instead of filling the
		// row.
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 2, 1);
		gridData.widthHint = 130;
		encodeCombo.setLayoutData(gridData);
		// Only the encoding combo and the data source field are passed to setModifyListener; the
		// user name and password fields are not.
		setModifyListener(encodeCombo);
		setModifyListener(databaseText);
		databaseText.setText("");

	}

	/**
	 * Calls connect on the session directly instead of going through the base page's connect.
	 */
	protected void connect(Session newSession) {
		newSession.connect();
	}

	protected Session createSession() {
		// The dialect always comes from getDialect(true), whichever side this page is on.
		Dialect dialect = getDialect(true);
		// Host and the last argument are null and the port is -1, so the URL depends only on the
		// data source name.
		String jdbcURL = dialect.getJdbcURL(null, -1, databaseText.getText(), null);
		String userName = userNameText.getText();
		String password = passwordText.getText();
		Session newSession = super.createSession();
		newSession.setJdbcURL(jdbcURL);
		newSession.setUserName(userName);
		newSession.setPassword(password);
		newSession.setDriverClass(dialect.getJdbcDriver());
		// The encoding selected in the combo becomes the session's character set.
		newSession.setCharSet(encodeCombo.getText());
		if (databaseText != null) {
			newSession.set("Database", databaseText.getText());
		}
		return newSession;
	}

	protected void validatePage() {
		// A non-empty data source name alone completes the page.
		setPageComplete(databaseText.getText().length() > 0);
	}

	protected void fillPage() {
		super.fillPage();
		Session session = getSession(isSourcePage());
		userNameText.setText(session.getUserName());
		passwordText.setText(session.getPassword() == null ? "" : session.getPassword());
		// Reads the "Database" value that createSession stored; it must be a String, or the cast
		// fails.
		databaseText.setText((String) session.get("Database"));
	}
}
