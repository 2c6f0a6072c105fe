/*
 * Writes compare differences into Excel sheets as DataReader passes records to readData one at a
 * time. Differing pairs, source-only rows and destination-only rows each go to their own sheet.
 * Each sheet is created on first need and numbered in the order its kind first appears, so a kind
 * that never occurs gets no sheet. Records of any other type are ignored.
 */
package com.norrolix.dts.core.log.data;

import com.norrolix.common.excel.ExcelWriter;
import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.BaseLogData;
import com.norrolix.dts.core.model.compare.CompareDiff;
import com.norrolix.dts.core.model.compare.CompareObject;
import com.norrolix.dts.core.transformer.compare.BaseComparator;

class CompareExportDataCallback implements DataReader.DataCallback {
	/**
	 * Position for the next sheet, advanced each time one is created.
	 */
	private int sheetIndex = 0;
	private Object diffSheet = null;
	private Object onlySourceSheet = null;
	private Object onlyDestSheet = null;
	/**
	 * Row counters start at 1 because createNewSheet puts the header in row 0.
	 */
	private int diffRow = 1;
	private int onlySourceRow = 1;
	private int onlyDestRow = 1;
	private ExcelWriter writer = null;
	private Object workbook;
	private BaseItem item;
	private BaseComparator comparator;

	public CompareExportDataCallback(BaseComparator comparator, BaseItem item, ExcelWriter writer, Object workbook) {
		this.writer = writer;
		this.workbook = workbook;
		this.comparator = comparator;
		this.item = item;
	}

	@Override
	public void readData(BaseLogData data) throws Throwable {
		try {
			CompareDiff diff = (CompareDiff) data;
			CompareObject source = diff.getSourceDetail() == null ? null : diff.getSourceDetail();
			CompareObject dest = diff.getDestDetail() == null ? null : diff.getDestDetail();
			String sourceData = source == null ? null : source.getDisplayValue();
			String destData = dest == null ? null : dest.getDisplayValue();
			// 类型: 0 仅源端, 1 不同, 2 仅目的端
			if (diff.getType() == CompareDiff.DIFF_TYPE_DIFF) {
				// Rows past index 65535 are silently dropped, so each sheet holds at most 65535
				// data rows below its header.
				if (diffRow > 65535) {
					return;
				}
				if (diffSheet == null) {
					diffSheet = createNewSheet(writer, workbook, sheetIndex++, "_diff", new String[] {
							Messages.getMessage("dts.dialog.CompareResultDialog.table.diffdata.source"),
							Messages.getMessage("dts.dialog.CompareResultDialog.table.diffdata.dest") });
				}
				writer.setCellValue(diffSheet, diffRow, 0, sourceData, null);
				writer.setCellValue(diffSheet, diffRow, 1, destData, null);
				diffRow++;
			} else if (diff.getType() == CompareDiff.DIFF_TYPE_LEFT) {
				if (onlySourceRow > 65535) {
					return;
				}
				if (onlySourceSheet == null) {
					onlySourceSheet = createNewSheet(writer, workbook, sheetIndex++, "_only_source",
							new String[] { Messages.getMessage("dts.dialog.CompareResultDialog.table.diffdata.source") });
				}
				writer.setCellValue(onlySourceSheet, onlySourceRow, 0, sourceData, null);
				onlySourceRow++;
			} else if (diff.getType() == CompareDiff.DIFF_TYPE_RIGHT) {
				if (onlyDestRow > 65535) {
					return;
				}
				if (onlyDestSheet == null) {
					onlyDestSheet = createNewSheet(writer, workbook, sheetIndex++, "_only_dest",
							new String[] { Messages.getMessage("dts.dialog.CompareResultDialog.table.diffdata.dest") });
				}
				writer.setCellValue(onlyDestSheet, onlyDestRow, 0, destData, null);
				onlyDestRow++;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The sheet is named after the item's source table plus a suffix such as _diff. The second
	 * column gets a width only when there are two headers.
	 */
	private Object createNewSheet(ExcelWriter writer, Object workbook, int sheetIndex, String sheetNamePost,
			String[] headers) {
		Object sheet = writer.createSheet(workbook, item.getSourceTable().getName() + sheetNamePost, sheetIndex);
		writer.setColumnWidth(sheet, 0, 100 * 256);
		if (headers.length > 1) {
			writer.setColumnWidth(sheet, 1, 100 * 256);
		}
		int row = 0;
		for (int i = 0; i < headers.length; i++) {
			writer.setCellValue(sheet, row, i, headers[i], null);
		}
		return sheet;
	}
}
