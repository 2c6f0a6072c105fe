package com.norrolix.common.excel;

import com.norrolix.common.xml.XMLStreamReader;

import java.io.IOException;
import java.util.List;
import java.util.zip.ZipFile;

/**
 * Reads the rows of a sheet in file order without holding the sheet in memory. A row read by
 * number is an array with an entry per column, at least as many as the sheet has: each entry is
 * {kind, text} (see the KIND_ constants of ExcelReader), both null for a missing cell.
 */
public interface ExcelStreamReader {

	/**
	 * The row with that number, counted from 1 as Excel shows it; null when the sheet has no such
	 * row.
	 */
	public String[][] getRow(Object workbook, Object sheet, int rowNumber) throws IOException;

	/**
	 * The rows at indexes from (inclusive) to end (exclusive), counted from 0, so row number 1 is
	 * index 0. Rows missing in between are null entries; the list stops at the sheet's last row.
	 */
	public List<String[][]> getRows(Object workbook, Object sheet, int from, int end) throws IOException;

	/**
	 * The text of a column of a row read from the workbook, null when the row or cell is missing.
	 */
	public String getCellValue(Object workbook, String[][] row, int column);

	/**
	 * A reader positioned before the first row of the sheet, taken from the open zip file of the
	 * workbook. The caller closes it.
	 */
	public XMLStreamReader getSheetStreamReader(ZipFile zipFile, Object workbook, Object sheet) throws IOException;

	/**
	 * The text of each column of the next row element of the reader (row numbers the sheet leaves
	 * out are not filled in): an entry per column, at least as many as the sheet has, null for a
	 * missing cell; an empty array for a row element without cells, null after the last row.
	 */
	public String[] getRow(XMLStreamReader handler, Object workbook, Object sheet);
}
