package com.norrolix.dts.core.report.module;

import java.util.List;

/**
 * Report module holding a table of columns and Object array rows, with a type code chosen at
 * construction.
 */
public class ReportTabBoxTableModule extends ReportModule {

  private int type;

  private List<ReportTableColumn> tableColumns;

  private List<Object[]> tableDatas;


  /**
   * The flag selects the type code: true gives 3 and false gives 4. The code then stays fixed,
   * since no setter changes it.
   */
  public ReportTabBoxTableModule(boolean hasViewDeatilButton, String id) {
    super(id);
    if (hasViewDeatilButton) {
      this.type = 3;
    } else {
      this.type = 4;
    }
  }

  @Override
  public int getType() {
    return type;
  }

  public List<ReportTableColumn> getTableColumns() {
    return tableColumns;
  }

  public void setTableColumns(List<ReportTableColumn> tableColumns) {
    this.tableColumns = tableColumns;
  }

  public List<Object[]> getTableDatas() {
    return tableDatas;
  }

  public void setTableDatas(List<Object[]> tableDatas) {
    this.tableDatas = tableDatas;
  }

}
