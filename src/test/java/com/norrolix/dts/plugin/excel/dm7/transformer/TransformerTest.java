/*
 * Writes a workbook whose first sheet is empty and whose second sheet holds one column header and
 * one value, then asks the Excel ==> DM transformer for its items. The empty sheet yields no item
 * and does not stop the scan of later sheets.
 */
package com.norrolix.dts.plugin.excel.dm7.transformer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norrolix.common.excel.ExcelHandlerFactory;
import com.norrolix.common.excel.ExcelWriter;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.ExcelTransformFile;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The tables an Excel ==> DM run offers for a workbook: one per sheet that has columns.
 */
class TransformerTest {

	@Test
	void sheetAfterAnEmptySheetIsATable(@TempDir Path dir) throws Exception {
		String file = dir.resolve("book.xlsx").toString();
		ExcelWriter writer = ExcelHandlerFactory.getExcelWriter(file, false);
		Object workbook = writer.createWorkbook(file);
		// NOTES gets no cells, so it has no columns and must yield no item.
		writer.createSheet(workbook, "NOTES", 0);
		Object sheet = writer.createSheet(workbook, "PEOPLE", 1);
		// The ID header gives PEOPLE its one column, and the cell below it holds a data value.
		writer.setCellValue(sheet, 0, 0, "ID", null);
		writer.setCellValue(sheet, 1, 0, "1", null);
		writer.write(workbook);
		writer.close(workbook);
		ExcelTransformFile excel = new ExcelTransformFile();
		excel.setDtsFileFullPath(file, true);

		List<BaseItem> items = new Transformer().createItem(excel);
		// Exactly one item, and it is the sheet that comes after the empty one.
		assertEquals(1, items.size());
		assertEquals("PEOPLE", items.get(0).getSourceObject().getName());
	}
}
