package com.norrolix.common.task;

/**
 * State of a task. The ordinals are stored in task files and summaries, so the order of the
 * constants must never change: WAITING 0, RUNNING 1, FINISHED 2, CANCELED 3, CANCELING 4, ERROR 5.
 */
public enum TaskStatus {
	/** 等待执行 */
	WAITING,
	/** 正在执行 */
	RUNNING,
	/** 执行完成 */
	FINISHED,
	/** 已取消 */
	CANCELED,
	/** 取消已请求，尚未报告 */
	CANCELING,
	/** 执行出错 */
	ERROR;

	/**
	 * Rebuilds a status from a stored ordinal. An index outside the known range gives null.
	 */
	public static TaskStatus newByIndex(int index) {
		TaskStatus[] values = values();
		if (index < 0 || index >= values.length) {
			return null;
		}
		return values[index];
	}

	/**
	 * FINISHED, CANCELED and ERROR are final: a task in one of them will not change by itself.
	 */
	public boolean isEnded() {
		return this == FINISHED || this == CANCELED || this == ERROR;
	}
}
