/*
 * Records the state and outcome of one storage task: its name, item, type, status and index, the
 * overall, definition and data results, error and warning text, diff row counts, time, copied rows
 * and the flags and destination columns used for loading. Every field is set and read through its
 * own accessor, and nothing here derives one field from another. getMbbDataPosition is the only
 * method that does more: it builds a fresh position object from the position and source fields.
 */
package com.norrolix.dts.core.model;

import com.norrolix.common.cutil.CStringUtil;

import java.util.List;

public class StorageTask extends BaseLogData {
   private static final long serialVersionUID = -7049121709728673360L;
   /**
    * Starts unchecked.
    */
   private boolean checked = false;
   private String taskName;
   private BaseItem item;
   private String error;
   private String warn;
   private int taskType;
   private int taskStatus;
   private int result;
   /**
    * Starts at -1, while every other numeric field starts at 0.
    */
   private int errorCode = -1;
   private int defineResult;
   private int dataResult;
   /**
    * The total, source and destination diff counts are stored independently; no code here adds the
    * source and destination counts into the total.
    */
   private long dataTotalDiffRowCount;
   private long dataSourceDiffRowCount;
   private long dataDestDiffRowCount;
   private long totalTime;
   private int pluginType;
   private long copyRows;
   private String errorSql;
   private int taskIndex;
   private String convertResult;
   /**
    * The array reference is stored and returned as is, so the caller and this task share its
    * elements.
    */
   private Column[] destColumns;
   private boolean useFldr;
   private boolean multiFldr;
   /**
    * position and source are the inputs that getMbbDataPosition copies into the object it returns.
    */
   private long position;
   private String source;
   private Object object;
   private List<String> warnings;

   public String getTaskName() {
      return this.taskName;
   }

   public void setTaskName(String taskName) {
      this.taskName = taskName;
   }

   public BaseItem getItem() {
      return this.item;
   }

   public void setItem(BaseItem baseItem) {
      this.item = baseItem;
   }

   public int getTaskType() {
      return this.taskType;
   }

   public void setTaskType(int taskType) {
      this.taskType = taskType;
   }

   public int getTaskStatus() {
      return this.taskStatus;
   }

   public void setTaskStatus(int taskStatus) {
      this.taskStatus = taskStatus;
   }

   public boolean isChecked() {
      return this.checked;
   }

   public void setChecked(boolean checked) {
      this.checked = checked;
   }

   public int getResult() {
      return this.result;
   }

   public void setResult(int result) {
      this.result = result;
   }

   public String getError() {
      return this.error;
   }

   public void setError(String error) {
      this.error = error;
   }

   public String getWarn() {
      return this.warn;
   }

   public void setWarn(String warn) {
      this.warn = warn;
   }

   public int getErrorCode() {
      return this.errorCode;
   }

   public void setErrorCode(int errorCode) {
      this.errorCode = errorCode;
   }

   public int getDefineResult() {
      return this.defineResult;
   }

   public void setDefineResult(int defineResult) {
      this.defineResult = defineResult;
   }

   public int getDataResult() {
      return this.dataResult;
   }

   public void setDataResult(int dataResult) {
      this.dataResult = dataResult;
   }

   public long getTotalTime() {
      return this.totalTime;
   }

   public void setTotalTime(long totalTime) {
      this.totalTime = totalTime;
   }

   public int getPluginType() {
      return this.pluginType;
   }

   public void setPluginType(int pluginType) {
      this.pluginType = pluginType;
   }

   public long getCopyRows() {
      return this.copyRows;
   }

   public void setCopyRows(long copyRows) {
      this.copyRows = copyRows;
   }

   public String getErrorSql() {
      return this.errorSql;
   }

   public void setErrorSql(String errorSql) {
      this.errorSql = errorSql;
   }

   public int getTaskIndex() {
      return this.taskIndex;
   }

   public void setTaskIndex(int taskIndex) {
      this.taskIndex = taskIndex;
   }

   public long getDataSourceDiffRowCount() {
      return this.dataSourceDiffRowCount;
   }

   public void setDataSourceDiffRowCount(long dataSourceDiffRowCount) {
      this.dataSourceDiffRowCount = dataSourceDiffRowCount;
   }

   public long getDataDestDiffRowCount() {
      return this.dataDestDiffRowCount;
   }

   public void setDataDestDiffRowCount(long dataDestDiffRowCount) {
      this.dataDestDiffRowCount = dataDestDiffRowCount;
   }

   public long getDataTotalDiffRowCount() {
      return this.dataTotalDiffRowCount;
   }

   public void setDataTotalDiffRowCount(long dataTotalDiffRowCount) {
      this.dataTotalDiffRowCount = dataTotalDiffRowCount;
   }

   public String getConvertResult() {
      return this.convertResult;
   }

   public void setConvertResult(String convertResult) {
      this.convertResult = convertResult;
   }

   /**
    * A new object is built on each call, so changing the returned object does not change this
    * task. The id always comes from position. The source is copied only when
    * CStringUtil.isNotEmpty accepts it. For example, with position 42 and source null, the result
    * has id 42 and keeps whatever source MbbDataPosition starts with.
    */
   public MbbDataPosition getMbbDataPosition() {
      MbbDataPosition mbbDataPosition = new MbbDataPosition();
      mbbDataPosition.setId(this.position);
      if (CStringUtil.isNotEmpty(this.source)) {
         mbbDataPosition.setSource(this.source);
      }

      return mbbDataPosition;
   }

   public long getPosition() {
      return this.position;
   }

   public void setPosition(long position) {
      this.position = position;
   }

   public Column[] getDestColumns() {
      return this.destColumns;
   }

   public void setDestColumns(Column[] destColumns) {
      this.destColumns = destColumns;
   }

   public boolean isUseFldr() {
      return this.useFldr;
   }

   public void setUseFldr(boolean useFldr) {
      this.useFldr = useFldr;
   }

   public String getSource() {
      return this.source;
   }

   public void setSource(String source) {
      this.source = source;
   }

   public Object getObject() {
      return this.object;
   }

   public void setObject(Object object) {
      this.object = object;
   }

   public boolean isMultiFldr() {
      return this.multiFldr;
   }

   public void setMultiFldr(boolean multiFldr) {
      this.multiFldr = multiFldr;
   }

   /**
    * The field is never initialized here, so this returns null until setWarnings is called;
    * otherwise it returns the stored list itself, and the caller can change it.
    */
   public List<String> getWarnings() {
      return this.warnings;
   }

   public void setWarnings(List<String> warnings) {
      this.warnings = warnings;
   }
}
