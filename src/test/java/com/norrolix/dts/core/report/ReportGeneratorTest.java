/*
 * Tests of ReportGenerator. One test checks the error module's columns against a single error row.
 * Two tests push one table through doExportEstimateTransformObjects with filters on column types
 * and on indexes, and check which filter files get written. exportOneTable wraps the TableInfo in
 * an estimate item for S1.T1 and feeds it to the export as one batch from a Producer.
 */
package com.norrolix.dts.core.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrolix.dts.core.model.ItemType;
import com.norrolix.dts.core.model.StorageTask;
import com.norrolix.dts.core.model.TransformObject;
import com.norrolix.dts.core.model.estimate.EstimateItem;
import com.norrolix.dts.core.model.estimate.EstimateStatistic;
import com.norrolix.dts.core.model.estimate.EstimateTableInfoFilter;
import com.norrolix.dts.core.model.estimate.EstimateTableInfoType;
import com.norrolix.dts.core.model.estimate.TableInfo;
import com.norrolix.dts.core.mutithread.Producer;

import com.norrolix.dts.core.report.module.ReportDetailData;
import com.norrolix.dts.core.report.module.ReportTabBoxTableModule;
import com.norrolix.dts.core.report.module.ReportTableColumn;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class ReportGeneratorTest {

	@Test
	public void errorModuleBindsOneColumnPerErrorRowCellAndLeavesTheTaskListUntitled() {
		ReportDetailData detail = new ReportDetailData();
		// One row of four cells: a code, a count, a message and a comma-separated table list.
		List<Object[]> errors = Collections.singletonList(new Object[] { "-2106", 3, "invalid identifier", "T1,T2,T3" });
		detail.setErrorDatas(errors);

		ReportTabBoxTableModule module = ReportGenerator.getReportErrorModule(detail);

		assertEquals("ErrorReason", module.getId());
		// a tab box table with the view-detail button
		assertEquals(3, module.getType());
		// The module holds the very list that was passed in, not a copy.
		assertSame(errors, module.getTableDatas());
		List<ReportTableColumn> columns = module.getTableColumns();
		assertEquals(4, columns.size());
		// Column fields are named field plus the column index, matching the cell positions in each
		// row.
		for (int i = 0; i < columns.size(); i++) {
			assertEquals("field" + i, columns.get(i).getField());
		}
		// The message column has a title and takes 75% of the width, and the count column is
		// right-aligned.
		assertNotNull(columns.get(2).getTitle());
		assertEquals("75%", columns.get(2).getWidth());
		assertEquals("-right", columns.get(1).getStyle());
		// The table list column has neither a title nor a width.
		assertNull(columns.get(3).getTitle());
		assertNull(columns.get(3).getWidth());
	}

	/** Exports one table S1.T1 of the given info through the filters into dir. */
	private static void exportOneTable(File dir, TableInfo tableInfo, List<EstimateTableInfoFilter> filters) throws Exception {
		EstimateItem item = new EstimateItem();
		item.setSourceSchema("S1");
		item.setSourceObject(TransformObject.create(ItemType.TABLE, "S1", "T1"));
		item.setItemType(ItemType.TABLE);
		// An empty statistic is enough; the filters read only the TableInfo.
		item.setEstimateStatistic(new EstimateStatistic());
		item.setTableInfo(tableInfo);
		StorageTask task = new StorageTask();
		task.setItem(item);

		// The producer puts a single batch holding the one task; getEnd returns a new empty list
		// on each call.
		ReportGenerator.doExportEstimateTransformObjects(dir, filters, new Producer<List<StorageTask>>() {
			@Override
			public void produce(int no, BlockingQueue<List<StorageTask>> buf) throws Exception {
				buf.put(new ArrayList<StorageTask>(Collections.singletonList(task)));
			}

			@Override
			public List<StorageTask> getEnd() {
				return new ArrayList<StorageTask>();
			}
		});
	}

	@Test
	public void longColumnFilterSkipsATableWithOnlyLobColumns(@TempDir File dir) throws Exception {
		TableInfo tableInfo = new TableInfo();
		// Only the LOB flag is set, so the table has LOB columns but no long ones.
		tableInfo.setColumnLob(true);
		List<EstimateTableInfoFilter> filters = new ArrayList<EstimateTableInfoFilter>();
		// One filter per column type, each writing to a file named column followed by that type.
		for (int columnType : new int[] { EstimateTableInfoType.TABLE_COLUMN_LONG, EstimateTableInfoType.TABLE_COLUMN_LOB }) {
			EstimateTableInfoFilter filter = new EstimateTableInfoFilter();
			filter.setFileName("column" + columnType);
			filter.setUseColumn(true);
			filter.setColumnTypeList(Collections.singletonList(columnType));
			filters.add(filter);
		}

		exportOneTable(dir, tableInfo, filters);

		// A filter's file appears only when the table matches it: the LOB file exists and the
		// long-column file does not.
		assertFalse(new File(dir, "column" + EstimateTableInfoType.TABLE_COLUMN_LONG + ".txt").exists());
		assertTrue(new File(dir, "column" + EstimateTableInfoType.TABLE_COLUMN_LOB + ".txt").exists());
	}

	@Test
	public void noIndexFilterSkipsATableWithAnIndex(@TempDir File dir) throws Exception {
		TableInfo tableInfo = new TableInfo();
		// The table has one index while the filter asks for tables without one, so nothing is
		// written.
		tableInfo.setIndexCount(1);
		EstimateTableInfoFilter filter = new EstimateTableInfoFilter();
		filter.setFileName("noIndex");
		filter.setUseIndex(true);
		filter.setHasIndex(false);

		exportOneTable(dir, tableInfo, Collections.singletonList(filter));

		assertFalse(new File(dir, "noIndex.txt").exists());
	}
}
