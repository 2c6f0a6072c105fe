/*
 * Plugs a DM7-to-SQL Server transfer into the base transformer framework by supplying its
 * dialects, database services, wizard class name, metadata and dialect adapter, and its category,
 * plugin id and data source type codes. The dialects and services are created once with the
 * object, and the getters return those same instances, so every caller of one transformer shares
 * them. createTask builds plugin-specific tasks for table creation and data copy, passing this
 * transformer and the item, and hands every other task type to the base class.
 */
package com.norrolix.dts.plugin.dm7.sqlserver.transformer;

import com.norrolix.common.task.ITask;
import com.norrolix.dts.core.dialect.Dialect;
import com.norrolix.dts.core.dialect.DialectAdapter;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.Category;
import com.norrolix.dts.core.model.DataSourceType;
import com.norrolix.dts.core.model.PluginId;
import com.norrolix.dts.core.service.IDbService;
import com.norrolix.dts.core.service.db.Dm7DbService;
import com.norrolix.dts.core.service.db.SQLServerDbService;
import com.norrolix.dts.core.transformer.TransformerMetaData;
import com.norrolix.dts.plugin.dm7.sqlserver.dialect.DmSQLServerDialectAdapter;
import com.norrolix.dts.plugin.dm7.sqlserver.task.CopyDataTask;
import com.norrolix.dts.plugin.dm7.sqlserver.task.CreateTableTask;
import com.norrolix.dts.plugin.support.dialect.Dm7Dialect;
import com.norrolix.dts.plugin.support.dialect.SQLServerDialect;
import com.norrolix.dts.plugin.support.task.TaskType;
import com.norrolix.dts.plugin.support.transformer.BaseTransformer;
import com.norrolix.dts.plugin.support.transformer.DmTransformerMetaData;

public class Transformer extends BaseTransformer {
	/**
	 * Given out as a class name string by getWizard rather than as a class reference.
	 */
	private static final String WIZARD_CLASS = "com.norrolix.dts.plugin.dm7.sqlserver.gui.wizard.TransformWizard";
	/**
	 * Created with the transformer and never replaced; the getters below return these exact
	 * objects.
	 */
	private Dialect sourceDialect = new Dm7Dialect();
	private Dialect destDialect = new SQLServerDialect();
	private IDbService sourceDbService = new Dm7DbService();
	private IDbService destDbService = new SQLServerDbService();
	@Override
	public Category getCategory() {
		return DM_TO_DB;
	}

	@Override
	public int getId() {
		return PluginId.DM7_SQLSERVER;
	}

	@Override
	public String getWizard() {
		return WIZARD_CLASS;
	}

	@Override
	protected TransformerMetaData createMetaData() {
		// Passing this ties the metadata to this transformer instance.
		return new DmTransformerMetaData(this);
	}

	@Override
	protected DialectAdapter createDialectAdapter() {
		// The adapter receives this transformer, so it works against the DM7 and SQL Server
		// dialects held here.
		return new DmSQLServerDialectAdapter(this);
	}

	@Override
	public IDbService getSourceService() {
		return this.sourceDbService;
	}

	@Override
	public IDbService getDestService() {
		return this.destDbService;
	}

	@Override
	public Dialect getSourceDialect() {
		return this.sourceDialect;
	}

	@Override
	public Dialect getDestDialect() {
		return this.destDialect;
	}

	@Override
	public ITask createTask(BaseItem transformItem, int taskType) throws Exception {
		// 4: 创建表, 16: 复制数据
		if (taskType == TaskType.CREATE_TABLE) {
			return new CreateTableTask(this, transformItem);
		} else if (taskType == TaskType.COPY_DATA) {
			return new CopyDataTask(this, transformItem);
		} else {
			// Any task type other than table creation and data copy gets the base class's
			// behaviour, including whatever it does for unknown types.
			return super.createTask(transformItem, taskType);
		}
	}

	@Override
	public int getSourceType() {
		return DataSourceType.DM7;
	}

	@Override
	public int getDestType() {
		return DataSourceType.SQLSERVER;
	}

}
