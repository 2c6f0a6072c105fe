package com.norrolix.dts.core.report.module;

/**
 * Pairs a source and a destination ReportCompareProp under a type name, with a boolean result.
 */
public class ReportComparePropsPair {

  /**
   * Starts as an empty string, so it is non-null until a caller sets null.
   */
  private String typeName = "";

  /**
   * Defaults to false until set.
   */
  private boolean result;

  private ReportCompareProp sourceCompareProps;

  private ReportCompareProp destCompareProps;

  public String getTypeName() {
    return typeName;
  }

  public void setTypeName(String typeName) {
    this.typeName = typeName;
  }

  public boolean getResult() {
    return result;
  }

  public void setResult(boolean result) {
    this.result = result;
  }

  public ReportCompareProp getSourceCompareProps() {
    return sourceCompareProps;
  }

  public void setSourceCompareProps(ReportCompareProp sourceCompareProps) {
    this.sourceCompareProps = sourceCompareProps;
  }

  public ReportCompareProp getDestCompareProps() {
    return destCompareProps;
  }

  public void setDestCompareProps(ReportCompareProp destCompareProps) {
    this.destCompareProps = destCompareProps;
  }

}
