/*
 * Filters SQL migration tasks, those of type 312 whose item is an EstimateItem, by their estimate
 * statistics. doFilter first applies an optional case-insensitive text match on the source SQL.
 * isFilterSqlInfo then dispatches on summaryType to one of four checks: length bucket, statement
 * type, complexity bucket or special statement type. Every check reads the selected sqlTypes, and
 * only the statement check reads ddlTypes and dmlTypes, when DDL or DML is selected. A task passes
 * a check when any one of its selected types matches.
 */
package com.norrolix.dts.core.model;

import com.norrolix.common.cutil.CStringUtil;
import com.norrolix.dts.core.model.estimate.EstimateItem;
import com.norrolix.dts.core.model.estimate.EstimateSqlType;
import com.norrolix.dts.core.model.estimate.EstimateStatistic;

import java.util.List;

/**
 * SQL任务过滤器：根据SQL条件过滤SQL任务
 */
public class SqlInfoFilter extends BaseTaskFilter {
    private static final long serialVersionUID = -74008061684424725L;

    /**
     * 根据SQL查询过滤迁移任务
     */
    private String sqlStr;

    /**
     * 选择的SQL类型
     */
    private List<EstimateSqlType> sqlTypes;

    /**
     * 汇总项主类型，如Sql长度, SQL类型, SQL复杂度
     */
    private EstimateSqlType summaryType;

    /**
     * DDL类型
     */
    private List<EstimateSqlType> ddlTypes;

    /**
     * DML类型
     */
    private List<EstimateSqlType> dmlTypes;

    /**
     * With every criterion null, any type-312 task with an EstimateItem passes: the text match is
     * skipped and isFilterSqlInfo returns true.
     */
    public SqlInfoFilter() {
    }

    public SqlInfoFilter(String sqlStr, EstimateSqlType summaryType, List<EstimateSqlType> sqlTypes, List<EstimateSqlType> ddlTypes, List<EstimateSqlType> dmlTypes) {
        this.sqlStr = sqlStr;
        this.summaryType = summaryType;
        this.sqlTypes = sqlTypes;
        this.ddlTypes = ddlTypes;
        this.dmlTypes = dmlTypes;
    }

    public String getSqlStr() {
        return sqlStr;
    }

    public void setSqlStr(String sqlStr) {
        this.sqlStr = sqlStr;
    }

    public List<EstimateSqlType> getSqlTypes() {
        return sqlTypes;
    }

    public void setSqlTypes(List<EstimateSqlType> sqlTypes) {
        this.sqlTypes = sqlTypes;
    }

    public EstimateSqlType getSummaryType() {
        return summaryType;
    }

    public void setSummaryType(EstimateSqlType summaryType) {
        this.summaryType = summaryType;
    }

    public List<EstimateSqlType> getDdlTypes() {
        return ddlTypes;
    }

    public void setDdlTypes(List<EstimateSqlType> ddlTypes) {
        this.ddlTypes = ddlTypes;
    }

    public List<EstimateSqlType> getDmlTypes() {
        return dmlTypes;
    }

    public void setDmlTypes(List<EstimateSqlType> dmlTypes) {
        this.dmlTypes = dmlTypes;
    }

    @Override
    public boolean doFilter(StorageTask task) {
        // 312: SQL迁移任务
        if (task == null || task.getItem() == null || task.getTaskType() != 312) {
            return false;
        }
        // The cast relies on type-312 tasks carrying an EstimateItem.
        EstimateStatistic es = ((EstimateItem) task.getItem()).getEstimateStatistic();
        // 根据sql语句过滤
        if (CStringUtil.isNotEmpty(sqlStr)) {
            // Substring test after lowering both sides, e.g. sqlStr "Select" matches "select *
            // from t"; a null source SQL is rejected.
            if (es.getSourceSql() == null || !es.getSourceSql().toLowerCase().contains(sqlStr.toLowerCase())) {
                return false;
            }
        }

        // 根据sql类型过滤
        return isFilterSqlInfo(es);
    }

    /**
     * 根据预解析结果过滤Sql语句
     */
    private boolean isFilterSqlInfo(EstimateStatistic es) {
        // 没有选择过滤条件
        if (sqlTypes == null || sqlTypes.size() == 0) {
            return true;
        }

        // 没有选择过滤类型
        if (summaryType == null) {
            return true;
        }
        // Summary types other than these four fall through to the final true.
        switch (summaryType) {
            case SQL_TYPE_LENGTH:
                return sqlLengthFilter(es);
            case SQL_TYPE_STATEMENT:
                return sqlStatementFilter(es);
            case SQL_TYPE_COMPLEX:
                return sqlComplexFilter(es);
            case SQL_TYPE_SPEC:
                return sqlSpecFilter(es);
        }
        return true;
    }

    /**
     * sql长度过滤
     */
    private boolean sqlLengthFilter(EstimateStatistic es) {
        // 空语句返回false
        if (CStringUtil.isEmpty(es.getSourceSql())) {
            return false;
        }

        // Buckets have inclusive upper bounds, e.g. a 500-character statement falls in
        // SQL_LENGTH_500 and a 501-character one in SQL_LENGTH_1000; the loop returns on the first
        // selected bucket that holds the length.
        int sqlLength = es.getSourceSql().length();
        for (EstimateSqlType sqlType : sqlTypes) {
            switch (sqlType) {
                case SQL_LENGTH_100:
                    if (sqlLength <= 100) {
                        return true;
                    }
                    break;
                case SQL_LENGTH_500:
                    if (sqlLength > 100 && sqlLength <= 500) {
                        return true;
                    }
                    break;
                case SQL_LENGTH_1000:
                    if (sqlLength > 500 && sqlLength <= 1000) {
                        return true;
                    }
                    break;
                case SQL_LENGTH_2000:
                    if (sqlLength > 1000 && sqlLength <= 2000) {
                        return true;
                    }
                    break;
                case SQL_LENGTH_MAX:
                    if (sqlLength > 2000) {
                        return true;
                    }
                    break;
            }
        }

        return false;
    }

    /**
     * sql语句类型过滤
     */
    private boolean sqlStatementFilter(EstimateStatistic es) {
        // A statement with no parsed SQL types matches nothing, even when DDL or DML is selected.
        if (es.getSqlTypes() == null || es.getSqlTypes().size() == 0) {
            return false;
        }

        // 只要是存在的SQL类型
        for (EstimateSqlType sqlType : es.getSqlTypes()) {
            // 选定的SqlType满足条件
            if (sqlTypes.contains(sqlType)) {
                return true;
            }

            // 选定了DDL，并满足条件
            if (sqlTypes.contains(EstimateSqlType.DDL_STATEMENT)) {
                // A type passes through this branch only when DDL_STATEMENT is among the selected
                // types and the type is listed in ddlTypes; the DML branch below mirrors it with
                // dmlTypes.
                if (ddlTypes != null && ddlTypes.contains(sqlType)) {
                    return true;
                }
            }

            // 选定了DML，并满足条件
            if (sqlTypes.contains(EstimateSqlType.DML_STATEMENT)) {
                if (dmlTypes != null && dmlTypes.contains(sqlType)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 按语句复杂度过滤
     */
    private boolean sqlComplexFilter(EstimateStatistic es) {
        // Complexity bands are up to 4 simple, 5 to 8 normal, 9 to 16 middle and above 16 complex,
        // e.g. a complexity of 8 passes only if NORMAL_SQL is selected.
        int comp = es.getSqlInfo().getComplexity();
        for (EstimateSqlType type : sqlTypes) {
            switch (type) {
                case SIMPLE_SQL:
                    if (comp <= 4) {
                        return true;
                    }
                    break;
                case NORMAL_SQL:
                    if (comp > 4 && comp <= 8) {
                        return true;
                    }
                    break;
                case MIDDLE_SQL:
                    if (comp > 8 && comp <= 16) {
                        return true;
                    }
                    break;
                case COMPLEX_SQL:
                    if (comp > 16) {
                        return true;
                    }
                    break;
            }
        }
        return false;
    }

    /**
     * 按语句中特殊语句过滤
     */
    private boolean sqlSpecFilter(EstimateStatistic es) {
        // Passes when any selected type appears among the statement's special SQL types.
        for (EstimateSqlType sqlType : sqlTypes) {
            if (es.getSqlInfo().getSpecSqlTypes().contains(sqlType)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Always reports the filter as non-empty, whatever criteria are set.
     */
    @Override
    public boolean isEmpty() {
        return false;
    }

}
