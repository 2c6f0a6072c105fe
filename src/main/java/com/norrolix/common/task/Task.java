package com.norrolix.common.task;

import java.lang.reflect.Constructor;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of every task. run() drives the life cycle: taskStarted, beforeRun, doRun, afterRun, and
 * then taskEnded, or taskFailed when one of the steps throws. A cancel that arrives meanwhile is
 * reported through taskCanceled at once and the result of the run is then dropped.
 * <p>
 * Subclasses supply doRun and usually getTaskType. They may override the taskXxx hooks, calling
 * super to keep the status and the listeners up to date.
 */
public abstract class Task implements ITask {

	protected String taskName;

	protected volatile TaskStatus taskStatus = TaskStatus.WAITING;

	protected volatile long startTime;

	protected volatile long endTime;

	/**
	 * Tasks created by this one while it ran. The executor takes them over once the task ended.
	 */
	protected List<ITask> newTasks;

	/**
	 * Cause given to the last cancel, reported when a task in CANCELING is reached.
	 */
	protected volatile String cancelCause;

	/**
	 * Taken under the lock by cancel or by the end of run, whichever comes first, so that only one
	 * of them reports how the run ended. Cleared when the task runs or is set back.
	 */
	private volatile boolean outcomeTaken;

	private final List<ITask> dependentTasks = new CopyOnWriteArrayList<ITask>();

	private final List<ITaskListener> taskListeners = new CopyOnWriteArrayList<ITaskListener>();

	private final List<TaskRunnerListener> taskRunnerListeners = new CopyOnWriteArrayList<TaskRunnerListener>();

	/**
	 * ConcurrentHashMap holds no null values, so setData with null removes the key.
	 */
	private final Map<String, Object> datas = new ConcurrentHashMap<String, Object>();

	/**
	 * The object the task works on, e.g. the item it transfers.
	 */
	private volatile Object data;

	public Task() {
	}

	public Task(String taskName) {
		this.taskName = taskName;
	}

	@Override
	public String getTaskName() {
		return taskName;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	/**
	 * -1 is the type of tasks that declare none.
	 */
	@Override
	public int getTaskType() {
		return -1;
	}

	@Override
	public TaskStatus getTaskStatus() {
		return taskStatus;
	}

	/**
	 * Sets the status without telling the listeners, e.g. to restore a stored status or to mark a
	 * task for a rerun.
	 */
	public void setTaskStatus(TaskStatus taskStatus) {
		this.taskStatus = taskStatus;
		outcomeTaken = false;
	}

	@Override
	public long getStartTime() {
		return startTime;
	}

	@Override
	public long getEndTime() {
		return endTime;
	}

	/**
	 * Async tasks go to the pool of a TaskRunner; the others run on the dispatching thread.
	 */
	public boolean isAsync() {
		return false;
	}

	@Override
	public void run() {
		// A task cancelled before it was reached does not run. One only marked CANCELING is
		// reported as cancelled now.
		TaskStatus status = getTaskStatus();
		if (status == TaskStatus.CANCELED) {
			return;
		}
		if (status == TaskStatus.CANCELING) {
			taskCanceled(cancelCause);
			return;
		}
		outcomeTaken = false;
		Throwable error = null;
		try {
			taskStarted();
			// A task marked CANCELING just before its start is cancelled now instead of run.
			if (getTaskStatus() == TaskStatus.CANCELING) {
				cancel(cancelCause);
			}
			if (getTaskStatus() == TaskStatus.CANCELED || getTaskStatus() == TaskStatus.CANCELING) {
				return;
			}
			beforeRun();
			doRun();
			afterRun();
		} catch (Throwable t) {
			error = t;
		}
		// The outcome is reported only when no cancel, failure or end was reported while the
		// steps ran, and no cancel took it first under the lock.
		synchronized (this) {
			status = outcomeTaken ? TaskStatus.CANCELED : getTaskStatus();
			outcomeTaken = true;
		}
		if (status == TaskStatus.CANCELING) {
			taskCanceled(cancelCause);
		} else if (status == TaskStatus.RUNNING || status == TaskStatus.WAITING) {
			if (error != null) {
				taskFailed(error);
			} else {
				taskEnded();
			}
		}
	}

	protected void beforeRun() throws Throwable {
	}

	protected abstract void doRun() throws Throwable;

	protected void afterRun() throws Throwable {
	}

	public void taskStarted() {
		synchronized (this) {
			if (taskStatus == TaskStatus.CANCELED || taskStatus == TaskStatus.CANCELING) {
				return;
			}
			taskStatus = TaskStatus.RUNNING;
			startTime = System.currentTimeMillis();
			endTime = 0;
		}
		fireTaskEvent(new TaskEvent(this), 0);
	}

	public void taskEnded() {
		taskEnded(null);
	}

	/**
	 * @param message a warning about the finished work, or null
	 */
	public void taskEnded(String message) {
		taskStatus = TaskStatus.FINISHED;
		endTime = System.currentTimeMillis();
		fireTaskEvent(new TaskEvent(this, message), 1);
	}

	public void taskCanceled(String cause) {
		taskStatus = TaskStatus.CANCELED;
		endTime = System.currentTimeMillis();
		fireTaskEvent(new TaskEvent(this, cause), 2);
	}

	public void taskFailed(Throwable t) {
		taskStatus = TaskStatus.ERROR;
		endTime = System.currentTimeMillis();
		fireTaskEvent(new TaskEvent(this, t), 3);
	}

	/**
	 * Reports progress; the status stays as it is.
	 */
	public void taskUpdated(String message) {
		fireTaskEvent(new TaskEvent(this, message), 4);
	}

	/**
	 * A task that has already ended (finished, failed or cancelled), or whose run is already
	 * reporting how it ended, stays as it is. Any other task becomes CANCELED at once; a running
	 * one is expected to check its status and stop.
	 */
	@Override
	public void cancel(String cause) {
		synchronized (this) {
			if (taskStatus.isEnded() || outcomeTaken) {
				return;
			}
			cancelCause = cause;
			outcomeTaken = true;
		}
		taskCanceled(cause);
	}

	/**
	 * Marks the task to be cancelled when it is next reached, without reporting anything yet.
	 */
	public void markCanceling(String cause) {
		synchronized (this) {
			if (taskStatus != TaskStatus.WAITING) {
				return;
			}
			cancelCause = cause;
			taskStatus = TaskStatus.CANCELING;
		}
	}

	@Override
	public void reset() {
		taskStatus = TaskStatus.WAITING;
		startTime = 0;
		endTime = 0;
		cancelCause = null;
		outcomeTaken = false;
		newTasks = null;
	}

	private void fireTaskEvent(TaskEvent event, int type) {
		for (ITaskListener listener : taskListeners) {
			switch (type) {
			case 0:
				listener.taskStarted(event);
				break;
			case 1:
				listener.taskEnded(event);
				break;
			case 2:
				listener.taskCanceled(event);
				break;
			case 3:
				listener.taskFailed(event);
				break;
			default:
				listener.taskUpdated(event);
				break;
			}
		}
	}

	@Override
	public void addTaskListener(ITaskListener listener) {
		if (listener != null && !taskListeners.contains(listener)) {
			taskListeners.add(listener);
		}
	}

	@Override
	public void removeAllTaskListeners() {
		taskListeners.clear();
	}

	public void addTaskRunnerListener(TaskRunnerListener listener) {
		if (listener != null && !taskRunnerListeners.contains(listener)) {
			taskRunnerListeners.add(listener);
		}
	}

	public List<TaskRunnerListener> getTaskRunnerListeners() {
		return taskRunnerListeners;
	}

	/**
	 * The list itself is returned, so callers may remove dependencies from it.
	 */
	@Override
	public List<ITask> getDependentTasks() {
		return dependentTasks;
	}

	@Override
	public void addDependentTask(ITask task) {
		if (task != null && task != this && !dependentTasks.contains(task)) {
			dependentTasks.add(task);
		}
	}

	@Override
	public List<ITask> getNewTasks() {
		return newTasks;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T getData(String key) {
		return (T) datas.get(key);
	}

	@Override
	public void setData(String key, Object value) {
		if (value == null) {
			datas.remove(key);
		} else {
			datas.put(key, value);
		}
	}

	@Override
	public Object getData() {
		return data;
	}

	@Override
	public void setData(Object data) {
		this.data = data;
	}

	/**
	 * Builds a display copy of this task. taskClass must be BaseShowableTask or a subclass with a
	 * no-argument constructor.
	 *
	 * @param objid id of the object that runs the task
	 * @param executeId id of the execution
	 * @param taskId id of the task within the execution
	 */
	public BaseShowableTask toShowableTask(String objid, String executeId, String taskId, TaskEvent event, Class<?> taskClass) {
		BaseShowableTask showableTask;
		try {
			Constructor<?> constructor = (taskClass == null ? BaseShowableTask.class : taskClass).getDeclaredConstructor();
			constructor.setAccessible(true);
			showableTask = (BaseShowableTask) constructor.newInstance();
		} catch (Exception e) {
			throw new IllegalArgumentException("can not create " + taskClass, e);
		}
		showableTask.setObjId(objid);
		showableTask.setExecuteId(executeId);
		showableTask.setId(taskId);
		refreshShowableTask(showableTask, event);
		return showableTask;
	}

	/**
	 * Copies the current name, status and run time. An event adds its text: the progress of a
	 * running task, the warning, cause or error of an ended one, and its exception.
	 */
	public void refreshShowableTask(BaseShowableTask showableTask, TaskEvent event) {
		showableTask.setTaskName(getTaskName());
		TaskStatus status = getTaskStatus();
		showableTask.setTaskStatus(status);
		long start = startTime;
		long end = endTime;
		if (start <= 0) {
			showableTask.setTime(0);
		} else if (end > 0) {
			showableTask.setTime(Math.max(0, end - start));
		} else {
			showableTask.setTime(Math.max(0, System.currentTimeMillis() - start));
		}
		if (event == null) {
			return;
		}
		if (event.getException() != null) {
			showableTask.setException(event.getException());
			showableTask.setExecutorMsg(event.getMessage());
		} else if (status == TaskStatus.RUNNING) {
			showableTask.setStatusMsg(event.getMessage());
		} else if (event.getMessage() != null) {
			showableTask.setExecutorMsg(event.getMessage());
		}
	}

	@Override
	public String toString() {
		return getTaskName();
	}
}
