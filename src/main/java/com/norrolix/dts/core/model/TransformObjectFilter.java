/*
 * Holds the criteria for filtering transfer objects: a name filter, object type, table type, LOB
 * setting, row-count and used-size comparisons (the latter with a unit), and a selected-only flag.
 * Numeric values use -1 to mean unset. filterType defaults to FILTER_TYPE_MATCH. isUnFilterd
 * reports whether none of the criteria is active.
 */
package com.norrolix.dts.core.model;

import com.norrolix.common.cutil.CStringUtil;

public class TransformObjectFilter extends BaseFilter {
	private static final long serialVersionUID = 414016220051880536L;
	private String nameFilter;
	private String tableType;
	private String tableLob;
	private String rowNumRopt;
	/**
	 * -1 marks the row-count value as unset, which isUnFilterd treats as no row-count criterion.
	 */
	private long optRowNum = -1;
	private String usedRopt;
	private String usedUnit;
	/**
	 * -1 marks the used-size value as unset, with the same effect in isUnFilterd.
	 */
	private long optUsed = -1;
	/**
	 * -1 means no object type is chosen.
	 */
	private int objType = -1;
	public static final int FILTER_TYPE_MATCH = 1;
	public static final int FILTER_TYPE_EQUAL = 2;

	private int filterType = FILTER_TYPE_MATCH;
	private boolean onlySelected;

	public String getNameFilter() {
		return nameFilter;
	}

	public void setNameFilter(String nameFilter) {
		this.nameFilter = nameFilter;
	}

	public String getTableType() {
		return tableType;
	}

	public void setTableType(String tableType) {
		this.tableType = tableType;
	}

	public String getTableLob() {
		return tableLob;
	}

	public void setTableLob(String tableLob) {
		this.tableLob = tableLob;
	}

	public String getRowNumRopt() {
		return rowNumRopt;
	}

	public void setRowNumRopt(String rowNumRopt) {
		this.rowNumRopt = rowNumRopt;
	}

	public long getOptRowNum() {
		return optRowNum;
	}

	public void setOptRowNum(long optRowNum) {
		this.optRowNum = optRowNum;
	}

	public String getUsedRopt() {
		return usedRopt;
	}

	public void setUsedRopt(String usedRopt) {
		this.usedRopt = usedRopt;
	}

	public String getUsedUnit() {
		return usedUnit;
	}

	public void setUsedUnit(String usedUnit) {
		this.usedUnit = usedUnit;
	}

	public long getOptUsed() {
		return optUsed;
	}

	public void setOptUsed(long optUsed) {
		this.optUsed = optUsed;
	}

	public int getObjType() {
		return objType;
	}

	public void setObjType(int objType) {
		this.objType = objType;
	}

	/**
	 * True only when every criterion is unset. A comparison counts as unset if either its operator
	 * string is empty or its value is -1, so a rowNumRopt with optRowNum still -1 leaves the
	 * filter inactive. Setting onlySelected alone makes this false.
	 */
	@Override
	public boolean isUnFilterd() {
		if (CStringUtil.isEmpty(this.nameFilter) && this.objType == -1
				&& CStringUtil.isEmpty(this.tableType)
				&& CStringUtil.isEmpty(this.tableLob)
				&& (CStringUtil.isEmpty(this.rowNumRopt) || this.optRowNum == -1)
				&& (CStringUtil.isEmpty(this.usedRopt) || this.optUsed == -1)
				&& !this.onlySelected) {
			return true;
		}
		return false;
	}

	public int getFilterType() {
		return filterType;
	}

	public void setFilterType(int filterType) {
		this.filterType = filterType;
	}

	public boolean isOnlySelected() {
		return onlySelected;
	}

	public void setOnlySelected(boolean onlySelected) {
		this.onlySelected = onlySelected;
	}
}
