package com.norrolix.dts.core.report.module;

import java.util.List;

/**
 * One data difference of a compared object: the diff status, the source row (left) and the
 * destination row (right) as display text, and the column by column comparison of the two.
 */
public class ReportCompareData {

  private String status;

  private String left;

  private String right;

  private List<ReportCompareDetailData> detailData;

  public String getStatus() {
    return status;
  }

  public void setStatus(String status) {
    this.status = status;
  }

  public String getLeft() {
    return left;
  }

  public void setLeft(String left) {
    this.left = left;
  }

  public String getRight() {
    return right;
  }

  public void setRight(String right) {
    this.right = right;
  }

  public List<ReportCompareDetailData> getDetailData() {
    return detailData;
  }

  public void setDetailData(List<ReportCompareDetailData> detailData) {
    this.detailData = detailData;
  }

}
