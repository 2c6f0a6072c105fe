package com.norrolix.common.excel;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.MathContext;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.FormulaError;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

/**
 * Reads .xls and .xlsx workbooks through POI's workbook model, or XML spreadsheets (Excel 2003
 * XML, see XmlExcel). Rows and columns are counted from 0: row 0 is the sheet's first row. A
 * cell's text is what Excel shows in the General format: numbers with up to 15 significant
 * digits ("12", "0.3"), booleans TRUE/FALSE, date cells as yyyy-MM-dd, HH:mm:ss or yyyy-MM-dd
 * HH:mm:ss; a missing or blank cell has no text (null).
 */
public class ExcelReader {

	/** Cell kinds, the first entry of each cell of a row read by ExcelStreamReader. */
	public static final String KIND_STRING = "STRING";

	public static final String KIND_NUMBER = "NUMBER";

	public static final String KIND_BOOLEAN = "BOOLEAN";

	public static final String KIND_DATE = "DATE";

	public static final String KIND_TIME = "TIME";

	public static final String KIND_TIMESTAMP = "TIMESTAMP";

	public static final String KIND_ERROR = "ERROR";

	private static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd");

	private static final DateTimeFormatter TIME_FORMAT = DateTimeFormatter.ofPattern("HH:mm:ss");

	private static final DateTimeFormatter TIMESTAMP_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	/** DM's largest DECIMAL precision; longer numbers are read as DOUBLE. */
	private static final int MAX_DECIMAL_PRECISION = 38;

	private final boolean xml;

	protected ExcelReader() {
		this(false);
	}

	/**
	 * @param xml
	 *            read the file as an XML spreadsheet
	 */
	ExcelReader(boolean xml) {
		this.xml = xml;
	}

	/**
	 * Opens the workbook, read-only: a POI Workbook, or an XmlExcel for an XML spreadsheet.
	 */
	public Object getWorkbook(String fileName) {
		if (xml) {
			return XmlExcel.open(fileName);
		}
		try {
			return WorkbookFactory.create(new File(fileName), null, true);
		} catch (IOException e) {
			throw new UncheckedIOException("Cannot read the Excel file " + fileName + ": " + e.getMessage(), e);
		}
	}

	public int getSheetCount(Object workbook) {
		if (workbook instanceof XmlExcel) {
			return ((XmlExcel) workbook).getSheets().size();
		}
		return ((Workbook) workbook).getNumberOfSheets();
	}

	/**
	 * The sheet of that name, or null when the workbook has none.
	 */
	public Object getSheet(Object workbook, String sheetName) {
		if (workbook instanceof XmlExcel) {
			for (XmlExcel.Sheet sheet : ((XmlExcel) workbook).getSheets()) {
				if (sheet.getName().equals(sheetName)) {
					return sheet;
				}
			}
			return null;
		}
		return ((Workbook) workbook).getSheet(sheetName);
	}

	/**
	 * The sheet at that position, counted from 0.
	 */
	public Object getSheet(Object workbook, int index) {
		if (workbook instanceof XmlExcel) {
			return ((XmlExcel) workbook).getSheets().get(index);
		}
		return ((Workbook) workbook).getSheetAt(index);
	}

	public String getName(Object sheet) {
		if (sheet instanceof XmlExcel.Sheet) {
			return ((XmlExcel.Sheet) sheet).getName();
		}
		return ((Sheet) sheet).getSheetName();
	}

	/**
	 * The number of columns up to the last one holding a cell in any row.
	 */
	public int getColumnCount(Object sheet) {
		if (sheet instanceof XmlExcel.Sheet) {
			return ((XmlExcel.Sheet) sheet).getColumnCount();
		}
		int count = 0;
		for (Row row : (Sheet) sheet) {
			count = Math.max(count, row.getLastCellNum());
		}
		return count;
	}

	/**
	 * The number of rows up to the last one, empty rows in between included; 0 for an empty
	 * sheet.
	 */
	public int getRowCount(Object sheet) {
		if (sheet instanceof XmlExcel.Sheet) {
			return ((XmlExcel.Sheet) sheet).getRowCount();
		}
		Sheet poiSheet = (Sheet) sheet;
		return poiSheet.getPhysicalNumberOfRows() == 0 ? 0 : poiSheet.getLastRowNum() + 1;
	}

	/**
	 * The cell's text, null for a missing or blank cell.
	 */
	public String getCellValue(Object sheet, int row, int column) {
		return getCell(sheet, row, column)[1];
	}

	/**
	 * The cell's value: String, Long or BigDecimal (Double beyond 38 digits), Boolean,
	 * java.sql.Date, Time or Timestamp; null for a missing or blank cell.
	 */
	public Object getRealCellValue(Object sheet, int row, int column) {
		String[] cell = getCell(sheet, row, column);
		return toValue(cell[0], cell[1]);
	}

	/**
	 * The java.sql.Types code of the cell's value: BIGINT for whole numbers, DECIMAL or DOUBLE for
	 * other numbers, BOOLEAN, DATE, TIME, TIMESTAMP, and VARCHAR for text and missing cells.
	 */
	public int getCellDataType(Object sheet, int row, int column) {
		String[] cell = getCell(sheet, row, column);
		return toSqlType(cell[0], cell[1]);
	}

	/**
	 * Releases the workbook; an XML spreadsheet holds nothing open.
	 */
	public void close(Object workbook) {
		if (workbook instanceof Workbook) {
			try {
				((Workbook) workbook).close();
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
	}

	/**
	 * The kind and text of a cell: {kind, text}, both null for a missing or blank cell.
	 */
	protected String[] getCell(Object sheet, int row, int column) {
		if (sheet instanceof XmlExcel.Sheet) {
			return ((XmlExcel.Sheet) sheet).getCell(row, column);
		}
		Row poiRow = ((Sheet) sheet).getRow(row);
		Cell cell = poiRow == null || column < 0 ? null : poiRow.getCell(column);
		if (cell == null) {
			return new String[2];
		}
		CellType type = cell.getCellType();
		if (type == CellType.FORMULA) {
			type = cell.getCachedFormulaResultType();
		}
		switch (type) {
		case STRING:
			return new String[] { KIND_STRING, cell.getStringCellValue() };
		case BOOLEAN:
			return new String[] { KIND_BOOLEAN, cell.getBooleanCellValue() ? "TRUE" : "FALSE" };
		case ERROR:
			return new String[] { KIND_ERROR, FormulaError.forInt(cell.getErrorCellValue()).getString() };
		case NUMERIC:
			double value = cell.getNumericCellValue();
			if (DateUtil.isCellDateFormatted(cell)) {
				LocalDateTime time = cell.getLocalDateTimeCellValue();
				if (time != null) {
					// to the nearest second, as Excel shows it
					time = time.plusNanos(500_000_000L).truncatedTo(ChronoUnit.SECONDS);
					return toDateCell(time, cell.getCellStyle().getDataFormatString());
				}
			}
			return new String[] { KIND_NUMBER, formatNumber(value) };
		default:
			return new String[2];
		}
	}

	/**
	 * A number as Excel's General format shows it: whole numbers without a fraction, others
	 * rounded to 15 significant digits, never in exponent form.
	 */
	static String formatNumber(double value) {
		if (Double.isNaN(value) || Double.isInfinite(value)) {
			return Double.toString(value);
		}
		if (value == Math.rint(value) && Math.abs(value) < 1e15) {
			return Long.toString((long) value);
		}
		return new BigDecimal(value).round(new MathContext(15)).stripTrailingZeros().toPlainString();
	}

	/**
	 * A date cell's value shown in its date format: {kind, text}. A format with only time parts
	 * gives TIME (HH:mm:ss), one with only date parts DATE (yyyy-MM-dd), one with both TIMESTAMP.
	 */
	static String[] toDateCell(LocalDateTime time, String format) {
		String kind = getDateKind(format);
		if (KIND_TIME.equals(kind)) {
			return new String[] { kind, time.format(TIME_FORMAT) };
		} else if (KIND_DATE.equals(kind)) {
			return new String[] { kind, time.format(DATE_FORMAT) };
		}
		return new String[] { kind, time.format(TIMESTAMP_FORMAT) };
	}

	/**
	 * DATE, TIME or TIMESTAMP for a date format code. Quoted text, escaped characters and
	 * bracketed parts other than elapsed time ([h], [mm], [ss]) are left out of the test.
	 */
	static String getDateKind(String format) {
		boolean hasDate = false;
		boolean hasTime = false;
		String code = format == null ? "" : format.toLowerCase();
		for (int i = 0; i < code.length(); i++) {
			char c = code.charAt(i);
			if (c == '"') {
				int end = code.indexOf('"', i + 1);
				i = end < 0 ? code.length() : end;
			} else if (c == '\\' || c == '_' || c == '*') {
				i++;
			} else if (c == '[') {
				int end = code.indexOf(']', i + 1);
				String part = end < 0 ? code.substring(i + 1) : code.substring(i + 1, end);
				if (part.matches("h+|m+|s+")) {
					hasTime = true;
				}
				i = end < 0 ? code.length() : end;
			} else if (c == 'y' || c == 'd' || c == 'e') {
				hasDate = true;
			} else if (c == 'h' || c == 's') {
				hasTime = true;
			}
		}
		if (hasTime && !hasDate) {
			return KIND_TIME;
		}
		if (hasTime) {
			return KIND_TIMESTAMP;
		}
		return KIND_DATE;
	}

	/**
	 * The value of a cell of that kind and text, see getRealCellValue.
	 */
	static Object toValue(String kind, String text) {
		if (kind == null || text == null) {
			return null;
		}
		try {
			switch (kind) {
			case KIND_NUMBER:
				if (text.indexOf('.') < 0 && text.indexOf('E') < 0 && text.length() < 19) {
					return Long.valueOf(text);
				}
				BigDecimal number = new BigDecimal(text);
				return number.precision() > MAX_DECIMAL_PRECISION ? (Object) number.doubleValue() : number;
			case KIND_BOOLEAN:
				return Boolean.valueOf("TRUE".equalsIgnoreCase(text) || "1".equals(text));
			case KIND_DATE:
				return java.sql.Date.valueOf(text);
			case KIND_TIME:
				return Time.valueOf(text);
			case KIND_TIMESTAMP:
				return Timestamp.valueOf(text);
			default:
				return text;
			}
		} catch (IllegalArgumentException e) {
			// text that does not parse as its kind (NaN, a year beyond 9999...) stays text
			return text;
		}
	}

	/**
	 * The java.sql.Types code for a cell of that kind and text, see getCellDataType.
	 */
	static int toSqlType(String kind, String text) {
		if (kind == null || text == null) {
			return Types.VARCHAR;
		}
		switch (kind) {
		case KIND_NUMBER:
			Object value = toValue(kind, text);
			if (value instanceof Long) {
				return Types.BIGINT;
			}
			return value instanceof BigDecimal ? Types.DECIMAL : Types.DOUBLE;
		case KIND_BOOLEAN:
			return Types.BOOLEAN;
		case KIND_DATE:
			return Types.DATE;
		case KIND_TIME:
			return Types.TIME;
		case KIND_TIMESTAMP:
			return Types.TIMESTAMP;
		default:
			return Types.VARCHAR;
		}
	}
}
