package com.norrolix.dts.plugin.dm7.excel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrolix.dts.TaskFileRun;
import com.norrolix.dts.agent.DmCsvTask;
import com.norrolix.dts.core.model.ExcelTransformFile;
import com.norrolix.dts.core.transformer.TransformerMetaData;
import com.norrolix.dts.plugin.dm7.excel.transformer.Transformer;

import java.io.File;
import java.nio.file.Path;

import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A DM ==> Excel task saved with ".xlsx" and one file per table, run from the file as the headless
 * start runs it: each table goes to an .xlsx workbook.
 */
class SavedExcelTaskTest {

	@Test
	void xlsxOneFilePerTableWritesXlsxWorkbooks(@TempDir Path dir) throws Throwable {
		String dmDir = System.getProperty("dm.standin.dir");
		System.setProperty("dm.standin.dir", dir.resolve("dm").toString());
		try {
			DmCsvTask.createTable();
			// the source and the objects (AGT.ITEMS, three rows) as the DM ==> CSV task has them
			TransformerMetaData csvTask = (TransformerMetaData) DmCsvTask.task(dir.toFile()).getMetaData();
			Transformer transformer = new Transformer();
			TransformerMetaData metaData = (TransformerMetaData) transformer.getMetaData();
			metaData.setSourceSession(csvTask.getSourceSession());
			metaData.setTransformMode(csvTask.getTransformMode());
			metaData.setItems(csvTask.getItems());
			ExcelTransformFile excel = new ExcelTransformFile();
			excel.setOne(false);
			excel.setSuffix(ExcelTransformFile.SUFFIX_XLSX);
			metaData.setDestFile(excel);

			String runDir = TaskFileRun.run(transformer, dir.toFile(), "Source", "Destination", "Config", "Mode", "Object").getBaseDir();
			try (Workbook workbook = WorkbookFactory.create(new File(runDir, "destfile/AGT/ITEMS.xlsx"))) {
				assertTrue(workbook instanceof XSSFWorkbook);
				assertEquals(3, workbook.getSheet("ITEMS").getLastRowNum());
			}
		} finally {
			System.setProperty("dm.standin.dir", dmDir == null ? "" : dmDir);
		}
	}
}
