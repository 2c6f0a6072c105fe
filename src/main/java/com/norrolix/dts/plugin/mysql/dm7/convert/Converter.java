/*
 * Sets up MySQL-to-DM7 conversion. It supplies the plugin id, the source and destination types, a
 * MySQL dialect and service for the source, and DM7 ones for the destination. Its dialect adapter
 * is the same MysqlDmDialectAdapter class the comparator uses.
 */
package com.norrolix.dts.plugin.mysql.dm7.convert;

import com.norrolix.dts.core.dialect.Dialect;
import com.norrolix.dts.core.dialect.DialectAdapter;
import com.norrolix.dts.core.model.DataSourceType;
import com.norrolix.dts.core.model.PluginId;
import com.norrolix.dts.core.service.IDbService;
import com.norrolix.dts.core.service.db.Dm7DbService;
import com.norrolix.dts.core.service.db.MysqlDbService;
import com.norrolix.dts.core.transformer.convert.BaseConverter;
import com.norrolix.dts.plugin.mysql.dm7.dialect.MysqlDmDialectAdapter;
import com.norrolix.dts.plugin.support.dialect.Dm7Dialect;
import com.norrolix.dts.plugin.support.dialect.MysqlDialect;

public class Converter extends BaseConverter {

	/**
	 * Built once per Converter instance; each getter returns the same object on every call.
	 */
	private Dialect sourceDialect = new MysqlDialect();
	private Dialect destDialect = new Dm7Dialect();
	private IDbService sourceService = new MysqlDbService();
	private IDbService destService = new Dm7DbService();

	@Override
	public int getId() {
		return PluginId.MYSQL_DM7;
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
	public int getSourceType() {
		return DataSourceType.MYSQL;
	}

	@Override
	public int getDestType() {
		return DataSourceType.DM7;
	}

	@Override
	protected DialectAdapter createDialectAdapter() {
		// The adapter receives this converter, giving it access to the dialects and services
		// above.
		return new MysqlDmDialectAdapter(this);
	}

}
