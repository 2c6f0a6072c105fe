package com.norrolix.dts.core.model.estimate;

/**
 * Receives the statistics an estimate query produces, one at a time. Returning false asks the
 * producer to stop.
 */
@FunctionalInterface
public interface EstimateAddProcessor {

	boolean add(EstimateStatistic statistic);
}
