package com.norrolix.dts.plugin.support.gui.wizard;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norrolix.dts.core.gui.wizard.AbstractPluginWizard;
import com.norrolix.dts.core.session.DTSSession;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.dts.core.transformer.TransformerMetaData;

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
		Assumptions.assumeTrue(System.getenv("DISPLAY") != null, "no display");
		Shell shell = new Shell(Display.getDefault());
		IPluginer transformer = new com.norrolix.dts.plugin.mysql.dm7.transformer.Transformer();
		AbstractPluginWizard wizard = new com.norrolix.dts.plugin.mysql.dm7.gui.wizard.TransformWizard();
		try {
			wizard.setPluginer(transformer);
			BaseDatabasePage page = (BaseDatabasePage) wizard.getPage("Source");
			page.lazyCreateControl(shell);
			// what a saved task gives back when it was saved with a custom driver: no database version
			DTSSession session = new DTSSession();
			session.setJdbcURL("jdbc:mysql://db1:3307/shop");
			session.setHost("db1");
			session.setPort("3307");
			session.setUserName("dts");
			session.setPassword("dts");
			session.set("UseDefaultURL", "true");
			session.set("DriverClassName", "com.mysql.cj.jdbc.Driver");
			DTSSession.setCustomDriver(session, "/drivers/mysql.jar");
			((TransformerMetaData) transformer.getMetaData()).setSourceSession(session);

			page.fillPage();
			assertEquals("jdbc:mysql://db1:3307/shop", page.urlText.getText());
		} finally {
			shell.dispose();
		}
	}
}
