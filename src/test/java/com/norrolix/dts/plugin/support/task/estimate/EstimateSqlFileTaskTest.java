/*
 * Runs an estimate from a MySQL session over files written into a temp folder, with object
 * estimation turned off. The first test estimates each statement of a plain-text SQL file split by
 * a "/" line and checks their results and the Excel report's detail sheet. The second estimates a
 * C file alone and checks that its OCI call makes it incompatible.
 */
package com.norrolix.dts.plugin.support.task.estimate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrolix.dts.TaskFileRun;
import com.norrolix.dts.api.DtsApiService;
import com.norrolix.dts.core.model.DtsFile;
import com.norrolix.dts.core.model.PluginParam;
import com.norrolix.dts.core.model.PluginType;
import com.norrolix.dts.core.model.StorageTask;
import com.norrolix.dts.core.model.estimate.EstimaterConfigMode;
import com.norrolix.dts.core.transformer.Paths;
import com.norrolix.dts.plugin.mysql.dm7.estimate.Estimater;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * A saved MySQL ==> DM estimate of a TEXT SQL file with its own separator line, run headless:
 * each statement is one estimate task, one compatible and one incompatible, and one row of the
 * Excel report's details. An estimate of a C file's code finds its OCI calls.
 */
class EstimateSqlFileTaskTest {

	@TempDir
	Path dir;

	@Test
	void estimatesEachStatementOfATextFile() throws Throwable {
		Path sql = dir.resolve("queries.sql");
		// Two statements, each followed by a line holding only "/", the separator set below.
		Files.write(sql, "SELECT id, name FROM customer WHERE city = 'Oslo'\n/\nSELECT FROM WHERE\n/\n"
				.getBytes(StandardCharsets.UTF_8));

		Estimater estimater = new Estimater();
		estimater.getMetaData().setSourceSession(TaskFileRun.mysqlSession("shop"));
		EstimaterConfigMode config = (EstimaterConfigMode) estimater.getMetaData().getConfig();
		// Only SQL read from the file is estimated; objects of the session are skipped.
		config.estimateObject.setValue(false);
		config.estimateSql.setValue(true);
		config.sqlFromFile.setValue(true);
		config.sqlFileType.setValue(EstimaterConfigMode.SQL_FILE_TYPE_TXT);
		config.sqlFilePaths.setValue(Arrays.asList(new DtsFile(dir.toString(), "queries.sql")));
		config.encode.setValue("UTF-8");
		config.separator.setValue("/");
		Paths paths = TaskFileRun.run(estimater, dir.toFile(), "Source", "Config");

		// A TreeMap sorts keys so toString has a fixed order: "SELECT FROM" sorts before "SELECT
		// id" because upper-case 'F' comes before lower-case 'i'.
		Map<String, Integer> results = new TreeMap<String, Integer>();
		for (StorageTask task : TaskFileRun.tasks(paths)) {
			if (task.getTaskType() == 312) {
				// The lazy pattern strips the name up to its first SELECT, so a prefixed name such
				// as "x: SELECT FROM WHERE" becomes "SELECT FROM WHERE".
				results.put(task.getTaskName().replaceAll(".*?(SELECT)", "$1"), task.getResult());
			}
		}
		// 1 compatible, 3 incompatible
		assertEquals("{SELECT FROM WHERE=3, SELECT id, name FROM customer WHERE city = 'Oslo'=1}", results.toString());

		// the Excel report's detail sheet: a row a statement, with its result and time
		File excel = dir.resolve("report.xlsx").toFile();
		// The same export call as the compare report, here with ".xlsx" and the estimate plugin
		// type, for this run's execute time.
		new DtsApiService().exportReport(new PluginParam(null, PluginType.ESTIMATE, 0, paths.getExecuteTime(), null),
				excel.getPath(), true, false, false, -1L, false, ".xlsx", false);
		try (Workbook workbook = WorkbookFactory.create(excel)) {
			// Sheet index 1 is the second sheet; its three rows are the two statements and one
			// more row, and each must have text in columns 0 and 3.
			Sheet details = workbook.getSheetAt(1);
			assertEquals(3, details.getPhysicalNumberOfRows());
			for (Row row : details) {
				assertTrue(row.getCell(0).getStringCellValue().length() > 0 && row.getCell(3).getStringCellValue().length() > 0);
			}
		}
	}

	@Test
	@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
	void estimatesTheOciCallsOfACFileWithADollarInAName() throws Throwable {
		// The $ in count$total must not break the code scan; the OCIStmtExecute call is what makes
		// the file incompatible.
		Files.write(dir.resolve("oci.c"), "static int count$total;\nint run(OCIStmt *s) { count$total++; return OCIStmtExecute(s); }\n"
				.getBytes(StandardCharsets.UTF_8));

		Estimater estimater = new Estimater();
		estimater.getMetaData().setSourceSession(TaskFileRun.mysqlSession("shop"));
		EstimaterConfigMode config = (EstimaterConfigMode) estimater.getMetaData().getConfig();
		config.estimateObject.setValue(false);
		// Only code files are estimated here, so the file's task is the one checked.
		config.estimateSql.setValue(false);
		config.estimateCode.setValue(true);
		config.codeFilePaths.setValue(Arrays.asList(new DtsFile(dir.toString(), "oci.c")));
		Paths paths = TaskFileRun.run(estimater, dir.toFile(), "Source", "Config");

		// the OCI call makes the file incompatible (3)
		Map<String, Integer> results = new TreeMap<String, Integer>();
		for (StorageTask task : TaskFileRun.tasks(paths)) {
			if (task.getTaskType() == 317) {
				// Keeps the name after the last separator, so the key is "oci.c" whatever the temp
				// folder's path.
				results.put(task.getTaskName().substring(task.getTaskName().lastIndexOf(File.separatorChar) + 1), task.getResult());
			}
		}
		assertEquals("{oci.c=3}", results.toString());
	}
}
