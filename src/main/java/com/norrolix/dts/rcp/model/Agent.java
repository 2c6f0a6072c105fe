package com.norrolix.dts.rcp.model;

import com.norrolix.dts.agent.model.DtsAgentInfo;

/**
 * An agent a project runs plugins on. The key is plain here; dts.xml keeps it encrypted.
 */
public class Agent extends BaseModel {

	private String host;

	private int port;

	private String key;

	private String description;

	private long projectId;

	private String projectName;

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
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

	/**
	 * The address the agent client connects to, built anew on each call from host, port and key.
	 */
	public DtsAgentInfo getAgentInfo() {
		return new DtsAgentInfo(host, port, key);
	}
}
