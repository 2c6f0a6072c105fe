/*
 * Compares the rows of a source and a destination for one compare item by streaming both sides at
 * once into bounded queues and merging them on the running thread. doRun widens the shared
 * compareRunner pool, creates both CompareQueue buffers and submits one extraction job per side,
 * which may fan out into several ExtractThread workers. Workers read a forward-only result set,
 * turn rows into CompareObject through subclass hooks and batch them with putOne. compare then
 * takes batches, sorts them through a hook and matches them in internalCompare, carrying unmatched
 * rows into the next round when order is not guaranteed. Failures on either side land in volatile
 * fields that both loops poll, and doRun rethrows them after the merge ends.
 */
package com.norrolix.dts.plugin.support.task.compare;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.task.BaseShowableTask;
import com.norrolix.common.task.TaskEvent;
import com.norrolix.common.task.TaskRunner;
import com.norrolix.common.task.TaskStatus;
import com.norrolix.common.util.MiscUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.Globals;
import com.norrolix.dts.core.Constant;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.DataSourceType;
import com.norrolix.dts.core.model.DtsShowableTask;
import com.norrolix.dts.core.model.ItemType;
import com.norrolix.dts.core.model.MbbDataPosition;
import com.norrolix.dts.core.model.StorageTask;
import com.norrolix.dts.core.model.Strategy;
import com.norrolix.dts.core.model.compare.CompareDataConfig;
import com.norrolix.dts.core.model.compare.CompareDiff;
import com.norrolix.dts.core.model.compare.CompareItem;
import com.norrolix.dts.core.model.compare.CompareObject;
import com.norrolix.dts.core.model.compare.CompareSqlWhere;
import com.norrolix.dts.core.service.IDbService;
import com.norrolix.dts.core.session.DTSSession;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.dts.core.transformer.compare.IComparator;
import com.norrolix.dts.plugin.support.task.BaseTask;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

public abstract class BaseCompareTask extends BaseTask {
	protected int sourceFetchSize = Constant.FETCH_SIZE;
	protected int destFetchSize = Constant.FETCH_SIZE;
	protected int sourceBufSize = Constant.BUFFER_SIZE;
	protected int destBufSize = Constant.BUFFER_SIZE;
	protected int batchSize = Constant.BATCH_SIZE;
	/**
	 * Written by extraction workers and by the compare loop on different threads, hence volatile;
	 * each loop polls both to stop early, and doRun rethrows extractError ahead of compareError.
	 */
	protected volatile Throwable extractError;
	protected volatile Throwable compareError;
	/**
	 * When true, extraction stops reading rows and the compare loop keeps taking batches but skips
	 * matching, so workers blocked on a full queue can still reach putEnd.
	 */
	protected volatile boolean stopNormalCompare = false;
	protected volatile CompareQueue sourceBuf;
	protected volatile CompareQueue destBuf;
	/**
	 * Counts each diff accepted by recordDiff on the compare thread; doRun turns it into the
	 * result code.
	 */
	long diffRowCount=0;
	protected int extractSourceThreadCount=1;
	protected int extractDestThreadCount=1;
	protected String diffReason;
	/**
	 * Return codes of sampleFilter: compare the row, skip it, or stop reading the result set.
	 */
	protected static final int SAMPLE_FILTER_COMPARE=1;
	protected static final int SAMPLE_FILTER_CONTINUE=2;
	protected static final int SAMPLE_FILTER_BREAK=3;
	protected ThreadPoolExecutor compareRunner;

	public BaseCompareTask(IPluginer transformer, BaseItem item) {
		super(transformer, item);
		compareRunner = ((IComparator) transformer).getCompareRunner();
	}

	public boolean isAsync() {
		return true;
	}

	/**
	 * Grows the pool maximum by the worker count of each side that fans out, and shrinks it again
	 * with reset true. This leaves room for the workers that startExtract submits to the same pool
	 * while its own job waits on them. Example: maximum 8, three source workers and one dest
	 * worker gives 11 during the run and 8 afterwards; a side with one worker changes nothing.
	 */
	protected void setMaxThread(boolean reset) {
		try {
			if (extractSourceThreadCount > 1) {
				int maxThread = compareRunner.getMaximumPoolSize();
				if (reset) {
					maxThread -= extractSourceThreadCount;
				} else {
					maxThread += extractSourceThreadCount;
				}
				TaskRunner.resizePool(compareRunner, maxThread);
			}
			if (extractDestThreadCount > 1) {
				int maxThread = compareRunner.getMaximumPoolSize();
				if (reset) {
					maxThread -= extractDestThreadCount;
				} else {
					maxThread += extractDestThreadCount;
				}
				TaskRunner.resizePool(compareRunner, maxThread);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * resetParam must run before fillParam so a reused task starts with cleared errors, counters
	 * and result before its sizes are reloaded.
	 */
	protected void beforeRun() throws Throwable {
		super.beforeRun();
		resetParam();
		fillParam();
	}

	protected void doRun() throws Throwable {
		try {
			setMaxThread(false);
			// Buffers must exist before extraction starts: putOne and putEnd return silently on a
			// null buffer, so rows would be dropped.
			createBuf(true);
			createBuf(false);
			ExtractLock.tryExtractSource();
			startExtract(true);
			ExtractLock.tryExtractDest();
			startExtract(false);
			// Runs the merge on this thread and blocks until both sides have sent their end marker
			// or an error stops the loop.
			compare(sourceBuf, destBuf, isSorted(), true);
			if (extractError != null)
				throw extractError;
			if (compareError != null) {
				throw compareError;
			}
			// 1 when at least one diff was recorded, otherwise 3; a run that throws keeps the 4
			// set by resetParam.
			setResult(diffRowCount > 0 ? 1 : 3);
		} finally {
			// Runs even on failure, so buffers are emptied and the pool growth from
			// setMaxThread(false) is undone on every exit.
			clearBuf(sourceBuf);
			sourceBuf = null;
			clearBuf(destBuf);
			destBuf = null;
			setMaxThread(true);
		}
	}

	public void setCompareRunner(ThreadPoolExecutor compareRunner) {
		this.compareRunner = compareRunner;
	}

	protected void resetParam() {
		compareError = null;
		extractError = null;
		diffReason = null;
		stopNormalCompare = false;
		diffRowCount = 0;
		result = 4;
	}

	/**
	 * Without an item or a data config the sizes keep their current values, which are the Constant
	 * defaults or those of an earlier run since resetParam does not touch them; item must be a
	 * CompareItem.
	 */
	protected void fillParam() {
		if (item == null) {
			return;
		}
		CompareDataConfig dataConfig = ((CompareItem) item).getDataConfig();
		if (dataConfig == null) {
			return;
		}
		sourceFetchSize = dataConfig.getSourceFetchSize();
		destFetchSize = dataConfig.getDestFetchSize();
		sourceBufSize = dataConfig.getSourceBufSize();
		destBufSize = dataConfig.getDestBufSize();
		batchSize = dataConfig.getBatchSize();
	}

	/**
	 * One pooled job per side. A single worker runs inline on this job's thread; otherwise each
	 * worker is submitted and the job waits on every future, ignoring their failures because
	 * ExtractThread stores them in extractError itself.
	 */
	private void startExtract(final boolean source) {
		compareRunner.submit(new Runnable() {

			@Override
			public void run() {
				Thread.currentThread().setName(
						getTaskName() + " extract " + (source ? "source" : "dest"));
				int threadCount = source ? extractSourceThreadCount : extractDestThreadCount;
				try {
					if (threadCount == 1) {
						new ExtractThread(source, 0, null).run();
					} else {
						List<Future<?>> futures = new ArrayList<Future<?>>();
						for (int i = 0; i < threadCount; i++) {
							futures.add(compareRunner
									.submit(new ExtractThread(source, i, null)));
						}

						for (Future<?> futrue : futures) {
							try {
								futrue.get();
							} catch (Throwable e) {
								// ignore
							}
						}
						futures.clear();
					}
				} finally {
					try {
						putEnd(source);
					} catch (Throwable e) {
						logWarn(taskName, "put end buf error!", e);
					}
				}
			}
		});
	}

	/**
	 * Capacity counts batches, not rows: each entry is an array of up to batchSize rows, and put
	 * blocks when the queue is full.
	 */
	protected void createBuf(boolean source) {
		if (source) {
			sourceBuf = new CompareQueue(sourceBufSize);
		} else {
			destBuf = new CompareQueue(destBufSize);
		}
	}

	protected void clearBuf(BlockingQueue<CompareObject[]> buf) {
		try {
			buf.clear();
			buf = null;
		} catch (Exception e) {

		}
	}

	/**
	 * Null objects sort last; when both ids are non-empty they are compared as strings, otherwise
	 * the string forms of the compare values. Ids compare lexically, so "10" sorts before "9".
	 */
	protected Comparator<CompareObject> getCompareObjectComparator() {
		return new Comparator<CompareObject>() {

			@Override
			public int compare(CompareObject o1, CompareObject o2) {
				if (o1 == null) {
					return 1;
				}
				if (o2 == null) {
					return -1;
				}
				if (StringUtil.isNotEmpty(o1.getId())
						&& StringUtil.isNotEmpty(o2.getId())) {
					return doCompareId(o1.getId(), o2.getId());
				} else {
					return o1.getCompareValue().toString()
							.compareTo(o2.getCompareValue().toString());
				}
			}
		};
	}

	private int doCompareId(String id1, String id2) {
		return id1.compareTo(id2);
	}

	protected void updateCompareProgress(long sourceCompared, long destCompared) {

	}

	protected void sortCompareObjs(boolean source, List<CompareObject> rows,
			Comparator<CompareObject> compatator) {

	}

	/**
	 * Blocks in take until a batch arrives; the empty array written by putEnd is the end marker
	 * and makes this return true after adding nothing.
	 */
	protected boolean fetchDatas(BlockingQueue<CompareObject[]> buf,
			List<CompareObject> comps) throws Throwable {
		CompareObject[] rows = buf.take();
		boolean finish=false;
		if (rows != null && rows.length == 0) {
			finish = true;
		}
		if (rows != null) {
			comps.addAll(Arrays.asList(rows));
		}
		return finish;
	}

	/**
	 * Thread.interrupted also clears the interrupt flag; compareError is not part of this check.
	 */
	protected boolean isError() {
		if (Thread.interrupted() || extractError != null
				|| this.getTaskStatus() == TaskStatus.CANCELED) {
			return true;
		}
		return false;
	}

	protected boolean isStopNormalCompare() {
		return stopNormalCompare;
	}

	/**
	 * Each round takes one batch from every unfinished side, source first, then appends the rows
	 * left unmatched by the previous round, so a held row is retried against the next batch.
	 */
	protected void compare(BlockingQueue<CompareObject[]> sourceBuf,
			BlockingQueue<CompareObject[]> destBuf, boolean sorted, boolean realDiff)
			throws Throwable {
		boolean sourceFinish = false;
		boolean destFinish = false;
		Comparator<CompareObject> comparator = this
				.getCompareObjectComparator();
		List<CompareObject> sourceComps = new ArrayList<CompareObject>();
		List<CompareObject> destComps = new ArrayList<CompareObject>();
		List<CompareObject> sourceDiffRows = new ArrayList<CompareObject>();
		List<CompareObject> destDiffRows = new ArrayList<CompareObject>();
		try {
			while (!isError() && (!sourceFinish || !destFinish)) {
				sourceComps.clear();
				destComps.clear();
				if (!sourceFinish) {
					sourceFinish = fetchDatas(sourceBuf, sourceComps);
				}
				sourceComps.addAll(sourceDiffRows);
				sourceDiffRows.clear();
				int sourceSize = sourceComps.size();
				if (!destFinish) {
					destFinish = fetchDatas(destBuf, destComps);
				}
				destComps.addAll(destDiffRows);
				destDiffRows.clear();
				int destSize = destComps.size();
				// While stopped, batches are still taken and discarded so both sides can finish
				// and the loop can reach both end markers.
				if (isStopNormalCompare()) {
					continue;
				}
				// Destination is finished and brought nothing this round, so every remaining
				// source row can only be source-only; the converse check follows.
				if (sourceSize > 0 && destSize == 0 && destFinish) {
					recordDiffs(true, sourceComps, realDiff);
					continue;
				}
				if (sourceFinish && sourceSize == 0 && destSize > 0) {
					recordDiffs(false, destComps, realDiff);
					continue;
				}
				// Nothing to match this round; the loop condition decides whether both sides are
				// done.
				if (sourceSize == 0 && destSize == 0) {
					continue;
				}
				if (sourceSize > 1) {
					sortCompareObjs(true, sourceComps, comparator);
				}
				if (destSize > 1) {
					sortCompareObjs(false, destComps, comparator);
				}
				internalCompare(sourceComps, destComps, sourceFinish,
						destFinish, sourceDiffRows, destDiffRows, sorted,
						realDiff);
				if (isStopNormalCompare()) {
					continue;
				}
				afterInternalCompare(sourceDiffRows, destDiffRows,
						sourceFinish, destFinish, realDiff);
			}
		} catch (Throwable e) {
			this.compareError = e;
			throw e;
		} finally {
			afterCompare();
		}
	}

	public void printIds(String tip, List<CompareObject> comps) {
		StringBuffer str = new StringBuffer();
		for (CompareObject co : comps) {
			str.append(co.getId()).append(",");
		}
		System.out.println(tip + ":" + str.toString());
	}

	/**
	 * Held rows are flushed as one-sided diffs once a side holds batchSize of them, or when the
	 * opposite side has finished and can send no more rows to match them. With batchSize 1000, the
	 * 1000th held source row triggers the flush.
	 */
	protected boolean afterInternalCompare(List<CompareObject> sourceDiffRows,
			List<CompareObject> destDiffRows, boolean sourceFinish,
			boolean destFinish, boolean realDiff) throws Throwable {
		if (sourceDiffRows.size() >= batchSize || destFinish) {
			recordDiffs(true, sourceDiffRows, realDiff);
			sourceDiffRows.clear();
		}
		if (destDiffRows.size() >= batchSize || sourceFinish) {
			recordDiffs(false, destDiffRows, realDiff);
			destDiffRows.clear();
		}
		return true;
	}

	/**
	 * Two-pointer merge of one source batch against one destination batch. Equal compare values
	 * match; equal ids with different values are a DIFF; otherwise the side with the smaller key
	 * is behind. That row is a one-sided diff when input is sorted or the other side has ended,
	 * and is otherwise held in the diff list for the next round.
	 */
	protected void internalCompare(List<CompareObject> sourceRows,
			List<CompareObject> destRows, boolean extractSourceEnd,
			boolean extractDestEnd, List<CompareObject> sourceDiffRows,
			List<CompareObject> destDiffRows, boolean sorted, boolean realDiff) {
		int i = 0, j = 0;
		int sourceSize = sourceRows.size();
		int destSize = destRows.size();
		// The caller has already moved the previous held rows into sourceRows and destRows, so the
		// lists are emptied to collect only this round's.
		sourceDiffRows.clear();
		destDiffRows.clear();
		CompareObject sourceRow = null;
		CompareObject destRow = null;
		while (i < sourceSize && j < destSize && !isStopNormalCompare()) {
			sourceRow = sourceRows.get(i);
			destRow = destRows.get(j);
			// A null row on one side is recorded against the other side's row and both indexes
			// advance, keeping the pairing aligned.
			if (sourceRow == null) {
				recordDiff(CompareDiff.DIFF_TYPE_RIGHT, null, destRow, realDiff);
				i++;
				j++;
				if (toMaxInconsist())
					break;
				continue;
			}
			if (destRow == null) {
				recordDiff(CompareDiff.DIFF_TYPE_LEFT, sourceRow, null, realDiff);
				i++;
				j++;
				if (toMaxInconsist())
					break;
				continue;
			}
			int equal = doCompare(sourceRow, destRow);
			if (equal == 0) {
				i++;
				j++;
				updateCompareProgress(1, 1);
				continue;
			}

			// Example, unsorted and neither side ended, with differing values: source ids [1,3]
			// and dest ids [2,3]. 1 against 2 holds source 1; 3 against 2 holds dest 2; 3 against
			// 3 then matches or becomes a DIFF.
			int idEqual = 0;
			if (StringUtil.isNotEmpty(sourceRow.getId())
					&& StringUtil.isNotEmpty(destRow.getId())) {
				idEqual = doCompareId(sourceRow.getId(), destRow.getId());
				if (idEqual == 0) {
					recordDiff(CompareDiff.DIFF_TYPE_DIFF, sourceRow, destRow, realDiff);
					i++;
					j++;
					if (toMaxInconsist())
						break;
					continue;
				}
				if (idEqual < 0) {
					if (sorted || extractDestEnd) {
						recordDiff(CompareDiff.DIFF_TYPE_LEFT, sourceRow, null, realDiff);
						i++;
						if (toMaxInconsist())
							break;
						continue;
					}
					sourceDiffRows.add(sourceRow);
					i++;
					continue;
				}
				if (idEqual > 0) {
					if (sorted || extractSourceEnd) {
						recordDiff(CompareDiff.DIFF_TYPE_RIGHT, null, destRow, realDiff);
						j++;
						if (toMaxInconsist())
							break;
						continue;
					}
					destDiffRows.add(destRow);
					j++;
					continue;
				}
			}

			// Reached only when an id is missing on either side; the compare value order then
			// decides which side is behind.
			if (equal < 0) {
				if (sorted || extractDestEnd) {
					recordDiff(CompareDiff.DIFF_TYPE_LEFT, sourceRow, null, realDiff);
					i++;
					if (toMaxInconsist())
						break;
					continue;
				}
				sourceDiffRows.add(sourceRow);
				i++;
				continue;
			}
			if (equal > 0) {
				if (sorted || extractSourceEnd) {
					recordDiff(CompareDiff.DIFF_TYPE_RIGHT, null, destRow, realDiff);
					j++;
					if (toMaxInconsist())
						break;
					continue;
				}
				destDiffRows.add(destRow);
				j++;
				continue;
			}
		}
		if (isStopNormalCompare()) {
			return;
		}
		// Rows left in one list after the other ran out this round follow the same rule: final
		// diff if sorted or the opposite side ended, held otherwise.
		while (i < sourceSize) {
			if (sorted || extractDestEnd) {
				recordDiff(CompareDiff.DIFF_TYPE_LEFT, sourceRows.get(i), null, realDiff);
				if (toMaxInconsist())
					break;
			} else {
				sourceDiffRows.add(sourceRows.get(i));
			}
			i++;
		}
		if (isStopNormalCompare()) {
			return;
		}
		while (j < destSize) {
			if (sorted || extractSourceEnd) {
				recordDiff(CompareDiff.DIFF_TYPE_RIGHT, null, destRows.get(j), realDiff);
				if (toMaxInconsist())
					break;
			} else {
				destDiffRows.add(destRows.get(j));
			}
			j++;
		}
	}

	protected boolean isSorted() {
		return false;
	}

	protected int doCompare(CompareObject source, CompareObject dest) {
		return source.getCompareValue().toString()
				.compareTo(dest.getCompareValue().toString());
	}

	protected void afterCompare() {

	}

	/**
	 * Hook checked after each recorded diff; returning true stops recording for the rest of the
	 * current list or round.
	 */
	protected boolean toMaxInconsist() {
		return false;
	}

	protected void recordDiffs(boolean left, List<CompareObject> objects, boolean realDiff) {
		if (left) {
			for (CompareObject object : objects) {
				recordDiff(CompareDiff.DIFF_TYPE_LEFT, object, null, realDiff);
				if (toMaxInconsist())
					break;
			}
		} else {
			for (CompareObject object : objects) {
				recordDiff(CompareDiff.DIFF_TYPE_RIGHT, null, object, realDiff);
				if (toMaxInconsist())
					break;
			}
		}
	}
	
	// type: 0 = source only, 1 = both differ, 2 = dest only
	protected void recordDiff(int type, CompareObject left, CompareObject right, boolean realDiff) {
		if (type == CompareDiff.DIFF_TYPE_LEFT && left == null) {
			return;
		}
		if (type == CompareDiff.DIFF_TYPE_RIGHT && right == null) {
			return;
		}
		if (type == CompareDiff.DIFF_TYPE_DIFF && left == null && right == null) {
			return;
		}
		diffRowCount++;
		doRecordDiff(buildDiff(type, left, right));
		if (type == CompareDiff.DIFF_TYPE_LEFT) {
			updateCompareProgress(1, 0);
		}
		if (type == CompareDiff.DIFF_TYPE_RIGHT) {
			updateCompareProgress(0, 1);
		}
		if (type == CompareDiff.DIFF_TYPE_DIFF) {
			updateCompareProgress(1, 1);
		}
	}

	
	/**
	 * The base diff carries only its type; overriding methods add the rows.
	 */
	protected CompareDiff buildDiff(int type, CompareObject left,
			CompareObject right) {
		CompareDiff diff = new CompareDiff();
		diff.setType(type);
		return diff;
	}

	public long getDiffRowCount() {
		return diffRowCount;
	}
	
	protected void doRecordDiff(CompareDiff diff) {

	}

	protected String buildExtractSql(boolean source, int threadNo, CompareSqlWhere where) {
		return "";
	}

	/**
	 * Fetch size is applied per side; a driver that rejects it only produces a warning and the
	 * query still runs.
	 */
	protected void processStatement(boolean source, Statement stmt) {
		try {
			stmt.setFetchSize(source ? sourceFetchSize : destFetchSize);
		} catch (SQLException sqle) {
			// 不支持setFetchSize
			logWarn(Messages.getMessage("message.setFetchSize.notSupport"), "", sqle);
		}
	}
	
	public CompareObject getCompareObjectFromRs(boolean source, Connection conn, ResultSet rs,
			long rowCount,int threadNo) throws Exception {
		return null;
	}

	protected void putBuf(boolean source, CompareObject[] rows) throws Throwable {
		BlockingQueue<CompareObject[]> buf = source ? sourceBuf : destBuf;
		if (buf == null) {
			return;
		}
		buf.put(rows);
	}

	protected void putOne(boolean source, CompareObject row) throws Throwable {
		CompareQueue buf = source ? sourceBuf : destBuf;
		if (buf == null) {
			return;
		}
		buf.putOne(row);
	}

	protected void putEnd(boolean source) throws Throwable {
		CompareQueue buf = source ? sourceBuf : destBuf;
		if (buf == null) {
			return;
		}
		buf.putEnd();
	}

	protected void updateExtractProgress(boolean source) {

	}

	protected int sampleFilter(boolean source, int threadNo, long rowCount) {
		return SAMPLE_FILTER_COMPARE;
	}

	/**
	 * Before each row the loop stops on interrupt, any recorded error, cancellation or the stop
	 * flag. rowCount counts every row read, including filtered ones, so sampleFilter sees the
	 * row's position in the stream. End markers are not written here but by startExtract once
	 * every worker is done.
	 */
	protected void extract(boolean source, int threadNo, IDbService service,
			Session session) throws Throwable {
		ResultSet rs = null;
		Statement stmt = null;
		try {
			String querySql = this.buildExtractSql(source, threadNo, null);
			stmt = session.getConnection().createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
			processStatement(source, stmt);
			logDebug(querySql);
			rs = stmt.executeQuery(querySql);
			long rowCount = 0;
			while (rs.next()) {
				if (Thread.interrupted() || compareError != null
						|| extractError != null
						|| getTaskStatus() == TaskStatus.CANCELED
						|| this.stopNormalCompare) {
					break;
				}
				int samFilter = sampleFilter(source, threadNo, rowCount);
				if (SAMPLE_FILTER_CONTINUE == samFilter) { //过滤
					rowCount++;
					continue;
				} else if (SAMPLE_FILTER_BREAK == samFilter) {
					rowCount++;
					break;
				}
				// Post-increment hands the conversion the zero-based position, so the first row is
				// converted with rowCount 0.
				CompareObject co = getCompareObjectFromRs(source, session.getConnection(), rs,
						rowCount++,threadNo);
				updateExtractProgress(source);
				putOne(source, co);
			}
		} finally {
			MiscUtil.close(rs);
			MiscUtil.close(stmt);
		}
	}
	
	/**
	 * Prints elapsed milliseconds since start and prints nothing when no time has passed.
	 */
	protected void logTime(boolean source,String msg,long start){
		long time=System.currentTimeMillis()-start;
		if(time==0){
			return;
		}
		System.out.println((source?"source ":"dest ")+msg+":"+time);
	}

	protected boolean needSessionWhenExtract(boolean source) {
		return true;
	}

	/**
	 * Also called with a null session when needSessionWhenExtract is false; setAutoCommitFalse
	 * returns early on null, while alterNlsFormat receives the null.
	 */
	protected void processExtractSession(boolean source, int index,DTSSession session) {
		alterNlsFormat(source,index,session);
		setAutoCommitFalse(source, session);
	}
	
	protected void alterNlsFormat(boolean source, int index,DTSSession session) {
		
	}

	/**
	 * Only one database type, matched on the source or dest type depending on the side, turns
	 * autocommit off for extraction.
	 */
	protected boolean supportAutoCommitFalse(boolean source) {
		int dbType=source?transformer.getSourceType():transformer.getDestType();
		if(dbType==DataSourceType.DM7){
			return true;
		}
		return false;
	}

	protected void setAutoCommitFalse(boolean source, DTSSession session) {
		if (session == null) {
			return;
		}
		if (supportAutoCommitFalse(source)) {
			try {
				session.getConnection().setAutoCommit(false);
			} catch (SQLException sqle) {
				// 不支持手动提交
				logWarn(Messages.getMessage("message.setCommit.notSupport"), null, sqle);
			}
		}
	}

	/**
	 * One extraction worker per side and index. It borrows its own session from the side's shared
	 * session and copies the service, so parallel workers do not share a connection.
	 */
	class ExtractThread implements Runnable {

		boolean source;
		int index;
		CountDownLatch latch;

		public ExtractThread(boolean source, int index, CountDownLatch latch) {
			this.source = source;
			this.index = index;
			this.latch = latch;
		}

		@Override
		public void run() {
			Thread.currentThread().setName(
					getTaskName() + " extract " + (source ? "source" : "dest")
							+ (index >= 0 ? index : ""));
			IDbService service = source ? transformer.getSourceService()
					: transformer.getDestService();
			DTSSession session = source ? (DTSSession)transformer.getMetaData()
					.getSourceSession() : (DTSSession)transformer.getMetaData().getDestSession();
			IDbService newTransformService = null;
			DTSSession newSession = null;
			try {
				if (needSessionWhenExtract(source)) {
					if (service != null) {
						newTransformService = service.copyService();
					}
					if (session != null) {
						newSession = (DTSSession)session.borrowSession();
					}
				}
				processExtractSession(source, index, newSession);
				extract(source, index, newTransformService, newSession);
			} catch (Throwable e) {
				e.printStackTrace();
				extractError = e;
				logWarn(taskName, "", e);
			} finally {
				// Commits and turns autocommit back on only where setAutoCommitFalse switched it
				// off, before the session goes back to the pool.
				if (newSession != null && supportAutoCommitFalse(source)) {
					try {
						newSession.getConnection().commit();
						newSession.getConnection().setAutoCommit(true);
					} catch (Throwable t) {

					}
				}
				session.returnSession(newSession);
				newTransformService = null;
				// startExtract passes a null latch and waits on futures instead, so the countdown
				// only serves callers that supply a latch.
				if (latch != null) {
					latch.countDown();
				}
			}
		}
	}

	
	/**
	 * Before the task has finished, the description is the unknown-type message whatever the
	 * result holds.
	 */
	public String getResultDesc() {
		if (this.getTaskStatus() != TaskStatus.FINISHED) {
			return Messages.getMessage("dts.compare.diff.type.unknown");
		}
		return doGetResultDesc();
	}

	protected String doGetResultDesc() {
		// A reason set through setDiffReason takes precedence over the text derived from the
		// result code.
		if (StringUtil.isNotEmpty(diffReason)) {
			return diffReason;
		}
		return Globals.getDiffTypeStr(getResult());
	}

	private int result = 4;
	
	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	/**
	 * Lowercases the name only when the strategies include case-insensitive comparison, so names
	 * differing only in case compare equal.
	 */
	protected String conertNameByNameStrategy(String name,
			Set<Strategy> strategies) {
		if (strategies
				.contains(Strategy.COMPARE_IGNORE_CASE)) {
			name = name.toLowerCase();
		}
		return name;
	}

	@Override
	public String getTaskName() {
		return Messages.getMessage("dts.compare.task.name", 
				new Object[] { Globals.getItemTypeName(item.getItemType(), false)+getTaskNameMsg() });
	}

	/**
	 * Schema items show the source and destination schema pair; other items show each object's
	 * full name as built by its side's dialect.
	 */
	protected String getTaskNameMsg() {
		String msg = "";
		if (item.getItemType() == ItemType.SCHEMA) {
			msg = ("(" + item.getSourceSchema() + "<->" + item.getDestSchema() + ")");
		} else {
			msg = ("(" + transformer.getSourceDialect().getFullObjectName(item.getSourceObject()) + "<->"
			+ transformer.getDestDialect().getFullObjectName(item.getDestObject()) + ")");
		}
		return msg;
	}
	
	public void setDiffRowCount(long diffRowCount) {
		this.diffRowCount = diffRowCount;
	}
	
	public void setDiffReason(String diffReason) {
		this.diffReason = diffReason;
	}

	/**
	 * Adds row batching to the queue: putOne collects rows until batchSize and then puts them as
	 * one array, and putEnd flushes the remainder followed by an empty end marker. With batchSize
	 * 1000 and 2500 rows, putOne puts two full batches and putEnd puts 500 rows, then the marker.
	 */
	class CompareQueue extends ArrayBlockingQueue<CompareObject[]> {
		List<CompareObject> rows = null;
		private static final long serialVersionUID = -3111823259749720473L;
		int batchRow = 0;

		public CompareQueue(int capacity) {
			super(capacity);
		}

		/**
		 * Synchronized because several workers of one side share this queue and its pending list.
		 */
		public synchronized void putOne(CompareObject co)
				throws InterruptedException {
			// A fresh list is created at the start of each batch because the previous one was
			// emptied after its rows were copied out by toArray.
			if (batchRow == 0) {
				rows = new ArrayList<CompareObject>(batchSize);
			}
			rows.add(co);
			batchRow++;
			if (batchRow == batchSize) {
				this.put(rows.toArray(new CompareObject[0]));
				rows.clear();
				batchRow = 0;
			}
		}

		public void putEnd() throws InterruptedException {
			if (rows != null && rows.size() > 0) {
				this.put(rows.toArray(new CompareObject[0]));
				rows.clear();
				batchRow = 0;
			}
			this.put(new CompareObject[0]);
		}
	}

	@Override
	protected void buildStorageTask(StorageTask storageTask)
	{
		// Copies the compare result code into the stored task as well.
		super.buildStorageTask(storageTask);
		storageTask.setResult(this.getResult());		
	}
	private MbbDataPosition selectedId = null;
	
	public MbbDataPosition getSelectedId() {
		return selectedId;
	}

	public void setSelectedId(MbbDataPosition selectedId) {
		this.selectedId = selectedId;
	}

	@Override
	public void refreshShowableTask(BaseShowableTask task, TaskEvent event) {
		super.refreshShowableTask(task, event);
		if (this.getTaskStatus() == TaskStatus.FINISHED) {
			task.setStatusMsg(this.getResultDesc());
		} else {
			task.setStatusMsg("");
		}
		((DtsShowableTask) task).setResult(getResult());
		((DtsShowableTask) task).setResultStr(Globals.getDiffTypeStr(getResult()));
	}
}
