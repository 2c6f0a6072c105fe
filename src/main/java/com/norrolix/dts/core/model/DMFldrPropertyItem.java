package com.norrolix.dts.core.model;

/**
 * One option of the DM fast loader: its numeric id, name, default value and description, and
 * the value chosen for a run.
 */
public class DMFldrPropertyItem extends BaseModel {

	private static final long serialVersionUID = -467094391012366813L;

	private int id;

	private String name;

	private String def;

	private String desc;

	/**
	 * Starts as the default value.
	 */
	private String value;

	public DMFldrPropertyItem(int id, String name, String def, String desc) {
		this.id = id;
		this.name = name;
		this.def = def;
		this.desc = desc;
		this.value = def;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDef() {
		return def;
	}

	public String getDesc() {
		return desc;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
