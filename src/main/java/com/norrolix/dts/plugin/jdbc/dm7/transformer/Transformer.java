/*
 * Registers a JDBC-source, DM7-destination transfer plugin with the framework. It reports its
 * plugin id, data source types and wizard class name. It also hands the base transformer the
 * dialects, database services, metadata and dialect adapter it needs. Copy-data tasks are built
 * here with a DM7-specific task, and every other task type is left to ToDmTransformer.
 */
package com.norrolix.dts.plugin.jdbc.dm7.transformer;

import com.norrolix.common.task.ITask;
import com.norrolix.dts.core.dialect.Dialect;
import com.norrolix.dts.core.dialect.DialectAdapter;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.DataSourceType;
import com.norrolix.dts.core.model.PluginId;
import com.norrolix.dts.core.service.IDbService;
import com.norrolix.dts.core.service.db.Dm7DbService;
import com.norrolix.dts.core.service.db.JdbcDbService;
import com.norrolix.dts.core.transformer.TransformerMetaData;
import com.norrolix.dts.plugin.jdbc.dm7.dialect.JdbcDmDialectAdapter;
import com.norrolix.dts.plugin.support.dialect.Dm7Dialect;
import com.norrolix.dts.plugin.support.dialect.JdbcDialect;
import com.norrolix.dts.plugin.support.task.BaseDm7CopyDataTask;
import com.norrolix.dts.plugin.support.task.TaskType;
import com.norrolix.dts.plugin.support.transformer.DmTransformerMetaData;
import com.norrolix.dts.plugin.support.transformer.ToDmTransformer;

public class Transformer extends ToDmTransformer {

	/**
	 * The wizard is given by its fully qualified name, so this string must be changed if that
	 * class is renamed or moved.
	 */
	private static final String WIZARD_CLASS = "com.norrolix.dts.plugin.jdbc.dm7.gui.wizard.TransformWizard";

	/**
	 * Each transformer creates its own dialects and services once, and the getters below return
	 * these same instances on every call.
	 */
	private Dialect sourceDialect = new JdbcDialect();
	private Dialect destDialect = new Dm7Dialect();

	private IDbService sourceDbService = new JdbcDbService();
	private IDbService destDbService = new Dm7DbService();

	@Override
	public int getId() {
		return PluginId.JDBC_DM7;
	}

	@Override
	public String getWizard() {
		return WIZARD_CLASS;
	}

	@Override
	protected TransformerMetaData createMetaData() {
		return new DmTransformerMetaData(this);
	}

	@Override
	protected DialectAdapter createDialectAdapter() {
		return new JdbcDmDialectAdapter(this);
	}

	@Override
	public IDbService getSourceService() {
		return sourceDbService;
	}

	@Override
	public IDbService getDestService() {
		return destDbService;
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
		// For TaskType.COPY_DATA this returns a BaseDm7CopyDataTask bound to this transformer and
		// item. Any other task type falls through to the parent's createTask.
		if (taskType == TaskType.COPY_DATA) {
			return new BaseDm7CopyDataTask(this, transformItem);
		}

		return super.createTask(transformItem, taskType);
	}

	@Override
	public int getSourceType() {
		return DataSourceType.JDBC;
	}

	@Override
	public int getDestType() {
		return DataSourceType.DM7;
	}
}
