/*
 * Holds one forwarded parameter: its position, name, declared type, value kept as text, and an out
 * flag, with copyTo producing a separate Argument that carries the same values.
 */
package com.norrolix.dts.core.model;

/**
 * 
 * 转发形参值
 * 
 *
 */
public class Argument extends BaseModel implements ICopy {

  private static final long serialVersionUID = 278184695563309951L;

  private int argumentPosition;
  private String argumentName;
  private String argumentType;
  private String value;
  /**
   * Boxed Boolean, so it stays null until set, while argumentPosition defaults to 0.
   */
  private Boolean outArgument;

  public int getArgumentPosition() {
    return argumentPosition;
  }

  public void setArgumentPosition(int argumentPosition) {
    this.argumentPosition = argumentPosition;
  }

  public String getArgumentName() {
    return argumentName;
  }

  public void setArgumentName(String argumentName) {
    this.argumentName = argumentName;
  }

  public String getArgumentType() {
    return argumentType;
  }

  public void setArgumentType(String argumentType) {
    this.argumentType = argumentType;
  }

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }

  public Boolean getOutArgument() {
    return outArgument;
  }

  public void setOutArgument(Boolean outArgument) {
    this.outArgument = outArgument;
  }

  /**
   * Copies every field into a new Argument through the setters; the strings and the Boolean are
   * shared, but they are immutable, so later setter calls on either object leave the other
   * unchanged.
   */
  @Override
  public Argument copyTo() {
    Argument argument = new Argument();
    argument.setArgumentPosition(argumentPosition);
    argument.setArgumentName(argumentName);
    argument.setArgumentType(argumentType);
    argument.setValue(value);
    argument.setOutArgument(outArgument);
    return argument;
  }

}
