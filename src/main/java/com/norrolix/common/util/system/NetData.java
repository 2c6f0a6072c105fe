package com.norrolix.common.util.system;

import java.io.Serializable;

/**
 * Network throughput of a machine over the last measurement, summed over its interfaces
 * except loopback.
 */
public class NetData implements Serializable {

	private static final long serialVersionUID = -2212447400932385744L;

	private final Double totalIspeed;

	private final Double totalOspeed;

	public NetData(Double totalIspeed, Double totalOspeed) {
		this.totalIspeed = totalIspeed;
		this.totalOspeed = totalOspeed;
	}

	/**
	 * Bytes received per second.
	 */
	public Double getTotalIspeed() {
		return totalIspeed;
	}

	/**
	 * Bytes sent per second.
	 */
	public Double getTotalOspeed() {
		return totalOspeed;
	}
}
