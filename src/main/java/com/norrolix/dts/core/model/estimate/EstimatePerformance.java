/*
 * Holds the performance trend of one database instance: four date-keyed series for maximum and
 * average TPS and QPS, plus single peak TPS and QPS values. The set*Value methods fill each series
 * one point at a time, in insertion order. hasChart reports whether any series has a point, which
 * is what EstimateDbConfigParam.hasPerformanceSummary checks.
 */
package com.norrolix.dts.core.model.estimate;

import com.norrolix.dts.core.model.BaseModel;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * @desc 数据库性能情况参数  包括 ：  TpsAvg,TpsMax,QpsAvg,QpsMax
 */

public class EstimatePerformance extends BaseModel {

	private static final long serialVersionUID = 2549657917213700590L;
	
	//实例名
	private String instanceName;
	
	//Tps最大值
	private Map<Date, Double> tpsMaxMap;
	
	//Tps平均值
	private Map<Date, Double> tpsAvgMap;
	
	//Qps最大值
	private Map<Date, Double> qpsMaxMap;
	
	//Qps平均值
	private Map<Date, Double> qpsAvgMap;
	
	//最大Tps
	private double maxTps;
	
	//最大Qps
	private double maxQps;
	
	/**
	 * All four series maps are created here so that hasChart and the getters never see null.
	 * maxTps and maxQps start at 0.0.
	 */
	public EstimatePerformance() {
		tpsMaxMap = new LinkedHashMap<Date, Double>();
		tpsAvgMap = new LinkedHashMap<Date, Double>();
		qpsMaxMap = new LinkedHashMap<Date, Double>();
		qpsAvgMap = new LinkedHashMap<Date, Double>();
	}
	
	
	public String getInstanceName() {
		return instanceName;
	}


	public void setInstanceName(String instanceName) {
		this.instanceName = instanceName;
	}


	public Map<Date, Double> getTpsMaxMap() {
		return tpsMaxMap;
	}

	/**
	 * Putting a value for a date already present replaces that value but keeps the date's original
	 * position in iteration order. The same holds for the other three series setters.
	 */
	public void setTpsMaxValue(Date date,Double tpsMaxValue) {
		this.tpsMaxMap.put(date,tpsMaxValue);
	}

	public Map<Date, Double> getTpsAvgMap() {
		return tpsAvgMap;
	}

	public void setTpsAvgValue(Date date,Double tpsAvgValue) {
		this.tpsAvgMap.put(date,tpsAvgValue);
	}

	public Map<Date, Double> getQpsMaxMap() {
		return qpsMaxMap;
	}

	public Map<Date, Double> getQpsAvgMap() {
		return qpsAvgMap;
	}

	public void setQpsMaxValue(Date date,Double qpsMaxValue) {
		this.qpsMaxMap.put(date,qpsMaxValue);
	}

	public void setQpsAvgValue(Date date,Double qpsAvgValue) {
		this.qpsAvgMap.put(date,qpsAvgValue);
	}


	public double getMaxTps() {
		return maxTps;
	}


	public void setMaxTps(double maxTps) {
		this.maxTps = maxTps;
	}


	public double getMaxQps() {
		return maxQps;
	}


	public void setMaxQps(double maxQps) {
		this.maxQps = maxQps;
	}
	
	/**
	 * Only the four series are checked. An instance that has just maxTps or maxQps set still
	 * returns false.
	 */
	public boolean hasChart() {
		return (tpsAvgMap.size() > 0 
				|| tpsMaxMap.size() > 0
				|| qpsAvgMap.size() > 0
				|| qpsMaxMap.size() > 0);
	}
}
