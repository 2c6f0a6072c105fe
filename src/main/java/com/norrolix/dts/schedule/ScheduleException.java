package com.norrolix.dts.schedule;

/**
 * Thrown by the schedule engine when it is asked to do something its state does not allow, such
 * as starting twice. Unchecked, as engine callers do not declare it.
 */
public class ScheduleException extends RuntimeException {

	private static final long serialVersionUID = -4484178069734432617L;

	public ScheduleException(String message) {
		super(message);
	}

	public ScheduleException(String message, Throwable cause) {
		super(message, cause);
	}
}
