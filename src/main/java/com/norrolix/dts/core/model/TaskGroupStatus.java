/*
 * Tracks progress and run time for a group of tasks of one type. Per-status counts live in the
 * base summary, while this class adds an executed count, a running-task count and a list of
 * wall-clock run intervals. updateCount routes each status change: the two negative codes only
 * move the running count, terminal statuses add to executed, and once the group has ended the open
 * interval is closed into the lists and totalTime. updateStartTime opens an interval only when the
 * group is not already running. merge folds another group in and rebuilds the interval lists,
 * merging overlaps and recomputing totalTime.
 */
package com.norrolix.dts.core.model;

import com.norrolix.common.task.TaskStatus;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class TaskGroupStatus extends BaseSummary {
	private static final long serialVersionUID = -8669707529203495846L;
	/**
	 * Negative codes cannot collide with TaskStatus ordinals, which are never below zero, so
	 * updateCount can tell them apart.
	 */
	public static final int STATUS_RUNNING = -3;
	public static final int STATUS_CANCELING = -4;
	private int taskType;
	private long executed = 0;
	/**
	 * -1 means no interval is open. updateStartTime sets it, and closing an interval in
	 * updateCount resets it.
	 */
	private long startTime = -1;
	/**
	 * Parallel to endTimeList: index k of both lists is one interval, kept in ascending start
	 * order.
	 */
	private List<Long> startTimeList = new ArrayList<>();
	private List<Long> endTimeList = new ArrayList<>();
	private long totalTime = 0;

	private boolean running;
	private long runningTaskCount;

	/**
	 * Offset added to the stored start when it is read and when an interval is closed.
	 */
	private long timeInterval = 0;

	public TaskGroupStatus() {
	}

	public TaskGroupStatus(int taskType) {
		this.taskType = taskType;
	}

	public int getTaskType() {
		return taskType;
	}

	public long getTotal() {
		return getCount(STATUS_TOTAL);
	}

	public long getExecuted() {
		return executed;
	}

	/**
	 * Tasks not yet in a terminal status, taken as total minus executed.
	 */
	public long getPending() {
		return getTotal() - executed;
	}

	public long getSuccess() {
		return getCount(TaskStatus.FINISHED.ordinal());
	}

	public long getFail() {
		return getCount(TaskStatus.ERROR.ordinal());
	}

	public long getCancel() {
		return getCount(TaskStatus.CANCELED.ordinal());
	}

	public void setTaskType(int taskType) {
		this.taskType = taskType;
	}

	public void addExecuted(long increment) {
		this.executed += increment;
	}

	/**
	 * The stored value plus the offset, so with no interval open and a zero offset this returns
	 * -1.
	 */
	public long getStartTime() {
		return startTime + timeInterval;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getTotalTime() {
		return totalTime;
	}

	/**
	 * A start within 100 ms of the last interval's end extends that interval instead of adding
	 * one. totalTime still grows only by endTime - startTime, so the gap is not counted. Example:
	 * last end 1000, then 1050..2000 gives a last interval ending at 2000 and adds 950.
	 */
	public void addTotalTime(long startTime, long endTime) {
		if ((startTimeList.size() != 0)
				&& (startTime - endTimeList.get(endTimeList.size() - 1) <= 100)) {
			endTimeList.remove(endTimeList.size() - 1);
			endTimeList.add(endTime);
		} else {
			startTimeList.add(startTime);
			endTimeList.add(endTime);
		}
		this.totalTime += (endTime - startTime);
	}

	public boolean isRunning() {
		return running;
	}

	public void setRunning(boolean running) {
		this.running = running;
	}

	/**
	 * Executed as a percentage of total, rounded half-up to two places, e.g. 1 of 3 gives 33.33. A
	 * zero total returns 0 instead of dividing.
	 */
	public double getProcess() {
		if (getTotal() == 0)
			return 0D;
		return new BigDecimal((float) executed * 100.0 / getTotal())
				.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	public int getKey() {
		return this.taskType;
	}

	public void updateCount(int taskStatus, long increment) {
		if (taskStatus == STATUS_RUNNING) {
			addRunningTaskCount(increment);
			return;
		}
		if (taskStatus == STATUS_CANCELING) {
			addRunningTaskCount(-increment);
			return;
		}
		super.updateCount(taskStatus, increment);
		// FINISHED and ERROR free a running slot, but CANCELED does not, since cancellation is
		// counted through STATUS_CANCELING.
		if (taskStatus == TaskStatus.FINISHED.ordinal()
				|| taskStatus == TaskStatus.ERROR.ordinal())
			addRunningTaskCount(-increment);
		if (taskStatus == TaskStatus.FINISHED.ordinal()
				|| taskStatus == TaskStatus.CANCELED.ordinal()
				|| taskStatus == TaskStatus.ERROR.ordinal()) {
			addExecuted(increment);
		}
		// Closes the open interval at the current time, both ends shifted by the offset. startTime
		// goes back to -1 so the next updateStartTime can open a new one.
		if (allTaskEnded()) {
			this.setRunning(false);
			if (startTime < 0)
				return;
			addTotalTime(startTime + timeInterval, System.currentTimeMillis()
					+ timeInterval);
			this.setStartTime(-1);
		}
	}

	/**
	 * While running, the call is ignored so the open interval keeps its first start.
	 */
	public void updateStartTime(long currentTimeMillis) {
		if (isRunning())
			return;
		this.startTime = currentTimeMillis;
		this.setRunning(true);
	}

	public Double getRatio() {
		return getStatusSumRatio(TaskStatus.FINISHED.ordinal());
	}

	protected boolean allTaskEnded() {
		// The KEY_TOTAL group never changes runningTaskCount (see addRunningTaskCount), so for it
		// only executed == total can end the run.
		if (getKey() != KEY_TOTAL) {
			if (runningTaskCount == 0 || getExecuted() == getTotal())
				return true;
			return false;
		} else {
			if (getExecuted() == getTotal())
				return true;
			return false;
		}
	}

	public void addRunningTaskCount(long increment) {
		if (getKey() == KEY_TOTAL) {
			return;
		}
		this.runningTaskCount += increment;
	}

	public List<Long> getStartTimeList() {
		return startTimeList;
	}

	public List<Long> getEndTimeList() {
		return endTimeList;
	}

	public void setTimeInterval(long timeInterval) {
		this.timeInterval = timeInterval;
	}

	public long getTimeInterval() {
		return timeInterval;
	}

	public void merge(BaseSummary summary) {
		super.merge(summary);
		addExecuted(((TaskGroupStatus) summary).getExecuted());

		long _totalTime = 0;
		setRunning(running || ((TaskGroupStatus) summary).isRunning()); // 有一个任务组执行，则为执行

		long _startTime = ((TaskGroupStatus) summary).getStartTime();
		// Takes the other group's start if it has one and this group has none or a later one. It
		// is stored minus this group's own offset, because getStartTime adds it back.
		if ((_startTime - ((TaskGroupStatus) summary).getTimeInterval() > 0)
				&& (startTime < 0 || _startTime < getStartTime()))
			setStartTime(_startTime - timeInterval);

		List<Long> _startTimeList = ((TaskGroupStatus) summary)
				.getStartTimeList();
		List<Long> _endTimeList = ((TaskGroupStatus) summary).getEndTimeList();
		int i = 0, j = 0;
		long start = -1, end = -1;
		List<Long> newStartTimeList = new ArrayList<>();
		List<Long> newEndTimeList = new ArrayList<>();
		// Two-pointer merge by start time, which relies on both lists being sorted ascending.
		while (i < startTimeList.size() || j < _startTimeList.size()) {
			long curStartTime = -1L;
			long curEndTime = -1L;
			if (i >= startTimeList.size()) {
				curStartTime = _startTimeList.get(j);
				curEndTime = _endTimeList.get(j);
				j++;
			} else if (j >= _startTimeList.size()) {
				curStartTime = startTimeList.get(i);
				curEndTime = endTimeList.get(i);
				i++;
			} else {
				if (startTimeList.get(i) < _startTimeList.get(j)) {
					curStartTime = startTimeList.get(i);
					curEndTime = endTimeList.get(i);
					i++;
				} else {
					curStartTime = _startTimeList.get(j);
					curEndTime = _endTimeList.get(j);
					j++;
				}
			}
			// While running, intervals that begin after the current start are left out of the
			// rebuilt lists.
			if (isRunning() && startTime > 0 && curStartTime > getStartTime()) // 运行过程中，只计算在运行时间内events
				break;
			// The first interval seeds start and end, an overlapping one extends end, and a gap
			// flushes the pending interval. Example: [1,5],[3,8],[10,12] becomes [1,8],[10,12]
			// with total 9.
			if (start == -1 && end == -1) {
				start = curStartTime;
				end = curEndTime;
			} else if (end >= curStartTime) {
				if (end < curEndTime)
					end = curEndTime;
			} else {
				newStartTimeList.add(start);
				newEndTimeList.add(end);
				_totalTime += (end - start);
				start = curStartTime;
				end = curEndTime;
			}
		}
		// Flushes the last pending interval. It is skipped when nothing was merged, because start
		// is then still -1.
		if (start > 0 && end > 0) {
			newStartTimeList.add(start);
			newEndTimeList.add(end);
			_totalTime += (end - start);
		}

		this.startTimeList = newStartTimeList;
		this.endTimeList = newEndTimeList;
		this.totalTime = _totalTime;
	}
}
