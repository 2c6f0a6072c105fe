/*
 * Holds one partition's metadata as a serializable bean: its name, bound value, position, storage
 * and compression settings, and a list of sub-partitions, all read and written through plain
 * accessors.
 */
package com.norrolix.dts.core.model;

import java.util.ArrayList;
import java.util.List;

public class PartitionInfo extends BaseModel {

	private static final long serialVersionUID = 4340624509231877051L;

	private String partitionName = "";
	/**
	 * Set independently of the subpartitions list; no method here keeps this count in agreement
	 * with the list size.
	 */
	private int subPartitionNum; // 这里指代分区下的子分区个数
	private String highValue = "";
	private int partitionPos;
	private StorageOption storageOption;
	private String compress = "NONE";
	/**
	 * Starts as an empty mutable list, but setSubpartitions replaces the reference, so the list
	 * becomes null if null is passed.
	 */
	private List<SubPartitionInfo> subpartitions = new ArrayList<>();

	/**
	 * Upper-cases only when asked and the name is non-null, so a null name comes back as null
	 * either way; the default "" stays "".
	 */
	public String getPartitionName(boolean isUpperCase) {
		if (isUpperCase && partitionName != null) {
			return partitionName.toUpperCase();
		} else {
			return partitionName;
		}
	}

	public void setPartitionName(String partitionName) {
		this.partitionName = partitionName;
	}

	public int getSubPartitionNum() {
		return subPartitionNum;
	}

	public void setSubPartitionNum(int subPartitionNum) {
		this.subPartitionNum = subPartitionNum;
	}

	public String getHighValue() {
		return highValue;
	}

	public void setHighValue(String highValue) {
		this.highValue = highValue;
	}

	public int getPartitionPos() {
		return partitionPos;
	}

	public void setPartitionPos(int partitionPos) {
		this.partitionPos = partitionPos;
	}

	public StorageOption getStorageOption() {
		return storageOption;
	}

	public void setStorageOption(StorageOption storageOption) {
		this.storageOption = storageOption;
	}

	public String getCompress() {
		return compress;
	}

	public void setCompress(String compress) {
		this.compress = compress;
	}

	public List<SubPartitionInfo> getSubpartitions() {
		return subpartitions;
	}

	public void setSubpartitions(List<SubPartitionInfo> subpartitions) {
		this.subpartitions = subpartitions;
	}

}
