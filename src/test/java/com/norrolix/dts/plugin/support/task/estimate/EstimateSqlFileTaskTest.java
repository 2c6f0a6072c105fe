package com.norrolix.dts.plugin.support.task.estimate;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norrolix.dts.TaskFileRun;
import com.norrolix.dts.core.model.DtsFile;
import com.norrolix.dts.core.model.StorageTask;
import com.norrolix.dts.core.model.estimate.EstimaterConfigMode;
import com.norrolix.dts.core.transformer.Paths;
import com.norrolix.dts.plugin.mysql.dm7.estimate.Estimater;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A saved MySQL ==> DM estimate of a TEXT SQL file with its own separator line, run headless:
 * each statement is one estimate task, one compatible and one incompatible.
 */
class EstimateSqlFileTaskTest {

	@TempDir
	Path dir;

	@Test
	void estimatesEachStatementOfATextFile() throws Throwable {
		Path sql = dir.resolve("queries.sql");
		Files.write(sql, "SELECT id, name FROM customer WHERE city = 'Oslo'\n/\nSELECT FROM WHERE\n/\n"
				.getBytes(StandardCharsets.UTF_8));

		Estimater estimater = new Estimater();
		estimater.getMetaData().setSourceSession(TaskFileRun.mysqlSession("shop"));
		EstimaterConfigMode config = (EstimaterConfigMode) estimater.getMetaData().getConfig();
		config.estimateObject.setValue(false);
		config.estimateSql.setValue(true);
		config.sqlFromFile.setValue(true);
		config.sqlFileType.setValue(EstimaterConfigMode.SQL_FILE_TYPE_TXT);
		config.sqlFilePaths.setValue(Arrays.asList(new DtsFile(dir.toString(), "queries.sql")));
		config.encode.setValue("UTF-8");
		config.separator.setValue("/");
		Paths paths = TaskFileRun.run(estimater, dir.toFile(), "Source", "Config");

		Map<String, Integer> results = new TreeMap<String, Integer>();
		for (StorageTask task : TaskFileRun.tasks(paths)) {
			if (task.getTaskType() == 312) {
				results.put(task.getTaskName().replaceAll(".*?(SELECT)", "$1"), task.getResult());
			}
		}
		// 1 compatible, 3 incompatible
		assertEquals("{SELECT FROM WHERE=3, SELECT id, name FROM customer WHERE city = 'Oslo'=1}", results.toString());
	}
}
