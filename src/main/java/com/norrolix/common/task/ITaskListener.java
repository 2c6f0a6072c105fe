package com.norrolix.common.task;

/**
 * Receives the state changes of a task. Calls come from the thread that changes the state.
 */
public interface ITaskListener {

	void taskStarted(TaskEvent event);

	void taskEnded(TaskEvent event);

	void taskCanceled(TaskEvent event);

	void taskFailed(TaskEvent event);

	void taskUpdated(TaskEvent event);
}
