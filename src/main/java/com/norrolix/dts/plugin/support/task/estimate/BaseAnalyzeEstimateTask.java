/*
 * Builds the work items for an estimation task and hands them to the transformer in batches
 * through putItems. createItems drives the run: on retry it only redoes items; otherwise it queues
 * a database-parameter item, then SQL statements read from the source database or from plain-text,
 * MyBatis or iBatis files, then code files, and finally database objects taken from all schemas,
 * an import file or the metadata's item list. Most producers share the dispatchItems queue through
 * doDispatchItem, which counts each item in total and flushes the queue once it reaches
 * fillItemBatch. A false result from doDispatchItem, returned on cancel or a failed flush, makes
 * the file readers stop early. fillItems later loads source definitions for object items that
 * still lack one.
 */
package com.norrolix.dts.plugin.support.task.estimate;

import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.task.TaskStatus;
import com.norrolix.common.util.FileUtil;
import com.norrolix.common.util.MiscUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.data.reader.FailTaskReader;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.DtsFile;
import com.norrolix.dts.core.model.ItemType;
import com.norrolix.dts.core.model.ObjectStrategyConfigs;
import com.norrolix.dts.core.model.SelectObjectType;
import com.norrolix.dts.core.model.Strategy;
import com.norrolix.dts.core.model.TransformObject;
import com.norrolix.dts.core.model.TransformObjectFilter;
import com.norrolix.dts.core.model.estimate.EstimateItem;
import com.norrolix.dts.core.model.estimate.EstimateStatistic;
import com.norrolix.dts.core.model.estimate.EstimaterConfigMode;
import com.norrolix.dts.core.service.IDbService;
import com.norrolix.dts.core.service.code.java.EstimateJdbcMaps;
import com.norrolix.dts.core.session.DTSSession;
import com.norrolix.dts.core.transformer.BaseExecutor;
import com.norrolix.dts.core.transformer.BaseMetaData;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.dts.core.transformer.estimate.BaseEstimater;
import com.norrolix.dts.core.transformer.estimate.EstimaterMetaData;
import com.norrolix.dts.plugin.support.task.BaseAnalyzeTask;
import com.ibatis.sqlmap.engine.builder.xml.SqlMapConfigParser;
import com.ibatis.sqlmap.engine.builder.xml.SqlStatementParser;
import com.ibatis.sqlmap.engine.mapping.statement.GeneralStatement;
import com.ibatis.sqlmap.engine.mapping.statement.MappedStatement;
import com.ibatis.sqlmap.engine.scope.RequestScope;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.ibatis.builder.MapperBuilderAssistant;
import org.apache.ibatis.builder.xml.XMLIncludeTransformer;
import org.apache.ibatis.mapping.SqlSource;
import org.apache.ibatis.parsing.XNode;
import org.apache.ibatis.parsing.XPathParser;
import org.apache.ibatis.scripting.xmltags.XMLScriptBuilder;
import org.w3c.dom.CharacterData;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * 评估转换分析执行器
 */
public class BaseAnalyzeEstimateTask extends BaseAnalyzeTask {
	//转储对象队列
	private List<BaseItem> dispatchItems = new ArrayList<BaseItem>();
	

	public BaseAnalyzeEstimateTask(IPluginer pluginer, BaseExecutor executor) {
		super(pluginer, executor);
	}
	
	public BaseAnalyzeEstimateTask(IPluginer pluginer, BaseExecutor executor,
			List<Long> selectedList, FailTaskReader taskReader, Map<Long, String> sqlMap, Boolean onlyRedoErrorData) {
		super(pluginer, executor, selectedList, taskReader, sqlMap, onlyRedoErrorData);
	}

	/**
	 * 是否需要目标端初始化信息
	 */
	@Override
	protected boolean needDestSessionWhenFill() {
		// Filling reads only from the source, so no destination session is requested; fillItems
		// ignores destSession and destService.
		return false;
	}
	
	/**
	 * Picks the object items that still need a source definition, fills them in two passes, and
	 * returns the items from unfills that failed either pass. Schema, SQL, slow SQL, code, DB
	 * parameter and type -1 items are skipped, as are items whose definition is already set. If
	 * nothing needs filling, or both passes report no failures, the returned list is empty.
	 */
	@Override
	protected List<BaseItem> fillItems(Session sourceSession, IDbService sourceService,
			Session destSession, IDbService destService, List<BaseItem> unfills) throws Throwable {
		List<BaseItem> failedItems = new ArrayList<BaseItem>();
		List<BaseItem> fillDefineTos = new ArrayList<BaseItem>();
		for(BaseItem item : unfills) {
			if(item.getItemType() == ItemType.SCHEMA ||
					item.getItemType() == ItemType.SQL ||
					item.getItemType() == ItemType.SLOW_SQL  ||
					item.getItemType() == ItemType.CODE || item.getItemType() == -1 ||
					item.getItemType() == ItemType.DB_PARAM ||
					StringUtil.isNotEmpty(item.getSourceObject().getDefinition())) {
				continue;
			}
			
			fillDefineTos.add(item);
		}
		
		if(fillDefineTos.size() == 0) return failedItems;
		
		// The first pass fills every selected item with fill mode 1 and no strategy list.
		List<BaseItem> faileds = this.fillInfos(1, fillDefineTos, 
				null, sourceSession, sourceService, true, true);
		
		// Only TABLE items get the second pass, which uses the fill strategies built from the
		// configured tableInfoStrategies.
		List<BaseItem> tableList = fillDefineTos.stream().filter(item -> item.getItemType() == ItemType.TABLE).collect(Collectors.toList());
		List<BaseItem> tableInfoFaileds = this.fillInfos(3, tableList, 
				Arrays.asList(ObjectStrategyConfigs.getFillStrategys(true, 
						Arrays.asList(((EstimaterConfigMode)transformer.getMetaData().getConfig()).tableInfoStrategies))), 
				sourceSession, sourceService, true, true);
		if(faileds.size() == 0 && tableInfoFaileds.size() == 0) return failedItems;
		
		// Failures are mapped back by walking unfills, so the result keeps the caller's order;
		// schema items are left out even if one were reported.
		for(BaseItem item : unfills) {
			if(item.getItemType() == ItemType.SCHEMA) continue;
			
			if(faileds.contains(item) || tableInfoFaileds.contains(item))
				failedItems.add(item);
		}
		
		return failedItems;
	}

	/**
	 * A no-op in this class; dispatchItem still calls it with the number of batches it sent.
	 */
	@Override
	protected void addCreateItemBatch(int batch) {
	}

	@Override
	public void releaseCreateItems() {
	}

	@Override
	protected void tryCreateItems() {
	}
	
	/**
	 * On retry only the redo items are created and nothing new is read. Otherwise the order is
	 * fixed: the DB parameter item, then SQL items, then code items, with the queue flushed before
	 * any object items are produced.
	 */
	@SuppressWarnings({ "unused" })
	@Override
	protected void createItems() throws Throwable {
		if(this.retry) {
			doCreateRedoItems();
			return;
		}
		
		EstimaterMetaData metaData = (EstimaterMetaData)transformer.getMetaData();
		EstimaterConfigMode config = (EstimaterConfigMode) metaData.getConfig();
		// Always called; createDbParamsItem itself decides from the config whether the item is
		// needed.
		this.createDbParamsItem();
		if(config.estimateSql.getValue()) {
			this.addEstimateSqlItem();
		}
		
		if(config.estimateCode.getValue()) {
			EstimateJdbcMaps estimateJdbcMaps = null;
			
			// With a custom driver, the configured jar paths are scanned. If that path list is
			// null, estimateJdbcMaps stays null and null is what gets set on the transformer.
			if(config.useCustomDriver.getValue()) {
				List<DtsFile> codeDriverFiles = config.codeDriverPaths.getValue();
				if(codeDriverFiles != null) {
					List<String> codeDrivers = new ArrayList<String>();
					for(DtsFile file : codeDriverFiles)
						codeDrivers.add(file.getFullPath());
					
					estimateJdbcMaps = new EstimateJdbcMaps(codeDrivers);
					estimateJdbcMaps.getClassFromJars();
				}
				
			}
			else {
				// Without a custom driver, the class map comes from the source dialect, which uses
				// getClassFromJar rather than getClassFromJars.
				estimateJdbcMaps = new EstimateJdbcMaps(transformer.getSourceDialect());
				estimateJdbcMaps.getClassFromJar();
			}
			((BaseEstimater)transformer).setEstimateJdbcMaps(estimateJdbcMaps);
			this.addEstimateCodeItem();
		}
		
		// Sends whatever the SQL and code producers left queued below a full batch, so those items
		// go out even when object estimation is off and the method returns next.
		if(dispatchItems.size() > 0) {
			this.putItems(dispatchItems);
			dispatchItems = new ArrayList<BaseItem>();
		}
		
		if(!config.estimateObject.getValue())
			return;
		
		int selectType = metaData.getSelectObjectType();
		// For TYPE_ALL a pooled source session is borrowed and a copy of the source service is
		// used, both only when they exist. The session is returned in finally, and any error from
		// returning it is swallowed so it cannot hide an error from createItemsFromAll.
		if(selectType == SelectObjectType.TYPE_ALL) {
			Session sourceSession = null;
			IDbService sourceService = null;
			try {
				sourceSession = ((DTSSession)transformer.getMetaData().getSourceSession()) == null ? null : ((DTSSession)transformer.getMetaData().getSourceSession()).borrowSession();
				sourceService = transformer.getSourceService() == null ? null : transformer.getSourceService().copyService();
				this.createItemsFromAll(sourceSession, sourceService);
			}
			finally {
				try {
					if(((DTSSession)transformer.getMetaData().getSourceSession()) != null)
						((DTSSession)transformer.getMetaData().getSourceSession()).returnSession(sourceSession);
				}catch(Exception e){}
				sourceService = null;
			}
		}
		else if(selectType == SelectObjectType.TYPE_IMPORT)
			this.doReadItemFromFile(item -> true);
		else
			this.createItemsFromSelected();
	}
	
	/**
	 * Adds one item of type 48 whose data is the list of source schema names from the metadata's
	 * SCHEMA items. It is created when objects are estimated, or when SQL is estimated from the
	 * database. For example, with estimateObject false, estimateSql true and sqlFromFile true,
	 * nothing is added.
	 */
	private void createDbParamsItem() {
		EstimaterMetaData esMetaData = (EstimaterMetaData)transformer.getMetaData();
		EstimaterConfigMode config = (EstimaterConfigMode)esMetaData.getConfig();
		if(!config.estimateObject.getValue() && (!config.estimateSql.getValue() || config.sqlFromFile.getValue()))
			return;
			
		BaseItem item = new EstimateItem();
		item.setItemType(48);
		List<String> schemaNames = new ArrayList<>();
		List<? extends BaseItem> items = esMetaData.getItems();
		// A null item list gives the item an empty name list rather than skipping it.
		if(items != null) {
			for(BaseItem schemaIem : items) {
				if(schemaIem.getItemType() != ItemType.SCHEMA)
					continue;
				
				schemaNames.add(schemaIem.getSourceSchema());
			}
		}
		item.setData(schemaNames);

		// doDispatchItem only queues the item here; if the queue reaches fillItemBatch it also
		// sends it.
		try {
			this.doDispatchItem(item);
		}catch(Exception e) {
			logInfo(e.getMessage());
		}
	}
	
	//将创建好的创建项分批交给转换器
	@Override
	protected void dispatchItem(List<? extends BaseItem> items) throws Exception {
		this.tryCreateItems();
		
		int batch = 0;
		List<BaseItem> dispatchItems = new ArrayList<>();
		for(int i = 0;i < items.size(); i ++) {
			// On cancel it returns at once, without sending the partial chunk and without clearing
			// items.
			if(this.getTaskStatus() == TaskStatus.CANCELED)
				return;
			
			if(items.get(i).getItemType() == ItemType.SCHEMA && !items.get(i).needCreate()) {
				continue;
			}
			
			dispatchItems.add(items.get(i));
			if(dispatchItems.size() >= fillItemBatch) {
				this.putItems(dispatchItems);
				batch ++;
				dispatchItems = new ArrayList<>();
			}
		}
		// The caller's list is emptied once all of it has been handed out.
		items.clear();
		if(dispatchItems.size() > 0) {
			this.putItems(dispatchItems);
			batch ++;
			dispatchItems = new ArrayList<>();
		}
		
		this.addCreateItemBatch(batch);
	}
	
	/**
	 * Wraps a loaded object in a new EstimateItem whose source schema is the object's schema name.
	 */
	private BaseItem createItem(TransformObject to) {
		EstimateItem item = new EstimateItem();
		item.setSourceSchema(to.getSchemaName());
		item.setSourceObject(to);
		return item;
	}
	
	private boolean doDispatchItem(TransformObject to) {
		return this.doDispatchItem(this.createItem(to));
	}
	
	/**
	 * Queues one item on the shared dispatchItems field and counts it in total, sending the queue
	 * when it reaches fillItemBatch. A fresh list replaces the queue after each send. It returns
	 * false on cancel, or when putItems throws; that exception is kept in createItemThrowable. The
	 * SQL and code processors return this value, so false stops their readers.
	 */
	private boolean doDispatchItem(BaseItem item) {
		if(this.getTaskStatus() == TaskStatus.CANCELED)
			return false;
		
		try {
			dispatchItems.add(item);
			this.total ++;
			
			if(dispatchItems.size() >= fillItemBatch) {
				this.putItems(dispatchItems);
				dispatchItems = new ArrayList<>();
			}
			
			return true;
		}
		catch(Exception e) {
			this.createItemThrowable = e;
			
			return false;
		}
	}
	
	/**
	 * 按策略和过滤条件加载全部对象
	 * @param sourceSession
	 * @param sourceService
	 * @throws Exception
	 */
	private void createItemsFromAll(Session sourceSession, IDbService sourceService) throws Exception {
		BaseMetaData metaData  = this.getPluginer().getMetaData();
		List<TransformObjectFilter> filters = transformer.getMetaData().getFilters();
		List<? extends BaseItem> items = metaData.getItems();
		// Only SCHEMA items are used; each schema goes into the queue itself if it needs creating,
		// and then its objects are loaded per schema strategy.
		for(BaseItem item : items) {
			if(item.getItemType() != ItemType.SCHEMA)
				continue;
			
			if(item.needCreate()){
				dispatchItems.add(item);
				this.total ++;
			}
			
			if(dispatchItems.size() >= fillItemBatch) {
				this.putItems(dispatchItems);
				dispatchItems = new ArrayList<>();
			}
			
			Set<Strategy> strategies = item.getSchObjectStrategys();
			for(Strategy strategy : strategies) {
				// Each object found by the strategy is passed to the callback, which wraps and
				// queues it through doDispatchItem.
				this.getObjectsByStrategy(strategy, sourceSession, sourceService, item.getSourceSchema(), filters, to->doDispatchItem((TransformObject)to));
			}
		}
		// Flushes whatever remains of the schema-level objects before the database-level
		// strategies run.
		if(dispatchItems.size() >= 0) {
			this.putItems(dispatchItems);
			dispatchItems = new ArrayList<>();
		}

		Set<Strategy> dbStrategies = transformer.getMetaData().getTransformDBStrategies();
		// With no database-level strategies, or only TRANSFORM_SCHEMAS (whose schemas were handled
		// above), nothing more is loaded.
		if(dbStrategies.size() == 0 ||
				(dbStrategies.size() == 1 &&
				dbStrategies.contains(Strategy.TRANSFORM_SCHEMAS)))
			return;
		
		for(Strategy strategy : dbStrategies) {
			if(strategy == Strategy.TRANSFORM_SCHEMAS)
				continue;
			
			// Database-level strategies are loaded with a null schema name, so they are not tied
			// to any one schema.
			this.getObjectsByStrategy(strategy, sourceSession, sourceService, null, filters, to->doDispatchItem((TransformObject)to));
		}
		if(dispatchItems.size() >= 0) {
			this.putItems(dispatchItems);
			dispatchItems = new ArrayList<>();
		}
	}
	
	/**
	 * 从选择项中加载对象
	 * @throws Exception 
	 */
	private void createItemsFromSelected() throws Exception {
		BaseMetaData metaData  = this.getPluginer().getMetaData();
		List<? extends BaseItem> items = metaData.getItems();
		
		// total counts every metadata item before dispatchItem runs; it does not drop the SCHEMA
		// items that dispatchItem skips.
		this.total += items.size();
		this.dispatchItem(items);
	}
	
	private void addEstimateSqlItem() {
		Session newSession = null;
		EstimaterMetaData esMetaData = (EstimaterMetaData)transformer.getMetaData();
		EstimaterConfigMode config = (EstimaterConfigMode)esMetaData.getConfig();
		try {
			// Each statistic becomes an EstimateItem: type 47 when its SQL info marks it as slow,
			// type 23 otherwise.
			Function<EstimateStatistic, Boolean> processor = statistic->{
				EstimateItem esItem = new EstimateItem();
				esItem.setEstimateStatistic(statistic);
				
				if(statistic.getSqlInfo() != null && statistic.getSqlInfo().isSlow()) {
					esItem.setItemType(47);
				}
				else
					esItem.setItemType(23);
				
				return this.doDispatchItem(esItem);
			};
			
			// File type 0 reads plain text split by the separator, 1 reads MyBatis mappers and 2
			// reads iBatis sql maps; any other value adds no SQL items.
			if(config.sqlFromFile.getValue()) {
				int fileType = config.sqlFileType.getValue();
				List<String> filePaths = new ArrayList<>();
				for(DtsFile file : config.sqlFilePaths.getValue())
					filePaths.add(file.getFullPath());
				
				String encode = config.encode.getValue();
				String separator = config.separator.getValue();
				
				if(fileType == 0){
					getSqlFromTxt(filePaths, encode, separator, processor);
					return;
				}
				if(fileType == 1) {
					getSqlFromMyBatis(filePaths, encode, separator, processor);
					return;
				}
				if(fileType == 2) {
					getSqlFromIBatis(filePaths, encode, separator, processor);
					return;
				}
				
				return;
			}
			
			// Without files, SQL is read from a borrowed source session: first the regular
			// statements, then slow statements if enabled. Both calls use the same date range and
			// schema list.
			newSession = ((DTSSession)esMetaData.getSourceSession()).borrowSession();
			transformer.getSourceService().getSqls(newSession, config.useQuerySql.getValue(), config.querySql.getValue(), false, config.sqlWhereStartDate.getValue(), config.sqlWhereEndDate.getValue(), config.schemaList.getValue(), processor);
		
			if(config.slowSql.getValue()) {
				transformer.getSourceService().getSqls(newSession, config.useQuerySlowSql.getValue(), config.querySlowSql.getValue(), true, config.sqlWhereStartDate.getValue(), config.sqlWhereEndDate.getValue(), config.schemaList.getValue(), processor);
			}
		}
		catch(Exception e) {
			logWarn(e.getMessage(), "", e);
		}
		finally  {
			if(esMetaData.getSourceSession() != null)
				((DTSSession)esMetaData.getSourceSession()).returnSession(newSession);
		}
	}
	
	private void addEstimateCodeItem() {
		EstimaterMetaData metaData = (EstimaterMetaData)transformer.getMetaData();
		
		try {
			
			// Every code file or archive entry becomes an item of type 24 holding the statistic.
			Function<EstimateStatistic, Boolean> processor = statistic->{
				EstimateItem esItem = new EstimateItem();
				esItem.setEstimateStatistic(statistic);
				esItem.setItemType(24);
				return this.doDispatchItem(esItem);
			};
			
			getCodeTasks(((EstimaterConfigMode)metaData.getConfig()).codeFilePaths.getValue(), processor);
		}
		catch(Exception e) {
			logWarn(e.getMessage(), "", e);
		}
	}
	
	/**
	 * Splits each file into statements at lines whose trimmed text equals the separator, and emits
	 * each non-blank statement once. The sqls list is shared across all files, so a statement
	 * repeated in a later file is skipped. A false result from the processor ends the whole
	 * method, not just the current file.
	 */
	private void getSqlFromTxt(List<String> filePaths, String encode, String separator, Function<EstimateStatistic, Boolean> processor) {
		BufferedReader bufferReader = null;
		List<String> sqls = new ArrayList<>();
		for(String filePath : filePaths) {
			try {
				bufferReader = null;
				// The BOM size found for the encoding is read and discarded before decoding
				// starts, so the first statement does not begin with BOM characters.
				int bomSize = FileUtil.isBomFile(new File(filePath), encode);
				FileInputStream reader = new FileInputStream(new File(filePath));
				try {
					if(bomSize > 0)
						reader.read(new byte[bomSize]);
					
					bufferReader = new BufferedReader(new InputStreamReader(reader, encode));
				}
				catch(IOException e) {
					reader.close();
					throw e;
				}
				String line = null;
				StringBuilder sb = new StringBuilder();
				int sqlSize = 0;//读取的sql总大小
				while((line = bufferReader.readLine()) != null) {
					if(separator.equals(line.trim())) {
						String sql = sb.toString().trim();
						if(StringUtil.isNotEmpty(sql) && !sqls.contains(sql)) {
							sqls.add(sql);
							
							EstimateStatistic statistic = new EstimateStatistic();
							statistic.setSourceSql(sql);
							statistic.setFileName(filePath);
							if(!processor.apply(statistic)) {
								return;
							}
						}
						
						sb.delete(0, sb.length());
						sqlSize = 0;
						continue;
					}
					
					// The size counts only line bytes in the platform default charset, without
					// line separators. Once it passes 20 * 1024 * 1024 = 20971520 bytes, the
					// buffered text is dropped and a big-SQL statistic is emitted that carries the
					// file path in place of SQL text. Counting then restarts from the next line.
					sqlSize += line.getBytes().length;
					if(sqlSize <= 20 * 1024 * 1024) {
						sb.append(line).append(StringUtil.LINE_SEPARATOR);
					}
					else {//如果大于20M就存储文件名
						sb.delete(0, sb.length());
						sqlSize = 0;
						
						EstimateStatistic statistic = new EstimateStatistic();
						statistic.setSourceSql(filePath);
						statistic.setBigSql(true);
						if(!processor.apply(statistic)) {
							return;
						}
					}
				}
				
				// Text after the last separator line still forms a final statement, with the same
				// blank and duplicate checks.
				if(sb.length() > 0 && StringUtil.isNotEmpty(sb.toString().trim()) && !sqls.contains(sb.toString().trim())) {
					sqls.add(sb.toString().trim());
					EstimateStatistic statistic = new EstimateStatistic();
					statistic.setSourceSql(sb.toString().trim());
					statistic.setFileName(filePath);
					if(!processor.apply(statistic)) {
						return;
					}
				}
			}
			catch(Exception e) {
				//读取失败时跳过该文件
			}
			finally {
				MiscUtil.close(bufferReader);
			}
		}
	}
	
	/**
	 * Reads MyBatis mapper files in two passes over one shared Configuration. The first pass
	 * registers every sql fragment under its namespace-qualified id, so that include tags in the
	 * second pass can reach fragments from any listed file. A file that fails in either pass is
	 * logged and skipped.
	 */
	private void getSqlFromMyBatis(List<String> filePaths, String encode, String separator, Function<EstimateStatistic, Boolean> processor) {
		org.apache.ibatis.session.Configuration configuration = new org.apache.ibatis.session.Configuration();
		List<String> sqls = new ArrayList<>();
		for(String file : filePaths) {
			try {
				FileReader mapConfigReader = new FileReader(file);
				// The entity resolver answers every external entity with a bare XML declaration,
				// so a DOCTYPE reference is not fetched and adds nothing to the document.
				XPathParser parser = new XPathParser(mapConfigReader, false, null, new EntityResolver() {
	
			 		     @Override
			 		     public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException {
			 		        return new InputSource(new ByteArrayInputStream("<?xml version=\"1.0\" encoding=\"UTF-8\"?>".getBytes()));
			 		     }
			 		     
				 });
				
				MapperBuilderAssistant assistant = new MapperBuilderAssistant(configuration, "");
				
				XNode mapperNode = parser.evalNode("/mapper");
				String namespace = mapperNode.getStringAttribute("namespace");
				assistant.setCurrentNamespace(namespace == null?"":namespace);
				List<XNode> nodes = parser.evalNodes("/mapper/sql");
				if(nodes != null) {
					for(XNode node : nodes) {
						// Fragments are stored as XNodes keyed by namespace plus id, the key form
						// the include transformer looks up.
						configuration.getSqlFragments().put(assistant.applyCurrentNamespace(node.getStringAttribute("id"), true), node);
					}
				}
			}
			catch(Exception e) {
				e.printStackTrace();
			}
			
		}
		
		for(String file : filePaths) {
			try {
				FileReader mapConfigReader = new FileReader(file);
				
				boolean cancled = false;
				XPathParser parser = new XPathParser(mapConfigReader, false, null, new EntityResolver() {
	
			 		     @Override
			 		     public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException {
			 		        return new InputSource(new ByteArrayInputStream("<?xml version=\"1.0\" encoding=\"UTF-8\"?>".getBytes()));
			 		     }
			 		     
				 });
				
				MapperBuilderAssistant assistant = new MapperBuilderAssistant(configuration, "");
				
				XNode mapperNode = parser.evalNode("/mapper");
				String namespace = mapperNode.getStringAttribute("namespace");
				assistant.setCurrentNamespace(namespace == null?"":namespace);
				
				// Each select, insert, update and delete has its includes inlined first, then its
				// ${...} text rewritten, then it is parsed as a script and rendered with a null
				// parameter object. A statement that fails is logged and skipped.
				List<XNode> sqlNodes = mapperNode.evalNodes("select|insert|update|delete");
				for(XNode node : sqlNodes) {
					try {
						XMLIncludeTransformer includeParser = new XMLIncludeTransformer(configuration, assistant);
						includeParser.applyIncludes(node.getNode());
						this.processMybatisSql(node.getNode());
						XMLScriptBuilder builder = new XMLScriptBuilder(configuration, node);

						SqlSource sqlSource = builder.parseScriptNode();
						String sql = sqlSource.getBoundSql(null).getSql();
						// As in the text reader, blank and repeated statements are dropped across
						// all files. On a false processor result the loop breaks and the method
						// returns.
						if(StringUtil.isNotEmpty(sql) && !sqls.contains(sql)) {
							sqls.add(sql);
							EstimateStatistic statistic = new EstimateStatistic();
							statistic.setSourceSql(sql);
							statistic.setFileName(file);
							if(!processor.apply(statistic)) {
								cancled = true;
								break;
							}
						}
					}
					catch(Exception e) {
						e.printStackTrace();
					}
				}
				if(cancled)
					return;
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Walks the DOM subtree and rewrites each ${name} in text or CDATA as the quoted token "name",
	 * so the rendered SQL keeps the placeholder's name instead of a parameter value. For example,
	 * select * from ${tab} becomes select * from "tab". The pattern matches no braces inside the
	 * placeholder, and replace swaps every copy of a match at once.
	 */
	private void processMybatisSql(Node node) {
		try {
			if(node.getNodeType() == org.w3c.dom.Node.CDATA_SECTION_NODE || node.getNodeType() == org.w3c.dom.Node.TEXT_NODE){
				String data = ((CharacterData)node).getData();
				if(data != null) {
					Pattern p = Pattern.compile("\\$\\{[^\\{^\\}]*\\}");
					Matcher mathcer = p.matcher(data);
					while(mathcer.find()) {
						String gourp = mathcer.group();
						data = data.replace(gourp, new StringBuilder("\"").append(gourp.substring(2, gourp.length() - 1)).append("\"").toString());
					}
				}
				((CharacterData)node).setData(data);
			}
			NodeList children = node.getChildNodes();
			for(int i = 0; i < children.getLength(); i ++) {
				Node child = children.item(i);
				this.processMybatisSql(child);
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The encode and separator arguments are not passed on; the parser reads files with
	 * FileReader.
	 */
	private void getSqlFromIBatis(List<String> filePaths, String encode, String separator, Function<EstimateStatistic, Boolean> processor) {
		IbatisSqlMapParser parser = new IbatisSqlMapParser();
		parser.parser(filePaths, encode, processor);
	}
	
	/**
	 * Extends SqlMapConfigParser to reuse its vars state. vars holds the collected sql includes
	 * and the current namespace, and SqlStatementParser reads that state when it parses
	 * statements.
	 */
	class IbatisSqlMapParser extends SqlMapConfigParser {

		public IbatisSqlMapParser() {
			
		}
		
		/**
		 * Works like the MyBatis reader: the first pass collects sql fragments from every file,
		 * and the second parses and renders each statement. Fragments are stored in
		 * vars.sqlIncludes as DOM nodes. Blank and duplicate statements are dropped across all
		 * files, and a false processor result ends the method.
		 */
		public void parser(List<String> filePaths, String encode, Function<EstimateStatistic, Boolean> processor) {
			try {
				List<String> sqls = new ArrayList<>();
				org.apache.ibatis.session.Configuration configuration = new org.apache.ibatis.session.Configuration();
				for(String file : filePaths) {
					try {
						FileReader mapConfigReader = new FileReader(file);
						XPathParser parser = new XPathParser(mapConfigReader, false, null, new EntityResolver() {
			
					 		     @Override
					 		     public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException {
					 		        return new InputSource(new ByteArrayInputStream("<?xml version=\"1.0\" encoding=\"UTF-8\"?>".getBytes()));
					 		     }
					 		     
						 });
						
						// The MyBatis assistant is used here only to qualify each fragment id with
						// the file's namespace.
						MapperBuilderAssistant assistant = new MapperBuilderAssistant(configuration, "");
						
						XNode mapperNode = parser.evalNode("/sqlMap");
						String namespace = mapperNode.getStringAttribute("namespace");
						assistant.setCurrentNamespace(namespace == null?"":namespace);
						List<XNode> nodes = parser.evalNodes("/sqlMap/sql");
						if(nodes != null) {
							for(XNode node : nodes) {
								vars.sqlIncludes.put(assistant.applyCurrentNamespace(node.getStringAttribute("id"), true), node.getNode());
							}
						}
					}
					catch(Exception e) {
						e.printStackTrace();
					}
					
				}
				
				for(String file : filePaths) {
					try {
						FileReader mapConfigReader = new FileReader(file);
						
						boolean cancled = false;
						XPathParser parser = new XPathParser(mapConfigReader, false, null, new EntityResolver() {
							
				 		     @Override
				 		     public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException {
				 		        return new InputSource(new ByteArrayInputStream("<?xml version=\"1.0\" encoding=\"UTF-8\"?>".getBytes()));
				 		     }
				 		     
						 });
						
						XNode mapperNode = parser.evalNode("/sqlMap");
						String namespace = mapperNode.getStringAttribute("namespace");
						// vars.currentNamespace is set per file before its statements are parsed,
						// so their includes and ids resolve against that file's namespace.
						vars.currentNamespace = namespace == null?"":namespace;
						
						// Besides the four DML tags, iBatis statement and procedure tags are also
						// read.
						List<XNode> sqlNodes = mapperNode.evalNodes("select|insert|update|delete|statement|procedure");
						for(XNode node : sqlNodes) {
							try {
								this.processIbatisSql(node.getNode());
								
								// Each node is parsed as a general statement and rendered with a
								// new RequestScope and a null parameter object.
								MappedStatement statement = new SqlStatementParser(vars).parseGeneralStatement(node.getNode(), new GeneralStatement());
								
								String sql = statement.getSql().getSql(new RequestScope(), null);
								if(StringUtil.isNotEmpty(sql) && !sqls.contains(sql)) {
									EstimateStatistic statistic = new EstimateStatistic();
									statistic.setSourceSql(sql);
									statistic.setFileName(file);
									sqls.add(sql);
									if(!processor.apply(statistic)) {
										cancled = true;
										break;
									}
								}
							}
							catch(Exception e) {
								e.printStackTrace();
							}
						}
						if(cancled) return;;
					}
					catch(Exception e) {
						e.printStackTrace();
					}
				}
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}
		
		private void processIbatisSql(Node node) {
			try {
				if(node.getNodeType() == org.w3c.dom.Node.CDATA_SECTION_NODE || node.getNodeType() == org.w3c.dom.Node.TEXT_NODE){
					String data = ((CharacterData)node).getData();
					if(data != null) {
						// A $...$ span becomes its inner text in double quotes, e.g. $tab$ becomes
						// "tab". A match ends at the next $ and does not cross line breaks, so
						// matching stays within one line.
						Pattern p = Pattern.compile("\\$[^\\$\\r\\n]*\\$");
						Matcher mathcer = p.matcher(data);
						while(mathcer.find()) {
							String gourp = mathcer.group();
							data = data.replace(gourp, new StringBuilder("\"").append(gourp.substring(1, gourp.length() - 1)).append("\"").toString());
						}
					}
					((CharacterData)node).setData(data);
				}
				NodeList children = node.getChildNodes();
				for(int i = 0; i < children.getLength(); i ++) {
					Node child = children.item(i);
					this.processIbatisSql(child);
				}
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 根据指定文件路径获取代码文件（.java/.c/.pc，以及zip包中的同类文件）
	 * @param filePaths
	 * @param processor
	 */
	public void getCodeTasks(List<DtsFile> filePaths, Function<EstimateStatistic, Boolean> processor) {
		for(DtsFile dtsFile : filePaths) {
			String file = dtsFile.getFullPath(); 
			if(file.endsWith(".java") || file.endsWith(".c") || file.endsWith(".pc")) {
				EstimateStatistic statistic = new EstimateStatistic();
				statistic.setFileName(file);
				if(!processor.apply(statistic))
					return;	
			}
			else if(file.endsWith(".zip")) {
				ZipFile zf = null;
				try {
					zf = new ZipFile(new File(file));
					
					Enumeration<? extends ZipEntry> entries = zf.entries();
					while(entries.hasMoreElements()) {
						ZipEntry entry = entries.nextElement();
						String realName = entry.getName();
						if(!entry.isDirectory() && (entry.getName().endsWith(".java") || entry.getName().endsWith(".c") || entry.getName().endsWith(".pc"))) {
							EstimateStatistic statistic = new EstimateStatistic();
							statistic.setFileName(realName);
							statistic.setZipName(file);
							if(!processor.apply(statistic))
								return;	
						}
					}
				}
				catch(Exception e) {
					logWarn(e.getMessage(), "", e);
				}
				finally {
					MiscUtil.close(zf);
				}
			}
			
		}
	}
	
	@Override
	public void taskFailed(Throwable t) {
		// Only delegates to the base class; nothing here adds handling.
		super.taskFailed(t);
	}
}
