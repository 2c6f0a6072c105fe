/*
 * Holds a partition type and a list of partition column names, and renders the names as one
 * comma-separated, quoted string that can be upper-cased. copyTo builds a new BasePartition with
 * the same type and a new list holding the same name strings.
 */
package com.norrolix.dts.core.model;

import java.util.ArrayList;
import java.util.List;

public class BasePartition extends StrategyOptionConfig  {

	private static final long serialVersionUID = 282085423103975226L;

	private String partitionType = "";

	private List<String> partColNameList = new ArrayList<String>();

	public String getPartitionType() {
		return partitionType;
	}

	public void setPartitionType(String partitionType) {
		this.partitionType = partitionType;
	}

	public List<String> getPartColNameList() {
		return partColNameList;
	}

	public void setPartColNameList(List<String> partColNameList) {
		this.partColNameList = partColNameList;
	}

	public String getColumnNameString(boolean destObjectToUpperCase, String quote) {
		return getColumnNameString(partColNameList, destObjectToUpperCase, quote);
	}

	public String getColumnNameString(List<String> partColNameList, boolean destObjectToUpperCase, String quote) {
		return doGetColumnNameString(partColNameList, destObjectToUpperCase, quote);
	}

	/**
	 * Returns "" for a null or empty list. Each name is upper-cased first if asked, then wrapped
	 * in quote unless it already starts and ends with it. For example, [a, "b"] with quote " and
	 * upper-casing gives "A","B".
	 */
	protected String doGetColumnNameString(List<String> columnNameList, boolean destObjectToUpperCase, String quote) {
		if (columnNameList == null || columnNameList.size() == 0) {
			return "";
		}
		StringBuilder columnNames = new StringBuilder();
		for (String columnName : columnNameList) {
			if (destObjectToUpperCase) {
				columnName = columnName.toUpperCase();
			}
			if (columnName.startsWith(quote) && columnName.endsWith(quote)) {
				columnNames.append(columnName).append(",");
			} else {
				columnNames.append(quote).append(columnName).append(quote).append(",");
			}
		}
		// Drops the trailing comma added after the last name.
		columnNames.deleteCharAt(columnNames.length() - 1);
		return columnNames.toString();
	}

	@Override
	public StrategyOptionConfig copyTo() {
		BasePartition partition = new BasePartition();
		partition.setPartitionType(this.partitionType);
		// A null list is not copied, so the copy keeps its own default empty list.
		if (this.partColNameList != null) {
			List<String> newPartColNameList = new ArrayList<String>();
			for (String partColName : this.partColNameList) {
				newPartColNameList.add(partColName);
			}
			partition.setPartColNameList(newPartColNameList);
		}
		return partition;
	}
}
