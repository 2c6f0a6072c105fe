package com.norrolix.dts.core.report.module;

import java.util.List;

/**
 * Holds the data behind the table-info detail: the column definitions and rows of the table
 * itself, plus one string list per table category. Four categories (row count, used, column,
 * index) have an Integer id list next to their string list. Type and constraint have only strings.
 */
public class ReportTableInfoDetail {

  private List<ReportTableColumn> tableInfoColumns;

  private List<Object[]> tableInfoDatas;

  /**
   * A plain list of strings with no id list beside it.
   */
  private List<String> tableTypeList;

  /**
   * Meant to line up with tableRowCountIdList by position, though nothing here keeps the two the
   * same length.
   */
  private List<String> tableRowCountList;

  private List<Integer> tableRowCountIdList;

  /**
   * Paired by position with tableUsedIdList.
   */
  private List<String> tableUsedList;

  private List<Integer> tableUsedIdList;

  /**
   * Paired by position with tableColumnIdList.
   */
  private List<String> tableColumnList;

  private List<Integer> tableColumnIdList;

  /**
   * Paired by position with tableIndexIdList.
   */
  private List<String> tableIndexList;

  private List<Integer> tableIndexIdList;

  /**
   * Constraint, like type, has no id list.
   */
  private List<String> tableConstraintList;

  public List<ReportTableColumn> getTableInfoColumns() {
    return tableInfoColumns;
  }

  public void setTableInfoColumns(List<ReportTableColumn> tableInfoColumns) {
    this.tableInfoColumns = tableInfoColumns;
  }

  public List<Object[]> getTableInfoDatas() {
    return tableInfoDatas;
  }

  public void setTableInfoDatas(List<Object[]> tableInfoDatas) {
    this.tableInfoDatas = tableInfoDatas;
  }

  public List<String> getTableTypeList() {
    return tableTypeList;
  }

  public void setTableTypeList(List<String> tableTypeList) {
    this.tableTypeList = tableTypeList;
  }

  public List<String> getTableRowCountList() {
    return tableRowCountList;
  }


  /**
   * Replaces only the string list; the matching id list must be set on its own through
   * setTableRowCountIdList.
   */
  public void setTableRowCountList(List<String> tableRowCountList) {
    this.tableRowCountList = tableRowCountList;
  }

  public List<String> getTableUsedList() {
    return tableUsedList;
  }

  public void setTableUsedList(List<String> tableUsedList) {
    this.tableUsedList = tableUsedList;
  }

  public List<String> getTableColumnList() {
    return tableColumnList;
  }

  public void setTableColumnList(List<String> tableColumnList) {
    this.tableColumnList = tableColumnList;
  }

  public List<String> getTableIndexList() {
    return tableIndexList;
  }

  public void setTableIndexList(List<String> tableIndexList) {
    this.tableIndexList = tableIndexList;
  }


  public List<String> getTableConstraintList() {
    return tableConstraintList;
  }

  public void setTableConstraintList(List<String> tableConstraintList) {
    this.tableConstraintList = tableConstraintList;
  }

  public List<Integer> getTableRowCountIdList() {
    return tableRowCountIdList;
  }

  /**
   * Setting ids does not touch tableRowCountList, so callers must set both to keep entry i in each
   * list describing the same item.
   */
  public void setTableRowCountIdList(List<Integer> tableRowCountIdList) {
    this.tableRowCountIdList = tableRowCountIdList;
  }

  public List<Integer> getTableUsedIdList() {
    return tableUsedIdList;
  }

  public void setTableUsedIdList(List<Integer> tableUsedIdList) {
    this.tableUsedIdList = tableUsedIdList;
  }

  public List<Integer> getTableColumnIdList() {
    return tableColumnIdList;
  }

  public void setTableColumnIdList(List<Integer> tableColumnIdList) {
    this.tableColumnIdList = tableColumnIdList;
  }

  public List<Integer> getTableIndexIdList() {
    return tableIndexIdList;
  }

  public void setTableIndexIdList(List<Integer> tableIndexIdList) {
    this.tableIndexIdList = tableIndexIdList;
  }

}
