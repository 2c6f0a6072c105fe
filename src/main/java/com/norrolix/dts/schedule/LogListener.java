package com.norrolix.dts.schedule;

import com.norrolix.dts.core.model.TransformerLog;

/**
 * Told about every entry ScheduleLogManager records.
 */
public interface LogListener {

	void addLog(TransformerLog log);
}
