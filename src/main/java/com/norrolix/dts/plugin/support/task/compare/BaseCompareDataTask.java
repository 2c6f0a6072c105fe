/*
 * Compares the rows of one source table with one destination table. compareData counts rows when
 * it needs to, loads column and key metadata, picks sort columns and sets the extraction thread
 * counts before it hands over to the inherited run. Each extracted row becomes a CompareObject
 * that holds an MD5 of its compare values and an id built from its sort-column values. When the
 * data was not sorted by the database, rows found on only one side go as candidates to a per-side
 * diff cache, fed by a DiffWriteCacheThread. startCompare2 then streams both caches back and
 * merges them, and the rows still unmatched become real diffs. Real diffs pass through
 * doRecordDiff to a DiffWriteResultThread, which fills in row details, logs each diff and can
 * forward it to a DiffInsertTableThread that writes diff tables.
 */
package com.norrolix.dts.plugin.support.task.compare;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.util.MiscUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.Constant;
import com.norrolix.dts.core.data.writer.DataWriter;
import com.norrolix.dts.core.dialect.Dialect;
import com.norrolix.dts.core.function.ExFunction;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.BaseLogData;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.model.DataSourceType;
import com.norrolix.dts.core.model.GlobalStrategyConfigs;
import com.norrolix.dts.core.model.QueryDesignMode;
import com.norrolix.dts.core.model.Table;
import com.norrolix.dts.core.model.UniqueKey;
import com.norrolix.dts.core.model.compare.CompareColumnMap;
import com.norrolix.dts.core.model.compare.CompareDataConfig;
import com.norrolix.dts.core.model.compare.CompareDiff;
import com.norrolix.dts.core.model.compare.CompareItem;
import com.norrolix.dts.core.model.compare.CompareObject;
import com.norrolix.dts.core.model.compare.CompareSqlWhere;
import com.norrolix.dts.core.model.compare.CompareValueDetail;
import com.norrolix.dts.core.service.IDbService;
import com.norrolix.dts.core.session.DTSSession;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.dts.core.transformer.compare.BaseComparator;
import com.norrolix.dts.core.transformer.compare.IComparator;
import com.norrolix.dts.core.util.MD5;
import com.norrolix.dts.plugin.support.dialect.Dm7Dialect;
import com.norrolix.dts.plugin.support.task.TaskType;
import com.norrolix.dts.plugin.support.task.compare.diff.BPlusTreeCompareProcessor;
import com.norrolix.dts.plugin.support.task.compare.diff.DmCompareProcessor;
import com.norrolix.dts.plugin.support.task.compare.diff.ICompareDiffProcessor;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.stream.Collectors;

/**
 * 表数据比较任务：统计行数、抽取数据、按排序列比较，并缓存和记录差异
 */
public class BaseCompareDataTask extends BaseCompareTask
{

    /**
     * 每个线程至少处理的行数
     */
    private final static int minCountPerThread = 100;

    /**
     * Negative thread numbers that extract routes to the row-count, metadata-fill and
     * diff-cache-stream jobs instead of the inherited row extraction; needAlterNlsFormat skips
     * session format changes for all three.
     */
    private final static int THREAD_NO_EXTRACT_COUNT = -1;
    private final static int THREAD_NO_FILL_TABLE = -2;
    private final static int THREAD_NO_EXTRACT_DIFF = -3;
    /**
     * Columns to select and compare on each side, built by setCompareColumns from the column maps;
     * doGetCompareObjectFromRs pairs the entries of the two lists by position to find each
     * column's mapping column.
     */
    protected List<Column> sourceCompareColumns;
    protected List<Column> destCompareColumns;

    /**
     * Upper bound on rows to read per side when sampling is on, set by doExtractCount as rowCount
     * times sampleRate, so 10000 rows at 0.1 give 1000; sampleFilter returns 3 once the side's
     * read count reaches it.
     */
    protected volatile long sourceMaxRead = 0L;
    protected volatile long destMaxRead = 0L;

    /**
     * Stop limit for recorded differences; toMaxInconsist ignores it unless it is above 0, and
     * compareData turns a percentage setting into an absolute row count.
     */
    private long maxInconsistRow = 0L;

    /**
     * Diff counters kept by doRecordDiff: a DIFF-type entry adds to both side counters, and
     * totalDataDiff counts every diff, including those dropped by the per-side save caps.
     */
    private volatile long sourceDiff = 0L;
    private volatile long destDiff = 0L;
    private volatile long totalDataDiff = 0L;

    /**
     * Per-task writer that logData creates lazily only when compareDiffInEvery is configured;
     * doRun's finally writes its end data and closes it.
     */
    private DataWriter dataWriter;

    /**
     * True only when both sides extract on one thread and the sorted compare type has sort columns
     * on both sides; sortCompareObjs then skips the in-memory sort, and compare passes it as the
     * realDiff flag, so diffs are recorded straight away instead of cached.
     */
    private boolean dataHasSorted = false;

    public BaseCompareDataTask(IPluginer plugin, BaseItem item)
    {
        super(plugin, item);
    }

    @Override
    public int getTaskType()
    {
        return TaskType.COMPARE_DATA;
    }

    /**
     * Progress text comes from buildProgress, which reads the volatile read and compared counters
     * while extraction threads update them.
     */
    public String getProgress()
    {
        return buildProgress();
    }

    /**
     * countDiff is cleared on each run so that toMaxInconsist subtracts a row-count mismatch only
     * when this run recorded one.
     */
    @Override
    protected void resetParam()
    {
        super.resetParam();
        countDiff = false;
    }

    /**
     * Result 1 is set when any difference was counted and 3 when none was; an exception skips
     * setResult, but the finally block still closes the log output.
     */
    @Override
    protected void doRun() throws Throwable
    {
        try
        {
            resetParam();
            fillParam();
            compareData();
            setResult(this.diffRowCount > 0 ? 1 : 3);
        } finally
        {
            // With the shared writer, an end marker is written only when this task produced
            // differences; the per-task writer gets its end data in the next block instead.
            if (!transformer.getMetaData().getConfig().contain(GlobalStrategyConfigs.compareDiffInEvery) && this.diffRowCount > 0)
            {// 未按任务单独记录差异时，有差异则写入结束标记
                logTaskEnd();
            }
            if (dataWriter != null)
            {
                dataWriter.logEndData();
                MiscUtil.close(dataWriter);
                dataWriter = null;
            }
        }

    }

    /**
     * 统计行数、填充表信息后比较表数据
     *
     * @throws Throwable
     */
    protected void compareData() throws Throwable
    {
        // Thread counts come from the item config first and may be lowered further down once the
        // row counts and dialect abilities are known.
        CompareDataConfig dataConfig = ((CompareItem) item).getDataConfig();

        this.extractSourceThreadCount = dataConfig.getExtractSourceDataThreadCount();
        this.extractDestThreadCount = dataConfig.getExtractDestDataThreadCount();

        // 统计行数
        extractCount();

        Table sourceTable = item.getSourceTable();
        Table destTable = item.getDestTable();

        // A row count of -1 means it is unknown because the count was not run or its query failed,
        // so the shortcuts below only apply when both sides were counted.
        if (sourceTable.getRowCount() != -1 && destTable.getRowCount() != -1)
        {

            // When one side is empty, no row can match, so a single mismatch entry is enough and
            // detail comparison is skipped; two empty tables count as equal.
            if (sourceTable.getRowCount() == 0 || destTable.getRowCount() == 0)
            {// 其中一方无数据，则两边的行数直接做下比较就ok了，无需继续
                if (sourceTable.getRowCount() != destTable.getRowCount())
                {
                    // countDiff marks that diffRowCount already holds one entry for the count
                    // mismatch, which toMaxInconsist subtracts before it checks the limit.
                    diffRowCount++;
                    countDiff = true;
                    StringBuilder str = new StringBuilder();
                    str.append(Messages.getMessage("source.name")).append(":").append(item.getSourceTable().getRowCount());
                    str.append(", ").append(Messages.getMessage("dest.name")).append(":").append(item.getDestTable().getRowCount());
                    str.append(";").append(Messages.getMessage("dts.dialog.CompareResultDialog.label.dataDetailLabel"))
                            .append(Messages.getMessage("dts.compare.result.notCompare"));
                    setDiffReason(str.toString());
                }
                return;
            }
            else if (sourceTable.getRowCount() != destTable.getRowCount())
            {
                // Different non-zero counts are recorded as one mismatch, but the detail
                // comparison below still runs so that individual rows can be reported.
                diffRowCount++;
                countDiff = true;
                StringBuilder str = new StringBuilder();
                str.append(Messages.getMessage("source.name")).append(":").append(item.getSourceTable().getRowCount());
                str.append(", ").append(Messages.getMessage("dest.name")).append(":").append(item.getDestTable().getRowCount());
                setDiffReason(str.toString());
            }
        }

        // Without detail comparison, the task result rests only on the row counts checked above.
        if (!dataConfig.isCompareDataDetail())
        {
            return;
        }

        // 最大差异上限
        this.maxInconsistRow = dataConfig.getMaxInconsistRow();
        // A percentage limit is taken against the source row count, e.g. 10 percent of 5000 rows
        // gives a limit of 500; the cast to long drops any fraction.
        if (dataConfig.isMaxIncosistIsPercentOfTotal())
        {
            maxInconsistRow = (long) (dataConfig.getMaxInconsistRow() / 100d * sourceTable.getRowCount());
        }

        // Both flags decide how doGetCompareObjectFromRs stores row data: the rowid is selected as
        // the first column, or the raw values are kept inline.
        this.recordRowId = recordRowId(dataConfig);
        this.recordRawData = dataConfig.isRecordRawData();

        // 填充表信息
        fillTable();
        // 根据排序列标记比较列
        setCompareColumn();

        // Parallel export is allowed only when the inherited canParallelExport accepts the dialect
        // with the configured sort columns; otherwise the side falls back to one thread.
        if (extractSourceThreadCount > 1 && !canParallelExport(transformer.getSourceDialect(), ((CompareItem) item).getDataConfig().getSourceSortColumns()))
        {
            extractSourceThreadCount = 1;
        }
        // Threads are reduced so each handles about minCountPerThread rows, e.g. 5 threads for 250
        // rows: 250 is below 4 * 100, so 250 / 100 + 1 gives 3 threads.
        if (sourceTable.getRowCount() != -1 && extractSourceThreadCount > 1 && sourceTable.getRowCount() < ((extractSourceThreadCount - 1) * minCountPerThread))
        {
            this.extractSourceThreadCount = (int) (sourceTable.getRowCount() / minCountPerThread + 1);
        }

        // Same dialect check and thread reduction as for the source, applied to the destination
        // side.
        if (extractDestThreadCount > 1 && !canParallelExport(transformer.getDestDialect(), ((CompareItem) item).getDataConfig().getDestSortColumns()))
        {
            extractDestThreadCount = 1;
        }
        if (destTable.getRowCount() != -1 && extractDestThreadCount > 1 && destTable.getRowCount() < ((extractDestThreadCount - 1) * minCountPerThread))
        {
            this.extractDestThreadCount = (int) (destTable.getRowCount() / minCountPerThread + 1);
        }
        // Must run after the thread counts are final, because a side split across pages cannot
        // deliver one globally sorted stream.
        this.dataHasSorted = extractSourceThreadCount == 1 && extractDestThreadCount == 1 && dataHasSorted();

        // The inherited run starts the extraction and comparison, using the columns, sort columns
        // and thread counts prepared above.
        super.doRun();
    }


    /**
     * 是否在抽取时记录行的rowid
     *
     * @param dataConfig
     * @return
     */
    protected boolean recordRowId(CompareDataConfig dataConfig)
    {
        // A rowid is recorded when the config asks for it or when BaseComparator requires one for
        // the source type; the source type decides this for both sides.
        if (dataConfig.isRecordRowId() || BaseComparator.mustHasRowId(transformer.getSourceType()))
        {
            return true;
        }
        return false;
    }

    /**
     * Set when compareData records a row-count mismatch into diffRowCount; read by toMaxInconsist
     * and cleared by resetParam.
     */
    private boolean countDiff = false;

    /**
     * Marks as compare columns those columns whose quoted name appears in that side's sort-column
     * list; these columns form the row id in doGetCompareObjectFromRs and the condition of type-2
     * where clauses.
     */
    private void setCompareColumn()
    {
        String sourceSortColumns = ((CompareItem) item).getDataConfig().getSourceSortColumns();
        String destSortColumns = ((CompareItem) item).getDataConfig().getDestSortColumns();

        // 两端都指定了排序列时，才标记比较列
        if (!StringUtil.isNotEmpty(sourceSortColumns) || !StringUtil.isNotEmpty(destSortColumns))
        {
            return;
        }

        // A comma is appended to the list and to each quoted name so that only whole entries
        // match, e.g. list "ID","NAME", becomes a match for the name "ID", but not for "I",.
        sourceSortColumns = sourceSortColumns + ",";
        destSortColumns = destSortColumns + ",";
        // 源表
        for (Column c : sourceCompareColumns)
        {
            if (c == null)
            {
                continue;
            }
            if (sourceSortColumns.contains(transformer.getSourceDialect().getQuotedName(c.getColumnName()) + ","))
            {
                c.setCompareColumn(true);
            }
        }

        // 目表
        for (Column c : destCompareColumns)
        {
            if (c == null)
            {
                continue;
            }
            if (destSortColumns.contains(transformer.getDestDialect().getQuotedName(c.getColumnName()) + ","))
            {
                c.setCompareColumn(true);
            }
        }
    }

    /**
     * Sorted mode needs both sort lists, since the database ORDER BY is then the only ordering the
     * merge relies on.
     */
    private boolean dataHasSorted()
    {
        String sourceSortColumns = ((CompareItem) item).getDataConfig().getSourceSortColumns();
        String destSortColumns = ((CompareItem) item).getDataConfig().getDestSortColumns();

        // 按两端排序列抽取时，数据已有序
        if (((CompareItem) item).getDataConfig().getCompareType() == CompareDataConfig.COMPARE_TYPE_SORTED
                && StringUtil.isNotEmpty(sourceSortColumns) && StringUtil.isNotEmpty(destSortColumns))
        {
            return true;
        }

        return false;
    }

    /**
     * Skips the in-memory sort when the database already returned the rows in sort-column order.
     */
    @Override
    protected void sortCompareObjs(boolean source, List<CompareObject> rows, Comparator<CompareObject> compatator)
    {
        if (dataHasSorted)
        {
            return;
        }
        Collections.sort(rows, compatator);
    }

    /**
     * The caller's sorted and realDiff flags are replaced by dataHasSorted, so unsorted runs send
     * one-sided diffs to the caches and startCompare2 resolves them afterwards.
     */
    @Override
    protected void compare(BlockingQueue<CompareObject[]> sourceBuf, BlockingQueue<CompareObject[]> destBuf, boolean sorted, boolean realDiff)
            throws Throwable
    {
        try
        {
            // First pass: the inherited compare matches the buffered rows, and one-sided rows go
            // to the diff caches through recordDiff and recordDiffs.
            super.compare(sourceBuf, destBuf, dataHasSorted, dataHasSorted);
            if (isError())
            {
                return;
            }
            // Second pass over the cached candidates; it is skipped after an error, but the
            // finally block below still tears everything down.
            startCompare2();
        } finally
        {
            // afterCompare has already ended and joined the cache writers; clearing the fields
            // lets a later run create new ones.
            sourceDiffWriteThread = null;
            destDiffWriteThread = null;
            // The result thread gets its end marker and is joined before the insert-table thread
            // is stopped, because the result thread's flush can still create and feed the insert
            // thread.
            if (writeDiffResultThread != null)
            {
                writeDiffResultThread.putEnd();
                writeDiffResultThread.join();
            }
            if (diffInsertTableThread != null)
            {
                diffInsertTableThread.doStop();
                diffInsertTableThread.join();
            }

            // Processors are closed only after startCompare2's streams and the result thread are
            // done, since both read from them.
            MiscUtil.close(sourceDiffProcessor);
            MiscUtil.close(destDiffProcessor);
        }
    }

    /**
     * End markers go to both cache writers before either is joined, so the two sides flush at the
     * same time; the buffers are cleared even when stopping fails.
     */
    @Override
    protected void afterCompare()
    {
        try
        {

            if (sourceDiffWriteThread != null)
            {
                sourceDiffWriteThread.writeEnd();
            }
            if (destDiffWriteThread != null)
            {
                destDiffWriteThread.writeEnd();
            }
            // 等待写缓存结束
            if (sourceDiffWriteThread != null)
            {
                sourceDiffWriteThread.join();
            }
            if (destDiffWriteThread != null)
            {
                destDiffWriteThread.join();
            }
            // The inherited afterCompare runs only after both caches are complete, so nothing
            // reads a cache that is still being written.
            super.afterCompare();
        } catch (Exception e)
        {
            logWarn("stop write diff thread error!", null, e);
        }
        // Clearing here runs after the try and catch, whatever the outcome.
        clearBuf(sourceBuf);
        clearBuf(destBuf);
    }

    /**
     * Returns when neither side cached a candidate; otherwise two diff-stream jobs each fill a
     * queue that compare2 consumes, so the queues must exist before the jobs are submitted.
     */
    public void startCompare2() throws Throwable {
        if (sourceDiffWriteThread == null && destDiffWriteThread == null)
        {
            return;
        }
        try
        {
            // The queues are bounded by batchSize, so a stream job blocks on put until compare2
            // takes rows and the cached keys are never all held in memory.
            sourceDiff2Queue = new LinkedBlockingQueue<CompareObject>(batchSize);
            destDiff2Queue = new LinkedBlockingQueue<CompareObject>(batchSize);
            compareRunner.submit(new ExtractThread(true, THREAD_NO_EXTRACT_DIFF, null));
            compareRunner.submit(new ExtractThread(false, THREAD_NO_EXTRACT_DIFF, null));

            // Runs on the calling thread while the two submitted jobs produce; each job's end
            // marker guarantees that compare2's take calls return.
            compare2();
        } finally
        {
            // Each queue is cleared and released separately, and failures here are ignored so
            // cleanup of the other queue still runs.
            try
            {
                sourceDiff2Queue.clear();
                sourceDiff2Queue = null;
            } catch (Exception e)
            {
            }
            try
            {
                destDiff2Queue.clear();
                destDiff2Queue = null;
            } catch (Exception e)
            {
            }

        }
    }

    /**
     * Merges the two cached candidate streams, which arrive in the order traverseKey yields them,
     * the same way the sorted compare works: equal rows cancel out, and the smaller side is
     * reported and advanced. Example: source A,C and destination A,B,C give A matched, then C
     * against B records B as RIGHT, then C matched. Every diff here uses realDiff true, so it goes
     * directly to the result path and never back into a cache.
     */
    private void compare2() throws Throwable {
        CompareObject sourceRow = null;
        CompareObject destRow = null;

        boolean needNextSource = true;
        boolean needNextDest = true;

        boolean sourceFinish = false;
        boolean destFinish = false;
        // Stops early when toMaxInconsist has set stopNormalCompare; an empty CompareObject with a
        // null compare value marks the end of each stream.
        while (!isStopNormalCompare())
        {
            if (needNextSource && !sourceFinish)
            {
                sourceRow = sourceDiff2Queue.take();
                if (sourceRow.getCompareValue() == null)
                {// none data
                    sourceFinish = true;
                    sourceRow = null;
                }
            }

            if (needNextDest && !destFinish)
            {
                destRow = destDiff2Queue.take();
                if (destRow.getCompareValue() == null)
                {
                    destFinish = true;
                    destRow = null;
                }
            }

            // Once either side is exhausted, the merge ends; the other side may still hold one row
            // taken from its queue.
            if (sourceRow == null || destRow == null)
            {
                break;
            }

            // Negative means the source row sorts first and has no partner in the destination,
            // positive the reverse.
            int equal = doCompare(sourceRow, destRow);
            if (equal == 0)
            {
                sourceRow = null;
                destRow = null;
                needNextSource = true;
                needNextDest = true;
                updateCompareProgress(1, 1);
            }
            else if (equal < 0)
            {// src is less, left to next
                // The source row stays unmatched, so only the source advances while the held
                // destination row waits for the next comparison.
                recordDiff(CompareDiff.DIFF_TYPE_LEFT, sourceRow, null, true);
                sourceRow = null;
                if (toMaxInconsist())
                {
                    return;
                }
                needNextSource = true;
                needNextDest = false;
            }
            else
            {
                recordDiff(CompareDiff.DIFF_TYPE_RIGHT, null, destRow, true);
                destRow = null;
                if (toMaxInconsist())
                {
                    return;
                }
                needNextSource = false;
                needNextDest = true;
            }
        }
        // After a limit stop, the remaining rows are left in the queues and cleared by
        // startCompare2's finally block.
        if (isStopNormalCompare())
        {
            return;
        }
        // A row held when the loop broke had no partner left on the other side, so it is a
        // one-sided diff.
        if (sourceRow != null) {
            recordDiff(CompareDiff.DIFF_TYPE_LEFT, sourceRow, null, true);
            sourceRow = null;
            if (toMaxInconsist())
            {
                return;
            }
        }
        if (destRow != null) {
            recordDiff(CompareDiff.DIFF_TYPE_RIGHT, null, destRow, true);
            destRow = null;
            if (toMaxInconsist())
            {
                return;
            }
        }


        // Drains the side that did not finish; each remaining row is one-sided, and the limit is
        // checked after every diff.
        while (!sourceFinish)
        {
            sourceRow = sourceDiff2Queue.take();
            if (sourceRow.getCompareValue() == null)
            {
                break;
            }
            recordDiff(CompareDiff.DIFF_TYPE_LEFT, sourceRow, null, true);
            if (toMaxInconsist())
            {
                return;
            }
        }

        // Only one of the two drain loops can run, since the merge loop exits only when at least
        // one side has finished.
        while (!destFinish)
        {
            destRow = destDiff2Queue.take();
            if (destRow.getCompareValue() == null)
            {
                break;
            }
            recordDiff(CompareDiff.DIFF_TYPE_RIGHT, null, destRow, true);
            if (toMaxInconsist())
            {
                return;
            }
        }

    }

    /**
     * Hand-off queues between the extractDiff jobs and compare2; they exist only while
     * startCompare2 runs.
     */
    protected LinkedBlockingQueue<CompareObject> sourceDiff2Queue;
    protected LinkedBlockingQueue<CompareObject> destDiff2Queue;

    @Override
    protected void createBuf(boolean source)
    {
        super.createBuf(source);
    }

    /**
     * On the first candidate for a side, creates that side's cache processor and writer thread; a
     * LEFT type writes the left array, and any other type writes the right array. Exceptions are
     * printed, not thrown, so comparison goes on.
     */
    public void recordDiffToCache(int type, CompareObject[] left, CompareObject[] right)
    {
        try
        {
            if (type == CompareDiff.DIFF_TYPE_LEFT)
            {
                if (sourceDiffWriteThread == null)
                {
                    // The processor is stored in a field because extractDiff,
                    // DiffWriteResultThread and compare's cleanup all use it later.
                    sourceDiffProcessor = createDiffProcessor(true);
                    sourceDiffWriteThread = new DiffWriteCacheThread(true, sourceDiffProcessor);
                    sourceDiffWriteThread.start();
                }
                sourceDiffWriteThread.write(left);
            }
            else
            {
                if (destDiffWriteThread == null)
                {
                    destDiffProcessor = createDiffProcessor(false);
                    destDiffWriteThread = new DiffWriteCacheThread(false, destDiffProcessor);
                    destDiffWriteThread.start();
                }
                destDiffWriteThread.write(right);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Confirmed diffs go straight to the inherited recording; candidates from an unsorted pass are
     * cached in one batch per call.
     */
    @Override
    protected void recordDiffs(boolean left, List<CompareObject> objects, boolean realDiff)
    {
        if (realDiff)
        {// 确定的差异直接记录
            super.recordDiffs(left, objects, realDiff);
            return;
        }
        if (left)
        {
            recordDiffToCache(CompareDiff.DIFF_TYPE_LEFT, objects.toArray(new CompareObject[0]), null);
        }
        else
        {
            recordDiffToCache(CompareDiff.DIFF_TYPE_RIGHT, null, objects.toArray(new CompareObject[0]));
        }
    }

    /**
     * Only LEFT and RIGHT candidates are cached; any other type, such as a row present on both
     * sides with different values, is recorded at once with realDiff forced to true.
     */
    @Override
    protected void recordDiff(int type, CompareObject left, CompareObject right, boolean realDiff)
    {
        if (realDiff || type != CompareDiff.DIFF_TYPE_LEFT && type != CompareDiff.DIFF_TYPE_RIGHT)
        {
            super.recordDiff(type, left, right, true);
            return;
        }
        recordDiffToCache(type, left != null ? new CompareObject[]{left} : null, right != null ? new CompareObject[]{right} : null);
    }

    /**
     * 是否按抽样率抽取
     */
    private boolean needSampleRate()
    {
        // Every value except the exact string "1" turns sampling on, and the parsed rate is stored
        // in sampleRate as a side effect that sampleFilter and doExtractCount rely on.
        String sampleRateStr = ((CompareItem) item).getDataConfig().getSampleRate();
        if ("1".equals(sampleRateStr))
        {
            return false;
        }
        sampleRate = (Float.valueOf(sampleRateStr));
        return true;
    }

    /**
     * Fraction of rows to compare, parsed by needSampleRate; its value is meaningful only after
     * needSampleRate has returned true.
     */
    private float sampleRate;

    /**
     * 抽取前是否需要先统计行数
     */
    protected boolean needCountWhenExtract(boolean source)
    {
        // Multithreaded paging needs the row count to split pages, unless needCountWhenPage
        // exempts the database type.
        int thread = source ? extractSourceThreadCount : extractDestThreadCount;

        if (thread > 1 && needCountWhenPage(source))
        {
            return true;
        }
        return false;
    }

    /**
     * DM7 sources and targets page without a prior row count; every other type needs one.
     */
    protected boolean needCountWhenPage(boolean source)
    {
        int type = source ? transformer.getSourceType() : transformer.getDestType();
        if (type == DataSourceType.DM7)
        {
            return false;
        }
        return true;
    }

    /**
     * Counts rows only on sides whose count is unknown and only when something needs it: the
     * row-count check, paging, or sampling; a percentage limit adds the need on the source side
     * only. Both counts run in parallel, and parallelExtract waits for them.
     */
    private void extractCount()
    {
        Table sourceTable = item.getSourceTable();
        Table destTable = item.getDestTable();

        boolean needSourceThread = false;
        // 行数
        if (sourceTable.getRowCount() == -1 && (((CompareItem) item).getDataConfig().isCompareRowCount() || needCountWhenExtract(true) || needSampleRate()
                || ((CompareItem) item).getDataConfig().isMaxIncosistIsPercentOfTotal()))
        {
            needSourceThread = true;
        }

        boolean needDestThread = false;
        // The destination needs no count for a percentage limit, because compareData converts that
        // limit using the source count only.
        if (destTable.getRowCount() == -1
                && (((CompareItem) item).getDataConfig().isCompareRowCount() || needCountWhenExtract(false) || needSampleRate()))
        {
            needDestThread = true;
        }

        // Count failures are swallowed by parallelExtract and doExtractCount, so a failed count
        // leaves the row count at -1.
        parallelExtract(THREAD_NO_EXTRACT_COUNT, needSourceThread, needDestThread);

    }

    /**
     * Loads missing metadata in parallel, sets the column maps and compare columns, then chooses
     * sort columns when none are configured. The order is: a primary key shared through the column
     * maps, then a matching unique key. Early returns happen once a unique key has been applied.
     */
    private void fillTable()
    {
        Table sourceTable = item.getSourceTable();
        Table destTable = item.getDestTable();

        boolean sourceNeedThread = false;
        boolean destNeedThread = false;
        // Without column maps, defaults are built from the table columns, so the columns must be
        // loaded first.
        if (((CompareItem) item).getDataConfig().getColumnsMaps().isEmpty())
        {//未指定列映射关系，默认生成
            if (sourceTable.getColumns() == null)
            {
                sourceNeedThread = true;
            }
            if (destTable.getColumns() == null)
            {
                destNeedThread = true;
            }
        }
        // A side that does not need columns may still need its key metadata, so that sort columns
        // can be derived from it.
        if (!sourceNeedThread || !destNeedThread)
        {// 未指定排序列且没有主键和唯一键时，也需要抽取表信息
            if (!sourceNeedThread)
            {
                if (!StringUtil.isEmpty(((CompareItem) item).getDataConfig().getSourceSortColumns()))
                {// 已指定排序列，直接使用
                }
                else if (sourceTable.getPrimaryKey() == null && sourceTable.getUniqueKey() == null)
                {
                    sourceNeedThread = true;
                }
            }
            if (!destNeedThread)
            {
                if (!StringUtil.isEmpty(((CompareItem) item).getDataConfig().getDestSortColumns()))
                {

                }
                else if (destTable.getPrimaryKey() == null && destTable.getUniqueKey() == null)
                {
                    destNeedThread = true;
                }
            }
        }

        // Must finish before the column maps are built, because buildDefaultCompareColumns and the
        // key checks below read what the fill jobs loaded.
        parallelExtract(THREAD_NO_FILL_TABLE, sourceNeedThread, destNeedThread);

        List<CompareColumnMap> columnMaps = ((CompareItem) item).getDataConfig().getColumnsMaps();

        // Empty maps get defaults; maps whose first source column lacks a type name are rebuilt
        // through resetComparateColumns, which the code takes as a sign that the whole list lacks
        // types.
        if (columnMaps.isEmpty()) {
            columnMaps = ((CompareItem) item).buildDefaultCompareColumns();
        } else if (columnMaps.get(0).getSource().getColumnTypeName() == null) {
            columnMaps = ((CompareItem) item).resetComparateColumns(columnMaps);
        }
        ((CompareItem) item).getDataConfig().setColumnsMaps(columnMaps);
        // Compare columns must be set before the key checks below, because canUseMapSortColumn
        // searches them.
        setCompareColumns(columnMaps);
        String sourceSortColumns = ((CompareItem) item).getDataConfig().getSourceSortColumns();
        String destSortColumns = ((CompareItem) item).getDataConfig().getDestSortColumns();

        // 未指定排序列时，优先用主键排序
        if(!StringUtil.isNotEmpty(sourceSortColumns) && !StringUtil.isNotEmpty(destSortColumns)){
            // When only one side has a primary key, its columns serve both sides if all of them
            // appear in the other side's compare columns; otherwise neither side uses a key.
            // Example: the source has no key, the destination has key ID, and ID is a source
            // compare column, so both sort by ID.
            String[] sourcePkColumns = sourceTable.getPrimaryKey() == null ? null : sourceTable.getPrimaryKey().getColumnNames();
            String[] destPkColumns = destTable.getPrimaryKey() == null  ? null : destTable.getPrimaryKey().getColumnNames();
            if(sourcePkColumns == null && destPkColumns != null){
                boolean useDestPkColumnSort = canUseMapSortColumn(destPkColumns,sourceCompareColumns);
                //如果列的映射关系中有包含主键
                if(useDestPkColumnSort){
                    sourcePkColumns = destPkColumns;
                }else{
                    destPkColumns = null;
                }
            }
            // Mirror case: a source-only key is checked against the destination compare columns.
            if(sourcePkColumns != null && destPkColumns == null) {
                boolean useDestPkColumnSort = canUseMapSortColumn(sourcePkColumns,destCompareColumns);
                //如果列的映射关系中有包含主键
                if (useDestPkColumnSort) {
                    destPkColumns = sourcePkColumns;
                }else{
                    sourcePkColumns = null;
                }
            }

            // When both sides have primary keys, each side sorts by its own key columns without
            // any cross-check.
            if (sourcePkColumns != null)
            {
                sourceSortColumns = getSortColumnStr(true,sourcePkColumns);
                ((CompareItem) item).getDataConfig().setSourceSortColumns(sourceSortColumns);
            }
            if (destPkColumns != null)
            {
                destSortColumns = getSortColumnStr(false,destPkColumns);
                ((CompareItem) item).getDataConfig().setDestSortColumns(destSortColumns);
            }

            //如果这两个都为空 则判断是否有唯一键约束列
            if(!StringUtil.isNotEmpty(sourceSortColumns) && !StringUtil.isNotEmpty(destSortColumns)){

                // Unique keys are used only when no primary key produced sort columns on either
                // side; the first usable key wins, and it sets both sides.
                UniqueKey[] sourceUks = sourceTable.getUniqueKey();
                UniqueKey[] destUks = destTable.getUniqueKey();

                // With unique keys on one side only, the first key whose columns all appear in the
                // other side's compare columns is used for both sides.
                if(sourceUks == null && destUks != null){
                    for(UniqueKey destUk : destUks){
                        boolean useDestPkColumnSort = canUseMapSortColumn(destUk.getColumnNames(),sourceCompareColumns);

                        if(useDestPkColumnSort){
                            sourceSortColumns = getSortColumnStr(true,destUk.getColumnNames());
                            destSortColumns = getSortColumnStr(false,destUk.getColumnNames());
                            ((CompareItem) item).getDataConfig().setSourceSortColumns(sourceSortColumns);
                            ((CompareItem) item).getDataConfig().setDestSortColumns(destSortColumns);
                            return;
                        }
                    }
                }else if(sourceUks != null && destUks == null) {
                    for (UniqueKey sourceUk : sourceUks) {
                        boolean useDestPkColumnSort = canUseMapSortColumn(sourceUk.getColumnNames(),destCompareColumns);
                        //如果列的映射关系中有包含唯一键
                        if (useDestPkColumnSort) {
                            sourceSortColumns = getSortColumnStr(true,sourceUk.getColumnNames());
                            destSortColumns = getSortColumnStr(false,sourceUk.getColumnNames());
                            ((CompareItem) item).getDataConfig().setSourceSortColumns(sourceSortColumns);
                            ((CompareItem) item).getDataConfig().setDestSortColumns(destSortColumns);
                            return;
                        }
                    }
                }else if(sourceUks != null && destUks != null){

                    // With unique keys on both sides, the first pair whose comma-joined column
                    // names match, ignoring case, is used.
                    for(UniqueKey sourceUk : sourceUks){
                        for(UniqueKey destUk : destUks){
                            if(StringUtil.join(sourceUk.getColumnNames(),",").equalsIgnoreCase(StringUtil.join(destUk.getColumnNames(),","))){
                                sourceSortColumns = getSortColumnStr(true,sourceUk.getColumnNames());
                                destSortColumns = getSortColumnStr(false,destUk.getColumnNames());
                                ((CompareItem) item).getDataConfig().setSourceSortColumns(sourceSortColumns);
                                ((CompareItem) item).getDataConfig().setDestSortColumns(destSortColumns);
                                return;
                            }
                        }
                    }
                }

            }
        }
    }


    /**
     * Submits one ExtractThread per requested side to compareRunner and blocks until each
     * finishes; with no side requested, it returns at once.
     */
    private void parallelExtract(int extractThreadNo, boolean sourceNeedThread, boolean destNeedThread)
    {
        List<Future<?>> futures = new ArrayList<Future<?>>();
        if (sourceNeedThread)
        {
            futures.add(compareRunner.submit(new ExtractThread(true, extractThreadNo, null)));
        }
        if (destNeedThread)
        {
            futures.add(compareRunner.submit(new ExtractThread(false, extractThreadNo, null)));
        }

        for (Future<?> futrue : futures)
        {
            try
            {
                // Failures are swallowed, so callers see a failed job only through state it left
                // unset, such as a row count of -1 or missing columns.
                futrue.get();
            } catch (Throwable e)
            {
            }
        }
        futures.clear();
    }

    /**
     * 把列名按方言加引号后以逗号拼接
     */
    private String getSortColumnStr(boolean source, String[] columnNames)
    {
        // Joins the quoted names with commas, e.g. ID and NAME become "ID","NAME" for a dialect
        // that quotes with double quotes; columnNames must not be empty, or the trailing-comma
        // trim fails.
        Dialect dialect = source ? transformer.getSourceDialect() : transformer.getDestDialect();
        String column = "";
        for (String columnName : columnNames)
        {
            column = column + dialect.getQuotedName(columnName) + ",";
        }
        column = column.substring(0, column.length() - 1);
        return column;
    }

    /**
     * 判断给定的键列是否都在另一端的比较列清单中
     * @param destPkColumns
     * @param sourceColumns
     * @return
     */
    private boolean canUseMapSortColumn(String[] destPkColumns, List<Column> sourceColumns) {
        // Each key column needs an exact, case-sensitive name match in the list, and null list
        // entries are skipped; an empty key array counts as usable, and a null argument does not.
        if(destPkColumns == null || sourceColumns == null)
            return false;
        boolean useDestPkColumnSort = true;
        for(String desPkColumn : destPkColumns){
            boolean find = false;
            for(Column column : sourceColumns){
                if(column != null) {
                    if (column.getColumnName().equals(desPkColumn))
                    {
                        find = true;
                        break;
                    }
                }
            }
            if(!find){
                useDestPkColumnSort = false;
                break;
            }
        }
        return useDestPkColumnSort;
    }

    /**
     * The sentinel thread numbers select the count, metadata-fill and diff-stream jobs; every
     * other number is a normal extraction worker and goes to the inherited extract.
     */
    @Override
    protected void extract(boolean source, int threadNo, IDbService service, Session session) throws Throwable
    {
        if (threadNo == THREAD_NO_EXTRACT_COUNT)
        {
            doExtractCount(source, session.getConnection());
        }
        else if (threadNo == THREAD_NO_FILL_TABLE)
        {
            doFillTable(source, service, session);
        } else if (threadNo == THREAD_NO_EXTRACT_DIFF) {
            extractDiff(source);
        } else
        {
            super.extract(source, threadNo, service, session);
        }
    }

    /**
     * Streams one side's cached candidate keys into its queue for compare2, stopping early on a
     * task error or an interrupt; a side without a processor produces no rows.
     */
    private void extractDiff(boolean source) throws Throwable
    {

        ICompareDiffProcessor diffProcessor = source ? sourceDiffProcessor : destDiffProcessor;
        LinkedBlockingQueue<CompareObject> queue = source ? sourceDiff2Queue : destDiff2Queue;
        try
        {
            AtomicInteger i = new AtomicInteger(0);
            if (diffProcessor == null)
            {
                return;
            }
            // Returning false from the callback ends the traversal; put blocks while compare2 has
            // not yet drained the bounded queue.
            diffProcessor.traverseKey((co) -> {
                if (isError())
                {
                    return false;
                }
                try
                {
                    queue.put(co);
                    i.addAndGet(1);
                } catch (InterruptedException e)
                {
                    return false;
                }
                return true;
            });

        } finally
        {
            // The empty end marker is always queued, even after an error or with no processor, so
            // compare2's take on this side cannot wait forever.
            queue.put(new CompareObject());
        }

    }

    /**
     * 按抽样率过滤读取的数据
     * @param source
     * @param threadNo
     * @param rowCount
     * @return 1 比对，2 跳过，3 已达到最大读取数
     */
    @Override
    protected int sampleFilter(boolean source, int threadNo, long rowCount)
    {
        // Return codes: 1 compare the row, 2 skip it, 3 stop reading because the side's sample
        // quota is reached.
        if (!needSampleRate())
        {
            return 1;
        }

        long havaReaded = source ? this.sourceHaveReaded : this.destHaveReaded;
        long maxNeedRead = source ? this.sourceMaxRead : this.destMaxRead;

        // Once a side has read its quota, the remaining rows are not needed.
        if (havaReaded >= maxNeedRead)
        {
            return 3;
        }

        // Only the batch size matters here; index 1 of the dialect result holds it.
        long[] startAndBatchSizes = getStartAndBatchSize(source, threadNo);
        long batchSize = startAndBatchSizes[1];

        // The segment is roughly 1 / sampleRate, computed in float and then truncated: batch 400
        // at rate 0.25 gives 4, so rows with a number divisible by 4 are compared, and rate 0.3
        // gives 1000 / 300, truncated to 3.
        long segment = batchSize == 0 ? 0 : (long) (batchSize / (batchSize * this.sampleRate));

        // A zero batch size, or a rate high enough to truncate the segment to 0, means every row
        // is compared.
        if (segment <= 0 || rowCount % segment == 0)
        {
            return 1;
        }
        return 2;
    }

    /**
     * 比较进度需要同步时
     */
    protected Lock updateCompareProgressLock = new ReentrantLock();

    /**
     * Several compare threads update the counters at once, and volatile alone would not make +=
     * atomic, so the lock serializes the updates.
     */
    @Override
    protected void updateCompareProgress(long sourceCompared, long destCompared)
    {
        // Both counters change under one lock hold, so each call's pair of updates is applied
        // together.
        updateCompareProgressLock.lock();
        try
        {
            this.sourceHaveCompared += sourceCompared;
            this.destHaveCompared += destCompared;
        } finally
        {
            updateCompareProgressLock.unlock();
        }
    }

    /**
     * Separate lock for the read counters, so extraction updates do not wait on compare updates.
     */
    protected Lock updateExtractProgressLock = new ReentrantLock();

    /**
     * Called once per read row; sampleFilter compares these counts with the per-side quota.
     */
    @Override
    protected void updateExtractProgress(boolean source)
    {
        updateExtractProgressLock.lock();
        try
        {
            if (source)
            {
                sourceHaveReaded++;
            } else
            {
                destHaveReaded++;
            }
        } finally
        {
            updateExtractProgressLock.unlock();
        }
    }

    /**
     * Progress counters shown by buildProgress; the read counters also drive sampleFilter's quota
     * check.
     */
    protected volatile long sourceHaveReaded = 0;
    protected volatile long destHaveReaded = 0;
    protected volatile long sourceHaveCompared = 0;
    protected volatile long destHaveCompared = 0;

    protected String buildProgress()
    {

        StringBuilder str = new StringBuilder();
        // Arguments in order: both row counts, both read counts, both compared counts, then
        // diffRowCount.
        str.append(Messages
                .getMessage("dts.compare.task.BaseCompareDataTask.progress",
                        new Object[]{item.getSourceTable().getRowCount(),
                        item.getDestTable().getRowCount(),
                        this.sourceHaveReaded,
                        this.destHaveReaded,
                        this.sourceHaveCompared,
                        this.destHaveCompared,
                        this.diffRowCount}));
        return str.toString();

    }

    /**
     * 统计表数据行数
     */
    private void doExtractCount(boolean source, Connection connection)
    {
        // Runs on a sentinel-numbered thread with that side's connection, counting the whole table
        // through a full object name from the side's dialect.
        Table table = source ? item.getSourceTable() : item.getDestTable();

        String tableName = source ?
                transformer.getSourceDialect().getFullObjectName(table) : transformer.getDestDialect().getFullObjectName(table);

        Statement stmt = null;
        ResultSet rs = null;
        String sql = null;
        try
        {
            // A forward-only, read-only statement is enough for one aggregate row.
            stmt = connection.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            sql = "select count(*) from " + tableName;
            rs = stmt.executeQuery(sql);
            if (rs.next())
            {
                long rowCount = rs.getLong(1);
                // Sets the shared row count that compareData, paging and buildProgress read.
                table.setRowCount(rowCount);
                // With sampling, the quota is the count times the rate, truncated: 999 rows at 0.5
                // give 499.
                if (needSampleRate())
                {
                    long maxRead = (long) (rowCount * sampleRate);
                    if (source)
                    {
                        sourceMaxRead = maxRead;
                    } else
                    {
                        destMaxRead = maxRead;
                    }
                }
            }
        } catch (SQLException e)
        {
            // A failed count is only logged, so the row count keeps its previous value, usually
            // -1.
            logWarn(sql + " execute error!", null, e);
        } finally
        {
            MiscUtil.close(rs);
            MiscUtil.close(stmt);
        }

    }

    /**
     * Loads only what is missing: columns, then the primary key, and then unique keys and indices
     * only if no key is known; keys are skipped entirely when sort columns are configured.
     */
    private void doFillTable(boolean source, IDbService service, Session session)
    {
        Table table = source ? item.getSourceTable() : item.getDestTable();

        // fillColumns is called only for a table whose columns have not been loaded yet.
        if (table.getColumns() == null)
        {
            service.fillColumns(session, new Table[]{table}, new boolean[1]);
        }

        String sortColumns = source ? ((CompareItem) item).getDataConfig().getSourceSortColumns() :
                ((CompareItem) item).getDataConfig().getDestSortColumns();
        if (StringUtil.isEmpty(sortColumns))
        {
            if (table.getPrimaryKey() == null)
            {
                service.fillPrimaryKey(session, new Table[]{table});
            }
            // The primary key is checked again after the fill, so unique keys and indices are
            // loaded only for tables that truly lack one.
            if (table.getPrimaryKey() == null && table.getUniqueKey() == null)
            {
                service.fillUniqueKeys(session, new Table[]{table});
                service.fillIndices(session, new Table[]{table});
            }
        }

    }

    /**
     * Builds the SQL one extraction thread runs: a single query, or with several threads that
     * query wrapped in the dialect's paging for this thread number.
     */
    @Override
    public String buildExtractSql(boolean source, int threadNo, CompareSqlWhere where)
    {
        int threadCount = source ? extractSourceThreadCount : extractDestThreadCount;
        Dialect dialect = source ? transformer.getSourceDialect() : transformer.getDestDialect();
        // Sorting is needed for the sorted compare type, and for paging on dialects that require
        // ORDER BY to split pages consistently.
        boolean needSort = ((CompareItem) item).getDataConfig().getCompareType() == CompareDataConfig.COMPARE_TYPE_SORTED
                || threadCount > 1 && dialect.needSortWhenPage();

        // Paging uses the side's row count, which is why needCountWhenExtract asks for a count
        // before multithreaded extraction.
        if (threadCount > 1)
        {// 多线程分页处理
            String querySql = doBuildExtractSql(source, where, this.recordRowId, needSort);
            long rowCount = source ? item.getSourceTable().getRowCount() : item.getDestTable().getRowCount();

            String sortColumns = source ? ((CompareItem) item).getDataConfig().getSourceSortColumns() :
                    ((CompareItem) item).getDataConfig().getDestSortColumns();
            // hasOrder tells getQuerySql that the inner query carries ORDER BY, which some
            // databases must wrap before paging.
            boolean hasOrder = ((CompareItem) item).getDataConfig().getCompareType() == CompareDataConfig.COMPARE_TYPE_SORTED
                    && StringUtil.isNotEmpty(sortColumns);
            return getPageSql(source, querySql, hasOrder, where, threadCount, threadNo, rowCount);
        }
        // A single thread runs the plain query over the whole table.
        return doBuildExtractSql(source, where, this.recordRowId, needSort);
    }

    /**
     * Passes the wrapped query, the thread count, this thread's number and the total row count to
     * the dialect's paging; the final argument is passed as 0.
     */
    protected String getPageSql(boolean source, String querySql, boolean hasOrder, CompareSqlWhere where, int threadCount, int threadNum,
            long rowNum)
    {
        Dialect dialect = source ? transformer.getSourceDialect() : transformer.getDestDialect();
        return dialect.getPageSql(getQuerySql(source, querySql, hasOrder, where), threadCount, threadNum, rowNum, 0);
    }

    /**
     * ORACLE, SQLSERVER and DM7 queries that are custom SQL, filtered or ordered are wrapped as a
     * derived table before paging, e.g. SELECT A FROM X ORDER BY A becomes SELECT * FROM (SELECT A
     * FROM X ORDER BY A) T.
     */
    protected String getQuerySql(boolean source, String querySql, boolean hasOrder, CompareSqlWhere where)
    {
        String sql = querySql;
        Table table = source ? item.getSourceTable() : item.getDestTable();
        int dbType = source ? transformer.getSourceType() : transformer.getDestType();

        // 部分库对自定义SQL、带条件或排序的语句需要外包一层查询再分页
        if ((dbType == DataSourceType.ORACLE || dbType == DataSourceType.SQLSERVER || dbType == DataSourceType.DM7) &&
                (StringUtil.isNotEmpty(table.getQuerySQL()) || where != null || hasOrder))
        {
            sql = "SELECT * FROM (" + querySql + ") T ";
        }
        return sql;
    }

    /**
     * 返回开始位置，和抽取数量
     */
    private long[] getStartAndBatchSize(boolean source, int threadNo)
    {
        // The thread count and row count are widened to long for the dialect call; the row count
        // may still be -1 when no count ran.
        long threadCount = source ? extractSourceThreadCount : extractDestThreadCount;
        long rowCount = source ? item.getSourceTable().getRowCount() : item.getDestTable().getRowCount();

        Dialect dialect = (source ? transformer.getSourceDialect() : transformer.getDestDialect());
        // Per the doc comment, index 0 is the start position and index 1 the number of rows for
        // this thread.
        return dialect.getStartAndBatchSize(threadCount, rowCount, threadNo);
    }

    /**
     * Builds the SELECT for one side: an optional rowid column aliased RID comes first, then each
     * non-null compare column in list order, then optional WHERE and ORDER BY. Example with a
     * rowid, columns ID and NAME, and quote ": SELECT <rowid> RID,"ID","NAME" FROM <table>.
     */
    public String doBuildExtractSql(boolean source, CompareSqlWhere where, boolean recordRowId, boolean needSort)
    {

        List<Column> columns = source ? sourceCompareColumns : destCompareColumns;
        Dialect dialect = source ? transformer.getSourceDialect() : transformer.getDestDialect();
        String quote = dialect.getQuote();

        Table table = source ? item.getSourceTable() : item.getDestTable();
        // A custom query SQL on the table is returned unchanged, so where, rowid and sort
        // arguments do not apply to it.
        if (StringUtil.isNotEmpty(table.getQuerySQL()))
        {
            return table.getQuerySQL();
        }

        String tableName = dialect.getFullObjectName(table);
        StringBuilder selectSql = new StringBuilder("SELECT ");
        StringBuilder columnSqls = new StringBuilder();

        // With the rowid first, every compare column shifts by one position in the result set;
        // doGetCompareObjectFromRs matches this by starting at index 2.
        if (recordRowId)
        {
            columnSqls.append(dialect.getRowidStr() + " RID,");
        }

        // Null or unnamed columns are skipped here and also in doGetCompareObjectFromRs, so
        // result-set positions stay aligned between the two.
        for (Column column : columns)
        {
            if (column == null || StringUtil.isEmpty(column.getColumnName()))
            {
                continue;
            }
            // Dialects without a quote character use bare names; geo types are read through the
            // dialect's WKT function in both branches.
            if (StringUtil.isEmpty(quote))
            {
                if(dialect.isGeoType(column.getColumnTypeName())){
                    columnSqls.append(dialect.getWktFun(null,column.getColumnName(), column.getColumnTypeName())).append(",")
                    ;
                }else {
                    columnSqls.append(column.getColumnName()).append(",");
                }
            } else
            {
                // The name is quoted and its embedded quotes are processed by SQLUtil before it
                // goes into the WKT call.
                if(dialect.isGeoType(column.getColumnTypeName())){
                    StringBuilder columnName = new StringBuilder();
                    columnName.append(quote)
                            .append(SQLUtil.processDoubleQuoteOfName(column.getColumnName()))
                            .append(quote);
                    columnSqls.append(dialect.getWktFun(null,columnName.toString(), column.getColumnTypeName())).append(",")
                    ;
                } else {
                    columnSqls.append(quote)
                            .append(SQLUtil.processDoubleQuoteOfName(column.getColumnName()))
                            .append(quote)
                            .append(",");
                }
            }

        }


        // No usable column on a side makes comparison impossible, so the task fails with a message
        // naming that side.
        if (columnSqls.length() == 0)
        {
            throw new RuntimeException((source ? Messages.getMessage("source.name") : Messages.getMessage("dest.name"))
                    + Messages.getMessage("dts.compare.error.noColumns"));
        }
        // Removes the comma left after the last column.
        columnSqls.deleteCharAt(columnSqls.length() - 1);

        selectSql.append(columnSqls);
        selectSql.append(" FROM ").append(tableName);

        // The columns are passed along because type-2 conditions are built from the compare
        // columns.
        if (where != null)
        {
            selectSql.append(buildWhereSql(source, where, columns));
        }

        // Sort columns come from the config, so this order must match the order the comparison
        // expects.
        if (needSort)
        {
            selectSql.append(buildOrderBySql(source));
        }
        return selectSql.toString();
    }

    /**
     * Renders a CompareSqlWhere: type 1 matches rowids with an IN list or one equality, type 2
     * compares the compare columns joined with ',' to one value, type 3 inserts the value
     * verbatim, and any other type yields an empty string.
     */
    protected String buildWhereSql(boolean source, CompareSqlWhere where, List<Column> columns)
    {
        Dialect dialect = source ? transformer.getSourceDialect() : transformer.getDestDialect();
        StringBuilder selectSql = new StringBuilder();
        // An IN value is inserted as given, e.g. "?,?,?" from doFillCompareObjectDetailByRowId,
        // which then binds one rowid per placeholder.
        if (where.getType() == 1)
        {
            if (where.isIn())
            {
                selectSql.append(" WHERE ").append(dialect.getRowidStr()).append(" in (");
                selectSql.append(where.getValue());
                selectSql.append(")");
            } else
            {
                selectSql.append(" WHERE ").append(dialect.getRowidStr()).append("=");

                // A lone "?" is kept as a bind placeholder; any other value is wrapped in single
                // quotes as a literal.
                if ("?".equals(where.getValue()))
                {// 占位符
                    selectSql.append(where.getValue());
                }else {
                    selectSql.append("'").append(where.getValue()).append("'");
                }
            }
        } else if(where.getType() == 2){
            //  类似 where col11||','||col22 = 'xx','xxx'
            selectSql.append(" WHERE ");
            int i = 0;

            // Only columns flagged by setCompareColumn take part; with compare columns A and B and
            // value ?, this gives WHERE A||','||B = ?.
            for(Column c : columns)
            {
                if(c.isCompareColumn()){
                    if(i > 0){
                        selectSql.append("||','||");
                    }
                    selectSql.append(c.getColumnName());
                    i++;
                }
            }
            selectSql.append(" = ");
            if ("?".equals(where.getValue()))
            {// 占位符
                selectSql.append(where.getValue());
            }else {
                selectSql.append("'").append(where.getValue()).append("'");
            }
        }
        else if (where.getType() == 3)
        {
            // Type 3 expects the value to carry its own WHERE keyword, as the buildWhereSql for
            // QueryDesignMode arrays produces.
            selectSql.append(where.getValue());
        }
        // Every non-empty result starts with a leading space, so it can be appended right after
        // the table name.
        return selectSql.toString();
    }

    /**
     * Returns an empty string when the side has no sort columns; otherwise the side's DESC or ASC
     * setting is appended once, after the whole column list.
     */
    protected String buildOrderBySql(boolean source)
    {
        StringBuilder sql = new StringBuilder();
        String sortColumns = source ? ((CompareItem) item).getDataConfig().getSourceSortColumns() :
                ((CompareItem) item).getDataConfig().getDestSortColumns();
        if (StringUtil.isNotEmpty(sortColumns))
        {
            sql.append(" ORDER BY ").append(sortColumns);
            boolean byDesc  = source ? ((CompareItem) item).getDataConfig().isSourceSortByDesc() :
                    ((CompareItem) item).getDataConfig().isDestSortByDesc();
            if(byDesc){
                sql.append(" DESC");
            }else{
                sql.append(" ASC");
            }
        }
        return sql.toString();
    }

    /**
     * Raw values are kept inline only when rows carry no rowid; with a rowid,
     * DiffWriteResultThread fetches details later, only for rows that became diffs.
     */
    @Override
    public CompareObject getCompareObjectFromRs(boolean source, Connection connect, ResultSet rs, long rowCount, int threadNo)
            throws Exception
    {
        boolean needRecordDetail = recordRawData && !this.recordRowId;
        return doGetCompareObjectFromRs(source, connect, rs, rowCount, threadNo, needRecordDetail, recordRowId);
    }

    /**
     * Reads one result-set row into a CompareObject: the compare value is an MD5 over all column
     * compare values, and the id is the single compare-column value as a string, or an MD5 over
     * several; with no compare columns, the id stays unset. Raw detail strings are kept only when
     * needRecordDetail is set.
     */
    private CompareObject doGetCompareObjectFromRs(boolean source, Connection connect, ResultSet rs, long rowCount, int threadNo,
            boolean needRecordDetail, boolean recordRowId) throws Exception
    {
        CompareObject row = new CompareObject();

        List<Column> columns = source ? sourceCompareColumns : destCompareColumns;
        int columnCount = columns.size();

        int columnIndexBase = 1;// jdbc下标是从1开始的

        CompareDataConfig dataConfig = ((CompareItem) item).getDataConfig();
        // With a rowid, column 1 holds it, so the compare columns start at JDBC index 2.
        if (recordRowId)
        {
            row.setRowid(rs.getString(1));
            columnIndexBase++;
        }

        List<Object> compareColValues = new ArrayList<Object>();
        List<Object> ids = new ArrayList<Object>();

        // One slot per listed column; skipped columns keep "" when details are recorded, so detail
        // positions stay aligned with the column list.
        String[] colRawValues = new String[columnCount];
        for (int i = 0; i < columnCount; i++)
        {
            Column column = columns.get(i);

            if (needRecordDetail)
            {
                colRawValues[i] = "";
            }
            if (column != null && !StringUtil.isEmpty(column.getColumnName()))
            {
                // The mapping column is the entry at the same position in the other side's list,
                // or null when that list is shorter.
                Column mappingColumn = source ? (destCompareColumns.size() > i ? destCompareColumns.get(i) : null)
                        : (sourceCompareColumns.size() > i ? sourceCompareColumns.get(i) : null);
                // Reads at i + columnIndexBase, which assumes the SELECT listed these same columns
                // in the same order.
                Object rawValue = getValueFromRs(source, connect, rs, i + columnIndexBase, column, mappingColumn, dataConfig);

                if (rawValue == null)
                {
                    // 空值用占位字符串代替，便于计算md5
                    rawValue = "<NULL>";
                }
                // The transformer must be a BaseComparator; it turns the raw value into the value
                // both sides are compared on, using the column pair and config.
                Object compareValue = ((BaseComparator)transformer).getCompareValue(source, rawValue, column, mappingColumn, dataConfig);


                compareColValues.add(compareValue);

                // Only sort-derived compare columns go into the id that orders rows and matches
                // them between the two sides.
                if (column.isCompareColumn())
                {
                    ids.add(compareValue);
                }
                if (needRecordDetail)
                {
                    colRawValues[i] = getRecordValue(rawValue, compareValue);
                }
            }
        }

        // The compare value covers every column, so any changed value changes the hash while the
        // id stays the same.
        row.setCompareValue(MD5.getMd5String(compareColValues.toArray()));

        // A single key keeps its readable string form; several keys are hashed into one value.
        if (ids.size() > 1)
        {
            row.setId(MD5.getMd5String(ids.toArray()));
        } else if (ids.size() == 1)
        {
            row.setId(ids.get(0).toString());
        }
        if (needRecordDetail)
        {
            row.setDetails(colRawValues);
        }
        return row;
    }

    /**
     * Turns a column value into a detail string: NULL is the fixed NULL record, Clob and Blob are
     * stored as an MD5 of the compare value, and other values go by canRecord. Values whose raw
     * form has only the default toString fall back to the compare value's text, or its MD5 when
     * that cannot be recorded either.
     */
    private String getRecordValue(Object rawValue, Object compareValue)
    {
        // 空值已被替换为"<NULL>"
        if (rawValue == null || rawValue.equals("<NULL>"))
        {
            return NULL_RECORD_VALUE;
        }
        // Large objects are never stored in full, and the tags 2 and 3 keep Clob and Blob hashes
        // apart.
        if (rawValue instanceof Clob)
        {// 大字段只记录md5
            String md5 = MD5.getMd5String(compareValue);
            return CompareValueDetail.getRecordString(2, md5);
        } else if (rawValue instanceof Blob)
        {
            String md5 = MD5.getMd5String(compareValue);
            return CompareValueDetail.getRecordString(3, md5);
        }

        // canRecord returns -1 for a recordable value, 3 for text over 1000 characters and 4 for
        // the default Object toString, as its doc comment states.
        String rawValueStr = rawValue.toString();
        int canRecord = canRecord(rawValue, rawValueStr);
        if (canRecord == -1)
        {
            return CompareValueDetail.getRecordString(rawValueStr);
        }
        else if (canRecord == 3)
        {// 过长时只记录md5
            String md5 = MD5.getMd5String(compareValue);
            return CompareValueDetail.getRecordString(4, md5);
        }
        else {// 由rawValue无法确定记录类型，根据compareValue判断
            String compareValueStr = String.valueOf(compareValue);

            // Keeps the raw value's code, so the record type built from it notes that the stored
            // text came from the compare value.
            int rawCanRecord = canRecord;

            // A byte array, for example, prints as its class name and identity hash, so it reaches
            // this branch, and its compare value decides what is stored.
            canRecord = canRecord(compareValue, compareValueStr);
            if (canRecord == -1)
            {
                return CompareValueDetail.getRecordString(CompareValueDetail.getRecordType(2, rawCanRecord),
                        compareValueStr);
            }
            // The compare value cannot be recorded directly either, so only its MD5 is stored,
            // tagged with its own canRecord code.
            String md5 = MD5.getMd5String(compareValue);
            return CompareValueDetail.getRecordString(
                    CompareValueDetail.getRecordType(3, canRecord), md5);
        }
    }

    /**
     * Precomputed record string for SQL NULL, matching the "<NULL>" placeholder that
     * doGetCompareObjectFromRs substitutes.
     */
    private static final String NULL_RECORD_VALUE = CompareValueDetail.getRecordString("<NULL>");

    /**
     * 判断值能否直接记录
     *
     * @param e
     * @param str
     * @return -1 可直接记录，3 字符过长只记录md5，4 只有默认的toString
     */
    private int canRecord(Object e, String str)
    {
        // e is never null here, because callers replace null with "<NULL>" first. BigDecimal is
        // matched by class name; boxed numbers fall through to the string checks and return -1
        // unless their text exceeds 1000 characters.
        Class<?> type = e.getClass();
        if (type.isPrimitive() || type == boolean.class || type == byte.class || type == char.class || type == short.class || type == int.class
                || type == float.class || type == long.class || type == double.class || type.getName().equals(BigDecimal.class.getName()))
        {// 基本类型直接记录
            return -1;
        } else if (str.length() > 1000)
        {// 大字符记录md5
            return 3;
        } else if (e.getClass().getName().equals(String.class.getName()))
        {// 字符简单记录
            return -1;
        } else
        {
            // Rebuilds Object's default toString, class name + "@" + hex hash, to detect values
            // with no readable form; a byte[] prints as [B@ and its hash, so it gets 4.
            StringBuilder clssCode = new StringBuilder();
            clssCode.append(e.getClass().getName());
            clssCode.append("@");
            clssCode.append(Integer.toHexString(e.hashCode()));

            if (clssCode.toString().equals(str))
            {// 只有默认的toString
                return 4;
            }
        }
        return -1;
    }

    /**
     * Appends the task-specific part from getTaskNameMsg to the localized task label.
     */
    @Override
    public String getTaskName()
    {
        return Messages.getMessage("dts.compare.task.BaseCompareDataTask.name") + getTaskNameMsg();
    }

    @Override
    public void taskEnded()
    {
        super.taskEnded();
    }

    @Override
    public void taskFailed(Throwable t)
    {
        super.taskFailed(t);
    }

    /**
     * An empty BaseLogData with forced write acts as the end marker in the shared diff log.
     */
    private void logTaskEnd()
    {
        BaseLogData endData = new BaseLogData();
        endData.setForceWrite(true);
        logData(endData);
    }

    /**
     * 记录差异内容
     *
     * @param diff
     */
    @Override
    protected void doRecordDiff(CompareDiff diff)
    {
        // Counts every reported diff, including those the save caps below keep from being written.
        totalDataDiff++;//总的差异数,便于比较结果展示

        CompareDataConfig dataConfig = ((CompareItem) item).getDataConfig();

        boolean needRecord = true;
        // A DIFF type row exists on both sides, so it counts against both side caps, and exceeding
        // either cap drops it.
        if (diff.getType() == CompareDiff.DIFF_TYPE_LEFT || diff.getType() == CompareDiff.DIFF_TYPE_DIFF)
        {
            sourceDiff++;
            // A cap of -1 means unlimited; with a cap of 100, the 101st source-side diff is
            // counted but not written.
            if (dataConfig.getSourceMaxSaveDiffCount() != -1 && sourceDiff > dataConfig.getSourceMaxSaveDiffCount())
            {
                needRecord = false;
            }
        }
        if (diff.getType() == CompareDiff.DIFF_TYPE_RIGHT || diff.getType() == CompareDiff.DIFF_TYPE_DIFF)
        {
            destDiff++;
            if (dataConfig.getDestMaxSaveDiffCount() != -1 && destDiff > dataConfig.getDestMaxSaveDiffCount())
            {
                needRecord = false;
            }
        }

        if (!needRecord)
        {
            return;
        }
        // The result thread is created on the first written diff. It reads the task's diff cache
        // processors when a diff arrives, since a side's cache may be created after that first diff;
        // a side that cached no candidates has none.
        if (writeDiffResultThread == null)
        {
            // The sessions are passed so that rows holding only a rowid can be queried for their
            // details.
            writeDiffResultThread = new DiffWriteResultThread(transformer.getMetaData().getSourceSession(),
                    transformer.getMetaData().getDestSession());
            writeDiffResultThread.start();
        }
        // put blocks while the result thread's queue holds 50 pending diffs, slowing the
        // comparison down to the writer's pace.
        writeDiffResultThread.put(diff);
    }

    /**
     * Writes to a per-task file writer when compareDiffInEvery is configured, otherwise to the
     * comparator's shared writer, which requires the transformer to be an IComparator.
     */
    private void logData(Object data)
    {
        if (transformer.getMetaData().getConfig().contain(GlobalStrategyConfigs.compareDiffInEvery))
        {
            if (dataWriter == null)
            {
                String taskKey = this.getCompareTaskId(true);
                // The writer's path and name are keyed by the task id from getCompareTaskId; the
                // -1 argument and the compression flag are passed as configured.
                dataWriter = new DataWriter(transformer.getMetaData().getPaths().getCompareDataPath(taskKey), "WRITE-COMPARE-DATA-" + taskKey,
                        -1, transformer.getMetaData().getPrivateConfig().compressDiffData);
            }
            dataWriter.logData(data);
        }
        else
        {
            ((IComparator) transformer).getDataWriter().logData(data);
        }
    }

    @Override
    public long getDiffRowCount()
    {
        return this.diffRowCount;
    }

    /**
     * 总的差异数
     *
     * @return
     */
    public long getTotalDataDiff()
    {
        return this.totalDataDiff;
    }

    /**
     * Attaches the compared objects as source and destination details, and tags the diff with the
     * task index stored under data key "i".
     */
    @Override
    protected CompareDiff buildDiff(int type, CompareObject left, CompareObject right)
    {
        CompareDiff diff = super.buildDiff(type, left, right);
        diff.setSourceDetail(left);
        diff.setDestDetail(right);
        diff.setTaskIndex((Integer) getData("i"));
        return diff;
    }

    /**
     * Sentinel jobs only count rows, load metadata or stream caches, so they skip the session
     * format changes that row extraction needs.
     */
    protected boolean needAlterNlsFormat(boolean source, int index)
    {
        if (index == THREAD_NO_EXTRACT_COUNT)
        {
            return false;
        }
        if (index == THREAD_NO_FILL_TABLE)
        {
            return false;
        }
        if (index == THREAD_NO_EXTRACT_DIFF)
        {
            return false;
        }
        return true;
    }

    /**
     * For DM7 sessions, date, timestamp and time formats are set to full fractional precision
     * before extraction; these formats govern the text getString returns for the TIMESTAMP and
     * TIME columns in getValueFromRs. Failures are only logged.
     */
    @Override
    protected void alterNlsFormat(boolean source, int index, DTSSession session)
    {
        if (!needAlterNlsFormat(source, index))
        {
            return;
        }

        int dbType = source ? transformer.getSourceType() : transformer.getDestType();
        if (dbType == DataSourceType.DM7)
        {
            try
            {
                String dateFormat = "SYYYY-MM-DD HH24:MI:SS.FF9";
                String alterDate = "ALTER SESSION SET NLS_DATE_FORMAT='" + dateFormat + "'";
                String tsFormat = "SYYYY-MM-DD HH24:MI:SS.FF9";
                String alterTs = "ALTER SESSION SET NLS_TIMESTAMP_FORMAT='" + tsFormat + "'";
                String timeFormat = "HH24:MI:SS.FF9";
                String alterTime = "ALTER SESSION SET NLS_TIME_FORMAT='" + timeFormat + "'";
                String[] sqls = new String[]{alterDate, alterTs, alterTime};
                executeUpdate(session, sqls);
            } catch (Throwable e)
            {
                logWarn("alter session set nls error!", null, e);
            }
        }
    }

    /**
     * Runs each statement in order on one Statement; the first failure throws and skips the rest,
     * and the statement is closed either way.
     */
    public void executeUpdate(Session session, String[] sqls) throws SQLException
    {
        Statement stmt = null;
        try
        {
            stmt = session.getConnection().createStatement();
            for (String sql : sqls)
            {
                stmt.executeUpdate(sql);
            }

        } finally
        {
            MiscUtil.close(stmt);
        }
    }

    /**
     * Reads a column by its JDBC type so that both sides produce comparable values: timestamps,
     * times and whole numbers as strings, decimals as BigDecimal, floating types as Double, and
     * large objects as Blob or Clob unless the type name marks a LONG type.
     */
    protected Object getValueFromRs(boolean source, Connection connection, ResultSet rs, int columnIndex, Column column, Column mappingColumn,
            CompareDataConfig dataStrategy) throws SQLException, IOException
    {
        int columnType = column.getColumnType();
        switch (columnType)
        {
            // Reading the timestamp as text keeps whatever precision the session format gives,
            // which alterNlsFormat sets for DM7.
            case Types.TIMESTAMP:
            {
                Object result = rs.getString(columnIndex);
                return result == null ? null : result;
            }
            // DATE is the only temporal type kept as a java.sql.Date object rather than text.
            case Types.DATE:
            {
                Object result = rs.getDate(columnIndex);
                return result == null ? null : result;
            }
            case Types.TIME:
            {
                Object result = rs.getString(columnIndex);
                return result == null ? null : result;
            }
            // getInt returns 0 for SQL NULL, so wasNull is needed to tell a real 0 from NULL.
            case Types.INTEGER:
            {
                Object result = rs.getInt(columnIndex);
                return rs.wasNull() ? null : result.toString();
            }
            case Types.BIGINT:
            {
                Object result = rs.getLong(columnIndex);
                return rs.wasNull() ? null : result.toString();
            }
            case Types.DECIMAL:
            case Types.NUMERIC:
            {
                Object result = rs.getBigDecimal(columnIndex);
                return rs.wasNull() ? null : result;
            }
            // BIT is read as a Short and kept as a number, unlike SMALLINT, which is turned into a
            // string.
            case Types.BIT:
            {
                Object result = rs.getShort(columnIndex);
                return rs.wasNull() ? null : result;
            }
            case Types.SMALLINT:
            {
                Object result = rs.getShort(columnIndex);
                return rs.wasNull() ? null : result.toString();
            }
            // All three floating types become a Double, so a FLOAT and a DOUBLE holding the same
            // value read alike.
            case Types.FLOAT:
            case Types.REAL:
            case Types.DOUBLE:
            {
                Object result = rs.getDouble(columnIndex);
                return rs.wasNull() ? null : result;
            }
            case Types.CHAR:
            case Types.VARCHAR:
            {
                return rs.getString(columnIndex);
            }
            case Types.BINARY:
            {
                return rs.getBytes(columnIndex);
            }
            // Type names containing LONG are read fully as bytes or text; other long types stay as
            // Blob or Clob, which getRecordValue stores only as hashes.
            case Types.LONGVARBINARY:
            {
                if (column.getColumnTypeName().toUpperCase().indexOf("LONG") != -1)
                {
                    return rs.getBytes(columnIndex);
                }
                return rs.getBlob(columnIndex);
            }
            case Types.LONGVARCHAR:
            {
                if (column.getColumnTypeName().toUpperCase().indexOf("LONG") != -1)
                {
                    return rs.getString(columnIndex);
                }
                return rs.getClob(columnIndex);
            }
            // Time-zone and interval types read as text give comparable values; other objects come
            // back as the driver returns them.
            case Types.JAVA_OBJECT:
            {// 有可能是带时区的类型
                String typeName = column.getColumnTypeName().toUpperCase();
                if (typeName.indexOf("TIME ZONE") != -1 || typeName.indexOf("INTERVAL") != -1)
                {
                    return rs.getString(columnIndex);
                }
                return rs.getObject(columnIndex);
            }
            case Types.BLOB:
                return rs.getBlob(columnIndex);
            case Types.CLOB:
                return rs.getClob(columnIndex);
            // Struct values are turned into a string when possible; if conversion fails, the raw
            // object is compared instead.
            case Types.STRUCT://复杂类型
            {
                Object result = rs.getObject(columnIndex);
                try {
                    return SQLUtil.convertStructTOstr(result);
                } catch (SQLException es){
                    return result;
                }
            }
            // Unlisted types come back as the driver's default object.
            default:
                return rs.getObject(columnIndex);
        }
    }

    /**
     * The key and value file paths of the disk diff cache are keyed per side by getCompareTaskId.
     */
    private String getDiffKeyPath(boolean source)
    {
        return getPluginer().getMetaData().getPaths().getCompareDiffDataKeyPath(source, getCompareTaskId(source));
    }

    protected String getDiffValuePath(boolean source)
    {
        return getPluginer().getMetaData().getPaths().getCompareDiffDataValuePath(source, getCompareTaskId(source));
    }

    /**
     * Names the database table used as the diff cache, e.g. task index 3 gives the DTS name built
     * from 3_source_diff or 3_dest_diff.
     */
    protected String getDiffTableName(boolean source)
    {
        Object taskIndex = getData("i");
        return Constant.getDtsName(source ? taskIndex + "_source" + "_diff" : taskIndex + "_dest" + "_diff", true);
    }

    /**
     * Uses the task index stored under data key "i" when present; otherwise the object's full name
     * with dots turned into underscores and double quotes removed, e.g. "S"."T" becomes S_T.
     */
    private String getCompareTaskId(boolean source)
    {
        String taskKey = null;
        Object taskIndex = getData("i");
        if (taskIndex != null)
        {
            taskKey = taskIndex.toString();
        } else
        {
            taskKey = source ? item.getSourceObject().getFullObjectName().replace(".", "_").replace("\"", "") : item.getDestObject()
                    .getFullObjectName().replace(".", "_").replace("\"", "");
        }
        return taskKey;
    }

    /**
     * Chooses where one side's candidates are cached: a table in the destination session when
     * compareDiffCacheInDest is set, otherwise a B+ tree on disk with the configured key and value
     * sizes.
     */
    private ICompareDiffProcessor createDiffProcessor(boolean source)
    {
        if(this.transformer.getMetaData().getPrivateConfig().compareDiffCacheInDest) {

            return new DmCompareProcessor((DTSSession)this.transformer.getMetaData().getDestSession(), getDiffTableName(source), true);
        }


        return new BPlusTreeCompareProcessor(getDiffKeyPath(source), getDiffValuePath(source), transformer.getMetaData().getPrivateConfig().compareDiffKeyM, transformer.getMetaData().getPrivateConfig().compareDiffValueM);
    }

    /**
     * 把差异写入差异缓存的线程
     */
    class DiffWriteCacheThread extends Thread
    {

        /**
         * Holds at most three pending batches, so write blocks the comparing thread whenever the
         * cache falls behind.
         */
        private LinkedBlockingQueue<CompareObject[]> queue = new LinkedBlockingQueue<CompareObject[]>(3);

        private ICompareDiffProcessor diffProcessor;

        private boolean source;

        public DiffWriteCacheThread(boolean source, ICompareDiffProcessor diffProcessor)
        {

            this.source = source;
            this.diffProcessor = diffProcessor;
        }

        /**
         * Writes queued batches to the processor until an empty array arrives; addEnd runs in the
         * finally block, so the processor is finished even after a failure, and the later
         * traverseKey sees a complete cache.
         */
        @Override
        public void run()
        {
            setName(getTaskName() + "-DIFF-WRITE-CAHCE" + (source ? "SOURCE" : "DEST"));
            try
            {
                while (true)
                {
                    CompareObject[] es = queue.take();
                    // Only writeEnd can queue an empty array, because write ignores empty batches.
                    if (es.length == 0)
                    {
                        break;
                    }
                    doWrite(es);
                }

            } catch (Exception e)
            {
                BaseCompareDataTask.this.logWarn("failed to write diffs on write-diff-thread!", null, e);
            } finally
            {
                try
                {
                    diffProcessor.addEnd();
                } catch (Throwable e)
                {
                    e.printStackTrace();
                }
            }
        }

        /**
         * A failed batch is logged, and the thread goes on with the next batch, so one bad write
         * does not stop the cache.
         */
        public void doWrite(CompareObject[] cos)
        {
            try
            {
                diffProcessor.add(cos);
            } catch (Throwable ex)
            {
                ex.printStackTrace();
                BaseCompareDataTask.this.logWarn("failed to write diffs to file on write-diff-thread!", null, ex);
            }
        }

        /**
         * An empty batch is dropped here so that it cannot be mistaken for the end marker.
         */
        public void write(CompareObject[] e)
        {
            try
            {
                if (e.length == 0)
                {
                    return;
                }
                queue.put(e);

            } catch (InterruptedException e1)
            {
                BaseCompareDataTask.this.logWarn("failed to write diff on write-diff-thread!", null, e1);
            }
        }

        /**
         * Queues the end marker; afterCompare joins the thread afterwards to wait for the final
         * flush.
         */
        public void writeEnd()
        {
            try
            {
                queue.put(new CompareObject[0]);

            } catch (InterruptedException e1)
            {
                BaseCompareDataTask.this.logWarn("failed to write end on write-diff-thread", null, e1);
            }
        }
    }

    /**
     * Created lazily per side by recordDiffToCache; a null writer means that side cached no
     * candidates, which is how startCompare2 decides to skip the second pass.
     */
    protected volatile DiffWriteCacheThread sourceDiffWriteThread;
    protected volatile DiffWriteCacheThread destDiffWriteThread;
    /**
     * Per-side cache processors, written by the cache threads and read by extractDiff and
     * DiffWriteResultThread; compare closes them at the end.
     */
    private ICompareDiffProcessor sourceDiffProcessor;
    private ICompareDiffProcessor destDiffProcessor;

    /**
     * 把对应差异的入库
     */
    private DiffInsertTableThread diffInsertTableThread;

    /**
     * Writes diff rows into per-side diff tables, created on first use, through a borrowed session
     * with auto-commit off. Rows are batched and committed every 1000 per statement, and the
     * remainder is flushed when the end marker arrives.
     */
    class DiffInsertTableThread extends Thread
    {

        private Session session;

        private String schema;

        private BlockingQueue<CompareDiff> diffQueue = null;

        private Table sourceTable;
        private Table destTable;

        private Column[] sourceCmpColumns;
        private Column[] destCmpColumns;

        /**
         * Counts every item put into the queue, the end marker included, and is logged when the
         * thread ends.
         */
        private int row = 0;

        /**
         * The session decides which database holds the diff tables; the compare columns give each
         * table's layout.
         */
        public DiffInsertTableThread(Session session, String schema, Table sourceTable, Table destTable, Column[] sourceCmpColumns,
                Column[] destCmpColumns)
        {
            this.session = session;
            this.schema = schema;
            this.sourceTable = sourceTable;
            this.destTable = destTable;

            // Null columns are removed so that createPs and bindParams see the same dense column
            // list.
            this.sourceCmpColumns = removeNullColumn(sourceCmpColumns);
            this.destCmpColumns = removeNullColumn(destCmpColumns);

            // The queue is bounded by the task's batchSize, so addDiff blocks when inserts fall
            // behind.
            diffQueue = new LinkedBlockingDeque<CompareDiff>(batchSize);
        }

        /**
         * Synchronized so that the counter update and the put happen together for concurrent
         * callers.
         */
        public synchronized void addDiff(CompareDiff diff)
        {
            try
            {
                diffQueue.put(diff);
                row++;
            } catch (Exception e)
            {
                logWarn("insert diff to table fail! (" + diff.getType() + ")", null, e);
            }
        }

        /**
         * The end marker makes run flush both pending batches, return the session and exit;
         * compare joins the thread after this.
         */
        public void doStop()
        {
            CompareDiff end = new CompareDiff();
            end.setEnd(true);
            addDiff(end);
        }

        /**
         * Works on a borrowed session so that its transactions stay apart from the main session;
         * source details go to the only-source table, and destination details to the only-dest
         * table.
         */
        @Override
        public void run()
        {
            Thread.currentThread().setName(getTaskName() + " insert diff");
            DTSSession newSession = null;
            PreparedStatement sourcePs = null;
            PreparedStatement destPs = null;

            try
            {
                if (session == null)
                {
                    logWarn("DiffInsertTableThread session is null", null, null);
                    return;
                }
                // Auto-commit is turned off so each batch is committed as one transaction in
                // commit, and it is restored in the finally block.
                newSession = (DTSSession) ((DTSSession) session).borrowSession();
                newSession.getConnection().setAutoCommit(false);

                // This local batch size of 1000 hides the task's batchSize field within run.
                int batchSize = 1000;
                int sourceBatch = 0;
                int destBatch = 0;

                CompareDiff diff = null;
                while (true)
                {
                    diff = diffQueue.take();

                    // Pending rows on either statement are committed before exiting, so no queued
                    // diff is left unwritten.
                    if (diff.isEnd())
                    {// 结束
                        if (sourceBatch > 0)
                        {
                            commit(newSession.getConnection(), sourcePs, sourceBatch);
                            sourceBatch = 0;
                        }
                        if (destBatch > 0)
                        {
                            commit(newSession.getConnection(), destPs, destBatch);
                            destBatch = 0;
                        }
                        break;
                    }

                    Object source = diff.getSourceDetail();
                    Object dest = diff.getDestDetail();

                    // A diff with both details, such as a DIFF type, writes one row to each table.
                    if (source != null)
                    {
                        if (sourcePs == null)
                        {
                            sourcePs = createPs(newSession, true);
                        }
                        // When the table could not be created, the whole diff is skipped, its
                        // destination part included, and the next diff triggers another createPs
                        // attempt.
                        if (sourcePs == null)
                        {
                            continue;
                        }
                        // Both tables use the same column layout, chosen by isDiffTableOnSource,
                        // so the binding must use that same list.
                        bindParams(sourcePs, ((CompareItem) item).getDataConfig().isDiffTableOnSource() ? sourceCmpColumns : destCmpColumns,
                                (CompareObject) source, diff.getType());
                        sourceBatch++;
                        if (sourceBatch >= batchSize)
                        {
                            commit(newSession.getConnection(), sourcePs, sourceBatch);
                            sourceBatch = 0;
                        }
                    }

                    // The destination side mirrors the source handling with its own statement and
                    // batch counter.
                    if (dest != null)
                    {
                        if (destPs == null)
                        {
                            destPs = createPs(newSession, false);
                        }
                        if (destPs == null)
                        {
                            continue;
                        }
                        bindParams(destPs, ((CompareItem) item).getDataConfig().isDiffTableOnSource() ? sourceCmpColumns : destCmpColumns,
                                (CompareObject) dest, diff.getType());
                        destBatch++;
                        if (destBatch >= batchSize)
                        {
                            commit(newSession.getConnection(), destPs, destBatch);
                            destBatch = 0;
                        }
                    }

                }

            } catch (Throwable e)
            {
                logWarn("insert diff fail!", null, e);
            } finally
            {

                // Runs even after a failure, so statements are closed and the borrowed session is
                // returned with auto-commit restored.
                try
                {
                    diffQueue.clear();
                } catch (Throwable e)
                {
                }

                MiscUtil.close(sourcePs);
                MiscUtil.close(destPs);
                if (newSession != null)
                {
                    if (newSession.getConnection() != null)
                    {
                        try
                        {
                            newSession.getConnection().setAutoCommit(true);
                        } catch (SQLException e)
                        {
                            e.printStackTrace();
                        }
                    }
                    ((DTSSession) session).returnSession(newSession);
                }

                logInfo(Thread.currentThread().getName() + " add diff:" + row);
            }
        }

        /**
         * Copies the non-null columns into a new array in their original order.
         */
        private Column[] removeNullColumn(Column[] cmpColumns)
        {
            List<Column> columnList = new ArrayList<Column>();
            for (Column column : cmpColumns)
            {
                if (column != null)
                {
                    columnList.add(column);
                }
            }
            return columnList.toArray(new Column[0]);
        }

        /**
         * Parameter 1 is the diff type and parameter i + 2 is column i, so two columns fill
         * parameters 1 to 3; columns with no detail string are bound as NULL.
         */
        private void bindParams(PreparedStatement ps, Column[] columns, CompareObject co, int diffType) throws SQLException
        {
            ps.setInt(1, diffType);
            String[] details = co.getDetails();
            CompareValueDetail detail = null;
            for (int i = 0; i < columns.length; i++)
            {
                // Each detail string is decoded by CompareValueDetail, and its raw value is what
                // gets inserted.
                detail = i < details.length ? CompareValueDetail.toDetail(details[i]) : null;
                ps.setObject(i + 2, detail != null ? detail.getRawValue() : null);
            }
            ps.addBatch();

        }

        /**
         * Runs the batch and commits it; on a SQL error the transaction is rolled back and the
         * error printed, so those rows are lost while later batches go on.
         */
        private void commit(Connection connection, PreparedStatement ps, int size)
        {
            try
            {
                ps.executeBatch();
                connection.commit();
            } catch (SQLException e)
            {
                e.printStackTrace();
                try
                {
                    connection.rollback();
                } catch (SQLException e1)
                {
                    e1.printStackTrace();
                }
            } finally
            {
                // The batch is always cleared, so rows from a failed batch are not sent again with
                // the next one.
                try
                {
                    ps.clearBatch();
                } catch (SQLException e)
                {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Builds and creates the diff table for one side, then prepares its INSERT; it returns
         * null when creation fails. The table holds a DIFFTYE INT column, nullable copies of the
         * compare columns, and a GMT_MODIFY timestamp filled by its default.
         */
        private PreparedStatement createPs(DTSSession session, boolean source) throws SQLException
        {
            String tableName = "";
            Dialect dialect = session.getDialect();

            String diffTypeColName = "DIFFTYE";
            // The same column list chosen by isDiffTableOnSource is used for both tables and must
            // match bindParams.
            Column[] columns = ((CompareItem) item).getDataConfig().isDiffTableOnSource() ? sourceCmpColumns : destCmpColumns;
            // The default name joins the two table names with the side suffix; a configured prefix
            // replaces the joined names but keeps the suffix.
            tableName = Constant.getDtsName(sourceTable.getName() + "_" + destTable.getName()
                    + (source ? CompareDataConfig.DIFF_SUFFIX_ONLY_SOURCE : CompareDataConfig.DIFF_SUFFIX_ONLY_DEST), false);
            if (StringUtil.isNotEmpty(((CompareItem) item).getDataConfig().getDiffTableNamePre()))
            {
                tableName = ((CompareItem) item).getDataConfig().getDiffTableNamePre()
                        + (source ? CompareDataConfig.DIFF_SUFFIX_ONLY_SOURCE : CompareDataConfig.DIFF_SUFFIX_ONLY_DEST);
            }
            Table table = new Table();
            table.setName(tableName);

            // Column definitions are copied with nullable set, so missing detail values can be
            // inserted as NULL.
            List<Column> newColumns = new ArrayList<Column>();
            for (Column tempCol : columns)
            {
                Column c = new Column();
                c.setColumnName(tempCol.getColumnName());
                c.setColumnType(tempCol.getColumnType());
                c.setColumnTypeName(tempCol.getColumnTypeName());
                c.setPrecision(tempCol.getPrecision());
                c.setScale(tempCol.getScale());
                c.setChar(tempCol.isChar());
                c.setNullable(true);
                newColumns.add(c);
            }

            String tableCreateCols = "";
            tableCreateCols = "(";
            tableCreateCols = tableCreateCols + dialect.getQuotedName(diffTypeColName) + " INT,";
            tableCreateCols = tableCreateCols + dialect.getColumnSql(table, newColumns.toArray(new Column[0]));
            // GMT_MODIFY is not listed in the INSERT, so its default fills it.
            tableCreateCols = tableCreateCols + dialect.getQuotedName("GMT_MODIFY") + " TIMESTAMP(0) DEFAULT SYSDATE";
            tableCreateCols = tableCreateCols + ")";

            String tableInsertCols = "(";
            tableInsertCols = tableInsertCols + dialect.getQuotedName(diffTypeColName) + ",";
            for (Column column : columns)
            {
                tableInsertCols = tableInsertCols + dialect.getQuotedName(column.getColumnName());
                tableInsertCols = tableInsertCols + ",";
            }
            tableInsertCols = tableInsertCols.substring(0, tableInsertCols.length() - 1);
            tableInsertCols = tableInsertCols + ")";

            // One placeholder for the diff type plus one per column, matching the insert column
            // list.
            int colCount = columns.length + 1;

            String fullTableName = dialect.getFullObjectName(null, schema, tableName);
            // Dm7Dialect gets DROP TABLE IF EXISTS; other dialects use a plain DROP, whose failure
            // on a missing table is only logged.
            String tableDrop = "DROP TABLE IF EXISTS " + fullTableName;
            if (!(dialect instanceof Dm7Dialect))
            {  // 只有达梦方言使用 IF EXISTS
                tableDrop = "DROP TABLE " + fullTableName;
            }
            String tableCreate = "CREATE TABLE " + fullTableName + tableCreateCols;
            String tableInsert = "INSERT INTO " + fullTableName + tableInsertCols + " VALUES(";
            for (int i = 0;i< colCount;i++){
                if(i != 0) {
                    tableInsert = tableInsert + ",";
                }
                tableInsert = tableInsert + "?";

            }
            tableInsert = tableInsert + ")";

            Statement stmt = null;
            try
            {
                stmt = session.getConnection().createStatement();
                try
                {
                    // Dropping happens only when configured; otherwise CREATE fails on an existing
                    // table, and this side's diffs are skipped.
                    if (((CompareItem) item).getDataConfig().isDropDiffTable())
                    {
                        stmt.execute(tableDrop);
                    }
                } catch (Exception e)
                {
                    logWarn("drop diff table  fail!", tableDrop, e);
                }
                stmt.execute(tableCreate);



                // 列注释
                {
                    // The comment describes the diff-type column; its failure is logged and does
                    // not stop the inserts.
                    String comment = "COMMENT ON COLUMN " + fullTableName + "." + diffTypeColName + " is '"
                            + Messages.getMessage("dts.task.baseCompareDataTask.diffTable_comment",
                            new Object[]{0, 2, 1}) + "'";
                    try
                    {
                        stmt.execute(comment);
                    } catch (Exception e)
                    {
                        logWarn("create insert diff table comment fail!", comment, e);
                    }
                }

            } catch (Exception e1)
            {
                // Returning null makes run skip diffs for this side, and it retries creation on
                // the next diff.
                logWarn("create insert diff table fail!", tableCreate, e1);
                return null;
            } finally
            {
                MiscUtil.close(stmt);
            }
            // The INSERT is prepared on the same borrowed connection that run commits and rolls
            // back.
            return session.getConnection().prepareStatement(tableInsert);
        }
    }

    /**
     * 抽取时是否记录行的rowid
     */
    protected boolean recordRowId;

    /**
     * 是否记录记录的值
     */
    protected boolean recordRawData;

    /**
     * 记录差异详细信息的线程
     */
    private DiffWriteResultThread writeDiffResultThread;

    /**
     * Collects real diffs, fills in missing row details and writes them in groups; it flushes at
     * 50 cached diffs, after one minute without a flush, or on the end marker, a diff of type -1.
     * It borrows source and destination sessions only when rows must be looked up by rowid.
     */
    class DiffWriteResultThread extends Thread
    {
        /**
         * A capacity of 50 makes put block the recording thread when writing falls behind.
         */
        private LinkedBlockingQueue<CompareDiff> queue = new LinkedBlockingQueue<CompareDiff>(50);

        /**
         * 最后一次刷新的时间
         */
        protected long lastFlushTime = -1;

        private Session sourceSession;
        private Session destSession;

        private Session sourceNewSession;
        private Session destNewSession;

        /**
         * Either session may be null, and fillAndLogDiff then skips rowid lookups for that side.
         */
        public DiffWriteResultThread(Session sourceSession, Session destSession)
        {
            this.sourceSession = sourceSession;
            this.destSession = destSession;
        }

        /**
         * True for a row that has a rowid but no details; such rows are filled in batches by
         * querying their rowids.
         */
        private boolean needFillByRowId(CompareObject co)
        {
            if (co == null)
            {
                return false;
            }
            if (StringUtil.isNotEmpty(co.getRowid()) && (co.getDetails() == null || co.getDetails().length == 0))
            {
                return true;
            }
            return false;
        }

        /**
         * True for a row that has neither a rowid nor details; only the diff cache can supply its
         * details.
         */
        private boolean needReadRowId(CompareObject co)
        {
            if (co == null)
            {
                return false;
            }
            if (StringUtil.isEmpty(co.getRowid()) && (co.getDetails() == null || co.getDetails().length == 0))
            {
                return true;
            }
            return false;
        }

        @Override
        public void run()
        {
            setName(getTaskName() + "-WRITE-DIFF-RESULT");
            try
            {
                // The flush timer starts when the thread starts, not at the first diff.
                lastFlushTime = System.currentTimeMillis();

                List<CompareObject> sourceCompareObjects = new ArrayList<CompareObject>();
                List<CompareObject> destCompareObjects = new ArrayList<CompareObject>();
                List<CompareDiff> caches = new ArrayList<CompareDiff>();

                CompareDiff diff;
                while (true)
                {
                    // The 10-second poll lets the time-based flush happen even when no new diffs
                    // arrive.
                    diff = queue.poll(10, TimeUnit.SECONDS);
                    // The -1 end marker is not cached; it only forces the final flush and the exit
                    // below.
                    if (diff != null && diff.getType() != -1)
                    {
                        // The processor field is read at each diff, because a side's cache may
                        // only be created after the thread started.
                        if (needReadRowId(diff.getSourceDetail()) && sourceDiffProcessor != null)
                        {
                            try
                            {
                                sourceDiffProcessor.fillDetail(diff.getSourceDetail());
                            }catch(Exception e){
                                BaseCompareDataTask.this.logWarn("Failed to fill source row of diff from diff cache", null, e);
                            }
                        }
                        if (needReadRowId(diff.getDestDetail()) && destDiffProcessor != null)
                        {
                            try
                            {
                                destDiffProcessor.fillDetail(diff.getDestDetail());
                            }catch(Exception e){
                                BaseCompareDataTask.this.logWarn("Failed to fill dest row of diff from diff cache", null, e);
                            }
                        }
                        // Runs after the cache fill, so a row filled from the cache no longer
                        // needs a rowid query.
                        if (needFillByRowId(diff.getSourceDetail()))
                        {
                            sourceCompareObjects.add(diff.getSourceDetail());
                        }
                        if (needFillByRowId(diff.getDestDetail()))
                        {
                            destCompareObjects.add(diff.getDestDetail());
                        }
                        caches.add(diff);
                    }
                    // Example: 50 cached diffs, 60000 ms since the last flush, or the end marker
                    // each trigger a flush; an empty flush from the timer only writes nothing and
                    // resets the timer.
                    if (caches.size() >= 50
                            || (System.currentTimeMillis() - lastFlushTime >= DIFF_RESULT_MAX_FLUSH_INTERVAL)
                            || (diff != null && diff.getType() == -1))
                    {
                        fillAndLogDiff(caches.toArray(new CompareDiff[0]), sourceCompareObjects.toArray(new CompareObject[0]),
                                destCompareObjects.toArray(new CompareObject[0]));
                        // New lists are made after each flush instead of clearing the old ones,
                        // since the arrays passed to fillAndLogDiff were copied from them.
                        sourceCompareObjects = new ArrayList<CompareObject>();
                        destCompareObjects = new ArrayList<CompareObject>();
                        caches = new ArrayList<CompareDiff>();
                        lastFlushTime = System.currentTimeMillis();
                    }
                    // The loop ends only after the end marker has triggered the final flush.
                    if (diff != null && diff.getType() == -1)
                    {
                        break;
                    }
                }

            } catch (Exception e)
            {
                e.printStackTrace();
                BaseCompareDataTask.this.logWarn("failed to write diffs result !", null, e);
            } finally
            {
                // Closes any sessions borrowed for rowid lookups, even after a failure.
                MiscUtil.close(sourceNewSession);
                MiscUtil.close(destNewSession);
            }
        }

        /**
         * Fills rowid-only rows from each side's database when raw data is recorded, then logs
         * every diff and, when configured, passes it to the insert thread. Fill failures are
         * logged, and the diffs are still written.
         */
        private void fillAndLogDiff(CompareDiff[] diffs, CompareObject[] sourceCompareObjects, CompareObject[] destCompareObjects)
                throws Exception
        {
            // The borrowed session is kept for later flushes and closed when the thread ends.
            if (recordRawData && sourceCompareObjects.length > 0 && sourceSession != null)
            {
                if (sourceNewSession == null)
                {
                    sourceNewSession = ((DTSSession) sourceSession).borrowSession();
                    sourceNewSession.getConnection().setAutoCommit(false);
                }
                try
                {
                    doFillCompareObjectDetailByRowId(true, sourceNewSession, sourceCompareObjects);
                } catch (Exception e)
                {
                    BaseCompareDataTask.this.logWarn("Failed to fill source row of diff by rowid", null, e);
                }

            }
            if (recordRawData && destCompareObjects.length > 0 && destSession != null)
            {
                if (destNewSession == null)
                {
                    destNewSession = ((DTSSession) destSession).borrowSession();
                    destNewSession.getConnection().setAutoCommit(false);
                }
                try
                {
                    doFillCompareObjectDetailByRowId(false, destNewSession, destCompareObjects);
                } catch (Exception e)
                {
                    BaseCompareDataTask.this.logWarn("Failed to fill dest row of diff by rowid", null, e);
                }
            }

            // Diffs are written in the order they arrived, after their details have been filled.
            CompareDataConfig dataConfig = ((CompareItem) item).getDataConfig();

            for (CompareDiff diff : diffs)
            {

                // Goes through logData, so this goes to the per-task writer or the shared writer,
                // depending on compareDiffInEvery.
                logData(diff);

                // The insert thread is created on the first diff that needs a table; its session
                // is source or destination according to isDiffTableOnSource.
                if (dataConfig.isDiffInsertTable())
                {
                    try
                    {
                        // Only this thread creates diffInsertTableThread, so the lazy check needs
                        // no lock.
                        if (diffInsertTableThread == null)
                        {
                            diffInsertTableThread = new DiffInsertTableThread(
                                    dataConfig.isDiffTableOnSource() ? transformer.getMetaData().getSourceSession()
                                            : transformer.getMetaData().getDestSession(),
                                    dataConfig.getDiffTableSchema(), BaseCompareDataTask.this.item.getSourceTable(), BaseCompareDataTask.this.item.getDestTable(),
                                    BaseCompareDataTask.this.sourceCompareColumns.toArray(new Column[0]),
                                    BaseCompareDataTask.this.destCompareColumns.toArray(new Column[0]));
                            diffInsertTableThread.start();
                        }
                        diffInsertTableThread.addDiff(diff);
                    } catch (Exception e)
                    {
                        BaseCompareDataTask.this.logWarn("diff insert table fail!", null, e);
                    }
                }
            }
        }

        /**
         * An interrupt while waiting is logged, and that diff is lost.
         */
        public void put(CompareDiff diff)
        {
            try
            {
                queue.put(diff);

            } catch (InterruptedException e1)
            {
                BaseCompareDataTask.this.logWarn("failed to write diff result!", null, e1);
            }
        }

        /**
         * compare calls this in its finally block, then joins the thread to wait for the final
         * flush.
         */
        public void putEnd()
        {
            CompareDiff diff = new CompareDiff();
            diff.setType(-1);
            put(diff);
        }
    }

    public final static int DIFF_RESULT_FLUSH_FREQ = 10;
    /**
     * Longest time between result flushes: 60000 ms, one minute.
     */
    private final static long DIFF_RESULT_MAX_FLUSH_INTERVAL = 1000l * 60 * 1;

    /**
     * Rebuilds both compare column lists from the maps, keeping map order; a map entry with a null
     * side adds nothing to that side's list.
     */
    public void setCompareColumns(List<CompareColumnMap> columnMaps)
    {
        sourceCompareColumns = new ArrayList<Column>();
        destCompareColumns = new ArrayList<Column>();
        for (CompareColumnMap compareColumnMap : columnMaps)
        {
            if (compareColumnMap.getDest() != null)
            {
                destCompareColumns.add(compareColumnMap.getDest());
            }
            if (compareColumnMap.getSource() != null)
            {
                sourceCompareColumns.add(compareColumnMap.getSource());
            }
        }
    }

    /**
     * 达到最大差异时是否停止比较
     */
    @Override
    protected boolean toMaxInconsist()
    {
        // A limit of 0 or less never stops comparison; when it is set, reaching it sets
        // stopNormalCompare, which compare2 and the inherited comparison check.
        if (maxInconsistRow > 0)
        {
            // The row-count mismatch entry is left out, e.g. with limit 5 and a recorded count
            // mismatch, comparison stops when diffRowCount reaches 6.
            if (countDiff)
            {
                if (diffRowCount - 1 >= maxInconsistRow)
                {
                    stopNormalCompare = true;
                    return true;
                }
            } else
            {
                if (diffRowCount >= maxInconsistRow)
                {
                    stopNormalCompare = true;
                    return true;
                }
            }

        }
        return false;
    }

    /**
     * 用源或目标会话执行，未连接时先建立连接，执行后关闭新建的连接
     */
    private <T> T fillSessionExecute(boolean source, ExFunction<Session, T> exec) throws Exception
    {
        // Uses the side's existing session when possible; without one, it fills the connection
        // page and sets the side's dialect, and any failure in that step is ignored.
        Session session = source ? transformer.getMetaData().getSourceSession() : transformer.getMetaData().getDestSession();
        boolean newSession = false;
        try
        {
            if (session == null)
            {
                try
                {
                    transformer.getConfiguration().fillPage(transformer, source ? "Source" : "Destination", false);
                    session = source ? transformer.getMetaData().getSourceSession() : transformer.getMetaData().getDestSession();
                    ((DTSSession) session).setDialect(source ? transformer.getSourceDialect() : transformer.getDestDialect());
                } catch (Exception e)
                {
                }
            }
            // newSession is set before connecting, so a session opened here is closed afterwards,
            // even if the attempt failed.
            if (session != null && !session.isConnect())
            {
                try
                {
                    newSession = true;
                    ((DTSSession) session).loadDriverAndConnect();
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            // Still having no connected session is fatal, and the message names the side.
            if (session == null || !session.isConnect())
            {
                throw new RuntimeException((source ? Messages.getMessage("source.name") : Messages.getMessage("dest.name"))
                        + Messages.getMessage("error.connect.fails"));
            }
            return exec.apply(session);

        } finally
        {
            // Only a session connected by this call is closed; one that was already connected
            // stays open for its owner.
            if (newSession)
            {
                MiscUtil.close(session);
            }
        }
    }

    /**
     * Hook for the rowid placeholder text and its binding, used together by
     * doFillCompareObjectDetailByRowId.
     */
    protected String getBindRowidParam(boolean source)
    {
        return "?";
    }

    /**
     * index is 0-based, so 1 is added for JDBC; failures are printed and the parameter stays
     * unbound.
     */
    protected void bindRowidParam(boolean source, PreparedStatement stmt, int index, String rowid)
    {
        try
        {
            stmt.setString(index + 1, rowid);
        } catch (SQLException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Queries the rows of the given objects by rowid and copies the details read back onto them;
     * objects that already have details are left out. Example: three objects, one already
     * detailed, give WHERE <rowid> in (?,?) with two bound rowids.
     */
    private void doFillCompareObjectDetailByRowId(boolean source, Session session, CompareObject[] cos) throws Exception
    {

        List<CompareObject> needFillCos = new ArrayList<CompareObject>();
        StringBuilder whereSqls = new StringBuilder();
        int i = 0;
        for (CompareObject co : cos)
        {
            if (co.getDetails() != null && co.getDetails().length > 0)
            {

            } else
            {
                if (i != 0)
                {
                    whereSqls.append(",");
                }
                whereSqls.append(getBindRowidParam(source));
                needFillCos.add(co);
                i++;
            }
        }
        // Nothing to fill, so no query is run.
        if (needFillCos.size() == 0)
        {
            return;
        }
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try
        {
            // A type-1 IN condition whose value is the placeholder list built above.
            CompareSqlWhere where = new CompareSqlWhere();
            where.setIn(true);
            where.setValue(whereSqls.toString());
            where.setType(1);

            // The rowid column must come first, because results are matched back to objects by the
            // value in column 1.
            boolean recordRowId = true;

            // No ORDER BY is needed, since each result row is matched by its rowid.
            String sql = doBuildExtractSql(source, where, recordRowId, false);

            stmt = session.getConnection().prepareStatement(sql);

            // 绑定变量
            i = 0;
            // Rowids are bound in the same order the placeholders were added.
            for (CompareObject co : needFillCos)
            {
                bindRowidParam(source, stmt, i, co.getRowid());
                i++;
            }
            rs = stmt.executeQuery();
            // The map's keys are the rowids; rows returned for a rowid that is not in the request
            // are ignored below.
            Map<String, CompareObject> map = needFillCos.stream().collect(Collectors.toMap((k) -> k.getRowid(), (v) -> v));
            while (rs.next())
            {
                String rowid = rs.getString(1);
                CompareObject co = map.get(rowid);
                if (co == null)
                {
                    continue;
                }
                // Decoding with needRecordDetail true produces detail strings in the same format
                // that the compare pass would have stored.
                CompareObject tempCo = doGetCompareObjectFromRs(source, session.getConnection(), rs, 0, 0, true, recordRowId);
                co.setDetails(tempCo.getDetails());
            }

        } catch (Throwable e)
        {
            e.printStackTrace();
        } finally
        {
            MiscUtil.close(rs);
            MiscUtil.close(stmt);
        }
    }

    /**
     * 按rowid查询并填充行的详细数据
     *
     * @param source
     * @param cos
     * @throws Exception
     */
    public void fillCompareObjectDetailByRowId(boolean source, CompareObject[] cos) throws Exception
    {
        // Null or empty input returns before any session is opened.
        if (cos == null || cos.length == 0)
        {
            return;
        }
        // fillSessionExecute opens the side's session when needed and closes it afterwards if it
        // was opened here.
        fillSessionExecute(source, (session) -> {
            doFillCompareObjectDetailByRowId(source, session, cos);
            return null;
        });
    }

    /**
     * 左比右多的差异数
     *
     * @return
     */
    public long getSourceDiff()
    {
        return sourceDiff;
    }

    /**
     * 右比左多的差异数
     *
     * @return
     */
    public long getDestDiff()
    {
        return destDiff;
    }

    /**
     * 按条件查询，返回匹配数据的rowid集合
     *
     * @param source 是否是源端
     * @param whereModes 查询条件
     */
    public List<String> getDestRowidsBySourceDatas(boolean source, QueryDesignMode[] whereModes) throws Exception
    {
        // Returns the rowids of rows matching the given conditions, reading at most 1001 of them;
        // the values are bound in the order of whereModes, matching the placeholders from the
        // buildWhereSql overload.
        return fillSessionExecute(source, (session) -> {

            PreparedStatement stmt = null;
            ResultSet rs = null;
            try
            {
                // Type 3 inserts the generated WHERE text verbatim into the SELECT.
                CompareSqlWhere where = new CompareSqlWhere();
                where.setType(3);
                where.setValue(buildWhereSql(source, whereModes));

                // Rowid recording is forced on, so column 1 of each result row is the rowid that
                // is read below.
                String sql = doBuildExtractSql(source, where, true, false);
                stmt = session.getConnection().prepareStatement(sql);

                // Binding variable
                int i  = 1;
                // JDBC parameters start at 1 and follow the condition order.
                for (QueryDesignMode queryObject : whereModes)
                {
                    stmt.setObject(i++, queryObject.getColumnRoptValue());
                }

                rs = stmt.executeQuery();
                List<String> rowIds = new ArrayList<String>();
                while (rs.next())
                {
                    String rowid = rs.getString(1);
                    rowIds.add(rowid);
                    // 最多返回1001条
                    if (rowIds.size() > 1000) {
                        break;
                    }
                }
                return rowIds;

            }finally
            {
                MiscUtil.close(rs);
                MiscUtil.close(stmt);

            }});


    }


    /**
     * @param source
     * @param condColumnQueryObjects
     * @return
     */
    private String buildWhereSql(Boolean source, QueryDesignMode[] condColumnQueryObjects) {
        // Joins each condition as quoted name, operator, ? and logical connector, then removes a
        // trailing lowercase "and " or "or ". Example: A = with and, then B > with and, gives
        // WHERE "A" = ? and "B" > ? after the last "and " is removed.
        Dialect dialect = source ? transformer.getSourceDialect() : transformer.getDestDialect();
        StringBuilder sql = new StringBuilder();
        sql.append("WHERE ");
        for (QueryDesignMode queryObject : condColumnQueryObjects) {
            sql.append(dialect.getQuotedName(queryObject.getColumnName()));
            sql.append(" " + queryObject.getColumnRopts() + " ");
            sql.append("?");
            sql.append(" " + queryObject.getColumnLopts() + " ");
        }
        // Remove the unnecessary part.
        if (sql.toString().endsWith("and ")) {
            // Only lowercase connectors with one trailing space are removed; any other ending is
            // left as built.
            sql.delete(sql.length() - 4, sql.length());
        } else if (sql.toString().endsWith("or ")) {
            sql.delete(sql.length() - 3, sql.length());
        }
        return sql.toString();
    }

}
