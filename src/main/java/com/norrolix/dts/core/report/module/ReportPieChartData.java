package com.norrolix.dts.core.report.module;

/**
 * One slice of a pie chart: its label, its value and its colour as a CSS colour such as
 * "#5CB85C".
 */
public class ReportPieChartData {

  private String name;

  private double value;

  private String color;

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public double getValue() {
    return value;
  }

  public void setValue(double value) {
    this.value = value;
  }

  public String getColor() {
    return color;
  }

  public void setColor(String color) {
    this.color = color;
  }

}
