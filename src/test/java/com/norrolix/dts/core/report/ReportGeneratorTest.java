package com.norrolix.dts.core.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.norrolix.dts.core.report.module.ReportDetailData;
import com.norrolix.dts.core.report.module.ReportTabBoxTableModule;
import com.norrolix.dts.core.report.module.ReportTableColumn;

import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

public class ReportGeneratorTest {

	@Test
	public void errorModuleBindsOneColumnPerErrorRowCellAndLeavesTheTaskListUntitled() {
		ReportDetailData detail = new ReportDetailData();
		List<Object[]> errors = Collections.singletonList(new Object[] { "-2106", 3, "invalid identifier", "T1,T2,T3" });
		detail.setErrorDatas(errors);

		ReportTabBoxTableModule module = ReportGenerator.getReportErrorModule(detail);

		assertEquals("ErrorReason", module.getId());
		// a tab box table with the view-detail button
		assertEquals(3, module.getType());
		assertSame(errors, module.getTableDatas());
		List<ReportTableColumn> columns = module.getTableColumns();
		assertEquals(4, columns.size());
		for (int i = 0; i < columns.size(); i++) {
			assertEquals("field" + i, columns.get(i).getField());
		}
		assertNotNull(columns.get(2).getTitle());
		assertEquals("75%", columns.get(2).getWidth());
		assertEquals("-right", columns.get(1).getStyle());
		assertNull(columns.get(3).getTitle());
		assertNull(columns.get(3).getWidth());
	}
}
