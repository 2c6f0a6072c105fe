package com.norrolix.dts.plugin.excel.dm7.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrolix.common.excel.ExcelHandlerFactory;
import com.norrolix.common.excel.ExcelWriter;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Excel ==> DM runs of the command language, in a program of its own with a DM stand-in of its
 * own as the target.
 */
class CopyDataTaskTest {

	@TempDir
	Path dir;

	@Test
	void eachSheetOfAnXmlWorkbookFillsItsOwnTable() throws Exception {
		String file = dir.resolve("book.xls").toString();
		ExcelWriter writer = ExcelHandlerFactory.getExcelWriter(file, true);
		Object workbook = writer.createWorkbook(file);
		String[][] sheets = { { "FIRST", "1" }, { "SECOND", "7" } };
		for (int i = 0; i < sheets.length; i++) {
			Object sheet = writer.createSheet(workbook, sheets[i][0], i);
			writer.setCellValue(sheet, 0, 0, "ID", null);
			writer.setCellValue(sheet, 1, 0, sheets[i][1], null);
		}
		writer.write(workbook);
		writer.close(workbook);
		assertEquals("7", importAndSelect(file, "SELECT ID FROM SYSDBA.\"SECOND\""));
	}

	@Test
	void aCellAfterLeftOutCellsGoesToItsColumn() throws Exception {
		Path file = dir.resolve("gap.xls");
		Files.writeString(file, "<?xml version=\"1.0\"?><Workbook xmlns=\"urn:schemas-microsoft-com:office:spreadsheet\""
				+ " xmlns:ss=\"urn:schemas-microsoft-com:office:spreadsheet\"><Worksheet ss:Name=\"PEOPLE\"><Table>"
				+ "<Row><Cell><Data ss:Type=\"String\">ID</Data></Cell><Cell><Data ss:Type=\"String\">NAME</Data></Cell>"
				+ "<Cell><Data ss:Type=\"String\">CITY</Data></Cell></Row>"
				+ "<Row><Cell><Data ss:Type=\"String\">1</Data></Cell><Cell ss:Index=\"3\"><Data ss:Type=\"String\">Paris</Data></Cell></Row>"
				+ "</Table></Worksheet></Workbook>");
		assertEquals("Paris", importAndSelect(file.toString(), "SELECT CITY FROM SYSDBA.PEOPLE"));
	}

	/** Imports the workbook's sheets into schema SYSDBA, typed and past their header rows, and runs the query. */
	private String importAndSelect(String file, String query) throws Exception {
		File output = dir.resolve("output.txt").toFile();
		Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"-Duser.home=" + dir.resolve("home"), "-Ddm.standin.dir=" + dir.resolve("dm"), "-cp",
				System.getProperty("java.class.path"), "com.norrolix.dts.cmd.Command2").redirectErrorStream(true)
				.redirectOutput(output).start();
		try (var in = process.getOutputStream()) {
			in.write(("NAME=BOOK SHOW_I=1 ID=EXCEL_DM SOURCE_ID=FILE:\"" + file + "\" DEST_ID=SYSDBA/SYSDBA001@localhost:5236 SCHEMA="
					+ new File(file).getName() + ":SYSDBA READ_EXCEL_TYPE=1\n").getBytes(StandardCharsets.UTF_8));
		}
		assertTrue(process.waitFor(3, TimeUnit.MINUTES));
		String out = Files.readString(output.toPath());
		assertTrue(out.contains("failed 0, canceled 0"), out);

		String standin = System.getProperty("dm.standin.dir");
		System.setProperty("dm.standin.dir", dir.resolve("dm").toString());
		Class.forName("dm.jdbc.driver.DmDriver");
		try (Connection dm = DriverManager.getConnection("jdbc:dm://localhost:5236", "SYSDBA", "SYSDBA001");
				Statement stmt = dm.createStatement(); ResultSet rs = stmt.executeQuery(query)) {
			assertTrue(rs.next());
			return rs.getString(1);
		} finally {
			System.setProperty("dm.standin.dir", standin == null ? "" : standin);
		}
	}
}
