package com.norrolix.common.persistence.model;

import java.io.Serializable;

/**
 * A column of a query result: name, JDBC type code (java.sql.Types), database type name, size
 * (precision or length), scale, whether it is an identity and whether it allows null.
 */
public class SQLColumn implements Serializable {

	private static final long serialVersionUID = 2384726519843270165L;

	private String name;
	private int type;
	private String typeName;
	private int size;
	private int scale;
	private boolean identity;
	private boolean allowNull = true;
	/**
	 * Position of the column in its result, from 0.
	 */
	private int index;
	/**
	 * Id of the column in its table, as the database numbers it.
	 */
	private int colid;

	public SQLColumn() {
	}

	public SQLColumn(String name, int type) {
		this.name = name;
		this.type = type;
	}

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

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public int getScale() {
		return scale;
	}

	public void setScale(int scale) {
		this.scale = scale;
	}

	public boolean isIdentity() {
		return identity;
	}

	public void setIdentity(boolean identity) {
		this.identity = identity;
	}

	public boolean isAllowNull() {
		return allowNull;
	}

	public void setAllowNull(boolean allowNull) {
		this.allowNull = allowNull;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getColid() {
		return colid;
	}

	public void setColid(int colid) {
		this.colid = colid;
	}

	@Override
	public String toString() {
		return name;
	}
}
