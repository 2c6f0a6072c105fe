/*
 * Stand-in for the DM fast loader binding (packages com.norrolix.floader, the native library
 * behind core/fldr/JniFldr and Dm7FastLoader). The loader is the database maker's native code
 * and can't be had, so this stand-in loads nothing: allocInstance and initializeInstance fail
 * and getErrorMsg says the fast loader is not available. Callers then report that error; jobs
 * that don't ask for the fast loader, or ask for the Java one, load through JDBC as before.
 */
package com.norrolix.floader;

import java.util.HashMap;
import java.util.Map;

/**
 * A fast loader instance: attributes by number, a control text, batches sent by DataConvertor.
 * Here no instance can be allocated.
 */
public class Instance {

	static final String NOT_AVAILABLE = "The DM fast loader (native library) is not available; load without the fast loader or with the Java loader";

	/** Attribute 13: rows committed when the load finished. */
	static final int ATTR_COMMITTED_ROWS = 13;

	/** Attribute 16: rows rejected as errors. */
	static final int ATTR_ERROR_ROWS = 16;

	private final Map<Integer, String> attributes = new HashMap<Integer, String>();

	private long sendRows;

	/**
	 * Always false: there is no native loader to allocate an instance in.
	 */
	public boolean allocInstance() {
		return false;
	}

	/**
	 * Keeps the attribute; nothing is loaded with it.
	 */
	public void setAttribute(int attribute, String value) {
		attributes.put(attribute, value);
	}

	/**
	 * An attribute set before, "0" for the committed and error row counts when unset, else null.
	 */
	public String getAttribute(int attribute) {
		String value = attributes.get(attribute);
		if (value == null && (attribute == ATTR_COMMITTED_ROWS || attribute == ATTR_ERROR_ROWS)) {
			return "0";
		}
		return value;
	}

	/**
	 * Always false: the loader is not available.
	 */
	public boolean initializeInstance(String userName, String password, String server, String tableName) {
		return false;
	}

	/**
	 * -1: no control text can be used.
	 */
	public long setControl(String control) {
		return -1;
	}

	public long getSendRows() {
		return sendRows;
	}

	/**
	 * -1: nothing can be committed.
	 */
	public long batch() {
		return -1;
	}

	/**
	 * -1: nothing was loaded.
	 */
	public long finish() {
		return -1;
	}

	public void unitialize() {
		attributes.clear();
	}

	public void free() {
		attributes.clear();
		sendRows = 0;
	}

	public String getErrorMsg() {
		return NOT_AVAILABLE;
	}
}
