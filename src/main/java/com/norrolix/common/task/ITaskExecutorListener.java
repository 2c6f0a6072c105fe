package com.norrolix.common.task;

import java.util.List;

/**
 * Receives the start of a batch of tasks and the end of a whole execution.
 */
public interface ITaskExecutorListener {

	void executeStarted(List<ITask> tasks);

	void executeFinished(boolean successful);
}
