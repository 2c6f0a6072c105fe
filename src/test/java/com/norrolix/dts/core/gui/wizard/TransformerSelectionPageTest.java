/*
 * Checks that the wizard's selection page accepts a minimal task file saved in query mode. The XML
 * is written to a temp file, its path is put in the page's config file text box, and
 * isValidXmlFile must return true. The test is skipped without a display.
 */
package com.norrolix.dts.core.gui.wizard;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A task saved in "Transform the result of a query" mode can be loaded in the wizard.
 */
class TransformerSelectionPageTest {

	@Test
	void savedQueryTaskIsAValidConfigFile(@TempDir Path dir) throws Exception {
		Assumptions.assumeTrue(System.getenv("DISPLAY") != null, "no display");
		// The task has a database source and destination, SelectObjectType 3, a Query element
		// holding the SQL, and a TransformItems count of 0.
		Path task = Files.write(dir.resolve("query.xml"), ("<TransformTask transformer=\"13\"><Source type=\"db\"/>"
				+ "<Destination type=\"db\"/><Config SelectObjectType=\"3\"/><Query destSchema=\"LIB\">"
				+ "<QuerySql>select * from authors</QuerySql></Query><TransformItems count=\"0\"/></TransformTask>")
				.getBytes(StandardCharsets.UTF_8));
		Shell shell = new Shell(Display.getDefault());
		try {
			TransformerSelectionPage page = new TransformerSelectionPage();
			// The page's controls are never created, so the text field is set directly on a
			// throwaway shell; the check reads the path from it.
			page.configFileText = new Text(shell, SWT.BORDER);
			page.configFileText.setText(task.toString());
			assertTrue(page.isValidXmlFile());
		} finally {
			shell.dispose();
		}
	}
}
