/*
 * Plugin entry point for migrating from DM7 to MySQL. It reports the category, id, source and
 * destination types and wizard class, and hands out one fixed DM7/MySQL dialect and
 * database-service pair per instance. Copy-data and create-table requests are routed to this
 * plugin's tasks, which read the destination dialect back through this object, and every other
 * task type goes to the base transformer. Default table strategies add comment copying only for
 * tables that do not exist yet.
 */
package com.norrolix.dts.plugin.dm7.mysql.transformer;

import com.norrolix.common.task.ITask;
import com.norrolix.dts.core.config.IConfiguration;
import com.norrolix.dts.core.dialect.Dialect;
import com.norrolix.dts.core.dialect.DialectAdapter;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.Category;
import com.norrolix.dts.core.model.DataSourceType;
import com.norrolix.dts.core.model.ObjectStrategyConfigs;
import com.norrolix.dts.core.model.PluginId;
import com.norrolix.dts.core.model.StrategyConfig;
import com.norrolix.dts.core.service.IDbService;
import com.norrolix.dts.core.service.db.Dm7DbService;
import com.norrolix.dts.core.service.db.MysqlDbService;
import com.norrolix.dts.plugin.dm7.mysql.config.TransformerConfiguration;
import com.norrolix.dts.plugin.dm7.mysql.dialect.DmMysqlDialectAdapter;
import com.norrolix.dts.plugin.dm7.mysql.task.CopyDataTask;
import com.norrolix.dts.plugin.dm7.mysql.task.CreateTableTask;
import com.norrolix.dts.plugin.support.dialect.Dm7Dialect;
import com.norrolix.dts.plugin.support.dialect.MysqlDialect;
import com.norrolix.dts.plugin.support.task.TaskType;
import com.norrolix.dts.plugin.support.transformer.BaseTransformer;

import java.util.List;

public class Transformer extends BaseTransformer {
	private static final String WIZARD_CLASS = "com.norrolix.dts.plugin.dm7.mysql.gui.wizard.TransformWizard";

	/**
	 * Created once per transformer and returned by every getter call, so all tasks of this
	 * transformer read the same destination dialect and its charset and engine.
	 */
	private Dialect sourceDialect = new Dm7Dialect();
	private Dialect destDialect = new MysqlDialect();

	// Service
	private IDbService sourceService = new Dm7DbService();
	private IDbService destService = new MysqlDbService();

	@Override
	public Category getCategory() {
		return DM_TO_DB;
	}

	@Override
	public int getId() {
		return PluginId.DM7_MYSQL;
	}

	@Override
	public String getWizard() {
		return WIZARD_CLASS;
	}

	@Override
	protected DialectAdapter createDialectAdapter() {
		return new DmMysqlDialectAdapter(this);
	}

	@Override
	public IDbService getSourceService() {
		return sourceService;
	}

	@Override
	public IDbService getDestService() {
		return destService;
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
	public ITask createTask(BaseItem item, int taskType) throws Exception {
		switch (taskType) {
		case TaskType.COPY_DATA: {
			return new CopyDataTask(this, item);
		}
		case TaskType.CREATE_TABLE: {
			return new CreateTableTask(this, item);
		}
		}

		// Task types without a case here fall through the switch to the base implementation.
		return super.createTask(item, taskType);
	}

	@Override
	protected IConfiguration createConfiguration() {
		return new TransformerConfiguration();
	}

	@Override
	public int getSourceType() {
		return DataSourceType.DM7;
	}

	@Override
	public int getDestType() {
		return DataSourceType.MYSQL;
	}
	
	@Override
	public List<StrategyConfig> getTableDefaultTransformStrategies(boolean isTargetTableExist) {
		List<StrategyConfig> strategies = super.getTableDefaultTransformStrategies(isTargetTableExist);
		// Only new tables get the comment strategy, which CreateTableTask then checks to copy the
		// source table's comments.
		if (!isTargetTableExist) {
			strategies.add(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.comment, true));
		}

		return strategies;
	}
}
