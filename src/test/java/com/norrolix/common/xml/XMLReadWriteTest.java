/*
 * Writes a task XML file with the default XMLWriter, reads it back with the dom4j XMLReader
 * through path expressions, edits it with a dom4j XMLWriter and saves it again, then walks it with
 * the XMLStreamReader. The second test writes element text through XMLStreamWriter with a
 * password-based cipher set, checks that the plain text is absent from the file, and reads it back
 * through an XMLStreamReader given a matching cipher. Both files live in a JUnit temporary
 * directory, so nothing outlives the test.
 */
package com.norrolix.common.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrolix.common.util.StringUtil;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;
import javax.xml.stream.XMLStreamConstants;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A task file written with XMLWriter reads back the same through XMLReader and XMLStreamReader,
 * and encrypted text written by XMLStreamWriter decrypts on reading.
 */
public class XMLReadWriteTest {

	@TempDir
	Path dir;

	@Test
	public void writesAndReadsTaskFile() throws Exception {
		XMLWriter writer = XMLHandlerFactory.getXMLWriter();
		Object document = writer.createDocument();
		Object root = writer.addChildElement(document, "TransformTask");
		// An int attribute value is written as text and parsed back to 12 below.
		writer.addAttribute(root, "transformer", 12);
		writer.addComment(document, "config file");
		Object source = writer.addChildElement(root, "Source");
		// The ampersands here and the angle brackets in the File text must be escaped on writing
		// and restored on reading.
		writer.addAttribute(source, "url", "jdbc:dm://host:5236?a=1&b=2");
		writer.addAttribute(source, "password", StringUtil.encrypt("SYSDBA"));
		// The null value written here reads back as null.
		writer.addAttribute(source, "nullString", null);
		writer.addChildElement(root, "Destination");
		Object mode = writer.addChildElement(root, "Mode");
		// Element text holding non-ASCII characters and angle brackets, read back unchanged
		// through the path Mode/File.
		writer.setElementValue(writer.addChildElement(mode, "File"), "中文 <t1>.txt");
		Object items = writer.addChildElement(root, "TransformItems");
		for (String schema : new String[] { "S1", "S2" }) {
			Object item = writer.addChildElement(items, "TransformItem");
			writer.addAttribute(item, "sourceSchema", schema);
			writer.addAttribute(writer.addChildElement(writer.addChildElement(item, "Strategies"), "Strategy"), "name", "CREATE");
		}
		File file = dir.resolve("task.xml").toFile();
		// The same charset is given to write and to the InputStreamReader below, so the non-ASCII
		// text survives the round trip.
		writer.write(document, file, "UTF-8");

		XMLReader reader = XMLHandlerFactory.getDom4jXMLReader();
		Object doc;
		try (Reader in = new InputStreamReader(Files.newInputStream(file.toPath()), StandardCharsets.UTF_8)) {
			doc = reader.parse(in);
		}
		Object readRoot = reader.getRootElement(doc);
		assertEquals("TransformTask", reader.getElementName(readRoot));
		assertEquals(12, Integer.parseInt(reader.getAttributeValue(readRoot, "transformer")));
		Object readSource = reader.getNode(readRoot, "Source");
		assertEquals("jdbc:dm://host:5236?a=1&b=2", reader.getAttributeValue(readSource, "url"));
		assertEquals("SYSDBA", StringUtil.decrypt(reader.getAttributeValue(readSource, "password")));
		assertNull(reader.getAttributeValue(readSource, "nullString"));
		assertEquals("中文 <t1>.txt", reader.getElementValue(readRoot, "Mode/File"));
		assertEquals(2, reader.getNodeList(readRoot, "TransformItems/TransformItem").size());
		// The predicate picks the item whose sourceSchema is S2 out of the two written.
		Object item = reader.getNode(readRoot, "TransformItems/TransformItem[@sourceSchema='S2']");
		assertEquals("CREATE", reader.getAttributeValue(reader.getNode(item, "Strategies/Strategy"), "name"));
		// The item's parent is TransformItems, and its parent in turn is the root.
		assertEquals(readRoot, reader.getParentNode(reader.getParentNode(item)));

		// a changed document saves and reads back changed
		XMLWriter writer2 = XMLHandlerFactory.getDom4jXMLWriter();
		// The dom4j writer edits the document parsed by the reader in place: the S2 item is
		// removed and the url replaced before the same file is rewritten.
		writer2.removeNode(item);
		writer2.setAttribute(readSource, "url", "jdbc:dm://other");
		writer2.write(doc, file, "UTF-8");
		try (Reader in = new InputStreamReader(Files.newInputStream(file.toPath()), StandardCharsets.UTF_8)) {
			Object root3 = reader.getRootElement(reader.parse(in));
			// One of the two items remains after the removal.
			assertEquals(1, reader.getNodeList(root3, "TransformItems/TransformItem").size());
			assertEquals("jdbc:dm://other", reader.getAttributeValue(reader.getNode(root3, "Source"), "url"));
		}

		// the stream reader sees the elements the task selection page checks for
		XMLStreamReader streamReader = XMLHandlerFactory.getXMLStreamReader(file.getPath());
		List<String> names = new ArrayList<String>();
		// The current event is checked before next is called, so whatever event the reader stands
		// on at first is counted too.
		while (streamReader.hasNext()) {
			if (streamReader.getEventType() == XMLStreamConstants.START_ELEMENT) {
				names.add(streamReader.getLocalName());
			}
			streamReader.next();
		}
		streamReader.close();
		// After close, hasNext reports false.
		assertFalse(streamReader.hasNext());
		assertTrue(names.containsAll(List.of("TransformTask", "Source", "Destination", "Mode")));
	}

	@Test
	public void encryptedElementTextReadsBack() throws Exception {
		// The same salt and iteration count build both ciphers; they must match for decryption to
		// restore the text.
		byte[] salt = { 1, 2, 3, 4, 5, 6, 7, 8 };
		String file = dir.resolve("data.xml").toString();
		XMLStreamWriter writer = XMLHandlerFactory.getXMLStreamWriter(file, "UTF-8");
		writer.writeStartDocument("UTF-8", "1.0");
		writer.writeStartElement("Database");
		writer.writeAttribute("encrypted", "true");
		// The cipher is set only after the Database start tag with its encrypted attribute; the
		// Row text written after it is what the file must not show in plain form.
		writer.setCipher(createCipher(Cipher.ENCRYPT_MODE, salt));
		writer.writeStartElement("Rows");
		writer.writeAttribute("table", "T1");
		writer.writeStartElement("Row");
		// Three writeCharacters calls on one element read back as one joined text: "a" in quotes,
		// a comma, then 12 and the non-ASCII word.
		writer.writeCharacters("\"a\"");
		writer.writeCharacters(",");
		writer.writeCharacters("12,数据");
		writer.writeEndElement();
		writer.writeEndElement();
		writer.writeEndDocument();
		writer.close();
		assertFalse(new String(Files.readAllBytes(Path.of(file)), StandardCharsets.UTF_8).contains("数据"));

		XMLStreamReader reader = XMLHandlerFactory.getXMLStreamReader(file, "UTF-8");
		reader.setCipher(createCipher(Cipher.DECRYPT_MODE, salt));
		String table = null;
		String row = null;
		while (reader.hasNext()) {
			// Here next is called first, unlike the loop in the other test, so each event is
			// checked after an advance.
			if (reader.next() == XMLStreamConstants.START_ELEMENT) {
				if ("Rows".equals(reader.getLocalName())) {
					// Index 0 is the table attribute, the only one written on Rows.
					table = reader.getAttributeValue(0);
				} else if ("Row".equals(reader.getLocalName())) {
					row = reader.getElementText();
				}
			}
		}
		reader.close();
		assertEquals("T1", table);
		assertEquals("\"a\",12,数据", row);
	}

	private static Cipher createCipher(int mode, byte[] salt) throws Exception {
		// Password-based encryption with MD5 and DES; the password, the salt and 1000 iterations
		// together fix the key and parameters, so the encrypting and decrypting ciphers agree.
		SecretKey key = SecretKeyFactory.getInstance("PBEWithMD5AndDES").generateSecret(new PBEKeySpec("pwd".toCharArray()));
		Cipher cipher = Cipher.getInstance("PBEWithMD5AndDES");
		cipher.init(mode, key, new PBEParameterSpec(salt, 1000));
		return cipher;
	}
}
