package com.norrolix.dts.core.report.module;

import java.util.Map;

/**
 * Data for one line chart. A title, a y-axis label and an upper value are stored with a nested map
 * of named series.
 */
public class ReportLineChartData {

  private String title;

  /**
   * The outer key names a line. Each inner map links a string key to a Double value for that line.
   */
  private Map<String, Map<String, Double>> linesMap;

  private String yLabelName;

  /**
   * Set by the caller, not computed from linesMap; defaults to 0.0.
   */
  private double maxValue;


  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public Map<String, Map<String, Double>> getLinesMap() {
    return linesMap;
  }

  public void setLinesMap(Map<String, Map<String, Double>> linesMap) {
    this.linesMap = linesMap;
  }

  public String getyLabelName() {
    return yLabelName;
  }

  public void setyLabelName(String yLabelName) {
    this.yLabelName = yLabelName;
  }

  public double getMaxValue() {
    return maxValue;
  }

  public void setMaxValue(double maxValue) {
    this.maxValue = maxValue;
  }


}
