package com.norrolix.common.task;

import java.util.EventObject;

/**
 * Event sent to task listeners. The message is the warning of an ended task, the cause of a
 * cancel or the progress text of an update; the exception is set only for a failure.
 */
public class TaskEvent extends EventObject {

	private static final long serialVersionUID = 6375052717716254137L;

	private final String message;

	private final Throwable exception;

	public TaskEvent(ITask task) {
		this(task, null, null);
	}

	public TaskEvent(ITask task, String message) {
		this(task, message, null);
	}

	public TaskEvent(ITask task, Throwable exception) {
		this(task, exception == null ? null : exception.getMessage(), exception);
	}

	public TaskEvent(ITask task, String message, Throwable exception) {
		super(task);
		this.message = message;
		this.exception = exception;
	}

	public ITask getTask() {
		return (ITask) getSource();
	}

	public String getMessage() {
		return message;
	}

	public Throwable getException() {
		return exception;
	}
}
