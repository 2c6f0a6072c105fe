/*
 * Holds a set of filter criteria for estimated tables: schema and file name, on/off flags for each
 * criterion, lists of integer codes, size and row-count bounds, and index and constraint
 * requirements. Each flag is stored apart from the values it goes with. Nothing here checks that a
 * set flag has its values, or that a minimum lies below a maximum. Sizes are kept as raw numbers
 * with a separate unit code. The two string getters pass a size and its unit to one private
 * formatter, which divides by 1024 once per unit step.
 */
package com.norrolix.dts.core.model.estimate;

import com.norrolix.dts.core.model.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class EstimateTableInfoFilter extends BaseModel {
    private static final long serialVersionUID = -830599443356326595L;
    
    private String schemaName;
    
    private String fileName;
    
    /**
     * Starts at -1 rather than 0, so a count that was never set can be told apart from a real
     * count of zero.
     */
    private int objectCount = -1;
    
    /**
     * All use flags start false, and setting one does not fill or clear the matching list or
     * bound.
     */
    private boolean useEstimateResult = false;
    
    private boolean useObjectType = false;
    
    private boolean useTableType = false;
    
    private boolean useColumn = false;
    
    private boolean useRowCount = false;
    
    private boolean useDataSize = false;
    
    private boolean useIndex = false;
    
    private boolean useConstraint = false;
    
    /**
     * Each list starts empty, so the getters return a list rather than null until a setter is
     * given null. The getters hand out the live list, so a caller's edits change this filter.
     */
    private List<Integer> estimateResultList = new ArrayList<>();
    
    private List<Integer> objectTypeList = new ArrayList<>();
    
    private List<Integer> tableTypeList = new ArrayList<>();
    
    private List<Integer> columnTypeList = new ArrayList<>();
    
    /**
     * The size bounds start at -1. getDataSizeString divides the size by 1024 per unit step, so
     * the stored value is treated as a byte count whatever unit is set.
     */
    private long minSize = -1;
    
    /**
     * The unit codes only choose how a size is printed; setting one never rescales minSize or
     * maxSize.
     */
    private int minSizeUnit = 0;
    
    private long maxSize = -1;
    
    private int maxSizeUnit = 0;
    
    /**
     * Row-count bounds also start at -1 and, unlike sizes, have no unit.
     */
    private long minRowCount = -1;
    
    private long maxRowCount = -1;
    
    private boolean hasIndex =false;
    
    private boolean hasConstraint = false;

    public String getSchemaName() {
        return schemaName;
    }

    public void setSchemaName(String schemaName) {
        this.schemaName = schemaName;
    }

    public String getFileName() {
        return fileName;
    }

    public boolean isUseEstimateResult() {
        return useEstimateResult;
    }

    public boolean isUseObjectType() {
        return useObjectType;
    }

    public boolean isUseTableType() {
        return useTableType;
    }

    public boolean isUseColumn() {
        return useColumn;
    }

    public boolean isUseRowCount() {
        return useRowCount;
    }

    public boolean isUseDataSize() {
        return useDataSize;
    }

    public boolean isUseIndex() {
        return useIndex;
    }

    public boolean isUseConstraint() {
        return useConstraint;
    }

    public List<Integer> getEstimateResultList() {
        return estimateResultList;
    }

    public List<Integer> getObjectTypeList() {
        return objectTypeList;
    }

    public List<Integer> getTableTypeList() {
        return tableTypeList;
    }

    public List<Integer> getColumnTypeList() {
        return columnTypeList;
    }

    public long getMinSize() {
        return minSize;
    }

    public long getMaxSize() {
        return maxSize;
    }

    public long getMinRowCount() {
        return minRowCount;
    }

    public long getMaxRowCount() {
        return maxRowCount;
    }

    public boolean isHasIndex() {
        return hasIndex;
    }

    public boolean isHasConstraint() {
        return hasConstraint;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setUseEstimateResult(boolean useEstimateResult) {
        this.useEstimateResult = useEstimateResult;
    }

    public void setUseObjectType(boolean useObjectType) {
        this.useObjectType = useObjectType;
    }

    public void setUseTableType(boolean useTableType) {
        this.useTableType = useTableType;
    }

    public void setUseColumn(boolean useColumn) {
        this.useColumn = useColumn;
    }

    public void setUseRowCount(boolean useRowCount) {
        this.useRowCount = useRowCount;
    }

    public void setUseDataSize(boolean useDataSize) {
        this.useDataSize = useDataSize;
    }

    public void setUseIndex(boolean useIndex) {
        this.useIndex = useIndex;
    }

    public void setUseConstraint(boolean useConstraint) {
        this.useConstraint = useConstraint;
    }

    /**
     * Stores the caller's list itself, not a copy, so later changes to that list show through
     * here; the other list setters do the same.
     */
    public void setEstimateResultList(List<Integer> estimateResultList) {
        this.estimateResultList = estimateResultList;
    }

    public void setObjectTypeList(List<Integer> objectTypeList) {
        this.objectTypeList = objectTypeList;
    }

    public void setTableTypeList(List<Integer> tableTypeList) {
        this.tableTypeList = tableTypeList;
    }

    public void setColumnTypeList(List<Integer> columnTypeList) {
        this.columnTypeList = columnTypeList;
    }

    public void setMinSize(long minSize) {
        this.minSize = minSize;
    }

    public void setMaxSize(long maxSize) {
        this.maxSize = maxSize;
    }

    public void setMinRowCount(long minRowCount) {
        this.minRowCount = minRowCount;
    }

    public void setMaxRowCount(long maxRowCount) {
        this.maxRowCount = maxRowCount;
    }

    public void setHasIndex(boolean hasIndex) {
        this.hasIndex = hasIndex;
    }

    public void setHasConstraint(boolean hasConstraint) {
        this.hasConstraint = hasConstraint;
    }

    public int getObjectCount() {
        return objectCount;
    }

    public void setObjectCount(int objectCount) {
        this.objectCount = objectCount;
    }

    public int getMinSizeUnit() {
        return minSizeUnit;
    }

    public int getMaxSizeUnit() {
        return maxSizeUnit;
    }

    public void setMinSizeUnit(int minSizeUnit) {
        this.minSizeUnit = minSizeUnit;
    }

    public void setMaxSizeUnit(int maxSizeUnit) {
        this.maxSizeUnit = maxSizeUnit;
    }
    
    /**
     * With the defaults of size -1 and unit 0 this yields -1B. With unit 1 it yields 0KB, since
     * -1/1024 truncates to 0.
     */
    public String getMaxDataSizeString() {
        return getDataSizeString(this.maxSize, this.maxSizeUnit);
    }
    
    public String getMinDataSizeString() {
        return getDataSizeString(this.minSize, this.minSizeUnit);
    }
    
    /**
     * Integer division drops any remainder at each step. For example, 1572864 with unit 2 gives
     * 1572864/1024 = 1536, then 1536/1024 = 1, so 1MB, and 1600000 with unit 2 also gives 1MB.
     * Unit 3 appends G, not GB.
     */
    private String getDataSizeString(long dataSize, int dataUnit) {
        switch (dataUnit) {
            case 0 : {
                return new StringBuilder(String.valueOf(dataSize)).append("B").toString();
            }
            case 1 : {
                return new StringBuilder(String.valueOf(dataSize/1024)).append("KB").toString();
            }
            case 2 : {
                return new StringBuilder(String.valueOf(dataSize/1024/1024)).append("MB").toString();
            }
            case 3 : {
                return new StringBuilder(String.valueOf(dataSize/1024/1024/1024)).append("G").toString();
            }
            // Any unit outside 0 to 3, including a negative one, prints the raw value in bytes,
            // the same as unit 0.
            default : {
                return new StringBuilder(String.valueOf(dataSize)).append("B").toString();
            }
        }
    }
}
