/*
 * Plugin entry point for copying DM7 database tables into text files. Both dialects are Dm7Dialect
 * and the source service is Dm7DbService, while the destination has no database service. The split
 * settings from each item's text file are carried over onto the CopyDataTask that this class
 * creates for that item.
 */
package com.norrolix.dts.plugin.dm7.txt.transformer;

import com.norrolix.dts.core.config.IConfiguration;
import com.norrolix.dts.core.dialect.Dialect;
import com.norrolix.dts.core.dialect.DialectAdapter;
import com.norrolix.dts.core.model.Category;
import com.norrolix.dts.core.model.DataSourceType;
import com.norrolix.dts.core.model.PluginId;
import com.norrolix.dts.core.model.StrategyConfig;
import com.norrolix.dts.core.model.TransformItem;
import com.norrolix.dts.core.model.TxtTransformFile;
import com.norrolix.dts.core.service.IDbService;
import com.norrolix.dts.core.service.db.Dm7DbService;
import com.norrolix.dts.plugin.dm7.txt.config.TransformerConfiguration;
import com.norrolix.dts.plugin.dm7.txt.task.CopyDataTask;
import com.norrolix.dts.plugin.support.dialect.Dm7Dialect;
import com.norrolix.dts.plugin.support.task.BaseCopyDataTask;
import com.norrolix.dts.plugin.support.transformer.ToFileTransformer;

import java.util.ArrayList;
import java.util.List;

public class Transformer extends ToFileTransformer {
	private Dialect sourceDialect=new Dm7Dialect();
	private Dialect destDialect=new Dm7Dialect();
	private IDbService sourceService=new Dm7DbService();
	
	/**
	 * The wizard is named by a fully qualified class name string rather than a class reference.
	 */
	private final static String WIZARD_CLASS = "com.norrolix.dts.plugin.dm7.txt.gui.wizard.TransformWizard";
	
	public int getId() {
		return PluginId.DM7_TXT;
	}
	
	public String getWizard() {
		return WIZARD_CLASS;
	}

	protected IConfiguration createConfiguration(){
		return new TransformerConfiguration();
	}

	public Category getCategory() {
		return DM_TO_FILE;
	}

	protected DialectAdapter createDialectAdapter(){
		return new DialectAdapter(this);
	}
	
	public IDbService getSourceService() {
		return this.sourceService;
	}

	/**
	 * The destination is a file, so no database service is returned.
	 */
	public IDbService getDestService() {
		return null;
	}
	public Dialect getSourceDialect() {
		return this.sourceDialect;
	}

	public Dialect getDestDialect() {
		return this.destDialect;
	}
	
	public void setCopyDataTaskProperty(BaseCopyDataTask copyDataTask, TransformItem item, List<StrategyConfig> strategies) {
		super.setCopyDataTaskProperty(copyDataTask, item, strategies);
		// The item's file must be a TxtTransformFile and the task must be a CopyDataTask, as
		// createCopyDataTask builds. Its split flag and size then go onto the task.
		TxtTransformFile transformFile=(TxtTransformFile)item.getTransformFile();
		((CopyDataTask)copyDataTask).setNeedSpilt(transformFile.isSplit());
		((CopyDataTask)copyDataTask).setSpliteSize(transformFile.getSplitSize());
	}
	
	public int getSourceType() {
		return DataSourceType.DM7;
	}
	public int getDestType() {
		return DataSourceType.TXT;
	}
	/**
	 * A new empty list is returned whether or not the destination table exists.
	 */
	public List<StrategyConfig> getTableDefaultTransformStrategies(boolean destTableExist) {
		return new ArrayList<StrategyConfig>();
	}
	
	protected BaseCopyDataTask createCopyDataTask(TransformItem transformItem){
		return new CopyDataTask(this,transformItem);
	}

}
