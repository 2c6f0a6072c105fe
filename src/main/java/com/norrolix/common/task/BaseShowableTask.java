package com.norrolix.common.task;

import java.io.Serializable;

/**
 * Serializable snapshot of a task for display, built by Task.toShowableTask and refreshed by
 * Task.refreshShowableTask. It can travel to another process, unlike the task itself.
 * <p>
 * statusMsg is the progress text of a running task, executorMsg the warning, cancel cause or
 * error text of an ended one.
 */
public class BaseShowableTask implements Serializable {

	private static final long serialVersionUID = 4920187733563702418L;

	/**
	 * Id of the object (plugin) that ran the task.
	 */
	private String objId;
	private String executeId;
	/**
	 * Id of the task within its execution.
	 */
	private String id;
	private String taskName;
	private TaskStatus taskStatus;
	/**
	 * Milliseconds the task ran, up to now while it runs.
	 */
	private long time;
	private String statusMsg;
	private String executorMsg;
	private Throwable exception;

	public String getObjId() {
		return objId;
	}

	public void setObjId(String objId) {
		this.objId = objId;
	}

	public String getExecuteId() {
		return executeId;
	}

	public void setExecuteId(String executeId) {
		this.executeId = executeId;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTaskName() {
		return taskName;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public TaskStatus getTaskStatus() {
		return taskStatus;
	}

	public void setTaskStatus(TaskStatus taskStatus) {
		this.taskStatus = taskStatus;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getStatusMsg() {
		return statusMsg;
	}

	public void setStatusMsg(String statusMsg) {
		this.statusMsg = statusMsg;
	}

	public String getExecutorMsg() {
		return executorMsg;
	}

	public void setExecutorMsg(String executorMsg) {
		this.executorMsg = executorMsg;
	}

	public Throwable getException() {
		return exception;
	}

	public void setException(Throwable exception) {
		this.exception = exception;
	}

	/**
	 * The time as hours:minutes:seconds.milliseconds, e.g. 3723004 ms gives "01:02:03.004".
	 * Empty for a task that is still waiting.
	 */
	public String getTimeStr() {
		if (taskStatus == null || taskStatus == TaskStatus.WAITING) {
			return "";
		}
		return String.format("%02d:%02d:%02d.%03d", time / 3600000, (time % 3600000) / 60000, (time % 60000) / 1000,
				time % 1000);
	}
}
