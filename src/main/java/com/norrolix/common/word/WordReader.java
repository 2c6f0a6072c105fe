package com.norrolix.common.word;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.xwpf.extractor.XWPFWordExtractor;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTcPr;

/**
 * Reads the tables of a Word (.docx) document. The document is an XWPFDocument and its tables
 * XWPFTable, counted from 0 in document order. Rows and columns are counted from 0; a cell
 * spanning several grid columns is found at its first one, the others being empty.
 */
public class WordReader {

	WordReader() {
	}

	/**
	 * Opens the document.
	 */
	public Object getDocument(String fileName) {
		try (InputStream in = new FileInputStream(fileName)) {
			return new XWPFDocument(in);
		} catch (IOException e) {
			throw new UncheckedIOException("Cannot read the Word file " + fileName + ": " + e.getMessage(), e);
		} catch (RuntimeException e) {
			// POI reports a file that is not a .docx package (a .doc, a text file) this way
			throw new IllegalArgumentException("Not a Word (.docx) document: " + fileName + ": " + e.getMessage(), e);
		}
	}

	/**
	 * The whole text of the document: paragraphs on their own lines, table cells separated by
	 * tabs and table rows by line breaks.
	 */
	public String getText(String fileName) {
		XWPFDocument document = (XWPFDocument) getDocument(fileName);
		try (XWPFWordExtractor extractor = new XWPFWordExtractor(document)) {
			return extractor.getText();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int getTableCount(Object document) {
		return ((XWPFDocument) document).getTables().size();
	}

	public Object getTable(Object document, int index) {
		return ((XWPFDocument) document).getTables().get(index);
	}

	public int getRowCount(Object table) {
		return ((XWPFTable) table).getNumberOfRows();
	}

	/**
	 * The number of grid columns of the widest row.
	 */
	public int getColumnCount(Object table) {
		int count = 0;
		for (XWPFTableRow row : ((XWPFTable) table).getRows()) {
			count = Math.max(count, getCells(row).size());
		}
		return count;
	}

	/**
	 * The cell's text without surrounding white space, null for a missing cell.
	 */
	public String getCellValue(Object table, int row, int column) {
		String text = getText(table, row, column);
		return text == null ? null : text.trim();
	}

	/**
	 * The cell's text as it is, its paragraphs on separate lines; null for a missing cell.
	 */
	public Object getRealCellValue(Object table, int row, int column) {
		return getText(table, row, column);
	}

	/**
	 * Releases the document.
	 */
	public void close(Object document) {
		if (document != null) {
			try {
				((XWPFDocument) document).close();
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
	}

	private static String getText(Object table, int row, int column) {
		XWPFTableRow tableRow = ((XWPFTable) table).getRow(row);
		if (tableRow == null || column < 0) {
			return null;
		}
		List<XWPFTableCell> cells = getCells(tableRow);
		if (column >= cells.size()) {
			return null;
		}
		XWPFTableCell cell = cells.get(column);
		return cell == null ? "" : cell.getText();
	}

	/**
	 * The row's cells by grid column: a cell spanning n columns is followed by n - 1 nulls.
	 */
	private static List<XWPFTableCell> getCells(XWPFTableRow row) {
		List<XWPFTableCell> cells = new ArrayList<XWPFTableCell>();
		for (XWPFTableCell cell : row.getTableCells()) {
			cells.add(cell);
			CTTcPr properties = cell.getCTTc().getTcPr();
			int span = properties != null && properties.getGridSpan() != null
					? properties.getGridSpan().getVal().intValue() : 1;
			for (int i = 1; i < span; i++) {
				cells.add(null);
			}
		}
		return cells;
	}
}
