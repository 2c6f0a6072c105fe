/*
 * Compares one table by running up to two sub-tasks in turn, a definition comparison and then a
 * data comparison, each switched on by the item's compare strategies. doRun creates each one
 * through the transformer, runs it inline with start, failure and end logging, and copies its
 * outcome into per-phase result and row-count fields. The progress, description, diff-count,
 * cancel, storage and display methods read those fields and the sub-task references.
 */
package com.norrolix.dts.plugin.support.task.compare;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.task.BaseShowableTask;
import com.norrolix.common.task.TaskEvent;
import com.norrolix.common.task.TaskStatus;
import com.norrolix.dts.Globals;
import com.norrolix.dts.core.log.TaskLogMsgFormater;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.DtsShowableTask;
import com.norrolix.dts.core.model.ObjectStrategyConfigs;
import com.norrolix.dts.core.model.StorageTask;
import com.norrolix.dts.core.model.Strategy;
import com.norrolix.dts.core.model.compare.CompareItem;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.dts.plugin.support.task.TaskType;

public class BaseCompareTableTask extends BaseCompareTask{
	
	/**
	 * Both references stay null until doRun creates them, and every reader below treats null as
	 * that phase being absent.
	 */
	BaseCompareTableDefineTask compareDefineTask;
	BaseCompareDataTask compareDataTask;
	/**
	 * doRun sets these codes to 3 when the sub-task reports zero differing rows and to 1
	 * otherwise; they keep the initial value when the phase is skipped or throws.
	 */
	private int compareDefineResult = 4;
	private int compareDataResult = 4;
	/**
	 * These counts are copied from the data sub-task only after it runs without error, so they
	 * keep -2 when that phase is skipped or fails.
	 */
	private long compareDataTotalDiffRowCount = -2L;
	private long compareDataSourceDiffRowCount = -2L;
	private long compareDataDestDiffRowCount = -2L;

	public BaseCompareTableTask(IPluginer transformer, BaseItem item) {
		super(transformer, item);
	}

	@Override
	public int getTaskType(){
		return TaskType.COMPARE_TABLE;
	}
	
	@Override
	public void doRun() throws Throwable {
		try {
			// A missing object ends the task early with diffRowCount 1: result 2 when the source
			// is absent, result 0 when only the destination is absent.
			if (item.getSourceObject() == null) {
				diffRowCount = 1;
				setResult(2);
				return;
			}
			if (item.getDestObject() == null) {
				diffRowCount = 1;
				setResult(0);
				return;
			}

			// Failures are held rather than thrown, so a define failure does not stop the data
			// phase; after both phases the define error is rethrown first.
			Throwable defineThrowable = null;
			Throwable dataThrowable = null;
			if (item.containStrategy(ObjectStrategyConfigs.objCompareStrategys, Strategy.COMPARE_DEFINE)) {
				try{
					compareDefineTask = (BaseCompareTableDefineTask)transformer.createTask(item, TaskType.COMPARE_TABLE_DEFINE);
					transformer.getLogWriter().logInfo(TaskLogMsgFormater.buildTaskStarted(compareDefineTask));
					compareDefineTask.doRun();
					// For example, a define sub-task reporting 0 differing rows gives 3, and any
					// other count gives 1.
					compareDefineResult = (compareDefineTask.getDiffRowCount() == 0)? 3 : 1;
				  }catch(Throwable e){
					defineThrowable = e;
					if (compareDefineTask != null)
						transformer.getLogWriter().logInfo(TaskLogMsgFormater.buildTaskFailed(compareDefineTask));
				  }finally{
					if (compareDefineTask != null) {
						compareDefineTask.setTaskStatus(TaskStatus.FINISHED);
						transformer.getLogWriter().logInfo(TaskLogMsgFormater.buildTaskEnded(compareDefineTask));
					}
				  }
			}
			// A cancel during the define phase skips the data phase and returns without setting a
			// new result.
			if (getTaskStatus() == TaskStatus.CANCELED) return;
			// The item is cast to CompareItem here, and the data phase also needs a data config
			// that asks for a row-count or a detailed comparison.
			if (item.containStrategy(ObjectStrategyConfigs.objCompareStrategys, Strategy.COMPARE_DATA)&& ((CompareItem)item).getDataConfig() != null
						&& (((CompareItem)item).getDataConfig().isCompareRowCount() || ((CompareItem)item).getDataConfig().isCompareDataDetail())) {
				try{
					compareDataTask = (BaseCompareDataTask)transformer.createTask(item, TaskType.COMPARE_DATA);
					transformer.getLogWriter().logInfo(TaskLogMsgFormater.buildTaskStarted(compareDataTask));
					compareDataTask.setData("i", getData("i"));
					compareDataTask.doRun();
					compareDataResult = (compareDataTask.getDiffRowCount() == 0)? 3 : 1;
					compareDataTotalDiffRowCount = compareDataTask.getTotalDataDiff();
					compareDataSourceDiffRowCount = compareDataTask.getSourceDiff();
					compareDataDestDiffRowCount = compareDataTask.getDestDiff();
				}catch(Throwable e){
					dataThrowable = e;
					if (compareDataTask != null)
						transformer.getLogWriter().logInfo(TaskLogMsgFormater.buildTaskFailed(compareDataTask));
				}finally{
					if (compareDataTask != null) {
						compareDataTask.setTaskStatus(TaskStatus.FINISHED);
						transformer.getLogWriter().logInfo(TaskLogMsgFormater.buildTaskEnded(compareDataTask));
					}
				}
			}
			if(defineThrowable != null)
				throw defineThrowable;
			
			if(dataThrowable != null)
				throw dataThrowable;
			
			// This line is reached only when neither phase threw. getDiffRowCount folds the phases
			// into 0 or 1, giving result 1 on any difference and 3 otherwise.
			setResult(getDiffRowCount() > 0 ? 1 : 3);
			
		} finally {
			// This runs on every exit, including early returns and rethrown errors, and adds one
			// summary count under whatever result is current then.
			transformer.updateSummaryCount(item.getItemType(), this.getResult(), 1);
		}
	}
	
	@Override
	public void cancel(String cause) {
		if(compareDefineTask != null)
			compareDefineTask.cancel(cause);
		if(compareDataTask != null)
			compareDataTask.cancel(cause);
	    super.cancel(cause);
	}
	
	/**
	 * The define phase therefore shows only the generic comparing text, because detailed progress
	 * exists only after the data sub-task is created.
	 */
	public String getProgress(){
		if(compareDataTask == null)
			return Messages.getMessage("dts.compare.excutepage.text.comparing");
		
		return compareDataTask.getProgress();
	}
	
	@Override
	public String getResultDesc(){
		return super.getResultDesc();
	}
	
	@Override
	protected String doGetResultDesc() {
		StringBuffer sb = new StringBuffer();
		if(compareDefineTask != null)
			sb.append(Messages.getMessage("dts.compare.task.compareTableTask.result",new Object[]{compareDefineTask.doGetResultDesc()})).append(";");
		
		if(compareDataTask != null)
			sb.append(Messages.getMessage("dts.compare.task.compareTableTask.result.data",new Object[]{compareDataTask.doGetResultDesc()}));

		if(sb.length() == 0)
			sb.append(Globals.getDiffTypeStr(getResult()));
		
		return sb.toString();
	}
	
	@Override
	public long getDiffRowCount() {
		if(compareDefineTask != null && compareDefineTask.getDiffRowCount() > 0)
			return 1;
		
		if(compareDataTask != null && compareDataTask.getDiffRowCount() > 0)
			return 1;
		
		if(compareDefineTask != null || compareDataTask != null)
			return 0;
		
		return diffRowCount;
	}
	
	public String getCompareDefineResultDesc(){
		if(compareDefineTask != null)
			return compareDefineTask.getResultDesc();
		
		return "";
	}
	
	public String getCompareDataResultDesc(){
		if(compareDataTask != null)
			return compareDataTask.getResultDesc();
		
		return "";
	}

	public int getCompareDefineResult() {
		return compareDefineResult;
	}

	public void setCompareDefineResult(int compareDefineResult) {
		this.compareDefineResult = compareDefineResult;
	}

	public int getCompareDataResult() {
		return compareDataResult;
	}

	public void setCompareDataResult(int compareDataResult) {
		this.compareDataResult = compareDataResult;
	}
	
	public long getCompareDataSourceDiffRowCount() {
		return compareDataSourceDiffRowCount;
	}

	public void setCompareDataSourceDiffRowCount(
			long compareDataSourceDiffRowCount) {
		this.compareDataSourceDiffRowCount = compareDataSourceDiffRowCount;
	}

	public long getCompareDataDestDiffRowCount() {
		return compareDataDestDiffRowCount;
	}

	public void setCompareDataDestDiffRowCount(long compareDataDestDiffRowCount) {
		this.compareDataDestDiffRowCount = compareDataDestDiffRowCount;
	}

	public long getCompareDataTotalDiffRowCount() {
		return compareDataTotalDiffRowCount;
	}

	public void setCompareDataTotalDiffRowCount(long compareDataTotalDiffRowCount) {
		this.compareDataTotalDiffRowCount = compareDataTotalDiffRowCount;
	}

	@Override
	protected void buildStorageTask(StorageTask storageTask) {
		super.buildStorageTask(storageTask);
		storageTask.setDefineResult(compareDefineResult);
		storageTask.setDataResult(compareDataResult);
		 
		storageTask.setDataSourceDiffRowCount(compareDataSourceDiffRowCount);
		storageTask.setDataDestDiffRowCount(compareDataDestDiffRowCount);
		storageTask.setDataTotalDiffRowCount(compareDataTotalDiffRowCount);
	}
	
	@Override
	public void refreshShowableTask(BaseShowableTask task, TaskEvent event) {
		super.refreshShowableTask(task, event);
		DtsShowableTask showableTask = (DtsShowableTask)task;
		
		if(getTaskStatus() == TaskStatus.FINISHED)
			showableTask.setStatusMsg(this.getResultDesc());
		else if(getTaskStatus() == TaskStatus.RUNNING)
			showableTask.setStatusMsg(getProgress());
		else
			showableTask.setStatusMsg("");
		
		showableTask.setDataResult(compareDataResult);
		showableTask.setDefineResult(compareDefineResult);
		showableTask.setDataDiffRowCount(compareDataTotalDiffRowCount);
		
		showableTask.refreshCompareTaskInfo(compareDefineResult, compareDataResult, compareDataTotalDiffRowCount, compareDataSourceDiffRowCount, compareDataDestDiffRowCount);
	}
}
