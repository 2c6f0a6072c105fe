/*
 * Builds a wizard page that collects a driver jar path, a driver class, a connection URL, a user
 * name and a password, and turns them into a session that loads the driver through an adapter
 * class. The Retrieve button scans the chosen jar, loads each class and lists those that implement
 * java.sql.Driver. The same scan also sets the dmType field from the major version of one named
 * driver class. The Sample button maps the combo's class name, together with dmType, to a template
 * URL. createSession and fillPage rerun the scan while dmType is still null, and validatePage
 * requires all five fields to be non-empty.
 */
package com.norrolix.dts.plugin.support.gui.wizard;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.log.Log;
import com.norrolix.common.log.LogFactory;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.util.MiscUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.Constant;
import com.norrolix.dts.core.gui.wizard.AbstractPluginWizardPage;
import com.norrolix.dts.core.session.DTSSession;
import com.norrolix.dts.plugin.support.dialect.JdbcDialect;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Driver;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * The widget fields are assigned only in lazyCreateControl, so they stay null until the base page
 * calls it.
 */
public class JdbcPage extends AbstractPluginWizardPage {

	private static final Log log = LogFactory.getLog(JdbcPage.class);

	private Text driverPathText;

	private Combo driverClassNameCombo;

	private Text jdbcURLText;

	private Text userNameText;

	private Text passwordText;

	public JdbcPage(String pageName, String title) {
		super(pageName, title);
		setDescription(Messages.getMessage("page.description.jdbc"));
	}

	/**
	 * Lays out a three-column grid in which the path, class and URL rows each hold a label, an
	 * input and a button, while the user name and password inputs span the button column.
	 */
	public void lazyCreateControl(Composite parent) {
		Composite rootComposite = new Composite(parent, SWT.NONE);
		rootComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayout gridLayout = new GridLayout(3, false);
		gridLayout.horizontalSpacing = 10;
		gridLayout.verticalSpacing = 10;
		gridLayout.marginWidth = 10;
		gridLayout.marginHeight = 10;
		rootComposite.setLayout(gridLayout);

		Label label = new Label(rootComposite, SWT.NONE);
		label.setText(Messages.getMessage("dialog.label.driverpath"));

		driverPathText = new Text(rootComposite, SWT.BORDER);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		driverPathText.setLayoutData(gridData);

		Button browseButton = new Button(rootComposite, SWT.PUSH);
		browseButton.setText(Messages.getMessage("common.button.browse"));
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		browseButton.setLayoutData(gridData);
		browseButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				FileDialog openDialog = new FileDialog(getShell(), SWT.OPEN);
				// The first filter matches every file and the second only .jar files; the display
				// names below must stay in the same order.
				openDialog.setFilterExtensions(new String[]{"*.*;*", "*.jar"});
				openDialog.setFilterNames(new String[]{Messages.getMessage("file.filter.all"), Messages.getMessage("file.filter.jar")});
				String path = openDialog.open();
				// Cancelling returns null, and choosing the same path again changes nothing, so in
				// both cases the current session is left open.
				if (path == null || path.equals(driverPathText.getText())) {
					return;
				} else {
					driverPathText.setText(path);
					// A new driver path closes this side's session if it is connected, so that
					// session is not left using the previous jar.
					Session oldSession = getSession(isSourcePage());
					if (oldSession != null && oldSession.isConnect()) {
						oldSession.close();
					}
				}
			}
		});

		label = new Label(rootComposite, SWT.NONE);
		label.setText(Messages.getMessage("dialog.label.driverclass"));

		driverClassNameCombo = new Combo(rootComposite, SWT.BORDER);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		driverClassNameCombo.setLayoutData(gridData);

		Button retrieveButton = new Button(rootComposite, SWT.PUSH);
		retrieveButton.setText(Messages.getMessage("dialog.button.retrieve"));
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		retrieveButton.setLayoutData(gridData);
		retrieveButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				String driverPath = driverPathText.getText();
				// Without a path there is nothing to scan, so the click is ignored.
				if (StringUtil.isEmpty(driverPath)) {
					return;
				} else {
					try {
						String[] classNames = getDriverClassNamesFromFile(driverPath);
						// A non-empty result replaces every combo item and selects the first one;
						// an empty result leaves the combo unchanged and shows an error.
						if (classNames.length != 0) {
							driverClassNameCombo.setItems(classNames);
							driverClassNameCombo.select(0);
						} else {
							SimpleMessageDialog.openError(getShell(), Messages.getMessage("error.nosuitableclassfound"));
						}
					} catch (IOException e1) {
						e1.printStackTrace();
						SimpleMessageDialog.openError(getShell(), e1.getMessage());
					} catch (ClassNotFoundException e1) {
						e1.printStackTrace();
					}
				}
			}
		});

		label = new Label(rootComposite, SWT.NONE);
		label.setText("&URL:");

		jdbcURLText = new Text(rootComposite, SWT.BORDER);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		jdbcURLText.setLayoutData(gridData);

		Button showSampleUrlButton = new Button(rootComposite, SWT.PUSH);
		showSampleUrlButton.setText(Messages.getMessage("common.button.sample"));
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		showSampleUrlButton.setLayoutData(gridData);
		showSampleUrlButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				String driverClassName = driverClassNameCombo.getText();
				// The sample depends on both the combo text and dmType, so for the versioned
				// driver class it is empty until a scan has set dmType.
				String jdbcUrl = getJdbcURL(driverClassName);
				if (StringUtil.isNotEmpty(jdbcUrl)) {
					jdbcURLText.setText(jdbcUrl);
				} else {
					SimpleMessageDialog.openInformation(getShell(), Messages.getMessage("info.nosampleurlfound"));
				}
			}
		});

		label = new Label(rootComposite, SWT.NONE);
		label.setText(Messages.getMessage("common.label.username"));

		userNameText = new Text(rootComposite, SWT.BORDER);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		// Spans the button column so the row still fills all three cells.
		gridData.horizontalSpan = 2;
		userNameText.setLayoutData(gridData);

		label = new Label(rootComposite, SWT.NONE);
		label.setText(Messages.getMessage("common.label.password"));

		passwordText = new Text(rootComposite, SWT.BORDER | SWT.PASSWORD);
		// Like the user name field, the password field spans two columns.
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 2;
		passwordText.setLayoutData(gridData);

		setModifyListener(driverPathText);
		setModifyListener(driverClassNameCombo);
		setModifyListener(jdbcURLText);
		setModifyListener(userNameText);
		setModifyListener(passwordText);

		// Every input is still empty at this point, so the page starts out incomplete.
		validatePage();
	}

	/**
	 * Opens the file both as a JarFile, to list its entries, and as the root of a URLClassLoader,
	 * to load them. Each non-directory entry ending in .class (case-insensitive) becomes a binary
	 * class name and is loaded. Classes assignable to java.sql.Driver are collected in jar order.
	 * A Throwable from loading or instantiating one class is logged and skips only that class.
	 */
	private String[] getDriverClassNamesFromFile(String filePath) throws IOException, ClassNotFoundException {
		File f = new File(filePath);
		JarFile jarFile = new JarFile(filePath);
		URLClassLoader classLoader = new URLClassLoader(new URL[]{f.toURI().toURL()});
		Enumeration<JarEntry> en = jarFile.entries();

		List<String> classNames = new ArrayList<String>();
		while (en.hasMoreElements()) {
			JarEntry jarEntry = en.nextElement();
			if (!jarEntry.isDirectory() && jarEntry.getName().toLowerCase().endsWith(".class")) {
				// Both separator kinds become dots, so entries written with either one give the
				// same class name.
				String className = jarEntry.getName().replace('/', '.').replace('\\', '.');
				// Drops the six characters of the ".class" suffix; for example, org/x/Drv.class
				// becomes org.x.Drv.
				className = className.substring(0, className.length() - 6);
				try {
					Class<?> clazz = classLoader.loadClass(className);
					if (Driver.class.isAssignableFrom(clazz)) {
						classNames.add(className);

						// For this one class, a driver instance is created and its major version
						// sets dmType: 7 or higher gives Constant.DM7, anything lower gives "dm6".
						// This happens on every scan, including the scans started by createSession
						// and fillPage.
						if (className.equals("dm.jdbc.driver.DmDriver")) {
							if (((Driver) clazz.newInstance()).getMajorVersion() >= 7) {
								dmType = Constant.DM7;
							} else {
								dmType = "dm6";
							}
						}
					}
				} catch (Throwable t) {
					log.error(t.getMessage(), t);
				}
			}
		}

		// The jar and the loader are closed only after the loop, and the returned array holds
		// class names, not loaded classes.
		MiscUtil.close(jarFile);
		MiscUtil.close(classLoader);
		return classNames.toArray(new String[classNames.size()]);

	}

	@Override
	protected void validatePage() {
		// All five lengths must be above zero, the password included; text is not trimmed, so a
		// field holding only spaces still counts as filled.
		setPageComplete(driverPathText.getText().length() > 0 && driverClassNameCombo.getText().length() > 0 && jdbcURLText.getText().length() > 0 && userNameText.getText().length() > 0 && passwordText.getText().length() > 0);
	}

	@Override
	protected Session createSession() {
		String jdbcURL = jdbcURLText.getText();
		String userName = userNameText.getText();
		String password = passwordText.getText();
		// getDialect(isSourcePage()) must return a JdbcDialect here, otherwise the cast fails. The chosen
		// class name is set on it before the session is built.
		JdbcDialect sourceDialect = (JdbcDialect) getDialect(isSourcePage());
		sourceDialect.setJdbcDriver(driverClassNameCombo.getText());
		Session newSession = super.createSession();
		newSession.setJdbcURL(jdbcURL);
		newSession.setUserName(userName);
		newSession.setPassword(password);
		// The fixed adapter class is always the session's driver class. The class picked in the
		// combo is stored as "DriverClassName", and the jar path is passed to
		// DTSSession.setCustomDriver.
		newSession.setDriverClass("com.norrolix.dts.driver.DriverAdapter");
		newSession.set("DriverClassName", driverClassNameCombo.getText());
		DTSSession.setCustomDriver(newSession, driverPathText.getText());
		newSession.set("UseDefaultURL", "false");
		// If no scan has set dmType yet, one runs now only for that side effect. Its list is
		// discarded, and a failure is printed without stopping session creation; dmType stays null
		// when the jar has no class of that name.
		if (dmType == null) {
			try {
				getDriverClassNamesFromFile(driverPathText.getText());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		newSession.set("dmType", dmType);

		return newSession;
	}

	@Override
	protected void connect(Session newSession) {
		super.connect(newSession);
	}

	@Override
	protected void fillPage() {
		super.fillPage();
		Session session = getSession(isSourcePage());
		driverPathText.setText(((DTSSession) session).getCustomDriverPath());
		driverClassNameCombo.setText((String) session.get("DriverClassName"));
		jdbcURLText.setText(session.getJdbcURL());
		userNameText.setText(session.getUserName());
		// A null password shows as an empty field, which validatePage treats as incomplete.
		passwordText.setText(session.getPassword() == null ? "" : session.getPassword());
		// The scan reruns only while dmType is unknown and a path was restored, so a later Sample
		// click can pick the versioned URL.
		if (dmType == null && StringUtil.isNotEmpty(driverPathText.getText())) {
			try {
				getDriverClassNamesFromFile(driverPathText.getText());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Null until a scan finds the versioned driver class, then Constant.DM7 or "dm6"; this class
	 * never resets it to null.
	 */
	private String dmType;

	/**
	 * Returns a template URL for a known driver class, or an empty string otherwise; parts in
	 * angle brackets are placeholders for the user to replace. For the versioned class the first
	 * two branches also test dmType, so with dmType null the result is empty and the caller shows
	 * the no-sample message.
	 */
	private String getJdbcURL(String driverClassName) {
		String jdbcUrl = "";
		if ("dm.jdbc.driver.DmDriver".equals(driverClassName) && Constant.DM7.equals(dmType)) {
			jdbcUrl = "jdbc:dm://localhost:5236";
		} else if ("dm.jdbc.driver.DmDriver".equals(driverClassName) && "dm6".equals(dmType)) {
			jdbcUrl = "jdbc:dm://localhost:12345/SYSTEM";
		} else if ("com.microsoft.sqlserver.jdbc.SQLServerDriver".equals(driverClassName)) {
			jdbcUrl = "jdbc:sqlserver://localhost:1433;databasename=master";
		} else if ("com.microsoft.jdbc.sqlserver.SQLServerDriver".equals(driverClassName)) {
			jdbcUrl = "jdbc:microsoft:sqlserver://localhost:1433;databasename=master";
		} else if ("oracle.jdbc.driver.OracleDriver".equals(driverClassName)) {
			jdbcUrl = "jdbc:oracle:thin:@localhost:1521:<ServiceName>";
		} else if ("COM.ibm.db2.jdbc.net.DB2Driver".equals(driverClassName)) {
			jdbcUrl = "jdbc:db2:localhost:<DataBaseName>";
		} else if ("com.ibm.db2.jcc.DB2Driver".equals(driverClassName)) {
			jdbcUrl = "jdbc:db2://localhost:50000/<DataBaseName>";
		} else if ("com.mysql.jdbc.Driver".equals(driverClassName) || "com.mysql.cj.jdbc.Driver".equals(driverClassName)) {
			jdbcUrl = "jdbc:mysql://localhost:3306/mysql";
		} else if ("org.postgresql.Driver".equals(driverClassName)) {
			jdbcUrl = "jdbc:postgresql://localhost:5432/<DataBaseName>";
		} else if ("com.informix.jdbc.IfxDriver".equals(driverClassName)) {
			jdbcUrl = "jdbc:informix-sqli://localhost:1526/<DataBaseName>:INFORMIXSERVER=<ServiceName>";
		} else if ("sun.jdbc.odbc.JdbcOdbcDriver".equals(driverClassName)) {
			jdbcUrl = "jdbc:odbc:<DataSourceName>";
		} else if ("com.oscar.Driver".equals(driverClassName)) {
			jdbcUrl = "jdbc:oscar://localhost:2003/<DataBaseName>";
		} else if ("com.kingbase.Driver".equals(driverClassName)) {
			jdbcUrl = "jdbc:kingbase://localhost:54321/<DataBaseName>?ClientCursor=false";
		} else if ("com.kingbase8.Driver".equals(driverClassName)) {
			jdbcUrl = "jdbc:kingbase8://localhost:54321/<DataBaseName>?ClientCursor=false";
		} else if ("com.sybase.jdbc4.jdbc.SybDataSource".equals(driverClassName)) {
			jdbcUrl = "jdbc:sybase:Tds:localhost:5000/<DataBaseName>";
		}
		return jdbcUrl;
	}
}
