/*
 * Runs the command-line programs Command and Command2 each in a new java process with this test's
 * class path. Each process gets a home folder and a DM folder under the temp folder, and its
 * parameters or console lines are written to its standard input. Its stdout and stderr go to one
 * file that is read back and checked with the exit code. The tests then check the DM tables
 * through dmCount, which points dm.standin.dir at the same folder, or the exports, reports and SQL
 * files the run wrote. The cases are saved tasks, Command2's one-line tasks and follow-ups,
 * workbook imports, a compare, and bad parameters.
 */
package com.norrolix.dts.cmd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.norrolix.common.excel.ExcelHandlerFactory;
import com.norrolix.common.excel.ExcelWriter;
import com.norrolix.common.util.StringUtil;

/**
 * The two command lines as a user starts them: a program of their own, with the shop sample of the
 * test MySQL server as the source and a DM stand-in of its own as the target.
 */
class CommandLineTest {

	/**
	 * MySQL test server values, taken from system properties with local defaults; taskFile writes
	 * them into the task templates.
	 */
	private static final String HOST = System.getProperty("test.mysql.host", "127.0.0.1");

	private static final String PORT = System.getProperty("test.mysql.port", "3306");

	private static final String USER = System.getProperty("test.db.user", "dts");

	private static final String PASSWORD = System.getProperty("test.db.password", "dts");

	/**
	 * One folder per test, so every process of a test shares its home and DM folder, and no state
	 * is carried between tests.
	 */
	@TempDir
	Path dir;

	@Test
	void command2TransformsOneTableThenShowsAndExportsItsRunByName() throws Exception {
		// SOURCE_ID and DEST_ID take user/password@host:port; OBJECT maps schema shop to SHOP and
		// table shop.customer to SHOP.CUSTOMER, separated by semicolons.
		String out = command2("NAME=CUSTOMER_TO_DM SHOW_I=1 ID=MYSQL_DM SOURCE_ID=" + USER + "/" + PASSWORD + "@" + HOST + ":"
				+ PORT + " DEST_ID=SYSDBA/SYSDBA001@localhost:5236 OBJECT=schema-shop:SHOP;table-shop.customer:SHOP.CUSTOMER", 0);
		assertTrue(out.contains("failed 0, canceled 0"), out);
		assertEquals(4, dmCount("SELECT COUNT(*) FROM SHOP.CUSTOMER"));
		// Only customer was named, so no ORDERS table may exist.
		assertEquals(0, dmCount("SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_NAME = 'ORDERS'"));

		// The later calls find the task by the NAME given in the first, through the shared home
		// folder.
		out = command2("NAME=CUSTOMER_TO_DM TYPE=SHOW_TASK", 0);
		assertTrue(out.contains("Copy data of `shop`.`customer` to \"SHOP\".\"CUSTOMER\""), out);

		Path exportDir = dir.resolve("export");
		command2("NAME=CUSTOMER_TO_DM TYPE=EXPORT_OBJECT EXPORT_DIR=" + exportDir, 0);
		File[] files = exportDir.toFile().listFiles();
		assertEquals(1, files.length);
		// One line per item: source schema, source name, destination schema, destination name and
		// kind, the names empty for the schema.
		assertEquals(Arrays.asList("\"shop\",,\"SHOP\",,Schema", "\"shop\",\"customer\",\"SHOP\",\"CUSTOMER\",Table"),
				Files.readAllLines(files[0].toPath()));
	}

	@Test
	void commandRunsASavedTaskAndExportsItsReport() throws Exception {
		Path file = taskFile("shop-to-dm.xml");
		Path reportDir = dir.resolve("report");

		// Command's first argument picks the run kind; taskFile wrote the passwords in plain text,
		// and DESCRYPT_PASSWORD=0 is given with them.
		String out = run("com.norrolix.dts.cmd.Command", "", 0, "config", "FILE=" + file, "DESCRYPT_PASSWORD=0", "SHOW_I=1",
				"REPORT=" + reportDir);
		assertTrue(out.contains("failed 0, canceled 0"), out);
		assertEquals(3, dmCount("SELECT COUNT(*) FROM SHOP.ORDERS"));
		// the identity goes on after the 4 rows: the seed comes from the table's database, not the
		// connection's
		assertEquals(5, dmCount("SELECT IDENTITY_BASE FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_SCHEMA = 'SHOP' AND IS_IDENTITY = 'YES'"));
		File[] reports = reportDir.toFile().listFiles();
		assertEquals(1, reports.length, out);
		// The report is an xlsx file, read as a zip; its texts are in the shared strings part.
		try (ZipFile report = new ZipFile(reports[0])) {
			String texts = new String(report.getInputStream(report.getEntry("xl/sharedStrings.xml")).readAllBytes(),
					StandardCharsets.UTF_8);
			assertTrue(texts.contains("\"SHOP\".\"CUSTOMER\"") && texts.contains("Copy data"), texts);
		}
	}

	@Test
	void upperCasedNamesReferToAnExistingSchemaAsItIsNamed() throws Exception {
		// dmCount also runs DDL: execute returns false and the ignored update count is returned.
		dmCount("CREATE SCHEMA \"shop\"");
		Path file = taskFile("shop-to-dm.xml");
		// Adds rich, item type 2, as a third item by changing count="2"> to count="3"> and
		// inserting its element, so the template must contain that exact text.
		Files.writeString(file, Files.readString(file).replace("count=\"2\">", "count=\"3\">\n<TransformItem dest=\"RICH\" "
				+ "destSchema=\"shop\" itemType=\"2\" source=\"rich\" sourceSchema=\"shop\"/>"));

		String out = run("com.norrolix.dts.cmd.Command", "", 0, "config", "FILE=" + file, "DESCRYPT_PASSWORD=0", "SHOW_I=1");
		// the foreign key and the view refer to "shop", where the tables are, not to "SHOP"
		assertTrue(out.contains("failed 0, canceled 0"), out);
		assertEquals(2, dmCount("SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = 'shop' AND TABLE_NAME IN ('ORDERS', 'RICH')"));
		assertEquals(1, dmCount("SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS WHERE TABLE_SCHEMA = 'shop' AND CONSTRAINT_TYPE = 'FOREIGN KEY'"));

		// the same task with the case of the names kept: they refer to the tables by their upper-case target names
		Files.writeString(file, Files.readString(file).replace("destSchema=\"shop\"", "destSchema=\"KEPT\"")
				.replace("\"objectNameToUpperCase\" value=\"false\"", "\"objectNameToUpperCase\" value=\"true\""));
		// The second run goes into KEPT with objectNameToUpperCase set to true; only the objects
		// it leaves are checked.
		run("com.norrolix.dts.cmd.Command", "", 0, "config", "FILE=" + file, "DESCRYPT_PASSWORD=0", "SHOW_I=1");
		assertEquals(1, dmCount("SELECT COUNT(*) FROM INFORMATION_SCHEMA.VIEWS WHERE TABLE_SCHEMA = 'KEPT' AND TABLE_NAME = 'RICH'"));
		assertEquals(1, dmCount("SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS WHERE TABLE_SCHEMA = 'KEPT' AND CONSTRAINT_TYPE = 'FOREIGN KEY'"));
	}

	@Test
	void commandImportsTwoWorkbooksAndEnds() throws Exception {
		// Each workbook has one sheet S with the header ID and one data row holding 1.
		for (String name : new String[] { "readers", "books" }) {
			String file = dir.resolve(name + ".xlsx").toString();
			ExcelWriter writer = ExcelHandlerFactory.getExcelWriter(file, false);
			Object workbook = writer.createWorkbook(file);
			Object sheet = writer.createSheet(workbook, "S", 0);
			writer.setCellValue(sheet, 0, 0, "ID", null);
			writer.setCellValue(sheet, 1, 0, "1", null);
			writer.write(workbook);
			writer.close(workbook);
		}
		Path reportDir = dir.resolve("report");
		// the program ends once the second workbook's run is done, and its report covers both
		String out = run("com.norrolix.dts.cmd.Command", "", 0, "imp_excel", "FILE=" + dir, "USERID=SYSDBA/SYSDBA001@localhost:5236",
				"MAPPING=[readers(xlsx).S>READERS][books(xlsx).S>BOOKS]", "CREATE_TABLE=1", "SHOW_I=1", "REPORT=" + reportDir);
		// One row in each table: the data row of each workbook.
		assertEquals(1, dmCount("SELECT COUNT(*) FROM SYSDBA.READERS"));
		assertEquals(1, dmCount("SELECT COUNT(*) FROM SYSDBA.BOOKS"));
		File[] reports = reportDir.toFile().listFiles();
		assertEquals(1, reports.length, out);
		try (ZipFile report = new ZipFile(reports[0])) {
			String texts = new String(report.getInputStream(report.getEntry("xl/sharedStrings.xml")).readAllBytes(),
					StandardCharsets.UTF_8);
			assertTrue(texts.contains("\"SYSDBA\".\"READERS\"") && texts.contains("\"SYSDBA\".\"BOOKS\""), texts);
		}
	}

	@Test
	void commandImportsAnXmlWorkbookWithoutItsHeaderRow() throws Exception {
		String file = dir.resolve("members.xls").toString();
		// Written with true as the second argument, where the xlsx tests pass false.
		ExcelWriter writer = ExcelHandlerFactory.getExcelWriter(file, true);
		Object workbook = writer.createWorkbook(file);
		Object sheet = writer.createSheet(workbook, "S", 0);
		writer.setCellValue(sheet, 0, 0, "ID", null);
		writer.setCellValue(sheet, 1, 0, "1", null);
		writer.write(workbook);
		writer.close(workbook);
		String out = run("com.norrolix.dts.cmd.Command", "", 0, "imp_excel", "FILE=" + dir, "USERID=SYSDBA/SYSDBA001@localhost:5236",
				"MAPPING=[members(xls).S>MEMBERS]", "CREATE_TABLE=1", "SHOW_I=1");
		assertTrue(out.contains("failed 0, canceled 0"), out);
		// The header text ID must not arrive as a row.
		assertEquals(0, dmCount("SELECT COUNT(*) FROM SYSDBA.MEMBERS WHERE ID = 'ID'"));
		assertEquals(1, dmCount("SELECT COUNT(*) FROM SYSDBA.MEMBERS"));
	}

	@Test
	void eachSheetOfAnXmlWorkbookFillsItsOwnTable() throws Exception {
		String file = dir.resolve("book.xls").toString();
		ExcelWriter writer = ExcelHandlerFactory.getExcelWriter(file, true);
		Object workbook = writer.createWorkbook(file);
		// Two sheets, each with the header ID and one value; only SECOND's table is queried, by
		// its quoted name.
		String[][] sheets = { { "FIRST", "1" }, { "SECOND", "7" } };
		for (int i = 0; i < sheets.length; i++) {
			Object sheet = writer.createSheet(workbook, sheets[i][0], i);
			writer.setCellValue(sheet, 0, 0, "ID", null);
			writer.setCellValue(sheet, 1, 0, sheets[i][1], null);
		}
		writer.write(workbook);
		writer.close(workbook);
		command2ImportsWorkbook(file);
		assertEquals(1, dmCount("SELECT COUNT(*) FROM SYSDBA.\"SECOND\" WHERE ID = '7'"));
	}

	@Test
	void aCellAfterLeftOutCellsGoesToItsColumn() throws Exception {
		Path file = dir.resolve("gap.xls");
		// Written by hand so the data row skips column 2: its second cell carries ss:Index="3", a
		// column number counted from 1, so Paris must land in CITY, not NAME.
		Files.writeString(file, "<?xml version=\"1.0\"?><Workbook xmlns=\"urn:schemas-microsoft-com:office:spreadsheet\""
				+ " xmlns:ss=\"urn:schemas-microsoft-com:office:spreadsheet\"><Worksheet ss:Name=\"PEOPLE\"><Table>"
				+ "<Row><Cell><Data ss:Type=\"String\">ID</Data></Cell><Cell><Data ss:Type=\"String\">NAME</Data></Cell>"
				+ "<Cell><Data ss:Type=\"String\">CITY</Data></Cell></Row>"
				+ "<Row><Cell><Data ss:Type=\"String\">1</Data></Cell><Cell ss:Index=\"3\"><Data ss:Type=\"String\">Paris</Data></Cell></Row>"
				+ "</Table></Worksheet></Workbook>");
		command2ImportsWorkbook(file.toString());
		assertEquals(1, dmCount("SELECT COUNT(*) FROM SYSDBA.PEOPLE WHERE CITY = 'Paris'"));
	}

	@Test
	void commandTypesTheCreateSqlOfACompareAfterItsRun() throws Exception {
		Path file = taskFile("shop-compare-dm.xml");
		Path sqlDir = dir.resolve("sql");

		// The first two lines start the compare; CREATE_SQL and EXIT are typed only after Export
		// HTML_REPORT success appears, plus a second.
		String out = run("com.norrolix.dts.cmd.Command",
				"compare_config\ncompare_config FILE=" + file + " DESCRYPT_PASSWORD=0 SHOW_I=1\n",
				"Export HTML_REPORT success", "CREATE_SQL " + sqlDir + "\nEXIT\n", 0);
		File[] files = sqlDir.toFile().listFiles();
		assertEquals(1, files.length, out);
		String sql = Files.readString(files[0].toPath());
		// Besides the create and AUTO_INCREMENT statements for CUSTOMER, no [Ljava text may
		// appear, the way Java prints an array object's default string.
		assertTrue(sql.contains("CREATE TABLE \"SHOP\".\"CUSTOMER\"") && sql.contains("ALTER TABLE \"SHOP\".\"CUSTOMER\" AUTO_INCREMENT =")
				&& !sql.contains("[Ljava"), sql);
	}

	@Test
	void mistakenParametersEndWithTheirMessage() throws Exception {
		// Each bad call exits with 1 and prints its message: an unknown key, BATCH_SIZE 0, a
		// missing CONFIG file and an unknown ID.
		assertTrue(command2("NAME=X FOO=1", 1).contains("无效的配置项(FOO)!"));
		assertTrue(command2("NAME=X BATCH_SIZE=0", 1).contains("BATCH_SIZE的值(0)无效!"));
		File missing = dir.resolve("missing.xml").toFile();
		assertTrue(command2("NAME=X CONFIG=" + missing, 1).contains("The configuration file " + missing + " does not exist."));
		String out = command2("NAME=X ID=NOPE_DM", 1);
		assertTrue(out.contains("There is no Transform plugin with the ID NOPE_DM."), out);
		// For an unknown ID the program stops before the transfer begins.
		assertFalse(out.contains("begin transform"), out);
	}

	@Test
	void aConfigRunThatCannotStartEndsWithItsFailure() throws Exception {
		// Nothing listens on port 1: the executor fails to connect to the source before any task.
		String task = new String(getClass().getResourceAsStream("shop-to-dm.xml").readAllBytes(), StandardCharsets.UTF_8)
				.replace("@HOST@", "127.0.0.1").replace("@PORT@", "1").replace("@USER@", USER);
		// Port 1 goes into the template; the password is filled in twice below, plain for Command,
		// then encrypted for Command2.
		Path file = dir.resolve("unreachable.xml");
		Files.writeString(file, task.replace("@PASSWORD@", PASSWORD));
		// A Settings root with nothing in it, for the second console command to read.
		Path notTask = dir.resolve("not-a-task.xml");
		Files.writeString(notTask, "<?xml version=\"1.0\"?><Settings/>");
		Path errLog = dir.resolve("errlog");
		// the second run in the console, of a file that is not a task, ends with no result of its own,
		// and the console ends with its input
		String out = run("com.norrolix.dts.cmd.Command", "config\nconfig FILE=" + file + " DESCRYPT_PASSWORD=0 SHOW_I=1 ERR_LOG="
				+ errLog + "\n", "Export HTML_REPORT success", "config FILE=" + notTask + " SHOW_I=1\n", 0);
		// The first run never connects: zero tasks, a failure pointing to the log, and no finished
		// line.
		assertTrue(out.contains("Tasks: 0, finished 0, failed 0, canceled 0, not run 0.")
				&& out.contains("The Transform run failed. See the log: ") && !out.contains("Transform " + file + " finished."), out);
		// ERR_LOG names a folder, and the first file in it must hold an [ERROR] entry.
		assertTrue(Files.readString(errLog.toFile().listFiles()[0].toPath()).contains("[ERROR]"), out);
		// From the second run's reading line on, neither an export nor a task count may appear.
		String second = out.substring(out.indexOf("Reading the Transform  from " + notTask));
		assertFalse(second.contains("Export") || second.contains("Tasks:"), out);

		// Both passwords are written encrypted with StringUtil.encrypt: the MySQL one in the
		// placeholder and the quoted SYSDBA001.
		Files.writeString(file, task.replace("@PASSWORD@", StringUtil.encrypt(PASSWORD)).replace("\"SYSDBA001\"",
				"\"" + StringUtil.encrypt("SYSDBA001") + "\""));
		out = command2("NAME=UNREACHABLE SHOW_I=1 CONFIG=" + file, 0);
		assertTrue(out.contains("The Transform run failed. See the log: "), out);
	}

	/** A task file of this package's resources, written with the test server's address and user. */
	private Path taskFile(String name) throws Exception {
		// The template is read from this class's package on the class path.
		String task = new String(getClass().getResourceAsStream(name).readAllBytes(), StandardCharsets.UTF_8);
		Path file = dir.resolve(name);
		Files.writeString(file, task.replace("@HOST@", HOST).replace("@PORT@", PORT).replace("@USER@", USER)
				.replace("@PASSWORD@", PASSWORD));
		return file;
	}

	/** Command2 with the line typed on its input, as its help describes it. */
	private String command2(String line, int exitCode) throws Exception {
		// The whole parameter line is one line of standard input, not program arguments.
		return run("com.norrolix.dts.cmd.Command2", line + "\n", exitCode);
	}

	/** Command2 importing the workbook's sheets into schema SYSDBA, typed and past their header rows. */
	private void command2ImportsWorkbook(String file) throws Exception {
		String out = command2("NAME=BOOK SHOW_I=1 ID=EXCEL_DM SOURCE_ID=FILE:\"" + file + "\" DEST_ID=SYSDBA/SYSDBA001@localhost:5236"
				+ " SCHEMA=" + new File(file).getName() + ":SYSDBA READ_EXCEL_TYPE=1", 0);
		assertTrue(out.contains("failed 0, canceled 0"), out);
	}

	private String run(String main, String input, int exitCode, String... args) throws Exception {
		// With await null, all input is written at once and the stream is closed.
		return run(main, input, null, "", exitCode, args);
	}

	/**
	 * The program in a JVM of its own, with its own home and DM stand-in; returns what it printed.
	 * The input after the first part is typed a second after the program printed await.
	 */
	private String run(String main, String input, String await, String rest, int exitCode, String... args)
			throws Exception {
		// The same java binary and class path as this test; user.home and dm.standin.dir point
		// under dir, and sun.stdout.encoding=UTF-8 keeps the printed non-ASCII text readable as
		// UTF-8.
		List<String> command = new ArrayList<String>(Arrays.asList(
				Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-Duser.home=" + dir.resolve("home"),
				"-Ddm.standin.dir=" + dir.resolve("dm"), "-Dsun.stdout.encoding=UTF-8", "-cp",
				System.getProperty("java.class.path"), main));
		command.addAll(Arrays.asList(args));
		File output = dir.resolve("output.txt").toFile();
		// stderr is merged into stdout, and both go to output.txt, polled for await and read at
		// the end.
		Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(output).start();
		try (OutputStream in = process.getOutputStream()) {
			in.write(input.getBytes(StandardCharsets.UTF_8));
			in.flush();
			// Waits up to three minutes for await, stopping early if the process exits; closing
			// the stream after rest ends the program's input.
			long end = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(3);
			while (await != null && !new String(Files.readAllBytes(output.toPath()), StandardCharsets.UTF_8).contains(await)
					&& process.isAlive() && System.currentTimeMillis() < end) {
				Thread.sleep(200);
			}
			if (await != null) {
				Thread.sleep(1000);
			}
			in.write(rest.getBytes(StandardCharsets.UTF_8));
		}
		// A process still running after three minutes is killed, and the assertion below fails
		// with its printed text.
		boolean ended = process.waitFor(3, TimeUnit.MINUTES);
		if (!ended) {
			process.destroyForcibly();
		}
		String out = Files.readString(output.toPath(), StandardCharsets.UTF_8);
		assertTrue(ended, out);
		assertEquals(exitCode, process.exitValue(), out);
		return out;
	}

	private int dmCount(String sql) throws SQLException, ClassNotFoundException {
		Class.forName("dm.jdbc.driver.DmDriver");
		String standin = System.getProperty("dm.standin.dir");
		System.setProperty("dm.standin.dir", dir.resolve("dm").toString());
		try (Connection dm = DriverManager.getConnection("jdbc:dm://localhost:5236", "SYSDBA", "SYSDBA001");
				Statement stmt = dm.createStatement()) {
			// DDL and updates give their update count; a query gives the first column of its first
			// row.
			if (!stmt.execute(sql)) {
				return stmt.getUpdateCount();
			}
			ResultSet rs = stmt.getResultSet();
			rs.next();
			return rs.getInt(1);
		} finally {
			System.setProperty("dm.standin.dir", standin == null ? "" : standin);
		}
	}
}
