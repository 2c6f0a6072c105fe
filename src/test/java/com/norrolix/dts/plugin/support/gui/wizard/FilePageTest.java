/*
 * Tests the file pages of several plugin wizards. Leaving a page must write its null string or
 * file choices into the config document, and the Excel source page must refuse a path whose folder
 * does not exist without creating that folder. The BeforeEach hook skips every test where no
 * display exists and opens the default Display first. Each test builds a page from a wizard with
 * its plugin set and creates its controls in a shell. It then calls beforeNextPageShow and reads
 * the node saved under the page's name.
 */
package com.norrolix.dts.plugin.support.gui.wizard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.xml.XMLHandlerFactory;
import com.norrolix.common.xml.XMLReader;
import com.norrolix.dts.core.gui.wizard.AbstractPluginWizard;
import com.norrolix.dts.core.transformer.IPluginer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A saved task holds the Files page as the wizard left it.
 */
class FilePageTest {

	@BeforeEach
	void display() {
		Assumptions.assumeTrue(System.getenv("DISPLAY") != null, "no display");
		// The default Display is made once here, and every shell the tests create hangs off it.
		Display.getDefault();
	}

	@Test
	void xmlSourcePageSavesTheNullValueItIsLeftWith(@TempDir Path dir) throws Exception {
		// A minimal XML file with one schema is written into the temporary folder, so the source
		// page is given a file that exists.
		Path xml = Files.write(dir.resolve("books.xml"), "<Database><Schema name=\"S\"></Schema></Database>".getBytes(StandardCharsets.UTF_8));
		assertNullValueSaved(new com.norrolix.dts.plugin.xml.dm7.gui.wizard.TransformWizard(),
				new com.norrolix.dts.plugin.xml.dm7.transformer.Transformer(), "Source", xml.toString());
	}

	@Test
	void excelTargetPageSavesTheNullValueItIsLeftWith() {
		assertNullValueSaved(new com.norrolix.dts.plugin.dm7.excel.gui.wizard.TransformWizard(),
				new com.norrolix.dts.plugin.dm7.excel.transformer.Transformer(), "Destination", "library");
	}

	@Test
	void sqlTargetPageSavesTheFileChoicesItIsLeftWith() {
		IPluginer transformer = new com.norrolix.dts.plugin.dm7.sql.transformer.Transformer();
		AbstractPluginWizard wizard = new com.norrolix.dts.plugin.dm7.sql.gui.wizard.TransformWizard();
		Shell shell = new Shell(Display.getDefault());
		try {
			wizard.setPluginer(transformer);
			FilePage page = (FilePage) wizard.getPage("Destination");
			page.lazyCreateControl(shell);
			// Both radio groups are switched by searching the shell's widget tree for buttons
			// whose labels match the message texts.
			choose(shell, "page.radiobutton.many", "page.radiobutton.one");
			choose(shell, "page.radiobutton.oneDefinition", "page.radiobutton.manyDefinition");

			assertTrue(page.beforeNextPageShow());
			XMLReader reader = XMLHandlerFactory.getXMLReader();
			Object node = reader.getNode(reader.getRootElement(transformer.getMetaData().getConfigDocument()), "Destination");
			// These are the values the File node must hold once both radio choices have moved,
			// read back as attribute strings.
			assertEquals("2", reader.getAttributeValue(reader.getNode(node, "File"), "dataType"));
			assertEquals("1", reader.getAttributeValue(reader.getNode(node, "File"), "definitionType"));
		} finally {
			shell.dispose();
		}
	}

	@Test
	void excelSourcePageRefusesAFileInAFolderThatIsNotThere(@TempDir Path dir) {
		// The folder gone is never created, so the file's parent path does not exist.
		Path file = dir.resolve("gone").resolve("books.xlsx");
		AbstractPluginWizard wizard = new com.norrolix.dts.plugin.excel.dm7.gui.wizard.TransformWizard();
		Shell shell = new Shell(Display.getDefault());
		try {
			wizard.setPluginer(new com.norrolix.dts.plugin.excel.dm7.transformer.Transformer());
			FilePage page = (FilePage) wizard.getPage("Source");
			page.lazyCreateControl(shell);
			page.fileText.setText(file.toString());
			// the error message is closed once it shows
			Display.getDefault().asyncExec(() -> {
				for (Shell open : Display.getDefault().getShells()) {
					if (open != shell) {
						open.close();
					}
				}
			});

			assertFalse(page.beforeNextPageShow());
			// Refusing the file must leave its missing folder uncreated.
			assertFalse(Files.exists(file.getParent()));
		} finally {
			// Pending events are dispatched before disposal, so a queued runnable cannot run
			// against a disposed shell later.
			while (Display.getDefault().readAndDispatch()) {
			}
			shell.dispose();
		}
	}

	/** Moves a radio choice from one button to another, as a click does. */
	private static void choose(Composite parent, String fromKey, String toKey) {
		// Recurses into every composite so buttons at any depth are found; a button labelled like
		// fromKey is cleared and one labelled like toKey is set, and neither change fires a
		// Selection event.
		for (Control control : parent.getChildren()) {
			if (control instanceof Button && ((Button) control).getText().equals(Messages.getMessage(fromKey))) {
				((Button) control).setSelection(false);
			} else if (control instanceof Button && ((Button) control).getText().equals(Messages.getMessage(toKey))) {
				((Button) control).setSelection(true);
			} else if (control instanceof Composite) {
				choose((Composite) control, fromKey, toKey);
			}
		}
	}

	/**
	 * Sets the file name and an empty null text, then expects the File node's nullString attribute
	 * to hold exactly the empty string.
	 */
	private void assertNullValueSaved(AbstractPluginWizard wizard, IPluginer transformer, String pageName, String fileName) {
		Shell shell = new Shell(Display.getDefault());
		try {
			wizard.setPluginer(transformer);
			FilePage page = (FilePage) wizard.getPage(pageName);
			page.lazyCreateControl(shell);
			page.fileText.setText(fileName);
			// An empty text is the edge case tested: the page must save it as it is.
			page.nullText.setText("");

			assertTrue(page.beforeNextPageShow());
			XMLReader reader = XMLHandlerFactory.getXMLReader();
			Object node = reader.getNode(reader.getRootElement(transformer.getMetaData().getConfigDocument()), pageName);
			assertEquals("", reader.getAttributeValue(reader.getNode(node, "File"), "nullString"));
		} finally {
			shell.dispose();
		}
	}
}
