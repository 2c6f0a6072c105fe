package com.norrolix.common.persistence.dao;

/**
 * Unchecked failure of a data access, usually wrapping the SQLException of the driver as its
 * cause.
 */
public class DataAccessException extends RuntimeException {

	private static final long serialVersionUID = -1706393874561734785L;

	public DataAccessException(String message) {
		super(message);
	}

	public DataAccessException(Throwable cause) {
		super(cause == null ? null : cause.getMessage(), cause);
	}

	public DataAccessException(String message, Throwable cause) {
		super(message, cause);
	}
}
