/*
 * Configures a transformer that moves data and objects from DB2 to DM7 on top of the
 * ToDmTransformer base. It supplies the DB2 and DM7 dialects and database services, DM metadata
 * and a DB2-to-DM dialect adapter. Copy-data tasks go to this plugin's own CopyDataTask, and every
 * other task type is left to the base class. Tables that will be newly created get extra default
 * strategies, and sequences get their own fixed defaults.
 */
package com.norrolix.dts.plugin.db2.dm7.transformer;

import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.task.ITask;
import com.norrolix.dts.core.dialect.Dialect;
import com.norrolix.dts.core.dialect.DialectAdapter;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.DataSourceType;
import com.norrolix.dts.core.model.DbFillStrategy;
import com.norrolix.dts.core.model.ObjectStrategyConfigs;
import com.norrolix.dts.core.model.PluginId;
import com.norrolix.dts.core.model.Strategy;
import com.norrolix.dts.core.model.StrategyConfig;
import com.norrolix.dts.core.model.TransformObject;
import com.norrolix.dts.core.service.IDbService;
import com.norrolix.dts.core.service.db.DB2DbService;
import com.norrolix.dts.core.service.db.Dm7DbService;
import com.norrolix.dts.core.session.DTSSession;
import com.norrolix.dts.core.syntax.db2.DB2SqlTransform;
import com.norrolix.dts.core.transformer.TransformerMetaData;
import com.norrolix.dts.plugin.db2.dm7.dialect.DB2DmDialectAdapter;
import com.norrolix.dts.plugin.db2.dm7.task.CopyDataTask;
import com.norrolix.dts.plugin.support.dialect.DB2Dialect;
import com.norrolix.dts.plugin.support.dialect.Dm7Dialect;
import com.norrolix.dts.plugin.support.task.TaskType;
import com.norrolix.dts.plugin.support.transformer.DmTransformerMetaData;
import com.norrolix.dts.plugin.support.transformer.ToDmTransformer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Transformer extends ToDmTransformer {
	/**
	 * Returned as a plain string by getWizard, so renaming or moving the wizard class means
	 * changing this constant by hand.
	 */
	private static final String WIZARD_CLASS = "com.norrolix.dts.plugin.db2.dm7.gui.wizard.TransformWizard";
	/**
	 * The dialects and services are created once per transformer and returned by the getters, so
	 * every caller of this instance shares the same objects.
	 */
	private Dialect sourceDialect = new DB2Dialect();
	private Dialect destDialect = new Dm7Dialect();
	private IDbService sourceService = new DB2DbService();
	private IDbService destTransformService = new Dm7DbService();
	
	@Override
	public int getId() {
		return PluginId.DB2_DM7;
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
		return new DB2DmDialectAdapter(this);
	}

	@Override
	public IDbService getSourceService() {
		return sourceService;
	}

	@Override
	public IDbService getDestService() {
		return destTransformService;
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
		// Only TaskType.COPY_DATA is routed to the plugin's CopyDataTask, and every other type is
		// built by the base class.
		if(taskType == TaskType.COPY_DATA){
			return new CopyDataTask(this, transformItem);	
		}else{
			return super.createTask(transformItem, taskType);
		}
	}
	
	@Override
	public int getDestType() {
		return DataSourceType.DM7;
	}

	@Override
	public int getSourceType() {
		return DataSourceType.DB2;
	}
	
	@Override
	public List<StrategyConfig> getTableDefaultTransformStrategies(boolean destTableExist) {
		// Starts from the base defaults and appends to them, so the base must return a modifiable
		// list or the add calls below throw.
		List<StrategyConfig> strategies = super.getTableDefaultTransformStrategies(destTableExist);
		// The extra strategies apply only when the destination table does not exist yet; for an
		// existing table the base list comes back unchanged.
		if(!destTableExist){
			strategies.add(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.comment, true));
			// destination without ON UPDATE support: emulate row change timestamp with a trigger
			Session session =  this.getMetaData().getDestSession();
			// With no destination session yet, the trigger strategy is skipped; a non-null session
			// must be a DTSSession or the cast throws ClassCastException.
			if(session != null && !((DTSSession)session).isSupportOnUpdate()){
				strategies.add(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.rowChangeTimestampAsTrigger, true));
			}
		}
		return strategies;
	}
	
	@Override
	protected String[] parseTableAndSchemaName(String sql) {
		// The SQL being parsed is DB2 source SQL, so the schema and table names come from the DB2
		// syntax helper.
		return DB2SqlTransform.parseSchemaNameAndTableName(sql);
	}
	
	@Override
	protected void doFillSequenceInfo(IDbService service, Session session,
			List<TransformObject> objects, List<Set<DbFillStrategy>> strategys) {
		// A null argument becomes a one-element fixed-size list holding the set {CREATE}, so the
		// base always gets a non-null list; a list passed in by the caller is forwarded as is.
		if(strategys == null){
			Set<DbFillStrategy> strategySet = new HashSet<DbFillStrategy>();
			strategySet.add(DbFillStrategy.CREATE);
			strategys = Arrays.asList(strategySet);
		}
		super.doFillSequenceInfo(service, session, objects, strategys);
	}
	
	@Override
	public List<StrategyConfig> getSequenceDefaultTransformStrategies() {
		// A new list is built on each call with two entries: create enabled, and the destination
		// start option set to begin from the source's last number.
		List<StrategyConfig> strategies = new ArrayList<StrategyConfig>();
		strategies.add(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.create, true));
		strategies.add(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.seqDestStartOption, Strategy.SEQUENCE_START_WITH_LAST_NUMBER));
		return strategies;
	}
	
}
