package com.norrolix.common.xml;

/**
 * Creates the XML readers and writers: XMLReader and XMLWriter work on whole documents in
 * memory, XMLStreamReader and XMLStreamWriter stream large files.
 */
public class XMLHandlerFactory {

	private XMLHandlerFactory() {
	}

	public static XMLReader getXMLReader() {
		return new XMLReader();
	}

	public static XMLWriter getXMLWriter() {
		return new XMLWriter();
	}

	/**
	 * The document reader used for task configuration files; the same in-memory reader as
	 * getXMLReader.
	 */
	public static XMLReader getDom4jXMLReader() {
		return new XMLReader();
	}

	/**
	 * The document writer used for task configuration files; the same in-memory writer as
	 * getXMLWriter.
	 */
	public static XMLWriter getDom4jXMLWriter() {
		return new XMLWriter();
	}

	/**
	 * A stream reader over the file, the encoding taken from the file itself.
	 */
	public static XMLStreamReader getXMLStreamReader(String fileName) {
		return new XMLStreamReader(fileName, null);
	}

	/**
	 * A stream reader over the file read in the encoding; null or empty lets the file's own
	 * declaration decide.
	 */
	public static XMLStreamReader getXMLStreamReader(String fileName, String encoding) {
		return new XMLStreamReader(fileName, encoding);
	}

	/**
	 * A stream writer that creates or replaces the file, writing in the encoding.
	 */
	public static XMLStreamWriter getXMLStreamWriter(String fileName, String encoding) {
		return new XMLStreamWriter(fileName, encoding);
	}
}
