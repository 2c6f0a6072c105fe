/*
 * Holds one named, typed setting: its current value, optional min and max bounds, an initial
 * value, a display name and display text, and flags for checked, global and allowing empty. A type
 * code from the TYPE_ constants says what kind of value it carries. Every constructor funnels into
 * the seven-argument one, which hands the object to StrategyConfigs.register only when a name is
 * given.
 */
package com.norrolix.dts.core.model;

public class StrategyConfig<T> extends BaseModel {

    private static final long serialVersionUID = -6566414435997412805L;

    private boolean checked;
    private boolean global;
    private T value;
    private String name;
    private T min;
    private T max;

    /**
     * Codes stored in type. The no-argument constructor leaves type at -1, which matches none of
     * these codes.
     */
    public static final int TYPE_BOOL = 1;
    public static final int TYPE_INT = 2;
    public static final int TYPE_LONG = 3;
    public static final int TYPE_FLOAT = 4;
    public static final int TYPE_STRING = 5;
    public static final int TYPE_OTHER = 6;
    public static final int TYPE_STRATEGY = 7;
    public static final int TYPE_STRATEGY_SET = 8;
    public static final int TYPE_STRATEGY_OPTION = 9;
    public static final int TYPE_LIST = 10;

    private int type;
    private String showName;
    private int[] supportStrategyOptions; // 可以取的策略选项
    private boolean canEmpty;
    private T initV;
    private String showValue;


    /**
     * Passes a null name, so objects built this way are never registered. This includes every
     * StrategyConfigGroup, whose constructors call this one implicitly.
     */
    public StrategyConfig(){
        this(-1, null, null, null, null);
    }

    public StrategyConfig(int type, String name, T value, T min, T max) {
        // Defaults to no initial value and to canEmpty being false.
        this(type, name, value, min, max, null, false);
    }

    public StrategyConfig(int type, String name, T value, T min, T max, T initV, boolean canEmpty) {
        this.type = type;
        this.name = name;
        this.value = value;
        this.max = max;
        this.min = min;
        this.initV = initV;
        this.canEmpty = canEmpty;
        // Registration runs as the last step of construction. At that point showName, showValue,
        // supportStrategyOptions and the checked and global flags still hold their defaults,
        // because they can only be set afterwards.
        if(this.name != null) {
            StrategyConfigs.register(this);
        }
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public T getMin() {
        return min;
    }

    public T getMax() {
        return max;
    }

    public int getType() {
        return type;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public boolean isCanEmpty() {
        return canEmpty;
    }

    public void setCanEmpty(boolean canEmpty) {
        this.canEmpty = canEmpty;
    }

    public int[] getSupportStrategyOptions() {
        return supportStrategyOptions;
    }

    public void setSupportStrategyOptions(int[] supportStrategyOptions) {
        // Keeps the caller's array reference, so later writes to that array show through this
        // getter.
        this.supportStrategyOptions = supportStrategyOptions;
    }

    public T getInitV() {
        return initV;
    }

    public void setInitV(T initV) {
        this.initV = initV;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isGlobal() {
        return global;
    }

    public void setGlobal(boolean global) {
        this.global = global;
    }

    public String getShowValue() {
        return showValue;
    }

    public void setShowValue(String showValue) {
        this.showValue = showValue;
    }
}
