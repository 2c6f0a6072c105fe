/*
 * Stores four failed tasks through MultiTaskWriter, waits until the fail directory holds data, and
 * then reads one filtered page back with FailTaskReader. The reader is given the same fail
 * directory and fail file paths the writer used.
 */
package com.norrolix.dts.core.data.reader;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norrolix.common.task.TaskStatus;
import com.norrolix.dts.core.data.writer.MultiTaskWriter;
import com.norrolix.dts.core.model.StorageTask;
import com.norrolix.dts.core.model.TaskFilter;

import java.io.File;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The failed tasks a run stored, read page by page as the task lists of the wizard and the
 * workbench read them.
 */
class FailTaskReaderTest {

	@TempDir
	Path dir;

	@Test
	void theSecondPageOfFilteredFailedTasksHoldsTheTasksAfterTheFirst() throws Exception {
		File failDirectory = dir.resolve("fail_task_directory").toFile();
		// The writer takes the finish directory, the success file, the fail directory and the fail
		// file; the test reads back only the fail pair.
		MultiTaskWriter writer = new MultiTaskWriter(dir.resolve("finish_task_directory").toString(),
				dir.resolve("success_task").toString(), failDirectory.getPath(), dir.resolve("fail_task").toString(), true);
		for (String name : new String[] { "Create procedure P1", "Copy data of T1", "Create procedure P2", "Create procedure P3" }) {
			StorageTask task = new StorageTask();
			task.setTaskName(name);
			task.setTaskStatus(TaskStatus.ERROR.ordinal());
			// Three task names contain procedure, and the copy task sits between the first and
			// second of them.
			writer.writeFailTask(task);
		}
		// writeEnd is followed by polling every 100 ms until the fail directory's length is
		// non-zero or 30 seconds pass. A timeout does not fail the test here; the read below does.
		writer.writeEnd();
		long end = System.currentTimeMillis() + 30000;
		while (failDirectory.length() == 0 && System.currentTimeMillis() < end) {
			Thread.sleep(100);
		}

		TaskFilter filter = new TaskFilter();
		filter.setTaskName("procedure");
		// page 2 of size 2 starts at the third matching task
		List<StorageTask> page = new FailTaskReader(failDirectory.getPath(), dir.resolve("fail_task").toString()).readRangeDatas(3, 2, filter);
		// The matches are P1, P2 and P3, with the T1 copy filtered out, so a page of two that
		// starts at the third match holds only P3.
		assertEquals(1, page.size());
		assertEquals("Create procedure P3", page.get(0).getTaskName());
	}
}
