/*
 * Plugin entry point that exports a DM7 database to SQL script files. It pairs a DM7 source
 * service with DM7 dialects on both sides, has no destination database service, and hands each run
 * to SQLTransformerExecutor, which owns the output writers. createTask maps each task type code to
 * the matching DM7 SQL task, passing the item and, for some tasks, an extra object read from that
 * item; unknown codes go to the base class. The default table strategies depend on the export
 * option of the destination file.
 */
package com.norrolix.dts.plugin.dm7.sql.transformer;

import com.norrolix.common.task.ITask;
import com.norrolix.dts.core.config.IConfiguration;
import com.norrolix.dts.core.dialect.Dialect;
import com.norrolix.dts.core.dialect.DialectAdapter;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.Category;
import com.norrolix.dts.core.model.DataSourceType;
import com.norrolix.dts.core.model.ObjectStrategyConfigs;
import com.norrolix.dts.core.model.PluginId;
import com.norrolix.dts.core.model.Privilege;
import com.norrolix.dts.core.model.SqlTransformFile;
import com.norrolix.dts.core.model.Strategy;
import com.norrolix.dts.core.model.StrategyConfig;
import com.norrolix.dts.core.model.TransformFile;
import com.norrolix.dts.core.service.IDbService;
import com.norrolix.dts.core.service.db.Dm7DbService;
import com.norrolix.dts.core.transformer.TransformerExecutor;
import com.norrolix.dts.core.transformer.TransformerMetaData;
import com.norrolix.dts.plugin.dm7.sql.config.TransformerConfiguration;
import com.norrolix.dts.plugin.dm7.sql.dialect.Dm7SqlDialectAdapter;
import com.norrolix.dts.plugin.dm7.sql.task.AddCheckTask;
import com.norrolix.dts.plugin.dm7.sql.task.AddForeignKeyTask;
import com.norrolix.dts.plugin.dm7.sql.task.AddPrimaryKeyTask;
import com.norrolix.dts.plugin.dm7.sql.task.AddUniqueTask;
import com.norrolix.dts.plugin.dm7.sql.task.CopyDataTask;
import com.norrolix.dts.plugin.dm7.sql.task.CreateClassTask;
import com.norrolix.dts.plugin.dm7.sql.task.CreateCommentTask;
import com.norrolix.dts.plugin.dm7.sql.task.CreateContextTask;
import com.norrolix.dts.plugin.dm7.sql.task.CreateDirectoryTask;
import com.norrolix.dts.plugin.dm7.sql.task.CreateIndexTask;
import com.norrolix.dts.plugin.dm7.sql.task.CreateMViewTask;
import com.norrolix.dts.plugin.dm7.sql.task.CreatePackageTask;
import com.norrolix.dts.plugin.dm7.sql.task.CreateProcedureTask;
import com.norrolix.dts.plugin.dm7.sql.task.CreateSchemaTask;
import com.norrolix.dts.plugin.dm7.sql.task.CreateSequenceTask;
import com.norrolix.dts.plugin.dm7.sql.task.CreateSynonymTask;
import com.norrolix.dts.plugin.dm7.sql.task.CreateTableTask;
import com.norrolix.dts.plugin.dm7.sql.task.CreateTriggerTask;
import com.norrolix.dts.plugin.dm7.sql.task.CreateTypeTask;
import com.norrolix.dts.plugin.dm7.sql.task.CreateViewTask;
import com.norrolix.dts.plugin.dm7.sql.task.DeleteRowTask;
import com.norrolix.dts.plugin.dm7.sql.task.DropClassTask;
import com.norrolix.dts.plugin.dm7.sql.task.DropContextTask;
import com.norrolix.dts.plugin.dm7.sql.task.DropDirectoryTask;
import com.norrolix.dts.plugin.dm7.sql.task.DropMViewTask;
import com.norrolix.dts.plugin.dm7.sql.task.DropPackageTask;
import com.norrolix.dts.plugin.dm7.sql.task.DropProcedureTask;
import com.norrolix.dts.plugin.dm7.sql.task.DropSequenceTask;
import com.norrolix.dts.plugin.dm7.sql.task.DropSynonymTask;
import com.norrolix.dts.plugin.dm7.sql.task.DropTableTask;
import com.norrolix.dts.plugin.dm7.sql.task.DropTriggerTask;
import com.norrolix.dts.plugin.dm7.sql.task.DropTypeTask;
import com.norrolix.dts.plugin.dm7.sql.task.DropViewTask;
import com.norrolix.dts.plugin.dm7.sql.task.GrantTask;
import com.norrolix.dts.plugin.support.dialect.Dm7Dialect;
import com.norrolix.dts.plugin.support.task.TaskType;
import com.norrolix.dts.plugin.support.transformer.BaseTransformer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Transformer extends BaseTransformer {
	/**
	 * getWizard returns this class name only as a plain string and it is not referenced as a type
	 * here, so renaming that class needs a matching change in this literal.
	 */
	private final static String WIZARD_CLASS = "com.norrolix.dts.plugin.dm7.sql.gui.wizard.TransformWizard";
	/**
	 * One source service and two dialect instances are created per transformer, and the getters
	 * below return the same instances on every call. The source and destination dialects are
	 * separate objects of the same DM7 type.
	 */
	private IDbService sourceService = new Dm7DbService();
	private Dialect sourceDialect = new Dm7Dialect();
	private Dialect destDialect = new Dm7Dialect();

	@Override
	public int getId() {
		return PluginId.DM7_SQL;
	}

	@Override
	public String getWizard() {
		return WIZARD_CLASS;
	}

	@Override
	protected IConfiguration createConfiguration() {
		return new TransformerConfiguration();
	}

	@Override
	public Category getCategory() {
		return DM_TO_FILE;
	}

	@Override
	public IDbService getSourceService() {
		return sourceService;
	}

	/**
	 * There is no destination database for a file export, so this always returns null and any
	 * caller that dereferences it would fail.
	 */
	@Override
	public IDbService getDestService() {
		return null;
	}

	@Override
	public Dialect getSourceDialect() {
		return sourceDialect;
	}

	@Override
	public Dialect getDestDialect() {
		return destDialect;
	}

	@Override
	protected DialectAdapter createDialectAdapter() {
		return new Dm7SqlDialectAdapter(this);
	}

	/**
	 * Each call returns a new executor, which opens the shared writer before tasks run and closes
	 * the writers afterwards.
	 */
	@Override
	public TransformerExecutor createExecutor() {
		return new SQLTransformerExecutor();
	}

	@Override
	public ITask createTask(BaseItem transformItem, int taskType) throws Exception {
		// The chain is tested from top to bottom, and each code matches at most one branch. Every
		// local branch creates a new task, so a null result can only come from the base class.
		ITask task = null;

		if (taskType == TaskType.COPY_DATA) {
			task = new CopyDataTask(this, transformItem);
		} else if (taskType == TaskType.DROP_TABLE) {
			task = new DropTableTask(this, transformItem);
		} else if (taskType == TaskType.CREATE_TABLE) {
			task = new CreateTableTask(this, transformItem);
		} else if (taskType == TaskType.DROP_VIEW) {
			task = new DropViewTask(this, transformItem);
		} else if (taskType == TaskType.CREATE_VIEW) {
			task = new CreateViewTask(this, transformItem);
		} else if (taskType == TaskType.DROP_SEQUENCE) {
			task = new DropSequenceTask(this, transformItem);
		} else if (taskType == TaskType.CREATE_SEQUENCE) {
			task = new CreateSequenceTask(this, transformItem);
		} else if (taskType == TaskType.DROP_PROCEDURE) {
			// Drop tasks for procedures, packages, classes, triggers and types also receive the
			// matching destination object taken from the item. Drop tasks for tables, views,
			// sequences, synonyms, directories, contexts and materialized views get only the item.
			task = new DropProcedureTask(this, transformItem, transformItem.getDestProc());
		} else if (taskType == TaskType.CREATE_PROCEDURE) {
			task = new CreateProcedureTask(this, transformItem);
		} else if (taskType == TaskType.DROP_PACKAGE) {
			task = new DropPackageTask(this, transformItem, transformItem.getDestPackage());
		} else if (taskType == TaskType.CREATE_PACKAGE) {
			task = new CreatePackageTask(this, transformItem);
		} else if (taskType == TaskType.DROP_CLASS) {
			task = new DropClassTask(this, transformItem, transformItem.getDestClass());
		} else if (taskType == TaskType.CREATE_CLASS) {
			task = new CreateClassTask(this, transformItem);
		} else if (taskType == TaskType.CREATE_INDEX) {
			task = new CreateIndexTask(this, transformItem);
		} else if (taskType == TaskType.CREATE_COMMENT) {
			task = new CreateCommentTask(this, transformItem);
		} else if (taskType == TaskType.DELETE_ROW) {
			task = new DeleteRowTask(this, transformItem);
		} else if (taskType == TaskType.ADD_PRIMARY_KEY) {
			task = new AddPrimaryKeyTask(this, transformItem);
		} else if (taskType == TaskType.ADD_UNIQUE) {
			task = new AddUniqueTask(this, transformItem);
		} else if (taskType == TaskType.ADD_CHECK) {
			task = new AddCheckTask(this, transformItem);
		} else if (taskType == TaskType.ADD_FOREIGN_KEY) {
			task = new AddForeignKeyTask(this, transformItem);
		} else if (taskType == TaskType.CREATE_SCHEMA) {
			// Schema creation likewise receives the item's destination schema as a separate
			// argument.
			task = new CreateSchemaTask(this, transformItem, transformItem.getDestSchema());
		} else if (taskType == TaskType.GRARNT_PRIVILEGE) {
			// The item's generic data is cast to Privilege, so a grant item carrying any other
			// data type throws ClassCastException here.
			task = new GrantTask(this, transformItem, (Privilege) transformItem.getData());
		} else if (taskType == TaskType.DROP_TRIGGER) {
			task = new DropTriggerTask(this, transformItem, transformItem.getDestTrigger());
		} else if (taskType == TaskType.CREATE_TRIGGER) {
			task = new CreateTriggerTask(this, transformItem);
		} else if (taskType == TaskType.DROP_SYNONYM) {
			task = new DropSynonymTask(this, transformItem);
		} else if (taskType == TaskType.CREATE_SYNONYM) {
			task = new CreateSynonymTask(this, transformItem);
		} else if (taskType == TaskType.DROP_TYPE) {
			task = new DropTypeTask(this, transformItem, transformItem.getDestType());
		} else if (taskType == TaskType.CREATE_TYPE) {
			task = new CreateTypeTask(this, transformItem);
		} else if (taskType == TaskType.DROP_DIRECTORY) {
			task = new DropDirectoryTask(this, transformItem);
		} else if (taskType == TaskType.CREATE_DIRECTORY) {
			task = new CreateDirectoryTask(this, transformItem);
		} else if (taskType == TaskType.DROP_CONTEXT) {
			task = new DropContextTask(this, transformItem);
		} else if (taskType == TaskType.CREATE_CONTEXT) {
			task = new CreateContextTask(this, transformItem);
		} else if (taskType == TaskType.DROP_MVIEW) {
			task = new DropMViewTask(this, transformItem);
		} else if (taskType == TaskType.CREATE_MVIEW) {
			task = new CreateMViewTask(this, transformItem);
		} else {
			// Codes not handled above, including any future task types, fall through to the base
			// transformer unchanged.
			task = super.createTask(transformItem, taskType);
		}

		return task;
	}

	@Override
	public void destroy() {
		// The base teardown runs first. Afterwards, a definition writer that is still stored on
		// the destination, meaning the executor did not clear it, is closed here.
		super.destroy();
		TransformFile destFile = ((TransformerMetaData) this.getMetaData()).getDestFile();
		if (destFile != null) {
			SQLWriter writer = (SQLWriter) destFile.getDocument();
			if (writer != null) {
				try {
					// A close failure is ignored, and the document is still cleared so the same
					// writer is not closed again later. Only the main document is handled; the
					// data document is closed only by the executor.
					writer.close();
				} catch (IOException e) {
				}
				destFile.setDocument(null);
			}
		}
	}

	/**
	 * Together with getDestType and PluginId.DM7_SQL, this identifies the plugin as DM7 source to
	 * SQL script destination.
	 */
	@Override
	public int getSourceType() {
		return DataSourceType.DM7;
	}

	@Override
	public int getDestType() {
		return DataSourceType.SQL;
	}

	@Override
	public List<StrategyConfig> getTableDefaultTransformStrategies(boolean isDestTableExist) {
		List<StrategyConfig> list = new ArrayList<>();
		// The cast and the getOption calls below require a destination SqlTransformFile; with none
		// configured this line throws. The isDestTableExist flag does not affect the result.
		SqlTransformFile destFile = (SqlTransformFile) ((TransformerMetaData) getMetaData()).getDestFile();

		// 选项 2 只导出数据，选项 1 只导出定义，其余两者都导出
		if (destFile.getOption() == SqlTransformFile.OPTION_DATA) {
			// A data-only export gets just two entries: the copy-data strategy set to INSERT_ROW
			// and identityInsert enabled.
			list.add(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.copyDataOption, Strategy.INSERT_ROW));
			list.add(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.identityInsert, true));
		} else if (destFile.getOption() == SqlTransformFile.OPTION_DEFINITION) {
			// A definition-only export enables creation, every constraint kind, indexes, comments
			// and the two schema-keeping flags, giving nine entries and no copy-data entry.
			list.add(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.create, true));
			list.add(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.pk, true));
			list.add(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.fk, true));
			list.add(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.ck, true));
			list.add(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.uk, true));
			list.add(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.index, true));
			list.add(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.comment, true));
			list.add(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.fkKeepSchema, true));
			list.add(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.keepColumnSchema, true));
		} else {
			// Any other option combines both lists into eleven entries: create and pk first, then
			// the two data entries, then the remaining seven definition entries.
			list.add(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.create, true));
			list.add(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.pk, true));
			list.add(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.copyDataOption, Strategy.INSERT_ROW));
			list.add(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.identityInsert, true));
			list.add(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.fk, true));
			list.add(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.ck, true));
			list.add(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.uk, true));
			list.add(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.index, true));
			list.add(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.comment, true));
			list.add(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.fkKeepSchema, true));
			list.add(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.keepColumnSchema, true));
		}

		// A new list is built on each call, so callers may modify the result without affecting
		// later calls.
		return list;
	}
}
