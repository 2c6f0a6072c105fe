/*
 * A mutable holder with one getter and setter pair per field and no checks or copying. A new
 * instance starts with null strings and choices and with required and checked both false, so
 * callers fill it field by field.
 */
package com.norrolix.dts.core.model;

/**
 * A JDBC connection property as a driver describes it (java.sql.DriverPropertyInfo): name, value,
 * default, description, allowed choices, and whether it is required or chosen for the URL.
 */
public class JDBCProperty extends BaseModel {

	private static final long serialVersionUID = 3361809436452131409L;

	private String name;

	private String value;

	private String defaultValue;

	private String description;

	private String[] choices;

	private boolean required;

	private boolean checked;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String[] getChoices() {
		return choices;
	}

	/**
	 * The array is stored and returned as passed, not copied, so a caller that edits it afterwards
	 * changes this property too.
	 */
	public void setChoices(String[] choices) {
		this.choices = choices;
	}

	public boolean isRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
