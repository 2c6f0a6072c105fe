package com.norrolix.dts.core.report.module;

/**
 * One column of a report table. The field is the key of the column's cell in a row ("field" plus
 * the cell index); width is CSS text such as "10%", style the alignment suffix "-left" or
 * "-right", and formatter the name of the script function that renders the cell, or null for
 * plain text.
 */
public class ReportTableColumn {

  private String field;

  private String title;

  private String width;

  private String style;

  private String formatter;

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

  public String getWidth() {
    return width;
  }

  public void setWidth(String width) {
    this.width = width;
  }

  public String getStyle() {
    return style;
  }

  public void setStyle(String style) {
    this.style = style;
  }

  public String getFormatter() {
    return formatter;
  }

  public void setFormatter(String formatter) {
    this.formatter = formatter;
  }

}
