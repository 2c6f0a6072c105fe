/*
 * Counts tables per status code for one schema, in a map that updateTableInfo fills and merge
 * combines with another summary.
 */
package com.norrolix.dts.core.model.estimate;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class TableInfoSummary implements Serializable {

    private static final long serialVersionUID = 3167390829119915504L;

    private String schemaName;

    private Map<Integer, Long> tableInfoMap = new HashMap<Integer, Long>();

    public String getSchemaName() {
        return schemaName;
    }

    public void setSchemaName(String schemaName) {
        this.schemaName = schemaName;
    }

    /**
     * A status first seen starts at 0 before the add, so update(2, 5) then update(2, 3) leaves
     * status 2 at 8.
     */
    public void updateTableInfo(int status, long count) {
        if (tableInfoMap.get(status) == null) {
            tableInfoMap.put(status, 0L);
        }

        tableInfoMap.put(status, tableInfoMap.get(status) + count);
    }

    /**
     * A status never recorded reads as 0.
     */
    public long getStatusCount(int status) {
        if (tableInfoMap.get(status) == null) {
            return 0;
        } else {
            return tableInfoMap.get(status);
        }
    }

    public Map<Integer, Long> getTableInfoMap() {
        return tableInfoMap;
    }

    /**
     * Adds the other summary's counts into this map and returns this object. schemaName is neither
     * compared nor changed, so summaries of different schemas can be merged into one.
     */
    public TableInfoSummary merge(TableInfoSummary otherTableInfo) {
        Map<Integer, Long> otherTableInfoMap = otherTableInfo.getTableInfoMap();

        for (Map.Entry<Integer, Long> entry : otherTableInfoMap.entrySet()) {
            if (tableInfoMap.containsKey(entry.getKey())) {
                tableInfoMap.put(entry.getKey(), tableInfoMap.get(entry.getKey()) + entry.getValue());
            } else {
                tableInfoMap.put(entry.getKey(), entry.getValue());
            }
        }

        return this;
    }

}
