/*
 * Accumulates estimation results for one object type: per-status counts kept by BaseSummary,
 * per-schema table profile tallies, SQL statement type counts and per-item-type schema counts.
 * updateTableInfo is called once per evaluated item. It fills this summary's tallies, attaches a
 * TableInfo to the item and switches on flags that getStrategies later reads back. Summaries with
 * the same key are combined through merge, and the static getTypeSummary and getSummary pick or
 * aggregate summaries from a batch by key. As the getters read them, status 0 is unknown, 1
 * compatible, 2 compatible after conversion and 3 incompatible.
 */
package com.norrolix.dts.core.model.estimate;

import com.norrolix.dts.core.model.BaseSummary;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.model.Index;
import com.norrolix.dts.core.model.ItemType;
import com.norrolix.dts.core.model.Strategy;
import com.norrolix.dts.core.model.Table;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * objectType doubles as the summary key, so getSummary, getTypeSummary and merge tell summaries
 * apart by it.
 */
public class EstimateSummary extends BaseSummary {
    private static final long serialVersionUID = -1890455382479663077L;
    private int objectType;
    // 下列的信息统计的是源端有
    private boolean estimateTableType = false;
    /**
     * Each of these flags starts false and is switched on by updateTableInfo the first time a
     * table is evaluated under the matching strategy. Nothing shown resets them, and getStrategies
     * rebuilds the strategy set from them.
     */
    private boolean estimateTableRowCount = false;
    private boolean estimateTableData = false;
    private boolean estimateTableColumns = false;
    private boolean estimateTableIndex = false;
    private boolean estimateTableConstraint = false;
    /**
     * Stays -1 until setSourceDbType is called; getEstimateSqlTypeCount passes it on when
     * expanding DDL and DML totals.
     */
    private int sourceDbType = -1;
    private EstimateDbConfigParam sourceDbConfigParam;
    private EstimateDbConfigParam destDbConfigParam;
    /**
     * Keyed by source schema name; updateTableInfo creates each entry on first use.
     */
    private Map<String, TableInfoSummary> tableInfoSummaryMap = new HashMap<String, TableInfoSummary>();
    /**
     * Running count per SQL statement type, filled by updateSqlInfo and summed across summaries
     * only when merging into the total summary.
     */
    private Map<EstimateSqlType, Integer> sqlInfoSummaryMap = new HashMap<EstimateSqlType, Integer>();
    /**
     * Keyed by item type; each value holds per-source-schema item counts.
     */
    private Map<Integer, ItemTypeSummary> itemTypeMap = new HashMap<Integer, ItemTypeSummary>();

    public int getObjectType() {
        return objectType;
    }

    @Override
    public void updateCount(int status, long count) {
        // Every update with a non-unknown status moves count items out of the unknown bucket, so
        // status 0 is expected to hold the full item count beforehand. For example, unknown 10
        // followed by updateCount(1, 3) leaves unknown at 7 and adds 3 to status 1. An update with
        // status 0 just adds to unknown.
        if (status != 0) { // 此时状态为非未知，需要重新统计未知数量
            statusCountMap.put(0, statusCountMap.get(0) - count);
        }
        if (statusCountMap.get(status) == null) {
            statusCountMap.put(status, 0l);
        }
        statusCountMap.put(status, statusCountMap.get(status) + count);
    }

    /**
     * 获取源端数据库配置参数
     *
     * @return EstimateDbConfigParam
     */
    public EstimateDbConfigParam getSourceDbConfigParam() {
        return sourceDbConfigParam;
    }

    /**
     * 设置源端数据库配置参数
     *
     * @param sourceDbConfigParam sourceDbConfigParam
     */
    public void setSourceDbConfigParam(EstimateDbConfigParam sourceDbConfigParam) {
        this.sourceDbConfigParam = sourceDbConfigParam;
    }

    /**
     * 获取目的端数据库配置参数
     *
     * @return EstimateDbConfigParam
     */
    public EstimateDbConfigParam getDestDbConfigParam() {
        return destDbConfigParam;
    }

    /**
     * 设置目的端数据库配置参数
     *
     * @param destDbConfigParam destDbConfigParam
     */
    public void setDestDbConfigParam(EstimateDbConfigParam destDbConfigParam) {
        this.destDbConfigParam = destDbConfigParam;
    }

    public void setObjectType(int objectType) {
        this.objectType = objectType;
    }

    @Override
    public int getKey() {
        return objectType;
    }

    public long getTotalCompatible() {
        return this.getCount(1);
    }

    public long getCompatibleAfterConverted() {
        return this.getCount(2);
    }

    public long getInCompatible() {
        return this.getCount(3);
    }

    public long getUnknown() {
        return this.getCount(0);
    }

    /**
     * Percentage of items that are compatible as-is or after conversion. For example, a total of
     * 10 with 6 compatible and 2 converted gives 80.0. An empty summary yields 0 instead of
     * dividing by zero.
     */
    public double getCompatiableRatio() {
        if (getTotal() == 0) {
            return 0;
        }
        return (double) (getTotalCompatible() + getCompatibleAfterConverted()) * 100 / getTotal();
    }

    /**
     * Unknown and incompatible items both keep this false, since only statuses 1 and 2 are added
     * up.
     */
    public boolean isFullCompatibility() {
        if (getTotalCompatible() + getCompatibleAfterConverted() == getTotal()) {
            return true;
        }
        return false;
    }

    /**
     * Share of items whose status is no longer unknown, as a percentage rounded half-up to two
     * decimals. For example, a total of 8 with 2 unknown gives 75.0.
     */
    public double getProcess() {
        if (getTotal() == 0) {
            return 0;
        }
        return new BigDecimal((float) (getTotal() - getUnknown()) * 100.0 / getTotal()).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }


    public boolean isEstimateTableType() {
        return estimateTableType;
    }

    public boolean isEstimateTableRowCount() {
        return estimateTableRowCount;
    }

    public boolean isEstimateTableData() {
        return estimateTableData;
    }

    public boolean isEstimateTableColumns() {
        return estimateTableColumns;
    }

    public boolean isEstimateTableIndex() {
        return estimateTableIndex;
    }

    public boolean isEstimateTableConstraint() {
        return estimateTableConstraint;
    }

    /**
     * 更新表信息
     *
     * @param tableInfoStrategies 表信息评估策略
     * @param item                评估项
     */
    public void updateTableInfo(Set<Strategy> tableInfoStrategies, EstimateItem item) {
        // With no strategy this returns before a TableInfo is attached to the item. Otherwise the
        // item's source table must be non-null, since its schema name is read right away.
        if (tableInfoStrategies == null || tableInfoStrategies.size() == 0) {
            return;
        }
        Table sourceTable = item.getSourceTable();
        String schemaName = sourceTable.getSchemaName();
        // The fresh TableInfo is filled only with the parts the strategies ask for, and it is set
        // on the item at the end.
        TableInfo tableInfo = new TableInfo();
        if (tableInfoSummaryMap.get(schemaName) == null) {
            tableInfoSummaryMap.put(schemaName, new TableInfoSummary());
            tableInfoSummaryMap.get(schemaName).setSchemaName(schemaName);
        }
        TableInfoSummary tableInfoSummary = tableInfoSummaryMap.get(schemaName);
        // 表类型
        if (tableInfoStrategies.contains(Strategy.ESTIMATE_TABLE_TYPE)) {
            estimateTableType = true;
            // One table can count under several table types, each adding 1.
            for (Integer tableType : sourceTable.getEstimateTableTypeList()) {
                tableInfoSummary.updateTableInfo(tableType, 1);
            }
            tableInfo.setTableTypeList(sourceTable.getEstimateTableTypeList());
        }
        // 表行数
        if (tableInfoStrategies.contains(Strategy.ESTIMATE_TABLE_ROW_COUNT) && sourceTable.getRowCount() >= 0) {
            // Reached only with a non-negative row count. A table with a negative count neither
            // lands in a bucket nor sets this flag.
            estimateTableRowCount = true;
            long rowCount = sourceTable.getRowCount();
            tableInfo.setTableRowCount(rowCount);
            // Upper bounds are inclusive: 10000 rows goes in the 10K bucket, 10001 in the 100K
            // bucket, and anything above 100,000,000 in the top bucket.
            if (rowCount == 0) {
                tableInfoSummary.updateTableInfo(EstimateTableInfoType.TABLE_ROW_COUNT_ZERO, 1);
            } else if (rowCount <= 10000) {
                tableInfoSummary.updateTableInfo(EstimateTableInfoType.TABLE_ROW_COUNT_10K, 1);
            } else if (rowCount <= 100000) {
                tableInfoSummary.updateTableInfo(EstimateTableInfoType.TABLE_ROW_COUNT_100K, 1);
            } else if (rowCount <= 1000000) {
                tableInfoSummary.updateTableInfo(EstimateTableInfoType.TABLE_ROW_COUNT_1M, 1);
            } else if (rowCount <= 10000000) {
                tableInfoSummary.updateTableInfo(EstimateTableInfoType.TABLE_ROW_COUNT_10M, 1);
            } else if (rowCount <= 50000000) {
                tableInfoSummary.updateTableInfo(EstimateTableInfoType.TABLE_ROW_COUNT_50M, 1);
            } else if (rowCount <= 100000000) {
                tableInfoSummary.updateTableInfo(EstimateTableInfoType.TABLE_ROW_COUNT_100M, 1);
            } else {
                tableInfoSummary.updateTableInfo(EstimateTableInfoType.TABLE_ROW_COUNT_MAXVALUE, 1);
            }
        }
        // 表数据大小
        if (tableInfoStrategies.contains(Strategy.ESTIMATE_TABLE_DATA) && sourceTable.getUsed() >= 0) {
            estimateTableData = true;
            // 1024 * 1024 * 1024 still fits in int before widening. The later products such as 10
            // * g are long arithmetic because g is long.
            long g = 1024 * 1024 * 1024;
            long m = 1024 * 1024;
            long used = sourceTable.getUsed();
            tableInfo.setTableUsed(sourceTable.getUsedStr());
            // Thresholds are in the units getUsed returns and are inclusive. For example, used
            // equal to 5 * g falls in the 10G bucket, and anything above 500 * g falls in the top
            // bucket. The TableInfo stores the getUsedStr text, not the number.
            if (used <= m) {
                tableInfoSummary.updateTableInfo(EstimateTableInfoType.TABLE_DATA_1M, 1);
            } else if (used <= g) {
                tableInfoSummary.updateTableInfo(EstimateTableInfoType.TABLE_DATA_1G, 1);
            } else if (used <= 10 * g) {
                tableInfoSummary.updateTableInfo(EstimateTableInfoType.TABLE_DATA_10G, 1);
            } else if (used <= 100 * g) {
                tableInfoSummary.updateTableInfo(EstimateTableInfoType.TABLE_DATA_100G, 1);
            } else if (used <= 500 * g) {
                tableInfoSummary.updateTableInfo(EstimateTableInfoType.TABLE_DATA_500G, 1);
            } else {
                tableInfoSummary.updateTableInfo(EstimateTableInfoType.TABLE_DATA_MAXVALUE, 1);
            }
        }
        // 表列信息
        if (tableInfoStrategies.contains(Strategy.ESTIMATE_TABLE_COLUMN_INFO) && sourceTable.getColumns() != null) {
            estimateTableColumns = true;
            // Column-count buckets use inclusive bounds of 10, 100 and 500, with everything larger
            // in the top bucket.
            Column[] columns = sourceTable.getColumns();
            // 表列数
            if (columns.length <= 10) {
                tableInfoSummary.updateTableInfo(EstimateTableInfoType.TABLE_COLUMN_COUNT10, 1);
            } else if (columns.length <= 100) {
                tableInfoSummary.updateTableInfo(EstimateTableInfoType.TABLE_COLUMN_COUNT100, 1);
            } else if (columns.length <= 500) {
                tableInfoSummary.updateTableInfo(EstimateTableInfoType.TABLE_COLUMN_COUNT500, 1);
            } else {
                tableInfoSummary.updateTableInfo(EstimateTableInfoType.TABLE_COLUMN_MAXVALUE, 1);
            }
            tableInfo.setColumnCount(columns.length);

            // 大对象和无效列
            for (Column column : columns) {
                // OTHER and STRUCT columns mark the table as having invalid columns. The
                // long-column test reads the table-wide flags built so far, not just the current
                // column. So the long flag is set by a LOB column, or by one with precision of at
                // least 4000, only when no OTHER or STRUCT column has appeared up to and including
                // it.
                if (column.getColumnType() == java.sql.Types.OTHER || column.getColumnType() == java.sql.Types.STRUCT) {
                    tableInfo.setInvalidColumn(true);
                }
                if (isLob(column)) {
                    tableInfo.setColumnLob(true);
                }
                if (!tableInfo.isInvalidColumn() && (column.getPrecision() >= 4000 || tableInfo.isColumnLob())) {
                    tableInfo.setColumnLong(true);
                }
            }
            // Each of the three flags adds at most 1 per table, however many columns match.
            if (tableInfo.isColumnLob()) {
                // 包含大对象列
                tableInfoSummary.updateTableInfo(EstimateTableInfoType.TABLE_COLUMN_LOB, 1);
            }
            if (tableInfo.isInvalidColumn()) {
                // 包含无效列
                tableInfoSummary.updateTableInfo(EstimateTableInfoType.TABLE_COLUMN_SPEC, 1);
            }
            if (tableInfo.isColumnLong()) {
                // 包含长列
                tableInfoSummary.updateTableInfo(EstimateTableInfoType.TABLE_COLUMN_LONG, 1);
            }
        }
        // 索引信息
        if (tableInfoStrategies.contains(Strategy.ESTIMATE_INDEX_INFO)) {
            estimateTableIndex = true;
            // Every index counts toward indexCount, but only unique indexes feed the unique tally,
            // which grows by their number rather than by 1.
            int indexCount = 0;
            if (sourceTable.getUniqueIndicies() != null && sourceTable.getUniqueIndicies().length > 0) {
                Index[] uniqueIndicies = sourceTable.getUniqueIndicies();
                indexCount += uniqueIndicies.length;
                tableInfoSummary.updateTableInfo(EstimateTableInfoType.TABLE_INDEX_UNIQUE, uniqueIndicies.length);

                // Each index's kind and column count are tallied through updateTableIndexInfo.
                for (Index index : uniqueIndicies) {
                    updateTableIndexInfo(index, tableInfoSummary);
                }
            }
            if (sourceTable.getNonUniqueIndicies() != null && sourceTable.getNonUniqueIndicies().length > 0) {
                Index[] nonUniqueIndicies = sourceTable.getNonUniqueIndicies();
                indexCount += nonUniqueIndicies.length;
                for (Index index : nonUniqueIndicies) {
                    updateTableIndexInfo(index, tableInfoSummary);
                }
            }
            // For example, 2 unique plus 2 non-unique indexes give 4, which lands in the
            // up-to-five bucket. A table with no index has a bucket of its own.
            if (indexCount == 0) {
                tableInfoSummary.updateTableInfo(EstimateTableInfoType.TABLE_WITHOUT_INDEX, 1);
            } else if (indexCount <= 3) {
                tableInfoSummary.updateTableInfo(EstimateTableInfoType.TABLE_INDEX_COUNT_THREE, 1);
            } else if (indexCount <= 5) {
                tableInfoSummary.updateTableInfo(EstimateTableInfoType.TABLE_INDEX_COUNT_FIVE, 1);
            } else {
                tableInfoSummary.updateTableInfo(EstimateTableInfoType.TABLE_INDEX_MAXVALUE, 1);
            }
            tableInfo.setIndexCount(indexCount);
        }

        // 表约束
        if (tableInfoStrategies.contains(Strategy.ESTIMATE_CONSTRAINT_INFO)) {
            estimateTableConstraint = true;
            // Constraint kinds feed two tallies: the *_CONSTRAINT entries add the number of
            // constraints, and the TABLE_COUNT_* entries add 1 per table that has that kind. For
            // example, a primary key and 2 foreign keys give constraintCount 3, foreign
            // constraints +2 and the foreign table count +1.
            int constraintCount = 0;
            if (sourceTable.getPrimaryKey() != null) {
                tableInfoSummary.updateTableInfo(EstimateTableInfoType.TABLE_PRIMARY_CONSTRAINT, 1);
                tableInfoSummary.updateTableInfo(EstimateTableInfoType.TABLE_COUNT_PRIMARY, 1);
                constraintCount++;
            }
            if (sourceTable.getForeignKeys() != null && sourceTable.getForeignKeys().length > 0) {
                tableInfoSummary.updateTableInfo(EstimateTableInfoType.TABLE_FOREIGN_CONSTRAINT, sourceTable.getForeignKeys().length);
                tableInfoSummary.updateTableInfo(EstimateTableInfoType.TABLE_COUNT_FOREIGN, 1);
                constraintCount += sourceTable.getForeignKeys().length;
            }
            if (sourceTable.getUniqueKey() != null && sourceTable.getUniqueKey().length > 0) {
                tableInfoSummary.updateTableInfo(EstimateTableInfoType.TABLE_UNIQUE_CONSTRAINT, sourceTable.getUniqueKey().length);
                tableInfoSummary.updateTableInfo(EstimateTableInfoType.TABLE_COUNT_UNIQUE, 1);
                constraintCount += sourceTable.getUniqueKey().length;
            }

            if (sourceTable.getCheckConstraints() != null && sourceTable.getCheckConstraints().length > 0) {
                tableInfoSummary.updateTableInfo(EstimateTableInfoType.TABLE_CHECK_CONSTRAINT, sourceTable.getCheckConstraints().length);
                tableInfoSummary.updateTableInfo(EstimateTableInfoType.TABLE_COUNT_CHECK, 1);
                constraintCount += sourceTable.getCheckConstraints().length;
            }
            // Only a table with none of the four kinds counts as having no constraints.
            if (constraintCount == 0) {
                tableInfoSummary.updateTableInfo(EstimateTableInfoType.TABLE_WITHOUT_CONSTRAINT, 1);
            }
            tableInfo.setConstraintCount(constraintCount);
        }
        // The item gets the TableInfo even when none of the recognised strategies matched, leaving
        // its fields at their defaults.
        item.setTableInfo(tableInfo);
    }

    /**
     * Adds 1 for each special kind the index has, so one index can count under several kinds; only
     * an index with none of them counts as normal. The column-count tally comes after, and an
     * index with no columns listed counts as neither single- nor multi-column.
     */
    private void updateTableIndexInfo(Index index, TableInfoSummary tableInfoSummary) {
        boolean indexNormal = true;
        if (index.isBitmap()) {
            indexNormal = false;
            tableInfoSummary.updateTableInfo(EstimateTableInfoType.TABLE_INDEX_BITMAP, 1);
        }
        if (index.isBitmapJoin()) {
            indexNormal = false;
            tableInfoSummary.updateTableInfo(EstimateTableInfoType.TABLE_INDEX_BITMAP_JOIN, 1);
        }
        if (index.isClustered()) {
            indexNormal = false;
            tableInfoSummary.updateTableInfo(EstimateTableInfoType.TABLE_INDEX_CLUSTER, 1);
        }
        if (index.isPart()) {
            indexNormal = false;
            tableInfoSummary.updateTableInfo(EstimateTableInfoType.TABLE_INDEX_PARTITION, 1);
        }
        if (index.isGlobal()) {
            indexNormal = false;
            tableInfoSummary.updateTableInfo(EstimateTableInfoType.TABLE_INDEX_GLOBAL, 1);
        }
        if (index.isSpatial()) {
            indexNormal = false;
            tableInfoSummary.updateTableInfo(EstimateTableInfoType.TABLE_INDEX_SPATIAL, 1);
        }
        if (indexNormal) {
            tableInfoSummary.updateTableInfo(EstimateTableInfoType.TABLE_INDEX_NORMAL, 1);
        }
        if (index.getIndexColumns() == null || index.getIndexColumns().length == 0) {
            return;
        }
        if (index.getIndexColumns().length == 1) {
            tableInfoSummary.updateTableInfo(EstimateTableInfoType.TABLE_INDEX_COLUMN_SINGLE, 1);
        } else if (index.getIndexColumns().length > 1) {
            tableInfoSummary.updateTableInfo(EstimateTableInfoType.TABLE_INDEX_COLUMN_MUTI, 1);
        }

    }

    public Map<String, TableInfoSummary> getTableInfoSummaryMap() {
        return tableInfoSummaryMap;
    }

    /**
     * Matches LOB types by JDBC type code first. For any other code it falls back to the type
     * name, compared case-insensitively against TEXT and BLOB, so such columns count as LOBs
     * whatever code the driver reports.
     */
    private boolean isLob(Column column) {
        switch (column.getColumnType()) {
            case java.sql.Types.LONGNVARCHAR:
            case java.sql.Types.LONGVARBINARY:
            case java.sql.Types.LONGVARCHAR:
            case java.sql.Types.BLOB:
            case java.sql.Types.CLOB:
            case java.sql.Types.NCLOB:
                return true;
            default:
                switch (column.getColumnTypeName().toUpperCase()) {
                    case "TEXT":
                    case "BLOB":
                        return true;
                }
                break;
        }
        return false;
    }

    public int getSourceDbType() {
        return sourceDbType;
    }

    public void setSourceDbType(int sourceDbType) {
        this.sourceDbType = sourceDbType;
    }

    /**
     * The generic ratio for this summary is the compatibility percentage.
     */
    @Override
    public Double getRatio() {
        return getCompatiableRatio();
    }

    /**
     * Splits the batch by key into SQL, slow SQL, code, the overall total and everything else,
     * then builds the list for the requested view. Type 23 covers the SQL kinds, type 24 covers
     * code, and any other value covers the remaining objects. A null array yields an empty list,
     * and if several summaries share a special key, the last one wins.
     */
    public static List<BaseSummary> getTypeSummary(BaseSummary[] summarys, int type, boolean containTotal) {
        List<BaseSummary> typeSummaryList = new ArrayList<>();
        if (summarys == null) {
            return typeSummaryList;
        }
        BaseSummary totalSummary = null;
        BaseSummary sqlSummary = null;
        BaseSummary slowSqlSummary = null;
        BaseSummary codeSummary = null;
        List<BaseSummary> objSummaryList = new ArrayList<>();
        // These statuses cover every status the getters read; their order only sets the order in
        // which counts are written.
        Integer[] statuses = new Integer[]{1, 2, 3, 0};
        for (BaseSummary summary : summarys) {
            if (summary.getKey() == ItemType.SQL) {
                sqlSummary = summary;
            } else if (summary.getKey() == ItemType.SLOW_SQL) {
                slowSqlSummary = summary;
            } else if (summary.getKey() == ItemType.CODE) {
                codeSummary = summary;
            } else if (summary.getKey() == KEY_TOTAL) {
                totalSummary = summary;
            } else {
                objSummaryList.add(summary);
            }
        }

        // In this view the per-status totals are the SQL count plus the slow-SQL count. Without
        // containTotal, they are written into the total summary found in the batch, and that
        // summary is not added to the list.
        if (type == 23) {
            if (sqlSummary == null && slowSqlSummary == null) {
                return typeSummaryList;
            }
            if (containTotal) {
                totalSummary = new EstimateSummary();
                totalSummary.setShowKey("所有SQL");
                ((EstimateSummary) totalSummary).setObjectType(KEY_TOTAL);
                typeSummaryList.add(totalSummary);
            }
            for (Integer status : statuses) {
                long statusCount = 0L;
                if (sqlSummary != null) {
                    statusCount += sqlSummary.getCount(status);
                }
                if (slowSqlSummary != null) {
                    statusCount += slowSqlSummary.getCount(status);
                }
                totalSummary.setStatusCount(status, statusCount);
            }
            if (sqlSummary != null) {
                typeSummaryList.add(sqlSummary);
            }
            if (slowSqlSummary != null) {
                typeSummaryList.add(slowSqlSummary);
            }
            return typeSummaryList;
        }
        if (type == 24) {
            if (codeSummary == null) {
                return typeSummaryList;
            }
            if (containTotal) {
                totalSummary = new EstimateSummary();
                totalSummary.setShowKey("所有文件");
                ((EstimateSummary) totalSummary).setObjectType(KEY_TOTAL);
                typeSummaryList.add(totalSummary);
            }
            // The totals copy the code summary's counts one to one.
            for (Integer status : statuses) {
                totalSummary.setStatusCount(status, codeSummary.getCount(status));
            }
            typeSummaryList.add(codeSummary);
            return typeSummaryList;
        }

        // The object view starts from the batch total and subtracts the code, SQL and slow-SQL
        // counts, leaving object-only totals. For example, 100 compatible overall with 30 SQL and
        // 10 code gives 60. The object summaries then follow in their input order.
        if (containTotal) {
            BaseSummary newTotalSummary = new EstimateSummary();
            newTotalSummary.setShowKey("所有对象");
            ((EstimateSummary) newTotalSummary).setObjectType(KEY_TOTAL);
            typeSummaryList.add(newTotalSummary);
            //将所有对象统计出来
            for (Integer status : statuses) {
                newTotalSummary.setStatusCount(status, totalSummary.getCount(status));
            }
            if (codeSummary != null) {
                summaryCal(newTotalSummary, codeSummary, statuses);
            }
            if (sqlSummary != null) {
                summaryCal(newTotalSummary, sqlSummary, statuses);
            }
            if (slowSqlSummary != null) {
                summaryCal(newTotalSummary, slowSqlSummary, statuses);
            }

        }
        typeSummaryList.addAll(objSummaryList);
        return typeSummaryList;
    }

    /**
     * Subtracts per status in place on totalSummary.
     */
    private static void summaryCal(BaseSummary totalSummary, BaseSummary summary, Integer[] statuses) {
        for (Integer status : statuses) {
            totalSummary.setStatusCount(status, totalSummary.getCount(status) - summary.getCount(status));
        }
    }

    /**
     * 获取策略
     *
     * @return Set<Strategy>
     */
    public Set<Strategy> getStrategies() {
        // Rebuilds only the strategies that have produced data so far. Row count or data size
        // stays out if every table evaluated under it had a negative value.
        Set<Strategy> buildStrategies = new HashSet<>();
        if (isEstimateTableType()) {
            buildStrategies.add(Strategy.ESTIMATE_TABLE_TYPE);
        }
        if (isEstimateTableRowCount()) {
            buildStrategies.add(Strategy.ESTIMATE_TABLE_ROW_COUNT);
        }
        if (isEstimateTableData()) {
            buildStrategies.add(Strategy.ESTIMATE_TABLE_DATA);
        }
        if (isEstimateTableColumns()) {
            buildStrategies.add(Strategy.ESTIMATE_TABLE_COLUMN_INFO);
        }
        if (isEstimateTableConstraint()) {
            buildStrategies.add(Strategy.ESTIMATE_CONSTRAINT_INFO);
        }
        if (isEstimateTableIndex()) {
            buildStrategies.add(Strategy.ESTIMATE_INDEX_INFO);
        }
        return buildStrategies;
    }

    /**
     * Returns null, not an empty list, when no schema has been seen. Otherwise a new summary named
     * allSchemaName, holding the sum of every schema's counts, goes first. The per-schema
     * summaries follow in HashMap iteration order, which is unspecified.
     */
    public List<TableInfoSummary> getTableInfoSummaryList(String allSchemaName) {
        Map<String, TableInfoSummary> summaryMap = getTableInfoSummaryMap();
        if (summaryMap == null || summaryMap.size() == 0) {
            return null;
        }
        TableInfoSummary totalTableInfoSummary = new TableInfoSummary();
        totalTableInfoSummary.setSchemaName(allSchemaName);
        List<TableInfoSummary> tableInfoSummaryList = new ArrayList<>();
        for (Map.Entry<String, TableInfoSummary> entry : summaryMap.entrySet()) {
            TableInfoSummary tableInfoSummary = entry.getValue();
            for (Map.Entry<Integer, Long> tableInfoEntry : tableInfoSummary.getTableInfoMap().entrySet()) {
                totalTableInfoSummary.updateTableInfo(tableInfoEntry.getKey(), tableInfoEntry.getValue());
            }
            tableInfoSummaryList.add(tableInfoSummary);
        }
        tableInfoSummaryList.add(0, totalTableInfoSummary);
        return tableInfoSummaryList;
    }

    /**
     * 从返回的列表中获取表信息统计信息
     *
     * @param summarys List
     * @return EstimateSummary
     */
    public static EstimateSummary getTableInfoSummary(List<BaseSummary> summarys) {
        return getSummary(summarys, ItemType.TABLE);
    }

    /**
     * Returns the first summary whose key equals itemType, cast to EstimateSummary. It returns
     * null for a null or empty list or when nothing matches.
     */
    public static EstimateSummary getSummary(List<BaseSummary> summarys, int itemType) {
        if (summarys == null || summarys.size() == 0) {
            return null;
        }
        for (BaseSummary summary : summarys) {
            if (summary.getKey() == itemType) {
                return (EstimateSummary) summary;
            }
        }
        return null;
    }

    /**
     * Adds count to the type's running total, starting from 0 for a new type.
     */
    public void updateSqlInfo(EstimateSqlType type, int count) {
        if (!sqlInfoSummaryMap.containsKey(type)) {
            sqlInfoSummaryMap.put(type, 0);
        }
        sqlInfoSummaryMap.put(type, sqlInfoSummaryMap.get(type) + count);
    }

    /**
     * 获取某类型的sql数量
     *
     * @param type EstimateSqlType
     * @return int
     */
    public int getEstimateSqlTypeCount(EstimateSqlType type) {
        // DDL and DML totals are not stored directly but summed recursively from their member
        // types, as listed for sourceDbType. Other types read the map and default to 0.
        if (type == EstimateSqlType.DDL_STATEMENT || type == EstimateSqlType.DML_STATEMENT) {
            List<EstimateSqlType> types = EstimateSqlType.getEstimateSqlInfoList(sourceDbType, type);
            int count = 0;
            for (EstimateSqlType sqlType : types) {
                count += getEstimateSqlTypeCount(sqlType);
            }
            return count;
        }
        if (sqlInfoSummaryMap.containsKey(type)) {
            return sqlInfoSummaryMap.get(type);
        }
        return 0;
    }

    /**
     * 是否包含sql信息，如果该集合长度大于0，就认为存在sql信息
     *
     * @return boolean
     */
    public boolean isSqlInfo() {
        if (sqlInfoSummaryMap.size() > 0) {
            return true;
        }
        return false;
    }

    public Map<EstimateSqlType, Integer> getSqlInfoSummaryMap() {
        return sqlInfoSummaryMap;
    }

    /**
     * 获取项类型统计信息
     *
     * @return Map<Integer, ItemTypeSummary>
     */
    public Map<Integer, ItemTypeSummary> getItemTypeMap() {
        return itemTypeMap;
    }

    /**
     * Database parameter items are left out of the per-type counts.
     */
    public void updateItemTypeCount(EstimateItem item) {
        if (item.getItemType() == ItemType.DB_PARAM) {
            return;
        }
        // One ItemTypeSummary is created per item type on first use, and each call adds 1 for the
        // item's source schema.
        ItemTypeSummary summary = itemTypeMap.get(item.getItemType());
        if (summary == null) {
            summary = new ItemTypeSummary();
            summary.setItemType(item.getItemType());
            itemTypeMap.put(item.getItemType(), summary);
        }
        summary.updateSchemaCount(item.getSourceSchema(), 1L);
    }

    /**
     * 合并统计信息（表信息、sql信息及项类型统计）
     */
    @Override
    public void merge(BaseSummary summary1) {
        // Status counts merge through BaseSummary first. summary1 must be an EstimateSummary
        // whenever this key is TABLE or the total key, because of the casts below.
        super.merge(summary1);
        // Table profile maps merge only for the table summary. A matching schema takes what
        // TableInfoSummary.merge returns, while a new schema stores summary1's object itself, so
        // both summaries then share it.
        if (this.getKey() == ItemType.TABLE) {
            Map<String, TableInfoSummary> tableInfoSummaryMap1 = ((EstimateSummary) summary1).getTableInfoSummaryMap();
            for (Map.Entry<String, TableInfoSummary> entry : tableInfoSummaryMap1.entrySet()) {
                if (this.tableInfoSummaryMap.containsKey(entry.getKey())) {
                    TableInfoSummary tableInfoSummary = this.tableInfoSummaryMap.get(entry.getKey());
                    this.tableInfoSummaryMap.put(entry.getKey(), tableInfoSummary.merge(entry.getValue()));
                } else {
                    this.tableInfoSummaryMap.put(entry.getKey(), entry.getValue());
                }
            }
        }
        // SQL type counts and item-type summaries merge only into the total summary. For any other
        // key, those maps in summary1 are ignored.
        if (this.getKey() == KEY_TOTAL) {
            Map<EstimateSqlType, Integer> sqlInfoSummaryMap1 = ((EstimateSummary) summary1).getSqlInfoSummaryMap();
            for (Map.Entry<EstimateSqlType, Integer> entry : sqlInfoSummaryMap1.entrySet()) {
                if (this.sqlInfoSummaryMap.containsKey(entry.getKey())) {
                    this.sqlInfoSummaryMap.put(entry.getKey(), this.sqlInfoSummaryMap.get(entry.getKey()) + entry.getValue());
                } else {
                    this.sqlInfoSummaryMap.put(entry.getKey(), entry.getValue());
                }
            }
            Map<Integer, ItemTypeSummary> itemTypeSummaryMap1 = ((EstimateSummary) summary1).getItemTypeMap();
            for (Map.Entry<Integer, ItemTypeSummary> entry : itemTypeSummaryMap1.entrySet()) {
                if (this.itemTypeMap.containsKey(entry.getKey())) {
                    this.itemTypeMap.put(entry.getKey(), this.itemTypeMap.get(entry.getKey()).merge(entry.getValue()));
                } else {
                    this.itemTypeMap.put(entry.getKey(), entry.getValue());
                }
            }
        }
    }
}
