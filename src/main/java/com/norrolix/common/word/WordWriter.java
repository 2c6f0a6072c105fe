package com.norrolix.common.word;

import com.norrolix.common.util.FileUtil;

import java.io.IOException;
import java.io.UncheckedIOException;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFHyperlinkRun;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;

/**
 * Writes tables into a Word (.docx) document kept in memory until write saves it to the file
 * the writer was made for. Each table follows a paragraph holding its name, so the n-th
 * paragraph of the document names its n-th table, as WordReader's callers read them back. Calls
 * on one document are serialised, so tasks may fill different tables at the same time.
 */
public class WordWriter {

	private final String fileName;

	WordWriter(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * A new, empty document.
	 */
	public Object createDocument(String fileName) {
		return new XWPFDocument();
	}

	/**
	 * Adds a paragraph with the table's name and a table of rows x columns empty cells after it.
	 */
	public Object createTable(Object document, String tableName, int rows, int columns) {
		XWPFDocument doc = (XWPFDocument) document;
		synchronized (doc) {
			XWPFParagraph title = doc.createParagraph();
			title.createRun().setText(tableName == null ? "" : tableName);
			return doc.createTable(Math.max(rows, 1), Math.max(columns, 1));
		}
	}

	/**
	 * Sets a cell's text, the table growing to hold the row; line breaks in the text are kept.
	 * The style, when not empty, is the id of a paragraph style of the document.
	 */
	public void setCellValue(Object table, int row, int column, String value, String style) {
		XWPFTable wordTable = (XWPFTable) table;
		synchronized (wordTable.getBody().getXWPFDocument()) {
			XWPFParagraph paragraph = clearCell(getCell(wordTable, row, column), style);
			addText(paragraph.createRun(), value);
		}
	}

	/**
	 * Sets a cell to text linking to the address, a file path relative to the document or a URL.
	 * The style is used as by setCellValue.
	 */
	public void setCellLinkValue(Object table, int row, int column, String value, String link, String style) {
		XWPFTable wordTable = (XWPFTable) table;
		synchronized (wordTable.getBody().getXWPFDocument()) {
			XWPFParagraph paragraph = clearCell(getCell(wordTable, row, column), style);
			XWPFHyperlinkRun run = paragraph.createHyperlinkRun(link);
			run.setUnderline(org.apache.poi.xwpf.usermodel.UnderlinePatterns.SINGLE);
			run.setColor("0563C1");
			addText(run, value);
		}
	}

	/**
	 * Saves the document to the file, replacing it. The file is written beside and moved in
	 * place, so a failed write leaves the earlier content.
	 */
	public void write(Object document) {
		XWPFDocument doc = (XWPFDocument) document;
		synchronized (doc) {
			try {
				FileUtil.writeReplacing(fileName, doc::write);
			} catch (IOException e) {
				throw new UncheckedIOException("Cannot write the Word file " + fileName + ": " + e.getMessage(), e);
			}
		}
	}

	/**
	 * Releases the document; what was not written is lost.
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

	private static XWPFTableCell getCell(XWPFTable table, int row, int column) {
		while (table.getNumberOfRows() <= row) {
			table.createRow();
		}
		XWPFTableRow tableRow = table.getRow(row);
		while (tableRow.getTableCells().size() <= column) {
			tableRow.addNewTableCell();
		}
		return tableRow.getCell(column);
	}

	/**
	 * Removes the cell's paragraphs but one, emptied, and returns it.
	 */
	private static XWPFParagraph clearCell(XWPFTableCell cell, String style) {
		while (cell.getParagraphs().size() > 1) {
			cell.removeParagraph(cell.getParagraphs().size() - 1);
		}
		XWPFParagraph paragraph = cell.getParagraphs().isEmpty() ? cell.addParagraph() : cell.getParagraphs().get(0);
		while (!paragraph.getRuns().isEmpty() || !paragraph.getIRuns().isEmpty()) {
			if (!paragraph.removeRun(0)) {
				break;
			}
		}
		if (style != null && !style.isEmpty()) {
			paragraph.setStyle(style);
		}
		return paragraph;
	}

	private static void addText(XWPFRun run, String value) {
		if (value == null) {
			return;
		}
		String[] lines = value.replace("\r\n", "\n").replace('\r', '\n').split("\n", -1);
		for (int i = 0; i < lines.length; i++) {
			if (i > 0) {
				run.addBreak();
			}
			run.setText(lines[i], i);
		}
	}
}
