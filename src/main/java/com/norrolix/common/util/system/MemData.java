package com.norrolix.common.util.system;

import java.io.Serializable;

/**
 * The physical memory of a machine.
 */
public class MemData implements Serializable {

	private static final long serialVersionUID = 6083170873530596866L;

	private final long memTotal;

	private final long memUsed;

	public MemData(long memTotal, long memUsed) {
		this.memTotal = memTotal;
		this.memUsed = memUsed;
	}

	/**
	 * Total physical memory in bytes.
	 */
	public long getMemTotal() {
		return memTotal;
	}

	/**
	 * Memory in use, 0 to 100 percent of the total.
	 */
	public double getMemUsedPercent() {
		return memTotal <= 0 ? 0 : memUsed * 100.0 / memTotal;
	}
}
