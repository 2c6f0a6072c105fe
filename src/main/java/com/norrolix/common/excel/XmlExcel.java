package com.norrolix.common.excel;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * An XML spreadsheet (the Excel 2003 XML format: Workbook, Worksheet, Table, Row, Cell and Data
 * elements), read once for its sheets, their sizes and first rows. Cells of later rows are read
 * again from the file when asked for. ss:Index on rows and cells and ss:MergeAcross are
 * honoured, so row and column numbers are those Excel shows, counted from 0.
 */
public class XmlExcel {

	/** Rows of each sheet kept in memory, from the first. */
	static final int CACHED_ROWS = 100;

	private final String fileName;

	private final List<Sheet> sheets = new ArrayList<Sheet>();

	private XmlExcel(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * Reads the sheets of the file.
	 */
	public static XmlExcel open(String fileName) {
		XmlExcel excel = new XmlExcel(fileName);
		excel.scan(-1, -1);
		return excel;
	}

	public List<Sheet> getSheets() {
		return Collections.unmodifiableList(sheets);
	}

	/**
	 * Reads the file from the start. With sheetIndex -1 the sheets are collected with their sizes
	 * and first rows; otherwise only that row of that sheet is read and returned (null when the
	 * sheet has no such row).
	 */
	private String[][] scan(int sheetIndex, int rowIndex) {
		// the JDK's own StAX parser, whichever one another library registers
		XMLInputFactory factory = XMLInputFactory.newDefaultFactory();
		factory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
		factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
		factory.setProperty(XMLConstants.ACCESS_EXTERNAL_DTD, "");
		try (InputStream in = new FileInputStream(fileName)) {
			XMLStreamReader reader = factory.createXMLStreamReader(in);
			try {
				return scan(reader, sheetIndex, rowIndex);
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			throw new UncheckedIOException("Cannot read the Excel file " + fileName + ": " + e.getMessage(), e);
		} catch (XMLStreamException e) {
			throw new IllegalStateException("Not an XML spreadsheet: " + fileName + ": " + e.getMessage(), e);
		}
	}

	private String[][] scan(XMLStreamReader reader, int sheetIndex, int rowIndex) throws XMLStreamException {
		boolean collect = sheetIndex < 0;
		Sheet sheet = null;
		int sheetCount = 0;
		int row = -1;
		int column = -1;
		// the first column of the current cell; MergeAcross moves column past the merged ones
		int cellStart = -1;
		List<String[]> cells = null;
		String kind = null;
		StringBuilder text = null;
		boolean inComment = false;
		while (reader.hasNext()) {
			int event = reader.next();
			if (event == XMLStreamConstants.START_ELEMENT) {
				String name = reader.getLocalName();
				if ("Worksheet".equals(name)) {
					sheet = null;
					if (collect) {
						sheet = new Sheet(this, sheets.size(), attribute(reader, "Name"));
						sheets.add(sheet);
					} else if (sheetCount == sheetIndex) {
						sheet = new Sheet(this, sheetIndex, null);
					}
					sheetCount++;
					row = -1;
				} else if (sheet == null) {
					continue;
				} else if ("Row".equals(name)) {
					String index = attribute(reader, "Index");
					row = index == null ? row + 1 : Integer.parseInt(index) - 1;
					column = -1;
					cellStart = -1;
					cells = new ArrayList<String[]>();
					if (!collect && row > rowIndex) {
						return null;
					}
					sheet.rowCount = Math.max(sheet.rowCount, row + 1);
				} else if ("Cell".equals(name) && cells != null) {
					String index = attribute(reader, "Index");
					column = index == null ? column + 1 : Integer.parseInt(index) - 1;
					cellStart = column;
					while (cells.size() <= column) {
						cells.add(new String[2]);
					}
					sheet.columnCount = Math.max(sheet.columnCount, column + 1);
					String merge = attribute(reader, "MergeAcross");
					if (merge != null) {
						column += Integer.parseInt(merge);
					}
				} else if ("Comment".equals(name)) {
					// a comment holds Data of its own, which is not the cell's value
					inComment = true;
				} else if ("Data".equals(name) && cells != null && cellStart >= 0 && !inComment) {
					kind = attribute(reader, "Type");
					text = new StringBuilder();
				}
			} else if ((event == XMLStreamConstants.CHARACTERS || event == XMLStreamConstants.CDATA) && text != null) {
				text.append(reader.getText());
			} else if (event == XMLStreamConstants.END_ELEMENT) {
				String name = reader.getLocalName();
				if ("Comment".equals(name)) {
					inComment = false;
				} else if ("Data".equals(name) && text != null) {
					cells.set(cellStart, toCell(kind, text.toString()));
					text = null;
				} else if ("Row".equals(name) && cells != null) {
					String[][] rowCells = cells.toArray(new String[cells.size()][]);
					if (!collect && row == rowIndex) {
						return rowCells;
					}
					if (collect && row < CACHED_ROWS) {
						sheet.putRow(row, rowCells);
					}
					cells = null;
				} else if ("Worksheet".equals(name)) {
					if (!collect && sheet != null) {
						return null;
					}
					sheet = null;
				}
			}
		}
		return null;
	}

	private static String attribute(XMLStreamReader reader, String localName) {
		for (int i = 0; i < reader.getAttributeCount(); i++) {
			if (localName.equals(reader.getAttributeLocalName(i))) {
				return reader.getAttributeValue(i);
			}
		}
		return null;
	}

	/**
	 * {kind, text} of a Data element of that ss:Type. DateTime values (yyyy-MM-ddTHH:mm:ss.fff)
	 * on 1899-12-31 are times, at midnight dates, otherwise timestamps.
	 */
	private static String[] toCell(String type, String text) {
		if ("Number".equals(type)) {
			try {
				return new String[] { ExcelReader.KIND_NUMBER, ExcelReader.formatNumber(Double.parseDouble(text.trim())) };
			} catch (NumberFormatException e) {
				return new String[] { ExcelReader.KIND_STRING, text };
			}
		} else if ("Boolean".equals(type)) {
			String value = text.trim();
			return new String[] { ExcelReader.KIND_BOOLEAN,
					"1".equals(value) || "true".equalsIgnoreCase(value) ? "TRUE" : "FALSE" };
		} else if ("DateTime".equals(type)) {
			try {
				LocalDateTime time = LocalDateTime.parse(text.trim());
				String format;
				if (time.getYear() == 1899 && time.getMonthValue() == 12 && time.getDayOfMonth() == 31) {
					format = "hh:mm:ss";
				} else if (time.toLocalTime().toSecondOfDay() == 0 && time.getNano() == 0) {
					format = "yyyy-mm-dd";
				} else {
					format = "yyyy-mm-dd hh:mm:ss";
				}
				return ExcelReader.toDateCell(time, format);
			} catch (RuntimeException e) {
				return new String[] { ExcelReader.KIND_STRING, text };
			}
		} else if ("Error".equals(type)) {
			return new String[] { ExcelReader.KIND_ERROR, text };
		}
		return new String[] { ExcelReader.KIND_STRING, text };
	}

	/**
	 * A worksheet of the file.
	 */
	public static class Sheet {

		private final XmlExcel excel;

		private final int index;

		private final String name;

		private int rowCount;

		private int columnCount;

		private final List<String[][]> rows = new ArrayList<String[][]>();

		Sheet(XmlExcel excel, int index, String name) {
			this.excel = excel;
			this.index = index;
			this.name = name;
		}

		public String getName() {
			return name;
		}

		/**
		 * Rows up to the last Row element.
		 */
		public int getRowCount() {
			return rowCount;
		}

		/**
		 * Columns up to the last cell of any row.
		 */
		public int getColumnCount() {
			return columnCount;
		}

		void putRow(int row, String[][] cells) {
			while (rows.size() <= row) {
				rows.add(null);
			}
			rows.set(row, cells);
		}

		/**
		 * {kind, text} of a cell, both null when missing; rows past the first CACHED_ROWS are
		 * read from the file.
		 */
		public String[] getCell(int row, int column) {
			if (row < 0 || row >= rowCount || column < 0) {
				return new String[2];
			}
			String[][] cells = row < CACHED_ROWS ? (row < rows.size() ? rows.get(row) : null) : excel.scan(index, row);
			if (cells == null || column >= cells.length) {
				return new String[2];
			}
			return cells[column].clone();
		}
	}
}
