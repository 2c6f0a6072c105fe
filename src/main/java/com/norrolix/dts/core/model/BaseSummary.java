/*
 * Counts items per integer status in a map, and answers totals, per-status counts and percentages
 * from it. updateCount adds to a status, setStatusCount overwrites it, and merge adds another
 * summary's counts status by status. The static merge folds one list of summaries into another by
 * key. getKey, getRatio and updateStartTime are fixed stubs here (0, 0.0, no-op) that subclasses
 * can override.
 */
package com.norrolix.dts.core.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BaseSummary extends BaseLogData {

	private static final long serialVersionUID = -2958681156838459901L;

	/**
	 * Status key skipped by getTotal, so an entry stored under it is never counted into the total.
	 */
	public static final int STATUS_TOTAL = -1;
	/**
	 * Key that getTotalSummary looks for when picking the overall summary from an array.
	 */
	public static final int KEY_TOTAL = -2;
	protected Map<Integer, Long> statusCountMap = new HashMap<Integer, Long>();
	private String showKey;
	private DtsTaskExecutorResult result;

	public int getKey() {
		return 0;
	}

	/**
	 * A missing status starts at 0, so calling updateCount(3, 5) twice leaves 10 for status 3.
	 */
	public void updateCount(int status, long count) {
		if (statusCountMap.get(status) == null) {
			statusCountMap.put(status, 0L);
		}
		statusCountMap.put(status, statusCountMap.get(status) + count);
	}

	public long getCount(int status) {
		if (statusCountMap.get(status) == null) {
			return 0;
		}
		return statusCountMap.get(status);
	}

	public long getTotal() {
		long total = 0;
		for (Map.Entry<Integer, Long> entry : statusCountMap.entrySet()) {
			if (entry.getKey() == STATUS_TOTAL) {
				continue;
			}
			total += entry.getValue();
		}
		return total;
	}

	public String getShowKey() {
		return showKey;
	}

	public void setShowKey(String showKey) {
		this.showKey = showKey;
	}

	public void updateStartTime(long time) {

	}

	/**
	 * Percentage of the total, from 0 to 100. For example, counts {1:3, 2:1} give 75.0 for status
	 * 1. A zero total returns 0.0 instead of dividing by zero.
	 */
	public double getStatusSumRatio(int status) {
		return getTotal() == 0 ? 0.0 : getCount(status) * 100.0 / getTotal();
	}

	public void setStatusCount(int key, long count) {
		statusCountMap.put(key, count);
	}

	/**
	 * Returns the first summary whose key is KEY_TOTAL, or null if none has it. The base getKey
	 * returns 0, so only subclasses can match.
	 */
	public static BaseSummary getTotalSummary(BaseSummary[] summarys) {
		for (BaseSummary summary : summarys) {
			if (summary.getKey() == KEY_TOTAL) {
				return summary;
			}
		}
		return null;
	}

	public Double getRatio() {
		return 0.0;
	}

	public DtsTaskExecutorResult getResult() {
		return result;
	}

	public void setResult(DtsTaskExecutorResult result) {
		this.result = result;
	}

	/**
	 * Returns the map's live key set, not a copy.
	 */
	public Set<Integer> getStatuses() {
		return this.statusCountMap.keySet();
	}

	public void merge(BaseSummary other) {

		if (other == null) {
			return;
		}

		Set<Integer> otherStatuses = other.getStatuses();
		Set<Integer> ownStatuses = getStatuses();
		// Union of both key sets, so a status on either side ends up holding the sum. For example,
		// own {1:2} and other {1:3, 2:4} give {1:5, 2:4}.
		Set<Integer> statuses = new HashSet<Integer>();
		statuses.addAll(otherStatuses);
		statuses.addAll(ownStatuses);

		for (Integer status : statuses) {
			this.setStatusCount(status, getCount(status) + other.getCount(status));
		}

	}

	/**
	 * Each element of otherSummarys is cast to BaseSummary. One whose key matches a summary
	 * already in summarys is merged into it. The rest are appended only after the loop, so two of
	 * them with the same key stay separate.
	 */
	public static void merge(List<BaseSummary> summarys, List<BaseLogData> otherSummarys) {

		if (otherSummarys == null) {
			return;
		}

		List<BaseSummary> addSummarys = new ArrayList<BaseSummary>();
		for (BaseLogData otherSummary : otherSummarys) {
			boolean exist = false;
			for (BaseSummary summary : summarys) {
				if (((BaseSummary) otherSummary).getKey() == summary.getKey()) {
					summary.merge((BaseSummary) otherSummary);
					exist = true;
					break;
				}
			}
			if (exist == false) {
				addSummarys.add((BaseSummary) otherSummary);
			}
		}
		summarys.addAll(addSummarys);
	}

}
