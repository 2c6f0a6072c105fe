package com.norrolix.common.xml;

import com.norrolix.common.util.Base64;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;

/**
 * Writes an XML file event by event (StAX). With a cipher set, the text of an element is
 * encrypted: everything written into one element with writeCharacters is encrypted as one
 * piece, from its first text to the next element event, and stored as Base64, which
 * XMLStreamReader.getElementText decrypts with the matching cipher. Attributes stay plain.
 */
public class XMLStreamWriter implements AutoCloseable {

	private final OutputStream out;

	private final javax.xml.stream.XMLStreamWriter writer;

	private final Base64 base64 = Base64.newInstance();

	private Cipher cipher;

	/** whether encrypted text of the current element is still open */
	private boolean encrypting;

	private boolean closed;

	XMLStreamWriter(String fileName, String encoding) {
		try {
			this.out = new FileOutputStream(fileName);
		} catch (IOException e) {
			throw new XMLException(e.getMessage(), e);
		}
		try {
			this.writer = XMLOutputFactory.newDefaultFactory().createXMLStreamWriter(out, encoding);
		} catch (XMLStreamException | RuntimeException e) {
			try {
				out.close();
			} catch (IOException e1) {
				// the first failure is reported
			}
			throw new XMLException(e.getMessage(), e);
		}
	}

	public Cipher getCipher() {
		return cipher;
	}

	/**
	 * Sets the cipher that encrypts element text from now on; null writes it plain. Text
	 * already encrypted with the previous cipher is ended first.
	 */
	public void setCipher(Cipher cipher) {
		finishEncryption();
		this.cipher = cipher;
	}

	public void writeStartDocument(String encoding, String version) {
		try {
			writer.writeStartDocument(encoding, version);
		} catch (XMLStreamException e) {
			throw new XMLException(e.getMessage(), e);
		}
	}

	public void writeComment(String comment) {
		finishEncryption();
		try {
			writer.writeComment(comment);
		} catch (XMLStreamException e) {
			throw new XMLException(e.getMessage(), e);
		}
	}

	public void writeStartElement(String name) {
		finishEncryption();
		try {
			writer.writeStartElement(name);
		} catch (XMLStreamException e) {
			throw new XMLException(e.getMessage(), e);
		}
	}

	/**
	 * Writes an attribute of the element just started; a null value leaves it out.
	 */
	public void writeAttribute(String name, String value) {
		if (value == null) {
			return;
		}
		try {
			writer.writeAttribute(name, value);
		} catch (XMLStreamException e) {
			throw new XMLException(e.getMessage(), e);
		}
	}

	/**
	 * Writes text, escaped; encrypted when a cipher is set. Null writes nothing.
	 */
	public void writeCharacters(String text) {
		if (text == null) {
			return;
		}
		try {
			if (cipher == null) {
				writer.writeCharacters(text);
				return;
			}
			encrypting = true;
			String encoded = base64.update(cipher.update(text.getBytes(StandardCharsets.UTF_8)));
			if (encoded.length() > 0) {
				writer.writeCharacters(encoded);
			}
		} catch (XMLStreamException e) {
			throw new XMLException(e.getMessage(), e);
		}
	}

	public void writeEndElement() {
		finishEncryption();
		try {
			writer.writeEndElement();
		} catch (XMLStreamException e) {
			throw new XMLException(e.getMessage(), e);
		}
	}

	/**
	 * Closes all open elements.
	 */
	public void writeEndDocument() {
		finishEncryption();
		try {
			writer.writeEndDocument();
		} catch (XMLStreamException e) {
			throw new XMLException(e.getMessage(), e);
		}
	}

	public void flush() {
		try {
			writer.flush();
			out.flush();
		} catch (XMLStreamException | IOException e) {
			throw new XMLException(e.getMessage(), e);
		}
	}

	/**
	 * Flushes and closes the writer and its file; closing again does nothing.
	 */
	@Override
	public void close() {
		if (closed) {
			return;
		}
		closed = true;
		try {
			finishEncryption();
			writer.flush();
			writer.close();
		} catch (XMLStreamException e) {
			throw new XMLException(e.getMessage(), e);
		} finally {
			try {
				out.close();
			} catch (IOException e) {
				// the file is as complete as it can be
			}
		}
	}

	/**
	 * Writes the last encrypted block of the current element's text.
	 */
	private void finishEncryption() {
		if (!encrypting) {
			return;
		}
		encrypting = false;
		try {
			String encoded = base64.update(cipher.doFinal()) + base64.doFinal();
			writer.writeCharacters(encoded);
		} catch (GeneralSecurityException e) {
			throw new XMLException("Cannot encrypt: " + e.getMessage(), e);
		} catch (XMLStreamException e) {
			throw new XMLException(e.getMessage(), e);
		}
	}
}
