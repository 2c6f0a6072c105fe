/*
 * Holds a snapshot of the host's CPU, memory, disk and network data plus the OS name, and formats
 * a short summary of the CPU, memory and OS.
 */
package com.norrolix.dts.agent.model;

import com.norrolix.common.util.system.CpuData;
import com.norrolix.common.util.system.DiskData;
import com.norrolix.common.util.system.MemData;
import com.norrolix.common.util.system.NetData;
import com.norrolix.dts.core.model.BaseModel;

import java.math.BigDecimal;

public class SystemInfo extends BaseModel{
	private static final long serialVersionUID = 5049025890787035178L;
	private CpuData cpuData;
	private String os;
	private MemData memData;
	private DiskData diskData;
	private NetData netData;
	
	public CpuData getCpuData() {
		return cpuData;
	}

	public void setCpuData(CpuData cpuData) {
		this.cpuData = cpuData;
	}

	public MemData getMemData() {
		return memData;
	}

	public void setMemData(MemData memData) {
		this.memData = memData;
	}

	public String getOs() {
		return os;
	}

	public void setOs(String os) {
		this.os = os;
	}

	public DiskData getDiskData() {
		return diskData;
	}
	
	public void setDiskData(DiskData diskData) {
		this.diskData = diskData;
	}

	public NetData getNetData() {
		return netData;
	}
	
	public void setNetData(NetData netData) {
		this.netData = netData;
	}

	/**
	 * Returns "" when cpuData is null. Otherwise memData must be set, and disk and network data
	 * are left out. For example, getMemTotal() of 8589934592 is divided by 1024 three times to
	 * give 8.0, rounded half up to two decimals, giving "CPU:<desc> Memory:8.0G OS:<os>".
	 */
	public String toString() {
		if(cpuData == null) {
			return "";
		}
		return new StringBuilder("CPU:").append(cpuData.getCpuDesc()).append(" ")
				.append("Memory:").append(new BigDecimal(memData.getMemTotal() / 1024f / 1024 / 1024).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue()).append("G").append(" ")
				.append("OS:").append(os).toString();
	}
}
