/*
 * Configures migration from Kingbase to DM7. It fixes the plugin id, the category and the source
 * and destination types. It supplies the dialects and database services for each side, plus
 * factory methods for the metadata and dialect adapter. The copy-data task and the default table
 * strategies depart from the parent's behaviour. Each instance builds its dialect and service
 * objects once, and the getters keep returning those same objects.
 */
package com.norrolix.dts.plugin.kingbase.dm7.transformer;

import com.norrolix.common.task.ITask;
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
import com.norrolix.dts.core.service.db.KingbaseDbService;
import com.norrolix.dts.core.transformer.TransformerMetaData;
import com.norrolix.dts.plugin.kingbase.dm7.dialect.KingbaseDmDialectAdapter;
import com.norrolix.dts.plugin.kingbase.dm7.task.CopyDataTask;
import com.norrolix.dts.plugin.support.dialect.Dm7Dialect;
import com.norrolix.dts.plugin.support.dialect.KingbaseDialect;
import com.norrolix.dts.plugin.support.task.TaskType;
import com.norrolix.dts.plugin.support.transformer.DmTransformerMetaData;
import com.norrolix.dts.plugin.support.transformer.ToDmTransformer;

import java.util.List;

public class Transformer extends ToDmTransformer {

	/**
	 * Fully qualified class name of the wizard, handed out by getWizard as a plain string rather
	 * than a Class reference.
	 */
	private static final String WIZARD_CLASS = "com.norrolix.dts.plugin.kingbase.dm7.gui.wizard.TransformWizard";

	/**
	 * Created per Transformer instance at construction; getSourceDialect and the other getters
	 * return these same objects on every call instead of new ones.
	 */
	private Dialect sourceDialect = new KingbaseDialect();
	private Dialect destDialect = new Dm7Dialect();
	private IDbService sourceService = new KingbaseDbService();
	private IDbService destService = new Dm7DbService();

	@Override
	public int getId() {
		return PluginId.KINGBASE_DM7;
	}

	@Override
	public Category getCategory() {
		return DB_TO_DM;
	}

	@Override
	public String getWizard() {
		return WIZARD_CLASS;
	}

	@Override
	protected TransformerMetaData createMetaData() {
		// The metadata and the dialect adapter both receive this transformer, so they can reach
		// its dialects and services.
		return new DmTransformerMetaData(this);
	}

	@Override
	protected DialectAdapter createDialectAdapter() {
		return new KingbaseDmDialectAdapter(this);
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
	public ITask createTask(BaseItem transformItem, int taskType) throws Exception {
		// Only copy-data jobs get the Kingbase-to-DM7 CopyDataTask; every other taskType,
		// including unknown values, is left to the parent.
		if (taskType == TaskType.COPY_DATA) {
			return new CopyDataTask(this, transformItem);
		}
		return super.createTask(transformItem, taskType);
	}
	
	@Override
	public int getSourceType() {
		return DataSourceType.KINGBASE;
	}

	@Override
	public int getDestType() {
		return DataSourceType.DM7;
	}
	
	@Override
	public List<StrategyConfig> getTableDefaultTransformStrategies(boolean destTableExist) {
		// Starts from the parent's defaults and appends to that same list, so this relies on the
		// parent returning a modifiable list.
		List<StrategyConfig> strategies = super.getTableDefaultTransformStrategies(destTableExist);
		// Comment migration is switched on only when the destination table will be created; for an
		// existing table the parent's list comes back unchanged.
		if (!destTableExist) {
			strategies.add(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.comment, true)); // 默认要迁移注解
		}
		return strategies;
	}

}
