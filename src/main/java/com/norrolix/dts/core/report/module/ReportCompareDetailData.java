/*
 * Holds one row of a source-to-destination column comparison. The source-side fields and the
 * destination-side fields mirror each other, with a status between them. Every field is a String
 * that defaults to null, and each is read and written only through its own getter and setter,
 * without checks or conversion.
 */
package com.norrolix.dts.core.report.module;

public class ReportCompareDetailData {

  private String sourceColumnName;

  private String sourceColumnType;

  /**
   * Raw and value are kept as two separate strings per side, so both forms can be shown next to
   * each other.
   */
  private String sourceRaw;

  private String sourceValue;

  /**
   * Status is free text; nothing here restricts its values.
   */
  private String status;

  private String destValue;

  private String destRaw;

  private String destColumnType;

  private String destColumnName;


  public String getSourceColumnName() {
    return sourceColumnName;
  }

  public void setSourceColumnName(String sourceColumnName) {
    this.sourceColumnName = sourceColumnName;
  }

  public String getSourceColumnType() {
    return sourceColumnType;
  }

  public void setSourceColumnType(String sourceColumnType) {
    this.sourceColumnType = sourceColumnType;
  }

  public String getSourceRaw() {
    return sourceRaw;
  }

  public void setSourceRaw(String sourceRaw) {
    this.sourceRaw = sourceRaw;
  }

  public String getSourceValue() {
    return sourceValue;
  }

  public void setSourceValue(String sourceValue) {
    this.sourceValue = sourceValue;
  }

  public String getStatus() {
    return status;
  }

  public void setStatus(String status) {
    this.status = status;
  }


  public String getDestValue() {
    return destValue;
  }

  public void setDestValue(String destValue) {
    this.destValue = destValue;
  }

  public String getDestRaw() {
    return destRaw;
  }

  public void setDestRaw(String destRaw) {
    this.destRaw = destRaw;
  }

  public String getDestColumnType() {
    return destColumnType;
  }

  public void setDestColumnType(String destColumnType) {
    this.destColumnType = destColumnType;
  }

  public String getDestColumnName() {
    return destColumnName;
  }

  public void setDestColumnName(String destColumnName) {
    this.destColumnName = destColumnName;
  }



}
