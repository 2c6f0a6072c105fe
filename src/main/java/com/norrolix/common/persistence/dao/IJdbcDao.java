package com.norrolix.common.persistence.dao;

import com.norrolix.common.persistence.jdbc.ResultSetProcessor;
import com.norrolix.common.persistence.model.SQLTable;

/**
 * Queries on the current session of the calling thread (SessionContext).
 */
public interface IJdbcDao {

	SQLTable select(String sql) throws DataAccessException;

	<T> T select(String sql, ResultSetProcessor<T> rsProcessor) throws DataAccessException;
}
