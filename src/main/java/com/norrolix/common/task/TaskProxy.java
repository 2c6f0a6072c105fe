package com.norrolix.common.task;

/**
 * Runs work of another task, usually on a second thread. Name and type are the proxied task's,
 * and start, end, failure, cancel and progress are reported on the proxied task, so its
 * listeners see one task. Subclasses override doRun, and the hooks whose report they do not
 * want.
 */
public class TaskProxy extends Task {

	protected final Task task;

	public TaskProxy(Task task) {
		this.task = task;
	}

	@Override
	public String getTaskName() {
		return task.getTaskName();
	}

	@Override
	public int getTaskType() {
		return task.getTaskType();
	}

	@Override
	public TaskStatus getTaskStatus() {
		return task.getTaskStatus();
	}

	@Override
	protected void doRun() throws Throwable {
		task.doRun();
	}

	@Override
	public void taskStarted() {
		task.taskStarted();
	}

	@Override
	public void taskEnded() {
		task.taskEnded();
	}

	@Override
	public void taskEnded(String message) {
		task.taskEnded(message);
	}

	@Override
	public void taskCanceled(String cause) {
		task.taskCanceled(cause);
	}

	@Override
	public void taskFailed(Throwable t) {
		task.taskFailed(t);
	}

	@Override
	public void taskUpdated(String message) {
		task.taskUpdated(message);
	}
}
