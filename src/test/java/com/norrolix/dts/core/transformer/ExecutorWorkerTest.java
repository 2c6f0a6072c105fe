package com.norrolix.dts.core.transformer;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrolix.dts.core.log.DtsLog;
import com.norrolix.dts.core.model.DtsLogType;
import com.norrolix.dts.core.model.DtsTaskExecutorResult;
import com.norrolix.dts.plugin.mysql.dm7.transformer.Transformer;
import com.norrolix.dts.plugin.support.transformer.ToDmTransformerExecutor;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

class ExecutorWorkerTest {

	/**
	 * The run page polls the worker from its timer while the worker starts the run: a poll after
	 * the executor is made, before it runs, is answered.
	 */
	@Test
	void pollBeforeTheExecutorRunsIsAnswered() {
		ExecutorWorker[] worker = new ExecutorWorker[1];
		DtsTaskExecutorResult[] polled = new DtsTaskExecutorResult[1];
		Transformer transformer = new Transformer() {

			@Override
			public TransformerExecutor createExecutor() {
				return new ToDmTransformerExecutor() {

					@Override
					public boolean run(IPluginer pluginer, boolean async, boolean huntDatas) {
						polled[0] = assertDoesNotThrow(() -> worker[0].getExecutorResult());
						return super.run(pluginer, async, huntDatas);
					}
				};
			}
		};
		worker[0] = new ExecutorWorker(transformer, System.currentTimeMillis());
		worker[0].run();
		assertFalse(polled[0].isFinished());
	}

	/** A run whose executor can't be made ends with that error in its log. */
	@Test
	void aRunThatCannotStartLogsItsError() {
		List<DtsLog> logs = new CopyOnWriteArrayList<>();
		Transformer transformer = new Transformer() {

			@Override
			public TransformerExecutor createExecutor() {
				throw new IllegalStateException("no executor");
			}
		};
		ExecutorWorker worker = new ExecutorWorker(transformer, System.currentTimeMillis());
		worker.setLogListener(logs::add);
		worker.run();
		assertTrue(logs.stream().anyMatch(log -> log.getType() == DtsLogType.ERROR
				&& log.toString().contains("no executor")), logs.toString());
	}
}
