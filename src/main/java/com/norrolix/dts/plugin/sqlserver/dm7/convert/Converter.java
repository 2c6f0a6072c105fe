/*
 * Supplies the base converter with the fixed SQL Server source and DM7 destination dialects,
 * services and type codes. It also supplies the dialect adapter that does the per-object
 * translation, using the same setup and plugin id as Comparator.
 */
package com.norrolix.dts.plugin.sqlserver.dm7.convert;

import com.norrolix.dts.core.dialect.Dialect;
import com.norrolix.dts.core.dialect.DialectAdapter;
import com.norrolix.dts.core.model.DataSourceType;
import com.norrolix.dts.core.model.PluginId;
import com.norrolix.dts.core.service.IDbService;
import com.norrolix.dts.core.service.db.Dm7DbService;
import com.norrolix.dts.core.service.db.SQLServerDbService;
import com.norrolix.dts.core.transformer.convert.BaseConverter;
import com.norrolix.dts.plugin.sqlserver.dm7.dialect.SQLServerDmDialectAdapter;
import com.norrolix.dts.plugin.support.dialect.Dm7Dialect;
import com.norrolix.dts.plugin.support.dialect.SQLServerDialect;

public class Converter extends BaseConverter {
	/**
	 * The dialect and service objects are created once per converter and handed out unchanged by
	 * the getters.
	 */
	private Dialect sourceDialect = new SQLServerDialect();
	private Dialect destDialect = new Dm7Dialect();
	private IDbService sourceService = new SQLServerDbService();
	private IDbService destService = new Dm7DbService();

	@Override
	public int getId() {
		return PluginId.SQLSERVER_DM7;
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
		return DataSourceType.SQLSERVER;
	}

	/**
	 * 
	 * @return 获取目标数据库类型代码
	 */
	@Override
	public int getDestType() {
		return DataSourceType.DM7;
	}

	@Override
	protected DialectAdapter createDialectAdapter() {
		// Passing this converter lets the adapter reach its dialects and metadata through the
		// transformer.
		return new SQLServerDmDialectAdapter(this);
	}

}
