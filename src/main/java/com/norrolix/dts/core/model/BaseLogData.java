package com.norrolix.dts.core.model;

/**
 * Base of every record written through the log and data writers (logs, summaries, compare
 * differences, error data). The two flags are control marks for the writer thread: an end record
 * closes the writer, a force-write record makes it flush at once. Neither kind is written out.
 */
public class BaseLogData extends BaseModel {

	private static final long serialVersionUID = -1926404815390752634L;

	private boolean end;

	private boolean forceWrite;

	public boolean isEnd() {
		return end;
	}

	public void setEnd(boolean end) {
		this.end = end;
	}

	public boolean isForceWrite() {
		return forceWrite;
	}

	public void setForceWrite(boolean forceWrite) {
		this.forceWrite = forceWrite;
	}
}
