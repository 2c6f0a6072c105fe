package com.norrolix.dts.core.report.module;

import java.util.List;

/**
 * Report module with type code 5 that holds a list of ReportLineChartData, one entry per line
 * chart.
 */
public class ReportLineChartModule extends ReportModule {

  private List<ReportLineChartData> chartDatas;

  public ReportLineChartModule(String id) {
    super(id);
  }

  @Override
  public int getType() {
    return 5;
  }

  public List<ReportLineChartData> getChartDatas() {
    return chartDatas;
  }

  public void setChartDatas(List<ReportLineChartData> chartDatas) {
    this.chartDatas = chartDatas;
  }

}
