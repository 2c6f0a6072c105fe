/*
 * Plain holder of one link between a plugin and a schedule, both by numeric id; the empty
 * constructor and setters let it be filled field by field.
 */
package com.norrolix.dts.rcp.model;

/**
 * Says that the plugin transformId runs on the schedule scheduleId.
 */
public class TransformScheduleMapping {

	private long transformId;

	/**
	 * Schedule keeps its id as decimal text; here it is held as a long.
	 */
	private long scheduleId;

	public TransformScheduleMapping() {
	}

	public TransformScheduleMapping(long transformId, long scheduleId) {
		this.transformId = transformId;
		this.scheduleId = scheduleId;
	}

	public long getTransformId() {
		return transformId;
	}

	public void setTransformId(long transformId) {
		this.transformId = transformId;
	}

	public long getScheduleId() {
		return scheduleId;
	}

	public void setScheduleId(long scheduleId) {
		this.scheduleId = scheduleId;
	}
}
