/*
 * String constants used as report module ids, the value each module passes to its constructor and
 * to ReportModule.
 */
package com.norrolix.dts.core.report.module;

public class ReportModuleId {

  /**
   * These ids name the top-level sections: basic info, destination database, the transform,
   * compare and estimate tasks with their task-time sections, and error reasons.
   */
  public static final String BASIC_INFO_ID = "BasicInfo";

  public static final String DEST_DB_ID = "DestDbInfo";

  public static final String TRANSFORM_TASK_ID = "TransformTask";

  public static final String COMPARE_TASK_ID = "CompareTask";

  public static final String ESTIMATE_OBJECT_ID = "Object";

  public static final String ESTIMATE_SQL_ID = "Sql";

  public static final String ESTIMATE_CODE_ID = "Code";

  public static final String ERROR_REASON_ID = "ErrorReason";

  public static final String TRANSFORM_TASK_TIME_ID = "TransformTaskTime";

  public static final String ESTIMATE_TASK_TIME_ID = "EstimateTaskTime";

  public static final String COMPARE_TASK_TIME_ID = "CompareTaskTime";

  /**
   * TableInfo and the ids after it follow the table categories that ReportConstantData labels
   * (type, row count, used, column, index, constraint), plus separate count ids for indexes and
   * constraints.
   */
  public static final String TABLE_INFO_ID = "TableInfo";

  public static final String TABLE_TYPE_ID = "TableType";

  public static final String TABLE_ROW_COUNT_ID = "TableRowCount";

  public static final String TABLE_USED_ID = "TableUsed";

  public static final String TABLE_COLUMN_ID = "TableColumn";

  public static final String TABLE_INDEX_ID = "TableIndex";

  public static final String TABLE_INDEX_COUNT_ID = "TableIndexCount";

  public static final String TABLE_CONSTRAINT_ID = "TableConstraint";

  public static final String TABLE_CONSTRAINT_COUNT_ID = "TableConstraintCount";

  /**
   * SQL info and its breakdowns: length, type, complexity and spec.
   */
  public static final String SQL_INFO_ID = "SqlInfo";

  public static final String SQL_LENGTH_ID = "SqlLength";

  public static final String SQL_TYPE_ID = "SqlType";

  public static final String SQL_COMPLEX_ID = "SqlComplex";

  public static final String SQL_SPEC_ID = "SqlSpec";

  /**
   * Ids for the object summary, the source image and the performance and compatibility sections.
   */
  public static final String OBJECT_SUMMARY_ID = "ObjectSummary";

  public static final String SOURCE_IMAGE_ID = "SourceImage";

  public static final String PERFORMANCE_ID = "Performance";

  public static final String COMPATIBLE_ID = "Compatible";

}
