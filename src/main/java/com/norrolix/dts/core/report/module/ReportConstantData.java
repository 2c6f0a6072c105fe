package com.norrolix.dts.core.report.module;

import com.norrolix.common.i18n.Messages;

/**
 * Returns localized labels for report text. Each getter looks up a fixed key through Messages on
 * every call, with no caching.
 */
public class ReportConstantData {

  public String getSearchButtonName() {
    return Messages.getMessage("dts.report.module.button.search");
  }

  public String getSearchButtonDesc() {
    return Messages.getMessage("dts.report.module.button.search.content");
  }

  /**
   * The table-info labels from here down use a different key family, column1 through column8, in
   * the order schema, table, type, row count, used, column, index, constraint.
   */
  public String getSchemaName() {
    return Messages.getMessage("dte.tableinfo.detail.dialog.column1");
  }

  public String getTableName() {
    return Messages.getMessage("dte.tableinfo.detail.dialog.column2");
  }

  public String getTableType() {
    return Messages.getMessage("dte.tableinfo.detail.dialog.column3");
  }

  public String getTableRowCount() {
    return Messages.getMessage("dte.tableinfo.detail.dialog.column4");
  }

  public String getTableUsed() {
    return Messages.getMessage("dte.tableinfo.detail.dialog.column5");
  }

  public String getTableColumn() {
    return Messages.getMessage("dte.tableinfo.detail.dialog.column6");
  }

  public String getTableIndex() {
    return Messages.getMessage("dte.tableinfo.detail.dialog.column7");
  }

  public String getTableConstraint() {
    return Messages.getMessage("dte.tableinfo.detail.dialog.column8");
  }
}
