package com.norrolix.dts.plugin.support.task;

/**
 * The top task of a run: it holds single tasks and named groups of tasks, such as the TABLE,
 * DATA, FOREIGN_KEY and OTHER groups of a transform. Dispatchers take it apart into its tasks
 * and then take each group apart.
 */
public class TaskContainer extends TaskGroup {

	public TaskContainer(String name) {
		super(name);
	}

	/**
	 * Returns the group with that name, adding an empty one at the end the first time a name is
	 * asked for, so each name has exactly one group.
	 */
	public synchronized TaskGroup getTaskGroup(String name) {
		for (Object task : getTasks()) {
			if (task instanceof TaskGroup && !(task instanceof TaskContainer)
					&& name.equals(((TaskGroup) task).getTaskName())) {
				return (TaskGroup) task;
			}
		}
		TaskGroup group = new TaskGroup(name);
		addTask(group);
		return group;
	}
}
