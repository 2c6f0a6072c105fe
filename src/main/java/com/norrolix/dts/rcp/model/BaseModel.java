package com.norrolix.dts.rcp.model;

/**
 * Common part of the entries kept in dts.xml: a numeric id (the creation time in milliseconds)
 * and a name. Paste and history actions read these through this type whatever the entry is.
 */
public abstract class BaseModel {

	private long id;

	private String name;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
