/*
 * Builds the folder layout for one project's logs and reports, and lists, describes and deletes
 * its past runs. Every path getter resolves against getBaseDir(), so setting executeTime redirects
 * all of them at once. A past run is a subfolder named by a millisecond number that holds its own
 * log file, and the current run lives directly in the root folder. Reading runs sets executeTime
 * on an instance for a while, so concurrent calls on one instance would see each other's value.
 */
package com.norrolix.dts.core.log;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.DateUtil;
import com.norrolix.common.util.FileUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.dts.Globals;
import com.norrolix.dts.core.model.BaseLogData;
import com.norrolix.dts.core.model.BaseSummary;
import com.norrolix.dts.core.model.History;
import com.norrolix.dts.core.model.PluginType;
import com.norrolix.dts.core.report.ReportGenerator;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class Paths {

	private static final String LOG_FILE_NAME = "dts" + "_";
	private static final String ERROR_DATA_FILE_NAME = "dts_error_data";
	private static final String ERROR_DATA_LAST_FILE_NAME = "dts_error_data_last";
	private static final String READ_ERROR_DATA_FILE_NAME = "dts_read_error_data";

	public static final String EMPTY_PROJECT_NAME = "logAndData";

	private String baseDir;
	private String projectName;
	private long id;
	private String type;
	private String executeTime;

	/**
	 * 目录为${base}\projectName\id\executeTime:
	 * projectName为空时使用logAndData，id不大于0时不加id，executeTime为空时取当前log数据
	 */
	public Paths(String projecteName, long id, String type) {
		this(Globals.LOG_AND_REPORT_DIR, projecteName, id, type);

	}
	
	/**
	 * 目录为${base}\projectName\id\executeTime:
	 * projectName为空时使用logAndData，id不大于0时不加id，executeTime为空时取当前log数据
	 */
	public Paths(String baseDir, String projectName, long id, String type) {
		this.baseDir = baseDir;
		this.projectName = projectName;
		this.id = id;
		this.type = type;
	}

	public void setExecuteTime(String executeTime) {
		this.executeTime = executeTime;
	}

	public String getExecuteTime() {
		return this.executeTime;
	}

	public String getBaseDir() {
		return this.getBaseDir(this.executeTime);
	}

	/**
	 * Joins the parts with the platform separator. For example, base logs, an empty project, id 7
	 * and executeTime 123 give logs/logAndData/7/123. An id of 0 or below drops its level, and an
	 * empty executeTime gives the root folder.
	 */
	public String getBaseDir(String executeTime) {
		StringBuilder dir = new StringBuilder();
		dir.append(baseDir).append(SystemUtil.FILE_SEPARATOR);
		if (StringUtil.isEmpty(projectName)) {
			dir.append(EMPTY_PROJECT_NAME);
		} else {
			dir.append(projectName);
		}
		if (id > 0) {
			dir.append(SystemUtil.FILE_SEPARATOR).append(id);
		}
		if (StringUtil.isNotEmpty(executeTime)) {
			dir.append(SystemUtil.FILE_SEPARATOR).append(executeTime);
		}
		return dir.toString();
	}

	/**
	 * Returns the name as a number only for a run folder: a directory whose name parses as a long
	 * and that holds this type's log file. Otherwise it returns -1. The log check sets executeTime
	 * on the given instance and then sets it to null, not to its prior value, so that instance is
	 * left with executeTime cleared.
	 */
	private static long getHistoryFileName(Paths rootPaths, File historyFile) {
		if (!historyFile.isDirectory()) {
			return -1;
		}
		long timestamp = 0l;
		String name = historyFile.getName();
		try {
			timestamp = Long.parseLong(name);
			new Date(timestamp); // not throw exception
			rootPaths.setExecuteTime(name);
			File logFile = new File(rootPaths.getLogPath());
			rootPaths.setExecuteTime(null);
			if (!logFile.exists()) {
				return -1;
			}
		} catch (Exception e) {
			return -1;
		}
		return timestamp;
	}

	public List<String> getHistorys() {
		return getHistorys(baseDir, projectName, id, type);
	}
	
	/**
	 * Puts an empty string first when the root itself holds a log (the current run), then run
	 * folder names in ascending numeric order, oldest first. Sorting as numbers keeps 9 before 10.
	 * A missing root gives an empty list.
	 */
	public static List<String> getHistorys(String baseDir,
			String projectName, 
			long id,
			String type) {
		Paths rootPaths = new Paths(baseDir, projectName, id, type);

		List<String> historys = new ArrayList<String>();
		File file = new File(rootPaths.getBaseDir());
		if (!file.exists() || !file.isDirectory()) {
			return historys;
		}
		/*当前记录*/
		File logFile = new File(rootPaths.getLogPath());
		if (logFile.exists()) {
			historys.add("");
		}

		/*历史记录*/
		List<Long> timeStampDirs = new ArrayList<Long>();

		for (File historyFile : file.listFiles()) {
			long timestamp = getHistoryFileName(rootPaths, historyFile);
			// Zero and negative results, including the -1 reject, are skipped, so only positive
			// numbers count as runs.
			if(timestamp >0)
			{
				timeStampDirs.add(timestamp);
			}
		}
		Collections.sort(timeStampDirs);
		for (Long timeStamp : timeStampDirs) {
			historys.add(String.valueOf(timeStamp));
		}
		return historys;
	}

	/**
	 * Keeps runs whose start time lies within the bounds, where a bound of 0 or below is open.
	 * With both bounds open, the full list is returned without reading any run. For example, start
	 * 100 and end 0 keep times from 100 up.
	 */
	public List<String> getFilterHistorys(PluginType type, long startTime, long endTime) {
		List<String> historyNames = getHistorys();
		if (historyNames.size() == 0) {
			return historyNames;
		}

		if (startTime <= 0 && endTime <= 0) {
			return historyNames;
		}

		List<String> filterHistorys = new ArrayList<String>();
		long time = 0;
		for(String history : historyNames)
		{
			time = 0;
			// The current run has no number in its name, so its start comes from the summed
			// summary's begin time, or else from the start read from this instance's log. With no
			// summaries the time stays 0.
			if (StringUtil.isEmpty(history)) {
				List<BaseLogData> summarys = ReportGenerator.getSummarys(type, this);
				if (summarys != null && summarys.size() > 0) {
					BaseSummary totalSummary = BaseSummary.getTotalSummary(summarys.toArray(new BaseSummary[0]));
					if (totalSummary != null) {
						time = totalSummary.getBeginTime();
					}
					if (time == 0) {
						try {
							time = DtsLogReader.getStartTime(getLogPath());
						} catch (Exception E) {
							time = 0;
						}
					}
				}
			} else {
				time = Long.parseLong(history);
			}
			// A time of 0 passes only an end-only filter, since 0 <= end holds while 0 >= start
			// fails for any positive start.
			if((startTime > 0 && endTime > 0 && time >= startTime && time <= endTime)
			   || (startTime > 0 && endTime <= 0 && time >= startTime)
			   || (startTime <= 0 && endTime > 0 && time <= endTime)
			)
			{
				filterHistorys.add(history);
			}
		}
		return filterHistorys;
	}

	/**
	 * Builds one History per name, in the same order. executeTime is switched to each name to read
	 * that run's summaries and is restored in finally, so the instance ends unchanged even when
	 * reading fails.
	 */
	public History[] getHistory(PluginType type, String[] historyNames) {
		History[] historys = new History[historyNames.length];
		for(int i=0;i<historyNames.length;i++)
		{
			historys[i] = new History();
			historys[i].setOrgName(historyNames[i]);
			
			
			String oldExecutetime =  this.getExecuteTime(); 
			long time = 0;
			try {
				this.setExecuteTime(historyNames[i]);

				List<BaseLogData> summarys = ReportGenerator.getSummarys(type, this);

				if (summarys == null || summarys.size() == 0) {
					historys[i].setDesc(Messages.getMessage("dts.dialog.HistoryDialog.desc.none"));
				} else {
					BaseSummary totalSummary = BaseSummary.getTotalSummary(summarys.toArray(new BaseSummary[0]));
					if (totalSummary != null) {
						historys[i].setDesc(this.getSummaryDesc(type, totalSummary));
						time = totalSummary.getBeginTime();
						historys[i].setExecuteId(totalSummary.getExecuteId());
					}
				}
			} catch (Exception E) {
				historys[i].setDesc(Messages.getMessage("dts.dialog.HistoryDialog.desc.none"));
			} finally {
				this.setExecuteTime(oldExecutetime);
			}
			// For a named run, the folder number replaces the summary begin time. For the current
			// run, the log start is read only when the summary gave 0, and it uses the restored
			// executeTime.
			if (StringUtil.isEmpty(historyNames[i])) {
				if (time == 0) {
					try {
						time = DtsLogReader.getStartTime(getLogPath());
					} catch (Exception E) {
						time = 0;
					}
				}
			}else{
				time = Long.valueOf(historyNames[i]);
			}
			// A start of 0 yields an empty name rather than a formatted epoch date.
			if (time == 0) {
				historys[i].setName("");
			} else {
				historys[i].setName(DateUtil.getDateTime(new Date(time)));
			}
		}
		return historys;
	}

	/**
	 * Skips column 0 and joins the rest as label:value pairs with commas. For example, columns
	 * [Name, Rows, Errors] give Rows:10,Errors:0.
	 */
	private String getSummaryDesc(PluginType type, BaseSummary summary) {
		if (summary == null) {
			return Messages.getMessage("dts.dialog.HistoryDialog.desc.none");
		}
		StringBuilder desc = new StringBuilder();
		String[] columns = ReportGenerator.getSummaryColumns(type, false);
		for (int c = 1; c < columns.length; c++) {
			desc.append(columns[c]).append(":").append(ReportGenerator.getSummaryColumnText(type, summary, c));
			if (c != columns.length - 1) {
				desc.append(",");
			}
		}
		return desc.toString();
	}

	public void deleteHistory() {
		deleteHistory(this.executeTime);
	}

	/**
	 * An empty name clears the current run by deleting every child of the root that is not a run
	 * folder, so past runs survive. A named run has its whole folder removed. Failures are
	 * printed, not thrown.
	 */
	public void deleteHistory(String history) {
		try {
			if (StringUtil.isEmpty(history)) {
				File file = new File(getBaseDir(history));
				for (File childFile : file.listFiles()) {
					if (getHistoryFileName(this, childFile) <= 0) {
						FileUtil.delete(childFile);
					}
				}
			} else {
				FileUtil.delete(getBaseDir(history));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The name is dts_ plus the type, so type sync gives dts_sync.log.
	 */
	public String getLogPath() {
		return getBaseDir() + SystemUtil.FILE_SEPARATOR + LOG_FILE_NAME + this.type + ".log";
	}

	public String getFldrBadPath() {
		return getBaseDir() + SystemUtil.FILE_SEPARATOR + "fldr.bad";
	}

	public String getLastFldrBadPath() {
		return getBaseDir() + SystemUtil.FILE_SEPARATOR + "fldr_last.bad";
	}

	public String getFldrLogPath() {
		return getBaseDir() + SystemUtil.FILE_SEPARATOR + "dmfldr.log";
	}

	public String getLastFldrLogPath() {
		return getBaseDir() + SystemUtil.FILE_SEPARATOR + "dmfldr_last.log";
	}

	public String getErrorDataPath() {
		return getBaseDir() + SystemUtil.FILE_SEPARATOR + ERROR_DATA_FILE_NAME + ".txt";
	}
	
	public String getLastErrorDataPath() {
		return getBaseDir() + SystemUtil.FILE_SEPARATOR + ERROR_DATA_LAST_FILE_NAME + ".txt";
	}

	public String getErrorDataReadDir() {
		return getBaseDir() + SystemUtil.FILE_SEPARATOR + READ_ERROR_DATA_FILE_NAME ;
	}

	public String getCompareDataPath() {
		return getBaseDir() + SystemUtil.FILE_SEPARATOR + "compare_data";
	}

	public String getCompareDataPath(String taskKey) {
		return getCompareDataPath() + SystemUtil.FILE_SEPARATOR + taskKey;
	}

	/**
	 * Placed directly under the run folder, as taskKey with _source_diff or _dest_diff appended.
	 */
	public String getCompareDiffDataKeyPath(boolean source, String taskKey) {
		return getBaseDir() + SystemUtil.FILE_SEPARATOR + SystemUtil.FILE_SEPARATOR + taskKey
				+ (source ? "_source_diff" : "_dest_diff");
	}

	/**
	 * When useKeyPath is true, the key path itself is returned. Otherwise the file goes under
	 * detail, as taskKey_source or taskKey_dest.
	 */
	public String getCompareDiffDataValuePath(boolean source, String taskKey, boolean useKeyPath) {
		if (useKeyPath) {
			return getCompareDiffDataKeyPath(source, taskKey);
		}
		return getBaseDir() + SystemUtil.FILE_SEPARATOR + "detail" + SystemUtil.FILE_SEPARATOR + taskKey
				+ (source ? "_source" : "_dest");
	}
	
	/**
	 * Ends with a separator so callers can append a file name; success_task below does the same.
	 */
	public String getFailTaskPath() {
		return getBaseDir() + SystemUtil.FILE_SEPARATOR + "fail_task" + SystemUtil.FILE_SEPARATOR;
	}
	
	public String getFailTaskDirectoryPath() {
		return getBaseDir() + SystemUtil.FILE_SEPARATOR + "fail_task_directory";
	}
	
	public String getFinishTaskPath() {
		return getBaseDir() + SystemUtil.FILE_SEPARATOR + "success_task" + SystemUtil.FILE_SEPARATOR ;
	}
	
	public String getFinishTaskDirectoryFilePath() {
		return getBaseDir() + SystemUtil.FILE_SEPARATOR + "finish_task_directory";
	}
	
	public String getSummaryPath() {
		return getBaseDir() + SystemUtil.FILE_SEPARATOR + "summary" ;
	}
	
	public String getConvertExportPath(String fileName) {
		return getBaseDir() + SystemUtil.FILE_SEPARATOR + type+"_"+fileName + ".sql" ;
	}
	
}
