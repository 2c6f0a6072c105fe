package com.norrolix.common.util;

import com.norrolix.common.cutil.CMiscUtil;
import com.norrolix.common.log.Log;
import com.norrolix.common.log.LogFactory;
import com.norrolix.common.persistence.session.Session;

/**
 * Quiet closing, sleeping and guarded execution.
 */
public class MiscUtil extends CMiscUtil {

	private static final Log log = LogFactory.getLog(MiscUtil.class);

	protected MiscUtil() {
	}

	/**
	 * Closes the resource and ignores a null argument and any failure, so it can be called in
	 * finally blocks.
	 */
	public static void close(AutoCloseable closeable) {
		if (closeable == null) {
			return;
		}
		try {
			closeable.close();
		} catch (Throwable t) {
			log.debug("close fail!", t);
		}
	}

	/**
	 * Closes the session's connection, ignoring a null argument and any failure.
	 */
	public static void close(Session session) {
		if (session == null) {
			return;
		}
		try {
			session.close();
		} catch (Throwable t) {
			log.debug("close fail!", t);
		}
	}

	/**
	 * Sleeps the current thread. An interrupt ends the sleep early and keeps the thread's
	 * interrupted status set.
	 */
	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Runs the work in the calling thread; whatever it throws is logged, not passed on.
	 */
	public static void execute(ThrowableExecute execute) {
		if (execute == null) {
			return;
		}
		try {
			execute.execute();
		} catch (Throwable t) {
			log.error(t.getMessage(), t);
		}
	}
}
