package com.norrolix.dts.core.model;

/**
 * Base of the saved templates (strategy templates, data conversion templates). Type 1 marks a
 * built-in system template, which is shown under a localized name and cannot be edited; any other
 * type is a user template.
 */
public class Template extends BaseModel {

	private static final long serialVersionUID = -1357368914560126520L;

	private String name;

	private int type;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Whether the template passes a list filter: an empty filter passes every template, otherwise
	 * the name must contain the filter text, ignoring case.
	 */
	public boolean isFilter(String filterText) {
		if (filterText == null || filterText.trim().length() == 0) {
			return true;
		}
		return name != null && name.toUpperCase().contains(filterText.trim().toUpperCase());
	}

	/**
	 * Copies the fields held here onto the given template. Subclasses add their own.
	 */
	public void copyTo(Template template) {
		template.setName(name);
		template.setType(type);
	}

	@Override
	public String toString() {
		return name;
	}
}
