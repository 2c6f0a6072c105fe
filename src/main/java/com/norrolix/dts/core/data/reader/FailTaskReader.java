/*
 * Pages through failed StorageTask records kept in a DirectoryFileQueue at filePath, using the
 * inherited directoryMap, total and idList. Keys of directoryMap are 1-based numbers of each
 * block's first record, and each block holds a file index, a position and a length. Unfiltered
 * paging seeks straight to the needed blocks, while filtered paging scans the whole queue. Record
 * ids handed on are 0-based queue positions, and selected ids map back through the blocks to
 * single records.
 */
package com.norrolix.dts.core.data.reader;

import com.norrolix.dts.core.cache.queue.DirectoryFileQueue;
import com.norrolix.dts.core.model.BaseFilter;
import com.norrolix.dts.core.model.MbbDataDirectory;
import com.norrolix.dts.core.model.StorageTask;
import com.norrolix.dts.core.transformer.Paths;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.BiFunction;

/**
 * 失败任务待处理
 *
 */
public class FailTaskReader extends TaskReader {
	public FailTaskReader(Paths paths) {
		this(paths.getFailTaskDirectoryPath(), paths.getFailTaskPath());
	}

	FailTaskReader(String directory, String path) {
		super(directory, path);
	}

	/**
	 * With isStart set, beginNum is a 1-based record number; otherwise it is a page number, so
	 * beginNum 3 with pageSize 20 gives start 41. idList is refilled with every id from 0 to total
	 * - 1.
	 */
	@Override
	protected List<StorageTask> readMbbDatas(long beginNum, long pageSize, boolean isStart) {
		idList.clear();//清空缓存
		
		List<StorageTask> taskList = new ArrayList<StorageTask>();
		long start = 1;
		buildIndex();//构建缓存索引
		if (isStart) {
			start = beginNum;
		} else {
			if (beginNum > 1)
				start += (beginNum - 1) * pageSize;
		}

		//构建页面主键
		for (long i = 0; i < total; i++) {
			idList.add(i);
		}

		if (start > total)
			return taskList;

		boolean startRead = false;
		DirectoryFileQueue<StorageTask> fileQueue = null;
		long begin;
		long id = 0;
		try {
			fileQueue = new DirectoryFileQueue<>(filePath);

			for (Long key : directoryMap.keySet()) {
				begin = key;
				if (taskList.size() == pageSize)
					break;

				if (directoryMap.get(begin).getLength() <= 0)
					continue;

				MbbDataDirectory directory = directoryMap.get(begin);
				// Later blocks are read whole, and the queue is reopened only if it is not at the
				// block's position. The block that would overflow the page is cut to the remaining
				// gap.
				if (startRead) {
					if (fileQueue.getIndex() != directory.getIndex() || fileQueue.getPosition() != directory.getPosition()) {
						fileQueue.dispose();
						fileQueue.openRead(directory.getIndex(), directory.getPosition());
					}
					List<StorageTask> tasks = fileQueue.takeList();
					if (tasks.size() + taskList.size() <= pageSize) {
						for (StorageTask task : tasks) {
							processReadMbbData(id++, task);
						}
						taskList.addAll(tasks);
						tasks.clear();
					} else {
						long gap = pageSize - taskList.size();
						int i = 0;
						while (i < gap) {
							processReadMbbData(id++, tasks.get(i));
							taskList.add(tasks.get(i));
							i++;
						}
						tasks.clear();
						break;
					}
				} else if (begin + directory.getLength() - 1 < start) {
					id += directory.getLength();
					continue;
				} else {
					fileQueue.openRead(directory.getIndex(), directory.getPosition());
					List<StorageTask> tasks = fileQueue.takeList();
					id += (start - begin);

					for (int i = (int) (start - begin); i < tasks.size() && taskList.size() < pageSize; i++) {
						processReadMbbData(id++, tasks.get(i));
						taskList.add(tasks.get(i));
					}

					startRead = true;

					tasks.clear();
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		} finally {
			if (fileQueue != null)
				fileQueue.dispose();
		}

		return taskList;
	}

	/**
	 * An empty filter with a positive pageSize goes to readMbbDatas. Otherwise every record is
	 * scanned: id counts all of them and count only unfiltered ones. The page is unfiltered
	 * records start to start + pageSize - 1 (curPage 2, pageSize 20 gives 20 to 39), and pageSize
	 * of 0 or less returns them all. total and idList cover every unfiltered record.
	 */
	@Override
	protected List<StorageTask> readFilterMbbDatas(long curPage, long pageSize, BaseFilter filter, boolean isStart) {
		if (filter == null || filter.isEmpty()) {
			if (pageSize > 0)
				return readMbbDatas(curPage, pageSize, isStart);
		}

		buildIndex();//构建缓存索引
		idList.clear();//清空缓存

		List<StorageTask> taskList = new ArrayList<StorageTask>();
		int start = 0;
		if (isStart) {
			start = (int) curPage - 1;
		} else if (curPage > 1)
			start += (curPage - 1) * pageSize;

		long count = 0;
		long id = 0;
		DirectoryFileQueue<StorageTask> fileQueue = null;

		try {
			List<StorageTask> tasks = null;
			fileQueue = new DirectoryFileQueue<>(filePath);
			tasks = fileQueue.takeList();
			while (tasks != null) {
				if (tasks.size() == 0) {
					tasks = fileQueue.takeList();
					continue;
				}
				for (StorageTask task : tasks) {
					if (filter != null && filter.isFiltered(task)) {
						task = null;//清空内存
					} else {
						if (pageSize > 0) {
							if (count >= start && count < (start + pageSize)) {
								processReadMbbData(id, task);
								taskList.add(task);
								count++;
							} else {
								count++;
								task = null;//清空内存
							}
						} else {
							processReadMbbData(id, task);
							taskList.add(task);
							count++;
						}

						idList.add(id);
					}
					id++;
				}
				tasks.clear();//清空内存
				tasks = fileQueue.takeList();
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		} finally {
			if (fileQueue != null)
				fileQueue.dispose();
		}
		total = count;

		return taskList;
	}

	/**
	 * The callback's result does not stop the loop, and the task may be null if reading it fails.
	 */
	@Override
	public void traverseDatas(List<Long> selectList, BiFunction<MbbDataDirectory, StorageTask, Boolean> fun) {
		List<MbbDataDirectory> taskDirectories = readSelectedTasks(selectList);
		StorageTask storageTask;
		for (MbbDataDirectory taskDirectory : taskDirectories) {
			storageTask = getTask(taskDirectory);
			fun.apply(taskDirectory, storageTask);
		}
	}

	/**
	 * Selected ids are 0-based, so each is shifted by one to match the block keys, and the
	 * record's own index and position are read at its offset. An id inside no block adds no entry.
	 */
	protected List<MbbDataDirectory> readSelectedTasks(List<Long> selectedList) {
		List<MbbDataDirectory> taskDirectoryList = new ArrayList<>();
		DirectoryFileQueue<StorageTask> fileQueue = null;
		try {
			fileQueue = new DirectoryFileQueue<>(filePath);
			buildIndex();
			for (Long selected : selectedList) {
				long id = selected + 1;
				for (long begin : directoryMap.keySet()) {
					if (begin <= id && id < begin + directoryMap.get(begin).getLength()) {
						fileQueue.openRead(directoryMap.get(begin).getIndex(), directoryMap.get(begin).getPosition());
						long gap = id - begin;
						int[] position = fileQueue.getPosition((int) gap);
						fileQueue.dispose();
						MbbDataDirectory taskDirectory = new MbbDataDirectory();
						taskDirectory.setIndex(position[0]);
						taskDirectory.setPosition(position[1]);
						taskDirectory.setLength(1);
						taskDirectory.setId(id - 1);
						taskDirectoryList.add(taskDirectory);
						break;
					}
				}
			}
			return taskDirectoryList;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		} finally {
			if (fileQueue != null)
				fileQueue.dispose();
		}
	}

	/**
	 * On failure the exception is printed and null is returned.
	 */
	protected StorageTask getTask(MbbDataDirectory taskDirectory) {
		DirectoryFileQueue<StorageTask> fileQueue = null;
		try {
			fileQueue = new DirectoryFileQueue<>(filePath);
			fileQueue.openRead(taskDirectory.getIndex(), taskDirectory.getPosition());
			return fileQueue.takeItem();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fileQueue != null)
				fileQueue.dispose();
		}
		return null;
	}
}
