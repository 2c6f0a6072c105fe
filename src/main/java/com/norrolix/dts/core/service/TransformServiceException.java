package com.norrolix.dts.core.service;

import com.norrolix.common.persistence.dao.DataAccessException;

/**
 * A database access failure of a transform service, carrying the SQL that failed (null when
 * unknown) so that error dialogs and task logs can show it.
 */
public class TransformServiceException extends DataAccessException {
	private static final long serialVersionUID = 4381163045231871930L;

	private String sql;

	public TransformServiceException(String message) {
		super(message);
	}

	public TransformServiceException(Throwable cause) {
		super(cause);
	}

	public TransformServiceException(Throwable cause, String sql) {
		super(cause);
		this.sql = sql;
	}

	public String getSql() {
		return sql;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}
}
