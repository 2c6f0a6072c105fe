/*
 * Models a database sequence for transfer. Its numeric settings are held as strings and its cycle,
 * cache and order options as flags, along with how the target should start and whether it is
 * Oracle-compatible. Loading is tracked by an explicit filled flag that clear resets and both copy
 * paths carry over. mappingDestObject builds a fresh sequence from most properties, while
 * copyPropertyTo copies every field including the start-with choice and last number.
 */
package com.norrolix.dts.core.model;

/**
 * 序列
 */
public class Sequence extends TransformObject {

    private static final long serialVersionUID = -824993513152518660L;

    /**
     * Values for startWithType; the field defaults to 2, which is START_WITH_NEXT.
     */
    public static int         START_WITH_START         = 0;
    public static int         START_WITH_LAST_NUMBER   = 1;
    public static int         START_WITH_NEXT          = 2;

    private String            start;
    private String            increment;
    private String            minValue;
    private String            maxValue;
    private String            curValue;
    private boolean           cycle;
    private boolean           cache;
    private boolean           order;
    private String            cacheExp                 = "";
    private int               startWithType            = 2;
    private String            lastNumber;
    /**
     * Set explicitly by whoever loads the sequence; isFilled returns it rather than inspecting the
     * other fields.
     */
    private boolean           filled                   = false;
    private boolean           compatibleOracle;

    public boolean isCache() {
        return cache;
    }

    public void setCache(boolean cache) {
        this.cache = cache;
    }

    public boolean isCycle() {
        return cycle;
    }

    public void setCycle(boolean cycle) {
        this.cycle = cycle;
    }

    public String getIncrement() {
        return increment;
    }

    public void setIncrement(String increment) {
        this.increment = increment;
    }

    public String getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(String maxValue) {
        this.maxValue = maxValue;
    }

    public String getMinValue() {
        return minValue;
    }

    public void setMinValue(String minValue) {
        this.minValue = minValue;
    }

    public boolean isOrder() {
        return order;
    }

    public void setOrder(boolean order) {
        this.order = order;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getCurValue() {
        return curValue;
    }

    public void setCurValue(String curValue) {
        this.curValue = curValue;
    }

    public String getCacheExp() {
        return cacheExp;
    }

    public void setCacheExp(String cacheExp) {
        this.cacheExp = cacheExp;
    }

    public int getStartWithType() {
        return startWithType;
    }

    public void setStartWithType(int startWithType) {
        this.startWithType = startWithType;
    }

    public void setStartWithType(Strategy strategy) {
        // Null, or any strategy other than the three start-with ones, leaves startWithType
        // unchanged.
        if (strategy == null) {
            return;
        }
        if (strategy == Strategy.SEQUENCE_START_WITH_START) {
            startWithType = START_WITH_START;
        } else if (strategy == Strategy.SEQUENCE_START_WITH_LAST_NUMBER) {
            startWithType = START_WITH_LAST_NUMBER;
        } else if (strategy == Strategy.SEQUENCE_START_WITH_NEXT) {
            startWithType = START_WITH_NEXT;
        }
    }

    @Override
    public String toString() {
        // Qualifies the name with a non-empty schema, e.g. schema HR and name SEQ1 give HR.SEQ1;
        // otherwise it returns the bare name, which may be null.
        if (schemaName != null && schemaName.length() != 0) {
            return new StringBuilder(String.valueOf(schemaName)).append('.').append(name).toString();
        }
        return name;
    }

    @Override
    public TransformObject mappingDestObject() {
        // startWithType and lastNumber are not copied, so the destination starts with
        // START_WITH_NEXT and a null last number.
        Sequence destSequence = new Sequence();
        destSequence.setName(name);
        destSequence.setMinValue(minValue);
        destSequence.setMaxValue(maxValue);
        destSequence.setIncrement(increment);
        destSequence.setOrder(order);
        destSequence.setCycle(cycle);
        destSequence.setCurValue(curValue);
        destSequence.setStart(start);
        destSequence.setCache(cache);
        destSequence.setCacheExp(cacheExp);
        destSequence.setCatalogName(catalogName);
        destSequence.setSchemaName(schemaName);
        // The filled flag is copied too, so the destination reports loaded exactly when this
        // sequence does.
        destSequence.setFilled(filled);
        destSequence.setCompatibleOracle(compatibleOracle);
        return destSequence;
    }

    public String getLastNumber() {
        return lastNumber;
    }

    public void setLastNumber(String lastNumber) {
        this.lastNumber = lastNumber;
    }

    @Override
    public void clear() {
        super.clear();
        setMinValue(null);
        setMaxValue(null);
        setIncrement(null);
        setOrder(false);
        setCycle(false);
        setCurValue(null);
        setStart(null);
        setCache(false);
        // cacheExp becomes null here, not its initial value, and startWithType is left as it was.
        setCacheExp(null);
        setLastNumber(null);
        setFilled(false);
        setCompatibleOracle(false);
    }

    @Override
    public boolean isFilled() {
        return filled;
    }

    @Override
    public int getType() {
        return ItemType.SEQUENCE;
    }

    public void setFilled(boolean filled) {
        this.filled = filled;
    }

    public boolean isCompatibleOracle() {
        return compatibleOracle;
    }

    public void setCompatibleOracle(boolean compatibleOracle) {
        this.compatibleOracle = compatibleOracle;
    }

    @Override
    protected TransformObject create() {
        return new Sequence();
    }

    @Override
    public void copyPropertyTo(TransformObject to) {
        super.copyPropertyTo(to);
        // The cast assumes the target is a Sequence; any other TransformObject throws
        // ClassCastException.
        Sequence sequence = (Sequence) to;
        sequence.setStart(this.start);
        sequence.setIncrement(this.increment);
        sequence.setMinValue(this.minValue);
        sequence.setMaxValue(this.maxValue);
        sequence.setCurValue(this.curValue);
        sequence.setCycle(this.cycle);
        sequence.setCache(this.cache);
        sequence.setOrder(this.order);
        sequence.setCacheExp(this.cacheExp);
        // The int value goes through the int overload, so it is copied as is without the Strategy
        // mapping.
        sequence.setStartWithType(this.startWithType);
        sequence.setLastNumber(this.lastNumber);
        sequence.setFilled(this.filled);
        sequence.setCompatibleOracle(this.compatibleOracle);
    }
}
