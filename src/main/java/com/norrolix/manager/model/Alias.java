package com.norrolix.manager.model;

import java.io.Serializable;

/**
 * A type alias: another name for a data type, owned by a schema.
 */
public class Alias implements Serializable {

	private static final long serialVersionUID = 1402873957163298041L;

	private String schemaName;
	private String name;

	public String getSchemaName() {
		return schemaName;
	}

	public void setSchemaName(String schemaName) {
		this.schemaName = schemaName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * SCHEMA.NAME, or the name alone when there is no schema.
	 */
	public String getFullName() {
		return schemaName == null || schemaName.length() == 0 ? name : schemaName + "." + name;
	}
}
