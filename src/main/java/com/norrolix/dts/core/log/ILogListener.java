package com.norrolix.dts.core.log;

/**
 * Told about each log entry a log writer accepts (data records excepted), on the writer's caller
 * thread.
 */
public interface ILogListener {

	void logInfo(DtsLog log);
}
