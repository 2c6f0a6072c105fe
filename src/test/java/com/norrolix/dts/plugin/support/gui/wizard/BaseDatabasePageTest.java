/*
 * Tests the database connection page of the MySQL and Sybase plugin wizards in a real SWT shell.
 * The tests cover filling the page from a saved session, keeping a hand-typed URL when the charset
 * changes, and keeping the chosen database when reading catalogs throws. Each test that needs
 * widgets first assumes a DISPLAY environment variable, so it is skipped rather than failed where
 * no display can be opened. The page is always taken from the wizard under the name Source after
 * setPluginer, and its controls are built with lazyCreateControl before any field is touched. fill
 * and sourcePage both keep that order.
 */
package com.norrolix.dts.plugin.support.gui.wizard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.norrolix.common.persistence.dao.DataAccessException;
import com.norrolix.common.persistence.session.Session;

import com.norrolix.dts.core.gui.wizard.AbstractPluginWizard;
import com.norrolix.dts.core.service.IDbService;
import com.norrolix.dts.core.service.db.MysqlDbService;
import com.norrolix.dts.core.session.DTSSession;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.dts.core.transformer.TransformerMetaData;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

/**
 * A connection page filled from a saved task.
 */
class BaseDatabasePageTest {

	@Test
	void sessionSavedWithCustomDriverFillsThePage() {
		// what a saved task gives back when it was saved with a custom driver: no database version
		DTSSession session = savedSession("dts");
		// The custom driver is the only thing added to the session here, so the page must still
		// show the stored URL with no DatabaseVersion set.
		DTSSession.setCustomDriver(session, "/drivers/mysql.jar");
		assertEquals("jdbc:mysql://db1:3307/shop", fill(session));
	}

	@Test
	void sessionSavedWithoutPasswordFillsThePage() {
		DTSSession session = savedSession(null);
		// DatabaseVersion is set explicitly, so the null password is the only unusual value in
		// this session.
		session.set("DatabaseVersion", 0);
		assertEquals("jdbc:mysql://db1:3307/shop", fill(session));
	}

	/**
	 * Host, port and stored URL agree (db1, 3307, shop), so both tests expect the same URL text
	 * whether the page shows the stored URL or one built from the fields.
	 */
	private static DTSSession savedSession(String password) {
		DTSSession session = new DTSSession();
		session.setJdbcURL("jdbc:mysql://db1:3307/shop");
		session.setHost("db1");
		session.setPort("3307");
		session.setUserName("dts");
		session.setPassword(password);
		session.set("UseDefaultURL", "true");
		session.set("DriverClassName", "com.mysql.cj.jdbc.Driver");
		return session;
	}

	/** Fills the MySQL source page from the session and gives back the URL it shows. */
	private static String fill(DTSSession session) {
		// Without a display no Shell can be made, so the test is skipped here before any widget is
		// created.
		Assumptions.assumeTrue(System.getenv("DISPLAY") != null, "no display");
		Shell shell = new Shell(Display.getDefault());
		try {
			IPluginer transformer = new com.norrolix.dts.plugin.mysql.dm7.transformer.Transformer();
			AbstractPluginWizard wizard = new com.norrolix.dts.plugin.mysql.dm7.gui.wizard.TransformWizard();
			wizard.setPluginer(transformer);
			// The cast relies on the MySQL wizard registering a BaseDatabasePage under the name
			// Source, looked up after the plugin is set.
			BaseDatabasePage page = (BaseDatabasePage) wizard.getPage("Source");
			page.lazyCreateControl(shell);
			((TransformerMetaData) transformer.getMetaData()).setSourceSession(session);
			// fillPage reads the session just placed in the transformer's metadata, so
			// setSourceSession has to run before it.
			page.fillPage();
			return page.urlText.getText();
		} finally {
			// Disposing the shell in finally frees its widgets even when an assertion fails.
			shell.dispose();
		}
	}

	@Test
	void handEnteredUrlStaysWhenTheCharsetChanges() {
		Assumptions.assumeTrue(System.getenv("DISPLAY") != null, "no display");
		Shell shell = new Shell(Display.getDefault());
		try {
			BaseDatabasePage page = sourcePage(shell, new com.norrolix.dts.plugin.sybase.dm7.transformer.Transformer(),
					new com.norrolix.dts.plugin.sybase.dm7.gui.wizard.TransformWizard());
			page.customURLButton.setSelection(true);
			// In SWT, setSelection fires no event, so the Selection listener is notified by hand
			// to switch the page into custom-URL mode.
			page.customURLButton.notifyListeners(SWT.Selection, null);
			page.urlText.setText("jdbc:sybase:Tds:db9:4100/sales");
			// Focus in, a new text and focus out replay a user editing the charset combo, and the
			// URL typed before must outlast the focus-out handling.
			page.charsCollectionCombo.notifyListeners(SWT.FocusIn, null);
			page.charsCollectionCombo.setText("cp936");
			page.charsCollectionCombo.notifyListeners(SWT.FocusOut, null);
			assertEquals("jdbc:sybase:Tds:db9:4100/sales", page.urlText.getText());
		} finally {
			shell.dispose();
		}
	}

	@Test
	void chosenDatabaseStaysWhenTheCatalogLookupFails() {
		Assumptions.assumeTrue(System.getenv("DISPLAY") != null, "no display");
		Shell shell = new Shell(Display.getDefault());
		try {
			// the connection drops after the check, while the catalogs are read
			IDbService lookupFails = new MysqlDbService() {
				@Override
				public String[] getCatalogs(Session session) {
					throw new DataAccessException("Communications link failure");
				}
			};
			// The anonymous transformer hands the failing service to the page as its source
			// service.
			BaseDatabasePage page = sourcePage(shell, new com.norrolix.dts.plugin.mysql.dm7.transformer.Transformer() {
				@Override
				public IDbService getSourceService() {
					return lookupFails;
				}
			}, new com.norrolix.dts.plugin.mysql.dm7.gui.wizard.TransformWizard());
			// The connection fields come from system properties with local defaults, so another
			// server can be used without changing code.
			page.hostText.setText(System.getProperty("test.mysql.host", "127.0.0.1"));
			page.portText.setText(System.getProperty("test.mysql.port", "3306"));
			page.userNameText.setText(System.getProperty("test.db.user", "dts"));
			page.passwordText.setText(System.getProperty("test.db.password", "dts"));
			page.databaseCombo.setText("shop");
			// The exception must reach the caller, and the combo must still read shop afterwards.
			assertThrows(DataAccessException.class, page::getCatalogs);
			assertEquals("shop", page.databaseCombo.getText());
		} finally {
			shell.dispose();
		}
	}

	/** The wizard's connection page for the source, built as the wizard shows it. */
	private static BaseDatabasePage sourcePage(Shell shell, IPluginer transformer, AbstractPluginWizard wizard) {
		// The plugin is set before the page is looked up, and the page's controls are created in
		// the given shell before it is returned.
		wizard.setPluginer(transformer);
		BaseDatabasePage page = (BaseDatabasePage) wizard.getPage("Source");
		page.lazyCreateControl(shell);
		return page;
	}
}
