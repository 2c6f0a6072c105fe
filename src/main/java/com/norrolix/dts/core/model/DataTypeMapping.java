/*
 * Describes one rule for turning a source column type (with its precision, scale and default) into
 * a target type, for a given pair of database types. Precision, scale and the precision multiplier
 * start at -1, and type and subType start as user and global. copyTo returns a separate instance
 * with every field carried over.
 */
package com.norrolix.dts.core.model;

public class DataTypeMapping extends BaseModel implements ICopy {
    private static final long serialVersionUID = 744198706905548212L;

    public static final String FILE_NAME = "datatype.xml";

    /**
     * Three levels numbered 0 to 2: none, precision only, and precision with scale.
     */
    public static final int DECIMAL_TYPE_NONE = 0;
    public static final int DECIMAL_TYPE_PRECISION = 1;
    public static final int DECIMAL_TYPE_PRECISION_SCALE = 2;

    private String sourceDbType;
    private String destDbType;

    private String sourceTypeName;
    /**
     * Starts at -1, as does every other precision and scale field, and keeps that value until a
     * setter or the eight-argument constructor replaces it.
     */
    private int sourcePrecision = -1;
    private int sourceScale = -1;
    private String sourceDefaultValue;

    private String destTypeName;
    private int destPrecision = -1;
    private int destScale = -1;
    private String destDefaultValue;
    /**
     * A float multiplier that also starts at -1; the eight-argument constructor does not set it.
     */
    private float destPrecisionTimes = -1;

    public static final int TYPE_SYSTEM = 1;
    public static final int TYPE_USER = 2;
    /**
     * Defaults to TYPE_USER, so a mapping counts as user-defined unless setType(TYPE_SYSTEM) is
     * called.
     */
    private int type = TYPE_USER;

    public static final int SUBTYPE_GLOBAL = 1;
    public static final int SUBTYPE_TRANSFORM = 2;
    /**
     * Defaults to SUBTYPE_GLOBAL; SUBTYPE_TRANSFORM has to be set explicitly.
     */
    private int subType = SUBTYPE_GLOBAL;
    /**
     * False until setDestIsChar is called.
     */
    private boolean destIsChar;

    public DataTypeMapping() {
        super();
    }

    /**
     * Fills only the source and target type details. sourceDbType, destDbType, destPrecisionTimes,
     * type, subType and destIsChar keep their defaults, so set them afterwards when they are
     * needed.
     */
    public DataTypeMapping(String sourceTypeName,
            int sourcePrecision,
            int sourceScale,
            String sourceDefaultValue,
            String destTypeName,
            int destPrecision,
            int destScale,
            String destDefaultValue) {
        super();
        this.sourceTypeName = sourceTypeName;
        this.sourcePrecision = sourcePrecision;
        this.sourceScale = sourceScale;
        this.sourceDefaultValue = sourceDefaultValue;
        this.destTypeName = destTypeName;
        this.destPrecision = destPrecision;
        this.destScale = destScale;
        this.destDefaultValue = destDefaultValue;
    }

    public String getSourceDbType() {
        return sourceDbType;
    }

    public void setSourceDbType(String sourceDbType) {
        this.sourceDbType = sourceDbType;
    }

    public String getDestDbType() {
        return destDbType;
    }

    public void setDestDbType(String destDbType) {
        this.destDbType = destDbType;
    }

    public String getSourceTypeName() {
        return sourceTypeName;
    }

    public void setSourceTypeName(String sourceTypeName) {
        this.sourceTypeName = sourceTypeName;
    }

    public int getSourcePrecision() {
        return sourcePrecision;
    }

    public void setSourcePrecision(int sourcePrecision) {
        this.sourcePrecision = sourcePrecision;
    }

    public int getSourceScale() {
        return sourceScale;
    }

    public void setSourceScale(int sourceScale) {
        this.sourceScale = sourceScale;
    }

    public String getSourceDefaultValue() {
        return sourceDefaultValue;
    }

    public void setSourceDefaultValue(String sourceDefaultValue) {
        this.sourceDefaultValue = sourceDefaultValue;
    }

    public String getDestTypeName() {
        return destTypeName;
    }

    public void setDestTypeName(String destTypeName) {
        this.destTypeName = destTypeName;
    }

    public int getDestPrecision() {
        return destPrecision;
    }

    public void setDestPrecision(int destPrecision) {
        this.destPrecision = destPrecision;
    }

    public int getDestScale() {
        return destScale;
    }

    public void setDestScale(int destScale) {
        this.destScale = destScale;
    }

    public String getDestDefaultValue() {
        return destDefaultValue;
    }

    public void setDestDefaultValue(String destDefaultValue) {
        this.destDefaultValue = destDefaultValue;
    }

    public float getDestPrecisionTimes() {
        return destPrecisionTimes;
    }

    public void setDestPrecisionTimes(float destPrecisionTimes) {
        this.destPrecisionTimes = destPrecisionTimes;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSubType() {
        return subType;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public boolean isDestIsChar() {
        return destIsChar;
    }

    public void setDestIsChar(boolean isChar) {
        this.destIsChar = isChar;
    }

    /**
     * Copies every field through its setter into a new mapping. The result is typed as ICopy, so
     * callers cast it back. The copied values are primitives or immutable Strings, so later setter
     * calls on either object do not affect the other.
     */
    @Override
    public ICopy copyTo() {
        DataTypeMapping dt = new DataTypeMapping();
        dt.setSourceDbType(sourceDbType);
        dt.setDestDbType(destDbType);

        dt.setSourceTypeName(sourceTypeName);
        dt.setSourcePrecision(sourcePrecision);
        dt.setSourceScale(sourceScale);
        dt.setSourceDefaultValue(sourceDefaultValue);

        dt.setDestTypeName(destTypeName);
        dt.setDestPrecision(destPrecision);
        dt.setDestScale(destScale);
        dt.setDestDefaultValue(destDefaultValue);
        dt.setDestPrecisionTimes(destPrecisionTimes);

        dt.setType(type);
        dt.setSubType(subType);

        dt.setDestIsChar(destIsChar);
        return dt;
    }

}
