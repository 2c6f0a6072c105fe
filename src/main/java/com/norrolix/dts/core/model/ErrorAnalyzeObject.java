/*
 * Log data holding a BaseItem, a boolean source flag and an exception string, carried together as
 * one record; it has only plain accessors and performs no checks or conversion.
 */
package com.norrolix.dts.core.model;

public class ErrorAnalyzeObject extends BaseLogData {
    private static final long serialVersionUID = -6952142448837270312L;
    private BaseItem item;
    private boolean source;
    private String exception;

    public BaseItem getItem() {
        return item;
    }

    public void setItem(BaseItem item) {
        this.item = item;
    }

    public boolean isSource() {
        return source;
    }

    public void setSource(boolean source) {
        this.source = source;
    }

    public String getException() {
        return exception;
    }

    public void setException(String exception) {
        this.exception = exception;
    }
}
