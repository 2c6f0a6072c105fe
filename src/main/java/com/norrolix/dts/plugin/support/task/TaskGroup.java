package com.norrolix.dts.plugin.support.task;

import com.norrolix.common.task.ITask;
import com.norrolix.common.task.Task;
import com.norrolix.common.task.TaskStatus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A named, ordered group of tasks. Dispatchers take the group apart and run its tasks one by
 * one; run() on the group itself runs them in the order they were added.
 */
public class TaskGroup extends Task {

	/**
	 * Tasks may be added by an analysing task while a dispatcher reads the group.
	 */
	private final List<ITask> tasks = new CopyOnWriteArrayList<ITask>();

	public TaskGroup(String name) {
		super(name);
	}

	@Override
	public int getTaskType() {
		return TaskType.GROUP;
	}

	/**
	 * Null is ignored, so callers can add the result of a factory that made no task.
	 */
	public void addTask(ITask task) {
		if (task != null) {
			tasks.add(task);
		}
	}

	/**
	 * The live list of the group, in the order the tasks were added.
	 */
	public List<ITask> getTasks() {
		return tasks;
	}

	public int getTaskCount() {
		return tasks.size();
	}

	@Override
	protected void doRun() throws Throwable {
		for (ITask task : tasks) {
			// A cancel of the group stops the tasks not yet started.
			if (getTaskStatus() == TaskStatus.CANCELED) {
				break;
			}
			task.run();
		}
	}
}
