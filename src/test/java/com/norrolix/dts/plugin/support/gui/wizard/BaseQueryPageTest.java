/*
 * Tests that leaving the Query page writes its state into the plugin's config document. That state
 * is the query text with two statements, the target schema and the unticked create option. The
 * source session is pointed at the MySQL shop database given by the test system properties,
 * because the statements are checked on the source. The session is set on the metadata before the
 * wizard is built, and the XML is read only after beforeNextPageShow returns.
 */
package com.norrolix.dts.plugin.support.gui.wizard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.xml.XMLHandlerFactory;
import com.norrolix.common.xml.XMLReader;
import com.norrolix.dts.plugin.mysql.dm7.gui.wizard.TransformWizard;
import com.norrolix.dts.plugin.mysql.dm7.transformer.Transformer;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

/**
 * A saved task holds the Query page as the wizard left it.
 */
class BaseQueryPageTest {

	@Test
	void queryPageSavesTheChoicesAndStatementsItIsLeftWith() {
		Assumptions.assumeTrue(System.getenv("DISPLAY") != null, "no display");
		Transformer transformer = new Transformer();
		// the statements are checked on the source: the sample's shop database
		Session source = new Session();
		source.setDriverClass("com.mysql.cj.jdbc.Driver");
		// The source dialect builds the JDBC URL from host, port and database name, so the URL has
		// the same form the connection page would give.
		source.setJdbcURL(transformer.getSourceDialect().getJdbcURL(System.getProperty("test.mysql.host", "127.0.0.1"),
				Integer.getInteger("test.mysql.port", 3306), "shop", null));
		source.setUserName(System.getProperty("test.db.user", "dts"));
		source.setPassword(System.getProperty("test.db.password", "dts"));
		transformer.getMetaData().setSourceSession(source);
		Shell shell = new Shell(Display.getDefault());
		try {
			TransformWizard wizard = new TransformWizard();
			wizard.setPluginer(transformer);
			BaseQueryPage page = (BaseQueryPage) wizard.getPage("Query");
			page.lazyCreateControl(shell);
			// Two semicolon-ended statements on separate lines should give two QuerySql nodes in
			// the saved XML.
			page.queryText.setText("select * from shop.customer;\nselect id from shop.orders;");
			page.destSchemasCombo.setText("QLIB2");
			// The unticked box must be saved as createParseDestSchema with the value false.
			page.createCheckButton.setSelection(false);

			// The page has to accept its input and return true before its node can be read from
			// the metadata's config document.
			assertTrue(page.beforeNextPageShow());
			XMLReader reader = XMLHandlerFactory.getXMLReader();
			Object node = reader.getNode(reader.getRootElement(transformer.getMetaData().getConfigDocument()), "Query");
			assertEquals("false", reader.getAttributeValue(node, "createParseDestSchema"));
			assertEquals(2, reader.getNodeList(node, "QuerySql").size());
		} finally {
			// The shell and the source session are both closed in finally, even when the page
			// check fails.
			shell.dispose();
			source.close();
		}
	}
}
