package com.norrolix.dts.core.report.module;

/**
 * One compared definition property of one side. The valueType follows the compared property's
 * type: for type 4 the value is a List of ReportCompareProp (the nested properties), for type 1 a
 * String, otherwise the property's own value. displayValue is the text shown for it.
 */
public class ReportCompareProp {

  private String name;

  private int valueType;

  private Object value;

  private String displayValue;

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public int getValueType() {
    return valueType;
  }

  public void setValueType(int valueType) {
    this.valueType = valueType;
  }

  public Object getValue() {
    return value;
  }

  public void setValue(Object value) {
    this.value = value;
  }

  public String getDisplayValue() {
    return displayValue;
  }

  public void setDisplayValue(String displayValue) {
    this.displayValue = displayValue;
  }

}
