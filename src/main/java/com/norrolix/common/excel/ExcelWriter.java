package com.norrolix.common.excel;

import com.norrolix.common.util.FileUtil;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.BigInteger;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.ss.util.WorkbookUtil;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Writes a workbook to the file the writer was made for: .xls (Excel 97-2003) when the name
 * ends with .xls, otherwise .xlsx. The workbook is built in memory and written out by write;
 * rows and columns are counted from 0. Calls on one workbook are serialised, so tasks may fill
 * different sheets of it at the same time.
 */
public class ExcelWriter {

	private final String fileName;

	protected ExcelWriter(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * A new, empty workbook of the type the file name asks for.
	 */
	public Object createWorkbook(String fileName) {
		if (fileName != null && fileName.toLowerCase().endsWith(".xls")) {
			return new HSSFWorkbook();
		}
		return new XSSFWorkbook();
	}

	/**
	 * The sheet of that name, null when there is none.
	 */
	public Object findSheetByName(Object workbook, String sheetName) {
		Workbook wb = (Workbook) workbook;
		synchronized (wb) {
			return wb.getSheet(sheetName);
		}
	}

	public int getSheetCount(Object workbook) {
		Workbook wb = (Workbook) workbook;
		synchronized (wb) {
			return wb.getNumberOfSheets();
		}
	}

	/**
	 * Adds a sheet at that position (the end when past it). Characters a sheet name can't hold
	 * become spaces and the name is cut to 31 characters; a name already taken gets a number:
	 * "T" becomes "T(2)".
	 */
	public Object createSheet(Object workbook, String sheetName, int index) {
		Workbook wb = (Workbook) workbook;
		synchronized (wb) {
			String name = uniqueSheetName(wb, sheetName);
			Sheet sheet = wb.createSheet(name);
			if (index >= 0 && index < wb.getNumberOfSheets() - 1) {
				wb.setSheetOrder(name, index);
			}
			return sheet;
		}
	}

	/**
	 * Writes text to a cell, replacing what it held; null leaves the cell blank. Text longer than
	 * a cell holds (32767 characters) is cut. The format, when not null, is a style from
	 * getCellFormat.
	 */
	public void setCellValue(Object sheet, int row, int column, String value, Object format) {
		Sheet poiSheet = (Sheet) sheet;
		synchronized (poiSheet.getWorkbook()) {
			Cell cell = getOrCreateCell(poiSheet, row, column);
			if (value == null) {
				cell.setBlank();
			} else {
				cell.setCellValue(cut(poiSheet, value));
			}
			if (format != null) {
				cell.setCellStyle((CellStyle) format);
			}
		}
	}

	/**
	 * Appends a row after the sheet's last one. Numbers and booleans are written as such, other
	 * values as their text; nulls leave the cell blank.
	 */
	public void addRow(Object workbook, Object sheet, Object[] values) {
		Sheet poiSheet = (Sheet) sheet;
		synchronized (poiSheet.getWorkbook()) {
			int rowIndex = poiSheet.getPhysicalNumberOfRows() == 0 ? 0 : poiSheet.getLastRowNum() + 1;
			Row row = poiSheet.createRow(rowIndex);
			for (int i = 0; values != null && i < values.length; i++) {
				Object value = values[i];
				if (value == null) {
					continue;
				}
				Cell cell = row.createCell(i);
				if (value instanceof Number && !(value instanceof BigDecimal && ((BigDecimal) value).precision() > 15)
						&& !((value instanceof Long || value instanceof BigInteger) && new BigDecimal(value.toString()).precision() > 15)) {
					cell.setCellValue(((Number) value).doubleValue());
				} else if (value instanceof Boolean) {
					cell.setCellValue(((Boolean) value).booleanValue());
				} else {
					cell.setCellValue(cut(poiSheet, XmlExcelWriter.toText(value)));
				}
			}
		}
	}

	/**
	 * Writes the workbook to the file, replacing it. The file is written beside and moved in
	 * place, so a failed write leaves the earlier content.
	 */
	public void write(Object workbook) {
		Workbook wb = (Workbook) workbook;
		synchronized (wb) {
			try {
				FileUtil.writeReplacing(fileName, wb::write);
			} catch (IOException e) {
				throw new UncheckedIOException("Cannot write the Excel file " + fileName + ": " + e.getMessage(), e);
			}
		}
	}

	/**
	 * Releases the workbook; what was not written is lost.
	 */
	public void close(Object workbook) {
		try {
			((Workbook) workbook).close();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * A new cell style of the workbook. fontName null, fontSize -1 (points) and color -1 (an
	 * IndexedColors index) keep the workbook's default; bold makes the font bold.
	 */
	public Object getCellFormat(Object workbook, String fontName, int fontSize, boolean bold, int color) {
		Workbook wb = (Workbook) workbook;
		synchronized (wb) {
			CellStyle style = wb.createCellStyle();
			if (fontName != null || fontSize != -1 || bold || color != -1) {
				Font font = wb.createFont();
				if (fontName != null) {
					font.setFontName(fontName);
				}
				if (fontSize != -1) {
					font.setFontHeightInPoints((short) fontSize);
				}
				if (color != -1) {
					font.setColor((short) color);
				}
				font.setBold(bold);
				style.setFont(font);
			}
			return style;
		}
	}

	/**
	 * Sets the horizontal alignment of a style from getCellFormat, by POI's HorizontalAlignment
	 * code: 0 general, 1 left, 2 center, 3 right, 4 fill, 5 justify.
	 */
	public void setCellAlignment(Object format, int alignment) {
		((CellStyle) format).setAlignment(HorizontalAlignment.forInt(alignment));
	}

	/**
	 * Sets a column's width in 1/256 of a character, at most 255 characters.
	 */
	public void setColumnWidth(Object sheet, int column, int width) {
		Sheet poiSheet = (Sheet) sheet;
		synchronized (poiSheet.getWorkbook()) {
			poiSheet.setColumnWidth(column, Math.min(width, 255 * 256));
		}
	}

	/**
	 * Merges the cells from (firstRow, firstColumn) to (lastRow, lastColumn), both included.
	 */
	public void mergeCells(Object sheet, int firstRow, int firstColumn, int lastRow, int lastColumn) {
		Sheet poiSheet = (Sheet) sheet;
		synchronized (poiSheet.getWorkbook()) {
			poiSheet.addMergedRegion(new CellRangeAddress(firstRow, lastRow, firstColumn, lastColumn));
		}
	}

	private static Cell getOrCreateCell(Sheet sheet, int rowIndex, int column) {
		Row row = sheet.getRow(rowIndex);
		if (row == null) {
			row = sheet.createRow(rowIndex);
		}
		Cell cell = row.getCell(column);
		return cell == null ? row.createCell(column) : cell;
	}

	private static String cut(Sheet sheet, String value) {
		int max = sheet.getWorkbook().getSpreadsheetVersion().getMaxTextLength();
		return value.length() > max ? value.substring(0, max) : value;
	}

	private static String uniqueSheetName(Workbook wb, String sheetName) {
		String base = WorkbookUtil.createSafeSheetName(sheetName == null || sheetName.trim().isEmpty() ? "Sheet" : sheetName, ' ');
		String name = base;
		for (int i = 2; wb.getSheet(name) != null; i++) {
			String suffix = "(" + i + ")";
			name = (base.length() + suffix.length() > 31 ? base.substring(0, 31 - suffix.length()) : base) + suffix;
		}
		return name;
	}
}
