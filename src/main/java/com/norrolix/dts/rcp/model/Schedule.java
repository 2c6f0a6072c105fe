package com.norrolix.dts.rcp.model;

import com.norrolix.common.util.DateUtil;
import com.norrolix.manager.model.Timer;

/**
 * A timer of a project. The id is a decimal number in text form (a creation time in
 * milliseconds), since mappings refer to it as a number.
 */
public class Schedule extends Timer implements Cloneable {

	private static final long serialVersionUID = 4387209614655412306L;

	private String id;

	private String createDate;

	private long projectId;

	/**
	 * A new schedule with the settings of the timer, a new id and the current time as its create
	 * date.
	 */
	public static Schedule createFrom(Timer timer) {
		Schedule schedule = new Schedule();
		schedule.setId(String.valueOf(System.currentTimeMillis()));
		schedule.setCreateDate(DateUtil.getDateTime());
		schedule.setName(timer.getName());
		schedule.setDescription(timer.getDescription());
		schedule.setEnable(timer.isEnable());
		schedule.setType(timer.getType());
		schedule.setFreqenceInterval(timer.getFreqenceInterval());
		schedule.setFreqenceSubInterval(timer.getFreqenceSubInterval());
		schedule.setFreqenceMinuteInterval(timer.getFreqenceMinuteInterval());
		schedule.setStartTime(timer.getStartTime());
		schedule.setEndTime(timer.getEndTime());
		schedule.setDuringStartDate(timer.getDuringStartDate());
		schedule.setDuringEndDate(timer.getDuringEndDate());
		return schedule;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public long getProjectId() {
		return projectId;
	}

	public void setProjectId(long projectId) {
		this.projectId = projectId;
	}

	/**
	 * A copy with the same id. The schedule engine splits a weekly schedule into such copies, one
	 * per weekday, and finds the plugins and the task of the original through them.
	 */
	@Override
	public Schedule clone() {
		try {
			return (Schedule) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Schedules are the same when their ids are, so copies and schedules read again from dts.xml
	 * match the ones already held.
	 */
	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof Schedule)) {
			return false;
		}
		String otherId = ((Schedule) obj).id;
		return id == null ? otherId == null : id.equals(otherId);
	}
}
