package com.norrolix.common.xml;

import com.norrolix.common.util.Base64;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.xml.XMLConstants;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;

/**
 * Reads an XML file event by event (StAX), for files too large to hold in memory. Event types
 * are those of javax.xml.stream.XMLStreamConstants (1 start element, 2 end element...). With a
 * cipher set, element text is taken to be written by XMLStreamWriter with the matching cipher
 * (Base64 of the encrypted UTF-8 text) and getElementText returns it decrypted; attribute
 * values are plain either way. Once closed, hasNext is false.
 */
public class XMLStreamReader implements AutoCloseable {

	private final InputStream in;

	private final javax.xml.stream.XMLStreamReader reader;

	private Cipher cipher;

	private boolean closed;

	XMLStreamReader(String fileName, String encoding) {
		try {
			this.in = new FileInputStream(fileName);
		} catch (IOException e) {
			throw new XMLException(e.getMessage(), e);
		}
		try {
			XMLInputFactory factory = XMLInputFactory.newDefaultFactory();
			factory.setProperty(XMLInputFactory.IS_COALESCING, Boolean.TRUE);
			factory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
			factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
			factory.setProperty(XMLConstants.ACCESS_EXTERNAL_DTD, "");
			this.reader = encoding == null || encoding.length() == 0 ? factory.createXMLStreamReader(in)
					: factory.createXMLStreamReader(in, encoding);
		} catch (XMLStreamException | RuntimeException e) {
			closeQuietly();
			throw new XMLException(e.getMessage(), e);
		}
	}

	/**
	 * Sets the cipher that decrypts element text; null reads it as it is.
	 */
	public void setCipher(Cipher cipher) {
		this.cipher = cipher;
	}

	public boolean hasNext() {
		if (closed) {
			return false;
		}
		try {
			return reader.hasNext();
		} catch (XMLStreamException e) {
			throw new XMLException(e.getMessage(), e);
		}
	}

	/**
	 * Moves to the next event and returns its type.
	 */
	public int next() {
		try {
			return reader.next();
		} catch (XMLStreamException e) {
			throw new XMLException(e.getMessage(), e);
		}
	}

	public int getEventType() {
		return reader.getEventType();
	}

	/**
	 * The name of the current start or end element.
	 */
	public String getLocalName() {
		return reader.getLocalName();
	}

	public int getAttributeCount() {
		return reader.getAttributeCount();
	}

	public String getAttributeLocalName(int index) {
		return reader.getAttributeLocalName(index);
	}

	public String getAttributeValue(int index) {
		return reader.getAttributeValue(index);
	}

	/**
	 * The encoding the XML declaration names, or null.
	 */
	public String getCharacterEncodingScheme() {
		return reader.getCharacterEncodingScheme();
	}

	/**
	 * The text of the current text-only element, decrypted when a cipher is set. The reader is
	 * left on the element's end.
	 */
	public String getElementText() {
		String text;
		try {
			text = reader.getElementText();
		} catch (XMLStreamException e) {
			throw new XMLException(e.getMessage(), e);
		}
		if (cipher == null || text.length() == 0) {
			return text;
		}
		try {
			byte[] encrypted = Base64.newInstance().decode(text);
			return new String(cipher.doFinal(encrypted), StandardCharsets.UTF_8);
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			throw new XMLException("Cannot decrypt the text of " + reader.getLocalName() + ": " + e.getMessage(), e);
		}
	}

	/**
	 * Closes the reader and its file; closing again does nothing.
	 */
	@Override
	public void close() {
		if (closed) {
			return;
		}
		closed = true;
		try {
			reader.close();
		} catch (XMLStreamException e) {
			// the file is closed below anyway
		}
		closeQuietly();
	}

	private void closeQuietly() {
		try {
			in.close();
		} catch (IOException e) {
			// nothing left to do
		}
	}
}
