package com.norrolix.common.task;

import java.util.List;

/**
 * A unit of work with a name, a type, a status and listeners. run() executes it on the calling
 * thread; a TaskRunner executes it on a pool thread.
 */
public interface ITask extends Runnable {

	String getTaskName();

	int getTaskType();

	TaskStatus getTaskStatus();

	long getStartTime();

	long getEndTime();

	/**
	 * Cancels the task. A waiting or running task becomes CANCELED and its listeners hear of it.
	 */
	void cancel(String cause);

	/**
	 * Puts the task back to WAITING so that it can run again.
	 */
	void reset();

	void addTaskListener(ITaskListener listener);

	void removeAllTaskListeners();

	/**
	 * Tasks this one must wait for. A runner starts it only when all of them have ended.
	 */
	List<ITask> getDependentTasks();

	void addDependentTask(ITask task);

	/**
	 * Tasks created while this one ran, for the executor to run next, or null.
	 */
	List<ITask> getNewTasks();

	/**
	 * A value stored with setData, cast to what the caller expects; null when there is none.
	 */
	<T> T getData(String key);

	void setData(String key, Object value);

	/**
	 * The object the task works on, e.g. the item it transfers.
	 */
	Object getData();

	void setData(Object data);
}
