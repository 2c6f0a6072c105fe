/*
 * Collects schedule log entries in a synchronized list and forwards each new entry to the
 * registered listeners as it is added.
 */
package com.norrolix.dts.schedule;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.model.TransformerLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ScheduleLogManager {
	
	private List<TransformerLog> logList = Collections.synchronizedList(new ArrayList<TransformerLog>());
	
	private List<LogListener> logListeners = new ArrayList<LogListener>();
	
	public void addLog(String log, int type) {
		// Empty messages are dropped without being stored or sent to listeners.
		if(StringUtil.isEmpty(log)) {
			return;
		}
		
		TransformerLog scheduleLog = new TransformerLog(log, type);
		logList.add(scheduleLog);
		for(LogListener listener : logListeners) {
			listener.addLog(scheduleLog);
		}
	}
	
	public List<TransformerLog> getLogs() {
		// Returns the live shared list, so callers see later additions and clears; clear() does
		// not notify listeners.
		return this.logList;
	}

	public void clear() {
		this.logList.clear();
	}

	public void addLogListener(LogListener listener) {
		this.logListeners.add(listener);
	}

	public void removeLogListener(LogListener listener) {
		this.logListeners.remove(listener);
	}

}
