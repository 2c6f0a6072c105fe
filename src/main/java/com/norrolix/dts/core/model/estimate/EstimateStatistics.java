/*
 * Aggregates estimate results for one object type: per-status counts in statusSumMap and the
 * individual EstimateStatistic records in a list. Totals and percentages are recomputed from the
 * map on each call, while getFinishedSum counts the records, so the two figures can differ.
 */
package com.norrolix.dts.core.model.estimate;

import com.norrolix.dts.core.model.BaseModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EstimateStatistics extends BaseModel {
    private static final long serialVersionUID = -4702067176476738797L;

    /* 各状态计数之和 */
    private long total;

    /* 记录状态计数：状态 -> 数量 */
    private Map<Integer, Long> statusSumMap = new HashMap<Integer, Long>();

    /* SQL评估统计结果 */
    private List<EstimateStatistic> estimateStatistics = new ArrayList<EstimateStatistic>();

    /* 对象类型 */
    private int objectType;


    /**
     * Recomputes the sum from the map on every call and stores it in total; e.g. counts {1:30,
     * 2:20, 3:50} give 100.
     */
    public long getTotal() {
        total = 0;
        for (Map.Entry<Integer, Long> entry : statusSumMap.entrySet()) {
            total += entry.getValue();
        }
        return total;
    }

    public long getFinishedSum() {
        return estimateStatistics.size();
    }

    public long getStatusSum(int status) {
        Long sum = statusSumMap.get(status);
        if (sum == null) {
            return 0;
        }
        return sum;
    }

    /**
     * Replaces any earlier count for the status instead of adding to it.
     */
    public void setStatusSum(int status, long sum) {
        statusSumMap.put(status, sum);
    }

    public Map<Integer, Long> getStatusSumMap() {
        return statusSumMap;
    }

    public void setStatusSumMap(Map<Integer, Long> statusSumMap) {
        this.statusSumMap = statusSumMap;
    }

    public List<EstimateStatistic> getEstimateStatistics() {
        return estimateStatistics;
    }

    public void addEstimateStatistics(EstimateStatistic estimateSqlStatistic) {
        estimateStatistics.add(estimateSqlStatistic);
    }

    /* 获取兼容性百分比（状态1与状态2之和） */
    public double getCompatiableRatio() {
        // With the counts above, (30 + 20) * 100.0 / 100 gives 50.0; a zero total returns 0
        // instead of dividing by zero.
        return getTotal() == 0 ? 0 : (getStatusSum(1) + getStatusSum(2)) * 100.0 / getTotal();
    }

    /* 获取某个状态所占的比例 */
    public double getStatusSumRatio(int status) {
        return getTotal() == 0 ? 0 : getStatusSum(status) * 100.0 / getTotal();
    }

    public int getObjectType() {
        return objectType;
    }

    public void setObjectType(int objectType) {
        this.objectType = objectType;
    }

}
