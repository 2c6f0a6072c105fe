/*
 * Log record for a row that caused an error, holding its table name, row text and exception
 * message, plus the fixed text format used for such rows.
 */
package com.norrolix.dts.core.model;

/**
 * 错误数据
 *
 */
public class ErrorData extends BaseLogData {
    private static final long serialVersionUID = -991061510287264097L;
    /**
     * 错误数据文本标识
     */
    public static final String ERROR_DATA_TEXTQUOTE = "\"";
    /**
     * Format settings applied by buildErrorDataFormat; changing one changes the format that every
     * caller of that method gets.
     */
    public static final String ERROR_DATA_COLUMNSEPARATOR = ",";
    public static final String ERROR_DATA_ROWSEPARATOR = "";
    public static final String ERROR_DATA_NULL = "<NULL>";
    public static final String ERROR_DATA_ENCODING = "UTF-8";
    /**
     * 错误所在表名
     */
    private String tableName;
    /**
     * 错误行数据
     */
    private String dataRow;
    /**
     * 错误信息
     */
    private String exception;

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getDataRow() {
        return dataRow;
    }

    public void setDataRow(String dataRow) {
        this.dataRow = dataRow;
    }

    public String getException() {
        return exception;
    }

    public void setException(String exception) {
        this.exception = exception;
    }

    /**
     * Returns a new TxtTransformFile on each call, so a caller can change it without affecting
     * others; quote, separators, null marker and encoding come from the constants above.
     */
    public static TxtTransformFile buildErrorDataFormat() {
        TxtTransformFile format = new TxtTransformFile();
        format.setTextQuote(ERROR_DATA_TEXTQUOTE);
        format.setColumnSeparator(ERROR_DATA_COLUMNSEPARATOR);
        format.setRowSeparator(ERROR_DATA_ROWSEPARATOR);
        format.setNullString(ERROR_DATA_NULL);
        format.setEncoding(ERROR_DATA_ENCODING);
        return format;
    }
}
