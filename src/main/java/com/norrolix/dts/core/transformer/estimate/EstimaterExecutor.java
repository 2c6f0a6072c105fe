/*
 * Executor for estimate runs: before each estimate task runs, it counts the task's item in the
 * plug-in's summaries, and it takes its dispatch mode from Constant.DISPATCH_AS_TASK_ES.
 */
package com.norrolix.dts.core.transformer.estimate;

import com.norrolix.common.task.ITask;
import com.norrolix.common.task.TaskEvent;
import com.norrolix.dts.core.Constant;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.ItemType;
import com.norrolix.dts.core.model.estimate.EstimaterConfigMode;
import com.norrolix.dts.core.transformer.BaseExecutor;
import com.norrolix.dts.plugin.support.task.estimate.BaseEstimateTask;

/**
 * 检测框架执行器
 */
public class EstimaterExecutor extends BaseExecutor {

	@Override
	protected void afterTasksFinished(boolean successful) {
		super.afterTasksFinished(successful);
	}

	/**
	 * Applies only to BaseEstimateTask instances. It adds one to the count for the item type with
	 * status 0. For TABLE items it updates the table-info summary with the configured strategies,
	 * and then it updates the item-type summary. Other tasks get only the base preparation.
	 */
	@Override
	protected void prepareTask(ITask task) {
		super.prepareTask(task);
		if (task instanceof BaseEstimateTask) {
			BaseItem item = ((BaseEstimateTask) task).getItem();
			updateTaskSummary(item.getItemType(), 0);
			if(((BaseEstimateTask) task).getItem().getItemType() == ItemType.TABLE) {
				pluginer.updateTableInfoSummary(
						((EstimaterConfigMode) pluginer.getMetaData().getConfig()).tableInfoStrategies.getValue(), item);
			}
			pluginer.updateItemTypeSummary(item);
		}
	}

	/**
	 * Always adds exactly one to the count kept for this type and status.
	 */
	private void updateTaskSummary(int taskType, int status) {
		pluginer.updateSummaryCount(taskType, status, 1);
	}

	@Override
	protected void taskStarted(TaskEvent event) {
		super.taskStarted(event);
	}

	@Override
	protected boolean dispatchAsTask() {
		return Constant.DISPATCH_AS_TASK_ES;
	}

}
