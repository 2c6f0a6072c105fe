package com.norrolix.dts.plugin.dm7.sql.transformer;

import com.norrolix.common.task.ITask;
import com.norrolix.dts.core.config.IConfiguration;
import com.norrolix.dts.core.dialect.Dialect;
import com.norrolix.dts.core.dialect.DialectAdapter;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.Category;
import com.norrolix.dts.core.model.ObjectStrategyConfigs;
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
import com.norrolix.dts.plugin.support.transformer.BaseTransformer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Exports objects from a DM7 source into SQL files. There is no destination database service, and
 * the category is DM_TO_FILE.
 */
public class Transformer extends BaseTransformer {
	private final static String WIZARD_CLASS = "com.norrolix.dts.plugin.dm7.sql.gui.wizard.TransformWizard";
	private IDbService sourceService = new Dm7DbService();
	/**
	 * Source and destination dialects are separate Dm7Dialect instances.
	 */
	private Dialect sourceDialect = new Dm7Dialect();
	private Dialect destDialect = new Dm7Dialect();

	@Override
	public int getId() {
		return 1004;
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

	@Override
	public IDbService getDestService() {
		// There is no destination database service because the output is a file.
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

	@Override
	public TransformerExecutor createExecutor() {
		return new SQLTransformerExecutor();
	}

	@Override
	public ITask createTask(BaseItem sourceTable, int type) throws Exception {
		ITask task = null;

		if (type == 16) {
			task = new CopyDataTask(this, sourceTable);
		} else if (type == 3) {
			task = new DropTableTask(this, sourceTable);
		} else if (type == 4) {
			task = new CreateTableTask(this, sourceTable);
		} else if (type == 5) {
			task = new DropViewTask(this, sourceTable);
		} else if (type == 6) {
			task = new CreateViewTask(this, sourceTable);
		} else if (type == 7) {
			task = new DropSequenceTask(this, sourceTable);
		} else if (type == 8) {
			task = new CreateSequenceTask(this, sourceTable);
		} else if (type == 9) {
			task = new DropProcedureTask(this, sourceTable, sourceTable.getDestProc());
		} else if (type == 10) {
			task = new CreateProcedureTask(this, sourceTable);
		} else if (type == 11) {
			task = new DropPackageTask(this, sourceTable, sourceTable.getDestPackage());
		} else if (type == 12) {
			task = new CreatePackageTask(this, sourceTable);
		} else if (type == 25) {
			task = new DropClassTask(this, sourceTable, sourceTable.getDestClass());
		} else if (type == 26) {
			task = new CreateClassTask(this, sourceTable);
		} else if (type == 13) {
			task = new CreateIndexTask(this, sourceTable);
		} else if (type == 14) {
			task = new CreateCommentTask(this, sourceTable);
		} else if (type == 15) {
			task = new DeleteRowTask(this, sourceTable);
		} else if (type == 17) {
			task = new AddPrimaryKeyTask(this, sourceTable);
		} else if (type == 19) {
			task = new AddUniqueTask(this, sourceTable);
		} else if (type == 20) {
			task = new AddCheckTask(this, sourceTable);
		} else if (type == 18) {
			task = new AddForeignKeyTask(this, sourceTable);
		} else if (type == 2) {
			task = new CreateSchemaTask(this, sourceTable, sourceTable.getDestSchema());
		} else if (type == 22) {
			// The item's data must be a Privilege, or this cast throws.
			task = new GrantTask(this, sourceTable, (Privilege) sourceTable.getData());
		} else if (type == 27) {
			task = new DropTriggerTask(this, sourceTable, sourceTable.getDestTrigger());
		} else if (type == 21) {
			task = new CreateTriggerTask(this, sourceTable);
		} else if (type == 24) {
			task = new DropSynonymTask(this, sourceTable);
		} else if (type == 23) {
			task = new CreateSynonymTask(this, sourceTable);
		} else if (type == 30) {
			task = new DropTypeTask(this, sourceTable, sourceTable.getDestType());
		} else if (type == 31) {
			task = new CreateTypeTask(this, sourceTable);
		} else if (type == 32) {
			task = new DropDirectoryTask(this, sourceTable);
		} else if (type == 33) {
			task = new CreateDirectoryTask(this, sourceTable);
		} else if (type == 34) {
			task = new DropContextTask(this, sourceTable);
		} else if (type == 35) {
			task = new CreateContextTask(this, sourceTable);
		} else if (type == 28) {
			task = new DropMViewTask(this, sourceTable);
		} else if (type == 29) {
			task = new CreateMViewTask(this, sourceTable);
		} else {
			// The superclass may return null for codes it does not handle, and the null is passed
			// back unchanged.
			task = super.createTask(sourceTable, type);
		}

		return task;
	}

	@Override
	public void destroy() {
		super.destroy();
		// Runs after the superclass teardown. Only the definition document is closed here; the
		// data document is closed in afterTasksFinished.
		TransformFile destFile = ((TransformerMetaData) this.getMetaData()).getDestFile();
		if (destFile != null) {
			SQLWriter writer = (SQLWriter) destFile.getDocument();
			if (writer != null) {
				try {
					// A close failure during teardown is ignored. The document is cleared to null
					// either way.
					writer.close();
				} catch (IOException e) {
				}
				destFile.setDocument(null);
			}
		}
	}

	@Override
	public int getSourceType() {
		return 1;
	}

	@Override
	public int getDestType() {
		return 19;
	}

	@Override
	public List<StrategyConfig> getTableDefaultTransformStrategies(boolean isDestTableExist) {
		List<StrategyConfig> list = new ArrayList<>();
		// A destination file must already be set and must be a SqlTransformFile, otherwise this
		// line throws.
		SqlTransformFile destFile = (SqlTransformFile) ((TransformerMetaData) getMetaData()).getDestFile();

		// 选项 2 只导出数据，选项 1 只导出定义，其余两者都导出
		if (destFile.getOption() == 2) {
			list.add(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.copyDataOption, Strategy.INSERT_ROW));
			list.add(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.identityInsert, true));
		} else if (destFile.getOption() == 1) {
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
			// This list holds the same entries as the two branches above, with the data options
			// placed after create and pk.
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

		return list;
	}
}
