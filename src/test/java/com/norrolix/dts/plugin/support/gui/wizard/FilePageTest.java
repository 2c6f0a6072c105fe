package com.norrolix.dts.plugin.support.gui.wizard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrolix.common.xml.XMLHandlerFactory;
import com.norrolix.common.xml.XMLReader;

import com.norrolix.dts.plugin.xml.dm7.gui.wizard.TransformWizard;
import com.norrolix.dts.plugin.xml.dm7.transformer.Transformer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A saved task holds the Files page as the wizard left it.
 */
class FilePageTest {

	@Test
	void xmlSourcePageSavesTheNullValueItIsLeftWith(@TempDir Path dir) throws Exception {
		Assumptions.assumeTrue(System.getenv("DISPLAY") != null, "no display");
		Path xml = Files.write(dir.resolve("books.xml"), "<Database><Schema name=\"S\"></Schema></Database>".getBytes(StandardCharsets.UTF_8));
		Shell shell = new Shell(Display.getDefault());
		try {
			Transformer transformer = new Transformer();
			TransformWizard wizard = new TransformWizard();
			wizard.setPluginer(transformer);
			FilePage page = (FilePage) wizard.getPage("Source");
			page.lazyCreateControl(shell);
			page.fileText.setText(xml.toString());
			page.nullText.setText("");

			assertTrue(page.beforeNextPageShow());
			XMLReader reader = XMLHandlerFactory.getXMLReader();
			Object source = reader.getNode(reader.getRootElement(transformer.getMetaData().getConfigDocument()), "Source");
			assertEquals("", reader.getAttributeValue(reader.getNode(source, "File"), "nullString"));
		} finally {
			shell.dispose();
		}
	}
}
