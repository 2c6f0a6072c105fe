/*
 * Carries a primary-key conflict strategy and the comma-separated conflict columns; copyTo
 * duplicates both into a new instance.
 */
package com.norrolix.dts.core.model;

/**
 * 本表(包含普通分区表和分区)添加时的主键冲突配置类
 * @ClassName:  PkConflictOption   
 */
public class PkConflictOption extends BaseModel implements ICopy {

	private static final long serialVersionUID = 1079933023130639945L;

	/**
	 * 表主键冲突的处理策略 
	 */
	private Strategy strategy;
	
	/**
	 * 目标端主键存在，并且插入时的冲突列，多列逗号分隔
	 */
	private String pkConflictColumns;

	public Strategy getStrategy() {
		return strategy;
	}

	public void setStrategy(Strategy strategy) {
		this.strategy = strategy;
	}

	public String getPkConflictColumns() {
		return pkConflictColumns;
	}

	public void setPkConflictColumns(String pkConflictColumns) {
		this.pkConflictColumns = pkConflictColumns;
	}

	/**
	 * Only strategy and pkConflictColumns are set on the new object, and it shares their
	 * references with this one.
	 */
	@Override
	public PkConflictOption copyTo() {
		PkConflictOption option = new PkConflictOption();
		option.setStrategy(this.strategy);
		option.setPkConflictColumns(this.pkConflictColumns);
		return option;
	}

}
