/*
 * Sends the import tasks to the executor in order while keeping a table cursor on the XML source
 * file in step with them. Containers and groups are unpacked into single tasks. A task is skipped
 * if it is already in processedTasks, and held back while any task it depends on is unfinished. It
 * is cancelled if one of those tasks was cancelled or failed. The shared processedTasks list, the
 * canceled flag and the file's cursor (getNextSchema, getNextTable, nextTable) carry state between
 * passes and between tasks.
 */
package com.norrolix.dts.plugin.xml.dm7.task;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.task.ITask;
import com.norrolix.common.task.TaskStatus;
import com.norrolix.dts.core.model.Table;
import com.norrolix.dts.core.model.TransformItem;
import com.norrolix.dts.core.model.XMLTransformFile;
import com.norrolix.dts.core.transformer.BaseExecutor;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.dts.core.transformer.TransformerMetaData;
import com.norrolix.dts.plugin.support.task.BaseTaskDispatcher;
import com.norrolix.dts.plugin.support.task.TaskContainer;
import com.norrolix.dts.plugin.support.task.TaskGroup;
import com.norrolix.dts.plugin.support.task.TaskType;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class XMLTaskDispatcher extends BaseTaskDispatcher {

	public XMLTaskDispatcher(IPluginer pluginer, BaseExecutor executor) {
		super(pluginer, executor);
	}

	@Override
	protected void doDispatchTasks(List<ITask> taskContainers, List<ITask> processedTasks) throws Exception {
		// Only the first source file is read, and it must be an XMLTransformFile or the cast
		// throws ClassCastException.
		XMLTransformFile xmlFile = (XMLTransformFile) ((TransformerMetaData) transformer.getMetaData()).getSourceFiles()[0];
		Table[] unselectedTables = xmlFile.getUnselectedTables();
		String[] unselectedSchemas = xmlFile.getUnselectedSchemas();

		for (ITask taskContainer : taskContainers) {
			List<ITask> runTasks = new ArrayList<ITask>();
			// 判断是不是TaskContainer
			if (taskContainer instanceof TaskContainer) {
				TaskContainer tc = (TaskContainer) taskContainer;
				// A TaskContainer is expanded into its child tasks; any other task is dispatched
				// on its own.
				runTasks.addAll(tc.getTasks());
			} else {
				runTasks.add(taskContainer);
			}
			for (ITask t : runTasks) {
				if (canceled) {
					break;
				}
				List<ITask> tasks = null;
				if (t instanceof TaskGroup) {
					tasks = ((TaskGroup) t).getTasks();
				} else {
					tasks = new ArrayList<ITask>();
					tasks.add(t);
				}
				for (ITask task : tasks) {
					if (canceled) {
						break;
					}
					// 是否有依赖任务
					boolean canBeRun = true;
					// 排除已经执行过的任务
					if (processedTasks.contains(task)) {
						// Tasks that were sent or cancelled in an earlier pass are skipped, so
						// none is sent twice.
						continue;
					}
					// 16: 复制数据任务
					if (task.getTaskType() == TaskType.COPY_DATA) {
						// 跳过未选择的模式和表，定位到下张表
						for (String unselectedSchema : unselectedSchemas) {
							// Each unselected schema that equals the cursor's schema moves the
							// cursor on by one table, and each matching unselected table does the
							// same.
							if (unselectedSchema.equals(xmlFile.getNextSchema())) {
								xmlFile.nextTable();
							}
						}
						for (Table unselectedTable : unselectedTables) {
							if (unselectedTable.getSchemaName().equals(xmlFile.getNextSchema()) && unselectedTable.getName().equals(xmlFile.getNextTable())) {
								xmlFile.nextTable();
							}
						}
						CopyDataTask copyDataTask = (CopyDataTask) task;
						copyDataTask.setSaveLobInSeperateFile(xmlFile.isSaveLobInSeperateFile());
						TransformItem item = (TransformItem) copyDataTask.getItem();
						Table sourceTable = item.getSourceTable();
						// An ordered task goes ahead only when its source table is the cursor's
						// table. For example, with the cursor at S.B, a task for S.A moves on to
						// the next task. Unordered tasks always go ahead.
						if (sourceTable.getSchemaName().equals(xmlFile.getNextSchema()) && sourceTable.getName().equals(xmlFile.getNextTable()) || !copyDataTask.isOrder()) {
							if (copyDataTask.isOrder()) {
								// 如果是按照顺序导出，则应该从主文件头获得数据文件名
								copyDataTask.setDataFile(xmlFile.getDataFile());
							}
						} else {
							continue;
						}
					}
					for (ITask dependentTask : task.getDependentTasks()) {
						if (dependentTask.getTaskStatus() != TaskStatus.FINISHED) {
							canBeRun = false;
							if (dependentTask.getTaskStatus() == TaskStatus.CANCELED || dependentTask.getTaskStatus() == TaskStatus.ERROR) {// 依赖的Task已经被取消或错误，则自身也要被取消掉
								task.cancel(MessageFormat.format(Messages.getMessage("resulttable.tableitem.cancelDesc"), dependentTask.getTaskName()));
								// Recording the cancelled task as processed stops later passes
								// from returning to it.
								processedTasks.add(task);
								break;
							}
						}
					}

					// 如果是按顺序导入则需要重新取下一个要导入的表信息
					if (task.getTaskType() == TaskType.COPY_DATA) {
						CopyDataTask copyDataTask = (CopyDataTask) task;
						// A blocked ordered task that is still WAITING has its order flag cleared,
						// so a later pass no longer needs the cursor to match it. In both cases
						// the cursor moves past its table.
						if (!canBeRun && copyDataTask.isOrder()) {
							// 任务在等待时
							if (copyDataTask.getTaskStatus() == TaskStatus.WAITING) {
								copyDataTask.setOrder(false);
							}
							// 定位到下一张表
							xmlFile.nextTable();
						}
					}
					if (canBeRun) {// 没有依赖Task的Task
						processedTasks.add(task);
						// 需要根据是否取消判断
						if (!canceled) {
							// Each runnable task is prepared and then sent on its own, in the
							// order it was dispatched.
							prepareSendTasks(Arrays.asList(task));
							sendTasks(Arrays.asList(task));
						}
					}
				}
			}
		}
	}
}
