package com.norrolix.dts.core.model;

/**
 * A parameter of a data conversion function: its name, its Java type name and the value (or
 * column placeholder) passed for it.
 */
public class ConvertFunParam extends BaseModel {

	private static final long serialVersionUID = -3190950473516040467L;

	private String name;

	private String type;

	private String value;

	public ConvertFunParam() {
	}

	public ConvertFunParam(String name, String type, String value) {
		this.name = name;
		this.type = type;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
