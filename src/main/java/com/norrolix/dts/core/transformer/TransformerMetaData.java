/*
 * Supplies the transformer-specific metadata on top of BaseMetaData. createConfigMode installs a
 * TransformerConfigMode, and the typed accessors read and write its fields through a cast. User
 * data type mappings from the strategy config are split into transform and global subsets.
 * Summaries fall back to file descriptions when no session is set, and initTransformTypeAll keeps
 * the object strategy map in line with the strategies the dialect offers.
 */
package com.norrolix.dts.core.transformer;

import com.norrolix.common.persistence.session.Session;
import com.norrolix.dts.core.dialect.DialectAdapter;
import com.norrolix.dts.core.model.BaseConfigMode;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.DataTypeMapping;
import com.norrolix.dts.core.model.GlobalStrategyConfigs;
import com.norrolix.dts.core.model.ItemType;
import com.norrolix.dts.core.model.Strategy;
import com.norrolix.dts.core.model.TransformFile;
import com.norrolix.dts.core.model.TransformItem;
import com.norrolix.dts.core.model.TransformMode;
import com.norrolix.dts.core.model.TransformerConfigMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TransformerMetaData extends BaseMetaData {


	public TransformerMetaData(ITransformer transformer) {
		super(transformer);
	}
	
	@Override
	protected BaseConfigMode createConfigMode() {
		return new TransformerConfigMode();
	}
	/**
	 * Every accessor below casts config to TransformerConfigMode, which createConfigMode provides.
	 * A different config type would raise ClassCastException.
	 */
	public TransformMode getTransformMode() {
		return ((TransformerConfigMode)config).getTransformMode();
	}
	public void setTransformMode(TransformMode transformMode) {
		((TransformerConfigMode)config).setTransformMode(transformMode);
	}
	public String[] getQuerySQLs() {
		return ((TransformerConfigMode)config).getQuerySQLs();
	}
	public void setQuerySQLs(String[] querySQLs) {
		((TransformerConfigMode)config).setQuerySQLs(querySQLs);
	}
	public String getQueryText() {
		return ((TransformerConfigMode)config).getQueryText();
	}
	public void setQueryText(String queryText) {
		((TransformerConfigMode)config).setQueryText(queryText);
	}
	public TransformFile[] getSourceFiles() {
		return ((TransformerConfigMode)config).getSourceFiles();
	}
	public void setSourceFiles(TransformFile[] transformFiles) {
		((TransformerConfigMode)config).setSourceFiles(transformFiles);
	}
	public TransformFile getDestFile() {
		return ((TransformerConfigMode)config).getDestFile();
	}
	public void setDestFile(TransformFile transformFile) {
		((TransformerConfigMode)config).setDestFile(transformFile);
	}
	public TransformItem[] getTransformItems() {
		// Returns null when there are no items, otherwise a new array copied from the list. A
		// non-TransformItem element would raise ArrayStoreException.
		return getItems()==null?null:getItems().toArray(new TransformItem[0]);
	}
	
	/**
	 * Returns null when no mappings are configured. Otherwise it returns a new list, possibly
	 * empty, that keeps only the mappings that are both TYPE_USER and SUBTYPE_TRANSFORM, in their
	 * original order.
	 */
	public List<DataTypeMapping> getTransformDataTypeMappings(){
		List<DataTypeMapping> mappings= config.getStrategyConfig(GlobalStrategyConfigs.dataTypeMappings);
		if(mappings==null){
			return null;
		}
		List<DataTypeMapping> transformDataTypeMappings= new ArrayList<DataTypeMapping>();
		for (DataTypeMapping dataTypeMapping: mappings) {
			if(dataTypeMapping.getType()==DataTypeMapping.TYPE_USER&&dataTypeMapping.getSubType()==DataTypeMapping.SUBTYPE_TRANSFORM){
				transformDataTypeMappings.add(dataTypeMapping);
			}
		}
		return transformDataTypeMappings;
	}
		
	/**
	 * Same filtering as the transform variant, but it keeps SUBTYPE_GLOBAL user mappings.
	 */
	public List<DataTypeMapping> getGlobalDataTypeMappings(){
		List<DataTypeMapping> mappings= config.getStrategyConfig(GlobalStrategyConfigs.dataTypeMappings);
		if(mappings==null){
			return null;
		}
		List<DataTypeMapping> globalDataTypeMappings= new ArrayList<DataTypeMapping>();
		for (DataTypeMapping dataTypeMapping:mappings) {
			if(dataTypeMapping.getType()==DataTypeMapping.TYPE_USER&&dataTypeMapping.getSubType()==DataTypeMapping.SUBTYPE_GLOBAL){
				globalDataTypeMappings.add(dataTypeMapping);
			}
		}
		return globalDataTypeMappings;
	}

	@Override
	public String getSourceSumary() {
		// With a source session the base summary is used. Otherwise the source files are
		// described, with true marking the source side and no item given.
		if(sourceSession!=null){
			return super.getSourceSumary();
		}else{
			return getFileSummary(true, (BaseItem) null, getSourceFiles());
		}
	}
	@Override
	public String getDestSumary() {
		// The destination counterpart describes the single destination file when no session is
		// set.
		if(destSession!=null){
			return super.getDestSumary();
		}else{
			return getFileSummary(false, (BaseItem) null, getDestFile());
		}
	}

	/**
	 * 初始化对象类型配置，使其与当前可用的对象策略一致
	 */
	public void initTransformTypeAll(DialectAdapter dialectAdapter){
		// First removes entries whose strategy is no longer available, then ensures every
		// available strategy has an entry. A map created here is stored on the config, so later
		// changes land in the config itself.
		Set<Strategy> strategies = getAllOjectStrategys(dialectAdapter);
		Map<Strategy,TransformItem> objStrategyMap = ((TransformerConfigMode) config).getObjStrategyMap();
		if(objStrategyMap == null) {
			objStrategyMap = new HashMap<Strategy,TransformItem>();
			((TransformerConfigMode) config).setObjStrategyMap(objStrategyMap);
		}
		//如果对象类型配置中的对象不在strategies中，则删除该对象
		Iterator<Strategy> keyIterator = objStrategyMap.keySet().iterator();
		// Removing through the iterator avoids ConcurrentModificationException while walking the
		// key set.
		while(keyIterator.hasNext()) {
			Strategy strategy = keyIterator.next();
			if (!strategies.contains(strategy)) {
				keyIterator.remove();
				objStrategyMap.remove(strategy);
			}
		}
		// 未设置对象配置的对象全部都设置
		for (Strategy strategy : strategies) {
			// Strategies already mapped to a non-null item keep it. Missing ones, and ones mapped
			// to null, end up present with a null value.
			if(objStrategyMap.get(strategy)!=null) {
				continue;
			}
			int [] values = ItemType.getItemType(strategy);
			for (int i= 0 ; i< values.length;i++) {
				objStrategyMap.put(strategy, null);
			}
		}
	}
	
	
	@Override
	public void setSourceSession(Session sourceSession){
		super.setSourceSession(sourceSession);
	}
	@Override
	public void setDestSession(Session destSession){
		super.setDestSession(destSession);
	}
	
	
}
