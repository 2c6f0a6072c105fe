/*
 * Holds one log entry with its type, message, optional warning, throwable and failing SQL, and
 * stamps it with its creation time. Non-DATA entries are rendered as a header line (type show
 * name, timestamp, "> ", message), followed by optional extra lines. The static helpers read such
 * rendered lines back, matching a line's start against each type's show name and treating the
 * first "> " as the end of the header.
 */
package com.norrolix.dts.core.log;

import com.norrolix.common.util.DateUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.agent.model.DtsAgentInfo;
import com.norrolix.dts.core.model.BaseLogData;
import com.norrolix.dts.core.model.DtsLogType;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

/**
 * log data
 */
public class DtsLog extends BaseLogData {

	private static final long serialVersionUID = -1938479305674858958L;
	private DtsLogType type;
	private Throwable cause;
	private long logTime;
	private String msg;
	private String warn;
	private String errorSql;
	public static final String ENCODING = "utf-8";
	/**
	 * Separates the header from the message, and the parsing helpers search for its first
	 * occurrence.
	 */
	public static final String LOG_TIP = "> ";
	public DtsAgentInfo agentInfo;

	public DtsLog(DtsLogType type, String msg, Throwable cause, String warn, String errorSql) {
		this.type = type;
		this.msg = msg;
		this.cause = cause;
		this.warn = warn;
		this.errorSql = errorSql;
		// The timestamp is taken when the entry is built, not when it is rendered or written.
		this.logTime = System.currentTimeMillis();
	}

	public DtsLogType getType() {
		return type;
	}

	public void setType(DtsLogType type) {
		this.type = type;
	}

	public String getMsg() {
		return msg;
	}

	/**
	 * The warning, the stack trace and the SQL each appear only when present, each ending with a
	 * line separator. The SQL gets its own ERR_SQL header with the same timestamp, so isErrorType
	 * and isErrorSqlType recognise that line.
	 */
	private String formatLog(DtsLogType type) {
		StringBuffer str = new StringBuffer();
		str.append(type.getShowName()).append(formatTime(logTime)).append(LOG_TIP).append(msg);

		str.append(StringUtil.LINE_SEPARATOR);

		if (StringUtil.isNotEmpty(warn)) {
			str.append(warn);
			str.append(StringUtil.LINE_SEPARATOR);
		}

		if (cause != null) {
			str.append(getStackTrace(cause));
			str.append(StringUtil.LINE_SEPARATOR);
		}

		if (StringUtil.isNotEmpty(errorSql)) {
			str.append(DtsLogType.ERR_SQL.getShowName()).append(formatTime(logTime))
					.append(LOG_TIP).append(errorSql);
			str.append(StringUtil.LINE_SEPARATOR);
		}

		return str.toString();
	}

	private static String formatTime(long time) {
		return DateUtil.getDate(new Date(time), "yyyy-MM-dd HH:mm:ss.SSS");
	}

	/**
	 * A line counts as an error if it begins with either the ERROR or the ERR_SQL show name.
	 */
	public static boolean isErrorType(String line) {
		if (line.startsWith(DtsLogType.ERROR.getShowName())
				|| line.startsWith(DtsLogType.ERR_SQL.getShowName())) {
			return true;
		}
		return false;
	}

	public static boolean isErrorSqlType(String line) {
		return line.startsWith(DtsLogType.ERR_SQL.getShowName());
	}

	/**
	 * If the line starts with any type's show name, this returns the index just past the first ">
	 * ", where the message text begins. Otherwise it returns -1.
	 */
	public static int getLogMsgBegin(String line) {
		for (DtsLogType logType : DtsLogType.values()) {
			if (line.startsWith(logType.getShowName())) {
				return line.indexOf(LOG_TIP) + LOG_TIP.length();
			}
		}
		return -1;
	}

	/**
	 * Types are tried in enum order, so the first show name that prefixes the line wins. An
	 * unrecognised line gives null.
	 */
	public static DtsLogType getLogType(String line) {
		for (DtsLogType logType : DtsLogType.values()) {
			if (line.startsWith(logType.getShowName())) {
				return logType;
			}
		}
		return null;
	}

	/**
	 * Takes the text between the show name and the first "> ", trims it and parses it with the
	 * same pattern formatTime writes. A parse failure or an unrecognised line yields 0.
	 */
	public static long getLogTime(String line) {
		for (DtsLogType logType : DtsLogType.values()) {
			if (line.startsWith(logType.getShowName())) {
				String time = line.substring(logType.getShowName().length(), line.indexOf(LOG_TIP))
						.trim();
				try {
					return DateUtil.parse(time, "yyyy-MM-dd HH:mm:ss.SSS").getTime();
				} catch (Throwable e) {
					return 0;
				}
			}
		}
		return 0;
	}

	private String getStackTrace(Throwable t) {
		if (t == null) {
			return "";
		}
		StringWriter out = new StringWriter(256);
		t.printStackTrace(new PrintWriter(out));
		return out.toString();
	}

	/**
	 * DATA entries render as their bare message with no header, so they do not match the line
	 * parsers. Every other type goes through formatLog.
	 */
	@Override
	public String toString() {
		switch (type) {
			case DATA:
				return msg;
			default:
				return formatLog(type);
		}

	}

}
