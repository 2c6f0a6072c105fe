/*
 * A schedule model with an int type and start date, end date, repeat interval and comments held as
 * strings. mappingDestObject and copyPropertyTo both carry every field across. clear nulls the
 * strings, so isFilled reports the schedule as not loaded until a start date or repeat interval is
 * set again.
 */
package com.norrolix.dts.core.model;

public class Schedule extends TransformObject {
	private static final long serialVersionUID = -8453629700813210316L;

	/**
	 * Values for scheduleType; an unset field is 0, which equals REPEAT_TYPE.
	 */
	public final static int	REPEAT_TYPE	= 0;
	public final static int	OTHER_TYPE	= 1;

	private int scheduleType;
	private String startDate;
	private String endDate;
	private String repeatInterval;
	private String comments;

	public int getScheduleType() {
		return scheduleType;
	}

	public void setScheduleType(int scheduleType) {
		this.scheduleType = scheduleType;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getRepeatInterval() {
		return repeatInterval;
	}

	public void setRepeatInterval(String repeatInterval) {
		this.repeatInterval = repeatInterval;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	@Override
	public TransformObject mappingDestObject() {
		// Builds the destination directly, copying the name and every schedule field rather than
		// only the name.
		Schedule schedule = new Schedule();
		schedule.setName(this.name);
		schedule.setScheduleType(scheduleType);
		schedule.setComments(comments);
		schedule.setStartDate(startDate);
		schedule.setEndDate(endDate);
		schedule.setRepeatInterval(repeatInterval);
		return schedule;
	}

	@Override
	public void clear() {
		super.clear();
		// Only the string fields are reset; scheduleType keeps its value after clear.
		setComments(null);
		setStartDate(null);
		setEndDate(null);
		setRepeatInterval(null);
	}

	@Override
	public boolean isFilled() {
		// startDate或repeatInterval都为null时，说明未加载
		return !(startDate == null && repeatInterval == null);
	}

	@Override
	public int getType() {
		return ItemType.SCHEDULE;
	}

	@Override
	protected TransformObject create() {
		return new Schedule();
	}

	@Override
	public void copyPropertyTo(TransformObject to) {
		super.copyPropertyTo(to);
		Schedule schedule = (Schedule) to;
		schedule.setScheduleType(this.scheduleType);
		schedule.setStartDate(startDate);
		schedule.setEndDate(endDate);
		schedule.setRepeatInterval(repeatInterval);
		schedule.setComments(comments);
	}
}
