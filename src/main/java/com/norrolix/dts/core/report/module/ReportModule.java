package com.norrolix.dts.core.report.module;

import java.util.List;

/**
 * One section of a report. The subclasses add the data of their layout and tell it apart by
 * getType(); a plain ReportModule has no layout of its own and only groups its sub modules under
 * a title (the source image, table info and sql info sections of an estimate report).
 */
public class ReportModule {

  private String id;

  private String title;

  private String subTitle;

  private List<ReportModule> subModuleList;

  /**
   * @param id one of the ReportModuleId values, or another id unique in the report
   */
  public ReportModule(String id) {
    this.id = id;
  }

  /**
   * Type code -1: no layout of its own, only sub modules. The subclasses use 0 to 5.
   */
  public int getType() {
    return -1;
  }

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getSubTitle() {
    return subTitle;
  }

  public void setSubTitle(String subTitle) {
    this.subTitle = subTitle;
  }

  public List<ReportModule> getSubModuleList() {
    return subModuleList;
  }

  public void setSubModuleList(List<ReportModule> subModuleList) {
    this.subModuleList = subModuleList;
  }

}
