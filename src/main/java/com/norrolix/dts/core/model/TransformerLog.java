package com.norrolix.dts.core.model;

/**
 * One message of a schedule run log, with its type (a DtsLogType ordinal).
 */
public class TransformerLog {

	private String log;

	private int type;

	public TransformerLog(String log, int type) {
		this.log = log;
		this.type = type;
	}

	public String getLog() {
		return log;
	}

	public int getType() {
		return type;
	}

	@Override
	public String toString() {
		return log;
	}
}
