package com.norrolix.dts.core.config;

import com.norrolix.common.util.MiscUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.xml.XMLHandlerFactory;
import com.norrolix.common.xml.XMLReader;
import com.norrolix.common.xml.XMLWriter;
import com.norrolix.dts.Globals;
import com.norrolix.dts.core.Constant;
import com.norrolix.dts.core.dialect.Dialect;
import com.norrolix.dts.core.model.BaseConfigMode;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.DtsFile;
import com.norrolix.dts.core.model.FilePathParams;
import com.norrolix.dts.core.model.ItemType;
import com.norrolix.dts.core.model.SelectObjectType;
import com.norrolix.dts.core.model.Strategy;
import com.norrolix.dts.core.model.StrategyConfig;
import com.norrolix.dts.core.model.StrategyConfigs;
import com.norrolix.dts.core.service.IDbService;
import com.norrolix.dts.core.session.DTSSession;
import com.norrolix.dts.core.transformer.BaseMetaData;
import com.norrolix.dts.core.transformer.IPluginer;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Shared part of the task configuration readers and writers. The document is the plugin's
 * metadata config document; its root (TransformTask, CompareTask, EstimateTask, ConvertTask)
 * carries the plugin id in the "transformer" attribute and holds one element per wizard page.
 * Every write method here has a fill method reading exactly the shape it writes, so a page
 * written and filled again gives the same metadata.
 */
public abstract class BaseConfiguration implements IConfiguration {

	/**
	 * Attribute of the root holding the plugin id, read by ConfigurationHandler.
	 */
	public static final String ATTR_PLUGIN_ID = "transformer";

	protected static final String ENCODING = "UTF-8";

	protected XMLReader xmlReader = XMLHandlerFactory.getDom4jXMLReader();

	protected XMLWriter xmlWriter = XMLHandlerFactory.getDom4jXMLWriter();

	/**
	 * Whether passwords read from the document are stored encrypted and must be decrypted.
	 * Passwords are always written encrypted.
	 */
	protected boolean descrypt = Constant.DESCRYPT;

	private final List<IConfigurationListener> listeners = new ArrayList<IConfigurationListener>();

	private final List<ITransformerConfigurationListener> transformerListeners = new ArrayList<ITransformerConfigurationListener>();

	@Override
	public void fill(IPluginer pluginer) {
		fill(pluginer, true);
	}

	@Override
	public abstract void fill(IPluginer pluginer, boolean runtime);

	@Override
	public void fillPage(IPluginer pluginer, String pageName) {
		fillPage(pluginer, pageName, false);
	}

	@Override
	public abstract boolean fillPage(IPluginer pluginer, String pageName, boolean runtime);

	@Override
	public abstract void writePage(IPluginer pluginer, String pageName);

	/**
	 * Writes the document held in the metadata. A plugin with no document yet gets one holding
	 * only the root and its base properties. The stream is closed afterwards.
	 */
	@Override
	public void write(IPluginer pluginer, OutputStream out) {
		try {
			Object document = pluginer.getMetaData().getConfigDocument();
			if (document == null) {
				document = xmlWriter.createDocument();
				Object rootElement = xmlWriter.addChildElement(document, ConfigurationHandler.getRootName(pluginer.getPluginType()));
				writeBaseProp(rootElement, pluginer);
				pluginer.getMetaData().setConfigDocument(document);
			}
			xmlWriter.write(document, out, ENCODING);
		} finally {
			MiscUtil.close(out);
		}
	}

	@Override
	public void setDescrypt(boolean descrypt) {
		this.descrypt = descrypt;
	}

	@Override
	public void addConfigurationListener(IConfigurationListener listener) {
		listeners.add(listener);
	}

	@Override
	public void addConfigurationListener(ITransformerConfigurationListener listener) {
		transformerListeners.add(listener);
	}

	@Override
	public void removeConfigurationListener(IConfigurationListener listener) {
		listeners.remove(listener);
	}

	@Override
	public void removeConfigurationListener(ITransformerConfigurationListener listener) {
		transformerListeners.remove(listener);
	}

	/**
	 * Notifies the listeners in the order they were added. A copy is walked, so a listener may
	 * remove itself.
	 */
	protected void fireConfigChanged() {
		for (IConfigurationListener listener : new ArrayList<IConfigurationListener>(listeners)) {
			listener.configChanged();
		}
		for (ITransformerConfigurationListener listener : new ArrayList<ITransformerConfigurationListener>(transformerListeners)) {
			listener.configChanged();
		}
	}

	/**
	 * Returns the element of a page under the root, emptied of its attributes and children when
	 * it exists (so it keeps its place), or a new one.
	 */
	protected Object getEmptyPageNode(Object rootElement, String nodeName) {
		Object pageNode = xmlReader.getNode(rootElement, nodeName);
		if (pageNode != null) {
			xmlWriter.removeAttributes(pageNode);
			xmlWriter.removeChildNodes(pageNode);
		} else {
			pageNode = xmlWriter.addChildElement(rootElement, nodeName);
		}
		return pageNode;
	}

	// ---------------------------------------------------------------- base properties

	/**
	 * Checks that the document belongs to this plugin (its plugin id attribute equals the
	 * plugin's id) and reads the task name. A missing or foreign id gives false.
	 */
	protected boolean fillBaseProp(Object rootElement, IPluginer pluginer) {
		if (rootElement == null) {
			return false;
		}
		String id = xmlReader.getAttributeValue(rootElement, ATTR_PLUGIN_ID);
		if (StringUtil.isEmpty(id)) {
			return false;
		}
		try {
			if (Integer.parseInt(id.trim()) != pluginer.getId()) {
				return false;
			}
		} catch (NumberFormatException e) {
			return false;
		}
		String name = xmlReader.getAttributeValue(rootElement, "name");
		if (name != null) {
			pluginer.getMetaData().setName(name);
		}
		return true;
	}

	protected void writeBaseProp(Object rootElement, IPluginer pluginer) {
		xmlWriter.setAttribute(rootElement, ATTR_PLUGIN_ID, String.valueOf(pluginer.getId()));
		String name = pluginer.getMetaData().getName();
		if (name != null) {
			xmlWriter.setAttribute(rootElement, "name", name);
		}
	}

	// ---------------------------------------------------------------- sessions

	/**
	 * Whether database passwords go into the document.
	 */
	protected boolean isSaveDatabasePassword() {
		return Constant.SAVE_DATABASE_PWD;
	}

	/**
	 * Writes a connection: its fields as attributes, passwords encrypted, and each session
	 * property as a Property child with its value type. The dialect's default driver class is
	 * not written, as fillSession puts it back.
	 */
	protected void writeSession(Object pageNode, DTSSession session, Dialect dialect) {
		if (session == null) {
			return;
		}
		setAttribute(pageNode, "name", session.getName());
		setAttribute(pageNode, "url", session.getJdbcURL());
		setAttribute(pageNode, "driverClass", session.getDriverClass());
		setAttribute(pageNode, "user", session.getUserName());
		if (isSaveDatabasePassword() && session.getPassword() != null) {
			xmlWriter.setAttribute(pageNode, "password", StringUtil.encrypt(session.getPassword()));
		}
		setAttribute(pageNode, "host", session.getHost());
		setAttribute(pageNode, "port", session.getPort());
		setAttribute(pageNode, "charSet", session.getCharSet());
		setAttribute(pageNode, "container", session.getContainer());
		xmlWriter.setAttribute(pageNode, "authType", String.valueOf(session.getAuthType()));
		xmlWriter.setAttribute(pageNode, "osAuthUserType", String.valueOf(session.getOsAuthUserType()));
		setAttribute(pageNode, "sslDir", session.getSslDir());
		if (isSaveDatabasePassword() && session.getSslPwd() != null) {
			xmlWriter.setAttribute(pageNode, "sslPwd", StringUtil.encrypt(session.getSslPwd()));
		}
		setAttribute(pageNode, "sessionProperty", session.getSessionPropertyStr());
		String defaultDriver = dialect == null ? null : dialect.getJdbcDriver();
		for (Map.Entry<String, Object> entry : session.getProperties().entrySet()) {
			Object value = entry.getValue();
			if (value == null) {
				continue;
			}
			if ("DriverClassName".equals(entry.getKey()) && value.equals(defaultDriver)) {
				continue;
			}
			Object propertyNode = xmlWriter.addChildElement(pageNode, "Property");
			xmlWriter.setAttribute(propertyNode, "name", entry.getKey());
			xmlWriter.setAttribute(propertyNode, "type", value.getClass().getSimpleName());
			xmlWriter.setAttribute(propertyNode, "value", String.valueOf(value));
		}
	}

	/**
	 * Reads a connection written by writeSession. Paths of a custom driver and of SSL files go
	 * through processFilePath, so a task run on an agent uses the uploaded copies. At run time the
	 * session also gets the plugin's connection pool settings.
	 */
	@SuppressWarnings("unchecked")
	protected DTSSession fillSession(IPluginer pluginer, boolean isSource, Object pageNode, Dialect dialect, boolean runtime) {
		DTSSession session = new DTSSession();
		session.setName(xmlReader.getAttributeValue(pageNode, "name"));
		session.setJdbcURL(xmlReader.getAttributeValue(pageNode, "url"));
		session.setDriverClass(xmlReader.getAttributeValue(pageNode, "driverClass"));
		session.setUserName(xmlReader.getAttributeValue(pageNode, "user"));
		session.setPassword(readPassword(xmlReader.getAttributeValue(pageNode, "password")));
		session.setHost(xmlReader.getAttributeValue(pageNode, "host"));
		session.setPort(xmlReader.getAttributeValue(pageNode, "port"));
		session.setCharSet(xmlReader.getAttributeValue(pageNode, "charSet"));
		session.setContainer(xmlReader.getAttributeValue(pageNode, "container"));
		String value = xmlReader.getAttributeValue(pageNode, "authType");
		if (StringUtil.isNotEmpty(value)) {
			session.setAuthType(Integer.parseInt(value.trim()));
		}
		value = xmlReader.getAttributeValue(pageNode, "osAuthUserType");
		if (StringUtil.isNotEmpty(value)) {
			session.setOsAuthUserType(Integer.parseInt(value.trim()));
		}
		String sslDir = xmlReader.getAttributeValue(pageNode, "sslDir");
		if (sslDir != null) {
			session.setSslDir(processFilePath(pluginer, sslDir, isSource ? FilePathParams.SOURCE_SSL : FilePathParams.DEST_SSL));
		}
		session.setSslPwd(readPassword(xmlReader.getAttributeValue(pageNode, "sslPwd")));
		session.setSessionPropertys(xmlReader.getAttributeValue(pageNode, "sessionProperty"));

		List<Object> propertyNodes = xmlReader.getNodeList(pageNode, "Property");
		if (propertyNodes != null) {
			for (Object propertyNode : propertyNodes) {
				String name = xmlReader.getAttributeValue(propertyNode, "name");
				if (StringUtil.isEmpty(name)) {
					continue;
				}
				session.set(name, toPropertyValue(xmlReader.getAttributeValue(propertyNode, "type"),
						xmlReader.getAttributeValue(propertyNode, "value")));
			}
		}
		if (session.get("DriverClassName") == null && dialect != null && dialect.getJdbcDriver() != null) {
			session.set("DriverClassName", dialect.getJdbcDriver());
		}
		String driverPath = (String) session.get("DriverPath");
		if (StringUtil.isNotEmpty(driverPath)) {
			int fileType = isSource ? FilePathParams.SOURCE_DRIVIER : FilePathParams.DEST_DRIVIER;
			StringBuilder paths = new StringBuilder();
			for (String path : driverPath.split(";")) {
				if (paths.length() > 0) {
					paths.append(';');
				}
				paths.append(processFilePath(pluginer, path, fileType));
			}
			session.set("DriverPath", paths.toString());
		}
		session.setDialect(dialect);
		if (runtime) {
			session.setConfig(pluginer.getPluginType(), pluginer.getMetaData());
		}
		return session;
	}

	private String readPassword(String value) {
		if (value == null) {
			return null;
		}
		return descrypt ? StringUtil.decrypt(value) : value;
	}

	private static Object toPropertyValue(String type, String value) {
		if (value == null) {
			return null;
		}
		if ("Integer".equals(type)) {
			return Integer.valueOf(value);
		} else if ("Long".equals(type)) {
			return Long.valueOf(value);
		} else if ("Boolean".equals(type)) {
			return Boolean.valueOf(value);
		}
		return value;
	}

	/**
	 * Sets the attribute only for a non-null value, so a missing value reads back as null.
	 */
	protected void setAttribute(Object node, String name, String value) {
		if (value != null) {
			xmlWriter.setAttribute(node, name, value);
		}
	}

	/**
	 * Records a directory path in the config's file list (the files sent along when the task is
	 * run on an agent) and, when the task runs from uploaded files, gives the upload directory of
	 * that file type instead. An empty path is returned as it is.
	 */
	protected String processFilePath(IPluginer pluginer, String path, int fileType) {
		if (StringUtil.isEmpty(path)) {
			return path;
		}
		BaseConfigMode config = pluginer.getMetaData().getConfig();
		config.getFilePathParams().setPath(path, fileType, false);
		if (config.getFilePathParams().isPathChange() && pluginer.getMetaData().getPaths() != null) {
			return pluginer.getMetaData().getPaths().getUploadFileDir(fileType);
		}
		return path;
	}

	// ---------------------------------------------------------------- strategies

	/**
	 * Strategy from its name, legacy names included; null when there is none.
	 */
	protected Strategy getStrategy(String name) {
		return Globals.getStrategy(name);
	}

	/**
	 * Writes one strategy value as the attribute named after the strategy config. A null value
	 * writes no attribute.
	 */
	@SuppressWarnings("rawtypes")
	protected void writeStrategyConfig(Object node, StrategyConfig config) {
		if (config.getValue() == null) {
			return;
		}
		xmlWriter.setAttribute(node, config.getName(), Globals.getStrategyConfigValueString(config));
	}

	/**
	 * Reads the value written by writeStrategyConfig. Without the attribute the config keeps its
	 * value.
	 */
	@SuppressWarnings("rawtypes")
	protected void fillStrategyConfig(Object node, StrategyConfig config) {
		String value = xmlReader.getAttributeValue(node, config.getName());
		if (value == null) {
			return;
		}
		Globals.fillStrategyConfigValue(config, value);
	}

	/**
	 * Writes each config as a Strategy child holding its name; the value is written by
	 * writeStrategyConfigValue.
	 */
	@SuppressWarnings("rawtypes")
	protected void writeStrategys(Object node, List<StrategyConfig> strategies) {
		if (strategies == null) {
			return;
		}
		for (StrategyConfig config : strategies) {
			if (config == null || config.getName() == null) {
				continue;
			}
			Object strategyNode = xmlWriter.addChildElement(node, "Strategy");
			xmlWriter.setAttribute(strategyNode, "name", config.getName());
			writeStrategyConfigValue(strategyNode, config);
		}
	}

	/**
	 * Reads the Strategy children of strategiesNode (or of node when there is no strategiesNode)
	 * into new configs added to strategies, in document order. Names no registered config has
	 * are skipped.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	protected void fillStrategys(Object node, Object strategiesNode, List<StrategyConfig> strategies) {
		Object parent = strategiesNode == null ? node : strategiesNode;
		List<Object> strategyNodes = xmlReader.getNodeList(parent, "Strategy");
		if (strategyNodes == null) {
			return;
		}
		for (Object strategyNode : strategyNodes) {
			String name = xmlReader.getAttributeValue(strategyNode, "name");
			if (StringUtil.isEmpty(name)) {
				continue;
			}
			StrategyConfig config = StrategyConfigs.copyStrategyConfig(name);
			if (config == null) {
				continue;
			}
			fillStrategyConfigValue(strategyNode, config);
			strategies.add(config);
		}
	}

	/**
	 * Writes the value as the "value" attribute; a null value writes none.
	 */
	protected void writeStrategyConfigValue(Object element, StrategyConfig<?> config) {
		if (config.getValue() == null) {
			return;
		}
		xmlWriter.setAttribute(element, "value", Globals.getStrategyConfigValueString(config));
	}

	/**
	 * Reads the "value" attribute; a missing attribute gives a null value, as it was written.
	 */
	@SuppressWarnings("rawtypes")
	protected void fillStrategyConfigValue(Object element, StrategyConfig config) {
		Globals.fillStrategyConfigValue(config, xmlReader.getAttributeValue(element, "value"));
	}

	// ---------------------------------------------------------------- Config page

	/**
	 * Writes how objects are selected: the type, and for an import list its file and format.
	 */
	protected void writeSelectObjectType(Object node, StrategyConfig<SelectObjectType> config) {
		SelectObjectType selectObjectType = config.getValue();
		if (selectObjectType == null) {
			return;
		}
		xmlWriter.setAttribute(node, "SelectObjectType", String.valueOf(selectObjectType.getType()));
		if (selectObjectType.getType() == SelectObjectType.TYPE_IMPORT) {
			DtsFile importFile = selectObjectType.getImportFile();
			if (importFile != null) {
				setAttribute(node, "ImportFile", importFile.getName());
				setAttribute(node, "ImportFileDir", importFile.getDir());
			}
			setAttribute(node, "ImportColumnSeparator", selectObjectType.getImportColumnSeparator());
			setAttribute(node, "ImportTextQuote", selectObjectType.getImportTextQuote());
			setAttribute(node, "ImportFileEncode", selectObjectType.getImportFileEncode());
		}
	}

	protected void fillSelectObjectType(IPluginer pluginer, Object node, StrategyConfig<SelectObjectType> config) {
		String type = xmlReader.getAttributeValue(node, "SelectObjectType");
		if (StringUtil.isEmpty(type)) {
			return;
		}
		SelectObjectType selectObjectType = config.getValue();
		if (selectObjectType == null) {
			selectObjectType = new SelectObjectType();
			config.setValue(selectObjectType);
		}
		selectObjectType.setType(Integer.parseInt(type.trim()));
		if (selectObjectType.getType() != SelectObjectType.TYPE_IMPORT) {
			return;
		}
		String importFile = xmlReader.getAttributeValue(node, "ImportFile");
		if (importFile != null) {
			selectObjectType.setImportFileName(importFile);
			String dir = xmlReader.getAttributeValue(node, "ImportFileDir");
			if (dir != null) {
				selectObjectType.getImportFile().setDir(processFilePath(pluginer, dir, FilePathParams.IMPORT_OBJECT));
			}
		}
		String value = xmlReader.getAttributeValue(node, "ImportColumnSeparator");
		if (value != null) {
			selectObjectType.setImportColumnSeparator(value);
		}
		value = xmlReader.getAttributeValue(node, "ImportTextQuote");
		if (value != null) {
			selectObjectType.setImportTextQuote(value);
		}
		value = xmlReader.getAttributeValue(node, "ImportFileEncode");
		if (value != null) {
			selectObjectType.setImportFileEncode(value);
		}
	}

	/**
	 * Writes the plugin's global strategies under a Strategys child.
	 */
	protected void writeConfigPage(IPluginer pluginer, Object document, Object pageNode, String pageName) {
		writeGlobalStrategys(pluginer, pageNode);
	}

	/**
	 * Reads the global strategies written by writeConfigPage into the config; each replaces the
	 * config's strategy of the same name.
	 */
	protected void fillConfigPage(IPluginer pluginer, Object document, Object pageNode, String pageName, boolean runtime) {
		fillGlobalStrategys(pluginer, pageNode);
	}

	@SuppressWarnings("rawtypes")
	private void writeGlobalStrategys(IPluginer pluginer, Object pageNode) {
		List<StrategyConfig> strategys = pluginer.getMetaData().getConfig().getStrategys();
		if (strategys == null) {
			return;
		}
		Object strategysNode = xmlWriter.addChildElement(pageNode, "Strategys");
		writeStrategys(strategysNode, strategys);
	}

	@SuppressWarnings("rawtypes")
	private void fillGlobalStrategys(IPluginer pluginer, Object pageNode) {
		Object strategysNode = xmlReader.getNode(pageNode, "Strategys");
		if (strategysNode == null) {
			return;
		}
		List<StrategyConfig> strategys = new ArrayList<StrategyConfig>();
		fillStrategys(pageNode, strategysNode, strategys);
		BaseConfigMode config = pluginer.getMetaData().getConfig();
		for (StrategyConfig strategy : strategys) {
			config.addStrategy(strategy);
		}
	}

	// ---------------------------------------------------------------- Mode page

	/**
	 * Writes the chosen database-level strategies and the schema items (type 3): source and
	 * destination schema and the item's strategies. Other items belong to the object page.
	 */
	@SuppressWarnings("rawtypes")
	protected void writeModePage(Object pageNode, Set<Strategy> dbStrategies, List<? extends BaseItem> items) {
		if (dbStrategies != null) {
			for (Strategy strategy : dbStrategies) {
				Object strategyNode = xmlWriter.addChildElement(pageNode, "DBStrategy");
				xmlWriter.setAttribute(strategyNode, "name", String.valueOf(strategy));
			}
		}
		if (items == null) {
			return;
		}
		for (BaseItem item : items) {
			if (item.getItemType() != ItemType.SCHEMA) {
				continue;
			}
			Object itemNode = xmlWriter.addChildElement(pageNode, "SchemaItem");
			setAttribute(itemNode, "sourceSchema", item.getSourceSchema());
			setAttribute(itemNode, "destSchema", item.getDestSchema());
			List<StrategyConfig> strategys = item.getStrategys();
			if (strategys != null) {
				Object strategiesNode = xmlWriter.addChildElement(itemNode, "Strategies");
				writeStrategys(strategiesNode, strategys);
			}
		}
	}

	/**
	 * Reads what writeModePage wrote: the database-level strategies replace the metadata's set,
	 * and the schema items (made by createItem) replace its items. At run time a destination
	 * schema that is to be created and does not exist yet is upper-cased when the destination
	 * names are upper-cased, as the mode page does when it is left.
	 */
	@SuppressWarnings("rawtypes")
	protected void fillModePage(Object pageNode, BaseMetaData metaData, boolean runtime, IDbService destService) {
		List<Object> strategyNodes = xmlReader.getNodeList(pageNode, "DBStrategy");
		Set<Strategy> dbStrategies = metaData.getTransformDBStrategies();
		dbStrategies.clear();
		if (strategyNodes != null) {
			for (Object strategyNode : strategyNodes) {
				Strategy strategy = getStrategy(xmlReader.getAttributeValue(strategyNode, "name"));
				if (strategy != null) {
					dbStrategies.add(strategy);
				}
			}
		}
		List<BaseItem> items = new ArrayList<BaseItem>();
		List<Object> itemNodes = xmlReader.getNodeList(pageNode, "SchemaItem");
		if (itemNodes != null) {
			for (Object itemNode : itemNodes) {
				BaseItem item = createItem();
				item.setSourceSchema(xmlReader.getAttributeValue(itemNode, "sourceSchema"));
				item.setDestSchema(xmlReader.getAttributeValue(itemNode, "destSchema"));
				Object strategiesNode = xmlReader.getNode(itemNode, "Strategies");
				if (strategiesNode != null) {
					List<StrategyConfig> strategys = new ArrayList<StrategyConfig>();
					fillStrategys(itemNode, strategiesNode, strategys);
					item.setStrategys(strategys);
				}
				if (runtime && StringUtil.isNotEmpty(item.getDestSchema()) && item.needCreate()
						&& metaData.isDestObjectNameToUpperCase()) {
					boolean schemaExist = false;
					if (destService != null && metaData.getDestSession() != null) {
						schemaExist = destService.isSchemaExist(metaData.getDestSession(), item.getDestSchema());
					}
					if (!schemaExist) {
						item.setDestSchema(item.getDestSchema().toUpperCase());
					}
				}
				items.add(item);
			}
		}
		metaData.setItems(items);
	}

	/**
	 * 创建由共用代码读出的迁移项
	 */
	protected BaseItem createItem() {
		return new BaseItem();
	}

	// ---------------------------------------------------------------- object page

	/**
	 * Writes the number of items written to the page, type 3 (schema) items not counted.
	 */
	protected void writeItemCount(Object pageNode, List<? extends BaseItem> items) {
		int count = 0;
		if (items != null) {
			for (BaseItem item : items) {
				if (item.getItemType() != ItemType.SCHEMA) {
					count++;
				}
			}
		}
		xmlWriter.setAttribute(pageNode, "count", String.valueOf(count));
	}

	/**
	 * At run time drops the item elements from the document once the caller holds them in its
	 * list: a running task never writes its pages back, and a large item list need not stay in
	 * memory twice. The list itself is left as it is.
	 */
	protected void fillItemCountAndClear(Object pageNode, boolean runtime, List<Object> itemNodes) {
		if (runtime && itemNodes != null && itemNodes.size() > 0) {
			xmlWriter.removeChildNodes(pageNode);
		}
	}

	// ---------------------------------------------------------------- Agents and Summay pages

	protected void writeAgentPage(IPluginer pluginer, Object document, Object pageNode, String pageName) {
		BaseConfigMode config = pluginer.getMetaData().getConfig();
		writeStrategyConfig(pageNode, config.remoteExecute);
		writeStrategyConfig(pageNode, config.dtsAgentInfos);
	}

	protected void fillAgentPage(IPluginer pluginer, Object document, Object pageNode, String pageName, boolean runtime) {
		BaseConfigMode config = pluginer.getMetaData().getConfig();
		fillStrategyConfig(pageNode, config.remoteExecute);
		fillStrategyConfig(pageNode, config.dtsAgentInfos);
	}

	/**
	 * The summary page edits the global strategies, written as on the config page. Where the
	 * config page holds them too (the copy a run reads), that copy is rewritten as well.
	 */
	protected void writeSummaryPage(IPluginer pluginer, Object document, Object pageNode, String pageName) {
		writeGlobalStrategys(pluginer, pageNode);
		Object configNode = getConfigStrategysPage(document);
		if (configNode != null) {
			xmlWriter.removeNode(xmlReader.getNode(configNode, "Strategys"));
			writeGlobalStrategys(pluginer, configNode);
		}
	}

	/**
	 * Where the config page holds the global strategies, its copy has the last edit of either
	 * page; the summary's copy may be older than a change made on the config page since.
	 */
	protected void fillSummaryPage(IPluginer pluginer, Object document, Object pageNode, String pageName, boolean runtime) {
		if (getConfigStrategysPage(document) == null) {
			fillGlobalStrategys(pluginer, pageNode);
		}
	}

	/**
	 * The config page's node when it holds the global strategies, else null.
	 */
	private Object getConfigStrategysPage(Object document) {
		Object configNode = xmlReader.getNode(xmlReader.getRootElement(document), "Config");
		if (configNode == null || xmlReader.getNode(configNode, "Strategys") == null) {
			return null;
		}
		return configNode;
	}
}
