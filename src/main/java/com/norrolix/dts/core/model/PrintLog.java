/*
 * Keeps a bounded log as two parallel lists: one holds each message text and the other holds its
 * DtsLogType at the same index. Both add overloads and clear keep the two lists the same length.
 * toString joins the texts unchanged, getColorMap reports where ERROR and WARN entries fall inside
 * that joined text, and getDtsLogs turns each entry into a DtsLog with its line ending trimmed.
 */
package com.norrolix.dts.core.model;

import com.norrolix.dts.core.log.DtsLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PrintLog extends BaseModel {
	private static final long serialVersionUID = 1549566498685945458L;
	/**
	 * Index i of logs pairs with index i of types, so every add or removal touches both lists
	 * together.
	 */
	private List<String> logs = new ArrayList<String>();
	private List<DtsLogType> types = new ArrayList<DtsLogType>();
	private String id;
	private long executeId;
	/**
	 * Cap on stored entries; when a new entry would pass it, the oldest entries are evicted first.
	 */
	private int maxCount = 1000;

	public PrintLog() {
	}

	public PrintLog(int maxCount) {
		this.maxCount = maxCount;
	}

	@Override
	public String toString() {
		List<String> tmpLogs = new ArrayList<String>();
		tmpLogs.addAll(logs);
		StringBuffer str = new StringBuffer();
		for (String log : tmpLogs) {
			str.append(log);
		}
		return str.toString();
	}

	/**
	 * Maps each ERROR or WARN entry's start offset in the toString text to its length; e.g. "ab"
	 * of another type followed by "cde" as ERROR gives {2=3}.
	 */
	public Map<Integer, Integer> getColorMap() {
		List<String> tmpLogs = new ArrayList<String>();
		List<DtsLogType> tmpTypes = new ArrayList<DtsLogType>();
		tmpLogs.addAll(logs);
		tmpTypes.addAll(types);
		Map<Integer, Integer> map = new HashMap<Integer, Integer>();
		int start = 0;
		int logLen = 0;
		for (int i = 0; i < tmpLogs.size(); i++) {
			logLen = tmpLogs.get(i).length();
			if (tmpTypes.get(i) == DtsLogType.ERROR
					|| tmpTypes.get(i) == DtsLogType.WARN) {
				map.put(start, logLen);
			}
			start = start + logLen;
		}

		return map;
	}

	public void add(DtsLogType type, String log) {
		// When full, the oldest entry is dropped before appending, so with maxCount 1000 the
		// 1001st add leaves 1000 entries.
		if (logs.size() + 1 > maxCount) {
			logs.remove(0);
			types.remove(0);
		}
		logs.add(log);
		types.add(type);
	}

	public void add(PrintLog log) {
		// Removes as many oldest entries as the incoming log holds, stopping early if this log
		// empties; e.g. with maxCount 5, 4 held and 3 added, 3 are removed and 4 remain.
		if (logs.size() + log.getLogCount() > maxCount) {
			for (int i = 0; i < log.getLogCount() && !logs.isEmpty(); i++) {
				logs.remove(0);
				types.remove(0);
			}
		}
		logs.addAll(log.getLogs());
		types.addAll(log.getTypes());
	}

	public void clear() {
		logs.clear();
		types.clear();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public long getExecuteId() {
		return executeId;
	}

	public void setExecuteId(long executeId) {
		this.executeId = executeId;
	}

	public int getLogCount() {
		return logs.size();
	}

	public List<String> getLogs() {
		return logs;
	}

	public List<DtsLogType> getTypes() {
		return types;
	}

	public List<DtsLog> getDtsLogs() {
		List<DtsLog> dtsLogs = new ArrayList<DtsLog>();
		if (logs.size() == 0) {
			return dtsLogs;
		}
		for (int i = 0; i < logs.size(); i++) {
			String log = logs.get(i);
			// A trailing "\r\n" is cut first, then one more "\r" or "\n" if still present, so
			// "a\n\r\n" becomes "a".
			if (log.endsWith("\r\n")) {
				log = log.substring(0, log.length() - 2);
			}
			if (log.endsWith("\r") || log.endsWith("\n")) {
				log = log.substring(0, log.length() - 1);
			}
			dtsLogs.add(new DtsLog(types.get(i), log, null, null, null));
		}
		return dtsLogs;
	}
}
