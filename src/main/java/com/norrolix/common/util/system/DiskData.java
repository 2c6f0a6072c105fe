package com.norrolix.common.util.system;

import java.io.Serializable;

/**
 * Disk throughput of a machine over the last measurement, summed over its disks.
 */
public class DiskData implements Serializable {

	private static final long serialVersionUID = 1650346716287373869L;

	private final Double totalReadSpeed;

	private final Double totalWriteSpeed;

	public DiskData(Double totalReadSpeed, Double totalWriteSpeed) {
		this.totalReadSpeed = totalReadSpeed;
		this.totalWriteSpeed = totalWriteSpeed;
	}

	/**
	 * Bytes read per second.
	 */
	public Double getTotalReadSpeed() {
		return totalReadSpeed;
	}

	/**
	 * Bytes written per second.
	 */
	public Double getTotalWriteSpeed() {
		return totalWriteSpeed;
	}
}
