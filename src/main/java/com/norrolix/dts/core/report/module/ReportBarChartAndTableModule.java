/*
 * Report module with type code 2 that carries the data for a bar chart (its data list, title and
 * y-axis label) together with a detail table (filters and untyped rows).
 */
package com.norrolix.dts.core.report.module;

import java.util.List;

public class ReportBarChartAndTableModule extends ReportModule {

  private List<ReportBarChartData> barChartDatas;

  private String barChartTitle;

  private String yLabelName;

  private List<ReportTableFilter> detailTableFilters;

  /**
   * Each row is an Object array, one element per cell.
   */
  private List<Object[]> detailTableDatas;


  public ReportBarChartAndTableModule(String id) {
    super(id);
  }

  /**
   * Fixed type code 2. The sibling modules return 0, 1, 3 or 4, and 5.
   */
  @Override
  public int getType() {
    return 2;
  }

  public List<ReportBarChartData> getBarChartDatas() {
    return barChartDatas;
  }

  public void setBarChartDatas(List<ReportBarChartData> barChartDatas) {
    this.barChartDatas = barChartDatas;
  }

  public String getBarChartTitle() {
    return barChartTitle;
  }

  public void setBarChartTitle(String barChartTitle) {
    this.barChartTitle = barChartTitle;
  }

  public String getyLabelName() {
    return yLabelName;
  }

  public void setyLabelName(String yLabelName) {
    this.yLabelName = yLabelName;
  }

  public List<ReportTableFilter> getDetailTableFilters() {
    return detailTableFilters;
  }

  public void setDetailTableFilters(List<ReportTableFilter> detailTableFilters) {
    this.detailTableFilters = detailTableFilters;
  }

  public List<Object[]> getDetailTableDatas() {
    return detailTableDatas;
  }

  public void setDetailTableDatas(List<Object[]> detailTableDatas) {
    this.detailTableDatas = detailTableDatas;
  }

}
