package com.norrolix.common.persistence.session;

/**
 * The session that the DAOs of the calling thread work on. Set it before using a DAO.
 */
public final class SessionContext {

	private static final ThreadLocal<Session> currentSession = new ThreadLocal<Session>();

	private SessionContext() {
	}

	public static void setCurrentSession(Session session) {
		currentSession.set(session);
	}

	public static Session getCurrentSession() {
		return currentSession.get();
	}
}
