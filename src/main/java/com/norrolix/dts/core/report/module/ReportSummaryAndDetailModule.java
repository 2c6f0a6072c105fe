package com.norrolix.dts.core.report.module;

import java.util.List;

/**
 * Report module with type code 1 that pairs a summary with a detail view. The summary is a pie
 * chart with a title plus a table made of columns and string rows. The detail is a table with
 * filters, columns and untyped Object array rows. Every part is set separately through its own
 * setter, and nothing checks that the row widths match their column lists.
 */
public class ReportSummaryAndDetailModule extends ReportModule {

  private List<ReportPieChartData> pieChartDatas;

  private String pieChartTitle;

  private List<ReportTableColumn> tableColumns;

  /**
   * Summary rows are lists of strings, one string per cell, unlike the Object array rows of the
   * detail table.
   */
  private List<List<String>> tableDatas;

  private List<ReportTableFilter> detailTableFilters;

  private List<ReportTableColumn> detailTableColumns;

  /**
   * Detail rows, one Object array per row, expected to line up with detailTableColumns.
   */
  private List<Object[]> detailTableDatas;

  public ReportSummaryAndDetailModule(String id) {
    super(id);
  }

  /**
   * Fixed type code 1.
   */
  @Override
  public int getType() {
    return 1;
  }

  public List<ReportPieChartData> getPieChartDatas() {
    return pieChartDatas;
  }

  public void setPieChartDatas(List<ReportPieChartData> pieChartDatas) {
    this.pieChartDatas = pieChartDatas;
  }

  public String getPieChartTitle() {
    return pieChartTitle;
  }

  public void setPieChartTitle(String pieChartTitle) {
    this.pieChartTitle = pieChartTitle;
  }

  public List<ReportTableColumn> getTableColumns() {
    return tableColumns;
  }

  public void setTableColumns(List<ReportTableColumn> tableColumns) {
    this.tableColumns = tableColumns;
  }

  public List<List<String>> getTableDatas() {
    return tableDatas;
  }

  public void setTableDatas(List<List<String>> tableDatas) {
    this.tableDatas = tableDatas;
  }

  public List<ReportTableColumn> getDetailTableColumns() {
    return detailTableColumns;
  }

  public void setDetailTableColumns(List<ReportTableColumn> detailTableColumns) {
    this.detailTableColumns = detailTableColumns;
  }

  public List<Object[]> getDetailTableDatas() {
    return detailTableDatas;
  }

  public void setDetailTableDatas(List<Object[]> detailTableDatas) {
    this.detailTableDatas = detailTableDatas;
  }

  public List<ReportTableFilter> getDetailTableFilters() {
    return detailTableFilters;
  }

  public void setDetailTableFilters(List<ReportTableFilter> detailTableFilters) {
    this.detailTableFilters = detailTableFilters;
  }



}
