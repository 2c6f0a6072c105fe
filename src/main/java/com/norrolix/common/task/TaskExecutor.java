package com.norrolix.common.task;

import com.norrolix.common.i18n.Messages;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs one execution: a list of tasks on a TaskRunner, counting how they end and telling the
 * listeners.
 * <p>
 * execute and retryExecute call, in this order: createTaskRunner, createTaskDispatcher,
 * before(retry), doExecute. doExecute calls dispatchTasks, on a thread of the task dispatcher
 * when async, and after() once dispatching is over. dispatchTasks prepares the tasks, calls
 * beforeTasksStarted, runs them and calls afterTasksFinished. Subclasses replace these steps, and
 * hear of every task through taskStarted, taskEnded, taskCanceled, taskFailed and taskUpdated.
 */
public class TaskExecutor {

	protected TaskRunner taskRunner;

	/**
	 * Threads for the long-running work of an execution; the dispatch loop of an async execution
	 * runs on one of them.
	 */
	protected ExecutorService taskDispatcher;

	protected final List<ITaskExecutorListener> executorListeners = new CopyOnWriteArrayList<ITaskExecutorListener>();

	protected final List<ITaskListener> taskListeners = new CopyOnWriteArrayList<ITaskListener>();

	/**
	 * Set by a cancel of the whole execution: tasks not started yet are cancelled.
	 */
	protected volatile boolean canceled = false;

	/**
	 * Cleared to stop dispatching further tasks, e.g. after a failure.
	 */
	protected volatile boolean shouldContinue = true;

	/**
	 * Cleared by a failed task or a cancel of the whole execution.
	 */
	protected volatile boolean successful = true;

	protected int taskCount;
	protected int finishedCount;
	protected int failedCount;
	protected int canceledCount;

	/**
	 * Next index given to a task, stored in its data under "i".
	 */
	protected int taskIndex;

	protected long startTime;
	protected long endTime;
	protected long totalTime;

	private volatile boolean executeFinished = false;

	private boolean retrying = false;

	/**
	 * Whether resetCount restarted the counters for the current run.
	 */
	private boolean countReset = false;

	/**
	 * Tasks prepared for this execution that have not ended yet.
	 */
	private final Set<ITask> activeTasks = ConcurrentHashMap.newKeySet();

	public void addExecuteListener(ITaskExecutorListener listener) {
		if (listener != null && !executorListeners.contains(listener)) {
			executorListeners.add(listener);
		}
	}

	/**
	 * The listener hears of every task of this executor.
	 */
	public void addTaskListener(ITaskListener listener) {
		if (listener != null && !taskListeners.contains(listener)) {
			taskListeners.add(listener);
		}
	}

	/**
	 * Runs the tasks; a null list runs whatever doExecute of a subclass provides.
	 *
	 * @param async true to return at once and dispatch on a thread of the task dispatcher
	 */
	public void execute(List<ITask> tasks, boolean async) throws Exception {
		start(tasks, async, false);
	}

	public void retryExecute(List<ITask> fails) throws Exception {
		retryExecute(fails, true);
	}

	/**
	 * Runs failed or cancelled tasks again. The tasks must be back in WAITING.
	 */
	public void retryExecute(final List<ITask> fails, boolean async) throws Exception {
		start(fails, async, true);
	}

	private void start(List<ITask> tasks, boolean async, boolean retry) throws Exception {
		retrying = retry;
		canceled = false;
		shouldContinue = true;
		successful = true;
		executeFinished = false;
		if (retry || startTime == 0) {
			startTime = System.currentTimeMillis();
		}
		endTime = 0;
		totalTime = 0;
		countReset = false;
		createTaskRunner();
		createTaskDispatcher();
		before(retry);
		doExecute(tasks, async);
	}

	protected void createTaskRunner() {
		if (taskRunner == null) {
			taskRunner = new TaskRunner(Math.max(2, Runtime.getRuntime().availableProcessors()));
		}
	}

	protected void createTaskDispatcher() {
		if (taskDispatcher == null || taskDispatcher.isShutdown()) {
			taskDispatcher = Executors.newSingleThreadExecutor();
		}
	}

	protected void before(boolean retry) {
		resetCount(retry);
	}

	protected void after() {
	}

	/**
	 * Restarts the counters; a retry then counts only the retried tasks.
	 */
	protected void resetCount(boolean retry) {
		countReset = true;
		taskCount = 0;
		finishedCount = 0;
		failedCount = 0;
		canceledCount = 0;
		taskIndex = 0;
	}

	protected void doExecute(final List<ITask> tasks, boolean async) throws Exception {
		if (async) {
			taskDispatcher.submit(new Runnable() {
				@Override
				public void run() {
					runDispatch(tasks);
				}
			});
		} else {
			runDispatch(tasks);
		}
	}

	private void runDispatch(List<ITask> tasks) {
		try {
			dispatchTasks(tasks);
		} finally {
			executeFinished = true;
			after();
		}
	}

	/**
	 * Runs the tasks on the task runner, each once the tasks it depends on have ended, and waits
	 * for all of them. Tasks left when the execution is cancelled or stopped are cancelled.
	 */
	protected void dispatchTasks(List<ITask> tasks) {
		try {
			if (tasks != null && tasks.size() > 0) {
				// A retry that kept the counters (see resetCount) counts its tasks already.
				if (!retrying || countReset) {
					taskCount += tasks.size();
				}
				for (ITask task : tasks) {
					prepareTask(task);
				}
				beforeTasksStarted(tasks);
				for (ITask task : tasks) {
					if (canceled || !shouldContinue) {
						task.cancel(getCancelMsg(null));
					} else if (task instanceof Task && ((Task) task).isAsync()) {
						taskRunner.asyncRun(task);
					} else {
						taskRunner.syncRun(task);
					}
				}
				taskRunner.awaitTasksTermination(tasks);
			}
		} catch (Throwable t) {
			successful = false;
			shouldContinue = false;
			for (ITask task : new ArrayList<ITask>(activeTasks)) {
				TaskStatus status = task.getTaskStatus();
				if (status == null || !status.isEnded()) {
					task.cancel(getCancelMsg(null));
					if (taskRunner != null && taskRunner.getTaskFutureMap().containsKey(task)) {
						taskRunner.cancel(task);
					}
				}
			}
			throw t;
		} finally {
			afterTasksFinished(successful);
		}
	}

	/**
	 * Called by a dispatch loop between two batches. Once dispatching was stopped (shouldContinue
	 * cleared, e.g. by a failure), it waits until every task handed to the runner has ended, so
	 * no new batch starts beside them; otherwise it returns at once.
	 */
	protected void waitTaskFinish() {
		if (shouldContinue || canceled || taskRunner == null) {
			return;
		}
		taskRunner.awaitTasksTermination(new ArrayList<ITask>(taskRunner.getTaskFutureMap().keySet()));
	}

	/**
	 * Makes the task report to this executor and gives it an index if it has none.
	 */
	protected void prepareTask(ITask task) {
		if (task.getData("i") == null) {
			task.setData("i", taskIndex++);
		}
		task.addTaskListener(new TaskListener(this));
		activeTasks.add(task);
	}

	protected void beforeTasksStarted(List<ITask> tasks) {
		for (ITaskExecutorListener listener : executorListeners) {
			listener.executeStarted(tasks);
		}
	}

	protected void afterTasksFinished(boolean successful) {
		endTime = System.currentTimeMillis();
		totalTime = endTime - startTime;
		for (ITaskExecutorListener listener : executorListeners) {
			listener.executeFinished(successful);
		}
	}

	/**
	 * Message of a task cancelled because of dependentTask, or because the execution was
	 * cancelled when dependentTask is null.
	 */
	protected String getCancelMsg(ITask dependentTask) {
		if (dependentTask == null) {
			return Messages.getMessage("resulttable.tableitem.usercancele");
		}
		return Messages.getMessage("resulttable.tableitem.cancelDesc", dependentTask.getTaskName());
	}

	/**
	 * Cancels the given tasks, or the whole execution when tasks is null. A task known to the
	 * runner is cancelled and stopped; a waiting one not handed to the runner yet is marked
	 * CANCELING and reported when dispatching reaches it.
	 */
	public void cancel(List<ITask> tasks, String message) {
		if (message == null) {
			message = getCancelMsg(null);
		}
		if (tasks == null) {
			canceled = true;
			successful = false;
			tasks = new ArrayList<ITask>(activeTasks);
		}
		for (ITask task : tasks) {
			TaskStatus status = task.getTaskStatus();
			if (status != null && status.isEnded()) {
				continue;
			}
			boolean inRunner = taskRunner != null && taskRunner.getTaskFutureMap().containsKey(task);
			if (!inRunner && status == TaskStatus.WAITING && task instanceof Task) {
				((Task) task).markCanceling(message);
			} else {
				task.cancel(message);
				if (inRunner) {
					taskRunner.cancel(task);
				}
			}
		}
	}

	/**
	 * Stops the dispatcher threads and the runner's pool; tasks already running complete.
	 */
	public void shutdown() {
		if (taskDispatcher != null) {
			taskDispatcher.shutdown();
		}
		if (taskRunner != null) {
			taskRunner.shutdown();
		}
	}

	protected void taskStarted(TaskEvent event) {
		for (ITaskListener listener : taskListeners) {
			listener.taskStarted(event);
		}
	}

	protected synchronized void taskEnded(TaskEvent event) {
		finishedCount++;
		activeTasks.remove(event.getTask());
		for (ITaskListener listener : taskListeners) {
			listener.taskEnded(event);
		}
	}

	protected synchronized void taskCanceled(TaskEvent event) {
		canceledCount++;
		activeTasks.remove(event.getTask());
		for (ITaskListener listener : taskListeners) {
			listener.taskCanceled(event);
		}
	}

	protected synchronized void taskFailed(TaskEvent event) {
		failedCount++;
		successful = false;
		activeTasks.remove(event.getTask());
		for (ITaskListener listener : taskListeners) {
			listener.taskFailed(event);
		}
	}

	protected void taskUpdated(TaskEvent event) {
		for (ITaskListener listener : taskListeners) {
			listener.taskUpdated(event);
		}
	}

	protected TaskExecutorResult createTaskExecutorResult() {
		return new TaskExecutorResult();
	}

	/**
	 * Progress of this execution. Times are written as yyyy-MM-dd HH:mm:ss; the end time only
	 * once finished.
	 */
	public TaskExecutorResult getExecutorResult(String mid, String executeTime, boolean finished) {
		TaskExecutorResult result = createTaskExecutorResult();
		result.setId(mid);
		result.setExecuteId(executeTime);
		result.setTaskCount(taskCount);
		result.setFinishedCount(finishedCount);
		result.setFailedCount(failedCount);
		result.setCanceledCount(canceledCount);
		long start = getStartTime();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		result.setStart(startTime > 0);
		if (startTime > 0) {
			result.setStartTime(format.format(new Date(start)));
		}
		if (finished && endTime > 0) {
			result.setEndTime(format.format(new Date(getEndTime())));
			result.setTotalTime(totalTime);
		} else if (startTime > 0) {
			result.setTotalTime(System.currentTimeMillis() - startTime);
		}
		result.setFinished(finished);
		result.setSuccessful(successful);
		return result;
	}

	public boolean isFinished() {
		return executeFinished;
	}

	public boolean isSuccessful() {
		return successful;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public long getTotalTime() {
		return totalTime;
	}

	public int getTaskCount() {
		return taskCount;
	}

	public int getFinishedCount() {
		return finishedCount;
	}

	public int getFailedCount() {
		return failedCount;
	}

	public int getCanceledCount() {
		return canceledCount;
	}

	/**
	 * Tasks that have ended, whatever the outcome.
	 */
	public long getTaskHaveExecuted() {
		return finishedCount + failedCount + canceledCount;
	}

	/**
	 * Passes the events of one task to its executor. Two listeners of the same executor are
	 * equal, so a task never reports twice to one executor.
	 */
	protected static class TaskListener implements ITaskListener {

		private final TaskExecutor executor;

		public TaskListener(TaskExecutor executor) {
			this.executor = executor;
		}

		@Override
		public void taskStarted(TaskEvent event) {
			executor.taskStarted(event);
		}

		@Override
		public void taskEnded(TaskEvent event) {
			executor.taskEnded(event);
		}

		@Override
		public void taskCanceled(TaskEvent event) {
			executor.taskCanceled(event);
		}

		@Override
		public void taskFailed(TaskEvent event) {
			executor.taskFailed(event);
		}

		@Override
		public void taskUpdated(TaskEvent event) {
			executor.taskUpdated(event);
		}

		@Override
		public boolean equals(Object obj) {
			return obj instanceof TaskListener && ((TaskListener) obj).executor == executor;
		}

		@Override
		public int hashCode() {
			return System.identityHashCode(executor);
		}
	}
}
