package com.norrolix.common.excel;

import com.norrolix.common.xml.XMLHandlerFactory;
import com.norrolix.common.xml.XMLStreamReader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;

import org.apache.poi.ss.usermodel.DateUtil;

/**
 * Reads .xlsx workbooks straight from the sheet XML in the zip file (SpreadsheetML), a row at a
 * time, so sheets of any size can be read. The workbook is a WorkBook and its sheets are
 * WorkBook.Sheet. The ExcelReader methods work too; reading a cell by row number scans the sheet
 * up to that row, the last row so read being kept.
 */
public class OpenXMLExcelStreamReader extends ExcelReader implements ExcelStreamReader {

	public OpenXMLExcelStreamReader() {
		super();
	}

	@Override
	public Object getWorkbook(String fileName) {
		return WorkBook.open(fileName);
	}

	@Override
	public int getSheetCount(Object workbook) {
		return ((WorkBook) workbook).getSheets().size();
	}

	@Override
	public Object getSheet(Object workbook, String sheetName) {
		for (WorkBook.Sheet sheet : ((WorkBook) workbook).getSheets()) {
			if (sheet.getName().equals(sheetName)) {
				return sheet;
			}
		}
		return null;
	}

	@Override
	public Object getSheet(Object workbook, int index) {
		return ((WorkBook) workbook).getSheets().get(index);
	}

	@Override
	public String getName(Object sheet) {
		return ((WorkBook.Sheet) sheet).getName();
	}

	/**
	 * The columns of the sheet's dimension, or up to the last cell of any row when the sheet
	 * gives none.
	 */
	@Override
	public int getColumnCount(Object sheet) {
		WorkBook.Sheet workSheet = (WorkBook.Sheet) sheet;
		readSize(workSheet);
		return workSheet.columnCount;
	}

	/**
	 * The rows of the sheet's dimension, or up to the last row element when the sheet gives none.
	 */
	@Override
	public int getRowCount(Object sheet) {
		WorkBook.Sheet workSheet = (WorkBook.Sheet) sheet;
		readSize(workSheet);
		return workSheet.rowCount;
	}

	/**
	 * Nothing is held open between reads.
	 */
	@Override
	public void close(Object workbook) {
	}

	@Override
	protected String[] getCell(Object sheet, int row, int column) {
		WorkBook.Sheet workSheet = (WorkBook.Sheet) sheet;
		String[][] cells;
		synchronized (workSheet) {
			if (workSheet.cachedRowNumber != row + 1) {
				try {
					workSheet.cachedRow = getRow(workSheet.getWorkBook(), workSheet, row + 1);
				} catch (IOException e) {
					throw new UncheckedIOException(e);
				}
				workSheet.cachedRowNumber = row + 1;
			}
			cells = workSheet.cachedRow;
		}
		if (cells == null || column < 0 || column >= cells.length) {
			return new String[2];
		}
		return cells[column].clone();
	}

	@Override
	public String[][] getRow(Object workbook, Object sheet, int rowNumber) throws IOException {
		WorkBook.Sheet workSheet = (WorkBook.Sheet) sheet;
		int columnCount = getColumnCount(workSheet);
		try (ZipFile zip = new ZipFile(workSheet.getWorkBook().getExcelFile());
				SheetEvents events = open(zip, workSheet)) {
			if (events == null) {
				return null;
			}
			int[] number = new int[1];
			String[][] cells;
			while ((cells = readRow(events, workSheet.getWorkBook(), number)) != null) {
				if (number[0] == rowNumber) {
					return dense(cells, columnCount);
				} else if (number[0] > rowNumber) {
					break;
				}
			}
			return null;
		}
	}

	@Override
	public List<String[][]> getRows(Object workbook, Object sheet, int from, int end) throws IOException {
		WorkBook.Sheet workSheet = (WorkBook.Sheet) sheet;
		int columnCount = getColumnCount(workSheet);
		int last = Math.min(end, getRowCount(workSheet));
		String[][][] rows = new String[Math.max(0, last - from)][][];
		try (ZipFile zip = new ZipFile(workSheet.getWorkBook().getExcelFile());
				SheetEvents events = open(zip, workSheet)) {
			if (events != null) {
				int[] number = new int[1];
				String[][] cells;
				while ((cells = readRow(events, workSheet.getWorkBook(), number)) != null) {
					int index = number[0] - 1;
					if (index >= last) {
						break;
					} else if (index >= from) {
						rows[index - from] = dense(cells, columnCount);
					}
				}
			}
		}
		return new ArrayList<String[][]>(Arrays.asList(rows));
	}

	@Override
	public String getCellValue(Object workbook, String[][] row, int column) {
		if (row == null || column < 0 || column >= row.length || row[column] == null) {
			return null;
		}
		return row[column][1];
	}

	/**
	 * The sheet's XML is copied out of the zip file to a temporary file that the returned reader
	 * reads; the file is deleted at once where the system allows an open file to be, otherwise
	 * when the program ends.
	 */
	@Override
	public XMLStreamReader getSheetStreamReader(ZipFile zipFile, Object workbook, Object sheet) throws IOException {
		WorkBook.Sheet workSheet = (WorkBook.Sheet) sheet;
		readSize(workSheet);
		ZipEntry entry = workSheet.getEntryName() == null ? null : zipFile.getEntry(workSheet.getEntryName());
		if (entry == null) {
			throw new IOException("The workbook has no data for sheet " + workSheet.getName());
		}
		File file = File.createTempFile("sheet", ".xml");
		try (InputStream in = zipFile.getInputStream(entry)) {
			Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
			XMLStreamReader reader = XMLHandlerFactory.getXMLStreamReader(file.getPath());
			if (!file.delete()) {
				file.deleteOnExit();
			}
			return reader;
		} catch (IOException | RuntimeException e) {
			file.delete();
			throw e;
		}
	}

	@Override
	public String[] getRow(XMLStreamReader handler, Object workbook, Object sheet) {
		WorkBook.Sheet workSheet = (WorkBook.Sheet) sheet;
		String[][] cells = readRow(new HandlerEvents(handler), workSheet.getWorkBook(), new int[1]);
		if (cells == null) {
			return null;
		}
		if (cells.length == 0) {
			return new String[0];
		}
		String[] values = new String[Math.max(cells.length, workSheet.columnCount)];
		for (int i = 0; i < cells.length; i++) {
			values[i] = cells[i][1];
		}
		return values;
	}

	/**
	 * Reads the sheet's size from its dimension element, or by reading all its rows when it has
	 * none (or only "A1", which an empty sheet has as well).
	 */
	private void readSize(WorkBook.Sheet sheet) {
		synchronized (sheet) {
			if (sheet.rowCount >= 0) {
				return;
			}
			int rows = 0;
			int columns = 0;
			try (ZipFile zip = new ZipFile(sheet.getWorkBook().getExcelFile()); SheetEvents events = open(zip, sheet)) {
				String dimension = null;
				while (events != null && events.hasNext()) {
					int event = events.next();
					if (event == XMLStreamConstants.START_ELEMENT) {
						if ("dimension".equals(events.getLocalName())) {
							dimension = events.getAttribute("ref");
						} else if ("sheetData".equals(events.getLocalName())) {
							break;
						}
					}
				}
				String last = dimension == null ? null : dimension.substring(dimension.indexOf(':') + 1);
				if (last != null && !"A1".equalsIgnoreCase(last) && rowNumber(last) > 0) {
					rows = rowNumber(last);
					columns = columnIndex(last) + 1;
				} else if (events != null) {
					int[] number = new int[1];
					String[][] cells;
					while ((cells = readRow(events, sheet.getWorkBook(), number)) != null) {
						rows = Math.max(rows, number[0]);
						columns = Math.max(columns, cells.length);
					}
				}
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			sheet.columnCount = columns;
			sheet.rowCount = rows;
		}
	}

	private static SheetEvents open(ZipFile zip, WorkBook.Sheet sheet) throws IOException {
		ZipEntry entry = sheet.getEntryName() == null ? null : zip.getEntry(sheet.getEntryName());
		if (entry == null) {
			return null;
		}
		InputStream in = zip.getInputStream(entry);
		try {
			return new StaxEvents(in);
		} catch (XMLStreamException e) {
			in.close();
			throw new IOException(e.getMessage(), e);
		}
	}

	private static String[][] dense(String[][] cells, int columnCount) {
		String[][] row = Arrays.copyOf(cells, Math.max(cells.length, columnCount));
		for (int i = cells.length; i < row.length; i++) {
			row[i] = new String[2];
		}
		return row;
	}

	/**
	 * Reads the next row element: {kind, text} per column up to its last cell, missing cells
	 * being {null, null}. number holds the number of the row read before and is set to this
	 * row's. Null after the sheet's last row.
	 */
	private static String[][] readRow(SheetEvents events, WorkBook workBook, int[] number) {
		while (events.hasNext()) {
			int event = events.next();
			if (event == XMLStreamConstants.END_ELEMENT && "sheetData".equals(events.getLocalName())) {
				return null;
			}
			if (event != XMLStreamConstants.START_ELEMENT || !"row".equals(events.getLocalName())) {
				continue;
			}
			String r = events.getAttribute("r");
			number[0] = r == null ? number[0] + 1 : Integer.parseInt(r);
			List<String[]> cells = new ArrayList<String[]>();
			int column = -1;
			while (events.hasNext()) {
				event = events.next();
				if (event == XMLStreamConstants.END_ELEMENT && "row".equals(events.getLocalName())) {
					break;
				}
				if (event == XMLStreamConstants.START_ELEMENT && "c".equals(events.getLocalName())) {
					String ref = events.getAttribute("r");
					column = ref == null ? column + 1 : columnIndex(ref);
					String[] cell = readCell(events, workBook);
					while (cells.size() <= column) {
						cells.add(new String[2]);
					}
					cells.set(column, cell);
				}
			}
			return cells.toArray(new String[cells.size()][]);
		}
		return null;
	}

	/**
	 * Reads a c element, the reader being on its start: {kind, text}.
	 */
	private static String[] readCell(SheetEvents events, WorkBook workBook) {
		String type = events.getAttribute("t");
		String style = events.getAttribute("s");
		String value = null;
		StringBuilder inline = null;
		boolean phonetic = false;
		while (events.hasNext()) {
			int event = events.next();
			if (event == XMLStreamConstants.START_ELEMENT) {
				String name = events.getLocalName();
				if ("v".equals(name)) {
					value = events.getElementText();
				} else if ("f".equals(name)) {
					events.getElementText();
				} else if ("is".equals(name)) {
					inline = new StringBuilder();
				} else if ("rPh".equals(name)) {
					phonetic = true;
				} else if ("t".equals(name) && inline != null && !phonetic) {
					inline.append(events.getElementText());
				}
			} else if (event == XMLStreamConstants.END_ELEMENT) {
				String name = events.getLocalName();
				if ("c".equals(name)) {
					break;
				} else if ("rPh".equals(name)) {
					phonetic = false;
				}
			}
		}
		if ("inlineStr".equals(type)) {
			return new String[] { KIND_STRING, inline != null ? WorkBook.decode(inline.toString()) : value };
		}
		if (value == null) {
			return new String[2];
		}
		if ("s".equals(type)) {
			try {
				return new String[] { KIND_STRING, workBook.getSharedString(Integer.parseInt(value.trim())) };
			} catch (NumberFormatException e) {
				return new String[] { KIND_STRING, value };
			}
		} else if ("str".equals(type)) {
			return new String[] { KIND_STRING, WorkBook.decode(value) };
		} else if ("b".equals(type)) {
			return new String[] { KIND_BOOLEAN, "1".equals(value.trim()) || "true".equalsIgnoreCase(value.trim()) ? "TRUE" : "FALSE" };
		} else if ("e".equals(type)) {
			return new String[] { KIND_ERROR, value };
		}
		String dateFormat = null;
		if (style != null) {
			try {
				dateFormat = workBook.getDateFormat(Integer.parseInt(style));
			} catch (NumberFormatException e) {
				// no such style
			}
		}
		if ("d".equals(type)) {
			// an ISO 8601 date, time or both
			try {
				String text = value.trim();
				LocalDateTime time = text.indexOf('T') < 0 ? LocalDate.parse(text).atStartOfDay() : LocalDateTime.parse(text);
				return toDateCell(time, dateFormat != null ? dateFormat : text.indexOf('T') < 0 ? "yyyy-mm-dd" : "yyyy-mm-dd hh:mm:ss");
			} catch (RuntimeException e) {
				return new String[] { KIND_STRING, value };
			}
		}
		try {
			double number = Double.parseDouble(value.trim());
			if (dateFormat != null && DateUtil.isValidExcelDate(number)) {
				return toDateCell(DateUtil.getLocalDateTime(number, workBook.isDate1904(), true), dateFormat);
			}
			return new String[] { KIND_NUMBER, formatNumber(number) };
		} catch (NumberFormatException e) {
			return new String[] { KIND_STRING, value };
		}
	}

	/**
	 * The column of a cell reference such as "AB12", counted from 0 (27).
	 */
	static int columnIndex(String ref) {
		int column = 0;
		for (int i = 0; i < ref.length(); i++) {
			char c = Character.toUpperCase(ref.charAt(i));
			if (c < 'A' || c > 'Z') {
				break;
			}
			column = column * 26 + (c - 'A' + 1);
		}
		return column - 1;
	}

	/**
	 * The row of a cell reference such as "AB12", counted from 1 (12); 0 when it has none.
	 */
	static int rowNumber(String ref) {
		int i = 0;
		while (i < ref.length() && Character.isLetter(ref.charAt(i))) {
			i++;
		}
		try {
			return Integer.parseInt(ref.substring(i));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * The few reader calls the sheet parsing needs, over either kind of XML stream reader.
	 */
	private interface SheetEvents extends AutoCloseable {

		boolean hasNext();

		int next();

		String getLocalName();

		String getAttribute(String localName);

		String getElementText();

		@Override
		void close() throws IOException;
	}

	private static class StaxEvents implements SheetEvents {

		private final InputStream in;

		private final javax.xml.stream.XMLStreamReader reader;

		StaxEvents(InputStream in) throws XMLStreamException {
			this.in = in;
			this.reader = WorkBook.newXmlReader(in);
		}

		public boolean hasNext() {
			try {
				return reader.hasNext();
			} catch (XMLStreamException e) {
				throw new IllegalStateException(e.getMessage(), e);
			}
		}

		public int next() {
			try {
				return reader.next();
			} catch (XMLStreamException e) {
				throw new IllegalStateException(e.getMessage(), e);
			}
		}

		public String getLocalName() {
			return reader.getLocalName();
		}

		public String getAttribute(String localName) {
			return WorkBook.attribute(reader, localName);
		}

		public String getElementText() {
			try {
				return reader.getElementText();
			} catch (XMLStreamException e) {
				throw new IllegalStateException(e.getMessage(), e);
			}
		}

		public void close() throws IOException {
			try {
				reader.close();
			} catch (XMLStreamException e) {
				// the stream is closed below anyway
			}
			in.close();
		}
	}

	private static class HandlerEvents implements SheetEvents {

		private final XMLStreamReader handler;

		HandlerEvents(XMLStreamReader handler) {
			this.handler = handler;
		}

		public boolean hasNext() {
			return handler.hasNext();
		}

		public int next() {
			return handler.next();
		}

		public String getLocalName() {
			return handler.getLocalName();
		}

		public String getAttribute(String localName) {
			for (int i = 0; i < handler.getAttributeCount(); i++) {
				if (localName.equals(handler.getAttributeLocalName(i))) {
					return handler.getAttributeValue(i);
				}
			}
			return null;
		}

		public String getElementText() {
			return handler.getElementText();
		}

		/**
		 * The handler belongs to the caller, who closes it.
		 */
		public void close() {
		}
	}
}
