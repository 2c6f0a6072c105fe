/*
 * Builds the same two-sheet workbook through either the typed-row path or the plain-text path of
 * one writer, then reads it back. Each read-back test checks sheet lookup, row counts, null cells
 * and cell values, and the XML test also checks types. A third test checks the static number and
 * date-format helpers of ExcelReader on their own.
 */
package com.norrolix.common.excel;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrolix.common.xml.XMLStreamReader;

import java.math.BigDecimal;
import java.nio.file.Path;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A two-sheet workbook written the way the Excel export tasks write it reads back the same
 * through the readers the Excel import uses: the workbook model, the streaming .xlsx reader and
 * the XML spreadsheet reader.
 */
public class ExcelReadWriteTest {

	/**
	 * JUnit gives each test a fresh temporary directory, so the two test files never collide.
	 */
	@TempDir
	Path dir;

	/** Writes sheets T1 (header ID, NAME and two rows) and T2 (header V, one row). */
	private void writeTwoSheets(String fileName, boolean useXml) {
		ExcelWriter writer = ExcelHandlerFactory.getExcelWriter(fileName, useXml);
		Object workbook = writer.createWorkbook(fileName);
		// The index passed is the current sheet count, so T1 gets index 0 and T2 gets index 1, as
		// the .xlsx test later checks.
		Object t1 = writer.createSheet(workbook, "T1", writer.getSheetCount(workbook));
		writer.setCellValue(t1, 0, 0, "ID", null);
		writer.setCellValue(t1, 0, 1, "NAME", null);
		Object t2 = writer.createSheet(workbook, "T2", writer.getSheetCount(workbook));
		writer.setCellValue(t2, 0, 0, "V", null);
		// The XML path writes typed rows with addRow, which lets the reader report BIGINT and
		// TIMESTAMP. The other path writes every cell as text, which is why the .xlsx test
		// compares the date as a string.
		if (useXml) {
			writer.addRow(workbook, t1, new Object[] { 1, "a&b" });
			writer.addRow(workbook, t1, new Object[] { 2, null });
			writer.write(workbook);
			writer.addRow(workbook, t2, new Object[] { Timestamp.valueOf("2024-01-02 03:04:05") });
		} else {
			writer.setCellValue(t1, 1, 0, "1", null);
			writer.setCellValue(t1, 1, 1, "a&b", null);
			writer.setCellValue(t1, 2, 0, "2", null);
			// The second row's NAME cell is written as null; every reader below must return it as
			// null.
			writer.setCellValue(t1, 2, 1, null, null);
			writer.setCellValue(t2, 1, 0, "2024-01-02 03:04:05", null);
		}
		// The lookup by name must return the very object createSheet gave.
		assertEquals(t1, writer.findSheetByName(workbook, "T1"));
		writer.write(workbook);
		writer.close(workbook);
	}

	@Test
	public void xlsxReadsBackThroughWorkbookAndStream() throws Exception {
		String file = dir.resolve("two.xlsx").toString();
		writeTwoSheets(file, false);

		// Passing false gets the workbook-model reader; the same file with true is asserted below
		// to give OpenXMLExcelStreamReader.
		ExcelReader model = ExcelHandlerFactory.getExcelReader(file, false, -1);
		Object workbook = model.getWorkbook(file);
		assertEquals(2, model.getSheetCount(workbook));
		Object t1 = model.getSheet(workbook, "T1");
		assertEquals("T2", model.getName(model.getSheet(workbook, 1)));
		assertEquals(2, model.getColumnCount(t1));
		// The row count includes the header, so one header row plus two data rows gives 3.
		assertEquals(3, model.getRowCount(t1));
		assertEquals("NAME", model.getCellValue(t1, 0, 1));
		assertEquals("a&b", model.getCellValue(t1, 1, 1));
		assertNull(model.getCellValue(t1, 2, 1));
		assertNull(model.getSheet(workbook, "T3"));
		model.close(workbook);

		ExcelReader reader = ExcelHandlerFactory.getExcelReader(file, true, -1);
		assertTrue(reader instanceof OpenXMLExcelStreamReader);
		ExcelStreamReader stream = (ExcelStreamReader) reader;
		Object book = reader.getWorkbook(file);
		Object sheet = reader.getSheet(book, "T1");
		assertEquals(3, reader.getRowCount(sheet));
		String[][] header = stream.getRow(book, sheet, 1);
		assertEquals("ID", stream.getCellValue(book, header, 0));
		assertEquals("NAME", stream.getCellValue(book, header, 1));
		// Starting at 1 returns only the two data rows. In each row, element [column][1] holds the
		// cell text, as the checks of "2" and null show.
		List<String[][]> rows = stream.getRows(book, sheet, 1, 100);
		assertEquals(2, rows.size());
		assertEquals("2", rows.get(1)[0][1]);
		assertNull(rows.get(1)[1][1]);

		// as the import task reads a sheet: header row, then data rows, then the end
		try (ZipFile zip = new ZipFile(((WorkBook) book).getExcelFile())) {
			// Each getRow on this handler advances one row, and null marks the end after the
			// header and the two data rows.
			XMLStreamReader handler = stream.getSheetStreamReader(zip, book, sheet);
			try {
				assertArrayEquals(new String[] { "ID", "NAME" }, stream.getRow(handler, book, sheet));
				assertArrayEquals(new String[] { "1", "a&b" }, stream.getRow(handler, book, sheet));
				assertArrayEquals(new String[] { "2", null }, stream.getRow(handler, book, sheet));
				assertNull(stream.getRow(handler, book, sheet));
			} finally {
				// The handler is closed before the zip file, which the try-with-resources closes
				// afterwards.
				handler.close();
			}
		}
		// Sheets are also found by 0-based index, so 1 is T2. Its date was written as text and
		// comes back unchanged.
		Object t2 = reader.getSheet(book, 1);
		assertEquals("2024-01-02 03:04:05", reader.getCellValue(t2, 1, 0));
	}

	@Test
	public void xmlSpreadsheetKeepsTypesAndSheets() {
		String file = dir.resolve("two.xls").toString();
		writeTwoSheets(file, true);

		ExcelReader reader = ExcelHandlerFactory.getExcelReader(file, true, -1);
		Object workbook = reader.getWorkbook(file);
		assertTrue(workbook instanceof XmlExcel);
		assertEquals(2, reader.getSheetCount(workbook));
		Object t1 = reader.getSheet(workbook, "T1");
		assertEquals(3, reader.getRowCount(t1));
		// The integer 1 written through addRow reads back as BIGINT, and the 2 in the next row has
		// a Long as its real value.
		assertEquals(Types.BIGINT, reader.getCellDataType(t1, 1, 0));
		assertEquals(Long.valueOf(2), reader.getRealCellValue(t1, 2, 0));
		assertEquals("a&b", reader.getCellValue(t1, 1, 1));
		Object t2 = reader.getSheet(workbook, "T2");
		assertEquals(Types.TIMESTAMP, reader.getCellDataType(t2, 1, 0));
		assertEquals(Timestamp.valueOf("2024-01-02 03:04:05"), reader.getRealCellValue(t2, 1, 0));
	}

	@Test
	public void numbersAndDatesReadAsExcelShowsThem() {
		// As a double, 0.1 + 0.2 is 0.30000000000000004, yet it must print as 0.3, and 12.0 must
		// print without a fraction.
		assertEquals("0.3", ExcelReader.formatNumber(0.1 + 0.2));
		assertEquals("12", ExcelReader.formatNumber(12.0));
		assertEquals(new BigDecimal("1.25"), ExcelReader.toValue(ExcelReader.KIND_NUMBER, "1.25"));
		// The [h]:mm:ss format has only time parts. The quoted "h" and "d" in the second format
		// are literal text, so only date parts remain. The m/d/yy h:mm format has both date and
		// time parts.
		assertEquals(ExcelReader.KIND_TIME, ExcelReader.getDateKind("[h]:mm:ss"));
		assertEquals(ExcelReader.KIND_DATE, ExcelReader.getDateKind("yyyy\"h\"mm\"d\""));
		assertEquals(ExcelReader.KIND_TIMESTAMP, ExcelReader.getDateKind("m/d/yy h:mm"));
	}
}
