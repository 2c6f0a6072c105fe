/*
 * Configures a transformer whose source and destination are both DM6, on top of the
 * ToDmTransformer base. It supplies DM dialects, Dm6 database services, DM metadata, the
 * dm6-to-dm6 dialect adapter and the DM_TO_DM category. Task creation and sequence handling stay
 * with the base class. Tables that will be newly created also get the comment strategy by default.
 */
package com.norrolix.dts.plugin.dm6.dm6.transformer;

import com.norrolix.dts.core.dialect.Dialect;
import com.norrolix.dts.core.dialect.DialectAdapter;
import com.norrolix.dts.core.model.Category;
import com.norrolix.dts.core.model.DataSourceType;
import com.norrolix.dts.core.model.ObjectStrategyConfigs;
import com.norrolix.dts.core.model.PluginId;
import com.norrolix.dts.core.model.StrategyConfig;
import com.norrolix.dts.core.service.IDbService;
import com.norrolix.dts.core.service.db.Dm6DbService;
import com.norrolix.dts.core.transformer.TransformerMetaData;
import com.norrolix.dts.plugin.dm6.dm6.dialect.Dm6Dm6DialectAdapter;
import com.norrolix.dts.plugin.support.dialect.DmDialect;
import com.norrolix.dts.plugin.support.transformer.DmTransformerMetaData;
import com.norrolix.dts.plugin.support.transformer.ToDmTransformer;

import java.util.List;

public class Transformer extends ToDmTransformer {
	private static final String WIZARD_CLASS = "com.norrolix.dts.plugin.dm6.dm6.gui.wizard.TransformWizard";
	/**
	 * Source and destination each get their own dialect and service instance even though both
	 * sides are DM6, so state in one service object is never shared with the other side.
	 */
	private Dialect sourceDialect = new DmDialect();
	private Dialect destDialect = new DmDialect();
	private IDbService sourceService = new Dm6DbService();
	private IDbService destService= new Dm6DbService();
	
	@Override
	protected DialectAdapter createDialectAdapter() {
		return new Dm6Dm6DialectAdapter(this);
	}
	
	@Override
	protected TransformerMetaData createMetaData() {
		return new DmTransformerMetaData(this);
	}

	@Override
	public int getId() {
		return PluginId.DM6_DM6;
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
	public int getDestType() {
		return DataSourceType.DM6;
	}

	@Override
	public int getSourceType() {
		return DataSourceType.DM6;
	}
	
	@Override
	public List<StrategyConfig> getTableDefaultTransformStrategies(boolean destTableExist) {
		// Starts from the base defaults and appends, so the base must return a modifiable list.
		List<StrategyConfig> strategies = super.getTableDefaultTransformStrategies(destTableExist);
		// The comment strategy is added only when the destination table will be created; for an
		// existing table the base defaults are returned unchanged, and unlike the DB2 transformer
		// no trigger strategy is added.
		if(!destTableExist){
			strategies.add(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.comment, true));
		}
		return strategies;
	}
}
