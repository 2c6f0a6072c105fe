/*
 * Holds the displayable state of one task on top of BaseShowableTask: source, task type, SQL text,
 * the item being processed, copy counts, estimate data and compare results. Nearly every member is
 * a plain accessor. The logic sits in refreshCompareTaskInfo, which turns raw compare results into
 * stored definition and data result codes and splits the differing-row total into only-source,
 * only-destination and both-sides counts, adjusting them when one table is empty. getId builds the
 * task id from the source value plus the inherited id.
 */
package com.norrolix.dts.core.model;

import com.norrolix.common.task.BaseShowableTask;
import com.norrolix.dts.core.model.estimate.EstimateStatistic;
import com.norrolix.dts.core.model.estimate.TableInfo;

public class DtsShowableTask extends BaseShowableTask {
	
    private static final long serialVersionUID = -7376024504984934364L;
    private String source;
    private String lob;
    private String rowNum;
    private int taskType;
    private String taskTypeName;
    private String errSql;
    private int result;
    private String resultStr;
    private BaseItem item;


    /**
     * 任务序列号.
     */
    private int taskIndex;


    /**
     * Compare outcome codes for the table definition and for the data; refreshCompareTaskInfo
     * stores 4 in place of an incoming -2.
     */
    private int defineResult;
    private int dataResult;
    /**
     * Total number of differing rows; refreshCompareTaskInfo splits it into the three counters
     * below.
     */
    private long dataDiffRowCount;

    /**
     * Rows differing only on the source side, only on the destination side, and counted on both;
     * after refreshCompareTaskInfo these three always add up to dataDiffRowCount.
     */
    private long dataOnlySourceDiffRowCount = 0;
    private long dataOnlyDestDiffRowCount = 0;
    private long dataSourceAndDestDiffRowCount = 0;

    /**
     * Flags and parameter strings for how the load was run (fldr use, multiple fldr, batch and
     * parallel settings); they are stored as given, with no parsing in this class.
     */
    private boolean useFldr;
    private boolean multiFldr;
    private String batchParamStr;
    private String parallelStr;

    private String transformObjectMsg;
    //复制行数
    private long copyRows;

    private String fullTableName;

    private String sourceSql; //源端查询的SQL
    private String destSql; //目的端查询的SQL

    private TableInfo tableInfo;
    private EstimateStatistic estimateStatistic;
    //表初始化SQL
    private String initSql;

    /**
     * 当前复制对象
     */
    private TransformObject transformObject;

    /**
     * 复制位置
     */
    private MbbDataPosition position;



    /**
     * true: 勾选. false: 未勾选.
     */
    private boolean checked;

    public void setSource(String source) {
        this.source = source;
    }

    public String getSource() {
        return source;
    }

    public String getLob() {
        return lob;
    }

    public void setLob(String lob) {
        this.lob = lob;
    }

    public String getRowNum() {
        return rowNum;
    }

    public void setRowNum(String rowNum) {
        this.rowNum = rowNum;
    }

    public int getTaskType() {
        return taskType;
    }

    public void setTaskType(int taskType) {
        this.taskType = taskType;
    }

    public String getErrSql() {
        return errSql;
    }

    public void setErrSql(String errSql) {
        this.errSql = errSql;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public BaseItem getItem() {
        return item;
    }

    public void setItem(BaseItem item) {
        this.item = item;
    }

    public int getDefineResult() {
        return defineResult;
    }

    public void setDefineResult(int defineResult) {
        this.defineResult = defineResult;
    }

    public int getDataResult() {
        return dataResult;
    }

    public void setDataResult(int dataResult) {
        this.dataResult = dataResult;
    }

    public long getDataDiffRowCount() {
        return dataDiffRowCount;
    }

    public void setDataDiffRowCount(long dataDiffRowCount) {
        this.dataDiffRowCount = dataDiffRowCount;
    }

    public boolean isUseFldr() {
        return useFldr;
    }

    public long getDataOnlySourceDiffRowCount() {
        return dataOnlySourceDiffRowCount;
    }

    public void setDataOnlySourceDiffRowCount(long dataOnlySourceDiffRowCount) {
        this.dataOnlySourceDiffRowCount = dataOnlySourceDiffRowCount;
    }
    public long getDataOnlyDestDiffRowCount() {
        return dataOnlyDestDiffRowCount;
    }

    public void setDataOnlyDestDiffRowCount(long dataOnlyDestDiffRowCount) {
        this.dataOnlyDestDiffRowCount = dataOnlyDestDiffRowCount;
    }
    public long getDataSourceAndDestDiffRowCount() {
        return dataSourceAndDestDiffRowCount;
    }

    public void setDataSourceAndDestDiffRowCount(long dataSourceAndDestDiffRowCount) {
        this.dataSourceAndDestDiffRowCount = dataSourceAndDestDiffRowCount;
    }
    public void setUseFldr(boolean useFldr) {
        this.useFldr = useFldr;
    }


    public String getBatchParamStr() {
        return batchParamStr;
    }


    public void setBatchParamStr(String batchParamStr) {
        this.batchParamStr = batchParamStr;
    }

    public String getParallelStr() {
        return parallelStr;
    }

    public void setParallelStr(String parallelStr) {
        this.parallelStr = parallelStr;
    }
    public String getTransformObjectMsg() {
        return transformObjectMsg;
    }


    public void setTransformObjectMsg(String transformObjectMsg) {
        this.transformObjectMsg = transformObjectMsg;
    }

    public long getCopyRows() {
        return copyRows;
    }

    public void setCopyRows(long copyRows) {
        this.copyRows = copyRows;
    }

    public TableInfo getTableInfo() {
        return tableInfo;
    }

    public void setTableInfo(TableInfo tableInfo) {
        this.tableInfo = tableInfo;
    }

    public EstimateStatistic getEstimateStatistic() {
        return estimateStatistic;
    }

    public void setEstimateStatistic(EstimateStatistic estimateStatistic) {
        this.estimateStatistic = estimateStatistic;
    }

    public String getTaskTypeName() {
        return taskTypeName;
    }

    public void setTaskTypeName(String taskTypeName) {
        this.taskTypeName = taskTypeName;
    }

    public String getInitSql() {
        return initSql;
    }

    public void setInitSql(String initSql) {
        this.initSql = initSql;
    }

    public TransformObject getTransformObject() {
        return transformObject;
    }

    public void setTransformObject(TransformObject transformObject) {
        this.transformObject = transformObject;
    }

    public MbbDataPosition getPosition() {
        return position;
    }

    public void setPosition(MbbDataPosition position) {
        this.position = position;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getResultStr() {
        return resultStr;
    }

    public void setResultStr(String resultStr) {
        this.resultStr = resultStr;
    }


    public String getFullTableName() {
        return fullTableName;
    }

    public void setFullTableName(String fullTableName) {
        this.fullTableName = fullTableName;
    }


    public int getTaskIndex() { return taskIndex;}

    public String getSourceSql() {
        return sourceSql;
    }

    public void setSourceSql(String sourceSql) {
        this.sourceSql = sourceSql;
    }

    public String getDestSql() {
        return destSql;
    }

    public void setDestSql(String destSql) {
        this.destSql = destSql;
    }

    public void setTaskIndex(int taskIndex) {
        this.taskIndex = taskIndex;
    }

    public boolean isMultiFldr() {
        return multiFldr;
    }

    public void setMultiFldr(boolean multiFldr) {
        this.multiFldr = multiFldr;
    }

    /**
     * 刷新对比任务的定义结果、数据结果及差异行数.
     * 结果为 -2 时使用默认结果 4, 差异行数为 0.
     */
    public void refreshCompareTaskInfo(int defineResult, int dataResult, long totalDiffRowCount, long onlySourceDiffRowCount, long onlyDestDiffRowCount) {
        // Defaults used when the caller passes -2: result code 4 and zero for every row count.
        int tableDefineResult = 4;
        int tableDataResult = 4;
        long dataDiffRowCount = 0;
        long dataSourceDiffRowCount = 0;
        long dataDestDiffRowCount = 0;
        if (defineResult != -2) {
            tableDefineResult = defineResult;
        }

        // Row counts are taken only when the data result is real and the total is not -2; with
        // dataResult -2 the counts stay 0 whatever totalDiffRowCount holds.
        if (dataResult != -2) {
            tableDataResult = dataResult;
            if (totalDiffRowCount != -2) {
                dataDiffRowCount = totalDiffRowCount;
                dataSourceDiffRowCount = onlySourceDiffRowCount;
                dataDestDiffRowCount = onlyDestDiffRowCount;
            }
        }
        setDataDiffRowCount(dataDiffRowCount);
        setDataResult(tableDataResult);
        setDefineResult(tableDefineResult);
        // The incoming source and destination counts may both include the same rows. If they sum
        // exactly to the total there is no overlap; otherwise overlap = source + dest - total,
        // e.g. total 10, source 7, dest 6 gives overlap 3, only-source 4, only-dest 3.
        if (dataDiffRowCount == dataSourceDiffRowCount + dataDestDiffRowCount) {
            setDataOnlySourceDiffRowCount(dataSourceDiffRowCount);
            setDataOnlyDestDiffRowCount(dataDestDiffRowCount);
            setDataSourceAndDestDiffRowCount(0);

        } else {
            // getDataDiffRowCount must already hold the new total here, which is why
            // setDataDiffRowCount runs first; the overlap is then subtracted from each side.
            setDataSourceAndDestDiffRowCount(dataSourceDiffRowCount + dataDestDiffRowCount - getDataDiffRowCount());
            setDataOnlySourceDiffRowCount(dataSourceDiffRowCount - getDataSourceAndDestDiffRowCount());
            setDataOnlyDestDiffRowCount(dataDestDiffRowCount - getDataSourceAndDestDiffRowCount());
        }


        // When the source table is empty and the destination is not, the computed breakdown is
        // replaced and every destination row counts as a difference, e.g. 0 vs 50 rows gives total
        // 50 and only-dest 50. Result codes keep the values set above, and the item and both
        // tables must be non-null for either override.
        if (this.item != null && this.item.getSourceTable() != null && this.item.getSourceTable().getRowCount() == 0L
                && this.item.getDestTable() != null && this.item.getDestTable().getRowCount() > 0L) {
            setDataDiffRowCount(this.getItem().getDestTable().getRowCount());
            setDataOnlySourceDiffRowCount(0L);
            setDataOnlyDestDiffRowCount(this.getItem().getDestTable().getRowCount());
            setDataSourceAndDestDiffRowCount(0L);
        }
        // Mirror case: the source has rows and the destination is empty, so every source row
        // counts as only-source. The two conditions exclude each other, so at most one override
        // runs.
        if (this.item != null && this.item.getSourceTable() != null && this.item.getSourceTable().getRowCount() > 0L
                && this.item.getDestTable() != null && this.item.getDestTable().getRowCount() == 0L) {
            setDataDiffRowCount(this.item.getSourceTable().getRowCount());
            setDataOnlyDestDiffRowCount(0L);
            setDataOnlySourceDiffRowCount(this.item.getSourceTable().getRowCount());
            setDataSourceAndDestDiffRowCount(0L);
        }
    }

    /**
     * Prepends source to the inherited id so the id depends on both; a null source is concatenated
     * as the text "null".
     */
    @Override
    public String getId() {
        return source + super.getId();
    }
}
