package com.norrolix.dts.core.report.module;

import java.util.List;

/**
 * A filter above a report table, bound to the column whose field it names. With a selection list
 * it offers those entries to pick from; without one it matches typed text against the cells.
 */
public class ReportTableFilter {

  private String field;

  private List<String> selectionList;

  public String getField() {
    return field;
  }

  public void setField(String field) {
    this.field = field;
  }

  public List<String> getSelectionList() {
    return selectionList;
  }

  public void setSelectionList(List<String> selectionList) {
    this.selectionList = selectionList;
  }

}
