package com.norrolix.manager.dao.impl;

import com.norrolix.common.persistence.dao.DataAccessException;
import com.norrolix.common.persistence.jdbc.JdbcSupport;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;

/**
 * Base of the DAOs reading the object catalog (SYSOBJECTS) of the current session's database.
 */
abstract class BaseManagerDao extends JdbcSupport {

	/**
	 * Schemas of the system itself.
	 */
	protected static final String SYSTEM_SCHEMAS = "'SYS','SYSSSO','SYSAUDITOR','CTISYS','SYSJOB'";

	/**
	 * Points the calling thread at the connection of SessionContext's current session.
	 */
	protected void useCurrentSession() {
		Session session = SessionContext.getCurrentSession();
		if (session == null) {
			throw new DataAccessException("No current session is set for this thread.");
		}
		setConnection(session.getConnection());
	}
}
