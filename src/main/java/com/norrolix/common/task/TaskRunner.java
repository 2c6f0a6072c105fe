package com.norrolix.common.task;

import com.norrolix.common.i18n.Messages;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Thread pool that runs the tasks of an execution.
 * <p>
 * asyncRun hands a task to the pool, syncRun runs it on the calling thread. Either way a task
 * starts only when every task it depends on has ended: if one of them failed or was cancelled,
 * the task is cancelled instead of run. A task whose dependencies are still open waits outside
 * the pool, so waiting tasks never hold pool threads.
 * <p>
 * The pool has maxThreads threads (one when multiThread is off). A TaskProxy does part of the
 * work of a task that already holds a pool thread, so proxies get their own threads and never
 * wait for a free one.
 * <p>
 * The pool is created on first use; after shutdown the next run creates a new one, so one runner
 * can serve several executions.
 */
public class TaskRunner {

	private static final AtomicInteger RUNNER_NUMBER = new AtomicInteger();

	/**
	 * Wait between two looks at the dependencies of waiting tasks, in milliseconds.
	 */
	private static final long DEPENDENCY_CHECK_INTERVAL = 20;

	private final int runnerNumber = RUNNER_NUMBER.incrementAndGet();

	private final AtomicInteger threadNumber = new AtomicInteger();

	private volatile int maxThreads;

	private volatile boolean multiThread = true;

	/**
	 * With this flag awaitTasksTermination keeps waiting after cancelAll until the tasks have
	 * really stopped; without it the wait ends as soon as the runner is cancelled.
	 */
	private volatile boolean continueAwaitWhenCanceling = false;

	private volatile boolean canceling = false;

	private final Object poolLock = new Object();

	private ThreadPoolExecutor pool;

	private ExecutorService proxyPool;

	/**
	 * Futures of the tasks given to this runner that have not ended yet.
	 */
	private final Map<ITask, Future<TaskStatus>> taskFutureMap = new ConcurrentHashMap<ITask, Future<TaskStatus>>();

	/**
	 * Async tasks whose dependencies have not all ended, in the order they were given.
	 */
	private final List<TaskFuture> waitingFutures = new ArrayList<TaskFuture>();

	private final Map<TaskFuture, ITask> waitingTasks = new ConcurrentHashMap<TaskFuture, ITask>();

	private Thread dependencyWatcher;

	public TaskRunner(int maxThreads) {
		this.maxThreads = Math.max(1, maxThreads);
	}

	public int getMaxThreads() {
		return maxThreads;
	}

	/**
	 * Changes the pool size at once; running tasks keep their threads.
	 */
	public void setMaxThreads(int maxThreads) {
		this.maxThreads = Math.max(1, maxThreads);
		synchronized (poolLock) {
			if (pool != null) {
				resizePool(pool, getPoolSize());
			}
		}
	}

	public boolean isMultiThread() {
		return multiThread;
	}

	public void setMultiThread(boolean multiThread) {
		this.multiThread = multiThread;
		synchronized (poolLock) {
			if (pool != null) {
				resizePool(pool, getPoolSize());
			}
		}
	}

	public void setContinueAwaitWhenCanceling(boolean continueAwaitWhenCanceling) {
		this.continueAwaitWhenCanceling = continueAwaitWhenCanceling;
	}

	/**
	 * Futures of the tasks not ended yet. An ended task leaves the map by itself.
	 */
	public Map<ITask, Future<TaskStatus>> getTaskFutureMap() {
		return taskFutureMap;
	}

	private int getPoolSize() {
		return multiThread ? maxThreads : 1;
	}

	/**
	 * Core and maximum size are moved in the order that keeps core &lt;= maximum.
	 */
	public static void resizePool(ThreadPoolExecutor pool, int size) {
		if (size > pool.getMaximumPoolSize()) {
			pool.setMaximumPoolSize(size);
			pool.setCorePoolSize(size);
		} else {
			pool.setCorePoolSize(size);
			pool.setMaximumPoolSize(size);
		}
	}

	private ExecutorService getExecutor(ITask task) {
		synchronized (poolLock) {
			if (task instanceof TaskProxy) {
				if (proxyPool == null) {
					proxyPool = Executors.newCachedThreadPool(newThreadFactory("proxy"));
				}
				return proxyPool;
			}
			if (pool == null) {
				int size = getPoolSize();
				pool = new ThreadPoolExecutor(size, size, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
						newThreadFactory("task"));
			}
			return pool;
		}
	}

	private ThreadFactory newThreadFactory(final String kind) {
		return new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread thread = new Thread(r, "TaskRunner-" + runnerNumber + "-" + kind + "-" + threadNumber.incrementAndGet());
				thread.setDaemon(true);
				return thread;
			}
		};
	}

	/**
	 * Future of one task. It counts as ended only when the task's thread has left the task, also
	 * after a cancel: a cancelled FutureTask is done at once, while the task may still be
	 * stopping.
	 */
	private class TaskFuture extends FutureTask<TaskStatus> {

		private final ITask task;

		private final CountDownLatch ended = new CountDownLatch(1);

		private boolean started = false;

		/**
		 * Run by syncRun on the caller's thread, which a cancel must not interrupt.
		 */
		private volatile boolean sync = false;

		TaskFuture(final ITask task) {
			super(() -> {
				task.run();
				return task.getTaskStatus();
			});
			this.task = task;
		}

		@Override
		public void run() {
			synchronized (this) {
				if (ended.getCount() == 0) {
					return;
				}
				started = true;
			}
			try {
				super.run();
			} finally {
				markEnded();
			}
		}

		@Override
		protected void done() {
			// A future cancelled before it ran never runs; one cancelled while running ends when
			// run() returns.
			synchronized (this) {
				if (started) {
					return;
				}
			}
			markEnded();
		}

		private void markEnded() {
			synchronized (this) {
				if (ended.getCount() == 0) {
					return;
				}
				// leave the map before waking the waiters, so an ended task is no longer listed
				taskFutureMap.remove(task, this);
				ended.countDown();
			}
			wakeDependencyWatcher();
		}

		/**
		 * @return true when the task has ended within the time
		 */
		boolean awaitEnded(long millis) throws InterruptedException {
			return ended.await(millis, TimeUnit.MILLISECONDS);
		}
	}

	/**
	 * Queues the task on the pool, at once when its dependencies have ended, otherwise as soon as
	 * they have. The runner listeners of the task hear of the submission.
	 */
	public Future<TaskStatus> asyncRun(ITask task) {
		canceling = false;
		TaskFuture future = new TaskFuture(task);
		taskFutureMap.put(task, future);
		if (isDependencyEnded(task)) {
			submit(task, future);
		} else {
			synchronized (waitingFutures) {
				waitingFutures.add(future);
				waitingTasks.put(future, task);
				startDependencyWatcher();
			}
		}
		return future;
	}

	/**
	 * Runs the task on the calling thread, after waiting for its dependencies.
	 *
	 * @return the status the task ended with
	 */
	public TaskStatus syncRun(ITask task) {
		canceling = false;
		TaskFuture future = new TaskFuture(task);
		future.sync = true;
		taskFutureMap.put(task, future);
		try {
			while (!isDependencyEnded(task)) {
				if (future.isCancelled()) {
					return task.getTaskStatus();
				}
				Thread.sleep(DEPENDENCY_CHECK_INTERVAL);
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			future.cancel(false);
			return task.getTaskStatus();
		}
		if (cancelForDependency(task)) {
			// The task is cancelled now, so running it only completes its future.
			future.run();
			return task.getTaskStatus();
		}
		fireBeforeSubmit(task);
		fireAfterSubmit(task, future);
		future.run();
		return task.getTaskStatus();
	}

	private void submit(ITask task, TaskFuture future) {
		if (future.isCancelled()) {
			return;
		}
		if (cancelForDependency(task)) {
			// The task is cancelled now, so running it only completes its future.
			future.run();
			return;
		}
		fireBeforeSubmit(task);
		getExecutor(task).execute(future);
		fireAfterSubmit(task, future);
	}

	private void fireBeforeSubmit(ITask task) {
		if (task instanceof Task) {
			for (TaskRunnerListener listener : ((Task) task).getTaskRunnerListeners()) {
				listener.beforeTaskSubmit(task);
			}
		}
	}

	private void fireAfterSubmit(ITask task, Future<TaskStatus> future) {
		if (task instanceof Task) {
			for (TaskRunnerListener listener : ((Task) task).getTaskRunnerListeners()) {
				listener.afterTaskSubmit(task, future);
			}
		}
	}

	private static boolean isDependencyEnded(ITask task) {
		for (ITask dependentTask : task.getDependentTasks()) {
			TaskStatus status = dependentTask.getTaskStatus();
			if (status == null || !status.isEnded()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Cancels the task when a task it depends on failed or was cancelled.
	 *
	 * @return true when the task was cancelled
	 */
	private boolean cancelForDependency(ITask task) {
		for (ITask dependentTask : task.getDependentTasks()) {
			TaskStatus status = dependentTask.getTaskStatus();
			if (status == TaskStatus.CANCELED || status == TaskStatus.ERROR) {
				task.cancel(getDependentCancelMsg(dependentTask));
				return true;
			}
		}
		return false;
	}

	protected String getDependentCancelMsg(ITask dependentTask) {
		return Messages.getMessage("resulttable.tableitem.cancelDesc", dependentTask.getTaskName());
	}

	private void startDependencyWatcher() {
		if (dependencyWatcher != null && dependencyWatcher.isAlive()) {
			return;
		}
		dependencyWatcher = new Thread("TaskRunner-" + runnerNumber + "-depend") {
			@Override
			public void run() {
				watchDependencies();
			}
		};
		dependencyWatcher.setDaemon(true);
		dependencyWatcher.start();
	}

	private void wakeDependencyWatcher() {
		synchronized (waitingFutures) {
			waitingFutures.notifyAll();
		}
	}

	/**
	 * Submits waiting tasks whose dependencies have ended, until none is left.
	 */
	private void watchDependencies() {
		while (true) {
			List<TaskFuture> ready = new ArrayList<TaskFuture>();
			synchronized (waitingFutures) {
				Iterator<TaskFuture> it = waitingFutures.iterator();
				while (it.hasNext()) {
					TaskFuture future = it.next();
					ITask task = waitingTasks.get(future);
					if (future.isCancelled() || task == null) {
						it.remove();
						waitingTasks.remove(future);
					} else if (isDependencyEnded(task)) {
						it.remove();
						ready.add(future);
					}
				}
				if (ready.isEmpty()) {
					if (waitingFutures.isEmpty()) {
						dependencyWatcher = null;
						return;
					}
					try {
						waitingFutures.wait(DEPENDENCY_CHECK_INTERVAL);
					} catch (InterruptedException e) {
						dependencyWatcher = null;
						return;
					}
					continue;
				}
			}
			for (TaskFuture future : ready) {
				ITask task = waitingTasks.remove(future);
				if (task != null) {
					try {
						submit(task, future);
					} catch (RuntimeException e) {
						// A pool shut down meanwhile refuses the task; it is dropped like the
						// other waiting ones.
						future.cancel(false);
					}
				}
			}
		}
	}

	/**
	 * Stops the task's execution in this runner: a queued or waiting task will not start, one
	 * running on a pool thread is interrupted. A task run by syncRun is not interrupted, as its
	 * thread is the caller's. The task's status is left to the task and its owner.
	 */
	public void cancel(ITask task) {
		Future<TaskStatus> future = taskFutureMap.get(task);
		if (future != null) {
			future.cancel(!((TaskFuture) future).sync);
		}
		wakeDependencyWatcher();
	}

	/**
	 * Cancels every task of this runner that has not ended, with the given cause, and stops
	 * their execution.
	 */
	public void cancelAll(String message) {
		canceling = true;
		List<ITask> tasks = new ArrayList<ITask>(taskFutureMap.keySet());
		for (ITask task : tasks) {
			TaskStatus status = task.getTaskStatus();
			if (status == null || !status.isEnded()) {
				task.cancel(message);
			}
			cancel(task);
		}
	}

	/**
	 * Waits until every given task this runner holds has ended. The wait ends early when the
	 * thread is interrupted, or when the runner is cancelled and continueAwaitWhenCanceling is
	 * off.
	 */
	public void awaitTasksTermination(List<ITask> tasks) {
		if (tasks == null) {
			return;
		}
		for (ITask task : new ArrayList<ITask>(tasks)) {
			TaskFuture future = (TaskFuture) taskFutureMap.get(task);
			if (future == null) {
				continue;
			}
			try {
				while (!future.awaitEnded(100)) {
					if (canceling && !continueAwaitWhenCanceling) {
						return;
					}
				}
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
	}

	/**
	 * The pools take no more tasks; queued and running ones still complete. Waiting tasks are
	 * dropped. The next run creates new pools.
	 */
	public void shutdown() {
		synchronized (waitingFutures) {
			for (TaskFuture future : waitingFutures) {
				waitingTasks.remove(future);
				future.cancel(false);
			}
			waitingFutures.clear();
			waitingFutures.notifyAll();
		}
		synchronized (poolLock) {
			if (pool != null) {
				pool.shutdown();
				pool = null;
			}
			if (proxyPool != null) {
				proxyPool.shutdown();
				proxyPool = null;
			}
		}
	}
}
