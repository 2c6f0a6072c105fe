/*
 * Defines the contract a migration plugin implements, covering services, dialects, metadata, task
 * creation, writers and summaries, and keeps a static registry of plugin instances.
 * registerPluginer, removePluginer and getPluginer all lock the shared map. They key it by the
 * plugin type name followed by the metadata id, so a lookup finds an instance only if it was
 * registered with the same type and id. getPluginParam is a default method that assembles
 * execution parameters from the implementation's own getters.
 */
package com.norrolix.dts.core.transformer;

import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.task.ITask;
import com.norrolix.common.task.TaskRunner;
import com.norrolix.common.util.MiscUtil;
import com.norrolix.dts.agent.model.DtsAgentInfo;
import com.norrolix.dts.core.config.IConfiguration;
import com.norrolix.dts.core.data.writer.DtsLogWriter;
import com.norrolix.dts.core.data.writer.MultiTaskWriter;
import com.norrolix.dts.core.dialect.Dialect;
import com.norrolix.dts.core.dialect.DialectAdapter;
import com.norrolix.dts.core.log.ILogListener;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.BaseSummary;
import com.norrolix.dts.core.model.Category;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.model.DbFillStrategy;
import com.norrolix.dts.core.model.DtsShowableTask;
import com.norrolix.dts.core.model.DtsTaskExecutorResult;
import com.norrolix.dts.core.model.PluginParam;
import com.norrolix.dts.core.model.PluginType;
import com.norrolix.dts.core.model.QueryDesignMode;
import com.norrolix.dts.core.model.StorageTask;
import com.norrolix.dts.core.model.Strategy;
import com.norrolix.dts.core.model.StrategyConfig;
import com.norrolix.dts.core.model.SummaryDetailItem;
import com.norrolix.dts.core.model.Table;
import com.norrolix.dts.core.model.TransformObject;
import com.norrolix.dts.core.model.TransformObjectFilter;
import com.norrolix.dts.core.service.IDbService;
import com.norrolix.dts.core.syntax.BaseSyntaxConvert;
import com.norrolix.dts.core.syntax.IBundleURLConverter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

/**
 * Comparable leaves the ordering to each implementation's compareTo.
 */
public interface IPluginer extends Comparable<IPluginer> {
	/**
	 * Interface fields are implicitly static and final, so one map is shared by every
	 * implementation. Only the reference is fixed: the map's contents change, and access outside
	 * the three static methods below bypasses their lock.
	 */
	public static final Map<String,IPluginer> pluginerMap=new HashMap<String, IPluginer>();
	int getId();
	
	String getName();
	
	String getWizard();
	
	IConfiguration getConfiguration();
	
	Category getCategory();
	
	IDbService getSourceService();

	IDbService getDestService();
	
	Dialect getSourceDialect();

	Dialect getDestDialect();
	
	DialectAdapter getDialectAdapter();
	
	BaseMetaData getMetaData();
	
	TaskRunner getTaskRunner();
	
	BaseExecutor createExecutor();

	void destroy();

	 Object getData(Object key);
	
	void setData(Object key, Object value);

	int getSourceType();

	int getDestType();

	ITask createTask(BaseItem item, int operateTask) throws Exception;
	
	public List<StrategyConfig> getDefaultStrategies(int type, boolean domain);
	
	public List<BaseItem> createSchemaItems(String objType, Strategy[] strategies);
	
	public List<BaseItem> createObjectItems(String objType, Function function);
	
	public TransformObject[] getObjectsByStrategy(Strategy strategy, IDbService service, Session session, String schema, List<TransformObjectFilter> filters, Function function);
	
	public List<TransformObject> getAllObjects(IDbService service, Session session, boolean domain);

	PluginType getPluginType();

	void fillTransformObject(int strategyId, List<TransformObject> objs, List<Set<DbFillStrategy>> fillObjects, IDbService service, Session session, boolean executeErrorContinue);

	List<ITask> createTasks(BaseItem item) throws Throwable;

	DtsLogWriter getLogWriter();
	
	void setLogWriter(DtsLogWriter logWriter);

	MultiTaskWriter getTaskWriter();

	void closeWriters();

	void endWriters(DtsTaskExecutorResult executeResult);

	void initWriters(boolean isDetail);

	void updateSummaryCount(int type, int value, long time);

	void updateSummaryStartTime(int type, long startTime);

	void updateSummaryExecuteResult(DtsTaskExecutorResult executeResult);

	BaseSummary[] getSummarys(boolean isDetail);

	void setSummaryMap(Map<Integer, BaseSummary> summaryMap);

	void addLogListener(ILogListener logListener);

	void clearLogListener();

	void fillItem(BaseItem item, List<StrategyConfig> strategies);

	void readItemFromTxt(String title, String filePath, String encoding, String fileName, Function<BaseItem, Boolean> function, Function<String, Boolean> isCancle) throws Exception;

	void readItemFromSql(String sqlFile, Function<BaseItem, Boolean> isAddItem) throws Exception;

	void readItemFromSqlFile(String title, Function<BaseItem, Boolean> isAddItem) throws Exception;

	int importObject(List<BaseItem> itemList, List<BaseItem> destItems, boolean isAll, boolean isCreateSchema);

	void updateTableInfoSummary(Set<Strategy> itemStrategy, BaseItem item);
	
	void updateItemTypeSummary(BaseItem item);

	String buildQuerySQL(boolean isReferSchema, Table table, Column[] columns, QueryDesignMode[] queryDesignMode, boolean isQueryWriteBack);

	ITask fillTaskDetail(Object object) throws Throwable;

	BaseSyntaxConvert getSyntaxConvert();//获取内容转换器

	void setBundleURLConverter(IBundleURLConverter bundleURLConverter);

	List<String[]> getSummaryList();
	
	List<SummaryDetailItem> getSummaryDetailItem(String object1);

	DtsShowableTask getDtsShowableTask(StorageTask task);

	void setTimeInterval(long timeInterval);

	long getTimeInterval();
	
	String getProjectName();
	void setProjectName(String projectName);
	long getProjectId();
	void setProjectId(long projectId);
	
	/**
	 * Key example: a plugin type named X with metadata id 12 gives "X12". A second registration
	 * under the same key replaces the first.
	 */
	static void registerPluginer(IPluginer pluginer) {
		synchronized (pluginerMap) {
			pluginerMap.put(pluginer.getPluginType().name()+pluginer.getMetaData().getId(), pluginer);
		}
	}
	
	static void removePluginer(IPluginer pluginer) {
		synchronized (pluginerMap) {
			// The key is rebuilt the same way as in registerPluginer, so removal needs
			// getPluginType() and getMetaData().getId() to return what they returned at
			// registration.
			MiscUtil.execute(()->pluginerMap.remove(pluginer.getPluginType().name()+pluginer.getMetaData().getId()));
		}
	}
	
	/**
	 * Looks up by pluginType.name() plus the decimal form of pluginId, and returns null when
	 * nothing is registered under that key.
	 */
	static IPluginer getPluginer(PluginType pluginType,long pluginId) {
		synchronized (pluginerMap) {
			return pluginerMap.get(pluginType.name()+pluginId);
		}
	}
	
	/**
	 * The agent list is passed only when the configuration's remoteExecute value is true;
	 * otherwise the constructor gets null. The constructor receives the metadata id, while
	 * setPluginId then stores getId() as a separate value.
	 */
	default PluginParam getPluginParam(long executeId) {
		PluginParam pluginParam=new PluginParam(getProjectName(),getPluginType(), getMetaData().getId(), executeId, 
				getMetaData().getConfig().remoteExecute.getValue()?DtsAgentInfo.addLocal(getMetaData().getConfig().dtsAgentInfos.getValue()):null);
		pluginParam.setPluginId(getId());
		pluginParam.setMaxSaveHistory(getMetaData().getMaxSaveHistoryCount());
		return pluginParam;
	}
	
	ITask createTaskDispatcher(IPluginer srcPluginer,BaseExecutor baseExecutor,boolean isCreateTableResult);
}
