/*
 * Category with an integer id, a name and an export flag, all set only through the three-argument
 * constructor. toString returns the name, so a default-constructed instance yields null.
 */
package com.norrolix.dts.core.model;

public class Category extends BaseModel {

	private static final long serialVersionUID = 4941990362757582271L;

	/**
	 * Id values for the id field; the constructor does not check that id is one of them.
	 */
	public static final int DM_TO_DM = 1;

	public static final int DB_TO_DM = 2;

	public static final int DM_TO_DB = 3;

	public static final int FILE_TO_DM = 4;

	public static final int DM_TO_FILE = 5;

	public static final int DB_TO_FILE = 6;

	private String name;

	private boolean export;

	private int id;

	public Category() {
	}

	public Category(int id, String name, boolean export) {
		this.name = name;
		this.export = export;
		this.id = id;
	}

	public boolean isExport() {
		return export;
	}

	public String getName() {
		return name;
	}

	public int getId() {
		return id;
	}

	@Override
	public String toString() {
		return getName();
	}

}
