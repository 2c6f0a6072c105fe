package com.norrolix.dts.rcp.model;

import java.util.List;

/**
 * A job of a project: the plugins it runs and the schedules it runs them on. dts.xml keeps only
 * the ids of both.
 */
public class Job extends BaseModel {

	private boolean enable = true;

	private String description;

	private long projectId;

	private String projectName;

	private List<Plugin> transforms;

	private List<Schedule> schedules;

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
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
	 * Plugins of every type, not only transforms.
	 */
	public List<Plugin> getTransforms() {
		return transforms;
	}

	public void setTransforms(List<Plugin> transforms) {
		this.transforms = transforms;
	}

	public List<Schedule> getSchedules() {
		return schedules;
	}

	public void setSchedules(List<Schedule> schedules) {
		this.schedules = schedules;
	}
}
