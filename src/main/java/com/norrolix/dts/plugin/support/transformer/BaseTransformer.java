/*
 * Turns the selected source objects into the ordered list of transfer tasks for one migration run.
 * createTasks picks drop, create, delete-row, copy-data, grant, comment, index and other follow-up
 * tasks for each item from its strategy list, and createTask maps each numeric task code to a task
 * class. fillItem loads source and destination metadata before tasks are built, and
 * getDefaultStrategies supplies strategies when an item has none. In query mode, setQuerySqls
 * validates and stores the SQL text, and createObjectItems and createSchemaItemsFormSqls turn it
 * into items. The error-data writer is opened in initWriters, ended in endWriters and merged with
 * the previous run's output in closeWriters.
 */
package com.norrolix.dts.plugin.support.transformer;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.log.Log;
import com.norrolix.common.log.LogFactory;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.task.ITask;
import com.norrolix.common.task.Task;
import com.norrolix.common.task.TaskStatus;
import com.norrolix.common.util.FileUtil;
import com.norrolix.common.util.MiscUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.dts.Globals;
import com.norrolix.dts.core.config.BaseTransformerConfiguration;
import com.norrolix.dts.core.config.IConfiguration;
import com.norrolix.dts.core.data.reader.ObjectReader;
import com.norrolix.dts.core.data.writer.DataWriter;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.BaseSummary;
import com.norrolix.dts.core.model.Category;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.model.Comment;
import com.norrolix.dts.core.model.DMPrivilege;
import com.norrolix.dts.core.model.DataBatch;
import com.norrolix.dts.core.model.DataConvertConfig;
import com.norrolix.dts.core.model.DataSourceType;
import com.norrolix.dts.core.model.DataTypeMapping;
import com.norrolix.dts.core.model.DbFillStrategy;
import com.norrolix.dts.core.model.DtsShowableTask;
import com.norrolix.dts.core.model.DtsTaskExecutorResult;
import com.norrolix.dts.core.model.ErrorData;
import com.norrolix.dts.core.model.FldrOption;
import com.norrolix.dts.core.model.GlobalStrategyConfigs;
import com.norrolix.dts.core.model.Index;
import com.norrolix.dts.core.model.ItemType;
import com.norrolix.dts.core.model.ObjectStrategyConfigs;
import com.norrolix.dts.core.model.PluginId;
import com.norrolix.dts.core.model.Privilege;
import com.norrolix.dts.core.model.PrivilegeConfig;
import com.norrolix.dts.core.model.SelectObjectType;
import com.norrolix.dts.core.model.StorageTask;
import com.norrolix.dts.core.model.Strategy;
import com.norrolix.dts.core.model.StrategyConfig;
import com.norrolix.dts.core.model.Table;
import com.norrolix.dts.core.model.TableSpacePath;
import com.norrolix.dts.core.model.TransformFile;
import com.norrolix.dts.core.model.TransformItem;
import com.norrolix.dts.core.model.TransformObject;
import com.norrolix.dts.core.model.TransformerConfigMode;
import com.norrolix.dts.core.service.IDbService;
import com.norrolix.dts.core.transformer.BaseExecutor;
import com.norrolix.dts.core.transformer.BaseMetaData;
import com.norrolix.dts.core.transformer.BasePluginer;
import com.norrolix.dts.core.transformer.ITransformer;
import com.norrolix.dts.core.transformer.TransformerExecutor;
import com.norrolix.dts.core.transformer.TransformerMetaData;
import com.norrolix.dts.plugin.support.task.BaseAddAutoIncrementTask;
import com.norrolix.dts.plugin.support.task.BaseAddCheckTask;
import com.norrolix.dts.plugin.support.task.BaseAddForeignKeyTask;
import com.norrolix.dts.plugin.support.task.BaseAddPrimaryKeyTask;
import com.norrolix.dts.plugin.support.task.BaseAddTableSpaceHugePathTask;
import com.norrolix.dts.plugin.support.task.BaseAddUniqueTask;
import com.norrolix.dts.plugin.support.task.BaseAlterUserProfileTask;
import com.norrolix.dts.plugin.support.task.BaseAnalyzeTransformTask;
import com.norrolix.dts.plugin.support.task.BaseCopyDataTask;
import com.norrolix.dts.plugin.support.task.BaseCreateClassTask;
import com.norrolix.dts.plugin.support.task.BaseCreateCommentTask;
import com.norrolix.dts.plugin.support.task.BaseCreateContextTask;
import com.norrolix.dts.plugin.support.task.BaseCreateDirectoryTask;
import com.norrolix.dts.plugin.support.task.BaseCreateIndexTask;
import com.norrolix.dts.plugin.support.task.BaseCreateMViewIndexTask;
import com.norrolix.dts.plugin.support.task.BaseCreateMViewTask;
import com.norrolix.dts.plugin.support.task.BaseCreatePackageTask;
import com.norrolix.dts.plugin.support.task.BaseCreateProcedureTask;
import com.norrolix.dts.plugin.support.task.BaseCreateProfileTask;
import com.norrolix.dts.plugin.support.task.BaseCreateRoleTask;
import com.norrolix.dts.plugin.support.task.BaseCreateSchemaTask;
import com.norrolix.dts.plugin.support.task.BaseCreateSequenceTask;
import com.norrolix.dts.plugin.support.task.BaseCreateSynonymTask;
import com.norrolix.dts.plugin.support.task.BaseCreateTableSpaceTask;
import com.norrolix.dts.plugin.support.task.BaseCreateTableTask;
import com.norrolix.dts.plugin.support.task.BaseCreateTriggerTask;
import com.norrolix.dts.plugin.support.task.BaseCreateTypeTask;
import com.norrolix.dts.plugin.support.task.BaseCreateUserTask;
import com.norrolix.dts.plugin.support.task.BaseCreateViewTask;
import com.norrolix.dts.plugin.support.task.BaseDeleteRowTask;
import com.norrolix.dts.plugin.support.task.BaseDm7CopyDataTask;
import com.norrolix.dts.plugin.support.task.BaseDropClassTask;
import com.norrolix.dts.plugin.support.task.BaseDropContextTask;
import com.norrolix.dts.plugin.support.task.BaseDropDirectoryTask;
import com.norrolix.dts.plugin.support.task.BaseDropMViewTask;
import com.norrolix.dts.plugin.support.task.BaseDropPackageTask;
import com.norrolix.dts.plugin.support.task.BaseDropProcedureTask;
import com.norrolix.dts.plugin.support.task.BaseDropProfileTask;
import com.norrolix.dts.plugin.support.task.BaseDropRoleTask;
import com.norrolix.dts.plugin.support.task.BaseDropSequenceTask;
import com.norrolix.dts.plugin.support.task.BaseDropSynonymTask;
import com.norrolix.dts.plugin.support.task.BaseDropTableSpaceTask;
import com.norrolix.dts.plugin.support.task.BaseDropTableTask;
import com.norrolix.dts.plugin.support.task.BaseDropTriggerTask;
import com.norrolix.dts.plugin.support.task.BaseDropTypeTask;
import com.norrolix.dts.plugin.support.task.BaseDropUserTask;
import com.norrolix.dts.plugin.support.task.BaseDropViewTask;
import com.norrolix.dts.plugin.support.task.BaseDynamicDataMaskTask;
import com.norrolix.dts.plugin.support.task.BaseGrantPrivilegeTask;
import com.norrolix.dts.plugin.support.task.BaseGrantTask;
import com.norrolix.dts.plugin.support.task.BaseTransformTask;
import com.norrolix.dts.plugin.support.task.TaskComputation;
import com.norrolix.dts.plugin.support.task.TaskGroup;
import com.norrolix.dts.plugin.support.task.TaskType;

import dm.Parser;
import dm.dm_lst_node_t;
import dm.npar.npar_full_tv_name_t;
import dm.npar.npar_normal_tv_t;
import dm.npar.npar_root_t;
import dm.npar.npar_stmt_t;
import dm.npar.npar_subquery_t;

import java.io.BufferedReader;
import java.io.File;
import java.io.StringReader;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

public abstract class BaseTransformer extends BasePluginer implements ITransformer {

	/**
	 * Used only by parseTableAndSchemaName, to log parse failures.
	 */
	private static final Log log = LogFactory.getLog(BaseTransformer.class);
	/**
	 * Null until initWriters runs. After that it is the writer getErrorDataWriter hands out,
	 * endWriters appends an end marker to it, and closeWriters closes it before merging its file
	 * with the previous run's output.
	 */
	private DataWriter transformErrorDataWriter;

	@Override
	protected BaseMetaData createMetaData() {
		return new TransformerMetaData(this);
	}

	@Override
	protected IConfiguration createConfiguration() {
		return new BaseTransformerConfiguration();
	}

	/**
	 * fillItem compares this category's id with the file-output categories, so a subclass that
	 * overrides this also changes which item types fillItem fully fills.
	 */
	@Override
	public Category getCategory() {
		return DB_TO_DM;
	}

	@Override
	public BaseExecutor createExecutor() {
		return new TransformerExecutor();
	}

	@Override
	public void destroy() {
		super.destroy();
	}

	/**
	 * On a retry, each error output of the previous run (error data, the two bad-row outputs and
	 * the log) is first moved to its "last" path. The new writer then starts at a path that no
	 * longer holds the old data, and closeWriters merges the two back together.
	 */
	@Override
	public void initWriters(boolean retry) {
		super.initWriters(retry);

		if (retry) {
			moveErrorDataToLast(getMetaData().getPaths().getErrorDataPath(),
					getMetaData().getPaths().getLastErrorDataPath());
			moveErrorDataToLast(getMetaData().getPaths().getFldrBadPath(), getMetaData().getPaths().getLastFldrBadPath());
			moveErrorDataToLast(getMetaData().getPaths().getFldrLogPath(), getMetaData().getPaths().getLastFldrLogPath());
			moveErrorDataToLast(getMetaData().getPaths().getJavaFldrBadPath(), getMetaData().getPaths().getLastJavaFldrBadPath());
		}

		// Created only after the moves, because it opens at the same error-data path the first
		// move has just vacated.
		transformErrorDataWriter = new DataWriter(getMetaData().getPaths().getErrorDataPath(), "ERROR-DATA", //$NON-NLS-1$
				104857600, true);
	}

	/**
	 * Does nothing when there is no current error file. Any exception is swallowed, so a failed
	 * move never stops initWriters from opening the new writer.
	 */
	private void moveErrorDataToLast(String errorDataPath, String lastErrorDataPath) {
		try {
			File errorDataFile = new File(errorDataPath);
			if (!errorDataFile.exists()) {
				return;
			}
			File lastFile = new File(lastErrorDataPath);
			// File.renameTo can fail when the target already exists, so the older "last" copy is
			// removed before the rename.
			FileUtil.delete(lastFile);
			errorDataFile.renameTo(lastFile);
			FileUtil.delete(errorDataFile);
		} catch (Exception ex) {
		}
	}

	/**
	 * The error writer is closed before the merge calls run, so each merge reads a file this
	 * writer no longer holds open. Each pair is merged from the current path and its matching
	 * "last" path.
	 */
	@Override
	public void closeWriters() {
		super.closeWriters();
		MiscUtil.close(transformErrorDataWriter);
		ObjectReader.mergeObjectDataFile(getMetaData().getPaths().getErrorDataPath(),
				getMetaData().getPaths().getLastErrorDataPath(), true);
		ObjectReader.mergeFile(getMetaData().getPaths().getFldrBadPath(),
				getMetaData().getPaths().getLastFldrBadPath(), true, null);
		ObjectReader.mergeFile(getMetaData().getPaths().getFldrLogPath(),
				getMetaData().getPaths().getLastFldrLogPath(), true, null);
		ObjectReader.mergeFile(getMetaData().getPaths().getJavaFldrBadPath(),
				getMetaData().getPaths().getLastJavaFldrBadPath(), true, null);
	}

	@Override
	public void endWriters(DtsTaskExecutorResult taskExecutorResult) {
		super.endWriters(taskExecutorResult);
		// The null check covers endWriters being called without initWriters having run first.
		if (transformErrorDataWriter != null) {
			// An ErrorData flagged as end is appended as the closing record of the error stream.
			ErrorData data = new ErrorData();
			data.setEnd(true);
			transformErrorDataWriter.logData(data);
		}
	}

	/**
	 * Returns a one-element array here. createTasks loops over whatever array this returns, so a
	 * subclass may return several copy tasks, and each is chained after the one before it.
	 */
	protected BaseCopyDataTask[] createCopyDataTasks(TransformItem transformItem) throws Exception {
		BaseCopyDataTask copyDataTask = ((BaseCopyDataTask) createTask(transformItem, TaskType.COPY_DATA));
		return new BaseCopyDataTask[] { copyDataTask };
	}

	/**
	 * The item argument is not used here. The analyze task is built only from this transformer and
	 * the executor createTask took from the item's data.
	 */
	protected BaseAnalyzeTransformTask createAnalyTask(BaseItem item, BaseExecutor executor) {
		return new BaseAnalyzeTransformTask(this, executor);
	}

	/**
	 * Dispatches on the raw numeric task code, one task class per code. Codes 9 and 43, 10 and 44,
	 * and 58, 55 and 54 share classes. Any code not listed, including the -1 that
	 * getCreateTaskType and createDropTask return for unknown item types, goes to the superclass.
	 */
	@Override
	public ITask createTask(BaseItem transformItem, int taskType) throws Exception {
		if (taskType == 1) {
			// This code expects the item's data slot to hold a BaseExecutor, and the cast throws
			// otherwise.
			BaseExecutor executor = (BaseExecutor) transformItem.getData();
			return createAnalyTask(transformItem, executor);
		} else if (taskType == 16) {
			return new BaseCopyDataTask(this, transformItem);
		} else if (taskType == 3) {
			return new BaseDropTableTask(this, transformItem);
		} else if (taskType == 4) {
			return new BaseCreateTableTask(this, transformItem);
		} else if (taskType == 5) {
			return new BaseDropViewTask(this, transformItem);
		} else if (taskType == 6) {
			return new BaseCreateViewTask(this, transformItem);
		} else if (taskType == 28) {
			return new BaseDropMViewTask(this, transformItem);
		} else if (taskType == 29) {
			return new BaseCreateMViewTask(this, transformItem);
		} else if (taskType == 7) {
			return new BaseDropSequenceTask(this, transformItem);
		} else if (taskType == 8) {
			return new BaseCreateSequenceTask(this, transformItem);
		} else if (taskType == 9 || taskType == 43) {
			// The drop tasks for procedures, packages, classes, types and triggers take the
			// destination object from the item itself rather than looking it up.
			return new BaseDropProcedureTask(this, transformItem, transformItem.getDestProc());
		} else if (taskType == 10 || taskType == 44) {
			return new BaseCreateProcedureTask(this, transformItem);
		} else if (taskType == 11) {
			return new BaseDropPackageTask(this, transformItem, transformItem.getDestPackage());
		} else if (taskType == 12) {
			return new BaseCreatePackageTask(this, transformItem);
		} else if (taskType == 25) {
			return new BaseDropClassTask(this, transformItem, transformItem.getDestClass());
		} else if (taskType == 26) {
			return new BaseCreateClassTask(this, transformItem);
		} else if (taskType == 30) {
			return new BaseDropTypeTask(this, transformItem, transformItem.getDestType());
		} else if (taskType == 31) {
			return new BaseCreateTypeTask(this, transformItem);
		} else if (taskType == 13) {
			return new BaseCreateIndexTask(this, transformItem);
		} else if (taskType == 14) {
			return new BaseCreateCommentTask(this, transformItem);
		} else if (taskType == 15) {
			return new BaseDeleteRowTask(this, transformItem);
		} else if (taskType == 17) {
			return new BaseAddPrimaryKeyTask(this, transformItem);
		} else if (taskType == 19) {
			return new BaseAddUniqueTask(this, transformItem);
		} else if (taskType == 20) {
			return new BaseAddCheckTask(this, transformItem);
		} else if (taskType == 18) {
			return new BaseAddForeignKeyTask(this, transformItem);
		} else if (taskType == 2) {
			return new BaseCreateSchemaTask(this, transformItem, transformItem.getDestSchema());
		} else if (taskType == 22) {
			// Reads the Privilege the caller stored in the item's data slot, so that slot must be
			// set before this code is requested.
			return new BaseGrantTask(this, transformItem, (Privilege) transformItem.getData());
		} else if (taskType == 27) {
			return new BaseDropTriggerTask(this, transformItem, transformItem.getDestTrigger());
		} else if (taskType == 21) {
			return new BaseCreateTriggerTask(this, transformItem);
		} else if (taskType == 24) {
			return new BaseDropSynonymTask(this, transformItem);
		} else if (taskType == 23) {
			return new BaseCreateSynonymTask(this, transformItem);
		} else if (taskType == 32) {
			return new BaseDropDirectoryTask(this, transformItem);
		} else if (taskType == 33) {
			return new BaseCreateDirectoryTask(this, transformItem);
		} else if (taskType == 34) {
			return new BaseDropContextTask(this, transformItem);
		} else if (taskType == 35) {
			return new BaseCreateContextTask(this, transformItem);
		} else if (taskType == 42) {
			return new BaseAddAutoIncrementTask(this, transformItem);
		} else if (taskType == 45) {
			return new BaseDropTableSpaceTask(this, transformItem);
		} else if (taskType == 46) {
			return new BaseCreateTableSpaceTask(this, transformItem);
		} else if (taskType == 47) {
			return new BaseAddTableSpaceHugePathTask(this, transformItem);
		} else if (taskType == 48) {
			return new BaseDropUserTask(this, transformItem);
		} else if (taskType == 49) {
			return new BaseCreateUserTask(this, transformItem);
		} else if (taskType == 58 || taskType == 55 || taskType == 54) {
			return new BaseGrantPrivilegeTask(this, transformItem);
		} else if (taskType == 56) {
			return new BaseAlterUserProfileTask(this, transformItem);
		} else if (taskType == 50) {
			return new BaseDropRoleTask(this, transformItem);
		} else if (taskType == 51) {
			return new BaseCreateRoleTask(this, transformItem);
		} else if (taskType == 52) {
			return new BaseDropProfileTask(this, transformItem);
		} else if (taskType == 53) {
			return new BaseCreateProfileTask(this, transformItem);
		} else if (taskType == 57) {
			return new BaseCreateMViewIndexTask(this, transformItem);
		} else {
			return super.createTask(transformItem, taskType);
		}
	}

	/**
	 * Gives the create task for item types other than table, query and schema, which createTasks
	 * handles separately. Procedures and functions share one create task, as do the two synonym
	 * kinds. Unlisted types give -1, and createTask passes that to the superclass.
	 */
	private int getCreateTaskType(int itemType) {
		switch (itemType) {
		case ItemType.VIEW:
			return TaskType.CREATE_VIEW;
		case ItemType.SEQUENCE:
			return TaskType.CREATE_SEQUENCE;
		case ItemType.PROCEDURE:
		case ItemType.FUNCTION:
			return TaskType.CREATE_PROCEDURE;
		case ItemType.PACKAGE:
			return TaskType.CREATE_PACKAGE;
		case ItemType.SYNONYM_PRIVATE:
		case ItemType.SYNONYM_PUBLIC:
			return TaskType.CREATE_SYNONYM;
		case ItemType.CLASS:
			return TaskType.CREATE_CLASS;
		case ItemType.TRIGGER:
			return TaskType.CREATE_TRIGGER;
		case ItemType.MVIEW:
			return TaskType.CREATE_MVIEW;
		case ItemType.TYPE:
			return TaskType.CREATE_TYPE;
		case ItemType.DIRECTORY:
			return TaskType.CREATE_DIRECTORY;
		case ItemType.CONTEXT:
			return TaskType.CREATE_CONTEXT;
		case ItemType.JOB:
			return TaskType.CREATE_JOB;
		case ItemType.PROGRAM:
			return TaskType.CREATE_PROGRAM;
		case ItemType.SCHEDULE:
			return TaskType.CREATE_SCHEDULE;
		case ItemType.TABLE_SAPCE:
			return TaskType.CREATE_TABLESPACE;
		case ItemType.USER:
			return TaskType.CREATE_USER;
		case ItemType.ROLE:
			return TaskType.CREATE_ROLE;
		case ItemType.PROFILE:
			return TaskType.CREATE_PROFILE;
		default:
			return -1;
		}
	}

	/**
	 * Tasks carry two kinds of link. addDependentTask records a prerequisite, and setExeDependTask
	 * chains each new task after the one held in exeDependTask, which then advances to the new
	 * task. The returned list is in creation order: drop, create, data steps, then follow-up
	 * tasks.
	 */
	@Override
	public List<ITask> createTasks(BaseItem baseItem) throws Throwable {
		TransformItem item = (TransformItem) baseItem;
		List<ITask> tasks = new ArrayList<ITask>();
		List<StrategyConfig> strategies = item.getStrategys();
		ITask exeDependTask;
		switch (item.getItemType()) {
		case ItemType.QUERY:
		case ItemType.TABLE: {
			Table destTable = item.getDestTable();
			// Non-null only when destIfExist is DROP_AND_CREATE. For a table that is absent while
			// a destination service exists, it is also null (see createDropTask).
			ITask dropTableTask = createDropTask(item, destTable.isExist(), null, strategies);
			if (dropTableTask != null) {
				tasks.add(dropTableTask);
			}

			ITask createTableTask = null;
			// No create task when the table exists and destIfExist is SKIP. Otherwise one is built
			// if the item needs creating or the strategy is DROP_AND_CREATE. Example: the table
			// exists and the strategy is DROP_AND_CREATE, so the list is drop, then create, with
			// create depending on drop.
			if (!destTable.isExist() || !ObjectStrategyConfigs.isStrategy(strategies,
					ObjectStrategyConfigs.destIfExist, Strategy.SKIP)) {
				if (item.needCreate() || ObjectStrategyConfigs.isStrategy(strategies,
						ObjectStrategyConfigs.destIfExist, Strategy.DROP_AND_CREATE)) {
					createTableTask = createTask(item, TaskType.CREATE_TABLE);
					if (dropTableTask != null) {
						createTableTask.addDependentTask(dropTableTask);
					}
					tasks.add(createTableTask);
				}
			}

			ITask deleteRowTask = null;
			// The execution chain starts at the create task, which may be null when the table is
			// reused as it is.
			exeDependTask = createTableTask;
			BaseCopyDataTask[] copyDataTasks = null;
			// Data is copied only for INSERT_ROW or DELETE_AND_INSERT_ROW. When
			// dontTransformIfExist is present, an existing table gets no copy at all.
			if (ObjectStrategyConfigs.isStrategy(strategies, ObjectStrategyConfigs.copyDataOption,
					Strategy.INSERT_ROW)
					|| ObjectStrategyConfigs.isStrategy(strategies, ObjectStrategyConfigs.copyDataOption,
							Strategy.DELETE_AND_INSERT_ROW)) {
				if (!ObjectStrategyConfigs.contain(strategies, ObjectStrategyConfigs.dontTransformIfExist)
						|| !destTable.isExist()) {
					// Rows are deleted only from a table that already exists. A freshly created
					// table gets no delete task even under DELETE_AND_INSERT_ROW.
					if (destTable.isExist() && ObjectStrategyConfigs.isStrategy(strategies,
							ObjectStrategyConfigs.copyDataOption, Strategy.DELETE_AND_INSERT_ROW)) {
						deleteRowTask = createTask(item, TaskType.DELETE_ROW);
						tasks.add(deleteRowTask);
						setExeDependTask(deleteRowTask, exeDependTask, false);
						exeDependTask = deleteRowTask;
					}
					copyDataTasks = createCopyDataTasks(item);
					for (BaseCopyDataTask copyDataTask : copyDataTasks) {
						setCopyDataTaskProperty(copyDataTask, item, strategies);
						// Each copy waits for the delete when there is one, otherwise for the
						// create. For an existing table under plain INSERT_ROW it gets no
						// prerequisite, only its place in the execution chain.
						if (deleteRowTask != null) {
							copyDataTask.addDependentTask(deleteRowTask);
						} else if (createTableTask != null) {
							copyDataTask.addDependentTask(createTableTask);
						}
						tasks.add(copyDataTask);
						setExeDependTask(copyDataTask, exeDependTask, false);
						exeDependTask = copyDataTask;
					}
				}
			}

			// These extra steps apply only to DM7 targets. The data-convert settings are first
			// copied onto the item's columns, and then a dynamic-mask task is chained after the
			// copy for each mapped column whose destination is flagged for masking.
			if (this.getDestType() == DataSourceType.DM7) {
				DataConvertConfig dataConvertConfig = item.getStrategyConfig(ObjectStrategyConfigs.dataConvert);
				if (dataConvertConfig != null) {
					dataConvertConfig.fillToColumn(item);
				}

				// The map is keyed by destination column, with the source column as its value, so
				// getKey gives dest and getValue gives src.
				final Map<Column, Column> map = item.getColumnsMap();
				for (final Map.Entry<Column, Column> entry : map.entrySet()) {
					final Column src = entry.getValue();
					final Column dest = entry.getKey();
					if (src != null && dest != null && dest.isDynDataMask()) {
						final BaseDynamicDataMaskTask dynMaskTask = new BaseDynamicDataMaskTask(this, item, dest);
						tasks.add(dynMaskTask);
						this.setExeDependTask(dynMaskTask, exeDependTask, false);
						exeDependTask = dynMaskTask;
					}
				}
			}

			// Sub-tasks built by BaseCreateTableTask are added for real tables only, never for
			// query items, and not when an existing table is skipped. The create and copy
			// arguments may be null, for example when the table already exists.
			if (item.getItemType() == ItemType.TABLE && (!destTable.isExist()
					|| !ObjectStrategyConfigs.isStrategy(strategies, ObjectStrategyConfigs.destIfExist,
							Strategy.SKIP))) {
				List<ITask> newTasks = new LinkedList<ITask>();
				BaseCreateTableTask.createTableSubTasks(this, item, newTasks, createTableTask, copyDataTasks);
				tasks.addAll(newTasks);
			}
			break;
		}
		// A schema item gets exactly one create task, with no drop and no chaining.
		case ItemType.SCHEMA: {
			ITask createSchemaTask = createTask(item, TaskType.CREATE_SCHEMA);
			tasks.add(createSchemaTask);
			break;
		}
		default: {
			// The drop task is built before the skip check, but the break below stops it from
			// being added. Example: an existing view under SKIP returns an empty list.
			ITask dropTask = createDropTask(item, item.getDestObject().isExist(), null,
					strategies);
			if (item.getDestObject().isExist() && ObjectStrategyConfigs.isStrategy(strategies,
					ObjectStrategyConfigs.destIfExist, Strategy.SKIP)) {
				break;
			}

			// An item type getCreateTaskType does not know passes -1, which goes to the
			// superclass's createTask.
			ITask createTask = createTask(item, getCreateTaskType(item.getItemType()));
			if (dropTask != null) {
				tasks.add(dropTask);
				createTask.addDependentTask(dropTask);
			}
			tasks.add(createTask);
			exeDependTask = createTask;

			// Grants are added only when the privilege strategy is present and the source object
			// has at least one privilege. The dialect adapter first converts the privileges for
			// the destination object.
			if (ObjectStrategyConfigs.contain(strategies, ObjectStrategyConfigs.privilege)) {
				Privilege[] privileges = item.getSourceObject().getPrivileges();
				if (privileges != null && privileges.length != 0) {
					privileges = getDialectAdapter().getDestPrivileges(privileges, item.getDestObject());
					for (Privilege privilege : privileges) {
						// The item's data slot carries each privilege into createTask and is
						// cleared after each grant, so later task codes do not see a leftover
						// value.
						item.setData(privilege);
						ITask grantTask = createTask(item, TaskType.GRARNT_PRIVILEGE);
						grantTask.addDependentTask(createTask);
						setExeDependTask(grantTask, exeDependTask, false);
						exeDependTask = grantTask;
						tasks.add(grantTask);
						item.setData(null);
					}
				}
			}

			// Comments for a view come from the item's source table, converted by the dialect
			// adapter. A null result from the adapter adds no tasks.
			if (item.getItemType() == ItemType.VIEW
					&& ObjectStrategyConfigs.contain(strategies, ObjectStrategyConfigs.comment)) {
				Comment[] sourceComments = item.getSourceTable().getComments();
				if (sourceComments != null && sourceComments.length > 0) {
					Comment[] destComments =
							getDialectAdapter().getDestComments(item, sourceComments, item.getDestTable());
					if (destComments != null) {
						for (Comment destComment : destComments) {
							item.setData(destComment);
							ITask commentTask = createTask(item, TaskType.CREATE_COMMENT);
							if (createTask != null) {
								commentTask.addDependentTask(createTask);
							}
							setExeDependTask(commentTask, exeDependTask, false);
							exeDependTask = commentTask;
							tasks.add(commentTask);
							item.setData(null);
						}
					}
				}
			}

			// For materialized views, unique indexes are created before non-unique ones, and each
			// index task is chained after the previous one. Each index is passed through the
			// item's data slot.
			if (item.getItemType() == ItemType.MVIEW) {
				if (ObjectStrategyConfigs.contain(strategies, ObjectStrategyConfigs.index)) {
					if (item.getDestMView().getUniqueIndicies() != null) {
						for (Index index : item.getDestMView().getUniqueIndicies()) {
							item.setData(index);
							ITask createIndexTask = createTask(item, TaskType.CREATE_MVIEW_INDEX);
							if (createIndexTask != null) {
								createIndexTask.addDependentTask(createTask);
							}
							setExeDependTask(createIndexTask, exeDependTask, false);
							exeDependTask = createIndexTask;
							tasks.add(createIndexTask);
						}
					}

					if (item.getDestMView().getNouniqueIndicies() != null) {
						for (Index index : item.getDestMView().getNouniqueIndicies()) {
							item.setData(index);
							ITask createIndexTask = createTask(item, TaskType.CREATE_MVIEW_INDEX);
							if (createIndexTask != null) {
								createIndexTask.addDependentTask(createTask);
							}
							setExeDependTask(createIndexTask, exeDependTask, false);
							exeDependTask = createIndexTask;
							tasks.add(createIndexTask);
						}
					}
				}

				// The source comment is copied onto the destination view first, so the adapter
				// builds the comment from an already updated destination object.
				if (ObjectStrategyConfigs.contain(strategies, ObjectStrategyConfigs.comment)) {
					String sourceComment = item.getSourceMView().getComment();
					if (StringUtil.isNotEmpty(sourceComment)) {
						item.getDestMView().setComment(sourceComment);
						Comment comment =
								getDialectAdapter().getDestMViewComment(item, sourceComment, item.getDestMView());
						item.setData(comment);
						ITask commentTask = createTask(item, TaskType.CREATE_COMMENT);
						if (createTask != null) {
							commentTask.addDependentTask(createTask);
						}
						setExeDependTask(commentTask, exeDependTask, false);
						exeDependTask = commentTask;
						tasks.add(commentTask);
						item.setData(null);
					}
				}
			}

			if (item.getItemType() == ItemType.TABLE_SAPCE && item.getDestTableSpace().isDefinitionAutoGenerated()
					&& item.getDestTableSpace().getHugePathList() != null
					&& item.getDestTableSpace().getHugePathList().size() > 0) {
				for (TableSpacePath path : item.getDestTableSpace().getHugePathList()) {
					item.setData(path);
					ITask tableSpacePathTask = createTask(item, TaskType.ADD_HUGE_PATH);
					if (tableSpacePathTask != null) {
						tableSpacePathTask.addDependentTask(createTask);
					}
					setExeDependTask(tableSpacePathTask, exeDependTask, false);
					exeDependTask = tableSpacePathTask;
					tasks.add(tableSpacePathTask);
				}
			}

			if (item.getItemType() == ItemType.ROLE && item.getDestRole().isDefinitionAutoGenerated()) {
				createRoleAndUserSubTasks(item, item.getDestRole().getDmPrivileges(), createTask, exeDependTask, tasks);
			}

			if (item.getItemType() == ItemType.USER) {
				// exeDependTask is passed by value, so the alter-profile task below is chained
				// after the create task, not after the last grant.
				if (item.getDestUser().isDefinitionAutoGenerated()) {
					createRoleAndUserSubTasks(item, item.getDestUser().getDmPrivileges(), createTask, exeDependTask,
							tasks);
				}

				// The profile is changed only when userTransformProfile is set and the destination
				// user names a profile.
				if (item.contain(ObjectStrategyConfigs.userTransformProfile)
						&& item.getDestUser().getProfile() != null) {
					ITask alterUserProfileTask = createTask(item, TaskType.ALTER_USER_PROFILE);
					if (alterUserProfileTask != null) {
						alterUserProfileTask.addDependentTask(createTask);
					}
					setExeDependTask(alterUserProfileTask, exeDependTask, false);
					exeDependTask = alterUserProfileTask;
					tasks.add(alterUserProfileTask);
				}
			}

			break;
		}
		}
		return tasks;
	}

	/**
	 * Picks the grant task for each privilege from its type: 1 gives the object-privilege grant, 0
	 * gives the system-privilege grant, and any other value gives the role grant. The grants are
	 * chained one after another, starting from the given task. A null or empty list adds nothing.
	 */
	private void createRoleAndUserSubTasks(BaseItem item, List<DMPrivilege> privileges, ITask createTask,
			ITask exeDependTask, List<ITask> tasks) throws Exception {
		if (privileges != null && privileges.size() != 0) {
			for (DMPrivilege privilege : privileges) {
				item.setData(privilege);
				int taskType = TaskType.GRANT_ROLE_PRIVILEGE;
				if (privilege.getType() == 1) {
					taskType = TaskType.GRANT_OBJECT_PRIVILEGE;
				} else if (privilege.getType() == 0) {
					taskType = TaskType.GRANT_SYSTEM_PRIVILEGE;
				}
				ITask grantPrivilegeTask = createTask(item, taskType);
				if (grantPrivilegeTask != null) {
					grantPrivilegeTask.addDependentTask(createTask);
				}
				setExeDependTask(grantPrivilegeTask, exeDependTask, false);
				exeDependTask = grantPrivilegeTask;
				tasks.add(grantPrivilegeTask);
			}
		}
	}

	/**
	 * Copies the strategy settings onto one copy task. The LOB check must run before hasLob is
	 * read, and the threshold is computed only once for each item, guarded by isComputed.
	 */
	public void setCopyDataTaskProperty(BaseCopyDataTask copyDataTask, TransformItem item,
			List<StrategyConfig> strategies) {
		copyDataTask
				.setIdentityInsert(ObjectStrategyConfigs.contain(strategies, ObjectStrategyConfigs.identityInsert));
		copyDataTask.setShowNum(ObjectStrategyConfigs.contain(strategies, ObjectStrategyConfigs.displayRow));
		TaskComputation.testLob(item);
		copyDataTask.setHasLob(item.hasLob());
		if (!item.isComputed()) {
			TaskComputation.computeThreshold(this, item);
		}
		DataBatch dataBatch = ObjectStrategyConfigs.getStrategyConfig(strategies, ObjectStrategyConfigs.dataBatch);
		// The LOB batch, fetch and buffer sizes are used only when the item has LOB columns and
		// the plugin does more than export data. Otherwise the plain sizes are used.
		if (!item.hasLob() || PluginId.isOnlyExportData(this.getId())) {
			copyDataTask.setBatchSize(dataBatch.getBatchSize());
			copyDataTask.setFetchSize(dataBatch.getFetchSize());
			copyDataTask.setBufSize(dataBatch.getBufSize());
		} else {
			copyDataTask.setBatchSize(dataBatch.getLobBatchSize());
			copyDataTask.setFetchSize(dataBatch.getLobFetchSize());
			copyDataTask.setBufSize(dataBatch.getLobBufSize());
		}
		Integer parallelExp = ObjectStrategyConfigs.getStrategyConfig(strategies, ObjectStrategyConfigs.parallelExp);
		Integer parallelImp = ObjectStrategyConfigs.getStrategyConfig(strategies, ObjectStrategyConfigs.parallelImp);
		// Parallel mode needs a configured degree above one. For example, 1 or null turns it off
		// and 4 turns it on.
		copyDataTask.setParallelExport(parallelExp != null && parallelExp > 1);
		copyDataTask.setParallelImp(parallelImp != null && parallelImp > 1);
		copyDataTask
				.setIgnoreDataError(ObjectStrategyConfigs.contain(strategies, ObjectStrategyConfigs.ignoreErrorData));
		copyDataTask.setReadUncommitted(
				ObjectStrategyConfigs.contain(strategies, ObjectStrategyConfigs.sourceReadUncommitted));
		if (copyDataTask instanceof BaseDm7CopyDataTask) {
			((BaseDm7CopyDataTask) copyDataTask)
					.setUseFldr(ObjectStrategyConfigs.contain(strategies, ObjectStrategyConfigs.fldr));
			FldrOption fldrOption = ObjectStrategyConfigs.getStrategyConfig(strategies,
					ObjectStrategyConfigs.fldrOption);
			// Multi-file loading is turned off for advance-log and huge tables. It is also turned
			// off when the table is neither created nor dropped and recreated and already has
			// indexes. Example: an existing indexed table under INSERT_ROW gets multi = false.
			boolean multi = fldrOption != null && fldrOption.isMulti();
			if (multi) {
				if (item.getDestTable().isAdvanceLog() || item.getDestTable().isHugeTable()
						|| (!ObjectStrategyConfigs.contain(strategies, ObjectStrategyConfigs.create) && !ObjectStrategyConfigs.isStrategy(strategies,
								ObjectStrategyConfigs.destIfExist, Strategy.DROP_AND_CREATE)
								&& (item.getDestTable().existNonClusterOrClusterIndex()))) {
					multi = false;
				}
			}
			((BaseDm7CopyDataTask) copyDataTask).setMultiFldr(multi);
			((BaseDm7CopyDataTask) copyDataTask).setJavaFldr(fldrOption != null && fldrOption.isJava());
		}
	}

	/**
	 * Returns null unless destIfExist is DROP_AND_CREATE. When the object is reported absent but a
	 * destination service exists, it also returns null. With no destination service, a drop task
	 * is built even for an absent object. Every caller in this class passes a null group.
	 */
	private ITask createDropTask(TransformItem item, boolean exist, TaskGroup group,
			List<StrategyConfig> strategies) throws Exception {
		if (!ObjectStrategyConfigs.isStrategy(strategies, ObjectStrategyConfigs.destIfExist, Strategy.DROP_AND_CREATE)) {
			return null;
		}

		if (!exist && this.getDestService() != null) {
			return null;
		}

		// Item types not listed keep -1, which createTask passes to the superclass.
		int taskType = -1;
		switch (item.getItemType()) {
		case ItemType.QUERY:
		case ItemType.TABLE:
			taskType = TaskType.DROP_TABLE;
			break;
		case ItemType.VIEW:
			taskType = TaskType.DROP_VIEW;
			break;
		case ItemType.SEQUENCE:
			taskType = TaskType.DROP_SEQUENCE;
			break;
		case ItemType.PROCEDURE:
		case ItemType.FUNCTION:
			taskType = TaskType.DROP_PROCEDURE;
			break;
		case ItemType.PACKAGE:
			taskType = TaskType.DROP_PACKAGE;
			break;
		case ItemType.SYNONYM_PRIVATE:
		case ItemType.SYNONYM_PUBLIC:
			taskType = TaskType.DROP_SYNONYM;
			break;
		case ItemType.CLASS:
			taskType = TaskType.DROP_CLASS;
			break;
		case ItemType.TRIGGER:
			taskType = TaskType.DROP_TRIGGER;
			break;
		case ItemType.MVIEW:
			taskType = TaskType.DROP_MVIEW;
			break;
		case ItemType.TYPE:
			taskType = TaskType.DROP_TYPE;
			break;
		case ItemType.DIRECTORY:
			taskType = TaskType.DROP_DIRECTORY;
			break;
		case ItemType.CONTEXT:
			taskType = TaskType.DROP_CONTEXT;
			break;
		case ItemType.JOB:
			taskType = TaskType.DROP_JOB;
			break;
		case ItemType.PROGRAM:
			taskType = TaskType.DROP_PROGRAM;
			break;
		case ItemType.SCHEDULE:
			taskType = TaskType.DROP_SCHEDULE;
			break;
		case ItemType.TABLE_SAPCE:
			taskType = TaskType.DROP_TABLESPACE;
			break;
		case ItemType.USER:
			taskType = TaskType.DROP_USER;
			break;
		case ItemType.ROLE:
			taskType = TaskType.DROP_ROLE;
			break;
		case ItemType.PROFILE:
			taskType = TaskType.DROP_PROFILE;
			break;
		default:
			break;
		}

		ITask dropTask = createTask(item, taskType);
		if (group != null) {
			group.addTask(dropTask);
		}
		return dropTask;
	}

	// Yields names only for a plain select over a single table in the from clause
	protected String[] parseTableAndSchemaName(String sql) {
		// Both names stay null unless every check on the parse tree succeeds. The result is always
		// a two-element array of schema, then table.
		String schemaName = null;
		String tableName = null;
		try {
			npar_root_t root = new Parser(sql).parse();
			if (root.single instanceof npar_stmt_t) {
				npar_stmt_t stmt = (npar_stmt_t) root.single;
				if (stmt.stmt_type == 2) {
					npar_subquery_t subquery = stmt.info.select_stmt.subquery;
					if (subquery.type == 0) {
						if (subquery.query_exp.from_clause_null != null) {
							if (subquery.query_exp.from_clause_null.count == 1) {
								dm_lst_node_t lstNode = subquery.query_exp.from_clause_null.start;
								if (((Character) lstNode.flag).charValue() == 'N') {
									npar_normal_tv_t normalTv = (npar_normal_tv_t) lstNode.data;
									if (normalTv.tag == 0) {
										npar_full_tv_name_t fullTvName = normalTv.full_tv_name;
										// The qualified name is read from its first two parts.
										// "S.T" gives schema S and table T, and a bare "T" gives a
										// null schema. Callers strip any surrounding quotes
										// themselves.
										dm_lst_node_t lstNode1 = fullTvName.qualified_name.start;
										String firstName = (String) lstNode1.data;
										lstNode1 = (dm_lst_node_t) lstNode1.next;
										if (lstNode1 != null) {
											schemaName = firstName;
											tableName = (String) lstNode1.data;
										} else {
											tableName = firstName;
										}
									}
								}
							}
						}
					}
				}
			}
		} catch (Throwable ex) {
			// Any parser failure is logged, and the method still returns whatever names were set,
			// normally nulls.
			log.error("parsed sql error!", ex); //$NON-NLS-1$
		}
		return new String[] { schemaName, tableName };
	}

	/**
	 * A subclass that returns false turns off name parsing in both query methods, so query items
	 * are then named QUERY0, QUERY1 and so on.
	 */
	protected boolean supportParseTableName() {
		return true;
	}

	/**
	 * Every query item inserts rows with identity insert. Only when the target is new is the
	 * create strategy added as well.
	 */
	public List<StrategyConfig> getQueryDefaultTransformStrategies(boolean destObjectExist) {
		List<StrategyConfig> strategies = new ArrayList<StrategyConfig>();
		if (destObjectExist) {
			strategies.add(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.copyDataOption,
					Strategy.INSERT_ROW));
			strategies.add(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.identityInsert, true));
		} else {
			strategies.add(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.create, true));
			strategies.add(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.copyDataOption,
					Strategy.INSERT_ROW));
			strategies.add(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.identityInsert, true));
		}
		return strategies;
	}

	/**
	 * An existing table only receives rows. A new table is also created with its primary, foreign,
	 * check and unique keys, its indexes, and the two schema-keeping options.
	 */
	public List<StrategyConfig> getTableDefaultTransformStrategies(boolean destTableExist) {
		List<StrategyConfig> strategies = new ArrayList<StrategyConfig>();
		if (destTableExist) {
			strategies.add(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.copyDataOption,
					Strategy.INSERT_ROW));
			strategies.add(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.identityInsert, true));
		} else {
			strategies.add(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.create, true));
			strategies.add(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.pk, true));
			strategies.add(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.copyDataOption,
					Strategy.INSERT_ROW));
			strategies.add(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.identityInsert, true));
			strategies.add(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.fk, true));
			strategies.add(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.ck, true));
			strategies.add(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.uk, true));
			strategies.add(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.index, true));
			strategies.add(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.fkKeepSchema, true));
			strategies.add(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.keepColumnSchema, true));
		}
		return strategies;
	}

	public List<StrategyConfig> getSequenceDefaultTransformStrategies() {
		List<StrategyConfig> strategies = new ArrayList<StrategyConfig>();
		strategies.add(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.create, true));
		strategies.add(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.seqDestStartOption,
				Strategy.SEQUENCE_START_WITH_NEXT));
		return strategies;
	}

	/**
	 * The fldr strategy is removed for an existing table and added for a new one.
	 */
	protected void addFldrStrategy(List<StrategyConfig> strategies, boolean destTableExist) {
		if (destTableExist) {
			ObjectStrategyConfigs.removeStrategy(strategies, ObjectStrategyConfigs.fldr);
		} else {
			strategies.add(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.fldr));
		}
	}

	/**
	 * Null until initWriters has run.
	 */
	@Override
	public DataWriter getErrorDataWriter() {
		return transformErrorDataWriter;
	}

	/**
	 * Starts from an empty list, so a schema item and any unlisted type end up with only what
	 * applyGlobalStrategyConfigs adds. A view gets the comment strategy only when it is new. An
	 * Oracle source adds replace for views, procedures and functions.
	 */
	@Override
	public List<StrategyConfig> getDefaultStrategies(int itemType, boolean destObjectExist) {
		List<StrategyConfig> strategies = new ArrayList<StrategyConfig>();
		switch (itemType) {
		case ItemType.QUERY: {
			strategies = getQueryDefaultTransformStrategies(destObjectExist);
			break;
		}
		case ItemType.TABLE: {
			strategies = getTableDefaultTransformStrategies(destObjectExist);
			if (this.getDestType() == DataSourceType.DM7) {
				addFldrStrategy(strategies, destObjectExist);
			}
			break;
		}
		case ItemType.VIEW: {
			strategies.add(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.create, true));
			if (!destObjectExist) {
				strategies.add(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.comment, true));
			}

			if (this.getSourceType() == DataSourceType.ORACLE) {
				strategies.add(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.replace, true));
			}

			break;
		}
		case ItemType.SEQUENCE: {
			strategies = getSequenceDefaultTransformStrategies();
			break;
		}
		case ItemType.PROCEDURE:
		case ItemType.FUNCTION:
		case ItemType.PACKAGE:
		case ItemType.SYNONYM_PRIVATE:
		case ItemType.CLASS:
		case ItemType.SYNONYM_PUBLIC:
		case ItemType.TRIGGER:
		case ItemType.MVIEW:
		case ItemType.TYPE:
		case ItemType.DIRECTORY:
		case ItemType.CONTEXT:
		case ItemType.JOB:
		case ItemType.PROGRAM:
		case ItemType.SCHEDULE:
		case ItemType.TABLE_SAPCE:
		case ItemType.PROFILE: {
			strategies.add(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.create, true));
			if (itemType == ItemType.SYNONYM_PRIVATE || itemType == ItemType.SYNONYM_PUBLIC) {
				strategies.add(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.synonymKeepObjectSchema,
						true));
			}

			if (this.getSourceType() == DataSourceType.ORACLE && (itemType == ItemType.PROCEDURE || itemType == ItemType.FUNCTION)) {
				strategies.add(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.replace, true));
			}

			break;
		}
		// Users and roles get a default PrivilegeConfig. Users also transfer and attach their
		// profile.
		case ItemType.USER: {
			strategies.add(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.create, true));
			strategies.add(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.userTransformProfile, true));
			strategies.add(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.userAttachProfile, true));
			strategies.add(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.roleUserPrivilegeConfig,
					new PrivilegeConfig()));
			break;
		}
		case ItemType.ROLE: {
			strategies.add(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.create, true));
			strategies.add(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.roleUserPrivilegeConfig,
					new PrivilegeConfig()));
			break;
		}
		default: {
			break;
		}
		}

		// Global settings are applied to every list built here, whatever branch built it.
		applyGlobalStrategyConfigs(strategies);
		return strategies;
	}

	/**
	 * Works only in query-selection mode with stored SQLs, and only when both
	 * createParseDestSchema and destUseParsedsourceSchema are on. Otherwise it returns null. It
	 * builds one create-schema item for each distinct schema parsed from the SQLs.
	 */
	@Override
	public List<TransformItem> createSchemaItemsFormSqls() {
		int selectType = metaData.getSelectObjectType();
		if (selectType == SelectObjectType.TYPE_QUERY && (((TransformerMetaData) metaData).getQuerySQLs() != null)) {
			if (!((TransformerConfigMode) metaData.getConfig()).createParseDestSchema.getValue()
					|| !((TransformerConfigMode) metaData.getConfig()).destUseParsedsourceSchema.getValue()) {
				return null;
			}
			final List<String> schemaNameList = new ArrayList<String>();
			for (String sql : ((TransformerMetaData) metaData).getQuerySQLs()) {
				if (this.supportParseTableName()) {
					String[] strs = parseTableAndSchemaName(sql);
					String schemaName = strs[0];
					if (schemaName != null) {
						String quote = this.getSourceDialect().getQuote();
						// Drops one character from each end when the name is wrapped in the source
						// dialect's quote, so "\"HR\"" becomes HR. A name that is both quoted and
						// unquoted in different SQLs therefore counts only once.
						if (schemaName.startsWith(quote) && schemaName.endsWith(quote)) {
							schemaName = schemaName.substring(1, schemaName.length() - 1);
						}
						if (!schemaNameList.contains(schemaName)) {
							schemaNameList.add(schemaName);
						}
					}
				}
			}
			final List<TransformItem> items = new ArrayList<TransformItem>();
			for (String schemaName : schemaNameList) {
				TransformItem schemaItem = new TransformItem();
				schemaItem.setSourceSchema(schemaName);
				schemaItem.setDestSchema(schemaName);
				schemaItem.addCreateStrategy();
				items.add(schemaItem);
			}
			return items;
		}
		return null;
	}

	/**
	 * In query-selection mode, builds one item for each stored SQL instead of loading objects from
	 * the database. Other modes defer to the superclass.
	 */
	@Override
	public List<BaseItem> createObjectItems(String id, Function func) {
		int selectType = metaData.getSelectObjectType();
		if (selectType == SelectObjectType.TYPE_QUERY && (((TransformerMetaData) metaData).getQuerySQLs() != null)) {
			final List<BaseItem> transformItems = new ArrayList<BaseItem>();
			int queryIndex = 0;
			String schemaName = null;
			String tableName = null;
			final String[] querySQLs = ((TransformerMetaData) metaData).getQuerySQLs();
			String destSchema = metaData.getDestSchema();
			final String[] destTableNames = ((TransformerConfigMode) metaData.getConfig()).getQuerySqlDests();
			for (String sql : querySQLs) {
				schemaName = null;
				tableName = null;
				final TransformItem transformItem = new TransformItem();
				final Table sourceTable = new Table();
				sourceTable.setQuerySQL(sql);
				sourceTable.setType(ItemType.QUERY);
				if (this.supportParseTableName()) {
					String[] strs = parseTableAndSchemaName(sql);
					schemaName = strs[0];
					tableName = strs[1];

					// The first quote pair whose opening and closing strings both match strips one
					// character from each end of the name.
					Map<String, String> quotes = getParseTableNameQuotes();
					for (Map.Entry<String, String> quote : quotes.entrySet()) {
						if (StringUtil.isNotEmpty(schemaName) && StringUtil.isNotEmpty(quote.getKey()) && StringUtil.isNotEmpty(quote.getValue())
								&& schemaName.startsWith(quote.getKey()) && schemaName.endsWith(quote.getValue())) {
							schemaName = schemaName.substring(1, schemaName.length() - 1);
							break;
						}
					}

					for (Map.Entry<String, String> quote : quotes.entrySet()) {
						if (StringUtil.isNotEmpty(tableName) && StringUtil.isNotEmpty(quote.getKey()) && StringUtil.isNotEmpty(quote.getValue())
								&& tableName.startsWith(quote.getKey()) && tableName.endsWith(quote.getValue())) {
							tableName = tableName.substring(1, tableName.length() - 1);
							break;
						}
					}
				}
				if (tableName == null) {
					// An unparsed table name falls back to QUERY plus the SQL's position, so the
					// third SQL becomes QUERY2.
					tableName = new StringBuilder("QUERY").append(queryIndex).toString(); //$NON-NLS-1$
				}
				if (schemaName != null) {
					sourceTable.setSchemaName(schemaName);
					transformItem.setSourceSchema(schemaName);
					// This overwrites the metadata's destination schema, and the local destSchema
					// carries over. A later SQL with no parsed schema therefore uses the last
					// parsed schema rather than the configured one.
					if (((TransformerConfigMode) metaData.getConfig()).destUseParsedsourceSchema.getValue()) {
						metaData.setDestSchema(schemaName);
						destSchema = schemaName;
					}
					// The query item type is set only when a schema was parsed.
					transformItem.setItemType(ItemType.QUERY);
				}
				sourceTable.setName(tableName);
				sourceTable.setType(ItemType.QUERY);
				transformItem.setSourceTable(sourceTable);
				transformItem.setDestSchema(destSchema);
				// Destination table names are matched to SQLs by position. A shorter array or an
				// empty entry leaves the item without an explicit destination name.
				if (destTableNames != null && destTableNames.length > 0 && queryIndex < destTableNames.length
						&& StringUtil.isNotEmpty(destTableNames[queryIndex])) {
					transformItem.setQuerySqlDestTableName(destTableNames[queryIndex]);
				}
				++queryIndex;
				transformItems.add(transformItem);
			}
			return transformItems;
		}
		return super.createObjectItems(id, func);
	}

	/**
	 * Keys are opening strings and values are closing strings, matched with startsWith and
	 * endsWith. Only the source dialect's quote is added here, used on both sides.
	 */
	protected Map<String, String> getParseTableNameQuotes() {
		Map<String, String> quotesMap = new HashMap<String, String>();
		quotesMap.put(this.getSourceDialect().getQuote(), this.getSourceDialect().getQuote());
		return quotesMap;
	}

	@Override
	public void fillItem(BaseItem item, List<StrategyConfig> strategies) {
		// Fills the item's source object using the fill strategies taken from the given list, or
		// with no strategy set when the list is null.
		this.fillTransformObject(item.getItemType(), Arrays.asList(new TransformObject[] { item.getSourceObject() }),
				(strategies == null) ? null
						: Arrays.asList(new Set[] { ObjectStrategyConfigs.getFillStrategys(true, strategies) }),
				this.getSourceService(), this.getMetaData().getSourceSession(), true);
		// Roles, users and materialized views with no strategies get defaults built as if the
		// destination were new.
		if ((item.getItemType() == ItemType.ROLE || item.getItemType() == ItemType.USER
				|| item.getItemType() == ItemType.MVIEW) && item.getStrategys() == null) {
			item.setStrategys(this.getDefaultStrategies(item.getItemType(), false));
		}
		if (item.getItemType() == ItemType.ROLE) {
			this.getDialectAdapter().convertRole(item, item.getSourceRole(), item.getDestRole());
		}
		if (item.getItemType() == ItemType.USER) {
			this.getDialectAdapter().convertUser(item, item.getSourceUser(), item.getDestUser());
		}
		if (item.getItemType() == ItemType.MVIEW) {
			this.getDialectAdapter().convertMView(item, item.getSourceMView(), item.getDestMView());
		}
		// Only tables and queries continue past this point. Views also continue, but only in the
		// file-output categories.
		if (item.getItemType() != ItemType.TABLE
				&& item.getItemType() != ItemType.QUERY) {
			if (item.getItemType() != ItemType.VIEW || (this.getCategory().getId() != Category.DB_TO_FILE
					&& this.getCategory().getId() != Category.DM_TO_FILE)) {
				return;
			}
		}
		final Table sourceTable = item.getSourceTable();
		if (sourceTable.getColumns() == null) {
			return;
		}
		final Table destTable = ((TransformItem) item).getDestTable();
		final Session destSession = this.getMetaData().getDestSession();
		final IDbService destTransformService = this.getDestService();
		boolean destTableExist = false;
		// The destination is checked for the object only when the item is not creating its schema
		// and a connected destination session exists. Otherwise it is treated as absent.
		if (!((TransformItem) item).isCreateSchema() && destTransformService != null
				&& destSession != null && destSession.isConnect()) {
			destTableExist = destTransformService.isDbObjectExist(destSession, destTable, item.getItemType());
		}
		destTable.setExist(destTableExist);
		// A primary key with neither column indexes nor column names is cleared.
		if (destTable.getPrimaryKey() != null && destTable.getPrimaryKey().getColumnIndicies() == null
				&& destTable.getPrimaryKey().getColumnNames() == null) {
			destTable.setPrimaryKey(null);
		}
		// destTableExist is true only when the service was non-null above, so it is safe to call
		// the service here. An existing table whose columns were not yet loaded is filled with its
		// keys and referenced tables.
		if (destTable.getColumns() == null && destTableExist) {
			final Set<DbFillStrategy> destStrategies = new HashSet<DbFillStrategy>();
			destStrategies.add(DbFillStrategy.CREATE);
			destStrategies.add(DbFillStrategy.FILL_PK);
			destStrategies.add(DbFillStrategy.FILL_FK);
			destStrategies.add(DbFillStrategy.FILL_PK_REFERED_TABLE);
			destStrategies.add(DbFillStrategy.FILL_UK_REFERED_TABLE);
			destTransformService.fillTableInfo(destSession, new Table[] { destTable },
					Arrays.asList(new Set[] { destStrategies }));
		}
		if (item.getStrategys() == null) {
			// The defaults here use the real existence flag, unlike the earlier branch for roles
			// and users.
			item.setStrategys(this.getDefaultStrategies(item.getItemType(), destTableExist));
		}
		this.getDialectAdapter().convertTable((TransformItem) item, sourceTable, destTable,
				false);
		final Map<Column, Column> columnsMap = ((TransformItem) item).getColumnsMap();
		// The column map is built only once for each item.
		if (columnsMap.isEmpty()) {
			((TransformItem) item).initColumnMap(((TransformItem) item).getColumnsMap(),
					this.getMetaData().isDestObjectNameToUpperCase());
		}
		TaskComputation.computeThreshold(this, (TransformItem) item);
	}

	/**
	 * For each import entry, only the first unchecked item with the same source schema and name is
	 * matched. Case matters unless ignorecase is set. The match is checked, and for non-schema
	 * items it gets a destination object. A duplicate import entry skips the item already checked
	 * and may match another one. Returns the getCheckedItem result for the whole list.
	 */
	@Override
	public int importObject(List<BaseItem> importItems, List<BaseItem> totalItems, boolean ignorecase,
			boolean checked) {
		for (final BaseItem importItem : importItems) {
			for (int i = 0; i < totalItems.size(); ++i) {
				final BaseItem transformItem = totalItems.get(i);
				if (!transformItem.isChecked() && this.equal(importItem.getSourceSchema(), transformItem.getSourceSchema(), ignorecase)
						&& this.equal(importItem.getSourceObjectName(), transformItem.getSourceObjectName(), ignorecase)) {
					transformItem.setChecked(true);
					if (transformItem.getItemType() != ItemType.SCHEMA) {
						this.createDestObject(transformItem, this.getMetaData().getDestCatalog(),
								this.getMetaData().isDestObjectNameToUpperCase());
						// The imported destination name is used only when the import entry names
						// the same destination schema as the item and gives a non-empty object
						// name.
						if (StringUtil.isNotEmpty(importItem.getDestSchema()) && StringUtil.equals(importItem.getDestSchema(), transformItem.getDestSchema())
								&& importItem.getDestObject() != null && StringUtil.isNotEmpty(importItem.getDestObject().getName())) {
							transformItem.getDestObject().setName(importItem.getDestObject().getName());
						}
						break;
					}
					break;
				}
			}
		}
		return this.getCheckedItem(totalItems);
	}

	/**
	 * The destination object is mapped from the source only when missing, and a query's
	 * destination is typed as a table. Upper-casing happens on every call, for example "orders"
	 * becomes "ORDERS".
	 */
	private void createDestObject(BaseItem item, String destCatalog, boolean isDestObjectNameToUpperCase) {
		if (item.getDestObject() == null) {
			item.setDestObject(item.getSourceObject().mappingDestObject());
			item.getDestObject().setCatalogName(destCatalog);
			item.getDestObject().setSchemaName(item.getDestSchema());
			if (item.getItemType() == ItemType.QUERY) {
				item.getDestTable().setType(ItemType.TABLE);
			}
		}
		if (isDestObjectNameToUpperCase) {
			item.getDestObject().setName(item.getDestObjectName().toUpperCase());
		}
	}

	/**
	 * Always returns a new empty list, so a file never yields items here.
	 */
	@Override
	public List<BaseItem> createItem(TransformFile file) {
		return new ArrayList<BaseItem>();
	}

	/**
	 * Rebuilds the live task behind a stored or displayed task by regenerating the item's tasks
	 * and picking the matching one. Any other kind of element yields null.
	 */
	@Override
	public ITask fillTaskDetail(Object element) throws Throwable {
		if (element == null) {
			return null;
		}

		BaseItem item = null;
		Task detailTask = null;
		TaskStatus status = null;
		String taskName = null;
		int taskType = -1;
		if (element instanceof StorageTask) {
			StorageTask task = (StorageTask) element;
			item = task.getItem();
			status = TaskStatus.newByIndex(task.getTaskStatus());
			taskName = task.getTaskName();
			taskType = task.getTaskType();
		} else if (element instanceof DtsShowableTask) {
			DtsShowableTask task = (DtsShowableTask) element;
			item = task.getItem();
			status = task.getTaskStatus();
			taskName = task.getTaskName();
			taskType = task.getTaskType();
		}

		// detailTask is still null here, so this returns null whenever no item was found.
		if (item == null && detailTask == null) {
			return null;
		}

		if (this.getMetaData().getPrivateConfig().clearItem) {
			try {
				// Computed before the refill. It is true for a table whose destination columns had
				// not been loaded yet.
				boolean clearManualVirtColumns = item.getItemType() == ItemType.TABLE && (item.getDestTable() == null || item.getDestTable().getColumns() == null);
				if (!item.getSourceObject().isFilled()) {
					List<StrategyConfig> configs = ObjectStrategyConfigs.copyStrategyConfigs(item.getStrategys());
					// With no strategies, the refill uses DROP_AND_CREATE alone. Any failure while
					// refilling is ignored, and matching continues with the item as it is.
					if (configs == null) {
						configs = new ArrayList<StrategyConfig>();
						configs.add(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.destIfExist, Strategy.DROP_AND_CREATE));
					}
					fillItem(item, configs);
				}
				if (clearManualVirtColumns && item.getDestTable() != null && item.getDestTable().isExist()) {
					item.getDestTable().setManualVirtColumns(null);
				}
			} catch (Exception ex) {
				// ignore
			}
		}

		if (detailTask == null) {
			List<ITask> taskList = createTasks(item);
			for (ITask task : taskList) {
				// A task matches on its name. For data-only plugins it may also match on type
				// alone, and copy-data tasks match on type too.
				if (task.getTaskName().equals(taskName) || (PluginId.isOnlyData(getId()) && task.getTaskType() == taskType)
						|| (taskType == task.getTaskType() && taskType == TaskType.COPY_DATA)) {
					detailTask = (Task) task;
					break;
				}
			}
		}

		if (detailTask == null) {
			return null;
		}

		// The stored status is copied onto the rebuilt task, so it shows the recorded state rather
		// than a fresh one.
		detailTask.setTaskStatus(status);
		return detailTask;
	}

	/**
	 * Runs under the summaryMap lock. The per-key summary is created on first use. Every status
	 * except -3 and -4 is also added to the summary kept under key -2. A snapshot of all summaries
	 * is queued to the writer, if there is one, on every call.
	 */
	@Override
	public void updateSummaryCount(int key, int status, long count) {
		synchronized (summaryMap) {
			BaseSummary summary = summaryMap.get(key);
			if (summary == null) {
				summary = createSummary(key);
				summaryMap.put(key, summary);
			}
			summary.updateCount(status, count);

			if (status != -3 && status != -4) {
				BaseSummary totalSummary = summaryMap.get(-2);
				if (totalSummary == null) {
					totalSummary = createSummary(-2);
					summaryMap.put(-2, totalSummary);
				}
				totalSummary.updateCount(status, count);
			}
			if (summaryWriter != null) {
				summaryWriter.addQueue(getSummarys(true));
			}
		}

	}

	/**
	 * Adds one display-name and value row for each global setting that is set. The upper-case
	 * setting is shown negated. The type-mapping row shows true when no mapping value is set. The
	 * length factor is shown as a float string, for example 2 becomes "2.0".
	 */
	@Override
	protected List<String[]> getStrategySummaryList() {
		List<String[]> list = new ArrayList<String[]>();
		list.addAll(super.getStrategySummaryList());
		TransformerConfigMode config = (TransformerConfigMode) getMetaData().getConfig();
		StrategyConfig<Boolean> destObjectNameToUpperCase = config
				.getStrategy(GlobalStrategyConfigs.destObjectNameToUpperCase);
		if (destObjectNameToUpperCase != null && destObjectNameToUpperCase.getValue() != null) {
			list.add(new String[] {
					Globals.getStrategyConfigShowName(getPluginType(), destObjectNameToUpperCase),
					getBoolStr(!destObjectNameToUpperCase.getValue()) });
		}
		StrategyConfig<Float> lengthInChar = config.getStrategy(GlobalStrategyConfigs.lengthInChar);
		if (lengthInChar != null && lengthInChar.getValue() != null) {
			list.add(new String[] {
					Globals.getStrategyConfigShowName(getPluginType(), lengthInChar),
					lengthInChar.getValue().toString() });
		}
		StrategyConfig<DataTypeMapping> dataTypeMappings = config
				.getStrategy(GlobalStrategyConfigs.dataTypeMappings);
		if (dataTypeMappings != null) {
			list.add(new String[] {
					Globals.getStrategyConfigShowName(getPluginType(), dataTypeMappings),
					getBoolStr(dataTypeMappings.getValue() == null) });
		}
		StrategyConfig<Boolean> dateAsToDate = config.getStrategy(GlobalStrategyConfigs.dateAsToDate);
		if (dateAsToDate != null && dateAsToDate.getValue() != null) {
			list.add(new String[] {
					Globals.getStrategyConfigShowName(getPluginType(), dateAsToDate),
					getBoolStr(dateAsToDate.getValue()) });
		}

		StrategyConfig<String> invalidDateTime = config.getStrategy(GlobalStrategyConfigs.invalidDateTime);
		if (invalidDateTime != null && invalidDateTime.getValue() != null) {
			list.add(new String[] {
					Globals.getStrategyConfigShowName(getPluginType(), invalidDateTime),
					invalidDateTime.getValue() });
		}
		return list;
	}

	/**
	 * Fills in the SQL and parameters shown for a stored task. Any failure while rebuilding the
	 * task leaves copyDataTask null, and the task is then returned with less detail.
	 */
	@Override
	public DtsShowableTask getDtsShowableTask(StorageTask storageTask) {
		DtsShowableTask task = super.getDtsShowableTask(storageTask);
		ITask copyDataTask = null;
		try {
			copyDataTask = this.fillTaskDetail(storageTask);
		} catch (Throwable t) {
			copyDataTask = null;
		}
		// For tasks other than copy data, the source SQL comes from the object's definition. The
		// destination SQL is the task's built statements, one per line.
		if (storageTask.getTaskType() != TaskType.COPY_DATA) {
			BaseItem item = storageTask.getItem();
			if (item != null && item.getSourceObject() != null && StringUtil.isNotEmpty(item.getSourceObject().getDefinition())) {
				task.setSourceSql(item.getSourceObject().getDefinition());
			}
			String[] sqls = null;
			try {
				// When no task was rebuilt, this cast call fails inside the try, and the task is
				// returned with only its source SQL.
				sqls = ((BaseTransformTask) copyDataTask).buildDestSql();
				if (sqls != null && sqls.length > 0) {
					if (sqls[0] == null) {
						return task;
					}
					StringBuffer sqlBuffer = new StringBuffer();
					for (int i = 0; i < sqls.length; ++i) {
						if (!StringUtil.isEmpty(sqls[i])) {
							// Every non-empty statement except the last gets a ";" unless it
							// already ends with one. For example, ["CREATE A", "COMMENT B"]
							// becomes "CREATE A;" and "COMMENT B", each followed by a line
							// separator.
							if (i != sqls.length - 1 && !sqls[i].trim().endsWith(";")) {
								sqls[i] = new StringBuilder(String.valueOf(sqls[i])).append(";").toString();
							}
							sqlBuffer.append(sqls[i]);
							sqlBuffer.append(StringUtil.LINE_SEPARATOR);
						}
					}
					task.setDestSql(sqlBuffer.toString());
				}
			} catch (Exception ex) {
			}
			return task;
		}
		task.setUseFldr(storageTask.isUseFldr());
		task.setMultiFldr(storageTask.isMultiFldr());
		task.setCopyRows(storageTask.getCopyRows());

		// Both fields are cleared first, so they stay empty when no copy task could be rebuilt.
		task.setBatchParamStr("");
		task.setParallelStr("");
		if (copyDataTask != null) {
			StringBuilder str = new StringBuilder();
			str.append(Messages.getMessage("dts.dialog.TaskDetailDialog.row.fetchSize",
					new Object[] { Integer.valueOf(((BaseCopyDataTask) copyDataTask).getFetchSize()) }));
			str.append(",").append(Messages.getMessage("dts.dialog.TaskDetailDialog.row.batchSize",
					new Object[] { Integer.valueOf(((BaseCopyDataTask) copyDataTask).getBatchSize()) }));
			str.append(",").append(Messages.getMessage("dts.dialog.TaskDetailDialog.row.bufSize",
					new Object[] { Integer.valueOf(((BaseCopyDataTask) copyDataTask).getBufSize()) }));
			task.setBatchParamStr(str.toString());

			str = new StringBuilder();
			str.append(Messages.getMessage("dts.dialog.TaskDetailDialog.row.expThread",
					new Object[] { Integer.valueOf(((BaseCopyDataTask) copyDataTask).getExportThread()) }));
			str.append(",").append(Messages.getMessage("dts.dialog.TaskDetailDialog.row.impThread",
					new Object[] { Integer.valueOf(((BaseCopyDataTask) copyDataTask).getImportThread()) }));
			task.setParallelStr(str.toString());
			// The columns are built before the select and insert SQL that use them. Export-only
			// plugins show no insert SQL.
			try {
				((BaseCopyDataTask) copyDataTask).buildColumns();
				task.setSourceSql(((BaseCopyDataTask) copyDataTask).buildSelectSql());
				if (!PluginId.isOnlyExportData(getId())) {
					task.setDestSql(((BaseCopyDataTask) copyDataTask).buildInsertSql());
				}
			} catch (Exception ex) {
			}
		}
		return task;
	}

	/**
	 * Trims, then removes one trailing semicolon. " select 1; " becomes "select 1", and "a;;"
	 * becomes "a;".
	 */
	private String getSql(String sql) {
		sql = sql.trim();
		if (sql.endsWith(";")) {
			sql = sql.substring(0, sql.length() - 1);
		}
		return sql;
	}

	/**
	 * Parses the query text into statements, checks each one against the source connection, and
	 * only then stores them. Any failure rethrows before anything is stored. Success also resets
	 * the item list to null.
	 */
	public void setQuerySqls(String sqlText, boolean format) throws Exception {
		BaseMetaData transformerMetaData = this.getMetaData();
		TransformerConfigMode configMode = (TransformerConfigMode) transformerMetaData.getConfig();
		List<String> sqls = new ArrayList<String>();
		List<String> destTables = null;

		if (!format) {
			// In free-text mode, SQLUtil does the splitting and no destination names are
			// collected.
			sqls = SQLUtil.splitSqls(sqlText, null);
			int i = 0;
			for (final String sql : sqls) {
				// List.set does not change the list's structure, so it is allowed inside this
				// for-each loop.
				sqls.set(i, this.getSql(sql));
				++i;
			}
		} else {
			StringReader reader = null;
			BufferedReader br = null;
			destTables = new ArrayList<String>();
			try {
				reader = new StringReader(sqlText);
				br = new BufferedReader(reader);
				final StringBuffer sql = new StringBuffer();
				String line;
				// A "/" or "#dest:" line ends the current statement; "#dest:" also names its target table
				while ((line = br.readLine()) != null) {
					// Example: "select * from a", then "#dest: T1", then "select * from b", then
					// "/" gives two SQLs with destinations [T1, null]. The marker is matched
					// without regard to case, and the escaped colon variant is accepted as well.
					if (line.trim().equals("/")
							|| line.trim().toLowerCase().startsWith("#dest:")
							|| line.trim().toLowerCase().startsWith("#dest\uff1a")) {
						String name = null;
						if (line.trim().toLowerCase().startsWith("#dest:")) {
							name = line.trim().substring("#dest:".length())
									.trim();
						}
						if (line.trim().toLowerCase().startsWith("#dest\uff1a")) {
							name = line.trim().substring("#dest\uff1a"
									.length()).trim();
						}
						if (sql.length() > 0) {
							sqls.add(this.getSql(sql.toString()));
							destTables.add(name);
							sql.delete(0, sql.length());
						} else {
							// A marker that arrives while no statement is pending renames the
							// destination of the statement just closed. For example, "/" followed
							// by "#dest: X" gives that statement destination X.
							if (StringUtil.isNotEmpty(name) && !destTables.isEmpty()) {
								destTables.set(destTables.size() - 1, name);
							}
						}
					} else {
						sql.append(line);
						sql.append(StringUtil.LINE_SEPARATOR);
					}
				}
				// Text left after the last marker becomes a final statement with no destination.
				if (sql.length() > 0) {
					sqls.add(this.getSql(sql.toString()));
					destTables.add(null);
				}
			} finally {
				MiscUtil.close(reader);
				MiscUtil.close(br);
			}
		}
		final Session sourceSession = transformerMetaData.getSourceSession();
		PreparedStatement ps = null;
		for (final String sql : sqls) {
			try {
				// Each statement is only prepared, never executed, to check that the source
				// accepts it. The statement is closed in the finally block on every pass.
				ps = sourceSession.getConnection().prepareStatement(sql);
				if (ps.getMetaData() == null) {
					StringBuilder buffer = new StringBuilder();
					buffer.append(Messages.getMessage("dts.page.query.check.query.isnotvalid"));
					buffer.append(SystemUtil.LINE_SEPARATOR);
					buffer.append("---------------------------------");
					buffer.append(SystemUtil.LINE_SEPARATOR);
					buffer.append(sql);
					throw new Exception(buffer.toString());
				}
			} catch (Exception ex) {
				// The failing SQL is kept in SQLUtil.errorSql before the exception is rethrown.
				SQLUtil.errorSql = sql;
				throw ex;
			} finally {
				MiscUtil.close(ps);
			}
		}
		((TransformerMetaData) transformerMetaData).setQuerySQLs(sqls
				.toArray(new String[sqls.size()]));
		((TransformerMetaData) transformerMetaData).setQueryText(sqlText);
		// The destination names line up with the stored SQLs by index, and createObjectItems reads
		// them back through getQuerySqlDests.
		configMode.setQuerySqlDests((destTables == null) ? null : destTables
				.toArray(new String[0]));
		transformerMetaData.setItems(null);
	}

}
