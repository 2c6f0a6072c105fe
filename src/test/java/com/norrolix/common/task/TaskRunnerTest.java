/*
 * Drives Task and TaskRunner through dependencies, failures and cancels, and checks the final
 * status and the listener events of each task. StepTask logs its start and end into a shared
 * thread-safe list so the order of runs can be compared, while the listeners record what each task
 * reported. The first two tests run tasks on a TaskRunner pool; the last two call run directly on
 * the test thread and override the cancel and start hooks to force a race or an early cancel mark.
 */
package com.norrolix.common.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

public class TaskRunnerTest {

	/** sleeps, records its start and end in the shared log, and fails when told to */
	private static class StepTask extends Task {
		private final List<String> log;
		private final long sleep;
		private final boolean fail;

		StepTask(String name, List<String> log, long sleep, boolean fail) {
			super(name);
			this.log = log;
			this.sleep = sleep;
			this.fail = fail;
		}

		@Override
		public boolean isAsync() {
			return true;
		}

		@Override
		protected void doRun() throws Throwable {
			log.add(getTaskName() + " start");
			// The sleep is where a cancel interrupts a running task, which the second test relies
			// on; the end entry is logged only if the sleep completes.
			Thread.sleep(sleep);
			log.add(getTaskName() + " end");
			// The failure comes after the end entry, so a failing task still logs both entries
			// before it throws.
			if (fail) {
				throw new IllegalStateException(getTaskName() + " failed");
			}
		}
	}

	/** remembers the last event type reported for each task */
	private static class RecordingListener implements ITaskListener {
		/**
		 * A concurrent map, since events arrive from the pool's threads; each put overwrites, so
		 * only the last event per task remains.
		 */
		final Map<String, String> events = new ConcurrentHashMap<>();

		public void taskStarted(TaskEvent event) {
			events.put(event.getTask().getTaskName(), "started");
		}

		public void taskEnded(TaskEvent event) {
			events.put(event.getTask().getTaskName(), "ended");
		}

		public void taskCanceled(TaskEvent event) {
			events.put(event.getTask().getTaskName(), "canceled");
		}

		public void taskFailed(TaskEvent event) {
			events.put(event.getTask().getTaskName(), "failed:" + event.getException().getMessage());
		}

		public void taskUpdated(TaskEvent event) {
		}
	}

	@Test
	public void runsDependentTasksInOrderAndReportsHowTheyEnded() {
		List<String> log = new CopyOnWriteArrayList<>();
		RecordingListener listener = new RecordingListener();
		// a slow first step, a second that depends on it, a failing step and its dependant
		StepTask first = new StepTask("first", log, 200, false);
		StepTask second = new StepTask("second", log, 10, false);
		StepTask broken = new StepTask("broken", log, 10, true);
		StepTask afterBroken = new StepTask("afterBroken", log, 10, false);
		// second may start only after first has ended, and afterBroken only after broken, as the
		// log order and statuses checked below show.
		second.addDependentTask(first);
		afterBroken.addDependentTask(broken);
		List<ITask> tasks = Arrays.asList(afterBroken, second, broken, first);
		for (ITask task : tasks) {
			task.addTaskListener(listener);
		}

		TaskRunner runner = new TaskRunner(4);
		try {
			// dependants are handed in first: they must still wait, without blocking the pool
			for (ITask task : tasks) {
				runner.asyncRun(task);
			}
			// Waits on all four tasks before shutdown, so the statuses read below are final.
			runner.awaitTasksTermination(tasks);
		} finally {
			runner.shutdown();
		}

		assertEquals(TaskStatus.FINISHED, first.getTaskStatus());
		assertEquals(TaskStatus.FINISHED, second.getTaskStatus());
		assertTrue(log.indexOf("first end") < log.indexOf("second start"), log.toString());
		assertEquals(TaskStatus.ERROR, broken.getTaskStatus());
		// A failed dependency cancels its dependant instead of running it, so afterBroken ends
		// CANCELED with no start entry in the log.
		assertEquals(TaskStatus.CANCELED, afterBroken.getTaskStatus());
		assertTrue(!log.contains("afterBroken start"), log.toString());

		assertEquals("ended", listener.events.get("first"));
		assertEquals("ended", listener.events.get("second"));
		assertEquals("failed:broken failed", listener.events.get("broken"));
		assertEquals("canceled", listener.events.get("afterBroken"));
		// Once every task has ended, the runner's future map must hold nothing.
		assertTrue(runner.getTaskFutureMap().isEmpty());
	}

	@Test
	public void cancelAllCancelsWaitingAndRunningTasks() throws Exception {
		List<String> log = new CopyOnWriteArrayList<>();
		RecordingListener listener = new RecordingListener();
		// The 5000 ms sleep keeps this task busy long enough for the cancel to reach it mid-run.
		StepTask running = new StepTask("running", log, 5000, false);
		StepTask waiting = new StepTask("waiting", log, 10, false);
		waiting.addDependentTask(running);
		running.addTaskListener(listener);
		waiting.addTaskListener(listener);
		TaskRunner runner = new TaskRunner(2);
		runner.setContinueAwaitWhenCanceling(true);
		try {
			runner.asyncRun(running);
			runner.asyncRun(waiting);
			// the start is reported after the status turns RUNNING: wait for the report too
			while (!"started".equals(listener.events.get("running"))) {
				Thread.sleep(5);
			}
			// Cancels both: running while it sleeps, and waiting before its dependency has ended.
			runner.cancelAll("stop");
			runner.awaitTasksTermination(Arrays.asList(running, waiting));
		} finally {
			runner.shutdown();
		}
		assertEquals(TaskStatus.CANCELED, running.getTaskStatus());
		assertEquals(TaskStatus.CANCELED, waiting.getTaskStatus());
		assertEquals("canceled", listener.events.get("running"));
		assertEquals("canceled", listener.events.get("waiting"));
		// the running step was interrupted in its sleep and never got to its end
		assertTrue(!log.contains("running end"), log.toString());
	}

	/** records every event in order, with the cause of a cancel */
	private static class EventList extends CopyOnWriteArrayList<String> implements ITaskListener {
		public void taskStarted(TaskEvent event) {
			add("started");
		}

		public void taskEnded(TaskEvent event) {
			add("ended");
		}

		public void taskCanceled(TaskEvent event) {
			add("canceled:" + event.getMessage());
		}

		public void taskFailed(TaskEvent event) {
			add("failed");
		}

		public void taskUpdated(TaskEvent event) {
		}
	}

	@Test
	public void cancelWhileTheRunEndsIsTheOnlyOutcome() throws Exception {
		EventList events = new EventList();
		CountDownLatch reporting = new CountDownLatch(1);
		CountDownLatch runReturned = new CountDownLatch(1);
		Thread[] canceller = new Thread[1];
		// The two latches fix the order: doRun blocks until the canceller's taskCanceled has
		// begun, and that handler then waits until run has returned, so the cancel is reported
		// only after the run's own steps are over.
		Task task = new Task("racing") {
			@Override
			protected void doRun() throws Throwable {
				// another thread cancels as the steps end; its report is held until run returned
				canceller[0] = new Thread(() -> cancel("stop"));
				canceller[0].start();
				reporting.await();
			}

			@Override
			public void taskCanceled(String cause) {
				reporting.countDown();
				try {
					runReturned.await(5, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				super.taskCanceled(cause);
			}
		};
		task.addTaskListener(events);
		task.run();
		runReturned.countDown();
		canceller[0].join();
		// Only started and the cancel are reported; the run that finished under the cancel adds no
		// ended event.
		assertEquals(Arrays.asList("started", "canceled:stop"), events);
		assertEquals(TaskStatus.CANCELED, task.getTaskStatus());
	}

	@Test
	public void taskMarkedCancelingAsItStartsIsCanceledOnceAndNotRun() {
		EventList events = new EventList();
		Task task = new Task("marked") {
			@Override
			public void taskStarted() {
				// the executor marks the waiting task just before its start is handled
				markCanceling("stop");
				super.taskStarted();
			}

			@Override
			protected void doRun() {
				events.add("doRun");
			}
		};
		task.addTaskListener(events);
		task.run();
		// Marked before its start is reported, the task skips doRun and reports neither a start
		// nor an end, only the cancel with its cause.
		assertEquals(Arrays.asList("canceled:stop"), events);
		assertEquals(TaskStatus.CANCELED, task.getTaskStatus());
	}
}
