/*
 * Plugin transformer that exports a DM7 source database into an XML file. It supplies DM7
 * dialects, a DM7 source service, no destination service, and its own configuration, dialect
 * adapter and analysis task. createTasks maps each selected item to the tasks that write it: a
 * NONE item yields the tasks that open and close the file, and object items yield one
 * element-writing task each, with tables and queries optionally followed by a data copy. These
 * tasks share the XML writer held on the destination file, and destroy closes that writer if one
 * is present.
 */
package com.norrolix.dts.plugin.dm7.xml.transformer;

import com.norrolix.common.task.ITask;
import com.norrolix.common.xml.XMLStreamWriter;
import com.norrolix.dts.core.config.IConfiguration;
import com.norrolix.dts.core.dialect.Dialect;
import com.norrolix.dts.core.dialect.DialectAdapter;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.Category;
import com.norrolix.dts.core.model.DataSourceType;
import com.norrolix.dts.core.model.ItemType;
import com.norrolix.dts.core.model.ObjectStrategyConfigs;
import com.norrolix.dts.core.model.PluginId;
import com.norrolix.dts.core.model.Strategy;
import com.norrolix.dts.core.model.StrategyConfig;
import com.norrolix.dts.core.model.TransformFile;
import com.norrolix.dts.core.model.TransformItem;
import com.norrolix.dts.core.service.IDbService;
import com.norrolix.dts.core.service.db.Dm7DbService;
import com.norrolix.dts.core.transformer.BaseExecutor;
import com.norrolix.dts.core.transformer.TransformerMetaData;
import com.norrolix.dts.plugin.dm7.dm7.dialect.Dm7Dm7DialectAdapter;
import com.norrolix.dts.plugin.dm7.xml.config.TransformerConfiguration;
import com.norrolix.dts.plugin.dm7.xml.task.AnalyzeTransformTask;
import com.norrolix.dts.plugin.dm7.xml.task.BaseXMLTask;
import com.norrolix.dts.plugin.dm7.xml.task.CopyDataTask;
import com.norrolix.dts.plugin.dm7.xml.task.CreateClassTask;
import com.norrolix.dts.plugin.dm7.xml.task.CreateContextTask;
import com.norrolix.dts.plugin.dm7.xml.task.CreateDirectoryTask;
import com.norrolix.dts.plugin.dm7.xml.task.CreateFunctionTask;
import com.norrolix.dts.plugin.dm7.xml.task.CreatePackageTask;
import com.norrolix.dts.plugin.dm7.xml.task.CreateProcedureTask;
import com.norrolix.dts.plugin.dm7.xml.task.CreateSchemaTask;
import com.norrolix.dts.plugin.dm7.xml.task.CreateSequenceTask;
import com.norrolix.dts.plugin.dm7.xml.task.CreateSynonymTask;
import com.norrolix.dts.plugin.dm7.xml.task.CreateTableTask;
import com.norrolix.dts.plugin.dm7.xml.task.CreateTriggerTask;
import com.norrolix.dts.plugin.dm7.xml.task.CreateTypeTask;
import com.norrolix.dts.plugin.dm7.xml.task.CreateViewTask;
import com.norrolix.dts.plugin.dm7.xml.task.CreateXMLTask;
import com.norrolix.dts.plugin.dm7.xml.task.SaveXMLTask;
import com.norrolix.dts.plugin.support.dialect.Dm7Dialect;
import com.norrolix.dts.plugin.support.task.BaseAnalyzeTransformTask;
import com.norrolix.dts.plugin.support.task.BaseCopyDataTask;
import com.norrolix.dts.plugin.support.transformer.ToFileTransformer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * DM7导出到XML文件的转化器,负责导出对象定义及数据<br>
 */
public class Transformer extends ToFileTransformer {
	
	private static final String WIZARD_CLASS = "com.norrolix.dts.plugin.dm7.xml.gui.wizard.TransformWizard";
	/** 转化源 */
	private Dialect sourceDialect = new Dm7Dialect();
	/** 转化目标 */
	private Dialect destDialect = new Dm7Dialect();
	
	private IDbService sourceService = new Dm7DbService();
	
	private Map<Integer,Integer> itemCountMap = new HashMap<Integer,Integer>();
	
	public Transformer() {
		super();
	}
	
	public int getId() {
		return PluginId.DM7_XML;
	}
	
	public BaseExecutor createExecutor(){
		// Clears itemCountMap before delegating, so each new executor starts with an empty map.
		this.itemCountMap.clear();
		return super.createExecutor();
	}
	
	public String getWizard(){
		return WIZARD_CLASS;
	}
	
	@Override
	protected IConfiguration createConfiguration() {
		return new TransformerConfiguration();
	}

	@Override
	public Category getCategory() {
		return DM_TO_FILE;
	}

	@Override
	protected DialectAdapter createDialectAdapter() {
		return new Dm7Dm7DialectAdapter(this);
	}
	
	@Override
	public IDbService getSourceService() {
		return sourceService;
	}
	
	@Override
	public IDbService getDestService() {
		// The destination is a file rather than a database, so there is no destination service and
		// callers get null.
		return null;
	}

	@Override
	public Dialect getSourceDialect() {
		return this.sourceDialect;
	}

	@Override
	public Dialect getDestDialect() {
		return this.destDialect;
	}
	
	@Override
	public List<ITask> createTasks(BaseItem item) {
		List<ITask> tasks = new ArrayList<ITask>();
		if(item == null) return tasks;
		if(item.getItemType() == ItemType.QUERY || item.getItemType() == ItemType.TABLE){
			BaseXMLTask xmlTask = new CreateTableTask(this,item);
			tasks.add(xmlTask);
			// The data copy is added only when the item carries a copyDataOption strategy, and it
			// sits after CreateTableTask in the list. With the defaults from
			// getTableDefaultTransformStrategies, copyDataOption is INSERT_ROW, so such a table
			// gets both tasks.
			if(item.getStrategy(ObjectStrategyConfigs.copyDataOption)!=null){
				CopyDataTask copyDataTask = new CopyDataTask(this, item);
				// The cast requires a TransformItem here. Item-level flags then decide whether
				// rows and LOBs go to separate files and whether row numbers are shown.
				setCopyDataTaskProperty(copyDataTask, (TransformItem)item, item.getStrategys());
				copyDataTask.setSaveInSeperateFile(item.contain(ObjectStrategyConfigs.dataInSeperateFile));
				copyDataTask.setSaveLobInSeperateFile(item.contain(ObjectStrategyConfigs.lobInSeperateFile));
				copyDataTask.setShowNum(item.contain(ObjectStrategyConfigs.displayRow));
				tasks.add(copyDataTask);
				
			}
		}
		
		// The NONE item carries file-level strategies: createFile adds the task that opens the
		// document, and saveFile adds the one that ends and closes it.
		if(item.getItemType()==ItemType.NONE){
			if(item.contain(ObjectStrategyConfigs.createFile)){
				tasks.add(new CreateXMLTask(this));
			}
			if(item.contain(ObjectStrategyConfigs.saveFile)){
				tasks.add(new SaveXMLTask(this));
			}
		}
		
		if(item.getItemType()==ItemType.DIRECTORY){
			CreateDirectoryTask xmlTask = new CreateDirectoryTask(this,item);
			tasks.add(xmlTask);
		}
		
		if(item.getItemType() == ItemType.CONTEXT){
			CreateContextTask xmlTask = new CreateContextTask(this,item);
			tasks.add(xmlTask);
		}
		
		if(item.getItemType() == ItemType.SCHEMA){
			BaseXMLTask xmlTask = new CreateSchemaTask(this,item);
			tasks.add(xmlTask);
		}
		
		BaseXMLTask xmlTask = null;
		
		if(item.getItemType()==ItemType.VIEW){
			xmlTask = new CreateViewTask(this,item);
			tasks.add(xmlTask);
		}
		
		if(item.getItemType()==ItemType.SEQUENCE){
			xmlTask = new CreateSequenceTask(this,item);
			tasks.add(xmlTask);
		}
		
		if(item.getItemType()==ItemType.PROCEDURE){
			// Unlike the other branches, the procedure task takes a TransformItem, so the cast
			// fails for any other BaseItem of this type.
			xmlTask = new CreateProcedureTask(this,(TransformItem)item);
			tasks.add(xmlTask);
		}
		
		if(item.getItemType()==ItemType.FUNCTION){
			xmlTask = new CreateFunctionTask(this,item);
			tasks.add(xmlTask);
		}
		if(item.getItemType()==ItemType.PACKAGE){
			xmlTask = new CreatePackageTask(this,item);
			tasks.add(xmlTask);
		}
		
		if(item.getItemType()==ItemType.CLASS){
			xmlTask = new CreateClassTask(this,item);
			tasks.add(xmlTask);
		}
		
		if(item.getItemType() == ItemType.TYPE){
			xmlTask = new CreateTypeTask(this,item);
			tasks.add(xmlTask);
		}
		
		// Private and public synonyms are both handled by one task type.
		if(item.getItemType() == ItemType.SYNONYM_PRIVATE || item.getItemType() == ItemType.SYNONYM_PUBLIC){
			xmlTask = new CreateSynonymTask(this,item);
			tasks.add(xmlTask);
		}
		
		if(item.getItemType() == ItemType.TRIGGER){
			xmlTask = new CreateTriggerTask(this,item);
			tasks.add(xmlTask);
		}
		
		return tasks;
	}
	
	@Override
	public void destroy() {
		super.destroy();
		this.itemCountMap.clear();
		TransformFile file = ((TransformerMetaData)this.getMetaData()).getDestFile();
		if(file!=null){
			XMLStreamWriter xmlStreamWriter = (XMLStreamWriter)file.getDocument();
			if(xmlStreamWriter!=null){
				xmlStreamWriter.close();
			}
		}
	}

	@Override
	protected BaseAnalyzeTransformTask createAnalyTask(BaseItem item,BaseExecutor executor) {
		return new AnalyzeTransformTask(this,executor);
	}

	@Override
	public int getSourceType() {
		return DataSourceType.DM7;
	}

	@Override
	public int getDestType() {
		return DataSourceType.XML;
	}

	@Override
	public List<StrategyConfig> getTableDefaultTransformStrategies(boolean destTableExist) {
		List<StrategyConfig> strategies = new ArrayList<StrategyConfig>();
		strategies.add(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.create,Boolean.valueOf(true)));
		strategies.add(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.pk,Boolean.valueOf(true)));
		strategies.add(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.copyDataOption,Strategy.INSERT_ROW));
		strategies.add(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.identityInsert,Boolean.valueOf(true)));
		strategies.add(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.fk,Boolean.valueOf(true)));
		strategies.add(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.ck,Boolean.valueOf(true)));
		strategies.add(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.uk,Boolean.valueOf(true)));
		strategies.add(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.index,Boolean.valueOf(true)));
		strategies.add(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.fkKeepSchema,Boolean.valueOf(true)));
		strategies.add(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.keepColumnSchema,Boolean.valueOf(true)));
		
		return strategies;
	}

	@Override
	protected BaseCopyDataTask createCopyDataTask(TransformItem transformItem) {
		return new CopyDataTask(this,transformItem);
	}
}
