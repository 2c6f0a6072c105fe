/*
 * Holds the settings of one migration unit: a config object for schemas, catalogs, items and
 * strategies, plus the plugin, the source and destination sessions, the task and a cached path
 * set. Most accessors pass straight through to the config, so replacing it with setConfig changes
 * what they all read. The constructor builds the config through createConfigMode and seeds it with
 * the plugin's global strategies. Assigning a session closes the previous one and registers this
 * object with the plugin's matching service.
 */
package com.norrolix.dts.core.transformer;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.task.ITask;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.dialect.DialectAdapter;
import com.norrolix.dts.core.model.BaseConfigMode;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.DataSourceType;
import com.norrolix.dts.core.model.GlobalStrategyConfigs;
import com.norrolix.dts.core.model.ItemType;
import com.norrolix.dts.core.model.PluginId;
import com.norrolix.dts.core.model.SelectObjectType;
import com.norrolix.dts.core.model.SqlTransformFile;
import com.norrolix.dts.core.model.Strategy;
import com.norrolix.dts.core.model.StrategyConfig;
import com.norrolix.dts.core.model.TransformFile;
import com.norrolix.dts.core.model.TransformItem;
import com.norrolix.dts.core.model.TransformObject;
import com.norrolix.dts.core.model.TransformObjectFilter;
import com.norrolix.dts.core.model.TxtTransformFile;
import com.norrolix.dts.core.session.DTSSession;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 迁移配置相关信息
 */
public class BaseMetaData {

	// 配置项
	protected BaseConfigMode config;

	// 迁移插件
	protected IPluginer pluginer;

	// 名称
	private String name;

	// 源库连接
	protected transient Session sourceSession;

	// 目标库连接
	protected transient Session destSession;

	// 迁移任务
	private transient ITask task;

	// 是否使用配置文件启动迁移任务
	private boolean useConfigFile;

	// 配置文件的document
	private transient Object configDocument;

	// 迁移单元ID
	protected long id;

	/**
	 * Both calls are overridable and run before any subclass field initializers, so overrides of
	 * createConfigMode or setConfigStrategys must not rely on subclass fields.
	 */
	public BaseMetaData(IPluginer pluginer) {
		this.pluginer = pluginer;
		config = createConfigMode();
		setConfigStrategys();
	}

	/**
	 * 迁移工具设置全局策略列表
	 */
	protected void setConfigStrategys() {
		// Leaves the config's strategies untouched when the plugin type has no global list or
		// createConfigMode returned null.
		List<StrategyConfig> configs = GlobalStrategyConfigs.getPluginerGlobalConfigs(pluginer.getPluginType());

		if (configs == null || config == null) {
			return;
		}

		config.setStrategys(configs);
	}

	/**
	 * 创建作为迁移配置项的配置文件
	 * 
	 * @return
	 */
	protected BaseConfigMode createConfigMode() {
		return new BaseConfigMode();
	}

	/**
	 * 获取源库的连接
	 * 
	 * @return
	 */
	public Session getSourceSession() {
		return this.sourceSession;
	}

	/**
	 * 设置源库连接
	 * 
	 * @param session
	 *            源库
	 */
	public void setSourceSession(Session session) {
		// A different session, or null, closes the old one first, while passing the same session
		// again keeps it open. Null is never registered with the source service, so
		// setSourceSession(null) just closes and clears the current connection.
		if (this.sourceSession != null && !this.sourceSession.equals(session)) {
			this.sourceSession.close();
		}

		if (session != null) {
			pluginer.getSourceService().setMetaData(this);
		}

		this.sourceSession = session;
	}

	/**
	 * 获取目标库的连接
	 * 
	 * @return
	 */
	public Session getDestSession() {
		return this.destSession;
	}

	/**
	 * 设置目标库连接
	 * 
	 * @param session
	 *            目标库
	 */
	public void setDestSession(Session session) {

		// Same rules as setSourceSession: the old connection is closed unless it equals the new
		// one, and only a non-null session registers this object with the destination service.
		if (this.destSession != null && !this.destSession.equals(session)) {
			this.destSession.close();
		}

		if (session != null) {
			pluginer.getDestService().setMetaData(this);
		}

		this.destSession = session;
	}

	/**
	 * @return 源模式名
	 */
	public String[] getSourceSchemas() {
		return config.getSourceSchemas();
	}

	/**
	 * 设置源模式名列表
	 * 
	 * @param sourceSchemas
	 *            源模式名列表
	 */
	public void setSourceSchemas(String[] sourceSchemas) {
		this.config.setSourceSchemas(sourceSchemas);
	}

	public String[] getDestSchemas() {
		return config.getDestSchemas();
	}

	public void setDestSchemas(String[] destSchemas) {

		this.config.setDestSchemas(destSchemas);
	}

	public String getDestSchema() {
		return this.config.getDestSchema();
	}

	public void setDestSchema(String destSchema) {
		this.config.setDestSchema(destSchema);
	}

	/**
	 * 获取源模式名
	 * 
	 * @return
	 */
	public String getSourceSchema() {
		return this.config.getSourceSchema();
	}

	/**
	 * 设置源模式名
	 * 
	 * @param sourceSchema
	 *            源模式名
	 */
	public void setSourceSchema(String sourceSchema) {
		this.config.setSourceSchema(sourceSchema);
	}

	
	/**
	 * 目标库对象名称大小写不敏感时，是否设置目标库对象名称转换为大写
	 * @return true/false
	 */
	public boolean isDestObjectNameToUpperCase() {
		// A null value means the strategy was never set in the config, and in that case the
		// dialect adapter supplies the default.
		Boolean destObjectNameToUpperCase = config.getStrategyConfig(GlobalStrategyConfigs.destObjectNameToUpperCase);
		if (destObjectNameToUpperCase == null) {
			// 获取默认值
			return pluginer.getDialectAdapter().destObjectNameToUpperCase();
		}
		return destObjectNameToUpperCase;
	}

	public String getDestCatalog() {
		return this.config.getDestCatalog();
	}

	public void setDestCatalog(String destCatalog) {
		this.config.setDestCatalog(destCatalog);
	}

	/**
	 * 获取源catalog
	 * @return
	 */
	public String getSourceCatalog() {
		return this.config.getSourceCatalog();
	}

	public void setSourceCatalog(String sourceCatalog) {
		this.config.setSourceCatalog(sourceCatalog);
	}

	/**
	 * 获取任务
	 * 
	 * @return
	 */
	public ITask getTask() {
		return task;
	}

	public void setTask(ITask task) {
		this.task = task;
	}

	/**
	 * 获取使用配置文件标志
	 * 
	 * @return
	 */
	public boolean isUseConfigFile() {
		return useConfigFile;
	}

	/**
	 * 设置使用配置文件标志
	 * 
	 * @param useConfigFile
	 */
	public void setUseConfigFile(boolean useConfigFile) {
		this.useConfigFile = useConfigFile;
	}

	public Object getConfigDocument() {
		return configDocument;
	}

	public void setConfigDocument(Object configDocument) {
		this.configDocument = configDocument;
	}

	/**
	 * 获取对象选择 数据库/架构/对象等配置项
	 * 
	 * @return
	 */
	public BaseConfigMode getConfig() {
		return config;
	}

	/**
	 * 获取迁移单元ID
	 * 
	 * @return
	 */
	public long getId() {
		return id;
	}

	/**
	 * 设置迁移单元ID
	 * 
	 * @param id
	 *            迁移单元ID
	 */
	public void setId(long id) {
		this.id = id;
	}

	// 迁移单元路径
	private Paths paths;

	public Paths getPaths() {
		// Built lazily from the project name, the current id and the plugin type. A later setId
		// does not rebuild it, so set the id before the first call or reset it with
		// setPaths(null).
		if (paths == null) {
			paths = new Paths(pluginer.getProjectName(), id, pluginer.getPluginType());
		}
		return paths;
	}

	public void setPaths(Paths paths) {
		this.paths = paths;
	}

	/**
	 * 获取源库摘要信息
	 * 
	 * @return
	 */
	public String getSourceSumary() {
		StringBuffer stringBuffer = new StringBuffer();
		// 在线模式
		if (sourceSession != null) {
			// 远程连接
			stringBuffer.append(sourceSession.getJdbcURL());
			// The session must be a DTSSession for the version cast. The result is the JDBC URL
			// followed by the version in parentheses, or an empty string when no source session is
			// set.
			stringBuffer.append("(").append(((DTSSession) sourceSession).getVersion()).append(")");
		}

		return stringBuffer.toString();
	}

	/**
	 * 获取目标库摘要信息
	 * 
	 * @return
	 */
	public String getDestSumary() {
		StringBuffer stringBuffer = new StringBuffer();
		// 在线模式
		if (destSession != null) {
			// 远程连接
			stringBuffer.append(destSession.getJdbcURL());
			// Same format as getSourceSumary, for the destination session.
			stringBuffer.append("(").append(((DTSSession) destSession).getVersion()).append(")");
		}

		return stringBuffer.toString();
	}

	/**
	 * 获取文件摘要
	 * 
	 * @return
	 */
	public String getFileSummary(boolean source, BaseItem item, TransformFile... files) {

		// Falls back to the generic per-type message when there is not exactly one file, or when
		// the single file has no dts name and no item is given. The source flag picks whether the
		// source or the destination type names it.
		if (files == null || files.length == 0 || files.length > 1 || (StringUtil.isEmpty(files[0].getDtsFileName()) && item == null)) { // 离线
			return Messages.getMessage("dts.summary.file", new Object[] { DataSourceType.getTypeName(source ? pluginer.getSourceType() : pluginer.getDestType()) });
		}

		TransformFile file = files[0];
		StringBuilder stringBuffer = new StringBuilder();
		// dts压缩文件
		String fileName = file.getDtsFileName();
		// A dts archive name is used on its own, and only without it does the SQL or item-based
		// naming below apply.
		if (StringUtil.isNotEmpty(fileName)) {
			stringBuffer.append(fileName);
		} else if (file instanceof SqlTransformFile) {
			if (item == null) {
				return Messages.getMessage("dts.summary.file", new Object[] { DataSourceType.getTypeName(source ? pluginer.getSourceType() : pluginer.getDestType()) });
			}

			// The buffer is still empty here, so the separator only comes into play when both
			// parts are present. For example, option all with one definition file a.sql and one
			// data file b.sql yields "a.sql , b.sql".
			SqlTransformFile sqlTransformFile = (SqlTransformFile) file;
			// 表结构（选项0：结构和数据，1：仅结构）
			if (sqlTransformFile.getOption() == SqlTransformFile.OPTION_ALL || sqlTransformFile.getOption() == SqlTransformFile.OPTION_DEFINITION) {
				// 定义文件
				if (sqlTransformFile.getDefinitionType() == SqlTransformFile.TYPE_ONE_DEFINITION_FILE) {
					if (stringBuffer.length() > 0) {
						stringBuffer.append(" , ");
					}
					stringBuffer.append(sqlTransformFile.getDefinitionFile().getName());
				} else {
					if (stringBuffer.length() > 0) {
						stringBuffer.append(" , ");
					}
					// One definition file per object is shown as the definition folder plus the
					// item's default name, not as a list of real files.
					stringBuffer.append("definition/").append(file.getDefaultName(item));
				}
			}
			// 数据（选项0：结构和数据，2：仅数据）
			if (sqlTransformFile.getOption() == SqlTransformFile.OPTION_ALL || sqlTransformFile.getOption() == SqlTransformFile.OPTION_DATA) {

				// 数据文件
				if (sqlTransformFile.getDataType() == SqlTransformFile.TYPE_ONE_DATA_FILE) {
					fileName = sqlTransformFile.getDataFile().getName();
					if (stringBuffer.length() > 0) {
						stringBuffer.append(" , ");
					}
					stringBuffer.append(fileName);
				}
				// A data type other than one file or every file adds no data part, so a data-only
				// option can yield an empty string.
				if (sqlTransformFile.getDataType() == SqlTransformFile.TYPE_EVERY_DATA_FILE) {
					if (stringBuffer.length() > 0) {
						stringBuffer.append(" , ");
					}
					stringBuffer.append("data/").append(file.getDefaultName(item));
				}
			}
		} else if (item != null) {
			// Other file kinds are named by the item's default name.
			stringBuffer.append(file.getDefaultName(item));
		}
		return stringBuffer.toString();
	}

	/**
	 * @return 迁移项
	 */
	public List<? extends BaseItem> getItems() {
		return config.getItems();
	}

	/**
	 * 获取配置文件中所有的模式列表
	 * 
	 * @param sourceSchema
	 *            true:获取源对象，false:获取目标对象
	 * @return 模式列表
	 */
	public List<String> getConfigSchemas(boolean sourceSchema) {
		List<String> shemas = new ArrayList<String>();
		// For a MySQL source the catalog stands in for the schema, so the list holds just the
		// source catalog read from the plugin's metadata.
		if (sourceSchema && pluginer.getSourceType() == DataSourceType.MYSQL) {
			// 文件库
			shemas.add(pluginer.getMetaData().getSourceCatalog());
		} else {

			List<? extends BaseItem> itemsList = getItems();

			// No items gives an empty list, not null.
			if (itemsList == null) {
				return shemas;
			}

			for (BaseItem modelItem : itemsList) {
				// 只处理模式对象类型的迁移项
				if (modelItem.getItemType() != ItemType.SCHEMA) {
					continue;
				}

				String schemaName = null;
				if (sourceSchema) {
					schemaName = modelItem.getSourceSchema();
				} else {
					schemaName = modelItem.getDestSchema();
				}

				// Keeps first-seen order and drops repeats, including repeated nulls, since
				// ArrayList.contains handles null.
				if (shemas.contains(schemaName)) {
					continue;
				}

				shemas.add(schemaName);
			}
		}
		return shemas;
	}

	public void setItems(List<? extends BaseItem> items) {
		config.setItems(items);
	}

	/**
	 * @return the transformDBStrategys
	 */
	public Set<Strategy> getTransformDBStrategies() {
		return config.getTransformDBStrategies();
	}

	/**
	 * @param transformDBStrategys
	 *            the transformDBStrategys to set
	 */
	public void setTransformDBStrategies(Set<Strategy> transformDBStrategys) {
		config.setTransformDBStrategies(transformDBStrategys);
	}

	/**
	 * 设置配置项对象
	 * 
	 * @param config
	 *            配置项对象
	 */
	public void setConfig(BaseConfigMode config) {
		this.config = config;
	}

	public String getLikeStr() {
		return config.getLikeStr();
	}

	public void setLikeStr(String likeStr) {
		config.setLikeStr(likeStr);
	}

	/**
	 * Defaults to one, and this class only stores it.
	 */
	private int maxSaveHistoryCount = 1;

	/**
	 * 获取转换对象过滤器
	 * 
	 * @return
	 */
	public List<TransformObjectFilter> getFilters() {

		// Returns null rather than an empty list when no like string is set, so callers must check
		// for null. Otherwise it returns a single name filter built from that string.
		List<TransformObjectFilter> filters = null;

		if (StringUtil.isNotEmpty(getLikeStr())) {
			filters = new ArrayList<TransformObjectFilter>();

			TransformObjectFilter filter = new TransformObjectFilter();
			filter.setNameFilter(getLikeStr());
			filters.add(filter);
		}

		return filters;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the maxSaveHistoryCount
	 */
	public int getMaxSaveHistoryCount() {
		return maxSaveHistoryCount;
	}

	/**
	 * @param maxSaveHistoryCount
	 *            the maxSaveHistoryCount to set
	 */
	public void setMaxSaveHistoryCount(int maxSaveHistoryCount) {
		this.maxSaveHistoryCount = maxSaveHistoryCount;
	}

	/**
	 * 获取选择对象类型
	 * 
	 * @return
	 */
	public int getSelectObjectType() {
		return config.selectObjectType.getValue().getType();
	}

	/**
	 * 设置选择对象类型
	 * 
	 * @param selectObjectType
	 *            选择类型
	 */
	public void setSelectObjectType(int selectObjectType) {
		config.selectObjectType.getValue().setType(selectObjectType);
	}

	/**
	 * 获取所有模式对象的策略
	 * 
	 * @param dialectAdapter
	 *            适配器
	 * @return 所有对象策略
	 */
	protected Set<Strategy> getAllOjectStrategys(DialectAdapter dialectAdapter) {
		// The HashSet merges duplicates coming from the dialect lists or from several schema
		// items.
		Set<Strategy> strategys = new HashSet<Strategy>();

		// 导入对象：取全部对象策略
		if (config.selectObjectType.getValue().getType() == SelectObjectType.TYPE_IMPORT) {
			// 获取模式对象
			Strategy[] strategys1 = dialectAdapter.supportSchemaObjectStrategys();

			for (Strategy strategy : strategys1) {
				strategys.add(strategy);
			}

			// 获取数据库级别对象
			strategys1 = dialectAdapter.supportDbObjectStrategys();

			for (Strategy strategy : strategys1) {
				strategys.add(strategy);
			}

			strategys.remove(Strategy.CREATE);
		} else {
			// For other selection types the set is the union of each schema item's object
			// strategies and the database-level strategies from the config. Items of other types
			// are ignored.
			List<? extends BaseItem> items = getItems();

			for (BaseItem baseItem : items) {
				if (baseItem.getItemType() != ItemType.SCHEMA) {
					continue;
				}

				strategys.addAll(baseItem.getSchObjectStrategys());
			}
			strategys.addAll(getTransformDBStrategies());
		}

		// TRANSFORM_SCHEMAS and CREATE are dropped on both paths, so the result never holds them.
		strategys.remove(Strategy.TRANSFORM_SCHEMAS);
		strategys.remove(Strategy.CREATE);

		return strategys;
	}

	/**
	 * Created eagerly, so getPrivateConfig returns non-null until setPrivateConfig replaces it.
	 */
	private PrivateConfig privateConfig = new PrivateConfig();

	/**
	 * 获取特定配置
	 * 
	 * @return
	 */
	public PrivateConfig getPrivateConfig() {
		return privateConfig;
	}

	/**
	 * 设置特定配置
	 * 
	 * @param privateConfig
	 */
	public void setPrivateConfig(PrivateConfig privateConfig) {
		this.privateConfig = privateConfig;
	}

	/**
	 * 创建指定对象类型的迁移项
	 * 
	 * @param type
	 *            对象类型
	 * @return
	 */
	public BaseItem createModelItem(int type) {

		// The item class comes from the plugin type. Both transform objects get the given type and
		// empty strings, and for text and CSV plugins BaseItem.create must return a TransformItem
		// for the cast. The default strategies for the type are attached last.
		BaseItem baseItem = BaseItem.create(pluginer.getPluginType());

		// 设置源对象
		baseItem.setSourceObject(TransformObject.create(type, "", ""));

		// 设置目标对象
		baseItem.setDestObject(TransformObject.create(type, "", ""));
		
		// 文本文件类插件使用文本迁移文件
		if(pluginer.getId()==PluginId.DM7_TXT || pluginer.getId() == PluginId.DM7_CSV){
			((TransformItem)baseItem).setTransformFile(new TxtTransformFile());
		}

		// 设置默认策略
		baseItem.setStrategys(pluginer.getDefaultStrategies(type, false));

		return baseItem;
	}

}
