/*
 * Writes a docx holding two named tables through the WordWriter from WordHandlerFactory, then
 * reads it back through the matching WordReader. The reader is checked for table, row and column
 * counts, cell text with a line break, a link cell, a cell out of range, trimming and the text of
 * the whole document.
 */
package com.norrolix.common.word;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Tables written the way the Word export tasks write them read back through the reader the
 * Word import uses, each named by the paragraph before it.
 */
public class WordReadWriteTest {

	@TempDir
	Path dir;

	@Test
	public void tablesReadBackWithNamesAndCells() {
		String file = dir.resolve("tables.docx").toString();
		WordWriter writer = WordHandlerFactory.getWordWriter(file);
		Object document = writer.createDocument(file);
		// Created with one row and two columns, but rows 1 and 2 are written next, so the table
		// reads back with three rows.
		Object t1 = writer.createTable(document, "T1", 1, 2);
		writer.setCellValue(t1, 0, 0, "ID", "");
		writer.setCellValue(t1, 0, 1, "NOTE", "");
		writer.setCellValue(t1, 1, 0, "1", null);
		writer.setCellValue(t1, 1, 1, "line1\nline2", null);
		writer.setCellLinkValue(t1, 2, 1, "#T1_data/1.txt", "T1_data/1.txt", null);
		Object t2 = writer.createTable(document, "T2", 1, 1);
		writer.setCellValue(t2, 0, 0, " V ", "");
		writer.write(document);
		writer.close(document);

		WordReader reader = WordHandlerFactory.getWordReader(file);
		Object read = reader.getDocument(file);
		assertEquals(2, reader.getTableCount(read));
		// The reader's document is a POI XWPFDocument, and its paragraph 1 holds the name written
		// before the second table.
		assertEquals("T2", ((XWPFDocument) read).getParagraphs().get(1).getText());
		Object table = reader.getTable(read, 0);
		assertEquals(3, reader.getRowCount(table));
		assertEquals(2, reader.getColumnCount(table));
		assertEquals("NOTE", reader.getCellValue(table, 0, 1));
		assertEquals("line1\nline2", reader.getRealCellValue(table, 1, 1));
		assertEquals("#T1_data/1.txt", reader.getCellValue(table, 2, 1));
		// Column 5 lies beyond the two columns and gives null rather than an exception.
		assertNull(reader.getCellValue(table, 1, 5));
		// Written as V with a space on each side, the cell reads back trimmed.
		assertEquals("V", reader.getCellValue(reader.getTable(read, 1), 0, 0));
		reader.close(read);
		assertTrue(reader.getText(file).contains("ID\tNOTE"));
	}
}
