package com.norrolix.dts.rcp.model;

import com.norrolix.dts.core.model.PluginType;

/**
 * A folder of plugins of one type. Id 0 stands for the plugin container of the project itself;
 * parentId is 0 for a group directly in that container.
 */
public class Group extends BaseModel {

	private PluginType pluginType;

	private long projectId;

	private long parentId;

	private Object document;

	public Group(PluginType pluginType) {
		this.pluginType = pluginType;
	}

	public PluginType getPluginType() {
		return pluginType;
	}

	public long getProjectId() {
		return projectId;
	}

	public void setProjectId(long projectId) {
		this.projectId = projectId;
	}

	public long getParentId() {
		return parentId;
	}

	public void setParentId(long parentId) {
		this.parentId = parentId;
	}

	/**
	 * The document of the project, or null for dts.xml.
	 */
	public Object getDocument() {
		return document;
	}

	public void setDocument(Object document) {
		this.document = document;
	}
}
