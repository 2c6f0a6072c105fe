package com.norrolix.dts.core.model;

import com.norrolix.dts.agent.model.DtsAgentInfo;

/**
 * One earlier run of a plugin as listed in its history: the run directory name (orgName), the
 * display name (the start time), the run's total summary and the agents it ran on.
 */
public class History extends BaseModel {

	private static final long serialVersionUID = -6791180815328530932L;

	/**
	 * Id of the plugin instance the run belongs to.
	 */
	private long id;

	private PluginType type;

	/**
	 * Name of the run's directory, which is its execute time.
	 */
	private String orgName;

	private String name;

	private String desc;

	private long executeId;

	private int pluginId;

	private String pluginName;

	private BaseSummary summary;

	private DtsAgentInfo[] dtsAgentInfos;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public PluginType getType() {
		return type;
	}

	public void setType(PluginType type) {
		this.type = type;
	}

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public void setOrgName(long orgName) {
		this.orgName = String.valueOf(orgName);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public long getExecuteId() {
		return executeId;
	}

	public void setExecuteId(long executeId) {
		this.executeId = executeId;
	}

	/**
	 * Takes the id in text form; an empty or non-numeric text gives 0.
	 */
	public void setExecuteId(String executeId) {
		long value = 0;
		if (executeId != null && executeId.trim().length() > 0) {
			try {
				value = Long.parseLong(executeId.trim());
			} catch (NumberFormatException e) {
				value = 0;
			}
		}
		this.executeId = value;
	}

	public int getPluginId() {
		return pluginId;
	}

	public void setPluginId(int pluginId) {
		this.pluginId = pluginId;
	}

	public String getPluginName() {
		return pluginName;
	}

	public void setPluginName(String pluginName) {
		this.pluginName = pluginName;
	}

	public BaseSummary getSummary() {
		return summary;
	}

	public void setSummary(BaseSummary summary) {
		this.summary = summary;
	}

	public DtsAgentInfo[] getDtsAgentInfos() {
		return dtsAgentInfos;
	}

	public void setDtsAgentInfos(DtsAgentInfo[] dtsAgentInfos) {
		this.dtsAgentInfos = dtsAgentInfos;
	}

	@Override
	public String toString() {
		return name;
	}
}
