package com.norrolix.dts.core.model.estimate;

import com.norrolix.dts.core.model.BaseModel;

/**
 * One line of the database configuration part of an estimate report: a title, its description
 * and a status. Status 2 marks a problem and 3 a warning; other values are informational.
 */
public class EstimateDbConfigDesc extends BaseModel {

	private static final long serialVersionUID = 6606395262785546171L;

	private int status;

	private String title;

	private String desc;

	public EstimateDbConfigDesc() {
	}

	public EstimateDbConfigDesc(int status, String title, String desc) {
		this.status = status;
		this.title = title;
		this.desc = desc;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
