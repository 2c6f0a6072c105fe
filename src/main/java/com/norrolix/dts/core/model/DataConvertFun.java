/*
 * Describes a conversion function by its expression text and an isDb flag. The three shared
 * constants are trim variants with isDb false.
 */
package com.norrolix.dts.core.model;

public class DataConvertFun extends BaseModel {
    private static final long serialVersionUID = 8401364516063438744L;

    /**
     * These are shared single instances, so calling setExp or setDb on one changes it for every
     * user of the constant.
     */
    public final static DataConvertFun TRIM = new DataConvertFun("trim", false);
    public final static DataConvertFun TRIM_LEFT = new DataConvertFun("trim_left", false);
    public final static DataConvertFun TRIM_RIGHT = new DataConvertFun("trim_right", false);

    private String exp;
    private boolean isDb;

    public DataConvertFun() {
        super();
    }

    public DataConvertFun(String exp, boolean isDb) {
        super();
        this.exp = exp;
        this.isDb = isDb;
    }

    public String getExp() {
        return exp;
    }

    public void setExp(String exp) {
        this.exp = exp;
    }

    public boolean isDb() {
        return isDb;
    }

    public void setDb(boolean isDb) {
        this.isDb = isDb;
    }

}
