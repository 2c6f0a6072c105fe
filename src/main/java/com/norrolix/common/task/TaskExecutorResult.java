/*
 * Holds the progress of one execution as plain serializable values, read and written through
 * getters and setters. refreshResult overwrites every field with those of another result, so code
 * holding this instance sees the new state without swapping references. A null source leaves the
 * values untouched. The class keeps no rules between its fields: each setter stores what it is
 * given.
 */
package com.norrolix.common.task;

import java.io.Serializable;

/**
 * Serializable progress of one execution: the task counts, the start and end time as text, the
 * elapsed milliseconds and whether the execution has finished and succeeded.
 */
public class TaskExecutorResult implements Serializable {

	/**
	 * Instances serialized under one value of this constant cannot be read back once it changes.
	 */
	private static final long serialVersionUID = -3275036842261957130L;

	private String id;
	private String executeId;
	private int taskCount;
	private int finishedCount;
	private int failedCount;
	private int canceledCount;
	private String startTime;
	private String endTime;
	private long totalTime;
	private boolean start;
	private boolean finished;
	private boolean successful;

	/**
	 * Takes over every value of another result, keeping this instance for its holders.
	 */
	public void refreshResult(TaskExecutorResult result) {
		// A null source is ignored, so the current values stay as they are.
		if (result == null) {
			return;
		}
		// Each field is copied one by one, so a field added to the class must also be copied here,
		// or refreshing leaves it at its old value.
		id = result.id;
		executeId = result.executeId;
		taskCount = result.taskCount;
		finishedCount = result.finishedCount;
		failedCount = result.failedCount;
		canceledCount = result.canceledCount;
		startTime = result.startTime;
		endTime = result.endTime;
		totalTime = result.totalTime;
		start = result.start;
		finished = result.finished;
		successful = result.successful;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getExecuteId() {
		return executeId;
	}

	public void setExecuteId(String executeId) {
		this.executeId = executeId;
	}

	public int getTaskCount() {
		return taskCount;
	}

	public void setTaskCount(int taskCount) {
		this.taskCount = taskCount;
	}

	public int getFinishedCount() {
		return finishedCount;
	}

	public void setFinishedCount(int finishedCount) {
		this.finishedCount = finishedCount;
	}

	public int getFailedCount() {
		return failedCount;
	}

	public void setFailedCount(int failedCount) {
		this.failedCount = failedCount;
	}

	public int getCanceledCount() {
		return canceledCount;
	}

	public void setCanceledCount(int canceledCount) {
		this.canceledCount = canceledCount;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public long getTotalTime() {
		return totalTime;
	}

	public void setTotalTime(long totalTime) {
		this.totalTime = totalTime;
	}

	public boolean isStart() {
		return start;
	}

	public void setStart(boolean start) {
		this.start = start;
	}

	public boolean isFinished() {
		return finished;
	}

	public void setFinished(boolean finished) {
		this.finished = finished;
	}

	public boolean isSuccessful() {
		return successful;
	}

	public void setSuccessful(boolean successful) {
		this.successful = successful;
	}
}
