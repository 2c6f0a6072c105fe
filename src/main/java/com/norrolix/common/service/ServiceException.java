package com.norrolix.common.service;

/**
 * Failure of a service operation. Unchecked, so service methods need not declare it; callers
 * that can recover catch it.
 */
public class ServiceException extends RuntimeException {

	private static final long serialVersionUID = -3188456722473035394L;

	public ServiceException(String message) {
		super(message);
	}

	public ServiceException(Throwable cause) {
		super(cause);
	}

	public ServiceException(String message, Throwable cause) {
		super(message, cause);
	}

}
