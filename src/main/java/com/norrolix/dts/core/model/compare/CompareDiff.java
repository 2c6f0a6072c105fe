/*
 * Record of one comparison result. It carries a diff type code, the source and destination
 * CompareObject, the CompareDataConfig and strategy set in effect, and the index of the task that
 * produced it. CompareDiffFilter reads its type, both details and the task index.
 */
package com.norrolix.dts.core.model.compare;

import com.norrolix.dts.core.model.BaseLogData;
import com.norrolix.dts.core.model.Strategy;

import java.util.Set;

public class CompareDiff extends BaseLogData {

	private static final long serialVersionUID = -9005511767473191335L;

	/**
	 * Starts as DIFF_TYPE_SAME (3); setType stores any int, while the five codes run from 0 to 4.
	 */
	private int type = DIFF_TYPE_SAME;

	/** 只有源有 */
	public static final int DIFF_TYPE_LEFT = 0;

	/** 源和目标都有且不同 */
	public static final int DIFF_TYPE_DIFF = 1;

	/** 只有目标有 */
	public static final int DIFF_TYPE_RIGHT = 2;

	/** 源和目标都有且相同 */
	public static final int DIFF_TYPE_SAME = 3;

	/** 未知 */
	public static final int DIFF_TYPE_UNKNOWN = 4;

	/**
	 * 来源
	 */
	private CompareObject sourceDetail;

	private CompareObject destDetail;

	private CompareDataConfig dataConfig;

	private Set<Strategy> strategies;

	/**
	 * Matched against CompareDiffFilter's taskId, where a taskId of -1 means any task.
	 */
	private int taskIndex;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public CompareObject getSourceDetail() {
		return sourceDetail;
	}

	public void setSourceDetail(CompareObject sourceDetail) {
		this.sourceDetail = sourceDetail;
	}

	public CompareObject getDestDetail() {
		return destDetail;
	}

	public void setDestDetail(CompareObject destDetail) {
		this.destDetail = destDetail;
	}

	public CompareDataConfig getDataConfig() {
		return dataConfig;
	}

	public void setDataConfig(CompareDataConfig dataConfig) {
		this.dataConfig = dataConfig;
	}

	public Set<Strategy> getStrategies() {
		return strategies;
	}

	public void setStrategies(Set<Strategy> strategies) {
		this.strategies = strategies;
	}

	public int getTaskIndex() {
		return taskIndex;
	}

	public void setTaskIndex(int taskIndex) {
		this.taskIndex = taskIndex;
	}

}
