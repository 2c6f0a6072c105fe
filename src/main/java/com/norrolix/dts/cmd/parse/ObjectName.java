package com.norrolix.dts.cmd.parse;

import java.util.Objects;

/**
 * An object named in SCHEMA or OBJECT: [[database.]schema.]name. Two names are equal when all
 * three parts are, so a repeated source in a map replaces the earlier entry.
 */
public class ObjectName {
	private String dbName;

	private String schName;

	private String name;

	public String getDbName() {
		return dbName;
	}

	public void setDbName(String dbName) {
		this.dbName = dbName;
	}

	public String getSchName() {
		return schName;
	}

	public void setSchName(String schName) {
		this.schName = schName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof ObjectName)) {
			return false;
		}
		ObjectName other = (ObjectName) obj;
		return Objects.equals(dbName, other.dbName) && Objects.equals(schName, other.schName)
				&& Objects.equals(name, other.name);
	}

	@Override
	public int hashCode() {
		return Objects.hash(dbName, schName, name);
	}

	/**
	 * The parts that are set, joined by dots, e.g. "SYSDBA.T1".
	 */
	@Override
	public String toString() {
		StringBuilder str = new StringBuilder();
		if (dbName != null) {
			str.append(dbName).append('.');
		}
		if (schName != null) {
			str.append(schName).append('.');
		}
		return str.append(name).toString();
	}
}
