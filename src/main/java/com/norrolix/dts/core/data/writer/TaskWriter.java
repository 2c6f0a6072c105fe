/*
 * Stores finished or failed storage tasks in a file queue and keeps a directory text file with one
 * "index position length" line per stored entry. Ordinary batches pass through the inherited flush
 * into doFlush. RetryTask objects built by addRetryTask are handled in flush by retryTaskWrite,
 * which writes the task back at its recorded index and position. On success it also lowers the
 * length of the directory line that covers that position.
 */
package com.norrolix.dts.core.data.writer;

import com.norrolix.common.util.FileUtil;
import com.norrolix.common.util.MiscUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.dts.core.cache.queue.DirectoryFileQueue;
import com.norrolix.dts.core.model.BaseLogData;
import com.norrolix.dts.core.model.MbbDataDirectory;
import com.norrolix.dts.core.model.StorageTask;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Queue;

/**
 * 完成/失败任务写入器，文件写入
 */
public class TaskWriter extends MbbWriter {

	/**
	 * Chooses the writer name, how doFlush stores a batch, and whether openFileAtEnd skips one
	 * object or one list.
	 */
	private boolean finish = true;

	/**
	 * When false, createWriter resumes writing after the entry named by the last directory line.
	 */
	private boolean newFile = true;

	public TaskWriter(String path, String directory, boolean finish, boolean newFile) {
		super(path, directory, finish ? "FINISH-TASK-WRITER" : "FAIL-TASK-WRITER");
		this.finish = finish;
		this.newFile = newFile;
	}

	@Override
	protected void init() {

	}

	@Override
	protected void createWriter() throws Exception {
		super.createWriter();
		if (!newFile) {
			openFileAtEnd();
		}
	}

	@Override
	protected void flush(Queue<Object> buffer) {
		if (buffer.size() == 0) {
			return;
		}
		// Only the first element is checked, so a buffer headed by a RetryTask is handled wholly
		// as retries; end markers are skipped and the buffer is cleared here instead of in the
		// inherited flush.
		if (buffer.element() instanceof RetryTask) {
			for (Object object : buffer) {
				if (((BaseLogData) object).isEnd()) {
					continue;
				}
				retryTaskWrite((RetryTask) object);
			}
			buffer.clear();
		} else {
			super.flush(buffer);
		}
	}

	@Override
	protected int[] doFlush(List<Object> objects) throws Exception {
		// The finish writer stores objects through the inherited path; the fail writer stores the
		// whole batch as one list and returns the position the file queue gives back.
		if (finish) {
			return super.doFlush(objects);
		} else {
			return fileQueue.putList(objects);
		}
	}

	/**
	 * Synchronized, so concurrent callers enqueue one at a time; on interruption the thread's flag
	 * is restored and the task is dropped.
	 */
	protected synchronized void addRetryTask(MbbDataDirectory taskDirectory, StorageTask task, boolean success) {
		try {
			queue.put(new RetryTask(taskDirectory, task, success));
		} catch (InterruptedException e) {
			e.printStackTrace();
			Thread.currentThread().interrupt();
		}
	}

	class RetryTask extends BaseLogData {
		private static final long serialVersionUID = -1735575638855836774L;

		private MbbDataDirectory taskDirectory;

		private StorageTask task;

		private boolean success;

		public RetryTask(MbbDataDirectory taskDirectory, StorageTask task, boolean success) {
			this.taskDirectory = taskDirectory;
			this.task = task;
			this.success = success;
		}

		public MbbDataDirectory getTaskDirectory() {
			return taskDirectory;
		}

		public StorageTask getStorageTask() {
			return task;
		}

		public boolean success() {
			return success;
		}

	}

	protected void retryTaskWrite(RetryTask task) {
		boolean success = task.success();
		try {
			if (fileQueue == null) {
				fileQueue = new DirectoryFileQueue<Object>(path);
			}

			MbbDataDirectory taskDirectory = task.getTaskDirectory();
			// Without a recorded position, a failed task is appended as a new entry and a
			// successful one needs nothing more.
			if (taskDirectory == null) {
				if (!success) {
					doWriteNewTask(task.getStorageTask());
				}
				return;
			}

			// Any exception returns before the directory file changes; the file queue is disposed
			// either way.
			fileQueue.openFile(task.getTaskDirectory().getIndex(), task.getTaskDirectory().getPosition());
			fileQueue.put(task.getStorageTask(), success);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		} finally {
			fileQueue.dispose();
		}

		if (success) {
			try {
				MbbDataDirectory taskDirectory = task.getTaskDirectory();
				List<String> lines = FileUtil.readLines(new File(directory));
				if (lines.size() == 0) {
					return;
				}

				StringBuilder sb = new StringBuilder();
				MbbDataDirectory oldTaskDirectory = buildTaskIdDirectory(lines.get(0));
				MbbDataDirectory thisTaskDirectory = null;
				// Looks for the line whose range holds the task: same index, position at or after
				// its start and before the next line's start. With lines "0 0 5" and "0 300 4" and
				// a task at index 0, position 120, the first line becomes "0 0 4" and the rest are
				// written back unchanged.
				for (int i = 1; i < lines.size(); i++) {
					thisTaskDirectory = buildTaskIdDirectory(lines.get(i));
					if (thisTaskDirectory == null) {
						continue;
					}
					if (taskDirectory.getIndex() == oldTaskDirectory.getIndex()
							&& taskDirectory.getPosition() >= oldTaskDirectory.getPosition()
							&& taskDirectory.getPosition() < thisTaskDirectory.getPosition()) {
						lines.remove(i - 1);
						lines.add(i - 1,
								oldTaskDirectory.getIndex() + " " + oldTaskDirectory.getPosition() + " " + (oldTaskDirectory.getLength() - 1));
						sb.append(lines.get(i - 1) + StringUtil.LINE_SEPARATOR);
						for (int j = i; j < lines.size(); j++) {
							sb.append(lines.get(j) + StringUtil.LINE_SEPARATOR);
						}
						FileUtil.writeText(new File(directory), sb.toString());
						return;
					} else {
						sb.append(lines.get(i - 1) + StringUtil.LINE_SEPARATOR);
						oldTaskDirectory = thisTaskDirectory;
					}
				}

				// The last line has no successor, so it covers every position from its start on
				// the same index.
				if (taskDirectory.getIndex() == oldTaskDirectory.getIndex()
						&& taskDirectory.getPosition() >= oldTaskDirectory.getPosition()) {
					sb.append(oldTaskDirectory.getIndex() + " " + oldTaskDirectory.getPosition() + " " + (oldTaskDirectory.getLength() - 1) + StringUtil.LINE_SEPARATOR);
				} else {
					sb.append(oldTaskDirectory.getIndex() + " " + oldTaskDirectory.getPosition() + " " + oldTaskDirectory.getLength() + StringUtil.LINE_SEPARATOR);
				}
				FileUtil.writeText(new File(directory), sb.toString());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				MiscUtil.close(directoryWriter);
			}
		}

	}

	private void doWriteNewTask(StorageTask storageTask) throws Exception {
		openFileAtEnd();
		int[] pos = null;
		pos = fileQueue.putList(Arrays.asList(new Object[] { storageTask }));
		String index = pos[0] + " " + pos[1] + " " + buffer.size() + SystemUtil.LINE_SEPARATOR;
		buffer.clear();
		directoryWriter.write(index);
		directoryWriter.flush();
	}

	/**
	 * An empty directory file leaves the queue where it is; otherwise skip or skipList must match
	 * how doFlush stored that last entry, so the next write lands after it.
	 */
	private void openFileAtEnd() throws Exception {
		File directoryFile = new File(directory);
		List<String> lines = FileUtil.readLines(directoryFile);
		if (lines.size() == 0) {
			return;
		}
		MbbDataDirectory taskDirectory = buildTaskIdDirectory(lines.get(lines.size() - 1));
		fileQueue.openWrite(taskDirectory.getIndex(), taskDirectory.getPosition());

		if (finish) {
			fileQueue.skip();
		} else {
			fileQueue.skipList();
		}
	}

	private MbbDataDirectory buildTaskIdDirectory(String cdcTaskIndex) {
		// Needs exactly three whitespace-separated tokens, else null; a leading space adds an
		// empty token and so also gives null. "2 4096 3" gives index 2, position 4096, length 3.
		String[] taskIndex = cdcTaskIndex.split("\\s+");
		if (taskIndex.length != 3) {
			return null;
		}
		MbbDataDirectory taskDirectory = new MbbDataDirectory();
		taskDirectory.setIndex(Integer.valueOf(taskIndex[0]));
		taskDirectory.setPosition(Integer.valueOf(taskIndex[1]));
		taskDirectory.setLength(Integer.valueOf(taskIndex[2]));
		return taskDirectory;
	}

	public void retry() {
		this.stop = true;
	}

}
