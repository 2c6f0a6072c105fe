/*
 * Models a partition as a tree, where each node carries a name, a condition string and child
 * partitions of the same type. colne builds a recursive copy of the whole tree.
 */
package com.norrolix.dts.core.model;

import java.util.ArrayList;
import java.util.List;

public class PgPartition extends BasePartition {

	private static final long serialVersionUID = -4834655373044211041L;

	private String partitionName = "";
	private String condition = "";
	private List<PgPartition> partitions = new ArrayList<>();

	public List<PgPartition> getPartitions() {
		return partitions;
	}

	public void setPartitions(List<PgPartition> partitions) {
		this.partitions = partitions;
	}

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

	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}

	/**
	 * Copies this node's fields, then recurses into each child, so a tree with one parent and
	 * three children yields four new objects.
	 */
	public PgPartition colne() {
		PgPartition newPartition = new PgPartition();
		newPartition.setCondition(condition);
		newPartition.setPartColNameList(this.getPartColNameList());
		newPartition.setPartitionName(partitionName);
		newPartition.setPartitionType(this.getPartitionType());
		// When the children are null or empty, the copy keeps its own fresh empty list, so a null
		// list turns into an empty one in the clone.
		if (partitions != null && partitions.size() > 0) {
			List<PgPartition> newPartitions = new ArrayList<>();
			for (PgPartition pgPartition : partitions) {
				newPartitions.add(pgPartition.colne());
			}
			newPartition.setPartitions(newPartitions);
		}
		return newPartition;
	}
}
