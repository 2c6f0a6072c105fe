package com.norrolix.dts.core.model.compare;

import com.norrolix.dts.core.model.BaseModel;

/**
 * 记录对比值的内容
 * 
 * CompareRow
 * 
 */
public class CompareRow extends BaseModel {

	private static final long serialVersionUID = -3640400099638078623L;
	
	/**
	 * 两边一致
	 */
	public static final int COMPARATOR_RESULT_EQUAL = 1;
	/**
	 * 值不匹配
	 */
	public static final int COMPARATOR_RESULT_NOTEQUAL = 2;
	
	private CompareValueDetail sourceComparatorValue;
	/**
	 * Defaults to equal, so a row whose result is never set reports as matching. Only 1 (equal)
	 * and 2 (not equal) are defined here.
	 */
	private int comparatorResult = COMPARATOR_RESULT_EQUAL;
	private CompareValueDetail destComparatorValue;
	
	/**
	 * @return the sourceComparatorValue
	 */
	public CompareValueDetail getSourceComparatorValue() {
		return sourceComparatorValue;
	}
	/**
	 * @param sourceComparatorValue the sourceComparatorValue to set
	 */
	public void setSourceComparatorValue(CompareValueDetail sourceComparatorValue) {
		this.sourceComparatorValue = sourceComparatorValue;
	}
	/**
	 * @return the comparatorResult
	 */
	public int getComparatorResult() {
		return comparatorResult;
	}
	/**
	 * @param comparatorResult the comparatorResult to set
	 */
	public void setComparatorResult(int comparatorResult) {
		this.comparatorResult = comparatorResult;
	}
	/**
	 * @return the destComparatorValue
	 */
	public CompareValueDetail getDestComparatorValue() {
		return destComparatorValue;
	}
	/**
	 * @param destComparatorValue the destComparatorValue to set
	 */
	public void setDestComparatorValue(CompareValueDetail destComparatorValue) {
		this.destComparatorValue = destComparatorValue;
	}
	
	
	
}
