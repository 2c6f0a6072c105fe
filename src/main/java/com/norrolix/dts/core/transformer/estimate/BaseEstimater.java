/*
 * Base plug-in for estimate runs. It supplies estimate-specific metadata, configuration, executor
 * and summary objects to the BasePluginer framework, and turns items into estimate tasks.
 * createTasks maps an item type to a numeric task-type code, and createTask maps that code to a
 * concrete task class. createEstimateTasks and fillTaskDetail also build their tasks through
 * createTask. Summary updates lock summaryMap, so the total summary's SQL counts and database
 * parameters are changed by one thread at a time, and report rows depend on the estimateObject,
 * estimateSql and estimateCode switches in the configuration.
 */
package com.norrolix.dts.core.transformer.estimate;

import com.norrolix.common.task.ITask;
import com.norrolix.common.task.Task;
import com.norrolix.common.task.TaskStatus;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.Globals;
import com.norrolix.dts.core.config.IConfiguration;
import com.norrolix.dts.core.config.estimate.BaseEstimaterConfiguration;
import com.norrolix.dts.core.data.writer.DataWriter;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.BaseSummary;
import com.norrolix.dts.core.model.DtsShowableTask;
import com.norrolix.dts.core.model.ItemType;
import com.norrolix.dts.core.model.ObjectStrategyConfigs;
import com.norrolix.dts.core.model.StorageTask;
import com.norrolix.dts.core.model.StrategyConfig;
import com.norrolix.dts.core.model.Table;
import com.norrolix.dts.core.model.TransformObject;
import com.norrolix.dts.core.model.estimate.EstimateDbConfigParam;
import com.norrolix.dts.core.model.estimate.EstimateItem;
import com.norrolix.dts.core.model.estimate.EstimateSqlType;
import com.norrolix.dts.core.model.estimate.EstimateSummary;
import com.norrolix.dts.core.model.estimate.EstimaterConfigMode;
import com.norrolix.dts.core.model.estimate.TableInfo;
import com.norrolix.dts.core.service.code.java.EstimateJdbcMaps;
import com.norrolix.dts.core.transformer.BaseExecutor;
import com.norrolix.dts.core.transformer.BaseMetaData;
import com.norrolix.dts.core.transformer.BasePluginer;
import com.norrolix.dts.plugin.support.task.TaskContainer;
import com.norrolix.dts.plugin.support.task.estimate.BaseAnalyzeEstimateTask;
import com.norrolix.dts.plugin.support.task.estimate.BaseEstimateClassTask;
import com.norrolix.dts.plugin.support.task.estimate.BaseEstimateCodeTask;
import com.norrolix.dts.plugin.support.task.estimate.BaseEstimateContextTask;
import com.norrolix.dts.plugin.support.task.estimate.BaseEstimateDbParamsTask;
import com.norrolix.dts.plugin.support.task.estimate.BaseEstimateDirectoryTask;
import com.norrolix.dts.plugin.support.task.estimate.BaseEstimateJobTask;
import com.norrolix.dts.plugin.support.task.estimate.BaseEstimateMViewTask;
import com.norrolix.dts.plugin.support.task.estimate.BaseEstimatePackageTask;
import com.norrolix.dts.plugin.support.task.estimate.BaseEstimateProcudureTask;
import com.norrolix.dts.plugin.support.task.estimate.BaseEstimateProfileTask;
import com.norrolix.dts.plugin.support.task.estimate.BaseEstimateProgramTask;
import com.norrolix.dts.plugin.support.task.estimate.BaseEstimateRoleTask;
import com.norrolix.dts.plugin.support.task.estimate.BaseEstimateScheduleTask;
import com.norrolix.dts.plugin.support.task.estimate.BaseEstimateSchemaTask;
import com.norrolix.dts.plugin.support.task.estimate.BaseEstimateSequenceTask;
import com.norrolix.dts.plugin.support.task.estimate.BaseEstimateSqlTask;
import com.norrolix.dts.plugin.support.task.estimate.BaseEstimateSynonymTask;
import com.norrolix.dts.plugin.support.task.estimate.BaseEstimateTableTask;
import com.norrolix.dts.plugin.support.task.estimate.BaseEstimateTablespaceTask;
import com.norrolix.dts.plugin.support.task.estimate.BaseEstimateTask;
import com.norrolix.dts.plugin.support.task.estimate.BaseEstimateTriggerTask;
import com.norrolix.dts.plugin.support.task.estimate.BaseEstimateTypeTask;
import com.norrolix.dts.plugin.support.task.estimate.BaseEstimateUserTask;
import com.norrolix.dts.plugin.support.task.estimate.BaseEstimateViewTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class BaseEstimater extends BasePluginer implements IEstimater {

	/**
	 * closeDataWriter closes these three writers together; a null field is skipped there.
	 */
	private DataWriter objectDataWriter;
	private DataWriter sqlDataWriter;
	private DataWriter codeDataWriter;

	/**
	 * Stays null until setEstimateJdbcMaps is called.
	 */
	private EstimateJdbcMaps estimateJdbcMaps;

	@Override
	protected BaseMetaData createMetaData() {
		return new EstimaterMetaData(this);
	}

	@Override
	protected IConfiguration createConfiguration() {
		return new BaseEstimaterConfiguration();
	}

	/**
	 * A new empty list is returned for every item type, whether or not the destination object
	 * exists, so no default strategy is ever offered.
	 */
	@Override
	public List<StrategyConfig> getDefaultStrategies(int itemType, boolean destObjectExist) {
		return new ArrayList<StrategyConfig>();
	}

	@Override
	public BaseExecutor createExecutor() {
		return new EstimaterExecutor();
	}

	/**
	 * Yields a list with at most one task. An item type without a case falls to default and gives
	 * an empty list, not an error. Some types share a code: PROCEDURE and FUNCTION use 309, both
	 * synonym kinds use 310, and SQL and SLOW_SQL use 312. For example, a TABLE item goes through
	 * createTask(item, 305) and yields a BaseEstimateTableTask.
	 */
	@Override
	public List<ITask> createTasks(BaseItem item) throws Throwable {
		List<ITask> tasks = new ArrayList<ITask>();
		switch (item.getItemType()) {
		case ItemType.TABLE: {
			tasks.add(this.createTask(item, 305));
			break;
		}
		case ItemType.VIEW: {
			tasks.add(this.createTask(item, 306));
			break;
		}
		case ItemType.SEQUENCE: {
			tasks.add(this.createTask(item, 301));
			break;
		}
		case ItemType.SYNONYM_PRIVATE: {
			tasks.add(this.createTask(item, 310));
			break;
		}
		case ItemType.PROCEDURE: {
			tasks.add(this.createTask(item, 309));
			break;
		}
		case ItemType.FUNCTION: {
			tasks.add(this.createTask(item, 309));
			break;
		}
		case ItemType.PACKAGE: {
			tasks.add(this.createTask(item, 311));
			break;
		}
		case ItemType.CLASS: {
			tasks.add(this.createTask(item, 304));
			break;
		}
		case ItemType.TYPE: {
			tasks.add(this.createTask(item, 313));
			break;
		}
		case ItemType.SYNONYM_PUBLIC: {
			tasks.add(this.createTask(item, 310));
			break;
		}
		case ItemType.MVIEW: {
			tasks.add(this.createTask(item, 307));
			break;
		}
		case ItemType.SCHEMA: {
			tasks.add(this.createTask(item, 300));
			break;
		}
		case ItemType.TRIGGER: {
			tasks.add(this.createTask(item, 308));
			break;
		}
		case ItemType.DIRECTORY: {
			tasks.add(this.createTask(item, 302));
			break;
		}
		case ItemType.CONTEXT: {
			tasks.add(this.createTask(item, 303));
			break;
		}
		case ItemType.JOB: {
			tasks.add(this.createTask(item, 314));
			break;
		}
		case ItemType.PROGRAM: {
			tasks.add(this.createTask(item, 315));
			break;
		}
		case ItemType.SCHEDULE: {
			tasks.add(this.createTask(item, 316));
			break;
		}
		// Falls through, so plain SQL and slow SQL items get the same task code.
		case ItemType.SQL:
		case ItemType.SLOW_SQL: {
			tasks.add(this.createTask(item, 312));
			break;
		}
		case ItemType.USER: {
			tasks.add(this.createTask(item, 321));
			break;
		}
		case ItemType.ROLE: {
			tasks.add(this.createTask(item, 320));
			break;
		}
		case ItemType.CODE: {
			tasks.add(this.createTask(item, 317));
			break;
		}
		case ItemType.TABLE_SAPCE: {
			tasks.add(this.createTask(item, 319));
			break;
		}
		case ItemType.PROFILE: {
			tasks.add(this.createTask(item, 322));
			break;
		}
		case ItemType.DB_PARAM: {
			tasks.add(this.createTask(item, 323));
			break;
		}
		default:
			break;
		}
		return tasks;
	}

	/**
	 * Each recognised code returns a new task bound to this plug-in and the item, and any other
	 * code is passed to BasePluginer.createTask.
	 */
	@Override
	public ITask createTask(BaseItem item, int taskType) throws Exception {
		// Code 1 requires the item's data to be a BaseExecutor; any other data type makes the cast
		// throw ClassCastException.
		if (taskType == 1) {
			BaseExecutor executor = (BaseExecutor) (item.getData());
			return new BaseAnalyzeEstimateTask(this, executor);
		}
		if (taskType == 312) {
			return new BaseEstimateSqlTask(this, item);
		}
		if (taskType == 317) {
			return new BaseEstimateCodeTask(this, item);
		}
		BaseEstimateTask task = null;
		if (taskType == 300) {
			task = new BaseEstimateSchemaTask(this, item);
			return task;
		}
		if (taskType == 305) {
			task = new BaseEstimateTableTask(this, item);
			return task;
		}
		if (taskType == 306) {
			task = new BaseEstimateViewTask(this, item);
			return task;
		}
		if (taskType == 307) {
			task = new BaseEstimateMViewTask(this, item);
			return task;
		}
		if (taskType == 301) {
			task = new BaseEstimateSequenceTask(this, item);
			return task;
		}
		if (taskType == 310) {
			task = new BaseEstimateSynonymTask(this, item);
			return task;
		}
		if (taskType == 309) {
			task = new BaseEstimateProcudureTask(this, item);
			return task;
		}
		if (taskType == 311) {
			task = new BaseEstimatePackageTask(this, item);
			return task;
		}
		if (taskType == 304) {
			task = new BaseEstimateClassTask(this, item);
			return task;
		}
		if (taskType == 313) {
			task = new BaseEstimateTypeTask(this, item);
			return task;
		}
		if (taskType == 308) {
			task = new BaseEstimateTriggerTask(this, item);
			return task;
		}
		if (taskType == 302) {
			task = new BaseEstimateDirectoryTask(this, item);
			return task;
		}
		if (taskType == 303) {
			task = new BaseEstimateContextTask(this, item);
			return task;
		}
		if (taskType == 314) {
			task = new BaseEstimateJobTask(this, item);
			return task;
		}
		if (taskType == 315) {
			task = new BaseEstimateProgramTask(this, item);
			return task;
		}
		if (taskType == 316) {
			task = new BaseEstimateScheduleTask(this, item);
			return task;
		}
		// Code 318 builds the same procedure task class as code 309.
		if (taskType == 318) {
			task = new BaseEstimateProcudureTask(this, item);
			return task;
		}
		if (taskType == 319) {
			task = new BaseEstimateTablespaceTask(this, item);
			return task;
		}
		if (taskType == 320) {
			task = new BaseEstimateRoleTask(this, item);
			return task;
		}
		if (taskType == 321) {
			task = new BaseEstimateUserTask(this, item);
			return task;
		}
		if (taskType == 322) {
			task = new BaseEstimateProfileTask(this, item);
			return task;
		}
		if (taskType == 323) {
			return new BaseEstimateDbParamsTask(this, item);
		}
		return super.createTask(item, taskType);
	}

	/**
	 * Adds tasks to the container in array order, using the same codes as createTasks. Only items
	 * of the eighteen object types in the outer test can get a task, so SQL, CODE, USER, ROLE,
	 * TABLE_SAPCE, PROFILE and DB_PARAM items are skipped here.
	 */
	protected void createEstimateTasks(EstimateItem[] estimateItems, TaskContainer taskContainer) throws Exception {

		for (EstimateItem estimateItem : estimateItems) {
			// The unbraced outer if has the whole else-if chain below as its body.
			if (estimateItem.getItemType() == ItemType.SCHEMA || estimateItem.getItemType() == ItemType.TABLE
					|| estimateItem.getItemType() == ItemType.VIEW
					|| estimateItem.getItemType() == ItemType.MVIEW
					|| estimateItem.getItemType() == ItemType.SEQUENCE
					|| estimateItem.getItemType() == ItemType.SYNONYM_PRIVATE
					|| estimateItem.getItemType() == ItemType.SYNONYM_PUBLIC
					|| estimateItem.getItemType() == ItemType.DIRECTORY
					|| estimateItem.getItemType() == ItemType.CONTEXT
					|| estimateItem.getItemType() == ItemType.PROCEDURE
					|| estimateItem.getItemType() == ItemType.FUNCTION
					|| estimateItem.getItemType() == ItemType.PACKAGE
					|| estimateItem.getItemType() == ItemType.CLASS
					|| estimateItem.getItemType() == ItemType.TYPE
					|| estimateItem.getItemType() == ItemType.TRIGGER
					|| estimateItem.getItemType() == ItemType.JOB
					|| estimateItem.getItemType() == ItemType.PROGRAM
					|| estimateItem.getItemType() == ItemType.SCHEDULE)
				if (estimateItem.getItemType() == ItemType.SCHEMA && estimateItem.needCreate()) {
					ITask estimateTableTask = this.createTask(estimateItem, 300);
					taskContainer.addTask(estimateTableTask);
				} else if (estimateItem.getItemType() == ItemType.TABLE) {
					ITask estimateTableTask = this.createTask(estimateItem, 305);
					taskContainer.addTask(estimateTableTask);
				} else if (estimateItem.getItemType() == ItemType.VIEW) {
					ITask estimateViewTask = this.createTask(estimateItem, 306);
					taskContainer.addTask(estimateViewTask);
				} else if (estimateItem.getItemType() == ItemType.MVIEW) {
					ITask estimateMViewTask = this.createTask(estimateItem, 307);
					taskContainer.addTask(estimateMViewTask);
				} else if (estimateItem.getItemType() == ItemType.SEQUENCE) {
					ITask estimateSequenceTask = this.createTask(estimateItem, 301);
					taskContainer.addTask(estimateSequenceTask);
				} else if (estimateItem.getItemType() == ItemType.SYNONYM_PRIVATE
						|| estimateItem.getItemType() == ItemType.SYNONYM_PUBLIC) {
					ITask estimateSynonymTask = this.createTask(estimateItem, 310);
					taskContainer.addTask(estimateSynonymTask);
				} else if (estimateItem.getItemType() == ItemType.PROCEDURE) {
					ITask estimateProcedureTask = this.createTask(estimateItem, 309);
					taskContainer.addTask(estimateProcedureTask);
				} else if (estimateItem.getItemType() == ItemType.FUNCTION) {
					ITask estimateFunctionTask = this.createTask(estimateItem, 309);
					taskContainer.addTask(estimateFunctionTask);
				} else if (estimateItem.getItemType() == ItemType.PACKAGE) {
					ITask estimatePackageTask = this.createTask(estimateItem, 311);
					taskContainer.addTask(estimatePackageTask);
				} else if (estimateItem.getItemType() == ItemType.CLASS) {
					ITask estimateClassTask = this.createTask(estimateItem, 304);
					taskContainer.addTask(estimateClassTask);
				} else if (estimateItem.getItemType() == ItemType.TYPE) {
					ITask estimateTypeTask = this.createTask(estimateItem, 313);
					taskContainer.addTask(estimateTypeTask);
				} else if (estimateItem.getItemType() == ItemType.TRIGGER) {
					ITask estimateTriggerTask = this.createTask(estimateItem, 308);
					taskContainer.addTask(estimateTriggerTask);
				} else if (estimateItem.getItemType() == ItemType.DIRECTORY) {
					ITask estimateDirectoryTask = this.createTask(estimateItem, 302);
					taskContainer.addTask(estimateDirectoryTask);
				} else if (estimateItem.getItemType() == ItemType.CONTEXT) {
					ITask estimateContextTask = this.createTask(estimateItem, 303);
					taskContainer.addTask(estimateContextTask);
				} else if (estimateItem.getItemType() == ItemType.JOB) {
					ITask estimateJobTask = this.createTask(estimateItem, 314);
					taskContainer.addTask(estimateJobTask);
				} else if (estimateItem.getItemType() == ItemType.PROGRAM) {
					ITask estimateProgramTask = this.createTask(estimateItem, 315);
					taskContainer.addTask(estimateProgramTask);
				} else if (estimateItem.getItemType() == ItemType.SCHEDULE) {
					ITask estimateScheduleTask = this.createTask(estimateItem, 316);
					taskContainer.addTask(estimateScheduleTask);
				}
		}
	}

	/**
	 * Each non-null writer is closed and its field set to null, so a second call does nothing.
	 */
	public void closeDataWriter() {
		if (this.objectDataWriter != null) {
			objectDataWriter.close();
			objectDataWriter = null;
		}
		if (this.sqlDataWriter != null) {
			sqlDataWriter.close();
			sqlDataWriter = null;
		}
		if (this.codeDataWriter != null) {
			codeDataWriter.close();
			codeDataWriter = null;
		}
	}

	@Override
	public void destroy() {
		super.destroy();
		// Runs after the superclass teardown.
		this.closeDataWriter();
	}

	/**
	 * The summary carries the key as its object type and is always an EstimateSummary.
	 * updateDbConfigParam relies on that when it casts the total summary it creates.
	 */
	@Override
	protected BaseSummary createSummary(int key) {
		EstimateSummary summary = new EstimateSummary();
		summary.setObjectType(key);
		summary.setSourceDbType(getSourceType());
		return summary;
	}

	public EstimateJdbcMaps getEstimateJdbcMaps() {
		return estimateJdbcMaps;
	}

	public void setEstimateJdbcMaps(EstimateJdbcMaps estimateJdbcMaps) {
		this.estimateJdbcMaps = estimateJdbcMaps;
	}

	/**
	 * The source definition is always loaded. TABLE items also get their table-info summary,
	 * filled with the tableInfoStrategies from the configuration.
	 */
	@Override
	public void fillItem(BaseItem item, List<StrategyConfig> strategies) {
		getSourceService().fillDefinition(this.getMetaData().getSourceSession(),
				new TransformObject[] { item.getSourceObject() }, true);
		if (item.getItemType() == ItemType.TABLE) {
			getSourceService().fillTableInfoSummary(this.getMetaData().getSourceSession(),
					new Table[] { item.getSourceTable() },
					ObjectStrategyConfigs.getFillStrategys(
							true, Arrays.asList(((EstimaterConfigMode) metaData.getConfig()).tableInfoStrategies)));
		}
	}

	/**
	 * Rebuilds a live task from a stored or displayed record. A null element returns null. A
	 * StorageTask is recreated from its stored task type, and its status is restored from the
	 * stored index. A DtsShowableTask with no item returns null. Any other object is cast to ITask
	 * as it is. The first two paths need an EstimateItem and a created task that is both a Task
	 * and a BaseEstimateTask; otherwise a ClassCastException is thrown.
	 */
	@Override
	public ITask fillTaskDetail(Object element) throws Throwable {
		if (element == null) {
			return null;
		}
		ITask task = null;
		if (element instanceof StorageTask) {
			StorageTask storageTask = (StorageTask) element;
			task = this.createTask(storageTask.getItem(), storageTask.getTaskType());

			((Task) task).setTaskStatus(TaskStatus.newByIndex((storageTask.getTaskStatus())));
			((BaseEstimateTask) task)
					.setEstimateStatistic(((EstimateItem) storageTask.getItem()).getEstimateStatistic());
		} else if (element instanceof DtsShowableTask) {
			DtsShowableTask showableTask = (DtsShowableTask) element;
			if (showableTask.getItem() == null) {
				return null;
			}
			task = this.createTask(showableTask.getItem(), showableTask.getTaskType());
			((Task) task).setTaskStatus(showableTask.getTaskStatus());
			((BaseEstimateTask) task).setEstimateStatistic(
					((EstimateItem) showableTask.getItem()).getEstimateStatistic());
		} else {
			task = (ITask) element;
		}
		return task;
	}

	/**
	 * Changes only the total summary. If that summary is absent or is not an EstimateSummary, the
	 * call is ignored; unlike updateDbConfigParam, it never creates one.
	 */
	@Override
	public void updateSqlInfoSummary(EstimateSqlType type, int count) {
		synchronized (this.summaryMap) {
			BaseSummary summary = summaryMap.get(BaseSummary.KEY_TOTAL);
			if (summary == null || !(summary instanceof EstimateSummary)) {
				return;
			}
			((EstimateSummary) summary).updateSqlInfo(type, count);
		}
	}

	/**
	 * Strategy rows always come first. Item rows follow only when object estimation is on and the
	 * metadata holds at least one item.
	 */
	@Override
	public List<String[]> getSummaryList() {
		List<String[]> list = new ArrayList<String[]>();
		list.addAll(getStrategySummaryList());

		EstimaterConfigMode config = (EstimaterConfigMode) getMetaData().getConfig();
		if (config.estimateObject.getValue() && getMetaData().getItems() != null && getMetaData().getItems().size() > 0) {
			List<String[]> objects = getItemSummaryList();
			list.addAll(objects);
		}
		return list;
	}

	/**
	 * Replaces the second element of the superclass array, so that array must have at least two
	 * entries. The superclass object types are kept only when estimateObject is on. The SQL and
	 * CODE names are then appended, each followed by a space. For example, with estimateObject off
	 * and estimateSql and estimateCode on, result[1] becomes the SQL name, a space, the CODE name
	 * and a trailing space.
	 */
	@Override
	protected String[] getSelectObjectTypeSummary() {
		String[] result = super.getSelectObjectTypeSummary();
		StringBuilder types = new StringBuilder();
		EstimaterConfigMode config = (EstimaterConfigMode) this.getMetaData().getConfig();
		if (config.estimateObject.getValue()) {
			if (StringUtil.isNotEmpty(result[1])){
				types.append(result[1]);
			}
		}
		if (config.estimateSql.getValue()) {
			types.append(Globals.getItemTypeName(ItemType.SQL,false)).append(" ");
		}
		if (config.estimateCode.getValue()){
			types.append(Globals.getItemTypeName(ItemType.CODE,false)).append(" ");
		}
		result[1] = types.toString();
		return result;
	}

	@Override
	public DtsShowableTask getDtsShowableTask(StorageTask storageTask) {
		DtsShowableTask task = super.getDtsShowableTask(storageTask);
		// The result string is set before the null-item check, so an item-less task still carries
		// it.
		task.setResultStr(Globals.getEstimateResultName(storageTask.getResult()));
		BaseItem item = storageTask.getItem();
		if(item == null) {
			return task;
		}
		task.setEstimateStatistic(((EstimateItem) item).getEstimateStatistic());
		// CODE and SCHEMA items use the plain source object name; every other type uses the
		// dialect's full object name.
		if (item.getItemType() == ItemType.CODE || item.getItemType() == ItemType.SCHEMA) {
			task.getEstimateStatistic().setObjectName(item.getSourceObjectName());
		} else {
			task.getEstimateStatistic().setObjectName(getSourceDialect().getFullObjectName(item.getSourceObject()));
		}
		task.getEstimateStatistic().setSchemaName(item.getSourceSchema());
		TableInfo tableInfo = ((EstimateItem) item).getTableInfo();
		// Table info is attached only to TABLE items. The row count is copied each time. The type
		// string is set only from a non-empty type list, and the used value is set only when
		// getUsed() is zero or more.
		if (tableInfo != null && item.getItemType() == ItemType.TABLE) {
			tableInfo.setTableRowCount(((EstimateItem) item).getSourceTable().getRowCount());
			if (tableInfo.getTableTypeList() != null && tableInfo.getTableTypeList().size() > 0)
				tableInfo.setTableTypeStr(Globals.getEstimateTableInfoNameList(tableInfo.getTableTypeList()));
			if (((EstimateItem) item).getSourceTable().getUsed() >= 0) {
				tableInfo.setTableUsed(((EstimateItem) item).getSourceTable().getUsedStr());
			}
			task.setTableInfo(tableInfo);
		}
		return task;
	}

	/**
	 * Under the summaryMap lock, creates the total summary if it is missing, then stores both
	 * parameter sets on it.
	 */
	public void updateDbConfigParam(EstimateDbConfigParam sourceDbConfigParam, EstimateDbConfigParam destDbConfigParam) {
		synchronized (this.summaryMap) {
			BaseSummary totalSummary = summaryMap.get(BaseSummary.KEY_TOTAL);
			if (totalSummary == null) {
				totalSummary = createSummary(BaseSummary.KEY_TOTAL);
				summaryMap.put(BaseSummary.KEY_TOTAL, totalSummary);
			}
			((EstimateSummary) totalSummary).setSourceDbConfigParam(sourceDbConfigParam);
			((EstimateSummary) totalSummary).setDestDbConfigParam(destDbConfigParam);
		}
	}
}
