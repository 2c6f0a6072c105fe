/*
 * Tallies a count for one item type, keeping a running total and a per-schema breakdown.
 * updateSchemaCount feeds both, while merge folds another summary's schema counts into this one.
 */
package com.norrolix.dts.core.model.estimate;

import com.norrolix.common.cutil.CStringUtil;
import com.norrolix.dts.core.model.BaseModel;

import java.util.HashMap;
import java.util.Map;

public class ItemTypeSummary extends BaseModel {
    private static final long serialVersionUID = 1894784120684840581L;

    private int itemType = -1;

    private long totalCount = 0;

    private Map<String, Long> schemaMap = new HashMap<String, Long>();

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public long getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(long totalCount) {
        this.totalCount = totalCount;
    }

    /**
     * The total grows on every call, but an empty schema name skips the map. So calls of (A, 3)
     * then (empty, 2) leave a total of 5 and A at 3.
     */
    public void updateSchemaCount(String schemaName, long count) {
        this.totalCount += count;
        if (CStringUtil.isEmpty(schemaName)) {
            return;
        }

        if (schemaMap.get(schemaName) == null) {
            schemaMap.put(schemaName, 0L);
        }

        schemaMap.put(schemaName, schemaMap.get(schemaName) + count);

    }

    public Map<String, Long> getSchemaMap() {
        return schemaMap;
    }

    /**
     * Changes and returns this object and leaves the other untouched. Only the schema map is
     * combined, so totalCount and itemType stay as they were.
     */
    public ItemTypeSummary merge(ItemTypeSummary otherItemTypeSummary) {
        Map<String, Long> otherSchemaMap = otherItemTypeSummary.getSchemaMap();
        
        for(Map.Entry<String, Long> entry: otherSchemaMap.entrySet()) {
            if(schemaMap.containsKey(entry.getKey())) {
                schemaMap.put(entry.getKey(), schemaMap.get(entry.getKey())+entry.getValue());
            }else {
                schemaMap.put(entry.getKey(), entry.getValue());
            }
        }
        
        return this;
    }

    /**
     * A schema never counted gives 0 rather than null.
     */
    public long getSchemaCount(String schemaName) {
        return schemaMap.get(schemaName) == null ? 0 : schemaMap.get(schemaName);
    }

}
