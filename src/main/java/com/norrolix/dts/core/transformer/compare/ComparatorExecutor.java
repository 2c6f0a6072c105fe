/*
 * Customises the base executor for comparison runs. Object-existence comparison tasks are kept out
 * of the base class's asynchronous task handling. Each comparison task bumps per-item-type
 * counters in the plugin summary as it is prepared. Whether work is dispatched as tasks comes from
 * a shared constant.
 */
package com.norrolix.dts.core.transformer.compare;

import com.norrolix.common.task.ITask;
import com.norrolix.dts.core.Constant;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.BaseSummary;
import com.norrolix.dts.core.model.compare.CompareSummary;
import com.norrolix.dts.core.transformer.BaseExecutor;
import com.norrolix.dts.plugin.support.task.compare.BaseCompareObjExistTask;
import com.norrolix.dts.plugin.support.task.compare.BaseCompareTask;

public class ComparatorExecutor extends BaseExecutor {
	
	@Override
	protected void afterTasksFinished(boolean needSkipError) {
		super.afterTasksFinished(needSkipError);
	}

	@Override
	protected void addAsynTask(ITask task) {
		// Existence-check tasks skip asynchronous registration, which matches the early return in
		// releaseAsynTask below.
		if(task instanceof BaseCompareObjExistTask)
			return;
		super.addAsynTask(task);
	}

	@Override
	public void releaseAsynTask(ITask task) {
		//对象存在性对比任务不在此释放
		if(task instanceof BaseCompareObjExistTask)
			return;
		super.releaseAsynTask(task);
	}

	@Override
	protected void prepareTask(ITask task) {
		super.prepareTask(task);
		// Counting happens after the base preparation, and only for comparison tasks.
		if(task instanceof BaseCompareTask) {
			updateSummary(((BaseCompareTask) task).getItem());
		}
	}
	
	/**
	 * For example, an item with a source object and no destination object adds 1 to total and 1 to
	 * source total, and leaves destination total unchanged.
	 */
	private void updateSummary(BaseItem item) {
		pluginer.updateSummaryCount(item.getItemType(), BaseSummary.STATUS_TOTAL, 1L);
		if(item.getSourceObject() != null)
			pluginer.updateSummaryCount(item.getItemType(), CompareSummary.STATUS_SOURCE_TOTAL, 1L);
		if(item.getDestObject() != null)
			pluginer.updateSummaryCount(item.getItemType(), CompareSummary.STATUS_DEST_TOTAL, 1L);
	}
	
	@Override
	protected boolean dispatchAsTask() {
		return Constant.DISPATCH_AS_TASK_COMP;
	}
}
