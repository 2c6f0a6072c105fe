package com.norrolix.manager.model;

import java.io.Serializable;

/**
 * When something runs. type: 1 once, 2 every freqenceInterval days, 3 every freqenceInterval
 * weeks on the days whose bits are set in freqenceSubInterval (bit 0 is day 1), 4 every
 * freqenceInterval months on day freqenceSubInterval, 5 to 8 every freqenceInterval months on
 * weekday freqenceSubInterval of the first to fourth week, 9 the same in the last week.
 * <p>
 * Within a day it runs at startTime, or from startTime to endTime every freqenceMinuteInterval
 * minutes when that is not 0 (times as HH:mm:ss). It runs between duringStartDate and
 * duringEndDate; an empty end date leaves the range open.
 */
public class Timer implements Serializable {

	private static final long serialVersionUID = -5062319783217264807L;

	private String name;
	private String description;
	private boolean enable = true;
	private int type;
	private int freqenceInterval;
	private int freqenceSubInterval;
	private int freqenceMinuteInterval;
	private String startTime;
	private String endTime;
	private String duringStartDate;
	private String duringEndDate;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getFreqenceInterval() {
		return freqenceInterval;
	}

	public void setFreqenceInterval(int freqenceInterval) {
		this.freqenceInterval = freqenceInterval;
	}

	public int getFreqenceSubInterval() {
		return freqenceSubInterval;
	}

	public void setFreqenceSubInterval(int freqenceSubInterval) {
		this.freqenceSubInterval = freqenceSubInterval;
	}

	public int getFreqenceMinuteInterval() {
		return freqenceMinuteInterval;
	}

	public void setFreqenceMinuteInterval(int freqenceMinuteInterval) {
		this.freqenceMinuteInterval = freqenceMinuteInterval;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getDuringStartDate() {
		return duringStartDate;
	}

	public void setDuringStartDate(String duringStartDate) {
		this.duringStartDate = duringStartDate;
	}

	public String getDuringEndDate() {
		return duringEndDate;
	}

	public void setDuringEndDate(String duringEndDate) {
		this.duringEndDate = duringEndDate;
	}
}
