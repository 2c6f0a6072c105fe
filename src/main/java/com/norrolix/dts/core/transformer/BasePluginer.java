/*
 * Shared base for the plugins that move, compare or estimate database objects; subclasses supply
 * the metadata and configuration, and this class builds the rest lazily from them. It turns the
 * source schemas and objects into work items ordered by object type, and it can also read items
 * from SQL text or from delimited text files. During a run it keeps per-type and total summaries
 * in summaryMap and writes them, with logs and task records, through writers that initWriters
 * opens, endWriters finishes and closeWriters closes. It also builds the rows and descriptions
 * shown in summary views, and destroy releases sessions, writers and cached state and unregisters
 * the plugin.
 */
package com.norrolix.dts.core.transformer;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.sql.yacc.SQLLexer;
import com.norrolix.common.sql.yacc.SqlPosition;
import com.norrolix.common.task.ITask;
import com.norrolix.common.task.TaskRunner;
import com.norrolix.common.task.TaskStatus;
import com.norrolix.common.util.Encoding;
import com.norrolix.common.util.EncodingDetector;
import com.norrolix.common.util.FileUtil;
import com.norrolix.common.util.MiscUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.Globals;
import com.norrolix.dts.agent.model.DtsAgentInfo;
import com.norrolix.dts.core.config.IConfiguration;
import com.norrolix.dts.core.data.writer.DtsLogWriter;
import com.norrolix.dts.core.data.writer.MultiTaskWriter;
import com.norrolix.dts.core.data.writer.SummaryWriter;
import com.norrolix.dts.core.dialect.Dialect;
import com.norrolix.dts.core.dialect.DialectAdapter;
import com.norrolix.dts.core.log.ILogListener;
import com.norrolix.dts.core.model.BaseConfigMode;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.BaseLogData;
import com.norrolix.dts.core.model.BaseSummary;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.model.Context;
import com.norrolix.dts.core.model.DMClass;
import com.norrolix.dts.core.model.DMPackage;
import com.norrolix.dts.core.model.DMType;
import com.norrolix.dts.core.model.DataSourceType;
import com.norrolix.dts.core.model.DbFillStrategy;
import com.norrolix.dts.core.model.Directory;
import com.norrolix.dts.core.model.DtsShowableTask;
import com.norrolix.dts.core.model.DtsTaskExecutorResult;
import com.norrolix.dts.core.model.GlobalStrategyConfigs;
import com.norrolix.dts.core.model.ItemType;
import com.norrolix.dts.core.model.Job;
import com.norrolix.dts.core.model.MView;
import com.norrolix.dts.core.model.ObjectStrategyConfigs;
import com.norrolix.dts.core.model.PluginId;
import com.norrolix.dts.core.model.PluginType;
import com.norrolix.dts.core.model.Procedure;
import com.norrolix.dts.core.model.Profile;
import com.norrolix.dts.core.model.Program;
import com.norrolix.dts.core.model.QueryDesignMode;
import com.norrolix.dts.core.model.Role;
import com.norrolix.dts.core.model.Schedule;
import com.norrolix.dts.core.model.SelectObjectType;
import com.norrolix.dts.core.model.Sequence;
import com.norrolix.dts.core.model.StorageTask;
import com.norrolix.dts.core.model.Strategy;
import com.norrolix.dts.core.model.StrategyConfig;
import com.norrolix.dts.core.model.StrategyConfigs;
import com.norrolix.dts.core.model.SummaryDetailItem;
import com.norrolix.dts.core.model.Synonym;
import com.norrolix.dts.core.model.Table;
import com.norrolix.dts.core.model.TableSpace;
import com.norrolix.dts.core.model.TaskGroupStatus;
import com.norrolix.dts.core.model.TransformItem;
import com.norrolix.dts.core.model.TransformObject;
import com.norrolix.dts.core.model.TransformObjectFilter;
import com.norrolix.dts.core.model.TransformerConfigMode;
import com.norrolix.dts.core.model.Trigger;
import com.norrolix.dts.core.model.User;
import com.norrolix.dts.core.model.compare.ComparatorConfigMode;
import com.norrolix.dts.core.model.compare.CompareColumnMap;
import com.norrolix.dts.core.model.compare.CompareItem;
import com.norrolix.dts.core.model.estimate.EstimateItem;
import com.norrolix.dts.core.model.estimate.EstimateSummary;
import com.norrolix.dts.core.report.ReportGenerator;
import com.norrolix.dts.core.service.IDbService;
import com.norrolix.dts.core.syntax.BaseSyntaxConvert;
import com.norrolix.dts.core.syntax.IBundleURLConverter;
import com.norrolix.dts.core.syntax.mysql.MysqlSyntaxConvert;
import com.norrolix.dts.core.syntax.tsql.TsqlSyntaxConvert;
import com.norrolix.dts.core.util.TxtUtil;
import com.norrolix.dts.plugin.support.task.BaseItemDispatcher;
import com.norrolix.dts.plugin.support.task.BaseTaskDispatcher;
import com.norrolix.dts.plugin.support.task.ObjectSizeCalculator;

import dm.Parser;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Every helper here reads state through getMetaData, so a subclass's createMetaData decides the
 * sessions, items, filters and configuration that all the listing, filling and summary code works
 * on.
 */
public abstract class BasePluginer implements IPluginer{
	//线程执行器
	protected TaskRunner taskRunner;
	private DialectAdapter dialectAdapter;
	protected BaseMetaData metaData;
	private IConfiguration configuration;
	/**
	 * Untyped key/value store behind getData and setData; destroy empties it.
	 */
	private HashMap<Object, Object> container = new HashMap<Object, Object>();
	private DtsLogWriter logWriter;
	private MultiTaskWriter taskWriter;
	//任务总结
	protected SummaryWriter summaryWriter;
	//任务总结Map，value=BaseSummary
	protected Map<Integer, BaseSummary> summaryMap = new HashMap<Integer, BaseSummary>();
	/**
	 * Listeners are attached to the log writer only when initWriters creates it, so they must be
	 * added before that call to receive its events.
	 */
	private List<ILogListener> logListeners = new ArrayList<ILogListener>();
	private BaseSyntaxConvert syntaxConvert;
	private IBundleURLConverter bundleURLConverter;
	/**
	 * Caps how many rows getItemSummaryList adds after its header row.
	 */
	private static final int MAX_LIST_ITEM_COUNT = 10;
	
	@Override
	public Object getData(Object key) {
		return container.get(key);
	}
	
	@Override
	public void setData(Object key, Object data) {
		container.put(key, data);
	}
	
	/**
	 * 创建方言适配器
	 */
	protected DialectAdapter createDialectAdapter() {
		return new DialectAdapter(this);
	}
	
	/**
	 * 创建元数据信息
	 */
	protected abstract BaseMetaData createMetaData();

	/**
	 * 创建配置信息
	 */
	protected abstract IConfiguration createConfiguration();

	/**
	 * Built on first call and cached; after destroy sets metaData to null, the next call builds a
	 * fresh instance.
	 */
	public final BaseMetaData getMetaData() {
		if (metaData == null) {
			metaData = createMetaData();
		}
		return metaData;
	}

	public final IConfiguration getConfiguration() {
		if (configuration == null) {
			configuration = createConfiguration();
		}
		return configuration;
	}

	public final DialectAdapter getDialectAdapter() {
		if (dialectAdapter == null) {
			dialectAdapter = createDialectAdapter();
		}
		return dialectAdapter;
	}

	/**
	 * Reads the metaData field directly, so getMetaData must already have run once.
	 */
	public TaskRunner getTaskRunner() {
		if (taskRunner != null) {
			return taskRunner;
		}
		// The thread count has a floor of 2: a setting of 1 gives a runner of 2 threads, a setting
		// of 8 gives 8.
		int maxThread = metaData.getConfig().getStrategyConfig(GlobalStrategyConfigs.threadCount);
		taskRunner = new TaskRunner(Math.max(2, maxThread));
		return taskRunner;
	}
	
	/**
	 * Default executor; subclasses may return their own kind.
	 */
	public BaseExecutor createExecutor() {
		return new TransformerExecutor();
	}
	
	public void setSummaryMap(Map<Integer, BaseSummary> summaryMap) {
		this.summaryMap = summaryMap;
	}

	/**
	 * Both sessions are read first because metaData is set to null further down, and a later
	 * getMetaData call would build a new, unconnected one.
	 */
	public void destroy(){
		Session sourceSession = getMetaData().getSourceSession();
		Session destSession = getMetaData().getDestSession();
		if(sourceSession != null){
			MiscUtil.close(sourceSession);
			sourceSession = null;
		}
		if(destSession != null){
			MiscUtil.close(destSession);
			destSession = null;
		}
		// Dropping the adapter and metadata makes the lazy getters rebuild them if this instance
		// is used again.
		container.clear();
		logListeners.clear();
		this.closeWriters();
		dialectAdapter = null;
		metaData = null;
		// A failure while clearing the size calculator is ignored so that unregistering the plugin
		// still runs.
		try {
			ObjectSizeCalculator.getInstance().clear();
		} catch (Exception ee) {
		}
		IPluginer.removePluginer(this);
	}

	/**
	 * logWriter is set to null so that the next initWriters builds a new one, since initWriters
	 * only creates it when the field is null.
	 */
	public void closeWriters(){
		MiscUtil.close(logWriter);
		logWriter = null;
		MiscUtil.close(taskWriter);
		MiscUtil.close(summaryWriter);
	}
	
	// 输出end标记
	public void endWriters(DtsTaskExecutorResult result) {
		if(taskWriter != null){
			taskWriter.writeEnd();
		}
		if(summaryWriter != null){
			updateSummaryExecuteResult(result, true);
		}
	}
	
	@Override
	public String toString() {
		return this.getName();
	}
	
	//实现排序方法
	@Override
	public int compareTo(IPluginer pluginer){
		// Orders plugins by ascending id.
		return (this.getId() - pluginer.getId());
	}
	
	@Override
	public DtsLogWriter getLogWriter() {
		return logWriter;
	}
	
	@Override
	public void setLogWriter(DtsLogWriter transformLogWriter){
		this.logWriter = transformLogWriter;
	}
	
	/**
	 * Makes one SCHEMA item per source schema, with the destination schema of the same name.
	 */
	@Override
	public List<BaseItem> createSchemaItems(String id, Strategy[] strategies) {
		List<BaseItem> totalItems = new ArrayList<BaseItem>();

		// 获取源数据信息
		IDbService transformService = getSourceService();
		Session session = getMetaData().getSourceSession();
		Session destSession = getMetaData().getDestSession();
		IDbService destService = getDestService();
		String[] schemas = transformService.getSchemas(session);

		String destCurrentSchema = null;
		BaseItem item = null;
		for (String sourceSchema : schemas) {
			item = createItem();
			// 3: 模式
			item.setItemType(ItemType.SCHEMA);
			item.setSourceSchema(sourceSchema);
			item.setDestSchema(sourceSchema);
			// For a compare run, a schema missing on the destination is mapped to the
			// destination's current schema, which is looked up once and reused for later missing
			// schemas.
			if (getPluginType() == PluginType.COMPARE && destSession != null && !destService.isSchemaExist(destSession, sourceSchema)) {
				if (StringUtil.isEmpty(destCurrentSchema)) {
					destCurrentSchema = destService.getCurrentSchema(destSession);
				}
				item.setDestSchema(destCurrentSchema);
			}
			// Each item gets its own set, so duplicate strategies in the array collapse to one.
			Set<Strategy> strategys = new HashSet<Strategy>();

			for (Strategy transformStrategy : strategies) {
				strategys.add(transformStrategy);
			}
			item.addStrategy(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.schObjectStrategys, strategys));
			totalItems.add(item);
		}
		return totalItems;
	}

	/**
	 * Only SCHEMA items can need creation; the item's own flag is kept unless a connected
	 * destination shows the schema both exists and already holds objects.
	 */
	protected boolean needCreateSchema(BaseItem item){
		if(item.getItemType() != ItemType.SCHEMA){
			return false;
		}
		Session destSession = metaData.getDestSession();
		IDbService destTransformService = getDestService();
		boolean isCreateSchema = item.needCreate();
		String destSchema = item.getDestSchema();;
		// Example: the schema exists but hasSchemaObj is false, so destSchemaExist becomes false
		// and creation is still asked for; with no connected destination the item's flag stands as
		// is.
		if (isCreateSchema) {
			boolean destSchemaExist = false;
            if(destTransformService != null && destSession != null && destSession.isConnect()){
            	destSchemaExist = destTransformService.isSchemaExist(destSession, destSchema);
            	if(destSchemaExist){
            		destSchemaExist = destTransformService.hasSchemaObj(destSession, destSchema);
            	}
            	isCreateSchema = !destSchemaExist;
            }
		}
		return isCreateSchema;
	}

	/**
	 * For each SCHEMA item, lists the source objects of each of its strategies and makes one item
	 * per object, then adds database-level objects and sorts the list; any exception is rethrown
	 * wrapped in a RuntimeException.
	 */
	public List<BaseItem> createObjectItems(String id, Function func) {
		try {
			List<BaseItem> items = new ArrayList<BaseItem>();
	
			// 获取源数据信息
			IDbService transformService = getSourceService();
			Session sourceSession = metaData.getSourceSession(); 
			List<? extends BaseItem> schemaItems = metaData.getItems();
			List<TransformObjectFilter> filters = metaData.getFilters();
			if (schemaItems != null) {
				for (BaseItem transformItem : schemaItems) {
					if (transformItem.getItemType() != ItemType.SCHEMA) {
						continue;
					}
					
					String sourceSchema = transformItem.getSourceSchema();
					String destSchema = transformItem.getDestSchema();				
	
					// Worked out once per schema item and copied into every object item made for
					// that schema.
					boolean isCreateSchema = needCreateSchema(transformItem);
		
					// 从原数据库中获取schema下的所有对象
					Set<Strategy> transformStrategies = transformItem.getSchObjectStrategys();
					for (Strategy strategy : transformStrategies) {
						TransformObject[] tos = getObjectsByStrategy(strategy, transformService, sourceSession, sourceSchema, filters, func);
						BaseItem item = null;
						for (TransformObject to : tos) {
							item = createItem();
							item.setSourceSchema(sourceSchema);
							item.setSourceObject(to);
							item.setDestSchema(destSchema);
							if(item instanceof TransformItem){
								((TransformItem)item).setCreateSchema(isCreateSchema);
							}
							items.add(item);
						}
					}
				}
			}
			//数据库级别对象
			Set<Strategy> dbStrategies = getMetaData().getTransformDBStrategies();
			if(dbStrategies != null && dbStrategies.size() > 0){
				for (Strategy dbStrategy : dbStrategies) {
					// A null schema is passed because database-level objects do not belong to a
					// schema.
					TransformObject[] dbObjects = getObjectsByStrategy(dbStrategy, transformService, sourceSession, null,filters, func);
					if(dbObjects == null){
						continue;
					}
					BaseItem item = null;
					for (TransformObject to : dbObjects) {
						item = createItem();
						// Database-level items carry empty schema names.
						item.setSourceSchema("");
						item.setSourceObject(to);
						item.setDestSchema("");
						items.add(item);
					}
				}
			}
			sort2(items);
			return items;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	//将items排序，先table,后view(view依赖于table)
	protected void sort2(List<BaseItem> transformItems){
		List<BaseItem> tableItems = new ArrayList<BaseItem>();
		List<BaseItem> viewItems = new ArrayList<BaseItem>(5);
		List<BaseItem> mviewItems = new ArrayList<BaseItem>(5);
		List<BaseItem> sequenceItems = new ArrayList<BaseItem>(2);
		List<BaseItem> synonymItems = new ArrayList<BaseItem>(2);
		List<BaseItem> pfpItems = new ArrayList<BaseItem>(5);
		List<BaseItem> triggerItems = new ArrayList<BaseItem>(2);
		List<BaseItem> noSchemaObjectItems = new ArrayList<BaseItem>(5);
		List<BaseItem> jobObjectItems = new ArrayList<BaseItem>(5);
		List<BaseItem> tableSpaceItems = new ArrayList<BaseItem>();
		List<BaseItem> roleItems = new ArrayList<BaseItem>();
		List<BaseItem> userItems = new ArrayList<BaseItem>();
		List<BaseItem> profileItems = new ArrayList<BaseItem>();
		for (BaseItem item : transformItems) {
			switch (item.getItemType()) {
			case ItemType.TABLE:
				tableItems.add(item);
				break;
			case ItemType.VIEW:
				viewItems.add(item);
				break;
			case ItemType.SEQUENCE:
				sequenceItems.add(item);
				break;
			case ItemType.SYNONYM_PRIVATE:
				synonymItems.add(item);
				break;
			case ItemType.TRIGGER:
				triggerItems.add(item);
				break;
			case ItemType.MVIEW:
				mviewItems.add(item);
				break;
			case ItemType.PROCEDURE:
			case ItemType.FUNCTION:
			case ItemType.PACKAGE:
			case ItemType.CLASS:
			case ItemType.TYPE:
				pfpItems.add(item);
				break;
			case ItemType.SYNONYM_PUBLIC:
			case ItemType.DIRECTORY:
			case ItemType.CONTEXT:
			case ItemType.PROGRAM:
			case ItemType.SCHEDULE:
				noSchemaObjectItems.add(item);
				break;
			case ItemType.JOB:
				jobObjectItems.add(item);
				break;
			case ItemType.TABLE_SAPCE:
				tableSpaceItems.add(item);
				break;
			case ItemType.USER:
				userItems.add(item);
				break;
			case ItemType.ROLE:
				roleItems.add(item);
				break;
			case ItemType.PROFILE:
				profileItems.add(item);
				break;
			// Types without a case, such as SCHEMA or QUERY, land here and are not re-added, so
			// they leave the list.
			default:
				break;
			}
		}
		// Final order: profiles, tablespaces, tables, sequences, private synonyms, views,
		// materialized views, procedure-like objects, triggers, schema-less objects, jobs, roles,
		// users.
		transformItems.clear();
		transformItems.addAll(profileItems);
		transformItems.addAll(tableSpaceItems);
		transformItems.addAll(tableItems);
		transformItems.addAll(sequenceItems);
		transformItems.addAll(synonymItems);
		transformItems.addAll(viewItems);
		transformItems.addAll(mviewItems);
		transformItems.addAll(pfpItems);
		transformItems.addAll(triggerItems);
		transformItems.addAll(noSchemaObjectItems);
		transformItems.addAll(jobObjectItems);
		transformItems.addAll(roleItems);
		transformItems.addAll(userItems);
	}
	
	/**
	 * The concrete item subtype is chosen by the plugin type.
	 */
	public BaseItem createItem() {
		return BaseItem.create(getPluginType());
	}

	/**
	 * Maps a strategy to the matching service lookup; schema-level lookups take the schema,
	 * database-level ones ignore it, and a strategy without a case gets an empty array.
	 */
	public TransformObject[] getObjectsByStrategy(Strategy strategy,IDbService service, Session session, String schema,List<TransformObjectFilter> filters, Function func){
		switch (strategy) {
		case TRANSFORM_TABLES:
			return service.getTables(session, schema, new String[]{"TABLE"}, filters, func);
		case TRANSFORM_VIEWS:
			return service.getTables(session, schema, new String[]{"VIEW"}, filters, func);
		case TRANSFORM_MVIEWS:
			return service.getMViews(session, schema, filters, func);
		case TRANSFORM_SEQUENCES:
			return service.getSequences(session, schema, filters, func);
		case TRANSFORM_PROCEDURE_FUNCTIONS:
			return service.getPFs(session, schema, filters, func);
		// Both trigger strategies use the same lookup, so they return the same set of triggers for
		// a schema.
		case TRANSFORM_DATABASE_AND_SCHEMA_TRIGGERS:
		case TRANSFORM_TABLE_TRIGGERS:
			return service.getTriggers(session, schema, filters, func);
		case TRANSFORM_PACKAGES:
			return service.getPackages(session, schema, filters, func);
		case TRANSFORM_CLASSES:
			return service.getClasses(session, schema, filters, func);
		case TRANSFORM_SYNONYM:
			return service.getSynonyms(session, schema, filters, func);
		case TRANSFORM_TYPES:
			return service.getTypes(session, schema, filters, func);

		case TRANSFORM_DIRECTORIES:
			return service.getDirectorys(session, filters, func);
		case TRANSFORM_SYNONYM_PUBLICS:
			return service.getPublicSynonyms(session, filters, func);
		case TRANSFORM_CONTEXTES:
			return service.getContexts(session, filters, func);
		case TRANSFORM_JOBS:
			return service.getJobs(session, filters, func);
		case TRANSFORM_PROGRAMS:
			return service.getPrograms(session, filters, func);
		case TRANSFORM_SCHEDULES:
			return service.getSchedules(session, filters, func);
		case TRANSFORM_TABLESPACES:
			return service.getTableSpaces(session, filters, func);
		case TRANSFORM_USERS:
			return service.getUsers(session, filters, func);
		case TRANSFORM_ROLES:
			return service.getRoles(session, filters, func);
		case TRANSFORM_PROFILES:
			return service.getProfiles(session, filters, func);
		default:
			break;
		}
		return new TransformObject[0];
	}
	
	/**
	 * Gathers database-level objects, then the schema-level objects of each distinct schema,
	 * naming schemas from the source or destination side as the flag says; no filter function is
	 * passed.
	 */
	public List<TransformObject> getAllObjects(IDbService service, Session session, boolean source) {
		List<TransformObject> allObjects = new ArrayList<TransformObject>();
		//数据库级别的对象
		Set<Strategy> dbStrategies = getMetaData().getTransformDBStrategies();
		List<TransformObjectFilter> filters = getMetaData().getFilters();
		if(dbStrategies != null && dbStrategies.size() > 0){
			for (Strategy dbStrategy : dbStrategies) {
				TransformObject[] dbObjects = getObjectsByStrategy(dbStrategy, service, session, null, filters, null);
				if(dbObjects != null){
					allObjects.addAll(Arrays.asList(dbObjects));
				}
			}
		}
		//schema级别的对象
		List<? extends BaseItem> items = getMetaData().getItems();
		List<String> schemas = new ArrayList<String>();
		if(items != null && items.size() > 0){
			for (BaseItem item : items) {
				if(item.getItemType() != ItemType.SCHEMA){
					continue;
				}
				String schema = source ? item.getSourceSchema() : item.getDestSchema();
				// A second SCHEMA item with a schema name already seen is skipped whole, so its
				// strategies are not queried: two items for schema A with TABLES and with VIEWS
				// list only the first item's tables.
				if(schemas.contains(schema)){
					continue;
				}
				schemas.add(schema);
				Set<Strategy> strategies = item.getSchObjectStrategys();
				for (Strategy strategy : strategies) {
					TransformObject[] dbObjects = getObjectsByStrategy(strategy, service, session, schema, filters, null);
					if(dbObjects != null){
						allObjects.addAll(Arrays.asList(dbObjects));
					}
				}
			}
		}
		return allObjects;
	}
	
	/**
	 * Fills details of objects of one item type through the matching service call; nothing happens
	 * when the session or service is null, or for a type without a case.
	 */
	public void fillTransformObject(int itemType, List<TransformObject> objects,List<Set<DbFillStrategy>> strategys, IDbService service, Session session, boolean source){
		if(session == null){
			return;
		}
		if(service == null){
			return;
		}
		switch (itemType) {
		case ItemType.QUERY:
		case ItemType.TABLE:
			Map<String,TransformObject> map = null;
			List<TransformObject> sameObjects = null;
			// On the destination side, objects sharing a schema and name are filled once and the
			// result is copied onto the duplicates.
			if(!source && objects.size() > 1){
				map = new HashMap<String,TransformObject>();
				sameObjects = new ArrayList<TransformObject>();
				// Example: objects A.T, A.T and B.U give two keys, with the second A.T in
				// sameObjects; only two tables are filled and A.T's properties are then copied to
				// its duplicate.
				for (TransformObject object : objects) {
					String key = object.getSchemaName()+"_"+object.getName();
					if(map.get(key) != null){
						sameObjects.add(object);
					}else {
						map.put(key, object);
					}
				}
				// With no duplicates the map is dropped and the whole list is filled directly.
				if(sameObjects.size() == 0){
					map = null;
					sameObjects = null;
				}
			}
			if(map != null){
				// Converting to Table[] requires every object here to be a Table; otherwise
				// toArray throws ArrayStoreException.
				service.fillTableInfo(session, map.values().toArray(new Table[0]), strategys);
				for (TransformObject object : sameObjects) {
					String key = object.getSchemaName()+"_"+object.getName();
					if(map.get(key) != null){
						map.get(key).copyPropertyTo(object);
					}
				}
			}else {
				service.fillTableInfo(session, objects.toArray(new Table[0]), strategys);
			}
			break;
		case ItemType.VIEW:
			service.fillViewInfo(session, objects.toArray(new Table[0]), strategys);
			break;
		case ItemType.SEQUENCE:
			this.doFillSequenceInfo(service, session, objects, strategys);
			break;
		case ItemType.PROCEDURE:
		case ItemType.FUNCTION:
			service.fillPfInfo(session, objects.toArray(new Procedure[0]), strategys);
			break;
		case ItemType.PACKAGE:
			service.fillPackageInfo(session, objects.toArray(new DMPackage[0]));
			break;
		case ItemType.SYNONYM_PRIVATE:
			service.fillSynonymInfo(session, objects.toArray(new Synonym[0]));
			break;
		case ItemType.CLASS:
			service.fillClassInfo(session, objects.toArray(new DMClass[0]));
			break;
		case ItemType.SYNONYM_PUBLIC:
			service.fillPubSynonymInfo(session, objects.toArray(new Synonym[0]));
			break;
		case ItemType.TRIGGER:
			service.fillTriggerInfo(session, objects.toArray(new Trigger[0]));
			break;
		case ItemType.MVIEW:
			service.fillMViewInfo(session, objects.toArray(new MView[0]), strategys);
			break;
		case ItemType.TYPE:
			service.fillTypeInfo(session, objects.toArray(new DMType[0]));
			break;
		case ItemType.DIRECTORY:
			service.fillDirectoryInfo(session, objects.toArray(new Directory[0]));
			break;
		case ItemType.CONTEXT:
			service.fillContextInfo(session, objects.toArray(new Context[0]));
			break;
		case ItemType.JOB:
			service.fillJobInfo(session, objects.toArray(new Job[0]));
			break;
		case ItemType.PROGRAM:
			service.fillProgramInfo(session, objects.toArray(new Program[0]));
			break;
		case ItemType.SCHEDULE:
			service.fillScheduleInfo(session, objects.toArray(new Schedule[0]));
			break;
		case ItemType.TABLE_SAPCE:
			service.fillTableSpaceInfo(session, objects.toArray(new TableSpace[0]));
			break;
		case ItemType.USER:
			service.fillUsers(session, objects.toArray(new User[0]), strategys);
			break;
		case ItemType.ROLE:
			service.fillRoles(session, objects.toArray(new Role[0]));
			break;
		case ItemType.PROFILE:
			service.fillProfiles(session, objects.toArray(new Profile[0]));
			break;
		}
	}
	
	/**
	 * Chooses a task-level dispatcher when isTask is true and an item-level one otherwise.
	 */
	@Override
	public ITask createTaskDispatcher(IPluginer pluginer,BaseExecutor executor,boolean isTask){
		if(isTask){
			return new BaseTaskDispatcher(pluginer, executor);
		}
		return new BaseItemDispatcher(pluginer, executor);
	}
	
	/**
	 * 获取序列信息
	 */
	protected void doFillSequenceInfo(IDbService service, Session session, List<TransformObject> objects,List<Set<DbFillStrategy>> strategys) {
		service.fillSequenceInfo(session, objects.toArray(new Sequence[0]), strategys);
	}
	
	/**
	 * 根据item创建被执行的任务队列，默认返回null
	 */
	public List<ITask> createTasks(BaseItem item) throws Throwable{
		return null;
	}
	
	/**
	 * The base class accepts no task type, so every call here throws.
	 */
	public ITask createTask(BaseItem item, int taskType) throws Exception{
		throw new IllegalArgumentException("error task type");
	}
	
	public MultiTaskWriter getTaskWriter() {
		return taskWriter;
	}
	
	//删除多余的历史信息
	private void deleteHistory(int maxSaveCount) {
		if(maxSaveCount == -1){
			return;
		}
		List<Long> historys = metaData.getPaths().getHistoryIds();
		if(historys.size() == 0){
			return;
		}
		// 当前任务也算一个历史信息，所以需要加1
		if(historys.size() + 1 <= maxSaveCount){
			return ;
		}
		// Example: a limit of 5 with 6 stored entries deletes 6 + 1 - 5 = 2, the first two entries
		// of the list.
		for(int i = 0; i < historys.size() + 1 - maxSaveCount; i++){
			metaData.getPaths().deleteHistory(historys.get(i));
		}
	}
	
	@Override
	public void initWriters(boolean retry){
		// A run under the execute id of one already written (the next workbook of a console
		// import) adds its tasks and summary to that run's instead of starting them anew.
		boolean goOn = !retry && new File(metaData.getPaths().getSummaryPath()).exists();
		// A fresh run prunes history, makes the base directory and empties the summaries; each
		// step prints its error and goes on, so the writers below are still attempted.
		if(!retry && !goOn){
			try {
				deleteHistory(metaData.getMaxSaveHistoryCount());
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				new File(metaData.getPaths().getBaseDir()).mkdirs();
			} catch (Exception e) {
				e.printStackTrace();
			}
			summaryMap.clear();
		}
		// Stored summaries are reloaded with their end flag cleared, keyed by their summary key,
		// so counts go on from where they stopped.
		if(goOn){
			for(BaseLogData summary : ReportGenerator.getSummarys(getPluginType(), metaData.getPaths())){
				summary.setEnd(false);
				summaryMap.put(((BaseSummary) summary).getKey(), (BaseSummary) summary);
			}
		}
		try {
			summaryWriter = new SummaryWriter(
					getMetaData().getPaths().getSummaryPath(),
					getPluginType());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			taskWriter = new MultiTaskWriter(
					getMetaData().getPaths().getFinishTaskDirectoryFilePath(),
					getMetaData().getPaths().getFinishTaskPath(),
					getMetaData().getPaths().getFailTaskDirectoryPath(),
					getMetaData().getPaths().getFailTaskPath(), !retry && !goOn);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// An existing log writer is reused, and listeners are attached only when a new one is
			// made.
			if (logWriter == null) {
				logWriter = new DtsLogWriter(getMetaData().getPaths().getLogPath());
				for(ILogListener logListener : logListeners){
					logWriter.addLogListener(logListener);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Creates the per-key and total summaries on first use and adds the count to both; example:
	 * key 3 with count 10 raises both summary 3 and the total by 10 for that status.
	 */
	public void updateSummaryCount(int key, int status, long count) {
		synchronized (summaryMap) {
			BaseSummary summary = summaryMap.get(key);
			if (summary == null) {
				summary = createSummary(key);
				summaryMap.put(key, summary);
			}
			summary.updateCount(status, count);
			
			// -2: 总计
			BaseSummary totalSummary = summaryMap.get(BaseSummary.KEY_TOTAL);
			if (totalSummary == null) {
				totalSummary = createSummary(BaseSummary.KEY_TOTAL);
				summaryMap.put(BaseSummary.KEY_TOTAL, totalSummary);
			}
			totalSummary.updateCount(status, count);
			// A sorted snapshot of all summaries is queued on every change, while the lock is
			// still held.
			if(summaryWriter != null){
				summaryWriter.addQueue(getSummarys(true));
			}
		}
	}
	
	/**
	 * Unlike updateSummaryCount, an unknown key is ignored rather than created.
	 */
	public void updateSummaryStartTime(int key, long start) {
		synchronized (summaryMap) {
			BaseSummary summary = summaryMap.get(key);
			if (summary == null) {
				return;
			}
			summary.updateStartTime(start);
			if(summaryWriter != null){
				summaryWriter.addQueue(getSummarys(true));
			}
		}
	}
	
	public void updateSummaryExecuteResult(DtsTaskExecutorResult result) {
		updateSummaryExecuteResult(result, false);
	}
	
	/**
	 * The result is stored on the total summary (-2), which is created if missing. The end flag is
	 * set here and never cleared here; a run that goes on from stored summaries (initWriters,
	 * BaseExecutor.redo) clears it on them first.
	 */
	private void updateSummaryExecuteResult(DtsTaskExecutorResult result, boolean end) {
		synchronized (summaryMap) {
			BaseSummary totalSummary = summaryMap.get(BaseSummary.KEY_TOTAL);
			if (totalSummary == null) {
				totalSummary = createSummary(BaseSummary.KEY_TOTAL);
				summaryMap.put(BaseSummary.KEY_TOTAL, totalSummary);
			}
			totalSummary.setResult(result);
			if(end){
				totalSummary.setEnd(end);
			}
			if(summaryWriter != null){
				summaryWriter.addQueue(getSummarys(true));
			}
		}
	}
	
	/**
	 * Each new summary takes the current time interval; a later setTimeInterval does not change
	 * summaries already made.
	 */
	protected BaseSummary createSummary(int key){
		TaskGroupStatus status = new TaskGroupStatus(key);
		status.setTimeInterval(getTimeInterval());
		return status;
	}
	
	/**
	 * Takes no lock itself; the update methods call it while holding the map's lock.
	 */
	public BaseSummary[] getSummarys(boolean sorted) {
		BaseSummary[] summarys = summaryMap.values().toArray(new BaseSummary[0]);
		if(!sorted){
			return summarys;
		}
		// Ascending by key, so the total summary's key sorts ahead of any larger key.
		Arrays.sort(summarys, new Comparator<BaseSummary>() {
			@Override
			public int compare(BaseSummary o1, BaseSummary o2) {
				return o1.getKey() - o2.getKey();
			}
		});
		return summarys;
	}
	
	public void addLogListener(ILogListener logListener){
		logListeners.add(logListener);
	}
	
	public void clearLogListener(){
		logListeners.clear();
	}

	/**
	 * Detects the file's encoding from a sample limited by 10000, then reads through 10 MB
	 * buffers; both streams are closed even when parsing fails.
	 */
	@Override
	public void readItemFromSqlFile(String file,
			Function<BaseItem, Boolean> readItemFun) throws Exception {
		BufferedInputStream bufferInputStream = null;
		BufferedReader reader = null;
		try {
			EncodingDetector encodingDetector = new EncodingDetector();
			int type = encodingDetector.detectEncoding(new File(file), 10000);
			String encoding = Encoding.javaname[type];
			
			InputStream fileInputStream = new FileInputStream(file);
			bufferInputStream = new BufferedInputStream(fileInputStream, 1024 * 1024 * 10);
			InputStreamReader in = new InputStreamReader(bufferInputStream, encoding);
			reader = new BufferedReader(in,1024 * 1024 * 10);
			doReadItemFromSql(reader, readItemFun);
		}finally {
			MiscUtil.close(bufferInputStream);
			MiscUtil.close(reader);
		}
	}
	@Override
	public void readItemFromSql(String sql,	Function<BaseItem, Boolean> readItemFun) throws Exception {
		doReadItemFromSql(new StringReader(sql), readItemFun);
	}
	
	/**
	 * Splits the text into statements and collects the table names each one's parser found; each
	 * name becomes a TABLE item handed to the callback.
	 */
	public void doReadItemFromSql(Reader reader,Function<BaseItem, Boolean> readItemFun) throws Exception{
		SQLUtil.splitSqls(reader, null, new SQLLexer.SQLLexerListener() {
			public void sqlStatementFound(String sql, SqlPosition sqlPosition) {
				try {
					Parser parser = new Parser(sql);
					try {
						// A parse failure is ignored, so names gathered before the failure are
						// still used.
						parser.parse();
					} catch (Exception e) {
					}
					if(parser.getTvSet() == null || parser.getTvSet().size() == 0){
						return;
					}
					for (String tv : parser.getTvSet()) {
						if(StringUtil.isEmpty(tv)){
							continue;
						}
						BaseItem item = createItem();
						String sch = null;
						// The name is split at its first dot: "S.T" gives schema S and table T,
						// while a name without a dot gets a null schema.
						int index = tv.indexOf(".");
						if(index != -1){
							sch = tv.substring(0, index);
							tv = tv.substring(index + 1);
						}
						item.setSourceSchema(sch);
						item.setSourceObject(TransformObject.create(ItemType.TABLE, sch, tv));
						// The callback's result is not checked here, so it cannot stop the
						// reading.
						readItemFun.apply(item);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			public void parseEnd() {
			}
			public void parseError(Exception e) {}
		});
	}

	/**
	 * Reads one item per line of a delimited text file and hands each to readItemFun; lines that
	 * cannot become an item go to skipFun when given, and a false from readItemFun stops the whole
	 * read.
	 */
	public void readItemFromTxt(String filePath, String encoding,String columnSeparator, String textQuote,Function<BaseItem, Boolean> readItemFun,Function<String, Boolean> skipFun) throws Exception {
		if (StringUtil.isEmpty(encoding)) {
			EncodingDetector encodingDetector = new EncodingDetector();
			int type = encodingDetector.detectEncoding(new File(filePath), 10000);
			encoding = Encoding.javaname[type];
		}
		InputStream inputStream = null;
		BufferedReader reader = null;
		// The byte-order mark length is measured first and skipped on the stream so it never
		// reaches the first value.
		int bom_size = FileUtil.isBomFile(new File(filePath), encoding);
		try {
			inputStream = new FileInputStream(filePath);
			inputStream.skip(bom_size);
			reader = new BufferedReader(new InputStreamReader(inputStream, encoding), 1024 * 1024 * 10);
			String row = null;
			boolean ok = true;
			int quoteLength = textQuote.length();
			int colSepLength = columnSeparator.length();
			String doubleQuote = textQuote+textQuote;
			while ((row = reader.readLine()) != null) {
				// Lines starting with # are treated as comments.
				if (row.startsWith("#")) {
					continue;
				}

				// 统计引号个数，引号个数为偶数且以列分隔符结尾时切分，抽取其值
				int quoteCount = 0;
				StringBuilder str = new StringBuilder(1024);
				List<String> values = new ArrayList<String>();
				for (int i = 0; i < row.length(); i++) {
					str.append(row.charAt(i));
					// Characters are gathered one at a time; a quote raises the count, a doubled
					// quote lowers it, and a separator splits only while the count is even, so
					// separators inside quotes stay in the value.
					if (quoteLength > 0 && str.length() >= quoteLength
							&& TxtUtil.endsWith(str, textQuote)) {
						// 以两个连续引号结尾时为转义的引号
						if (str.length() > quoteLength * 2
								&& TxtUtil.endsWith(str, doubleQuote)) {
							quoteCount--;
						} else {
							quoteCount++;
						}
					} else if (str.length() >= colSepLength
							&& TxtUtil.endsWith(str, columnSeparator)&& quoteCount % 2 == 0) {
						// Example with separator "," and quote ": the row "a,b",T keeps the first
						// comma (count 1) and splits at the second (count 2), giving "a,b" for
						// TxtUtil.textToValue and then T.
						String value = str.substring(0, str.length()-colSepLength);
						if(quoteLength > 0 && value.startsWith(textQuote)){
							value = TxtUtil.textToValue(value.trim(), textQuote,true);
						}
						values.add(value);
						str.delete(0, str.length());
					}
				}
				// The rest after the last separator becomes the last value, unless it holds only
				// line breaks.
				if(str.length() > 0){
					String temp = str.toString().replace("\r", "");
					temp = temp.replace("\n", "");
					if(temp.length() > 0){
						values.add(TxtUtil.textToValue(str.toString().trim(), textQuote,true));
					}
				}
				// Fewer than two values cannot name a schema and an object, so the row is skipped.
				if (values.size() < 2) {
					if (skipFun != null) {
						skipFun.apply(row);
					}
				} else {
					// Layouts: schema,name; schema,name,type; schema,name,destSchema,destName; the
					// same plus a type at index 4; with six or more values the type stays TABLE
					// and columns 4 and 5 are compare column lists.
					int itemType = ItemType.TABLE;
					if (values.size() == 3) {
						itemType = Globals.getItemTypeByName(values.get(2), true);
					}
					if (values.size() == 5) {
						itemType = Globals.getItemTypeByName(values.get(4), true);
					}
					if (!supportItemType(itemType)) {
						if (skipFun != null) {
							skipFun.apply(row);
						}
						continue;
					}
					// A SCHEMA row maps the source schema to itself, or to column 2 when the row
					// has four or more values.
					if (itemType == ItemType.SCHEMA) {
						BaseItem item = createItem();
						item.setSourceSchema(values.get(0));
						item.setDestSchema(item.getSourceSchema());
						if (values.size() >= 4) {
							item.setDestSchema(values.get(2));
						}
						ok = readItemFun.apply(item);
						if(!ok){
							return ;
						}
						continue;
					}
					TransformObject to = TransformObject.create(itemType,values.get(0), values.get(1));
					// A null from TransformObject.create means the type cannot be built, so the
					// row is skipped.
					if (to == null) {
						if (skipFun != null) {
							skipFun.apply(row);
						}
						continue;
					} else {
						String destSchema = values.get(0);
						String destObjectName = null;
						if (values.size() >= 4) {
							destSchema = values.get(2);
							destObjectName = values.get(3);
						}
						String sourceColumnsStr = null;
						String destColumnsStr = null;
						if (getPluginType() == PluginType.COMPARE
								&& values.size() >= 6) {
							sourceColumnsStr = values.get(4);
							destColumnsStr = values.get(5);
						}

						// An empty destination schema in the file falls back to the source schema.
						if (StringUtil.isEmpty(destSchema)) {
							destSchema = values.get(0);
						}
						BaseItem item = createItem();
						item.setSourceSchema(values.get(0));
						item.setSourceObject(to);
						item.setDestSchema(destSchema);
						item.setDestObject(to.mappingDestObject());
						item.getDestObject().setSchemaName(destSchema);
						if (StringUtil.isNotEmpty(destObjectName)) {
							item.getDestObject().setName(destObjectName);
						}

						// Column lists only apply to tables in a compare run with both lists
						// present.
						if (getPluginType() == PluginType.COMPARE && itemType == ItemType.TABLE
								&& StringUtil.isNotEmpty(sourceColumnsStr)
								&& StringUtil.isNotEmpty(destColumnsStr)) {
							fillImportColumnMap((CompareItem) item, sourceColumnsStr, destColumnsStr, columnSeparator);
						}
						ok = readItemFun.apply(item);
					}
				}
				// A false from the callback ends the whole read, and the finally block closes the
				// reader and stream.
				if(!ok){
					return ;
				}
			}
		} finally {
			MiscUtil.close(reader);
			MiscUtil.close(inputStream);
		}
	}
	
	/**
	 * 构建数据比对导入列的映射集
	 */
	protected void fillImportColumnMap(CompareItem item,String sourceColumnStr, String destColumnStr,String columnSeparator){
		List<Column> sourceImportColumns = new ArrayList<Column>();
		List<Column> destImportColumns = new ArrayList<Column>();
		List<CompareColumnMap> colMapList = new ArrayList<CompareColumnMap>();
		sourceImportColumns =buildCompareImportColumn(true, sourceColumnStr, columnSeparator);
		destImportColumns = buildCompareImportColumn(false, destColumnStr, columnSeparator);
		Iterator<Column> sourceIterator = sourceImportColumns.iterator();
		Iterator<Column> destIterator = destImportColumns.iterator();
		if (sourceImportColumns.size() >= destImportColumns.size()) {
			mergeColMapList(true, colMapList, sourceIterator, destIterator);
		} else {
			mergeColMapList(false, colMapList, destIterator, sourceIterator);
		}
		item.getDataConfig().setColumnsMaps(colMapList);
	}
	
	/**
	 * 合并字段集
	 */
	protected void mergeColMapList(boolean source,List<CompareColumnMap> colMapList, Iterator<Column> longColIterator, Iterator<Column> shortColIterator){
		CompareColumnMap map;
		while (longColIterator.hasNext()) {
			map = new CompareColumnMap();
			if (shortColIterator.hasNext()) {
				map.setSource(source ? longColIterator.next() : shortColIterator.next());
				map.setDest(source ? shortColIterator.next() : longColIterator.next());
			} else {
				map.setSource(source ? longColIterator.next() : null);
				map.setDest(source ? null : longColIterator.next());
			}
			colMapList.add(map);
		}
	}
	
	/**
	 * 构建数据比对导入的列键值集（列映射关系）
	 */
	protected List<Column> buildCompareImportColumn(boolean source,String columnStr, String columnSeparator) {

		List<Column> compareColList = new ArrayList<Column>();

		if (StringUtil.isEmpty(columnStr)) {
			return new ArrayList<Column>();
		}
		// 将列按照字段分割符分开
		String[] columnNameStr = columnStr.split(Pattern.quote(columnSeparator));
		Column col;
		for (String colName : columnNameStr) {
			if (StringUtil.isNotEmpty(colName)) {
				col = new Column();
				col.setColumnName(colName.trim());
				compareColList.add(col);
			}
		}
		return compareColList;
	}
	
	/**
	 * 判断导入的对象类型是否被支持
	 */
	private boolean supportItemType(int itemType) {
		Strategy  strategy = null;
		switch (itemType) {
		case ItemType.TABLE:
			strategy = Strategy.TRANSFORM_TABLES;
			break;
		case ItemType.VIEW:
			strategy = Strategy.TRANSFORM_VIEWS;
			break;
		// SCHEMA rows map to the CREATE strategy.
		case ItemType.SCHEMA:
			strategy = Strategy.CREATE;
			break;
		case ItemType.SEQUENCE:
			strategy = Strategy.TRANSFORM_SEQUENCES;
			break;
		case ItemType.PROCEDURE:
			strategy = Strategy.TRANSFORM_PROCEDURE_FUNCTIONS;
			break;
		case ItemType.FUNCTION:
			strategy = Strategy.TRANSFORM_PROCEDURE_FUNCTIONS;
			break;
		case ItemType.PACKAGE:
			strategy = Strategy.TRANSFORM_PACKAGES;
			break;
		case ItemType.SYNONYM_PRIVATE:
			strategy = Strategy.TRANSFORM_SYNONYM;
			break;
		case ItemType.CLASS:
			strategy = Strategy.TRANSFORM_CLASSES;
			break;
		case ItemType.SYNONYM_PUBLIC:
		case ItemType.PUB_SYNONYMS:
			strategy = Strategy.TRANSFORM_SYNONYM_PUBLICS;
			break;
		case ItemType.TRIGGER:
			strategy = Strategy.TRANSFORM_DATABASE_AND_SCHEMA_TRIGGERS;
			break;
		case ItemType.MVIEW:
			strategy = Strategy.TRANSFORM_MVIEWS;
			break;
		case ItemType.TYPE:
			strategy = Strategy.TRANSFORM_TYPES;
			break;
		case ItemType.DIRECTORY:
		case ItemType.DIRECTORYS:
			strategy = Strategy.TRANSFORM_DIRECTORIES;
			break;
		case ItemType.CONTEXT:
		case ItemType.CONTEXTS:
			strategy = Strategy.TRANSFORM_CONTEXTES;
			break;
		case ItemType.JOB:
			strategy = Strategy.TRANSFORM_JOBS;
			break;
		case ItemType.PROGRAM:
			strategy = Strategy.TRANSFORM_PROGRAMS;
			break;
		case ItemType.SCHEDULE:
			strategy = Strategy.TRANSFORM_SCHEDULES;
			break;
		case ItemType.SQL:
		case ItemType.SLOW_SQL:
			if(getPluginType() == PluginType.ESTIMATE){
				return true;
			}
			return false;
		case ItemType.CODE:
			if(getPluginType() == PluginType.ESTIMATE){
				return true;
			}
			return false;
		case ItemType.TABLE_SAPCE:
			strategy = Strategy.TRANSFORM_TABLESPACES;
			break;
		case ItemType.USER:
			strategy = Strategy.TRANSFORM_USERS;
			break;
		case ItemType.ROLE:
			strategy = Strategy.TRANSFORM_ROLES;
			break;
		case ItemType.PROFILE:
			strategy = Strategy.TRANSFORM_PROFILES;
			break;
		default:
			break;
		}
		List<Strategy> strategies = new ArrayList<Strategy>();
		strategies.addAll(Arrays.asList(getDialectAdapter().supportDbObjectStrategys()));
		strategies.addAll(Arrays.asList(getDialectAdapter().supportSchemaObjectStrategys()));
		if(strategy != null && strategies.contains(strategy)){
			return true;
		}
		return false;
	}
	
	/**
	 * Default import matches nothing and reports 0; subclasses override.
	 */
	public int importObject(List<BaseItem> importItems,List<BaseItem> totalItems,boolean ignorecase, boolean checked){
		return 0;
	}
	
	protected boolean equal(String str1, String str2, boolean ignorecase){
		if(ignorecase){
			return StringUtil.equalsIgnoreCase(str1, str2);
		}
		return StringUtil.equals(str1, str2);
	}
	
	/**
	 * Counts the items whose checked flag is set.
	 */
	protected int getCheckedItem(List<BaseItem> totalItems){
		int select =0;
		for (int i = 0; i < totalItems.size(); i++) {
			BaseItem item = totalItems.get(i);
			if(item.isChecked()){
				select++;
			}
		}
		return select;
	}
	
	/**
	 * Acts only when the summary for the item's type is an EstimateSummary, and then casts the
	 * item to EstimateItem.
	 */
	@Override
	public void updateTableInfoSummary(Set<Strategy> tableInfoStrategies,BaseItem item){
		synchronized (summaryMap) {
			BaseSummary summary = summaryMap.get(item.getItemType());
			if (summary == null || !(summary instanceof EstimateSummary)) {
				return;
			}
			((EstimateSummary)summary).updateTableInfo(tableInfoStrategies, (EstimateItem)item);
		}
	}
	
	/**
	 * Same rule as above, applied to the total summary.
	 */
	@Override
	public void updateItemTypeSummary(BaseItem item){
		synchronized (summaryMap) {
			BaseSummary summary = summaryMap.get(BaseSummary.KEY_TOTAL);
			if (summary == null || !(summary instanceof EstimateSummary)) {
				return;
			}
			((EstimateSummary)summary).updateItemTypeCount((EstimateItem)item);
		}
	}
	
	/**
	 * Builds a SELECT for one table on the chosen side, quoting names through that side's dialect;
	 * no columns means SELECT *, and a rowid column comes first when asked for.
	 */
	public String buildQuerySQL(boolean source, Table table, Column[] selectColumns, QueryDesignMode[] whereConModes,boolean isUseRowid){
		Dialect dialect = source ? getSourceDialect() : getDestDialect();
		StringBuilder sql = new StringBuilder();
		if(selectColumns == null || selectColumns.length == 0){
			sql.append("SELECT * ");
		}else {
			sql.append("SELECT ");
			if(isUseRowid){
				sql.append(dialect.getQuotedName(dialect.getRowidStr()));
				sql.append(",");
			}
			for (Column column : selectColumns) {
				if(column!= null){
					sql.append(dialect.getQuotedName(column.getColumnName()));
					sql.append(",");
				}
			}
			// Drops the comma after the last column.
			sql.deleteCharAt(sql.length() - 1);
		}
		sql.append(StringUtil.LINE_SEPARATOR);
		sql.append("FROM ");
		sql.append(dialect.getFullObjectName(table));
		if(whereConModes == null || whereConModes.length == 0){
			return sql.toString();
		}
		sql.append(StringUtil.LINE_SEPARATOR);
		sql.append("WHERE ");
		// Each condition adds its object or column, then getColumnRopts, the value, and
		// getColumnLopts, which joins it to the next condition.
		for (QueryDesignMode queryObject : whereConModes) {
			if(queryObject.isObject()){
				sql.append(dialect.getFullObjectName(null, queryObject.getObjectSchemaName(),queryObject.getObjectName()));
			}else {
				sql.append(dialect.getFullObjectName(null, queryObject.getColumnSchemaName(),queryObject.getColumnObjectName())+"."
						+(("*".equals(queryObject.getColumnName())) ? "*" : dialect.getQuotedName(queryObject.getColumnName())));
			}
			sql.append(" "+queryObject.getColumnRopts()+" ");
			sql.append(queryObject.getColumnRoptValue());
			sql.append(" "+queryObject.getColumnLopts()+" ");
		}
		//去掉多余的符号
		if (sql.toString().endsWith("and ")) {
			sql.delete(sql.length() - 4, sql.length());
		}else if(sql.toString().endsWith("or ")){
			sql.delete(sql.length() - 3, sql.length());
		}
		return sql.toString();
	}
	
	/**
	 * The display name comes from the plugin type and id.
	 */
	public String getName() {
		return PluginId.getName(getPluginType(),getId());
	}
	
	/**
	 * Cached once built; since createSyntaxConvert returns null for most sources, those calls
	 * build again each time and keep returning null.
	 */
	public BaseSyntaxConvert getSyntaxConvert() {
		if(syntaxConvert == null){
			syntaxConvert = createSyntaxConvert();
		}
		return syntaxConvert;
	}
	
	/**
	 * Only MySQL and SQL Server sources get a converter.
	 */
	protected BaseSyntaxConvert createSyntaxConvert(){
		switch (getSourceType()) {
		case DataSourceType.MYSQL:
			// The bundle URL converter is taken at creation, so it must be set before the first
			// getSyntaxConvert to reach the converter.
			return new MysqlSyntaxConvert(getPluginType(),getMetaData(),getDialectAdapter(),bundleURLConverter);
		case DataSourceType.SQLSERVER:
			return new TsqlSyntaxConvert(getPluginType(),getMetaData(),getDialectAdapter(),bundleURLConverter);
		default:
			break;
		}
		return null;
	}
	
	public IBundleURLConverter getBundleURLConverter() {
		return bundleURLConverter;
	}

	public void setBundleURLConverter(IBundleURLConverter bundleURLConverter) {
		this.bundleURLConverter = bundleURLConverter;
	}

	/**
	 * Strategy rows always come first; item rows follow only when the metadata holds items.
	 */
	@Override
	public List<String[]> getSummaryList() {
		List<String[]> list = new ArrayList<String[]>();
		list.addAll(getStrategySummaryList());
		if(getMetaData().getItems() == null || getMetaData().getItems().size() == 0){
			return list;
		}
		list.addAll(getItemSummaryList());
		return list;
	}
	
	/**
	 * Each row is a label and value pair; the agent list is added only when remote execution is on
	 * and agents are set.
	 */
	protected List<String[]> getStrategySummaryList(){
		List<String[]> list = new ArrayList<String[]>();
		BaseConfigMode config = getMetaData().getConfig();
		list.add(getSelectObjectTypeSummary());
		StrategyConfig<Boolean> continueWhenError = config.getStrategy(GlobalStrategyConfigs.continueWhenError);
		if(continueWhenError != null && continueWhenError.getValue() != null){
			list.add(new String[]{Globals.getStrategyConfigShowName(getPluginType(),continueWhenError),getBoolStr(continueWhenError.getValue())});
		}
		
		StrategyConfig<Integer> threadCount = config.getStrategy(GlobalStrategyConfigs.threadCount);
		if(threadCount != null && threadCount.getValue() != null){
			list.add(new String[]{Globals.getStrategyConfigShowName(getPluginType(),threadCount),String.valueOf(threadCount.getValue())});
		}
		
		list.add(new String[]{Globals.getPureTitle(Messages.getMessage("dts.page.agentpage.remote.button")),getBoolStr(config.remoteExecute.getValue())});
		if(!config.remoteExecute.getValue() ||  config.dtsAgentInfos.getValue() == null){
			return list;
		}
		List<String> paths = new ArrayList<String>();
		for (DtsAgentInfo dtsAgentInfo : config.dtsAgentInfos.getValue()) {
			paths.add(dtsAgentInfo.toString());
		}
		list.add(new String[]{Messages.getMessage("dts.summary.agent_list"),getShowStringList(paths)});
		return list;
	}
	
	//最多显示MAX_LIST_ITEM_COUNT个item
	protected List<String[]> getItemSummaryList() {
		List<String[]> list = new ArrayList<String[]>();
		list.add(new String[]{Messages.getMessage("dts.page.baseSummaryPage.summary.objlist.name"),
				Messages.getMessage("dts.page.baseSummaryPage.summary.objlist.desc",MAX_LIST_ITEM_COUNT),"1"});
		BaseConfigMode config = getMetaData().getConfig();
		SelectObjectType selectType = config.selectObjectType.getValue();
		int count = 0;
		//选中对象是全部选择
		if(selectType.getType() == SelectObjectType.TYPE_ALL){
			// Example in all-objects mode: 3 database strategies and 20 schemas give 3 rows plus 7
			// schema rows, 10 in all.
			for (Strategy dbStrategy : getMetaData().getTransformDBStrategies()) {
				if(dbStrategy == Strategy.TRANSFORM_SCHEMAS){
					continue;
				}
				list.add(new String[]{"",Messages.getMessage("dts.dbstrategys."+dbStrategy.name().toLowerCase())});
				if (++count == MAX_LIST_ITEM_COUNT) {
					break;
				}
			}
			if (count < MAX_LIST_ITEM_COUNT) {
				for (BaseItem item : getMetaData().getItems()) {
					if (item.getItemType() != ItemType.SCHEMA) {
						continue;
					}
					StringBuilder str = new StringBuilder();
					boolean first = true;
					Set<Strategy> strategys = item.getSchObjectStrategys();
					// Joins the schema's strategy names with commas.
					for (Strategy strategy : strategys) {
						if (first == true) {
						} else {
							str.append(",");
						}
						str.append(Globals.getObjTypeStrategyName(strategy));
						first = false;
					}
					list.add(new String[]{"",Messages.getMessage("dts.summary.desc.of", item.getSourceSchema()
							, str.toString())});
					if (++count == MAX_LIST_ITEM_COUNT) {
						break;
					}
				}
			}
		}
		//选中对象是部分选择
		if(selectType.getType() == SelectObjectType.TYPE_SELECT){
			for (BaseItem item : getMetaData().getItems()) {
				// In a compare run with hand-picked objects, SCHEMA items are left out of the
				// list.
				if(getPluginType() == PluginType.COMPARE && selectType.getType() == SelectObjectType.TYPE_SELECT && item.getItemType() == ItemType.SCHEMA){
					continue;
				}
				list.add(new String[]{"",getItemDesc(item)});
				if (++count == MAX_LIST_ITEM_COUNT) {
					break;
				}
			}
		}
		
		//选中对象是查询对象
		if(selectType.getType() == SelectObjectType.TYPE_QUERY){
			for (BaseItem item : getMetaData().getItems()) {
				if(item.getItemType() != ItemType.QUERY){
					continue;
				}
				list.add(new String[]{"",item.getSourceTable().getQuerySQL()});
				if (++count == MAX_LIST_ITEM_COUNT) {
					break;
				}
			}
		}
		
		//选中对象是导入对象
		if(selectType.getType() == SelectObjectType.TYPE_IMPORT){
			// Import mode shows only the import file path.
			list.add(new String[]{"",selectType.getFullImportFilePath()});
			count ++;
		}
		return list;
	}
	
	

	/**
	 * Builds the label and value row describing how objects were selected; hand-picked objects are
	 * counted by type.
	 */
	protected String[] getSelectObjectTypeSummary(){
		StringBuilder itemSummary = new StringBuilder();
		BaseConfigMode config = getMetaData().getConfig();
		SelectObjectType selectType = config.selectObjectType.getValue();
		if(selectType.getType() == SelectObjectType.TYPE_IMPORT){
			itemSummary.append(Messages.getMessage("dts.page.baseSummaryPage.summary.selectType.desc_import"));	
		}else if (selectType.getType() == SelectObjectType.TYPE_QUERY){
			itemSummary.append(Globals.getPureTitle(Messages.getMessage("dts.baseTransformConfigPage.button.selectType.query", Globals.getPluginTypeName(getPluginType()))));
		}else if (selectType.getType() == SelectObjectType.TYPE_ALL){
			itemSummary.append(Globals.getPureTitle(Messages.getMessage("dts.baseTransformConfigPage.button.selectType.all", Globals.getPluginTypeName(getPluginType()))));
		}else {
			List<? extends BaseItem> items = getMetaData().getItems();
			if(items == null || items.size() == 0){
				
			}else {
				// Types keep first-seen order, giving for example "<table type name>: 2 <view type
				// name>: 1 " for two tables then a view.
				Map<Integer,Long> sumMap = new LinkedHashMap<Integer, Long>();
				for (BaseItem item : items) {
					if(getPluginType() == PluginType.COMPARE && selectType.getType() == SelectObjectType.TYPE_SELECT && item.getItemType() == ItemType.SCHEMA){
						continue;
					}
					int itemType = item.getItemType();
					if(sumMap.get(itemType) == null){
						sumMap.put(itemType, 0l);
					}
					sumMap.put(itemType, sumMap.get(itemType)+1);
				}
				for (Map.Entry<Integer, Long> entry : sumMap.entrySet()) {
					String name = Globals.getItemTypeName(entry.getKey(), false);
					// Items of type NONE from a SQL source are labelled with the SQL file message.
					if(entry.getKey() == ItemType.NONE && getSourceType() == DataSourceType.SQL){
						name = Messages.getMessage("dts.desc.sqlfile");
					}
					itemSummary.append(name).append(": ").append(entry.getValue()).append(" ");
				}
			}
		}
		return new String[]{Messages.getMessage("page.label.listtask",Globals.getPluginTypeName(getPluginType())),itemSummary.toString()};
	}
	
	/**
	 * A null value shows as empty text.
	 */
	protected String getBoolStr(Boolean value){
		if(value == null){
			return "";
		}
		return value ? Messages.getMessage("bool.true") : Messages.getMessage("bool.false");
	}
	
	/**
	 * Joins the entries with ";" and cuts the result to 256 characters plus "..." when longer.
	 */
	protected String getShowStringList(List<String> paths){
		if(paths == null){
			return "";
		}
		StringBuilder str = new StringBuilder();
		for (int i = 0; i < paths.size(); i++) {
			str.append(paths.get(i));
			if(i != paths.size() - 1){
				str.append(";");
			}
		}
		if(str.length() > 256){
			return str.substring(0,256)+"...";
		}
		return str.toString();
	}
	
	//重写此方法时，需要保证源对象和目标对象都已设置，否则无法获取对象全名
	public String getItemDesc(BaseItem item){
		// A transform run from a SQL source describes the item by its file name.
		if(getPluginType() == PluginType.TRANSFORM && getSourceType() == DataSourceType.SQL){
			return ((TransformItem)item).getTransformFile().getDtsFileName();
		}
		switch (item.getItemType()) {
		case ItemType.QUERY:
			return doGetItemDesc(item.getSourceTable().getQuerySQL(),
			getDestDialect().getFullObjectName(item.getDestObject()));
		case ItemType.TABLE:
			String source = getSourceDialect().getFullObjectName(item.getSourceObject());
			String dest = getDestDialect().getFullObjectName(item.getDestObject());
			if (getPluginType() != PluginType.TRANSFORM)
			{
				return doGetItemDesc(source, dest);
			}
			// For the two to-file categories the destination is shown as a file summary, using the
			// item's own file before the metadata's destination file.
			if(getCategory().getId() == ITransformer.DM_TO_FILE.getId() || 
					getCategory().getId()==ITransformer.DB_TO_FILE.getId()){
				if(((TransformItem)item).getTransformFile() != null){
					dest = getMetaData().getFileSummary(false,item, ((TransformItem)item).getTransformFile());
				}else if(((TransformerMetaData)getMetaData()).getDestFile() != null){
					dest = getMetaData().getFileSummary(false,item, ((TransformerMetaData)getMetaData()).getDestFile());
				}
			}
			// A fast-loader marker is added when the item has fldr and a copy-data option without
			// dontTransformIfExist, or when it has no strategies of its own and the global fldr is
			// set.
			if( (item.contain(ObjectStrategyConfigs.fldr) && item.getStrategy(ObjectStrategyConfigs.copyDataOption) != null
					&& !item.contain(ObjectStrategyConfigs.dontTransformIfExist)) || 
					(item.getStrategys() == null && getMetaData().getConfig().contain(GlobalStrategyConfigs.globalFldr)) ){
				dest = new StringBuilder(String.valueOf(dest)).append(",").append(Messages.getMessage("taskdescription.table.isfloader")).toString();
			}
			return doGetItemDesc(source,dest);
		case ItemType.SCHEMA:
			// Empty schema names fall back to the catalog names.
			source = StringUtil.isEmpty(item.getSourceSchema()) ? getMetaData().getSourceCatalog() : item.getSourceSchema();
			dest = StringUtil.isEmpty(item.getDestSchema()) ? getMetaData().getDestCatalog() : item.getDestSchema();
			return doGetItemDesc(source, dest);
		default:
			return doGetItemDesc(getSourceDialect().getFullObjectName(item.getSourceObject()),
			getDestDialect().getFullObjectName(item.getDestObject()));
		}
	}
	
	/**
	 * ESTIMATE shows only the source; other types show "source ---> dest", with a null destination
	 * shown as empty.
	 */
	private String doGetItemDesc(String sourceObjectDesc,String destObjectDesc){
		if(getPluginType() == PluginType.ESTIMATE){
			return sourceObjectDesc;
		}
		return sourceObjectDesc+" ---> "+(destObjectDesc == null ? "" : destObjectDesc);
	}
	
	/**
	 * Builds one detail row per strategy or item, depending on how objects were selected, then
	 * keeps rows whose name contains the filter, ignoring case.
	 */
	@Override
	public List<SummaryDetailItem> getSummaryDetailItem(String filter){
		BaseMetaData metaData = getMetaData();
		BaseConfigMode config = metaData.getConfig();
		SelectObjectType selectObjectType = config.selectObjectType.getValue();
		List<SummaryDetailItem> summaryItems = new ArrayList<SummaryDetailItem>();
		if(selectObjectType.getType() == SelectObjectType.TYPE_ALL){
			for (Strategy dbStrategy : metaData.getTransformDBStrategies()) {
				if(dbStrategy == Strategy.TRANSFORM_SCHEMAS){
					continue;
				}
				SummaryDetailItem summaryItem = new SummaryDetailItem();
				summaryItem.setShowName(Messages.getMessage("dts.dbstrategys."+dbStrategy.name().toLowerCase()));
				fillSummaryItemByStrategy(summaryItem, dbStrategy);
				summaryItems.add(summaryItem);
			}
			for (BaseItem item : metaData.getItems()) {
				if(item.getItemType() != ItemType.SCHEMA){
					continue;
				}
				Set<Strategy> strategys = item.getSchObjectStrategys();
				for (Strategy strategy : strategys) {
					SummaryDetailItem summaryItem = new SummaryDetailItem();
					summaryItem.setShowName(Messages.getMessage("dts.summary.desc.of", item.getSourceSchema()
					, Globals.getObjTypeStrategyName(strategy)));
					fillSummaryItemByStrategy(summaryItem, strategy);
					summaryItems.add(summaryItem);
				}
			}
		}else if(selectObjectType.getType() == SelectObjectType.TYPE_SELECT || selectObjectType.getType() == SelectObjectType.TYPE_QUERY ){	//选中对象是部分选择或查询对象
			List<? extends BaseItem> items = getMetaData().getItems();
			if(items == null){
				return summaryItems;
			}
			for (BaseItem item : items) {
				SummaryDetailItem summaryItem = new SummaryDetailItem();
				// A SCHEMA item is skipped in a compare run with hand-picked objects, or when an
				// estimate or compare item does not need creating, or in query mode.
				if(item.getItemType() == ItemType.SCHEMA && 
						((item instanceof CompareItem && selectObjectType.getType() == SelectObjectType.TYPE_SELECT) 
								|| (item instanceof EstimateItem || item instanceof CompareItem) && !item.needCreate() || selectObjectType.getType() == SelectObjectType.TYPE_QUERY)){
					continue;
				}
				summaryItem.setShowName(getItemDesc(item));
				summaryItem.setItem(item);
				summaryItems.add(summaryItem);
			}
		}else if(selectObjectType.getType() == SelectObjectType.TYPE_IMPORT) {
			// Import mode reads the file only to collect the distinct strategies of its rows; a
			// read error is swallowed, leaving rows for what was read before it.
			List<Strategy> strategys = new ArrayList<Strategy>();
			try {
				this.readItemFromTxt(selectObjectType.getFullImportFilePath(),
						selectObjectType.getImportFileEncode(),
						selectObjectType.getImportColumnSeparator(), 
						selectObjectType.getImportTextQuote(), 
						item -> {
							Strategy itemStrategy = ItemType.getStrategy(item.getItemType());
							if(!strategys.contains(itemStrategy)){
								strategys.add(itemStrategy);
							}
							return true;
						}, null);
			} catch (Exception e) {
			}
			for (Strategy strategy : strategys) {
				SummaryDetailItem summaryItem = new SummaryDetailItem();
				summaryItem.setShowName(Messages.getMessage("dts.summary.desc.of", 
						selectObjectType.getFullImportFilePath()
						, Globals.getObjTypeStrategyName(strategy)));
				fillSummaryItemByStrategy(summaryItem, strategy);
				summaryItems.add(summaryItem);
			}
		}
		if(StringUtil.isNotEmpty(filter)){
			summaryItems  = summaryItems.stream().filter(summaryItem -> {
				return (summaryItem.getShowName().toLowerCase().indexOf(filter.toLowerCase()) != -1);
			}).collect(Collectors.toList());
		}
		return summaryItems;
	}
	
	/**
	 * TRANSFORM shares the configuration's item for the strategy, ESTIMATE gets a fresh item, and
	 * COMPARE gets a fresh item carrying that strategy's compare settings; other plugin types
	 * leave the item unset.
	 */
	private void fillSummaryItemByStrategy(SummaryDetailItem summaryItem,Strategy strategy){
		BaseMetaData metaData = getMetaData();
		BaseConfigMode config = metaData.getConfig();
		if(getPluginType() == PluginType.TRANSFORM){
			summaryItem.setItem(((TransformerConfigMode)config).getObjStrategyMap().get(strategy));
		}else if(getPluginType() == PluginType.ESTIMATE){
			BaseItem item = createItem();
			summaryItem.setItem(item);
		}else if(getPluginType() == PluginType.COMPARE){
			BaseItem item = createItem();
			item.addStrategy(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.objCompareStrategys, ((ComparatorConfigMode)config)
					.getObjStrategyMap().get(strategy)));
			summaryItem.setItem(item);
		}
	}
	
	/**
	 * Copies a stored task into a display task; an error message replaces a warning message, and
	 * each is used only when not blank after trimming.
	 */
	public DtsShowableTask getDtsShowableTask(StorageTask storageTask){
		DtsShowableTask task = new DtsShowableTask();
		task.setTaskName(storageTask.getTaskName());
		task.setTaskStatus(TaskStatus.newByIndex(storageTask.getTaskStatus()));
		task.setTaskType(storageTask.getTaskType());
		task.setTaskTypeName(Globals.getTaskTypeName(storageTask.getTaskType()));
		task.setId(String.valueOf(storageTask.getTaskIndex()));
		task.setTaskIndex(storageTask.getTaskIndex());
		task.setSource(storageTask.getSource());
		task.setTime(storageTask.getTotalTime());
		task.setPosition(storageTask.getMbbDataPosition());
		String warn = storageTask.getWarn();
		if(warn != null){
			warn = StringUtil.trim(warn);
		}
		if(StringUtil.isNotEmpty(warn)){
			// The untrimmed warning is stored; trimming only decides whether it is blank.
			task.setExecutorMsg(storageTask.getWarn());
		}
		String error = storageTask.getError();
		if(error != null){
			error = StringUtil.trim(error);
		}
		task.setErrSql(storageTask.getErrorSql());
		if(StringUtil.isNotEmpty(error)){
			task.setExecutorMsg(error);
			// For task type 16 with an error, the destination table's full name is shown, or the
			// item's file name when that is empty; this casts the item to TransformItem.
			if(task.getTaskType() == 16){
				if(storageTask.getItem() != null){
					task.setFullTableName(getDestDialect().getFullObjectName(storageTask.getItem().getDestTable()));
				}
				if(StringUtil.isEmpty(task.getFullTableName()) && storageTask.getItem() != null && ((TransformItem)storageTask.getItem()).getTransformFile() != null){
					task.setFullTableName(((TransformItem)storageTask.getItem()).getTransformFile().getDtsFileName());
				}
			}
		}
		task.setItem(storageTask.getItem());
		task.setResult(storageTask.getResult());
		return task;
	}
	
	/**
	 * 时间间隔
	 */
	private long timeInterval = 0l;
	public void setTimeInterval(long timeInterval) {
		this.timeInterval = timeInterval;
	}
	
	public long getTimeInterval() {
		return timeInterval;
	}
	
	//项目名称
	protected String projectName;
	//项目id
	protected long projectId;

	public String getProjectName() {
		return projectName;
	}
	
	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}
	
	public long getProjectId() {
		return projectId;
	}
	
	public void setProjectId(long projectId) {
		this.projectId = projectId;
	}
	
	/**
	 * Each global setting that is present replaces its object-level counterpart in configs: the
	 * old entry is removed before the new one is added, so the global value wins and one entry
	 * remains.
	 */
	protected void applyGlobalStrategyConfigs(List<StrategyConfig> configs){
		if(metaData.getConfig().getStrategyConfig(GlobalStrategyConfigs.globalParallelExp) != null){
			 StrategyConfigs.removeStrategy(configs, ObjectStrategyConfigs.parallelExp);
			 configs.add(StrategyConfigs.newStrategy(ObjectStrategyConfigs.parallelExp, metaData.getConfig().getStrategyConfig(GlobalStrategyConfigs.globalParallelExp)));
		}
		if(metaData.getConfig().getStrategyConfig(GlobalStrategyConfigs.globalParallelImp) != null){
			StrategyConfigs.removeStrategy(configs, ObjectStrategyConfigs.parallelImp);
			configs.add(StrategyConfigs.newStrategy(ObjectStrategyConfigs.parallelImp, metaData.getConfig().getStrategyConfig(GlobalStrategyConfigs.globalParallelImp)));
		}
		
		if(metaData.getConfig().getStrategyConfig(GlobalStrategyConfigs.globalDataBatch) != null){
			StrategyConfigs.removeStrategy(configs, ObjectStrategyConfigs.dataBatch);
			configs.add(StrategyConfigs.newStrategy(ObjectStrategyConfigs.dataBatch, metaData.getConfig().getStrategyConfig(GlobalStrategyConfigs.globalDataBatch)));
		}
		
		if(metaData.getConfig().getStrategyConfig(GlobalStrategyConfigs.globalFldr) != null){
			StrategyConfigs.removeStrategy(configs, ObjectStrategyConfigs.fldr);
			configs.add(StrategyConfigs.newStrategy(ObjectStrategyConfigs.fldr, metaData.getConfig().getStrategyConfig(GlobalStrategyConfigs.globalFldr)));
		}
		
		if(metaData.getConfig().getStrategyConfig(GlobalStrategyConfigs.globalFldrOption) != null){
			StrategyConfigs.removeStrategy(configs, ObjectStrategyConfigs.fldrOption);
			configs.add(StrategyConfigs.newStrategy(ObjectStrategyConfigs.fldrOption, metaData.getConfig().getStrategyConfig(GlobalStrategyConfigs.globalFldrOption)));
		}
	}
	
}
