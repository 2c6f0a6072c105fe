package com.norrolix.dts.core.model;

/**
 * A path of a huge table space. Equality is identity, so a list can remove exactly the entry a
 * user selected even when two paths hold the same text.
 */
public class TableSpacePath extends BaseModel {

	private static final long serialVersionUID = 6013306442371563557L;

	private String path;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public TableSpacePath copy() {
		TableSpacePath result = new TableSpacePath();
		result.setPath(path);
		return result;
	}
}
