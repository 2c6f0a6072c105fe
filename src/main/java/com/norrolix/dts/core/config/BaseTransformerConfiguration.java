package com.norrolix.dts.core.config;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.DateUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.dts.core.Constant;
import com.norrolix.dts.core.dialect.Dialect;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.model.FilePathParams;
import com.norrolix.dts.core.model.ItemType;
import com.norrolix.dts.core.model.Strategy;
import com.norrolix.dts.core.model.StrategyConfig;
import com.norrolix.dts.core.model.Table;
import com.norrolix.dts.core.model.TransformFile;
import com.norrolix.dts.core.model.TransformItem;
import com.norrolix.dts.core.model.TransformMode;
import com.norrolix.dts.core.model.TransformObject;
import com.norrolix.dts.core.model.TransformerConfigMode;
import com.norrolix.dts.core.session.DTSSession;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.dts.core.transformer.ITransformer;
import com.norrolix.dts.core.transformer.TransformerMetaData;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads and writes the saved configuration of a transform task, one wizard page at a time. The
 * root is "TransformTask"; each page is an element named after the page, except the object page
 * ("Object", or "Default_Object"), which is stored as "TransformItems". Source and Destination
 * hold either a connection (type "db") or files (type "file"). Plugins add their own file and item
 * attributes through the protected do* and *TransformItem hooks, which always receive the element
 * the base wrote.
 */
public class BaseTransformerConfiguration extends BaseConfiguration {

	public static final String ITEMS_NODE = "TransformItems";

	public static final String ITEM_NODE = "TransformItem";

	public static final String FILE_NODE = "File";

	/**
	 * Source and Destination come first: the later pages read schemas and catalogs through the
	 * sessions they store. Mode comes before Object, whose items are added after the schema items
	 * of the Mode page.
	 */
	@Override
	public void fill(IPluginer pluginer, boolean runtime) {
		fillPage(pluginer, "Source", runtime);
		fillPage(pluginer, "Destination", runtime);
		fillPage(pluginer, "Config", runtime);
		fillPage(pluginer, "Mode", runtime);
		fillPage(pluginer, "Query", runtime);
		fillPage(pluginer, "Object", runtime);
		fillPage(pluginer, "Object_strategy", runtime);
		fillPage(pluginer, "Agents", runtime);
	}

	/**
	 * Element holding a page: the object pages share "TransformItems".
	 */
	protected String getPageNodeName(String pageName) {
		if ("Object".equals(pageName) || "Default_Object".equals(pageName)) {
			return ITEMS_NODE;
		}
		return pageName;
	}

	@Override
	public boolean fillPage(IPluginer pluginer, String pageName, boolean runtime) {
		ITransformer transformer = (ITransformer) pluginer;
		TransformerMetaData metaData = (TransformerMetaData) transformer.getMetaData();
		Object document = metaData.getConfigDocument();
		if (document == null) {
			return false;
		}
		Object rootElement = xmlReader.getRootElement(document);
		if (!fillBaseProp(rootElement, transformer)) {
			return false;
		}
		Object pageNode = xmlReader.getNode(rootElement, getPageNodeName(pageName));
		if (pageNode == null) {
			return false;
		}
		if ("Source".equals(pageName) || "Destination".equals(pageName)) {
			boolean isSource = "Source".equals(pageName);
			String type = xmlReader.getAttributeValue(pageNode, "type");
			if ("db".equals(type)) {
				Dialect dialect = isSource ? transformer.getSourceDialect() : transformer.getDestDialect();
				DTSSession session = fillSession(transformer, isSource, pageNode, dialect, runtime);
				if (runtime) {
					// As the wizard does on connecting: the server's types go into the dialect. A
					// session that cannot connect is left to the run, which reports why.
					try {
						session.getConnection();
						session.fillMetaData(isSource ? transformer.getSourceService() : transformer.getDestService(),
								metaData, dialect, isSource, transformer.getId());
					} catch (Exception e) {
					}
				}
				String catalog = session.get("Database") == null ? null : (String) session.get("Database");
				if (catalog == null && runtime) {
					// A page that saves no database keeps the connection's catalog, as in the wizard.
					catalog = isSource ? metaData.getSourceCatalog() : metaData.getDestCatalog();
				}
				if (isSource) {
					metaData.setSourceSession(session);
					metaData.setSourceCatalog(catalog);
				} else {
					metaData.setDestSession(session);
					metaData.setDestCatalog(catalog);
				}
			} else {
				fillFilePage(transformer, document, pageNode, pageName, runtime);
				if (runtime && !isSource) {
					// As the wizard does on leaving a destination Files page: the source types and
					// keywords go to the destination dialect, and the source catalog is the destination's.
					Dialect source = transformer.getSourceDialect();
					Dialect dest = transformer.getDestDialect();
					for (int typeCode : source.getTypeCodes()) {
						String[] names = source.getTypeNames(typeCode);
						if (names != null) {
							for (String name : names) {
								dest.registerColumnType(typeCode, name);
							}
						}
					}
					dest.setKeywords(source.getKeywords());
					metaData.setDestCatalog(metaData.getSourceCatalog());
				}
			}
		} else if ("Config".equals(pageName)) {
			fillConfigPage(transformer, document, pageNode, pageName, runtime);
		} else if ("Mode".equals(pageName)) {
			fillCustomModePage(transformer, document, pageNode, pageName, runtime);
		} else if ("Query".equals(pageName)) {
			fillQueryPage(transformer, document, pageNode, pageName, runtime);
		} else if ("Object".equals(pageName) || "Default_Object".equals(pageName)) {
			fillObjectPage(transformer, document, pageNode, pageName, runtime);
		} else if ("Object_strategy".equals(pageName)) {
			fillStrategyPage(transformer, document, pageNode, pageName, runtime);
		} else if ("Agents".equals(pageName)) {
			fillAgentPage(transformer, document, pageNode, pageName, runtime);
		} else if ("Summay".equals(pageName)) {
			fillSummaryPage(transformer, document, pageNode, pageName, runtime);
		}
		return true;
	}

	/**
	 * Gives the destination dialect back the version chosen on the destination page, which stores
	 * the index of the chosen version among the dialect's versions. An index that is missing or out
	 * of range gives the dialect's default version.
	 */
	protected void restoreDestDatabaseVersion(IPluginer pluginer) {
		Object versionIndex = pluginer.getMetaData().getDestSession() == null ? null
				: pluginer.getMetaData().getDestSession().get(Constant.SESSION_PROPERTY_DATABASEVERSION);
		Dialect dialect = pluginer.getDestDialect();
		String[] versions = dialect.getSupportVersions();
		if (versions != null && versionIndex instanceof Integer && (Integer) versionIndex >= 0
				&& (Integer) versionIndex < versions.length) {
			dialect.setDatabaseVersion(versions[(Integer) versionIndex]);
		} else if (dialect.getDatabaseVersion() == null) {
			dialect.setDatabaseVersion(dialect.getDefaultDatabaseVersion());
		}
	}

	/**
	 * Creates the document on the first write (comment, root, base properties), then replaces the
	 * page's element content and notifies the listeners.
	 */
	@Override
	public void writePage(IPluginer pluginer, String pageName) {
		ITransformer transformer = (ITransformer) pluginer;
		TransformerMetaData metaData = (TransformerMetaData) transformer.getMetaData();
		Object document = metaData.getConfigDocument();
		Object rootElement = null;
		if (document == null) {
			document = xmlWriter.createDocument();
			xmlWriter.addComment(document, MessageFormat.format(Messages.getMessage("common.configfile.comment"), DateUtil.getDateTime()));
			rootElement = xmlWriter.addChildElement(document, ConfigurationHandler.TRANSFORM_ROOT);
			writeBaseProp(rootElement, transformer);
			metaData.setConfigDocument(document);
		} else {
			rootElement = xmlReader.getRootElement(document);
		}
		Object pageNode = getEmptyPageNode(rootElement, getPageNodeName(pageName));

		if ("Source".equals(pageName) || "Destination".equals(pageName)) {
			boolean isSource = "Source".equals(pageName);
			DTSSession session = (DTSSession) (isSource ? metaData.getSourceSession() : metaData.getDestSession());
			String type = session != null && session.getJdbcURL() != null ? "db" : "file";
			xmlWriter.setAttribute(pageNode, "type", type);
			if ("db".equals(type)) {
				writeSession(pageNode, session, isSource ? transformer.getSourceDialect() : transformer.getDestDialect());
			} else {
				writeFilePage(transformer, document, pageNode, pageName);
			}
		} else if ("Config".equals(pageName)) {
			writeConfigPage(transformer, document, pageNode, pageName);
		} else if ("Mode".equals(pageName)) {
			writeCustomModePage(transformer, document, pageNode, pageName);
		} else if ("Query".equals(pageName)) {
			writeQueryPage(transformer, document, pageNode, pageName);
		} else if ("Object".equals(pageName) || "Default_Object".equals(pageName)) {
			writeObjectPage(transformer, document, pageNode, pageName);
		} else if ("Object_strategy".equals(pageName)) {
			writeStrategyPage(transformer, document, pageNode, pageName);
		} else if ("Agents".equals(pageName)) {
			writeAgentPage(transformer, document, pageNode, pageName);
		} else if ("Summay".equals(pageName)) {
			writeSummaryPage(transformer, document, pageNode, pageName);
		}
		fireConfigChanged();
	}

	@Override
	protected BaseItem createItem() {
		return new TransformItem();
	}

	/**
	 * In simple mode an item is written with its objects and strategies only. Plugins that write
	 * files per table turn it off, and then a column mapping the user chose is written as well.
	 */
	protected boolean isSimpleMode() {
		return true;
	}

	// ---------------------------------------------------------------- Config page

	@Override
	protected void writeConfigPage(IPluginer pluginer, Object document, Object pageNode, String pageName) {
		writeSelectObjectType(pageNode, pluginer.getMetaData().getConfig().selectObjectType);
		super.writeConfigPage(pluginer, document, pageNode, pageName);
	}

	@Override
	protected void fillConfigPage(IPluginer pluginer, Object document, Object pageNode, String pageName, boolean runtime) {
		fillSelectObjectType(pluginer, pageNode, pluginer.getMetaData().getConfig().selectObjectType);
		super.fillConfigPage(pluginer, document, pageNode, pageName, runtime);
	}

	// ---------------------------------------------------------------- file pages

	/**
	 * 创建源或目标文件对象
	 */
	protected TransformFile createTransformFile() {
		return new TransformFile();
	}

	/**
	 * Reads the files of a file-type Source or Destination page: every File element of the
	 * source page, or the one of the destination page (none leaves the destination file unset).
	 */
	protected void fillFilePage(ITransformer transformer, Object document, Object pageNode, String pageName, boolean runtime) {
		TransformerMetaData metaData = (TransformerMetaData) transformer.getMetaData();
		if ("Source".equals(pageName)) {
			List<Object> fileNodes = xmlReader.getNodeList(pageNode, FILE_NODE);
			List<TransformFile> files = new ArrayList<TransformFile>();
			if (fileNodes != null) {
				for (Object fileNode : fileNodes) {
					files.add(doFillSourceFile(transformer, document, pageNode, pageName, fileNode, runtime));
				}
			}
			metaData.setSourceFiles(files.toArray(new TransformFile[files.size()]));
		} else if (xmlReader.getNode(pageNode, FILE_NODE) != null) {
			doFillDestFilePage(transformer, document, pageNode, pageName, runtime);
		}
	}

	protected void writeFilePage(ITransformer transformer, Object document, Object pageNode, String pageName) {
		TransformerMetaData metaData = (TransformerMetaData) transformer.getMetaData();
		if ("Source".equals(pageName)) {
			TransformFile[] files = metaData.getSourceFiles();
			if (files == null) {
				return;
			}
			for (TransformFile file : files) {
				if (file != null) {
					doWriteSourceFile(transformer, document, pageNode, pageName, file);
				}
			}
		} else {
			doWriteDestFilePage(transformer, document, pageNode, pageName);
		}
	}

	/**
	 * Reads one source File element: the element text is the file name, "encoding" and
	 * "baseDir" are optional. The directory goes through processFilePath.
	 */
	protected TransformFile doFillSourceFile(ITransformer transformer, Object document, Object pageNode, String pageName,
			Object fileNode, boolean runtime) {
		TransformFile transformFile = createTransformFile();
		fillFile(transformFile, fileNode);
		String baseDir = xmlReader.getAttributeValue(fileNode, "baseDir");
		if (baseDir != null && transformFile.getFile() != null) {
			transformFile.getFile().setDir(processFilePath(transformer, baseDir, FilePathParams.SOURCE_FILES));
		}
		return transformFile;
	}

	protected Object doWriteSourceFile(ITransformer transformer, Object document, Object pageNode, String pageName,
			TransformFile transformFile) {
		Object fileNode = xmlWriter.addChildElement(pageNode, FILE_NODE);
		writeFile(transformFile, fileNode);
		return fileNode;
	}

	/**
	 * Reads the destination File element into a new file set as the metadata's destination file,
	 * and returns the element for subclasses to read their attributes from.
	 */
	protected Object doFillDestFilePage(ITransformer transformer, Object document, Object pageNode, String pageName,
			boolean runtime) {
		Object fileNode = xmlReader.getNode(pageNode, FILE_NODE);
		TransformFile transformFile = createTransformFile();
		if (fileNode != null) {
			fillFile(transformFile, fileNode);
			String baseDir = xmlReader.getAttributeValue(fileNode, "baseDir");
			if (baseDir != null && transformFile.getFile() != null) {
				transformFile.getFile().setDir(baseDir);
			}
		}
		((TransformerMetaData) transformer.getMetaData()).setDestFile(transformFile);
		return fileNode;
	}

	/**
	 * Writes the destination file as a File element and returns it; null when there is no
	 * destination file.
	 */
	protected Object doWriteDestFilePage(ITransformer transformer, Object document, Object pageNode, String pageName) {
		TransformFile transformFile = ((TransformerMetaData) transformer.getMetaData()).getDestFile();
		if (transformFile == null) {
			return null;
		}
		Object fileNode = xmlWriter.addChildElement(pageNode, FILE_NODE);
		writeFile(transformFile, fileNode);
		return fileNode;
	}

	private void fillFile(TransformFile transformFile, Object fileNode) {
		String fileName = xmlReader.getElementValue(fileNode);
		if (StringUtil.isNotEmpty(fileName)) {
			transformFile.setDtsFileFullPath(fileName, !SystemUtil.isWindows());
		}
		String encoding = xmlReader.getAttributeValue(fileNode, "encoding");
		if (encoding != null) {
			transformFile.setEncoding(encoding);
		}
		String nullString = xmlReader.getAttributeValue(fileNode, "nullString");
		if (nullString != null) {
			transformFile.setNullString(nullString);
		}
	}

	private void writeFile(TransformFile transformFile, Object fileNode) {
		String fileName = transformFile.getDtsFileName();
		if (StringUtil.isNotEmpty(fileName)) {
			xmlWriter.setElementValue(fileNode, fileName);
		}
		if (StringUtil.isNotEmpty(transformFile.getEncoding())) {
			xmlWriter.setAttribute(fileNode, "encoding", transformFile.getEncoding());
		}
		if (transformFile.getNullString() != null) {
			xmlWriter.setAttribute(fileNode, "nullString", transformFile.getNullString());
		}
		if (transformFile.getFile() != null && StringUtil.isNotEmpty(transformFile.getFile().getDir())) {
			xmlWriter.setAttribute(fileNode, "baseDir", transformFile.getFile().getDir());
		}
	}

	// ---------------------------------------------------------------- Mode page

	/**
	 * Reads the transform mode, then the database strategies and schema items of the mode page.
	 */
	protected void fillCustomModePage(ITransformer transformer, Object document, Object pageNode, String pageName, boolean runtime) {
		TransformerMetaData metaData = (TransformerMetaData) transformer.getMetaData();
		String mode = xmlReader.getAttributeValue(pageNode, "transformMode");
		if (StringUtil.isNotEmpty(mode)) {
			metaData.setTransformMode(TransformMode.valueOf(mode.trim()));
		}
		fillModePage(pageNode, metaData, runtime, transformer.getDestService());
	}

	protected void writeCustomModePage(ITransformer transformer, Object document, Object pageNode, String pageName) {
		TransformerMetaData metaData = (TransformerMetaData) transformer.getMetaData();
		if (metaData.getTransformMode() != null) {
			xmlWriter.setAttribute(pageNode, "transformMode", metaData.getTransformMode().name());
		}
		writeModePage(pageNode, metaData.getTransformDBStrategies(), metaData.getItems());
	}

	// ---------------------------------------------------------------- Query page

	/**
	 * Writes the typed query text, the query statements with their destination tables, the
	 * destination schema and the schema options of the query page.
	 */
	protected void writeQueryPage(ITransformer transformer, Object document, Object pageNode, String pageName) {
		TransformerMetaData metaData = (TransformerMetaData) transformer.getMetaData();
		TransformerConfigMode config = (TransformerConfigMode) metaData.getConfig();
		setAttribute(pageNode, "destSchema", metaData.getDestSchema());
		writeStrategyConfig(pageNode, config.formatSql);
		writeStrategyConfig(pageNode, config.destUseParsedsourceSchema);
		writeStrategyConfig(pageNode, config.createParseDestSchema);
		if (metaData.getQueryText() != null) {
			Object textNode = xmlWriter.addChildElement(pageNode, "QueryText");
			xmlWriter.setElementValue(textNode, metaData.getQueryText());
		}
		String[] querySQLs = config.getQuerySQLs();
		if (querySQLs == null) {
			return;
		}
		String[] dests = config.getQuerySqlDests();
		for (int i = 0; i < querySQLs.length; i++) {
			Object sqlNode = xmlWriter.addChildElement(pageNode, "QuerySql");
			xmlWriter.setElementValue(sqlNode, querySQLs[i]);
			if (dests != null && i < dests.length && dests[i] != null) {
				xmlWriter.setAttribute(sqlNode, "dest", dests[i]);
			}
		}
	}

	/**
	 * Reads what writeQueryPage wrote. At run time a destination schema to be created is turned
	 * into a schema item, as the query page does: from the parsed statements when the source
	 * schemas are used, otherwise the chosen destination schema.
	 */
	protected void fillQueryPage(ITransformer transformer, Object document, Object pageNode, String pageName, boolean runtime) {
		TransformerMetaData metaData = (TransformerMetaData) transformer.getMetaData();
		TransformerConfigMode config = (TransformerConfigMode) metaData.getConfig();
		String destSchema = xmlReader.getAttributeValue(pageNode, "destSchema");
		if (destSchema != null) {
			metaData.setDestSchema(destSchema);
		}
		fillStrategyConfig(pageNode, config.formatSql);
		fillStrategyConfig(pageNode, config.destUseParsedsourceSchema);
		fillStrategyConfig(pageNode, config.createParseDestSchema);
		Object textNode = xmlReader.getNode(pageNode, "QueryText");
		if (textNode != null) {
			metaData.setQueryText(xmlReader.getElementValue(textNode));
		}
		List<Object> sqlNodes = xmlReader.getNodeList(pageNode, "QuerySql");
		if (sqlNodes != null && sqlNodes.size() > 0) {
			String[] querySQLs = new String[sqlNodes.size()];
			String[] dests = new String[sqlNodes.size()];
			for (int i = 0; i < querySQLs.length; i++) {
				String sql = xmlReader.getElementValue(sqlNodes.get(i));
				querySQLs[i] = sql == null ? "" : sql;
				dests[i] = xmlReader.getAttributeValue(sqlNodes.get(i), "dest");
			}
			config.setQuerySQLs(querySQLs);
			config.setQuerySqlDests(dests);
		}
		if (runtime && config.createParseDestSchema.getValue().booleanValue()) {
			if (config.destUseParsedsourceSchema.getValue().booleanValue()) {
				List<TransformItem> items = transformer.createSchemaItemsFormSqls();
				if (items != null) {
					metaData.setItems(items);
				}
			} else if (StringUtil.isNotEmpty(metaData.getDestSchema())) {
				TransformItem schemaItem = new TransformItem();
				schemaItem.setSourceSchema(metaData.getDestSchema());
				schemaItem.setDestSchema(metaData.getDestSchema());
				schemaItem.addCreateStrategy();
				List<TransformItem> items = new ArrayList<TransformItem>();
				items.add(schemaItem);
				metaData.setItems(items);
			}
		}
	}

	// ---------------------------------------------------------------- object page

	/**
	 * Writes every item but the schema items (the Mode page holds those): item type, schemas,
	 * source and destination object names, the query of a table read by query, a destination
	 * definition the user edited, the strategies, and outside simple mode a user-chosen column
	 * mapping. writeTransformItem then adds the plugin's attributes.
	 */
	@SuppressWarnings("rawtypes")
	protected void writeObjectPage(ITransformer transformer, Object document, Object pageNode, String pageName) {
		List<? extends BaseItem> items = transformer.getMetaData().getItems();
		writeItemCount(pageNode, items);
		if (items == null) {
			return;
		}
		for (BaseItem item : items) {
			if (item.getItemType() == ItemType.SCHEMA) {
				continue;
			}
			TransformItem transformItem = (TransformItem) item;
			Object itemNode = xmlWriter.addChildElement(pageNode, ITEM_NODE);
			xmlWriter.setAttribute(itemNode, "itemType", String.valueOf(transformItem.getItemType()));
			setAttribute(itemNode, "sourceSchema", transformItem.getSourceSchema());
			setAttribute(itemNode, "destSchema", transformItem.getDestSchema());
			if (transformItem.getSourceObject() != null) {
				setAttribute(itemNode, "source", transformItem.getSourceObject().getName());
			}
			TransformObject destObject = transformItem.getDestObject();
			if (destObject != null) {
				setAttribute(itemNode, "dest", destObject.getName());
			}
			setAttribute(itemNode, "querySqlDestTableName", transformItem.getQuerySqlDestTableName());
			Table sourceTable = isTableType(transformItem.getItemType()) ? transformItem.getSourceTable() : null;
			if (sourceTable != null && StringUtil.isNotEmpty(sourceTable.getQuerySQL())) {
				Object queryNode = xmlWriter.addChildElement(itemNode, "QuerySql");
				xmlWriter.setElementValue(queryNode, sourceTable.getQuerySQL());
			}
			if (destObject != null && !destObject.isDefinitionAutoGenerated() && destObject.getDefinition() != null) {
				Object definitionNode = xmlWriter.addChildElement(itemNode, "Definition");
				xmlWriter.setElementValue(definitionNode, destObject.getDefinition());
			}
			List<StrategyConfig> strategys = transformItem.getStrategys();
			if (strategys != null) {
				Object strategiesNode = xmlWriter.addChildElement(itemNode, "Strategies");
				writeStrategys(strategiesNode, strategys);
			}
			if (!isSimpleMode() && transformItem.isCustomColumnMap() && !transformItem.getColumnsMap().isEmpty()) {
				Object columnsNode = xmlWriter.addChildElement(itemNode, "Columns");
				for (Map.Entry<Column, Column> entry : transformItem.getColumnsMap().entrySet()) {
					Object columnNode = xmlWriter.addChildElement(columnsNode, "Column");
					setAttribute(columnNode, "dest", entry.getKey().getColumnName());
					if (entry.getValue() != null) {
						setAttribute(columnNode, "source", entry.getValue().getColumnName());
						setAttribute(columnNode, "expression", entry.getValue().getExpression());
					}
				}
			}
			writeTransformItem(transformer, transformItem, itemNode);
		}
	}

	/**
	 * Reads what writeObjectPage wrote. The items are added after the items the metadata already
	 * holds (the schema items of the Mode page), and the whole list replaces the metadata's items.
	 * Their objects carry no catalog, as the object page's do: the schema places them; a query
	 * item's destination is a table, as the object page makes it. At run time
	 * an item that names the destination schema of its schema item as it was saved, before
	 * fillModePage upper-cased it, follows it there, as the object page lists the items after the
	 * mode page.
	 */
	@SuppressWarnings("rawtypes")
	protected void fillObjectPage(ITransformer transformer, Object document, Object pageNode, String pageName, boolean runtime) {
		TransformerMetaData metaData = (TransformerMetaData) transformer.getMetaData();
		List<BaseItem> allItems = new ArrayList<BaseItem>();
		Map<String, String> schemaDests = new HashMap<String, String>();
		if (metaData.getItems() != null) {
			allItems.addAll(metaData.getItems());
			for (BaseItem schemaItem : metaData.getItems()) {
				if (runtime && schemaItem.getItemType() == ItemType.SCHEMA && schemaItem.getDestSchema() != null) {
					schemaDests.put(schemaItem.getSourceSchema(), schemaItem.getDestSchema());
				}
			}
		}
		List<Object> itemNodes = xmlReader.getNodeList(pageNode, ITEM_NODE);
		fillItemCountAndClear(pageNode, runtime, itemNodes);
		if (itemNodes != null) {
			for (Object itemNode : itemNodes) {
				int itemType = Integer.parseInt(xmlReader.getAttributeValue(itemNode, "itemType").trim());
				TransformItem item = (TransformItem) createItem();
				item.setSourceSchema(xmlReader.getAttributeValue(itemNode, "sourceSchema"));
				String destSchema = xmlReader.getAttributeValue(itemNode, "destSchema");
				String schemaDest = schemaDests.get(item.getSourceSchema());
				item.setDestSchema(destSchema != null && destSchema.toUpperCase().equals(schemaDest) ? schemaDest : destSchema);
				item.setItemType(itemType);
				String sourceName = xmlReader.getAttributeValue(itemNode, "source");
				TransformObject source = TransformObject.create(itemType, item.getSourceSchema(), sourceName);
				if (source != null) {
					item.setSourceObject(source);
					item.setItemType(itemType);
				}
				String destName = xmlReader.getAttributeValue(itemNode, "dest");
				TransformObject dest = destName == null ? null : TransformObject.create(itemType == ItemType.QUERY ? ItemType.TABLE : itemType, item.getDestSchema(), destName);
				if (dest != null) {
					Object definitionNode = xmlReader.getNode(itemNode, "Definition");
					if (definitionNode != null) {
						dest.setDefinitionAutoGenerated(false);
						dest.setDefinition(xmlReader.getElementValue(definitionNode));
					}
					item.setDestObject(dest);
				}
				String querySqlDestTableName = xmlReader.getAttributeValue(itemNode, "querySqlDestTableName");
				if (querySqlDestTableName != null) {
					item.setQuerySqlDestTableName(querySqlDestTableName);
				}
				Object queryNode = xmlReader.getNode(itemNode, "QuerySql");
				if (queryNode != null && isTableType(itemType) && item.getSourceTable() != null) {
					item.getSourceTable().setQuerySQL(xmlReader.getElementValue(queryNode));
				}
				Object strategiesNode = xmlReader.getNode(itemNode, "Strategies");
				if (strategiesNode != null) {
					List<StrategyConfig> strategys = new ArrayList<StrategyConfig>();
					fillStrategys(itemNode, strategiesNode, strategys);
					item.setStrategys(strategys);
				}
				Object columnsNode = xmlReader.getNode(itemNode, "Columns");
				if (columnsNode != null) {
					List<Object> columnNodes = xmlReader.getNodeList(columnsNode, "Column");
					Map<Column, Column> columnsMap = new LinkedHashMap<Column, Column>();
					for (Object columnNode : columnNodes) {
						Column destColumn = new Column();
						destColumn.setColumnName(xmlReader.getAttributeValue(columnNode, "dest"));
						Column sourceColumn = new Column();
						sourceColumn.setColumnName(xmlReader.getAttributeValue(columnNode, "source"));
						sourceColumn.setExpression(xmlReader.getAttributeValue(columnNode, "expression"));
						columnsMap.put(destColumn, sourceColumn);
					}
					item.setColumnsMap(columnsMap);
					item.setCustomColumnMap(true);
				}
				fillTransformItem(transformer, item, itemNode);
				allItems.add(item);
			}
		}
		metaData.setItems(allItems);
	}

	/**
	 * For a run, gives the destination objects the destination catalog, as the object page of a
	 * file target gives them, so their files are laid out as in the wizard's run. With
	 * tablesKeepTheirs a table keeps its own, as the page leaves it the source table's.
	 */
	protected void fillDestCatalog(ITransformer transformer, boolean runtime, boolean tablesKeepTheirs) {
		TransformerMetaData metaData = (TransformerMetaData) transformer.getMetaData();
		for (BaseItem item : metaData.getItems()) {
			if (runtime && item.getDestObject() != null && !(tablesKeepTheirs && item.getItemType() == ItemType.TABLE)) {
				item.getDestObject().setCatalogName(metaData.getDestCatalog());
			}
		}
	}

	private static boolean isTableType(int itemType) {
		return itemType == ItemType.QUERY || itemType == ItemType.TABLE || itemType == ItemType.VIEW;
	}

	/**
	 * Hook for a plugin's own item attributes, called after the base attributes are written.
	 */
	protected void writeTransformItem(ITransformer transformer, TransformItem transformItem, Object transformItemNode) {
	}

	/**
	 * Hook for a plugin's own item attributes, called once the item's objects and strategies are
	 * set and before it joins the list.
	 */
	protected void fillTransformItem(ITransformer transformer, TransformItem transformItem, Object transformItemNode) {
	}

	// ---------------------------------------------------------------- Object_strategy page

	/**
	 * Writes the name filter and, per object kind, whether it has its own strategies and which.
	 */
	@SuppressWarnings("rawtypes")
	protected void writeStrategyPage(ITransformer transformer, Object document, Object pageNode, String pageName) {
		TransformerMetaData metaData = (TransformerMetaData) transformer.getMetaData();
		setAttribute(pageNode, "likeStr", metaData.getLikeStr());
		Map<Strategy, TransformItem> objStrategyMap = ((TransformerConfigMode) metaData.getConfig()).getObjStrategyMap();
		if (objStrategyMap == null) {
			return;
		}
		for (Map.Entry<Strategy, TransformItem> entry : objStrategyMap.entrySet()) {
			Object objNode = xmlWriter.addChildElement(pageNode, "ObjStrategy");
			xmlWriter.setAttribute(objNode, "obj", String.valueOf(entry.getKey()));
			xmlWriter.setAttribute(objNode, "enable", String.valueOf(entry.getValue() != null));
			if (entry.getValue() != null && entry.getValue().getStrategys() != null) {
				Object strategiesNode = xmlWriter.addChildElement(objNode, "Strategies");
				writeStrategys(strategiesNode, entry.getValue().getStrategys());
			}
		}
	}

	/**
	 * Reads what writeStrategyPage wrote into the config's map, which is created when missing and
	 * otherwise merged into. A disabled kind maps to null.
	 */
	@SuppressWarnings("rawtypes")
	protected void fillStrategyPage(ITransformer transformer, Object document, Object pageNode, String pageName, boolean runtime) {
		TransformerMetaData metaData = (TransformerMetaData) transformer.getMetaData();
		TransformerConfigMode config = (TransformerConfigMode) metaData.getConfig();
		String likeStr = xmlReader.getAttributeValue(pageNode, "likeStr");
		if (likeStr != null) {
			metaData.setLikeStr(likeStr);
		}
		List<Object> objNodes = xmlReader.getNodeList(pageNode, "ObjStrategy");
		if (objNodes == null || objNodes.size() == 0) {
			return;
		}
		Map<Strategy, TransformItem> objStrategyMap = config.getObjStrategyMap();
		if (objStrategyMap == null) {
			objStrategyMap = new LinkedHashMap<Strategy, TransformItem>();
			config.setObjStrategyMap(objStrategyMap);
		}
		for (Object objNode : objNodes) {
			Strategy strategy = getStrategy(xmlReader.getAttributeValue(objNode, "obj"));
			if (strategy == null) {
				continue;
			}
			if (!Boolean.parseBoolean(xmlReader.getAttributeValue(objNode, "enable"))) {
				objStrategyMap.put(strategy, null);
				continue;
			}
			TransformItem item = new TransformItem();
			item.setItemType(ItemType.getItemType(strategy)[0]);
			Object strategiesNode = xmlReader.getNode(objNode, "Strategies");
			if (strategiesNode != null) {
				List<StrategyConfig> strategys = new ArrayList<StrategyConfig>();
				fillStrategys(objNode, strategiesNode, strategys);
				item.setStrategys(strategys);
			}
			objStrategyMap.put(strategy, item);
		}
	}
}
