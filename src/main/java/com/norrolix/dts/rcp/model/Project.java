package com.norrolix.dts.rcp.model;

/**
 * One project of dts.xml (&lt;project id name creator&gt;). path and parentPath are not stored:
 * the navigator sets them from the project root directory and the name. document is set only
 * for projects read from a file other than dts.xml, and the service then reads from it.
 */
public class Project extends BaseModel {

	private String description;

	private String creator;

	private String path;

	private String parentPath;

	private Object document;

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getParentPath() {
		return parentPath;
	}

	public void setParentPath(String parentPath) {
		this.parentPath = parentPath;
	}

	public Object getDocument() {
		return document;
	}

	public void setDocument(Object document) {
		this.document = document;
	}
}
