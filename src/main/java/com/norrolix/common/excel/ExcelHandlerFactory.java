package com.norrolix.common.excel;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Creates the Excel readers and writers. A reader or writer keeps no workbook of its own: the
 * workbook object it hands out is passed back to it (or to another one made for the same file).
 */
public class ExcelHandlerFactory {

	/**
	 * readExcelByXml value: never read the file as an XML spreadsheet.
	 */
	private static final int XML_NO = 0;

	/**
	 * readExcelByXml value: always read the file as an XML spreadsheet.
	 */
	private static final int XML_YES = 1;

	private ExcelHandlerFactory() {
	}

	/**
	 * A reader for the file. A .xlsx file read by open XML gets the streaming reader, which never
	 * loads a whole sheet; every other file is read through the workbook model, or as an XML
	 * spreadsheet (Excel 2003 XML) when useXml says so: 1 always, 0 never, -1 when the file starts
	 * as XML text.
	 */
	public static ExcelReader getExcelReader(String fileName, boolean byOpenXml, int useXml) {
		boolean xml = useXml == XML_YES || (useXml != XML_NO && isXmlFile(fileName));
		if (xml) {
			return new ExcelReader(true);
		}
		if (byOpenXml && fileName != null && fileName.toLowerCase().endsWith(".xlsx")) {
			return new OpenXMLExcelStreamReader();
		}
		return new ExcelReader(false);
	}

	/**
	 * A writer of .xls (Excel 97-2003) or .xlsx workbooks, chosen by the file name.
	 */
	public static ExcelWriter getExcelWriter(String fileName) {
		return new ExcelWriter(fileName);
	}

	/**
	 * With useXml a file whose name ends with "xls" is written as an XML spreadsheet, row batches
	 * appended as they come (the same test the export tasks make); other names get the workbook
	 * writer.
	 */
	public static ExcelWriter getExcelWriter(String fileName, boolean useXml) {
		if (useXml && fileName != null && fileName.endsWith("xls")) {
			return new XmlExcelWriter(fileName);
		}
		return new ExcelWriter(fileName);
	}

	/**
	 * True when the file's first visible character (after a byte order mark and white space) is
	 * '&lt;'. Zip (.xlsx) and OLE2 (.xls) files start with binary signatures instead.
	 */
	static boolean isXmlFile(String fileName) {
		if (fileName == null || !new File(fileName).isFile()) {
			return false;
		}
		try (InputStream in = new FileInputStream(fileName)) {
			byte[] head = new byte[256];
			int len = in.read(head);
			int i = 0;
			// UTF-8 byte order mark
			if (len >= 3 && (head[0] & 0xFF) == 0xEF && (head[1] & 0xFF) == 0xBB && (head[2] & 0xFF) == 0xBF) {
				i = 3;
			} else if (len >= 2 && ((head[0] & 0xFF) == 0xFF || (head[0] & 0xFF) == 0xFE)) {
				// UTF-16: skip the mark and read every other byte
				for (i = 2; i + 1 < len; i += 2) {
					char c = (head[0] & 0xFF) == 0xFF ? (char) (head[i] & 0xFF) : (char) (head[i + 1] & 0xFF);
					if (!Character.isWhitespace(c)) {
						return c == '<';
					}
				}
				return false;
			}
			for (; i < len; i++) {
				char c = (char) (head[i] & 0xFF);
				if (!Character.isWhitespace(c)) {
					return c == '<';
				}
			}
			return false;
		} catch (IOException e) {
			return false;
		}
	}
}
