package com.norrolix.common.util.system;

import java.io.Serializable;

/**
 * The processor of a machine and how busy it was over the last measurement.
 */
public class CpuData implements Serializable {

	private static final long serialVersionUID = -3322904460342985187L;

	private final String cpuDesc;

	private final double cpuUsedPercent;

	public CpuData(String cpuDesc, double cpuUsedPercent) {
		this.cpuDesc = cpuDesc;
		this.cpuUsedPercent = cpuUsedPercent;
	}

	/**
	 * Model name and number of logical processors, e.g. "Intel(R) Xeon(R) CPU E5-2680 x 8".
	 */
	public String getCpuDesc() {
		return cpuDesc;
	}

	/**
	 * Busy time of all processors, 0 to 100.
	 */
	public double getCpuUsedPercent() {
		return cpuUsedPercent;
	}
}
