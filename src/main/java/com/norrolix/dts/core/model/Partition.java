/*
 * Extends BasePartition with subpartition data: a subpartition type, subpartition column names, an
 * interval, subpartition templates and a list of PartitionInfo entries. getSubPartColNameString
 * passes the subpartition column names, case flag and quote to the inherited
 * doGetColumnNameString.
 */
package com.norrolix.dts.core.model;

import java.util.ArrayList;
import java.util.List;

public class Partition extends BasePartition {

	private static final long serialVersionUID = -2657827163949240181L;

	/**
	 * The type and the lists start empty rather than null, so a fresh Partition can be iterated at
	 * once; the setters store whatever list they are given, including null.
	 */
	private String subpartitionType = "";
	private List<String> subpartColNameList = new ArrayList<String>();

	private String interval;
	private List<SubPartitionInfo> partitionTemplates = new ArrayList<SubPartitionInfo>();
	private List<PartitionInfo> partitions = new ArrayList<PartitionInfo>();

	public String getSubpartitionType() {
		return subpartitionType;
	}

	public void setSubpartitionType(String subpartitionType) {
		this.subpartitionType = subpartitionType;
	}

	public List<String> getSubpartColNameList() {
		return subpartColNameList;
	}

	public void setSubpartColNameList(List<String> subpartColNameList) {
		this.subpartColNameList = subpartColNameList;
	}

	public List<PartitionInfo> getPartitions() {
		return partitions;
	}

	public void setPartitions(List<PartitionInfo> partitions) {
		this.partitions = partitions;
	}

	public String getInterval() {
		return interval;
	}

	public void setInterval(String interval) {
		this.interval = interval;
	}

	public List<SubPartitionInfo> getPartitionTemplates() {
		return partitionTemplates;
	}

	public void setPartitionTemplates(List<SubPartitionInfo> partitionTemplates) {
		this.partitionTemplates = partitionTemplates;
	}

	public String getSubPartColNameString(boolean destObjectToUpperCase, String quote) {
		return doGetColumnNameString(subpartColNameList, destObjectToUpperCase, quote);
	}

}
