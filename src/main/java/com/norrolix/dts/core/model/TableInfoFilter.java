/*
 * Decides whether a stored task passes a table-level filter. Only tasks of type 305 that carry an
 * item are considered, and that item is treated as an EstimateItem. The item's source schema and
 * source object name must contain the schema and tableName texts, ignoring case. Then the type
 * field picks one table property, and selectedList holds bucket or flag codes for that property;
 * the item passes when any selected code matches. With no codes selected, every item that passed
 * the name checks is accepted.
 */
package com.norrolix.dts.core.model;

import com.norrolix.common.cutil.CStringUtil;
import com.norrolix.dts.core.model.estimate.EstimateItem;
import com.norrolix.dts.core.model.estimate.EstimateTableInfoType;
import com.norrolix.dts.core.model.estimate.TableInfo;

import java.util.List;

public class TableInfoFilter extends BaseTaskFilter {

    private static final long serialVersionUID = 7236632226195740514L;

    /**
     * Case-insensitive substring of the source schema; null or empty applies no schema
     * restriction.
     */
    private String schema;

    /**
     * Case-insensitive substring of the source object name; null or empty applies no name
     * restriction.
     */
    private String tableName;

    /**
     * -1 is the starting value; any value that matches no case in isFilterTableInfo accepts every
     * item at that step.
     */
    private int type = -1;

    /**
     * Codes are read according to type, so the same integer can mean a row-count bucket under one
     * type and a column bucket under another; the selected codes are OR-ed together.
     */
    private List<Integer> selectedList;

    public String getSchema() {
        return schema;
    }

    public void setSchema(String schema) {
        this.schema = schema;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<Integer> getSelectedList() {
        return selectedList;
    }

    public void setSelectedList(List<Integer> selectedList) {
        this.selectedList = selectedList;
    }

    /**
     * Checks run cheapest first and stop at the first miss: task type, then schema text, then
     * object name text, then the table-info codes. For example, schema "hr" passes a source schema
     * of "HR_APP" because both sides are lower-cased before contains.
     */
    @Override
    public boolean doFilter(StorageTask task) {
        if (task == null || task.getItem() == null || task.getTaskType() != 305) {
            return false;
        }
        EstimateItem item = (EstimateItem) task.getItem();
        if (CStringUtil.isNotEmpty(schema) && !item.getSourceSchema().toLowerCase().contains(schema.toLowerCase())) {
            return false;
        }
        if (CStringUtil.isNotEmpty(tableName)
                && !item.getSourceObjectName().toLowerCase().contains(tableName.toLowerCase())) {
            return false;
        }
        return isFilterTableInfo(item);
    }

    /**
     * An empty selection means no restriction, so true is returned before table info is touched;
     * with codes selected, an item lacking table info is rejected. The TABLE_DATA case reads the
     * used size from the source table rather than from table info, yet it still requires table
     * info to be present.
     */
    private boolean isFilterTableInfo(EstimateItem item) {
        if (selectedList == null || selectedList.size() == 0) {
            return true;
        }
        if (item.getTableInfo() == null) {
            return false;
        }
        // type selects which table property the selected codes apply to
        switch (type) {
            case EstimateTableInfoType.TABLE_TYPE: {
                return tableTypeFilter(item.getTableInfo().getTableTypeList());
            }
            case EstimateTableInfoType.TABLE_ROW_COUNT: {
                return tableRowCountFilter(item.getTableInfo().getTableRowCount());
            }
            case EstimateTableInfoType.TABLE_DATA: {
                return tableUsedFilter(item.getSourceTable().getUsed());
            }
            case EstimateTableInfoType.TABLE_COLUMNS: {
                return tableColumnFilter(item.getTableInfo());
            }
            case EstimateTableInfoType.TABLE_INDEX_COUNT: {
                return tableIndexFilter(item.getTableInfo().getIndexCount());
            }
        }
        return true;
    }

    /**
     * Passes when the table's type list and selectedList share at least one code; a table with no
     * recorded types never passes.
     */
    private boolean tableTypeFilter(List<Integer> tableTypeList) {
        if (tableTypeList == null || tableTypeList.size() == 0) {
            return false;
        }
        for (Integer type : tableTypeList) {
            if (selectedList.contains(type)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each selected code names a row-count bucket with an exclusive lower bound and an inclusive
     * upper bound, so the buckets meet without overlap: 10000 rows fall in the 10K bucket and
     * 10001 rows in the 100K bucket. Zero has its own bucket, a negative count fits none, and
     * unknown codes are skipped.
     */
    private boolean tableRowCountFilter(long count) {
        for (Integer selected : selectedList) {
            switch (selected) {
                case EstimateTableInfoType.TABLE_ROW_COUNT_ZERO: {
                    if (count == 0) {
                        return true;
                    }
                    break;
                }
                case EstimateTableInfoType.TABLE_ROW_COUNT_10K: {
                    if (count > 0 && count <= 10000) {
                        return true;
                    }
                    break;
                }
                case EstimateTableInfoType.TABLE_ROW_COUNT_100K: {
                    if (count > 10000 && count <= 100000) {
                        return true;
                    }
                    break;
                }
                case EstimateTableInfoType.TABLE_ROW_COUNT_1M: {
                    if (count > 100000 && count <= 1000000) {
                        return true;
                    }
                    break;
                }
                case EstimateTableInfoType.TABLE_ROW_COUNT_10M: {
                    if (count > 1000000 && count <= 10000000) {
                        return true;
                    }
                    break;
                }
                case EstimateTableInfoType.TABLE_ROW_COUNT_50M: {
                    if (count > 10000000 && count <= 50000000) {
                        return true;
                    }
                    break;
                }
                case EstimateTableInfoType.TABLE_ROW_COUNT_100M: {
                    if (count > 50000000 && count <= 100000000) {
                        return true;
                    }
                    break;
                }
                case EstimateTableInfoType.TABLE_ROW_COUNT_MAXVALUE: {
                    if (count > 100000000) {
                        return true;
                    }
                    break;
                }
                default: {
                    break;
                }
            }
        }
        return false;
    }

    // used is in bytes
    private boolean tableUsedFilter(long used) {
        for (Integer selected : selectedList) {
            switch (selected) {
                case EstimateTableInfoType.TABLE_DATA_1M: {
                    if (used <= 1048576L) {
                        return true;
                    }
                    break;
                }
                case EstimateTableInfoType.TABLE_DATA_1G: {
                    if (used > 1048576L && used <= 1073741824L) {
                        return true;
                    }
                    break;
                }
                case EstimateTableInfoType.TABLE_DATA_10G: {
                    if (used > 1073741824L && used <= 10737418240L) {
                        return true;
                    }
                    break;
                }
                case EstimateTableInfoType.TABLE_DATA_100G: {
                    if (used > 10737418240L && used <= 107374182400L) {
                        return true;
                    }
                    break;
                }
                case EstimateTableInfoType.TABLE_DATA_500G: {
                    if (used > 107374182400L && used <= 536870912000L) {
                        return true;
                    }
                    break;
                }
                case EstimateTableInfoType.TABLE_DATA_MAXVALUE: {
                    if (used > 536870912000L) {
                        return true;
                    }
                    break;
                }
            }
        }
        return false;
    }

    /**
     * Mixes count buckets with flag codes: the four count codes split columnCount at 10, 100 and
     * 500, with the upper bound inclusive, while the LOB, SPEC and LONG codes test boolean
     * properties of the table. A table with zero columns matches no count bucket and can pass only
     * through a flag code.
     */
    private boolean tableColumnFilter(TableInfo tableInfo) {
        for (Integer selected : selectedList) {
            switch (selected) {
                case EstimateTableInfoType.TABLE_COLUMN_COUNT10: {
                    if (tableInfo.getColumnCount() > 0 && tableInfo.getColumnCount() <= 10) {
                        return true;
                    }
                    break;
                }
                case EstimateTableInfoType.TABLE_COLUMN_COUNT100: {
                    if (tableInfo.getColumnCount() > 10 && tableInfo.getColumnCount() <= 100) {
                        return true;
                    }
                    break;
                }
                case EstimateTableInfoType.TABLE_COLUMN_COUNT500: {
                    if (tableInfo.getColumnCount() > 100 && tableInfo.getColumnCount() <= 500) {
                        return true;
                    }
                    break;
                }
                case EstimateTableInfoType.TABLE_COLUMN_MAXVALUE: {
                    if (tableInfo.getColumnCount() > 500) {
                        return true;
                    }
                    break;
                }
                case EstimateTableInfoType.TABLE_COLUMN_LOB: {
                    if (tableInfo.isColumnLob()) {
                        return true;
                    }
                    break;
                }
                case EstimateTableInfoType.TABLE_COLUMN_SPEC: {
                    if (tableInfo.isInvalidColumn()) {
                        return true;
                    }
                    break;
                }
                case EstimateTableInfoType.TABLE_COLUMN_LONG: {
                    if (tableInfo.isColumnLong()) {
                        return true;
                    }
                    break;
                }

                default: {
                    break;
                }
            }
        }
        return false;
    }

    /**
     * Index counts split into no index, 1–3, 4–5 and more than 5. A count of 4 matches only
     * TABLE_INDEX_COUNT_FIVE, and a negative count matches nothing.
     */
    private boolean tableIndexFilter(int count) {
        for (Integer selected : selectedList) {
            switch (selected) {
                case EstimateTableInfoType.TABLE_WITHOUT_INDEX: {
                    if (count == 0) {
                        return true;
                    }
                    break;
                }
                case EstimateTableInfoType.TABLE_INDEX_COUNT_THREE: {
                    if (count > 0 && count <= 3) {
                        return true;
                    }
                    break;
                }
                case EstimateTableInfoType.TABLE_INDEX_COUNT_FIVE: {
                    if (count > 3 && count <= 5) {
                        return true;
                    }
                    break;
                }
                case EstimateTableInfoType.TABLE_INDEX_MAXVALUE: {
                    if (count > 5) {
                        return true;
                    }
                    break;
                }
            }
        }
        return false;
    }

    /**
     * Reports the filter as non-empty whatever its fields hold, even with no schema, name or
     * selected codes.
     */
    @Override
    public boolean isEmpty() {
        return false;
    }
}
