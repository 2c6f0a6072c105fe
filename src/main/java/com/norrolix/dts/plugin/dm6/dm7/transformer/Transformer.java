/*
 * Plugin transformer whose source is DataSourceType.DM6 and whose destination is DM7. It wires the
 * DmDialect and Dm6DbService to the source side, and the Dm7Dialect and Dm7DbService to the
 * destination side. It supplies its own dialect adapter, metadata and wizard class name. Data-copy
 * tasks get a dedicated DM7 copy task. When the destination table is absent, table strategies gain
 * an enabled comment strategy.
 */
package com.norrolix.dts.plugin.dm6.dm7.transformer;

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
import com.norrolix.dts.core.service.db.Dm6DbService;
import com.norrolix.dts.core.service.db.Dm7DbService;
import com.norrolix.dts.core.transformer.TransformerMetaData;
import com.norrolix.dts.plugin.dm6.dm7.dialect.Dm6Dm7DialectAdapter;
import com.norrolix.dts.plugin.support.dialect.Dm7Dialect;
import com.norrolix.dts.plugin.support.dialect.DmDialect;
import com.norrolix.dts.plugin.support.task.BaseDm7CopyDataTask;
import com.norrolix.dts.plugin.support.task.TaskType;
import com.norrolix.dts.plugin.support.transformer.DmTransformerMetaData;
import com.norrolix.dts.plugin.support.transformer.ToDmTransformer;

import java.util.List;

public class Transformer extends ToDmTransformer {
	/**
	 * Fully qualified class name returned by getWizard. It is kept as a string, so renaming or
	 * moving that wizard class will not be caught at compile time.
	 */
	private static final String WIZARD_CLASS = "com.norrolix.dts.plugin.dm6.dm7.gui.wizard.TransformWizard";
	/**
	 * Each transformer instance holds its own dialect and service objects, and the getters below
	 * return these same instances on every call.
	 */
	private Dialect sourceDialect = new DmDialect();
	private Dialect destDialect = new Dm7Dialect();

	private IDbService sourceService = new Dm6DbService();
	private IDbService destService = new Dm7DbService();

	@Override
	protected DialectAdapter createDialectAdapter() {
		return new Dm6Dm7DialectAdapter(this);
	}

	@Override
	protected TransformerMetaData createMetaData() {
		return new DmTransformerMetaData(this);
	}

	@Override
	public int getId() {
		return PluginId.DM6_DM7;
	}

	@Override
	public Category getCategory() {
		return DM_TO_DM;
	}

	@Override
	public String getWizard() {
		return WIZARD_CLASS;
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
		// task type 16: data copy
		if (taskType == TaskType.COPY_DATA) {
			// Data copy uses the DM7-specific copy task. Every other task type falls back to the
			// parent's task creation.
			return new BaseDm7CopyDataTask(this, transformItem);
		}
		return super.createTask(transformItem, taskType);
	}

	@Override
	public int getSourceType() {
		return DataSourceType.DM6;
	}

	@Override
	public int getDestType() {
		return DataSourceType.DM7;
	}

	@Override
	public List<StrategyConfig> getTableDefaultTransformStrategies(boolean destExist) {
		// The parent's list is changed in place, so the parent must return a list that accepts
		// add.
		List<StrategyConfig> list = super.getTableDefaultTransformStrategies(destExist);
		if (!destExist) {
			// A new destination table gets the comment strategy switched on. For an existing table
			// the list is returned exactly as the parent built it.
			list.add(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.comment, true));
		}
		return list;
	}

}
