/*
 * Base for SQL conversion plugins. It wires in the converter metadata, configuration and executor,
 * and maps items to tasks by numeric type code. It also rebuilds a runnable task from a stored or
 * displayed task. To do that it regenerates the item's tasks, picks the one with the same name and
 * reapplies the saved status.
 */
package com.norrolix.dts.core.transformer.convert;

import com.norrolix.common.task.ITask;
import com.norrolix.common.task.Task;
import com.norrolix.common.task.TaskStatus;
import com.norrolix.dts.core.config.IConfiguration;
import com.norrolix.dts.core.config.convert.BaseConverterConfiguration;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.Category;
import com.norrolix.dts.core.model.DtsShowableTask;
import com.norrolix.dts.core.model.ItemType;
import com.norrolix.dts.core.model.StorageTask;
import com.norrolix.dts.core.model.StrategyConfig;
import com.norrolix.dts.core.model.convert.ConvertRule;
import com.norrolix.dts.core.transformer.BaseExecutor;
import com.norrolix.dts.core.transformer.BaseMetaData;
import com.norrolix.dts.core.transformer.BasePluginer;
import com.norrolix.dts.plugin.support.task.BaseTask;
import com.norrolix.dts.plugin.support.task.convert.BaseAnalyzeConvertTask;
import com.norrolix.dts.plugin.support.task.convert.BaseConvertSqlFileTask;
import com.norrolix.dts.plugin.support.task.convert.BaseConvertSqlTask;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseConverter extends BasePluginer implements IConverter {

	@Override
	protected BaseMetaData createMetaData() {
		return new ConverterMetaData(this);
	}

	@Override
	protected IConfiguration createConfiguration() {
		return new BaseConverterConfiguration();
	}

	@Override
	public BaseExecutor createExecutor() {
		return new ConverterExecutor();
	}

	@Override
	public String getWizard() {
		return null;
	}

	@Override
	public Category getCategory() {
		return DB_TO_DM;
	}
	
	@Override
	public List<ITask> createTasks(BaseItem item) throws Throwable {
		// SQL items get task type 400 and SQL_FILE items get 401; any other item type gives an
		// empty list. The two checks are separate ifs, but an item has one type, so at most one
		// task is added.
		List<ITask> list = new ArrayList<>();
		if(item.getItemType() == ItemType.SQL) {
			list.add(createTask(item, 400));
		}if(item.getItemType() == ItemType.SQL_FILE) {
			list.add(createTask(item, 401));
		}
		return list;
	}

	@Override
	public ITask createTask(BaseItem item, int taskType) throws Exception {
		ITask task = null;
		if(taskType == 1) {
			// The item's data must be a BaseExecutor here, or the cast throws ClassCastException.
			BaseExecutor executor =  ((BaseExecutor)item.getData());
			task = new BaseAnalyzeConvertTask(this, executor);
		}else if(taskType == 400) {
			task = new BaseConvertSqlTask(this, item);
		}else if(taskType == 401) {
			task = new BaseConvertSqlFileTask(this, item);
		}
		return task;
	}

	@Override
	public List<StrategyConfig> getDefaultStrategies(int itemType, boolean isDestAlreadyExists) {
		// The converter gives no default strategies and returns null rather than an empty list.
		return null;
	}

	@Override
	public void fillItem(BaseItem item, List<StrategyConfig> conf) {
		return;
	}
	
	@Override
	public ITask fillTaskDetail(Object task) throws Throwable {
		if(task == null) 
			return null;
		ITask detailTask = null;
		BaseItem item = null;
		TaskStatus status = null;
		String taskName = null;
		// A StorageTask keeps its status as an index, so it is turned back into a TaskStatus. The
		// other two shapes already carry a TaskStatus.
		if(task instanceof StorageTask) {
			StorageTask storageTask = (StorageTask)task;
			item = storageTask.getItem();
			status = TaskStatus.newByIndex(storageTask.getTaskStatus());
			taskName = storageTask.getTaskName();
		}else if(task instanceof DtsShowableTask) {
			DtsShowableTask storageTask = (DtsShowableTask)task;
			item = storageTask.getItem();
			status = storageTask.getTaskStatus();
			taskName = storageTask.getTaskName();
		}else {
			// Any other input must be both an ITask and a BaseTask, or a ClassCastException is
			// thrown.
			detailTask = (ITask)task;
			item = ((BaseTask)detailTask).getItem();
			status = detailTask.getTaskStatus();
			taskName = detailTask.getTaskName();
		}
		
		// With no item, plain-task input is returned as is; the two stored shapes give null.
		if(item == null)
			return detailTask;
		// For example, a SQL_FILE item regenerates one type-401 task, which is chosen if its name
		// equals the saved name.
		List<ITask> list = createTasks(item);
		for(ITask t : list) {
			if(t.getTaskName().equals(taskName)) {
				detailTask = (Task)t;
				break;
			}
		}
		// With no name match, stored-shape input gives null. Plain-task input still holds the
		// original task, so it gets its own status set again.
		if(detailTask == null)
			return null;
		((Task)detailTask).setTaskStatus(status);
		return detailTask;
	}

	@Override
	public List<ConvertRule> getAllRules() {
		return getSyntaxConvert().getConvertRules(false);
	}
	
	@Override
	public DtsShowableTask getDtsShowableTask(StorageTask task) {
		// Adds the stored conversion result and error SQL to the base showable task.
		DtsShowableTask showTask = super.getDtsShowableTask(task);
		showTask.setResultStr(task.getConvertResult());
		showTask.setErrSql(task.getError());
		return showTask;
	}
	
}
