package com.norrolix.common.excel;

import com.norrolix.common.util.FileUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Writes an XML spreadsheet (Excel 2003 XML) a batch of rows at a time, for exports too large
 * to build in memory. Each sheet's rows go to a temporary file as write is called; close puts
 * the sheets together into the workbook file. A row can be filled cell by cell until the next
 * write; rows already written can't be changed. Every cell of a row gets a Data element, an
 * empty one for null, so readers counting Data elements stay in their column.
 */
class XmlExcelWriter extends ExcelWriter {

	private static final String DATE_STYLE = "d";

	private static final String TIME_STYLE = "t";

	private static final String TIMESTAMP_STYLE = "ts";

	XmlExcelWriter(String fileName) {
		super(fileName);
	}

	@Override
	public Object createWorkbook(String fileName) {
		return new XmlWorkbook(fileName);
	}

	@Override
	public Object findSheetByName(Object workbook, String sheetName) {
		XmlWorkbook wb = (XmlWorkbook) workbook;
		synchronized (wb) {
			for (XmlSheet sheet : wb.sheets) {
				if (sheet.name.equals(sheetName)) {
					return sheet;
				}
			}
			return null;
		}
	}

	@Override
	public int getSheetCount(Object workbook) {
		XmlWorkbook wb = (XmlWorkbook) workbook;
		synchronized (wb) {
			return wb.sheets.size();
		}
	}

	/**
	 * Adds a sheet at that position (the end when past it); a name already taken gets a number:
	 * "T" becomes "T(2)".
	 */
	@Override
	public Object createSheet(Object workbook, String sheetName, int index) {
		XmlWorkbook wb = (XmlWorkbook) workbook;
		synchronized (wb) {
			wb.checkOpen();
			String base = sheetName == null || sheetName.trim().isEmpty() ? "Sheet" : sheetName;
			String name = base;
			for (int i = 2; findSheetByName(wb, name) != null; i++) {
				name = base + "(" + i + ")";
			}
			XmlSheet sheet;
			try {
				sheet = new XmlSheet(name);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			wb.sheets.add(index >= 0 && index < wb.sheets.size() ? index : wb.sheets.size(), sheet);
			return sheet;
		}
	}

	/**
	 * Sets a cell of a row not yet written; the format is not used.
	 */
	@Override
	public void setCellValue(Object sheet, int row, int column, String value, Object format) {
		XmlSheet xmlSheet = (XmlSheet) sheet;
		synchronized (xmlSheet) {
			if (row < xmlSheet.written) {
				throw new IllegalStateException("Row " + row + " of sheet " + xmlSheet.name + " has been written already");
			}
			List<Object> cells = xmlSheet.pending.get(row);
			if (cells == null) {
				cells = new ArrayList<Object>();
				xmlSheet.pending.put(row, cells);
			}
			while (cells.size() <= column) {
				cells.add(null);
			}
			cells.set(column, value);
		}
	}

	/**
	 * Appends a row after the last one written or set. Numbers, booleans and dates keep their
	 * type; large objects and bytes are written as text (bytes as hex).
	 */
	@Override
	public void addRow(Object workbook, Object sheet, Object[] values) {
		XmlSheet xmlSheet = (XmlSheet) sheet;
		synchronized (xmlSheet) {
			int row = xmlSheet.pending.isEmpty() ? xmlSheet.written : xmlSheet.pending.lastKey() + 1;
			List<Object> cells = new ArrayList<Object>();
			for (int i = 0; values != null && i < values.length; i++) {
				cells.add(values[i]);
			}
			xmlSheet.pending.put(row, cells);
		}
	}

	/**
	 * Appends the rows set or added since the last write to their sheets' temporary files.
	 */
	@Override
	public void write(Object workbook) {
		XmlWorkbook wb = (XmlWorkbook) workbook;
		List<XmlSheet> sheets;
		synchronized (wb) {
			wb.checkOpen();
			sheets = new ArrayList<XmlSheet>(wb.sheets);
		}
		try {
			for (XmlSheet sheet : sheets) {
				sheet.flush();
			}
		} catch (IOException e) {
			throw new UncheckedIOException("Cannot write the Excel file " + wb.fileName + ": " + e.getMessage(), e);
		}
	}

	/**
	 * Writes what is left and puts the workbook file together (a sheet "Sheet1" when there is no
	 * sheet); the temporary files are deleted. Closing again does nothing.
	 */
	@Override
	public void close(Object workbook) {
		XmlWorkbook wb = (XmlWorkbook) workbook;
		synchronized (wb) {
			if (wb.closed) {
				return;
			}
			try {
				if (wb.sheets.isEmpty()) {
					wb.sheets.add(new XmlSheet("Sheet1"));
				}
				FileUtil.writeReplacing(wb.fileName, out -> {
					out.write(header().getBytes(StandardCharsets.UTF_8));
					for (XmlSheet sheet : wb.sheets) {
						sheet.flush();
						sheet.closeFile();
						out.write(("<Worksheet ss:Name=\"" + escape(sheet.name) + "\">\n<Table>\n").getBytes(StandardCharsets.UTF_8));
						Files.copy(sheet.file.toPath(), out);
						out.write("</Table>\n</Worksheet>\n".getBytes(StandardCharsets.UTF_8));
					}
					out.write("</Workbook>\n".getBytes(StandardCharsets.UTF_8));
				});
			} catch (IOException e) {
				throw new UncheckedIOException("Cannot write the Excel file " + wb.fileName + ": " + e.getMessage(), e);
			} finally {
				wb.closed = true;
				for (XmlSheet sheet : wb.sheets) {
					sheet.delete();
				}
			}
		}
	}

	@Override
	public Object getCellFormat(Object workbook, String fontName, int fontSize, boolean bold, int color) {
		throw new UnsupportedOperationException("An XML spreadsheet is written without cell formats");
	}

	@Override
	public void setCellAlignment(Object format, int alignment) {
		throw new UnsupportedOperationException("An XML spreadsheet is written without cell formats");
	}

	@Override
	public void setColumnWidth(Object sheet, int column, int width) {
		throw new UnsupportedOperationException("An XML spreadsheet is written without column widths");
	}

	@Override
	public void mergeCells(Object sheet, int firstRow, int firstColumn, int lastRow, int lastColumn) {
		throw new UnsupportedOperationException("An XML spreadsheet is written without merged cells");
	}

	private static String header() {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<?mso-application progid=\"Excel.Sheet\"?>\n"
				+ "<Workbook xmlns=\"urn:schemas-microsoft-com:office:spreadsheet\""
				+ " xmlns:o=\"urn:schemas-microsoft-com:office:office\""
				+ " xmlns:x=\"urn:schemas-microsoft-com:office:excel\""
				+ " xmlns:ss=\"urn:schemas-microsoft-com:office:spreadsheet\">\n"
				+ "<Styles>\n"
				+ "<Style ss:ID=\"Default\" ss:Name=\"Normal\"/>\n"
				+ "<Style ss:ID=\"" + DATE_STYLE + "\"><NumberFormat ss:Format=\"yyyy\\-mm\\-dd\"/></Style>\n"
				+ "<Style ss:ID=\"" + TIME_STYLE + "\"><NumberFormat ss:Format=\"hh:mm:ss\"/></Style>\n"
				+ "<Style ss:ID=\"" + TIMESTAMP_STYLE + "\"><NumberFormat ss:Format=\"yyyy\\-mm\\-dd\\ hh:mm:ss\"/></Style>\n"
				+ "</Styles>\n";
	}

	/**
	 * A Cell element for a value.
	 */
	private static String toCell(Object value) {
		if (value instanceof Number && !(value instanceof Double && (((Double) value).isNaN() || ((Double) value).isInfinite()))
				&& !(value instanceof Float && (((Float) value).isNaN() || ((Float) value).isInfinite()))) {
			String number = value instanceof BigDecimal ? ((BigDecimal) value).toPlainString()
					: value instanceof Double || value instanceof Float ? new BigDecimal(value.toString()).toPlainString()
							: value.toString();
			return "<Cell><Data ss:Type=\"Number\">" + number + "</Data></Cell>";
		} else if (value instanceof Boolean) {
			return "<Cell><Data ss:Type=\"Boolean\">" + (((Boolean) value).booleanValue() ? "1" : "0") + "</Data></Cell>";
		} else if (value instanceof Date) {
			String style;
			String text;
			if (value instanceof java.sql.Date) {
				style = DATE_STYLE;
				text = new SimpleDateFormat("yyyy-MM-dd'T00:00:00.000'").format((Date) value);
			} else if (value instanceof Time) {
				style = TIME_STYLE;
				text = new SimpleDateFormat("'1899-12-31T'HH:mm:ss.SSS").format((Date) value);
			} else {
				style = TIMESTAMP_STYLE;
				text = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").format((Date) value);
			}
			return "<Cell ss:StyleID=\"" + style + "\"><Data ss:Type=\"DateTime\">" + text + "</Data></Cell>";
		}
		return "<Cell><Data ss:Type=\"String\">" + escape(toText(value)) + "</Data></Cell>";
	}

	/**
	 * The text of a value: large objects read out, bytes and binary objects as hex, dates as
	 * yyyy-MM-dd, HH:mm:ss or yyyy-MM-dd HH:mm:ss(.fraction); null stays null.
	 */
	static String toText(Object value) {
		try {
			if (value == null) {
				return null;
			} else if (value instanceof Clob) {
				StringBuilder sb = new StringBuilder();
				try (Reader reader = ((Clob) value).getCharacterStream()) {
					char[] buffer = new char[8192];
					int len;
					while ((len = reader.read(buffer)) > 0) {
						sb.append(buffer, 0, len);
					}
				}
				return sb.toString();
			} else if (value instanceof Blob) {
				try (InputStream in = ((Blob) value).getBinaryStream()) {
					return toHex(in.readAllBytes());
				}
			} else if (value instanceof byte[]) {
				return toHex((byte[]) value);
			} else if (value instanceof Timestamp) {
				String text = value.toString();
				return text.endsWith(".0") ? text.substring(0, text.length() - 2) : text;
			} else if (value instanceof java.sql.Date || value instanceof Time) {
				return value.toString();
			} else if (value instanceof Date) {
				return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value);
			}
			return value.toString();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (SQLException e) {
			throw new IllegalStateException("Cannot read a large object: " + e.getMessage(), e);
		}
	}

	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
		}
		return sb.toString().toUpperCase();
	}

	/**
	 * Escapes text for XML content or attributes; characters XML can't hold are left out.
	 */
	static String escape(String text) {
		if (text == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(text.length() + 16);
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\n':
				sb.append("&#10;");
				break;
			case '\r':
				sb.append("&#13;");
				break;
			case '\t':
				sb.append(c);
				break;
			default:
				if (c >= 0x20 && c != 0xFFFE && c != 0xFFFF) {
					sb.append(c);
				}
			}
		}
		return sb.toString();
	}

	/**
	 * The workbook being written.
	 */
	private static class XmlWorkbook {

		private final String fileName;

		private final List<XmlSheet> sheets = new ArrayList<XmlSheet>();

		private boolean closed;

		XmlWorkbook(String fileName) {
			this.fileName = fileName;
		}

		void checkOpen() {
			if (closed) {
				throw new IllegalStateException("The Excel file " + fileName + " has been closed");
			}
		}
	}

	/**
	 * A sheet being written: the rows written so far are in its temporary file, the others wait
	 * by row index.
	 */
	private static class XmlSheet {

		private final String name;

		private final File file;

		private Writer out;

		/** The rows in the file, the index of the next one. */
		private int written;

		private final TreeMap<Integer, List<Object>> pending = new TreeMap<Integer, List<Object>>();

		XmlSheet(String name) throws IOException {
			this.name = name;
			this.file = File.createTempFile("sheet", ".xml");
			this.out = new BufferedWriter(Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8));
		}

		/**
		 * Writes the waiting rows in order, an empty Row for each index left out.
		 */
		synchronized void flush() throws IOException {
			if (out == null) {
				return;
			}
			for (Map.Entry<Integer, List<Object>> entry : pending.entrySet()) {
				for (; written < entry.getKey(); written++) {
					out.write("<Row/>\n");
				}
				StringBuilder row = new StringBuilder("<Row>");
				for (Object value : entry.getValue()) {
					row.append(toCell(value));
				}
				out.write(row.append("</Row>\n").toString());
				written++;
			}
			pending.clear();
			out.flush();
		}

		synchronized void closeFile() throws IOException {
			if (out != null) {
				out.close();
				out = null;
			}
		}

		synchronized void delete() {
			try {
				closeFile();
			} catch (IOException e) {
				// deleted below anyway
			}
			if (!file.delete()) {
				file.deleteOnExit();
			}
		}
	}
}
