/*
 * Builds file-system paths for one project's run artifacts under the layout baseDir/project (or
 * logAndData)/id/executeTime, dropping the id and time segments when they are not positive. Most
 * path getters read the mutable executeTime, so callers set it before asking for a log, error-data
 * or compare path. History discovery lists numeric subdirectories that hold a log for the plugin
 * type and sorts them. Each one becomes a History built from ReportGenerator summaries, optionally
 * refreshed through a supplied function, and is filtered by a start/end window.
 */
package com.norrolix.dts.core.transformer;

import com.norrolix.common.util.DateUtil;
import com.norrolix.common.util.FileUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.dts.Globals;
import com.norrolix.dts.agent.model.DtsAgentInfo;
import com.norrolix.dts.core.data.reader.DtsLogReader;
import com.norrolix.dts.core.function.ExFunction;
import com.norrolix.dts.core.model.BaseLogData;
import com.norrolix.dts.core.model.BaseSummary;
import com.norrolix.dts.core.model.DtsFile;
import com.norrolix.dts.core.model.DtsTaskExecutorResult;
import com.norrolix.dts.core.model.FilePathParams;
import com.norrolix.dts.core.model.History;
import com.norrolix.dts.core.model.PluginParam;
import com.norrolix.dts.core.model.PluginType;
import com.norrolix.dts.core.model.TemplateType;
import com.norrolix.dts.core.report.ReportGenerator;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Paths类 用来获取日志、错误数据、模板等文件的路径，并读取历史执行记录
 */
public class Paths {
	/**
	 * Prefix joined with the plugin type name and ".log" to form the run log file name.
	 */
	private static final String LOG_FILE_NAME = "dts_";
	private static final String ERROR_DATA_FILE_NAME = "dts_error_data";
	private static final String ERROR_DATA_LAST_FILE_NAME = "dts_error_data_last";
	private static final String READ_ERROR_DATA_FILE_NAME = "dts_read_error_data";
	/**
	 * Folder used in place of the project name when that name is empty.
	 */
	public static final String EMPTY_PROJECT_NAME = "logAndData";
	private String baseDir;
	private String projectName;
	private long id;
	private PluginType type;
	/**
	 * Timestamp segment of the run directory; zero or negative means the project/id directory
	 * itself.
	 */
	private long executeTime;
	/**
	 * When non-empty, overrides the default path returned by getXmlFilePath.
	 */
	private String xmlPath;

	public Paths(String projecteName, long id, PluginType type) {
		// Uses the global log-and-report directory as the base.
		this(Globals.getLogAndReportDirPath(), projecteName, id, type);
	}

	public Paths(String baseDir, String projectName, long id, PluginType type) {
		this.baseDir = baseDir;
		this.projectName = projectName;
		this.id = id;
		this.type = type;
	}

	public PluginType getType() {
		return type;
	}

	public void setExecuteTime(long executeTime) {
		this.executeTime = executeTime;
	}

	public long getExecuteTime() {
		return executeTime;
	}

	public long getId() {
		return id;
	}

	public String getBaseDir() {
		// Resolves with the current executeTime, so the result moves whenever setExecuteTime is
		// called.
		return getBaseDir(executeTime);
	}

	public String getBaseDir(long executeTime) {
		return getBaseDir(executeTime, id);
	}

	/**
	 * Example: baseDir /logs, empty project, id 7, executeTime 123 gives /logs/logAndData/7/123;
	 * with id 0 and time -1 it gives /logs/logAndData.
	 */
	public String getBaseDir(long executeTime, long id) {
		StringBuilder dir = new StringBuilder();
		dir.append(baseDir).append(SystemUtil.FILE_SEPARATOR);
		if(StringUtil.isEmpty(projectName)){
			dir.append(EMPTY_PROJECT_NAME);	
		}else{
			dir.append(projectName);
		}
		if (id > 0) {
			dir.append(SystemUtil.FILE_SEPARATOR).append(id);
		}
		if (executeTime > 0) {
			dir.append(SystemUtil.FILE_SEPARATOR).append(executeTime);
		}
		return dir.toString();
	}

	/**
	 * Treats the entry as a run only if it is a directory, its name parses as a long, and a log
	 * for the plugin type exists inside; otherwise returns -1. It borrows rootPaths by setting its
	 * executeTime to build the log path and then sets it to -1, so a caller's executeTime is not
	 * kept.
	 */
	private static long getHistoryFileName(Paths rootPaths, File historyFile) {
		if (!historyFile.isDirectory()) {
			return -1;
		}
		long timestamp = 0;
		String name = historyFile.getName();
		try {
			timestamp = Long.parseLong(name);
			new Date(timestamp);
			rootPaths.setExecuteTime(timestamp);
			File logFile = new File(rootPaths.getLogPath());
			rootPaths.setExecuteTime(-1);
			if (!logFile.exists()) {
				return -1;
			}
			return timestamp;
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * Start and end times of zero or less leave that side of the window open.
	 */
	public List<History> getHistorys(long startTime, long endTime, ExFunction<PluginParam, List<Object>> getExecuteAndSummaryFun) {
		List<Long> historys = getHistoryIds(baseDir, projectName, id, type);
		return getHistorys(new PluginParam(projectName, type, id), historys, startTime, endTime, getExecuteAndSummaryFun);
	}

	public List<Long> getHistoryIds() {
		return getHistoryIds(baseDir, projectName, id, type);
	}

	/**
	 * Result order: -1 first when the project/id directory itself holds a log, then run timestamps
	 * ascending. A missing directory yields an empty list.
	 */
	private List<Long> getHistoryIds(String baseDir, String projectName, long id, PluginType type) {
		Paths rootPaths = new Paths(baseDir, projectName, id, type);
		List<Long> historys = new ArrayList<Long>();
		File file = new File(rootPaths.getBaseDir());
		if (file.exists() && file.isDirectory()) {
			File logFile = new File(rootPaths.getLogPath());
			// 根目录下的日志记为 -1
			if (logFile.exists()) {
				historys.add(-1L);
			}
			List<Long> timeStampDirs = new ArrayList<Long>();
			for (File historyFile : file.listFiles()) {
				long timestamp = getHistoryFileName(rootPaths, historyFile);
				if (timestamp > 0) {
					timeStampDirs.add(timestamp);
				}
			}
			// Ascending order makes the last element the latest run, which tryGetPaths and
			// createPaths rely on.
			Collections.sort(timeStampDirs);
			for (Long timeStamp : timeStampDirs) {
				historys.add(timeStamp);
			}
			return historys;
		} else {
			return historys;
		}

	}

	/**
	 * Keeps ids whose start time falls in the window. A run's time comes from its total summary's
	 * result, else from its log's start time; with no summaries it stays 0. The root id -1 uses -1
	 * as its time, so it passes only an end-only bound.
	 */
	@Deprecated
	protected List<Long> getFilterHistoryIds(PluginType type, List<Long> historyNames, long startTime, long endTime) {
		if (historyNames.size() == 0) {
			return historyNames;
		}
		if (startTime <= 0 && endTime <= 0) {
			return historyNames;
		}
		List<Long> filterHistorys = new ArrayList<Long>();
		long time = 0;
		for (Long history : historyNames) {
			time = 0;
			if (history > 0) {
				// The path uses this object's type, while summaries below are read with the type
				// parameter.
				Paths historyPaths = new Paths(baseDir, projectName, id, this.type);
				historyPaths.setExecuteTime(history);
				List<BaseLogData> summarys = ReportGenerator.getSummarys(type, historyPaths);
				if (summarys != null && summarys.size() > 0) {
					BaseSummary totalSummary = BaseSummary.getTotalSummary(summarys.toArray(new BaseSummary[0]));
					DtsTaskExecutorResult result = totalSummary == null ? null : totalSummary.getResult();
					if (result != null) {
						time = result.getStartTimeMillis();
					}
					if (time == 0) {
						try {
							time = DtsLogReader.getStartTime(historyPaths.getLogPath());
						} catch (Exception e) {
							time = 0;
						}
					}
				}
			} else {
				time = history;
			}
			if ((startTime > 0 && endTime > 0) && (time >= startTime && time <= endTime) || (startTime > 0 && endTime <= 0) && time >= startTime
					|| (startTime <= 0 && endTime > 0) && time <= endTime) {
				filterHistorys.add(history);
			}
		}
		return filterHistorys;
	}

	/**
	 * Builds one History per id by setting this object's executeTime to that id to read its
	 * summaries and log. The finally sets it to the same id, so getLogPath below resolves inside
	 * that run and executeTime holds the last id afterwards. With agent infos and a function,
	 * index 0 of the returned list supplies the result and index 1 a summary array; any failure
	 * keeps the local values.
	 */
	public List<History> getHistorys(PluginParam param, List<Long> historyNames, long startTime, long endTime, ExFunction<PluginParam,List<Object>> getExecuteAndSummaryFun) {
		List<History> historys = new ArrayList<History>();
		if (historyNames.size() == 0) {
			return historys;
		}
		History history = null;
		for (int i = 0; i < historyNames.size(); i++) {
			history = new History();
			history.setType(getType());
			history.setOrgName(historyNames.get(i));
			history.setType(getType());
			long oldExecutetime = historyNames.get(i);
			long time = 0;
			try {
				setExecuteTime(historyNames.get(i));
				List<BaseLogData> summarys = ReportGenerator.getSummarys(type, this);
				// With no summaries, executeId stays unset and only the log can supply a time.
				if (summarys == null || summarys.size() ==0) {
					history.setSummary(null);
				} else {
					BaseSummary totalSummary = BaseSummary.getTotalSummary(summarys.toArray(new BaseSummary[0]));
					DtsTaskExecutorResult result = totalSummary == null ? null : totalSummary.getResult();
					DtsAgentInfo[] dtsAgentInfos = result == null ? null : result.getDtsAgentInfos();
					history.setDtsAgentInfos(dtsAgentInfos);
					if (dtsAgentInfos != null && dtsAgentInfos.length > 0 && getExecuteAndSummaryFun != null) {
						try {
							List<Object> objects = getExecuteAndSummaryFun.apply(PluginParam.getPluginParam(param, oldExecutetime, dtsAgentInfos));
							result = (DtsTaskExecutorResult) objects.get(0);
							totalSummary = BaseSummary.getTotalSummary((BaseSummary[]) objects.get(1));
						} catch (Exception e) {
						}
					}
					if (result != null) {
						history.setSummary(totalSummary);
						time = result.getStartTimeMillis();
						history.setExecuteId(result.getExecuteId());
						history.setPluginId(result.getPluginId());
						history.setPluginName(result.getPluginName());
					} else {
						// Without a result, the directory id stands in as the execute id.
						history.setExecuteId(historyNames.get(i));
					}
				}
			} catch (Exception e) {
				history.setSummary(null);
			} finally {
				setExecuteTime(oldExecutetime);
			}
			// For a run directory lacking a start time, the log's first timestamp is used; the
			// root id -1 keeps -1 as its time.
			if (historyNames.get(i) > 0) {
				if (time == 0) {
					try {
						time = DtsLogReader.getStartTime(getLogPath());
					} catch (Exception e) {
						time = 0;
					}
				}
			} else {
				time = historyNames.get(i);
			}
			// A time of 0 gives an empty name; any other value, including -1, is formatted as a
			// date.
			if (time == 0) {
				history.setName("");
			} else {
				history.setName(DateUtil.getDateTime(new Date(time)));
			}
			// No bounds keeps every entry. With start 100 and end 200, a time of 150 is kept and
			// 250 dropped; -1 passes only an end-only bound.
			if ((startTime <= 0 && endTime <= 0) || (startTime > 0 && endTime > 0) && (time >= startTime && time <= endTime) || (startTime > 0 && endTime <= 0) && time >= startTime
					|| (startTime <= 0 && endTime > 0) && time <= endTime) {
				historys.add(history);
			}
		}
		return historys;
	}

	public void deleteHistory() {
		deleteHistory(executeTime);
	}

	/**
	 * Zero or negative deletes every child of the project/id directory that is not a valid run
	 * directory, keeping the timestamped runs; the check leaves this object's executeTime at -1.
	 * Positive deletes that run's whole directory. Errors are printed, not thrown.
	 */
	public void deleteHistory(long history) {
		try {
			if (history <= 0) {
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
	 * Requires a non-null type, since its name is part of the file name.
	 */
	public String getLogPath() {
		return getBaseDir() + SystemUtil.FILE_SEPARATOR + LOG_FILE_NAME + type.getName() + ".log";
	}

	public String getFldrBadPath() {
		return getBaseDir() + SystemUtil.FILE_SEPARATOR + "fldr.bad";
	}

	public String getJavaFldrBadPath() {
		return getBaseDir() + SystemUtil.FILE_SEPARATOR + "javafldr.bad";
	}

	public String getLastFldrBadPath() {
		return getBaseDir() + SystemUtil.FILE_SEPARATOR + "fldr_last.bad";
	}

	public String getLastJavaFldrBadPath() {
		return getBaseDir() + SystemUtil.FILE_SEPARATOR + "javafldr_last.bad";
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
		return getBaseDir() + SystemUtil.FILE_SEPARATOR + READ_ERROR_DATA_FILE_NAME;
	}

	public String getCompareDataPath() {
		return getBaseDir() + SystemUtil.FILE_SEPARATOR + "compare_data";
	}

	public String getCompareDataPath(String taskKey) {
		return getCompareDataPath() + SystemUtil.FILE_SEPARATOR + taskKey;
	}

	public String getCompareDiffDataKeyPath(boolean source, String taskKey) {
		return getBaseDir() + SystemUtil.FILE_SEPARATOR + taskKey + (source ? "_source_diff" : "_dest_diff");
	}

	public String getCompareDiffDataValuePath(boolean source, String taskKey) {
		// 与keyPath 一样
		return getCompareDiffDataKeyPath(source, taskKey);
	}

	/**
	 * These task paths end with a separator, unlike the directory-file paths beside them.
	 */
	public String getFailTaskPath() {
		return getBaseDir() + SystemUtil.FILE_SEPARATOR + "fail_task" + SystemUtil.FILE_SEPARATOR;
	}

	public String getFailTaskDirectoryPath() {
		return getBaseDir() + SystemUtil.FILE_SEPARATOR + "fail_task_directory";
	}

	public String getFinishTaskPath() {
		return getBaseDir() + SystemUtil.FILE_SEPARATOR + "success_task" + SystemUtil.FILE_SEPARATOR;
	}

	public String getFinishTaskDirectoryFilePath() {
		return getBaseDir() + SystemUtil.FILE_SEPARATOR + "finish_task_directory";
	}

	public String getSummaryPath() {
		return getBaseDir() + SystemUtil.FILE_SEPARATOR + "summary";
	}

	public String getConvertSqlFilePath(String fileName) {
		return getBaseDir() + SystemUtil.FILE_SEPARATOR + type.getName() + "_" + fileName;
	}

	/**
	 * The default is a file beside the id directory, e.g. /logs/proj/7.xml, independent of
	 * executeTime.
	 */
	public String getXmlFilePath() {
		if (StringUtil.isNotEmpty(xmlPath)) {
			return xmlPath;
		}
		return getBaseDir(-1) + ".xml";
	}

	public void setXmlPath(String xmlPath) {
		this.xmlPath = xmlPath;
	}

	/**
	 * Sits under the id directory, so uploads are shared by all runs of that id.
	 */
	public String getUploadFileDir(int fileType) {
		return getBaseDir(-1) + SystemUtil.FILE_SEPARATOR + FilePathParams.getFileTypePath(fileType, SystemUtil.FILE_SEPARATOR);
	}

	private String getDestFileDir() {
		return getBaseDir() + SystemUtil.FILE_SEPARATOR + "destfile";
	}

	/**
	 * A null file or empty name yields the destfile directory. A file with its own dir, or a name
	 * that is an absolute path (a target chosen with Browse), keeps its full path.
	 */
	public String getDtsFileFullPath(DtsFile file) {
		if (file == null) {
			return getDestFileDir();
		}
		if (file.getDir() != null) {
			return file.getFullPath();
		}
		if (StringUtil.isEmpty(file.getName())) {
			return getDestFileDir();
		}
		if (new File(file.getName()).isAbsolute()) {
			return file.getName();
		}
		return getDestFileDir() + SystemUtil.FILE_SEPARATOR + file.getName();
	}

	/**
	 * Lives at project level, ignoring id and executeTime.
	 */
	public String getProjectDatatypeMappingPath() {
		StringBuilder dir = new StringBuilder();
		dir.append(baseDir);
		if(StringUtil.isEmpty(projectName)){
			dir.append(SystemUtil.FILE_SEPARATOR);
			dir.append(EMPTY_PROJECT_NAME);
		}else{
			dir.append(SystemUtil.FILE_SEPARATOR);
			dir.append(projectName);
		}
		dir.append(SystemUtil.FILE_SEPARATOR);
		dir.append("datatype.xml");
		return dir.toString();
	}

	/**
	 * Tries every plugin type for this project/id and keeps the Paths, set to its latest run,
	 * whose log was modified most recently. The latest run is the largest timestamp, or -1 when
	 * only the root log exists. Returns null when no type has a log.
	 */
	public static Paths tryGetPaths(String projectName, long id) {
		Paths newPaths = null;
		Paths paths = null;
		File log = null;
		List<Long> historys = null;
		for (PluginType pluginType : PluginType.values()) {
			paths = new Paths(projectName, id, pluginType);
			historys = paths.getHistoryIds();
			File elog = null;
			if (historys.size() > 0) {
				paths.setExecuteTime(historys.get(historys.size() - 1));
				elog = new File(paths.getLogPath());
			}
			if (elog != null && elog.exists()) {
				if (log == null || (log != null && log.lastModified() < elog.lastModified())) {
					log = elog;
					newPaths = paths;
				}
			}
		}
		if (log == null) {
			return null;
		}
		return newPaths;
	}

	/**
	 * A positive executeTime is used as given; otherwise the latest history id is picked. With no
	 * history, executeTime stays 0 and paths point at the project/id directory.
	 */
	public static Paths createPaths(String projectName, PluginType pluginType, long id, long executeTime) {
		Paths paths = new Paths(projectName, id, pluginType);
		if (executeTime > 0) {
			paths.setExecuteTime(executeTime);
		} else {
			List<Long> historys = paths.getHistoryIds();
			if (historys.size() > 0) {
				paths.setExecuteTime(historys.get(historys.size() - 1));
			}
		}
		return paths;
	}

	/**
	 * Uses the global base directory with id 0 and no type, so the path stops at the project
	 * folder. For each numeric id folder it picks the type with the newest log and adds that
	 * type's latest run.
	 */
	public List<History> getAllHistorys() {
		List<History> results = new ArrayList<History>();
		Paths paths = new Paths(projectName, 0, null);
		File dir = new File(paths.getBaseDir());
		File[] files = dir.listFiles();
		if (files == null) {
			return results;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				// Names that don't parse, and a folder named -1, are skipped.
				long id = -1;
				try {
					id = Long.parseLong(file.getName());
				} catch (Exception e) {
				}
				if (id == -1) {
					continue;
				}
				paths = tryGetPaths(projectName, id);
				if (paths == null) {
					continue;
				}
				List<Long> historyIds = paths.getHistoryIds();
				if (historyIds == null || historyIds.size() == 0) {
					continue;
				}
				History history = paths.getHistoryById(historyIds.get(historyIds.size() - 1));
				if (history != null) {
					results.add(history);
				}
			}
		}
		return results;
	}

	/**
	 * Passes no time bounds, so getHistorys returns exactly one entry, which is stamped with this
	 * object's id and type.
	 */
	public History getHistoryById(long historyId) {
		List<History> historys = getHistorys(new PluginParam(projectName, getType(), id), Arrays.asList(historyId), -1, -1, null);
		if (historys == null || historys.size() == 0) {
			return null;
		}
		historys.get(0).setId(id);
		historys.get(0).setType(getType());
		return historys.get(0);
	}

	public String getDtsRunnnerPath() {
		// 在 Windows 上使用 .bat 脚本
		return getBaseDir(-1) + SystemUtil.FILE_SEPARATOR + "DtsRunner" + (SystemUtil.isWindows() ? ".bat" : ".sh");
	}

	public String getLog4jConfigPath() {
		return getBaseDir(-1) + SystemUtil.FILE_SEPARATOR + "log4j.xml";
	}

	public String getUploadFileDir(boolean isSource){
		return getUploadFileDir(isSource?FilePathParams.SOURCE_FILES:FilePathParams.DEST_FILES);
	}

	/**
	 * Kept under a source or destination folder in the id directory.
	 */
	public String getSSLPath(boolean isSource) {
		return getBaseDir(-1) + SystemUtil.FILE_SEPARATOR + (isSource?"source":"destination") + SystemUtil.FILE_SEPARATOR + "ssl";
	}

	public String getDriverPath(boolean isSource){
		return getUploadFileDir(isSource?FilePathParams.SOURCE_DRIVIER:FilePathParams.DEST_DRIVIER);
	}

	/**
	 * Precondition: path starts with baseDir plus a separator. Only that prefix's length is cut,
	 * so a shorter path throws StringIndexOutOfBoundsException.
	 */
	public String removeDemRootDir(String path) {
		return path.substring(getDemRootDir().length());
	}

	private String getDemRootDir() {
		StringBuilder dir = new StringBuilder();
		dir.append(baseDir).append(SystemUtil.FILE_SEPARATOR);
		return dir.toString();
	}

	/**
	 * getBaseDir(-1, -1) places templates at project level, shared across ids and runs.
	 */
	public String getTemplateXmlPath(TemplateType templateType) {
		return getTemplateXmlPath(getBaseDir(-1, -1), type, templateType);
	}

	public String getStrategyTemplateXmlPath() {
		return getTemplateXmlPath(TemplateType.STRATEGY_CONFIG);
	}

	public String getDataConvertTemplateXmlPath() {
		return getTemplateXmlPath(TemplateType.DATA_CONVERT);
	}

	public static String getTemplateXmlPath(String baseDir, PluginType pluginType, TemplateType templateType) {
		return baseDir + SystemUtil.FILE_SEPARATOR + getTemplateXmlFileName(pluginType, templateType);
	}

	/**
	 * E.g. TRANSFORM with DATA_CONVERT gives transformDataConvertTemplate.xml; other template
	 * types give an empty name, so the path ends in a separator.
	 */
	public static String getTemplateXmlFileName(PluginType pluginType, TemplateType templateType) {
		switch (templateType) {
		case DATA_CONVERT:
			return pluginType.name().toLowerCase() + "DataConvertTemplate.xml";
		case STRATEGY_CONFIG:
			return pluginType.name().toLowerCase() + "StrategyConfigTemplate.xml";
		default:
			return "";
		}
	}

	/**
	 * Precondition: filePath has a parent directory; a bare file name has a null parent and this
	 * throws.
	 */
	public static void ensureFileParentExists(String filePath) {
		File file = new File(filePath);
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
	}

	/**
	 * Looks for loadFun under the given id's directory and falls back to the project-level folder
	 * when it is absent; id -1 goes straight to project level. A non-empty fileName is appended.
	 */
	public String getTemplateJarFilePath(long id, String fileName) {
		StringBuilder dir = new StringBuilder();
		dir.append(getBaseDir(-1, id)).append(SystemUtil.FILE_SEPARATOR).append("loadFun");
		if (id != -1) {
			if (!new File(dir.toString()).exists()) {
				dir = new StringBuilder();
				dir.append(getBaseDir(-1, -1)).append(SystemUtil.FILE_SEPARATOR).append("loadFun");
			}
		}
		if (StringUtil.isNotEmpty(fileName)) {
			dir.append(SystemUtil.FILE_SEPARATOR).append(fileName);
		}
		return dir.toString();
	}
}
