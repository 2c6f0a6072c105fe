/*
 * Runs transform tasks on top of BaseExecutor and hooks its lifecycle callbacks to keep
 * per-task-type summary counts, audit DM7 sessions at run start and end, and switch the runner's
 * thread cap by task kind. before reads the configured thread count once per run and derives both
 * caps, and taskStarted applies the matching cap to each task as it starts. A retry first waits
 * for the error-data writer and deletes the error data of the copy-data tables being retried, then
 * hands off to the base retry. recordProcessTask fills a map, keyed by task type, of table keys
 * for the task types it tracks.
 */
package com.norrolix.dts.core.transformer;

import com.norrolix.common.task.ITask;
import com.norrolix.common.task.TaskEvent;
import com.norrolix.common.task.TaskStatus;
import com.norrolix.dts.core.Constant;
import com.norrolix.dts.core.data.reader.ObjectReader;
import com.norrolix.dts.core.model.DataSourceType;
import com.norrolix.dts.core.model.GlobalStrategyConfigs;
import com.norrolix.dts.core.model.Table;
import com.norrolix.dts.core.service.db.Dm7DbService;
import com.norrolix.dts.plugin.support.task.BaseAddPrimaryKeyTask;
import com.norrolix.dts.plugin.support.task.BaseAddUniqueTask;
import com.norrolix.dts.plugin.support.task.BaseAnalyzeTask;
import com.norrolix.dts.plugin.support.task.BaseCopyDataTask;
import com.norrolix.dts.plugin.support.task.BaseDeleteRowTask;
import com.norrolix.dts.plugin.support.task.BaseDropTableTask;
import com.norrolix.dts.plugin.support.task.ImportExportLock;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class TransformerExecutor extends BaseExecutor {

    /**
     * 最大线程数
     */
	private int ddlMaxThreads;
	/**
	 * Always ddlMaxThreads shifted left by one, i.e. doubled: a thread count of 4 gives 8. Both
	 * before and setMaxThread recompute it.
	 */
	private int copyDataMaxThreads;
	  /**
	   * Makes resetMaxThreads run one caller at a time, so concurrent taskStarted callbacks cannot
	   * interleave their setMaxThreads calls.
	   */
	  protected Lock resetMaxThreadsLock = new ReentrantLock();

	/**
	 * The writer is waited on before any error data file is deleted, so deletion does not overlap
	 * pending writes.
	 */
	@Override
	public void retryExecute(List<ITask> tasks, int retryfailedCount, int retryCanceledCount,boolean fromFile) throws Throwable {
	    // 重试前等待写入结束
		((ITransformer)pluginer).getErrorDataWriter().waitEnd(1);
		// 重试的表的名称
		List<String> tableNames = new ArrayList<String>();
		// onlyRetryFailedData模式下的表的名称
		List<String> needReadErrorTables=new ArrayList<String>();
		// Only BaseCopyDataTask entries count, keyed by the destination dialect's full object
		// name. A table in onlyRetryFailedData mode goes into both lists.
		for (ITask task : tasks) {
			if (task instanceof BaseCopyDataTask) {
				if(((BaseCopyDataTask)task).isOnlyRetryFailedData()){
					needReadErrorTables.add(pluginer.getDestDialect().getFullObjectName(((BaseCopyDataTask) task).getItem().getDestTable()));
				}
				tableNames.add(pluginer.getDestDialect().getFullObjectName(((BaseCopyDataTask) task).getItem().getDestTable()));
			}
		}
		// Deletion is skipped when no copy-data task is retried, but the base retry always runs.
		if(tableNames.size()>0){
			// 删除错误数据文件
			ObjectReader.deleteErrorDatas(pluginer.getMetaData().getPaths(), true, tableNames,needReadErrorTables);	
		}
		super.retryExecute(tasks, retryfailedCount, retryCanceledCount, fromFile);
	}

	@Override
	protected void before(boolean retry) {
		// Read before super.before so both caps are set before the base setup runs. Changes to the
		// strategy config take effect only on the next run.
		ddlMaxThreads=pluginer.getMetaData().getConfig().getStrategyConfig(GlobalStrategyConfigs.threadCount);
		copyDataMaxThreads=ddlMaxThreads<<1;
		super.before(retry);
		// The start audit always reports success. ImportExportLock is reset once per run.
		audit(true, true);
		ImportExportLock.reset();
	}

	@Override
	protected void beforeTasksStarted(List<ITask> tasks) {
		// -2 is passed in place of a task type when recording the start time.
		pluginer.updateSummaryStartTime(-2, System.currentTimeMillis());
		super.beforeTasksStarted(tasks);
	}

	@Override
	protected void afterTasksFinished(boolean successful) {
		audit(false, successful);
		super.afterTasksFinished(successful);
	}

	/**
	 * Each DM7 side is audited through its own session, with false for the source and true for the
	 * destination. When both sides are DM7, both are audited.
	 */
	private void audit(boolean isStart, boolean succ) {
		if(pluginer.getSourceType()==DataSourceType.DM7) {
			((Dm7DbService)pluginer.getSourceService()).audit(pluginer.getMetaData().getSourceSession(), false, isStart, succ);
		}
		if(pluginer.getDestType()==DataSourceType.DM7) {
			((Dm7DbService)pluginer.getDestService()).audit(pluginer.getMetaData().getDestSession(), true, isStart, succ);
		}
	}

	@Override
	protected void taskStarted(TaskEvent event) {
		// The cap is reset before the base class handles the start, so the runner's limit matches
		// this task's kind. The summary count then goes under status -3.
		resetMaxThreads(event.getTask());
		super.taskStarted(event);
		pluginer.updateSummaryStartTime(event.getTask().getTaskType(), event.getTask().getStartTime());
		updateTaskSummary(event.getTask().getTaskType(), -3);
	}
	
	/**
	 * Failures are printed and swallowed, so a problem changing the cap never stops the start
	 * event.
	 */
	private void resetMaxThreads(ITask task){
		try {
			resetMaxThreadsLock.lock();
			//导数据时使用多线程，即整个任务是2倍配置的线程数
			if(task.getTaskType() == 16){
				taskRunner.setMaxThreads(copyDataMaxThreads);
			}else{
				// Every other task type uses the configured count.
				taskRunner.setMaxThreads(ddlMaxThreads);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}finally{
			resetMaxThreadsLock.unlock();
		}
	}
	
	@Override
	public void setMaxThread(int maxThread) {
		// An unchanged value returns early and leaves both caps alone. Otherwise the DDL cap
		// follows the value and the copy cap doubles it, e.g. 6 gives 12. The runner sees the new
		// caps at the next taskStarted.
		if(maxThread==this.getMaxThread()) {
			return;
		}
		super.setMaxThread(maxThread);
		ddlMaxThreads=maxThread;
		copyDataMaxThreads=ddlMaxThreads<<1;
	}

	@Override
	synchronized protected void taskEnded(TaskEvent event) {
		super.taskEnded(event);
    	updateTaskSummary(event.getTask().getTaskType(), TaskStatus.FINISHED.ordinal());
	}

	@Override
	synchronized protected void taskCanceled(TaskEvent event) {
		super.taskCanceled(event);
    	updateTaskSummary(event.getTask().getTaskType(), TaskStatus.CANCELED.ordinal());
	}

    @Override
    synchronized protected void taskFailed(TaskEvent event) {
    	super.taskFailed(event);
    	updateTaskSummary(event.getTask().getTaskType(), TaskStatus.ERROR.ordinal());
    }
    
    @Override
    protected void prepareTask(ITask task) {
    	super.prepareTask(task);
    	// A retry with clearItem set does not add the -1 count for the task.
    	if(!retry|| !clearItem){
			updateTaskSummary(task.getTaskType(), -1);
		}
    }
    
    /**
     * Each call adds exactly 1 to the count for the given type and status.
     */
    protected void updateTaskSummary(int taskType, int status){
    	pluginer.updateSummaryCount(taskType, status, 1);
    }
    
	@Override
	protected BaseAnalyzeTask createAnalyTask() {
		BaseAnalyzeTask task=super.createAnalyTask();
		if(task==null){
			return null;
		}
		return task;
	}

	@Override
	protected void recordProcessTask(Map<Integer, List<String>> processedTaskMap, List<ITask> processedTasks) {
		// Only types 3, 15, 16, 17 and 19 are recorded. Types 3 and 15 need the foreign-key flag,
		// and type 16 needs the primary-key flag and uses the analysis destination table. Types 17
		// and 19 are recorded unconditionally. The key is schema_table, and types 17 and 19 append
		// the sorted, lowercased key columns: schema S, table T and primary key columns (B, A)
		// give "S_T-a-b".
		for (ITask task : processedTasks) {
			if (task.getTaskType() != 3 && task.getTaskType() != 15
				&& task.getTaskType() != 17 && task.getTaskType() != 16 && task.getTaskType() != 19) {
				//其它类型的任务忽略不用记录
				continue;
			} else {
				Table destTable = null;
				if (task.getTaskType() == 3) {
					if (!((BaseDropTableTask)task).isHasFk()) {
						//没有外键不记录
						continue;
					}
					destTable = ((BaseDropTableTask)task).getDestTable();
				}
				
				if (task.getTaskType() == 15) {
					if (!((BaseDeleteRowTask)task).isHasFk()) {
						//没有外键不记录
						continue;
					}
					destTable = ((BaseDeleteRowTask)task).getDestTable();
				}
				if (task.getTaskType() == 16) {
					if (!((BaseCopyDataTask)task).isHasPk()) {
						//没有主键不记录
						continue;
					}
					destTable = ((BaseCopyDataTask)task).getAnalyDestTable();
				}
				if(task.getTaskType() == 17) {
					destTable =  ((BaseAddPrimaryKeyTask)task).getDestTable();
				}
				if(task.getTaskType() == 19) {
					destTable =  ((BaseAddUniqueTask)task).getItem().getDestTable();
				}
				
				// Each type's list is created on first use.
				if (processedTaskMap.get(task.getTaskType()) == null) {
					processedTaskMap.put(task.getTaskType(), new ArrayList<String>());
				}
				String name =getTableFullName(destTable.getSchemaName(), destTable.getName());
				//添加主键时使用表名-列名
				if(task.getTaskType() == 17 && destTable.getPrimaryKey() != null) {
					name = getFullTableColumnName(name,destTable.getPrimaryKey().getColumnNames());
				}
				//添加唯一键时使用表名-列名
				if(task.getTaskType() == 19 &&  destTable.getUniqueKey() != null) {
					name = getFullTableColumnName(name,((BaseAddUniqueTask)task).getUniqueKey().getColumnNames());
				}
		
				processedTaskMap.get(task.getTaskType()).add(name);
			}
		}
	}
	
	@Override
	protected boolean needAnalyTaskDepend() {
		// 查看是否开启依赖分析
		if (!pluginer.getMetaData().getPrivateConfig().analyDepend) {
			return false;
		}
		return super.needAnalyTaskDepend();
	}
	
	private String getTableFullName(String sch, String name) {
		// String.valueOf turns a null schema into "null": schema null and table T give "null_T".
		return new StringBuilder(String.valueOf(sch)).append("_").append(name).toString();
	}
	/**
	 * A null or empty column array returns the table name unchanged. The clone keeps the caller's
	 * array order intact. Sorting happens before lowercasing, so it follows the original case, and
	 * the trailing dash is removed at the end.
	 */
	private String getFullTableColumnName(String tableName,String [] columns) {
		if(columns==null || columns.length ==0){
			return  tableName;
		}
		String [] colneColumns = columns.clone();
		Arrays.sort(colneColumns);
		StringBuilder sb = new StringBuilder();
		sb.append(tableName).append("-");
		for(String columnName : colneColumns) {
			sb.append(columnName.toLowerCase()).append("-");
		}
		sb.deleteCharAt(sb.length()-1);
		return sb.toString();
	}
	
	@Override
	protected boolean dispatchAsTask() {
		// Dispatches as a task when not in multi-run mode, or whenever
		// Constant.DISPATCH_AS_TASK_TRANS is set.
		if(!isMultiRun()||Constant.DISPATCH_AS_TASK_TRANS){
			return true;
		}
		return false;
	}
}
