/*
 * Builds the items and tasks of an Excel export so that, when all tables go into one file, a
 * shared workbook is created before any data is copied and is saved only after every other task.
 * createItems first dispatches an extra file item carrying the create and save strategies, then
 * lets the base class create the table items. doCreateTasks takes the first SaveExcelWorkbookTask
 * out of its item's list, keeps it in saveTask and makes it depend on each other task it sees.
 * createItems adds that held task once, after all items are done.
 */
package com.norrolix.dts.plugin.dm7.excel.task;

import com.norrolix.common.task.ITask;
import com.norrolix.dts.core.data.reader.FailTaskReader;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.ExcelTransformFile;
import com.norrolix.dts.core.model.ObjectStrategyConfigs;
import com.norrolix.dts.core.transformer.BaseExecutor;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.dts.core.transformer.TransformerMetaData;
import com.norrolix.dts.plugin.support.task.BaseAnalyzeTransformTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AnalyzeTransformTask extends BaseAnalyzeTransformTask {
	/**
	 * Held-back save task, shared across doCreateTasks calls; null until the first
	 * SaveExcelWorkbookTask appears.
	 */
	private ITask saveTask = null;

	public AnalyzeTransformTask(IPluginer pluginer, BaseExecutor executor) {
		super(pluginer, executor);
	}

	public AnalyzeTransformTask(IPluginer pluginer, BaseExecutor executor, List<Long> selectedList, FailTaskReader taskReader, Map<Long, String> sqlMap, Boolean onlyRedoErrorData) {
		super(pluginer, executor, selectedList, taskReader, sqlMap, onlyRedoErrorData);
	}

	@Override
	protected void createItems() throws Throwable {
		// Redo runs build only redo items and skip the shared-file item.
		if (retry) {
			doCreateRedoItems();
			return;
		}

		TransformerMetaData transMetaData = (TransformerMetaData) transformer.getMetaData();
		// 所有表生成到一个文件时，需要新建一个excel文件。
		if (((ExcelTransformFile) transMetaData.getDestFile()).isOne()) {
			BaseItem item = new BaseItem();
			item.addStrategy(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.createFile, true));
			item.addStrategy(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.saveFile, true));
			total++;
			total++;
			List<BaseItem> items = new ArrayList<BaseItem>();
			items.add(item);
			dispatchItem(items);
		}
		try {
			super.createItems();
		} finally {
			if (saveTask != null) {
				List<ITask> tasks = new ArrayList<ITask>();
				tasks.add(saveTask);
				addTasks(tasks);
			}

		}
	}

	@Override
	protected List<ITask> doCreateTasks(BaseItem item) throws Throwable {
		List<ITask> tasks = super.doCreateTasks(item);
		if (tasks == null) {
			return tasks;
		}

		// Only the first save task found is held back; later ones stay in their own list and are
		// skipped as dependencies.
		if (saveTask == null) {
			for (ITask task : tasks) {
				if (task instanceof SaveExcelWorkbookTask) {
					saveTask = task;
					break;
				}
			}
			// 存储excel文件的任务从本单元的任务中去掉，所有单元创建完毕后再统一加入
			if (saveTask != null) {
				tasks.remove(saveTask);
			}

		}

		if (saveTask != null) {
			for (ITask task : tasks) {
				// 存储文件的任务依靠其他任务，所有的数据传输完毕以后才存储excel文件。
				if (task instanceof SaveExcelWorkbookTask) {
					continue;
				}
				saveTask.addDependentTask(task);
			}
			return tasks;
		} else {
			return tasks;
		}

	}
}
