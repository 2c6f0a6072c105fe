/*
 * Describes one routine parameter by name, direction code, data type, precision, scale and
 * default, each with a getter and setter. copyTo builds a separate Parameter holding the same six
 * values.
 */
package com.norrolix.dts.core.model;

/**
 * A parameter of a stored procedure or function. paraType is 1 for IN, 2 for OUT, 3 for IN OUT
 * and 4 for the return value of a function.
 */
public class Parameter extends BaseModel implements ICopy {

	private static final long serialVersionUID = -5129906236553938447L;

	private String paraName;

	/**
	 * Holds the direction code given in the class comment. A new Parameter starts at 0, which is
	 * none of those codes until it is set.
	 */
	private int paraType;

	private String dataType;

	private int precision;

	private int scale;

	private String defaultValue;

	public String getParaName() {
		return paraName;
	}

	public void setParaName(String paraName) {
		this.paraName = paraName;
	}

	public int getParaType() {
		return paraType;
	}

	public void setParaType(int paraType) {
		this.paraType = paraType;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public int getPrecision() {
		return precision;
	}

	public void setPrecision(int precision) {
		this.precision = precision;
	}

	public int getScale() {
		return scale;
	}

	public void setScale(int scale) {
		this.scale = scale;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	@Override
	public Parameter copyTo() {
		// Strings are shared and ints are copied by value, so changing the copy leaves this
		// Parameter as it is.
		Parameter parameter = new Parameter();
		parameter.setParaName(paraName);
		parameter.setParaType(paraType);
		parameter.setDataType(dataType);
		parameter.setPrecision(precision);
		parameter.setScale(scale);
		parameter.setDefaultValue(defaultValue);
		return parameter;
	}
}
