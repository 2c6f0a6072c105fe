/*
 * Writes two SQL Server files into a temp folder, a procedure and a statement that does not parse,
 * and runs one converter whose source SQL names them both. Checks the converted procedure text in
 * DM's form, then checks that the broken file's task ends in ERROR with a line position and leaves
 * no output file.
 */
package com.norrolix.dts.plugin.support.task.convert;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrolix.common.task.TaskStatus;
import com.norrolix.dts.TaskFileRun;
import com.norrolix.dts.core.model.StorageTask;
import com.norrolix.dts.core.model.convert.ConverterConfigMode;
import com.norrolix.dts.core.transformer.Paths;
import com.norrolix.dts.plugin.sqlserver.dm7.convert.Converter;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A saved SQL Server convert task naming two files, run headless: the procedure file is written
 * out in DM's form, the file that does not parse fails its task with the line of the error.
 */
class ConvertSqlFileTaskTest {

	/**
	 * JUnit injects a new temp folder for each test.
	 */
	@TempDir
	Path dir;

	@Test
	void convertsAProcedureFileAndReportsTheFileThatDoesNotParse() throws Throwable {
		File procedure = dir.resolve("proc.sql").toFile();
		// The procedure uses @-prefixed names, an OUTPUT parameter, a WHILE loop and a GO
		// terminator, all of which the conversion must rewrite.
		Files.write(procedure.toPath(), ("CREATE PROCEDURE dbo.p_count @p_max INT, @p_total INT OUTPUT\n"
				+ "AS\nBEGIN\n  DECLARE @v_i INT\n  SET @v_i = 0\n  SET @p_total = 0\n"
				+ "  WHILE @v_i < @p_max\n  BEGIN\n    SET @p_total = @p_total + @v_i\n    SET @v_i = @v_i + 1\n  END\nEND\nGO\n")
				.getBytes(StandardCharsets.UTF_8));
		File broken = dir.resolve("broken.sql").toFile();
		Files.write(broken.toPath(), "SELECT FROM WHERE\nGO\n".getBytes(StandardCharsets.UTF_8));

		Converter converter = new Converter();
		((ConverterConfigMode) converter.getMetaData().getConfig())
				.setSourceSql("`" + procedure.getPath() + ";\n`" + broken.getPath() + ";\n");
		Paths paths = TaskFileRun.run(converter, dir.toFile(), "CONVERT");

		String converted = new String(Files.readAllBytes(new File(paths.getConvertSqlFilePath("proc.sql")).toPath()),
				StandardCharsets.UTF_8).replaceAll("\\s+", " ");
		// The expected form: @ names become DM_ names, parameters are wrapped in parentheses, and
		// OUTPUT becomes OUT before the type.
		assertTrue(converted.startsWith("CREATE PROCEDURE dbo.p_count ( DM_p_max INT , DM_p_total OUT INT ) AS"), converted);
		assertTrue(converted.contains("SET DM_p_total = DM_p_total + DM_v_i;"), converted);
		// The converted procedure must end with "END;" followed by a "/" line.
		assertTrue(converted.trim().endsWith("END; /"), converted);

		List<StorageTask> tasks = TaskFileRun.tasks(paths);
		// get() throws if no task name ends with broken.sql, which fails the test.
		StorageTask failed = tasks.stream().filter(t -> t.getTaskName().endsWith("broken.sql")).findFirst().get();
		assertEquals(TaskStatus.ERROR.ordinal(), failed.getTaskStatus());
		assertTrue(failed.getError().contains("LINE 1:7"), failed.getError());
		assertTrue(new File(paths.getConvertSqlFilePath("broken.sql")).exists() == false);
	}
}
