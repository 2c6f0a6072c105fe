/*
 * Caches Log objects by logger name, so repeated requests for one class or name share a single
 * instance.
 */
package com.norrolix.common.log;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Hands out one Log per name.
 */
public class LogFactory {

	private static final ConcurrentMap<String, Log> LOGS = new ConcurrentHashMap<String, Log>();

	private LogFactory() {
	}

	public static Log getLog(Class<?> cls) {
		return getLog(cls.getName());
	}

	public static Log getLog(String name) {
		// computeIfAbsent creates the Log only on a name's first request, even with concurrent
		// callers.
		return LOGS.computeIfAbsent(name, Log::new);
	}
}
