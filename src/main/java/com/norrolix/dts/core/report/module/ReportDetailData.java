package com.norrolix.dts.core.report.module;

import java.util.List;

/**
 * Holds the row lists for a report's detail sections. Five of the lists are paired with a boolean
 * flag: errors, task time, objects, SQL and code. The flags and lists are set separately, so
 * setting a list does not set its flag. Flags default to false and lists default to null.
 */
public class ReportDetailData {

  /**
   * Datas, tableInfoDatas and sqlInfoDatas have no matching flag.
   */
  private List<Object[]> datas;

  /**
   * Paired with errorDatas; must be set by the caller alongside that list.
   */
  private boolean hasError;

  private List<Object[]> errorDatas;

  /**
   * Paired with timeDatas.
   */
  private boolean hasTaskTime;

  private List<Object[]> timeDatas;

  /**
   * Paired with objDatas.
   */
  private boolean hasObj;

  private List<Object[]> objDatas;

  /**
   * Paired with sqlDatas.
   */
  private boolean hasSql;

  private List<Object[]> sqlDatas;

  /**
   * Paired with codeDatas.
   */
  private boolean hasCode;

  private List<Object[]> codeDatas;

  /**
   * Each row in these lists is an Object array, one element per cell.
   */
  private List<Object[]> tableInfoDatas;

  private List<Object[]> sqlInfoDatas;

  public List<Object[]> getDatas() {
    return datas;
  }

  public void setDatas(List<Object[]> datas) {
    this.datas = datas;
  }

  public boolean isHasError() {
    return hasError;
  }

  public void setHasError(boolean hasError) {
    this.hasError = hasError;
  }

  public List<Object[]> getErrorDatas() {
    return errorDatas;
  }

  public void setErrorDatas(List<Object[]> errorDatas) {
    this.errorDatas = errorDatas;
  }

  public boolean isHasTaskTime() {
    return hasTaskTime;
  }

  public void setHasTaskTime(boolean hasTaskTime) {
    this.hasTaskTime = hasTaskTime;
  }

  public List<Object[]> getTimeDatas() {
    return timeDatas;
  }

  public void setTimeDatas(List<Object[]> timeDatas) {
    this.timeDatas = timeDatas;
  }

  public List<Object[]> getObjDatas() {
    return objDatas;
  }

  public void setObjDatas(List<Object[]> objDatas) {
    this.objDatas = objDatas;
  }

  public List<Object[]> getSqlDatas() {
    return sqlDatas;
  }

  public void setSqlDatas(List<Object[]> sqlDatas) {
    this.sqlDatas = sqlDatas;
  }

  public List<Object[]> getCodeDatas() {
    return codeDatas;
  }

  public void setCodeDatas(List<Object[]> codeDatas) {
    this.codeDatas = codeDatas;
  }

  public List<Object[]> getTableInfoDatas() {
    return tableInfoDatas;
  }

  public void setTableInfoDatas(List<Object[]> tableInfoDatas) {
    this.tableInfoDatas = tableInfoDatas;
  }

  public boolean isHasObj() {
    return hasObj;
  }

  public void setHasObj(boolean hasObj) {
    this.hasObj = hasObj;
  }

  public boolean isHasSql() {
    return hasSql;
  }

  public void setHasSql(boolean hasSql) {
    this.hasSql = hasSql;
  }

  public boolean isHasCode() {
    return hasCode;
  }

  public void setHasCode(boolean hasCode) {
    this.hasCode = hasCode;
  }

  public List<Object[]> getSqlInfoDatas() {
    return sqlInfoDatas;
  }

  public void setSqlInfoDatas(List<Object[]> sqlInfoDatas) {
    this.sqlInfoDatas = sqlInfoDatas;
  }
  
}
