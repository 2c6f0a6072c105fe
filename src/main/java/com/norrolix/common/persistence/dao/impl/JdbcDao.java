/*
 * Each select first puts the connection of the calling thread's current session into the
 * per-thread connection slot of JdbcSupport, then runs the inherited select on it.
 * SessionContext.setCurrentSession must be called on the same thread beforehand, or the query
 * fails with a DataAccessException.
 */
package com.norrolix.common.persistence.dao.impl;

import com.norrolix.common.persistence.dao.DataAccessException;
import com.norrolix.common.persistence.dao.IJdbcDao;
import com.norrolix.common.persistence.jdbc.JdbcSupport;
import com.norrolix.common.persistence.jdbc.ResultSetProcessor;
import com.norrolix.common.persistence.model.SQLTable;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;

/**
 * IJdbcDao on the connection of SessionContext's current session.
 */
public class JdbcDao extends JdbcSupport implements IJdbcDao {

	@Override
	public SQLTable select(String sql) throws DataAccessException {
		useCurrentSession();
		return super.select(sql);
	}

	@Override
	public <T> T select(String sql, ResultSetProcessor<T> rsProcessor) throws DataAccessException {
		useCurrentSession();
		return super.select(sql, rsProcessor);
	}

	private void useCurrentSession() {
		Session session = SessionContext.getCurrentSession();
		if (session == null) {
			throw new DataAccessException("No current session is set for this thread.");
		}
		// getConnection connects first when the session is not connected; the connection stays set
		// for this thread after the query and is left open.
		setConnection(session.getConnection());
	}
}
