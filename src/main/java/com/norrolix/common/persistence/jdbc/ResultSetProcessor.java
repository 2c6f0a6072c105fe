package com.norrolix.common.persistence.jdbc;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Turns the result set of a select into a value. The result set is positioned before the first
 * row and is closed by the caller afterwards.
 */
public interface ResultSetProcessor<T> {

	T process(ResultSet rs) throws SQLException;
}
