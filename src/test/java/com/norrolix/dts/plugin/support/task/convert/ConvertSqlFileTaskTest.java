package com.norrolix.dts.plugin.support.task.convert;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrolix.common.task.TaskStatus;
import com.norrolix.dts.TaskFileRun;
import com.norrolix.dts.core.model.StorageTask;
import com.norrolix.dts.core.model.convert.ConverterConfigMode;
import com.norrolix.dts.core.syntax.BaseSyntaxConvert;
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

	@TempDir
	Path dir;

	@Test
	void convertsAProcedureFileAndReportsTheFileThatDoesNotParse() throws Throwable {
		File procedure = dir.resolve("proc.sql").toFile();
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
		assertTrue(converted.startsWith("CREATE PROCEDURE dbo.p_count ( DM_p_max INT , DM_p_total OUT INT ) AS"), converted);
		assertTrue(converted.contains("SET DM_p_total = DM_p_total + DM_v_i;"), converted);
		assertTrue(converted.trim().endsWith("END; /"), converted);

		List<StorageTask> tasks = TaskFileRun.tasks(paths);
		StorageTask failed = tasks.stream().filter(t -> t.getTaskName().endsWith("broken.sql")).findFirst().get();
		assertEquals(TaskStatus.ERROR.ordinal(), failed.getTaskStatus());
		assertTrue(failed.getError().contains("LINE 1:7"), failed.getError());
		assertTrue(new File(paths.getConvertSqlFilePath("broken.sql")).exists() == false);
	}

	/**
	 * A MySQL procedure, function or trigger read from the database and converted for DM (as a
	 * transform or an estimate of objects does) loses its head, CREATE ... name, which DM's own head
	 * replaces, and keeps its parameters, its RETURN type and the trigger's timing and table.
	 */
	@Test
	void aMysqlRoutineConvertedForDmKeepsItsParametersAndTriggerTiming() {
		BaseSyntaxConvert convert = new com.norrolix.dts.plugin.mysql.dm7.convert.Converter().getSyntaxConvert();
		String procedure = convert.transformObject("CREATE DEFINER=`u`@`%` PROCEDURE `p`(IN pct INT, OUT done INT)\n"
				+ "BEGIN\n  SET done = pct;\nEND", null, null).replaceAll("\\s+", " ");
		assertTrue(procedure.contains("*/ ( pct IN INT , done OUT INT ) AS BEGIN"), procedure);
		String function = convert.transformObject("CREATE DEFINER=`u`@`%` FUNCTION `f`(cid INT) RETURNS decimal(10,2)\n"
				+ "BEGIN\n  RETURN cid;\nEND", null, null).replaceAll("\\s+", " ");
		assertTrue(function.contains("*/ (cid INT) RETURN decimal(10,2) AS BEGIN"), function);
		String trigger = convert.transformObject("CREATE OR REPLACE TRIGGER `s`.`t`\nBEFORE INSERT ON `s`.`ORDERS` FOR EACH ROW\n"
				+ "BEGIN\n  SET NEW.note = 'x';\nEND", null, null).replaceAll("\\s+", " ");
		assertTrue(trigger.contains("*/ BEFORE INSERT ON \"S\".\"ORDERS\" FOR EACH ROW BEGIN"), trigger);
	}
}
