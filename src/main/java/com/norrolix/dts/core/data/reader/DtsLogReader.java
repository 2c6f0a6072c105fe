/*
 * Scans UTF-8 task log files line by line and turns them into error text, error SQL scripts,
 * analyze-error records, print-log entries, a start time, and summary or database-config values.
 * Message boundaries come from DtsLog.getLogMsgBegin, where -1 marks a continuation line that
 * belongs to the message before it. Lines are classified through DtsLog and TaskLogMsgFormater.
 * Output created by createWriter goes either to a file or to memory, and methods that open streams
 * close them in finally blocks.
 */
package com.norrolix.dts.core.data.reader;

import com.norrolix.common.task.TaskStatus;
import com.norrolix.common.util.FileUtil;
import com.norrolix.common.util.MiscUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.dts.Globals;
import com.norrolix.dts.agent.model.DtsAgentInfo;
import com.norrolix.dts.core.function.ExFunction;
import com.norrolix.dts.core.log.DtsLog;
import com.norrolix.dts.core.log.TaskLogMsgFormater;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.DtsLogType;
import com.norrolix.dts.core.model.ErrorAnalyzeObject;
import com.norrolix.dts.core.model.PluginType;
import com.norrolix.dts.core.model.PrintLog;
import com.norrolix.dts.core.model.estimate.EstimateDbConfigParam;
import com.norrolix.dts.core.report.ReportGenerator;
import com.norrolix.dts.core.transformer.Paths;
import com.norrolix.dts.plugin.support.task.BaseTask;
import com.norrolix.dts.plugin.support.task.BaseTransformTask;
import com.norrolix.dts.plugin.support.task.TaskType;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

public class DtsLogReader {
	/**
	 * Returns an in-memory StringWriter for a null destFile; otherwise it deletes any existing
	 * file first, so output never lands after old content, and then opens a UTF-8 writer.
	 */
	private static Writer createWriter(String destFile) throws Exception {
		Writer out = null;
		if (destFile == null)
			out = new StringWriter();
		else {
			FileUtil.delete(destFile);
			out = new OutputStreamWriter(new FileOutputStream(new File(destFile)), "utf-8");
		}
		return out;
	}

	/**
	 * 读取日志文件中的错误信息
	 * 
	 * @param logPath
	 * @param destFile
	 * @param maxLen
	 * @return
	 * @throws Exception
	 */
	public static String readErrorLog(String logPath, String destFile, int maxLen) throws Exception {
		// Copies each error message together with its continuation lines and skips every other
		// message. Callers that want the text back pass a null destFile, as getLog does. A
		// positive maxLen caps the characters of written lines, separators not counted, and the
		// line that crosses the cap is still written: with maxLen 100 and error lines of 60 and 50
		// characters, both are kept (len 110) before reading stops.
		FileInputStream io = null;
		InputStreamReader reader = null;
		Writer out = null;
		try {
			out = createWriter(destFile);
			io = new FileInputStream(logPath);
			reader = new InputStreamReader(io, "utf-8");
			BufferedReader br = new BufferedReader(reader);
			String line;
			int count = 0;
			boolean isError = false;
			int index;
			int len = 0;
			while ((line = br.readLine()) != null) {
				index = DtsLog.getLogMsgBegin(line);
				// A new message ends the previous one, so the flag is cleared before the type
				// check decides whether this message and its continuation lines are copied.
				if (index != -1)
					isError = false;

				if (DtsLog.isErrorType(line))
					isError = true;

				if (!isError)
					continue;

				out.write(line);
				out.write(StringUtil.LINE_SEPARATOR);

				if (maxLen > 0)
					len += line.length();

				count++;
				// Flushes after every 11 written lines.
				if (count > 10) {
					out.flush();
					count = 0;
				}
				if (maxLen > 0 && len > maxLen)
					break;
			}

			if (count > 0)
				out.flush();

			return out.toString();
		} finally {
			MiscUtil.close(io);
			MiscUtil.close(reader);
			MiscUtil.close(out);
		}
	}

	/**
	 * 读取日志文件中的错误sql
	 * 
	 * @param logPath
	 * @param destFile
	 * @return
	 * @throws Exception
	 */
	public static String readErrorSql(String logPath, String destFile) throws Exception {
		// Rebuilds an SQL script in which each error-SQL message starts a statement and its
		// continuation lines follow after a space. A retry message reopens the writer, which
		// deletes and recreates destFile, so only statements after the last retry remain. For
		// statements "a" then "b;" the result is "a;", a "/" line, "b;" and a line separator.
		FileInputStream io = null;
		InputStreamReader reader = null;
		Writer out = null;
		try {
			out = createWriter(destFile);
			io = new FileInputStream(logPath);
			reader = new InputStreamReader(io, "utf-8");
			BufferedReader br = new BufferedReader(reader);
			String line;
			int count = 0;
			boolean isErrorSql = false;
			boolean firstLine = true;
			// last_endString holds the last written line, statement or continuation, and
			// now_endString the last statement start.
			String last_endString = null;
			String now_endString = null;
			int index;
			while ((line = br.readLine()) != null) {
				index = DtsLog.getLogMsgBegin(line);
				if (index != -1) {
					String msg = line.substring(index);
					if (TaskLogMsgFormater.isRetry(msg)) {
						MiscUtil.close(out);
						out = createWriter(destFile);
						isErrorSql = false;
						firstLine = true;
						last_endString = null;
						now_endString = null;
						count = 0;
						continue;
					} else {
						// Any other message ends the current SQL block.
						isErrorSql = false;
					}
				}

				if (DtsLog.isErrorSqlType(line))
					isErrorSql = true;

				if (!isErrorSql)
					continue;

				if (DtsLog.isErrorSqlType(line)) {
					String sql = line.substring(index);

					if (firstLine) {
						out.write(sql);
						firstLine = false;
						last_endString = sql;
						now_endString = sql;
					} else {
						// Before the next statement starts, a ";" is added if the previous
						// statement or continuation line lacks one. Statements are then separated by a "/"
						// line.
						if (StringUtil.isNotEmpty(last_endString) && !last_endString.endsWith(";")) {
							out.write(";");
						}
						out.write(StringUtil.LINE_SEPARATOR + "/" + StringUtil.LINE_SEPARATOR + sql);
						last_endString = sql;
						now_endString = sql;
					}
				} else {
					// Continuation lines get one leading space and their own line break, and they
					// update last_endString only.
					out.write(" " + line);
					out.write(StringUtil.LINE_SEPARATOR);
					last_endString = line;
				}

				count++;
				if (count > 10) {
					out.flush();
					count = 0;
				}
			}

			// Ends the output with a newline if the last statement already ends in ";", otherwise
			// with ";" and a newline. Nothing is added if no statement was written.
			if (StringUtil.isNotEmpty(last_endString)
					&& (last_endString.endsWith(";") || (StringUtil.isNotEmpty(now_endString) && now_endString.endsWith(";"))))
				out.write(StringUtil.LINE_SEPARATOR);
			else if (StringUtil.isNotEmpty(now_endString) || StringUtil.isNotEmpty(last_endString)) {
				out.write(";" + StringUtil.LINE_SEPARATOR);
			}

			if (count > 0)
				out.flush();

			return out.toString();
		} finally {
			MiscUtil.close(io);
			MiscUtil.close(reader);
			MiscUtil.close(out);
		}
	}

	/**
	 * Passes each analyze error to fun in file order and stops once fun returns false. Only error
	 * messages that parse as a RUNNING ANALYZE_TABLE task count, and continuation lines are
	 * ignored.
	 */
	private static void readErrorAnalyObjects(String logPath, ExFunction<ErrorAnalyzeObject, Boolean> fun) throws Exception {
		FileInputStream io = null;
		InputStreamReader reader = null;

		try {
			io = new FileInputStream(logPath);
			reader = new InputStreamReader(io, "utf-8");
			BufferedReader br = new BufferedReader(reader);
			boolean isError = false;
			String line;
			while ((line = br.readLine()) != null) {
				int logMsgIndex = DtsLog.getLogMsgBegin(line);
				if (logMsgIndex == -1)
					continue;

				isError = DtsLog.isErrorType(line);
				if (!isError)
					continue;

				line = line.substring(logMsgIndex);
				BaseTask task = TaskLogMsgFormater.parseTaskLog(line, BaseTransformTask.class);
				if (task == null || task.getTaskType() != TaskType.ANALYZE_TABLE || task.getTaskStatus() != TaskStatus.RUNNING)
					continue;

				// The error object is parsed from the text after the first "RUNNING"; 7 is that
				// word's length.
				ErrorAnalyzeObject data = TaskLogMsgFormater.parseAnalyzeErrObject(line.substring(line.indexOf("RUNNING") + 7));

				if (data != null) {
					boolean flag = fun.apply(data);
					if (!flag || task == null || task.getTaskType() != TaskType.ANALYZE_TABLE)
						break;
				}

			}

		} finally {
			MiscUtil.close(io);
			MiscUtil.close(reader);
		}
	}

	/**
	 * Keeps errors whose object name or exception text contains filter, ignoring case; an empty
	 * filter keeps all. A maxSize of -1 means no limit; with maxSize 2 the callback returns false
	 * after the second kept error, which ends the read.
	 */
	public static List<ErrorAnalyzeObject> getErrorAnalyzeObjects(String logPath, String filter, int maxSize) throws Exception {
		final List<ErrorAnalyzeObject> datas = new java.util.ArrayList<ErrorAnalyzeObject>();
		readErrorAnalyObjects(logPath, data -> {
			if (StringUtil.isNotEmpty(filter)
					&& !(getObjectName(data).toLowerCase().contains(filter.toLowerCase()) || data.getException().toLowerCase().contains(filter.toLowerCase())))
				return true;

			datas.add(data);

			if (maxSize != -1 && datas.size() >= maxSize)
				return false;

			return true;
		});
		return datas;
	}

	/**
	 * Builds "<item type name>-<full object name>", taking the source object for source-side
	 * errors and the destination object otherwise.
	 */
	private static String getObjectName(ErrorAnalyzeObject errorData) {
		BaseItem item = errorData.getItem();
		StringBuilder message = new StringBuilder();
		message.append(Globals.getItemTypeName(item.getItemType(), false));
		message.append("-");
		message.append(errorData.isSource() ? item.getSourceObject().getFullObjectName() : item.getDestObject().getFullObjectName());
		return message.toString();
	}

	/**
	 * Writes one export line per analyze error that has an item, flushing after each. The file is
	 * created or truncated before reading, so it exists even when nothing matches.
	 */
	public static void exportErrorAnalyzeObjects(String logPath, String destFile) throws Exception {
		FileOutputStream out = new FileOutputStream(destFile);

		try {
			readErrorAnalyObjects(logPath, data -> {
				if (data.getItem() == null)
					return true;

				StringBuffer str = new StringBuffer();
				str.append(ReportGenerator.buildExportObjectLine(data.getItem()));
				str.append(StringUtil.LINE_SEPARATOR);
				out.write(str.toString().getBytes("UTF-8"));
				out.flush();
				return true;
			});
		} finally {
			MiscUtil.close(out);
		}
	}

	/**
	 * Copies the raw text of every analyze error, meaning its message line plus the continuation
	 * lines after it, into destFile as UTF-8.
	 */
	public static void exportErrorAnalyzeObjectLog(String logPath, String destFile) throws Exception {
		FileInputStream io = null;
		InputStreamReader reader = null;
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(destFile);
			io = new FileInputStream(logPath);
			reader = new InputStreamReader(io, "utf-8");
			BufferedReader br = new BufferedReader(reader);
			boolean isError = false;
			String line;
			String str;
			StringBuilder outStr = new StringBuilder();
			boolean matched = false;
			while ((line = br.readLine()) != null) {
				int logMsgIndex = DtsLog.getLogMsgBegin(line);
				// Lines without a message start are buffered only after a matched error line. They
				// are written when the next message line arrives or at end of file, together with
				// that matched error line.
				if (logMsgIndex == -1) {
					if (matched) {
						outStr.append(line);
						outStr.append(StringUtil.LINE_SEPARATOR);
					}
					continue;
				}
				if (outStr.length() > 0) {
					out.write(outStr.toString().getBytes("UTF-8"));
					out.flush();
					outStr.delete(0, outStr.length());
				}
				// Each message line resets matched, so continuation lines after a non-matching
				// message are not buffered.
				matched = false;
				isError = false;
				if (DtsLog.isErrorType(line))
					isError = true;

				if (!isError)
					continue;

				str = line.substring(logMsgIndex);
				BaseTask task = TaskLogMsgFormater.parseTaskLog(str, BaseTransformTask.class);
				if (task == null || task.getTaskType() != TaskType.ANALYZE_TABLE || task.getTaskStatus() != TaskStatus.RUNNING)
					continue;

				ErrorAnalyzeObject data = TaskLogMsgFormater.parseAnalyzeErrObject(str.substring(str.indexOf("RUNNING") + 7));

				if (data != null) {
					matched = true;
					outStr.append(line);
					outStr.append(StringUtil.LINE_SEPARATOR);
					if (task != null && task.getTaskType() != TaskType.ANALYZE_TABLE)
						break;
				}
			}
			if (outStr.length() > 0) {
				out.write(outStr.toString().getBytes("UTF-8"));
				out.flush();
				outStr.delete(0, outStr.length());
			}

		} finally {
			MiscUtil.close(io);
			MiscUtil.close(reader);
			MiscUtil.close(out);
		}
	}

	/**
	 * logType 0 is the full log, 1 the error log and 2 error SQL. For id 42, logType 1 and one
	 * agent the name is "<name>_log_42_error.log". logType 2 always ends in ".sql", other kinds
	 * end in ".zip" for more than one agent, and an id of zero or less is omitted.
	 */
	public static String getLogFileName(PluginType type, long id, int logType, DtsAgentInfo[] agents) {
		StringBuilder name = new StringBuilder();
		name.append(type.getName());
		name.append("_log_");
		if (id > 0)
			name.append(id);

		if (logType != 0)
			name.append("_error");

		if (logType == 2)
			name.append(".sql");
		else {
			if (agents != null && agents.length > 1) {
				name.append(".zip");
			} else {
				name.append(".log");
			}
		}
		return name.toString();
	}

	/**
	 * Uses getLogFileName's codes; 1 copies error messages with no length cap, and unknown values
	 * do nothing.
	 */
	public static void exportLog(String srcLogPath, String destLogPath, int logType) throws Exception {
		if (logType == 0) {
			FileUtil.copy(new File(srcLogPath), new File(destLogPath));
		} else if (logType == 1) {
			readErrorLog(srcLogPath, destLogPath, -1);
		} else if (logType == 2) {
			readErrorSql(srcLogPath, destLogPath);
		}
	}

	/**
	 * Stops at the first line with a positive log time and returns it, or 0 when no line has one.
	 */
	public static long getStartTime(String logPath) throws Exception {
		FileInputStream io = null;
		InputStreamReader reader = null;

		try {
			io = new FileInputStream(logPath);
			reader = new InputStreamReader(io, "utf-8");
			BufferedReader br = new BufferedReader(reader);
			String line;
			long time = 0;
			while ((line = br.readLine()) != null) {
				time = DtsLog.getLogTime(line);
				if (time > 0) {
					return time;
				}
			}

			return 0;
		} finally {
			MiscUtil.close(io);
			MiscUtil.close(reader);
		}
	}

	/**
	 * Each summary comes from the first non-start message that yields one; reading stops once both
	 * are non-empty.
	 */
	public static String[] getSummaryDescs(Paths paths) throws Exception {
		FileInputStream io = null;
		InputStreamReader reader = null;
		String sourceSummary = "";
		String destSummary = "";
		try {
			io = new FileInputStream(paths.getLogPath());
			reader = new InputStreamReader(io, "utf-8");
			BufferedReader br = new BufferedReader(reader);
			String line;
			while ((line = br.readLine()) != null) {
				int logMsgIndex = DtsLog.getLogMsgBegin(line);
				if (logMsgIndex == -1)
					continue;

				line = line.substring(logMsgIndex);
				if (TaskLogMsgFormater.isStart(line))
					continue;

				if (StringUtil.isEmpty(sourceSummary))
					sourceSummary = TaskLogMsgFormater.parseSourceSumary(line);
				if (StringUtil.isEmpty(destSummary))
					destSummary = TaskLogMsgFormater.parseDestSumary(line);

				if (StringUtil.isNotEmpty(destSummary) && StringUtil.isNotEmpty(sourceSummary))
					break;
			}

			return new String[] { sourceSummary, destSummary };

		} finally {
			MiscUtil.close(io);
			MiscUtil.close(reader);
		}

	}

	/**
	 * A line with a recognised DtsLogType starts a new entry, and the untyped lines after it join
	 * that entry. Untyped lines before the first typed line are dropped once a typed line arrives.
	 * They form one null-type entry only when no typed line exists.
	 */
	public static PrintLog readPrintLog(String logPath, int logMax) throws Exception {
		PrintLog printLog = new PrintLog(logMax);
		FileInputStream io = null;
		InputStreamReader reader = null;
		try {
			io = new FileInputStream(logPath);
			reader = new InputStreamReader(io, "utf-8");
			BufferedReader br = new BufferedReader(reader);
			String line;
			StringBuffer logContent = new StringBuffer();
			DtsLogType type = null;
			while ((line = br.readLine()) != null) {
				DtsLogType newType = DtsLog.getLogType(line);
				if (newType != null) {
					if (type != null)
						printLog.add(type, logContent.toString());

					type = newType;
					logContent.delete(0, logContent.length());
				}
				logContent.append(line).append(SystemUtil.LINE_SEPARATOR);
			}
			if (logContent.length() > 0)
				printLog.add(type, logContent.toString());

			return printLog;
		} finally {
			MiscUtil.close(io);
			MiscUtil.close(reader);
		}
	}

	/**
	 * With readError the result is error messages capped near maxLogSize characters; otherwise the
	 * text is read with maxLogSize as limit and "..." is added when the file's byte length exceeds
	 * it.
	 */
	public static String getLog(String logPath, int maxLogSize, boolean readError) throws Exception {
		File file = new File(logPath);

		if (readError)
			return readErrorLog(logPath, null, maxLogSize);

		return FileUtil.readText(file, "utf-8", maxLogSize) + (file.length() > maxLogSize ? "..." : "");
	}

	/**
	 * Each config comes from the first non-start message that parses as one. Reading stops when
	 * both are found or at a message starting with "[TASK]". Exceptions are printed and the values
	 * parsed so far are returned, so either element may be null.
	 */
	public static EstimateDbConfigParam[] getEstimateDbConfig(Paths paths) {
		FileInputStream io = null;
		InputStreamReader reader = null;
		EstimateDbConfigParam sourceDbConfig = null;
		EstimateDbConfigParam destDbConfig = null;
		try {
			io = new FileInputStream(paths.getLogPath());
			reader = new InputStreamReader(io, "utf-8");
			BufferedReader br = new BufferedReader(reader);
			String line;
			while ((line = br.readLine()) != null) {
				int logMsgIndex = DtsLog.getLogMsgBegin(line);
				if (logMsgIndex == -1)
					continue;

				line = line.substring(logMsgIndex);
				if (TaskLogMsgFormater.isStart(line))
					continue;

				if (sourceDbConfig == null) {
					sourceDbConfig = TaskLogMsgFormater.parseSourceDbConfig(line);
				}
				if (destDbConfig == null) {
					destDbConfig = TaskLogMsgFormater.parseDestDbConfig(line);
				}

				if ((sourceDbConfig != null && destDbConfig != null) || line.startsWith("[TASK]"))
					break;

			}

			return new EstimateDbConfigParam[] { sourceDbConfig, destDbConfig };
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			MiscUtil.close(io);
			MiscUtil.close(reader);
		}

		return new EstimateDbConfigParam[] { sourceDbConfig, destDbConfig };
	}
}
