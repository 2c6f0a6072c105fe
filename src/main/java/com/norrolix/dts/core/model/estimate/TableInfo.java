/*
 * Carries the per-table facts gathered during estimation: table type codes, column, index and
 * constraint counts, LOB, long and unsupported column flags, row count and used space. It can
 * duplicate itself through copyTo. Counts start at -1 and flags at false, so an unfilled object
 * can be told from a filled one holding zeros. The type code list alone starts null.
 */
package com.norrolix.dts.core.model.estimate;

import com.norrolix.dts.core.model.BaseModel;
import com.norrolix.dts.core.model.ICopy;

import java.util.ArrayList;
import java.util.List;

public class TableInfo extends BaseModel implements ICopy {

    private static final long serialVersionUID = -8143497519290343230L;

    /**
     * Unlike the other fields, this list has no initial value, so getTableTypeList returns null
     * until a setter supplies a list.
     */
    private List<Integer> tableTypeList;

    // 字段个数
    private int columnCount = -1;

    // 是否有LOB字段
    private boolean isColumnLob = false;

    // 是否有列类型不支持的字段
    private boolean isInvalidColumn = false;
    
    //是否有超长字段
    private boolean isColumnLong = false;

    // 索引个数
    private int indexCount = -1;

    // 约束个数
    private int constraintCount = -1;
    
    //Table type
    private String tableTypeStr;
    
    //table row count
    private long tableRowCount = -1;
    
    //table used
    private String tableUsed = "";

    /**
     * Returns the live list, so a caller's edits change this object.
     */
    public List<Integer> getTableTypeList() {
        return tableTypeList;
    }
    

    public String getTableTypeStr() {
        return tableTypeStr;
    }


    public void setTableTypeStr(String tableTypeStr) {
        this.tableTypeStr = tableTypeStr;
    }


    public long getTableRowCount() {
        return tableRowCount;
    }


    public void setTableRowCount(long tableRowCount) {
        this.tableRowCount = tableRowCount;
    }


    public String getTableUsed() {
        return tableUsed;
    }



    public void setTableUsed(String tableUsed) {
        this.tableUsed = tableUsed;
    }



    /**
     * Stores the caller's list itself; copyTo is the path that gives an independent list.
     */
    public void setTableTypeList(List<Integer> tableTypeList) {
        this.tableTypeList = tableTypeList;
    }

    public int getColumnCount() {
        return columnCount;
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    public boolean isColumnLob() {
        return isColumnLob;
    }

    public void setColumnLob(boolean isColumnLob) {
        this.isColumnLob = isColumnLob;
    }

    public boolean isInvalidColumn() {
        return isInvalidColumn;
    }

    public void setInvalidColumn(boolean isInvalidColumn) {
        this.isInvalidColumn = isInvalidColumn;
    }

    public boolean isColumnLong() {
        return isColumnLong;
    }

    public void setColumnLong(boolean isColumnLong) {
        this.isColumnLong = isColumnLong;
    }

    public int getIndexCount() {
        return indexCount;
    }

    public void setIndexCount(int indexCount) {
        this.indexCount = indexCount;
    }

    public int getConstraintCount() {
        return constraintCount;
    }

    public void setConstraintCount(int constraintCount) {
        this.constraintCount = constraintCount;
    }

    /**
     * Builds a new TableInfo field by field, so a field added to the class needs its own line here
     * or the copy keeps that field's default. Strings are immutable in Java, so sharing
     * tableTypeStr and tableUsed leaves the copy independent.
     */
    @Override
    public TableInfo copyTo() {
        TableInfo cloneTableInfo = new TableInfo();
        // A null list stays null in the copy rather than becoming an empty list.
        if(this.tableTypeList != null) {
            List<Integer> newTableTypeList = new ArrayList<Integer>();
            // Integer values are immutable, so copying the elements into a fresh list is enough
            // for the copy's list to change apart from this one.
            newTableTypeList.addAll(this.tableTypeList);
            cloneTableInfo.setTableTypeList(newTableTypeList);
        }
        cloneTableInfo.setColumnCount(this.columnCount);
        cloneTableInfo.setColumnLob(this.isColumnLob);
        cloneTableInfo.setInvalidColumn(this.isInvalidColumn);
        cloneTableInfo.setColumnLong(this.isColumnLong);
        cloneTableInfo.setIndexCount(this.indexCount);
        cloneTableInfo.setConstraintCount(this.constraintCount);
        cloneTableInfo.setTableTypeStr(this.tableTypeStr);
        cloneTableInfo.setTableRowCount(this.tableRowCount);
        cloneTableInfo.setTableUsed(this.tableUsed);
        return cloneTableInfo;
    }

}
