package com.norrolix.manager.model;

import java.io.Serializable;

/**
 * A domain: a named data type with its own default and check, owned by a schema.
 */
public class Domain implements Serializable {

	private static final long serialVersionUID = -3198736405237481662L;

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
