package com.norrolix.common.log;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A named logger. Messages go to java.util.logging, so the JDK logging configuration decides
 * where they end up: debug is FINE, info INFO, warn WARNING and error SEVERE.
 */
public class Log {

	private final Logger logger;

	Log(String name) {
		this.logger = Logger.getLogger(name);
	}

	public void debug(Object message) {
		log(Level.FINE, message, null);
	}

	public void debug(Object message, Throwable t) {
		log(Level.FINE, message, t);
	}

	public void info(Object message) {
		log(Level.INFO, message, null);
	}

	public void info(Object message, Throwable t) {
		log(Level.INFO, message, t);
	}

	public void warn(Object message, Throwable t) {
		log(Level.WARNING, message, t);
	}

	public void error(Object message) {
		log(Level.SEVERE, message, null);
	}

	public void error(Object message, Throwable t) {
		log(Level.SEVERE, message, t);
	}

	private void log(Level level, Object message, Throwable t) {
		if (!logger.isLoggable(level)) {
			return;
		}
		String text = String.valueOf(message);
		if (t == null) {
			logger.log(level, text);
		} else {
			logger.log(level, text, t);
		}
	}
}
