package com.norrolix.dts.rcp.model;

import com.norrolix.dts.core.model.PluginType;

/**
 * One transform, estimate, compare or convert entry of a project. Its configuration is the file
 * &lt;project path&gt;/&lt;id&gt;.xml. pluginId and executeId are only known for runs reported by
 * an agent.
 */
public class Plugin extends BaseModel {

	private PluginType type;

	private long projectId;

	private String projectName;

	/**
	 * 0 when the plugin sits directly in the plugin container of its type.
	 */
	private long groupId;

	private String description;

	private int maxSaveHistoryCount = 1;

	private boolean enabled = true;

	private int pluginId;

	private long executeId = -1;

	public PluginType getType() {
		return type;
	}

	public void setType(PluginType type) {
		this.type = type;
	}

	public long getProjectId() {
		return projectId;
	}

	public void setProjectId(long projectId) {
		this.projectId = projectId;
	}

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public long getGroupId() {
		return groupId;
	}

	public void setGroupId(long groupId) {
		this.groupId = groupId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getMaxSaveHistoryCount() {
		return maxSaveHistoryCount;
	}

	public void setMaxSaveHistoryCount(int maxSaveHistoryCount) {
		this.maxSaveHistoryCount = maxSaveHistoryCount;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public int getPluginId() {
		return pluginId;
	}

	public void setPluginId(int pluginId) {
		this.pluginId = pluginId;
	}

	public long getExecuteId() {
		return executeId;
	}

	public void setExecuteId(long executeId) {
		this.executeId = executeId;
	}

	/**
	 * Plugins read again from dts.xml are new objects, so the job dialogs find the ones already
	 * chosen by type and id.
	 */
	@Override
	public int hashCode() {
		return Long.hashCode(getId()) * 31 + (type == null ? 0 : type.hashCode());
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof Plugin)) {
			return false;
		}
		Plugin other = (Plugin) obj;
		return getId() == other.getId() && type == other.type;
	}
}
