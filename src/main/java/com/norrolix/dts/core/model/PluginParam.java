/*
 * Carries the settings a plugin run is created with: project, plugin type, ids, agent list, plugin
 * id, base directory and history options. The constructors chain down to the six-argument one. The
 * static factories derive a new instance from an existing one and re-copy pluginId and
 * maxSaveHistory through setPluginParamInfo, since no constructor takes them.
 */
package com.norrolix.dts.core.model;

import com.norrolix.dts.agent.model.DtsAgentInfo;

public class PluginParam extends BaseModel {

	private static final long serialVersionUID = -3699474355813014858L;

	private String project;
	private PluginType pluginType;
	private long id;
	/**
	 * Has no setter, so it is fixed once a constructor runs: 0 from the no-argument constructor
	 * and -1 from the three-argument one.
	 */
	private long executeId;
	private DtsAgentInfo[] agentInfos;
	/**
	 * Stays NONE until setPluginId is called; the factories carry it over from their source.
	 */
	private int pluginId = PluginId.NONE;
	private String baseDir;
	private int maxSaveHistory = 1;
	private boolean history = false;

	public PluginParam() {

	}

	public PluginParam(String project, PluginType pluginType, long id) {
		this(project, pluginType, id, -1, null);
	}

	public PluginParam(String project, PluginType pluginType, long id, long executeId, DtsAgentInfo[] agentInfos) {
		this(null, project, pluginType, id, executeId, agentInfos);
	}

	public PluginParam(String baseDir, String project, PluginType pluginType, long id, long executeId,
			DtsAgentInfo[] agentInfos) {
		this.baseDir = baseDir;
		this.project = project;
		this.pluginType = pluginType;
		this.id = id;
		this.executeId = executeId;
		this.agentInfos = agentInfos;
	}

	public String getProject() {
		return project;
	}

	public void setProject(String project) {
		this.project = project;
	}

	public PluginType getPluginType() {
		return pluginType;
	}

	public void setPluginType(PluginType pluginType) {
		this.pluginType = pluginType;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getExecuteId() {
		return executeId;
	}

	public DtsAgentInfo[] getAgentInfos() {
		return agentInfos;
	}

	public void setAgentInfos(DtsAgentInfo[] agentInfos) {
		this.agentInfos = agentInfos;
	}

	public int getPluginId() {
		return pluginId;
	}

	public void setPluginId(int pluginId) {
		this.pluginId = pluginId;
	}

	public String getBaseDir() {
		return baseDir;
	}

	public void setBaseDir(String baseDir) {
		this.baseDir = baseDir;
	}

	public int getMaxSaveHistory() {
		return maxSaveHistory;
	}

	public void setMaxSaveHistory(int maxSaveHistory) {
		this.maxSaveHistory = maxSaveHistory;
	}

	/**
	 * Builds a copy for the agent side: project becomes "DtsAgent", baseDir and agentInfos are
	 * null, and type, id and executeId come from the source.
	 */
	public static PluginParam getAgentParam(PluginParam param) {
		PluginParam pluginParam = new PluginParam("DtsAgent", param.getPluginType(), param.getId(), param.getExecuteId(),
				null);
		setPluginParamInfo(pluginParam, param);
		return pluginParam;
	}

	/**
	 * Keeps every constructor field of the source except agentInfos, which is replaced by the
	 * argument.
	 */
	public static PluginParam getAgentsParam(PluginParam param, DtsAgentInfo[] agentInfos) {
		PluginParam pluginParam = new PluginParam(param.getBaseDir(), param.getProject(), param.getPluginType(),
				param.getId(), param.getExecuteId(), agentInfos);
		setPluginParamInfo(pluginParam, param);
		return pluginParam;
	}

	/**
	 * Works like getAgentsParam but also replaces executeId.
	 */
	public static PluginParam getPluginParam(PluginParam param, long executeId, DtsAgentInfo[] agentInfos) {
		PluginParam pluginParam = new PluginParam(param.getBaseDir(), param.getProject(), param.getPluginType(),
				param.getId(), executeId, agentInfos);
		setPluginParamInfo(pluginParam, param);
		return pluginParam;
	}

	/** Agent创建Plugin的时候不设置pluginId */
	public static PluginParam createAgentPluginParam(PluginType type, long id, long executeId) {
		return new PluginParam("DtsAgent", type, id, executeId, null);
	}

	/**
	 * Copies only pluginId and maxSaveHistory, and the history flag is not carried over, so every
	 * factory result starts with history false.
	 */
	private static void setPluginParamInfo(PluginParam newPluginParam, PluginParam param) {
		newPluginParam.setPluginId(param.getPluginId());
		newPluginParam.setMaxSaveHistory(param.getMaxSaveHistory());
	}

	public void setHistory(boolean history) {
		this.history = history;
	}

	public boolean isHistory() {
		return history;
	}
}
