package com.norrolix.dts.plugin.dm7.csv;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norrolix.dts.Globals;
import com.norrolix.dts.TaskFileRun;
import com.norrolix.dts.agent.DmCsvTask;
import com.norrolix.dts.core.model.TransformFile;
import com.norrolix.dts.core.model.TransformItem;
import com.norrolix.dts.core.transformer.TransformerMetaData;
import com.norrolix.dts.plugin.dm7.csv.transformer.Transformer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A DM ==> CSV task saved from its pages and run from the file, as the headless start and an agent
 * run it: the table goes to the full path its target names, under that name, with the null value of
 * the Files page.
 */
class SavedCsvTaskTest {

	@TempDir
	Path dir;

	private final String dmDir = System.getProperty("dm.standin.dir");

	@AfterEach
	void restoreStandIn() {
		System.setProperty("dm.standin.dir", dmDir == null ? "" : dmDir);
	}

	@Test
	void savedTaskWritesItsTargetWithItsNullValue() throws Throwable {
		System.setProperty("dm.standin.dir", dir.resolve("dm").toString());
		DmCsvTask.createTable();
		Transformer transformer = DmCsvTask.task(dir.toFile());
		TransformerMetaData metaData = (TransformerMetaData) transformer.getMetaData();
		metaData.getDestFile().setNullString("(null)");
		Path csv = dir.resolve("out").resolve("items.csv");
		TransformFile target = Globals.createTransformFile(transformer.getDestType());
		target.setDtsFileName(csv.toString());
		((TransformItem) metaData.getItems().get(1)).setTransformFile(target);

		TaskFileRun.run(transformer, dir.toFile(), "Source", "Destination", "Config", "Mode", "Object");
		List<String> lines = Files.readAllLines(csv, StandardCharsets.UTF_8);
		assertEquals(4, lines.size());
		assertEquals("\"2\",\"Bo\",\"(null)\"", lines.get(2));
	}
}
