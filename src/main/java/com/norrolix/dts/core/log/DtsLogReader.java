/*
 * Static helpers that read a UTF-8 log line by line and pull out parts of it.
 * DtsLog.getLogMsgBegin marks lines that start a new entry; lines where it returns -1 (such as
 * stack trace lines) belong to the entry before them. readErrorLog and readErrorSql copy only
 * error or error-SQL entries to a file or to a string. Each restarts its output whenever
 * TaskLogMsgFormater reports a retry, so only text after the last retry remains. exportLog picks a
 * full copy or one of those two by log type, and getLogFileName builds the matching file name.
 */
package com.norrolix.dts.core.log;

import com.norrolix.common.task.TaskStatus;
import com.norrolix.common.util.FileUtil;
import com.norrolix.common.util.MiscUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.model.PluginType;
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

/**
 * <p>
 * Title: DtsLogReader
 * </p>
 * <p>
 * 内容摘要:日志读取器
 * </p>
 */
public class DtsLogReader {
	/**
	 * <p>Title: createWriter</p>
	 * <p>Description:创建写出流</p>
	 * @param destFile 目标日志
	 * @throws Exception
	 */
	private static Writer createWriter(String destFile) throws Exception {
		// A null target collects text in memory, which toString then returns. Otherwise the target
		// file is deleted and rewritten, and the caller's returned string is the writer's default
		// toString rather than the text.
		if (destFile == null) {
			return new StringWriter();
		} else {
			FileUtil.delete(destFile);
			return new OutputStreamWriter(new FileOutputStream(new File(destFile)), "utf-8");
		}
	}
	/**
	 * <p>
	 * Title: readErrorLog
	 * </p>
	 * <p>
	 * Description:读取错误日志
	 * </p>
	 * 
	 * @param logPath
	 *            日志的路径
	 * @param destFile
	 *            写入的目标文件
	 * @param maxLen
	 *            最大长度
	 * @throws Exception
	 *             异常
	 */
	public static String readErrorLog(String logPath, String destFile, int maxLen) throws Exception {
		FileInputStream io = null;
		InputStreamReader reader = null;
		Writer out = null;
		try {
			out = createWriter(destFile);
			io = new FileInputStream(logPath);
			reader = new InputStreamReader(io, "utf-8");
			BufferedReader br = new BufferedReader(reader);
			String line = null;
			int count = 0;
			boolean isError = false;
			int len = 0;
			while ((line = br.readLine()) != null) {	
				int index = DtsLog.getLogMsgBegin(line);
				// On a retry entry, everything collected so far is discarded by reopening the
				// writer, which also deletes the target file again.
				if(index != -1 && TaskLogMsgFormater.isRetry(line.substring(index))){
					MiscUtil.close(out);
					out = createWriter(destFile);
					isError = false;
					len = 0;
					count = 0;
					continue;
				}
				// Each new entry clears the error state, and an error-type line sets it. As a
				// result, continuation lines after an error entry are copied too, and those after
				// other entries are not.
				if(index != -1){
					isError = false;
				}
				if(DtsLog.isErrorType(line)){
					isError = true; 
				}
				if(isError){
					out.write(line);
					out.write(StringUtil.LINE_SEPARATOR);
					// A maxLen of 0 or less means no limit. len counts characters without
					// separators. For example, with maxLen 100 and 60-character lines, copying
					// stops after the second line (120 > 100), so output can overrun maxLen by one
					// line.
					if(maxLen > 0){
						len += line.length();
					}
					count ++;
					// Flushes every 11 copied lines; the remainder is flushed after the loop.
					if(count > 10){
						out.flush();
						count = 0;
					}
					if(maxLen > 0 && len > maxLen){
						break;
					}
				}
			}
			if(count > 0){
				out.flush();
			}
			return out.toString();
		} finally {
			MiscUtil.close(io);
			MiscUtil.close(reader);
			MiscUtil.close(out);
			
		}

	}

	/**
	 * <p>
	 * Title: readErrorSql
	 * </p>
	 * <p>
	 * Description:读取错误的SQL日志
	 * </p>
	 * 
	 * @param logPath
	 *            日志路径
	 * @param destFile
	 *            写入的目标文件
	 * @throws Exception
	 *             异常
	 */
	public static String readErrorSql(String logPath, String destFile) throws Exception {
		FileInputStream io = null;
		InputStreamReader reader = null;
		Writer out = null;
		try {
			out = createWriter(destFile);
			io = new FileInputStream(logPath);
			reader = new InputStreamReader(io, "utf-8");
			BufferedReader br = new BufferedReader(reader);
			String line = null;
			int count = 0;
			boolean isErrorSql = false;
			boolean firstLine = true;
			String last_endString = null;
			String now_endString = null;
			while ((line = br.readLine()) != null) {
				int index = DtsLog.getLogMsgBegin(line);
				if(index != -1 && TaskLogMsgFormater.isRetry(line.substring(index))){
					MiscUtil.close(out);
					out = createWriter(destFile);
					isErrorSql = false;
					firstLine = true;
					last_endString = null;
					now_endString = null;
					count = 0;
					continue;
				}
				if(index != -1){
					isErrorSql = false;
				}
				// A line that is itself error-SQL-typed contributes its message part, from index
				// on, as a new statement. Lines without a message start that follow it are
				// attached as continuation text.
				if(DtsLog.isErrorSqlType(line)){
					isErrorSql = true;
				}
				if (isErrorSql) {
					if(DtsLog.isErrorSqlType(line)){
						String sql = line.substring(index);
						if(firstLine){
							out.write(sql);
							last_endString = sql;
							firstLine = false;
						}else{
							// Statements are separated by ";", a line break, "/" and another line
							// break, adding ";" only when the previous text lacks one. For
							// example, "insert a" then "insert b;" gives "insert a;", "/", "insert
							// b;".
							if(StringUtil.isNotEmpty(last_endString) && !last_endString.endsWith(";")){
								out.write(";");
							}
							out.write(StringUtil.LINE_SEPARATOR + "/" + StringUtil.LINE_SEPARATOR + sql);
							last_endString = sql;
							now_endString = sql;
						}
					}else{
						// Continuation lines get a leading space and a line break, and become
						// last_endString for the semicolon test.
						out.write(" " + line);
						out.write(StringUtil.LINE_SEPARATOR);
						last_endString = line;
					}
					count++;
					if(count > 10){
						out.flush();
						count = 0;
					}
				}
			}
			// Ends the script with a line break if the last text or last statement already ends in
			// ";", and otherwise with ";" and a line break. With no error SQL at all,
			// last_endString is null and the output is a lone ";" line.
			if(StringUtil.isNotEmpty(last_endString) && (last_endString.endsWith(";") || (StringUtil.isNotEmpty(now_endString) && now_endString.endsWith(";")))){
				out.write(StringUtil.LINE_SEPARATOR);
			}else{
				out.write(";" + StringUtil.LINE_SEPARATOR);
			}
			if(count > 0){
				out.flush();
			}
			return out.toString();
		} finally {
			MiscUtil.close(io);
			MiscUtil.close(reader);
			MiscUtil.close(out);
		}
	}

	/**
	 * Collects, for each error entry whose parsed task is an ANALYZE_TABLE task in RUNNING status,
	 * the text after the last ':' of its message, each followed by lineSplit. A maxSize of -1
	 * means no limit. For example, maxSize 2 with "," and three matches gives "t1,t2,...".
	 */
	public static String getErrorAnalytables(String logPath, int maxSize, String lineSplit) throws Throwable {
		FileInputStream io = null;
		InputStreamReader reader = null;
		String line = null;
		BaseTask task = null;
		String errorTable = "";
		int count = 0;
		try {
			io = new FileInputStream(logPath);
			reader = new InputStreamReader(io, "utf-8");
			BufferedReader br = new BufferedReader(reader);
			boolean isError = false;
			while( (line = br.readLine()) != null){
				int logMsgIndex = DtsLog.getLogMsgBegin(line);
				// Continuation lines are skipped, so only lines that start an entry are parsed as
				// tasks.
				if (logMsgIndex == -1) {
					continue;
				}
				if(logMsgIndex!=-1){
					isError = false;
				}
				if(DtsLog.isErrorType(line)){
					isError = true; 
				}
				if(!isError){
					continue;
				}
				line = line.substring(logMsgIndex);
				task = TaskLogMsgFormater.parseTaskLog(line, BaseTransformTask.class);
				// 只统计处于运行状态、任务类型为1的任务的出错表
				if(task != null && task.getTaskType() == TaskType.ANALYZE_TABLE && task.getTaskStatus() == TaskStatus.RUNNING){
					errorTable += line.substring(line.lastIndexOf(":") + 1, line.length());
					errorTable = errorTable + lineSplit;
					count = count + 1;
					if((maxSize != -1 && count >= maxSize) || ( task != null && task.getTaskType() != TaskType.ANALYZE_TABLE)){
						break;
					}
				}
			}
			if(maxSize != -1 && count >= maxSize){
				errorTable = errorTable + "...";
			}
			return errorTable;
		} finally {
			MiscUtil.close(io);
			MiscUtil.close(reader);
		}
	}

	/**
	 * <p>
	 * Title: getLogFileName
	 * </p>
	 * <p>
	 * Description:获取日志文件的文件名
	 * </p>
	 * 
	 * @param type
	 *            插件类型
	 * @param id
	 *            ID
	 * @param logType
	 *            日志类型
	 * @return 日志文件名
	 */
	public static String getLogFileName(PluginType type, long id, int logType) {
		// With id 5: logType 0 gives "<name>_log_5.log", 1 gives "<name>_log_5_ERROR.log", and 2
		// gives "<name>_log_5_ERROR.sql".
		return type.getName() + "_log_" + id + (logType == 0 ? "" : "_ERROR") + (logType == 2 ? ".sql" : ".log");
	}

	/**
	 * Any logType other than 0, 1 or 2 does nothing.
	 */
	public static void exportLog(String srcLogPath, String destLogPath, int logType) throws Exception {
		if (logType == 0) {
			FileUtil.copy(new File(srcLogPath), new File(destLogPath));
		} else if (logType == 1) {
			// -1 turns off the length limit, so all error entries after the last retry are
			// exported.
			readErrorLog(srcLogPath, destLogPath, -1);
		} else if (logType == 2) {
			readErrorSql(srcLogPath, destLogPath);
		}

	}

	/**
	 * Returns the first positive time that DtsLog.getLogTime finds in the file, or 0 if no line
	 * has one.
	 */
	public static long getStartTime(String logPath) throws Exception {
		FileInputStream io = null;
		InputStreamReader reader = null;
		try {
			io = new FileInputStream(logPath);
			reader = new InputStreamReader(io, "utf-8");
			BufferedReader br = new BufferedReader(reader);
			String line = null;
			long time;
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
}
