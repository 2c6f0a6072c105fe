/*
 * Checks that destroying the XML ==> DM transformer lets go of what it holds. The first test gives
 * the transformer's metadata one XML file backed by an open stream reader. After destroy, it
 * expects that reader to report no more events. It also destroys a transformer that never got
 * source files, which must not throw. The second test runs only where a display is set. It
 * destroys a transformer bound to the wizard, then disposes the wizard's Mode page.
 */
package com.norrolix.dts.plugin.xml.dm7;

import static org.junit.jupiter.api.Assertions.assertFalse;

import com.norrolix.common.xml.XMLHandlerFactory;
import com.norrolix.common.xml.XMLStreamReader;
import com.norrolix.dts.core.model.TransformFile;
import com.norrolix.dts.core.model.XMLTransformFile;
import com.norrolix.dts.core.transformer.TransformerMetaData;
import com.norrolix.dts.plugin.xml.dm7.gui.wizard.TransformWizard;
import com.norrolix.dts.plugin.xml.dm7.transformer.Transformer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The wizard destroys an XML ==> DM transformer when another pair is chosen after it.
 */
class XmlTransformerDestroyTest {

	@Test
	void destroyClosesTheReaderOfTheChosenFile(@TempDir Path dir) throws Exception {
		// The document is only a Database root with one empty Schema, so the reader has a few
		// events to give before destroy.
		Path xml = Files.write(dir.resolve("books.xml"), "<Database><Schema name=\"S\"></Schema></Database>".getBytes(StandardCharsets.UTF_8));
		XMLStreamReader reader = XMLHandlerFactory.getXMLStreamReader(xml.toString(), "UTF-8");
		TransformFile file = new XMLTransformFile();
		file.setDocument(reader);
		Transformer transformer = new Transformer();
		((TransformerMetaData) transformer.getMetaData()).setSourceFiles(new TransformFile[] { file });

		// The reader is reachable only through the metadata's source files, so the assertion below
		// holds only if destroy follows that path to it.
		transformer.destroy();

		assertFalse(reader.hasNext());
		// a transformer left before its file was chosen
		new Transformer().destroy();
	}

	@Test
	void schemaPageClosesAfterTheTransformerIsDestroyed() {
		// The test is skipped, not failed, when DISPLAY is unset, because the SWT widgets below
		// need a display.
		Assumptions.assumeTrue(System.getenv("DISPLAY") != null, "no display");
		// Creates the SWT display on this thread before any wizard widget is made.
		Display.getDefault();
		Transformer transformer = new Transformer();
		TransformWizard wizard = new TransformWizard();
		wizard.setPluginer(transformer);
		// Destroy comes first, so the page is disposed while its transformer is already gone.
		transformer.destroy();

		wizard.getPage("Mode").dispose();
	}
}
