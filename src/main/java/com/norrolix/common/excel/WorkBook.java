package com.norrolix.common.excel;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.XMLConstants;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.apache.poi.ss.usermodel.BuiltinFormats;
import org.apache.poi.ss.usermodel.DateUtil;

/**
 * A .xlsx workbook as OpenXMLExcelStreamReader reads it: the sheets with the zip entries holding
 * their XML, the shared strings and the cell formats that show dates. It keeps no file open;
 * each read opens the zip file again.
 */
public class WorkBook {

	private static final String RELATIONSHIP_OFFICE_DOCUMENT = "/officeDocument";

	private final File excelFile;

	private final List<Sheet> sheets = new ArrayList<Sheet>();

	private final List<String> sharedStrings = new ArrayList<String>();

	private boolean date1904;

	/** The number format id of each cell format (cellXfs), by style index. */
	private final List<Integer> styleFormats = new ArrayList<Integer>();

	/** The workbook's own number formats by id. */
	private final Map<Integer, String> numberFormats = new HashMap<Integer, String>();

	private WorkBook(File excelFile) {
		this.excelFile = excelFile;
	}

	/**
	 * Reads the workbook part, its relationships, the shared strings and the styles.
	 */
	static WorkBook open(String fileName) {
		WorkBook workBook = new WorkBook(new File(fileName));
		try (ZipFile zip = new ZipFile(workBook.excelFile)) {
			String workbookPart = "xl/workbook.xml";
			Map<String, String[]> rootRels = readRelationships(zip, "_rels/.rels", "");
			for (String[] rel : rootRels.values()) {
				if (rel[0].endsWith(RELATIONSHIP_OFFICE_DOCUMENT)) {
					workbookPart = rel[1];
				}
			}
			int slash = workbookPart.lastIndexOf('/');
			String dir = slash < 0 ? "" : workbookPart.substring(0, slash + 1);
			String relsPart = dir + "_rels/" + workbookPart.substring(slash + 1) + ".rels";
			Map<String, String[]> rels = readRelationships(zip, relsPart, dir);
			for (String[] rel : rels.values()) {
				if (rel[0].endsWith("/sharedStrings")) {
					workBook.readSharedStrings(zip, rel[1]);
				} else if (rel[0].endsWith("/styles")) {
					workBook.readStyles(zip, rel[1]);
				}
			}
			workBook.readSheets(zip, workbookPart, rels);
		} catch (IOException e) {
			throw new UncheckedIOException("Cannot read the Excel file " + fileName + ": " + e.getMessage(), e);
		} catch (XMLStreamException e) {
			throw new IllegalStateException("Not a .xlsx workbook: " + fileName + ": " + e.getMessage(), e);
		}
		return workBook;
	}

	/**
	 * The .xlsx file.
	 */
	public File getExcelFile() {
		return excelFile;
	}

	List<Sheet> getSheets() {
		return Collections.unmodifiableList(sheets);
	}

	boolean isDate1904() {
		return date1904;
	}

	/**
	 * A shared string by its index, null when there is none.
	 */
	String getSharedString(int index) {
		return index >= 0 && index < sharedStrings.size() ? sharedStrings.get(index) : null;
	}

	/**
	 * The number format code of the cell style at that index when it shows dates, otherwise
	 * null.
	 */
	String getDateFormat(int styleIndex) {
		if (styleIndex < 0 || styleIndex >= styleFormats.size()) {
			return null;
		}
		int formatId = styleFormats.get(styleIndex);
		String format = numberFormats.get(formatId);
		if (format == null) {
			format = BuiltinFormats.getBuiltinFormat(formatId);
		}
		return DateUtil.isADateFormat(formatId, format) ? format : null;
	}

	/**
	 * A StAX reader over the stream with DTDs and external entities off.
	 */
	static XMLStreamReader newXmlReader(InputStream in) throws XMLStreamException {
		// the JDK's own StAX parser, whichever one another library registers
		XMLInputFactory factory = XMLInputFactory.newDefaultFactory();
		factory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
		factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
		factory.setProperty(XMLInputFactory.IS_COALESCING, Boolean.TRUE);
		factory.setProperty(XMLConstants.ACCESS_EXTERNAL_DTD, "");
		return factory.createXMLStreamReader(in);
	}

	static String attribute(XMLStreamReader reader, String localName) {
		for (int i = 0; i < reader.getAttributeCount(); i++) {
			if (localName.equals(reader.getAttributeLocalName(i))) {
				return reader.getAttributeValue(i);
			}
		}
		return null;
	}

	/**
	 * Excel writes characters XML can't hold as _xHHHH_ (e.g. _x000D_ for a carriage return).
	 */
	static String decode(String text) {
		if (text == null || text.indexOf("_x") < 0) {
			return text;
		}
		StringBuilder sb = new StringBuilder(text.length());
		int i = 0;
		while (i < text.length()) {
			if (i + 7 <= text.length() && text.charAt(i) == '_' && text.charAt(i + 1) == 'x' && text.charAt(i + 6) == '_') {
				try {
					sb.append((char) Integer.parseInt(text.substring(i + 2, i + 6), 16));
					i += 7;
					continue;
				} catch (NumberFormatException e) {
					// not an escape
				}
			}
			sb.append(text.charAt(i++));
		}
		return sb.toString();
	}

	/**
	 * Relationships of a part by id: {type, target part name}. A relative target is taken from
	 * dir, an absolute one from the package root.
	 */
	private static Map<String, String[]> readRelationships(ZipFile zip, String relsPart, String dir)
			throws IOException, XMLStreamException {
		Map<String, String[]> rels = new HashMap<String, String[]>();
		ZipEntry entry = zip.getEntry(relsPart);
		if (entry == null) {
			return rels;
		}
		try (InputStream in = zip.getInputStream(entry)) {
			XMLStreamReader reader = newXmlReader(in);
			while (reader.hasNext()) {
				if (reader.next() == XMLStreamConstants.START_ELEMENT && "Relationship".equals(reader.getLocalName())) {
					String target = attribute(reader, "Target");
					if (target == null || "External".equals(attribute(reader, "TargetMode"))) {
						continue;
					}
					target = target.startsWith("/") ? target.substring(1) : normalize(dir + target);
					rels.put(attribute(reader, "Id"), new String[] { String.valueOf(attribute(reader, "Type")), target });
				}
			}
			reader.close();
		}
		return rels;
	}

	/**
	 * Resolves "." and ".." in a part name.
	 */
	private static String normalize(String path) {
		List<String> parts = new ArrayList<String>();
		for (String part : path.split("/")) {
			if ("..".equals(part)) {
				if (!parts.isEmpty()) {
					parts.remove(parts.size() - 1);
				}
			} else if (!part.isEmpty() && !".".equals(part)) {
				parts.add(part);
			}
		}
		return String.join("/", parts);
	}

	private void readSheets(ZipFile zip, String workbookPart, Map<String, String[]> rels)
			throws IOException, XMLStreamException {
		ZipEntry entry = zip.getEntry(workbookPart);
		if (entry == null) {
			throw new IOException("no workbook part " + workbookPart);
		}
		try (InputStream in = zip.getInputStream(entry)) {
			XMLStreamReader reader = newXmlReader(in);
			while (reader.hasNext()) {
				if (reader.next() != XMLStreamConstants.START_ELEMENT) {
					continue;
				}
				String name = reader.getLocalName();
				if ("workbookPr".equals(name)) {
					String value = attribute(reader, "date1904");
					date1904 = "1".equals(value) || "true".equalsIgnoreCase(value);
				} else if ("sheet".equals(name)) {
					String[] rel = rels.get(attribute(reader, "id"));
					sheets.add(new Sheet(this, attribute(reader, "name"), rel == null ? null : rel[1]));
				}
			}
			reader.close();
		}
	}

	private void readSharedStrings(ZipFile zip, String part) throws IOException, XMLStreamException {
		ZipEntry entry = zip.getEntry(part);
		if (entry == null) {
			return;
		}
		try (InputStream in = zip.getInputStream(entry)) {
			XMLStreamReader reader = newXmlReader(in);
			StringBuilder text = null;
			// phonetic runs (rPh) hold a reading of the text, not the text
			boolean phonetic = false;
			while (reader.hasNext()) {
				int event = reader.next();
				if (event == XMLStreamConstants.START_ELEMENT) {
					String name = reader.getLocalName();
					if ("si".equals(name)) {
						text = new StringBuilder();
					} else if ("rPh".equals(name)) {
						phonetic = true;
					} else if ("t".equals(name) && text != null && !phonetic) {
						text.append(reader.getElementText());
					}
				} else if (event == XMLStreamConstants.END_ELEMENT) {
					String name = reader.getLocalName();
					if ("si".equals(name) && text != null) {
						sharedStrings.add(decode(text.toString()));
						text = null;
					} else if ("rPh".equals(name)) {
						phonetic = false;
					}
				}
			}
			reader.close();
		}
	}

	private void readStyles(ZipFile zip, String part) throws IOException, XMLStreamException {
		ZipEntry entry = zip.getEntry(part);
		if (entry == null) {
			return;
		}
		try (InputStream in = zip.getInputStream(entry)) {
			XMLStreamReader reader = newXmlReader(in);
			boolean cellXfs = false;
			while (reader.hasNext()) {
				int event = reader.next();
				if (event == XMLStreamConstants.START_ELEMENT) {
					String name = reader.getLocalName();
					if ("numFmt".equals(name)) {
						try {
							numberFormats.put(Integer.valueOf(attribute(reader, "numFmtId")), attribute(reader, "formatCode"));
						} catch (NumberFormatException e) {
							// a format without an id can't be referred to
						}
					} else if ("cellXfs".equals(name)) {
						cellXfs = true;
					} else if ("xf".equals(name) && cellXfs) {
						String id = attribute(reader, "numFmtId");
						styleFormats.add(id == null ? 0 : Integer.valueOf(id));
					}
				} else if (event == XMLStreamConstants.END_ELEMENT && "cellXfs".equals(reader.getLocalName())) {
					cellXfs = false;
				}
			}
			reader.close();
		}
	}

	/**
	 * A sheet of the workbook. Its size is read when first asked for; the last row read by
	 * number is kept for reading its cells one by one.
	 */
	public static class Sheet {

		private final WorkBook workBook;

		private final String name;

		private final String entryName;

		int rowCount = -1;

		int columnCount = -1;

		int cachedRowNumber = -1;

		String[][] cachedRow;

		Sheet(WorkBook workBook, String name, String entryName) {
			this.workBook = workBook;
			this.name = name;
			this.entryName = entryName;
		}

		public WorkBook getWorkBook() {
			return workBook;
		}

		public String getName() {
			return name;
		}

		/**
		 * The zip entry holding the sheet's XML, null when the workbook names none.
		 */
		public String getEntryName() {
			return entryName;
		}
	}
}
