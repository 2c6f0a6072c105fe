package com.norrolix.dts.core.report.module;

/**
 * One bar of a bar chart, which is at the same time one column of the detail table under it: the
 * field names the row cell of the column, the title labels both the column and the bar. A column
 * with show false stays in the chart but not in the table.
 */
public class ReportBarChartData {

  private String field;

  private String title;

  private long value;

  private String width;

  private String style;

  /**
   * Starts true; only columns that should be left out of the table are switched off.
   */
  private boolean show = true;

  public String getField() {
    return field;
  }

  public void setField(String field) {
    this.field = field;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public long getValue() {
    return value;
  }

  public void setValue(long value) {
    this.value = value;
  }

  /**
   * Column width as CSS text, e.g. "10%".
   */
  public String getWidth() {
    return width;
  }

  public void setWidth(String width) {
    this.width = width;
  }

  /**
   * Alignment suffix of the column's style class, "-left" or "-right".
   */
  public String getStyle() {
    return style;
  }

  public void setStyle(String style) {
    this.style = style;
  }

  public boolean isShow() {
    return show;
  }

  public void setShow(boolean show) {
    this.show = show;
  }

}
