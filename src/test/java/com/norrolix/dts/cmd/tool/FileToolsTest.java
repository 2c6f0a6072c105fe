package com.norrolix.dts.cmd.tool;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrolix.common.excel.ExcelHandlerFactory;
import com.norrolix.common.excel.ExcelReader;
import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.model.DtsTaskExecutorResult;
import com.norrolix.dts.core.model.TransformItem;
import com.norrolix.dts.core.model.TxtTransformFile;
import com.norrolix.dts.core.util.TxtUtil;
import com.norrolix.dts.plugin.txt.dm7.transformer.Transformer;

import java.io.File;
import java.io.StringReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The console's file tools as cmd.Command runs them (Tool.getTool, init with the typed
 * parameters, run): a text file goes into DM and comes back out unchanged, a DM table exported to
 * Excel reads back with its rows; and the rules the text files are read by.
 */
class FileToolsTest {

	private static final String USERID = "SYSDBA/SYSDBA@localhost:5236";

	@TempDir
	Path dir;

	private String dmDir;

	@BeforeEach
	void ownStandIn() {
		Messages.registerResource("/com/norrolix/tool/resource/i18n/dts/messages", this);
		Messages.registerResource("/com/norrolix/tool/resource/i18n/messages", this);
		dmDir = System.getProperty("dm.standin.dir");
		System.setProperty("dm.standin.dir", dir.resolve("dm").toString());
	}

	@AfterEach
	void restoreStandIn() {
		if (dmDir == null) {
			System.clearProperty("dm.standin.dir");
		} else {
			System.setProperty("dm.standin.dir", dmDir);
		}
	}

	@Test
	void textFileGoesIntoDmAndComesBackTheSame() throws Exception {
		String text = "\"ID\",\"NAME\",\"NOTE\"\r\n"
				+ "\"1\",\"Anna\",\"plain, with comma\"\r\n"
				+ "\"2\",\"Jörg Müller\",\"He said \"\"hi\"\"\"\r\n"
				+ "\"3\",\"O'Brien\",\"\"\r\n";
		File in = dir.resolve("people.txt").toFile();
		Files.write(in.toPath(), text.getBytes(StandardCharsets.UTF_8));

		// into an existing table whose NOTE is a CLOB: the export doubles its quotes as in text columns
		try (Connection dm = dm(); Statement stmt = dm.createStatement()) {
			stmt.execute("CREATE TABLE SYSDBA.PEOPLE(ID VARCHAR(10), NAME VARCHAR(50), NOTE CLOB)");
		}
		run(Tool.IMPORT_TXT, "FILE", in.getPath(), "TABLE", "SYSDBA.PEOPLE");
		try (Connection dm = dm(); Statement stmt = dm.createStatement();
				ResultSet rs = stmt.executeQuery("SELECT NAME, NOTE FROM SYSDBA.PEOPLE WHERE ID = '2'")) {
			assertTrue(rs.next());
			assertEquals("Jörg Müller", rs.getString(1));
			assertEquals("He said \"hi\"", rs.getString(2));
		}

		File out = dir.resolve("out.txt").toFile();
		run(Tool.EXPORT_TXT, "FILE", out.getPath(), "TABLE", "SYSDBA.PEOPLE");
		assertEquals(text, new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8));
	}

	@Test
	void textToolsLogInWithThePasswordOfTheirUserId() throws Exception {
		File in = dir.resolve("pw.txt").toFile();
		Files.write(in.toPath(), "ID,NAME\r\n1,Anna\r\n".getBytes(StandardCharsets.UTF_8));
		// the first connect gives SYSDBA this password; another one is refused after it
		Class.forName("dm.jdbc.driver.DmDriver");
		try (Connection dm = DriverManager.getConnection("jdbc:dm://localhost:5236", "SYSDBA", "Other_pw1");
				Statement stmt = dm.createStatement()) {
			stmt.execute("CREATE TABLE SYSDBA.PW(ID VARCHAR(10), NAME VARCHAR(20))");
		}
		run(Tool.IMPORT_TXT, "USERID", "SYSDBA/Other_pw1", "FILE", in.getPath(), "TABLE", "SYSDBA.PW");
		File out = dir.resolve("pw_out.txt").toFile();
		run(Tool.EXPORT_TXT, "USERID", "SYSDBA/Other_pw1", "FILE", out.getPath(), "TABLE", "SYSDBA.PW");
		assertTrue(Files.readString(out.toPath()).contains("Anna"));
	}

	@Test
	void textRowsOverwriteTheKeyedRowsTheyConflictWith() throws Throwable {
		File in = dir.resolve("readers.txt").toFile();
		Files.write(in.toPath(), "READER_ID,NAME\r\n1,Anna\r\n2,Bo\r\n".getBytes(StandardCharsets.UTF_8));
		try (Connection dm = dm(); Statement stmt = dm.createStatement()) {
			stmt.execute("CREATE TABLE SYSDBA.READERS(READER_ID INT PRIMARY KEY, NAME VARCHAR(20))");
			stmt.execute("INSERT INTO SYSDBA.READERS VALUES(1, 'old')");
		}
		Tool tool = run(Tool.IMPORT_TXT, "FILE", in.getPath(), "TABLE", "SYSDBA.READERS", "CONFLICT_OPT", "2", "PRIMARY",
				"READER_ID");
		try (Connection dm = dm(); Statement stmt = dm.createStatement();
				ResultSet rs = stmt.executeQuery("SELECT NAME FROM SYSDBA.READERS ORDER BY READER_ID")) {
			assertTrue(rs.next());
			assertEquals("Anna", rs.getString(1));
			assertTrue(rs.next());
		}
		// the run's log is the one its paths were built for
		String log = tool.exportLog(dir.toString(), false);
		assertTrue(Files.readString(Path.of(log)).contains("COPIED=2"));
	}

	@Test
	void dmTableExportedToExcelReadsBack() throws Exception {
		try (Connection dm = dm(); Statement stmt = dm.createStatement()) {
			stmt.execute("CREATE TABLE SYSDBA.ITEMS(ID INT PRIMARY KEY, NAME VARCHAR(20), PRICE DEC(10,2), MADE DATE)");
			stmt.execute("INSERT INTO SYSDBA.ITEMS VALUES(1, 'Tee', 12.50, DATE '2020-01-31')");
			stmt.execute("INSERT INTO SYSDBA.ITEMS VALUES(2, '李雷', NULL, NULL)");
		}

		run(Tool.EXPORT_EXCEL, "FILE", dir.toString(), "MAPPING", "[SYSDBA.ITEMS>items.xlsx]");

		String file = dir.resolve("items.xlsx").toString();
		ExcelReader reader = ExcelHandlerFactory.getExcelReader(file, false, 0);
		Object workbook = reader.getWorkbook(file);
		Object sheet = reader.getSheet(workbook, 0);
		assertEquals(3, reader.getRowCount(sheet));
		assertArrayEquals(new String[] { "ID", "NAME", "PRICE", "MADE" }, row(reader, sheet, 0));
		assertArrayEquals(new String[] { "1", "Tee", "12.50", "2020-01-31" }, row(reader, sheet, 1));
		assertEquals("李雷", reader.getCellValue(sheet, 2, 1));
		reader.close(workbook);
	}

	@Test
	void textRowsAreReadByTheirQuotesSeparatorsAndHeader() throws Exception {
		TxtTransformFile format = new TxtTransformFile();
		format.setEncoding("UTF-8");
		StringReader text = new StringReader("A,B,C\r\n\"x, y\",\"say \"\"hi\"\"\",\r\n\r\nNULL,,z");
		assertArrayEquals(new String[] { "A", "B", "C" }, (String[]) TxtUtil.readRow(text, format)[1]);
		// a separator and doubled quotes inside quotes; an empty last field
		assertArrayEquals(new String[] { "x, y", "say \"hi\"", "" }, (String[]) TxtUtil.readRow(text, format)[1]);
		// the empty line is skipped; the last row needs no row separator
		String[] last = (String[]) TxtUtil.readRow(text, format)[1];
		assertArrayEquals(new String[] { "NULL", "", "z" }, last);

		Column text1 = column(Types.VARCHAR);
		Column number = column(Types.DECIMAL);
		Object[] values = TxtUtil.convertStringsToValues(last, new Column[] { number, number, text1 }, "NULL");
		assertNull(values[0]);
		assertNull(values[1]);
		assertEquals("z", values[2]);
		assertEquals(new BigDecimal("1.5"),
				TxtUtil.convertStringsToValues(new String[] { "1.5" }, new Column[] { number }, "NULL")[0]);

		// the first row names the columns, or the columns are COL1, COL2, ...
		Path file = dir.resolve("t.txt");
		Files.write(file, "ID,NAME\r\n1,a\r\n".getBytes(StandardCharsets.UTF_8));
		assertEquals("NAME", columnNames(file, true)[1]);
		assertEquals("COL2", columnNames(file, false)[1]);
	}

	private static String[] columnNames(Path file, boolean header) {
		TxtTransformFile txt = new TxtTransformFile();
		txt.setDtsFileFullPath(file.toString(), true);
		txt.setShowColumnHeaders(header);
		TransformItem item = (TransformItem) new Transformer().createItem(txt).get(0);
		Column[] columns = item.getSourceTable().getColumns();
		String[] names = new String[columns.length];
		for (int i = 0; i < columns.length; i++) {
			names[i] = columns[i].getColumnName();
		}
		return names;
	}

	private static Column column(int type) {
		Column column = new Column();
		column.setColumnType(type);
		return column;
	}

	private static String[] row(ExcelReader reader, Object sheet, int row) {
		String[] values = new String[reader.getColumnCount(sheet)];
		for (int i = 0; i < values.length; i++) {
			values[i] = reader.getCellValue(sheet, row, i);
		}
		return values;
	}

	/**
	 * Runs a tool to its end with USERID and the given KEY, VALUE pairs, checks that no task
	 * failed and returns the tool, whose exports still name the ended run.
	 */
	private static Tool run(int type, String... keysAndValues) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("USERID", USERID);
		for (int i = 0; i < keysAndValues.length; i += 2) {
			params.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		Tool tool = Tool.getTool(type);
		tool.init(params);
		while (tool.run()) {
			// a tool with several mappings runs once per mapping
		}
		// the console's print thread polls the same way until the run has written its result
		DtsTaskExecutorResult result = tool.print();
		for (int i = 0; i < 100 && (result == null || !result.isFinished()); i++) {
			Thread.sleep(200);
			result = tool.print();
		}
		tool.reset();
		assertTrue(result.isFinished());
		assertEquals(0, result.getFailedCount());
		return tool;
	}

	private static Connection dm() throws Exception {
		Class.forName("dm.jdbc.driver.DmDriver");
		return DriverManager.getConnection("jdbc:dm://localhost:5236", "SYSDBA", "SYSDBA");
	}
}
