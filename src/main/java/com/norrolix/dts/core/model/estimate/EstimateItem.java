/*
 * An evaluation item that extends BaseItem with statistics for a SQL statement or code file and
 * with details of the source table. getSourceObjectName picks its text by item type, and copying
 * reproduces both extra fields through their own copyTo.
 */
package com.norrolix.dts.core.model.estimate;

import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.ICopy;
import com.norrolix.dts.core.model.ItemType;

public class EstimateItem extends BaseItem{
    
    private static final long serialVersionUID = 4951866394255081808L;

    /**未知的兼容率 **/
    public static final int  COMPATIBLE_UNKNOW = 10;
    
    /**完全兼容**/
    public static final int COMPATIBLE_TOTAL = 11;
    
    /**自动转换后兼容**/
    public static final int COMPATIBLE_AFTER_TRANSFORM = 12;
    
    /**不兼容**/
    public static final int COMPATIBLE_NOT = 13;
    
	/***文件or SQL 数据，非节点待传数据*/
	private EstimateStatistic estimateStatistic;

	/** 源端表的详细信息**/
	private TableInfo tableInfo;
	
	

	public EstimateStatistic getEstimateStatistic() {
		return estimateStatistic;
	}

	public void setEstimateStatistic(EstimateStatistic estimateStatistic) {
		this.estimateStatistic = estimateStatistic;
	}
	

	/**
	 * The statistic must be set for SQL, SLOW_SQL and CODE items, because it is dereferenced
	 * without a null check. Every other item type falls back to the base implementation.
	 */
	@Override
	public String getSourceObjectName() {
		// 23、47 类型取源SQL，24 类型取文件名
		if(getItemType() == ItemType.SQL || getItemType() == ItemType.SLOW_SQL){
			return estimateStatistic.getSourceSql();
		}else if(getItemType() == ItemType.CODE){
			return estimateStatistic.getFileName();
		}else{
			return super.getSourceObjectName();
		}
	}

	public TableInfo getTableInfo() {
		return tableInfo;
	}

	public void setTableInfo(TableInfo tableInfo) {
		this.tableInfo = tableInfo;
	}

	@Override
	public ICopy copyTo() {
		// copyProperty is given a new EstimateItem, so the casts to EstimateItem inside it
		// succeed.
		EstimateItem estimateItem = new EstimateItem();
		copyProperty(estimateItem);
		return estimateItem;
	}
	
	@Override
	protected void copyProperty(BaseItem item) {
		// The base class properties are copied first, then the two fields this class adds.
		super.copyProperty(item);
		// Fields that are null stay unset on the copy, and fields that are not null get separate
		// copies rather than shared references.
		if(estimateStatistic != null) {
			((EstimateItem)item).setEstimateStatistic(estimateStatistic.copyTo());
		}  
		
		if(tableInfo != null) {
			((EstimateItem)item).setTableInfo(tableInfo.copyTo());
		}
	}
}
