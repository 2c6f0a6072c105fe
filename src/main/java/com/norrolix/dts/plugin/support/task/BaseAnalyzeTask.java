/*
 * Runs the analysis stage as a producer-consumer pipeline. A creator runs on the calling thread:
 * it builds items through the abstract createItems, splits them into batches and puts them on a
 * bounded queue. A pool of fill threads takes batches, fills object details through the abstract
 * fillItems and turns the surviving items into tasks for the executor or a dispatcher. A
 * pending-batch counter, guarded by a lock and condition, makes each new dispatch wait until
 * earlier batches have been released by fill threads, and an empty list on the queue stops one
 * fill thread. Redo mode rebuilds items from stored task records and restores stored status,
 * directory and results onto newly created tasks.
 */
package com.norrolix.dts.plugin.support.task;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.task.BaseShowableTask;
import com.norrolix.common.task.ITask;
import com.norrolix.common.task.TaskEvent;
import com.norrolix.common.task.TaskRunner;
import com.norrolix.common.task.TaskStatus;
import com.norrolix.common.util.MiscUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.Globals;
import com.norrolix.dts.agent.model.DtsAgentInfo;
import com.norrolix.dts.core.data.reader.FailTaskReader;
import com.norrolix.dts.core.data.reader.ObjectReader;
import com.norrolix.dts.core.dialect.Dialect;
import com.norrolix.dts.core.log.TaskLogMsgFormater;
import com.norrolix.dts.core.model.BaseConfigMode;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.DbFillStrategy;
import com.norrolix.dts.core.model.GlobalStrategyConfigs;
import com.norrolix.dts.core.model.ItemStorageTask;
import com.norrolix.dts.core.model.MbbDataDirectory;
import com.norrolix.dts.core.model.SelectObjectType;
import com.norrolix.dts.core.model.StorageTask;
import com.norrolix.dts.core.model.Strategy;
import com.norrolix.dts.core.model.Table;
import com.norrolix.dts.core.model.TransformObject;
import com.norrolix.dts.core.model.TransformObjectFilter;
import com.norrolix.dts.core.service.IDbService;
import com.norrolix.dts.core.session.DTSSession;
import com.norrolix.dts.core.transformer.BaseExecutor;
import com.norrolix.dts.core.transformer.BaseMetaData;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.dts.plugin.support.task.compare.BaseCompareTask;
import com.norrolix.dts.plugin.support.task.estimate.BaseEstimateTask;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * 分析表
 * 
 */
public abstract class BaseAnalyzeTask extends BaseTask implements Runnable {
	/*
	 * fill thread will take items from this buf
	 */
	protected volatile BlockingQueue<List<BaseItem>> itemBuf;
	/**
	 * Items counted for the run; doReadItemFromFile adds one per accepted item and addItems one
	 * per new redo item, and progress and the failure message report it.
	 */
	protected volatile long total;
	/**
	 * Items whose fill failed, added under fillCountLock; any value above zero makes doRun throw
	 * after all fill threads finish.
	 */
	protected volatile long fillFailedCount;
	/**
	 * Items handed to fillItems, failed ones included, added under fillCountLock once per batch.
	 */
	protected volatile long filledCount;
	/**
	 * Maximum items per queued batch, read from the itemBatchSize strategy; dispatchItem and
	 * doReadItemFromFile both cut on it.
	 */
	protected volatile int fillItemBatch;
	/**
	 * Batches queued by the last dispatch minus batches released by fill threads. The count is
	 * added only after the batches are queued, so a fast fill thread can push it briefly below
	 * zero before the add brings it back.
	 */
	public volatile int pendingCreateItemBatchCount;
	/**
	 * Guards pendingCreateItemBatchCount; startNextCondition is signalled on every release so a
	 * waiting creator rechecks the count.
	 */
	protected Lock pendingCreateItemBatchCountLock = new ReentrantLock();
	protected Condition startNextCondition = pendingCreateItemBatchCountLock.newCondition();
	/**
	 * Number of fill threads, from fillThreadCount; also the number of empty end markers
	 * endCreateItems puts on the queue.
	 */
	protected int fillItemThreadCount;

	/**
	 * Error thrown by createItems, rethrown by doRun before any fill error.
	 */
	protected Throwable createItemThrowable;
	/**
	 * First error seen by any fill thread; later ones are dropped, and doRun rethrows it after all
	 * fill threads end.
	 */
	protected Throwable fillItemThrowable;

	/**
	 * Receives created tasks and the final empty list unless a dispatcher takes them instead; also
	 * supplies the task counts shown in progress.
	 */
	protected BaseExecutor executor;
	/**
	 * Cache, per schema name, of whether the schema exists and holds objects, so isObjectExist
	 * queries each schema once.
	 */
	protected Map<String, Boolean> schemaExistMap = new HashMap<String, Boolean>();
	
	/**
	 * Capacity of the bounded item queue from itemBufSize; when it is full, putItems blocks the
	 * creator until fill threads take batches.
	 */
	private int itemBufSize;
	
	/**
	 * Serialises putItems so the cancel check, the dispatcher check and the put happen together
	 * for one batch at a time.
	 */
	protected Lock putItemBufferLock = new ReentrantLock();
	/**
	 * Serialises processErrorDatas across fill threads that create redo tasks at the same time.
	 */
	protected Lock processErrorDatasLock = new ReentrantLock();

	/**
	 * Cleared by fillInfos or doFillInfos when an error must stop the run; fill threads then build
	 * no tasks, createTasks stops and file reading reports false.
	 */
	protected volatile boolean shouldContinue = true;
	/**
	 * Redo inputs: the selected ids sorted and traversed by doCreateRedoItems, the reader of
	 * stored task data, and replacement SQL keyed by task directory id.
	 */
	protected List<Long> selectedList;
	protected FailTaskReader taskReader;
	protected Map<Long,String> sqlMap;
	/**
	 * Maps each redo item to its stored task names, statuses, directories and results; filled by
	 * addItems and read by doCreateRedoTasks.
	 */
	protected Map<BaseItem, ItemStorageTask> itemsMap = new HashMap<>();
	/**
	 * True only when built through the redo constructor; createTasks then builds tasks through
	 * doCreateRedoTasks.
	 */
	protected boolean retry = false;
	private boolean onlyRedoErrorData = false; //仅重传失败数据

	/**
	 * Normal analysis: no redo inputs and retry off.
	 */
	public BaseAnalyzeTask(IPluginer transformer, BaseExecutor executor) {
		this(transformer, executor, false, null, null, null,false);
	}
	/**
	 * Redo of stored tasks; onlyRedoErrorData is unboxed into a boolean field, so it must not be
	 * null.
	 */
	public BaseAnalyzeTask(IPluginer transformer, BaseExecutor executor, List<Long> selectedList, FailTaskReader taskReader, Map<Long,String> sqlMap,Boolean onlyRedoErrorData) {
		this(transformer, executor, true, selectedList, taskReader, sqlMap,onlyRedoErrorData);
	}

	private BaseAnalyzeTask(IPluginer transformer, BaseExecutor executor, boolean retry, List<Long> selectedList, FailTaskReader taskReader, Map<Long,String> sqlMap,Boolean onlyRedoErrorData) {
		super(transformer);
		setTaskName(Messages.getMessage("tasktype.name.analyze.table"));
		this.executor = executor;
		this.retry = retry;
		this.selectedList = selectedList;
		this.taskReader = taskReader;
		this.sqlMap = sqlMap;
		this.onlyRedoErrorData = onlyRedoErrorData;
		// Batch size, fill thread count and queue capacity are read once here; only the batch size
		// and the thread count have setters.
		BaseConfigMode config = transformer.getMetaData().getConfig();
		fillItemBatch = config.getStrategyConfig(GlobalStrategyConfigs.itemBatchSize);
		fillItemThreadCount = config.getStrategyConfig(GlobalStrategyConfigs.fillThreadCount);
		itemBufSize = config.getStrategyConfig(GlobalStrategyConfigs.itemBufSize);
	}

	@Override
	public int getTaskType() {
		return TaskType.ANALYZE_TABLE;
	}

	public void setShouldContinue(boolean shouldContinue) {
		this.shouldContinue = shouldContinue;
	}

	public void setOnlyRedoErrorData(boolean onlyRedoErrorData) {
		this.onlyRedoErrorData = onlyRedoErrorData;
	}

	public int getFillItemBatch() {
		return fillItemBatch;
	}

	public void setFillItemBatch(int fillItemBatch) {
		this.fillItemBatch = fillItemBatch;
	}

	public int getFillItemThreadCount() {
		return fillItemThreadCount;
	}

	/**
	 * Resizes the fill pool of a running analysis. Going from 4 to 6 submits two more fill threads
	 * and, if creation already ended, puts two more empty lists so they stop too. Going from 6 to
	 * 4 puts two empty lists so two threads stop, unless creation ended and the end markers are
	 * already queued.
	 */
	public void setFillItemThreadCount(int fillItemThreadCount) {
		if (fillItemThreadCount == this.fillItemThreadCount)
			return;
		// With no pool, that is before doRun or after its finally block, the call returns without
		// storing the new count.
		if (fillThreadPoolExecutor == null)
			return;
		try {
			if (fillItemThreadCount > this.fillItemThreadCount) {
				for (int i = 0; i < fillItemThreadCount - this.fillItemThreadCount; i++) {
					// Each new thread gets the next thread number, used in its name.
					fillFutures.add(fillThreadPoolExecutor.submit(new FillItemThread(fillThreadIndex++)));
				}
				if (createItemsEnd) {
					for (int i = 0; i < fillItemThreadCount - this.fillItemThreadCount; i++) {
						try {
							itemBuf.put(new ArrayList<BaseItem>());
						} catch (Exception e) {
							logWarn("end fill Items failed!", "", e);
						}
					}
				}
			} else {
				for (int i = 0; i < this.fillItemThreadCount - fillItemThreadCount; i++) {
					if (createItemsEnd)
						break;
					try {
						itemBuf.put(new ArrayList<BaseItem>());
					} catch (Exception e) {
						logWarn("end fill Items failed!", "", e);
					}
				}
			}

			// Stored before resizing so a later endCreateItems puts one marker per thread of the
			// new count.
			this.fillItemThreadCount = fillItemThreadCount;
			TaskRunner.resizePool(fillThreadPoolExecutor, fillItemThreadCount);
		} catch (Exception e) {
			logWarn("set fill thread count failed!", "", e);
		}

	}

	/**
	 * Starts the fill pool, runs item creation on the calling thread and waits for every fill
	 * thread. Errors are then reported in a fixed order: creation error, fill error, then a
	 * summary exception when any item failed to fill. The finally block signals the end to the
	 * executor or dispatcher and shuts the pool down.
	 */
	protected void doRun() throws Throwable {
		// Created before the pool so fill threads never take from a null queue.
		itemBuf = new ArrayBlockingQueue<List<BaseItem>>(itemBufSize);
		try {
			// Core and maximum size are equal, so the pool keeps fillItemThreadCount threads until
			// setFillItemThreadCount resizes it; the unbounded work queue holds any extra fill
			// threads submitted.
			fillThreadPoolExecutor = new ThreadPoolExecutor(fillItemThreadCount, fillItemThreadCount, 5L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
			fillFutures = new ArrayList<Future>();
			for (int i = 0; i < fillItemThreadCount; i++) {
				fillFutures.add(fillThreadPoolExecutor.submit(new FillItemThread(fillThreadIndex++)));
			}
			// A sub-agent that does not analyse skips creation; its fill threads take only what
			// addItem or putItems place on the queue.
			if (pluginAgentInfo == null || pluginAgentInfo.isAnalyze()) {
				// run is called directly, not started, so createItems executes on this thread and
				// doRun continues only after creation ends and its end markers are queued.
				new CreateItemThread().run();
			}

			// Blocks until each fill thread has taken its end marker; exceptions from get are only
			// printed because fill errors are kept in fillItemThrowable.
			for (Future future : fillFutures) {
				try {
					future.get();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (createItemThrowable != null)
				throw createItemThrowable;
			if (fillItemThrowable != null)
				throw fillItemThrowable;
			// Example: 100 items filled with 3 failures puts total, 100 and 3 into the message and
			// fails the run.
			if (fillFailedCount > 0)
				throw new Exception(
						Messages.getMessage("dts.task.BaseAnalyzeTask.analy.fail", new Object[] { total, filledCount, fillFailedCount }));
		} finally {
			// Sent even after errors so the executor or dispatcher learns that no more tasks will
			// arrive.
			endFillItems();
			try {
				fillThreadPoolExecutor.shutdown();
				fillThreadPoolExecutor = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Blocks the creator until every batch from its earlier dispatch has been released by a fill
	 * thread, so only one dispatch's batches are outstanding at a time; cancellation or
	 * interruption ends the wait early.
	 */
	protected void tryCreateItems() {
		pendingCreateItemBatchCountLock.lock();
		try {
			while (pendingCreateItemBatchCount != 0) {
				if (getTaskStatus() == TaskStatus.CANCELED)
					break;
				try {
					startNextCondition.await();
				} catch (InterruptedException ie) {
					ie.printStackTrace();
					break;
				}
			}
		} finally {
			pendingCreateItemBatchCountLock.unlock();
		}
	}

	/**
	 * Adds the number of batches one dispatchItem call queued.
	 */
	protected void addCreateItemBatch(int batch) {
		pendingCreateItemBatchCountLock.lock();
		try {
			pendingCreateItemBatchCount = pendingCreateItemBatchCount + batch;
		} finally {
			pendingCreateItemBatchCountLock.unlock();
		}
	}

	/**
	 * Called by a fill thread once per non-empty batch, in a finally block so failed batches still
	 * release; signalAll wakes the waiting creator to recheck the count.
	 */
	public void releaseCreateItems() {
		pendingCreateItemBatchCountLock.lock();
		try {
			pendingCreateItemBatchCount--;
			startNextCondition.signalAll();
		} finally {
			pendingCreateItemBatchCountLock.unlock();
		}
	}

	/**
	 * Puts one empty list per fill thread, and each fill thread stops at the first empty list it
	 * takes; put blocks while the queue is full.
	 */
	public void endCreateItems() {
		for (int i = 0; i < fillItemThreadCount; i++) {
			try {
				itemBuf.put(new ArrayList<BaseItem>());
			} catch (Exception e) {
				logWarn("end create Items failed!", "", e);
			}
		}
	}

	/**
	 * An empty task list marks the end: it goes to the executor when there is no dispatcher or the
	 * dispatcher takes items, otherwise to the dispatcher.
	 */
	protected void endFillItems() {
		try {
			if (taskDispatcher == null || taskDispatcher.isItemDispatcher()) {
				executor.addTask(new ArrayList<>());
			} else {
				taskDispatcher.addObject(new ArrayList<>());
			}

		} catch (Throwable e) {
			logWarn("end Fill Items failed!", "", e);
		}
	}

	/**
	 * Returns false rather than throwing for a null service or session, a missing schema, or a
	 * failed query after at most one reconnect. objType 3 checks the given schema name itself;
	 * other types first check the object's own schema through the cache and then the object.
	 */
	protected boolean isObjectExist(IDbService service, Session session, TransformObject obj, String schema, int objType, boolean needRetryConn) {
		if (service == null)
			return false;
		if (session == null)
			return false;

		try {
			if (objType == 3) {
				return service.isSchemaExist(session, schema);
			} else {
				if (StringUtil.isNotEmpty(obj.getSchemaName())) {
					Boolean schemaExist = schemaExistMap.get(obj.getSchemaName());
					// First lookup for this schema: it counts as present only if it exists and
					// hasSchemaObj is true, and the result, true or false, is cached.
					if (schemaExist == null) {
						schemaExist = service.isSchemaExist(session, obj.getSchemaName());
						if (schemaExist) {
							schemaExist = service.hasSchemaObj(session, obj.getSchemaName());
						}
						schemaExistMap.put(obj.getSchemaName(), schemaExist);
					}
					if (!schemaExist)
						return false;
				}
				return service.isDbObjectExist(session, obj, objType);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (needRetryConn && session != null) {
				// Reconnects once and repeats with needRetryConn false, so a second failure
				// returns false instead of reconnecting again.
				boolean sucess = retryConnect(session, ((DTSSession)session).getDialect(), e);
				if (sucess)
					return isObjectExist(service, session, obj, schema, objType, false);
				else
					return false;
			} else {
				return false;
			}
		}

	}

	/**
	 * Waits for earlier batches, then cuts items into batches of fillItemBatch: 250 items with a
	 * batch of 100 queue 100, 100 and 50, and 3 is added to the pending count. On cancellation it
	 * returns without clearing the list or counting.
	 */
	protected void dispatchItem(List<? extends BaseItem> items) throws Exception {
		tryCreateItems();
		int batch = 0;
		List<BaseItem> dispatchItems = new ArrayList<>();
		for (int i = 0; i < items.size(); i++) {
			if (getTaskStatus() == TaskStatus.CANCELED)
				return;
			dispatchItems.add(items.get(i));
			if (dispatchItems.size() >= fillItemBatch) {
				putItems(dispatchItems);
				batch++;
				dispatchItems = new ArrayList<>();
			}
		}
		// Cleared so callers that reuse the list, such as doReadItemFromFile, start the next batch
		// empty.
		items.clear();
		if (dispatchItems.size() > 0) {
			putItems(dispatchItems);
			batch++;
			dispatchItems = new ArrayList<>();
		}
		// Added after the puts, which is why fill threads may release some of these batches before
		// they are counted.
		addCreateItemBatch(batch);
	}

	/**
	 * Fills the given batch and returns the items that failed; the result must not be null because
	 * fill threads read its size, and failed items get no tasks.
	 */
	protected abstract List<BaseItem> fillItems(Session sourceSession, IDbService sourceService, Session destSession, IDbService destService,
			List<BaseItem> items) throws Throwable;

	/**
	 * Default task creation delegates to the plugin for one item; redo mode calls it from
	 * doCreateRedoTasks.
	 */
	protected List<ITask> doCreateTasks(BaseItem item) throws Throwable {
		return transformer.createTasks(item);
	}

	/**
	 * Builds tasks for the batch and hands them over in one call. An item whose creation throws is
	 * logged and skipped, a cleared shouldContinue stops at the next item, and nothing is sent
	 * when no task was created.
	 */
	protected void createTasks(List<BaseItem> items) {
		List<ITask> tasks = new ArrayList<>();
		for (BaseItem item : items) {
			if (!shouldContinue)
				break;
			try {
				if (retry) {
					tasks.addAll(doCreateRedoTasks(item));
				} else {
					tasks.addAll(doCreateTasks(item));
				}
			} catch (Throwable e) {
				logWarn("createtasks failed-" + Globals.getItemTypeName(item.getItemType(), true) + "-" + item.getSourceObjectName(), null, e);
				continue;
			}
		}
		if (tasks.size() == 0)
			return;
		addTasks(tasks);
	}

	/**
	 * When set, decides where batches and tasks go: an item dispatcher takes batches in putItems,
	 * and any other dispatcher takes tasks in addTasks.
	 */
	private BaseDispatcher taskDispatcher;

	public void setDispatcher(BaseDispatcher dispatcher) {
		this.taskDispatcher = dispatcher;
	}

	protected void addTasks(List<ITask> tasks) {
		// Errors are logged, not thrown, so a failing hand-off does not end the calling fill
		// thread.
		try {
			if (getTaskStatus() == TaskStatus.CANCELED)
				return;
			if (taskDispatcher != null && !taskDispatcher.isItemDispatcher()) {
				taskDispatcher.addObject(tasks);
				return;
			}
			executor.addTask(tasks);
		} catch (Throwable e) {
			logWarn("addTasks to buf failed", null, e);
		}
	}

	/**
	 * Called for each batch, and also for the single empty marker in agent mode. With an item
	 * dispatcher the batch bypasses the queue, so this task's fill threads never see it.
	 */
	public void putItems(List<BaseItem> dispatchItems) throws InterruptedException {
		putItemBufferLock.lock();
		try {
			if (getTaskStatus() == TaskStatus.CANCELED)
				return;
			
			if (taskDispatcher != null && taskDispatcher.isItemDispatcher() ) {
				taskDispatcher.addObject(dispatchItems);
				return;
			}
			
			// Blocks while the queue is full and keeps putItemBufferLock held, so other putters
			// wait too.
			itemBuf.put(dispatchItems);
		}finally {
			putItemBufferLock.unlock();
		}
	}

	/**
	 * add throws IllegalStateException instead of waiting when the queue is full; agentItemCount
	 * feeds the sub-agent progress total.
	 */
	public void addItem(List<BaseItem> items) {
		itemBuf.add(items);
		agentItemCount += items.size();
	}

	/**
	 * Produces all items for the run; the shown helpers that queue them are dispatchItem,
	 * doReadItemFromFile and doCreateRedoItems, and CreateItemThread adds the end markers once
	 * this returns or throws.
	 */
	protected abstract void createItems() throws Throwable;

	/**
	 * Status text for the display; a sub-agent reports agentItemCount as its total, and the
	 * failure variant of the message is used once any fill has failed.
	 */
	public String getProgress() {
		boolean subAgent = executor.isSubAgent();
		if (fillFailedCount > 0)
			return Messages.getMessage("dts.task.BaseAnalyzeTask.progress.fail", new Object[] { subAgent ? agentItemCount : total, filledCount,
					fillFailedCount, itemBuf==null?0 : itemBuf.size(), executor.getTaskCount(), executor.getTaskHaveExecuted(), executor.getTaskBufSize() });
		else
			return Messages.getMessage("dts.task.BaseAnalyzeTask.progress",
					new Object[] { subAgent ? agentItemCount : total, filledCount, itemBuf==null?0 : itemBuf.size(), executor.getTaskCount(), executor.getTaskHaveExecuted(), executor.getTaskBufSize() });
	}

	/**
	 * Reads items from the configured import file, keeps those the filter accepts, and dispatches
	 * them so each batch holds one item type and at most fillItemBatch items. For types A, A, B
	 * with a batch of 100, [A, A] is dispatched when B arrives and [B] at the end; skipped rows
	 * are only logged.
	 */
	protected void doReadItemFromFile(Function<BaseItem, Boolean> fun) throws Exception {
		BaseMetaData metaData = getPluginer().getMetaData();
		SelectObjectType selectObjectType = metaData.getConfig().selectObjectType.getValue();
		String filePath = selectObjectType.getFullImportFilePath();
		String encoding = selectObjectType.getImportFileEncode();
		String textQuote = selectObjectType.getImportTextQuote();
		String columnSeparator = selectObjectType.getImportColumnSeparator();
		List<BaseItem> items = new ArrayList<>();
		transformer.readItemFromTxt(filePath, encoding, columnSeparator, textQuote, (item) -> {
			// Returns false once the run should stop or a dispatch fails; an item the filter
			// rejects returns true without being counted.
			if (!shouldContinue)
				return false;
			if (!fun.apply(item))
				return true;
			// Counted before dispatch, so total includes every accepted item.
			total++;
			// dispatch items of the same type together
			if (items.size() > 0 && items.get(items.size() - 1).getItemType() != item.getItemType()) {
				try {
					dispatchItem(items);
				} catch (Exception e) {
					logWarn("dispatch item failed!", null, e);
					return false;
				}
				items.clear();
			}
			items.add(item);
			if (items.size() >= fillItemBatch) {
				try {
					dispatchItem(items);
				} catch (Exception e) {
					logWarn("dispatch item failed!", null, e);
					return false;
				}
				items.clear();
			}
			return true;
		}, (row) -> {
			logInfo("skip:" + row);
			return true;
		});
		// Flushes the last partial batch.
		if (items.size() > 0) {
			dispatchItem(items);
			items.clear();
		}
	}

	/**
	 * Returns true only after a reconnect succeeds. Nothing happens unless the dialect classes the
	 * error as a connection error and retryConnect is configured with a positive count and
	 * interval. With count 3 and interval 5, up to three close-and-connect rounds run, sleeping 5
	 * seconds after each failure; cancellation stops it between rounds.
	 */
	protected boolean retryConnect(Session session, Dialect dialect, Throwable ex) {
		if (getTaskStatus() == TaskStatus.CANCELED)
			return false;
		if (dialect == null)
			return false;
		BaseConfigMode config = transformer.getMetaData().getConfig();
		if (!dialect.isConnectionError(ex)) {
			return false;
		}
		if (config.contain(GlobalStrategyConfigs.retryConnect) &&
				config.<Integer> getStrategyConfig(GlobalStrategyConfigs.retryConnectCount) > 0 &&
				config.<Integer> getStrategyConfig(GlobalStrategyConfigs.retryConnectInterval) > 0) {
			int retryCount = 0;
			while (retryCount < config.<Integer> getStrategyConfig(GlobalStrategyConfigs.retryConnectCount)) {
				if (getTaskStatus() == TaskStatus.CANCELED) {
					return false;
				}
				logInfo("retry connect");
				try {
					// Close errors are ignored so a broken connection does not prevent the new
					// connect.
					session.close();
				} catch (Throwable e) {
				}
				try {
					session.connect();
					return true;
				} catch (Exception e) {
					logWarn("retry failed!-" + retryCount, "", e);
					logInfo("retry wait-" + config.<Integer> getStrategyConfig(GlobalStrategyConfigs.retryConnectInterval));
					try {
						// The interval is configured in seconds; an interrupt cuts the sleep short
						// and the loop goes on.
						Thread.sleep(config.<Integer> getStrategyConfig(GlobalStrategyConfigs.retryConnectInterval) * 1000);
					} catch (InterruptedException e1) {
					}
				}
				retryCount++;
			}
			return false;
		}

		return false;
	}

	/**
	 * Probes the session with the dialect's test query and reconnects on SQLException, only when
	 * connect retry is configured; the reconnect result is ignored.
	 */
	protected void testConnectAndRetry(Session session) throws SQLException {
		if (session == null)
			return;
		// Casts to DTSSession, so any other Session type throws ClassCastException.
		Dialect dialect = ((DTSSession)session).getDialect();
		if (dialect == null)
			return;
		BaseConfigMode config = transformer.getMetaData().getConfig();
		if (config.contain(GlobalStrategyConfigs.retryConnect) &&
				config.<Integer> getStrategyConfig(GlobalStrategyConfigs.retryConnectCount) > 0 &&
				config.<Integer> getStrategyConfig(GlobalStrategyConfigs.retryConnectInterval) > 0) {
			Statement stmt = null;
			try {
				stmt = session.getConnection().createStatement();
				stmt.executeQuery(dialect.getTestQuery());
				stmt.close();
			} catch (SQLException ex) {

				retryConnect(session, dialect, ex);
				return;
			} finally {
				MiscUtil.close(stmt);
			}
		} else {
			return;
		}
	}

	/**
	 * Wraps createItems so that, however it ends, the fill threads get end markers and
	 * createItemsEnd is set.
	 */
	class CreateItemThread extends Thread {
		public void run() {
			// doRun calls run directly, so this renames the thread that called doRun.
			Thread.currentThread().setName("DMDTS-CREATE_ITEM-THREAD");
			// Reset so setFillItemThreadCount does not add extra markers while creation is still
			// running.
			createItemsEnd = false;
			try {
				createItems();
			} catch (Throwable e) {
				createItemThrowable = e;
			} finally {
				// so for create items thread can immediate end
				if (pluginAgentInfo == null) {
					// Without an agent, one marker per fill thread. With an agent a single empty
					// list goes through putItems, so with an item dispatcher it reaches the
					// dispatcher instead of the queue.
					endCreateItems();
				} else {
					try {
						putItems(new ArrayList<BaseItem>());
					} catch (InterruptedException e) {
					}
				}
				// Set after the markers are queued; setFillItemThreadCount reads it to decide
				// whether resized threads need markers of their own.
				createItemsEnd = true;
			}
		}
	}

	class FillItemThread extends Thread {

		private int threadNo;

		public FillItemThread(int no) {
			threadNo = no;
		}

		/**
		 * Takes batches until an empty end marker. Source and destination sessions are borrowed on
		 * the first batch that needs them, reused for later batches and returned in the finally
		 * block, and the services are copied alongside them.
		 */
		public void run() {
			Thread.currentThread().setName("DMDTS-FILL_ITEM-THREAD-" + threadNo);
			Session sourceSession = null;
			IDbService sourceService = null;
			Session destSession = null;
			IDbService destService = null;
			try {
				try {
					//子agent执行分析
					if (pluginAgentInfo != null)
						executor.updateExecuteStatus(null, null, false, false);;
					while (true) {
						// Blocks until the creator, a resize or addItem supplies a list.
						List<BaseItem> items = itemBuf.take();
						if (items.size() == 0)
							break;
						try {
							if (sourceSession == null && needSourceSessionWhenFill()) {
								sourceSession = ((DTSSession)transformer.getMetaData().getSourceSession()) == null ? null : ((DTSSession)transformer.getMetaData().getSourceSession()).borrowSession();
								sourceService = transformer.getSourceService() == null ? null : transformer.getSourceService().copyService();
							}

							if (destSession == null && needDestSessionWhenFill()) {
								destSession = ((DTSSession)transformer.getMetaData().getDestSession()) == null ? null : ((DTSSession)transformer.getMetaData().getDestSession()).borrowSession();
								destService = transformer.getDestService() == null ? null : transformer.getDestService().copyService();
							}

							// filledCount counts the whole batch, failures included; failed items
							// are then removed so no tasks are built for them, and a stopped run
							// clears the batch entirely.
							List<BaseItem> failedItems = fillItems(sourceSession, sourceService, destSession, destService, items);
							synchronized (fillCountLock) {
								filledCount += items.size();
							}
							if (failedItems.size() > 0)
								items.removeAll(failedItems);
							if (!shouldContinue)
								items.clear();
							createTasks(items);
							if (failedItems.size() > 0)
								synchronized (fillCountLock) {
									fillFailedCount += failedItems.size();
								}
							failedItems.clear();
						} catch (Throwable e) {
							// An error in one batch does not stop this thread; only the first
							// error is kept, and doRun rethrows it.
							if (fillItemThrowable == null)
								fillItemThrowable = e;
						} finally {
							// Always releases, so a failing batch cannot leave the creator waiting
							// in tryCreateItems.
							releaseCreateItems();
						}
						items.clear();
						
						if (pluginAgentInfo != null)
							executor.updateExecuteStatus(null, null, !pluginAgentInfo.isAnalyze(), false);
					}

				} catch (Throwable e) {
					if (fillItemThrowable == null)
						fillItemThrowable = e;
				}
			} finally {
				try {
					// Returned to the pool even if never borrowed, in which case null is passed;
					// any error here is ignored.
					if ( ((DTSSession)transformer.getMetaData().getSourceSession())  != null)
						((DTSSession)transformer.getMetaData().getSourceSession()).returnSession(sourceSession);
				} catch (Exception e) {
				}
				sourceService = null;
				try {
					if (((DTSSession)transformer.getMetaData().getDestSession()) != null)
						((DTSSession)transformer.getMetaData().getDestSession()).returnSession(destSession);
				} catch (Exception e) {
				}
				destService = null;
			}
		}

	}

	//子agent分析数量
	private long agentItemCount = 0L;

	private int fillThreadIndex = 0;

	private final Object fillCountLock = new Object();

	private ThreadPoolExecutor fillThreadPoolExecutor;

	private List<Future> fillFutures;

	protected static final int FILL_DEF = 1;

	protected static final int FILL_OBJ = 2;

	protected static final int FILL_TABLE_SUMMARY = 3;

	private DtsAgentInfo pluginAgentInfo;

	/**
	 * Fills definitions, objects or table summaries for a batch and returns the items that failed.
	 * Without continueWhenError any error clears shouldContinue and is rethrown. With it, a failed
	 * batch is reconnected and retried once when allowed, a single item is then marked failed, and
	 * a larger batch is retried item by item so only items that still fail are returned.
	 */
	protected List<BaseItem> fillInfos(int fillType, List<BaseItem> items, List<Set<DbFillStrategy>> strategys, Session session, IDbService service, boolean source, boolean needRetryConn) throws Throwable {
		List<BaseItem> failedTos = new ArrayList<>();
		try {
			// needRetryConn is false here because reconnecting for the whole batch is handled in
			// the catch below.
			doFillInfos(fillType, items, strategys, session, service, source, false);
		} catch (Exception e) {
			if (!transformer.getMetaData().getConfig().contain(GlobalStrategyConfigs.continueWhenError)) {
				setShouldContinue(false);
				throw e;
			} else {
				// After a successful reconnect the whole batch is retried once, with reconnect
				// disabled so it cannot loop.
				if (needRetryConn && session != null) {
					boolean sucess = retryConnect(session, ((DTSSession)session).getDialect(), e);
					if (sucess)
						return fillInfos(fillType, items, strategys, session, service, source, false);
				}
				if (items.size() == 1) {
					failedTos.add(items.get(0));
					logAnalyzeObject(items.get(0), source, e);
					return failedTos;
				}
				// Per-item retries let doFillInfos reconnect on its own; FILL_TABLE_SUMMARY shares
				// the first strategy set, while other types use the set at the item's index.
				for (int i = 0; i < items.size(); i++) {
					try {
						Set<DbFillStrategy> strategy = null;
						if(strategys != null) {
							if (fillType==FILL_TABLE_SUMMARY) {
								strategy =  strategys.get(0);
							}else {
								strategy  = strategys.get(i);
							}
						}
						doFillInfos(fillType, Arrays.asList(items.get(i)), Arrays.asList(strategy), session, service, source, true);
					} catch (Exception ex) {
						if (!transformer.getMetaData().getConfig().contain(GlobalStrategyConfigs.continueWhenError)) {
							setShouldContinue(false);
							throw ex;
						} else {
							failedTos.add(items.get(i));
							logAnalyzeObject(items.get(i), source, ex);
						}
					}
				}
			}
		}
		// Only object fills are checked per object; definition and summary fills report failures
		// only through exceptions.
		if (fillType != FILL_OBJ)
			return failedTos;
		for (BaseItem item : items) {
			TransformObject to = source ? item.getSourceObject() : item.getDestObject();
			// An object left unfilled without an error is treated as failed with the nofill
			// message.
			if (!to.isFilled()) {
				to.setFillException(new Exception(Messages.getMessage("dts.task.baseAnalyzeTask.error.nofill")));
			}
			if (to.getFillException() != null) {
				if (!transformer.getMetaData().getConfig().contain(GlobalStrategyConfigs.continueWhenError)) {
					setShouldContinue(false);
					Throwable fillException = to.getFillException();
					to.setFillException(null);
					throw fillException;
				}
				// An item already failed in the retry above is not added or logged twice; the
				// exception is then cleared on the object.
				if (!failedTos.contains(item)) {
					failedTos.add(item);
					logAnalyzeObject(item, source, to.getFillException());
				}
				to.setFillException(null);
			}
		}
		return failedTos;
	}

	/**
	 * Maps items to their source or destination objects and runs one fill call for fillType; an
	 * unknown type does nothing, and null or empty input returns at once. With continueWhenError
	 * and needRetryConn a failure reconnects and repeats once; every other failure is rethrown,
	 * clearing shouldContinue first when continueWhenError is absent.
	 */
	private void doFillInfos(int fillType, List<BaseItem> items, List<Set<DbFillStrategy>> strategys, Session session, IDbService service, boolean source, boolean needRetryConn) throws Exception {
		if (items == null || items.size() == 0)
			return;
		List<TransformObject> tos = items.stream().map((item) -> {
			return source ? item.getSourceObject() : item.getDestObject();
		}).collect(Collectors.toList());
		try {
			switch (fillType) {
			case FILL_DEF:
				service.fillDefinition(session, tos.toArray(new TransformObject[0]), false);
				break;
			case FILL_OBJ:
				transformer.fillTransformObject(items.get(0).getItemType(), tos, strategys, service, session, source);
				break;
			case FILL_TABLE_SUMMARY:
				// The summary fill needs every object to be a Table, since toArray into Table[]
				// throws ArrayStoreException otherwise, and it uses only the first strategy set.
				service.fillTableInfoSummary(session, tos.toArray(new Table[0]), strategys.get(0));
				break;
			default:
				break;
			}
		} catch (Exception ex) {
			if (!transformer.getMetaData().getConfig().contain(GlobalStrategyConfigs.continueWhenError)) {
				setShouldContinue(false);
				throw ex;
			} else {
				if (needRetryConn && session != null) {
					boolean sucess = retryConnect(session, ((DTSSession)session).getDialect(), ex);
					if (sucess) {
						doFillInfos(fillType, items, strategys, session, service, source, false);
					} else {
						throw ex;
					}
				} else {
					throw ex;
				}
			}
		}
	}

	/**
	 * Lists objects matching the strategy through the plugin after probing the connection; a
	 * failed probe only logs a warning and the listing is still tried.
	 */
	protected void getObjectsByStrategy(Strategy strategy, Session session, IDbService service, String schema, List<TransformObjectFilter> filters, Function func) {
		try {
			testConnectAndRetry(session);
		} catch (SQLException e1) {
			logWarn("test connect and retry", "", e1);
		}
		try {
			transformer.getObjectsByStrategy(strategy, service, session, schema, filters, func);
		} catch (Exception e) {
			if (session == null)
				throw e;
			// After a successful reconnect the listing runs once more, and a failure of that
			// repeat propagates; without a reconnect the error is rethrown.
			if (!retryConnect(session, ((DTSSession)session).getDialect(), e))
				throw e;
			transformer.getObjectsByStrategy(strategy, service, session, schema, filters, func);
		}
	}

	/**
	 * Logs against the innermost cause, so wrapped exceptions show their root message.
	 */
	protected void logAnalyzeObject(BaseItem to, boolean source, Throwable e) {
		while (e.getCause() != null) {
			e = e.getCause();
		}
		transformer.getLogWriter()
				.logError(TaskLogMsgFormater.buildTaskLog(BaseAnalyzeTask.this) + TaskLogMsgFormater.buildAnalyzeErrObject(to, source, e), e, "");
	}

	/**
	 * Subclasses return false to stop fill threads borrowing a destination session and service,
	 * which then reach fillItems as null.
	 */
	protected boolean needDestSessionWhenFill() {
		return true;
	}

	/**
	 * Source counterpart of needDestSessionWhenFill.
	 */
	protected boolean needSourceSessionWhenFill() {
		return true;
	}

	/**
	 * False while createItems runs and true once its end markers are queued.
	 */
	protected boolean createItemsEnd = false;

	/**
	 * Builds redo items from the stored tasks of the selected ids: analysis tasks are skipped,
	 * only canceled or errored tasks count, and tasks of the same item are merged by addItems. The
	 * traversal callback always returns true, and all items are dispatched in one call at the end.
	 */
	protected void doCreateRedoItems() throws Throwable {
		// Sorted in place, so the caller's list order changes.
		Collections.sort(selectedList);
		List<BaseItem> items = new ArrayList<>();
		taskReader.traverseDatas(selectedList, (taskDirectory, storageTask) -> {
			if (storageTask.getTaskType() == TaskType.ANALYZE_TABLE)
				return true;
			if ((storageTask.getTaskStatus() == TaskStatus.CANCELED.ordinal() || storageTask.getTaskStatus() == TaskStatus.ERROR.ordinal())) {
				// A task that cannot be added is printed and skipped.
				try {
					addItems(items, storageTask, taskDirectory, itemsMap);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return true;
		});
		dispatchItem(items);
	}

	/**
	 * Creates fresh tasks for a redo item and keeps only those whose names were stored, restoring
	 * each one's status, directory and stored result. Dependencies on tasks that were not stored
	 * are dropped, since those tasks are not recreated. Copy-data tasks are set to retry and their
	 * destination tables go to processErrorDatas; any error is logged and the tasks collected so
	 * far are returned.
	 */
	protected List<ITask> doCreateRedoTasks(BaseItem item) {
		List<ITask> tasks = new ArrayList<>();
		try {
			List<ITask> itemTasks = doCreateTasks(item);
			ItemStorageTask itemStorageTask = itemsMap.get(item);
			List<String> tableNames = new ArrayList<>();
			List<String> needReadErrorTables = new ArrayList<>();
			for (ITask task : itemTasks) {
				if (!itemStorageTask.isContainTask(task.getTaskName()))
					continue;
				// When replacement SQL exists for this task's directory id, it becomes the
				// destination definition and automatic generation is turned off.
				if(sqlMap != null && sqlMap.size() > 0 && sqlMap.containsKey(itemStorageTask.getTaskDirectory(task.getTaskName()).getId())) {
					item.getDestObject().setDefinitionAutoGenerated(false);
					// 设置重试的Sql
					item.getDestObject().setDefinition(sqlMap.get(itemStorageTask.getTaskDirectory(task.getTaskName()).getId()));
				}
				BaseTask baseTask = (BaseTask) task;
				ITask exeDependTask = baseTask.getExeDependTask();
				if (exeDependTask != null) {
					if (!itemStorageTask.isContainTask(exeDependTask.getTaskName())) {
						baseTask.setExeDependTask(null);
					}
				}
				List<ITask> dependTasks = baseTask.getDependentTasks();
				List<ITask> removeDependTasks = new ArrayList<>();
				for (ITask dependTask : dependTasks) {
					if (dependTask != null && !itemStorageTask.isContainTask(dependTask.getTaskName())) {
						removeDependTasks.add(dependTask);
					}
				}
				dependTasks.removeAll(removeDependTasks);
				// Status is restored from its stored ordinal.
				baseTask.setTaskStatus(TaskStatus.newByIndex((itemStorageTask.getTaskStatus(baseTask.getTaskName()))));
				baseTask.setTaskDirectory(itemStorageTask.getTaskDirectory(baseTask.getTaskName()));
				if (baseTask instanceof BaseCompareTask) {
					((BaseCompareTask) task).setResult(itemStorageTask.getTaskResult(baseTask.getTaskName()));
				}
				if (baseTask instanceof BaseEstimateTask) {
					((BaseEstimateTask) task).setEstimateResult(itemStorageTask.getTaskResult(baseTask.getTaskName()));
				}
				if (task instanceof BaseCopyDataTask) {
					((BaseCopyDataTask) task).setRetryFailed(true);
					((BaseCopyDataTask) task).setOnlyRetryFailedData(onlyRedoErrorData);
					// With onlyRedoErrorData a table appears in both lists: tableNames holds every
					// retried table, needReadErrorTables only these.
					if (onlyRedoErrorData) {
						needReadErrorTables.add(transformer.getDestDialect()
								.getFullObjectName(((BaseCopyDataTask) task).getItem().getDestTable()));
					}
					tableNames.add(transformer.getDestDialect()
							.getFullObjectName(((BaseCopyDataTask) task).getItem().getDestTable()));
				}
				tasks.add(task);
			}
			//替换数据目录错误数据
			if(tableNames.size() > 0) {
				processErrorDatas(tableNames, needReadErrorTables);
			}

		} catch (Throwable e) {
			logWarn("createtasks failed-" + Globals.getItemTypeName(item.getItemType(), true) + "-" + item.getSourceObjectName(), null, e);
		}
		return tasks;
	}

	//处理错误数据
	private void processErrorDatas(List<String> tableNames, List<String> needReadErrorTables) {
		try {
			processErrorDatasLock.lock();
			// Holds processErrorDatasLock so fill threads creating redo tasks do not update the
			// error data under the stored paths at the same time.
			ObjectReader.deleteErrorDatas(transformer.getMetaData().getPaths(), true, tableNames, needReadErrorTables);
		} catch (Throwable e) {
			logWarn("process error datas failed-" + Globals.getItemTypeName(item.getItemType(), true) + "-" + item.getSourceObjectName(), null, e);
		} finally {
			processErrorDatasLock.unlock();
		}
	}

	/**
	 * 把StorageTask添加到itemsMap中
	 */
	private void addItems(List<BaseItem> items, StorageTask storageTask, MbbDataDirectory taskDirectory,
			Map<BaseItem, ItemStorageTask> itemsMap) {
		// A stored item matches an existing key when its type, source schema and source object
		// name agree, nulls counting as empty; a match only records this task's directory, status
		// and result. A new item is added to itemsMap, to the dispatch list and to total, and the
		// match scans every key once per stored task.
		BaseItem item = storageTask.getItem();
		if (item == null)
			return;
		for (BaseItem existItem : itemsMap.keySet()) {
			if (item.getItemType() == existItem.getItemType() && looseCompare(item.getSourceSchema(),existItem.getSourceSchema())
					&& looseCompare(item.getSourceObjectName(),existItem.getSourceObjectName())) {
				ItemStorageTask itemStorageTask = itemsMap.get(existItem);
				itemStorageTask.putTaskDirctory(storageTask.getTaskName(), taskDirectory);
				itemStorageTask.putTaskStatus(storageTask.getTaskName(), storageTask.getTaskStatus());
				itemStorageTask.putTaskResult(storageTask.getTaskName(), storageTask.getResult());
				return;
			}
		}
		ItemStorageTask newItemStorageTask = new ItemStorageTask();
		newItemStorageTask.setItem(item);
		newItemStorageTask.putTaskDirctory(storageTask.getTaskName(), taskDirectory);
		newItemStorageTask.putTaskStatus(storageTask.getTaskName(), storageTask.getTaskStatus());
		newItemStorageTask.putTaskResult(storageTask.getTaskName(), storageTask.getResult());
		itemsMap.put(item, newItemStorageTask);
		total++;
		items.add(item);
	}

	/**
	 * Equality with null treated as empty: null and "" match, while null and a non-empty name do
	 * not.
	 */
	protected final boolean looseCompare(String str1,String str2) {
		if(str1 == null)
			str1 = "";
		if(str2 == null)
			str2 = "";
		return str1.equals(str2);
	}

	/**
	 * Adds the current progress text to each refresh of the displayed task.
	 */
	@Override
	public void refreshShowableTask(BaseShowableTask task, TaskEvent event) {
		super.refreshShowableTask(task, event);
		task.setStatusMsg(getProgress());
	}

	/**
	 * A non-null agent makes fill threads report execute status, changes how creation ends, and
	 * lets isAnalyze decide whether creation runs.
	 */
	public void setAgent(DtsAgentInfo pluginerAgent) {
		this.pluginAgentInfo = pluginerAgent;
	}

}
