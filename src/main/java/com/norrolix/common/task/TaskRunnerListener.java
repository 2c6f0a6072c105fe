package com.norrolix.common.task;

import java.util.concurrent.Future;

/**
 * Registered on a task; the runner calls it around handing the task to its thread pool.
 */
public interface TaskRunnerListener {

	/**
	 * Called on the submitting thread right before the task goes to the pool.
	 */
	void beforeTaskSubmit(ITask task);

	/**
	 * Called on the submitting thread once the task is in the pool.
	 */
	void afterTaskSubmit(ITask task, Future<TaskStatus> future);
}
