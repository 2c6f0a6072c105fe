/*
 * Moves an estimate task's settings between an XML configuration document and the plugin's
 * EstimaterMetaData and EstimaterConfigMode, one named page at a time. The fillPage family reads
 * pages out of the document held in the metadata, and the writePage family clears or creates each
 * page node and writes it back. Pages depend on one another: Config sets the estimateObject,
 * estimateSql and estimateCode toggles that later pages check, and Source stores isDestDB and the
 * source session that Destination and Mode then use. Because of this, fill reads the pages in a
 * fixed order. The runtime flag decides whether the filled sessions also load database metadata
 * through the source or destination IDbService.
 */
package com.norrolix.dts.core.config.estimate;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.util.DateUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.dts.core.config.BaseConfiguration;
import com.norrolix.dts.core.dialect.Dialect;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.DtsFile;
import com.norrolix.dts.core.model.FilePathParams;
import com.norrolix.dts.core.model.ItemType;
import com.norrolix.dts.core.model.Strategy;
import com.norrolix.dts.core.model.TransformObject;
import com.norrolix.dts.core.model.convert.ConvertRule;
import com.norrolix.dts.core.model.estimate.EstimateItem;
import com.norrolix.dts.core.model.estimate.EstimaterConfigMode;
import com.norrolix.dts.core.service.IDbService;
import com.norrolix.dts.core.session.DTSSession;
import com.norrolix.dts.core.transformer.BaseMetaData;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.dts.core.transformer.estimate.EstimaterMetaData;
import com.norrolix.dts.core.transformer.estimate.IEstimater;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Uses the xmlReader and xmlWriter helpers and the generic page helpers inherited from
 * BaseConfiguration, and adds the estimate-specific pages on top of them.
 */
public class BaseEstimaterConfiguration extends BaseConfiguration {

	@Override
	public void fill(IPluginer estimater, boolean runtime) {
		fillPage(estimater, "Config", runtime);
		fillPage(estimater, "Source", runtime);
		fillPage(estimater, "Destination", runtime);
		fillPage(estimater, "Mode", runtime);
		fillPage(estimater, "Object", runtime);
	}

	@Override
	public void fillPage(IPluginer estimater, String pageName) {
		// Uses runtime false, so the Source and Destination sessions are built from the document
		// without loading database metadata.
		this.fillPage(estimater, pageName, false);
	}

	@Override
	public boolean fillPage(IPluginer estimater, String pageName, boolean runtime) {
		EstimaterMetaData metaData = (EstimaterMetaData) estimater.getMetaData();
		EstimaterConfigMode config = (EstimaterConfigMode) metaData.getConfig();
		Object document = metaData.getConfigDocument();
		// The plugin editor drops the document once the summary page has saved it: nothing to fill.
		if (document == null) {
			return false;
		}
		Object rootElement = xmlReader.getRootElement(document);
		// The base properties are checked before any page node is read, so a rejected root leaves
		// every page unfilled.
		if (!fillBaseProp(rootElement, estimater)) {
			return false;
		}
		Object pageNode = null;
		// The Object page is stored under the EstimateItems node, not under a node named Object;
		// writePage uses the same mapping.
		if ("Object".equals(pageName)) {
			pageNode = xmlReader.getNode(rootElement, "EstimateItems");
		} else {
			pageNode = xmlReader.getNode(rootElement, pageName);
		}
		if (pageNode == null) {
			return false;
		}
		if ("Config".equals(pageName)) {
			this.fillConfigPage(estimater, document, pageNode, pageName, runtime);
		} else if ("Source".equals(pageName)) {

			Dialect dialect = estimater.getSourceDialect();
			// isDestDB is stored on the Source page, so Source must be filled before Destination
			// for the Destination condition below to see the value from the file.
			this.fillStrategyConfig(pageNode, ((EstimaterConfigMode) metaData.getConfig()).isDestDB);
			DTSSession session = this.fillSession(estimater, true, pageNode, dialect, runtime);

			metaData.setSourceSession(session);
			// The catalog comes from the session's Database entry and is null when the document
			// gave none.
			metaData.setSourceCatalog(session.get("Database") == null ? null
					: (String) session.get("Database"));
			if (runtime) {
				IDbService estimateService = estimater.getSourceService();
				// Only at runtime is the session used to pull schema and object metadata from the
				// live source database into metaData.
				session.fillMetaData(estimateService, metaData, dialect, true, estimater.getId());
			}
		} else if ("Destination".equals(pageName)
				&& config.isDestDB.getValue().booleanValue()) {

			// This branch runs only when isDestDB is true. Otherwise the Destination page is
			// skipped, the dest session stays as it was, and fillPage still returns true.
			Dialect dialect = estimater.getDestDialect();
			DTSSession session = this.fillSession(estimater, false, pageNode, dialect, runtime);
			metaData.setDestSession(session);
			metaData.setDestCatalog(session.get("Database") == null ? null
					: (String) session.get("Database"));
			if (runtime) {
				IDbService estimateService = estimater.getDestService();
				session.fillMetaData(estimateService, metaData, dialect, true, estimater.getId());
			}
		} else if ("Mode".equals(pageName) && config.estimateObject.getValue().booleanValue()) {
			EstimaterMetaData estimaterMetaData = (EstimaterMetaData) estimater.getMetaData();
			Session sourceSession = estimaterMetaData.getSourceSession();
			IDbService sourceEstimaterService = estimater.getSourceService();
			// The schema lookup needs both the source service and the session set by the Source
			// page. If either is missing, the schema fields are left untouched.
			if (sourceEstimaterService != null && sourceSession != null) {
				try {
					String[] sourceSchemas = sourceEstimaterService.getSchemas(sourceSession);
					String sourceSchema = sourceEstimaterService.getCurrentSchema(sourceSession, sourceSchemas);
					// If getSchemas or getCurrentSchema throws, neither setter runs and the mode
					// page below is still filled with the earlier schema values.
					estimaterMetaData.setSourceSchema(sourceSchema);
					estimaterMetaData.setSourceSchemas(sourceSchemas);

				} catch (Exception e) {

				}
			}
			this.fillModePage(pageNode, estimaterMetaData, runtime, null);
		} else if ("Object".equals(pageName) && config.estimateObject.getValue().booleanValue()) {

			this.fillObjectPage(estimater, document, pageNode, pageName, runtime);
		} else if ("Agents".equals(pageName)) {
			this.fillAgentPage(estimater, document, pageNode, pageName, runtime);
		} else if ("Summay".equals(pageName)) {
			this.fillSummaryPage(estimater, document, pageNode, pageName, runtime);

		}
		return true;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void fillConfigPage(IPluginer pluginer, Object document, Object pageNode, String pageName,
			boolean runtime) {
		BaseMetaData metaData = pluginer.getMetaData();
		// The three estimate toggles are read first because every section below is gated on them.
		EstimaterConfigMode config = (EstimaterConfigMode) metaData.getConfig();
		this.fillStrategyConfig(pageNode, config.estimateObject);
		this.fillStrategyConfig(pageNode, config.estimateSql);
		this.fillStrategyConfig(pageNode, config.estimateCode);

		if (config.estimateObject.getValue().booleanValue()) {
			String value = xmlReader.getAttributeValue(pageNode, "SelectObjectType");
			if (StringUtil.isNotEmpty(value)) {
				// The attribute is parsed as a decimal int, so a non-numeric value throws
				// NumberFormatException, while a missing or empty one keeps the current type.
				metaData.getConfig().selectObjectType.getValue().setType(Integer.parseInt(value));
			}
			fillSelectObjectType(pluginer, pageNode, metaData.getConfig().selectObjectType);
			fillStrategyConfig(pageNode, config.countTableInfo);
			if (config.countTableInfo.getValue().booleanValue()) {
				List<Object> tableInfoStrategyNodes = xmlReader.getNodeList(pageNode,
						"TableInfoStrategies/Strategy");
				Set<Strategy> strategys = new HashSet<Strategy>();
				// A new set replaces the old one before the loop, so the result holds only
				// strategies named in this file. Names that getStrategy does not resolve are
				// skipped, and duplicate names collapse in the HashSet.
				config.tableInfoStrategies.setValue(strategys);
				for (Object tableInfoStrategyNode : tableInfoStrategyNodes) {
					String elementValue = xmlReader.getElementValue(tableInfoStrategyNode);
					Strategy strategy = this.getStrategy(elementValue);
					if (strategy == null) {
						continue;
					}
					strategys.add(strategy);
				}
			}
		}
		if (config.estimateSql.getValue().booleanValue()) {
			// When sqlFromFile is true, SQL comes from listed files with their type, encoding and
			// separator. Otherwise it comes from the source database, with the slow-SQL, query and
			// date-window settings.
			this.fillStrategyConfig(pageNode, config.sqlFromFile);

			if (config.sqlFromFile.getValue().booleanValue()) {
				this.fillStrategyConfig(pageNode, config.sqlFileType);
				Object sqlFilesNode = xmlReader.getNode(pageNode, config.sqlFilePaths.getName());
				List<Object> sqlFileNodes = xmlReader.getNodeList(sqlFilesNode, "SqlFilePath");
				List<DtsFile> sqlFilePaths = new ArrayList<>();
				for (Object sqlFileNode : sqlFileNodes) {
					DtsFile file = new DtsFile();
					String sqlPath = xmlReader.getAttributeValue(sqlFileNode, "Path");
					// The second argument is true on every system other than Windows.
					file.setDtsFileFullPath(sqlPath, !SystemUtil.isWindows());
					String baseDir = xmlReader.getAttributeValue(sqlFileNode, "BaseDir");
					// BaseDir goes through processFilePath with the SQL-file parameter first, and
					// the directory is set only when the processed value is non-empty. Otherwise
					// the DtsFile keeps what setDtsFileFullPath gave it.
					baseDir = processFilePath(pluginer, baseDir, FilePathParams.ESTIMATE_SQL_FILE);
					if (StringUtil.isNotEmpty(baseDir)) {
						file.setDir(baseDir);
					}
					sqlFilePaths.add(file);
				}
				// The list is replaced as a whole, so paths from an earlier fill do not survive.
				config.sqlFilePaths.setValue(sqlFilePaths);
				this.fillStrategyConfig(pageNode, config.encode);
				this.fillStrategyConfig(pageNode, config.separator);
			} else {
				this.fillStrategyConfig(pageNode, config.slowSql);
				if (config.slowSql.getValue().booleanValue()) {
					// useQuerySlowSql is read only when slowSql is on, and querySlowSql only when
					// both are on. writeConfigPage keeps the same nesting, so the two sides match.
					this.fillStrategyConfig(pageNode, config.useQuerySlowSql);
					if (config.useQuerySlowSql.getValue().booleanValue()) {
						this.fillStrategyConfig(pageNode, config.querySlowSql);
					}
				}
				this.fillStrategyConfig(pageNode, config.useQuerySql);
				if (config.useQuerySql.getValue().booleanValue()) {
					this.fillStrategyConfig(pageNode, config.querySql);
				}
				this.fillStrategyConfig(pageNode, config.sqlWhereStartDate);
				this.fillStrategyConfig(pageNode, config.sqlWhereEndDate);
				Object sqlSchemasNode = xmlReader.getNode(pageNode, config.schemaList.getName());
				// An empty schema list is written as no node: schemaList is only replaced when the
				// node is there. Otherwise the earlier list stays.
				List<Object> sqlSchemaNodes = sqlSchemasNode == null ? null
						: xmlReader.getNodeList(sqlSchemasNode, "SqlSchema");
				if (sqlSchemaNodes != null) {
					List<String> sqlSchemas = new ArrayList<>();
					for (Object sqlSchemaNode : sqlSchemaNodes) {
						sqlSchemas.add(xmlReader.getAttributeValue(sqlSchemaNode, "Name"));
					}
					config.schemaList.setValue(sqlSchemas);
				}
			}
		}

		if (config.estimateCode.getValue().booleanValue()) {
			Object codeFilesNode = xmlReader.getNode(pageNode, config.codeFilePaths.getName());
			// Code files are read the same way as SQL files, but with the code-file path
			// parameter.
			List<Object> codeFileNodes = xmlReader.getNodeList(codeFilesNode, "CodeFilePath");
			List<DtsFile> codeFilePaths = new ArrayList<>();
			for (Object codeFileNode : codeFileNodes) {
				DtsFile file = new DtsFile();
				String codeFile = xmlReader.getAttributeValue(codeFileNode, "Path");
				file.setDtsFileFullPath(codeFile, !SystemUtil.isWindows());
				String baseDir = xmlReader.getAttributeValue(codeFileNode, "BaseDir");
				baseDir = processFilePath(pluginer, baseDir, FilePathParams.ESTIMATE_CODE_FILE);
				if (StringUtil.isNotEmpty(baseDir)) {
					file.setDir(baseDir);
				}
				codeFilePaths.add(file);
			}
			config.codeFilePaths.setValue(codeFilePaths);
			this.fillStrategyConfig(pageNode, config.useCustomDriver);
			// Driver paths are read only when useCustomDriver is true, so with it off,
			// codeDriverPaths keeps its earlier value.
			if (config.useCustomDriver.getValue().booleanValue()) {
				Object codeDriversNode = xmlReader.getNode(pageNode, config.codeDriverPaths.getName());
				List<Object> codeDriverNodes = xmlReader.getNodeList(codeDriversNode, "CodeDriverPath");
				List<DtsFile> codeDriverPaths = new ArrayList<>();
				for (Object codeDriverNode : codeDriverNodes) {
					DtsFile file = new DtsFile();
					String codeDriver = xmlReader.getAttributeValue(codeDriverNode, "Path");
					file.setDtsFileFullPath(codeDriver, !SystemUtil.isWindows());
					String baseDir = xmlReader.getAttributeValue(codeDriverNode, "BaseDir");
					baseDir = processFilePath(pluginer, baseDir, FilePathParams.ESTIMATE_CODE_DRIVER);
					if (StringUtil.isNotEmpty(baseDir)) {
						file.setDir(baseDir);
					}
					codeDriverPaths.add(file);
				}
				config.codeDriverPaths.setValue(codeDriverPaths);
			}
		}

		Object configedRulesNode = xmlReader.getNode(pageNode, config.rules.getName());
		// Rules are replaced only when the node exists. An empty node written for an empty list
		// yields no names and so an empty rule list.
		if (configedRulesNode != null) {
			List<Object> configedRuleNodes = xmlReader.getNodeList(configedRulesNode, "configedRule");
			List<String> configedRuleNames = new ArrayList<>();
			if (configedRuleNodes != null && configedRuleNodes.size() > 0) {
				for (Object configedRuleNode : configedRuleNodes) {
					String ruleName = xmlReader.getAttributeValue(configedRuleNode, "ruleName");
					configedRuleNames.add(ruleName);
				}
			}

			List<ConvertRule> allRules = pluginer.getSyntaxConvert().getConvertRules(false);
			List<ConvertRule> configRules = new ArrayList<ConvertRule>();
			// Rules keep the order of getConvertRules, not the order in the file. A name with no
			// matching rule is dropped, and a name listed twice still adds its rule once. For
			// example, names [B, A, X] against rules [A, B, C] give [A, B].
			for (ConvertRule rule : allRules) {
				if (configedRuleNames.contains(rule.getName())) {
					configRules.add(rule);
				}
			}
			config.rules.setValue(configRules);
		}

		// The base class fills its shared config settings after the estimate-specific ones.
		super.fillConfigPage(pluginer, document, pageNode, pageName, runtime);
	}

	protected void fillObjectPage(IPluginer estimater, Object document, Object pageNode, String pageName,
			boolean runtime) {
		List<BaseItem> allEstimaterItems = new ArrayList<BaseItem>();
		// The items already in the metadata are kept, and the items read from the file are
		// appended after them.
		List<? extends BaseItem> schemaEstimaterItems = estimater.getMetaData().getItems();
		EstimaterMetaData metaData = (EstimaterMetaData) estimater.getMetaData();

		if (schemaEstimaterItems != null)
			allEstimaterItems.addAll(schemaEstimaterItems);
		List<Object> estimaterItemNodeList = xmlReader.getNodeList(pageNode, "EstimateItem");
		// Called with the full node list before any item is built.
		fillItemCountAndClear(pageNode, runtime, estimaterItemNodeList);
		int itemType = 0;
		for (Object estimaterItemNode : estimaterItemNodeList) {
			// itemType is required: a missing or non-numeric attribute throws
			// NumberFormatException and stops the page part way.
			itemType = Integer.parseInt(xmlReader.getAttributeValue(estimaterItemNode, "itemType"));
			String sourceObject = xmlReader.getAttributeValue(estimaterItemNode, "source");
			String sourceSchema = xmlReader.getAttributeValue(estimaterItemNode, "sourceSchema");
			TransformObject source = TransformObject.create(itemType, sourceSchema, sourceObject);

			EstimateItem estimateItem = new EstimateItem();
			estimateItem.setSourceSchema(sourceSchema);
			estimateItem.setSourceObject(source);
			// The destination schema and object are set to the source ones, because
			// writeObjectPage stores only the source side.
			estimateItem.setDestSchema(sourceSchema);
			estimateItem.setDestObject(source);
			estimateItem.setItemType(itemType);
			allEstimaterItems.add(estimateItem);
		}
		// The combined list replaces the metadata's items.
		metaData.setItems(allEstimaterItems);
	}

	@Override
	public void writePage(IPluginer estimater, String pageName) {
		Object document = estimater.getMetaData().getConfigDocument();
		Object rootElement = null;
		// On the first write, a document is created with a timestamped comment and an EstimateTask
		// root carrying the base properties. It is then stored in the metadata so that later pages
		// and fills reuse it.
		if (document == null) {
			document = xmlWriter.createDocument();
			xmlWriter.addComment(document,
					MessageFormat.format(Messages.getMessage("estimate.configfile.comment"), DateUtil.getDateTime()));
			rootElement = xmlWriter.addChildElement(document, "EstimateTask");
			writeBaseProp(rootElement, estimater);
			estimater.getMetaData().setConfigDocument(document);
		} else {
			rootElement = xmlReader.getRootElement(document);
		}
		Object pageNode = null;
		if ("Object".equals(pageName)) {
			pageNode = xmlReader.getNode(rootElement, "EstimateItems");
			// An existing page node is emptied in place rather than replaced, so it keeps its
			// position among the root's children, and every page is rewritten from scratch.
			if (pageNode != null) {
				xmlWriter.removeAttributes(pageNode);
				xmlWriter.removeChildNodes(pageNode);
			} else {
				pageNode = xmlWriter.addChildElement(rootElement, "EstimateItems");
			}
		} else {
			pageNode = xmlReader.getNode(rootElement, pageName);
			if (pageNode != null) {
				xmlWriter.removeAttributes(pageNode);
				xmlWriter.removeChildNodes(pageNode);
			} else {
				pageNode = xmlWriter.addChildElement(rootElement, pageName);
			}
		}
		if ("Config".equals(pageName)) {
			writeConfigPage(estimater, document, pageNode, pageName);
		} else if ("Source".equals(pageName)) {
			DTSSession session = (DTSSession) estimater.getMetaData().getSourceSession();
			writeStrategyConfig(pageNode, ((EstimaterConfigMode) estimater.getMetaData().getConfig()).isDestDB);
			writeSession(pageNode, session, estimater.getSourceDialect());
		} else if ("Destination".equals(pageName)
				&& ((EstimaterConfigMode) estimater.getMetaData().getConfig()).isDestDB.getValue().booleanValue()) {
			// When isDestDB is false, this branch is skipped, but the Destination node above has
			// already been cleared or created, so the page stays empty.
			DTSSession session = (DTSSession) estimater.getMetaData().getDestSession();
			writeSession(pageNode, session, estimater.getDestDialect());

		} else if ("Mode".equals(pageName)) {
			// Mode and Object are written whatever estimateObject is set to, while fillPage reads
			// them only when it is true.
			writeModePage((IEstimater) estimater, document, pageNode, pageName);
		} else if ("Object".equals(pageName)) {
			writeObjectPage((IEstimater) estimater, document, pageNode, pageName);
		} else if ("Agents".equals(pageName)) {
			writeAgentPage(estimater, document, pageNode, pageName);
		} else if ("Summay".equals(pageName)) {

			writeSummaryPage(estimater, document, pageNode, pageName);
		}
		// Listeners are notified after every call, including for page names that match no branch.
		this.fireConfigChanged();
	}

	@Override
	protected void writeConfigPage(IPluginer estimater, Object document, Object pageNode, String pageName) {
		BaseMetaData metaData = estimater.getMetaData();
		EstimaterConfigMode config = (EstimaterConfigMode) metaData.getConfig();
		// The write side follows fillConfigPage section by section, so every value written here is
		// read back under the same toggle.
		this.writeStrategyConfig(pageNode, config.estimateObject);
		this.writeStrategyConfig(pageNode, config.estimateSql);
		this.writeStrategyConfig(pageNode, config.estimateCode);
		if (config.estimateObject.getValue().booleanValue()) {
			this.writeSelectObjectType(pageNode, metaData.getConfig().selectObjectType);
			this.writeStrategyConfig(pageNode, config.countTableInfo);
			if (config.countTableInfo.getValue().booleanValue()) {
				// The TableInfoStrategies node is written even when the set is null or empty.
				// Reading it back then gives an empty set.
				Object tableInfoStrategiesNode = xmlWriter.addChildElement(pageNode,
						config.tableInfoStrategies.getName());
				if (config.tableInfoStrategies.getValue() != null)
					for (Strategy tableInfoStrategy : config.tableInfoStrategies.getValue()) {
						Object strategyNode = xmlWriter.addChildElement(tableInfoStrategiesNode, "Strategy");
						xmlWriter.setElementValue(strategyNode, tableInfoStrategy.toString());
					}

			}
		}

		if (config.estimateSql.getValue().booleanValue()) {
			this.writeStrategyConfig(pageNode, config.sqlFromFile);
			if (config.sqlFromFile.getValue().booleanValue()) {
				this.writeStrategyConfig(pageNode, config.sqlFileType);
				Object sqlFilePathsNode = xmlWriter.addChildElement(pageNode, config.sqlFilePaths.getName());
				List<DtsFile> sqlFilePaths = config.sqlFilePaths.getValue();
				for (DtsFile sqlFilePath : sqlFilePaths) {
					Object sqlFilePathNode = xmlWriter.addChildElement(sqlFilePathsNode, "SqlFilePath");
					// Path holds the file's name and BaseDir its directory, which is written only
					// when non-empty. fillConfigPage reads them back through setDtsFileFullPath
					// and setDir.
					xmlWriter.addAttribute(sqlFilePathNode, "Path", sqlFilePath.getName());
					if (StringUtil.isNotEmpty(sqlFilePath.getDir()))
						xmlWriter.addAttribute(sqlFilePathNode, "BaseDir", sqlFilePath.getDir());
				}
				this.writeStrategyConfig(pageNode, config.encode);
				this.writeStrategyConfig(pageNode, config.separator);
			} else {
				this.writeStrategyConfig(pageNode, config.slowSql);
				if (config.slowSql.getValue().booleanValue()) {
					this.writeStrategyConfig(pageNode, config.useQuerySlowSql);
					if (config.useQuerySlowSql.getValue().booleanValue()) {
						this.writeStrategyConfig(pageNode, config.querySlowSql);
					}
				}
				this.writeStrategyConfig(pageNode, config.useQuerySql);
				if (config.useQuerySql.getValue().booleanValue()) {
					this.writeStrategyConfig(pageNode, config.querySql);
				}
				this.writeStrategyConfig(pageNode, config.sqlWhereStartDate);
				this.writeStrategyConfig(pageNode, config.sqlWhereEndDate);
				List<String> sqlSchemaPaths = config.schemaList.getValue();
				if (sqlSchemaPaths != null && sqlSchemaPaths.size() > 0) {
					Object sqlSchemasNode = xmlWriter.addChildElement(pageNode, config.schemaList.getName());
					for (String sqlSchema : sqlSchemaPaths) {
						Object sqlSchemaNode = xmlWriter.addChildElement(sqlSchemasNode, "SqlSchema");
						xmlWriter.addAttribute(sqlSchemaNode, "Name", sqlSchema);
					}
				}
			}
		}

		if (config.estimateCode.getValue().booleanValue()) {
			Object codeFilePathsNode = xmlWriter.addChildElement(pageNode, config.codeFilePaths.getName());
			List<DtsFile> codeFilePaths = config.codeFilePaths.getValue();
			// Code and driver paths use the same Path and BaseDir pair as the SQL files.
			for (DtsFile codeFilePath : codeFilePaths) {
				Object codeFilePathNode = xmlWriter.addChildElement(codeFilePathsNode, "CodeFilePath");
				xmlWriter.addAttribute(codeFilePathNode, "Path", codeFilePath.getName());
				if (StringUtil.isNotEmpty(codeFilePath.getDir()))
					xmlWriter.addAttribute(codeFilePathNode, "BaseDir", codeFilePath.getDir());
			}
			this.writeStrategyConfig(pageNode, config.useCustomDriver);
			if (config.useCustomDriver.getValue().booleanValue()) {
				Object codeDriverPathsNode = xmlWriter.addChildElement(pageNode, config.codeDriverPaths.getName());
				List<DtsFile> codeDriverPaths = config.codeDriverPaths.getValue();
				for (DtsFile codeDriverPath : codeDriverPaths) {
					Object codeDriverPathNode = xmlWriter.addChildElement(codeDriverPathsNode, "CodeDriverPath");
					xmlWriter.addAttribute(codeDriverPathNode, "Path", codeDriverPath.getName());
					if (StringUtil.isNotEmpty(codeDriverPath.getDir()))
						xmlWriter.addAttribute(codeDriverPathNode, "BaseDir", codeDriverPath.getDir());
				}
			}
		}
		List<ConvertRule> configedRules = config.rules.getValue();
		// A non-null list always writes the node, even when empty, so a saved empty selection
		// reads back as no rules, not as an unchanged list.
		if (configedRules != null) {
			Object configedRulesNode = xmlWriter.addChildElement(pageNode, config.rules.getName());
			for (ConvertRule rule : configedRules) {
				Object configedRule = xmlWriter.addChildElement(configedRulesNode, "configedRule");
				xmlWriter.addAttribute(configedRule, "ruleName", rule.getName());
			}
		}
		// The base class writes its shared settings into the same page node after the
		// estimate-specific ones.
		super.writeConfigPage(estimater, config, pageNode, pageName);
	}

	protected void writeModePage(IEstimater estimater, Object document, Object pageNode, String pageName) {
		// Mode is handled entirely by the base writer, using the metadata's transform strategies
		// and items.
		super.writeModePage(pageNode, estimater.getMetaData().getTransformDBStrategies(),
				estimater.getMetaData().getItems());
	}

	protected void writeObjectPage(IEstimater estimater, Object document, Object pageNode, String pageName) {
		EstimaterMetaData metaData = (EstimaterMetaData) estimater.getMetaData();
		List<? extends BaseItem> items = metaData.getItems();
		// The count covers every item, schema items included, while only non-schema items get an
		// EstimateItem node below.
		this.writeItemCount(pageNode, items);
		for (BaseItem item : items) {
			// Every item is cast to EstimateItem, so the list must hold only that type.
			EstimateItem estimateItem = (EstimateItem) item;
			// schema items are not written
			if (estimateItem.getItemType() == ItemType.SCHEMA) {
				continue;
			}
			// Only the type, the source schema and the source object name are stored.
			// fillObjectPage rebuilds each item from these and mirrors them into the destination
			// fields.
			Object itemNode = xmlWriter.addChildElement(pageNode, "EstimateItem");
			xmlWriter.addAttribute(itemNode, "itemType", estimateItem.getItemType());
			xmlWriter.addAttribute(itemNode, "sourceSchema", estimateItem.getSourceSchema());
			xmlWriter.addAttribute(itemNode, "source", estimateItem.getSourceObjectName());
		}
	}

	@Override
	protected BaseItem createItem() {
		// Builds each new item as an EstimateItem, which is the type writeObjectPage casts every
		// item to.
		return new EstimateItem();
	}

}
