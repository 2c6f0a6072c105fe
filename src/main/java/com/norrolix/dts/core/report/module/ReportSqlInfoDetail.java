package com.norrolix.dts.core.report.module;

import java.util.List;

/**
 * Detail of the sql info section: the sql rows with their columns, and the category names of each
 * sql chart (length, statement type, complexity, special syntax) to filter the rows by.
 */
public class ReportSqlInfoDetail {

  private List<ReportTableColumn> sqlInfoColumns;

  /**
   * The rows here are described by sqlInfoColumns, so each row array needs one entry per column.
   */
  private List<Object[]> sqlInfoDatas;

  private List<String> lengthList;

  private List<String> sqlTypeList;

  private List<String> complexList;

  private List<String> specList;

  public List<ReportTableColumn> getSqlInfoColumns() {
    return sqlInfoColumns;
  }

  public void setSqlInfoColumns(List<ReportTableColumn> sqlInfoColumns) {
    this.sqlInfoColumns = sqlInfoColumns;
  }

  public List<Object[]> getSqlInfoDatas() {
    return sqlInfoDatas;
  }

  public void setSqlInfoDatas(List<Object[]> sqlInfoDatas) {
    this.sqlInfoDatas = sqlInfoDatas;
  }

  public List<String> getLengthList() {
    return lengthList;
  }

  public void setLengthList(List<String> lengthList) {
    this.lengthList = lengthList;
  }

  public List<String> getSqlTypeList() {
    return sqlTypeList;
  }

  public void setSqlTypeList(List<String> sqlTypeList) {
    this.sqlTypeList = sqlTypeList;
  }

  public List<String> getComplexList() {
    return complexList;
  }

  public void setComplexList(List<String> complexList) {
    this.complexList = complexList;
  }

  public List<String> getSpecList() {
    return specList;
  }

  public void setSpecList(List<String> specList) {
    this.specList = specList;
  }

}
