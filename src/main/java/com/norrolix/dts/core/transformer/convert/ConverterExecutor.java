/*
 * Runs conversion tasks and keeps the plugin summary counters in step with task lifecycle events.
 * Each event adds 1 to a counter keyed by task type and a status slot. Preparation and
 * analysis-task creation use slot -1; start, end, cancel and failure use the matching TaskStatus
 * ordinal. Updates from convert tasks are also logged. Analysis tasks are created without
 * dependencies.
 */
package com.norrolix.dts.core.transformer.convert;

import com.norrolix.common.task.ITask;
import com.norrolix.common.task.TaskEvent;
import com.norrolix.common.task.TaskStatus;
import com.norrolix.dts.core.log.TaskLogMsgFormater;
import com.norrolix.dts.core.transformer.BaseExecutor;
import com.norrolix.dts.plugin.support.task.BaseAnalyzeTask;
import com.norrolix.dts.plugin.support.task.convert.BaseConvertTask;

import java.util.List;

public class ConverterExecutor extends BaseExecutor {

	@Override
	protected synchronized void taskUpdated(TaskEvent event) {
		ITask task = event.getTask();
		if(task instanceof BaseConvertTask) {
			logInfo(TaskLogMsgFormater.buildTaskMsg(task, event.getMessage()));
		}	
		super.taskUpdated(event);
	}
	
	@Override
	protected void beforeTasksStarted(List<ITask> taskList) {
		// The executor's result is pushed to the summary before the base start logic runs.
		pluginer.updateSummaryExecuteResult(getExecutorResult());
		super.beforeTasksStarted(taskList);
	}
	
	@Override
	protected void taskStarted(TaskEvent event) {
		super.taskStarted(event);
		//更新开始时间
		pluginer.updateSummaryStartTime(event.getTask().getTaskType(), event.getTask().getStartTime());
		//状态加1
		updateTaskSummary(event.getTask().getTaskType(), TaskStatus.RUNNING.ordinal());
	}
	
	@Override
	protected synchronized void taskEnded(TaskEvent event) {
		super.taskEnded(event);
		//已完成加1
		updateTaskSummary(event.getTask().getTaskType(), TaskStatus.FINISHED.ordinal());
	}

	@Override
	protected synchronized void taskCanceled(TaskEvent event) {
		super.taskCanceled(event);
		// Cancelled tasks count under the CANCELED ordinal slot, failed ones under ERROR.
		updateTaskSummary(event.getTask().getTaskType(), TaskStatus.CANCELED.ordinal());
	}
	
	@Override
	protected synchronized void taskFailed(TaskEvent event) {
		super.taskFailed(event);
		updateTaskSummary(event.getTask().getTaskType(), TaskStatus.ERROR.ordinal());
	}
	
	/**
	 * Each call adds exactly 1. The status is used as the counter key: either a TaskStatus ordinal
	 * or -1.
	 */
	protected void updateTaskSummary(int itemType, int status) {
		pluginer.updateSummaryCount(itemType, status, 1L);
	}
	
	@Override
	protected void prepareTask(ITask task) {
		super.prepareTask(task);
		// Slot -1 differs from every ordinal. For example, a task that is prepared, started and
		// finished adds 1 each to slot -1, RUNNING and FINISHED.
		updateTaskSummary(task.getTaskType(), -1);
	}
	
	@Override
	protected BaseAnalyzeTask createAnalyTask() {
		BaseAnalyzeTask task = super.createAnalyTask();
		// When the base creates no analysis task, nothing is counted.
		if(task == null)
			return null;
		updateTaskSummary(task.getTaskType(), -1);
		return task;
	}

	@Override
	protected boolean needAnalyTaskDepend() {
		return false;
	}
}
